package com.daltedex.smartdialer.model;

/** Runs TEngine.nativeInit under the engine's lock. */
public class NativeInitCmd extends Cmd {

    private boolean mResult;

    public NativeInitCmd() {
    }

    @Override
    public void execute() {
        mResult = TEngine.nativeInit();
    }

    public boolean getResult() {
        return mResult;
    }
}
