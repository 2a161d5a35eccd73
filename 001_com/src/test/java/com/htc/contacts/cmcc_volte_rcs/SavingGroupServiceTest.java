package com.htc.contacts.cmcc_volte_rcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.people.test.HostData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A conference call's participants become a group, and the call's row points at it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class SavingGroupServiceTest {

    @Test
    public void participantsBecomeAGroupLinkedFromTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        long anna = HostData.contactId(resolver, HostData.addContact(resolver, "Anna", "Berg", "5550100"));
        long cole = HostData.contactId(resolver, HostData.addContact(resolver, "Cole", "Anders", "5550101"));
        ContentValues call = new ContentValues();
        call.put(Calls.NUMBER, "5550100");
        call.put(Calls.TYPE, Calls.OUTGOING_TYPE);
        call.put(Calls.DATE, 1700000000000L);
        resolver.insert(Calls.CONTENT_URI, call);

        Intent save = new Intent(app, SavingGroupService.class).putExtra("GN", "Budget call")
                .putExtra("DATE", 1700000000000L).putStringArrayListExtra("INFO_LIST",
                        new ArrayList<>(Arrays.asList(String.valueOf(anna), String.valueOf(cole))));
        Robolectric.buildIntentService(SavingGroupService.class, save).create().get().onHandleIntent(save);

        long group;
        try (Cursor c = resolver.query(Groups.CONTENT_URI, new String[] { Groups._ID }, Groups.TITLE + "=?",
                new String[] { "Budget call" }, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            group = c.getLong(0);
        }
        try (Cursor members = resolver.query(Data.CONTENT_URI, new String[] { Data.CONTACT_ID },
                Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
                new String[] { GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(group) }, null)) {
            assertEquals(2, members.getCount());
        }
        try (Cursor c = resolver.query(Calls.CONTENT_URI, new String[] { Calls.VOICEMAIL_URI }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(String.valueOf(group), c.getString(0));
        }
    }
}
