/*
 * Stand-in for the ChinaBond FSP (file service platform) client SDK and its server, which no package
 * registry serves: written from the calls that the gateway SDK makes. The "server" is a store folder on
 * this machine, chosen from the FSP URL, that keeps each uploaded file under a new id. Not ChinaBond's code.
 */
package com.chinabond.fsp.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the HTTPS settings (key store, password, type, protocol) of an https FSP URL. The stand-in's store
 * is local, so they are only kept.
 */
public class CertUtil {

    private static final Map<String, String> HTTPS_CONFIG = new ConcurrentHashMap<>();

    public static void addCustomizedHttpsConfig(Map<String, String> httpsProps) {
        HTTPS_CONFIG.putAll(httpsProps);
    }
}
