package com.htc.contacts;

import android.provider.ContactsContract.StatusUpdates;

/** The icon that shows a presence state (StatusUpdates.AVAILABLE ... OFFLINE), on light and on dark backgrounds. */
public class ContactPresenceIconUtil {
    public static int HtcGetPresenceIconRes(int presence) {
        switch (presence) {
            case StatusUpdates.AVAILABLE:
                return android.R.drawable.presence_online;
            case StatusUpdates.IDLE:
            case StatusUpdates.AWAY:
                return android.R.drawable.presence_away;
            case StatusUpdates.DO_NOT_DISTURB:
                return android.R.drawable.presence_busy;
            case StatusUpdates.INVISIBLE:
                return android.R.drawable.presence_invisible;
            default:
                return android.R.drawable.presence_offline;
        }
    }

    /** The framework's presence icons read on dark backgrounds too. */
    public static int HtcGetPresenceDarkIconRes(int presence) {
        return HtcGetPresenceIconRes(presence);
    }
}
