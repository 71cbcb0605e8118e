/*
 * A read-only six-row text area in a scroll pane collects log lines and has a right-click popup
 * with Clear and Copy items. Both items share one ClipboardActionListener, which tells them apart
 * by action command. The popup is private, so the static getPopupMenu is the only way other
 * classes reach it.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** The transfer log, with a popup menu to clear it or copy it to the clipboard. */
public class LogPanel extends JPanel {

    private JTextArea textArea = new JTextArea(6, 40);
    private JPopupMenu popupMenu = new JPopupMenu();

    public LogPanel(FtpAppletController controller) {
        super(new BorderLayout());
        textArea.setEditable(false);
        ClipboardActionListener listener = new ClipboardActionListener(this, null);
        String[] commands = {"clear", "copy"};
        String[] texts = {"Clear", "Copy"};
        for (int i = 0; i < commands.length; i++) {
            // The label is looked up through the controller with the English text as key, while
            // the action command stays "clear" or "copy", so the listener does not depend on the
            // translation.
            JMenuItem item = new JMenuItem(controller.getText(texts[i]));
            item.setActionCommand(commands[i]);
            item.addActionListener(listener);
            popupMenu.add(item);
        }
        textArea.addMouseListener(new PopupMouseListener(this));
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    public JTextArea getTextArea() {
        return textArea;
    }

    /** Adds a line to the log and scrolls to it. */
    public void append(String line) {
        textArea.append(line + "\n");
        // Moving the caret to the end of the document makes the scroll pane follow the newest
        // line.
        textArea.setCaretPosition(textArea.getDocument().getLength());
    }

    static JPopupMenu getPopupMenu(LogPanel holder) {
        return holder.popupMenu;
    }
}
