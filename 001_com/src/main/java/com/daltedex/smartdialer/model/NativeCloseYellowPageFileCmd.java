package com.daltedex.smartdialer.model;

/** Runs TEngine.closeYellowPageFile under the engine's lock. */
public class NativeCloseYellowPageFileCmd extends Cmd {

    private final int mHandle;

    public NativeCloseYellowPageFileCmd(int handle) {
        mHandle = handle;
    }

    @Override
    public void execute() {
        TEngine.closeYellowPageFile(mHandle);
    }
}
