/*
 * Carries one Bundle as a message, in a final field fixed at construction.
 */
package com.elrorio.inet.remote.protocol.message;

import com.elrorio.inet.remote.protocol.Bundle;

/**
 * One listing entry, wire id 9.
 */
public class BundleMessage extends Message {

    public final Bundle bundle;

    public BundleMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
