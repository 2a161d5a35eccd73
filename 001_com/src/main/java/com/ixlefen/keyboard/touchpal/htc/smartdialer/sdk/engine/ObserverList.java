package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine;

import java.util.ArrayList;

/**
 * Distributes state change for a set of Observer objects (really plain old Listeners).
 * It does not initiate any changes in the StateListeners.
 */
public class ObserverList {

    private ArrayList listeners = new ArrayList(2);

    private CandidateResults source;

    public ObserverList(CandidateResults src) {
        source = src;
    }

    /**
     * Null and duplicate listeners are ignored. A new listener is called at once with the current
     * state and stateChange true.
     */
    public void addListener(StateListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);

                // bootstrap new listener with current source state
                if (source != null) {
                    listener.onStateChanged(source.hasCandidates(), source, true);
                }

            }
        }
    }

    /**
     * Nothing is sent when there is no source. Every listener gets the same hasCandidates value,
     * read once before the loop.
     */
    public void notifyListeners(boolean modeChanged) {
        if (source != null) {
            boolean successful = source.hasCandidates();
            for (Object l : listeners) {
                StateListener listener = (StateListener)l;
                listener.onStateChanged(successful, source, modeChanged);
            }
        }
    }

    public void removeListener(StateListener listener) {
        if (listener != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

}
