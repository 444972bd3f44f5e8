package com.pelraro.gateway.sdk.main;

import com.pelraro.gateway.sdk.main.model.RecvRsp;

public interface ReceiveCallBack{
    /**
     * 收到并正确解密数据后会调用这个方法
     * 该方法为同步执行方法
     * @param data 数据
     * @return
     */
    RecvRsp onReceive(String data,String signedData);

    /**
     * 异常时返回的错误
     */
    void onException(Exception ex);

}
