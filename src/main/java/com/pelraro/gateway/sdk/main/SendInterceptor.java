package com.pelraro.gateway.sdk.main;

import java.util.Map;

/**
 * 请求拦截器
 * 在sdk的send过程中，组装请求请求报文发送回调
 */
public interface SendInterceptor {


    /**
     * 组装后的明文请求报文回调
     * @param unSignedRequestMap 组装后的明文请求报文
     */
    void unSignedRequest(Map unSignedRequestMap );

    /**
     * 组装后的密文请求报文回调
     * @param signedRequestParamMap 组装后的密文请求报文
     */
    void signedRequest(Map signedRequestParamMap);

    /**
     * 响应参数回调
     * @param response 响应参数
     */
    void response(Map response);

}
