/*
 * An immutable name and value pair, with four shared constants for the predefined values.
 */
package com.elrorio.inet.cookie;

/**
 * The name and value of a cookie. The predefined pairs have no name: the codec
 * writes them as their value alone.
 */
public class CookiePair {

    /**
     * equals is not overridden, so a new pair with the same name and value does not equal these
     * constants; compare by reference or by getValue.
     */
    public static final CookiePair PREDEFINED_FIRST = new CookiePair("", "Strict");
    public static final CookiePair PREDEFINED_SECOND = new CookiePair("", "Lax");
    public static final CookiePair PREDEFINED_THIRD = new CookiePair("", "None");
    public static final CookiePair PREDEFINED_FOURTH = new CookiePair("", "Unspecified");

    private final String name;
    private final String value;

    public CookiePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
