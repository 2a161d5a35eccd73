package com.htc.contacts.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.RawContacts;

import com.htc.contacts.util.BlacklistUtil;
import com.htc.people.test.HostData;
import com.htc.people.test.HostProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** A missed call from a blocked number or contact is notified, and tapping the notification unblocks the caller. */
@RunWith(RobolectricTestRunner.class)
public class RemoveFromBlackListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /** The phone blocks a call and tells the app; the notification that follows is tapped. */
    private void blockedCallNotifiedAndTapped(String number, long date) {
        HostData.addCall(resolver, number, Calls.BLOCKED_TYPE, date);
        app.sendBroadcast(new Intent("com.htc.phone.action.ACTION_MISSING_BLOCK_CALL_NOTIFY"));
        ShadowLooper.idleMainLooper();
        Robolectric.buildService(CallLogNotificationsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(notifications).getNotification("MissBlockCallNotifier", 1).contentIntent).getSavedIntent();
        Robolectric.buildService(CallLogNotificationsService.class, tap).create().startCommand(0, 2);
    }

    @Test
    public void tappingTheNotificationUnblocksTheCaller() throws Exception {
        HostProviders.register();
        ReflectionHelpers.setStaticField(MissBlockCallNotifier.class, "sInstance", null); // kept from an earlier test
        long raw = HostData.addContact(resolver, "Anna", "Berg", "5551234");
        ContentValues block = new ContentValues();
        block.put(RawContacts.SEND_TO_VOICEMAIL, 1);
        resolver.update(ContentUris.withAppendedId(RawContacts.CONTENT_URI, raw), block, null, null);
        ContentValues number = new ContentValues();
        number.put("number", "5559999");
        resolver.insert(BlacklistUtil.BALCKLIST.BLOCK_NUMBER_CONTENT_URI, number);
        assertEquals(2, count(BlacklistUtil.BALCKLIST.BLACKLIST_CONTENT_URI));

        blockedCallNotifiedAndTapped("5559999", 1000L);
        assertEquals(0, count(BlacklistUtil.BALCKLIST.BLOCK_NUMBER_CONTENT_URI));
        assertEquals(1, count(BlacklistUtil.BALCKLIST.BLACKLIST_CONTENT_URI));

        blockedCallNotifiedAndTapped("5551234", 2000L);
        assertEquals(0, count(BlacklistUtil.BALCKLIST.BLACKLIST_CONTENT_URI));
    }

    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
