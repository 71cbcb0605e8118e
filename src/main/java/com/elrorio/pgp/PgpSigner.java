package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

public interface PgpSigner {

	// detached signature of the data, ASCII armoured when armor is set
	byte[] sign(InputStream in, boolean armor) throws IOException;

	byte[] sign(byte[] data, boolean armor) throws IOException;
}
