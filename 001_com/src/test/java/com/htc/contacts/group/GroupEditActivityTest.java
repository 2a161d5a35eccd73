package com.htc.contacts.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

/** A group named on the new-group screen is saved; a name that a group already has is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class GroupEditActivityTest {

    private GroupEditActivity saveNew(Application app, String name) throws Exception {
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        Intent insert = new Intent(Intent.ACTION_INSERT).setPackage(app.getPackageName());
        insert.setComponent(app.getPackageManager().resolveActivity(insert, 0).getComponentInfo().getComponentName());
        GroupEditActivity activity = Robolectric.buildActivity(GroupEditActivity.class, insert).setup().get();
        ShadowLooper.idleMainLooper();

        activity.mGroupNameEdit.setText(name);
        ((HtcButtonFrameLayout) activity.findViewById(R.id.buttonLayout)).getButton1View().performClick();
        return activity;
    }

    private static int groups(Application app, String name) {
        try (Cursor c = app.getContentResolver().query(Groups.CONTENT_URI, null, Groups.TITLE + "=?",
                new String[] { name }, null)) {
            return c.getCount();
        }
    }

    @Test
    public void newGroupIsSavedUnderItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GroupEditActivity activity = saveNew(app, "Chess club");
        HostData.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(1, groups(app, "Chess club"));
    }

    @Test
    public void nameOfAnExistingGroupIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostData.waitFor(saveNew(app, "Chess club")::isFinishing);
        GroupEditActivity again = saveNew(app, "Chess club");
        HostData.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Group already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(1, groups(app, "Chess club"));
    }
}
