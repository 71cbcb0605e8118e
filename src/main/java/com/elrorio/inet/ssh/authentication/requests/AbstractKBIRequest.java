package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractKBIRequest extends AbstractAuthenticationRequest {
    public static final String NAME;
    protected static final String CHARSET_NAME;
    private static final String ERROR_PREFIX;

    static {
        ERROR_PREFIX = decode("");
        NAME = decode("");
        CHARSET_NAME = decode("");
    }

    protected AbstractKBIRequest() {
    }

    protected AbstractKBIRequest(AbstractKBIRequest request) {
        super(request);
    }

    @Override
    protected void onStart() {
        super.onStart();
        session.registerMessage(SshMsgUserauthInfoRequest.TYPE, SshMsgUserauthInfoRequest.class);
    }

    @Override
    protected void execute() throws Exception {
        session.sendMessage(getInitialRequestMessage());

        while (true) {
            Message response = receiveResponse();
            if (response instanceof SshMsgUserauthInfoRequest) {
                session.sendMessage(processServerRequest((SshMsgUserauthInfoRequest) response));
                if (attempts == 0) {
                    if (!RequestLoop.shouldContinue()) {
                        break;
                    }
                    continue;
                }
            }
            assertSuccess(response);
            break;
        }
        // spins while attempts is non-zero
        while (attempts != 0) {
        }
    }

    protected abstract Message processServerRequest(SshMsgUserauthInfoRequest request) throws IOException;

    protected Message getInitialRequestMessage() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        SshString.writeValue(new byte[0], stream);
        SshString.writeValue(new byte[0], stream);

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, stream.toByteArray());
    }

    protected void assertIsInfoRequest(Message message) throws AuthenticationException {
        if (message instanceof SshMsgUserauthInfoRequest) return;

        throw new AuthenticationException(ERROR_PREFIX + message);
    }

    // Decodes a string constant stored in obfuscated form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
