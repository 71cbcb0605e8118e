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
            parameters.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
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
                    return new File(".").toURI().toURL();
                } catch (MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
            }

            public String getParameter(String name) {
                return parameters.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        JFrame frame = new JFrame("Applet host");
        frame.add(applet);
        frame.setSize(1000, 700);
        applet.init();
        applet.start();
        frame.setVisible(true);
        return frame;
    }
}
