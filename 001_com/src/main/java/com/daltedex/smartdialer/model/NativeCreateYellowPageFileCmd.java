package com.daltedex.smartdialer.model;

/** Runs TEngine.createYellowPageFile under the engine's lock. */
public class NativeCreateYellowPageFileCmd extends Cmd {
    private final FileInfo[] mFileInfos;
    private final int mFileTypes;
    private int mResult;

    public NativeCreateYellowPageFileCmd(FileInfo[] fileInfos, int fileTypes) {
        mFileInfos = fileInfos;
        mFileTypes = fileTypes;
    }

    @Override
    public void execute() {
        mResult = TEngine.createYellowPageFile(mFileInfos, mFileTypes);
    }

    public int getResult() {
        return mResult;
    }
}
