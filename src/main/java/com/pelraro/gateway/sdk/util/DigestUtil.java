/*
 * Wraps CFCA SADK calls for SM3 hashing, SM3withSM2 signing and verification in P1 and P7 forms,
 * and SHA-256 hashing of a stream. Each method loads its key or certificate from the given file
 * path and then runs the library call with a Session from getSession. Sessions are kept per thread
 * in a ThreadLocal. Each thread initializes the JSOFT_LIB device and opens its own session the
 * first time it needs one, then reuses it.
 */
package com.pelraro.gateway.sdk.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.sm2.SM2PrivateKey;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.util.CertUtil;
import cfca.sadk.util.HashUtil;
import cfca.sadk.util.KeyUtil;
import cfca.sadk.util.Signature;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 摘要类
 *
 */
public class DigestUtil {

    private static final Logger log = LoggerFactory.getLogger(DigestUtil.class);

    /**
     * 设备名称
     */
    final static String deviceType = "JSOFT_LIB";

    /**
     * 线程私有sessions.
     */
    private static ThreadLocal<Session> sessions = new ThreadLocal<Session>();

    /**
     * Returns this thread's cached Session, creating it on first use. The session is stored only
     * after initialize and openSession both succeed, so a failure leaves the slot empty and the
     * next call tries again.
     */
    private static Session getSession() throws PKIException {
        Session session = sessions.get();
        if (session != null) {
            return session;
        }
        //Initial
        try {
            // This runs whenever a thread without a session arrives, so initialization repeats for
            // every new thread rather than once per JVM.
            JCrypto.getInstance().initialize(deviceType, null);
            session = JCrypto.getInstance().openSession(deviceType);
            sessions.set(session);
            return session;
        } catch (PKIException e1) {
            log.error("Digest getSession error", e1);
            // The exception is logged and then rethrown unchanged, so callers still receive the
            // PKIException.
            throw e1;
        }
    }

    /**
     * P1签名SM3WithSM2
     *
     * @throws PKIException
     */
    public static byte[] signWithCert(byte[] sourceData, String sm2SignFilePath, String sm2FilePwd) throws PKIException {

        // The private key is read from the SM2 file with its password on every call; nothing is
        // cached between calls.
        SM2PrivateKey priSignKey = KeyUtil.getPrivateKeyFromSM2(
                sm2SignFilePath, sm2FilePwd);
        Signature util = new Signature();
        String signAlg = "sm3WithSM2Encryption";

        // The P1 signature returned here is what verifyWithCert checks against the public key from
        // the certificate in an SM2 file.
        return util.p1SignMessage(signAlg, sourceData, priSignKey, DigestUtil.getSession());

    }

    /**
     * P7SignAttach
     *
     * @throws PKIException
     */
    public static byte[] p7Sign(byte[] sourceData, String sm2SignFilePath, String sm2FilePwd)
            throws PKIException {

        // The certificate and the private key come from the same SM2 file, and both go into the
        // attached P7 signature call.
        X509Cert signCert = CertUtility.getCertFromSM2(sm2SignFilePath);
        SM2PrivateKey priSignKey = CertUtility.getPrivateKeyFromSM2(sm2SignFilePath, sm2FilePwd);
        Signature util = new Signature();
        String signAlg = "sm3WithSM2Encryption";

        return util.p7SignMessageAttach(signAlg,
                sourceData, priSignKey, signCert, DigestUtil.getSession());

    }


    /**
     * p7验证签名，p7Attach
     *
     * @throws PKIException
     */
    public static boolean p7VerifySign(byte[] base64P7SignedData)
            throws PKIException {

        Signature util = new Signature();
        // Only the signed structure is passed, because the attached form carries the source data;
        // output from p7Sign is what this checks.
        return util.p7VerifyMessageAttach(base64P7SignedData,
                DigestUtil.getSession());

    }


