package com.daltedex.smartdialer.model;

/** Runs TEngine.nativeDeinit under the engine's lock. */
public class NativeDeinitCmd extends Cmd {

    private boolean mResult;

    public NativeDeinitCmd() {
    }

    @Override
    public void execute() {
        mResult = TEngine.nativeDeinit();
    }

    public boolean getResult() {
        return mResult;
    }
}
