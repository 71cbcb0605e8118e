/*
 * An immutable pair of a look-and-feel name and an Alloy-theme flag; both are fixed in the
 * constructor and only read back through the getters.
 */
package com.elrorio.ftpapplet;

/** A look and feel to install: its name and whether it is an Alloy theme. */
class LookAndFeelSpec {

    private String lookAndFeelName;
    private boolean alloyTheme;

    LookAndFeelSpec(String lookAndFeelName, boolean alloyTheme) {
        this.lookAndFeelName = lookAndFeelName;
        this.alloyTheme = alloyTheme;
    }

    String getLookAndFeelName() {
        return lookAndFeelName;
    }

    boolean isAlloyTheme() {
        return alloyTheme;
    }
}
