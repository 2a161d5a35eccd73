package com.brasavik.rcs.service.api.client;

/**
 * Told when an RCS client API connects to the RCS stack, when the stack is not available, and
 * when the connection is lost.
 */
public interface ClientApiListener {
    public void handleApiConnected();

    public void handleApiDisabled();

    public void handleApiDisconnected();
}
