/*
 * Declares the tree of stored site settings nodes that the site manager edits. Callers add,
 * remove, rename, delete and find nodes by name, and track the selection. They call commit to
 * persist changes.
 */
package com.elrorio.ftpapplet.gui;

import java.util.Vector;

public interface FileTree {
   void addNode(SettingsStore node, int index)
         throws Exception;

   void removeNode(SettingsStore node, int index)
         throws Exception;

   void selectPath(String path);

   void selectNode(SettingsStore node);

   SettingsStore getCurrentNode();

   SettingsStore getRootNode();

   Vector getNodes();

   boolean hasChanges();

   SettingsStore findNode(String name);

   void refreshNode(SettingsStore node);

   void deleteNode(SettingsStore node) throws Exception;

   void renameNode(SettingsStore node, int index,
         String newName) throws Exception;

   void commit() throws Exception;

   String toPath(String name);

   boolean exists(String name);
}
