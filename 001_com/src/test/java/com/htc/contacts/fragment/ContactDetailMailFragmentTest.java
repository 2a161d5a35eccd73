package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Data;
import android.widget.CursorAdapter;

import com.htc.contacts.ContactDetailMailActivity2;
import com.htc.contacts.HtcContactInfo;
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

/** A contact's mail lists the messages from the contact's addresses, and no others. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactDetailMailFragmentTest {

    @Test
    public void listsTheContactsMail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ContentResolver resolver = app.getContentResolver();
        Uri ada = ContactRows.insertContact(resolver, "Ada", "Lovelace", "0212345678");
        ContentValues email = new ContentValues();
        email.put(Data.RAW_CONTACT_ID, ContentUris.parseId(ada));
        email.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        email.put(Email.ADDRESS, "ada@example.org");
        resolver.insert(Data.CONTENT_URI, email);
        // the mail app's account and what it received
        ContentValues account = new ContentValues();
        account.put("_emailaddress", "me@example.org");
        long mailbox = ContentUris.parseId(resolver.insert(Uri.parse("content://mail/accounts"), account));
        for (String from : new String[] { "ada@example.org", "alan@example.org" }) {
            ContentValues message = new ContentValues();
            message.put("_account", mailbox);
            message.put("_fromEmail", from);
            message.put("_subject", "Engines");
            message.put("_internaldate", System.currentTimeMillis());
            resolver.insert(Uri.parse("content://mail/messages"), message);
        }
        HtcContactInfo info = new HtcContactInfo(ada, app);
        info.buildAllInfo();

        // as the card's communication tab opens it
        Activity activity = Robolectric.buildActivity(ContactDetailMailActivity2.class,
                ContactsUtils.getViewIndependentMailIntent(info)).setup().get();
        ShadowLooper.idleMainLooper();

        ContactDetailMailFragment mail = (ContactDetailMailFragment) activity.getFragmentManager()
                .findFragmentByTag("ContactDetailMailActivity2");
        assertEquals(1, ((CursorAdapter) mail.getMailListAdapter()).getCursor().getCount());
    }
}
