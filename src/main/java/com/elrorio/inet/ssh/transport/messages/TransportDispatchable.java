package com.elrorio.inet.ssh.transport.messages;

/**
 * A transport message that a {@link TransportMessageDispatcher} can handle.
 */
public interface TransportDispatchable {

    /**
     * @return true if the dispatcher consumed the message
     */
    boolean accept(TransportMessageDispatcher dispatcher);
}
