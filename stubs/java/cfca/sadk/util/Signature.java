/*
 * Stand-in for the CFCA SADK (cfca.sadk.*), which no package registry serves: written from the calls
 * that the gateway SDK makes, with the real cryptography done by BouncyCastle. Not CFCA's code.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.sm2.SM2PrivateKey;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.x509.certificate.X509Cert;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * SM3withSM2 signatures: PKCS#1-style raw (P1) and PKCS#7 signed data, attached or detached (P7).
 * Signatures come back, and are taken, as Base64 text.
 */
public class Signature {

    /**
     * Every public method here ignores the session and always computes with the BouncyCastle
     * provider in this stub, unlike CFCA's SADK, which carries out the operation through the
     * crypto device of the session passed in.
     */
    public byte[] p1SignMessage(String signAlg, byte[] sourceData, PrivateKey privateKey, Session session)
            throws PKIException {
        try {
            java.security.Signature signer = java.security.Signature.getInstance(algorithm(signAlg), JCrypto.PROVIDER);
            signer.initSign(((SM2PrivateKey) privateKey).getKey());
            signer.update(sourceData);
            return Base64.getEncoder().encode(signer.sign());
        } catch (GeneralSecurityException | ClassCastException e) {
            throw new PKIException("P1 sign failed", e);
        }
    }

    public boolean p1VerifyMessage(String signAlg, byte[] sourceData, byte[] base64SignedData, PublicKey publicKey,
                                   Session session) throws PKIException {
        try {
            java.security.Signature verifier = java.security.Signature.getInstance(algorithm(signAlg), JCrypto.PROVIDER);
            verifier.initVerify(((SM2PublicKey) publicKey).getKey());
            verifier.update(sourceData);
            return verifier.verify(Base64.getMimeDecoder().decode(base64SignedData));
        } catch (GeneralSecurityException | IllegalArgumentException | ClassCastException e) {
            throw new PKIException("P1 verify failed", e);
        }
    }

    public byte[] p7SignMessageAttach(String signAlg, byte[] sourceData, PrivateKey privateKey, X509Cert cert,
                                      Session session) throws PKIException {
        return p7Sign(signAlg, sourceData, privateKey, cert, true);
    }

    public byte[] p7SignMessageDetach(String signAlg, byte[] sourceData, PrivateKey privateKey, X509Cert cert,
                                      Session session) throws PKIException {
        return p7Sign(signAlg, sourceData, privateKey, cert, false);
    }

    /** verifies signed data that carries its content, with the certificate that it carries */
    public boolean p7VerifyMessageAttach(byte[] base64SignedData, Session session) throws PKIException {
        try {
            return verify(new CMSSignedData(Base64.getMimeDecoder().decode(base64SignedData)));
        } catch (Exception e) {
            throw new PKIException("P7 verify failed", e);
        }
    }

    /** verifies detached signed data over the source, with the certificate that it carries */
    public boolean p7VerifyMessageDetach(byte[] sourceData, byte[] base64SignedData, Session session)
            throws PKIException {
        try {
            return verify(new CMSSignedData(new CMSProcessableByteArray(sourceData),
                    Base64.getMimeDecoder().decode(base64SignedData)));
        } catch (Exception e) {
            throw new PKIException("P7 verify failed", e);
        }
    }

    private static byte[] p7Sign(String signAlg, byte[] sourceData, PrivateKey privateKey, X509Cert cert,
                                 boolean attach) throws PKIException {
        try {
            X509CertificateHolder holder = new X509CertificateHolder(cert.getEncoded());
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider(JCrypto.PROVIDER).build())
                    .build(new JcaContentSignerBuilder(algorithm(signAlg)).setProvider(JCrypto.PROVIDER)
                            .build(((SM2PrivateKey) privateKey).getKey()), holder));
            generator.addCertificates(new JcaCertStore(Collections.singletonList(holder)));
            CMSTypedData content = new CMSProcessableByteArray(sourceData);
            return Base64.getEncoder().encode(generator.generate(content, attach).getEncoded());
        } catch (Exception e) {
            throw new PKIException("P7 sign failed", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean verify(CMSSignedData signedData) throws Exception {
        Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();
        if (signers.isEmpty()) {
            return false;
        }
        for (SignerInformation signer : signers) {
            Collection<X509CertificateHolder> certs = signedData.getCertificates().getMatches(signer.getSID());
            try {
                if (certs.isEmpty() || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
                        .setProvider(JCrypto.PROVIDER).build(certs.iterator().next()))) {
                    return false;
                }
            } catch (CMSSignerDigestMismatchException e) {
                return false;
            }
        }
        return true;
    }

    /** "sm3WithSM2Encryption" is BouncyCastle's SM3withSM2 */
    private static String algorithm(String signAlg) {
        return signAlg.toUpperCase().contains("SM2") ? "SM3withSM2" : signAlg;
    }
}
