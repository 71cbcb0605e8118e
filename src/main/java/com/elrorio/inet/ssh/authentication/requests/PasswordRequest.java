package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPasswdChangeReq;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PasswordRequest extends AbstractAuthenticationRequest {
    public static final String NAME;
    private static final String charsetName;

    static {
        NAME = decode("");
        charsetName = decode("");
    }

    public PasswordRequest() {
    }

    public PasswordRequest(PasswordRequest request) {
        super(request);
    }

    @Override
    public Object clone() {
        return new PasswordRequest(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        session.registerMessage(SshMsgUserauthPasswdChangeReq.TYPE, SshMsgUserauthPasswdChangeReq.class);
    }

    @Override
    protected void execute() throws Exception {
        session.sendMessage(createPasswordMessage());
        assertSuccess(receiveResponse());
    }

    @Override
    protected void assertSuccess(Message message) throws AuthenticationException {
        if ((attempts == 0) && (!(message instanceof SshMsgUserauthPasswdChangeReq))) {
            super.assertSuccess(message);
            return;
        }
        throw new PasswordExpiredException(((SshMsgUserauthPasswdChangeReq) message).getPromt());
    }

    private Message createPasswordMessage() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        SshBoolean.FALSE.writeTo(stream);
        SshString.writeValue(user.getPassword().getBytes(charsetName), stream);
        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, stream.toByteArray());
    }

    // Decodes a string constant stored in obfuscated form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
