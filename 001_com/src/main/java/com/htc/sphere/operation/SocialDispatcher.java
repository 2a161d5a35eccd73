package com.htc.sphere.operation;

import android.os.Message;

/**
 * Implementations receive the operation's simple class name and a two-element HashMap array built
 * by OperationAdapter.start.
 */
public abstract class SocialDispatcher {

    /**
     * The value 401 matches the HTTP Unauthorized status code.
     */
    @Deprecated
    public static final int UNAUTHORIZED = 401;

    /**
     * Run a specific social network operation.
     * @param method the operation that you are going to run
     * @param data multiple params to be used inside the operation.
     *                data[0] operation params
     *                data[1] authentication information
     * @return a message with the operation result
     */
    public abstract Message runOperation(String method, Object data);

    /**
     * Notify to the dispatcher that the social networ is no longer necessary.
     */
    public abstract void release();
}
