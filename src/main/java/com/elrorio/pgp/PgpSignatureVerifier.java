package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

public interface PgpSignatureVerifier {

	// returns when the detached signature matches the data, throws otherwise
	void verify(InputStream stream, byte[] signatureData) throws IOException;

	void verify(byte[] data, byte[] signatureData) throws IOException;
}
