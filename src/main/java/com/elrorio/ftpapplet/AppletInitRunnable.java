/*
 * Hands FtpApplet.initialize the held applet whenever this Runnable is run.
 */
package com.elrorio.ftpapplet;

class AppletInitRunnable
    implements Runnable {

    final FtpApplet applet;

    public void run() {
        FtpApplet.initialize(applet);
    }

    AppletInitRunnable(FtpApplet ftpapplet) {
        super();
        applet = ftpapplet;
    }
}
