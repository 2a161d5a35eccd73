/*
 * Exposes dialer state to the autotest middleware through plain getters. The constructor records
 * the generic signature of every public method, inherited ones included, so getMethodList can
 * report what is callable. Slot states stay false until setSlotState stores them, which
 * CSRDialerController does; slot types are fixed constants.
 */
package com.htc.htcdialer.widget.autotest;

import com.htc.htcdialer.DialerApp;
import com.htc.internal.telephony.WrapPhoneConstants;
import com.htc.lib1.autotest.middleware.ISRSpy;

import java.lang.reflect.Method;

@SuppressWarnings("unused")
public class ISRDialerSPy implements ISRSpy {
    // generic signatures of this spy's public methods
    private String[] m_strMethodList;
    private boolean mSIMSlot1State = false;
    private boolean mSIMSlot2State = false;
    public ISRDialerSPy() {
        super();
        // getMethods returns public members, including those inherited from Object, in no
        // guaranteed order.
        Method[] mlist = this.getClass()
                .getMethods();
        String[] strConstructList = new String[mlist.length];

        int i = 0;
        for (Method method : mlist) {
            strConstructList[i] = method.toGenericString() ;
            i++;
        }
        m_strMethodList = strConstructList;
    }

    public String[] getMethodList() {
        return m_strMethodList;
    }

    public boolean isDualModeDevice() {
        return DialerApp.isDualModePorject();
    }

    public boolean getSIMSlot1State() {
        return mSIMSlot1State;
    }

    public boolean getSIMSlot2State() {
        return mSIMSlot2State;
    }

    /**
     * Both states are always replaced together; there is no per-slot update.
     */
    public void setSlotState(boolean slot1States, boolean slot2States){
        mSIMSlot1State = slot1States;
        mSIMSlot2State = slot2States;
    }

    public int getSIMSlot1Type() {
        return WrapPhoneConstants.SUB1;
    }

    public int getSIMSlot2Type() {
        return WrapPhoneConstants.SUB2;
    }
}
