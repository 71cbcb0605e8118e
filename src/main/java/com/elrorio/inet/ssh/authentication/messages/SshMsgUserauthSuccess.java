/*
 * Represents the success reply, which has no payload. Reading one therefore consumes nothing after
 * the type.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

/**
 * SSH_MSG_USERAUTH_SUCCESS.
 */
public class SshMsgUserauthSuccess extends Message {

    public static final int TYPE = 52;

    /**
     * Nothing follows the type, so the reader is never touched.
     */
    public static Message readFrom(SshReader reader) {
        return new SshMsgUserauthSuccess();
    }

    public SshMsgUserauthSuccess() {
        super(TYPE);
    }

    public String toString() {
        return "SSH_MSG_USERAUTH_SUCCESS";
    }
}
