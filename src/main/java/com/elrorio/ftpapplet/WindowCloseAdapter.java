/*
 * Disposes the given FileTreeFrame when a window-closing event arrives; other window events are
 * ignored.
 */
package com.elrorio.ftpapplet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter
  extends WindowAdapter{
  
  final FileTreeFrame frame;
  
  WindowCloseAdapter(FileTreeFrame frame){
    this.frame = frame;
  }
  
  @Override
  public void windowClosing(WindowEvent event){    
    frame.dispose();
  }
  
}
