/*
 * Starts an HttpServer on a separate thread, built from the callback, the receiver and the
 * configuration's receive port, so listening runs off the thread that calls start.
 */
package com.pelraro.gateway.sdk.ogt;

import com.pelraro.gateway.sdk.main.ReceiveCallBack;
import com.pelraro.gateway.sdk.main.SdkConfiguration;
import com.pelraro.gateway.sdk.main.SdkReceiver;

import lombok.SneakyThrows;

/**
 * @description: Netty线程
 */
public class NettyThread extends Thread {
    SdkConfiguration config;
    ReceiveCallBack callBack = null;
    SdkReceiver receiver;

    public NettyThread(SdkConfiguration config, ReceiveCallBack receiveCallBack, SdkReceiver receiver) {
        this.config = config;
        this.callBack = receiveCallBack;
        this.receiver = receiver;
    }

    /**
     * SneakyThrows lets checked exceptions from the server escape run unchecked, so they end this
     * thread rather than reaching the code that started it.
     */
    @Override
    @SneakyThrows
    public void run() {
        // The port is read from config only when the thread runs, not at construction.
        HttpServer httpServer = new HttpServer(callBack, config.getRecvHttpListenPort(), receiver);
        httpServer.start(this.config);
    }

}
