/*
 * Carries a failure reply as an exception, keeping the names of the methods that may continue and
 * the partial-success flag taken from the message.
 */
package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;

/**
 * The server answered a request with SSH_MSG_USERAUTH_FAILURE.
 */
public class RequestFailureException extends AuthenticationException {
    private final String[] methods;
    private final boolean partialSuccess;

    public RequestFailureException(SshMsgUserauthFailure failure) {
        // The message embeds the name list through its string form.
        super("Authentication failed; methods that can continue: " + failure.getMethods());
        // The names are taken out at construction, so the exception does not hold on to the
        // message.
        methods = failure.getMethods().getNames();
        partialSuccess = failure.isPartialSuccess();
    }

    /**
     * @return the methods that can continue
     */
    public String[] getMethods() {
        // A copy is returned, so callers cannot change the exception's stored array.
        return methods.clone();
    }

    public boolean isPartialSuccess() {
        return partialSuccess;
    }
}
