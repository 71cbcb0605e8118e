/*
 * Exercises the site manager against the JUnit temp directory. SiteFileTree writes a "sites" file
 * and commits it. A second tree built over the same file reads it back, so each check sees only
 * what reached disk. Swing work goes through onEventThread, which rethrows event-thread failures
 * on the test thread, so assertions made inside Swing code still fail the test. One test starts an
 * embedded Apache FtpServer on a loopback port and drives the applet's controller with a stored
 * site, judging the session by the server's statistics. The last test uses only ConfigStore's
 * in-memory values.
 */
package com.elrorio.ftpapplet.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.ftpapplet.FtpApplet;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.PropertyFile;
import com.elrorio.ftpapplet.SiteSettingsPanel;
import com.elrorio.ftpapplet.SiteParameters;
import com.elrorio.ftpapplet.settings.ConfigStore;
import com.elrorio.ftpapplet.settings.WindowState;
import com.elrorio.util.TestLicense;

import examples.AppletHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The site manager's jobs, as far as they run: the site panel, and with it the dialog, stop at the emptied protocol
 * ids; the site file, the tree (rename, delete) and the login with a stored site (up to the refused TYPE) run.
 */
class SiteManagerTest {
   /**
    * JUnit gives each test a fresh directory, so the "sites" file starts absent and no test sees
    * another's stored sites.
    */
   @TempDir
   File work;

   /**
    * Lets Swing jobs throw checked exceptions, which the Runnable given to invokeAndWait cannot.
    */
   interface SwingJob {
      void run() throws Exception;
   }

   static void onEventThread(SwingJob job) throws Exception {
      // A one-slot array is used because the lambda can only capture effectively final locals, yet
      // it must hand the thrown value back out.
      Throwable[] error = new Throwable[1];
      SwingUtilities.invokeAndWait(() -> {
         try {
            job.run();
         } catch (Throwable e) {
            // Catching everything here keeps invokeAndWait from wrapping the failure, so the
            // caller gets the original type and stack trace.
            error[0] = e;
         }
      });
      // Errors, JUnit's assertion failures among them, are rethrown unchanged, so a test fails the
      // same way it would without the thread hop; anything else caught is cast to Exception.
      if (error[0] instanceof Error) {
         throw (Error) error[0];
      } else if (error[0] != null) {
         throw (Exception) error[0];
      }
   }

   /**
    * A store carrying only a node name is enough for the tree's add, rename and lookup-by-name
    * calls below.
    */
   static SettingsStore site(String name) {
      SettingsStore site = new SettingsStore();
      site.setNodeName(name);
      return site;
   }

   /**
    * Builds the tree over the "sites" file with the root label "Sites", adds each name with index
    * -1 in the order given, and commits, so the names are on disk before the test starts.
    */
   SiteFileTree sites(String... names) throws Exception {
      SiteFileTree sites = new SiteFileTree(new File(work, "sites"), "Sites");
      for (String name : names) {
         sites.addNode(site(name), -1);
      }
      sites.commit();
      return sites;
   }

   /**
    * A new tree over the same file, so anything it finds must have been committed, not just held
    * in the first tree's memory.
    */
   SiteFileTree reread() throws Exception {
      return new SiteFileTree(new File(work, "sites"), "Sites");
   }

   @Test
   void theSiteManagerOpensFromTheControllerAsFarAsTheSitePanel() throws Exception {
      FtpAppletController controller = new FtpAppletController();
      Hashtable parameters = new Hashtable();
      // The site file is the only parameter and points into the empty temp directory, so no site
      // file exists yet.
      parameters.put("sitefile", new File(work, "sites").getPath());
      controller.setSiteParameters(new SiteParameters(parameters));
      controller.setResources(new PropertyFile(null, controller, false));
      controller.loadDefaultConfiguration(false);
      // the protocol combo stays empty (SiteSettingsPanel: emptied protocol ids), its first use throws
      NullPointerException stop = assertThrows(NullPointerException.class,
            () -> onEventThread(() -> new SiteManagerDialog(controller)));
      // Checking the stack trace pins where construction stops, so an exception thrown from
      // anywhere else fails the test.
      assertTrue(Arrays.toString(stop.getStackTrace()).contains("SiteSettingsPanel.updateProxyVisibility"));
      // the panel in its full form is built as far
      NullPointerException full = assertThrows(NullPointerException.class,
            () -> onEventThread(() -> new SiteSettingsPanel(controller, false, null, 440)));
      assertTrue(Arrays.toString(full.getStackTrace()).contains("SiteSettingsPanel.updateProxyVisibility"));
   }

