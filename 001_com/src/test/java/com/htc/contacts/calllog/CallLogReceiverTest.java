package com.htc.contacts.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.VoicemailContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new voicemail broadcast turns on the boot receiver and asks the service to update the notifications. */
@RunWith(RobolectricTestRunner.class)
public class CallLogReceiverTest {

    @Test
    public void newVoicemailUpdatesNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        Uri voicemail = Uri.parse("content://com.android.voicemail/voicemail/7");
        new CallLogReceiver().onReceive(app, new Intent(VoicemailContract.ACTION_NEW_VOICEMAIL, voicemail));

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CallLogNotificationsService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.htc.contacts.calllog.UPDATE_NOTIFICATIONS", started.getAction());
        assertEquals(voicemail, started.getParcelableExtra("NEW_VOICEMAIL_URI"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, CallLogBootCompleteReceiver.class)));
    }
}
