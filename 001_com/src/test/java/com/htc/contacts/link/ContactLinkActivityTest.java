package com.htc.contacts.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListAdapter;

import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The link screen links a suggested contact, and splits off a linked one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactLinkActivityTest {

    @Test
    public void linkingTheSuggestedContactJoinsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        long ada = HostData.contactId(resolver, HostData.addContact(resolver, "Ada", "Lovelace", "5550100"));
        long augusta = HostData.contactId(resolver, HostData.addContact(resolver, "Augusta", "King", "5550100"));

        ContactLinkActivity screen = Robolectric.buildActivity(ContactLinkActivity.class,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ada))).setup().get();
        HostData.waitFor(() -> offers(screen.getListAdapter(), "Augusta King"));
        assertTrue(offers(screen.getListAdapter(), "Augusta King"));

        screen.onSuggestButtonPressed(augusta);
        ((HtcButtonFrameLayout) screen.findViewById(R.id.buttonLayout)).getButton1View().performClick();
        HostData.waitFor(screen::isFinishing);
        try (Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void unlinkingALinkedRawContactSplitsItOff() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long ada = HostData.addContact(resolver, "Ada", "Lovelace", "5550100");
        long augusta = HostData.addContact(resolver, "Augusta", "King");
        HostData.link(resolver, ada, augusta);

        ContactLinkActivity screen = Robolectric.buildActivity(ContactLinkActivity.class, new Intent().setData(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, HostData.contactId(resolver, ada)))).setup().get();
        HostData.waitFor(() -> offers(screen.getListAdapter(), "Augusta King"));
        screen.onLinkButtonPressed(augusta);
        ((HtcButtonFrameLayout) screen.findViewById(R.id.buttonLayout)).getButton1View().performClick();
        HostData.waitFor(screen::isFinishing);
        assertEquals(augusta, HostData.contactId(resolver, augusta));
        assertEquals(ada, HostData.contactId(resolver, ada));
    }

    private static boolean offers(ListAdapter list, String name) {
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItem(i);
            if (item instanceof Cursor && name.equals(((Cursor) item).getString(1))) {
                return true;
            }
        }
        return false;
    }
}
