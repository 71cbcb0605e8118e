/*
 * The constructor builds a private TransferSession with the owner's settings and the source
 * session's client, entries and remote prefix, and takes folderBase as its local folder; callers
 * add paths through getFiles before start. run makes each path relative to folderBase's parent and
 * creates a remote folder for each directory. Each file is uploaded under the remote prefix plus
 * that relative path, with remoteFolder appended to the key. When remoteFolder is non-empty, the
 * object is then renamed to the key without it, through the owner's transfer. Failures end the
 * loop and are kept for getFailure.
 */
package com.elrorio.filetransfer;

import static com.elrorio.filetransfer.TransferSession.REMOTE_SEPARATOR;
import static com.elrorio.filetransfer.TransferSession.settingsOf;
import static com.elrorio.filetransfer.TransferSession.copySetting;
import static com.elrorio.filetransfer.TransferSession.entriesOf;
import static com.elrorio.filetransfer.TransferSession.hostOf;
import static com.elrorio.filetransfer.TransferSession.joinPath;
import static com.elrorio.filetransfer.TransferSession.transferOf;
import static com.elrorio.filetransfer.TransferSession.prefixOf;
import static com.elrorio.filetransfer.TransferSession.userOf;

import com.amazonaws.services.s3.model.PutObjectResult;
import com.elrorio.checksum.ChecksumAlgorithm;
import com.elrorio.checksum.Checksums;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Uploads a list of local files and folders to S3 on its own thread.
 */
class S3UploadThread extends Thread
{
    
    //<editor-fold defaultstate="collapsed" desc="Class Data Members">
    /* ------------------------
     * Class Data Members
     * ------------------------*/
    private List<File> files = null;
    /**
     * Private session, so the per-thread settings and local folder leave the owner and source
     * sessions unchanged.
     */
    private TransferSession ts = null;
    /**
     * Set to true in the finally block whatever happens in run; callers poll it through
     * isFinished.
     */
    private boolean finished = false;
    private boolean verifyChecksum = false;
    /**
     * Null after run unless an exception ended it.
     */
    private Exception failure = null;
    /**
     * Suffix added to the upload key and later removed by the rename; it must not be null, since
     * run calls length() on it.
     */
    private String remoteFolder = null;
    private static final String[] STRINGS = {decode(""), decode("")};
    //</editor-fold>
    
    
    //<editor-fold defaultstate="collapsed" desc="isFinished">
    /* ------------------------
     * Class Function Members
     * ------------------------*/
    static boolean isFinished( S3UploadThread inThread )
    {
        return inThread.finished;
    } // end function isFinished
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Constructor">
    /* ----------------------
     * Constructor
     * ---------------------*/
    final TransferSession owner;
    public S3UploadThread(TransferSession owner, boolean verifyChecksum, TransferSession sourceSession, String folder, File folderBase)
    {
        super( );
        this.owner = owner;
        files = new Vector<File>( );
        ts = new TransferSession(hostOf(sourceSession),userOf(sourceSession));
        // Settings come from the owner, not the source session; the entries are then cleared so
        // that only the source session's entries remain.
        copySetting(ts,settingsOf(owner));
        entriesOf(ts).clear( );
        copySetting(ts,sourceSession.getClient( ));
        for (int i=0;  i < entriesOf(sourceSession).size( ); i++)
        {
            entriesOf(ts).add( entriesOf(sourceSession).get(i) );
        }
        // folderBase becomes the local folder whose parent path run strips from every file.
        copySetting(ts,folderBase);
        this.verifyChecksum = verifyChecksum;
        this.remoteFolder = folder;
        copySetting(ts,prefixOf(sourceSession));
        transferOf(ts).attach(owner);
    } // end constructor S3UploadThread
    //</editor-fold>
    
    
    //<editor-fold defaultstate="collapsed" desc="getFiles">
    /* ------------------------
     * Class Member Functions
     * ------------------------*/
    public List<File> getFiles( ) {
        return files;
    } // end function getFiles
    //</editor-fold>

    public Exception getFailure( ) {
        return failure;
    }
    
    //<editor-fold defaultstate="collapsed" desc="run">
    public void run( ) {
        try {
            for (int i=0; i < files.size( ); i++) {
                // Strips the local folder's parent: with folder /home/u/docs, parent /home/u (7
                // chars) and file /home/u/docs/a/b.txt, shortName is "/docs/a/b.txt". A local
                // folder with no parent makes getParent return null and ends the run with a
                // failure.
                String shortName = (files.get(i).getAbsolutePath( )).substring(ts.getLocalFolder( ).getParent( ).length( ));
                
                // folder selected
                    if (files.get(i).isDirectory( ))
                    {
                        // Drops everything through the first separator: "/docs/a" becomes
                        // "docs/a", so the local folder's own name stays the first component.
                        String aggregate = shortName.substring(shortName.indexOf(File.separatorChar)+1);
                        aggregate = aggregate.replace("",REMOTE_SEPARATOR);
                        ts.createFolder(aggregate);
                        continue;
                    }

                    // Remote key from the prefix and the same relative path the directory branch
                    // uses.
                    String tmp = joinPath(owner,new String[]{ts.getRemotePrefix( ),shortName.substring(shortName.indexOf(File.separatorChar)+1).replace("",REMOTE_SEPARATOR)});

                    // Uploads under the key joined with remoteFolder; the rename below moves it to
                    // the plain key.
                    com.elrorio.inet.events.s3.S3Upload uploadSession = new com.elrorio.inet.events.s3.S3Upload(ts.getClient( ),joinPath(owner,new String[] {tmp,remoteFolder}),files.get(i));
                    uploadSession.setSettings(ts.getSettings( ));
                    PutObjectResult poRes = uploadSession.upload(transferOf(ts));

                    if (verifyChecksum)
                    {
                        // Compares the returned ETag with an MD5 of the local file; a mismatch
                        // throws at once, so the flag is still true for later files.
                        verifyChecksum = poRes.getETag( ).equals((Checksums.compute((files.get(i)),ChecksumAlgorithm.md5( ))));
                        if (!verifyChecksum)     {
                            throw new TransferException(joinPath(owner,new String[]{STRINGS[1],files.get(i).getAbsolutePath( ),STRINGS[0]}));
                        }
                    }

                    // An empty remoteFolder means the object already sits at its final key, so no
                    // rename is needed.
                    if (remoteFolder.length( ) > 0)
                    {
                        transferOf(owner).renameObject(owner.getClient( ),joinPath(owner,new String[]{tmp,remoteFolder}),tmp);
                    }
            }
            finished = true;
        } catch (Exception e) {
            // Kept for getFailure and not printed, unlike in the download thread.
            failure = e;
        } finally {
            finished = true;
        }
    } // end function run	
    //</editor-fold>

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        // Index 2 gives 2 % 5 = 2 and key 2; applying the routine twice gives back the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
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
