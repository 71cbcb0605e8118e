/*
 * Reads the failure reply. It carries a name list of the methods that may continue and a flag
 * saying whether the last step partly succeeded.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshNameList;

import java.io.IOException;

/**
 * SSH_MSG_USERAUTH_FAILURE: the methods that can continue and the partial
 * success flag.
 */
public class SshMsgUserauthFailure extends Message {

    public static final int TYPE = 51;

    private final SshNameList methods;
    private final boolean partialSuccess;

    public static Message readFrom(SshReader reader) throws IOException {
        // Java evaluates arguments from left to right, so the name list is read before the
        // boolean, which matches their order on the wire.
        return new SshMsgUserauthFailure(reader.readNameList(), reader.readBoolean());
    }

    public SshMsgUserauthFailure(SshNameList methods, boolean partialSuccess) {
        super(TYPE);
        this.methods = methods;
        this.partialSuccess = partialSuccess;
    }

    public SshNameList getMethods() {
        return methods;
    }

    public boolean isPartialSuccess() {
        return partialSuccess;
    }

    public String toString() {
        // The flag adds a suffix only when it is set, for example "SSH_MSG_USERAUTH_FAILURE
        // password partial success".
        return "SSH_MSG_USERAUTH_FAILURE " + methods + (partialSuccess ? " partial success" : "");
    }
}
