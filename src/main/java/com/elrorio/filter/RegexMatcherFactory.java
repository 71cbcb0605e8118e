package com.elrorio.filter;

import java.util.regex.Pattern;

/**
 * An implementation of {@link MatcherFactory} that will generate a <code>{@link Matcher}</code>
 * which can test a filename against a regular expression.
 */
public class RegexMatcherFactory implements MatcherFactory {
    private int flags;
    public static boolean verbose = false;

    public RegexMatcherFactory(int flags) {
        this.flags = flags;
    }

    public RegexMatcherFactory() {
        this(0);
    }

    public Matcher compile(String pattern) throws PatternException {
        try {
            return new RegexMatcher(Pattern.compile(pattern, flags));
        } catch (Exception ex) {
            throw new PatternException(ex);
        }
    }

    public RegexMatcherFactory caseInsensitive() {
        flags |= Pattern.CASE_INSENSITIVE;
        return this;
    }
}
