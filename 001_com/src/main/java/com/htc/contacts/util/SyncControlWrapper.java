/*
 * Builds the People app's sync control from SyncUtils, either as it is or with every non-empty
 * account type from ATTAccountUtils registered as an exception type.
 */
package com.htc.contacts.util;

import android.text.TextUtils;

import com.htc.contactslib.util.SyncUtils;

public class SyncControlWrapper {

    public static SyncUtils.SyncControl getSyncControl() {
        SyncUtils.SyncControl sc = SyncUtils.SyncControl.getSyncControl("People");
        String[] attAccountTypeArray = ATTAccountUtils.obtainATTAccountTypeArray();
        // A null array leaves the control without exception types.
        if (attAccountTypeArray != null) {
            for (String type : attAccountTypeArray) {
                if (!TextUtils.isEmpty(type)) {
                    sc.addExceptionAccountType(type);
                }
            }
        }
        return sc;
    }

    public static SyncUtils.SyncControl getBasicSyncControl() {
        return SyncUtils.SyncControl.getSyncControl("People");
    }
}
