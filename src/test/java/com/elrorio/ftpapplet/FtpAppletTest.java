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
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The client started as an applet from the host example, against Apache FtpServer on 127.0.0.1. The FTP client
 * logs in but its connect() ends with the server's 501 for the TYPE command it sends with an emptied argument
 * (inet/ftp/FtpClient.java:2252), and the listings fail on the emptied month names (inet/cookie/UnixListingParser.java:33):
 * where a test needs remote rows, it puts in the remote pane the rows a listing would show.
 */
class FtpAppletTest {

    @TempDir
    File work;
    File home;
    File local;
    FtpServer server;
    int port;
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
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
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
        edt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
        server.stop();
    }

    /** Starts the applet; with a password, waits until the login has listed the remote folder. */
    FtpApplet start(String... extra) throws Exception {
        Map<String, String> parameters = new HashMap<String, String>(Map.of("host", "127.0.0.1", "port", "" + port,
                "user", "tester", "localdir", local.getPath()));
        for (String pair : extra) {
            parameters.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        FtpApplet applet = (FtpApplet) AppletHost.start(parameters).getContentPane().getComponent(0);
        ctrl = applet.getController();
        waitFor("local listing", () -> rows(ctrl.getPane(false)).size() == 4);
        if (parameters.containsKey("password")) {
            waitFor("login", () -> ctrl.getTransfer() != null && ctrl.getPane(true).getModel().getRowCount() == 1);
        }
        return applet;
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!edt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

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

    static <T extends Window> T window(Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> showing(type) != null);
        return edt(() -> showing(type));
    }

    private static <T extends Window> T showing(Class<T> type) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing()) {
                return type.cast(window);
            }
        }
        return null;
    }

    static List<String> rows(FileBrowserModel pane) {
        List<String> names = new ArrayList<String>();
        for (int row = 0; row < pane.getModel().getRowCount(); row++) {
            names.add(pane.getModel().getValueAt(row, 1).toString());
        }
        return names;
    }

    /** Puts in the remote pane what a listing of the home folder would show, and selects the named rows. */
    void remoteRows(String... selected) throws Exception {
        Vector<FileEntry> entries = new Vector<FileEntry>();
        entries.add(new FileEntry("..", 1, 0, 1));
        for (File file : home.listFiles()) {
            FileEntry entry = new FileEntry(file.getName(), file.isDirectory() ? 1 : 0, entries.size(), 1);
            entry.setSize(file.isDirectory() ? null : file.length());
            entries.add(entry);
        }
        FileBrowserModel pane = ctrl.getPane(true);
        pane.setEntries(entries);
        waitFor("remote rows", () -> pane.getModel().getRowCount() == entries.size());
        edt(() -> {
            pane.getTable().clearSelection();
            for (String name : selected) {
                int row = rows(pane).indexOf(name);
                pane.getTable().addRowSelectionInterval(row, row);
            }
            return null;
        });
    }

    void select(FileBrowserModel pane, String name) throws Exception {
        edt(() -> {
            int row = rows(pane).indexOf(name);
            pane.getTable().setRowSelectionInterval(row, row);
            return null;
        });
    }

    String log() throws Exception {
        return edt(this::logText);
    }

    String logText() {
        return ctrl.getTransferMonitor().getLogPanel().getTextArea().getText();
    }

    @Test
    void opensWithBothPanesTheMenusAndTheTransferPanel() throws Exception {
        FtpApplet applet = start("password=secret");
        assertTrue(applet.isShowing());
        FtpMenuBar menuBar = assertInstanceOf(FtpMenuBar.class, applet.getJMenuBar());
        assertEquals(2, menuBar.getMenuCount());
        // the menus' names are emptied (FtpMenuBar.java:24-31)
        assertEquals("", menuBar.getMenu(0).getText());
        assertEquals(1, find(applet.getContentPane(), FileListPanel.class).size());
        assertEquals(2, find(applet.getContentPane(), FileBrowserModel.class).size());
        assertEquals(2, find(applet.getContentPane(), ContextMenu.class).size());
        assertEquals(1, find(applet.getContentPane(), TransferPanel.class).size());
        assertTrue(find(applet.getContentPane(), RemoteHeader.class).get(0).isEnabled());
    }

    @Test
    void localPaneListsSortsByHeaderAndGoesToTypedPath() throws Exception {
        start();
        FileBrowserModel pane = ctrl.getPane(false);
        // the parent row's name is emptied (DirectoryListingThread.java:26)
        assertEquals(List.of("", "sub", "a-big.txt", "b-small.txt"), rows(pane));
        JTableHeader header = pane.getTable().getTableHeader();
        int sizeX = header.getHeaderRect(2).x + 5;
        for (int x : new int[]{sizeX, sizeX, header.getWidth() + 50}) {
            edt(() -> {
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false));
                return null;
            });
        }
        // by size, then the other way round; a click right of the last column changes nothing
        assertEquals(List.of("a-big.txt", "b-small.txt", "", "sub"), rows(pane));
        assertEquals("Size \u25bc", header.getColumnModel().getColumn(2).getHeaderValue());
        PathTextField path = find(ctrl.getPane(false).getParent().getParent(), PathTextField.class).get(0);
        edt(() -> {
            path.setText(new File(local, "sub").getPath());
            path.postActionEvent();
            return null;
        });
        waitFor("sub listed", () -> rows(pane).contains("inner.txt"));
        assertEquals(new File(local, "sub").getCanonicalFile(), ctrl.getLocalDirectory());
    }

    @Test
    void logsInWithThePasswordPromptAndBrowsesTheRemoteFolder() throws Exception {
        start("askpassword=true");
        PasswordDialog dialog = window(PasswordDialog.class);
        edt(() -> {
            PasswordDialog.getPasswordField(dialog).setText("secret");
            find(dialog.getContentPane(), JButton.class).get(0).doClick();
            return null;
        });
        waitFor("login", () -> ctrl.getTransfer() != null && ctrl.getPane(true).getModel().getRowCount() == 1);
        assertTrue(ctrl.getTransfer().isConnected());
        assertEquals("secret", ctrl.getSettings().getPassword());
        assertTrue(log().startsWith("501 "), log());
        assertTrue(log().contains("Connected to tester@127.0.0.1:" + port), log());
        // the listing stops at the emptied month names: only the parent row
        assertEquals(List.of(".."), rows(ctrl.getPane(true)));
        remoteRows("docs");
        edt(() -> {
            FileListPanel.activateSelection((FileListPanel) ctrl.getPane(true));
            return null;
        });
        waitFor("docs", () -> ctrl.getRemotePathField().getText().contains("/docs"));
        PathTextField path = ctrl.getRemotePathField();
        edt(() -> {
            path.setText("/");
            path.dispatchEvent(new KeyEvent(path, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        waitFor("root", () -> path.getText().contains("\"/\""));
    }

    @Test
    void queuesADownloadAndAnUploadWithProgressStatusAndLog() throws Exception {
        FtpApplet applet = start("password=secret");
        remoteRows("readme.txt");
        edt(() -> {
            find(applet.getContentPane(), RemoteHeader.class).get(0).doClick();
            return null;
        });
        select(ctrl.getPane(false), "b-small.txt");
        edt(() -> {
            find(applet.getContentPane(), LocalHeader.class).get(0).doClick();
            return null;
        });
        JTable queue = ctrl.getTransferMonitor().getQueue().getTable();
        waitFor("queued", () -> queue.getRowCount() == 2);
        assertEquals("Queued", queue.getValueAt(1, 3));
        edt(() -> {
            find(applet.getContentPane(), ConnectActionButton.class).get(0).doClick();
            return null;
        });
        // the download asks the file's size with an emptied command (FtpClient.java:613) and fails; the upload runs
        waitFor("done", () -> "Failed".equals(queue.getValueAt(0, 3)) && "Done".equals(queue.getValueAt(1, 3)));
        assertEquals(List.of("b-small.txt", "Upload", "100%"), List.of(queue.getValueAt(1, 0), queue.getValueAt(1, 1),
                queue.getValueAt(1, 2)));
        assertEquals("y", Files.readString(new File(home, "b-small.txt").toPath()));
        assertFalse(new File(local, "readme.txt").exists());
        assertTrue(log().contains("Failed: " + new File(local, "readme.txt").getAbsolutePath()), log());
        assertTrue(log().contains("Done: " + new File(local, "b-small.txt").getAbsolutePath()), log());
        waitFor("all done", () -> logText().contains("All transfers are done."));
    }

    @Test
    void deletesRemoteEntriesAndMakesAFolder() throws Exception {
        start("password=secret");
        new File(home, "olddir").mkdir();
        remoteRows("readme.txt");
        JTable table = ctrl.getPane(true).getTable();
        Runnable deleteKey = () -> table.dispatchEvent(
                new KeyEvent(table, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        SwingUtilities.invokeLater(deleteKey);
        ConfirmDialog2 confirm = window(ConfirmDialog2.class);
        edt(() -> {
            find(confirm.getContentPane(), JButton.class).get(0).doClick();
            return null;
        });
        // OK and Cancel carry the same emptied command (ConfirmDialog2.java:67,77): OK answers CANCEL
        assertEquals(DialogResult.CANCEL, confirm.getResult());
        assertTrue(new File(home, "readme.txt").exists());
        ctrl.setConfirmDelete(false);
        SwingUtilities.invokeLater(deleteKey);
        waitFor("file deleted", () -> !new File(home, "readme.txt").exists());
        SwingUtilities.invokeLater(() -> new FifthMenuItem(null, ctrl, "", true).execute());
        JOptionPane input = find(window(JDialog.class).getContentPane(), JOptionPane.class).get(0);
        edt(() -> {
            input.setInputValue("newdir");
            input.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        waitFor("new folder", () -> new File(home, "newdir").isDirectory());
        Thread.sleep(1000); // the listing that follows
        // a folder goes with its contents: FtpClient.clearDirectory goes back to a working directory it never
        // read (null, FtpClient.java:2307); the error message shows and the folder stays
        remoteRows("olddir");
        SwingUtilities.invokeLater(() -> new SeventhMenuItem(null, ctrl, "").execute());
        window(ConfirmDialog.class);
        assertTrue(new File(home, "olddir").isDirectory());
    }

    @Test
    void disconnectsAndReconnects() throws Exception {
        FtpApplet applet = start("password=secret");
        List<ConditionalAction> actions = find(applet.getContentPane(), ConditionalAction.class);
        RemoteHeader download = find(applet.getContentPane(), RemoteHeader.class).get(0);
        edt(() -> {
            actions.get(0).doClick();
            return null;
        });
        waitFor("disconnected", () -> ctrl.getTransfer() == null && !download.isEnabled());
        assertFalse(ConnectionManager.isRegistered("tester@127.0.0.1:" + port));
        assertTrue(log().contains("Disconnected from tester@127.0.0.1:" + port), log());
        edt(() -> {
            actions.get(1).doClick();
            return null;
        });
        waitFor("reconnected", () -> ctrl.getTransfer() != null && download.isEnabled());
        assertTrue(ctrl.getTransfer().isConnected());
        assertTrue(ConnectionManager.isRegistered("tester@127.0.0.1:" + port));
    }

    @Test
    void popupMenusAndTheDeleteKey() throws Exception {
        start("password=secret");
        ctrl.setDeleteEnabled(false);
        remoteRows("readme.txt");
        JTable table = ctrl.getPane(true).getTable();
        edt(() -> {
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5,
                    table.getRowHeight() * 2 + 2, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        // Delete does nothing while removing is off; the popup shows the remote pane's six commands
        assertEquals(null, showing(ConfirmDialog2.class));
        JPopupMenu popup = ctrl.getPane(true).getPopupMenu();
        assertTrue(popup.isVisible());
        List<JMenuItem> items = find(popup, JMenuItem.class);
        assertEquals(6, items.size());
        assertInstanceOf(SeventhMenuItem.class, items.get(5));
        edt(() -> {
            items.get(3).doClick();
            return null;
        });
        assertEquals(3, table.getSelectedRowCount());
        assertEquals(7, find(ctrl.getPane(false).getPopupMenu(), JMenuItem.class).size());
    }

    @Test
    void clipboardMenus() throws Exception {
        FtpAppletController controller = new FtpAppletController();
        controller.setResources(new PropertyFile(null, controller, false));
        MenuHolder log = edt(() -> {
            ClipboardTextField text = new ClipboardTextField("abc", controller);
            ClipboardPasswordField password = new ClipboardPasswordField("pw12", controller);
            MenuHolder holder = new MenuHolder(controller);
            JFrame frame = new JFrame();
            frame.add(text, BorderLayout.NORTH);
            frame.add(password, BorderLayout.SOUTH);
            frame.add(holder, BorderLayout.CENTER);
            frame.pack();
            frame.setVisible(true);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("XY"), null);
            text.selectAll();
            popupItem(text, 0).doClick();
            assertEquals("XY", text.getText());
            password.select(0, 2);
            popupItem(password, 0).doClick();
            assertEquals("12", new String(password.getPassword()));
            assertEquals("pw", clipboard());
            popupItem(password, 2).doClick();
            assertEquals("pw12", new String(password.getPassword()));
            holder.append("line");
            popupItem(holder.getTextArea(), 1).doClick();
            return holder;
        });
        // the log's Clear and Copy commands are emptied (ClipboardActionListener.java:16): neither acts
        assertEquals("line\n", log.getTextArea().getText());
        assertEquals("pw", clipboard());
    }

    /** The item of the popup menu a right click on the component shows. */
    private static JMenuItem popupItem(JComponent component, int index) {
        component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK, 2, 2,
                1, true, MouseEvent.BUTTON3));
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        return (JMenuItem) popup.getComponent(index);
    }

    private static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void removesTemporaryFilesAtExit() throws Exception {
        start("password=secret");
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        List<String> before = List.of(tmp.list());
        remoteRows("readme.txt");
        edt(() -> {
            FileListPanel.activateSelection((FileListPanel) ctrl.getPane(true));
            return null;
        });
        // the fetch itself fails like the queued download (FtpClient.java:613); its temporary folder is made
        File[] fetched = new File[1];
        waitFor("temporary folder", () -> {
            for (File dir : tmp.listFiles((d, name) -> name.startsWith("ftpapplet") && !before.contains(name))) {
                fetched[0] = dir;
            }
            return fetched[0] != null && logText().contains("Failed: ");
        });
        new ShutdownHook(null).run();
        assertFalse(fetched[0].exists());
    }

    @Test
    void standaloneWindowStopsAtItsEmptiedLayoutConstraint() {
        // BorderLayout refuses the emptied constraint of FtpAppletFrame.java:381
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, FtpAppletFrame::new);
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
        assertEquals("fallback", texts.getStringOrDefault("missing", "fallback"));
        ContextPopupMenu popup = new ContextPopupMenu("", texts, controller, false);
        popup.updateFirstEnabled(false);
        popup.updateThirdEnabled(false);
        assertFalse(popup.getComponent(0).isEnabled());
        assertFalse(popup.getComponent(2).isEnabled());
        FileSizeRenderer renderer = new FileSizeRenderer();
        renderer.getTableCellRendererComponent(new JTable(), 5L, false, false, 0, 0);
        assertEquals(SwingConstants.RIGHT, renderer.getHorizontalAlignment());
    }
}
