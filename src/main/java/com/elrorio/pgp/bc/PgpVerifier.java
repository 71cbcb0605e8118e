/*
 * Checks a detached OpenPGP signature over a stream or byte array against the keys of one public
 * key ring. readSignature parses the signature bytes and unwraps one layer of compressed data if
 * present. It takes the first signature, finds the ring key with its key ID and sets the signature
 * up for checking. verify then feeds every data byte into that signature and checks it. A mismatch
 * raises an IOException with a fixed message, and that and any other failure pass through
 * Exceptions.wrap.
 */
package com.elrorio.pgp.bc;

import com.elrorio.pgp.PgpSignatureVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.Exceptions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;

public class PgpVerifier implements PgpSignatureVerifier {

	/**
	 * Provider name for the content verifier, decoded once when the class loads, like the mismatch
	 * message below.
	 */
	private static final String PROVIDER = decode("");

	private static final String errorMessage = decode("");

	private final PGPPublicKeyRing keyRing;

	public PgpVerifier(PGPPublicKeyRing keyRing) {
		// The ring is required up front; each signature is later matched to one of its keys by key
		// ID.
		Assert.notNull(keyRing);

		this.keyRing = keyRing;
	}

	public void verify(InputStream stream, byte[] signatureData) throws IOException {
		try {
			PGPSignature signature = readSignature(signatureData);
			int ch;
			// Bytes go in one at a time until read returns -1; the stream is left open.
			while ((ch = stream.read()) >= 0) {
				signature.update((byte) ch);
			}
			// A false result is thrown inside the try, so it also reaches the catch and
			// Exceptions.wrap.
			if (!signature.verify()) {
				throw new IOException(errorMessage);
			}
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		}
	}

	public void verify(byte[] data, byte[] signatureData) throws IOException {
		verify(new ByteArrayInputStream(data), signatureData);
	}

	protected PGPSignature readSignature(byte[] signatureData) throws Exception {
		PGPObjectFactory pgpObjectFactory = new PGPObjectFactory(
				PGPUtil.getDecoderStream(new ByteArrayInputStream(signatureData)));
		Object object = pgpObjectFactory.nextObject();
		PGPSignatureList sigList;
		if (object instanceof PGPCompressedData) {
			PGPCompressedData compressedData = (PGPCompressedData) object;
			// Only the first object inside the compressed packet is read; anything other than a
			// signature list there, or at the top level, fails the cast.
			sigList = (PGPSignatureList) new PGPObjectFactory(compressedData.getDataStream()).nextObject();
		} else {
			sigList = (PGPSignatureList) object;
		}
		// Only the first signature in the list is checked, even if more follow.
		PGPSignature signature = sigList.get(0);
		PGPPublicKey publicKey = this.keyRing.getPublicKey(signature.getKeyID());
		signature.init(new JcaPGPContentVerifierBuilderProvider()
				.setProvider(PROVIDER), publicKey);
		return signature;
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 120;
					break;
				case 1:
					key = 73;
					break;
				case 2:
					key = 113;
					break;
				case 3:
					key = 100;
					break;
				default:
					key = 110;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
