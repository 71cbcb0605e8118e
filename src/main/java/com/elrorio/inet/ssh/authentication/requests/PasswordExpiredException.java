package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.util.Assert;

public class PasswordExpiredException extends AuthenticationException {
    private final String prompt;

    public PasswordExpiredException(String prompt) {
        Assert.assertNotNull(prompt);
        this.prompt = prompt;
    }

    public String getPromt() {
        return prompt;
    }
}
