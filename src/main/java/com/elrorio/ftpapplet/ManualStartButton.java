/*
 * A radio button that starts unselected, takes its label from the controller's text lookup and its
 * colours from the controller. The given item listener receives its selection changes, and its
 * execute, run as a Command, only calls the controller's selectOption.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * The queue mode in which queued jobs wait for the start button; its twin {@link OptionRadioButton} starts them
 * as they are queued.
 */
public class ManualStartButton extends JRadioButton implements Command {

    private FtpAppletController settings;

    public ManualStartButton(ItemListener listener, FtpAppletController settings, ButtonGroup buttonGroup) {
        super(settings.getText("Start the queue by hand"), false);
        addItemListener(listener);
        this.settings = settings;
        setBackground(settings.getBackgroundColor());
        setForeground(settings.getForegroundColor());
    }

    public void execute() {
        settings.selectOption();
    }
}
