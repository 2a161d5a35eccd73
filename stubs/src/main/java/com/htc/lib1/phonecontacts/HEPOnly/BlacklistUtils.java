/*
 * Stand-in for the vendor contacts library's block-list helper. The block list lives in the
 * contacts provider: blocked numbers are rows of "blacknumbers" (column "number"), a blocked
 * contact has send_to_voicemail set (and is never VIP at the same time), a blocked SIM contact also
 * has a row in "blocked_sim_contacts", and a synced contact carries the state as a token in the
 * data block of its note, so that the state travels with the contact. notifyUpdateBlacklist tells
 * the provider's observers that the block list changed.
 */
package com.htc.lib1.phonecontacts.HEPOnly;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.htc.lib0.HDKLib0Util.HDKException;

import java.util.ArrayList;

public class BlacklistUtils {

    private static final Uri BLACKLIST_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "blacklist");
    private static final Uri BLOCK_NUMBER_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "blacknumbers");
    private static final Uri BLOCK_SIM_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "blocked_sim_contacts");

    public enum MANAGE_CONTACT_TYPE {
        CLEAR_STATE,
        BLOCK_ONLY,
        VIP_ONLY
    }

    /** Adds a number to the block list. */
    public static void addBlackNumber(Context context, String number, boolean notify) throws HDKException {
        ContentValues values = new ContentValues();
        values.put("number", number);
        context.getContentResolver().insert(BLOCK_NUMBER_URI, values);
        if (notify) {
            notifyUpdateBlacklist(context, null, numbers(number));
        }
    }

    /**
     * Blocks a number. When a contact already has that number, the contact is blocked instead and
     * a Bundle with its "name" and the "number" is returned; otherwise the number is added and
     * null is returned.
     */
    public static Bundle addBlackNumberAndCheckDuplicate(Context context, String number, boolean notify)
            throws HDKException {
        long contactId = -1;
        String name = null;
        Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME }, Phone.NUMBER + "=?",
                new String[] { number }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                contactId = c.getLong(0);
                name = c.getString(1);
            }
            c.close();
        }
        if (contactId < 0) {
            addBlackNumber(context, number, notify);
            return null;
        }
        modifyBlockContact(context, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                true, false, notify);
        Bundle result = new Bundle();
        result.putString("name", name);
        result.putString("number", number);
        return result;
    }

    public static void removeBlackNumber(Context context, String number, boolean notify) throws HDKException {
        context.getContentResolver().delete(BLOCK_NUMBER_URI, "number=?", new String[] { number });
        if (notify) {
            notifyUpdateBlacklist(context, null, numbers(number));
        }
    }

    /** Blocks or unblocks a contact (a SIM contact when isSim is set). */
    public static void modifyBlockContact(Context context, Uri contactUri, boolean block, boolean isSim,
            boolean notify) throws HDKException {
        long contactId = ContentUris.parseId(contactUri);
        ContentResolver resolver = context.getContentResolver();
        if (isSim) {
            ContentValues values = new ContentValues();
            values.put(RawContacts.SEND_TO_VOICEMAIL, block ? 1 : 0);
            values.put("vip", 0);
            resolver.update(contactUri, values, null, null);
            Uri simUri = ContentUris.withAppendedId(BLOCK_SIM_URI, contactId);
            if (block) {
                resolver.insert(simUri, new ContentValues());
            } else {
                resolver.delete(simUri, null, null);
            }
        } else {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            operations.add(ContentProviderOperation.newUpdate(contactUri)
                    .withValue(RawContacts.SEND_TO_VOICEMAIL, block ? 1 : 0)
                    .withValue("vip", 0)
                    .build());
            BlockCallNote.updateNoteForSyncContacts(context, (int) contactId,
                    block ? MANAGE_CONTACT_TYPE.BLOCK_ONLY : MANAGE_CONTACT_TYPE.CLEAR_STATE, operations);
        }
        if (notify) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ids.add((int) contactId);
            notifyUpdateBlacklist(context, ids, null);
        }
    }

    /** Tells the provider's observers that these contacts and numbers changed their block state. */
    public static void notifyUpdateBlacklist(Context context, ArrayList<Integer> contactIds,
            ArrayList<String> numbers) throws HDKException {
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(BLACKLIST_URI, null);
        resolver.notifyChange(BLOCK_NUMBER_URI, null);
    }

    private static ArrayList<String> numbers(String number) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(number);
        return list;
    }

    /** The block or VIP state as a token in the data block of a contact's note. */
    public static class BlockCallNote {
        private static final String DATA_START = "<HTCData>";
        private static final String DATA_END = "</HTCData>";
        private static final String BLOCK_CALL_TOKEN = "<BlockCall/>";
        private static final String VIP_CALL_TOKEN = "<VIPCall/>";

        public static String addBlockNote(String note) throws HDKException {
            return setState(note, BLOCK_CALL_TOKEN);
        }

        public static String addVIPNote(String note) throws HDKException {
            return setState(note, VIP_CALL_TOKEN);
        }

        /**
         * Writes the state into the note of each raw contact of the contact (a note is added where
         * there is none and a state is to be set), then applies these together with the caller's
         * operations.
         */
        public static void updateNoteForSyncContacts(Context context, int contactId, MANAGE_CONTACT_TYPE type,
                ArrayList<ContentProviderOperation> operations) throws HDKException {
            ContentResolver resolver = context.getContentResolver();
            String token = type == MANAGE_CONTACT_TYPE.BLOCK_ONLY ? BLOCK_CALL_TOKEN
                    : type == MANAGE_CONTACT_TYPE.VIP_ONLY ? VIP_CALL_TOKEN : null;
            Cursor raw = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
            if (raw != null) {
                while (raw.moveToNext()) {
                    long rawContactId = raw.getLong(0);
                    boolean hasNote = false;
                    Cursor notes = resolver.query(Data.CONTENT_URI, new String[] { Data._ID, Note.NOTE },
                            Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                            new String[] { String.valueOf(rawContactId), Note.CONTENT_ITEM_TYPE }, null);
                    if (notes != null) {
                        while (notes.moveToNext()) {
                            hasNote = true;
                            operations.add(ContentProviderOperation
                                    .newUpdate(ContentUris.withAppendedId(Data.CONTENT_URI, notes.getLong(0)))
                                    .withValue(Note.NOTE, setState(notes.getString(1), token))
                                    .build());
                        }
                        notes.close();
                    }
                    if (!hasNote && token != null) {
                        operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                .withValue(Data.RAW_CONTACT_ID, rawContactId)
                                .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                                .withValue(Note.NOTE, setState(null, token))
                                .build());
                    }
                }
                raw.close();
            }
            try {
                resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            } catch (Exception e) {
                throw new HDKException("applyBatch failed: " + e);
            }
        }

        /**
         * Puts token (or, for null, no state) at the head of the note's data block, dropping any
         * earlier block or VIP token; the block is added when missing and dropped when left empty.
         */
        private static String setState(String note, String token) {
            String text = note == null ? "" : note;
            int start = text.indexOf(DATA_START);
            int end = text.lastIndexOf(DATA_END);
            String before = text;
            String inner = "";
            String after = "";
            if (start != -1 && end >= start) {
                before = text.substring(0, start);
                inner = text.substring(start + DATA_START.length(), end)
                        .replace(BLOCK_CALL_TOKEN, "").replace(VIP_CALL_TOKEN, "");
                after = text.substring(end + DATA_END.length());
            }
            if (token != null) {
                inner = token + inner;
            }
            if (inner.length() == 0) {
                return before + after;
            }
            return before + DATA_START + inner + DATA_END + after;
        }
    }
}
