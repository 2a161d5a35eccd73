package com.htc.contacts.blacklist;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.htc.contacts.util.RCSeUtils;
import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.OtherAppProvider;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** With RCS on, the block list's spam folder shows the chats of blocked RCS contacts only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class SpamFolderListFragmentTest {

    /** The RCS stack's settings, chat log and address book, as its providers give them (a table a path). */
    public static class RcsStack extends OtherAppProvider {
        private static SQLiteDatabase sDb;

        @Override
        public boolean onCreate() {
            if (sDb == null) {
                sDb = SQLiteDatabase.create(null);
                sDb.execSQL("CREATE TABLE settings (key TEXT, value TEXT)");
                sDb.execSQL("INSERT INTO settings VALUES ('ConvergentMessageUx', 'true')");
                sDb.execSQL("CREATE TABLE one_to_one_chat (_id INTEGER PRIMARY KEY, contact TEXT, _data TEXT, _date INTEGER)");
                sDb.execSQL("INSERT INTO one_to_one_chat (contact, _data, _date) VALUES"
                        + " ('+15550199', 'Win a prize now', 1700000000000), ('+15550100', 'See you at six', 1700000600000)");
                sDb.execSQL("CREATE TABLE eab (contact TEXT, rcs INTEGER, im_blocked INTEGER, capabilities INTEGER)");
                sDb.execSQL("INSERT INTO eab VALUES ('+15550199', 1, 1, 1), ('+15550100', 1, 0, 1)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return sDb.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

    }

    /** RCS is cached in statics: a later test starts, as a fresh process would, with it off. */
    @After
    public void rcsOff() {
        ReflectionHelpers.setStaticField(RCSeUtils.class, "IS_RCSE_CAPABILITY", false);
        ReflectionHelpers.setStaticField(RCSeUtils.class, "IS_RCSE_CAPABILITY_FLAG_CACHE_FRESH", false);
        RCSeUtils.setRCSServiceStatus(false);
    }

    @Test
    public void spamFolderShowsTheBlockedContactsChats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String authority : new String[] { "com.brasavik.rcs.settings", "com.brasavik.rcs.messaging",
                "com.brasavik.rcs.eab" }) {
            Robolectric.buildContentProvider(RcsStack.class).create(authority);
        }
        // the RCS service tells the app it is up
        app.sendBroadcast(new Intent("com.htc.rcs.SERVICE_STATUS").putExtra("status", 1));
        HostData.waitFor(() -> RCSeUtils.isBlockedRCSContact("+15550199"));

        Activity activity = HostData.start(app, new Intent(BlacklistMainActivity.VIEW_BLICKLIST_ACTION),
                BlacklistMainActivity.class).setup().get();
        // the spam folder is the fourth tab
        HostData.fragment(activity, BlacklistLayerCarouselFragment.class).getPager().setCurrentItem(3);
        HostData.waitFor(() -> HostData.texts(activity.getWindow().getDecorView()).contains("Win a prize now"));

        List<String> shown = HostData.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Win a prize now") && !shown.contains("See you at six"));
    }
}
