package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPkOk;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PublicKeyRequest extends AbstractAuthenticationRequest {
    public static final String NAME;
    private static final String charsetName;
    private static final String ERROR_PREFIX;

    static {
        ERROR_PREFIX = decode("");
        charsetName = decode("");
        NAME = decode("");
    }

    public PublicKeyRequest() {
    }

    public PublicKeyRequest(PublicKeyRequest request) {
        super(request);
    }

    @Override
    public Object clone() {
        return new PublicKeyRequest(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        session.registerMessage(SshMsgUserauthPkOk.TYPE, SshMsgUserauthPkOk.class);
    }

    @Override
    protected void execute() throws Exception {
        session.sendMessage(createQueryMessage());
        assertPublicKeyAccepted(receiveResponse());
        session.sendMessage(createSignedMessage());
        assertSuccess(receiveResponse());
        if (Assert.active) {
            attempts++;
        }
    }

    private Message createQueryMessage() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        SshBoolean.FALSE.writeTo(stream);
        KeyFormat keyFormat = getKeyFormat();
        SshString.writeValue(keyFormat.getAlgorithm().getBytes(charsetName), stream);
        SshString.writeValue(keyFormat.format(user.getKeyPair().getPublic()), stream);

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, stream.toByteArray());
    }

    private Message createSignedMessage() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        SshBoolean.TRUE.writeTo(stream);
        KeyFormat keyFormat = getKeyFormat();
        SshString.writeValue(keyFormat.getAlgorithm().getBytes(charsetName), stream);
        SshString.writeValue(keyFormat.format(user.getKeyPair().getPublic()), stream);
        SshString.writeValue(createSignature(), stream);
        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, stream.toByteArray());
    }

    private KeyFormat getKeyFormat() throws TransportException {
        return new AlgorithmFactory().getSshKeyFormat(user.getKeyPair().getPublic().getAlgorithm());
    }

    private byte[] createSignature() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        SshString.writeValue(session.getSessionId(), stream);
        SshByte.writeIntTo(SshMsgUserauthRequest.TYPE, stream);
        SshString.writeValue(user.getName().getBytes(charsetName), stream);
        SshString.writeValue(serviceName.getBytes(charsetName), stream);
        SshString.writeValue(NAME.getBytes(charsetName), stream);

        SshBoolean.writeBooleanTo(true, stream);
        KeyFormat keyFormat = getKeyFormat();
        SshString.writeValue(keyFormat.getAlgorithm().getBytes(charsetName), stream);
        SshString.writeValue(keyFormat.format(user.getKeyPair().getPublic()), stream);

        return keyFormat.sign(stream.toByteArray(), user.getKeyPair().getPrivate());
    }

    private void assertPublicKeyAccepted(Message message) throws AuthenticationException {
        if (message instanceof SshMsgUserauthPkOk) return;

        throw new AuthenticationException(ERROR_PREFIX + message);
    }

    // Decodes a string constant stored in obfuscated form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
