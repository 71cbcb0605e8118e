/*
 * A BorderLayout panel that stores its own size on every layout pass and, while the package-level
 * highlighted flag is set, draws a two-pixel outline in the list selection colour on top of its
 * children.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel that is outlined while something is dragged over its area (see {@link ResizeDragListener}).
 */
public class HighlightPanel extends JPanel {

    int areaWidth;
    int areaHeight;
    boolean highlightEnabled;
    boolean highlighted;

    public HighlightPanel() {
        super(new BorderLayout());
    }

    @Override
    public void doLayout() {
        super.doLayout();
        areaWidth = getWidth();
        areaHeight = getHeight();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (highlighted) {
            g.setColor(UIManager.getColor("List.selectionBackground"));
            // Drawn after super.paint so children cannot cover it; drawRect spans width+1 pixels,
            // so a 100-wide panel gets rects over x 0–99 and 1–98.
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
        }
    }
}
