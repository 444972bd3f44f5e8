/*
 * Runs one full exchange through the SDK against a locally started GatewayStub. The stub's
 * properties supply the app credentials, and the stub supplies the send and query URLs. Then the
 * SDK is initialised with a receive callback, one request carrying two attachments is sent, and
 * main waits for the push. The callback and main share a CountDownLatch of one. The callback
 * counts it down from its finally block or from onException, and main waits on it for up to 30
 * seconds. The order matters: start the stub, init the SDK, wait until the listener port accepts
 * connections, and only then send.
 */
package example;

import com.pelraro.gateway.sdk.main.GatewaySdk;
import com.pelraro.gateway.sdk.main.ReceiveCallBack;
import com.pelraro.gateway.sdk.main.SdkConfiguration;
import com.pelraro.gateway.sdk.main.model.Attachment;
import com.pelraro.gateway.sdk.main.model.RecvRsp;
import com.pelraro.gateway.sdk.main.model.Request;
import com.pelraro.gateway.sdk.main.model.Response;

import gatewaystub.GatewayStub;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The round trip against the gateway stand-in: send a message with an encrypted and a plain attachment,
 * take the push, query the message and print what came back.
 * Run: mvn -q compile exec:java
 */
public class GatewaySdkExample {

    public static void main(String[] args) throws Exception {
        // The same port goes into the stub's sdk.listenerUrl and into setRecvHttpListenPort, so
        // both sides refer to port 18090.
        int listenPort = 18090;
        Properties settings = GatewayStub.settings("stubs/gateway.properties");
        settings.setProperty("sdk.listenerUrl", "http://127.0.0.1:" + listenPort + "/gwsdk");
        // start() returns the stub itself, which is kept for url() below and for stop() at the
        // end.
        GatewayStub gateway = new GatewayStub(settings).start();

        SdkConfiguration config = new SdkConfiguration();
        config.setAppId(settings.getProperty("sdk.appId"));
        config.setAppSecret(settings.getProperty("sdk.appSecret"));
        config.setSendGatewayUrl(gateway.url("igt/send"));
        config.setRecvGatewayUrl(gateway.url("ogt/query"));
        config.setRecvHttpListenPort(listenPort);
        // One .sm2 file serves as both the signing key and the decryption key, while gateway.cer
        // is the encryption certificate.
        config.setMsgSignCertPath("stubs/keys/sdk.sm2");
        config.setMsgSignCertPassword("123456");
        config.setMsgDecryptPriKeyPath("stubs/keys/sdk.sm2");
        config.setMsgDecryptPriKeyPassword("123456");
        config.setMsgEncryptPubCertPath("stubs/keys/gateway.cer");
        config.setFspChannelUrl("http://127.0.0.1/fsp-example");
        config.setFileTmpPath("target/example/tmp");

        GatewaySdk sdk = new GatewaySdk();
        CountDownLatch done = new CountDownLatch(1);
        // The anonymous callback reads the local sdk variable, so the query inside it goes through
        // the same sender that sent the request.
        sdk.init(config, new ReceiveCallBack() {
            @Override
            public RecvRsp onReceive(String deliveryMsgSerialNo, String api) {
                try {
                    System.out.println("push: deliveryMsgSerialno=" + deliveryMsgSerialNo + " api=" + api);
                    // Looks the pushed message up by the serial number that came with the push.
                    Response found = sdk.sender.queryMsgInfo(deliveryMsgSerialNo);
                    System.out.println("query: rtn_code=" + found.getBodys().getRtnCode() + " exts=" + found.getBodys().getBodyInExts());
                    for (Attachment attachment : found.getBodys().getAttachments()) {
                        System.out.println("attachment " + attachment.getFileName() + " -> " + attachment.getFileFullPath());
                    }
                    // Reads the first attachment of the query result back as UTF-8 text, and on an
                    // empty list get(0) throws, which the catch below handles.
                    Path decrypted = Paths.get(found.getBodys().getAttachments().get(0).getFileFullPath());
                    System.out.println("decrypted text: " + new String(Files.readAllBytes(decrypted), StandardCharsets.UTF_8));
                    // Acknowledges the push with an empty map.
                    return RecvRsp.rtn(new HashMap<>());
                } catch (Exception e) {
                    // On any failure the trace is printed and null is returned as the reply.
                    e.printStackTrace();
                    return null;
                } finally {
                    // Runs whether the handling succeeded or threw, so main stops waiting in
                    // either case.
                    done.countDown();
                }
            }

            @Override
            public void onException(Exception ex) {
                ex.printStackTrace();
                done.countDown();
            }
        });
        // Blocks until the callback's HTTP listener accepts connections, so that a push arriving
        // after the send has somewhere to land.
        waitForListener(listenPort);

        Path folder = Files.createDirectories(Paths.get("target/example"));
        Path secret = Files.write(folder.resolve("contract.txt"), "合同正文: 100.00 CNY".getBytes(StandardCharsets.UTF_8));
        Path plain = Files.write(folder.resolve("notes.csv"), "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8));

        Request request = new Request();
        request.getHeader().setRecvSysName("IGT");
        request.getHeader().setReceiver("BANK01");
        request.getHeader().setApi("biz.001.001");
        request.getHeader().setSendTime(new Date());
        request.getHeader().setRequestSerialNo("REQ" + System.currentTimeMillis());
        request.getHeader().setSigned("1");
        request.getBodys().setTrnsType("biz.001.001");
        request.getBodys().setHasAttachments("1");
        // The fourth constructor argument is true for contract.txt and false for notes.csv, the
        // encrypted and the plain attachment of the class comment.
        request.getBodys().setAttachments(Arrays.asList(
                new Attachment("contract", "contract.txt", secret.toString(), true),
                new Attachment("notes", "notes.csv", plain.toString(), false)));
        request.getBodys().getBodyInExts().put("amount", "100.00");
        request.getBodys().getBodyInExts().put("memo", "example");

        Response sent = sdk.sender.send(request);
        System.out.println("send: rtn_code=" + sent.getBodys().getRtnCode() + " rtn_mesg=" + sent.getBodys().getRtnMsg()
                + " exts=" + sent.getBodys().getBodyInExts());
        // This is true only if the latch reached zero within 30 seconds, through a handled push or
        // through onException.
        boolean pushed = done.await(30, TimeUnit.SECONDS);
        gateway.stop();
        // The exit status is 0 when a push was seen in time and 1 otherwise.
        System.exit(pushed ? 0 : 1);
    }

    /**
     * Tries up to 100 connections 100 ms apart, about ten seconds in all, and returns at the first
     * success. If every attempt fails it returns without any error.
     */
    private static void waitForListener(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // The try-with-resources closes the probe socket at once, since only the success of
            // the connect matters.
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }
}
