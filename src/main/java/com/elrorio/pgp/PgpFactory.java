package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface PgpFactory {

	PgpEncryptor createEncryptor(PGPPublicKey publicKey, PGPPrivateKey privateKey, String userId, boolean armor,
			boolean integrityCheck, boolean compress) throws PgpOperationException;

	PgpDecryptor createDecryptor(PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing);

	PgpSigner createSigner(PGPPrivateKey privateKey, String userId) throws PgpOperationException;

	PgpSignatureVerifier createVerifier(PGPPublicKeyRing keyRing);

	PgpKeyProcessor createKeyProcessor(PGPPrivateKey privateKey) throws PgpOperationException;
}
