package com.htc.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** S1-15: a group ticked on the arrange-groups screen is deleted on save; the others stay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ArrageGroupActivityTest {

    private static void group(Application app, String title) {
        ContentValues group = new ContentValues();
        group.put(Groups.TITLE, title);
        group.put(Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
        group.put(Groups.ACCOUNT_NAME, "pcsc");
        app.getContentResolver().insert(Groups.CONTENT_URI, group);
    }

    @Test
    public void tickedGroupIsDeletedOnSave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        group(app, "Chess club");
        group(app, "Choir");
        ArrageGroupActivity activity = Robolectric.buildActivity(ArrageGroupActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(2, activity.getListView().getCount());
        activity.getListView().performItemClick(activity.getListView().getChildAt(1), 1, 1);
        ((HtcButtonFrameLayout) activity.findViewById(R.id.buttonLayout)).getButton1View().performClick();
        HostData.waitFor(() -> count(app) == 1);

        try (Cursor c = app.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups.TITLE },
                Groups.DELETED + "=0", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Chess club", c.getString(0));
        }
    }

    private static int count(Application app) {
        try (Cursor c = app.getContentResolver().query(Groups.CONTENT_URI, null, Groups.DELETED + "=0", null, null)) {
            return c.getCount();
        }
    }
}
