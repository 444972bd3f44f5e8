/*
 * Stand-in for the CFCA SADK (cfca.sadk.*), which no package registry serves: written from the calls
 * that the gateway SDK makes, with the real cryptography done by BouncyCastle. Not CFCA's code.
 */
package cfca.sadk.algorithm.sm2;

import java.security.PublicKey;

/**
 * An SM2 public key, wrapping the BouncyCastle key that does the work.
 */
public class SM2PublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    private final PublicKey key;

    public SM2PublicKey(PublicKey key) {
        this.key = key;
    }

    public PublicKey getKey() {
        return key;
    }

    @Override
    public String getAlgorithm() {
        return "SM2";
    }

    @Override
    public String getFormat() {
        return key.getFormat();
    }

    @Override
    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
