package com.daltedex.smartdialer.model;

/** Runs TEngine.setScope under the engine's lock. */
public class NativeSetScopeCmd extends Cmd {

    private final int[] mScope;

    public NativeSetScopeCmd(int[] scope) {
        mScope = scope;
    }

    @Override
    public void execute() {
        TEngine.setScope(mScope);
    }
}
