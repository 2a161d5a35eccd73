package com.htc.contacts.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Car mode asks for contacts and call log, goes back to the car screen on a grant and closes on a denial. */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityCarModeTest {

    private static final String[] ASKED = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG};

    private Activity start() {
        Intent carScreen = new Intent("com.htc.contacts.CAR_HOME");
        return Robolectric.buildActivity(RequestPermissionsActivityCarMode.class,
                new Intent().putExtra(RequestPermissionsActivityBase.PREVIOUS_ACTIVITY_INTENT, carScreen)).setup().get();
    }

    @Test
    public void grantReturnsToTheCarScreenAndDenialOpensTheCarFollowUp() {
        Activity granted = start();
        PermissionsRequest request = shadowOf(granted).getLastRequestedPermission();
        assertArrayEquals(ASKED, request.requestedPermissions);
        granted.onRequestPermissionsResult(request.requestCode, ASKED,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("com.htc.contacts.CAR_HOME", shadowOf(granted).getNextStartedActivity().getAction());
        assertTrue(granted.isFinishing());

        Activity denied = start();
        denied.onRequestPermissionsResult(1, ASKED,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Intent followUp = shadowOf(denied).getNextStartedActivity();
        assertEquals("com.htc.intent.action.PEOPLE_PERMISSION_REQUEST_FOR_CAR", followUp.getAction());
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS},
                followUp.getStringArrayExtra("permissions"));
    }
}
