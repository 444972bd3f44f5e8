/*
 * Receives gateway messages, answers them, and sends this side's heartbeat to the IGT. `listener`
 * starts a `NettyThread` that holds this receiver. `onRevice` takes an outer map (signed,
 * encrypted, sign_info, message), decrypts and verifies it, parses the JSON into a `Request` with
 * `deliRequest`, and takes one of two paths. A heartbeat (api auth.999.999) triggers an outgoing
 * heartbeat; any other message is checked for app_id and token and then handed to the user's
 * `ReceiveCallBack`. Either result is wrapped by `deliResponse`, shown to the optional
 * `ReceiveInterceptor` and serialized to JSON. The outgoing heartbeat flows through
 * `assembleRequsetToIgt`, `msgUtil.makeMessage`, `getsTheAssemblySendParameterMap`,
 * `trySignAndEncrypted` and `sendByClient`.
 */
package com.pelraro.gateway.sdk.main;

import cfca.sadk.algorithm.common.PKIException;

import com.pelraro.gateway.sdk.constants.ERRORS;
import com.pelraro.gateway.sdk.constants.RecvStatus;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;
import com.pelraro.gateway.sdk.igt.CommClient;
import com.pelraro.gateway.sdk.igt.CommClientFactory;
import com.pelraro.gateway.sdk.igt.CommSetting;
import com.pelraro.gateway.sdk.json.JsonUtil;
import com.pelraro.gateway.sdk.main.model.Attachment;
import com.pelraro.gateway.sdk.main.model.Bodys;
import com.pelraro.gateway.sdk.main.model.Header;
import com.pelraro.gateway.sdk.main.model.RecvRsp;
import com.pelraro.gateway.sdk.main.model.Request;
import com.pelraro.gateway.sdk.ogt.NettyThread;
import com.pelraro.gateway.sdk.util.DigestUtil;
import com.pelraro.gateway.sdk.util.EncryptUtil;
import com.pelraro.gateway.sdk.util.MsgUtil;
import com.pelraro.gateway.sdk.util.ThreadSafeDateUtil;
import com.pelraro.gateway.sdk.util.TokenUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sdk接收
 */
public class SdkReceiver {

    private static final Logger log = LoggerFactory.getLogger(SdkReceiver.class);
    /**
     * Built from the same config in the constructor; turns the heartbeat `Request` into the
     * message map that gets signed and encrypted.
     */
    public MsgUtil msgUtil ;
    /**
     * Supplies appId and appSecret for the token checks, the key and certificate paths for signing
     * and encryption, the send gateway URL, the channel type and the timeouts.
     */
    SdkConfiguration config;
    SendInterceptor interceptor;
    /**
     * Optional; while it is null, the response envelope is stored without being shown to any hook.
     */
    ReceiveInterceptor receiveInterceptor;
    /**
     * Replaces the last path segment of the send gateway URL when a heartbeat is sent.
     */
    public static final String IGT_HEART_URI = "heartSender";

    /**
     * Only the config is set here; both interceptors stay null until `intercept` is called.
     */
    public SdkReceiver(SdkConfiguration config) {
        this.config = config;
        msgUtil =new MsgUtil(config);
    }

    /**
     * 启动netty服务端监听
     *
     * @param receiveCallBack
     */
    public void listener(ReceiveCallBack receiveCallBack) {
        // The thread gets the config, the user callback and this receiver instance, so it works
        // with the same interceptors and config.
        NettyThread thread = new NettyThread(config, receiveCallBack, this);
        thread.start();
    }

    /**
     * 发送拦截
     */
    public void intercept(SendInterceptor interceptor) {
        // The overload is chosen by the argument type; calling it again replaces the earlier send
        // interceptor.
        this.interceptor = interceptor;
    }

    /**
     * 接收拦截
     */
    public void intercept(ReceiveInterceptor receiveInterceptor) {
        // Calling it again replaces the earlier receive interceptor; passing null switches
        // response interception off.
        this.receiveInterceptor = receiveInterceptor;
    }

