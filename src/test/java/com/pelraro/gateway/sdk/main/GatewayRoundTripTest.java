/*
 * Runs GatewaySdk end to end against GatewayStub, a local gateway stub. The stub both receives
 * what the SDK sends and pushes messages back to the SDK listener on PORT. One SDK instance and
 * one stub are started once in start() and shared by every test. The callback and interceptors put
 * what they see into static queues and lists, which the tests then assert on. Because this state
 * is shared, tests clear the collections they check, and the query test restores the stub flag it
 * changes.
 */
package com.pelraro.gateway.sdk.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelraro.gateway.sdk.SdkTestSupport;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;
import com.pelraro.gateway.sdk.file.FspFile;
import com.pelraro.gateway.sdk.file.FspUtil;
import com.pelraro.gateway.sdk.main.model.Attachment;
import com.pelraro.gateway.sdk.main.model.RecvRsp;
import com.pelraro.gateway.sdk.main.model.Request;
import com.pelraro.gateway.sdk.main.model.Response;
import com.pelraro.gateway.sdk.util.TokenUtil;

import gatewaystub.GatewayStub;

import java.io.RandomAccessFile;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Send, push, query, heartbeat, health check and self-check through GatewaySdk against the gateway stand-in.
 */
class GatewayRoundTripTest {

    /**
     * Must match the listener URL given to the stub and the port in the SDK configuration.
     */
    static final int PORT = 18110;
    static final Path FILES = Paths.get("target/roundtrip");
    static GatewayStub gateway;
    static GatewaySdk sdk;
    /**
     * Receives "serialNo api" for each push handed to onReceive; tests poll it with a timeout.
     */
    static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Receives exceptions that the SDK passes to onException, for example when a push has a bad
     * token.
     */
    static final BlockingQueue<Exception> refused = new LinkedBlockingQueue<>();
    /**
     * Synchronized because the interceptor may be called from threads other than the test's.
     */
    static final List<String> sendEvents = Collections.synchronizedList(new ArrayList<>());
    /**
     * Collects response events from both the sender and the receiver; interceptedResponse scans
     * them by msg_type.
     */
    static final List<Map> receiveResponses = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void start() throws Exception {
        Properties settings = GatewayStub.settings("stubs/gateway.properties");
        // Tells the stub where to push messages, so it reaches this SDK's listener.
        settings.setProperty("sdk.listenerUrl", "http://127.0.0.1:" + PORT + "/gwsdk");
        gateway = new GatewayStub(settings).start();
        SdkConfiguration config = SdkTestSupport.config(PORT, gateway.url(""), FILES.resolve("tmp").toString());
        // A limit of 1, with a file of 1 MiB plus one byte refused below, puts the boundary at one
        // mebibyte.
        config.setAttachmentSizeLimit(1);
        sdk = new GatewaySdk();
        sdk.init(config, new ReceiveCallBack() {
            @Override
            public RecvRsp onReceive(String deliveryMsgSerialNo, String api) {
                received.add(deliveryMsgSerialNo + " " + api);
                return RecvRsp.rtn(Collections.singletonMap("saved", "yes"));
            }

            @Override
            public void onException(Exception ex) {
                refused.add(ex);
            }
        });
        // Records the order in which the sender calls the interceptor: unsigned map, signed map,
        // then response.
        sdk.sender.intercept(new SendInterceptor() {
            @Override
            public void unSignedRequest(Map map) {
                sendEvents.add("plain " + map.containsKey("header"));
            }

            @Override
            public void signedRequest(Map map) {
                sendEvents.add("signed " + map.containsKey("sign_info"));
            }

            @Override
            public void response(Map map) {
                sendEvents.add("response " + map.containsKey("bodys"));
            }
        });
        ReceiveInterceptor receiveInterceptor = new ReceiveInterceptor() {
            @Override
            public void unSignedRequest(Map eventMap) {
            }

            @Override
            public void signedRequest(Map eventMap) {
            }

            @Override
            public void response(Map event) {
                receiveResponses.add(event);
            }
        };
        // The same interceptor goes on both sender and receiver, so query answers and push answers
        // both end up in receiveResponses.
        sdk.sender.intercept(receiveInterceptor);
        sdk.receiver.intercept(receiveInterceptor);
        Files.createDirectories(FILES);
        // Tests must not run before the listener accepts connections, or pushes from the stub
        // would fail.
        SdkTestSupport.waitForListener(PORT);
    }

