/*
 * Callbacks that a TransportDispatchable routes to; returning false leaves the message unconsumed.
 */
package com.elrorio.inet.ssh.transport.messages;

/**
 * Handles the transport messages that need no caller; each method returns
 * true if it consumed the message.
 */
public interface TransportMessageDispatcher {

    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
