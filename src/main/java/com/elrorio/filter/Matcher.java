/*
 * Single test a filter applies per name; MatcherFactory produces instances of it from pattern
 * text.
 */
package com.elrorio.filter;

/**
 * Tells whether a file name meets a criterion.
 */
public interface Matcher {

    boolean matches(String name);
}
