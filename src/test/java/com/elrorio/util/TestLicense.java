/*
 * Sets LicenseChecker's static flag so that code behind the licence gate runs in tests.
 */
package com.elrorio.util;

/**
 * Test helper: passes the licence gate of {@link LicenseChecker} for the tests and examples.
 */
public final class TestLicense {

    private TestLicense() {
    }

    public static void grant() {
        LicenseChecker.granted = true;
    }
}