    /**
     * Builds a valid signed biz.001.001 request. hasAttachments is "1" only when attachments are
     * given, which keeps validation passing.
     */
    static Request request(Attachment... attachments) {
        Request request = new Request();
        request.getHeader().setRecvSysName("IGT");
        request.getHeader().setReceiver("BANK01");
        request.getHeader().setApi("biz.001.001");
        request.getHeader().setSendTime(new Date());
        // nanoTime gives each request its own serial number across tests.
        request.getHeader().setRequestSerialNo("REQ" + System.nanoTime());
        request.getHeader().setSigned("1");
        request.getBodys().setTrnsType("biz.001.001");
        request.getBodys().setHasAttachments(attachments.length > 0 ? "1" : "0");
        request.getBodys().setAttachments(new ArrayList<>(Arrays.asList(attachments)));
        request.getBodys().getBodyInExts().put("amount", "100.00");
        return request;
    }

    /**
     * Streaming over a synchronizedList needs its lock held, or a concurrent add could break the
     * iteration.
     */
    static boolean interceptedResponse(String api) {
        synchronized (receiveResponses) {
            return receiveResponses.stream().anyMatch(event -> api.equals(((Map) event.get("header")).get("msg_type")));
        }
    }

    /**
     * Fails with the gateway's rtnMsg unless the send was accepted as ISCC, then returns the
     * delivery serial number the gateway assigned.
     */
    static String serialNo(Response sent) {
        assertEquals("ISCC", sent.getBodys().getRtnCode(), sent.getBodys().getRtnMsg());
        return (String) sent.getBodys().getBodyInExts().get("deliveryMsgSerialno");
    }

    @Test
    void sendThenPushThenQueryReturnsTheMessageAndItsAttachments() throws Exception {
        byte[] secret = "合同 contract".getBytes(StandardCharsets.UTF_8);
        Path encrypted = Files.write(FILES.resolve("contract.txt"), secret);
        Path plain = Files.write(FILES.resolve("notes.csv"), "a,b".getBytes(StandardCharsets.UTF_8));
        // The list is shared, so it is cleared before sending to get exactly this send's three
        // events.
        sendEvents.clear();
        Response sent = sdk.sender.send(request(new Attachment("c", "contract.txt", encrypted.toString(), true),
                new Attachment("n", "notes.csv", plain.toString(), false)));
        String serialNo = serialNo(sent);
        assertEquals(Arrays.asList("plain true", "signed true", "response true"), sendEvents);
        assertEquals(serialNo + " biz.001.001", received.poll(20, TimeUnit.SECONDS));
        // Reads the first attachment's file id straight from the message the stub stored.
        Map uploaded = (Map) ((List) ((Map) gateway.messages.get(serialNo).get("exts")).get("attachments")).get(0);
        FspFile raw = new FspFile();
        raw.setFspUrl("http://127.0.0.1/fsp-test");
        raw.setFileId((String) uploaded.get("fileId"));
        raw.setFileName("raw");
        raw.setDownloadTmpPath(FILES.resolve("raw") + "/");
        // Downloads the stored bytes without the SDK, to prove the attachment flagged encrypted
        // was not uploaded as plain text.
        new FspUtil(null, null).download(raw, "demo-app", "demo-secret");
        assertFalse(Arrays.equals(secret, Files.readAllBytes(Paths.get(raw.getFileFullPath()))), "uploaded unencrypted");

        // Querying by serial number should return the body fields, and should download each
        // attachment, decrypting the encrypted one.
        Response found = sdk.sender.queryMsgInfo(serialNo);
        assertEquals("ISCC", found.getBodys().getRtnCode());
        assertEquals("100.00", found.getBodys().getBodyInExts().get("amount"));
        assertEquals("1", found.getBodys().getHasAttachments());
        List<Attachment> attachments = found.getBodys().getAttachments();
        assertEquals("contract.txt", attachments.get(0).getFileName());
        assertArrayEquals(secret, Files.readAllBytes(Paths.get(attachments.get(0).getFileFullPath())));
        // Decrypted copies go under a decryptFilePath folder.
        assertTrue(attachments.get(0).getFileFullPath().contains("decryptFilePath"));
        assertEquals("a,b", new String(Files.readAllBytes(Paths.get(attachments.get(1).getFileFullPath())), StandardCharsets.UTF_8));
        // The query answer passed through the interceptor with msg_type ogt.100.100.
        assertTrue(interceptedResponse("ogt.100.100"));
    }

