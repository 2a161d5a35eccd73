package com.daltedex.smartdialer.model;

/** Runs TEngine.nativeGetAttr (the X64 variant for a long handle) under the engine's lock. */
public class NativeGetAttrCmd extends Cmd {

    private final long mHandle;
    private final boolean mX64;
    private final int mF;
    private String mResult;

    public NativeGetAttrCmd(int handle, int f) {
        mHandle = handle;
        mX64 = false;
        mF = f;
    }

    public NativeGetAttrCmd(long handle, int f) {
        mHandle = handle;
        mX64 = true;
        mF = f;
    }

    @Override
    public void execute() {
        mResult = mX64 ? TEngine.nativeGetAttrX64(mHandle, mF) : TEngine.nativeGetAttr((int) mHandle, mF);
    }

    public String getResult() {
        return mResult;
    }
}
