package com.htc.contacts.app;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.provider.Settings;
import android.view.View;

import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The chosen number of days ahead for events is saved in the system settings. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdatesAndEventsActivityTest {

    @Test
    public void savesTheChosenDaysAhead() throws Exception {
        ConfigUpdatesAndEventsActivity activity = Robolectric.buildActivity(ConfigUpdatesAndEventsActivity.class)
                .setup().get();
        View save = ((HtcButtonFrameLayout) activity.findViewById(R.id.buttonLayout)).getButton1View();
        HostData.waitFor(save::isEnabled);

        View dropDown = activity.getListView().findViewWithTag("DropDownButton");
        activity.onClick(dropDown);
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        days.getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        save.performClick();

        assertEquals(7, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "show_events_within_days", 0));
    }

    @Test
    public void tappingTheDaysRowKeepsTheDaysAhead() throws Exception {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "show_events_within_days", 7);
        ConfigUpdatesAndEventsActivity activity = Robolectric.buildActivity(ConfigUpdatesAndEventsActivity.class)
                .setup().get();
        View save = ((HtcButtonFrameLayout) activity.findViewById(R.id.buttonLayout)).getButton1View();
        HostData.waitFor(save::isEnabled);

        // the row itself, not its drop-down button
        activity.getListView().performItemClick(activity.getListView().getChildAt(0), 0, 0);
        save.performClick();

        assertEquals(7, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "show_events_within_days", 0));
    }
}
