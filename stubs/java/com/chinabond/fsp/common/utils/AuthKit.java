/*
 * Stand-in for the ChinaBond FSP (file service platform) client SDK and its server, which no package
 * registry serves: written from the calls that the gateway SDK makes. The "server" is a store folder on
 * this machine, chosen from the FSP URL, that keeps each uploaded file under a new id. Not ChinaBond's code.
 */
package com.chinabond.fsp.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the authentication information (app_id, token, auth_module) that the client presents.
 */
public class AuthKit {

    private static final Map<String, Object> AUTH_INFO = new ConcurrentHashMap<>();

    public static void addAuthInfo(Map<String, Object> authInfo) {
        AUTH_INFO.putAll(authInfo);
    }
}
