/*
 * Reads a banner message and keeps its text, and nothing is written from it.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_USERAUTH_BANNER: a message for the user.
 */
public class SshMsgUserauthBanner extends Message {

    public static final int TYPE = 53;

    private final String message;

    public static Message readFrom(SshReader reader) throws IOException {
        String message = reader.readString();
        // The second string, the language tag, is read only to move the stream past it, and is
        // then dropped.
        reader.readString();
        return new SshMsgUserauthBanner(message);
    }

    public SshMsgUserauthBanner(String message) {
        super(TYPE);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The banner text prints after the message name.
     */
    public String toString() {
        return "SSH_MSG_USERAUTH_BANNER " + message;
    }
}
