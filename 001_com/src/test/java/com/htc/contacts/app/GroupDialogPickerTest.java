package com.htc.contacts.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.ContactsContract.Groups;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.people.test.HostData;
import com.htc.people.test.RealAsyncQueryHandler;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** S1-18: the groups ticked in the group picker's dialog go back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = RealAsyncQueryHandler.class)
public class GroupDialogPickerTest {

    @Test
    public void tickedGroupsGoBackToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String title : new String[] { "Chess club", "Choir" }) {
            ContentValues group = new ContentValues();
            group.put(Groups.TITLE, title);
            group.put(Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
            group.put(Groups.ACCOUNT_NAME, "pcsc");
            app.getContentResolver().insert(Groups.CONTENT_URI, group);
        }
        GroupDialogPicker picker = Robolectric.buildActivity(GroupDialogPicker.class).setup().get();
        HostData.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("Choir"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(GroupDialogPicker.EXTRA_OUT_SELECTED_TITLE));
    }
}
