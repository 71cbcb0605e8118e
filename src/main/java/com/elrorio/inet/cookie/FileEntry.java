/*
 * Holds the fields of one listing or cookie line. A parser fills them either all at once through
 * the long constructor or piece by piece through setters. The date is parsed on demand by the
 * attached ListingParser and cached once parsed. setPermissions also sets the directory and link
 * flags, so it decides the type of an entry built from setters.
 */
package com.elrorio.inet.cookie;

import java.text.ParseException;
import java.util.Date;

/**
 * One entry read by a {@link ListingParser}: a line of a directory listing or
 * of a cookie file. An entry made without a date gets it from the reader that
 * made it.
 */
public class FileEntry {

	private String filename;
	private long size;
	private String user;
	private String group;
	private String permissions;
	private Date lastModified;
	private String date;
	private String time;
	private boolean directory;
	private boolean link;
	private String linkTarget;
	private int linkCount;
	private String raw;
	private boolean hasYear;
	private String expiry;
	private ListingParser reader;

	/**
	 * Creates an entry that the setters fill; its date comes from the reader.
	 */
	public FileEntry(String filename, String raw, ListingParser reader) {
		// size, directory and link keep their defaults of 0, false and false until setters fill
		// them.
		this.filename = filename;
		this.raw = raw;
		this.reader = reader;
	}

	/**
	 * Creates a complete entry of a listing.
	 */
	public FileEntry(String filename, long size, String user, String group, String permissions,
			Date lastModified, String time, boolean directory, boolean link, String linkTarget,
			int linkCount, String raw, boolean hasYear) {
		this.filename = filename;
		this.size = size;
		this.user = user;
		this.group = group;
		this.permissions = permissions;
		// This constructor sets no reader; setReader is needed for a null lastModified to be
		// parsed later.
		this.lastModified = lastModified;
		this.time = time;
		this.directory = directory;
		this.link = link;
		this.linkTarget = linkTarget;
		this.linkCount = linkCount;
		this.raw = raw;
		this.hasYear = hasYear;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Sets the size from its decimal text.
	 */
	public void setFilesize(String size) {
		// Long.parseLong throws NumberFormatException for text that is not a decimal number, such
		// as "4.2K", and size is then left unchanged.
		this.size = Long.parseLong(size);
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getPermissions() {
		return permissions;
	}

	/**
	 * Sets the permission string; its first letter marks a directory ("d")
	 * or a link ("l").
	 */
	public void setPermissions(String permissions) {
		this.permissions = permissions;
		// Both flags are recomputed from the first letter, replacing any earlier values:
		// "drwxr-xr-x" gives directory, "lrwxrwxrwx" gives link, "-rw-r--r--" gives neither.
		// permissions must not be null.
		this.directory = permissions.startsWith("d");
		this.link = permissions.startsWith("l");
	}

	/**
	 * Returns the date text of the listing line.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Returns the time (or year) text of the listing line.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Returns the date of the entry: the one it was made with, else the one
	 * its reader parses from it, else null.
	 */
	public Date getLastModified() {
		// A parsed date is cached in lastModified, so after one success the reader is not asked
		// again. If the reader returns null or throws, nothing is cached and the next call asks
		// again.
		if (lastModified == null && reader != null) {
			try {
				lastModified = reader.parseDate(this);
			} catch (ParseException e) {
				// A date the reader cannot parse is reported as null, the same as no date at all.
				return null;
			}
		}
		return lastModified;
	}

	public boolean isDirectory() {
		return directory;
	}

	public boolean isLink() {
		return link;
	}

	public String getLinkTarget() {
		return linkTarget;
	}

	public int getLinkCount() {
		return linkCount;
	}

	/**
	 * Returns the line the entry was read from.
	 */
	public String getRaw() {
		return raw;
	}

	/**
	 * Tells whether the listing gave the year (instead of the time).
	 */
	public boolean hasYear() {
		return hasYear;
	}

	public String getExpiry() {
		return expiry;
	}

	/**
	 * Package-private, so only code in this package, such as CookieLine, sets the expiry.
	 */
	void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	/**
	 * Replaces the reader; a date already cached is kept and not parsed again.
	 */
	public void setReader(ListingParser reader) {
		this.reader = reader;
	}
}
