/*
 * Stand-in for the CFCA SADK (cfca.sadk.*), which no package registry serves: written from the calls
 * that the gateway SDK makes, with the real cryptography done by BouncyCastle. Not CFCA's code.
 */
package cfca.sadk.algorithm.common;

/**
 * Thrown where a cryptographic operation fails: unreadable key or certificate, bad password,
 * malformed or tampered data, wrong key.
 */
public class PKIException extends Exception {

    public PKIException(String message) {
        super(message);
    }

    public PKIException(String message, Throwable cause) {
        super(message, cause);
    }
}
