/*
 * Thread whose run does one thing: delete the temporary files that TempFileRegistry lists.
 */
package com.elrorio.ftpapplet;

/** Run when the program ends: removes the temporary files it made (see {@link TempFileRegistry}). */
public class ShutdownHook extends Thread {

    final FtpAppletFrame frame;

    public ShutdownHook(FtpAppletFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        TempFileRegistry.deleteFiles();
    }
}
