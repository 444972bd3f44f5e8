/*
 * Wraps CFCA SADK encryption in three forms: SM2 public-key encryption with keys from SM2 files,
 * SM4-CBC encryption of strings and files with hex key and IV text from an SM4Key, and SM4
 * envelopes addressed to a certificate. Each call gets a per-thread Session from getSession, which
 * initializes the JSOFT_LIB device the first time a thread needs one and reuses it afterward. Each
 * encrypt and decrypt pair must agree on key material and charset: encryptWithCert with
 * decryptWithCert, encryptWithSM4 with decryptWithSM4, and makeEnvelope with openEnvelope.
 */
package com.pelraro.gateway.sdk.util;

import cfca.sadk.algorithm.common.CBCParam;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.sm2.SM2PrivateKey;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.util.CertUtil;
import cfca.sadk.util.EnvelopeUtil;
import cfca.sadk.util.KeyUtil;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.PrivateKey;

import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加密解密的工具类
 */
public class EncryptUtil {

    private static final Logger log = LoggerFactory.getLogger(EncryptUtil.class);


    /**
     * encryptWithCert always encodes with ENCODING_UTF8, while the SM4 methods take the charset
     * from the caller.
     */
    public static final String ENCODING_UTF8 = "UTF-8";

    public static final String ENCODING_GBK = "GBK";


    /**
     * One shared SM2 mechanism serves both encryptWithCert and decryptWithCert.
     */
    static final Mechanism mechanism_SM2 = new Mechanism("SM2");

    /**
     * 设备名称
     */
    final static String deviceType = "JSOFT_LIB";

    /**
     * 线程私有sessions.
     */
    private static ThreadLocal<Session> sessions = new ThreadLocal<Session>();


    /**
     * Gives one Session per thread, created on first use and stored only on success; a failure is
     * logged and rethrown, so a later call retries.
     */
    private static Session getSession() throws PKIException {
        Session session = sessions.get();
        if (session != null) {
            return session;
        }
        //Initial
        try {
            JCrypto.getInstance().initialize(deviceType, null);
            session = JCrypto.getInstance().openSession(deviceType);
            sessions.set(session);
            return session;
        } catch (PKIException e1) {
            log.error("获取session失败", e1);
            throw e1;
        }
    }

    /**
     * SM2加密SM2IssueEncCert
     *
     * @throws PKIException
     * @throws UnsupportedEncodingException
     */
    public static byte[] encryptWithCert(String message, String sm2EncFilePath)
            throws PKIException, UnsupportedEncodingException {

        X509Cert x509sm2Enc = CertUtil.getCertFromSM2(sm2EncFilePath);
        // Only the certificate is needed to encrypt. A certificate whose key is not SM2 makes this
        // cast throw ClassCastException.
        SM2PublicKey pubEncKey = (SM2PublicKey) x509sm2Enc.getPublicKey();

        // The message is always UTF-8 encoded, so bytes recovered by decryptWithCert must be read
        // as UTF-8 to get the text back.
        return cfca.sadk.util.EncryptUtil
                .encrypt(mechanism_SM2, pubEncKey,
                        message.getBytes(ENCODING_UTF8), getSession());
    }


    /**
     * SM2解密
     *
     * @throws PKIException
     */
    public static byte[] decryptWithCert(byte[] base64Bytes, String sm2EncFilePath, String sm2FilePwd)
            throws PKIException {

        // Decrypting needs the password-protected SM2 private key that matches the certificate
        // used to encrypt.
        SM2PrivateKey priEncKey = KeyUtil.getPrivateKeyFromSM2(sm2EncFilePath, sm2FilePwd);
        return cfca.sadk.util.EncryptUtil.decrypt(mechanism_SM2, priEncKey, base64Bytes, getSession());
    }

