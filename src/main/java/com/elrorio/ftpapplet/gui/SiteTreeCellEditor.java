/*
 * Edits a site name in the tree with a text field whose focus listener handles the rename, since
 * the model's valueForPathChanged ignores edited values. Editing is set to start on one click
 * instead of the default click count.
 */
package com.elrorio.ftpapplet.gui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

/** Edits a site's name in the tree; {@link RenameFocusListener} renames the site when the field loses the focus. */
class SiteTreeCellEditor extends DefaultTreeCellEditor {
   /**
    * This field is package-visible and holds the panel the editor belongs to.
    */
   SiteTreePanel treePanel;

   SiteTreeCellEditor(SiteTreePanel treePanel, JTree tree, DefaultTreeCellRenderer renderer) {
      super(tree, renderer);
      this.treePanel = treePanel;
   }

   @Override
   protected TreeCellEditor createTreeCellEditor() {
      DefaultTextField field = new DefaultTextField(UIManager.getBorder("Tree.editorBorder"));
      field.addFocusListener(new RenameFocusListener(this));
      DefaultCellEditor editor = new DefaultCellEditor(field);
      // Editing starts on a single click. DefaultTreeCellEditor still applies its own delay when
      // the clicked node is already selected.
      editor.setClickCountToStart(1);
      return editor;
   }
}
