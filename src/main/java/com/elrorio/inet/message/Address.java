/*
 * Pairs a label with an address, fixed at construction within this package; the label is null when
 * the entry had no text before its brackets.
 */
package com.elrorio.inet.message;

/**
 * One entry of an address list: an optional label (the display name) and the address.
 * @see AddressParser
 */
public class Address {

    private String label;
    private String value;

    Address(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Returns the label, or null if the entry has none.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the address.
     */
    public String getValue() {
        return value;
    }
}
