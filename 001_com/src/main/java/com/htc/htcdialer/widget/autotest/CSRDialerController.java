/*
 * Adapts the dialer to the autotest middleware: it splits event strings on spaces and hands out
 * one lazily created ISRDialerSPy. SIM slot states pushed through setSlotState land on that same
 * spy instance.
 */
package com.htc.htcdialer.widget.autotest;

import android.os.Handler;

import com.htc.lib1.autotest.middleware.CSRController;
import com.htc.lib1.autotest.middleware.CSREvent;
import com.htc.lib1.autotest.middleware.ISRSpy;

public class CSRDialerController extends CSRController {
    private ISRDialerSPy mISRDialerSpy;

    public static final String PARAMETER_DELIMITER = " ";

    public CSRDialerController() {
        super(null, null);
    }

    /**
     * Splits the event's toString on single spaces, so consecutive spaces yield empty elements
     * between them.
     */
    public String[] genActionString(CSREvent csrEvent) {
        return csrEvent.toString().split(PARAMETER_DELIMITER);
    }

    public Handler getHandler() {
        return null;
    }

    public ISRSpy getSpy() {
        // Created lazily here and in setSlotState, so slot states set before the first getSpy call
        // are kept on the instance returned later.
        if (mISRDialerSpy == null) {
            mISRDialerSpy = new ISRDialerSPy();
        }

        return mISRDialerSpy;
    }

    public void injectEvent(CSREvent csrEvent) {
    }

    public void setSlotState(boolean slot1State, boolean slot2State){
        if (mISRDialerSpy == null) {
            mISRDialerSpy = new ISRDialerSPy();
        }

        mISRDialerSpy.setSlotState(slot1State, slot2State);
    }
}
