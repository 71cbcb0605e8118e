/*
 * Mirrors SshReader for output. It wraps one OutputStream and writes SSH payload values in the
 * order the methods are called, so callers must follow the message's field order. Text strings are
 * always encoded as UTF-8, and write adds bytes with no framing at all.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Writes the SSH data types of a message payload.
 */
public class SshWriter {
    /**
     * The fixed charset keeps the encoding in step with SshReader's.
     */
    private static final String CHARSET = "UTF-8";

    private final OutputStream out;

    public SshWriter(OutputStream out) {
        Assert.notNull(out);
        this.out = out;
    }

    public void writeByte(int value) throws IOException {
        SshByte.writeIntTo(value, out);
    }

    public void writeBoolean(boolean value) throws IOException {
        SshBoolean.writeBooleanTo(value, out);
    }

    /**
     * A long carries a uint32 so that values above 2147483647 can be passed without sign tricks.
     */
    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, out);
    }

    /**
     * This overload writes bytes as given; the String overload below first encodes them as UTF-8.
     */
    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, out);
    }

    public void writeString(String value) throws IOException {
        SshString.writeValue(value, CHARSET, out);
    }

    public void writeMpint(BigInteger value) throws IOException {
        SshMpint.writeValue(value, out);
    }

    public void writeNameList(SshNameList value) throws IOException {
        // The name list serialises itself; a null value throws NullPointerException here.
        value.writeTo(out);
    }

    /**
     * Unlike writeString, no length prefix is added, so the bytes must already be a complete
     * encoded field sequence, as SshMsgUserauthRequest's method data is.
     */
    public void write(byte[] data) throws IOException {
        out.write(data);
    }
}
