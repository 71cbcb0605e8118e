/*
 * A contract for one authentication attempt run as a Task. The caller sets a user, a service name
 * and a TransportClient, then reads the outcome, banner and error.
 */
package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.task.Task;

/**
 * One user authentication method, run as a task over a connected
 * {@link TransportClient}.
 */
public interface AuthenticationRequest extends Task {

    User getUser();

    void setUser(User user);

    String getServiceName();

    void setServiceName(String serviceName);

    TransportClient getTransportSession();

    void setTransportSession(TransportClient session);

    boolean isSuccessful();

    String getBanner();

    Throwable getError();

    /**
     * Object.clone is protected, so redeclaring it here lets holders of the interface copy a
     * request.
     */
    Object clone();
}
