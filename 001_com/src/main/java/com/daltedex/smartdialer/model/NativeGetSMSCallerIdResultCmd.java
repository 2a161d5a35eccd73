package com.daltedex.smartdialer.model;

/** Runs TEngine.nativeGetSMSCallerIdResult under the engine's lock. */
public class NativeGetSMSCallerIdResultCmd extends Cmd {
    private final String mNumber;
    private String mResult;

    public NativeGetSMSCallerIdResultCmd(String number) {
        mNumber = number;
    }

    @Override
    public void execute() {
        mResult = TEngine.nativeGetSMSCallerIdResult(mNumber);
    }

    public String getResult() {
        return mResult;
    }
}
