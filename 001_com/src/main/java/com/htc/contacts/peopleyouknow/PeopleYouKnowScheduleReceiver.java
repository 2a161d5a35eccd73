package com.htc.contacts.peopleyouknow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Runs the friend-suggestion sync when the alarm that PeopleYouKnowHost.scheduleSync sets is due (on Wi-Fi and charger only). */
public class PeopleYouKnowScheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.htc.peopleyouknow.PEOPLE_YOU_KNOW_SCHEDULE_DUE".equals(intent.getAction())) {
            PeopleYouKnowHost.syncPeopleYouknow(context, true);
        }
    }
}
