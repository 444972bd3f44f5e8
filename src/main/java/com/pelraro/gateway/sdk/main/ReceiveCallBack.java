package com.pelraro.gateway.sdk.main;

import com.pelraro.gateway.sdk.main.model.RecvRsp;

public interface ReceiveCallBack{
    /**
     * 收到并正确解密数据后会调用这个方法
     * 该方法为同步执行方法
     * @param deliveryMsgSerialNo 投递报文流水号
     * @param api 报文类型（msg_type）
     * @return
     */
    RecvRsp onReceive(String deliveryMsgSerialNo,String api);

    /**
     * 异常时返回的错误
     */
    void onException(Exception ex);

}
