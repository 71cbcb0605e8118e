package com.elrorio.inet.remote.protocol.message;

/**
 * Message without a body, wire id 6.
 */
public class RemoteMessage extends Message {
}
