package com.htc.contacts.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.people.PeopleStart;
import com.htc.people.test.ContactRows;
import com.htc.people.test.HostData;
import com.htc.people.test.Pickers;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.Views;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A contact picked for the VIP list becomes a VIP and is listed with the VIP numbers, a contact and a
 * number ticked for removal leave the list; the private list shows the private ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class VipAndPrivateListsTest {

    private static Activity open(Application app, String action, Class<? extends Activity> screen) {
        Activity activity = HostData.start(app, new Intent(action), screen).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return activity;
    }

    /** A number that the phone keeps as a VIP (the VIP screen adds contacts and groups only). */
    private static long addVipNumber(Application app, String number) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        return ContentUris.parseId(app.getContentResolver().insert(BlacklistUtil.VIP.VIP_NUMBER_CONTENT_URI, values));
    }

    @Test
    public void contactPickedFromPeopleBecomesAVipAndIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long raw = HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        HostData.addContact(app.getContentResolver(), "Cole", "Anders", "5550101");
        addVipNumber(app, "5550199");
        Activity list = open(app, HtcVipMainActivity.VIEW_VIP_ACTION, HtcVipMainActivity.class);
        // the add button in the bar
        Views.ofClass(list.getActionBar().getCustomView(), ActionBarItemView.class).performClick();
        Pickers.pickFor(list, HtcVipListPicker.class, HostData.contactId(app.getContentResolver(), raw));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        HostData.waitFor(() -> HostData.texts(list.getWindow().getDecorView()).contains("Anna Berg"));

        assertTrue(vip(app, raw));
        List<String> shown = HostData.texts(list.getWindow().getDecorView());
        // the number as the phone formats it
        assertTrue(shown.toString(), shown.contains("Anna Berg") && shown.contains("555-0199") && !shown.contains("Cole Anders"));
    }

    @Test
    public void membersOfAGroupPickedAfterTheFavouritesBecomeVips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long raw = HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        ContactRows.insertGroup(app.getContentResolver(), "Chess club",
                ContentUris.withAppendedId(Contacts.CONTENT_URI, HostData.contactId(app.getContentResolver(), raw)));
        Activity list = open(app, HtcVipMainActivity.VIEW_VIP_ACTION, HtcVipMainActivity.class);
        Views.ofClass(list.getActionBar().getCustomView(), ActionBarItemView.class).performClick();
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        // the picker's answer when the favourites and then the club are ticked on its groups tab
        Intent picked = new Intent().putIntegerArrayListExtra("SELECTED_ID", new ArrayList<Integer>())
                .putStringArrayListExtra("SELECTED_GROUP_TITLE", new ArrayList<String>(
                        List.of("Favorite_8656150684447252476_6727701920173350445", "Chess club")));
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, picked);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        HostData.waitFor(() -> vip(app, raw));

        assertTrue(vip(app, raw));
    }

    @Test
    public void vipAndNumberTickedOnTheRemoveScreenAreNoLongerVips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a contact first that is no VIP, so that the VIP's id is not the number's
        HostData.addContact(app.getContentResolver(), "Cole", "Anders", "5550101");
        long raw = HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        long number = addVipNumber(app, "5550199");
        ContentValues vip = new ContentValues();
        vip.put("vip", 1);
        app.getContentResolver().update(ContentUris.withAppendedId(RawContacts.CONTENT_URI, raw), vip, null, null);
        Activity list = open(app, HtcVipMainActivity.VIEW_VIP_ACTION, HtcVipMainActivity.class);
        Views.chooseMenuItem(list, app.getString(ResourcesUtils.getVIPString.res_htc_ListItemDeleteVIPContact()));
        Intent remove = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity picker = HostData.start(app, remove, HtcVipListPicker.class).setup().get();
        Pickers.tickAndConfirm(picker, HostData.contactId(app.getContentResolver(), raw), number);
        // the remove screen asks first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostData.waitFor(picker::isFinishing);
        shadowOf(list).receiveResult(remove, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        HostData.waitFor(() -> !vip(app, raw) && vipNumbers(app) == 0);

        assertFalse(vip(app, raw));
        assertEquals(0, vipNumbers(app));
    }

    private static int vipNumbers(Application app) {
        try (Cursor c = app.getContentResolver().query(BlacklistUtil.VIP.VIP_NUMBER_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static boolean vip(Application app, long raw) {
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, raw),
                new String[] { "vip" }, null, null, null)) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    @Test
    public void privateListShowsThePrivateContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long raw = HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        HostData.addContact(app.getContentResolver(), "Cole", "Anders", "5550101");
        ContentValues secret = new ContentValues();
        secret.put(Data.RAW_CONTACT_ID, raw);
        secret.put(Data.MIMETYPE, HTCDataMimetypeUtil.CONTENT_ITEM_TYPE);
        secret.put(HTCDataMimetypeUtil.DATA_TYPE_COLUMN, HTCDataMimetypeUtil.DATA_TYPE_ID_SECRET_GROUP);
        app.getContentResolver().insert(Data.CONTENT_URI, secret);

        List<String> shown = HostData.texts(open(app, "com.htc.contacts.VIEW_PRIVATE", HtcPrivateMainActivity.class)
                .getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Anna Berg") && !shown.contains("Cole Anders"));
    }
}
