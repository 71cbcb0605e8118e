/*
 * Carries a listing as an Enumeration of FileEntry objects. An Enumeration cannot be reset, so
 * once one listener walks it, later listeners find it exhausted.
 */
package com.elrorio.inet.cookie;

import java.util.Enumeration;

/**
 * Sent when a directory listing has been read.
 */
public class ListingEvent extends FtpEvent {

	private final Enumeration entries;

	public ListingEvent(Object source, Enumeration entries) {
		super(source);
		this.entries = entries;
	}

	/**
	 * Returns the {@link FileEntry} objects of the listing.
	 */
	public Enumeration getEntries() {
		return entries;
	}

	public void accept(FtpListener listener) {
		listener.listed(this);
	}
}
