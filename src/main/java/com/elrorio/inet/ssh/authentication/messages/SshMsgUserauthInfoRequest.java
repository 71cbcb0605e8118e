/*
 * Parses a keyboard-interactive request: a name, an instruction, a discarded language string, then
 * a count of prompt and echo-flag pairs. Prompts and flags are kept in parallel arrays, so
 * echos[i] belongs to prompts[i]. Getters return copies.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_USERAUTH_INFO_REQUEST (keyboard-interactive): name, instruction
 * and the prompts with their echo flags.
 */
public class SshMsgUserauthInfoRequest extends Message {

    public static final int TYPE = 60;

    private final String name;
    private final String instruction;
    private final String[] prompts;
    private final boolean[] echos;

    public static Message readFrom(SshReader reader) throws IOException {
        String name = reader.readString();
        String instruction = reader.readString();
        // The language tag is read only to reach the count that follows it.
        reader.readString();
        // Casting a uint32 to int makes large values negative; 0xFFFFFFFF becomes -1 and fails the
        // check. The cap of 256 bounds the arrays allocated from the count.
        int count = (int) reader.readUint32();
        if (count < 0 || count > 256) throw new IOException("Too many prompts: " + count);
        String[] prompts = new String[count];
        boolean[] echos = new boolean[count];
        // Each prompt is followed right away by its echo flag, so the two reads must stay paired
        // in this order.
        for (int i = 0; i < count; i++) {
            prompts[i] = reader.readString();
            echos[i] = reader.readBoolean();
        }
        return new SshMsgUserauthInfoRequest(name, instruction, prompts, echos);
    }

    public SshMsgUserauthInfoRequest(String name, String instruction, String[] prompts, boolean[] echos) {
        super(TYPE);
        this.name = name;
        this.instruction = instruction;
        this.prompts = prompts;
        this.echos = echos;
    }

    public String getName() {
        return name;
    }

    public String getInstruction() {
        return instruction;
    }

    /**
     * Copies keep callers from changing the stored arrays.
     */
    public String[] getPrompts() {
        return prompts.clone();
    }

    public boolean[] getEchos() {
        return echos.clone();
    }

    public String toString() {
        return "SSH_MSG_USERAUTH_INFO_REQUEST " + name + " " + prompts.length;
    }
}