    @Test
    void pushReachesOnReceiveAndIsAnsweredIscc() throws Exception {
        String serialNo = serialNo(sdk.sender.send(request()));
        assertEquals(serialNo + " biz.001.001", received.poll(20, TimeUnit.SECONDS));
        // The stub pushes a second message with the same serial number and a valid token made from
        // the app id and secret.
        JSONObject answer = JSON.parseObject(gateway.push("biz.002.002", serialNo, TokenUtil.createToken("demo-app", "demo-secret")));
        assertEquals("ISCC", answer.getString("rtnCode"));
        assertEquals(serialNo + " biz.002.002", received.poll(20, TimeUnit.SECONDS));
        // The map returned by onReceive appears in the answer under bodyInExt, then bodys[0], then
        // exts.
        assertEquals("yes", answer.getJSONObject("bodyInExt").getJSONArray("bodys").getJSONObject(0).getJSONObject("exts").get("saved"));
        assertTrue(interceptedResponse("biz.002.002"));
        assertEquals("ISCC", RecvRsp.rtn(new HashMap<>()).getRtnCode());
    }

    /**
     * Header and bodys are given as JSON strings, the form makeRequest parses. The encrypted flag
     * must survive for each attachment.
     */
    @Test
    void aPushedMessageKeepsTheEncryptedFlagOfEachAttachment() {
        Map<String, Object> message = new HashMap<>();
        message.put("header", "{\"msg_type\":\"biz.001.001\",\"send_time\":\"2026-12-12 10:00:00.000\",\"exts\":{}}");
        message.put("bodys", "[{\"trns_type\":\"biz.001.001\",\"exts\":{\"hasAttachments\":\"1\",\"attachments\":["
                + "{\"fileName\":\"a.txt\",\"fileId\":\"F1\",\"encrypted\":true},"
                + "{\"fileName\":\"b.txt\",\"fileId\":\"F2\",\"encrypted\":false}]}}]");
        List<Attachment> attachments = sdk.receiver.makeRequest(message).getBodys().getAttachments();
        assertTrue(attachments.get(0).isEncrypted());
        assertFalse(attachments.get(1).isEncrypted());
    }

    @Test
    void pushWithAWrongTokenIsRefusedWithAnAnswer() throws Exception {
        refused.clear();
        // With a bad token the stub gets an empty body, and the SDK reports GW-SDK-ERR-010 through
        // onException instead.
        String answer = gateway.push("biz.001.001", "D1", "wrong-token");
        assertEquals("", answer);
        Exception e = refused.poll(20, TimeUnit.SECONDS);
        assertNotNull(e);
        assertTrue(e.getMessage().startsWith("GW-SDK-ERR-010"), e.getMessage());
    }

    @Test
    void heartbeatIsAnsweredAndTheSdkSendsItsOwn() {
        gateway.heartbeats.clear();
        JSONObject answer = JSON.parseObject(gateway.pushHeartbeat());
        assertEquals("ISCC", answer.getString("rtnCode"));
        // The stub's heartbeat list holds only demo-app, so exactly one heartbeat reached it after
        // the clear.
        assertEquals(Collections.singletonList("demo-app"), gateway.heartbeats);
    }