    /**
     * SM4加密
     *
     * @throws PKIException
     * @throws UnsupportedEncodingException
     */
    public static byte[] encryptWithSM4(String message, String charset, SM4Key sm4key)
            throws PKIException, UnsupportedEncodingException {


        // The IV and key arrive as hex text and are converted to bytes; SM4 uses 16-byte keys and
        // blocks. With PKCS7 padding, a 20-byte message gains 12 bytes of value 12, giving 32
        // bytes of ciphertext.
        Mechanism mechanism = new Mechanism("SM4/CBC/PKCS7Padding",
                new CBCParam(HexUtil.hexToByteArray(sm4key.IVText)));
        Key key = new SecretKeySpec(HexUtil.hexToByteArray(sm4key.KText), "SM4");

        // The charset decides the plaintext bytes, so decryptWithSM4 must receive the same charset
        // to rebuild the string.
        return cfca.sadk.util.EncryptUtil
                .encrypt(mechanism, key, message.getBytes(charset), getSession());
    }


    /**
     * SM4加密文件
     *
     * @throws PKIException
     * @throws IOException
     */
    public static void encryptFileWithSM4(String sourceFilepath, String encryptedFilePath,
                                          SM4Key sm4key)
            throws PKIException, IOException {

        // 文件加密
        cfca.sadk.util.EncryptUtil.encryptFileBySM4(sourceFilepath, encryptedFilePath, sm4key.IVText);

    }

    /**
     * SM4解密文件
     *
     * @throws PKIException
     * @throws IOException
     */
    public static void decryptFileWithSM4(String encryptedFilePath, String decryptedFilePath,
                                          SM4Key sm4key)
            throws PKIException, IOException {

        // 文件解密
        cfca.sadk.util.EncryptUtil.decryptFileBySM4(encryptedFilePath, decryptedFilePath,
                sm4key.IVText);
    }

    /**
     * SM4解密
     *
     * @throws UnsupportedEncodingException
     * @throws PKIException
     */
    public static String decryptWithSM4(byte[] base64Bytes, String charset,
                                        SM4Key sm4key)
            throws PKIException, UnsupportedEncodingException {

        // The mechanism and key are rebuilt from the SM4Key exactly as in encryptWithSM4; the IV
        // and key text must match what was used to encrypt.
        Mechanism mechanism = new Mechanism("SM4/CBC/PKCS7Padding",
                new CBCParam(HexUtil.hexToByteArray(sm4key.IVText)));
        Key key = new SecretKeySpec(HexUtil.hexToByteArray(sm4key.KText), "SM4");

        // The decrypted bytes are decoded with the caller's charset.
        return new String(cfca.sadk.util.EncryptUtil.decrypt(mechanism, key, base64Bytes, getSession()), charset);
    }

    /**
     * makeEnvelop
     *
     * @throws PKIException
     */
    public static byte[] makeEnvelope(byte[] sourceData, String encPubCertPath)
            throws PKIException {

        // The envelope is addressed to this one certificate, read from the given file by
        // CertUtility.
        X509Cert recvCert = CertUtility.getCertFromCer(encPubCertPath);
        X509Cert[] recvCerts = {recvCert};
        // The content is sealed for the listed certificates with the SM4 CBC cipher named here.
        return EnvelopeUtil.envelopeMessage(
                sourceData, "SM4/CBC/PKCS7Padding", recvCerts, getSession());
    }


    /**
     * openEnvelop
     *
     * @throws PKIException
     */
    public static byte[] openEnvelope(byte[] sourceData, String sm2EncFilePath, String sm2FilePwd)
            throws PKIException {

        // Opening needs both the private key and the certificate from the recipient's SM2 file,
        // and that certificate must be the one the envelope was made for.
        PrivateKey priKey = CertUtility.getPrivateKeyFromSM2(sm2EncFilePath, sm2FilePwd);
        X509Cert recvCert = CertUtility.getCertFromSM2(sm2EncFilePath);
        return EnvelopeUtil.openEvelopedMessage(
                sourceData, priKey, recvCert, getSession());
    }

}
