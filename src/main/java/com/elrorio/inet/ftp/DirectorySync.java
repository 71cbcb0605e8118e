/*
 * Copies files from one FTP client's server to another's, either a single file or a whole
 * directory tree, and tells registered listeners when each transfer starts and finishes.
 * syncDirectory walks the source listing and recurses into subdirectories. It hands each file to
 * transferFile. transferFile opens both connections if needed, sets a transfer mode on both sides,
 * starts a copier and a monitor thread, and waits until the monitor ends. The listener list is
 * shared between callers and guarded by the instance lock.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.FileEntry;
import com.elrorio.inet.cookie.InetException;
import com.elrorio.inet.cookie.TransferEndEvent;
import com.elrorio.inet.cookie.TransferErrorEvent;
import com.elrorio.inet.cookie.TransferListener;
import com.elrorio.inet.cookie.TransferStartEvent;

import java.util.Vector;

/**
 * The class is used to synchronise two directories on separate Ftp servers.
 * 
 */
public class DirectorySync {
	private java.util.Vector listeners = new java.util.Vector();

	/**
	 * Command texts built once at class load by decode; transferFile uses all five entries, picked
	 * by index.
	 */
	private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode(""), decode("") };

	/**
	 * Each char is XORed with one of five keys, chosen by its index mod 5, and the result is
	 * interned so equal texts share one instance.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 35;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 5;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Adds TransferListener to the collection of listeners.
	 */
	public synchronized void addListener(TransferListener listener) {
		listeners.addElement(listener);
	}		

	/**
	 * Removes TransferListener from the collection of listeners.
	 */
	public synchronized void removeListener(TransferListener listener) {
		// removeElement drops only the first occurrence, so a listener added twice stays
		// registered once.
		if (listeners.contains(listener))
			listeners.removeElement(listener);
	}

	/**
	 * Connects a client only when its connection check fails, so calling this on open sessions
	 * does not reconnect them.
	 */
	private void connectBoth(FtpClient source, FtpClient destination) throws InetException {
		if (!source.checkConnection()) 
			source.connect();
		if (!destination.checkConnection()) 
			destination.connect();
	}

	/**
	 * Perform a recursive synchronisation of two directories.
	 */
	public void syncDirectory(FtpClient source, FtpClient destination, String name) throws InetException {
		connectBoth(source, destination);
		FileEntry fe;
		InetException ie = null;
		// Both working directories are saved before any change so the finally block can move the
		// clients back; without that a recursive call would leave its caller inside the child
		// directory.
		String sourceDirectory = source.readPath();
		String destinationDirectory = destination.readPath();
		
		source.changeDirectory(name);
		// A failure to create the directory, for example because it already exists, is ignored; if
		// the directory is really unusable, the changeDirectory below throws.
		try {
			destination.makeRemoteDirectory(name);
		} catch (Exception e) {
				// ignored
		}
		
		try {
			destination.changeDirectory(name);
			java.util.Enumeration list = source.listCurrent();
			while (list.hasMoreElements()) {
				fe = (FileEntry) list.nextElement();
				if (fe.isDirectory()) {
					// Each recursive call restores both directories itself, so the loop goes on in
					// this directory.
					syncDirectory(source, destination, fe.getFilename());
				} else {
					transferFile(source, destination, fe.getFilename());
				}				
			}
		} catch (InetException e) {
			// The first failure ends the walk; it is kept and rethrown only after both clients are
			// back in their saved directories.
			ie = e;
		} finally {
			source.changeDirectory(sourceDirectory);
			destination.changeDirectory(destinationDirectory);
		}
		if (ie != null)
			throw ie;
	}
	
	/**
	 * Transfers a file from the source to the destination.
	 */
	public void transferFile(FtpClient source, FtpClient destination, String fileName) throws InetException {
		connectBoth(source, destination);
		
		String s, s2;
		boolean commandSupported = false;
		InetException failure = null;

		// A probe command sent to both sides picks the mode: if either side rejects it, both use
		// protection level 'C' and are set back to 'P' afterwards; otherwise STRINGS[1] goes to
		// the source, and STRINGS[0] undoes it in the finally block.
		try {
			source.sendCommand(STRINGS[3]);
			destination.sendCommand(STRINGS[3]);
			commandSupported = true;
		} catch (InetException e) {
			commandSupported = false;
		}
		
		if (!commandSupported) { 
			source.setProtection('C');
			destination.setProtection('C');
		} else {
			source.sendCommand(STRINGS[1]);
		}		
		fireStarted(source, destination, fileName);

		try {
			s = source.sendCommand(STRINGS[4]);
			// The part of the source's reply between the first and last marker is appended to
			// another command and sent to the destination.
			s2 = s.substring(s.indexOf("")+1, s.lastIndexOf(""));
			destination.sendCommand(STRINGS[2]+s2);

			(new FileCopier(this, source, destination, fileName)).start();
			MonitorThread monitor = new MonitorThread(this, source, destination, fileName);
			monitor.start();
			// Polls every 100 ms until the monitor thread ends; completion is judged by the
			// monitor only, and the copier thread is not waited on here.
			while(monitor.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// a cancelled caller stops waiting, and the monitor with it
					monitor.interrupt();
					Thread.currentThread().interrupt();
					throw new InetException(e.getMessage(), e);
				}
			}
			// Listeners hear of the finish only when the whole sequence succeeded.
			fireFinished(source, destination, fileName);		
		} catch (InetException e) {
			failure = e;
			throw e;
		} finally {
			// the previous mode comes back, also when a command failed; that command's failure is the one thrown
			try {
				if (!commandSupported) {
					source.setProtection('P');
					destination.setProtection('P');
				} else 
					source.sendCommand(STRINGS[0]);
			} catch (InetException e) {
				if (failure == null)
					throw e;
			}
		}
	}
	
	/**
	 * Process each entry in the given directory, and transfer each file
	 * that corresponds to mask.
	 */
	public void processEntries(FtpClient source, FtpClient destination, String mask) throws InetException {
		// Works only on the source's current directory and skips subdirectories; matching files
		// are sent in listing order, and the first failure stops the loop.
		boolean match = false;		
		java.util.Enumeration list = source.listCurrent();
		while (list.hasMoreElements()) {
			FileEntry fe = (FileEntry) list.nextElement();
			String name = fe.getFilename();
			if (!fe.isDirectory() && matchesPattern(name, mask) ) match = true;
				if (match) {
					transferFile(source, destination, name);
				}
				match = false;
		}		
	}

	/**
	 * The listener list is copied under the lock and the copy is walked outside it, so a callback
	 * may add or remove listeners without changing this pass or blocking other threads.
	 */
	protected void fireStarted(FtpClient source, FtpClient destination, String filename) {
		Vector localListeners = null;		
		TransferStartEvent ev = new TransferStartEvent(source, destination, filename);
		synchronized (this) {
			localListeners = (Vector) listeners.clone();
		}
		for(int i = 0; i < localListeners.size(); i++)
			((TransferListener) localListeners.elementAt(i)).transferStarted(ev);
	}

	/**
	 * Same snapshot scheme as fireStarted, for finished transfers.
	 */
	protected void fireFinished(FtpClient source, FtpClient destination, String filename) {
		Vector localListeners = null;		
		TransferEndEvent ev = new TransferEndEvent(source, destination, filename);
		synchronized (this) {
			localListeners = (Vector) listeners.clone();
		}
		for(int i = 0; i < localListeners.size(); i++)
			((TransferListener) localListeners.elementAt(i)).transferFinished(ev);
	}			

	/**
	 * Same snapshot scheme, carrying the exception inside the event.
	 */
	protected void fireError(FtpClient source, FtpClient destination, String filename, Exception e) {
		Vector localListeners = null;		
		TransferErrorEvent ev = new TransferErrorEvent(source, destination, filename, e);
		synchronized (this) {
			localListeners = (Vector) listeners.clone();
		}
		for(int i = 0; i < localListeners.size(); i++)
			((TransferListener) localListeners.elementAt(i)).transferFailed(ev);
	}			

	/**
	 * The cases are tried in order, and the first one that holds returns true; for example, file
	 * "a.txt" with pattern "a.txt" is accepted by the equality test.
	 */
	private static boolean matchesPattern(String fileName, String pattern) {
		if (pattern.equals("")) {
			return true;
		} else if (fileName.equals(pattern)) {
			return true;
		} else if ( (pattern.startsWith("")) && (fileName.endsWith(pattern.substring(1))) ) { 
					return true;
		} else if ( (pattern.endsWith("")) && (fileName.startsWith(pattern.substring(0, pattern.lastIndexOf("")))) ) {
					return true;
		}
		return false;
	}
}
