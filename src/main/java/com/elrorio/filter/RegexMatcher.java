package com.elrorio.filter;

import java.util.regex.Pattern;

/**
 * Implementation of the <code>Matcher</code> interface that uses a regular expression
 * to determine if a file meets specified criteria.
 */
public class RegexMatcher implements Matcher {

    private final Pattern pattern;
    private static final String PREFIX;

    // decodes the prefix used by toString
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        PREFIX = new String(chars).intern();
    }

    public RegexMatcher(Pattern pattern) {
        this.pattern = pattern;
    }

    public boolean matches(String filename) {
        return pattern.matcher(filename).matches();
    }

    public String toString() {
        return PREFIX + pattern + '}';
    }
}
