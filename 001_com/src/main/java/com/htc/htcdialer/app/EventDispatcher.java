/*
 * Lets a listener register to be told when window focus changes.
 */
package com.htc.htcdialer.app;

public interface EventDispatcher {
    boolean registerEvent(Listener listener);
    public interface Listener {
        void onWindowFocusChanged (boolean hasFocus);
    }
}
