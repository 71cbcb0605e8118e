package com.elrorio.inet.remote.protocol.message;

/**
 * Message without a body, wire id 4.
 */
public class MarkerMessage extends Message {
}
