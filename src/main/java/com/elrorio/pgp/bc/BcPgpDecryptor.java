package com.elrorio.pgp.bc;

import com.elrorio.pgp.PgpDecryptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Exceptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;

class BcPgpDecryptor implements PgpDecryptor {

	private final PGPSecretKeyRing secretKeyRing;

	private final char[] passphrase;

	// verifies the signature of a signed message
	private final PGPPublicKeyRing publicKeyRing;

	BcPgpDecryptor(PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing) {
		Assert.notNull(secretKeyRing);
		Assert.notNull(publicKeyRing);

		this.secretKeyRing = secretKeyRing;
		this.passphrase = passphrase;
		this.publicKeyRing = publicKeyRing;
	}

	public byte[] decrypt(InputStream in) throws IOException {
		try {
			Iterator it = readEncryptedData(in);
			while (it.hasNext()) {
				PGPPublicKeyEncryptedData data = (PGPPublicKeyEncryptedData) it.next();
				PGPSecretKey secretKey = secretKeyRing.getSecretKey(data.getKeyID());
				if (secretKey != null) {
					PGPPrivateKey privateKey = secretKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder()
							.setProvider(PGPUtil.getDefaultProvider()).build(passphrase));
					return decrypt(data, privateKey, publicKeyRing);
				}
			}
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		}
		throw new IOException("the message is not encrypted to a key of the ring");
	}

	static Iterator readEncryptedData(InputStream in) throws IOException {
		PGPObjectFactory factory = new PGPObjectFactory(PGPUtil.getDecoderStream(in));
		Object object = factory.nextObject();
		// a marker packet may come first
		if (!(object instanceof PGPEncryptedDataList)) {
			object = factory.nextObject();
		}
		return ((PGPEncryptedDataList) object).getEncryptedDataObjects();
	}

	// without a key ring the signature of a signed message is not checked
	static byte[] decrypt(PGPPublicKeyEncryptedData data, PGPPrivateKey privateKey, PGPPublicKeyRing keyRing)
			throws Exception {
		PGPObjectFactory factory = new PGPObjectFactory(data.getDataStream(
				new JcePublicKeyDataDecryptorFactoryBuilder().setProvider(PGPUtil.getDefaultProvider())
						.build(privateKey)));
		Object object = factory.nextObject();
		if (object instanceof PGPCompressedData) {
			factory = new PGPObjectFactory(((PGPCompressedData) object).getDataStream());
			object = factory.nextObject();
		}

		PGPOnePassSignature signature = null;
		if (object instanceof PGPOnePassSignatureList) {
			if (keyRing != null) {
				signature = ((PGPOnePassSignatureList) object).get(0);
				signature.init(new JcaPGPContentVerifierBuilderProvider().setProvider(PGPUtil.getDefaultProvider()),
						keyRing.getPublicKey(signature.getKeyID()));
			}
			object = factory.nextObject();
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream literal = ((PGPLiteralData) object).getInputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = literal.read(buffer)) > 0) {
			out.write(buffer, 0, count);
			if (signature != null) {
				signature.update(buffer, 0, count);
			}
		}

		if (signature != null && !signature.verify(((PGPSignatureList) factory.nextObject()).get(0))) {
			throw new IOException("the signature does not match the message");
		}
		if (data.isIntegrityProtected() && !data.verify()) {
			throw new IOException("the message failed its integrity check");
		}
		return out.toByteArray();
	}
}
