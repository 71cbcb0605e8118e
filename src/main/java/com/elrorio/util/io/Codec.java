/*
 * A pair of binary read and write operations for one value type T.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes values of one type in a binary form.
 */
public interface Codec<T> {

    T readFrom(InputStream in) throws IOException;

    void writeTo(T value, OutputStream out) throws IOException;
}
