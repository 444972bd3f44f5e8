/*
 * Stand-in for the CFCA SADK (cfca.sadk.*), which no package registry serves: written from the calls
 * that the gateway SDK makes, with the real cryptography done by BouncyCastle. Not CFCA's code.
 */
package cfca.sadk.lib.crypto;

import cfca.sadk.algorithm.common.PKIException;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The crypto device registry: the one software device is BouncyCastle.
 */
public class JCrypto {

    /** the provider that every stand-in class computes with */
    public static final Provider PROVIDER = new BouncyCastleProvider();

    private static final JCrypto INSTANCE = new JCrypto();

    public static JCrypto getInstance() {
        return INSTANCE;
    }

    public boolean initialize(String deviceType, Object arg) throws PKIException {
        return true;
    }

    public Session openSession(String deviceType) throws PKIException {
        return new Session(deviceType);
    }
}
