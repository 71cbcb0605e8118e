/*
 * Wraps an editable JTree showing a SiteFileTree, with one node chosen at a time. Its own
 * valueChanged keeps the model's current node in step with the selection. Other selection
 * listeners attach straight to the inner JTree. State listeners are kept in a list and are
 * disabled through onRootSelected.
 */
package com.elrorio.ftpapplet.gui;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree of the site manager: the root and the sites of a {@link SiteFileTree}, one chosen at a time, renamed in
 * place (F2 or a slow second click). Choosing the root, or losing the chosen site, tells the state listeners.
 */
public class SiteTreePanel extends JPanel implements TreeSelectionListener {
   private final JTree tree;
   private final SiteFileTree fileTree;
   private final Vector<ToolbarStateListener> stateListeners = new Vector<ToolbarStateListener>();

   public SiteTreePanel(SiteFileTree fileTree) {
      super(new BorderLayout());
      this.fileTree = fileTree;
      tree = new JTree(fileTree);
      tree.setEditable(true);
      // With single selection, the model's current node is always exactly one node or none.
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      // The cast assumes the tree's default renderer is a DefaultTreeCellRenderer.
      tree.setCellEditor(new SiteTreeCellEditor(this, tree, (DefaultTreeCellRenderer) tree.getCellRenderer()));
      tree.addTreeSelectionListener(this);
      // This extra listener receives the panel so it can call onRootSelected.
      tree.addTreeSelectionListener(new RootSelectionListener(this));
      add(new JScrollPane(tree), BorderLayout.CENTER);
   }

   public void addTreeSelectionListener(TreeSelectionListener listener) {
      tree.addTreeSelectionListener(listener);
   }

   public void addStateListener(ToolbarStateListener listener) {
      stateListeners.add(listener);
   }

   /** Chooses the node (the root or a site) in the tree. */
   public void selectSite(SettingsStore node) {
      // getPath gives the nodes from the root down to this node, so the node must belong to this
      // panel's model.
      tree.setSelectionPath(new TreePath(node.getPath()));
   }

   /** Keeps the store's current node on the chosen one. */
   public void valueChanged(TreeSelectionEvent e) {
      // When the event reports its path as removed, as when the chosen site is deleted, no node is
      // current.
      fileTree.selectNode(e.isAddedPath() ? (SettingsStore) e.getPath().getLastPathComponent() : null);
   }

   static JTree getTree(SiteTreePanel panel) {
      return panel.tree;
   }

   static FileTree getFileTree(SiteTreePanel panel) {
      return panel.fileTree;
   }

   static void onRootSelected(SiteTreePanel panel) {
      for (ToolbarStateListener listener : panel.stateListeners) {
         // Every state listener is told to disable, in the order they were added.
         listener.disable();
      }
   }
}
