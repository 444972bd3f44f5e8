package com.pelraro.gateway.sdk.ogt;

import com.pelraro.gateway.sdk.main.ReceiveCallBack;
import com.pelraro.gateway.sdk.main.SdkConfiguration;

import lombok.SneakyThrows;

/**
 * @description: Netty线程
 */
public class NettyThread extends Thread {
    SdkConfiguration config;
    ReceiveCallBack callBack = null;

    public NettyThread(SdkConfiguration config, ReceiveCallBack receiveCallBack) {
        this.config = config;
        this.callBack = receiveCallBack;
    }

    @Override
    @SneakyThrows
    public void run() {
        HttpServer httpServer = new HttpServer(callBack, config.getRecvHttpListenPort());
        httpServer.start(this.config);
    }

}
