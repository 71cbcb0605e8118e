package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

public interface PgpEncryptor {

	// the data as an encrypted (and, with a signing key, signed) message
	byte[] encrypt(InputStream in) throws IOException;
}
