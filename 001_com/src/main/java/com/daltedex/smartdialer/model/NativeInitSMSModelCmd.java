package com.daltedex.smartdialer.model;

/** Runs TEngine.nativeInitSMSModel under the engine's lock. */
public class NativeInitSMSModelCmd extends Cmd {
    private final FileInfo mFileInfo;
    private boolean mResult;

    public NativeInitSMSModelCmd(FileInfo fileInfo) {
        mFileInfo = fileInfo;
    }

    @Override
    public void execute() {
        mResult = TEngine.nativeInitSMSModel(mFileInfo);
    }

    public boolean getResult() {
        return mResult;
    }
}
