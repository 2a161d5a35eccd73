package com.htc.htcdialer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At start the dialer process turns on the dial pad's launcher entry on a phone, and the no-phone notice off. */
@RunWith(RobolectricTestRunner.class)
public class DialerAppTest {

    @Test
    public void aPhoneGetsTheDialPadEntryAndNotTheNoPhoneNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new DialerApp(app).onCreate();
        PackageManager pm = app.getPackageManager();
        ComponentName dialer = new ComponentName(app, "com.htc.htcdialer.Dialer");
        ComponentName noPhone = new ComponentName(app, "com.htc.htcdialer.NonPhoneActivity");
        for (int i = 0; i < 100 && pm.getComponentEnabledSetting(dialer) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED; i++) {
            Thread.sleep(20);
        }
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(dialer));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(noPhone));
    }
}
