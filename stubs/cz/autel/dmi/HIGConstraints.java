/*
 * Stand-in for the HIGLayout library's constraints, which no package registry serves: the cell (row, column, both from 1)
 * a component takes in a HIGLayout and how it sits there. Only what MessageDialog calls.
 */
package cz.autel.dmi;

public class HIGConstraints implements Cloneable {

    int row = 1;
    int column = 1;
    /** Sides the component keeps to ("l", "r", "t", "b"); none of a pair: the component fills that way. */
    String anchor = "";

    /** Cell at row {@code row}, column {@code column}, filling it. */
    public HIGConstraints rc(int row, int column) {
        return rc(row, column, "");
    }

    /** Cell at row {@code row}, column {@code column}, kept to the sides named in {@code anchor}. */
    public HIGConstraints rc(int row, int column, String anchor) {
        HIGConstraints copy = new HIGConstraints();
        copy.row = row;
        copy.column = column;
        copy.anchor = anchor == null ? "" : anchor;
        return copy;
    }
}
