/*
 * Stand-in for the CFCA SADK (cfca.sadk.*), which no package registry serves: written from the calls
 * that the gateway SDK makes, with the real cryptography done by BouncyCastle. Not CFCA's code.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Digests, returned as raw bytes.
 */
public class HashUtil {

    /** the default SM2 user ID of GM/T 0009 */
    private static final byte[] DEFAULT_USER_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    public static byte[] SM3HashData(byte[] sourceData, Session session) throws PKIException {
        SM3Digest digest = new SM3Digest();
        digest.update(sourceData, 0, sourceData.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * SM3 of the data; with withZ, of Z || data, where Z binds the default user ID and the public key
     * (the digest that SM2 signs).
     */
    public static byte[] SM3HashData(byte[] sourceData, SM2PublicKey publicKey, Session session, boolean withZ)
            throws PKIException {
        if (!withZ) {
            return SM3HashData(sourceData, session);
        }
        if (!(publicKey.getKey() instanceof ECPublicKey)) {
            throw new PKIException("not an SM2 public key");
        }
        ECPublicKey key = (ECPublicKey) publicKey.getKey();
        ECParameterSpec spec = key.getParameters();
        ECPoint g = spec.getG().normalize();
        ECPoint q = key.getQ().normalize();
        int bits = DEFAULT_USER_ID.length * 8;
        byte[] za = SM3HashData(concat(new byte[]{(byte) (bits >> 8), (byte) bits}, DEFAULT_USER_ID,
                spec.getCurve().getA().getEncoded(), spec.getCurve().getB().getEncoded(),
                g.getAffineXCoord().getEncoded(), g.getAffineYCoord().getEncoded(),
                q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()), session);
        return SM3HashData(concat(za, sourceData), session);
    }

    /** a digest (the mechanism names it, such as SHA-256) of a whole stream */
    public static byte[] RSAHashFile(InputStream sourceStream, Mechanism mechanism, Session session, boolean flag)
            throws PKIException {
        try {
            MessageDigest digest = MessageDigest.getInstance(mechanism.getMechanismType(), JCrypto.PROVIDER);
            byte[] buffer = new byte[8192];
            for (int n = sourceStream.read(buffer); n > 0; n = sourceStream.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new PKIException("hash failed", e);
        }
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] out = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, at, part.length);
            at += part.length;
        }
        return out;
    }
}
