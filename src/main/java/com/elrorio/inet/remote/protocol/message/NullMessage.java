package com.elrorio.inet.remote.protocol.message;

/**
 * Message without a body, wire id 5.
 */
public class NullMessage extends Message {
}
