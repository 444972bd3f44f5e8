/*
 * Builds a deterministic token from an app id and secret, and checks a presented token against it.
 * createToken puts the two values into a map, serializes it through JsonUtil, hashes the UTF-8
 * bytes with DigestUtil and Base64-encodes the result. validateToken only recomputes that token
 * and compares strings, so no token state is stored anywhere.
 */
package com.pelraro.gateway.sdk.util;

import cfca.sadk.algorithm.common.PKIException;

import com.pelraro.gateway.sdk.constants.ERRORS;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;
import com.pelraro.gateway.sdk.json.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Token工具类
 *
 */
public class TokenUtil {
    private static final Logger log = LoggerFactory.getLogger(TokenUtil.class);

    /**
     * 根据appId和私钥生成token
     *
     * @param appId:
     * @param appSecret:
     * @return java.lang.String 生成token
     */
    public static String createToken(String appId, String appSecret) {
        Map<String, String> token = new HashMap<>(8);
        token.put("app_id",appId);
        token.put("app_secret",appSecret);
        /*按key,value方式对内容填入到链表中,相当于构成一个json串.*/
        String raw = JsonUtil.fromMapToJSONString(token);
        try {
            // A PKIException from hashing is logged and turned into GatewaySdkException with
            // TOKEN_CREATETOKEN_ERROR, so callers never handle the checked exception.
            byte[] bytes = DigestUtil.signByHash(raw.getBytes(StandardCharsets.UTF_8));
            return Base64Util.encode(new String(bytes, StandardCharsets.UTF_8), "UTF-8");
        } catch (PKIException e) {
            log.error("Token createToken error", e);
            throw new GatewaySdkException(ERRORS.TOKEN_CREATETOKEN_ERROR);
        }
    }

    /**
     * 校验token
     *
     * @param tokenTobeValidated:
     * @param appId:
     * @param appSecret:
     * @return boolean true - token校验通过; false - token校验不通过
     */
    public static boolean validateToken(String tokenTobeValidated, String appId, String appSecret) {
        String strToken = createToken(appId, appSecret); //根据appId和密钥重新生成token
        // A token passes only if createToken yields the same string for the same appId and
        // appSecret on every call.
        return StringUtils.equals(strToken, tokenTobeValidated); //比较token
    }
}
