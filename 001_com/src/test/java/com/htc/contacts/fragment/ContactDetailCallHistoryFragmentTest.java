package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;

import com.htc.contacts.ContactDetailCallHistoryActivity2;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.util.ContactsUtils;
import com.htc.people.PeopleHostApp;
import com.htc.people.test.ContactRows;
import com.htc.people.test.HostProviders;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** S2-14: a contact's call history lists the calls with the contact's numbers, and no others. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactDetailCallHistoryFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactDetailCallHistoryFragmentTest {

    /** The program's Application, started with the host's providers in place. */
    public static class HostedApp extends PeopleHostApp {
        @Override
        public void onCreate() {
            HostProviders.register();
            super.onCreate();
        }
    }

    @Test
    public void listsTheContactsCalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        HtcContactInfo ada = new HtcContactInfo(ContactRows.insertContact(app.getContentResolver(), "Ada", "Lovelace", "0212345678"), app);
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.INCOMING_TYPE, "0212345678", "0287654321", "0212345678");

        // as the contact card's communication tab opens it
        Intent intent = ContactsUtils.getViewIndependentCallHistoryIntent(ada);
        Activity activity = Robolectric.buildActivity(ContactDetailCallHistoryActivity2.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ContactDetailCallHistoryFragment history = (ContactDetailCallHistoryFragment) activity.getFragmentManager()
                .findFragmentByTag("ContactDetailCallHistoryActivity2");
        android.database.Cursor calls = ((android.widget.CursorAdapter) history.getListAdapter()).getCursor();
        assertEquals(2, calls.getCount());
    }
}
