/*
 * Methods are named by string, and arguments arrive untyped as varargs.
 */
package com.htc.contactslib.util;

/**
 * Used by widget to invoke methods in application.
 */
public interface IMethodInvokeListener {

    public void onMethodInvoke(String methodName, Object... args);

}
