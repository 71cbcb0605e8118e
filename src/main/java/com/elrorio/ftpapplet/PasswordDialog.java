/*
 * Asks for a password in a dialog laid out as two grid rows: a labelled password field, then OK
 * and Cancel buttons. The separate key and button listeners receive the dialog and write back
 * through the static setConfirmed, setPassword and getPasswordField accessors, and callers read
 * the outcome with createResult. All visible text is looked up through the controller using the
 * entries of strings as keys.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

public class PasswordDialog
    extends JDialog {

    // Parent applet
    private FtpAppletController applet = null;
    
    /**
     * These stay null and false until a listener sets them, so a dialog closed without confirming
     * yields a result of false with no password.
     */
    private String password = null;
    private boolean confirmed = false;
    
    private JPasswordField passwordField = null;
    
    private static final String[] strings = {
        "".intern(), 
        "".intern(),
        "".intern(),
        "".intern(),
    };    
    
    //--------------------------------------------------------------------------
    //          Construction
    //--------------------------------------------------------------------------
    
    public PasswordDialog(FtpAppletController applet, boolean modal) {
        // buildUi runs from the constructor, so the controller must already supply the owner
        // frame, colours, strings and host component.
        super(applet.getOwnerFrame(), modal);
        this.applet = applet;
                
        buildUi();
    }

    //--------------------------------------------------------------------------
    //          Helpers
    //--------------------------------------------------------------------------
    
    private void buildUi() {
        setBackground(applet.getBackgroundColor());
            
        setTitle(applet.getString(strings[1]));            
        setLayout(new GridLayout(2, 1));
        
        JPanel passwordPanel = new JPanel();
        passwordPanel.setBackground(applet.getBackgroundColor());
        passwordPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JLabel l = new JLabel(applet.getString(strings[3]));
        l.setPreferredSize(new Dimension(100, 25));
        l.setHorizontalAlignment(SwingConstants.CENTER);
        passwordPanel.add(l);
        
        passwordField = new JPasswordField();
        passwordField.setPreferredSize(new Dimension(300, 25));
        passwordField.addKeyListener(new PasswordKeyListener(this, null));
        passwordPanel.add(passwordField);         
        
        add(passwordPanel);    
        
        JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        controlPanel.setBackground(applet.getBackgroundColor());
        
        JButton okButton = new JButton(applet.getString(strings[2]));
        okButton.setPreferredSize(new Dimension(100, 25));
        okButton.addActionListener(new ConfirmButtonListener(this));
        controlPanel.add(okButton);
        
        JButton cancelButton = new JButton(applet.getString(strings[0]));
        cancelButton.setPreferredSize(new Dimension(100, 25));
        cancelButton.addActionListener(new CancelButtonListener(this));
        controlPanel.add(cancelButton);                
        
        add(controlPanel);
        
        // pack() runs first so the dialog has its final size before being positioned or shown.
        pack();
        
        // With debugging on, or when the host is not a JFrame, display is handed to the
        // controller's showDialog and the dialog is not centred on the host.
        if (FtpAppletController.debugEnabled || !(this.applet.getHostComponent() instanceof JFrame)) {
            FtpAppletController.showDialog(this);
            return;
        }
        
        setLocationRelativeTo(applet.getHostComponent());
    }
 
    //--------------------------------------------------------------------------
    //          Accessors
    //--------------------------------------------------------------------------
    
    public PasswordDialogResult createResult() {
        // Takes the current values; later changes to the dialog's fields do not alter a result
        // already created.
        return new PasswordDialogResult(confirmed, password);
    }

    /**
     * Static so the listener classes can set private state; each setter returns its argument for
     * use inside an expression.
     */
    static boolean setConfirmed(PasswordDialog dialog, boolean confirmed) {
        dialog.confirmed = confirmed;
        return confirmed;
    }

    static String setPassword(PasswordDialog dialog, String password) {
        dialog.password = password;
        return password;
    }

    static JPasswordField getPasswordField(PasswordDialog dialog) {
        return dialog.passwordField;
    }
}
