package com.daltedex.smartdialer.model;

import com.daltedex.smartdialer.yellowpage.callerid.YellowPageCallerIdResult;

/** Runs TEngine.nativeGetCallerIdResult under the engine's lock. */
public class NativeGetCallerIdResultCmd extends Cmd {
    private final String mNumber;
    private YellowPageCallerIdResult mResult;

    public NativeGetCallerIdResultCmd(String number) {
        mNumber = number;
    }

    @Override
    public void execute() {
        mResult = TEngine.nativeGetCallerIdResult(mNumber);
    }

    public YellowPageCallerIdResult getResult() {
        return mResult;
    }
}
