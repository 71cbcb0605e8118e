/*
 * Generates two passphrase-locked 1024-bit RSA key rings, one for "alice" and one for "mallory",
 * once per class. It then round-trips a 10000-byte text through encryptors and decryptors, some
 * made by BcPgpSignerFactory and some built directly. Decryption uses either alice's secret ring
 * with the passphrase and her public ring, or an already unlocked private key through
 * BcPgpKeyProcessor. The last test checks that tampered, foreign-signed, foreign-addressed and
 * wrong-passphrase messages all end in an IOException.
 */
package com.elrorio.pgp.bc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.pgp.PgpDecryptor;
import com.elrorio.pgp.PgpEncryptor;
import com.elrorio.util.TestLicense;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Encrypts and decrypts with RSA keys made here. Detached signing and verifying are not tested: the emptied provider
 * and algorithm names (PgpStreamSigner:26, PgpVerifier:22, BcPgpSignerFactory:26) stop them.
 */
class BcPgpTest {

	private static final char[] PASSPHRASE = "pass phrase".toCharArray();

	/**
	 * As a static field it is built when the class initializes, which happens before makeKeys asks
	 * for the "BC" provider.
	 */
	private static final BcPgpSignerFactory factory = new BcPgpSignerFactory(); // registers the BC provider

	private static byte[] data;

	private static PGPSecretKeyRing secretRing;

	private static PGPPublicKeyRing publicRing;

	private static PGPPrivateKey privateKey;

	private static PGPSecretKeyRing otherSecretRing;

	private static PGPPrivateKey otherPrivateKey;

	@BeforeAll
	static void makeKeys() throws Exception {
		TestLicense.grant();
		StringBuilder text = new StringBuilder();
		for (int line = 0; text.length() < 10000; line++) {
			text.append("line ").append(line).append('\n');
		}
		data = text.toString().getBytes(StandardCharsets.US_ASCII);
		PGPKeyRingGenerator generator = keyRing("alice");
		secretRing = generator.generateSecretKeyRing();
		publicRing = generator.generatePublicKeyRing();
		// Unlocked once here so that later tests can sign, and use BcPgpKeyProcessor, without the
		// passphrase.
		privateKey = privateKey(secretRing);
		// Locked with the same passphrase, but its keys are unrelated to alice's, which makes it
		// the stranger for the refusal checks.
		otherSecretRing = keyRing("mallory").generateSecretKeyRing();
		otherPrivateKey = privateKey(otherSecretRing);
	}

	@Test
	void encryptsAndDecrypts() throws Exception {
		PgpDecryptor decryptor = factory.createDecryptor(secretRing, PASSPHRASE, publicRing);
		PGPPublicKey publicKey = publicRing.getPublicKey();

		byte[] plain = factory.createEncryptor(publicKey, null, null, false, false, false).encrypt(in(data));
		assertArrayEquals(data, decryptor.decrypt(in(plain)));

		byte[] armored = factory.createEncryptor(publicKey, null, null, true, true, true).encrypt(in(data));
		assertTrue(new String(armored, StandardCharsets.US_ASCII).startsWith("-----BEGIN PGP MESSAGE-----"));
		// Armor's Base64 grows output by about a third, so staying under 5000 bytes proves the
		// message was also compressed.
		assertTrue(armored.length < data.length / 2, "not compressed: " + armored.length);
		assertArrayEquals(data, decryptor.decrypt(in(armored)));
		// Decrypts with the unlocked key alone, needing neither a ring nor a passphrase.
		assertArrayEquals(data, new BcPgpKeyProcessor(privateKey, PublicKeyAlgorithmTags.RSA_GENERAL)
				.decrypt(in(armored)));
	}

