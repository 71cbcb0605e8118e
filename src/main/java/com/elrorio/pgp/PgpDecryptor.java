package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

public interface PgpDecryptor {

	// the content of an encrypted message; a signed message must verify
	byte[] decrypt(InputStream in) throws IOException;
}
