/*
 * Builds a menu bar with a File menu (save, transfer, exit) and a Help menu (contents, about).
 * Each item is labelled from the resource file and given a keyboard mnemonic. Every item is
 * created with this bar and the controller, and actionPerformed runs the event source as a
 * Command. After construction, updateText relabels the menus through the controller's translate.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import com.elrorio.ftpapplet.gui.SaveItem;

public class FtpMenuBar extends JMenuBar implements ActionListener {
   
   private FtpAppletController localizer;
   private PropertyFile resources;
   private SaveItem saveItem;
   private TransferItem transferItem;
   private ExitItem exitItem;
   private AboutItem aboutItem;
   private BrowseUrlButton contentsItem;
   private JMenu fileMenu;
   private JMenu helpMenu;
   
   /**
    * Label keys by index: 0 Help menu, 1 exit, 2 contents, 3 about, 4 File menu, 5 transfer, 6
    * save. buildMenus and updateText must use the same index for the same item.
    */
   private static final String[] strings = {                           
      xorToString("".toCharArray()),
      xorToString("".toCharArray()),
      xorToString("".toCharArray()),
      xorToString("".toCharArray()),
      xorToString("".toCharArray()),
      xorToString("".toCharArray()),
      xorToString("".toCharArray()),
   };
   
   public FtpMenuBar(FtpAppletController localizer, PropertyFile resources) {
      this.localizer = localizer;
      this.resources = resources;
      // Menus are built in the constructor, so the resources must already be loaded. When the
      // debug flag is clear, a missing key gives the empty string from getString rather than null.
      buildMenus();
   }
   
   public TransferItem getTransferItem() {
      return transferItem;
   }

   private void buildMenus() {
      fileMenu = new JMenu(resources.getString(strings[4]));
      fileMenu.setMnemonic(KeyEvent.VK_F);
      saveItem = new SaveItem(this,localizer,resources.getString(strings[6]));
      saveItem.setMnemonic(KeyEvent.VK_S);
      fileMenu.add(saveItem);
      transferItem = new TransferItem(this,localizer,resources.getString(strings[5]));
      transferItem.setMnemonic(KeyEvent.VK_G);
      fileMenu.add(transferItem);
      exitItem = new ExitItem(this,localizer,resources.getString(strings[1]));
      exitItem.setMnemonic(KeyEvent.VK_E);
      fileMenu.add(exitItem);
      add(fileMenu);
      helpMenu = new JMenu(resources.getString(strings[0]));
      helpMenu.setMnemonic(KeyEvent.VK_H);
      aboutItem = new AboutItem(this,localizer,resources.getString(strings[3]));
      aboutItem.setMnemonic(KeyEvent.VK_A);
      contentsItem = new BrowseUrlButton(this,localizer,resources.getString(strings[2]));
      contentsItem.setMnemonic(KeyEvent.VK_C);
      // Contents is added before About, so it appears first in the Help menu even though About is
      // created first.
      helpMenu.add(contentsItem);
      helpMenu.add(aboutItem);
      add(helpMenu);
   }

   public void actionPerformed(ActionEvent e) {
      // Every event source must be a Command; any other source throws ClassCastException here.
      Command command = (Command) e.getSource();
      command.execute();
   }

   protected void updateText() {
      fileMenu.setText(localizer.translate(strings[4]));
      saveItem.setText(localizer.translate(strings[6]));
      transferItem.setText(localizer.translate(strings[5]));
      exitItem.setText(localizer.translate(strings[1]));
      helpMenu.setText(localizer.translate(strings[0]));
      aboutItem.setText(localizer.translate(strings[3]));
   }

   private static String xorToString(char[] data) {
      for (int i = 0; i < data.length; i++) {
         int key;
         // Each char is XORed in place with one of five keys chosen by its position modulo 5. For
         // example, index 7 uses the same key as index 2. The passed array itself is modified.
         switch (i % 5) {
            case 0:
               key = 122;
               break;
            case 1:
               key = 107;
               break;
            case 2:
               key = 33;
               break;
            case 3:
               key = 41;
               break;
            default:
               key = 47;
               break;
         }
         data[i] = (char) (data[i] ^ key);
      }
      // Interning makes equal results share one String instance.
      return new String(data).intern();
   }
   
}