    @Test
    void healthCheckAnswersOk() throws Exception {
        HttpResponse<String> answer = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + "/gwsdk")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertTrue(answer.body().startsWith("I'm OK! "), answer.body());
    }

    @Test
    void selfCheckAnswersTheConfigurationWithoutSecrets() {
        // The answer lists the configuration but leaves out the secrets. It carries a verdict
        // string for each password instead of the value.
        JSONObject answer = JSON.parseObject(gateway.selfCheck(System.currentTimeMillis()));
        assertEquals("0", answer.getString("code"));
        assertEquals("demo-app", answer.getString("appId"));
        assertFalse(answer.containsKey("appSecret"));
        assertFalse(answer.containsKey("sendHttpsTrustStorePassword"));
        assertEquals("正确", answer.getString("msgDecryptPriKeyPassword"));
        assertEquals("正确", answer.getString("msgSignCertPassword"));

        // A request timestamp six minutes old is refused with code -1.
        JSONObject expired = JSON.parseObject(gateway.selfCheck(System.currentTimeMillis() - 6 * 60 * 1000));
        assertEquals("-1", expired.getString("code"));
    }

    @Test
    void badRequestsAreRefusedBeforeSending() throws Exception {
        // Counting the stub's messages before and after shows that no refused request reached it.
        int before = gateway.messages.size();
        Request noApi = request();
        noApi.getHeader().setApi(null);
        assertRefused("GW-SDK-ERR-001", noApi);

        Request noAttachment = request();
        // hasAttachments "1" with an empty list counts as a missing field, the same code as a
        // missing api.
        noAttachment.getBodys().setHasAttachments("1");
        assertRefused("GW-SDK-ERR-001", noAttachment);

        Path exe = Files.write(FILES.resolve("tool.exe"), new byte[]{1});
        // The .exe extension is refused with GW-SDK-ERR-022, whatever the size.
        assertRefused("GW-SDK-ERR-022", request(new Attachment("", "tool.exe", exe.toString(), false)));

        Path big = FILES.resolve("big.txt");
        try (RandomAccessFile file = new RandomAccessFile(big.toFile(), "rw")) {
            // One byte over 1 MiB, which is over the limit of 1 set in start().
            file.setLength(1024 * 1024 + 1);
        }
        assertRefused("GW-SDK-ERR-019", request(new Attachment("", "big.txt", big.toString(), false)));
        // A path that does not exist is refused with GW-SDK-ERR-002.
        assertRefused("GW-SDK-ERR-002", request(new Attachment("", "gone.txt", FILES.resolve("gone.txt").toString(), false)));
        assertEquals(before, gateway.messages.size());
    }

    /**
     * Null values in exts and null entries in the attachment list must not make validate throw.
     */
    @Test
    void aRequestWithANullExtsValueAndANullAttachmentPassesValidation() {
        Request request = request();
        request.getBodys().getBodyInExts().put("memo", null);
        request.getBodys().getAttachments().add(null);
        sdk.sender.validate(request);
    }

    /**
     * Sends the request and expects a GatewaySdkException whose message starts with the given
     * code.
     */
    static void assertRefused(String code, Request request) {
        GatewaySdkException e = assertThrows(GatewaySdkException.class, () -> sdk.sender.send(request));
        assertTrue(e.getMessage().startsWith(code), e.getMessage());
    }

    @Test
    void queryRefusesAnUnsignedAnswerAndReportsAnUnknownMessage() {
        // The stub now answers queries unsigned, and the SDK must refuse those with
        // GW-SDK-ERR-017. The finally block restores signing, because the stub is shared with the
        // other tests.
        gateway.signQueryAnswers = false;
        try {
            GatewaySdkException e = assertThrows(GatewaySdkException.class, () -> sdk.sender.queryMsgInfo("D1"));
            assertTrue(e.getMessage().startsWith("GW-SDK-ERR-017"), e.getMessage());
        } finally {
            gateway.signQueryAnswers = true;
        }
        // A signed answer for an unknown serial number comes back as a response carrying
        // NO_SUCH_MESSAGE, not as an exception.
        assertEquals(GatewayStub.NO_SUCH_MESSAGE, sdk.sender.queryMsgInfo("D1").getBodys().getRtnCode());
    }
}
