/*
 * Wraps one InputStream and reads SSH payload values from it one at a time, each call consuming
 * the next field. Callers must therefore call the methods in the message's field order. Text
 * strings are always decoded as UTF-8, while SFTP packets choose their encoding per call.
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
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads the SSH data types of a message payload.
 */
public class SshReader {
    /**
     * The charset is fixed, so no reader method takes an encoding argument.
     */
    private static final String CHARSET = "UTF-8";

    private final InputStream in;

    public SshReader(InputStream in) {
        Assert.notNull(in);
        this.in = in;
    }

    /**
     * The single byte comes back as an int.
     */
    public int readByte() throws IOException {
        return SshByte.readIntFrom(in);
    }

    public boolean readBoolean() throws IOException {
        return SshBoolean.readBooleanFrom(in);
    }

    /**
     * A uint32 is returned as a long, so the full range up to 4294967295 stays non-negative.
     */
    public long readUint32() throws IOException {
        return SshUint32.readLongFrom(in);
    }

    /**
     * Raw bytes are for binary string fields such as key blobs; readString decodes the same wire
     * form as UTF-8 text.
     */
    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(in);
    }

    public String readString() throws IOException {
        return SshString.readValue(in, CHARSET);
    }

    public BigInteger readMpint() throws IOException {
        return SshMpint.readValue(in);
    }

    public SshNameList readNameList() throws IOException {
        return SshNameList.readFrom(in);
    }
}
