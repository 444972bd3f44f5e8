/*
 * Stand-in for the CFCA SADK (cfca.sadk.*), which no package registry serves: written from the calls
 * that the gateway SDK makes, with the real cryptography done by BouncyCastle. Not CFCA's code.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.CBCParam;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.sm2.SM2PrivateKey;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

/**
 * SM2 (with a public or private key) and SM4 (with a secret key and a CBC IV) encryption.
 * Ciphertexts come back, and are taken, as Base64 text.
 */
public class EncryptUtil {

    /**
     * Both encrypt and decrypt ignore the session and always compute with the BouncyCastle
     * provider in this stub, unlike CFCA's SADK, which carries out the operation through the
     * crypto device of the session passed in.
     */
    public static byte[] encrypt(Mechanism mechanism, Key key, byte[] sourceData, Session session) throws PKIException {
        return Base64.getEncoder().encode(crypt(Cipher.ENCRYPT_MODE, mechanism, key, sourceData));
    }

    public static byte[] decrypt(Mechanism mechanism, Key key, byte[] base64CipherData, Session session)
            throws PKIException {
        try {
            return crypt(Cipher.DECRYPT_MODE, mechanism, key, Base64.getMimeDecoder().decode(base64CipherData));
        } catch (IllegalArgumentException e) {
            throw new PKIException("not Base64", e);
        }
    }

    /**
     * Encrypts a file with SM4/CBC keyed by the hex string; the output file is a random IV, then the ciphertext.
     */
    public static void encryptFileBySM4(String sourceFilePath, String encryptedFilePath, String hexKey)
            throws PKIException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        try (InputStream in = new CipherInputStream(new FileInputStream(sourceFilePath),
                sm4(Cipher.ENCRYPT_MODE, hexKey, iv)); OutputStream out = new FileOutputStream(encryptedFilePath)) {
            out.write(iv);
            in.transferTo(out);
        } catch (IOException e) {
            throw new PKIException("SM4 file encryption failed", e);
        }
    }

    public static void decryptFileBySM4(String encryptedFilePath, String decryptedFilePath, String hexKey)
            throws PKIException {
        try (InputStream raw = new FileInputStream(encryptedFilePath)) {
            byte[] iv = raw.readNBytes(16);
            Cipher cipher = sm4(Cipher.DECRYPT_MODE, hexKey, iv);
            try (OutputStream out = new FileOutputStream(decryptedFilePath)) {
                byte[] buffer = new byte[8192];
                for (int n = raw.read(buffer); n > 0; n = raw.read(buffer)) {
                    byte[] part = cipher.update(buffer, 0, n);
                    out.write(part == null ? new byte[0] : part);
                }
                out.write(cipher.doFinal());
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new PKIException("SM4 file decryption failed: wrong key or damaged file", e);
        }
    }

    private static Cipher sm4(int mode, String hexKey, byte[] iv) throws PKIException {
        try {
            Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS7Padding", JCrypto.PROVIDER);
            cipher.init(mode, new SecretKeySpec(Hex.decode(hexKey), "SM4"), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new PKIException("bad SM4 key", e);
        }
    }

    private static byte[] crypt(int mode, Mechanism mechanism, Key key, byte[] data) throws PKIException {
        try {
            Cipher cipher = Cipher.getInstance(mechanism.getMechanismType(), JCrypto.PROVIDER);
            if (key instanceof SM2PublicKey) {
                cipher.init(mode, ((SM2PublicKey) key).getKey());
            } else if (key instanceof SM2PrivateKey) {
                cipher.init(mode, ((SM2PrivateKey) key).getKey());
            } else if (mechanism.getParam() instanceof CBCParam) {
                cipher.init(mode, key, new IvParameterSpec(((CBCParam) mechanism.getParam()).getIv()));
            } else {
                cipher.init(mode, key);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new PKIException(mechanism.getMechanismType() + " failed: wrong key or damaged data", e);
        }
    }
}