    /**
     * 内部接收
     *
     * @param requestMap
     * @return
     */
    public String onRevice(ReceiveCallBack recvCallback, Map<String, String> requestMap) {
        // Decryption and signature checks run first, so a bad envelope throws before any parsing;
        // the resulting string must be JSON with "header" and "bodys".
        String recvReqString = tryVerifySignAndDecrypted(requestMap);
        RecvRsp rsp;
        Request request  =deliRequest(recvReqString);
        // msg_type from the header picks the path: heartbeat or business callback.
        String api = request.getHeader().getApi();
        //心跳检测处理
        if ("auth.999.999".equals(api)) {
            log.info("========================心跳检测接收");
            try {
                //向IGT发起自己心跳，告知IGT接入状态
                sendToIgtWithHeart();
            } catch (Exception e) {
                // A failed outgoing heartbeat is only logged; the incoming heartbeat is still
                // answered with SUCCED.
                log.error("========================发送心跳至IGT失败，接入状态为离线", e);
            }
            rsp = RecvRsp.builder().build();
            rsp.setRtnCode(RecvStatus.SUCCED.value());
            rsp.setRtnMsg(RecvStatus.SUCCED.description());
            log.info("========================心跳成功返回");
        }else{
            // The delivery serial number comes from the first body's exts, while app_id and token
            // come from the header exts.
            Map<String, Object> bodyInExts = request.getBodys().getBodyInExts();
            String deliveryMsgSerialNo = (String) bodyInExts.get("deliveryMsgSerialno");
            Map<String, Object> hdexts = request.getHeader().getExts();
            String appid = (String) hdexts.get("app_id");
            String token = (String) hdexts.get("token");
            // On a mismatch the callback's `onException` is told first and then the same error is
            // thrown, so no response JSON is built.
            if(!appid.equals(config.appId)){
                log.info("========================appid校验=============");
                log.info("========================参数appid={}", appid);
                log.info("========================初始化appid={}", config.appId);
                recvCallback.onException(
                        new GatewaySdkException(ERRORS.APPID_VERFICATION_ERROR.value(), ERRORS.APPID_VERFICATION_ERROR.description()));
                log.error(ERRORS.APPID_VERFICATION_ERROR.value(), ERRORS.APPID_VERFICATION_ERROR.description());
                throw new GatewaySdkException(ERRORS.APPID_VERFICATION_ERROR.value(), ERRORS.APPID_VERFICATION_ERROR.description());
            }
            // The token is checked against the configured appId and appSecret, which the check
            // above has already matched to the header's app_id.
            if(!TokenUtil.validateToken(token,config.appId,config.appSecret)){
                log.info("========================Token校验=============");
                log.info("========================初始化appid={}", config.appId);
                log.info("========================token={}", token);
                recvCallback.onException(
                        new GatewaySdkException(ERRORS.TOKEN_VERFICATION_ERROR.value(), ERRORS.TOKEN_VERFICATION_ERROR.description()));
                log.error(ERRORS.TOKEN_VERFICATION_ERROR.value(), ERRORS.TOKEN_VERFICATION_ERROR.description());
                throw new GatewaySdkException(ERRORS.TOKEN_VERFICATION_ERROR.value(), ERRORS.TOKEN_VERFICATION_ERROR.description());
            }
            try {
                // callback
                rsp = recvCallback.onReceive(deliveryMsgSerialNo, api);

                // A callback that returns null is answered with SAVEERROR rather than success.
                rsp = Optional.ofNullable(rsp).orElseGet(() -> {
                    RecvRsp rspTmp = RecvRsp.builder().build();
                    rspTmp.setRtnCode(RecvStatus.SAVEERROR.value());
                    rspTmp.setRtnMsg(RecvStatus.SAVEERROR.description());
                    return rspTmp;
                });

                // An empty rtnCode counts as success and the message is overwritten too; e.g. a
                // callback returning a `RecvRsp` with only bodyInExt set is sent back as SUCCED.
                if (StringUtils.isEmpty(rsp.getRtnCode())) {
                    rsp.setRtnCode(RecvStatus.SUCCED.value());
                    rsp.setRtnMsg(RecvStatus.SUCCED.description());
                }
            } catch (Exception e) {
                //开发者自定义的异常  error log around due to end user's unpredictable code
                log.error(ERRORS.RECEIVE_SERVICE_ERROR.value(), e);
                // Any exception from the user's callback becomes a SAVEERROR reply instead of
                // propagating to the caller.
                RecvRsp rspTmp = RecvRsp.builder().build();
                rspTmp.setRtnCode(RecvStatus.SAVEERROR.value());
                rspTmp.setRtnMsg(RecvStatus.SAVEERROR.description());
                //response拦截
                Map<String, Object> bodyInExt = deliResponse(request, rspTmp.getBodyInExt(), rspTmp.getRtnCode(), rspTmp.getRtnMsg());
                // The interceptor receives the whole envelope map and may change it before it is
                // stored and serialized.
                if(Objects.nonNull(receiveInterceptor)){
                    receiveInterceptor.response(bodyInExt);
                }
                // bodyInExt is replaced by the full envelope, so the returned JSON carries header
                // and bodys inside that field.
                rspTmp.setBodyInExt(bodyInExt);
                return JsonUtil.fromBeanToJSONString(rspTmp);
            }
        }

        //response拦截
        Map<String, Object> bodyInExt = deliResponse(request, rsp.getBodyInExt(), rsp.getRtnCode(), rsp.getRtnMsg());
        if(Objects.nonNull(receiveInterceptor)){
            receiveInterceptor.response(bodyInExt);
        }
        rsp.setBodyInExt(bodyInExt);

        return JsonUtil.fromBeanToJSONString(rsp);

    }

