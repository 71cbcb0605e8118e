/*
 * Reads a password-change request and keeps only its prompt text.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_USERAUTH_PASSWD_CHANGEREQ: the password has expired.
 */
public class SshMsgUserauthPasswdChangeReq extends Message {

    public static final int TYPE = 60;

    private final String prompt;

    public static Message readFrom(SshReader reader) throws IOException {
        String prompt = reader.readString();
        // The language string is read and dropped so the stream ends past the message.
        reader.readString();
        return new SshMsgUserauthPasswdChangeReq(prompt);
    }

    public SshMsgUserauthPasswdChangeReq(String prompt) {
        super(TYPE);
        this.prompt = prompt;
    }

    /**
     * Returns the prompt read from the message.
     */
    public String getPromt() {
        return prompt;
    }

    public String toString() {
        return "SSH_MSG_USERAUTH_PASSWD_CHANGEREQ " + prompt;
    }
}
