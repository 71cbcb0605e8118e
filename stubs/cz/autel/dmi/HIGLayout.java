/*
 * Stand-in for the HIGLayout grid layout, which no package registry serves. Column widths and row heights are given in
 * pixels; 0, or a row or column past the arrays, takes the largest preferred size of the components in it.
 */
package cz.autel.dmi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public class HIGLayout implements LayoutManager2 {

    private final int[] widths;
    private final int[] heights;
    private final Map<Component, HIGConstraints> constraints = new HashMap<Component, HIGConstraints>();

    public HIGLayout(int[] widths, int[] heights) {
        this.widths = widths.clone();
        this.heights = heights.clone();
    }

    public void addLayoutComponent(Component comp, Object constraint) {
        constraints.put(comp, constraint instanceof HIGConstraints ? (HIGConstraints) constraint : new HIGConstraints());
    }

    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, null);
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    /** Sizes of the columns ({@code rows} false) or rows, from the arrays and the components' preferred sizes. */
    private int[] sizes(Container parent, boolean rows) {
        int[] given = rows ? heights : widths;
        int count = given.length;
        for (HIGConstraints c : constraints.values()) {
            count = Math.max(count, rows ? c.row : c.column);
        }
        int[] sizes = new int[count];
        System.arraycopy(given, 0, sizes, 0, given.length);
        for (Component comp : parent.getComponents()) {
            HIGConstraints c = constraints.get(comp);
            if (c == null || !comp.isVisible()) {
                continue;
            }
            int i = (rows ? c.row : c.column) - 1;
            if (i < given.length && given[i] > 0) {
                continue;
            }
            Dimension d = comp.getPreferredSize();
            sizes[i] = Math.max(sizes[i], rows ? d.height : d.width);
        }
        return sizes;
    }

    private static int sum(int[] values, int to) {
        int total = 0;
        for (int i = 0; i < to; i++) {
            total += values[i];
        }
        return total;
    }

    public Dimension preferredLayoutSize(Container parent) {
        int[] cols = sizes(parent, false);
        int[] rows = sizes(parent, true);
        Insets in = parent.getInsets();
        return new Dimension(sum(cols, cols.length) + in.left + in.right, sum(rows, rows.length) + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        int[] cols = sizes(parent, false);
        int[] rows = sizes(parent, true);
        Insets in = parent.getInsets();
        for (Component comp : parent.getComponents()) {
            HIGConstraints c = constraints.get(comp);
            if (c == null) {
                continue;
            }
            int x = in.left + sum(cols, c.column - 1);
            int y = in.top + sum(rows, c.row - 1);
            int w = cols[c.column - 1];
            int h = rows[c.row - 1];
            Dimension d = comp.getPreferredSize();
            String a = c.anchor;
            if (a.indexOf('l') < 0 || a.indexOf('r') < 0) {
                int pw = Math.min(w, d.width);
                if (a.indexOf('r') >= 0) {
                    x += w - pw;
                    w = pw;
                } else if (a.indexOf('l') >= 0) {
                    w = pw;
                }
            }
            if (a.indexOf('t') < 0 || a.indexOf('b') < 0) {
                int ph = Math.min(h, d.height);
                if (a.indexOf('b') >= 0) {
                    y += h - ph;
                    h = ph;
                } else if (a.indexOf('t') >= 0) {
                    h = ph;
                }
            }
            comp.setBounds(x, y, w, h);
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }
}
