/*
 * Notified when a service connection is established or lost.
 */
package com.daltedex.smartdialer.communication;

public interface IAIDLCallback {

    void onServiceConnected();

    void onServiceDisconnected();

}
