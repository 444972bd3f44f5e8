/*
 * Builds a gateway request, optionally signs and encrypts it, sends it through a configured client
 * and turns the reply into a response model. `send` validates the `Request` and has `MsgUtil`
 * build the plaintext message map and the extra client map. It wraps the plaintext into a
 * parameter map carrying the signed/encrypted flags and either the JSON, a detached signature or
 * an envelope, posts it and maps the reply. `queryMsgInfo` builds a fixed query request the same
 * way, then requires a signed reply and decrypts and verifies it before `MsgUtil` builds the
 * result. Interceptors registered beforehand receive the maps at each stage.
 */
package com.pelraro.gateway.sdk.main;

import cfca.sadk.algorithm.common.PKIException;

import com.pelraro.gateway.sdk.constants.ERRORS;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;
import com.pelraro.gateway.sdk.igt.CommClient;
import com.pelraro.gateway.sdk.igt.CommClientFactory;
import com.pelraro.gateway.sdk.igt.CommSetting;
import com.pelraro.gateway.sdk.json.JsonUtil;
import com.pelraro.gateway.sdk.main.model.Bodys;
import com.pelraro.gateway.sdk.main.model.Header;
import com.pelraro.gateway.sdk.main.model.Request;
import com.pelraro.gateway.sdk.main.model.Response;
import com.pelraro.gateway.sdk.main.model.RspBodys;
import com.pelraro.gateway.sdk.main.model.RspHeader;
import com.pelraro.gateway.sdk.util.DigestUtil;
import com.pelraro.gateway.sdk.util.EncryptUtil;
import com.pelraro.gateway.sdk.util.MsgUtil;
import com.pelraro.gateway.sdk.util.ThreadSafeDateUtil;
import com.pelraro.gateway.sdk.validate.ValidationResult;
import com.pelraro.gateway.sdk.validate.ValidationUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.groups.Default;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkSender {

    private static final Logger log = LoggerFactory.getLogger(SdkSender.class);
    public MsgUtil msgUtil;
    /**
     * Supplies gateway URLs, certificate and key paths, timeouts, client type and the BigDecimal
     * serialization flag used whenever a map is turned into JSON.
     */
    SdkConfiguration config;
    /**
     * Null until `intercept` is called; `send` checks for null before each callback, so no
     * interceptor simply means no callbacks.
     */
    SendInterceptor interceptor;
    ReceiveInterceptor receiveInterceptor;


    public SdkSender(SdkConfiguration config) {
        this.config = config;
        msgUtil = new MsgUtil(config);
    }

    /**
     * Each call replaces the previous send interceptor; only `send` consults it, never
     * `queryMsgInfo`.
     */
    public void intercept(final SendInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Only `queryMsgInfo` consults this interceptor, handing it the raw reply map before any
     * signature check or decryption.
     */
    public void intercept(final ReceiveInterceptor receiveInterceptor) {
        this.receiveInterceptor = receiveInterceptor;
    }

    /**
     * 校验请求入参
     */
    public void validate(Request request) {
        // Bean validation with the `Default` group; any violation aborts before a message is built
        // or anything is sent.
        ValidationResult res = ValidationUtil.validate("Request", request, Default.class);
        if (res.isHasError()) {
            log.error(res.getErrMsg());
            throw new GatewaySdkException(ERRORS.REQUEST_VALIDATE_EXCEPTION.value(), res.getErrMsg());
        }
        //当附件标志为1时，不能上送空List
        if (MsgUtil.ATTACHMENT_EXISTS_FLAG.equals(request.getBodys().getHasAttachments()) && (request.getBodys().getAttachments() == null || request.getBodys().getAttachments().size() == 0)) {
            log.error("when Bodys.hasAttachment equals 1,Bodys.attachments List can not be empty");
            throw new GatewaySdkException(ERRORS.REQUEST_VALIDATE_EXCEPTION.value(), "when Bodys.hasAttachment equals 1,Bodys.attachments List can not be empty");
        }

    }

    /**
     * 发送sdk消息
     */
    public Response send(Request request) {
        // Validation runs first so an invalid request never reaches `MsgUtil` or the network.
        validate(request);
        long startTime = System.currentTimeMillis();
        log.info("======组装整体报文开始，当前时间：{}", startTime);

        Map msgMapValue = msgUtil.makeMessage(request);

        // Passed to the client untouched alongside the parameter map.
        Map XLMap = msgUtil.makeXLMap(request);

        //明文请求回调
        if (Objects.nonNull(interceptor)) {
            // The interceptor receives the same map object that is serialized next, so any change
            // it makes ends up in the sent message.
            interceptor.unSignedRequest(msgMapValue);
        }

        // Yields `signed`, `encrypted` and `message`, plus `sign_info` when signing.
        Map<String, String> sendParameterMap = getsTheAssemblySendParameterMap(request, msgMapValue);
        //密文请求回调
        if (Objects.nonNull(interceptor) && ("1".equals(request.getHeader().getSigned()) || "1".equals(request.getHeader().getEncrypted()))) {
            interceptor.signedRequest(sendParameterMap);
        }
        long endTime = System.currentTimeMillis();
        log.info("======组装整体报文结束，当前时间：{}", endTime);
        log.info("======本次组装时间为：{}ms", endTime - startTime);

        // The raw reply map goes out to the send gateway URL; on this path the reply is not
        // verified or decrypted.
        Map rsp = sendByClient(sendParameterMap, XLMap, config.getSendGatewayUrl());

        if (Objects.nonNull(interceptor)) {
            // The callback sees the raw reply before it is converted into a `Response`.
            interceptor.response(rsp);
        }

        return makeResponse(rsp);
    }

    /**
     * Expects a `header` entry and a `bodys` list and reads only the first body. An empty list
     * throws IndexOutOfBoundsException and a missing `rtn_time` throws NullPointerException.
     */
    public Response makeResponse(Map map) {
        Response response = new Response();
        RspHeader rspheader = new RspHeader();
        RspBodys rspbodys = new RspBodys();
        Map hd = JsonUtil.fromBeanToMap(map.get("header"));
        List<Map> bd = (List<Map>) map.get("bodys");

        rspheader.setSendSysName((String) hd.get("send_sysname"));
        rspheader.setRecvSysName((String) hd.get("recv_sysname"));
        rspheader.setSender((String) hd.get("sender"));
        rspheader.setReceiver((String) hd.get("receiver"));

        String sendTime = (String) hd.get("send_time");
        //先尝试yyyy-MM-dd'T'HH:mm:ss.SSS格式，失败再尝试yyyy-MM-dd HH:mm:ss.SSS格式
        try {
            // Any exception from the first pattern triggers the second; if the second also fails,
            // its exception propagates to the caller.
            rspheader.setSendTime(ThreadSafeDateUtil.parseAny("yyyy-MM-dd'T'HH:mm:ss.SSS", sendTime));
        } catch (Exception e) {
            rspheader.setSendTime(ThreadSafeDateUtil.parseAny("yyyy-MM-dd HH:mm:ss.SSS", sendTime));
        }

        rspheader.setChannel((String) hd.get("channel"));
        // The reply's `msg_type` field fills the `api` property.
        rspheader.setApi((String) hd.get("msg_type"));
        rspheader.setMsgId((String) hd.get("msg_id"));
        Map<String, Object> exts = JsonUtil.fromBeanToMap(hd.get("exts"));
        rspheader.setExts(exts);
        Map bdMap = bd.get(0);
        rspbodys.setTrnsId((String) bdMap.get("trns_id"));
        rspbodys.setTrnsType((String) bdMap.get("trns_type"));
        rspbodys.setRtnCode((String) bdMap.get("rtn_code"));
        rspbodys.setRtnMsg((String) bdMap.get("rtn_mesg"));
        rspbodys.setVersion((String) bdMap.get("version"));
        // Unlike `send_time`, this field has no fallback pattern; `toString` lets non-string
        // values through as long as their text matches.
        rspbodys.setRtnTime(ThreadSafeDateUtil.parseAny("yyyy-MM-dd'T'HH:mm:ss.SSS", bdMap.get("rtn_time").toString()));
        rspbodys.setBodyInExts((Map) bdMap.get("exts"));
        response.setHeader(rspheader);
        response.setBodys(rspbodys);
        return response;
    }

    /*
     * @description 对请求报文进行签名和加密
     * @param [request  请求类对象, msgMapValue  请求明文, sendParameterMap  签名加密后
     * 请求发送请求]
     * @return void
     */
    private void trySignAndEncrypted(Request request, Map msgMapValue, Map sendParameterMap) {

        // Only the exact string "1" turns a flag on; null or any other value means off.
        Boolean isEncrypt = "1".equals(request.getHeader().getEncrypted());
        Boolean isSign = "1".equals(request.getHeader().getSigned());

        //公共parameter均为一个报文体
        String msgStringValue = JsonUtil.fromMapToJSONString(msgMapValue, false, config.msgSendBigDecimalToString);

        //不需要签名加密时，直接拼接发送参数
        if (!isEncrypt && !isSign) {
            sendParameterMap.put("message", msgStringValue);
            log.info("===================准备发送的请求报文：{}===================", JsonUtil.fromMapToJSONString(sendParameterMap, false, config.msgSendBigDecimalToString));
            return;
        }

        //需要签名或者加密时，将报文转为byte数组，进行签名或者加密
        byte[] paraMapJsonStrBytes = msgStringValue.getBytes(StandardCharsets.UTF_8);


        // The detached signature is computed over the plaintext UTF-8 bytes. When both flags are
        // set, `sign_info` covers the JSON while `message` carries the envelope.
        if (isSign) {
            String signStr;
            try {
                byte[] bodyExtsSignedBytes = DigestUtil.p7SignDetach(paraMapJsonStrBytes, config.getMsgSignCertPath(), config.getMsgSignCertPassword());
                // The signer's output bytes are decoded as UTF-8 so they can travel as a string
                // entry.
                signStr = new String(bodyExtsSignedBytes, "UTF-8");
            } catch (PKIException | UnsupportedEncodingException e) {
                log.error("======request sign error======", e);
                throw new GatewaySdkException(ERRORS.SIGN_OR_ENCRYPTED_ERROR.value(), "request sign error");
            }
            sendParameterMap.put("sign_info", signStr);
        }

        // Worked cases: signed=1, encrypted=0 gives `sign_info` plus plaintext `message`.
        // signed=0, encrypted=1 gives an enveloped `message` and no `sign_info`. Both set gives
        // both.
        if (isEncrypt) {
            String encryptedStr;
            try {
                // Enveloped with the public certificate configured for message encryption.
                byte[] bodyExtsEncryptedBytes = EncryptUtil.makeEnvelope(paraMapJsonStrBytes, config.getMsgEncryptPubCertPath());
                encryptedStr = new String(bodyExtsEncryptedBytes, "UTF-8");
            } catch (PKIException | UnsupportedEncodingException e) {
                log.error("======request encrypt error======", e);
                throw new GatewaySdkException(ERRORS.SIGN_OR_ENCRYPTED_ERROR.value(), "request encrypt error");
            }
            sendParameterMap.put("message", encryptedStr);
        } else {
            sendParameterMap.put("message", msgStringValue);
        }

        log.info("===================准备发送的请求报文：{}===================", JsonUtil.fromMapToJSONString(sendParameterMap, false, config.msgSendBigDecimalToString));
    }

    /*
     * @description 查询报文信息后
     * 对响应报文进行验签和解密
     * @param [responseMap 查询到的报文信息]
     * @return void
     */

    private void tryVerifySignAndDecrypted(Map responseMap) {
        // Flags are read from the reply's `header.exts`, not from the request.
        log.info("===================查询到的报文信息解密验签开始，入参={}", responseMap.toString());
        // A reply without `header` or `exts` fails here with a runtime exception before any flag
        // check.
        Map<String, String> headerExtsMaps = (Map<String, String>) (((Map) responseMap.get("header")).get("exts"));
        Boolean isEncrypt = "1".equals(headerExtsMaps.get("encrypted"));
        Boolean isSign = "1".equals(headerExtsMaps.get("signed"));
        if (!isEncrypt && !isSign) {
            log.info("===================解密验签标志均为false，无需解密验签===================");
            return;
        }
        log.info("===================解密标志：{}，验签标志：{}===================", isEncrypt, isSign);

        // Decryption happens before verification, and only `cipher_info` is opened.
        if (isEncrypt) {
            String decryptedStr;
            try {
                log.info("===================解密开始===================");
                byte[] headerExtsCypherInfoBytes = headerExtsMaps.get("cipher_info").getBytes(StandardCharsets.UTF_8);
                // Uses the configured private key path and password.
                byte[] headerExtsCypherInfoDecryptedBytes = EncryptUtil.openEnvelope(headerExtsCypherInfoBytes, config.msgDecryptPriKeyPath, config.msgDecryptPriKeyPassword);
                decryptedStr = new String(headerExtsCypherInfoDecryptedBytes, StandardCharsets.UTF_8);
            } catch (PKIException e) {
                log.error("======response decrypt error======", e);
                throw new GatewaySdkException(ERRORS.VERIFYSIGN_OR_DNCRYPTED_ERROR.value(), "response decrypt error");
            }

            //解密后的exts为字符串，需要转map
            Map bodysMap = (Map) (((List) responseMap.get("bodys")).get(0));
            // The decrypted JSON text becomes a map and replaces the first body's `exts`.
            bodysMap.put("exts", JsonUtil.fromJSONStringToBean(decryptedStr, Map.class));
            // `bodys` is rebuilt as a one-element list, so any bodies after the first are dropped.
            responseMap.put("bodys", Arrays.asList(bodysMap));
            log.info("===================解密完成===================");
        }

        if (isSign) {

            byte[] headerExtsSignInfoBytes = headerExtsMaps.get("sign_info").getBytes(StandardCharsets.UTF_8);
            boolean signatureVerifyFlag;
            try {
                // Only the `sign_info` bytes are passed in; a PKIException and a false result both
                // end as `VERIFYSIGN_OR_DNCRYPTED_ERROR`.
                signatureVerifyFlag = DigestUtil.p7VerifySign(headerExtsSignInfoBytes);
            } catch (PKIException e) {
                log.error("======response Signature Verification error======", e);
                throw new GatewaySdkException(ERRORS.VERIFYSIGN_OR_DNCRYPTED_ERROR.value(), "response Signature Verification error");
            }

            if (!signatureVerifyFlag) {
                log.error("======response Signature Verification failed======");
                throw new GatewaySdkException(ERRORS.VERIFYSIGN_OR_DNCRYPTED_ERROR.value(), "response Signature Verification failed");
            }
            log.info("===================验签完成===================");
        }
        log.info("===================查询到的报文信息解密验签结束===================");
    }

    /**
     * 根据流水号，查询信息
     */
    public Response queryMsgInfo(String deliveryMsgSerialNo) {
        log.info("===================根据流水号查询报文信息，deliveryMsgSerialNo：{}===================", deliveryMsgSerialNo);
        // The built request always has signed=1, so the signature-presence check below always runs
        // on this path.
        Request req = makeRequset(deliveryMsgSerialNo);
        Map XLMap = msgUtil.makeXLMap(req);
        // Same assembly as `send`, but `validate` and the send interceptor are skipped and the
        // target is the receive gateway URL.
        Map rsp = sendByClient(getsTheAssemblySendParameterMap(req, msgUtil.makeMessage(req)), XLMap, config.getRecvGatewayUrl());
        //查询报文结果回调
        if (Objects.nonNull(receiveInterceptor)) {
            // Runs before the signature-presence check, so the interceptor also sees replies that
            // are then rejected.
            receiveInterceptor.response(rsp);
        }
        //请求要求签名时，响应必须带签名
        if ("1".equals(req.getHeader().getSigned())) {
            // A missing header, a missing `exts`, `signed` other than "1" or a null `sign_info`
            // all raise the same "not signed" error.
            Map rspHeader = (Map) rsp.get("header");
            Map rspHeaderExts = rspHeader == null ? null : (Map) rspHeader.get("exts");
            if (rspHeaderExts == null || !"1".equals(rspHeaderExts.get("signed")) || rspHeaderExts.get("sign_info") == null) {
                log.error("======response is not signed======");
                throw new GatewaySdkException(ERRORS.VERIFYSIGN_OR_DNCRYPTED_ERROR.value(), "response is not signed");
            }
        }
        // Mutates `rsp` in place, replacing the first body's `exts` with decrypted content, before
        // `MsgUtil` builds the query response.
        tryVerifySignAndDecrypted(rsp);
        return msgUtil.makeQueryResponse(rsp);
    }

    /*
     * @description 组装并获取整体请求参数
     * @param [req, msgMapValue]
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    private Map<String, String> getsTheAssemblySendParameterMap(Request req, Map msgMapValue) {

        // Holds at most four entries: `signed`, `encrypted`, `message` and optionally `sign_info`.
        Map param = new HashMap(8);
        param.put("signed", req.getHeader().getSigned());
        param.put("encrypted", req.getHeader().getEncrypted());
        //对请求报文进行签名、加密
        trySignAndEncrypted(req, msgMapValue, param);
        return param;
    }

    /*
     * @description 仅组装请求报文，无签名、加密
     * @param [msgMapValue]
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    private Map<String, String> getsTheAssemblySendParameterMapOnlyMessage(Map msgMapValue) {
        String msgStringValue = JsonUtil.fromMapToJSONString(msgMapValue, false, config.msgSendBigDecimalToString);
        Map param = new HashMap(8);
        param.put("message", msgStringValue);
        return param;
    }

    /**
     * 使用Client发送请求
     *
     * @param paramMap    请求map
     * @param XLMap       交给client的附加参数map
     * @param gatewayUrl  网关地址
     * @return 返回响应值的Map
     */
    private Map<String, Object> sendByClient(Map<String, String> paramMap, Map XLMap, String gatewayUrl) {
        // A client is obtained from the factory on each call, based on the configured channel
        // type.
        CommClient client = CommClientFactory.getClient(config);
        log.info("===================组装client准备发送请求===================");
        log.info("===================client类型：{}===================", config.sendChannelType);
        CommSetting setting = new CommSetting();

        setting.setGatewayUrl(gatewayUrl);
        log.info("===================sendGatewayUrl：{}===================", gatewayUrl);

        // Both timeouts are read from configuration on every call and passed on unchanged.
        setting.setConnectionTimeout(config.sendConnectionTimeoutInSecond);
        setting.setReadTimeout(config.sendReadTimeoutInSecond);
        return client.send(paramMap, XLMap, setting);
    }

    /*
     * @description 组装请求值
     * @param [deliveryMsgSerialNo]
     * @return com.pelraro.gateway.sdk.main.model.Request
     */
    private Request makeRequset(String deliveryMsgSerialNo) {
        Request req = new Request();
        Header header = req.getHeader();
        Bodys bodys = req.getBodys();

        // Flags are fixed: the query is always signed and encrypted, and marks attachments as
        // present. `validate` is never called on this path, so the empty-attachments check does
        // not apply.
        header.setSigned("1");
        header.setEncrypted("1");
        bodys.setHasAttachments("1");

        // Receiver system and receiver are both fixed to "OGT".
        header.setRecvSysName("OGT");
        header.setReceiver("OGT");

        // The same fixed code serves as both header API and body transaction type.
        header.setApi("ogt.100.100");

        bodys.setTrnsType("ogt.100.100");

        header.setSendTime(new Date());

        Map<String, Object> exts = new HashMap<String, Object>();
        // The serial number travels twice: inside the body `exts` and as the header's request
        // serial number.
        exts.put("deliveryMsgSerialNo", deliveryMsgSerialNo);

        bodys.setBodyInExts(exts);

        header.setRequestSerialNo(deliveryMsgSerialNo);

        // Reassigns the same header and body objects obtained above; the request is returned with
        // all fields set.
        req.setHeader(header);
        req.setBodys(bodys);
        return req;
    }
}
