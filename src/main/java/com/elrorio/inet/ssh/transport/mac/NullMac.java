/*
 * A javax.crypto.Mac whose engine ignores keys and input, reports a length of 0 and finishes every
 * computation with a zero-length array.
 */
package com.elrorio.inet.ssh.transport.mac;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;

/**
 * The "none" MAC: its value is empty.
 */
public class NullMac extends Mac {

    public NullMac() {
        super(new NullMacSpi(), null, "none");
        try {
            // Mac refuses update and doFinal until it is initialised, so init runs here; any
            // checked exception it throws becomes an IllegalStateException.
            init(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class NullMacSpi extends MacSpi {
        protected int engineGetMacLength() {
            return 0;
        }

        protected void engineInit(Key key, AlgorithmParameterSpec params) {
        }

        protected void engineUpdate(byte input) {
        }

        protected void engineUpdate(byte[] input, int offset, int length) {
        }

        protected byte[] engineDoFinal() {
            return new byte[0];
        }

        protected void engineReset() {
        }
    }
}
