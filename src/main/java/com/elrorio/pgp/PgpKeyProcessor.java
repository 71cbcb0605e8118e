package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

public interface PgpKeyProcessor {

	// the content of a message encrypted to the processor's key
	byte[] decrypt(InputStream in) throws IOException;
}
