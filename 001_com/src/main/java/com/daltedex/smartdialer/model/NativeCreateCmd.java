package com.daltedex.smartdialer.model;

import com.daltedex.smartdialer.utils.HardwareUtils;

/** Runs TEngine.nativeCreate (nativeCreateX64 on x64) under the engine's lock. */
public class NativeCreateCmd extends Cmd {

    private final String mNumber;
    private final boolean mInteractive;
    private long mResult;

    public NativeCreateCmd(String number, boolean interactive) {
        mNumber = number;
        mInteractive = interactive;
    }

    @Override
    public void execute() {
        mResult = HardwareUtils.getCpuArchitecture().equals("x64")
                ? TEngine.nativeCreateX64(mNumber, mInteractive) : TEngine.nativeCreate(mNumber, mInteractive);
    }

    public int getResult() {
        return (int) mResult;
    }

    public long getResultX64() {
        return mResult;
    }
}
