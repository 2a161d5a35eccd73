package com.htc.contacts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A contact's mail screen lists the mails from the contact's addresses, and no other. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactDetailMailActivity2Test {

    @Test
    public void listsTheContactsMails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the mail app's account and what it received
        ContentResolver resolver = app.getContentResolver();
        ContentValues account = new ContentValues();
        account.put("_provider", "imap");
        long mailbox = ContentUris.parseId(resolver.insert(Uri.parse("content://mail/accounts"), account));
        String[][] mails = { { "Anna Berg", "anna@example.com", "Lunch on Friday" },
                { "Cole Anders", "cole@example.com", "Quarterly report" } };
        for (String[] mail : mails) {
            ContentValues message = new ContentValues();
            message.put("_account", mailbox);
            message.put("_from", mail[0]);
            message.put("_fromEmail", mail[1]);
            message.put("_subject", mail[2]);
            message.put("_internaldate", 1700000000000L);
            resolver.insert(Uri.parse("content://mail/messages"), message);
        }

        Activity screen = Robolectric.buildActivity(ContactDetailMailActivity2.class, new Intent()
                .setClassName(app, ContactDetailMailActivity2.class.getName()).putExtra("independent", true)
                .putExtra("independentName", "Anna Berg").putStringArrayListExtra("independentEmailList",
                        new ArrayList<>(Arrays.asList("anna@example.com")))).setup().get();
        HostData.waitFor(() -> HostData.texts(screen.getWindow().getDecorView()).contains("Lunch on Friday"));

        List<String> shown = HostData.texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Lunch on Friday") && !shown.contains("Quarterly report"));
    }
}
