package com.elrorio.compression;

import com.elrorio.util.LicenseChecker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Creates and extracts ZIP archives and notifies registered listeners
 * of the progress.
 */
public class ZipArchiver implements Archiver
{
	/** ZIP entry separator for the Linux platform. */
	public static final char SLASH 		= '/';

	/** ZIP entry separator for the PC platform. */
	public static final char BACKSLASH 	= '\\';

    /** I/O Buffer initial size, in bytes. */
	public static final int BUFFER_SIZE = 16384;

    // path name from the ZIP archive root
	private String currentPath = "";

    // registered listeners
	private final transient Vector listeners = new Vector();

    // pause flag
    private boolean paused = false;
    private static final String[] strings;
    static {
        java.lang.String[] strs = new java.lang.String[3];
        char[] chars = 
            ("").toCharArray();
            for(int i = 0;i < chars.length;i++) {
                switch(i % 5) {
                    case 0:
                        chars[i] = (char)(chars[i] ^ 0x6c);
                        break;
                    case 1:
                        chars[i] = (char)(chars[i] ^ 0x44);
                        break;
                    case 2:
                        chars[i] = (char)(chars[i] ^ 0x43);
                        break;
                    case 3:
                        chars[i] = (char)(chars[i] ^ 0x7e);
                        break;
                    default:
                        chars[i] = (char)(chars[i] ^ 0x50);
                }
            }
                strs[0] = new java.lang.String(chars);
                strs[0] = strs[0].intern();
            chars = 
            ("").toCharArray();
            for(int i = 0;i < chars.length;i++) {
                switch(i % 5) {
                    case 0:
                        chars[i] = (char)(chars[i] ^ 0x6c);
                        break;
                    case 1:
                        chars[i] = (char)(chars[i] ^ 0x44);
                        break;
                    case 2:
                        chars[i] = (char)(chars[i] ^ 0x43);
                        break;
                    case 3:
                        chars[i] = (char)(chars[i] ^ 0x7e);
                        break;
                    default:
                        chars[i] = (char)(chars[i] ^ 0x50);
                }
            }
                strs[1] = new java.lang.String(chars);
                strs[1] = strs[1].intern();
            chars = 
            ("").toCharArray();
            for(int i = 0;i < chars.length;i++) {
                switch(i % 5) {
                    case 0:
                        chars[i] = (char)(chars[i] ^ 0x6c);
                        break;
                    case 1:
                        chars[i] = (char)(chars[i] ^ 0x44);
                        break;
                    case 2:
                        chars[i] = (char)(chars[i] ^ 0x43);
                        break;
                    case 3:
                        chars[i] = (char)(chars[i] ^ 0x7e);
                        break;
                    default:
                        chars[i] = (char)(chars[i] ^ 0x50);
                }
            }
                strs[2] = new java.lang.String(chars);
                strs[2] = strs[2].intern();
        strings = strs;
    }

    /**
     * Creates a new instance of ZipArchiver.
     * @throws RuntimeException if the license check fails.
     */
    public ZipArchiver()
    {
        LicenseChecker license = new LicenseChecker();
        if (!license.isValid())
        {
            throw new RuntimeException(license.getMessage());
        }
    }

	/**
	 * Creates a ZIP archive of a file or directory.
     * For a directory the archive is created inside it,
     * otherwise next to the file.
	 * @param file the file to archive
     *
	 * @throws ArchiveException if an error occurs
     * @see #compress(File, File)
	 */
	public void compress(File file) throws ArchiveException
    {
		try
            {
                File archiveFile = file.isDirectory() ?
                    new File(file,
                        file.getName()+strings[0])
                    : new File(file.getAbsolutePath()+strings[0]);

		        compress(file, archiveFile);
            }
            catch(Exception e)
            {
                throw new ArchiveException(e.getMessage(), e);
            }
	}

