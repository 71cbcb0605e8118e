/*
 * An IOException that carries only a message and is raised when a key file is unreadable.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.io.IOException;

/**
 * A key file is not in the expected format or cannot be decrypted.
 */
public class FormatException extends IOException {

    public FormatException(String message) {
        super(message);
    }
}
