package com.elrorio.util;

/**
 * The licence gate of the libraries. No licence is installed in this build, so the check
 * fails; only test code of this package passes it.
 */
public class LicenseChecker {

    // set by test code only
    static boolean granted;

    public boolean isValid() {
        return granted;
    }

    public String getMessage() {
        return granted ? "Licence granted for testing." : "No licence is installed.";
    }
}
