/*
 * Stand-in for the CFCA SADK (cfca.sadk.*), which no package registry serves: written from the calls
 * that the gateway SDK makes, with the real cryptography done by BouncyCastle. Not CFCA's code.
 */
package cfca.sadk.algorithm.common;

/**
 * An algorithm name ("SM2", "SHA-256", "SM4/CBC/PKCS7Padding") and its parameter, if any.
 */
public class Mechanism {

    private final String mechanismType;

    private final Object param;

    public Mechanism(String mechanismType) {
        this(mechanismType, null);
    }

    public Mechanism(String mechanismType, Object param) {
        this.mechanismType = mechanismType;
        this.param = param;
    }

    public String getMechanismType() {
        return mechanismType;
    }

    public Object getParam() {
        return param;
    }
}
