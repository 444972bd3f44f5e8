/*
 * Checks the crypto helpers with the key files in stubs/keys. Each test signs or encrypts with the
 * SDK key and then checks that the result verifies or decrypts with that key. The same check must
 * fail with the gateway key, a changed byte, a fresh SM4 key or a wrong password.
 */
package com.pelraro.gateway.sdk.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.sadk.algorithm.common.PKIException;

import com.pelraro.gateway.sdk.exception.GatewaySdkException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoUtilTest {

    static final String SDK_KEY = "stubs/keys/sdk.sm2";
    static final String GATEWAY_KEY = "stubs/keys/gateway.sm2";
    static final String PASSWORD = "123456";
    static final byte[] DATA = "报文 message".getBytes(StandardCharsets.UTF_8);
    /**
     * Differs from DATA only in the last character, so any change must break verification.
     */
    static final byte[] CHANGED = "报文 messagf".getBytes(StandardCharsets.UTF_8);

    @Test
    void signaturesVerifyAndFailOnChangedData() throws Exception {
        byte[] p1 = DigestUtil.signWithCert(DATA, SDK_KEY, PASSWORD);
        assertTrue(DigestUtil.verifyWithCert(DATA, p1, SDK_KEY));
        assertFalse(DigestUtil.verifyWithCert(CHANGED, p1, SDK_KEY));
        // A signature made with the SDK key must not verify against the gateway key.
        assertFalse(DigestUtil.verifyWithCert(DATA, p1, GATEWAY_KEY));

        byte[] detached = DigestUtil.p7SignDetach(DATA, SDK_KEY, PASSWORD);
        // Detached verification takes the data and the signature, with no key path.
        assertTrue(DigestUtil.p7VerifySignDetach(DATA, detached));
        assertFalse(DigestUtil.p7VerifySignDetach(CHANGED, detached));

        byte[] attached = DigestUtil.p7Sign(DATA, SDK_KEY, PASSWORD);
        assertTrue(DigestUtil.p7VerifySign(attached));
        byte[] tampered = attached.clone();
        // Flips one bit in the middle of the signed message.
        tampered[tampered.length / 2] ^= 1;
        // The check passes whether p7VerifySign throws PKIException or returns false.
        assertThrows(PKIException.class, () -> {
            if (!DigestUtil.p7VerifySign(tampered)) {
                throw new PKIException("refused");
            }
        });
    }

    @Test
    void hashes() throws Exception {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(DigestUtil.signByHash("abc".getBytes(StandardCharsets.US_ASCII))));
        byte[] withKey = DigestUtil.signByHashWithPubKey(DATA, SDK_KEY);
        // The same data and key always give the same bytes, and a different key or no key gives
        // different ones.
        assertArrayEquals(withKey, DigestUtil.signByHashWithPubKey(DATA, SDK_KEY));
        assertNotEquals(Hex.toHexString(withKey), Hex.toHexString(DigestUtil.signByHashWithPubKey(DATA, GATEWAY_KEY)));
        assertNotEquals(Hex.toHexString(withKey), Hex.toHexString(DigestUtil.signByHash(DATA)));
        // hashRSAFile reads the stream and matches a plain SHA-256 digest.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), DigestUtil.hashRSAFile(new ByteArrayInputStream(DATA)));
    }

    @Test
    void encryptionRoundTripsAndWrongKeysFail(@TempDir Path tmp) throws Exception {
        byte[] sm2 = EncryptUtil.encryptWithCert("秘密", SDK_KEY);
        assertEquals("秘密", new String(EncryptUtil.decryptWithCert(sm2, SDK_KEY, PASSWORD), StandardCharsets.UTF_8));
        // Decrypting with the gateway key must throw PKIException.
        assertThrows(PKIException.class, () -> EncryptUtil.decryptWithCert(sm2, GATEWAY_KEY, PASSWORD));

        SM4Key key = SM4Key.create();
        byte[] sm4 = EncryptUtil.encryptWithSM4("秘密", "UTF-8", key);
        assertEquals("秘密", EncryptUtil.decryptWithSM4(sm4, "UTF-8", key));

        // 100,000 zero bytes; the encrypted file must differ and must decrypt back exactly.
        Path plain = Files.write(tmp.resolve("a.bin"), new byte[100_000]);
        EncryptUtil.encryptFileWithSM4(plain.toString(), tmp.resolve("a.enc").toString(), key);
        assertFalse(java.util.Arrays.equals(Files.readAllBytes(plain), Files.readAllBytes(tmp.resolve("a.enc"))));
        EncryptUtil.decryptFileWithSM4(tmp.resolve("a.enc").toString(), tmp.resolve("a.dec").toString(), key);
        assertArrayEquals(Files.readAllBytes(plain), Files.readAllBytes(tmp.resolve("a.dec")));
        // A freshly created SM4 key cannot decrypt the file and throws PKIException.
        assertThrows(PKIException.class, () -> EncryptUtil.decryptFileWithSM4(tmp.resolve("a.enc").toString(),
                tmp.resolve("b.dec").toString(), SM4Key.create()));

        // The envelope is sealed to the certificate sdk.cer and opened with the key in sdk.sm2.
        byte[] envelope = EncryptUtil.makeEnvelope(DATA, "stubs/keys/sdk.cer");
        assertArrayEquals(DATA, EncryptUtil.openEnvelope(envelope, SDK_KEY, PASSWORD));
        assertThrows(PKIException.class, () -> EncryptUtil.openEnvelope(envelope, GATEWAY_KEY, PASSWORD));
    }

    @Test
    void wrongKeyPasswordFails() {
        // A wrong key password is wrapped in GatewaySdkException with code GW-SDK-ERR-018.
        GatewaySdkException e = assertThrows(GatewaySdkException.class, () -> DigestUtil.p7Sign(DATA, GATEWAY_KEY, "654321"));
        assertTrue(e.getMessage().startsWith("GW-SDK-ERR-018"));
    }

    @Test
    void tokens() {
        // A token validates only against the same app id and secret.
        String token = TokenUtil.createToken("app", "secret");
        assertTrue(TokenUtil.validateToken(token, "app", "secret"));
        assertFalse(TokenUtil.validateToken(token, "app", "other"));
        assertFalse(TokenUtil.validateToken(token, "app2", "secret"));
    }
}
