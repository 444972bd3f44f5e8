/*
 * Stand-in for the central gateway (IGT and OGT), which can't be had here: a small HTTP(S) server on
 * 127.0.0.1 that does the gateway's work on what the SDK sends, with its own key material from stubs/keys.
 * IGT: <base>/igt/send takes messages, <base>/igt/heartSender takes the SDK's heartbeats.
 * OGT: <base>/ogt/query answers queries, and push/pushHeartbeat/selfCheck post to the SDK's listener.
 * Sends and queries are routed by their HTTP headers app_id and msg_type, which must match the message.
 */
package gatewaystub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelraro.gateway.sdk.util.DigestUtil;
import com.pelraro.gateway.sdk.util.EncryptUtil;
import com.pelraro.gateway.sdk.util.TokenUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayStub {

    public static final String SUCCESS = "ISCC";
    public static final String SIGN_OR_ENVELOPE_ERROR = "GW-001";
    public static final String APP_ID_ERROR = "GW-002";
    public static final String TOKEN_ERROR = "GW-003";
    public static final String NO_SUCH_MESSAGE = "GW-004";

    private final Properties settings;
    private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private final AtomicLong serialNos = new AtomicLong(System.currentTimeMillis());
    private HttpServer server;

    /** the messages taken, by delivery serial number: api, sender and body exts */
    public final Map<String, Map<String, Object>> messages = new ConcurrentHashMap<>();
    /** the app_id of each heartbeat that arrived */
    public final List<String> heartbeats = new CopyOnWriteArrayList<>();
    /** query answers carry the signature and envelope only while this is true */
    public volatile boolean signQueryAnswers = true;

    public GatewayStub(Properties settings) {
        this.settings = settings;
    }

    public static Properties settings(String path) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        }
        return settings;
    }

    public static void main(String[] args) throws Exception {
        GatewayStub stub = new GatewayStub(settings(args.length > 0 ? args[0] : "stubs/gateway.properties")).start();
        System.out.println("gateway stand-in: send " + stub.url("igt/send") + ", query " + stub.url("ogt/query"));
    }

    public GatewayStub start() throws Exception {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("port", "0")));
        String keyStore = settings.getProperty("https.keyStore", "");
        if (keyStore.isEmpty()) {
            server = HttpServer.create(address, 0);
        } else {
            char[] password = settings.getProperty("https.keyStorePassword").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                store.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            server = https;
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** the address of a path on this stand-in */
    public String url(String path) {
        String scheme = server instanceof HttpsServer ? "https" : "http";
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject message = open(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath();
            if (message == null) {
                answer = answer(new JSONObject(), SIGN_OR_ENVELOPE_ERROR, "验签或解密失败", new HashMap<>());
            } else if (path.endsWith("/heartSender")) {
                answer = heartbeat(message);
            } else if (!appId().equals(exchange.getRequestHeaders().getFirst("app_id"))
                    || !message.getJSONObject("header").getString("msg_type").equals(exchange.getRequestHeaders().getFirst("msg_type"))) {
                answer = answer(message, APP_ID_ERROR, "报文头app_id或msg_type不符", new HashMap<>());
            } else if (path.endsWith("/query")) {
                answer = query(message);
            } else {
                answer = send(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** IGT: opens and checks a message, stores it under a new delivery serial number, then pushes that number */
    private JSONObject send(JSONObject message) {
        String refused = checkAppIdAndToken(message.getJSONObject("header").getJSONObject("exts"));
        if (refused != null) {
            return answer(message, refused, "app_id或token校验失败", new HashMap<>());
        }
        String serialNo = "D" + serialNos.incrementAndGet();
        Map<String, Object> stored = new HashMap<>();
        stored.put("api", message.getJSONObject("header").getString("msg_type"));
        stored.put("sender", message.getJSONObject("header").getString("send_sysname"));
        stored.put("exts", body(message).getJSONObject("exts"));
        messages.put(serialNo, stored);
        new Thread(() -> push(serialNo), "gateway-push").start();
        return answer(message, SUCCESS, "成功", Collections.singletonMap("deliveryMsgSerialno", serialNo));
    }

    /** OGT: answers the stored body exts of a delivered message, signed and enveloped for the SDK */
    private JSONObject query(JSONObject message) throws Exception {
        Map<String, Object> stored = messages.get(body(message).getJSONObject("exts").getString("deliveryMsgSerialNo"));
        String exts = stored == null ? "{}" : JSON.toJSONString(stored.get("exts"));
        JSONObject answer = answer(message, stored == null ? NO_SUCH_MESSAGE : SUCCESS,
                stored == null ? "报文不存在" : "成功", new HashMap<>());
        if (signQueryAnswers) {
            byte[] plain = exts.getBytes(StandardCharsets.UTF_8);
            JSONObject headerExts = answer.getJSONObject("header").getJSONObject("exts");
            headerExts.put("signed", "1");
            headerExts.put("encrypted", "1");
            headerExts.put("sign_info", new String(DigestUtil.p7Sign(plain, keyPath(), keyPassword()), StandardCharsets.UTF_8));
            headerExts.put("cipher_info", new String(EncryptUtil.makeEnvelope(plain, settings.getProperty("sdk.certPath")), StandardCharsets.UTF_8));
        }
        return answer;
    }

    /** IGT: records the SDK's heartbeat */
    private JSONObject heartbeat(JSONObject message) {
        JSONObject exts = body(message).getJSONObject("exts");
        String refused = checkAppIdAndToken(exts);
        if (refused == null) {
            heartbeats.add(exts.getString("app_id"));
        }
        return answer(message, refused == null ? SUCCESS : refused, refused == null ? "成功" : "app_id或token校验失败", new HashMap<>());
    }

    /** pushes a stored message's serial number to the SDK's listener, and returns its answer */
    public String push(String serialNo) {
        Map<String, Object> stored = messages.get(serialNo);
        return push((String) stored.get("api"), serialNo, TokenUtil.createToken(appId(), settings.getProperty("sdk.appSecret")));
    }

    /** pushes the heartbeat request (msg_type auth.999.999) to the SDK's listener, and returns its answer */
    public String pushHeartbeat() {
        return push("auth.999.999", "", TokenUtil.createToken(appId(), settings.getProperty("sdk.appSecret")));
    }

    /** pushes a message of this api with this serial number and token, signed and enveloped, and returns the answer */
    public String push(String api, String serialNo, String token) {
        try {
            Map<String, Object> headerExts = new LinkedHashMap<>();
            headerExts.put("app_id", appId());
            headerExts.put("token", token);
            headerExts.put("request_serial_no", serialNo);
            Map<String, Object> header = new LinkedHashMap<>();
            header.put("send_sysname", "OGT");
            header.put("recv_sysname", "GWSDK");
            header.put("sender", "OGT");
            header.put("receiver", "GWSDK");
            header.put("channel", "3");
            header.put("msg_type", api);
            header.put("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
            header.put("exts", headerExts);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("version", "1.00");
            body.put("trns_type", api);
            body.put("exts", Collections.singletonMap("deliveryMsgSerialno", serialNo));
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("header", header);
            message.put("bodys", Collections.singletonList(body));
            byte[] plain = JSON.toJSONString(message).getBytes(StandardCharsets.UTF_8);
            Map<String, String> form = new LinkedHashMap<>();
            form.put("signed", "1");
            form.put("encrypted", "1");
            form.put("sign_info", new String(DigestUtil.p7SignDetach(plain, keyPath(), keyPassword()), StandardCharsets.UTF_8));
            form.put("message", new String(EncryptUtil.makeEnvelope(plain, settings.getProperty("sdk.certPath")), StandardCharsets.UTF_8));
            return post(form);
        } catch (Exception e) {
            throw new IllegalStateException("push failed", e);
        }
    }

    /** posts the configuration self-check (form field sdkconfig) with this timestamp, and returns the answer */
    public String selfCheck(long timestampMillis) {
        try {
            byte[] time = String.valueOf(timestampMillis).getBytes(StandardCharsets.UTF_8);
            Map<String, String> sdkconfig = new HashMap<>();
            sdkconfig.put("sign_info", new String(DigestUtil.p7Sign(time, keyPath(), keyPassword()), StandardCharsets.UTF_8));
            sdkconfig.put("cert_info", new String(EncryptUtil.makeEnvelope(time, settings.getProperty("sdk.certPath")), StandardCharsets.UTF_8));
            return post(Collections.singletonMap("sdkconfig", JSON.toJSONString(sdkconfig)));
        } catch (Exception e) {
            throw new IllegalStateException("self-check failed", e);
        }
    }

    private String post(Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                    .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(settings.getProperty("sdk.listenerUrl")))
                .header("Content-Type", "application/x-www-form-urlencoded").timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
    }

    /** the plain message of a form: opened with the gateway's key and its detached signature verified; null if either fails */
    private JSONObject open(Map<String, String> form) {
        try {
            String message = form.get("message");
            if ("1".equals(form.get("encrypted"))) {
                message = new String(EncryptUtil.openEnvelope(message.getBytes(StandardCharsets.UTF_8), keyPath(), keyPassword()),
                        StandardCharsets.UTF_8);
            }
            if ("1".equals(form.get("signed")) && !DigestUtil.p7VerifySignDetach(message.getBytes(StandardCharsets.UTF_8),
                    form.get("sign_info").getBytes(StandardCharsets.UTF_8))) {
                return null;
            }
            return JSON.parseObject(message);
        } catch (Exception e) {
            return null;
        }
    }

    private String checkAppIdAndToken(JSONObject exts) {
        if (!appId().equals(exts.getString("app_id"))) {
            return APP_ID_ERROR;
        }
        return TokenUtil.validateToken(exts.getString("token"), appId(), settings.getProperty("sdk.appSecret")) ? null : TOKEN_ERROR;
    }

    /** the gateway's answer: header and bodys[0] as SdkSender.makeResponse reads them */
    private static JSONObject answer(JSONObject message, String rtnCode, String rtnMesg, Map<String, Object> bodyExts) {
        JSONObject header = message.containsKey("header") ? message.getJSONObject("header") : new JSONObject();
        JSONObject body = message.containsKey("bodys") ? body(message) : new JSONObject();
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
        JSONObject answerHeader = new JSONObject(true);
        answerHeader.put("send_sysname", header.getString("recv_sysname"));
        answerHeader.put("recv_sysname", header.getString("send_sysname"));
        answerHeader.put("sender", header.getString("receiver"));
        answerHeader.put("receiver", header.getString("sender"));
        answerHeader.put("send_time", now);
        answerHeader.put("channel", header.getString("channel"));
        answerHeader.put("msg_type", header.getString("msg_type"));
        answerHeader.put("msg_id", UUID.randomUUID().toString().replace("-", ""));
        answerHeader.put("exts", new JSONObject());
        Map<String, Object> answerBody = new LinkedHashMap<>();
        answerBody.put("trns_id", UUID.randomUUID().toString().replace("-", ""));
        answerBody.put("trns_type", body.getString("trns_type"));
        answerBody.put("rtn_code", rtnCode);
        answerBody.put("rtn_mesg", rtnMesg);
        answerBody.put("version", body.getString("version"));
        answerBody.put("rtn_time", now);
        answerBody.put("exts", bodyExts);
        JSONObject answer = new JSONObject(true);
        answer.put("header", answerHeader);
        answer.put("bodys", Collections.singletonList(answerBody));
        return answer;
    }

    private static JSONObject body(JSONObject message) {
        return message.getJSONArray("bodys").getJSONObject(0);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String field : body.split("&")) {
            int at = field.indexOf('=');
            if (at > 0) {
                form.put(URLDecoder.decode(field.substring(0, at), StandardCharsets.UTF_8),
                        URLDecoder.decode(field.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private String appId() {
        return settings.getProperty("sdk.appId");
    }

    private String keyPath() {
        return settings.getProperty("gateway.keyPath");
    }

    private String keyPassword() {
        return settings.getProperty("gateway.keyPassword");
    }
}