	// the factory cannot make a signing encryptor (BcPgpSignerFactory:26), the encryptor itself signs
	@Test
	void signsWhileEncryptingAndVerifiesWhileDecrypting() throws Exception {
		// Encrypted to alice and signed with her own key, so the ring-based decryptor can check
		// the signature against publicRing.
		byte[] message = signingEncryptor(privateKey, false, true).encrypt(in(data));

		assertArrayEquals(data, factory.createDecryptor(secretRing, PASSPHRASE, publicRing).decrypt(in(message)));
		assertArrayEquals(data, new BcPgpKeyProcessor(privateKey, PublicKeyAlgorithmTags.RSA_GENERAL)
				.decrypt(in(message)));
	}

	@Test
	void refusesChangedForeignAndLockedMessages() throws Exception {
		PgpDecryptor decryptor = factory.createDecryptor(secretRing, PASSPHRASE, publicRing);

		byte[] signed = signingEncryptor(privateKey, false, false).encrypt(in(data));
		// Offset 2000 lies inside the encrypted body; with no integrity check and no compression,
		// the flipped bit changes the decrypted text, so only the signature can catch it.
		signed[2000] ^= 1;
		assertEquals("the signature does not match the message",
				assertThrows(IOException.class, () -> decryptor.decrypt(in(signed))).getMessage());

		byte[] protectedMessage = factory.createEncryptor(publicRing.getPublicKey(), null, null, false, true, false)
				.encrypt(in(data));
		// The same flip in an unsigned message, built with the fifth argument true, must be caught
		// by the integrity check and reported with its own message.
		protectedMessage[2000] ^= 1;
		assertEquals("the message failed its integrity check",
				assertThrows(IOException.class, () -> decryptor.decrypt(in(protectedMessage))).getMessage());

		byte[] byStranger = signingEncryptor(otherPrivateKey, false, true).encrypt(in(data));
		// Mallory's signature cannot be checked with alice's public ring, so decryption must throw
		// rather than return the text.
		assertThrows(IOException.class, () -> decryptor.decrypt(in(byStranger)));

		byte[] toStranger = factory.createEncryptor(otherSecretRing.getPublicKey(), null, null, false, true, false)
				.encrypt(in(data));
		// Encrypted to mallory's key, which neither alice's ring nor her unlocked key can open.
		assertThrows(IOException.class, () -> decryptor.decrypt(in(toStranger)));
		assertThrows(IOException.class, () -> new BcPgpKeyProcessor(privateKey, PublicKeyAlgorithmTags.RSA_GENERAL)
				.decrypt(in(toStranger)));

		byte[] message = factory.createEncryptor(publicRing.getPublicKey(), null, null, false, true, false)
				.encrypt(in(data));
		assertThrows(IOException.class, () -> factory.createDecryptor(secretRing, "wrong".toCharArray(), publicRing)
				.decrypt(in(message)));
	}

	private static PgpEncryptor signingEncryptor(PGPPrivateKey signingKey, boolean integrityCheck, boolean compress) {
		// Always encrypts to alice with CAST5 and signs with SHA-1 under user ID "alice", even
		// when mallory's key does the signing.
		return new BcPgpEncryptor(publicRing.getPublicKey(), SymmetricKeyAlgorithmTags.CAST5, signingKey,
				PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA1, "alice", false, integrityCheck, compress);
	}

	private static ByteArrayInputStream in(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}

	static PGPKeyRingGenerator keyRing(String userId) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);
		// The positive certification binds userId to the new key, and the secret part is locked
		// with PASSPHRASE using CAST5 and SHA-1.
		return new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION,
				new JcaPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, generator.generateKeyPair(), new Date()),
				userId, sha1, null, null,
				new JcaPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA1)
						.setProvider("BC"),
				new JcePBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.CAST5, sha1).setProvider("BC")
						.build(PASSPHRASE));
	}

	private static PGPPrivateKey privateKey(PGPSecretKeyRing ring) throws Exception {
		// Every ring made by keyRing is locked with PASSPHRASE, so this unlocks any of them.
		return ring.getSecretKey().extractPrivateKey(
				new JcePBESecretKeyDecryptorBuilder().setProvider("BC").build(PASSPHRASE));
	}
}
