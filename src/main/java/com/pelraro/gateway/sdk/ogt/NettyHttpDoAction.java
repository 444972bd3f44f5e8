/*
 * Handles one decoded HTTP form submission. doAction sends a request that has an sdkconfig field
 * down a self-check path, passes anything else to SdkReceiver.onRevice with the stored callback,
 * and turns any exception into an empty reply. The self-check verifies sign_info, opens the
 * enveloped timestamp in cert_info and rejects it if it is stale. It then returns the
 * configuration as JSON, without its password and secret entries, plus two status entries that
 * show whether the configured keys and certificates work. makeRequest builds a Request model from
 * a map with header and bodys.
 */
package com.pelraro.gateway.sdk.ogt;

import cfca.sadk.algorithm.common.PKIException;

import com.pelraro.gateway.sdk.json.JsonUtil;
import com.pelraro.gateway.sdk.main.ReceiveCallBack;
import com.pelraro.gateway.sdk.main.SdkConfiguration;
import com.pelraro.gateway.sdk.main.SdkReceiver;
import com.pelraro.gateway.sdk.main.model.Bodys;
import com.pelraro.gateway.sdk.main.model.Header;
import com.pelraro.gateway.sdk.main.model.Request;
import com.pelraro.gateway.sdk.util.DigestUtil;
import com.pelraro.gateway.sdk.util.EncryptUtil;
import com.pelraro.gateway.sdk.util.ThreadSafeDateUtil;
import com.pelraro.gateway.sdk.util.TokenUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: netty http接收后的处理
 */
public class NettyHttpDoAction {
    private static final Logger log = LoggerFactory.getLogger(NettyHttpDoAction.class);

    private ReceiveCallBack callback;
    private SdkConfiguration configuration;
    private SdkReceiver receiver;
    /**
     * Keys read from the JSON carried in the sdkconfig field.
     */
    public static final String SIGN_INFO = "sign_info";
    public static final String CERT_INFO = "cert_info";
    /**
     * 时间戳过期时间（毫秒）
     */
    public static final Integer EXPIRATION_TIME = 300000;

    public NettyHttpDoAction(SdkConfiguration configuration, ReceiveCallBack callback, SdkReceiver receiver) {
        this.configuration = configuration;
        this.receiver = receiver;
        this.callback = callback;
    }

    public String doAction(Map<String, String> requestMap) throws Exception {
        try {
            // Only the presence of an sdkconfig key matters; when it is present, the other fields
            // are ignored and onRevice is not called.
            for (String key : requestMap.keySet()) {
                if ("sdkconfig".equals(key)) {
                    log.info("=======测试连接请求已接收");
                    String result = this.getSdkConfiguration(requestMap.get(key));
                    log.info("=======测试连接请求返回信息：{}", result);
                    return result;
                }
            }

            log.info("=======onRevice逻辑处理==================================================");
            return this.receiver.onRevice(this.callback, requestMap);
        } catch (Exception e) {
            log.error("主推处理-接收报文处理异常", e);
            return "";
        }
    }

    /**
     * The checks run in order and stop at the first failure. A missing or unverified sign_info
     * gives one error result, and a cert_info that can't be opened or holds a stale timestamp
     * gives another. The configuration is returned only after both pass.
     */
    private String getSdkConfiguration(String mapJsonString) {
        Map<String, String> hashMap = JsonUtil.fromJSONStringToBean(mapJsonString, Map.class);
        String signInfo = hashMap.get(SIGN_INFO);
        if (signInfo == null || !this.verifySignature(signInfo)) {
            log.error("=======签名不一致，校验失败");
            return this.getErrorResult("验签失败");
        } else {
            String certInfo = hashMap.get(CERT_INFO);
            // A missing cert_info makes tryDecrypted throw a NullPointerException that its catch
            // doesn't cover, so doAction returns an empty string instead of an error result.
            if (!this.tryDecrypted(certInfo)) {
                log.error("=======时间戳校验或解密失败");
                return this.getErrorResult("请求过期，请重试");
            } else {
                Map configuration = this.getConfiguration(this.configuration);
                if (!this.tryEncryptAndDecrypt()) {
                    log.error("=======配置信息中的解密文件及密钥不匹配");
                    // getConfiguration removed the password entries, so these keys now carry the
                    // check result text instead of a password.
                    configuration.put("msgDecryptPriKeyPassword", "解密文件及密钥不匹配");
                } else {
                    log.info("=======配置信息中的解密文件及密钥匹配");
                    configuration.put("msgDecryptPriKeyPassword", "正确");
                }

                if (!this.trySign()) {
                    log.error("=======配置信息中的加签证书及密码不匹配");
                    configuration.put("msgSignCertPassword", "加签证书及密码不匹配");
                } else {
                    log.info("=======配置信息中的加签证书及密码匹配");
                    configuration.put("msgSignCertPassword", "正确");
                }

                log.info("=======配置信息自检结束，准备返回结果");
                return JsonUtil.fromMapToJSONString(configuration);
            }
        }
    }


    /**
     * Error replies carry code -1 and the given message, unlike the code 0 set on a successful
     * configuration reply.
     */
    private String getErrorResult(String errMsg) {
        Map<String, String> result = new HashMap<>(8);
        result.put("code", "-1");
        result.put("msg", errMsg);
        log.error("=======配置信息自检时出错，准备返回错误信息");
        return JsonUtil.fromMapToJSONString(result);
    }

