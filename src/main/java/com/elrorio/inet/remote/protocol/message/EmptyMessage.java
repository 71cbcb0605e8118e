package com.elrorio.inet.remote.protocol.message;

/**
 * Message without a body, wire id 26.
 */
public class EmptyMessage extends Message {
}