   @Test
   void aNewSiteIsKeptInTheFileAndFoundAgain() throws Exception {
      SiteFileTree sites = sites();
      SettingsStore site = site("Work");
      site.setHost("ftp.example.org");
      site.setPort(2121);
      site.setUser("me");
      site.setPassword("secret");
      site.setShowPassword(true);
      site.setProtocol("ftps");
      site.setKeyFile("/keys/id_rsa");
      site.setAnonymous(true);
      site.setProxyEnabled(true);
      site.setProxyType("SOCKS");
      site.setProxyHost("proxy");
      site.setProxyPort(1080);
      site.setProxyPassword("hidden");
      site.setInterval(30000L);
      sites.addNode(site, -1);
      // hasChanges becomes true on add and false after commit, which shows that commit is what
      // writes pending edits.
      assertTrue(sites.hasChanges());
      sites.commit();
      assertFalse(sites.hasChanges());

      // hasSameSettings compares the whole store, while the single asserts pin values that must
      // survive the file round trip unchanged: port 2121, interval 30000L, the password and the
      // show-password flag.
      SettingsStore found = reread().findNode("Work");
      assertTrue(found.hasSameSettings(site));
      assertEquals(2121, found.getPort());
      assertEquals(30000L, found.getInterval());
      assertEquals("secret", found.getPassword());
      assertTrue(found.isShowPassword());
      // A name never added gives null from findNode rather than an exception.
      assertNull(reread().findNode("Home"));
   }

   @Test
   void aSiteIsRenamedInPlaceInTheTree() throws Exception {
      SiteFileTree sites = sites("Work", "Home");
      onEventThread(() -> {
         SiteTreePanel panel = new SiteTreePanel(sites);
         JFrame frame = new JFrame();
         frame.add(panel);
         // Packing lays out the tree inside a frame that is never shown, before editing starts.
         frame.pack();
         JTree tree = SiteTreePanel.getTree(panel);
         panel.selectSite(sites.findNode("Work"));
         tree.startEditingAtPath(tree.getSelectionPath());
         // While editing, the editor component is a child of the JTree, so a depth-first search of
         // the tree's children finds the text field.
         JTextField field = textField(tree);
         // The frame is never shown, so no real focus change happens; focus-gained and focus-lost
         // are sent by hand to the field's own listeners, around the edit, the way real focus
         // would arrive.
         for (FocusListener listener : field.getFocusListeners()) {
            listener.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
         }
         field.setText("Office");
         tree.stopEditing();
         for (FocusListener listener : field.getFocusListeners()) {
            listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
         }
         // Row 0 is the root and row 1 the first site, so the renamed site keeps its place.
         assertEquals("Office", tree.getPathForRow(1).getLastPathComponent().toString());
         frame.dispose();
      });
      // Both lookups read the file again, and the test never calls commit, so the rename in the
      // tree was written to disk by the edit itself.
      assertNull(reread().findNode("Work"));
      assertNotNull(reread().findNode("Office"));
   }

   /**
    * Depth-first search for the first JTextField among the descendants. It returns null when there
    * is none, and the caller would then fail on getFocusListeners.
    */
   static JTextField textField(Container container) {
      for (Component child : container.getComponents()) {
         // A text field ends the search, another container is searched recursively, and a plain
         // component gives null so the loop moves on.
         JTextField field = child instanceof JTextField ? (JTextField) child
               : child instanceof Container ? textField((Container) child) : null;
         if (field != null) {
            return field;
         }
      }
      return null;
   }

   @Test
   void aNameIsTakenOnceAndOnlyByAKnownSite() throws Exception {
      SiteFileTree sites = sites("Work", "Home");
      // Fresh stores with index -1: a name already in use, a blank name and an unknown site each
      // throw.
      assertThrows(Exception.class, () -> sites.renameNode(site("Work"), -1, "Home"));
      assertThrows(Exception.class, () -> sites.renameNode(site("Work"), -1, " "));
      assertThrows(Exception.class, () -> sites.renameNode(site("Gone"), -1, "Cottage"));
      // With index 1 the store's own name "ignored" plays no part: the second node, Home, becomes
      // Cottage.
      sites.renameNode(site("ignored"), 1, "Cottage");
      assertEquals("Cottage", ((SettingsStore) sites.getNodes().get(1)).getNodeName());
   }

