/*
 * A modal dialog built around a SiteFileTree read from the controller's site file. Selecting in
 * the tree panel drives the site panel and the listeners that enable and disable buttons. Each
 * button's listener calls one of the static methods here, which act only on a chosen site that is
 * not the root and then write the whole file. Errors are shown in a message box instead of being
 * thrown.
 */
package com.elrorio.ftpapplet.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.SiteSettingsPanel;

/**
 * The site manager: the site tree beside the site panel, and the buttons. New adds a site, Edit saves the panel
 * into the chosen site, Delete removes it (each writes the site file); Open hands the chosen site to the
 * controller and logs in to it. Enter runs the focused button.
 */
public class SiteManagerDialog extends JDialog {
   private final FtpAppletController controller;
   private final SiteFileTree fileTree;
   private final SiteTreePanel treePanel;
   private final SiteSettingsPanel sitePanel;
   /**
    * This single key listener is added to every button by createButton.
    */
   private final KeyShortcutAdapter shortcuts = new KeyShortcutAdapter(this, null);
   private final JButton openButton;
   private final JButton editButton;
   private final JButton newButton;
   private final JButton deleteButton;
   private final JButton helpButton;
   private final JButton closeButton;

   /** Reads the controller's site file and builds the dialog, the root of the tree chosen. */
   public SiteManagerDialog(FtpAppletController controller) throws IOException {
      // The third argument makes the dialog modal.
      super(controller.getOwnerFrame(), controller.getText("Site manager"), true);
      this.controller = controller;
      // If the site file cannot be read, the IOException escapes and no dialog is built.
      fileTree = new SiteFileTree(controller.getSiteFile(), controller.getText("Sites"));
      treePanel = new SiteTreePanel(fileTree);
      // In BorderLayout's WEST area only the preferred width counts; the height follows the
      // dialog.
      treePanel.setPreferredSize(new Dimension(200, 0));
      sitePanel = new SiteSettingsPanel(controller, true, this, 440);
      // The site panel reports site changes to the file tree.
      sitePanel.setSiteListener(fileTree);
      treePanel.addTreeSelectionListener(sitePanel.getTreeSelectionListener());
      treePanel.addTreeSelectionListener(new TreeSelectionEnabler(this));
      treePanel.addStateListener(new ToolbarDisabler(this));
      treePanel.addStateListener(sitePanel.getTreeNodeHandler());
      openButton = createButton("Open", new OpenActionListener(this));
      editButton = createButton("Edit", new EditActionListener(this));
      newButton = createButton("New", new NewActionListener(this));
      deleteButton = createButton("Delete", new DeleteActionListener(this));
      helpButton = createButton("Help", new HelpActionListener(this));
      closeButton = createButton("Close", new CloseActionListener(this));
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(openButton);
      buttons.add(editButton);
      buttons.add(newButton);
      buttons.add(deleteButton);
      buttons.add(helpButton);
      buttons.add(closeButton);
      getContentPane().add(treePanel, BorderLayout.WEST);
      getContentPane().add(sitePanel, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      // The dialog opens with the root chosen, so Open, Edit and Delete do nothing until a site is
      // picked.
      treePanel.selectSite(fileTree.getRootNode());
      pack();
      setLocationRelativeTo(controller.getParentWindow());
   }

   private JButton createButton(String text, ActionListener listener) {
      // The English text passed in is the key that the controller translates.
      JButton button = new JButton(controller.getText(text));
      button.addActionListener(listener);
      button.addKeyListener(shortcuts);
      return button;
   }

   /** The chosen site, or {@code null} while the root or nothing is chosen. */
   private SettingsStore getSelectedSite() {
      SettingsStore site = fileTree.getCurrentNode();
      // Leaving out the root means no action ever saves into, opens or deletes the root node.
      return site == null || site.isRoot() ? null : site;
   }

   /** Writes the site file; an error is shown. */
   private void commit() {
      try {
         fileTree.commit();
      } catch (Exception e) {
         // A failed write leaves the tree's changed flag set; the user only sees the message.
         JOptionPane.showMessageDialog(this, e.getMessage());
      }
   }

   static void openSelected(SiteManagerDialog dialog) {
      SettingsStore site = dialog.getSelectedSite();
      if (site != null) {
         // The settings are handed over before the dialog is disposed and the session started, so
         // the session uses the chosen site.
         dialog.controller.setSettings(site);
         dialog.dispose();
         dialog.controller.startSession();
      }
   }

   static void closeDialog(SiteManagerDialog dialog) {
      dialog.dispose();
   }

   static void showHelp(SiteManagerDialog dialog) {
      JOptionPane.showMessageDialog(dialog, dialog.controller.getText("New adds a site and Edit saves the form into"
            + " the chosen site; F2 renames it. Open logs in to the chosen site."));
   }

   static void editSelected(SiteManagerDialog dialog) {
      SettingsStore site = dialog.getSelectedSite();
      if (site != null) {
         dialog.sitePanel.saveSite();
         // refreshNode marks the file as changed and redraws the site's name before the whole file
         // is written.
         dialog.fileTree.refreshNode(site);
         dialog.commit();
      }
   }

   static void createNew(SiteManagerDialog dialog) {
      String name = dialog.controller.getText("New site");
      // Numbering starts at 2: if "New site" and "New site 2" exist, the new site is named "New
      // site 3".
      for (int i = 2; dialog.fileTree.exists(name); i++) {
         name = dialog.controller.getText("New site") + " " + i;
      }
      SettingsStore site = new SettingsStore();
      site.setNodeName(name);
      try {
         dialog.fileTree.addNode(site, -1);
      } catch (Exception e) {
         JOptionPane.showMessageDialog(dialog, e.getMessage());
         return;
      }
      dialog.commit();
      // The new site is chosen and the host field focused even if the commit above showed an
      // error.
      dialog.treePanel.selectSite(site);
      dialog.sitePanel.focusHostField();
   }

   static void deleteSelected(SiteManagerDialog dialog) {
      SettingsStore site = dialog.getSelectedSite();
      if (site != null) {
         try {
            // deleteNode also clears the current node, so the next action finds no site chosen.
            dialog.fileTree.deleteNode(site);
         } catch (Exception e) {
            JOptionPane.showMessageDialog(dialog, e.getMessage());
            return;
         }
         dialog.commit();
      }
   }

   /**
    * These static accessors give package code the private buttons.
    */
   static JButton getOpenButton(SiteManagerDialog dialog) {
      return dialog.openButton;
   }

   static JButton getCloseButton(SiteManagerDialog dialog) {
      return dialog.closeButton;
   }

   static JButton getHelpButton(SiteManagerDialog dialog) {
      return dialog.helpButton;
   }

   static JButton getEditButton(SiteManagerDialog dialog) {
      return dialog.editButton;
   }

   static JButton getNewButton(SiteManagerDialog dialog) {
      return dialog.newButton;
   }

   static JButton getDeleteButton(SiteManagerDialog dialog) {
      return dialog.deleteButton;
   }
}
