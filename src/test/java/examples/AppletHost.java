/*
 * Runs FtpApplet outside a browser. main turns name=value arguments into a map. start gives the
 * applet an AppletStub that answers getParameter from that map and reports the working folder as
 * both code base and document base. The window is built and the applet added on the Swing event
 * thread. init() and start() then run on the calling thread, and the window is shown only after
 * they return, so both calls already see the parameters and the parent frame.
 */
package examples;

import com.elrorio.ftpapplet.FtpApplet;
import com.elrorio.util.TestLicense;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Does the browser's part for the applet: gives it its page parameters, a window, and calls init() and start().
 * Arguments are the parameters as name=value, e.g. host=127.0.0.1 port=2121 user=me password=secret
 * (see FtpApplet for the names).
 */
public class AppletHost {

    public static void main(String[] args) {
        TestLicense.grant();
        Map<String, String> parameters = new HashMap<String, String>();
        for (String arg : args) {
            // The split is at the first '=', so "password=a=b" maps password to "a=b". An argument
            // with no '=' makes indexOf return -1, and substring then throws. A repeated name
            // keeps its last value.
            parameters.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        // Closing the window ends the JVM; callers of start() that don't set this keep the default
        // close behaviour.
        start(parameters).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /** Starts the applet with these parameters in a new window and shows it. */
    public static JFrame start(final Map<String, String> parameters) {
        final FtpApplet applet = new FtpApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return getCodeBase();
            }

            public URL getCodeBase() {
                try {
                    // The folder the JVM was started in, as a file: URL, so anything the applet
                    // resolves against its code base is looked up there.
                    return new File(".").toURI().toURL();
                } catch (MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
            }

            public String getParameter(String name) {
                // A parameter not given on the command line comes back null, as a missing PARAM
                // tag would.
                return parameters.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        // The one-element array lets the lambda, which can capture only effectively final locals,
        // hand the frame back. invokeAndWait has returned before frame[0] is read, so it is set by
        // then.
        final JFrame[] frame = new JFrame[1];
        onEventThread(() -> {
            frame[0] = new JFrame("Applet host");
            frame[0].add(applet);
            frame[0].setSize(1000, 700);
        });
        applet.init();
        applet.start();
        onEventThread(() -> frame[0].setVisible(true));
        return frame[0];
    }

    /** Swing's components are touched on the event thread only, as a browser does. */
    private static void onEventThread(Runnable work) {
        try {
            // invokeAndWait blocks until the work has run and throws if called on the event thread
            // itself. Its checked exceptions come out wrapped in IllegalStateException.
            SwingUtilities.invokeAndWait(work);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
