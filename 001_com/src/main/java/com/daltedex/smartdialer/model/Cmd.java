package com.daltedex.smartdialer.model;

/**
 * One call into the native engine; TEngine.executeCmd runs it under the engine's lock.
 */
public abstract class Cmd {

    public abstract void execute();

    public String getId() {
        return getClass().getSimpleName();
    }
}
