/*
 * Listing entry kinds; of decodes a wire code by its ordinal.
 */
package com.elrorio.inet.remote.protocol;

/**
 * Kind of a listing entry; its ordinal is its wire code.
 */
public enum BundleType {

    FILE,
    DIRECTORY,
    LINK;

    public static BundleType of(int code) {
        // A code outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return values()[code];
    }
}
