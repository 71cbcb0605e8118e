/*
 * Keeps the site manager's sites as the children of one root SettingsStore and saves them to a
 * properties file. The constructor reads keys "0", "1" and so on, each holding a site's name, with
 * that site's settings stored under the prefix "i.". Passwords are decrypted as they are read and
 * encrypted only when written. Adding, removing, refreshing and renaming a site set a shared
 * changed flag, and commit clears it. The tree panel's selection keeps currentNode pointing at the
 * chosen node.
 */
package com.elrorio.ftpapplet.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The sites of the site manager, kept in a file: the children of one root node, each a {@link SettingsStore}.
 * The passwords go to the file through {@link StringCipher}. It is also the model of the site tree; a site's name
 * changes only through {@link #renameNode}.
 */
public class SiteFileTree extends DefaultTreeModel implements FileTree {
   /**
    * The constructor reads this file, and commit overwrites all of it.
    */
   private final File file;
   private final StringCipher cipher = new StringCipher();
   /**
    * This is null while nothing is chosen, and may be the root itself.
    */
   private SettingsStore currentNode;
   /**
    * This stays false after reading the file, is set by every change to the sites, and is cleared
    * only by a commit that succeeds.
    */
   private boolean changed;

   /** Reads the sites of the file, if it exists. */
   public SiteFileTree(File file, String rootName) throws IOException {
      super(new SettingsStore());
      this.file = file;
      getRootNode().setNodeName(rootName);
      if (file.exists()) {
         Properties properties = new Properties();
         InputStream in = new FileInputStream(file);
         try {
            properties.load(in);
         } finally {
            in.close();
         }
         // Reading stops at the first missing index, so indices must run without gaps: with keys
         // 0, 1 and 3, only two sites are read.
         for (int i = 0; properties.getProperty(String.valueOf(i)) != null; i++) {
            SettingsStore site = new SettingsStore();
            site.setNodeName(properties.getProperty(String.valueOf(i)));
            site.load(properties, i + ".");
            // The file holds encrypted passwords, and the sites in the tree hold the decrypted
            // ones.
            site.setPassword(cipher.decrypt(site.getPassword()));
            site.setProxyPassword(cipher.decrypt(site.getProxyPassword()));
            // The site is added directly rather than through insertNodeInto, because no listener
            // can have been registered while the model is still being constructed.
            getRootNode().add(site);
         }
      }
   }

   /** Puts the site under the root at the index (-1: last). */
   public void addNode(SettingsStore node, int index) throws Exception {
      // An index of -1 becomes the child count, so the site is appended: with 3 sites it goes in
      // at index 3. insertNodeInto also tells the JTree to show it.
      insertNodeInto(node, getRootNode(), index < 0 ? getRootNode().getChildCount() : index);
      changed = true;
   }

   /** Takes the site at the index (-1: the node itself) out of the tree. */
   public void removeNode(SettingsStore node, int index) throws Exception {
      // When the index is 0 or more, the node argument is ignored and the child at that index is
      // removed.
      removeNodeFromParent(index < 0 ? node : (SettingsStore) getRootNode().getChildAt(index));
      changed = true;
   }

   /** Makes the site of that path (see {@link #toPath}) the current one. */
   public void selectPath(String path) {
      // The prefix is the root's name plus "/". For example, "Sites/Home" selects the site "Home",
      // and a path without the prefix clears the current node.
      String root = toPath("");
      selectNode(path.startsWith(root) ? findNode(path.substring(root.length())) : null);
   }

   public void selectNode(SettingsStore node) {
      currentNode = node;
   }

   public SettingsStore getCurrentNode() {
      return currentNode;
   }

   public SettingsStore getRootNode() {
      return (SettingsStore) getRoot();
   }

   public Vector getNodes() {
      Vector nodes = new Vector();
      for (int i = 0; i < getRootNode().getChildCount(); i++) {
         nodes.add(getRootNode().getChildAt(i));
      }
      return nodes;
   }

   /** Whether the sites changed since they were read or written. */
   public boolean hasChanges() {
      return changed;
   }

   /** The site of that name, or {@code null}. */
   public SettingsStore findNode(String name) {
      for (int i = 0; i < getRootNode().getChildCount(); i++) {
         SettingsStore site = (SettingsStore) getRootNode().getChildAt(i);
         // Names are compared exactly, including case, and the first site that matches is
         // returned.
         if (site.getNodeName().equals(name)) {
            return site;
         }
      }
      return null;
   }

   /** Marks the site as changed, in the file to come and in the tree. */
   public void refreshNode(SettingsStore node) {
      // nodeChanged makes the tree redraw the site, so a new name shows at once.
      nodeChanged(node);
      changed = true;
   }

   public void deleteNode(SettingsStore node) throws Exception {
      removeNode(node, -1);
      // This keeps currentNode from pointing at a site that is no longer in the tree.
      if (currentNode == node) {
         currentNode = null;
      }
   }

   /**
    * Renames the site at the index, or (-1) the site of the node's name.
    *
    * @throws Exception when there is no such site, or the new name is empty or taken
    */
   public void renameNode(SettingsStore node, int index, String newName) throws Exception {
      // With index -1, only the node's name is used, to find the site to rename.
      SettingsStore site = index < 0 ? findNode(node.getNodeName()) : (SettingsStore) getRootNode().getChildAt(index);
      if (site == null) {
         throw new Exception("There is no site " + node.getNodeName() + ".");
      }
      // exists looks at every site, including the one being renamed, so renaming a site to its
      // current name throws. Only blank names are rejected as empty: " a " is accepted and stored
      // untrimmed.
      if (newName.trim().length() == 0 || exists(newName)) {
         throw new Exception("The name \"" + newName + "\" is empty or taken.");
      }
      site.setNodeName(newName);
      refreshNode(site);
   }

   /** Writes the sites to the file. */
   public void commit() throws Exception {
      Properties properties = new Properties();
      for (int i = 0; i < getRootNode().getChildCount(); i++) {
         // The encrypted passwords are set on a separate SettingsStore built from the site, not on
         // the site in the tree.
         SettingsStore site = new SettingsStore((SettingsStore) getRootNode().getChildAt(i));
         site.setPassword(cipher.encrypt(site.getPassword()));
         site.setProxyPassword(cipher.encrypt(site.getProxyPassword()));
         // The indices written run 0 to n-1 without gaps, so the constructor reads every site
         // back.
         properties.setProperty(String.valueOf(i), site.getNodeName());
         site.store(properties, i + ".");
      }
      // Opening the stream empties an existing file. If store then fails, the exception skips the
      // reset below, so changed stays true.
      OutputStream out = new FileOutputStream(file);
      try {
         properties.store(out, null);
      } finally {
         out.close();
      }
      changed = false;
   }

   /** The path of the site of that name: the root's name, "/", the name. */
   public String toPath(String name) {
      return getRootNode().getNodeName() + "/" + name;
   }

   public boolean exists(String name) {
      return findNode(name) != null;
   }

   /** The tree's own editor changes no name: {@link RenameFocusListener} renames the site. */
   public void valueForPathChanged(TreePath path, Object newValue) {
   }
}
