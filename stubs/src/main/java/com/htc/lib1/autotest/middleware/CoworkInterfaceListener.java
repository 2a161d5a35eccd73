/*
 * Stand-in for the vendor test-automation middleware's listener, which lets a test tool on the
 * device drive the activity while started. No such tool exists here, so starting and stopping it
 * has nothing to connect to.
 */
package com.htc.lib1.autotest.middleware;

import android.app.Activity;

public class CoworkInterfaceListener {

    public CoworkInterfaceListener(Activity activity) {
    }

    public void start() {
    }

    public void stop() {
    }
}
