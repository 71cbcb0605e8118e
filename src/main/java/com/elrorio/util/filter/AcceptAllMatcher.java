package com.elrorio.util.filter;

import com.elrorio.filter.Matcher2;

/**
 * Matches every name.
 */
public class AcceptAllMatcher implements Matcher2 {

    public boolean matches(String name) {
        return true;
    }
}
