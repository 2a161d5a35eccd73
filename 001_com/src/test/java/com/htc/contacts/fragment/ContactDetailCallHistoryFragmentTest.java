package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.CursorAdapter;

import com.htc.contacts.ContactDetailCallHistoryActivity2;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.HtcContactInfoUnknown;
import com.htc.contacts.util.ContactsUtils;
import com.htc.people.test.ContactRows;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The call history of a contact, of an unknown number and of a hidden caller, as their cards open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactDetailCallHistoryFragmentTest {

    private static Application grantedApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        return app;
    }

    /** The screen's call list, opened as the card's communication tab opens it. */
    private static ContactDetailCallHistoryFragment history(Intent intent) {
        Activity activity = Robolectric.buildActivity(ContactDetailCallHistoryActivity2.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (ContactDetailCallHistoryFragment) activity.getFragmentManager()
                .findFragmentByTag("ContactDetailCallHistoryActivity2");
    }

    /** The number of calls that the screen lists. */
    private static int callsShown(Intent intent) {
        return ((CursorAdapter) history(intent).getListAdapter()).getCursor().getCount();
    }

    @Test
    public void listsTheContactsCalls() throws Exception {
        Application app = grantedApp();
        HtcContactInfo ada = new HtcContactInfo(ContactRows.insertContact(app.getContentResolver(), "Ada", "Lovelace", "0212345678"), app);
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.INCOMING_TYPE, "0212345678", "0287654321", "0212345678");

        assertEquals(2, callsShown(ContactsUtils.getViewIndependentCallHistoryIntent(ada)));
    }

    /** Tapping one of the contact's calls opens the contact's phone row that the call was with. */
    @Test
    public void tappingACallOpensItsPhoneRow() throws Exception {
        Application app = grantedApp();
        HtcContactInfo ada = new HtcContactInfo(ContactRows.insertContact(app.getContentResolver(), "Ada", "Lovelace", "0212345678"), app);
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.INCOMING_TYPE, "0212345678");
        ListView list = history(ContactsUtils.getViewIndependentCallHistoryIntent(ada)).getListView();

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        Intent opened = shadowOf(app).getNextStartedActivity();
        try (Cursor phone = app.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone._ID },
                Phone.NUMBER + " = ?", new String[] { "0212345678" }, null)) {
            phone.moveToFirst();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(String.valueOf(phone.getLong(0)), opened.getData().getLastPathSegment());
        }
    }

    /** An unknown number's calls are those with the same number, however it was written. */
    @Test
    public void unknownNumberListsTheCallsWithItsNumber() {
        Application app = grantedApp();
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.INCOMING_TYPE, "0299887766", "02 9988 7766", "0287654321");

        assertEquals(2, callsShown(ContactsUtils.getViewIndependentCallHistoryIntent(
                new HtcContactInfoUnknown("0299887766", CallLog.Calls.PRESENTATION_ALLOWED, app))));
    }

    /** A hidden caller has no number: its calls are those hidden the same way. */
    @Test
    public void hiddenCallerListsTheHiddenCalls() {
        Application app = grantedApp();
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.INCOMING_TYPE, "0287654321");
        ContentValues hidden = new ContentValues();
        hidden.put(CallLog.Calls.NUMBER, "");
        hidden.put(CallLog.Calls.NUMBER_PRESENTATION, CallLog.Calls.PRESENTATION_RESTRICTED);
        hidden.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        hidden.put(CallLog.Calls.DATE, System.currentTimeMillis());
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, hidden);

        assertEquals(1, callsShown(ContactsUtils.getViewIndependentCallHistoryIntent(
                new HtcContactInfoUnknown("", CallLog.Calls.PRESENTATION_RESTRICTED, app))));
    }
}
