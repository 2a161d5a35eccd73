package com.daltedex.smartdialer.model;

/** Runs TEngine.nativeGetFormatted (the X64 variant for a long handle) under the engine's lock. */
public class NativeGetFormattedCmd extends Cmd {

    private final long mHandle;
    private final boolean mX64;
    private final int mF;
    private String mResult;

    public NativeGetFormattedCmd(int handle, int f) {
        mHandle = handle;
        mX64 = false;
        mF = f;
    }

    public NativeGetFormattedCmd(long handle, int f) {
        mHandle = handle;
        mX64 = true;
        mF = f;
    }

    @Override
    public void execute() {
        mResult = mX64 ? TEngine.nativeGetFormattedX64(mHandle, mF) : TEngine.nativeGetFormatted((int) mHandle, mF);
    }

    public String getResult() {
        return mResult;
    }
}
