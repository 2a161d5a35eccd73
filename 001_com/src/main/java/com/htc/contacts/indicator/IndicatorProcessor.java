package com.htc.contacts.indicator;

/** Runs indicator requests off the UI thread. */
public interface IndicatorProcessor {
    void addRequest(IndicatorRequest request);

    void startProcess();

    void pauseProcess();

    void clearQueue();

    void destroyProcess();
}
