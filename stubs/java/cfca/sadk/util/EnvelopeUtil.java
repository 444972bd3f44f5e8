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

import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;

/**
 * PKCS#7 enveloped data: the content under a random SM4/CBC key, that key SM2-encrypted for each
 * recipient certificate (named by issuer and serial number). Envelopes are Base64 text.
 */
public class EnvelopeUtil {

    /**
     * Both methods here ignore the session and always compute with the BouncyCastle provider in
     * this stub, unlike CFCA's SADK, which carries out the operation through the crypto device of
     * the session passed in.
     */
    public static byte[] envelopeMessage(byte[] sourceData, String symmetricAlgorithm, X509Cert[] recipients,
                                         Session session) throws PKIException {
        try {
            SecureRandom random = new SecureRandom();
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            random.nextBytes(key);
            random.nextBytes(iv);
            Cipher sm4 = Cipher.getInstance(symmetricAlgorithm, JCrypto.PROVIDER);
            sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
            byte[] content = sm4.doFinal(sourceData);
            ASN1EncodableVector recipientInfos = new ASN1EncodableVector();
            for (X509Cert recipient : recipients) {
                X509CertificateHolder holder = new X509CertificateHolder(recipient.getEncoded());
                Cipher sm2 = Cipher.getInstance("SM2", JCrypto.PROVIDER);
                sm2.init(Cipher.ENCRYPT_MODE, ((SM2PublicKey) recipient.getPublicKey()).getKey());
                recipientInfos.add(new RecipientInfo(new KeyTransRecipientInfo(
                        new RecipientIdentifier(new IssuerAndSerialNumber(holder.getIssuer(), holder.getSerialNumber())),
                        new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt), new DEROctetString(sm2.doFinal(key)))));
            }
            EncryptedContentInfo encrypted = new EncryptedContentInfo(CMSObjectIdentifiers.data,
                    new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc, new DEROctetString(iv)), new DEROctetString(content));
            EnvelopedData envelope = new EnvelopedData(null, new DERSet(recipientInfos), encrypted, (ASN1Set) null);
            return Base64.getEncoder().encode(
                    new ContentInfo(CMSObjectIdentifiers.envelopedData, envelope).getEncoded(ASN1Encoding.DER));
        } catch (Exception e) {
            throw new PKIException("envelope failed", e);
        }
    }

    public static byte[] openEvelopedMessage(byte[] base64EnvelopedData, PrivateKey privateKey, X509Cert recipient,
                                             Session session) throws PKIException {
        EnvelopedData envelope;
        X509CertificateHolder holder;
        try {
            envelope = EnvelopedData.getInstance(
                    ContentInfo.getInstance(Base64.getMimeDecoder().decode(base64EnvelopedData)).getContent());
            holder = new X509CertificateHolder(recipient.getEncoded());
        } catch (Exception e) {
            throw new PKIException("not an envelope", e);
        }
        for (ASN1Encodable info : envelope.getRecipientInfos()) {
            KeyTransRecipientInfo keyTrans = KeyTransRecipientInfo.getInstance(RecipientInfo.getInstance(info).getInfo());
            IssuerAndSerialNumber id = IssuerAndSerialNumber.getInstance(keyTrans.getRecipientIdentifier().getId());
            if (!id.getName().equals(holder.getIssuer()) || !id.getSerialNumber().getValue().equals(holder.getSerialNumber())) {
                continue;
            }
            try {
                Cipher sm2 = Cipher.getInstance("SM2", JCrypto.PROVIDER);
                sm2.init(Cipher.DECRYPT_MODE, ((SM2PrivateKey) privateKey).getKey());
                byte[] key = sm2.doFinal(keyTrans.getEncryptedKey().getOctets());
                EncryptedContentInfo encrypted = envelope.getEncryptedContentInfo();
                byte[] iv = ASN1OctetString.getInstance(encrypted.getContentEncryptionAlgorithm().getParameters()).getOctets();
                Cipher sm4 = Cipher.getInstance("SM4/CBC/PKCS7Padding", JCrypto.PROVIDER);
                sm4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
                return sm4.doFinal(encrypted.getEncryptedContent().getOctets());
            } catch (Exception e) {
                throw new PKIException("cannot open the envelope: wrong key or damaged data", e);
            }
        }
        throw new PKIException("the envelope is not for " + recipient.getSubject());
    }
}
