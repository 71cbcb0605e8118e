/*
 * Scans the list once, tracking quote and angle-bracket state, and cuts an entry at each comma
 * outside both. Each entry then splits into label and address at its last pair of angle brackets.
 */
package com.elrorio.inet.message;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Splits an address list such as <code>"Ann" &lt;ann@example.org&gt;, bob@example.org</code>
 * into its entries. Commas inside quotes or angle brackets do not split.
 */
public class AddressParser {

    private Vector entries = new Vector();

    public AddressParser(String list) {
        int start = 0;
        boolean quoted = false;
        boolean bracket = false;
        for (int i = 0; i <= list.length(); i++) {
            // A comma is assumed past the end, so the last entry is flushed without needing a
            // trailing comma.
            char c = i < list.length() ? list.charAt(i) : ',';
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '<' && !quoted) {
                bracket = true;
            } else if (c == '>' && !quoted) {
                bracket = false;
            } else if (c == ',' && !quoted && !bracket) {
                // min keeps the substring end inside the string when i is the index past the end.
                add(list.substring(start, Math.min(i, list.length())).trim());
                start = i + 1;
            }
        }
    }

    private void add(String entry) {
        // Empty entries, such as the ones from a,,b or from a trailing comma, are skipped.
        if (entry.length() == 0) {
            return;
        }
        int open = entry.lastIndexOf('<');
        int close = entry.lastIndexOf('>');
        // For example, "Ann" <ann@x> gives the label "Ann", quotes kept, and the address ann@x;
        // without brackets the whole entry is the address.
        if (open != -1 && close > open) {
            String label = entry.substring(0, open).trim();
            entries.addElement(new Address(label.length() == 0 ? null : label, entry.substring(open + 1, close).trim()));
        } else {
            entries.addElement(new Address(null, entry));
        }
    }

    /**
     * Returns the entries, as {@link Address}, in the order of the list.
     */
    public Enumeration elements() {
        return entries.elements();
    }
}
