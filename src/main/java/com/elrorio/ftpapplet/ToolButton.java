package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JButton;

/**
 * A button that notifies the given listener when pressed and takes its colors from the settings.
 */
public class ToolButton
  extends JButton{
  
  protected FtpAppletController settings;
  
  public ToolButton(ActionListener listener, FtpAppletController settings, String text){
    super(text);
    
    this.settings = settings;
    addActionListener(listener);
    setBackground(settings.getButtonBackground());
    setForeground(settings.getButtonForeground());
  }
  
  public ToolButton(ActionListener listener, KeyListener keyListener,
                    FtpAppletController settings, String text)
  {
    this(listener, settings, text);
    addKeyListener(keyListener);
  }
  
}
