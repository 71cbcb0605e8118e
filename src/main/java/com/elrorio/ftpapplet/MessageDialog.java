/*
 * A modal dialog owned by the given frame shows one message label above a ToolButton and closes by
 * disposing itself. The dialog is passed to the ToolButton constructor twice and is both its
 * ActionListener and KeyListener. A button action and an Enter key release both go through
 * closeIfButton, so only events whose source is a ToolButton close it. Background, button and
 * label colours all come from the controller.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class MessageDialog
    extends JDialog
    implements ActionListener, KeyListener {

    private FtpAppletController applet;
    private ToolButton okButton;
    private JLabel messageLabel;
    private static final String strings = "".intern();
    
    public MessageDialog(FtpAppletController applet, JFrame ownerFrame, String title, String message) {
        super(ownerFrame, title, true);

        this.applet = applet;
        
        // The outer columns are 11 wide, and column 2 between them holds both the label and the
        // button.
        int[] cols = {11, 0, 11};
        int[] rows = {};
        
        this.setBackground(applet.getFolderColor());
        
        HIGLayout layout = new HIGLayout(cols, rows);
        HIGConstraints constraints = new HIGConstraints();

        this.getContentPane().setLayout(layout);

        this.okButton = new ToolButton(this, this, this.applet, this.applet.getString(strings));
        this.okButton.setBackground(applet.getSelectionColor());
        this.okButton.setForeground(applet.getHighlightColor());
        this.messageLabel = new JLabel(message);
        this.messageLabel.setForeground(applet.getMenuColor());
        
        this.getContentPane().add(this.messageLabel, constraints.rc(2, 2)); 
        this.getContentPane().add(this.okButton, constraints.rc(4, 2, ""));

        // pack sizes the window from its content; because the dialog is modal, showing it blocks
        // the caller until dispose runs.
        this.pack();
    }
    
    //--------------------------------------------------------------------------
    //          Actions
    //--------------------------------------------------------------------------
    
    public void actionPerformed(ActionEvent e) {
        this.closeIfButton(e);
    }
    
    /**
     * AWTEvent is the common supertype of ActionEvent and KeyEvent, so one source test serves both
     * handlers; events from any other source leave the dialog open.
     */
    private void closeIfButton(AWTEvent e) {
        if (e.getSource() instanceof ToolButton) {
            this.dispose();
        }
    }

    //--------------------------------------------------------------------------
    //          Keyboard events
    //--------------------------------------------------------------------------
    
    public void keyPressed(KeyEvent e) {
    }
    
    public void keyReleased(KeyEvent e) {
        // Only Enter closes the dialog, and only when the key is released; every other key is
        // ignored.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            this.closeIfButton(e);
        }
    }

    public void keyTyped(KeyEvent e) {
    }    
}
