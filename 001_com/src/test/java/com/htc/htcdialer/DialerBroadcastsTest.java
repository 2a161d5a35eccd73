package com.htc.htcdialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.htc.contacts.widget.MessagesCustomizeReceiverTest.CustomizationSettings;
import com.htc.people.test.HostProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dialer process's reactions to system and operator broadcasts, through the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class DialerBroadcastsTest {

    private Application app;

    @Before
    public void startDialerProcess() {
        app = RuntimeEnvironment.getApplication();
        // PeopleHostApp makes the dialer's application part in the process com.htc.htcdialer
        new DialerApp(app).onCreate();
    }

    @Test
    public void aNewVoicemailNumberIsTakenUp() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setVoiceMailNumber("+15550199");
        app.sendBroadcast(new Intent("android.htc.intent.action.VMNumChanged"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+15550199", BaseSmartSearchList.mVoiceMailNumber);
    }

    @Test
    public void operatorCustomizationAddsItsIpDialPrefixes() throws Exception {
        HostProviders.register();
        Bundle ipDial = new Bundle();
        ipDial.putString("operator", "46000");
        ipDial.putString("number1", "17951");
        // the operator's customization settings on the device, holding the phone's settings
        CustomizationSettings.sSettings = new Bundle();
        CustomizationSettings.sSettings.putBundle("ip_dial", ipDial);
        Robolectric.setupContentProvider(CustomizationSettings.class, "customization_settings");

        app.sendBroadcast(new Intent("com.htc.intent.action.CUSTOMIZATION_CHANGE"));
        String prefix = null;
        for (int i = 0; i < 100 && prefix == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            try (Cursor c = app.getContentResolver().query(HtcIpDialActivity.IpDial.CONTENT_URI, null, null, null, null)) {
                if (c.moveToFirst()) {
                    prefix = c.getString(c.getColumnIndex("number"));
                }
            }
        }
        assertEquals("17951", prefix);
    }
}