	/**
	 * <p>Creates a ZIP archive from a file or directory and saves
     * the archive to a zip file.</p>
     *
     * <p>If the destination is a directory, the archive
     * is created inside that directory.</p>
	 * @param file the source file
	 * @param zipFile the destination archive file
	 * @throws ArchiveException if an error occurs
	 */
	public void compress(File file, File zipFile) throws ArchiveException
    {
		ZipOutputStream zipOut = null;

		try
		{
            File archiveFile = resolveArchive(zipFile,
                file.getName());

			// create the ZipOutputStream
			zipOut = new ZipOutputStream(
                new FileOutputStream(archiveFile));

			// compress
			addEntry(zipOut, file, "", archiveFile);
		}
		catch(Exception e)
		{
			throw new ArchiveException(e.getMessage(), e);
		}
		finally
		{
			try
			{
				if (null != zipOut)
				{
					zipOut.close();
				}
			}
			catch(Exception e) {}
		}
	}

	private void addEntry(ZipOutputStream zipOut, File sourceFile,
        String path, File zipFile) throws ArchiveException
	{
        // the list of files
        int totalFiles = 1;
        File[] files = null;

		if (sourceFile.isDirectory())
		{
			if (0 == path.length())
			{
				currentPath = sourceFile.getName();
			}
			else
			{
				currentPath = path+File.separator+sourceFile.getName();
			}

            files = sourceFile.listFiles();
		}
		else
		{
			files = new File[totalFiles];
            files[0] = sourceFile;
        }

		int read;
		final byte[] buffer = new byte[BUFFER_SIZE];

        long total = totalLength(files);
        double done = 0;

        // an empty directory is stored as a directory entry
        if (0 == files.length)
        {
            try
            {
                zipOut.putNextEntry(new ZipEntry(currentPath+File.separator));
            }
            catch(IOException e)
            {
                throw new ArchiveException(e.getMessage(), e);
            }

            return;
        }

        FileInputStream in = null;

		// add each file
        for (int i = 0; i < files.length; i++)
        {
            try
            {
                File current = files[i];

                // never add the archive to itself
                boolean zip = current.getAbsolutePath().equals(zipFile.getAbsolutePath());
                if (zip)
                {
                    continue;
                }

                boolean isDir = current.isDirectory();
                if (isDir)
                {
                    addEntry(zipOut, current, currentPath, zipFile);

                    int index = currentPath.lastIndexOf(File.separator);
                    currentPath = currentPath.substring(0, index);

                    continue;
                }

                in = new FileInputStream(current);

                // a single file is stored at the archive root
                boolean newEntry = sourceFile.isFile() && files.length == 1;

                if (newEntry)
                {
                    ZipEntry entry = new ZipEntry(current.getName());
                    zipOut.putNextEntry(entry);
                }
                else
                {
                    ZipEntry entry = new ZipEntry(currentPath+File.separator+current.getName());
                    zipOut.putNextEntry(entry);
                }

                while((read = in.read(buffer)) > 0)
                {
                    zipOut.write(buffer, 0, read);
                    done += read;

                    fireProgress(new ProgressEvent(this, done, total, OperationType.COMPRESS));
                }

                fireEntryAdded(new AddedEntryEvent(this, current));

                zipOut.closeEntry();
                in.close();
            }
            catch(Exception e)
            {
                throw new ArchiveException(e.getMessage(), e);
            }
            finally
            {
                try
                {
                    zipOut.closeEntry();
                    zipOut.flush();

                    in.close();
                }
                catch(Exception e) {}
            }
        }
	}

    private long totalLength(File[] files)
    {
        // useful for progress notification
        long total = 0;
        for (int i = 0; i < files.length; i++)
        {
            total += files[i].length();
        }

        return total;
    }

    private long totalLength(Vector files)
    {
        // useful for progress notification
        long total = 0;
        for (Enumeration e = files.elements();
            e.hasMoreElements();)
        {
            total += ((File)e.nextElement()).length();
        }

        return total;
    }

    /**
     * Marks the compression operation as paused.
     */
    public synchronized void pause()
    {
        paused = true;
    }