    /**
     * 最外层转成Request
     * @param recvReqString
     * @return
     */
    private Request parseRequest(String recvReqString) {
        // Parses the outer JSON into a raw Map, then delegates to `makeRequest`.
        Map map = JsonUtil.fromJSONStringToBean(recvReqString, Map.class);
        return makeRequest(map);
    }

    /**
     * Expects "header" and "bodys" as JSON strings inside the map (cast to String). Unlike
     * `deliRequest`, it also reads attachments and the signed flag.
     */
    public Request makeRequest(Map map)  {
        Request request = new Request();
        // 解析header

        Map hd = JsonUtil.fromBeanToMap(JsonUtil.fromJSONStringToJSONObject((String)map.get("header")));

        List<Map> bd = JsonUtil.fromJSONStringToList((String)map.get("bodys"),Map.class);

        // Only the first element of bodys is read; any further bodies are ignored.
        Map body = bd.get(0);

        Bodys bodys = new Bodys();
        bodys.setVersion((String) body.get("version"));
        bodys.setTrnsType( (String) body.get("trns_type"));

        Map bdMap =  JsonUtil.fromBeanToMap(body.get("exts"));

        // 解析附件
        String hasAttachments =  (String)bdMap.get("hasAttachments");
        bodys.setHasAttachments(hasAttachments);
        // Attachments are parsed only when hasAttachments equals `MsgUtil.ATTACHMENT_EXISTS_FLAG`;
        // otherwise the attachment list is left unset.
        if (MsgUtil.ATTACHMENT_EXISTS_FLAG.equals(hasAttachments)) {
            List<Attachment> list = new ArrayList<>();
            // The attachments value is reserialized to JSON and parsed back so each entry arrives
            // as a Map.
            List<Map> attachments = JsonUtil.fromJSONStringToList(JsonUtil.fromBeanToJSONString(bdMap.get("attachments")),Map.class);
            for (Map attachment : attachments) {
                Attachment build = Attachment.builder().build();
                build.setFileName((String)attachment.get("fileName"));
                // The fileId value is what gets stored as the full path.
                build.setFileFullPath((String)attachment.get("fileId"));
                build.setFileExtsInfo((String)attachment.get("fileExtsInfo"));
                // Only a real Boolean true marks the file as encrypted; a string "true" or a
                // missing key gives false.
                build.setEncrypted(Boolean.TRUE.equals(attachment.get("encrypted")));
                list.add(build);
            }
            bodys.setAttachments(list);
        }
        bodys.setBodyInExts(bdMap);
        request.setBodys(bodys);

        // 请求header
        Header header = new Header();
        header.setSendSysName((String)hd.get("send_sysname"));
        // send_time must match yyyy-MM-dd HH:mm:ss.SSS, e.g. "2000-01-01 12:00:00.000".
        header.setSendTime(ThreadSafeDateUtil.parseAny("yyyy-MM-dd HH:mm:ss.SSS", (String)hd.get("send_time")));
        header.setReceiver((String)hd.get("receiver"));
        header.setSender((String)hd.get("sender"));
        header.setChannel((String)hd.get("channel"));
        header.setRecvSysName((String)hd.get("recv_sysname"));
        header.setApi((String)hd.get("msg_type"));

        // The header's exts map is both mined for the serial number, signed and access_type fields
        // and kept whole via `setExts`.
        Map hdMap = JsonUtil.fromBeanToMap(hd.get("exts"));

        header.setRequestSerialNo((String)hdMap.get("request_serial_no"));
        header.setSigned((String)hdMap.get("signed"));
        header.setAccessType((String)hdMap.get("access_type"));
        header.setExts(hdMap);
        request.setHeader(header);
        return request;
    }

