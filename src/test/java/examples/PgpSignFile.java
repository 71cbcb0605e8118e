/*
 * Makes a throwaway 2048-bit RSA key and wraps it as an OpenPGP key pair and a public key ring
 * under the user ID "example". It signs the file named by the first argument through the library's
 * PgpFactory, prints the signature, then verifies it against the ring. The file is opened twice,
 * once for signing and once for verifying, because each pass needs a fresh stream.
 */
package examples;

import com.elrorio.pgp.PgpFactory;
import com.elrorio.pgp.bc.BcPgpSignerFactory;
import com.elrorio.util.TestLicense;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;

/** Signs a file with a new RSA key (detached, armoured) and verifies the signature: {@code PgpSignFile FILE}. */
public class PgpSignFile {

	public static void main(String[] args) throws Exception {
		TestLicense.grant();
		PgpFactory factory = new BcPgpSignerFactory();

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// RSA_GENERAL marks the key for both signing and encryption. The creation time is now.
		PGPKeyPair keyPair = new JcaPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, generator.generateKeyPair(),
				new Date());
		// Generating the ring self-certifies the user ID with a SHA-1 positive certification.
		// setProvider("BC") needs the Bouncy Castle provider registered under that name in
		// java.security.Security, or building the signer fails. Only the public ring is used, for
		// verification.
		PGPPublicKeyRing publicRing = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, keyPair,
				"example", new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1), null, null,
				new JcaPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA1)
						.setProvider("BC"), null).generatePublicKeyRing();

		byte[] signature;
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException.
		try (InputStream in = new FileInputStream(args[0])) {
			signature = factory.createSigner(keyPair.getPrivateKey(), "example").sign(in, true);
		}
		// Decoded as US-ASCII, which holds the armoured text the class comment names.
		System.out.print(new String(signature, StandardCharsets.US_ASCII));

		try (InputStream in = new FileInputStream(args[0])) {
			factory.createVerifier(publicRing).verify(in, signature);
		}
		// Reached only if verify returned without throwing.
		System.out.println("signature verified");
	}
}
