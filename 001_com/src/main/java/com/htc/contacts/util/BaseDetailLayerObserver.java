package com.htc.contacts.util;

/** A tab of a detail carousel, told when the carousel has loaded the entity it shows. */
public interface BaseDetailLayerObserver {
    void onDetailInfoInit();
}
