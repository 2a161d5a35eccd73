/*
 * Sends a one-time broadcast for a known tip topic and records which topics were already sent in a
 * bit mask stored by DialerApp.
 */
package com.htc.htcdialer.util;

import android.content.Context;
import android.content.Intent;

import com.htc.htcdialer.DialerApp;

public class TipsToPrism {

    private static final String COM_HTC_LEARNMORE = "com.htc.learnmore.LOG";
    private static final String COM_ANDROID_HTCDIALER = "com.htc.htcdialer";
    private static final String CALLIING_APP = "callingApp";
    public static final String FULLSCREEN_TIPS_TOPIC = "topic_tag-phone-change_layout";
    /**
     * The check ids are distinct bits, so both can be recorded in the same mask.
     */
    public static final int CHECK_FULLSCREEN_TIPS_PRISM = 0x01;
    public static final String SMARTDIAL_TIPS_TOPIC = "topic_tag-phone-make_a_call";
    public static final int CHECK_SMARTDIAL_TIPS_PRISM = 0x02;
    public static final int DELETE_TIPS = 0;
    public static final int HIGHER_TIPS = 1;

    /**
     * Unknown check ids are ignored. A topic is sent only while its bit is clear, and the bit is
     * stored before broadcasting, so a failed broadcast is not retried. For example, mask 0x01
     * with checkId 0x02 becomes 0x03 and sends the smart-dial topic; a second call finds the bit
     * set and does nothing.
     */
    public static void handleSendTipsIntent(int checkId, int action, Context context) {
        String tipsName = null;
        if (checkId == CHECK_FULLSCREEN_TIPS_PRISM) {
            tipsName = FULLSCREEN_TIPS_TOPIC;
        } else if (checkId == CHECK_SMARTDIAL_TIPS_PRISM) {
            tipsName = SMARTDIAL_TIPS_TOPIC;
        } else {
            return;
        }
        DialerApp app = DialerApp.getInstance();
        int tipCount = app.getShowTipsOnPrism(false);
        if ((tipCount & checkId) == 0) {
            tipCount = tipCount + checkId;
            app.setShowTipsOnPrism(tipCount);
            sendIntentToPrism(tipsName, action, context);
        }
    }

    /**
     * The broadcast carries the dialer package as the calling app, the topic and the action. Any
     * exception from sendBroadcast is caught and printed, so callers never see it.
     */
    private static void sendIntentToPrism(final String tipsName, final int action, Context context) {
        Intent intent = new Intent();
        intent.setAction(COM_HTC_LEARNMORE);
        intent.putExtra(CALLIING_APP, COM_ANDROID_HTCDIALER);
        intent.putExtra("actionCoverage", tipsName);
        intent.putExtra("actionToDo", action);
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
