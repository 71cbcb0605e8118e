package com.elrorio.ftpapplet;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.AbstractBorder;

/**
 * Implements a rounded border for the receiver to
 * use when painting itself.
 */
class RoundedBorder extends AbstractBorder {

    final PathTextField owner;

    /**
     * Instantiates a new rounded border.
     * @param owner PathTextField the field this border belongs to.
     */
    private RoundedBorder(PathTextField owner) {
        super();
        this.owner = owner;
    }

    /**
     * How does the border paint itself to the supplied 
     * graphics instance?
     * @param c Component the component to draw the border on.
     * @param g Graphics the graphics instance to use.
     * @param x int the X-coordinate for the border.
     * @param y int the Y-coordinate for the border.
     * @param width int the width of the painting region. 
     * @param height int the height of the painting region. 
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.translate(x, y);
        g.setColor(c.getBackground().darker());
        g.drawRoundRect(0, 0, width - 2, height - 2, 8, 8);

        g.translate(-x, -y);
    }

    /** Is the background color filled by painting this border? */
    @Override
    public boolean isBorderOpaque() {
        return false;
    }

    RoundedBorder(PathTextField owner, Placeholder access) {
        this(owner);
    }
}
