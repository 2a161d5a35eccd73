/*
 * Forwards a command string and a completion Message to the requestHtcDMCommand method of the
 * given instance through PhoneReflector, which matches that method by its String and Message
 * parameter types.
 */
package com.htc.lib3.phonecontacts.telephony.internal;

import android.os.Message;

import com.htc.reflect.PhoneReflector;

public class HtcPhone {
    private static final String AndroidClassName = "com.android.internal.telephony.Phone";

    public static void requestHtcDMCommand(Object instance, String cmd, Message onCompleted) throws NoSuchMethodException, IllegalArgumentException {
        Object[] args = new Object[2];
        args[0] = cmd;
        args[1] = onCompleted;
        PhoneReflector.invokeMethod(instance, args, "requestHtcDMCommand", String.class, Message.class);
    }
}
