/*
 * Turns pattern text into a Matcher and reports a pattern it cannot compile as PatternException.
 */
package com.elrorio.filter;

/**
 * Makes a {@link Matcher} from a pattern.
 */
public interface MatcherFactory {

    Matcher compile(String pattern) throws PatternException;
}
