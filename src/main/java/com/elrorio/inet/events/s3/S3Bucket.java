/*
 * Pairs an S3 client with the name of the bucket that every operation through it uses.
 */
package com.elrorio.inet.events.s3;

import com.amazonaws.services.s3.AmazonS3;

/**
 * <code>S3Bucket.java</code>--A connected S3 client and the bucket it works
 * in.
 */
public class S3Bucket {

	private final AmazonS3 s3;
	/**
	 * May be null, in which case there is no bucket.
	 */
	private final String name;

	/**
	 * @param s3 the client
	 * @param name the name of the bucket, or <code>null</code> for none
	 */
	public S3Bucket(AmazonS3 s3, String name) {
		this.s3 = s3;
		this.name = name;
	}

	public AmazonS3 getS3() {
		return s3;
	}

	public String getName() {
		return name;
	}
}
