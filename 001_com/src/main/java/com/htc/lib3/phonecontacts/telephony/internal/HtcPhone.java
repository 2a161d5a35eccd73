/*
 * Forwards a command string and a completion Message to the requestHtcDMCommand method of the
 * given instance through HtcReflector, which matches that method by its String and Message
 * parameter types.
 */
package com.htc.lib3.phonecontacts.telephony.internal;

import android.os.Message;

import com.htc.lib3.phonecontacts.telephony.HtcReflector;

public class HtcPhone {
    private static final String AndroidClassName = "com.android.internal.telephony.Phone";

    public static void requestHtcDMCommand(Object instance, String cmd, Message onCompleted) throws NoSuchMethodException, IllegalArgumentException {
        Object[] args = new Object[2];
        args[0] = cmd;
        args[1] = onCompleted;
        HtcReflector.invokeMethod(instance, args, "requestHtcDMCommand", String.class, Message.class);
    }
}
