/*
 * Lets the user pick a directory for a SiteSettingsPanel, then writes the chosen folder's absolute
 * path into the panel's compression field.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class BrowseActionListener implements ActionListener{
  final SiteSettingsPanel owner;

  BrowseActionListener(SiteSettingsPanel owner){
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event){
    JFileChooser fileChooser = new JFileChooser(); 

    fileChooser.setBackground(SiteSettingsPanel.getSettings(owner).getBackgroundColor());
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnValue = fileChooser.showOpenDialog(owner.getParent());

    // Cancelling or a dialog error returns something other than APPROVE_OPTION, so the field keeps
    // its previous text.
    if(returnValue == JFileChooser.APPROVE_OPTION){
      File fileObject = fileChooser.getSelectedFile();
      SiteSettingsPanel.getCompressionField(owner).setText(fileObject.getAbsolutePath());
    }
  }
}
