package com.daltedex.smartdialer.model;

/** Runs TEngine.nativeShouldBlockSMS under the engine's lock. */
public class NativeShouldBlockSMSCmd extends Cmd {
    private final String mNumber;
    private int mResult;

    public NativeShouldBlockSMSCmd(String number) {
        mNumber = number;
    }

    @Override
    public void execute() {
        mResult = TEngine.nativeShouldBlockSMS(mNumber);
    }

    public int getResult() {
        return mResult;
    }
}
