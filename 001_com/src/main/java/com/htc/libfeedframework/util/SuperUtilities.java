/*
 * Deprecated static command hooks that take a package name, command, result, process id and
 * arguments, and return null or false.
 */
package com.htc.libfeedframework.util;

@Deprecated
public class SuperUtilities {
    @Deprecated
    public static Object superCommand(String packageName, int command, int result, int pid, Object... args) {
        return null;
    }

    @Deprecated
    public static boolean superResult(String packageName, int command, int result, int pid, Object... args) {
        return false;
    }
}
