package com.elrorio.filter;

/**
 * Tells whether a file name meets a criterion.
 */
public interface Matcher2 {

    boolean matches(String name);
}
