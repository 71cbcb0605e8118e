/*
 * Builds this package's signer, verifier, encryptor, decryptor and key processor objects from
 * Bouncy Castle key types, giving each product the same symmetric and hash algorithm settings. The
 * creation methods that take a private key first turn it into a JCA key with JcaPGPKeyConverter,
 * only to read its algorithm name. toAlgorithmId maps that name to a PGP public-key algorithm tag,
 * which is passed on with the key. Any failure in those steps, including an unmatched name, is
 * rethrown as PgpOperationException. Loading the class registers the Bouncy Castle JCA provider
 * before any factory is built.
 */
package com.elrorio.pgp.bc;

import com.elrorio.pgp.PgpDecryptor;
import com.elrorio.pgp.PgpEncryptor;
import com.elrorio.pgp.PgpFactory;
import com.elrorio.pgp.PgpKeyProcessor;
import com.elrorio.pgp.PgpOperationException;
import com.elrorio.pgp.PgpSignatureVerifier;
import com.elrorio.pgp.PgpSigner;

import java.security.PrivateKey;
import java.security.Security;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyConverter;

public class BcPgpSignerFactory implements PgpFactory {

	/**
	 * Lookup strings decoded once when the class loads; toAlgorithmId compares key algorithm names
	 * against entries 0 to 2 and uses entry 3 as the prefix of its error message.
	 */
	private static final String[] STRINGS = {
			decode(""), decode(""), decode(""), decode("")
	};

	private final int symmetricAlgorithm;

	private final int hashAlgorithm;

	/**
	 * Neither tag is checked here; the symmetric tag reaches only encryptors, while the hash tag
	 * reaches both encryptors and signers.
	 */
	public BcPgpSignerFactory(int symmetricAlgorithm, int hashAlgorithm) {
		this.symmetricAlgorithm = symmetricAlgorithm;
		this.hashAlgorithm = hashAlgorithm;
	}

	public BcPgpSignerFactory() {
		this(org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags.CAST5, org.bouncycastle.bcpg.HashAlgorithmTags.SHA256);
	}

	static {
		// Runs once at class initialisation, so the provider is registered before any key
		// conversion below; Security.addProvider leaves the list unchanged if the provider is
		// already installed.
		Security.addProvider(new BouncyCastleProvider());
	}

	public PgpEncryptor createEncryptor(PGPPublicKey publicKey, PGPPrivateKey privateKey, String userId, boolean armor,
							boolean integrityCheck, boolean compress) throws PgpOperationException {
		try {
			// the private key is optional here
			PrivateKey jcaKey = privateKey != null ? new JcaPGPKeyConverter()
					.setProvider(PGPUtil.getDefaultProvider())
					.getPrivateKey(privateKey) : null;

			// With no private key the algorithm id is 0, and jcaKey is never dereferenced because
			// the conditional tests privateKey first.
			return new BcPgpEncryptor(publicKey, symmetricAlgorithm, privateKey,
					privateKey != null ? toAlgorithmId(jcaKey.getAlgorithm()) : 0,
					hashAlgorithm, userId, armor, integrityCheck, compress);
		} catch (Exception ex) {
			throw new PgpOperationException(ex);
		}
	}

	public PgpDecryptor createDecryptor(PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing) {
		return new BcPgpDecryptor(secretKeyRing, passphrase, publicKeyRing);
	}

	public PgpSigner createSigner(PGPPrivateKey privateKey, String userId) throws PgpOperationException {
		try {
			PrivateKey jcaKey = new JcaPGPKeyConverter()
					.setProvider(PGPUtil.getDefaultProvider())
					.getPrivateKey(privateKey);

			return new PgpStreamSigner(privateKey, toAlgorithmId(jcaKey.getAlgorithm()),
					hashAlgorithm, userId);
		} catch (Exception e) {
			throw new PgpOperationException(e);
		}
	}

	public PgpSignatureVerifier createVerifier(PGPPublicKeyRing keyRing) {
		return new PgpVerifier(keyRing);
	}

	public PgpKeyProcessor createKeyProcessor(PGPPrivateKey privateKey) throws PgpOperationException {
		try {
			PrivateKey jcaKey = new JcaPGPKeyConverter()
					.setProvider(PGPUtil.getDefaultProvider())
					.getPrivateKey(privateKey);

			return new BcPgpKeyProcessor(privateKey, toAlgorithmId(jcaKey.getAlgorithm()));
		} catch (Exception e) {
			throw new PgpOperationException(e);
		}
	}

	/**
	 * Tests entry 1, then entry 0, then entry 2, ignoring case, and returns the first matching
	 * tag; any other name throws, and every caller's catch block turns that into
	 * PgpOperationException.
	 */
	private int toAlgorithmId(String string) {
		if (string.equalsIgnoreCase(STRINGS[1])) {
			return PublicKeyAlgorithmTags.RSA_GENERAL;
		}
		if (string.equalsIgnoreCase(STRINGS[0])) {
			return PublicKeyAlgorithmTags.DSA;
		}
		if (string.equalsIgnoreCase(STRINGS[2])) {
			return PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT;
		}
		throw new IllegalArgumentException(STRINGS[3] + string);

	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// Each char is XORed with the key for its index mod 5, so index 7 uses the case 2 value;
		// XOR undoes itself, so decoding an output restores the input, and an empty input returns
		// an empty string.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 75;
					break;
				case 3:
					key = 36;
					break;
				default:
					key = 73;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning returns the pooled instance, so equal results share one String object.
		return new String(chars).intern();
	}
}
