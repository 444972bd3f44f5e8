/*
 * Stand-in for the CFCA SADK (cfca.sadk.*), which no package registry serves: written from the calls
 * that the gateway SDK makes, with the real cryptography done by BouncyCastle. Not CFCA's code.
 */
package cfca.sadk.algorithm.common;

/**
 * The initialisation vector of a CBC mechanism.
 */
public class CBCParam {

    private final byte[] iv;

    public CBCParam(byte[] iv) {
        this.iv = iv.clone();
    }

    public byte[] getIv() {
        return iv.clone();
    }
}
