package com.htc.contacts.indicator;

/** Receives what an {@link IndicatorRequest} found, on the processor's thread. */
public interface IndicatorResultListener {
    void onIndicatorResult(IndicatorResult result);

    void onPublishResult(IndicatorResult result);
}
