/*
 * Reports whether this app's own uid and package may perform a named app op, fetching
 * AppOpsManager from the context when none is passed in.
 */
package com.htc.htcdialer.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

public class PermissionUtils {
    public static boolean isAppOpsAllowed(Context context, AppOpsManager opsManager, String opsStr) {
        if (context == null) {
            return false;
        }
        // An empty op name means there is nothing to check, so it counts as allowed; a null
        // context always counts as denied.
        if (TextUtils.isEmpty(opsStr)) {
            return true;
        }
        if (opsManager == null) {
            opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        }
        if (opsManager == null) {
            return false;
        }
        // Only MODE_ALLOWED passes; default, ignored and errored modes all give false.
        if (opsManager.checkOpNoThrow(opsStr, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
            return true;
        }
        return false;
    }
}
