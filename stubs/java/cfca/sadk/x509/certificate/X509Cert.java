/*
 * Stand-in for the CFCA SADK (cfca.sadk.*), which no package registry serves: written from the calls
 * that the gateway SDK makes, with the real cryptography done by BouncyCastle. Not CFCA's code.
 */
package cfca.sadk.x509.certificate;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.lib.crypto.JCrypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * An X.509 certificate, read from a PEM or DER file or from its encoding.
 */
public class X509Cert {

    private final X509Certificate certificate;

    public X509Cert(String certFilePath) throws PKIException {
        this(readFile(certFilePath));
    }

    public X509Cert(byte[] encoded) throws PKIException {
        try (InputStream in = new ByteArrayInputStream(encoded)) {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509", JCrypto.PROVIDER).generateCertificate(in);
        } catch (GeneralSecurityException | IOException e) {
            throw new PKIException("not a certificate", e);
        }
    }

    private static byte[] readFile(String path) throws PKIException {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new PKIException("cannot read " + path, e);
        }
    }

    /** the subject DN, as C=..,O=..,CN=.. */
    public String getSubject() {
        return X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()).toString();
    }

    /** the serial number in upper-case hex */
    public String getStringSerialNumber() {
        return certificate.getSerialNumber().toString(16).toUpperCase();
    }

    public PublicKey getPublicKey() {
        return new SM2PublicKey(certificate.getPublicKey());
    }

    public byte[] getEncoded() throws PKIException {
        try {
            return certificate.getEncoded();
        } catch (GeneralSecurityException e) {
            throw new PKIException("cannot encode the certificate", e);
        }
    }
}
