package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.people.test.Contacts;
import com.htc.people.test.HostData;
import com.htc.people.test.Pickers;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The contacts picker returns the ticked contacts' ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactListSearchPicker2Test {

    @Test
    public void addMemberPickReturnsTheTickedContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        long anna = Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        Contacts.add(app.getContentResolver(), "Cole", "Anders", "555-010-0003");
        // as the group editor asks: its group, no member to leave out or to take back
        Intent intent = new Intent("com.htc.contacts.ACTION_PICK_CONTACT_ADD_MEMBER_WITH_GROUPS").putExtra("group_name", "Chess club")
                .putIntegerArrayListExtra("EXCLUDE_ID", new ArrayList<Integer>()).putIntegerArrayListExtra("INCLUDE_ID", new ArrayList<Integer>());
        Activity activity = HostData.start(app, intent, ContactListSearchPicker2.class).setup().get();
        Pickers.tickAndConfirm(activity, anna);
        HostData.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Integer.valueOf((int) anna), shadowOf(activity).getResultIntent().getIntegerArrayListExtra("SELECTED_ID").get(0));
    }
}
