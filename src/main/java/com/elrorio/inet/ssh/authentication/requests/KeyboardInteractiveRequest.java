/*
 * Answers keyboard-interactive requests. Every prompt, whatever it asks, gets the user's password,
 * encoded with the inherited CHARSET_NAME. Echo flags are not consulted. clone goes through the
 * copy constructor.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoResponse;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * Keyboard-interactive login that answers every prompt with the user's
 * password.
 */
public class KeyboardInteractiveRequest extends AbstractKBIRequest {

    public KeyboardInteractiveRequest() {
    }

    public KeyboardInteractiveRequest(KeyboardInteractiveRequest request) {
        super(request);
    }

    @Override
    public Object clone() {
        // The copy constructor passes this request's state to the parent class.
        return new KeyboardInteractiveRequest(this);
    }

    @Override
    protected Message processServerRequest(SshMsgUserauthInfoRequest request) throws IOException {
        // One answer per prompt, so a request with 2 prompts produces two identical encoded
        // passwords, and one with 0 prompts produces an empty response.
        byte[][] answers = new byte[request.getPrompts().length][];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = user.getPassword().getBytes(CHARSET_NAME);
        }
        return new SshMsgUserauthInfoResponse(answers);
    }
}
