package com.elrorio.inet.remote.protocol.message;

/**
 * Message without a body, wire id 0.
 */
public class OpeningMessage extends Message {
}
