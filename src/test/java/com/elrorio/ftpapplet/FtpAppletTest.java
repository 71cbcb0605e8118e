/*
 * Drives the applet end to end. Each test starts it through AppletHost with parameters built by
 * start(), waits for the panes to fill, and then acts on the real components as a user would: it
 * clicks buttons and menu items and dispatches mouse and key events. Before each test an FTP
 * server with one writable user starts on a fresh home folder, next to a local folder holding two
 * files and a subfolder. The teardown resets the controller's session, disposes every window and
 * stops the server. Reads and writes of Swing state go through edt(), and anything that appears
 * later is polled with waitFor().
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.transfer.TransferPanel;
import com.elrorio.util.TestLicense;
import examples.AppletHost;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.gaul.s3proxy.S3Proxy;
import org.gaul.s3proxy.auth.AuthenticationType;
import org.gaul.s3proxy.nio2blob.TransientNio2BlobStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The client started as an applet from the host example, against Apache FtpServer on 127.0.0.1. The FTP client
 * logs in but its connect() ends with the server's 501 for the TYPE command it sends with an emptied argument
 * (inet/ftp/FtpClient.java:2252): no session. Not tested, as they stop without it: listing and browsing
 * (RemoteListingThread.java:33), deleting (DeleteThread.java:70), a new remote folder (FtpAppletController.java:706),
 * disconnecting (FtpAppletController.java:770), the queue's start (FtpAppletController.java:983) and the transfer
 * threads (transfer/TransferThread.java:167). Where a test needs remote rows, it puts in the rows a listing would show.
 * The remote jobs are tested with S3, against S3Proxy on 127.0.0.1.
 */
class FtpAppletTest {

    @TempDir
    File work;
    /**
     * The FTP user's home folder, made inside work by startServer.
     */
    File home;
    /**
     * The folder the applet's local pane opens on.
     */
    File local;
    FtpServer server;
    int port;
    /**
     * Set by start(). It stays null in tests that build their own controller, and then the
     * teardown skips resetSession.
     */
    FtpAppletController ctrl;

    @BeforeEach
    void startServer() throws Exception {
        TestLicense.grant();
        home = new File(work, "home");
        local = new File(work, "local");
        new File(home, "docs").mkdirs();
        new File(local, "sub").mkdirs();
        Files.writeString(new File(home, "readme.txt").toPath(), "hello remote");
        Files.writeString(new File(local, "a-big.txt").toPath(), "x".repeat(100));
        Files.writeString(new File(local, "b-small.txt").toPath(), "y");
        Files.writeString(new File(local, "sub/inner.txt").toPath(), "z");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; the real one is read back after start and
        // handed to the applet.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // Write permission lets the user create, change and remove files under home.
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        port = ((DefaultFtpServer) server).getListener("default").getPort();
    }

    @AfterEach
    void stop() throws Exception {
        if (ctrl != null) {
            ctrl.resetSession();
        }
        // Window.getWindows() lists every window still in the JVM. Disposing them on the event
        // thread keeps showing() from finding a dialog left behind by an earlier test.
        edt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
        server.stop();
    }

    /** Starts the applet and waits until the local folder is listed. */
    FtpApplet start(String... extra) throws Exception {
        // Map.of is immutable, so the defaults are copied into a HashMap that the extra pairs can
        // change. No password is set unless a test passes one.
        Map<String, String> parameters = new HashMap<String, String>(Map.of("host", "127.0.0.1", "port", "" + port,
                "user", "tester", "localdir", local.getPath()));
        for (String pair : extra) {
            // Each "key=value" pair is split at its first =, and a later pair for the same key
            // replaces the earlier one.
            parameters.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // The applet is the first component of the host window's content pane.
        FtpApplet applet = (FtpApplet) AppletHost.start(parameters).getContentPane().getComponent(0);
        ctrl = applet.getController();
        // Four rows means the parent row, sub, a-big.txt and b-small.txt, so the first local
        // listing has finished.
        waitFor("local listing", () -> rows(ctrl.getPane(false)).size() == 4);
        return applet;
    }

    /**
     * Evaluates the condition on the event thread every 50 ms and fails after 10 seconds. A
     * condition that is already true returns without sleeping.
     */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!edt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /**
     * Runs the call through invokeAndWait and returns its value. The list and the array only carry
     * results out of the lambda. An Exception thrown inside is rethrown on the calling thread.
     * Errors such as failed assertions are not caught here, and invokeAndWait reports them wrapped
     * in InvocationTargetException, so the test still fails.
     */
    static <T> T edt(Callable<T> call) throws Exception {
        List<T> result = new ArrayList<T>();
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(call.call());
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        return result.get(0);
    }

    /**
     * A depth-first walk that puts each component ahead of its children, so get(0) is the first
     * match in that order. Matched containers are searched too, and a popup menu can serve as the
     * root.
     */
    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : root instanceof JPopupMenu ? ((JPopupMenu) root).getComponents() : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /**
     * Waits until a window of that type is showing and returns it. If several are showing, the
     * first in Window.getWindows() order is returned.
     */
    static <T extends Window> T window(Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> showing(type) != null);
        return edt(() -> showing(type));
    }

