/*
 * Produces a detached OpenPGP binary-document signature with one private key, for either a stream
 * or a byte array. sign builds a fresh generator through createGenerator and feeds it every input
 * byte in update. encode then serialises the finished signature packet, armored or binary. The
 * protected steps can be overridden separately, but sign always calls them in that order and wraps
 * any failure as an IOException.
 */
package com.elrorio.pgp.bc;

import com.elrorio.pgp.PgpSigner;
import com.elrorio.util.Assert;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;

public class PgpStreamSigner implements PgpSigner {

	/**
	 * Provider name used for both the content signer and its digest, decoded once when the class
	 * loads.
	 */
	private static final String PROVIDER = decode("");

	private final PGPPrivateKey privateKey;

	private final int keyAlgorithm;

	private final int hashAlgorithm;

	private final String userId;

	public PgpStreamSigner(PGPPrivateKey privateKey, int keyAlgorithm,
			int hashAlgorithm, String userId) {
		super();
		// A missing key is rejected at construction; the algorithm tags and userId are stored
		// unchecked, and userId may be null.
		Assert.notNull(privateKey);

		this.privateKey = privateKey;
		this.keyAlgorithm = keyAlgorithm;
		this.hashAlgorithm = hashAlgorithm;
		this.userId = userId;
	}

	public byte[] sign(InputStream in, boolean armor) throws IOException {
		try {
			// A new generator is built for every call, so separate signatures never share digest
			// state and one signer can be reused.
			PGPSignatureGenerator gen = createGenerator();
			update(in, gen);
			return encode(gen, armor);
		} catch (Exception e) {
			// Checked and unchecked failures alike, including IOExceptions from reading, come out
			// wrapped in a new IOException; the input stream is not closed here.
			throw new IOException(e);
		}
	}

	public byte[] sign(byte[] data, boolean armor) throws IOException {
		return sign(new ByteArrayInputStream(data), armor);
	}

	protected PGPSignatureGenerator createGenerator()
			throws NoSuchAlgorithmException,
		NoSuchProviderException,
		PGPException {
		PGPSignatureGenerator generator = new PGPSignatureGenerator(
				new JcaPGPContentSignerBuilder(this.keyAlgorithm,
						this.hashAlgorithm)
						.setProvider(PROVIDER)
						.setDigestProvider(PROVIDER));

		// BINARY_DOCUMENT hashes the bytes exactly as read, with no line-ending normalisation.
		generator.init(PGPSignature.BINARY_DOCUMENT,
				this.privateKey);

		// Without a userId no hashed subpackets are set; with one, a non-critical signer user ID
		// subpacket is added and covered by the signature.
		if (userId != null) {
			PGPSignatureSubpacketGenerator signatureSubpacketGenerator = new PGPSignatureSubpacketGenerator();
			signatureSubpacketGenerator.setSignerUserID(false, userId);
			generator.setHashedSubpackets(signatureSubpacketGenerator.generate());
		}
		return generator;
	}

	protected void update(InputStream inputStream, PGPSignatureGenerator generator)
			throws IOException, SignatureException {
		int ch;

		// read returns 0 to 255, or -1 at the end, so the cast only narrows real data bytes, which
		// are fed in one at a time.
		while ((ch = inputStream.read()) != -1) {
			generator.update((byte) ch);
		}
	}

	protected byte[] encode(PGPSignatureGenerator generator, boolean armor)
			throws Exception {
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		BCPGOutputStream bOut = new BCPGOutputStream(
				armor ? new ArmoredOutputStream(byteOutStream) : byteOutStream);
		PGPSignature signature = generator.generate();
		signature.encode(bOut);
		// ArmoredOutputStream writes its closing armor lines on close, so the chain is closed
		// before the buffer is read; reading the bytes first would cut off the end of armored
		// output.
		IoUtils.close(bOut);
		return byteOutStream.toByteArray();
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// The key position cycles every five chars, so chars 0 and 5 share the case 0 value; an
		// empty input yields an empty string.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 123;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 1;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 66;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
