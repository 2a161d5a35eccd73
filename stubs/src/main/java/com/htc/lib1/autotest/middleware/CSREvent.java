/*
 * Stand-in for an event of the vendor's test-automation middleware: a command line whose words
 * the app's controllers split apart.
 */
package com.htc.lib1.autotest.middleware;

public class CSREvent {

    private final String mEvent;

    public CSREvent(String event) {
        mEvent = event;
    }

    @Override
    public String toString() {
        return mEvent;
    }
}
