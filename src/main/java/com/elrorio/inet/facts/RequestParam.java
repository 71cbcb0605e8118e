/*
 * A serializable name and value pair for a request form. A flag records whether the pair is
 * already URL-encoded, so that it is not encoded twice.
 */
package com.elrorio.inet.facts;

import java.io.Serializable;

/**
 * One form entry of a request: a name and a value, URL-encoded when the request is built
 * unless they are encoded already.
 */
public class RequestParam implements Serializable {

    private String name;
    private String value;
    /**
     * When true, the name and value are used as given. Encoding them again would turn each '%'
     * into "%25".
     */
    private boolean encoded;

    public RequestParam(String name, String value) {
        // By default the pair is taken as plain text, to be encoded when the request is built.
        this(name, value, false);
    }

    /**
     * @param encoded true if name and value are URL-encoded already
     */
    public RequestParam(String name, String value, boolean encoded) {
        this.name = name;
        this.value = value;
        this.encoded = encoded;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isEncoded() {
        return encoded;
    }
}