    /**
     * The signature produced is discarded; the result only records whether DigestUtil.p7Sign
     * finished without an exception using the configured signing certificate and password.
     */
    private boolean trySign() {
        String message = "wakanda";

        try {
            DigestUtil.p7Sign(message.getBytes(StandardCharsets.UTF_8), this.configuration.getMsgSignCertPath(), this.configuration.getMsgSignCertPassword());
            return true;
        } catch (Exception e) {
            log.error("======Signature Verification error", e);
            return false;
        }
    }

    private boolean tryEncryptAndDecrypt() {
        String message = "wakanda";

        try {
            // The same configured path is used to encrypt and, with the password, to decrypt. The
            // check passes only if the round trip gives back the original message.
            byte[] encdata = EncryptUtil.encryptWithCert(message, this.configuration.getMsgDecryptPriKeyPath());
            byte[] decdata = EncryptUtil.decryptWithCert(encdata, this.configuration.getMsgDecryptPriKeyPath(), this.configuration.getMsgDecryptPriKeyPassword());
            return message.equals(new String(decdata, "UTF-8"));
        } catch (Exception e) {
            log.error("======encrypt and decrypt error", e);
            return false;
        }
    }

    private Map getConfiguration(SdkConfiguration configuration) {
        log.info("=======开始组装配置信息map");
        Map configMap = JsonUtil.fromBeanToMap(configuration);
        Package pack = this.getClass().getPackage();
        // getImplementationVersion returns null when the package has no version recorded in its
        // manifest.
        configMap.put("SDKVersion", pack.getImplementationVersion());
        configMap.put("code", "0");
        configMap.remove("appSecret");
        configMap.remove("msgSignCertPassword");
        configMap.remove("msgDecryptPriKeyPassword");
        configMap.remove("fspSecret");
        configMap.remove("sendHttpsTrustStorePassword");
        log.info("=======组装完成");
        return configMap;
    }

    private boolean verifySignature(String signature) {
        log.info("=======校验签名是否一致");
        byte[] bytes = signature.getBytes(StandardCharsets.UTF_8);
        try {
            // A PKIException counts as a failed verification, so getSdkConfiguration answers with
            // the signature error.
            return DigestUtil.p7VerifySign(bytes);
        } catch (PKIException e) {
            log.error("======token Signature Verification error", e);
            return false;
        }
    }

    private boolean tryDecrypted(String encStr) {
        log.info("=======解密开始=======");

        String decryptedStr;
        try {
            byte[] encryptedBytes = encStr.getBytes(StandardCharsets.UTF_8);
            byte[] decryptedBytes = EncryptUtil.openEnvelope(encryptedBytes, this.configuration.msgDecryptPriKeyPath, this.configuration.msgDecryptPriKeyPassword);
            decryptedStr = new String(decryptedBytes, "UTF-8");
        } catch (PKIException | UnsupportedEncodingException e) {
            log.error("=======str decrypt error=======", e);
            return false;
        }

        log.info("=======解密结束=======");
        log.info("=======校验时间戳，是否过期，过期时间{}ms", EXPIRATION_TIME);
        long currentTime = System.currentTimeMillis();
        // Example: a decrypted value of 1000000 checked at 1300001 gives an age of 300001 ms and
        // fails, while at 1300000 it passes. A timestamp later than now gives a negative age and
        // passes. Text that isn't a number throws NumberFormatException here, and doAction's catch
        // handles it.
        if (currentTime - Long.parseLong(decryptedStr) > EXPIRATION_TIME) {
            log.error("======校验时间戳失败，当前时间戳：{}，密文解密后的时间戳：{}", currentTime, Long.parseLong(decryptedStr));
            return false;
        } else {
            return true;
        }
    }

    private boolean verifyToken(String token) {
        // Delegates to TokenUtil with the configured app id and secret and returns its result
        // unchanged.
        return TokenUtil.validateToken(token, this.configuration.getAppId(), this.configuration.getAppSecret());
    }

    private Request parseRequest(String recvReqString) {
        Map map = JsonUtil.fromJSONStringToBean(recvReqString, Map.class);
        return this.makeRequest(map);
    }

    public Request makeRequest(Map map) {
        Request request = new Request();
        Header header = new Header();
        Bodys bodys = new Bodys();
        // header is converted to a map through JsonUtil, while bodys must already be a list of
        // maps. Only its first element is read, so an empty list throws IndexOutOfBoundsException.
        Map hd = JsonUtil.fromBeanToMap(map.get("header"));
        List<Map> bd = (List) map.get("bodys");
        header.setSendSysName((String) hd.get("sendSysname"));
        header.setRecvSysName((String) hd.get("recvSysname"));
        header.setSender((String) hd.get("sender"));
        header.setReceiver((String) hd.get("receiver"));
        // sendTime must be present, since toString on a missing value throws, and it is parsed
        // with a pattern that has a literal T and milliseconds.
        header.setSendTime(ThreadSafeDateUtil.parseAny("yyyy-MM-dd'T'HH:mm:ss.SSS", hd.get("sendTime").toString()));
        header.setApi((String) hd.get("msgType"));
        Map<String, Object> exts = JsonUtil.fromBeanToMap(hd.get("exts"));
        header.setExts(exts);
        Map bdMap = bd.get(0);
        bodys.setTrnsType((String) bdMap.get("trnsType"));
        bodys.setBodyInExts((Map) bdMap.get("exts"));
        request.setHeader(header);
        request.setBodys(bodys);
        return request;
    }


    public ReceiveCallBack getCallback() {
        return this.callback;
    }

    /**
     * Replaces the callback that later doAction calls on this instance pass to onRevice.
     */
    public void setCallback(ReceiveCallBack callback) {
        this.callback = callback;
    }


}
