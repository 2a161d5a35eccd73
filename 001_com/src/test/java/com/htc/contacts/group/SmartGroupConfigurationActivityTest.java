package com.htc.contacts.group;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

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

/** Ticking incoming calls on the frequent-group settings makes them count, once saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class SmartGroupConfigurationActivityTest {

    private static int config(Application app) {
        try (Cursor c = app.getContentResolver().query(
                Uri.parse("content://com.android.contacts/frequency/config/query"), null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void tickedIncomingCallsCountOnceSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(32, config(app)); // outgoing calls only
        SmartGroupConfigurationActivity activity = Robolectric.buildActivity(SmartGroupConfigurationActivity.class)
                .setup().get();
        ShadowLooper.idleMainLooper();

        // under the member-count row: the heading, outgoing calls, incoming calls
        activity.getListView().performItemClick(activity.getListView().getChildAt(3), 3, 3);
        ((HtcButtonFrameLayout) activity.findViewById(R.id.buttonLayout)).getButton1View().performClick();
        HostData.waitFor(() -> config(app) != 32);

        assertEquals(32 | 4, config(app));
    }
}
