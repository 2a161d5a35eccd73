package com.htc.contacts.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The first-run screen asks for location and camera and, once granted, sets up caller ID's data. */
@RunWith(RobolectricTestRunner.class)
public class RequestChinaPermissionActivityTest {

    @Test
    public void grantCopiesTheCallerIdData() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(RequestChinaPermissionActivity.startPermissionActivity(home));
        Intent started = shadowOf(home).getNextStartedActivity();

        Activity screen = Robolectric.buildActivity(RequestChinaPermissionActivity.class, started).setup().get();
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
        assertArrayEquals(asked, request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());

        File config = new File(screen.getFilesDir(), "data/system_config");
        for (int i = 0; i < 100 && !config.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(config.exists());
    }
}
