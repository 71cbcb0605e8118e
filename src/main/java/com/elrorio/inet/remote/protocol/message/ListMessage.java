/*
 * Carries an ordered list of Bundle entries; the constructor stores the given list reference as
 * is, so later changes to that list show through this message.
 */
package com.elrorio.inet.remote.protocol.message;

import com.elrorio.inet.remote.protocol.Bundle;

import java.util.List;

/**
 * A listing: its entries in order, wire id 13.
 */
public class ListMessage extends Message {

    public final List<Bundle> bundles;

    public ListMessage(List<Bundle> bundles) {
        this.bundles = bundles;
    }
}
