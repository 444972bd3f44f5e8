/*
 * Stand-in for the CFCA SADK (cfca.sadk.*), which no package registry serves: written from the calls
 * that the gateway SDK makes, with the real cryptography done by BouncyCastle. Not CFCA's code.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.sm2.SM2PrivateKey;
import cfca.sadk.lib.crypto.JCrypto;

import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Reads the password-protected SM2 private key of a key file (format: see CertUtil).
 */
public class KeyUtil {

    public static SM2PrivateKey getPrivateKeyFromSM2(String sm2FilePath, String sm2FilePwd) throws PKIException {
        PKCS8EncryptedPrivateKeyInfo info = CertUtil.readPem(sm2FilePath, PKCS8EncryptedPrivateKeyInfo.class);
        try {
            return new SM2PrivateKey(new JcaPEMKeyConverter().setProvider(JCrypto.PROVIDER).getPrivateKey(
                    info.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder()
                            .setProvider(JCrypto.PROVIDER).build(sm2FilePwd.toCharArray()))));
        } catch (Exception e) {
            throw new PKIException("cannot open the private key of " + sm2FilePath + ": wrong password?", e);
        }
    }
}
