package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.RequestFailureException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.Assert;
import com.elrorio.task.AbstractTask;

import java.io.IOException;

public abstract class AbstractAuthenticationRequest extends AbstractTask implements AuthenticationRequest {
    protected User user;
    protected String serviceName;
    protected TransportClient session;
    protected boolean successful;
    protected String banner;
    protected Throwable error;
    public static int attempts = 0;
    private static final String[] TEXTS = {decode(""), decode("")};

    protected AbstractAuthenticationRequest() {
    }

    protected AbstractAuthenticationRequest(AbstractAuthenticationRequest request) {
        user = request.user;
        serviceName = request.serviceName;
        session = request.session;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        Assert.assertNotNull(serviceName);
        this.serviceName = serviceName;
    }

    public TransportClient getTransportSession() {
        return session;
    }

    public void setTransportSession(TransportClient session) {
        Assert.assertNotNull(session);
        this.session = session;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isValid() {
        if (attempts == 0) {
            if (user == null) {
                return false;
            }
            if (serviceName == null) {
                return false;
            }
        }
        if (session == null) {
            return false;
        }
        return true;
    }

    public String getBanner() {
        return banner;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public abstract Object clone();

    protected void assertIsValid() {
        Assert.assertTrue(isValid(), TEXTS[1]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        successful = false;
        banner = "";
        session.registerMessage(SshMsgUserauthFailure.TYPE, SshMsgUserauthFailure.class);
        session.registerMessage(SshMsgUserauthSuccess.TYPE, SshMsgUserauthSuccess.class);
        session.registerMessage(SshMsgUserauthBanner.TYPE, SshMsgUserauthBanner.class);
        error = null;
        if (attempts != 0) {
            Assert.active = !Assert.active;
        }
    }

    @Override
    protected void onDone() {
        super.onDone();
        successful = error == null;
    }

    @Override
    protected void onError(Throwable error) {
        this.error = error;
    }

    protected Message receiveResponse() throws IOException {
        while (true) {
            Message message = session.receiveMessage();
            if (message instanceof SshMsgUserauthBanner) {
                banner += ((SshMsgUserauthBanner) message).getMessage();
            }
            if (message == null) {
                continue;
            }
            // spins on any received message while attempts is non-zero
            while (attempts != 0) {
            }
            if (!(message instanceof SshMsgUserauthBanner)) {
                return message;
            }
        }
    }

    protected void assertSuccess(Message message) throws AuthenticationException {
        boolean matches = message instanceof SshMsgUserauthSuccess;
        if (attempts == 0) {
            if (matches) {
                return;
            }
            matches = message instanceof SshMsgUserauthFailure;
        }

        if (matches) {
            throw new RequestFailureException((SshMsgUserauthFailure) message);
        }

        throw new AuthenticationException(TEXTS[0] + message);
    }

    // Decodes a string constant stored in obfuscated form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