    /**
     * Only showing windows count, so disposed or hidden ones are skipped; the result is null when
     * none is showing.
     */
    private static <T extends Window> T showing(Class<T> type) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing()) {
                return type.cast(window);
            }
        }
        return null;
    }

    static List<String> rows(FileBrowserPanel pane) {
        List<String> names = new ArrayList<String>();
        for (int row = 0; row < pane.getModel().getRowCount(); row++) {
            // Column 1 holds the name, so the list gives names in display order, the parent row
            // included.
            names.add(pane.getModel().getValueAt(row, 1).toString());
        }
        return names;
    }

    /** Puts in the remote pane what a listing of the home folder would show, and selects the named rows. */
    void remoteRows(String... selected) throws Exception {
        Vector<FileEntry> entries = new Vector<FileEntry>();
        // The parent row comes first, and each entry's third argument is its index in the vector,
        // with the parent at 0.
        entries.add(new FileEntry("..", 1, 0, 1));
        for (File file : home.listFiles()) {
            FileEntry entry = new FileEntry(file.getName(), file.isDirectory() ? 1 : 0, entries.size(), 1);
            // Folders get a null size and files their length in bytes.
            entry.setSize(file.isDirectory() ? null : file.length());
            entries.add(entry);
        }
        FileBrowserPanel pane = ctrl.getPane(true);
        pane.setEntries(entries);
        // Waits until the model shows every entry, since select() looks rows up by their displayed
        // names.
        waitFor("remote rows", () -> pane.getModel().getRowCount() == entries.size());
        select(pane, selected);
    }

    /**
     * Clears the selection and then adds each named row. A name that is not shown gives index -1,
     * and addRowSelectionInterval rejects it with an exception.
     */
    void select(FileBrowserPanel pane, String... names) throws Exception {
        edt(() -> {
            pane.getTable().clearSelection();
            for (String name : names) {
                int row = rows(pane).indexOf(name);
                pane.getTable().addRowSelectionInterval(row, row);
            }
            return null;
        });
    }

    /**
     * Clicks the first button of that type in find() order.
     */
    void click(Container root, Class<? extends ToolButton> type) throws Exception {
        edt(() -> {
            find(root, type).get(0).doClick();
            return null;
        });
    }

    String log() throws Exception {
        return edt(this::logText);
    }

    /**
     * Touches the text area directly, so it must run on the event thread, as it does inside
     * waitFor conditions.
     */
    String logText() {
        return ctrl.getTransferPanel().getLogPanel().getTextArea().getText();
    }

    @Test
    void opensWithBothPanesTheMenusAndTheTransferPanel() throws Exception {
        FtpApplet applet = start("password=secret");
        assertTrue(applet.isShowing());
        FtpMenuBar menuBar = assertInstanceOf(FtpMenuBar.class, applet.getJMenuBar());
        // Two menus are added to the applet's menu bar.
        assertEquals(2, menuBar.getMenuCount());
        // the menus' names are emptied (FtpMenuBar.java:24-31)
        assertEquals("", menuBar.getMenu(0).getText());
        // Both panes are FileBrowserPanels with a ContextMenu each, and only one of them is also a
        // FileListPanel.
        assertEquals(1, find(applet.getContentPane(), FileListPanel.class).size());
        assertEquals(2, find(applet.getContentPane(), FileBrowserPanel.class).size());
        assertEquals(2, find(applet.getContentPane(), ContextMenu.class).size());
        assertEquals(1, find(applet.getContentPane(), TransferPanel.class).size());
    }

    @Test
    void localPaneListsSortsByHeaderAndGoesToTypedPath() throws Exception {
        start();
        FileBrowserPanel pane = ctrl.getPane(false);
        // the parent row's name is emptied (DirectoryListingThread.java:27)
        assertEquals(List.of("", "sub", "a-big.txt", "b-small.txt"), rows(pane));
        JTableHeader header = pane.getTable().getTableHeader();
        // Column 2 is Size, and x is 5 pixels into its header cell. The third click point lies 50
        // pixels past the header's width.
        int sizeX = header.getHeaderRect(2).x + 5;
        for (int x : new int[]{sizeX, sizeX, header.getWidth() + 50}) {
            edt(() -> {
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false));
                return null;
            });
        }
        // by size, then the other way round; a click right of the last column changes nothing
        assertEquals(List.of("a-big.txt", "b-small.txt", "", "sub"), rows(pane));
        // After the column name, the header shows which column sorts and in which direction.
        assertEquals("Size \u25bc", header.getColumnModel().getColumn(2).getHeaderValue());
        // The path field is found two containers above the local pane.
        PathTextField path = find(ctrl.getPane(false).getParent().getParent(), PathTextField.class).get(0);
        edt(() -> {
            path.setText(new File(local, "sub").getPath());
            // postActionEvent fires the field's action as Enter would, starting a listing of the
            // typed folder.
            path.postActionEvent();
            return null;
        });
        waitFor("sub listed", () -> rows(pane).contains("inner.txt"));
        // The controller keeps the canonical path, so the expected folder is made canonical as
        // well.
        assertEquals(new File(local, "sub").getCanonicalFile(), ctrl.getLocalDirectory());
    }

    @Test
    void anInvalidLocalFilterIsToldOnceAListingAndHidesNothing() throws Exception {
        start();
        // The bracket is left unclosed, which makes the filter invalid, and the new site
        // parameters take effect on the next listing.
        ctrl.setSiteParameters(new SiteParameters(new Hashtable<String, String>(Map.of("filter", "["))));
        // The listing thread is started directly, so the test can watch it until it ends.
        Thread listing = new DirectoryListingThread(ctrl, ctrl.getPane(false));
        listing.start();
        int told = 0;
        // While the listing runs, every dialog that shows is closed and counted.
        while (listing.isAlive()) {
            JDialog error = edt(() -> showing(JDialog.class));
            if (error != null) {
                edt(() -> {
                    error.dispose();
                    return null;
                });
                told++;
            }
            Thread.sleep(50);
        }
        assertEquals(1, told);
        // All four rows remain: a filter that cannot be used hides nothing.
        assertEquals(4, rows(ctrl.getPane(false)).size());
    }

    @Test
    void loginWithThePasswordPromptStopsAtTheRefusedTypeCommand() throws Exception {
        FtpApplet applet = start("askpassword=true");
        // askpassword makes the applet ask for the password in a dialog before connecting.
        PasswordDialog dialog = window(PasswordDialog.class);
        edt(() -> {
            PasswordDialog.getPasswordField(dialog).setText("secret");
            // Types the password and presses the dialog's first button.
            find(dialog.getContentPane(), JButton.class).get(0).doClick();
            return null;
        });
        // logged in, the client sends TYPE with an emptied argument (FtpClient.java:2252): the server's 501 ends the
        // login, and the half-open connection is closed
        FtpStatistics stats = ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
        waitFor("refused login", () -> logText().startsWith("501 ") && stats.getTotalLoginNumber() == 1
                && stats.getCurrentConnectionNumber() == 0);
        assertEquals(null, ctrl.getTransfer());
        assertFalse(log().contains("Connected to"), log());
        // No transfer is kept, and nothing is registered under user@host:port.
        assertFalse(ConnectionManager.isRegistered("tester@127.0.0.1:" + port));
        // Download, upload and queue start stay disabled while there is no session.
        for (Class<? extends ToolButton> type : List.of(DownloadButton.class, UploadButton.class, StartQueueButton.class)) {
            assertFalse(find(applet.getContentPane(), type).get(0).isEnabled(), type.getName());
        }
        // Reconnect logs in anew: the prompt asks again
        edt(() -> {
            // The second ConditionalAction in the applet's tree is the one clicked.
            find(applet.getContentPane(), ConditionalAction.class).get(1).doClick();
            return null;
        });
        // Comparing against dialog rules out the first prompt, so only a new PasswordDialog ends
        // the wait.
        waitFor("second prompt", () -> showing(PasswordDialog.class) != null && showing(PasswordDialog.class) != dialog);
    }

    @Test
    void popupMenusQueueTheSelectionAndTheDeleteKeyAsks() throws Exception {
        FtpApplet applet = start("password=secret");
        ctrl.setDeleteEnabled(false);
        // The remote pane gets the home folder's rows with nothing selected.
        remoteRows();
        JTable table = ctrl.getPane(true).getTable();
        // A Delete key release sent straight to the table. It runs once now, while removing is
        // off, and again after removing is turned on.
        Runnable deleteKey = () -> table.dispatchEvent(
                new KeyEvent(table, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        edt(() -> {
            deleteKey.run();
            // A right-button press 5 pixels in and 2 pixels into the readme.txt row, with the
            // popup-trigger flag set.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5,
                    table.getCellRect(rows(ctrl.getPane(true)).indexOf("readme.txt"), 0, true).y + 2, 1, true,
                    MouseEvent.BUTTON3));
            return null;
        });
        // Delete does nothing while removing is off; the right click selects its row (readme.txt) and shows the remote
        // pane's six commands
        assertEquals(null, showing(DeleteConfirmDialog.class));
        JPopupMenu popup = ctrl.getPane(true).getPopupMenu();
        assertTrue(popup.isVisible());
        List<JMenuItem> items = find(popup, JMenuItem.class);
        assertEquals(6, items.size());
        assertInstanceOf(DeleteItem.class, items.get(5));
        edt(() -> {
            items.get(0).doClick();
            items.get(3).doClick();
            return null;
        });
        // Three rows are everything the remote pane holds: the parent, docs and readme.txt.
        assertEquals(3, table.getSelectedRowCount());
        // The local pane's popup has seven items, one more than the remote one.
        List<JMenuItem> local = find(ctrl.getPane(false).getPopupMenu(), JMenuItem.class);
        assertEquals(7, local.size());
        select(ctrl.getPane(false), "b-small.txt");
        edt(() -> {
            // Item 0 of the local popup queues the selected b-small.txt as an upload.
            local.get(0).doClick();
            return null;
        });
        JTable queue = ctrl.getTransferPanel().getQueue().getTable();
        // The queue fills after the clicks return, hence the wait.
        waitFor("queued", () -> queue.getRowCount() == 2);
        // The download entry holds readme.txt alone, so it was queued from the single row the
        // right click had selected, before item 3 widened the selection.
        assertEquals(List.of("readme.txt", "Download", "Queued", "b-small.txt", "Upload", "Queued"),
                List.of(queue.getValueAt(0, 0), queue.getValueAt(0, 1), queue.getValueAt(0, 3), queue.getValueAt(1, 0),
                        queue.getValueAt(1, 1), queue.getValueAt(1, 3)));
        ctrl.setDeleteEnabled(true);
        // invokeLater, not edt(), so the test thread is not held while the dialog is up; window()
        // then waits for it.
        SwingUtilities.invokeLater(deleteKey);
        DeleteConfirmDialog confirm = window(DeleteConfirmDialog.class);
        edt(() -> {
            find(confirm.getContentPane(), JButton.class).get(0).doClick();
            return null;
        });
        // OK and Cancel carry the same emptied command (DeleteConfirmDialog.java:67,77): OK answers CANCEL
        assertEquals(DialogResult.CANCEL, confirm.getResult());
        // readme.txt is still in the FTP home, so nothing was removed.
        assertTrue(new File(home, "readme.txt").exists());
        // the remote bar's New folder asks for the folder's name, with rows selected too
        SwingUtilities.invokeLater(() -> find(applet.getContentPane(), ToggleActionButton.class).get(0).doClick());
        // Any showing JDialog other than the delete confirmation counts as the name prompt.
        JDialog ask = window(JDialog.class);
        assertFalse(ask instanceof DeleteConfirmDialog);
        edt(() -> {
            ask.dispose();
            return null;
        });
    }

    @Test
    void s3QueueAndOpenWorkInTheBrowsedFolder() throws Exception {
        // Three objects sit under docs/ and one at the bucket root; gone.txt is in place only for
        // the listing.
        TransientNio2BlobStore store = new TransientNio2BlobStore();
        store.createContainer("bucket");
        for (String key : new String[] {"readme.txt", "docs/d1.txt", "docs/d2.txt", "docs/gone.txt"}) {
            byte[] text = ("text of " + key).getBytes();
            store.putBlob(PutObjectRequest.builder().bucket("bucket").key(key).contentLength((long) text.length).build(),
                    new ByteArrayInputStream(text));
        }
        // Port 0 in the endpoint lets S3Proxy pick a port, read back later through getPort(). The
        // access and secret pair is also what the applet gets as user and password.
        S3Proxy proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
        proxy.start();
        try {
            waitFor("S3Proxy", () -> "STARTED".equals(proxy.getState()));
            // remotedir /bucket/docs opens the remote pane inside the docs prefix of the bucket.
            FtpApplet applet = start("protocol=s3", "host=http://127.0.0.1", "port=" + proxy.getPort(), "user=access",
                    "password=secret", "remotedir=/bucket/docs");
            FileBrowserPanel remote = ctrl.getPane(true);
            waitFor("remote listing", () -> rows(remote).contains("gone.txt"));
            select(remote, "d1.txt", "d2.txt", "gone.txt");
            // Three downloads are queued, then two uploads; none runs before Start is clicked.
            click(applet.getContentPane(), DownloadButton.class);
            select(ctrl.getPane(false), "a-big.txt", "b-small.txt");
            click(applet.getContentPane(), UploadButton.class);
            // the object goes before the queue starts: its job fails
            store.removeBlob("bucket", "docs/gone.txt");
            click(applet.getContentPane(), StartQueueButton.class);
            JTable queue = ctrl.getTransferPanel().getQueue().getTable();
            // Waits until the fifth job, the last one queued, is no longer Queued or Running.
            waitFor("queue run", () -> queue.getRowCount() > 4
                    && !List.of("Queued", "Running").contains(queue.getValueAt(4, 3)));
            List<Object> statuses = new ArrayList<Object>();
            for (int row = 0; row < 5; row++) {
                statuses.add(queue.getValueAt(row, 0) + " " + queue.getValueAt(row, 3));
            }
            assertEquals(List.of("d1.txt Done", "d2.txt Done", "gone.txt Failed", "a-big.txt Done", "b-small.txt Done"),
                    statuses);
            // The download keeps the object's content, and the upload lands under the browsed
            // docs/ prefix.
            assertEquals("text of docs/d2.txt", Files.readString(new File(local, "d2.txt").toPath()));
            assertEquals("y", new String(store.getBlob("bucket", "docs/b-small.txt").readAllBytes()));
            // Enter on a remote file fetches it into its temporary folder
            File tmp = new File(System.getProperty("java.io.tmpdir"));
            // Names already in the temporary folder are noted, so only a folder made by this open
            // counts.
            List<String> before = List.of(tmp.list());
            select(remote, "d1.txt");
            edt(() -> {
                FileListPanel.activateSelection((FileListPanel) remote);
                return null;
            });
            waitFor("opened file", () -> {
                File[] made = tmp.listFiles((d, name) -> name.startsWith("ftpapplet") && !before.contains(name));
                // The file is complete once its length equals the 19 characters of "text of
                // docs/d1.txt".
                return made.length > 0 && new File(made[0], "d1.txt").length() == "text of docs/d1.txt".length();
            });
            // a job whose own connection fails is failed with that error
            proxy.stop();
            select(ctrl.getPane(false), "a-big.txt");
            click(applet.getContentPane(), UploadButton.class);
            click(applet.getContentPane(), StartQueueButton.class);
            // With the proxy stopped, the new upload is the sixth row, index 5.
            waitFor("failed job", () -> queue.getRowCount() > 5 && "Failed".equals(queue.getValueAt(5, 3)));
            assertTrue(log().contains("Unable to execute HTTP request"), log());
        } finally {
            // Stopped on every path, so a failing assertion doesn't leave the proxy running.
            proxy.stop();
        }
    }

    @Test
    void clipboardMenus() throws Exception {
        // A bare controller with resources and no applet, so ctrl stays null and the teardown only
        // disposes windows.
        FtpAppletController controller = new FtpAppletController();
        controller.setResources(new PropertyFile(null, controller, false));
        // Every component is built and used on the event thread inside one edt() call, which hands
        // back the log panel for the later checks.
        LogPanel log = edt(() -> {
            ClipboardTextField text = new ClipboardTextField("abc", controller);
            ClipboardPasswordField password = new ClipboardPasswordField("pw12", controller);
            LogPanel holder = new LogPanel(controller);
            JFrame frame = new JFrame();
            frame.add(text, BorderLayout.NORTH);
            frame.add(password, BorderLayout.SOUTH);
            frame.add(holder, BorderLayout.CENTER);
            frame.pack();
            frame.setVisible(true);
            // The clipboard holds XY before the paste.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("XY"), null);
            text.selectAll();
            // Item 0 of the text field's popup replaces the selected abc with XY.
            popupItem(text, 0).doClick();
            assertEquals("XY", text.getText());
            password.select(0, 2);
            // With pw selected, item 0 of the password field's popup removes it and puts it on the
            // clipboard.
            popupItem(password, 0).doClick();
            assertEquals("12", new String(password.getPassword()));
            assertEquals("pw", clipboard());
            // Item 2 inserts pw at the caret, which the removal left at 0, giving pw12 again.
            popupItem(password, 2).doClick();
            assertEquals("pw12", new String(password.getPassword()));
            holder.append("line");
            // Item 1 of the log's popup is clicked after one line has been appended.
            popupItem(holder.getTextArea(), 1).doClick();
            return holder;
        });
        // the log's Clear and Copy commands are emptied (ClipboardActionListener.java:16): neither acts
        assertEquals("line\n", log.getTextArea().getText());
        // The clipboard still holds what the password field put there.
        assertEquals("pw", clipboard());
    }

    /** The item of the popup menu a right click on the component shows. */
    private static JMenuItem popupItem(JComponent component, int index) {
        // A right-button release at 2,2 with the popup-trigger flag set opens the component's
        // popup.
        component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK, 2, 2,
                1, true, MouseEvent.BUTTON3));
        // The open popup is the first element of the menu selection path.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        return (JMenuItem) popup.getComponent(index);
    }

    private static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void removesTheFetchsTemporaryFolderAtExit() throws Exception {
        start("password=secret");
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        List<String> before = List.of(tmp.list());
        // readme.txt is the selected remote row that activateSelection fetches.
        remoteRows("readme.txt");
        edt(() -> {
            FileListPanel.activateSelection((FileListPanel) ctrl.getPane(true));
            return null;
        });
        // the fetch makes and registers its temporary folder; its transfer thread then stops on the session it lacks
        // (TransferThread.java:167 reads the session's key file)
        File[] made = tmp.listFiles((d, name) -> name.startsWith("ftpapplet") && !before.contains(name));
        assertEquals(1, made.length);
        // Runs the shutdown hook directly rather than at JVM exit; with a null argument it still
        // removes the registered folder.
        new ShutdownHook(null).run();
        assertFalse(made[0].exists());
    }

    @Test
    void standaloneWindowStopsAtItsEmptiedLayoutConstraint() {
        // BorderLayout refuses the emptied constraint of FtpAppletFrame.java:381
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> edt(FtpAppletFrame::new));
        assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(at -> at.getMethodName().equals("createLocalPanel")
                && at.getLineNumber() == 381), Arrays.toString(e.getStackTrace()));
    }

    @Test
    void mendedSlips() {
        FtpAppletController controller = new FtpAppletController();
        controller.setUploadEnabled(true);
        controller.setLocalBrowsingEnabled(true);
        PropertyFile texts = new PropertyFile(null, controller, false);
        controller.setResources(texts);
        // A key the resources lack gives back the fallback.
        assertEquals("fallback", texts.getStringOrDefault("missing", "fallback"));
        ContextPopupMenu popup = new ContextPopupMenu("", texts, controller, false);
        // Turning off queue selection and open disables items 0 and 2 of the popup.
        popup.updateQueueSelectionEnabled(false);
        popup.updateOpenEnabled(false);
        assertFalse(popup.getComponent(0).isEnabled());
        assertFalse(popup.getComponent(2).isEnabled());
        FileSizeRenderer renderer = new FileSizeRenderer();
        renderer.getTableCellRendererComponent(new JTable(), 5L, false, false, 0, 0);
        // Once it has rendered a cell, the size renderer aligns to the right.
        assertEquals(SwingConstants.RIGHT, renderer.getHorizontalAlignment());
    }
}
