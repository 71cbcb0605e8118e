/*
 * Uploads one local file as an object under a key and reports progress to a Transfer's listeners.
 * Each upload clones the metadata set through setSettings, so one instance can upload repeatedly
 * from the same starting metadata.
 */
package com.elrorio.inet.events.s3;

import java.io.File;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.elrorio.inet.events.Transfer;
import com.elrorio.inet.events.TransferProgressListener;

/**
 * <code>S3Upload.java</code>--Uploads one file as an object of a bucket,
 * reporting the progress to the listeners of a {@link Transfer}.
 */
public class S3Upload {

	private final S3Bucket client;
	private final String key;
	private final File file;
	/** The metadata every uploaded object starts from */
	private ObjectMetadata settings = new ObjectMetadata();

	/**
	 * @param client the bucket to upload to
	 * @param key the key of the object
	 * @param file the file to upload
	 */
	public S3Upload(S3Bucket client, String key, File file) {
		this.client = client;
		this.key = key;
		this.file = file;
	}

	/**
	 * Sets the metadata the object starts from; the upload works on a copy.
	 * 
	 * @param settings the metadata
	 */
	public void setSettings(ObjectMetadata settings) {
		// The reference is stored as given. Changes the caller makes to that object later show up
		// in the next upload.
		this.settings = settings;
	}

	/**
	 * Uploads the file.
	 * 
	 * @param transfer the transfer whose listeners get the progress
	 * @return the result, with the ETag of the object
	 */
	public PutObjectResult upload(Transfer transfer) {
		// Cloning means the request never changes the stored settings, and uploads do not share
		// one metadata object.
		PutObjectRequest request = new PutObjectRequest(client.getName(), key, file).withMetadata(settings.clone());
		// The total is the file's length at the moment of the call. A file that grows during the
		// upload is not counted.
		request.setGeneralProgressListener(new SdkProgressRelay(new TransferProgressListener(transfer,
				file.length(), key, client.getName(), file.getPath(), 1)));
		// Blocks until the upload ends and returns the server's result.
		return client.getS3().putObject(request);
	}
}
