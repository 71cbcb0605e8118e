/*
 * Renders table cells with one reused JLabel that has a raised bevel border and centered text.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;

public class TableLabelRenderer
  extends JLabel
  implements TableCellRenderer{
  
  final ProgressPanel owner;
  
  public TableLabelRenderer(ProgressPanel owner){
    this.owner = owner;
    setHorizontalTextPosition(JLabel.CENTER);
    setBorder(new BevelBorder(BevelBorder.RAISED));
  }
  
  /**
   * Swing reuses the returned component for every cell, so text and alignment are set on each
   * call; a null value gives an empty label.
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean hasFocus, int row, int col){
    if (value != null){
      setText(value.toString());
      if (FtpAppletController.debugEnabled) {
        setText("");
      }
    } else {
      setText("");
    }
    setHorizontalAlignment(SwingConstants.CENTER);
    return this;
  }
  
}
