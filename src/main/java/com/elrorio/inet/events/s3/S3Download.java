/*
 * Downloads one object into a local file and reports progress to a Transfer's listeners. The
 * request carries a relay that turns SDK progress into the listener's events. The size is known
 * only after the object is fetched. The file is then overwritten with the object's content.
 */
package com.elrorio.inet.events.s3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.elrorio.inet.events.Transfer;
import com.elrorio.inet.events.TransferProgressListener;

/**
 * <code>S3Download.java</code>--Downloads one object of a bucket into a file,
 * reporting the progress to the listeners of a {@link Transfer}.
 */
public class S3Download {

	private final S3Bucket client;
	private final String key;

	/**
	 * @param client the bucket to download from
	 * @param key the key of the object
	 */
	public S3Download(S3Bucket client, String key) {
		this.client = client;
		this.key = key;
	}

	/**
	 * Downloads the object into the file at localPath, replacing it.
	 * 
	 * @param transfer the transfer whose listeners get the progress
	 * @param localPath the path of the file
	 * @return the object and the file
	 */
	public S3DownloadResult download(Transfer transfer, String localPath) throws IOException {
		// The total is 0 here because the size is not known until the object's metadata comes
		// back.
		TransferProgressListener progress = new TransferProgressListener(transfer, 0, key,
				client.getName(), localPath, 1);
		GetObjectRequest request = new GetObjectRequest(client.getName(), key);
		// The general progress listener is used, wrapped in the relay, so that byte counts are
		// passed on.
		request.setGeneralProgressListener(new SdkProgressRelay(progress));
		S3Object object = client.getS3().getObject(request);
		// Set before the content is copied, so progress during the copy is measured against the
		// real size.
		progress.setTotalBytes(object.getObjectMetadata().getContentLength());
		File file = new File(localPath);
		// Try-with-resources closes the object's stream even if the copy fails. REPLACE_EXISTING
		// overwrites an existing file instead of failing.
		try (InputStream in = object.getObjectContent()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The object's content has already been read and closed by this point, so callers should
		// read the file.
		return new S3DownloadResult(object, file);
	}
}
