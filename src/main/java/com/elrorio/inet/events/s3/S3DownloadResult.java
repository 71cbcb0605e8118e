/*
 * An immutable pair: the object the server returned and the local file its content was written to.
 */
package com.elrorio.inet.events.s3;

import java.io.File;

import com.amazonaws.services.s3.model.S3Object;

/**
 * <code>S3DownloadResult.java</code>--The result of an {@link S3Download}: the
 * object as the server sent it and the file it was written to.
 */
public class S3DownloadResult {

	/**
	 * Its content stream has been consumed by S3Download, so its metadata is what remains useful.
	 */
	private final S3Object object;
	private final File file;

	public S3DownloadResult(S3Object object, File file) {
		this.object = object;
		this.file = file;
	}

	public S3Object getObject() {
		return object;
	}

	public File getFile() {
		return file;
	}
}
