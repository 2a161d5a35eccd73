package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.TextView;

import com.htc.contactssub.R;
import com.htc.people.test.ContactCards;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.Views;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A contact's "updates and events" tab on the contact's card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactDetailPrismFragmentTest {

    /** The tab connects to the social service; with no social account to sync, it says there are no updates. */
    @Test
    public void noSocialAccountEndsInTheEmptyUpdatesText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long raw = addAda(app);
        ContactDetailLayerCarouselFragment card = openUpdates(app, raw);
        HostData.waitFor(() -> emptyText(card).length() > 0);
        assertEquals("No updates", emptyText(card).getText().toString());
    }

    /** The contact's events as tiles of the updates grid; a birthday tile opens the event. */
    @Test
    public void birthdayTodayShowsAsATileThatOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long raw = addAda(app);
        ContentValues birthday = new ContentValues();
        birthday.put(Data.RAW_CONTACT_ID, raw);
        birthday.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        birthday.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        birthday.put(Event.START_DATE, new SimpleDateFormat("1990-MM-dd").format(new Date()));
        app.getContentResolver().insert(Data.CONTENT_URI, birthday);
        ContactDetailLayerCarouselFragment card = openUpdates(app, raw);
        String title = app.getString(R.string.nn_birthday);
        HostData.waitFor(() -> Views.withText(card.getView(), title) != null);
        View tile = Views.withText(card.getView(), title);
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ada Lovelace"));
    }

    private static long addAda(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        return HostData.addContact(app.getContentResolver(), "Ada", "Lovelace", "0212345678");
    }

    private static ContactDetailLayerCarouselFragment openUpdates(Application app, long raw) throws InterruptedException {
        Uri contact = ContentUris.withAppendedId(Contacts.CONTENT_URI, HostData.contactId(app.getContentResolver(), raw));
        return ContactCards.open(new Intent(Intent.ACTION_VIEW, contact).putExtra("DefaultTab", "PEOPLE_DETAIL_UPDATES_EVENTS"));
    }

    private static TextView emptyText(ContactDetailLayerCarouselFragment card) {
        for (Fragment tab : card.getChildFragmentManager().getFragments()) {
            if (tab instanceof ContactDetailPrismFragment && tab.getView() != null) {
                return (TextView) tab.getView().findViewById(R.id.emptyText);
            }
        }
        return new TextView(card.getActivity());
    }
}
