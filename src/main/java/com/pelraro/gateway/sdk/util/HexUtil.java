/*
 * Turns a hex string into bytes, two characters per byte.
 */
package com.pelraro.gateway.sdk.util;

/**
 * 十六进制工具类
 */
public class HexUtil {

    /**
     * 十六进制字符串转字节数组
     */
    public static byte[] hexToByteArray(String hex) {
        // The length is halved and rounded down, so an odd last character is ignored.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
