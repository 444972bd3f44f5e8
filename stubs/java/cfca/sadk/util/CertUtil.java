/*
 * Stand-in for the CFCA SADK (cfca.sadk.*), which no package registry serves: written from the calls
 * that the gateway SDK makes, with the real cryptography done by BouncyCastle. Not CFCA's code.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.FileReader;
import java.io.IOException;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.PEMParser;

/**
 * Reads the certificate of a key file. The stand-in's key file (.sm2) is PEM text: an SM2 private key
 * as an ENCRYPTED PRIVATE KEY (PKCS#8, password-protected), followed by its CERTIFICATE;
 * stubs/keys/make-keys.sh makes them with openssl.
 */
public class CertUtil {

    public static X509Cert getCertFromSM2(String sm2FilePath) throws PKIException {
        X509CertificateHolder holder = readPem(sm2FilePath, X509CertificateHolder.class);
        try {
            return new X509Cert(holder.getEncoded());
        } catch (IOException e) {
            throw new PKIException("cannot encode the certificate", e);
        }
    }

    /** the first PEM object of the given type in a key file */
    static <T> T readPem(String path, Class<T> type) throws PKIException {
        try (PEMParser parser = new PEMParser(new FileReader(path))) {
            for (Object o = parser.readObject(); o != null; o = parser.readObject()) {
                if (type.isInstance(o)) {
                    return type.cast(o);
                }
            }
        } catch (IOException e) {
            throw new PKIException("cannot read " + path, e);
        }
        throw new PKIException(path + " holds no " + type.getSimpleName());
    }
}
