/*
 * Loads certificates, encrypted SM2 private keys and trust store files from disk through the SADK
 * library, and keeps each result in one process-wide map so later calls with the same key skip the
 * disk. Every loader follows the same order: look in the cache, confirm the file exists, read it,
 * store it, then return it. A missing file raises LOCAL_FILE_NOT_EXISTS, and any read error is
 * logged and rethrown as READ_CERT_ERROR. Entries are never removed, so a changed file is not
 * reread while the process runs.
 */
package com.pelraro.gateway.sdk.util;

import cfca.sadk.algorithm.sm2.SM2PrivateKey;
import cfca.sadk.util.CertUtil;
import cfca.sadk.util.KeyUtil;
import cfca.sadk.x509.certificate.X509Cert;

import com.pelraro.gateway.sdk.constants.ERRORS;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertUtility {

    private static final Logger log = LoggerFactory.getLogger(CertUtility.class);

    /**
     * Keys are file paths, or path plus password for private keys, and values are of mixed types,
     * so a key must always be requested through the same loader or the cast on a hit throws
     * ClassCastException.
     */
    private static final Map<String, Object> CERTS_CACHE = new ConcurrentHashMap<String, Object>();

    /**
     * Only existence is tested; a directory or unreadable file passes here and fails later inside
     * the reader.
     */
    public static void checkFileExist(String path) {
        File f = new File(path);
        if (!f.exists()) {
            throw new GatewaySdkException(ERRORS.LOCAL_FILE_NOT_EXISTS, path);
        }
    }

    public static X509Cert getCertFromSM2(String sm2FilePath) {
        // The get and the later put are not atomic, so two threads that both miss may each read
        // the file; the later put replaces the earlier entry.
        Object obj = CERTS_CACHE.get(sm2FilePath);
        if (obj != null) {
            log.info("=======在CERTS_CACHE获取到对象，键为【{}】", sm2FilePath);
            return (X509Cert) obj;
        } else {
            checkFileExist(sm2FilePath);

            try {
                // Any exception from the SADK, such as a bad format, is turned into
                // READ_CERT_ERROR and nothing is cached.
                X509Cert c = CertUtil.getCertFromSM2(sm2FilePath);

                CERTS_CACHE.put(sm2FilePath, c);
                log.info("=======向CERTS_CACHE放置对象，键为【{}】", sm2FilePath);
                return c;
            } catch (Exception e) {
                log.error("读取" + sm2FilePath +"失败", e);
                throw new GatewaySdkException(ERRORS.READ_CERT_ERROR, sm2FilePath);
            }
        }
    }


    public static X509Cert getCertFromCer(String cerFilePath) {

        Object obj = CERTS_CACHE.get(cerFilePath);
        if (obj != null) {
            log.info("=======在CERTS_CACHE获取到对象，键为【{}】", cerFilePath);
            return (X509Cert) obj;
        } else {
            checkFileExist(cerFilePath);
            try {
                X509Cert recvcert = new X509Cert(cerFilePath);
                CERTS_CACHE.put(cerFilePath, recvcert);
                log.info("=======向CERTS_CACHE放置对象，键为【{}】", cerFilePath);
                return recvcert;
            } catch (Exception e) {
                log.error("读取" + cerFilePath +"失败", e);
                throw new GatewaySdkException(ERRORS.READ_CERT_ERROR, cerFilePath);
            }
        }
    }

    public static SM2PrivateKey getPrivateKeyFromSM2(String sm2EncFilePath, String sm2FilePwd) {
        // Because the password is part of the key, the same file opened with another password gets
        // its own entry, for example "/k.sm2" with "pw" is stored as "/k.sm2pw".
        String key = sm2EncFilePath + sm2FilePwd;
        Object obj = CERTS_CACHE.get(key);
        if (obj != null) {
            // the cache key contains the password, so only the file path is logged
            log.info("=======在CERTS_CACHE获取到对象，键为【{}】", sm2EncFilePath);
            return (SM2PrivateKey) obj;
        } else {
            checkFileExist(sm2EncFilePath);

            try {
                // A wrong password surfaces as an exception here, so a failed decryption is never
                // cached.
                SM2PrivateKey priKey = KeyUtil.getPrivateKeyFromSM2(sm2EncFilePath, sm2FilePwd);
                CERTS_CACHE.put(key, priKey);
                log.info("=======向CERTS_CACHE放置对象，键为【{}】", sm2EncFilePath);
                return priKey;
            } catch (Exception e) {
                log.error("读取" + sm2EncFilePath +  "失败", e);
                throw new GatewaySdkException(ERRORS.READ_CERT_ERROR, sm2EncFilePath);
            }
        }
    }

    public static File getFileFromTrustStore(String sendHttpsTrustStorePath) {
        Object obj = CERTS_CACHE.get(sendHttpsTrustStorePath);
        if (obj != null) {
            log.info("=======在CERTS_CACHE获取到对象，键为【{}】", sendHttpsTrustStorePath);
            return (File) obj;
        } else {
            checkFileExist(sendHttpsTrustStorePath);

            try {
                // No content is read or validated; the cached value is just the path wrapped in a
                // File.
                File file = new File(sendHttpsTrustStorePath);
                CERTS_CACHE.put(sendHttpsTrustStorePath, file);
                log.info("=======向CERTS_CACHE放置对象，键为【{}】", sendHttpsTrustStorePath);
                return file;
            } catch (Exception e) {
                log.error("读取" + sendHttpsTrustStorePath +  "失败", e);
                throw new GatewaySdkException(ERRORS.READ_CERT_ERROR, sendHttpsTrustStorePath);
            }
        }
    }

}
