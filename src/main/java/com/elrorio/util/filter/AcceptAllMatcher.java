/*
 * A Matcher that accepts any name it is given, null included.
 */
package com.elrorio.util.filter;

import com.elrorio.filter.Matcher;

/**
 * Matches every name.
 */
public class AcceptAllMatcher implements Matcher {

    public boolean matches(String name) {
        return true;
    }
}
