package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.people.test.Contacts;
import com.htc.people.test.Pickers;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The contacts picker returns the ticked contacts' ids; in delete mode it asks first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactListSearchPicker2Test {

    private Application app;
    private long anna;

    /** Opens the picker for the action, ticks Anna and presses the footer's first button. */
    private Activity tickAnnaAndConfirm(String action) throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        anna = Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        Contacts.add(app.getContentResolver(), "Cole", "Anders", "555-010-0003");
        // as the group editor asks: its group, no member to leave out or to take back
        Intent intent = new Intent(action).putExtra("group_name", "Chess club")
                .putIntegerArrayListExtra("EXCLUDE_ID", new ArrayList<Integer>()).putIntegerArrayListExtra("INCLUDE_ID", new ArrayList<Integer>());
        assertEquals(ContactListSearchPicker2.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(ContactListSearchPicker2.class, intent).setup().get();
        Pickers.tickAndConfirm(activity, anna);
        return activity;
    }

    private void assertAnnaReturned(Activity activity) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Integer.valueOf((int) anna), shadowOf(activity).getResultIntent().getIntegerArrayListExtra("SELECTED_ID").get(0));
    }

    @Test
    public void addMemberPickReturnsTheTickedContact() throws Exception {
        assertAnnaReturned(tickAnnaAndConfirm("com.htc.contacts.ACTION_PICK_CONTACT_ADD_MEMBER_WITH_GROUPS"));
    }

    @Test
    public void deleteModeAsksThenReturnsTheTickedContact() throws Exception {
        Activity activity = tickAnnaAndConfirm("com.htc.contacts.ACTION_DELETE_CONTACT");
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertAnnaReturned(activity);
    }
}
