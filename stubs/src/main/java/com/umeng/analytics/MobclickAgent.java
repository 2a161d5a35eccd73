/*
 * Stand-in for the Umeng analytics agent (an analytics service, not rebuilt). It keeps the events
 * the app reports in memory, in order, and forgets them on flush; nothing leaves the device.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void onResume(Context context, String appKey, String channel) {
        sEvents.add("resume " + channel);
    }

    public static synchronized void onPause(Context context) {
        sEvents.add("pause");
    }

    public static synchronized void onEvent(Context context, String eventId) {
        onEvent(context, eventId, new HashMap<String, String>());
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
        sEvents.add(eventId + " " + map);
    }

    public static synchronized void onError(Context context, String error) {
        sEvents.add("error " + error);
    }

    public static synchronized void flush(Context context) {
        sEvents.clear();
    }
}
