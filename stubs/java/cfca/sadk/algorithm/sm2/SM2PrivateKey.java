/*
 * Stand-in for the CFCA SADK (cfca.sadk.*), which no package registry serves: written from the calls
 * that the gateway SDK makes, with the real cryptography done by BouncyCastle. Not CFCA's code.
 */
package cfca.sadk.algorithm.sm2;

import java.security.PrivateKey;

/**
 * An SM2 private key, wrapping the BouncyCastle key that does the work.
 */
public class SM2PrivateKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private final PrivateKey key;

    public SM2PrivateKey(PrivateKey key) {
        this.key = key;
    }

    public PrivateKey getKey() {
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
