package com.htc.contacts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.OtherAppProvider;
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

/** S1-06: a contact's mail screen lists the mails from the contact's addresses, and no other. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactDetailMailActivity2Test {

    /** The mail app's store, as its provider gives messages with their account to other apps. */
    public static class MailStore extends OtherAppProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY, _provider TEXT)");
            mDb.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, _from TEXT, _fromEmail TEXT, _subject TEXT,"
                    + " _internaldate INTEGER, _read INTEGER, _flags INTEGER, _account INTEGER, _mailboxId INTEGER,"
                    + " _subjtype INTEGER, _group INTEGER, _incAttachment INTEGER, _mailAct INTEGER, _importance INTEGER,"
                    + " _messageClassInt INTEGER)");
            mDb.execSQL("INSERT INTO accounts VALUES (1, 'imap')");
            mDb.execSQL("INSERT INTO messages (_from, _fromEmail, _subject, _internaldate, _account) VALUES"
                    + " ('Anna Berg', 'anna@example.com', 'Lunch on Friday', 1700000000000, 1),"
                    + " ('Cole Anders', 'cole@example.com', 'Quarterly report', 1700000600000, 1)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("messages LEFT JOIN accounts ON messages._account = accounts._id");
            return qb.query(mDb, projection, selection, args, null, null, order);
        }
    }

    @Test
    public void listsTheContactsMails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(MailStore.class).create("mail");
        Activity mails = Robolectric.buildActivity(ContactDetailMailActivity2.class, new Intent()
                .setClassName(app, ContactDetailMailActivity2.class.getName()).putExtra("independent", true)
                .putExtra("independentName", "Anna Berg").putStringArrayListExtra("independentEmailList",
                        new ArrayList<>(Arrays.asList("anna@example.com")))).setup().get();
        HostData.waitFor(() -> HostData.texts(mails.getWindow().getDecorView()).contains("Lunch on Friday"));

        List<String> shown = HostData.texts(mails.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Lunch on Friday") && !shown.contains("Quarterly report"));
    }
}
