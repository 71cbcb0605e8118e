package com.elrorio.filter;

/**
 * Makes a {@link Matcher2} from a pattern.
 */
public interface MatcherFactory {

    Matcher2 compile(String pattern) throws PatternException;
}
