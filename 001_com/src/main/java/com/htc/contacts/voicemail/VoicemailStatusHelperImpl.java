package com.htc.contacts.voicemail;

import android.provider.VoicemailContract.Status;

/** Reads the voicemail sources' status rows: the columns their query asks for. */
public class VoicemailStatusHelperImpl {
    public static final String[] PROJECTION = new String[] {
        Status._ID, Status.CONFIGURATION_STATE, Status.DATA_CHANNEL_STATE, Status.NOTIFICATION_CHANNEL_STATE,
        Status.SETTINGS_URI, Status.VOICEMAIL_ACCESS_URI,
    };
}