    /**
     * Clears the paused mark.
     */
    public synchronized void resume()
    {
        paused = false;
        notifyAll();
    }

    /**
     * Determines if the compression operation is paused.
     *
     * @return <code>true</code> if paused, <code>false</code> otherwise
     */
    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Archives a list of files.
     *
     * @param zipFile the zip archive file
     * @param files the list of files to archive
     * @throws ArchiveException if an error occurs
     * @see #compress(File)
     * @see #compress(File, File)
     */
    public void compressFiles(File zipFile, Vector files)
        throws ArchiveException
    {
        ZipOutputStream zipOut = null;
        try
        {
            zipOut = new ZipOutputStream(
                new FileOutputStream(zipFile));
        }
        catch(Exception e)
        {
            throw new ArchiveException(e.getMessage(), e);
        }

        int read;
        final byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream in = null;

        long total = totalLength(files);
        double done = 0;

        // add each file
        for (int i = 0; i < files.size(); i++)
        {
            try
            {
                File current = (File)files.get(i);

                // never add the archive to itself
                boolean zip = current.getAbsolutePath().equals(zipFile.getAbsolutePath());
                if (zip)
                {
                    continue;
                }

                currentPath = "";

                boolean isDir = current.isDirectory();
                if (isDir)
                {
                    addEntry(zipOut, current, currentPath, zipFile);

                    continue;
                }

                in = new FileInputStream(current);

                ZipEntry entry = new ZipEntry(current.getName());
                zipOut.putNextEntry(entry);
                while((read = in.read(buffer)) > 0)
                {
                    // when paused, the rest of the current file waits for resume
                    synchronized (this)
                    {
                        while (isPaused())
                        {
                            wait();
                        }
                    }

                    zipOut.write(buffer, 0, read);
                    done += read;

                    fireProgress(new ProgressEvent(this, done, total, OperationType.COMPRESS));
                }

                fireEntryAdded(new AddedEntryEvent(this, current));

                zipOut.closeEntry();
                in.close();
            }
            catch(Exception e)
            {
                throw new ArchiveException(e.getMessage(), e);
            }
        }

        try
        {
            if (null == zipOut)
            {
                return;
            }

            zipOut.flush();
            zipOut.finish();
            zipOut.close();
        }
        catch(Exception e) {}

        try
        {
            if (null == in)
            {
                return;
            }

            in.close();
        }
        catch(Exception e) {}
    }

    /**
     * Extracts a ZIP file to the directory where the ZIP file resides.
     *
     * @param file the zip archive file
     *
     * @throws ArchiveException if an error occurs
     */
    public void extract(File file) throws ArchiveException
    {
        File destDir = file.getAbsoluteFile().getParentFile();
        extract(file, destDir);
    }

    private boolean isFileEntry(ZipEntry entry)
    {
        boolean fileEntry = true;

        if (entry.getName().endsWith(String.valueOf(SLASH))
            || entry.getName().endsWith(String.valueOf(BACKSLASH)))
        {
            fileEntry = false;
        }

        return fileEntry;
    }

