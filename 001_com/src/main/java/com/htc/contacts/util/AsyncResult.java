package com.htc.contacts.util;

/** What a notification hands its handlers in Message.obj: the registrant's object, the result and any error. */
public class AsyncResult {
    public Object userObj;
    public Object result;
    public Throwable exception;

    public AsyncResult(Object userObj, Object result, Throwable exception) {
        this.userObj = userObj;
        this.result = result;
        this.exception = exception;
    }
}
