package com.pelraro.gateway.sdk.main;

import java.util.Map;

/**
 * 接收数据拦截器
 */
public interface ReceiveInterceptor {
    /**
     * 未验签的时候需要执行该方法
     */
    void unSignedRequest(Map eventMap);

    /**
     * 已验签执行的请求体
     */
    void signedRequest(Map eventMap);


    /**
     * 返回值后的数据处理
     * @param event
     */
    void response(Map event);

}
