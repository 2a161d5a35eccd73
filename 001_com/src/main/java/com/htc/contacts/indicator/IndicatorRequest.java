package com.htc.contacts.indicator;

import android.os.Bundle;

/** A unit of work for an {@link IndicatorProcessor}: it computes a result and hands it to its listener. */
public abstract class IndicatorRequest {
    protected final IndicatorResultListener mListener;
    protected Bundle mBundle;
    IndicatorProcessor mProcessor;

    protected IndicatorRequest(IndicatorResultListener listener, Bundle bundle) {
        mListener = listener;
        mBundle = bundle;
    }

    /** Runs on the processor's thread; null means nothing to report. */
    protected abstract IndicatorResult process();

    void run() {
        IndicatorResult result = process();
        if (result != null && mListener != null) {
            mListener.onIndicatorResult(result);
        }
    }
}
