/*
 * Tokenizes a string with StringTokenizer and copies the tokens into an array.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class Strings {

    private Strings() {
    }

    /**
     * Splits <code>s</code> at each of the characters of <code>delimiters</code>, as
     * <code>StringTokenizer</code> does; the delimiters are tokens too when <code>returnDelimiters</code> is set.
     */
    public static String[] split(String s, String delimiters, boolean returnDelimiters) {
        // Adjacent delimiters give no empty tokens: "a,,b" split at "," gives two tokens, or four
        // ("a", ",", ",", "b") when delimiters are returned. An empty string gives an empty array.
        StringTokenizer tokenizer = new StringTokenizer(s, delimiters, returnDelimiters);
        List<String> tokens = new ArrayList<String>();
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens.toArray(new String[tokens.size()]);
    }
}