    /**
     * Extracts a ZIP file to a specified directory.
     *
     * @param zipFile the zip archive file
     * @param destDir the directory into which to extract
     * @throws ArchiveException if an error occurs
     */
    public void extract(File zipFile, File destDir) throws ArchiveException
    {
        FileInputStream fis = null;
        ZipInputStream zin = null;
        FileOutputStream fos = null;
        BufferedOutputStream dest = null;
        ZipEntry zentry = null;
        byte data[];
        try
        {
            fis = new FileInputStream(zipFile);
            zin = new ZipInputStream(new BufferedInputStream(fis));

            data = new byte[BUFFER_SIZE];

            while((zentry = zin.getNextEntry()) != null)
            {
                String name = "";
                String fileName = destDir.getAbsolutePath();
                fileName = fileName.replace(BACKSLASH, SLASH);

                String entryName = zentry.getName();
                entryName = entryName.replace(BACKSLASH, SLASH);

                boolean validDest = false;
                // destDir is a directory
                if (destDir.isDirectory())
                {
                    name = fileName+SLASH+entryName;
                    validDest = true;
                }

                if (!validDest)
                {
                    throw new ArchiveException(strings[1]+
                        destDir.getName()+strings[2]);
                }

                if (!isInsideDirectory(destDir, new File(name)))
                {
                    throw new ArchiveException("Entry is outside of the destination directory: "
                        + zentry.getName());
                }

                int index = name.lastIndexOf(SLASH);

                String parent = name.substring(0, index);
                makeDirectories(parent);

                // directory entries only create the directories
                if (isFileEntry(zentry))
                {
                    fos = new FileOutputStream(name);
                    dest = new BufferedOutputStream(fos, BUFFER_SIZE);

                    int count = 0;
                    while ((count = zin.read(data, 0, BUFFER_SIZE)) != -1)
                    {
                        dest.write(data, 0, count);
                        fireTransfer(new TransferEvent(this, count, OperationType.EXTRACT));
                    }

                    dest.flush();
                    dest.close();

                    fos.flush();
                    fos.close();

                    fireFileExtracted(new FileExtractedEvent(this, new File(name)));
                }
            }
        }
        catch(Exception e)
        {
            throw new ArchiveException(e.getMessage(), e);
        }
        finally
        {
            try
            {
                zin.close();
            }
            catch(Exception e) {}
        }
    }

    private boolean isInsideDirectory(File dir, File file) throws IOException
    {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(dirPath))
        {
            return true;
        }
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    private void makeDirectories(String dir)
    {
        File file = new File(dir);
        boolean exists = file.exists();

        if (exists)
        {
            return;
        }

        file.mkdirs();
    }

    /**
     * Registers a compression event listener.
     *
     * @param listener the listener
     */
    public void addListener(CompressionListener listener)
    {
        listeners.addElement(listener);
    }

    /**
     * Unregisters a compression event listener.
     *
     * @param listener the listener to remove
     */
    public void removeListener(CompressionListener listener)
    {
        listeners.removeElement(listener);
    }

    protected synchronized void fireTransfer(TransferEvent pe)
    {
		Vector targets;

		if (listeners.size() <= 0)
		{
			return;
		}
		targets = (Vector)listeners.clone();

		// send the event to each listener
		for (Enumeration e = targets.elements();
			e.hasMoreElements();)
		{
			((CompressionListener)e.nextElement()).onTransfer(pe);
		}
    }

    protected synchronized void fireProgress(ProgressEvent pe)
    {
		Vector targets;

		if (listeners.size() <= 0)
		{
			return;
		}
		targets = (Vector)listeners.clone();

		// send the event to each listener
		for (Enumeration e = targets.elements();
			e.hasMoreElements();)
		{
			((CompressionListener)e.nextElement()).onProgress(pe);
		}
    }

    protected synchronized void fireEntryAdded(AddedEntryEvent pe)
    {
		Vector targets;

		if (listeners.size() <= 0)
		{
			return;
		}
		targets = (Vector)listeners.clone();

		// send the event to each listener
		for (Enumeration e = targets.elements();
			e.hasMoreElements();)
		{
			((CompressionListener)e.nextElement()).onEntryAdded(pe);
		}
    }

    protected synchronized void fireFileExtracted(FileExtractedEvent pe)
    {
		Vector targets;

		if (listeners.size() <= 0)
		{
			return;
		}
		targets = (Vector)listeners.clone();

		// send the event to each listener
		for (Enumeration e = targets.elements();
			e.hasMoreElements();)
		{
			((CompressionListener)e.nextElement()).onFileExtracted(pe);
		}
    }

    private File resolveArchive(File supposedArchive,
            String name) {
        return supposedArchive.isDirectory() ? new File(supposedArchive,
                    name+strings[0])
                : supposedArchive;
    }
}
