package com.elrorio.pgp;

public class PgpOperationException extends Exception {

	public PgpOperationException(Throwable cause) {
		super(cause);
	}
}
