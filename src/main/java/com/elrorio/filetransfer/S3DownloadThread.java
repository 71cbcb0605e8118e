/*
 * Downloads S3 objects into a local folder on a separate thread. The constructor builds a private
 * TransferSession from a source session (host, user, mode, client, entries, local folder) and
 * attaches the owner to its transfer; callers fill the list from getObjectSummaries before start.
 * run strips the owner's remote prefix from each key, maps the rest to a path under the local
 * folder, and stops at the first key that would resolve outside it. Keys ending in the remote
 * separator become local directories; other keys are downloaded and can be checked against an MD5
 * of the file. isFinished and getFailure report the outcome, as run never throws.
 */
package com.elrorio.filetransfer;

import static com.elrorio.filetransfer.TransferSession.REMOTE_SEPARATOR;
import static com.elrorio.filetransfer.TransferSession.copySetting;
import static com.elrorio.filetransfer.TransferSession.entriesOf;
import static com.elrorio.filetransfer.TransferSession.hostOf;
import static com.elrorio.filetransfer.TransferSession.joinPath;
import static com.elrorio.filetransfer.TransferSession.transferOf;
import static com.elrorio.filetransfer.TransferSession.userOf;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.elrorio.checksum.ChecksumAlgorithm;
import com.elrorio.checksum.Checksums;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

class S3DownloadThread extends Thread {

    /* ------------------------
     * Class Data Members
     * ------------------------*/

    private java.util.List<com.amazonaws.services.s3.model.S3ObjectSummary>  objectSummaries = null;
    /**
     * A separate session, so this thread's settings and transfer are apart from the source
     * session's.
     */
    private com.elrorio.filetransfer.TransferSession ts = null;
    /**
     * Set to true in the finally block whether run succeeded or failed; callers poll it through
     * isFinished.
     */
    private boolean finished = false;
    /**
     * The two decoded pieces placed around the file path in the checksum-mismatch message.
     */
    private static final String[] STRINGS = {decode(""), decode("")};

    static boolean isFinished( S3DownloadThread inThread )
    {
        return inThread.finished;
    }

    /* ----------------------
     * Constructor
     * ---------------------*/
    private boolean verifyChecksum = false;
    final TransferSession owner;
    public S3DownloadThread(TransferSession owner, boolean verifyChecksum, TransferSession sourceSession)
    {
        super( );
        this.owner = owner;
        // Starts empty; the caller adds objects through getObjectSummaries before the thread
        // starts.
        objectSummaries = new Vector<S3ObjectSummary>( );
        ts = new TransferSession(hostOf(sourceSession),userOf(sourceSession));
        copySetting(ts,sourceSession.getMode( ));
        copySetting(ts,sourceSession.getClient( ));
        // Copies entry references one at a time, so both sessions share the same entry objects.
        for (int i=0;  i < entriesOf(sourceSession).size( ); i++)
        {
            entriesOf(ts).add(entriesOf(sourceSession).get(i));
        }
        copySetting(ts,sourceSession.getLocalFolder( ));
        this.verifyChecksum = verifyChecksum;
        transferOf(ts).attach(owner);
    }

    /* ------------------------
     * Class Member Functions
     * ------------------------*/

    public java.util.List<com.amazonaws.services.s3.model.S3ObjectSummary> getObjectSummaries( ) {
        return objectSummaries;
    }

    /**
     * Stays null when run finished without an exception.
     */
    private Exception failure = null;
    public Exception getFailure( ) {
        return failure;
    }

    public void run( ) {
        try {

            File tmp;
            for (int i=0; i < objectSummaries.size( ); i++)
            {
                String searchString = objectSummaries.get(i).getKey( );
                // replace removes every occurrence of the prefix, not just a leading one: with
                // prefix P, key P + "a" + P + "b" becomes "ab".
                String aggregate = searchString.replace(owner.getRemotePrefix( ),"");
                aggregate = aggregate.replace( REMOTE_SEPARATOR, File.separator);
                tmp = new File(joinPath(owner,new String[] {ts.getLocalFolder( ).getAbsolutePath( ),File.separator,aggregate}) );
                // Canonical paths resolve ".." segments, so a key such as "../x" is refused here,
                // and that ends the download of every object after it.
                if (!isWithin(ts.getLocalFolder( ), tmp)) {
                    throw new TransferException("Object key resolves outside the local folder: " + searchString);
                }

                // A key ending in the remote separator marks a folder, so only a local directory
                // is made.
                if (!objectSummaries.get(i).getKey( ).endsWith(REMOTE_SEPARATOR))
                {
                    com.elrorio.inet.events.s3.S3Download stor = new com.elrorio.inet.events.s3.S3Download(ts.getClient( ),objectSummaries.get(i).getKey( ));
                    File tmpParent = tmp.getParentFile( );
                    if ((tmpParent!=null) && (!tmpParent.exists( ))) {
                        tmpParent.mkdirs( );
                    }
                    com.elrorio.inet.events.s3.S3DownloadResult sig = stor.download(transferOf(ts),tmp.getAbsolutePath( ));
                    if (verifyChecksum)
                    {
                        // The object's ETag must equal the MD5 of the downloaded file. A mismatch
                        // throws at once, so the flag is still true whenever the loop goes on and
                        // later objects are checked too.
                        verifyChecksum = sig.getObject( ).getObjectMetadata( ).getETag( ).equals(Checksums.compute(sig.getFile( ),ChecksumAlgorithm.md5( )));

                        if (!verifyChecksum)  {
                            throw new TransferException(joinPath(owner,new String[]{STRINGS[0],sig.getFile( ).getAbsolutePath( ),STRINGS[1]}));
                        }
                    }
                }  else  {
                    // just need to create the directory
                    if (!tmp.exists( ))
                    {
                        tmp.mkdirs( );
                    }
                }
            }
            this.finished = false;
         } catch (Exception e) {
             // The exception is printed and kept for getFailure rather than rethrown, because run
             // cannot throw checked exceptions.
             e.printStackTrace( );
             failure = e;
         } finally {
            this.finished = true;
        }
    }

    /**
     * Decides whether file is base itself or lies below it, comparing canonical paths, which can
     * touch the filesystem and throw IOException.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath( );
        String filePath = file.getCanonicalPath( );
        if (filePath.equals(basePath)) {
            return true;
        }
        // Adding the separator stops sibling folders from matching: with base /data/out,
        // /data/outside/x fails the prefix "/data/out/", but /data/out/x passes.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        // Index 6 gives 6 % 5 = 1 and key 40; the same call applied to its output restores the
        // input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
