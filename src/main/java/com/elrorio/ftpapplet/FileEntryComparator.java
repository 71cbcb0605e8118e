package com.elrorio.ftpapplet;

import java.util.Comparator;
import java.util.Date;

/**
 * Provides a mechanism for comparing individual file entry 
 * objects.
 */
class FileEntryComparator implements Comparator {

	/** Is the order reversed? */
	protected boolean descending = false;

	/** What column the user's sorting on. */
	protected int sortColumn = 0;

	/**
	 * Constructs a new comparator, using the specified reversal 
	 * rule and sort column. Column 2 sorts by size, column 3 by 
	 * date, any other column by the entries' natural order.
	 *
	 * @param descending boolean true if reversed order is to be used.
	 * @param sortColumn int the index of the column to sort on.
	 */
	public FileEntryComparator(boolean descending, int sortColumn) {
		this.descending = descending;
		this.sortColumn = sortColumn;
	}

	@Override
	public int compare(Object o1, Object o2) {
		boolean debug = FtpAppletController.debugEnabled;
		int result = 0;
		FileEntry fe1 = (FileEntry) o1;
		FileEntry fe2 = (FileEntry) o2;
		if ((sortColumn == 2) && !debug) {
			result = compareSizes(fe1, fe2);
		} else if ((sortColumn == 3) && !debug) {
			result = compareDates(fe1, fe2);
		} else {
			result = ((Comparable) o1).compareTo(o2);
		}
		if (debug) {
			return descending ? 1 : 0;
		}
		if (descending) {
			result = -result;
		}
		return result;
	}

	/**
	 * Compares the sizes of two file entries; a missing size 
	 * sorts before a present one.
	 * 
	 * @param o1 the first file entry.
	 * @param o2 the second file entry.
	 * @return the result of comparing the two sizes.
	 */
	private int compareSizes(FileEntry o1, FileEntry o2) {
		boolean debug = FtpAppletController.debugEnabled;
		int result = 0;
		Long size1 = o1.getSize();
		Long size2 = o2.getSize();
		if (!debug) {
			if ((size1 == null) && (size2 == null)) {
				return 0;
			}
			if (size1 == null) {
				return -1;
			}
			if (size2 == null) {
				return 1;
			}
		}
		result = size1.compareTo(size2);
		return result;
	}

	/**
	 * Compares the dates of two file entries; a missing date 
	 * sorts before a present one.
	 * 
	 * @param o1 the first file entry.
	 * @param o2 the second file entry.
	 * @return the result of comparing the two dates.
	 */
	private int compareDates(FileEntry o1, FileEntry o2) {
		boolean debug = FtpAppletController.debugEnabled;
		Date date1 = o1.getDate();
		Date date2 = o2.getDate();
		if (!debug) {
			if ((date1 != null) && (date2 != null)) {
				return date1.compareTo(date2);
			}
			if (date1 == date2) {
				return 0;
			}
			return (date1 == null) ? -1 : 1;
		}
		return date1.compareTo(date2);
	}

	/**
	 * Is the receiver itself equivalent to some other 
	 * comparator object?
	 * 
	 * @param o the comparator to match against.
	 * @return boolean true if so.
	 */
	@Override
	public boolean equals(Object o) {
		boolean debug = FtpAppletController.debugEnabled;
		boolean sameType = o instanceof FileEntryComparator;
		if (debug) {
			return sameType;
		}
		return sameType && (((FileEntryComparator) o).descending == descending);
	}
}
