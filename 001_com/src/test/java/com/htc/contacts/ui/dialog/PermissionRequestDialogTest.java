package com.htc.contacts.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contactssub.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The permission request names the permissions missing and answers OK when the user gives them. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestDialogTest {

    @Test
    public void explainsMissingPermissionsAndAnswersOk() {
        Intent request = PermissionsUtils.getHtcPermissionRequestIntent("People",
                new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE},
                PermissionsUtils.HTC_PERMISSION_REQUEST_STYLE_ACTIVITY);
        assertEquals(PermissionRequestDialog.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(request, 0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(PermissionRequestDialog.class, request).setup().get();
        String message = ((TextView) activity.findViewById(R.id.textView)).getText().toString();
        assertTrue(message, message.contains(activity.getString(R.string.permission_name_contacts)));

        activity.findViewById(R.id.permissionButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
