package com.elrorio.inet.remote.protocol.message;

/**
 * Base of the remote-protocol messages; each kind is a class of its own with public final fields.
 */
public abstract class Message {
}
