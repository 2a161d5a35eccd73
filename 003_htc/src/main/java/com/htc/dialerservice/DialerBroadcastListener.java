/*
 * Callbacks that DialerServiceBroadcastReceiver calls, one per recognised broadcast action; the
 * time, time-zone and date events carry no Intent.
 */
package com.htc.dialerservice;

import android.content.Intent;

public interface DialerBroadcastListener {
        void onTimeSet();
        void onTimeZoneChanged();
        void onDateChanged();
        void onVmChanged(Intent intent);
        void onDockEvent(Intent intent);
        void onSimStateChanged(Intent intent);
        void onSimeStateChangedExt(Intent intent);
        void onWFCState(Intent intent);
}
