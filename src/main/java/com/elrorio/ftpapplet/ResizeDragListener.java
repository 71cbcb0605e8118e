/*
 * Sets or clears a HighlightPanel's highlight while the mouse is dragged, repainting only when the
 * highlighted flag actually changes.
 */
package com.elrorio.ftpapplet;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class ResizeDragListener extends MouseMotionAdapter {
  final HighlightPanel panel;

  public ResizeDragListener(HighlightPanel panel){
    this.panel = panel;
  }

  @Override
  public void mouseDragged(MouseEvent event){
    Point point = event.getPoint();

    // Bounds are strict on both sides: with areaWidth 100, x = 0 and x = 100 count as outside.
    // Outside points, or disabled highlighting, fall through to clearing.
    if(point.x < panel.areaWidth
        && point.y < panel.areaHeight
        && point.x > 0
        && point.y > 0){
      if(panel.highlightEnabled == true){
        if(panel.highlighted == true){
          return;
        } else {
          panel.highlighted = true;
          panel.repaint();
          return;
        }
      }
    }

    if(panel.highlighted == true){
      panel.highlighted = false;
      panel.repaint();
    }
  }
}
