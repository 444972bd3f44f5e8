/*
 * Sends one message with an encrypted attachment over https. The stub serves TLS from a PKCS#12
 * key store, and the SDK trusts it through a JKS trust store. The test checks the message the stub
 * stored and then stops its own stub.
 */
package com.pelraro.gateway.sdk.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelraro.gateway.sdk.SdkTestSupport;
import com.pelraro.gateway.sdk.constants.CommChannelType;
import com.pelraro.gateway.sdk.main.model.Attachment;
import com.pelraro.gateway.sdk.main.model.Response;

import gatewaystub.GatewayStub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Send over https (HttpsCommClient, TLSv1.2/1.3, the trust store in stubs/keys) to the gateway stand-in.
 * A class of its own: AbstractCommClient keeps one HttpClient for the whole JVM.
 */
class HttpsSendTest {

    @Test
    void sendWithAnEncryptedAttachmentOverHttps(@TempDir Path tmp) throws Exception {
        Properties settings = GatewayStub.settings("stubs/gateway.properties");
        // With a key store set, the stub serves https, which the assertion on its URL below
        // confirms.
        settings.setProperty("https.keyStore", "stubs/keys/gateway-tls.p12");
        settings.setProperty("sdk.listenerUrl", "http://127.0.0.1:18120/gwsdk");
        GatewayStub gateway = new GatewayStub(settings).start();
        SdkConfiguration config = SdkTestSupport.config(18120, gateway.url(""), tmp.resolve("tmp").toString());
        config.setSendChannelType(CommChannelType.https);
        // Without a trust store, init refuses an https channel, as GatewaySdkTest shows.
        config.setSendHttpsTrustStorePath("stubs/keys/truststore.jks");
        config.setSendHttpsTrustStorePassword("123456");
        GatewaySdk sdk = new GatewaySdk();
        sdk.init(config, GatewaySdkTest.IGNORE);
        SdkTestSupport.waitForListener(18120);

        Path file = Files.write(tmp.resolve("contract.txt"), new byte[]{1, 2, 3});
        Response sent = sdk.sender.send(GatewayRoundTripTest.request(new Attachment("", "contract.txt", file.toString(), true)));
        String serialNo = GatewayRoundTripTest.serialNo(sent);
        assertTrue(gateway.url("").startsWith("https://"));
        assertEquals("biz.001.001", gateway.messages.get(serialNo).get("api"));
        // Stops only this test's stub.
        gateway.stop();
    }
}
