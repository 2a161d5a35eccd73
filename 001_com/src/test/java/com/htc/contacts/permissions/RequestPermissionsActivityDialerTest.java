package com.htc.contacts.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The call-log permission is asked for before the dialer tab, and only while it is missing. */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityDialerTest {

    @Test
    public void asksForTheCallLogOnlyWhileItIsNotGranted() {
        Activity caller = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_DIAL)).setup().get();

        assertTrue(RequestPermissionsActivityDialer.startPermissionActivity(caller));
        Intent asked = shadowOf(caller).getNextStartedActivity();
        assertEquals(RequestPermissionsActivityDialer.class.getName(), asked.getComponent().getClassName());
        assertEquals(Intent.ACTION_DIAL,
                ((Intent) asked.getParcelableExtra(RequestPermissionsActivityBase.PREVIOUS_ACTIVITY_INTENT)).getAction());

        shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        assertFalse(RequestPermissionsActivityDialer.startPermissionActivity(caller));
        assertTrue(RequestPermissionsActivityDialer.preCheckPermissions(caller));
    }
}