   @Test
   void deletingTheChosenSiteEmptiesTheChoice() throws Exception {
      SiteFileTree sites = sites("Work", "Home");
      // A one-element array so the listener lambda can count notifications.
      int[] told = new int[1];
      onEventThread(() -> {
         SiteTreePanel panel = new SiteTreePanel(sites);
         panel.addStateListener(() -> told[0]++);
         panel.selectSite(sites.getRootNode());
         // Selecting the root notifies once.
         assertEquals(1, told[0]);
         panel.selectSite(sites.findNode("Work"));
         assertEquals("Work", sites.getCurrentNode().getNodeName());
         // Choosing a site sets the tree's current node without a further notification, so the
         // count stays at 1.
         assertEquals(1, told[0]);
         sites.deleteNode(sites.getCurrentNode());
         sites.commit();
         // Deleting the current node and committing notifies once more and leaves no current node.
         assertEquals(2, told[0]);
         assertNull(sites.getCurrentNode());
      });
      assertNull(reread().findNode("Work"));
      // On disk only Home remains, one node.
      assertEquals(1, reread().getNodes().size());
   }

   /**
    * The separate-thread timeout ends the test after 60 seconds, even if the session or the server
    * blocks.
    */
   @Test
   @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
   void aStoredSiteLogsInAsOpenHandsItOver() throws Exception {
      TestLicense.grant();
      FtpServerFactory factory = new FtpServerFactory();
      ListenerFactory listener = new ListenerFactory();
      listener.setServerAddress("127.0.0.1");
      // Port 0 lets the system pick a free port; the port actually bound is read back from the
      // listener after start.
      listener.setPort(0);
      factory.addListener("default", listener.createListener());
      BaseUser user = new BaseUser();
      user.setName("me");
      user.setPassword("secret");
      user.setHomeDirectory(work.getPath());
      // WritePermission gives the user write access to the temp home directory.
      user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
      factory.getUserManager().save(user);
      FtpServer server = factory.createServer();
      server.start();
      JFrame frame = null;
      try {
         SiteFileTree sites = sites();
         SettingsStore site = site("Local");
         site.setHost("127.0.0.1");
         site.setPort(factory.getListener("default").getPort());
         site.setUser("me");
         site.setPassword("secret");
         site.setProtocol("ftp");
         sites.addNode(site, -1);
         sites.commit();

         Map<String, String> parameters = new HashMap<String, String>();
         parameters.put("sitefile", new File(work, "sites").getPath());
         parameters.put("localdir", work.getPath());
         frame = AppletHost.start(parameters);
         // The applet is the content pane's first component; its controller is driven directly
         // instead of through the GUI.
         FtpAppletController controller = ((FtpApplet) frame.getContentPane().getComponent(0)).getController();
         // The site comes from a fresh read of the file, so the login uses only what was stored.
         controller.setSettings(reread().findNode("Local"));
         controller.startSession();
         // logged in with the stored user and password, the client sends TYPE with an emptied argument
         // (inet/ftp/FtpClient.java:2252): the server's 501 ends the login
         FtpStatistics statistics = ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
         // Polls up to 100 times at 100 ms, about 10 seconds, until at least one login is counted
         // and no connection remains open, that is, until the session has logged in and been
         // closed.
         for (int i = 0; i < 100 && (statistics.getTotalLoginNumber() == 0
               || statistics.getCurrentConnectionNumber() > 0); i++) {
            Thread.sleep(100);
         }
         assertEquals(1, statistics.getTotalLoginNumber());
         assertEquals(0, statistics.getCurrentConnectionNumber());
         // After the closed session the controller holds no transfer.
         assertNull(controller.getTransfer());
      } finally {
         // Disposing and stopping in finally releases the window and the listening port even when
         // an assertion fails.
         if (frame != null) {
            frame.dispose();
         }
         server.stop();
      }
   }

   @Test
   void theWindowSizeStaysInMemoryOnly() {
      // ConfigStore's property names and file name are emptied: the preference file cannot be found
      ConfigStore.load();
      ConfigStore.setValue(WindowState.widthKey, "800");
      assertEquals("800", ConfigStore.getValue(WindowState.widthKey));
      // The value round-trips in memory, while both ways of saving report failure: saveWindowState
      // by returning false and save by throwing.
      assertFalse(ConfigStore.saveWindowState(new WindowState(800, 600, 0)));
      assertThrows(IllegalArgumentException.class, ConfigStore::save);
   }
}
