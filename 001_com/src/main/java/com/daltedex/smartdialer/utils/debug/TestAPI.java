package com.daltedex.smartdialer.utils.debug;

import android.content.Context;
import android.util.Log;

import com.daltedex.smartdialer.communication.ICoreLoader;

/**
 * The SDK's debug hook (DalteDexPhoneService.test): "key" logs the core's value of a key,
 * "key=value" sets it.
 */
public class TestAPI {

    private static final String TAG = "TestAPI";

    public static void test(Context context, String dataPath, String command, ICoreLoader loader) {
        if (loader == null || command == null) {
            return;
        }
        int eq = command.indexOf('=');
        if (eq > 0) {
            loader.setKey(command.substring(0, eq), command.substring(eq + 1));
        }
        String key = eq > 0 ? command.substring(0, eq) : command;
        Log.d(TAG, dataPath + " " + key + "=" + loader.getKeyString(key));
    }
}
