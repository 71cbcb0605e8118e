/*
 * Stand-in for the Alloy look and feel, which no package registry serves. It is Swing's own Metal look and feel under the
 * name the frame installs; the properties the frame sets are kept, nothing reads them.
 */
package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {

    private static final Properties PROPERTIES = new Properties();

    public static void setProperty(String key, String value) {
        PROPERTIES.setProperty(key, value);
    }
}