    /**
     * p7验证签名Detach
     *
     * @throws PKIException
     */
    public static boolean p7VerifySignDetach(byte[] sourceData, byte[] base64P7SignedData)
            throws PKIException {

        Signature util = new Signature();
        // In the detached form, the original sourceData must be supplied next to a signature made
        // by p7SignDetach.
        return util.p7VerifyMessageDetach(sourceData,
                base64P7SignedData, DigestUtil.getSession());

    }

    /**
     * P7SignDetach
     *
     * @throws PKIException
     */
    public static byte[] p7SignDetach(byte[] sourceData, String sm2SignFilePath, String sm2FilePwd)
            throws PKIException {

        // Same key loading as p7Sign, but the resulting P7 structure leaves the source data out.
        X509Cert signCert = CertUtility.getCertFromSM2(sm2SignFilePath);
        SM2PrivateKey priSignKey = CertUtility.getPrivateKeyFromSM2(sm2SignFilePath, sm2FilePwd);
        Signature util = new Signature();
        String signAlg = "sm3WithSM2Encryption";

        return util.p7SignMessageDetach(signAlg,
                sourceData, priSignKey, signCert, DigestUtil.getSession());

    }

    /**
     * SM3摘要
     *
     * @throws PKIException
     */
    public static byte[] signByHash(byte[] sourceData) throws PKIException {

        // A plain SM3 hash of the data, with no key or certificate involved.
        return HashUtil.SM3HashData(sourceData, DigestUtil.getSession());
    }

    /**
     * SM3WithPubKeyDigest
     *
     * @throws PKIException
     */
    public static byte[] signByHashWithPubKey(byte[] sourceData, String sm2SignFilePath)
            throws PKIException {

        X509Cert x509sm2 = CertUtil.getCertFromSM2(sm2SignFilePath);
        // The cast expects the certificate to hold an SM2 key; any other key type raises
        // ClassCastException.
        SM2PublicKey pubKey = (SM2PublicKey) x509sm2.getPublicKey();
        // The certificate's public key is passed to the hash together with the data, and the true
        // flag goes to the library as it is.
        return HashUtil.SM3HashData(sourceData, pubKey,
                DigestUtil.getSession(), true);
    }

    /**
     * sm2验签,P1
     *
     * @throws PKIException
     */
    public static boolean verifyWithCert(byte[] sourceData, byte[] base64P1SignedData, String sm2SignFilePath)
            throws PKIException {

        Signature util = new Signature();
        String signAlg = "sm3WithSM2Encryption";

        // Verifying needs only the certificate from the SM2 file, not the password-protected
        // private key.
        X509Cert x509sm2Sign = CertUtil.getCertFromSM2(sm2SignFilePath);
        SM2PublicKey pubSignKey = (SM2PublicKey) x509sm2Sign.getPublicKey();

        return util.p1VerifyMessage(signAlg, sourceData, base64P1SignedData, pubSignKey, DigestUtil.getSession());
    }

    /**
     * 哈希RSA文件
     *
     * @throws Exception
     */
    public static byte[] hashRSAFile(InputStream sourceStream)
            throws Exception {

        // This digest is SHA-256, selected by Mechanism name and computed through the session from
        // the stream's contents.
        return HashUtil.RSAHashFile(
                sourceStream,
                new Mechanism("SHA-256"), DigestUtil.getSession(), false);
    }

    /**
     * P1签名SM3WithSM2
     *
     * @throws PKIException
     */
    public static byte[] signWithP7Cert(byte[] sourceData,
                                 String sm2SignFilePath, String sm2FilePwd)
            throws PKIException {
        // Performs the same steps as signWithCert: a P1 SM3withSM2 signature with the file's
        // private key, with no certificate or P7 structure involved.
        SM2PrivateKey priSignKey = KeyUtil.getPrivateKeyFromSM2(
                sm2SignFilePath, sm2FilePwd);
        Signature util = new Signature();
        String signAlg = "sm3WithSM2Encryption";

        return util.p1SignMessage(signAlg,
                sourceData, priSignKey, DigestUtil.getSession());
    }

}
