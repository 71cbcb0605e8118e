/*
 * Carries no fields, so writing emits only the type byte; SessionChannel sends it to refuse global
 * requests.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;

/**
 * SSH_MSG_REQUEST_FAILURE: a global request is refused.
 */
public class SshMsgRequestFailure extends Message {

    public static final int TYPE = 82;

    public SshMsgRequestFailure() {
        super(TYPE);
    }

    public String toString() {
        return "SSH_MSG_REQUEST_FAILURE";
    }
}
