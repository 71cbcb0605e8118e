/*
 * Parses hex colour text into a Color, or null.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;

/** Reads colours given as hexadecimal RGB ("RRGGBB", "#RRGGBB"). */
public class ColorFactory {

    /** The colour, or {@code null} (the look and feel's own) when the text is no colour. */
    public static Color parseColor(String text) {
        try {
            // Color.decode is given a leading '#', added when it is absent: "ff8000" becomes
            // "#ff8000", which is red 255, green 128, blue 0. The text must not be null.
            return Color.decode(text.startsWith("#") ? text : "#" + text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
