/*
 * Fixed code and description pairs for the request encryption flag, built on BaseEnum: YES carries
 * code 1, NO code 0, and THIS uses the no-argument constructor.
 */
package com.pelraro.gateway.sdk.main.model;

import com.pelraro.gateway.sdk.constants.BaseEnum;

/**
 * <p>Title: Encrypted</p>
 * <p>Description: 请求报文是否加密标志</p>
 */
public class Encrypted extends BaseEnum<String> {
    private Encrypted(String code, String desc) {
        super(code, desc);
    }

    public Encrypted() {
    }

    public static Encrypted THIS = new Encrypted();
    public static Encrypted YES = new Encrypted("1", "加密");
    public static Encrypted NO = new Encrypted("0", "不加密");
}
