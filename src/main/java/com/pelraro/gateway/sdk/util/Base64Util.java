/*
 * Converts text or bytes to and from Base64 strings with java.util.Base64. A charset the JVM does
 * not support is logged and turned into a GatewaySdkException.
 */
package com.pelraro.gateway.sdk.util;

import com.pelraro.gateway.sdk.constants.ERRORS;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * base64的编码解码类
 */
public class Base64Util {

    private static final Logger log = LoggerFactory.getLogger(Base64Util.class);

    /**
     * These names are meant for the charset argument of the methods below.
     */
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String CHARSET_GBK = "GBK";

    /**
     * base64编码
     */
    public static String encode(String input, String charset) {
        try {
            // The charset is used twice: to turn the input into bytes, and to turn the Base64
            // output back into text. For example, "hi" in UTF-8 gives the bytes 0x68 0x69, which
            // encode to "aGk=".
            byte[] bytes = Base64.getEncoder().encode(input.getBytes(charset));
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {

            log.error("base64 encode error", e);
            // Only UnsupportedEncodingException is caught here, so callers get an unchecked SDK
            // exception with the encode error code.
            throw new GatewaySdkException(ERRORS.BASE64_ENCODE_ERROR);
        }

    }

    /**
     * base64编码
     */
    public static String encode(byte[] input, String charset) {

        try {
            byte[] bytes = Base64.getEncoder().encode(input);
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {

            log.error("base64 encode error", e);
            throw new GatewaySdkException(ERRORS.BASE64_ENCODE_ERROR);
        }
    }

    /**
     * base64解码
     */
    public static String decode(String input, String charset) {
        try {
            // Malformed Base64 text makes the java.util decoder throw IllegalArgumentException,
            // which is not caught here. "aGk=" decodes back to "hi".
            byte[] bytes = Base64.getDecoder().decode(input.getBytes(charset));
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {

            log.error("base64 decode error", e);
            throw new GatewaySdkException(ERRORS.BASE64_DECODE_ERROR);
        }
    }

    /**
     * base64解码
     */
    public static String decode(byte[] input, String charset) {
        try {
            // This overload skips the charset step on input, so the charset only shapes the
            // returned text.
            byte[] bytes = Base64.getDecoder().decode(input);
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {

            log.error("base64 decode error", e);
            throw new GatewaySdkException(ERRORS.BASE64_DECODE_ERROR);
        }
    }

}
