package com.htc.contacts.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** S1-16: a group named on the new-group screen is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class GroupEditActivityTest {

    @Test
    public void newGroupIsSavedUnderItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        Intent insert = new Intent(Intent.ACTION_INSERT).setPackage(app.getPackageName());
        insert.setComponent(app.getPackageManager().resolveActivity(insert, 0).getComponentInfo().getComponentName());
        GroupEditActivity activity = Robolectric.buildActivity(GroupEditActivity.class, insert).setup().get();
        ShadowLooper.idleMainLooper();

        activity.mGroupNameEdit.setText("Chess club");
        ((HtcButtonFrameLayout) activity.findViewById(R.id.buttonLayout)).getButton1View().performClick();
        HostData.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        try (Cursor c = app.getContentResolver().query(Groups.CONTENT_URI, null, Groups.TITLE + "=?",
                new String[] { "Chess club" }, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
