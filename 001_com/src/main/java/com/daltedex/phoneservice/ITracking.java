package com.daltedex.phoneservice;

/**
 * Server data that carries a tracking id, sent back when the user acts on it.
 */
public interface ITracking {
    public String getTrackingId();
}
