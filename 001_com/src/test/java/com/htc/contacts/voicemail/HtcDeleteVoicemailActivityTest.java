package com.htc.contacts.voicemail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.widget.ListView;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.people.test.ContactRows;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Ticking a voicemail and confirming the delete removes it from the call log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class HtcDeleteVoicemailActivityTest {

    private static int voicemails(Application app) {
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL, null,
                CallLog.Calls.TYPE + "=" + CallLog.Calls.VOICEMAIL_TYPE, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void deletesTheTickedVoicemail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.VOICEMAIL_TYPE, "5550100002", "5550100003");

        Activity activity = Robolectric.buildActivity(HtcDeleteVoicemailActivity.class,
                new Intent(HtcDeleteVoicemailActivity.ACTION_DELETE_VVM)).setup().get();
        ShadowLooper.idleMainLooper();
        HtcDeleteVoicemailFragment screen = HostData.fragment(activity, HtcDeleteVoicemailFragment.class);
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        screen.mSaveButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        HostData.waitFor(() -> voicemails(app) == 1);
        assertEquals(1, voicemails(app));
    }
}