    /**
     * Builds a reply envelope like `deliResponse`, but takes version and trns_type from the given
     * map and nests that map under exts.exchangeInfo.
     */
    public  Map<String,Object> sdkResponse(Request request,Map map,String rtnCode,String rtnMsg){

        Map<String,Object> response = new HashMap<>();
        Map<String,Object> header = new HashMap<>();
        List<Map> bodys = new ArrayList<>();
        Map<String,Object> body = new HashMap<>();
        Map<String,Object> exts = new HashMap<>();

        // A single timestamp serves as both send_time and rtn_time.
        String nowDateString = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));

        // Sender and receiver are swapped: a request sent from A to B yields send_sysname B and
        // recv_sysname A, while channel and msg_type are echoed.
        header.put("send_sysname",request.getHeader().getRecvSysName());
        header.put("recv_sysname",request.getHeader().getSendSysName());
        header.put("sender",request.getHeader().getRecvSysName());
        header.put("receiver",request.getHeader().getSendSysName());
        header.put("channel",request.getHeader().getChannel());
        header.put("msg_type",request.getHeader().getApi());
        header.put("send_time",nowDateString);

        body.put("version", map.get("version"));
        body.put("trns_type", map.get("trns_type"));
        body.put("rtn_code",rtnCode);
        body.put("rtn_mesg",rtnMsg);
        body.put("rtn_time",nowDateString);

        exts.put("exchangeInfo",map);

        body.put("exts",exts);

        bodys.add(body);

        response.put("header",header);
        response.put("bodys",bodys);

        return response;
    }



    /**
     * Unlike `makeRequest`, accepts header as a JSON object; bodys is turned into a string with
     * `toString` and parsed back as a list.
     */
    public Request deliRequest(String req) {
        Map map = JsonUtil.fromJSONStringToBean(req, Map.class);
        Request request = new Request();
        Map hd = JsonUtil.fromBeanToMap(map.get("header"));
        List<Map> bd = JsonUtil.fromJSONStringToList( map.get("bodys").toString(),Map.class);
        // Only the first body is used, and its exts map becomes the body's bodyInExts unchanged.
        Map body = bd.get(0);

        Bodys bodys = new Bodys();
        bodys.setVersion((String) body.get("version"));
        bodys.setTrnsType( (String) body.get("trns_type"));
        Map bdMap =  JsonUtil.fromBeanToMap(body.get("exts"));
        bodys.setBodyInExts(bdMap);
        request.setBodys(bodys);

        Header header = new Header();
        header.setSendSysName((String)hd.get("send_sysname"));
        header.setSendTime(ThreadSafeDateUtil.parseAny("yyyy-MM-dd HH:mm:ss.SSS", (String)hd.get("send_time")));
        header.setReceiver((String)hd.get("receiver"));
        header.setSender((String)hd.get("sender"));
        header.setChannel((String)hd.get("channel"));
        header.setRecvSysName((String)hd.get("recv_sysname"));
        header.setApi((String)hd.get("msg_type"));
        // The header exts keep app_id and token, which `onRevice` reads for its checks.
        Map hdMap = JsonUtil.fromBeanToMap(hd.get("exts"));
        header.setRequestSerialNo((String)hdMap.get("request_serial_no"));
        header.setAccessType((String)hdMap.get("access_type"));
        header.setExts(hdMap);
        request.setHeader(header);
        return request;
    }
    /**
     * Echoes version and trns_type from the parsed request, swaps the system names as in
     * `sdkResponse`, and puts the caller's map directly as exts.
     */
    public  Map<String,Object> deliResponse(Request request,Map<String,Object> map,String rtnCode,String rtnMsg){

        Map<String,Object> response = new HashMap<>();
        Map<String,Object> header = new HashMap<>();
        Map<String,Object> body = new HashMap<>();
        Map<String,Object> exts = new HashMap();
        List<Map> bodys = new ArrayList<>();

        // A single timestamp is shared by header send_time and body rtn_time, so both values are
        // equal.
        String nowDateString = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));

        header.put("send_sysname",request.getHeader().getRecvSysName());
        header.put("recv_sysname",request.getHeader().getSendSysName());
        header.put("sender",request.getHeader().getRecvSysName());
        header.put("receiver",request.getHeader().getSendSysName());
        header.put("channel",request.getHeader().getChannel());
        header.put("msg_type",request.getHeader().getApi());
        header.put("send_time",nowDateString);

        body.put("version", request.getBodys().getVersion());
        body.put("trns_type", request.getBodys().getTrnsType());
        body.put("rtn_code",rtnCode);
        body.put("rtn_mesg",rtnMsg);
        body.put("rtn_time",nowDateString);

        // A null map becomes an empty exts map, so the envelope always has an exts entry.
        body.put("exts",map==null? new HashMap<>():map);

        bodys.add(body);

        response.put("header",header);
        response.put("bodys",bodys);

        return response;
    }



    /**
     * 验证签名并解密
     *
     * @param requestMap
     */
    private String tryVerifySignAndDecrypted(Map<String, String> requestMap) {

        // Each flag is true only for the exact string "1"; a missing key or "0" means the step is
        // skipped.
        Boolean isEncrypt = "1".equals(requestMap.get("encrypted"));
        Boolean isSign = "1".equals(requestMap.get("signed"));

        String message = requestMap.get("message");

        // Decryption runs before verification, so the signature is checked over the decrypted
        // plaintext.
        if (isEncrypt) {
            try {
                byte[] messageBytes = requestMap.get("message").getBytes(StandardCharsets.UTF_8);

                // The envelope is opened with the private key file and password from config; a
                // `PKIException` becomes a `GatewaySdkException`.
                byte[] decryptedBytes = EncryptUtil.openEnvelope(messageBytes, config.msgDecryptPriKeyPath, config.msgDecryptPriKeyPassword);

                message = new String(decryptedBytes, "UTF-8");
            } catch (PKIException | UnsupportedEncodingException e) {
                log.error("request decrypt error", e);
                throw new GatewaySdkException(ERRORS.VERIFYSIGN_OR_DNCRYPTED_ERROR.value(), "request decrypt error");
            }
        }

        if (isSign) {
            // When signed is "1", a sign_info entry must be present.
            byte[] signInfoBytes = requestMap.get("sign_info").getBytes(StandardCharsets.UTF_8);
            boolean signatureVerifyFlag;
            try {
                // A detached signature is checked over the UTF-8 bytes of the (possibly decrypted)
                // message.
                signatureVerifyFlag = DigestUtil.p7VerifySignDetach(message.getBytes(StandardCharsets.UTF_8), signInfoBytes);
            } catch (PKIException e) {
                log.error("request Signature Verification error", e);
                throw new GatewaySdkException(ERRORS.VERIFYSIGN_OR_DNCRYPTED_ERROR.value(), "request Signature Verification error");
            }

            // A verifier that returns false is rejected just like one that throws.
            if (!signatureVerifyFlag) {
                throw new GatewaySdkException(ERRORS.VERIFYSIGN_OR_DNCRYPTED_ERROR.value(), "request Signature Verification failed");
            }
        }

        return message;
    }


    /**
     * 向igt发送心跳
     */
    private void sendToIgtWithHeart() {
        Request req = assembleRequsetToIgt();
        // The part after the last slash is replaced, e.g. "/gw/send" becomes "/gw/heartSender"; a
        // URL with no slash gives just "heartSender".
        String gatewayUrl =  config.getSendGatewayUrl().substring(0,config.getSendGatewayUrl().lastIndexOf("/")+1)+IGT_HEART_URI;
        log.info("========================发送心跳至IGT请求：{}", req);
        log.info("========================发送心跳至IGT地址：{}", gatewayUrl);
        // The heartbeat body comes from `msgUtil`, is wrapped into the outer signed and encrypted
        // map, and is sent with an empty extra map; any response is discarded.
        sendByClient(getsTheAssemblySendParameterMap(req,msgUtil.makeMessage(req)), new HashMap<>(),gatewayUrl);
        log.info("========================发送心跳至IGT完毕");
    }

    /**
     * 组装向IGT发送心跳的请求报文
     *
     * @return
     */
    private Request assembleRequsetToIgt() {
        // Changes the header and bodys objects that the new `Request` already holds, then sets
        // them back.
        Request req = new Request();
        Header header = req.getHeader();
        Bodys bodys = req.getBodys();
        // Both flags are "1", so `trySignAndEncrypted` signs the heartbeat and also encrypts it.
        header.setSigned("1");
        header.setEncrypted("1");
        bodys.setHasAttachments("0");
        header.setRecvSysName("IGT");
        header.setReceiver("IGT");
        header.setSendTime(new Date());
        Map<String, Object> bodyExts = new HashMap<>();
        bodyExts.put("app_id", config.appId);
        // A fresh token is made from the configured appId and appSecret and sent next to app_id in
        // the body exts.
        bodyExts.put("token", TokenUtil.createToken(config.appId, config.appSecret));
        bodys.setBodyInExts(bodyExts);
        req.setHeader(header);
        req.setBodys(bodys);
        return req;
    }

    /**
     * The client type comes from the config through the factory, and the URL and timeouts are set
     * per call on a new `CommSetting`.
     */
    private Map<String, Object> sendByClient(Map<String, String> paramMap, Map XLMap, String url) {

        CommClient client = CommClientFactory.getClient(config);
        log.info("===================组装client准备发送请求===================");
        log.info("===================client类型：{}===================", config.sendChannelType);
        CommSetting setting = new CommSetting();
        setting.setGatewayUrl(url);
        log.info("===================sendGatewayUrl：{}===================", url);
        setting.setConnectionTimeout(config.sendConnectionTimeoutInSecond);
        setting.setReadTimeout(config.sendReadTimeoutInSecond);

        return client.send(paramMap, XLMap, setting);
    }
    
    //组装发送的最外层map
    private Map<String, String> getsTheAssemblySendParameterMap(Request request,Map msgMapValue)  {
        // Holds signed, encrypted, message and, when signing, sign_info.
        Map param = new HashMap<String, String>(8);

        //"signed":"0"|"1"(签名标志位 "0"未签名 "1"已签名),
        //"encrypted":"0"|"1"(加密标志位 "0"未加密 "1"已加密),
        //"sign_info":"",(signed为"1"时的签名值)
        //"message":""(encrypted为"1"时为加密后的字符串)
        param.put("signed", request.getHeader().getSigned());
        param.put("encrypted", request.getHeader().getEncrypted());

        //签名加密的结果放入最外层map中
        trySignAndEncrypted(request,msgMapValue, param);

        //返回组装好的map
        return param;
    }

    /**
     * Signing and encryption both work on the same plaintext JSON bytes: the detached signature
     * covers the plaintext, while message carries the encrypted envelope.
     */
    private void trySignAndEncrypted(Request request,Map msgMapValue,Map sendParameterMap) {
        Boolean isEncrypt = "1".equals(request.getHeader().getEncrypted());
        Boolean isSign = "1".equals(request.getHeader().getSigned());

        //将 拼装报文 转换成json字符串
        String msgStringValue = JsonUtil.fromMapToJSONString(msgMapValue, false, config.msgSendBigDecimalToString);

        // With neither flag set, the plain JSON is sent and no sign_info key is added.
        if (!isEncrypt && !isSign) {
            sendParameterMap.put("message", msgStringValue);
            log.info("===================准备发送的请求报文：{}===================", JsonUtil.fromMapToJSONString(sendParameterMap, false, config.msgSendBigDecimalToString));
            return;
        }

        //字符串转成bytes
        byte[] paraMapJsonStrBytes = msgStringValue.getBytes(StandardCharsets.UTF_8);

        if (isSign) {
            String signStr;
            try {
                //签名
                byte[] bodyExtsSignedBytes = DigestUtil.p7SignDetach(paraMapJsonStrBytes, config.getMsgSignCertPath(), config.getMsgSignCertPassword());
                //签名字节转成字符串，以便放到map中
                signStr = new String(bodyExtsSignedBytes, "UTF-8");
            } catch (PKIException | UnsupportedEncodingException e) {
                log.error("======request sign error======", e);
                throw new GatewaySdkException(ERRORS.SIGN_OR_ENCRYPTED_ERROR.value(), "request sign error");
            }
            sendParameterMap.put("sign_info", signStr);
        }

        if (isEncrypt) {
            String encryptedStr;
            try {
                //加密
                byte[] bodyExtsEncryptedBytes = EncryptUtil.makeEnvelope(paraMapJsonStrBytes, config.getMsgEncryptPubCertPath());
                //加密字节转成字符串，以便放到map中
                encryptedStr = new String(bodyExtsEncryptedBytes, "UTF-8");
            } catch (PKIException | UnsupportedEncodingException e) {
                log.error("======request encrypt error======", e);
                throw new GatewaySdkException(ERRORS.SIGN_OR_ENCRYPTED_ERROR.value(), "request encrypt error");
            }
            sendParameterMap.put("message", encryptedStr);
        } else {
            // Signed but not encrypted: message stays plaintext so the receiver can verify
            // sign_info against it.
            sendParameterMap.put("message", msgStringValue);
        }

        log.info("===================准备发送的请求报文：{}===================", JsonUtil.fromMapToJSONString(sendParameterMap, false, config.msgSendBigDecimalToString));

    }

}
