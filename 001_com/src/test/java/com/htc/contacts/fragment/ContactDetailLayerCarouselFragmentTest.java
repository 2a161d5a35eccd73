package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;
import android.provider.ContactsContract.Data;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

import com.htc.contacts.HtcContactDetailAdapter;
import com.htc.contacts.MyContactLayerCarouselActivity;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.people.test.ContactCards;
import com.htc.people.test.ContactRows;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The contact cards (a contact's, an unknown number's, my profile's) and their tabs, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactDetailLayerCarouselFragmentTest {

    private Application grantedApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        return app;
    }

    /** Viewing a contact opens its card on its details tab, which lists the contact's name and number. */
    @Test
    public void detailsTabListsTheContactsNumber() throws Exception {
        Application app = grantedApp();
        ContactDetailLayerCarouselFragment card = ContactCards.open(new Intent(Intent.ACTION_VIEW,
                ContactRows.insertContact(app.getContentResolver(), "Ada", "Lovelace", "0212345678")));

        assertEquals("Ada Lovelace", card.mInfo.sDisplayName);
        assertTrue(detailsShow(card.getTabFragmentByTag("PEOPLE_DETAIL_VIEW_DETAIL"), HtcViewContactDetailFragment.class, "0212345678"));
    }

    private static boolean detailsShow(Fragment details, Class<? extends HtcViewContactBaseFragment> kind, String number) {
        ListAdapter rows = kind.cast(details).getListView().getAdapter();
        boolean numberShown = false;
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            numberShown |= row instanceof HtcContactDetailAdapter.Entry
                    && String.valueOf(((HtcContactDetailAdapter.Entry) row).text2).contains(number);
        }
        return numberShown;
    }

    /** The card counts the unread messages from the contact's numbers, for its communication tab. */
    @Test
    public void cardCountsTheContactsUnreadMessages() throws Exception {
        Application app = grantedApp();
        Uri ada = ContactRows.insertContact(app.getContentResolver(), "Ada", "Lovelace", "0212345678");
        for (String[] sms : new String[][] { { "0212345678", "0" }, { "0212345678", "1" }, { "0287654321", "0" } }) {
            ContentValues message = new ContentValues();
            message.put(Telephony.Sms.ADDRESS, sms[0]);
            message.put(Telephony.Sms.READ, Integer.parseInt(sms[1]));
            message.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
            app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, message);
        }

        assertEquals(1, ContactCards.open(new Intent(Intent.ACTION_VIEW, ada)).MESSAGE_UNREAD_COUNT);
    }

    /** A caller's number that no contact has opens a card whose details show the number. */
    @Test
    public void unknownCallersCardShowsTheNumber() throws Exception {
        grantedApp();
        ContactDetailLayerCarouselFragment card = ContactCards.open(PhoneUtils.getViewUnknownCardIntent("0299887766", 1));

        assertTrue(detailsShow(card.getTabFragmentByTag("PEOPLE_DETAIL_VIEW_DETAIL"), HtcViewUnknownContactFragment.class, "0299887766"));
    }

    /** The communication tab lists the calls with the contact's number, and no others. */
    @Test
    public void communicationTabListsTheContactsCalls() throws Exception {
        Application app = grantedApp();
        Intent open = new Intent(Intent.ACTION_VIEW, ContactRows.insertContact(app.getContentResolver(), "Ada", "Lovelace", "0212345678"));
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.INCOMING_TYPE, "0212345678", "0287654321", "0212345678");
        ContactDetailLayerCarouselFragment card = ContactCards.open(open.putExtra("DefaultTab", "PEOPLE_DETAIL_TAG_COMMUNICATION"));

        Fragment communication = card.getTabFragmentByTag("PEOPLE_DETAIL_TAG_COMMUNICATION");
        CursorAdapter calls = ReflectionHelpers.getField(communication, "mRecentCallAdapter");
        assertEquals(2, calls.getCursor().getCount());
    }

    /** My profile's card shows my own number, read from the profile's entities. */
    @Test
    public void myProfileCardShowsMyNumber() throws Exception {
        Application app = grantedApp();
        ContentValues account = new ContentValues();
        account.put(RawContacts.ACCOUNT_TYPE, HtcContactsContract.ACCOUNT_TYPE_PC);
        account.put(RawContacts.ACCOUNT_NAME, HtcContactsContract.ACCOUNT_NAME_PC);
        Uri me = app.getContentResolver().insert(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI, account);
        ContentValues phone = new ContentValues();
        phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "0211112222");
        app.getContentResolver().insert(Uri.withAppendedPath(me, "data"), phone);

        Activity activity = Robolectric.buildActivity(MyContactLayerCarouselActivity.class, ContactsUtils.getMyContactCardIntent()).setup().get();
        MyProfileLayerCarouselFragment card = null;
        for (int i = 0; i < 100 && (card == null || !card.isDetailInfoLoaded()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            card = (MyProfileLayerCarouselFragment) activity.getFragmentManager().findFragmentByTag("MyContactLayerCarouselActivity");
        }
        ShadowLooper.idleMainLooper();
        assertTrue(detailsShow(card.getTabFragmentByTag("MY_CONTACT_DETAIL"), HtcViewMyContactCardFragment.class, "0211112222"));
    }
}
