/*
 * Test helpers shared by the SDK tests: one builds a complete configuration for a given listener
 * port, gateway base URL and temp folder; the other blocks until that listener accepts
 * connections.
 */
package com.pelraro.gateway.sdk;

import com.pelraro.gateway.sdk.main.SdkConfiguration;

import java.net.Socket;

/**
 * Test helper: a valid configuration with the key material in stubs/keys, and a wait for the listener.
 */
public class SdkTestSupport {

    /**
     * The gateway base URL must end with a slash, because the send and query paths are appended to
     * it directly.
     */
    public static SdkConfiguration config(int listenPort, String gatewayBaseUrl, String tmpPath) {
        SdkConfiguration config = new SdkConfiguration();
        config.setAppId("demo-app");
        config.setAppSecret("demo-secret");
        config.setSendGatewayUrl(gatewayBaseUrl + "igt/send");
        config.setRecvGatewayUrl(gatewayBaseUrl + "ogt/query");
        config.setRecvHttpListenPort(listenPort);
        config.setMsgSignCertPath("stubs/keys/sdk.sm2");
        config.setMsgSignCertPassword("123456");
        config.setMsgDecryptPriKeyPath("stubs/keys/sdk.sm2");
        config.setMsgDecryptPriKeyPassword("123456");
        config.setMsgEncryptPubCertPath("stubs/keys/gateway.cer");
        config.setFspChannelUrl("http://127.0.0.1/fsp-test");
        config.setFileTmpPath(tmpPath);
        return config;
    }

    /**
     * Polls up to 100 times at 100 ms intervals, which gives about 10 seconds, and then fails the
     * test.
     */
    public static void waitForListener(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // A successful connect is enough to show the port is open, so the socket is closed
            // straight away.
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the listener on port " + port + " did not start");
    }
}
