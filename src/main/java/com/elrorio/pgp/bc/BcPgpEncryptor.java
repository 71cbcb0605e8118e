package com.elrorio.pgp.bc;

import com.elrorio.pgp.PgpEncryptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Exceptions;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

class BcPgpEncryptor implements PgpEncryptor {

	private final PGPPublicKey publicKey;

	private final int symmetricAlgorithm;

	// signs the message when set
	private final PGPPrivateKey privateKey;

	private final int keyAlgorithm;

	private final int hashAlgorithm;

	private final String userId;

	private final boolean armor;

	private final boolean integrityCheck;

	private final boolean compress;

	BcPgpEncryptor(PGPPublicKey publicKey, int symmetricAlgorithm, PGPPrivateKey privateKey, int keyAlgorithm,
			int hashAlgorithm, String userId, boolean armor, boolean integrityCheck, boolean compress) {
		Assert.notNull(publicKey);

		this.publicKey = publicKey;
		this.symmetricAlgorithm = symmetricAlgorithm;
		this.privateKey = privateKey;
		this.keyAlgorithm = keyAlgorithm;
		this.hashAlgorithm = hashAlgorithm;
		this.userId = userId;
		this.armor = armor;
		this.integrityCheck = integrityCheck;
		this.compress = compress;
	}

	public byte[] encrypt(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			OutputStream out = armor ? new ArmoredOutputStream(byteOutStream) : byteOutStream;

			PGPEncryptedDataGenerator encryptor = new PGPEncryptedDataGenerator(
					new JcePGPDataEncryptorBuilder(symmetricAlgorithm)
							.setWithIntegrityPacket(integrityCheck)
							.setProvider(PGPUtil.getDefaultProvider()));
			encryptor.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(publicKey)
					.setProvider(PGPUtil.getDefaultProvider()));
			OutputStream body = encryptor.open(out, new byte[4096]);

			PGPCompressedDataGenerator compressor = null;
			if (compress) {
				compressor = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
				body = compressor.open(body);
			}

			PGPSignatureGenerator signer = null;
			if (privateKey != null) {
				signer = createSigner();
				signer.generateOnePassVersion(false).encode(body);
			}

			// the data comes from a stream: the literal packet names no file
			PGPLiteralDataGenerator literal = new PGPLiteralDataGenerator();
			OutputStream data = literal.open(body, PGPLiteralData.BINARY, "", new Date(), new byte[4096]);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0) {
				data.write(buffer, 0, count);
				if (signer != null) {
					signer.update(buffer, 0, count);
				}
			}
			literal.close();

			if (signer != null) {
				signer.generate().encode(body);
			}
			if (compressor != null) {
				compressor.close();
			}
			encryptor.close();
			IoUtils.close(out);
			return byteOutStream.toByteArray();
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		}
	}

	private PGPSignatureGenerator createSigner() throws Exception {
		PGPSignatureGenerator generator = new PGPSignatureGenerator(
				new JcaPGPContentSignerBuilder(keyAlgorithm, hashAlgorithm)
						.setProvider(PGPUtil.getDefaultProvider()));
		generator.init(PGPSignature.BINARY_DOCUMENT, privateKey);

		if (userId != null) {
			PGPSignatureSubpacketGenerator subpacketGenerator = new PGPSignatureSubpacketGenerator();
			subpacketGenerator.setSignerUserID(false, userId);
			generator.setHashedSubpackets(subpacketGenerator.generate());
		}
		return generator;
	}
}
