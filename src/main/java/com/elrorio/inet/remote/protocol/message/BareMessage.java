package com.elrorio.inet.remote.protocol.message;

/**
 * Message without a body, wire id 2.
 */
public class BareMessage extends Message {
}
