package com.htc.contacts.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import com.htc.contacts.blacklist.message.HtcMessageBlackListFragment;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.Pickers;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.Views;
import com.htc.wrap.messaging.android.provider.HtcWrapTelephony;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The block list's tabs show the blocked contacts (picked from people) and numbers, calls and messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class BlacklistMainActivityTest {

    private static Activity open(Application app, String type) {
        Intent view = new Intent(BlacklistMainActivity.VIEW_BLICKLIST_ACTION).setType(type);
        Activity activity = HostData.start(app, view, BlacklistMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void contactPickedFromPeopleAndTypedNumberAreBlockedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long raw = HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        Activity activity = open(app, null);
        // the add button in the bar (the host blocks no bare numbers, so it goes straight to people)
        Views.ofClass(activity.getActionBar().getCustomView(), ActionBarItemView.class).performClick();
        Pickers.pickFor(activity, HtcGroupBlackListPicker.class, HostData.contactId(app.getContentResolver(), raw));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        HostData.waitFor(() -> blocked(app, raw));
        assertTrue(blocked(app, raw));

        // the number typed in the add-number dialog of the blocked contacts' tab
        Dialog typing = HostData.fragment(activity, HtcContactBlackListFragment.class)
                .createDialog(HtcContactBlackListFragment.ADD_CALLER_NUMBER);
        typing.show();
        Views.ofClass(typing.getWindow().getDecorView(), HtcAutoCompleteTextView.class).setText("5550199");
        ((AlertDialog) typing).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // listed as the phone formats it
        HostData.waitFor(() -> HostData.texts(activity.getWindow().getDecorView()).contains("555-0199"));

        List<String> shown = HostData.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Anna Berg") && shown.contains("555-0199"));
    }

    /**
     * The blocked-calls tab lists every blocked call under its date row, so does the delete screen that
     * its menu opens, and the call ticked there is cleared from the block list.
     */
    @Test
    public void blockedCallsAreListedAndTheOneChosenForDeletionIsCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        HostData.addCall(app.getContentResolver(), "5550199", Calls.BLOCKED_TYPE, now);
        HostData.addCall(app.getContentResolver(), "5550198", Calls.BLOCKED_TYPE, now - 60000);
        HostData.addCall(app.getContentResolver(), "5550197", Calls.BLOCKED_TYPE, now - 2 * 86400000L);
        List<String> all = Arrays.asList("5550199", "5550198", "5550197");

        Activity activity = open(app, "vnd.android.cursor.dir/calls");
        HtcCallLogBlackListFragment calls = HostData.fragment(activity, HtcCallLogBlackListFragment.class);
        assertEquals(all, HostData.callNumbers((ListView) calls.getView().findViewById(R.id.listview)));

        int deleteItem = ReflectionHelpers.getStaticField(HtcCallLogBlackListFragment.class, "MENU_ITEM_DELETE");
        calls.onOptionsItemSelected(new RoboMenuItem(deleteItem));
        Intent deleteScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity delete = Robolectric.buildActivity(HtcDeleteBlockCallActivity.class, deleteScreen).setup().get();
        HostData.waitFor(() -> HostData.list(delete.getWindow().getDecorView()).getCount() > 0);
        ListView rows = HostData.list(delete.getWindow().getDecorView());
        assertEquals(all, HostData.callNumbers(rows));
        int last = rows.getAdapter().getCount() - 1;
        rows.performItemClick(null, last, rows.getAdapter().getItemId(last));
        HostData.fragment(delete, HtcDeleteBlockCallFragment.class).doOK();

        calls.onActivityResult(2, Activity.RESULT_OK, shadowOf(delete).getResultIntent());
        HostData.waitFor(() -> count(app, BlacklistUtil.BALCKLIST.BLOCK_CALL_LOG_CONTENT_URI) == 2);
        assertEquals(Arrays.asList("5550199", "5550198"), HostData.callNumbers((ListView) calls.getView().findViewById(R.id.listview)));
    }

    @Test
    public void blockedMessageIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a phone without RCS, in a fresh process (the flag is cached in a static)
        ReflectionHelpers.setStaticField(RCSeUtils.class, "IS_RCSE_CAPABILITY", false);
        ReflectionHelpers.setStaticField(RCSeUtils.class, "IS_RCSE_CAPABILITY_FLAG_CACHE_FRESH", false);
        blockMessage(app, "+1 555 010 0002", "Win a prize now", 1000L);

        Activity activity = open(app, null);
        showMessages(activity);
        HostData.waitFor(() -> HostData.texts(activity.getWindow().getDecorView()).contains("Win a prize now"));
        List<String> shown = HostData.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Win a prize now"));
    }

    /** The blocked messages' sort dialog stays through a turn of the phone and puts the oldest first. */
    @Test
    public void blockedMessagesAreSortedOldestFirstAfterATurn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(RCSeUtils.class, "IS_RCSE_CAPABILITY", false);
        ReflectionHelpers.setStaticField(RCSeUtils.class, "IS_RCSE_CAPABILITY_FLAG_CACHE_FRESH", false);
        blockMessage(app, "+1 555 010 0003", "Older offer", 1000L);
        blockMessage(app, "+1 555 010 0004", "Newer offer", 2000L);

        ActivityController<BlacklistMainActivity> screen = HostData.start(app,
                new Intent(BlacklistMainActivity.VIEW_BLICKLIST_ACTION), BlacklistMainActivity.class).setup();
        showMessages(screen.get());
        HostData.waitFor(() -> HostData.texts(screen.get().getWindow().getDecorView()).contains("Older offer"));
        int sort = ReflectionHelpers.getStaticField(HtcMessageBlackListFragment.class, "MENU_SORT");
        HostData.fragment(screen.get(), HtcMessageBlackListFragment.class).onOptionsItemSelected(new RoboMenuItem(sort));
        ShadowLooper.idleMainLooper();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1);
        showMessages(screen.get());
        HostData.waitFor(() -> oldestFirst(screen.get()));
        assertTrue(HostData.texts(screen.get().getWindow().getDecorView()).toString(), oldestFirst(screen.get()));
    }

    /** Turns to the messages tab, the third. */
    private static void showMessages(Activity activity) {
        HostData.fragment(activity, BlacklistLayerCarouselFragment.class)
                .getPager().setCurrentItem(2);
    }

    private static boolean oldestFirst(Activity activity) {
        List<String> shown = HostData.texts(activity.getWindow().getDecorView());
        return shown.indexOf("Older offer") >= 0 && shown.indexOf("Older offer") < shown.indexOf("Newer offer");
    }

    /** A text from the number, in a thread put in the block folder. */
    private static void blockMessage(Application app, String number, String body, long date) {
        long thread = HtcWrapTelephony.Threads.getOrCreateThreadIdV2(app, number);
        ContentValues sms = new ContentValues();
        sms.put("thread_id", thread);
        sms.put("address", number);
        sms.put("body", body);
        sms.put("date", date);
        app.getContentResolver().insert(Uri.parse("content://sms"), sms);
        ContentValues blocked = new ContentValues();
        blocked.put("htc_category", 2);
        app.getContentResolver().update(ContentUris.withAppendedId(HtcWrapTelephony.Threads.CONTENT_V2_URI, thread),
                blocked, null, null);
    }

    private static int count(Application app, Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static boolean blocked(Application app, long raw) {
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, raw),
                new String[] { RawContacts.SEND_TO_VOICEMAIL }, null, null, null)) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }
}
