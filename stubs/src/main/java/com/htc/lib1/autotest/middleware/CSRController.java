/*
 * Stand-in for the base of the vendor test-automation middleware's controllers, through which a
 * test injects events into an app and reaches its spy. The app's controllers implement it.
 */
package com.htc.lib1.autotest.middleware;

import android.content.Context;
import android.os.Handler;

public abstract class CSRController {

    public CSRController(Context context, Handler handler) {
    }

    public abstract String[] genActionString(CSREvent event);

    public abstract Handler getHandler();

    public abstract ISRSpy getSpy();

    public abstract void injectEvent(CSREvent event);
}
