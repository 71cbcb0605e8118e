package com.elrorio.pgp.bc;

import com.elrorio.pgp.PgpKeyProcessor;
import com.elrorio.util.Assert;
import com.elrorio.util.Exceptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;

// decrypts with a private key already taken out of its ring; the key algorithm plays no part in that
class BcPgpKeyProcessor implements PgpKeyProcessor {

	private final PGPPrivateKey privateKey;

	BcPgpKeyProcessor(PGPPrivateKey privateKey, int keyAlgorithm) {
		Assert.notNull(privateKey);

		this.privateKey = privateKey;
	}

	public byte[] decrypt(InputStream in) throws IOException {
		try {
			Iterator it = BcPgpDecryptor.readEncryptedData(in);
			while (it.hasNext()) {
				PGPPublicKeyEncryptedData data = (PGPPublicKeyEncryptedData) it.next();
				if (data.getKeyID() == privateKey.getKeyID()) {
					return BcPgpDecryptor.decrypt(data, privateKey, null);
				}
			}
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		}
		throw new IOException("the message is not encrypted to the key");
	}
}
