/*
 * Extends JTable for a FileBrowserPanel, taking column identifiers and renderers from that panel
 * through its static accessors. The table stretches to fill its viewport only when there is spare
 * room. Otherwise it keeps its preferred width and scrolls horizontally.
 */
package com.elrorio.ftpapplet;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class CustomTable extends JTable {
   final FileBrowserPanel browser;

   CustomTable(FileBrowserPanel browser, TableModel model) {
      super(model);
      this.browser = browser;
   }

   @Override
   public boolean getScrollableTracksViewportWidth() {
      boolean debugEnabled = FtpAppletController.debugEnabled;
      // Auto-resize mode 0 is JTable.AUTO_RESIZE_OFF, so a table with resizing off never tracks
      // the viewport width.
      boolean tracks = this.autoResizeMode != 0;
      if(!debugEnabled) {
         if(tracks) {
            tracks = this.getParent() instanceof JViewport;
            if(debugEnabled) {
               return tracks;
            }

            if(tracks) {
               int width = ((JViewport)this.getParent()).getWidth();
               if(!debugEnabled) {
                  // Example: a 600-pixel viewport and a 450-pixel preferred width give true, so
                  // the table stretches to 600. A 400-pixel viewport gives false, so the table
                  // stays 450 wide and scrolls.
                  tracks = width > this.getPreferredSize().width;
               }

               return tracks;
            }
         }

         tracks = false;
      }

      return tracks;
   }

   @Override
   public TableCellRenderer getCellRenderer(int row, int column) {
      boolean debugEnabled = FtpAppletController.debugEnabled;
      // The column is a view index, so the renderer is chosen by the column's identifier and stays
      // correct after columns are reordered.
      Object identifier = FileBrowserPanel.getTable(this.browser).getColumnModel().getColumn(column).getIdentifier();
      Object value = identifier;
      if(!debugEnabled) {
         value = identifier;
         // With the debug flag clear, a column that has no identifier falls back to JTable's
         // class-based default renderer.
         if(identifier == null) {
            return super.getCellRenderer(row, column);
         }
      }

      boolean result = value.toString().equals(FileBrowserPanel.getNameColumnId(this.browser));
      if(!debugEnabled) {
         if(result) {
            return FileBrowserPanel.getNameRenderer(this.browser);
         }

         result = identifier.toString().equals(FileBrowserPanel.getSizeColumnId(this.browser));
      }

      if(!debugEnabled) {
         if(result) {
            return FileBrowserPanel.getSizeRenderer(this.browser);
         }

         result = identifier.toString().equals(FileBrowserPanel.getDateColumnId(this.browser));
      }

      if(result) {
         return FileBrowserPanel.getDateRenderer(this.browser);
      } else {
         return super.getCellRenderer(row, column);
      }
   }
}
