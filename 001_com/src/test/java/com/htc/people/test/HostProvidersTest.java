package com.htc.people.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.htc.contacts.util.ContactUriLookupTask;
import com.htc.contactslib.provider.ExtCallLog;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.util.ContactsUtility;
import com.htc.wrap.messaging.android.provider.HtcWrapTelephony;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The people list, call history and lookups read what was written through ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class HostProvidersTest {

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        HostProviders.register();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Inserts a contact the way the app's editor does: one batch with back references. */
    private long insertContact(String given, String family, String number, String email) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc")
                .withValue(RawContacts.ACCOUNT_NAME, "pcsc").build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, given).withValue(StructuredName.FAMILY_NAME, family).build());
        if (number != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        if (email != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email).build());
        }
        return ContentUris.parseId(mResolver.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
    }

    private void insertCall(String number, long date, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, 42);
        values.put(CallLog.Calls.TYPE, type);
        mResolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    @Test
    public void peopleListAndCallHistoryReadInsertedRows() throws Exception {
        insertContact("Zoe", "Young", "+1 555 010 0001", "zoe@example.com");
        long anna = insertContact("Anna", "Berg", "555-010-0002", null);
        insertCall("5550100002", 1000L, CallLog.Calls.INCOMING_TYPE);
        insertCall("0800 123", 2000L, CallLog.Calls.MISSED_TYPE);

        // the people list: its URI, columns and sort order
        Cursor people = mResolver.query(HtcContactsContract.Contacts.SIMPLE_CONTENT_URI, new String[] {"_id",
                "display_name", "starred", "photo_id", "has_phone_number", "lookup", "ext_account_Type",
                "status_update_id", "send_to_voicemail", "vip", "sort_key", "sort_key_alt", "contact_is_read_only",
                "single_is_restricted"}, null, null, "sort_key ASC");
        assertEquals(2, people.getCount());
        people.moveToFirst();
        assertEquals("Anna Berg", people.getString(1));
        assertEquals(1, people.getInt(4));
        assertEquals("com.htc.android.pcsc", people.getString(6));
        String lookup = people.getString(5);
        people.close();

        // the call history: newest first, each call with its contact
        Cursor calls = mResolver.query(ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO, new String[] {"_id", "number", "date",
                "duration", "type", "display_name", "contact_id", "raw_contact_id", "lookup", "phone_type", "vip",
                "callType", "cname", "data_id", "photo_uri"}, null, null, "date DESC");
        assertEquals(2, calls.getCount());
        calls.moveToFirst();
        assertEquals(CallLog.Calls.MISSED_TYPE, calls.getInt(4));
        assertTrue(calls.isNull(5));
        calls.moveToNext();
        assertEquals("Anna Berg", calls.getString(5));
        assertEquals(anna, calls.getLong(6));
        assertEquals(lookup, calls.getString(8));
        calls.close();

        Cursor missed = mResolver.query(Uri.parse("content://call_log/calls_photo/missed"), null, null, null, null);
        assertEquals(1, missed.getCount());
        missed.close();

        Uri lookupUri = ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon().appendPath(lookup).build();
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna),
                new ContactUriLookupTask(null).lookupContactUri(mResolver, lookupUri));
    }

    @Test
    public void phoneLookupMatchesOtherFormatsOfTheNumber() throws Exception {
        long id = insertContact("Zoe", "Young", "+1 (555) 010-0001", null);
        Cursor c = mResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode("5550100001")), new String[] {"_id", "display_name", "number"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(id, c.getLong(0));
        assertEquals("Zoe Young", c.getString(1));
        c.close();
    }

    @Test
    public void groupsCountTheirMembersAndDeletesNotify() throws Exception {
        long raw = insertContact("Anna", "Berg", null, "anna@example.com");
        ContentValues group = new ContentValues();
        group.put(ContactsContract.Groups.TITLE, HtcContactsContract.Groups.PredefinedGroups.DEFAULT_GROUP_FRIEND);
        long groupId = ContentUris.parseId(mResolver.insert(ContactsContract.Groups.CONTENT_URI, group));
        ContentValues member = new ContentValues();
        member.put(Data.RAW_CONTACT_ID, raw);
        member.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        member.put(GroupMembership.GROUP_ROW_ID, groupId);
        mResolver.insert(Data.CONTENT_URI, member);

        Cursor summary = mResolver.query(HtcContactsContract.Groups.CONTENT_NAME_SUMMARY_URI,
                new String[] {"_id", "title", "summ_count", "summ_phones"}, null, null, null);
        summary.moveToFirst();
        assertEquals(1, summary.getInt(2));
        assertEquals(0, summary.getInt(3));
        summary.close();

        final boolean[] changed = {false};
        mResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        assertEquals(1, mResolver.delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, raw), null, null));
        assertTrue(changed[0]);
        Cursor data = mResolver.query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + "=" + raw, null, null);
        assertEquals(0, data.getCount());
        data.close();
    }

    @Test
    public void blockedMessagesFolderListsThreadsWithTheirContacts() throws Exception {
        long anna = insertContact("Anna", "Berg", "555-010-0002", null);
        long thread = HtcWrapTelephony.Threads.getOrCreateThreadIdV2(RuntimeEnvironment.getApplication(), "+1 555 010 0002");
        ContentValues sms = new ContentValues();
        sms.put("thread_id", thread);
        sms.put("address", "+1 555 010 0002");
        sms.put("body", "hello");
        sms.put("date", 1000L);
        mResolver.insert(Uri.parse("content://sms"), sms);
        Cursor t = mResolver.query(Uri.parse("content://mms-sms-v2/rawQuery"), null,
                "SELECT thread_id FROM contacts WHERE contact_id IN(" + anna + ")", null, null);
        assertTrue(t.moveToFirst());
        assertEquals(thread, t.getLong(0));
        t.close();
        // the messaging app files the thread in the blocked folder (category 2)
        ContentValues blocked = new ContentValues();
        blocked.put("htc_category", 2);
        mResolver.update(ContentUris.withAppendedId(HtcWrapTelephony.Threads.CONTENT_V2_URI, thread), blocked, null, null);

        Uri folder = Uri.parse("content://mms-sms-v2/conversations?simple=true&formal=true").buildUpon()
                .appendQueryParameter("SortbyDate2", "1").appendQueryParameter("category", "2").build();
        Cursor list = mResolver.query(folder, new String[] {"_id", "message_count", "recipient_ids", "date", "read",
                "snippet", "snippet_cs", "error", "unread_count", "recipient_address", "priority", "type",
                "transport_type", "msg_box", "locked", "name", "err_type", "date2"}, null, null, "date2 DESC");
        assertEquals(1, list.getCount());
        list.moveToFirst();
        assertEquals("hello", list.getString(5));
        assertEquals(1, list.getInt(8));
        assertEquals("Anna Berg", list.getString(15));
        Cursor address = mResolver.query(Uri.parse("content://mms-sms/canonical-address/" + list.getString(2)), null,
                null, null, null);
        address.moveToFirst();
        assertEquals("+1 555 010 0002", address.getString(0));
        list.close();

        Uri delete = HtcWrapTelephony.Threads.CONTENT_V2_URI.buildUpon().appendQueryParameter("category", "2")
                .appendQueryParameter("bg", "true").build();
        assertEquals(1, mResolver.delete(delete, "thread_id in (" + thread + ") AND locked=0", null));
        assertEquals(0, mResolver.query(folder, null, null, null, null).getCount());
    }

    @Test
    public void frequentGroupCountsTheEnabledKindsOfUse() throws Exception {
        long anna = insertContact("Anna", "Berg", "555-010-0002", null);
        long zoe = insertContact("Zoe", "Young", "555-010-0001", null);
        long annaPhone = phoneOf(anna);
        long zoePhone = phoneOf(zoe);
        // by default only outgoing calls count
        HtcContactsContract.Frequency.markAsFromCall(mResolver, HtcContactsContract.Frequency.OUT_GOING, annaPhone, anna);
        for (int i = 0; i < 3; i++) {
            HtcContactsContract.Frequency.markAsFromCall(mResolver, HtcContactsContract.Frequency.IN_COMING, zoePhone, zoe);
        }
        Uri frequent = HtcContactsContract.ContactsGroupMember.ORDERED_GROUP_CONTACT_URI.buildUpon()
                .appendPath("Frequent Contacts").build();
        Cursor members = mResolver.query(frequent, new String[] {"_id", "display_name", "times"}, null, null, null);
        assertEquals(1, members.getCount());
        members.moveToFirst();
        assertEquals(anna, members.getLong(0));
        assertEquals(1, members.getInt(2));
        members.close();

        ArrayList<Long> contacts = new ArrayList<>();
        contacts.add(anna);
        HtcContactsContract.Frequency.resetContactForCall(mResolver, HtcContactsContract.Frequency.OUT_GOING, contacts);
        Cursor after = mResolver.query(frequent, new String[] {"_id"}, null, null, null);
        assertEquals(0, after.getCount());
        after.close();
    }

    private long phoneOf(long rawContactId) {
        Cursor c = mResolver.query(Phone.CONTENT_URI, new String[] {Phone._ID}, Phone.RAW_CONTACT_ID + "=" + rawContactId,
                null, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    @Test
    public void linkingTwoSuggestedContactsMakesOneAndUnlinkingSplitsThem() throws Exception {
        long first = insertContact("Anna", "Berg", "555-010-0002", null);
        long second = insertContact("Anna", "Berg", null, "anna@example.com");
        Uri pairs = HtcContactsContract.Suggestion.CONTENT_URI.buildUpon().appendQueryParameter("suggestion_type", "0").build();
        String[] columns = {"raw_contacts1.contact_id", "contacts1.display_name", "raw_contacts2.contact_id"};
        Cursor suggested = mResolver.query(pairs, columns, null, null, null);
        assertEquals(1, suggested.getCount());
        suggested.close();

        ContentValues link = new ContentValues();
        link.put(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
        link.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, first);
        link.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, second);
        Uri manual = ContentUris.withAppendedId(Uri.withAppendedPath(HtcContactsContract.AUTHORITY_URI,
                "aggregation_exceptions_manual"), HtcContactsContract.Link.LINK_NORMAL_MANUAL_RULE);
        mResolver.update(manual, link, null, null);
        Cursor people = mResolver.query(HtcContactsContract.Contacts.SIMPLE_CONTENT_URI, new String[] {"_id",
                "has_phone_number"}, null, null, null);
        assertEquals(1, people.getCount());
        people.moveToFirst();
        assertEquals(1, people.getInt(1));
        people.close();
        assertEquals(0, mResolver.query(pairs, columns, null, null, null).getCount());

        link.put(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE);
        mResolver.update(manual, link, null, null);
        assertEquals(2, mResolver.query(HtcContactsContract.Contacts.SIMPLE_CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void contactEntityHasARowPerDataRowWithTheContactsColumns() throws Exception {
        long anna = insertContact("Anna", "Berg", "555-010-0002", "anna@example.com");
        Uri entities = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna),
                ContactsContract.Contacts.Entity.CONTENT_DIRECTORY);
        Cursor rows = mResolver.query(entities, ContactsUtility.ContactQuery.COLUMNS, null, null, null);
        assertEquals(3, rows.getCount());
        while (rows.moveToNext()) {
            assertEquals("Anna Berg", rows.getString(3));
            assertEquals(anna, rows.getLong(14));
            assertTrue(rows.getLong(28) > 0);
        }
        rows.close();
    }
}
