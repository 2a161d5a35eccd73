/*
 * Parses pipe-separated default-action strings into Bundles that describe a view, mail, SMS or
 * call action, and records a chosen default action in the Note data row of a contact's raw
 * contacts. parseContactDefaultAction splits the string and, when asked, resolves a data-row URI
 * to the stored address or number through getMailAddressByUri or getPhoneNumberByUri.
 * setDafaultAction maps the string's prefix to an action name and picks the raw contacts whose
 * account type NoteUtils accepts. For each of those it reads the existing note, rebuilds it with
 * addDefaultAction, and then updates or inserts the note row. All provider queries and writes run
 * on the calling thread.
 */
package com.htc.contacts.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.util.NoteUtils;

import java.util.ArrayList;

public final class DefaultActionUtils {
    /**
     * Bundle key whose value is VIEW_CONTACT, SMS, MAIL or DIALING, telling the caller which parse
     * branch matched.
     */
    public static final String DEFAULT_ACTION_KEY = "action_key";
    public static final String VIEW_CONTACT = "ViewContact";
    public static final String SMS = "SendMSG";
    public static final String MAIL = "SendMail";
    public static final String DIALING = "Dialing";
    public static final String DEFAULT_ACTION_ACTION_URL = "action_url";
    public static final String DEFAULT_ACTION_DATA_URL = "action_url";
    public static final String DEFAULT_ACTION_INTENT_ACTION = "action_intent_action";
    public static final String DEFAULT_ACTION_CALL_TYPE = "action_call_type";
    public static final String DEFAULT_ACTION_DATA = "action_data";

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private static final String TAG = "DefaultActionUtils";

    /**
     * Scheme prefixes tested against the third pipe-separated field; the parser strips exactly
     * their lengths, 4 and 7 characters.
     */
    private static final String SMS_PATTERM = "sms:";
    private static final String MAIL_PATTERN = "mailto:";

    /**
     * Column order matters: setDafaultAction reads the account type at index 1, DATA2 (the phone
     * type) at index 3 and the raw contact id at index 5.
     */
    private static final String[] mPROJECTION = new String[] {
        Data.MIMETYPE,
        RawContacts.ACCOUNT_TYPE,
        Data.DATA1,
        Data.DATA2,
        Data._ID,
        Data.RAW_CONTACT_ID
    };

    public static String getDirectDialShortCutIntentAction() {
        return Intent.ACTION_CALL;
    }

    /**
     * Default action string formats:
     * 1. View Card:
     * 2. SMS:
     *   2.1 SMSTO|android.intent.action.SENDTO|sms:&lt;number&gt;
     *   2.2 com.android.contacts/data/357|android.intent.action.SENDTO|sms:&lt;number&gt;
     *   2.3 &lt;number&gt;|android.intent.action.SENDTO|sms:&lt;number&gt;
     * 3. Mail:
     *   3.1 MAIL|android.intent.action.SENDTO|mailto:&lt;address&gt;
     *   3.2 com.android.contacts/data/436|android.intent.action.SENDTO|mailto:&lt;address&gt;
     * 4. Call:
     *   4.1 CALLTO|android.intent.action.CALL|mailto:&lt;number&gt;
     *   4.2 TEL|android.intent.action.CALL_PRIVILEGED|mailto:&lt;number&gt;
     * @return the parse Bundle of parameter defaultAction string, contain data uri for action
     * launch method if action sep is /data. It will be null when defaultAction = null, etc.
     */
    public static Bundle parseContactDefaultAction(ContentResolver resolver, String defaultAction,
            boolean generateActionUri) {
        // A null resolver or empty string returns null before any parsing, so callers must handle
        // a null Bundle.
        if (null == resolver || TextUtils.isEmpty(defaultAction)) {
            return null;
        }
        Bundle parseData = null;

        //Start to parse default action string
        if (defaultAction.startsWith(Contacts.CONTENT_URI.toString())) {
            //Action 1:
            //parameter:
            //CONTENT_URI + id + action + datauri
            //for example
            //content://com.android.contacts/contacts/10|vnd.android.cursor.item/contact|
            //content://com.android.contacts/data/1234
            parseData = new Bundle();
            parseData.putString(DEFAULT_ACTION_KEY, VIEW_CONTACT);
        } else {
            String processingDefaultAction = new String(defaultAction);
            //remove the top contactlookupuri
            int nSaperateIndex = processingDefaultAction.indexOf("|");
            // Without a first '|' there is no action field, so null is returned; the second check
            // below rejects a string that has no URI field.
            if (nSaperateIndex < 0) {
                return null;
            }
            processingDefaultAction = processingDefaultAction.substring(nSaperateIndex + 1,
                    processingDefaultAction.length());
            nSaperateIndex = processingDefaultAction.indexOf("|");
            if (nSaperateIndex < 0) {
                return null;
            }
            // Example: "SMSTO|android.intent.action.SENDTO|sms:555" gives the action
            // "android.intent.action.SENDTO" and actionUriString "sms:555"; any further '|' stays
            // inside actionUriString.
            String action = processingDefaultAction.substring(0, nSaperateIndex);
            String actionUriString = processingDefaultAction.substring(nSaperateIndex + 1,
                    processingDefaultAction.length());
            //actionUriString contain default action type
            if (actionUriString.startsWith(MAIL_PATTERN)) {
                //mail action
                //remove mail_pattern prefix
                String sU = actionUriString.substring(MAIL_PATTERN.length());
                //parameter:
                //contactlookupuri + action + MAIL_PATTERN + mailaddress(string)
                //for example:
                //com.android.contacts/data/357|android.intent.action.SENDTO|mailto:xxx@xxx.xxx
                parseData = new Bundle();
                parseData.putString(DEFAULT_ACTION_KEY, MAIL);
                parseData.putString(DEFAULT_ACTION_INTENT_ACTION, action);
                // Without generateActionUri the stripped remainder, such as a data URI, is stored
                // unchanged and DEFAULT_ACTION_DATA is not set.
                parseData.putString(DEFAULT_ACTION_ACTION_URL, sU);
                if (generateActionUri) {
                    //generate uri for launch method
                    String sMailAddress = getMailAddressByUri(resolver, Uri.parse(sU));
                    String mailTo = new String(MAIL_PATTERN + sMailAddress);
                    parseData.putString(DEFAULT_ACTION_DATA, sMailAddress);
                    parseData.putString(DEFAULT_ACTION_ACTION_URL, mailTo);
                }
            } else if (actionUriString.startsWith(SMS_PATTERM)) {
                //SMS
                //remove sms_pattern prefix
                String sU = actionUriString.substring(SMS_PATTERM.length());
                //parameter:
                //contactlookupuri + action + SMS_PATTMERM + phonenumber
                //for example:
                //com.android.contacts/data/357|android.intent.action.SENDTO|sms:<number>
                //SMSTO|android.intent.action.SENDTO|sms:<number>
                parseData = new Bundle();
                parseData.putString(DEFAULT_ACTION_KEY, SMS);
                parseData.putString(DEFAULT_ACTION_INTENT_ACTION, action);
                parseData.putString(DEFAULT_ACTION_ACTION_URL, sU);
                if (generateActionUri) {
                  //generate uri for launch method
                    String sPhoneNumber = getPhoneNumberByUri(resolver, Uri.parse(sU));
                    String sNewUri = new String(SMS_PATTERM + sPhoneNumber);
                    parseData.putString(DEFAULT_ACTION_DATA, sPhoneNumber);
                    parseData.putString(DEFAULT_ACTION_ACTION_URL, sNewUri);
                }
            } else {
                // Only CALL and CALL_PRIVILEGED are treated as calls; any other action whose URI
                // has neither scheme leaves parseData null.
                if (TextUtils.equals(Intent.ACTION_CALL, action) ||
                        TextUtils.equals("android.intent.action.CALL_PRIVILEGED", action)) {
                    //CALL
                    //remove the "mailto:"-length prefix
                    String sU = actionUriString.substring(MAIL_PATTERN.length());
                    //parameter:
                    //contactlookupuri + action + MAIL_PATTERN + phonenumber
                    parseData = new Bundle();
                    parseData.putString(DEFAULT_ACTION_KEY, DIALING);
                    parseData.putString(DEFAULT_ACTION_ACTION_URL, actionUriString);
                    parseData.putString(DEFAULT_ACTION_INTENT_ACTION, action);
                    // The stored URL ends up as the stripped value, because this put replaces the
                    // earlier one under the same key.
                    parseData.putString(DEFAULT_ACTION_ACTION_URL, sU);
                }
            }
        }
        return parseData;
    }

    /**
     * Parse mail address from mail contact uri
     */
    private static String getMailAddressByUri(ContentResolver resolver, Uri u) {
        String sMailAddress = null;
        if (null != resolver && null != u) {
            //Start to query mail address
            long dataId = ContentUris.parseId(u);
            Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, dataId);
            Cursor cursor = resolver.query(uri, new String[]{Data.DATA1}, null, null, null);
            if (null != cursor) {
                // Only the first row is read, and an empty value becomes null so callers see one
                // "not found" value; the cursor is closed whenever the query returned one.
                if (cursor.moveToNext()) {
                    sMailAddress = cursor.getString(0);
                    if (TextUtils.isEmpty(sMailAddress)) {
                        sMailAddress = null;
                    }
                }
                cursor.close();
            }
        }
        return sMailAddress;
    }

    /**
     * Parse phone number from phone contact uri
     */
    private static String getPhoneNumberByUri(ContentResolver resolver, Uri u) {
        String sPhoneNumber = null;
        if (null != resolver && null != u) {
            //Start to query phone number
            long dataId = ContentUris.parseId(u);
            Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, dataId);
            Cursor cursor = resolver.query(uri, new String[]{Data.DATA1}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToNext()) {
                    sPhoneNumber = cursor.getString(0);
                    if (TextUtils.isEmpty(sPhoneNumber)) {
                        sPhoneNumber = null;
                    }
                }
                cursor.close();
            }
        }
        return sPhoneNumber;
    }

    public static void setDafaultAction(Context context, String defaultString, long contact_id) {
        // Empty input returns without touching the provider.
        if (TextUtils.isEmpty(defaultString)) return;

        String defaultAction = null;

        // Prefixes are tested in this order and the first match wins, so "PhoneHome..." maps to
        // "CallHome"; an unknown prefix stops at the null check below.
        if (defaultString.startsWith(Contacts.CONTENT_URI.toString())) {
            defaultAction = "ViewContactCard";
        } else if (defaultString.startsWith("ExchangePhoneCar")) {
            defaultAction = "CallCar";
        } else if (defaultString.startsWith("ExchangePhoneRadio")) {
            defaultAction = "CallRadio";
        } else if (defaultString.startsWith("Mail")) {
            defaultAction = "SendMail1";
        } else if (defaultString.startsWith("PhoneAssistant")) {
            defaultAction = "CallAssistant";
        } else if (defaultString.startsWith("PhoneHome")) {
            defaultAction = "CallHome";
        } else if (defaultString.startsWith("PhoneMobile")) {
            defaultAction = "CallMobile";
        } else if (defaultString.startsWith("PhonePager")) {
            defaultAction = "CallPager";
        } else if (defaultString.startsWith("PhoneWork")) {
            defaultAction = "CallWork";
        } else if (defaultString.startsWith("SMS")) {
            defaultAction = "SendMessage";
        }

        if (defaultAction == null) {
            if (DEBUG) Log.d("DefaultActionUtils", "defaultAction is null so return!");

            return;
        }

        // The URI runs from the first occurrence of AUTHORITY_URI's text to the end of the string,
        // so any leading label such as "Mail" is cut off.
        int uri_index = defaultString.indexOf(HtcContactsContract.AUTHORITY_URI.toString());
        Uri uri = Uri.parse(defaultString.substring(uri_index));

        // For mail the row id is moved onto Data.CONTENT_URI, so the query below reads that data
        // row whatever path the URI had.
        if (defaultAction.equals("SendMail1")) {
            long data_id =  ContentUris.parseId(uri);
            uri = ContentUris.withAppendedId(Data.CONTENT_URI, data_id);
        }

        Cursor c = null;
        ArrayList<Long> updateRawIds = new ArrayList<Long>();

        // View-card covers every raw contact of the contact whose account type is accepted, so one
        // contact can get several note updates.
        if (defaultAction.equals("ViewContactCard")) {
            c = context.getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[] {RawContacts._ID, RawContacts.ACCOUNT_TYPE },
                    RawContacts.CONTACT_ID + " = " + contact_id,
                    null, null);

            if (c != null) {
                while (c.moveToNext()) {
                    long raw_id = c.getLong(0);
                    String accountType = c.getString(1);

                    if (NoteUtils.DefaultActionUtils.isWorkableAccountType(accountType)) {
                        updateRawIds.add(raw_id);
                    }
                }
                c.close();
            }
        } else {
            // Every other action touches at most one raw contact: the owner of the single data row
            // the URI points to.
            c = context.getContentResolver().query(uri, mPROJECTION, null, null, null);

            if (c != null) {
                if (c.moveToNext()) {
                    long raw_id = c.getLong(5);
                    String accountType = c.getString(1);

                    if (NoteUtils.DefaultActionUtils.isWorkableAccountType(accountType)) {
                        if (defaultAction.equals("SendMessage") && c.getInt(3) != Phone.TYPE_MOBILE) {
                            //only mobile numbers take the SMS default action
                        } else {
                            updateRawIds.add(raw_id);
                        }
                    }
                }
                c.close();
            }
        }

        // For each chosen raw contact, the first Note row is found; if it has none, dataId and
        // raw_id stay -1, which selects the insert below and skips the dirty flag.
        for (long id : updateRawIds) {
            c = context.getContentResolver().query(Data.CONTENT_URI,
                    new String[] { Data.DATA1, Data._ID,
                    Data.RAW_CONTACT_ID, Data.MIMETYPE },
                    Data.RAW_CONTACT_ID + " = " + id,
                    null, null);

            String note = null;
            long dataId = -1;
            long raw_id = -1;

            if (c != null) {
                while (c.moveToNext()) {
                    if (c.getString(3).equals(Note.CONTENT_ITEM_TYPE)) {
                        note = c.getString(0);
                        dataId = c.getLong(1);
                        raw_id = c.getLong(2);
                        break;
                    }
                }
                c.close();
            }

            String newNote = addDefaultAction(note, defaultAction);

            if (DEBUG) Log.d("DefaultActionUtils", "add note: " + newNote);

            // An empty rebuilt note writes nothing.
            if (!TextUtils.isEmpty(newNote)) {
                ContentValues values = new ContentValues();

                // An existing note row is updated in place; otherwise a new Note row is inserted
                // for the raw contact id.
                if (dataId > 0) {
                    values.put(Note.DATA1, newNote);
                    context.getContentResolver().update(
                            Data.CONTENT_URI,
                            values,
                            Note._ID + " = " + dataId,
                            null);
                } else {
                    values.put(Note.MIMETYPE, Note.CONTENT_ITEM_TYPE);
                    values.put(Note.RAW_CONTACT_ID, id);
                    values.put(Note.DATA1, newNote);
                    context.getContentResolver().insert(Data.CONTENT_URI, values);
                }

                // raw_id is set only when an existing note was found, so DIRTY is set to 1 only
                // after an update and never after an insert.
                if (raw_id > 0) {
                    values.clear();
                    values.put(RawContacts.DIRTY, 1);
                    context.getContentResolver().update(RawContacts.CONTENT_URI,
                            values,
                            RawContacts._ID + " = " + raw_id,
                            null);
                }
            }
        }
    }

    /**
     * Rebuilds the note text so the action sits inside the <HTCData> block. appendDefaultAction
     * gets true in the branches with no usable block and false where this method appends the
     * closing tag itself.
     */
    private static String addDefaultAction(String note, String defaultAction) {
        // An empty action returns the note unchanged, which may be null.
        if (TextUtils.isEmpty(defaultAction)) {
            return note;
        }

        StringBuilder contact_note = new StringBuilder();

        if (TextUtils.isEmpty(note)) {
            NoteUtils.DefaultActionUtils.appendDefaultAction(true, contact_note, defaultAction);
        } else {
            // The note goes through NoteUtils.transferToNewFormat before the tag search below.
            note = NoteUtils.transferToNewFormat(note);

            int startingIndex = note.indexOf("<HTCData>");
            int endingIndex = note.lastIndexOf("</HTCData>");

            // If a tag is missing or the closing tag comes before the opening one, only the plain
            // text from extractNoteText is kept and a fresh action block is appended.
            if (endingIndex < startingIndex || startingIndex == -1 || endingIndex == -1) {
                contact_note.append(NoteUtils.NewLinkMethod.extractNoteText(note));
                NoteUtils.DefaultActionUtils.appendDefaultAction(true, contact_note, defaultAction);
            } else {
                // Text between the first opening tag and the last closing tag; for
                // "hi<HTCData>X</HTCData>" this is "X".
                String htcData = note.substring((startingIndex + "<HTCData>".length()), endingIndex);

                if (TextUtils.isEmpty(htcData)) {
                    contact_note.append(NoteUtils.NewLinkMethod.extractNoteText(note));
                    NoteUtils.DefaultActionUtils.appendDefaultAction(true, contact_note, defaultAction);
                } else {
                    int startingIndex_favorite = htcData.indexOf("<Favorite>");
                    int endingIndex_favorite = htcData.lastIndexOf("</Favorite>");

                    // With no usable Favorite element, everything up to the closing tag is kept,
                    // the action is added and the block is closed again; text after the closing
                    // tag is dropped.
                    if (endingIndex_favorite < startingIndex_favorite || startingIndex_favorite == -1 || endingIndex_favorite == -1) {
                        contact_note.append(note.substring(0, endingIndex));
                        NoteUtils.DefaultActionUtils.appendDefaultAction(false, contact_note, defaultAction);
                        contact_note.append("</HTCData>");
                    } else {
                        // With a Favorite element, everything from the first "<Favorite>" onward
                        // is dropped before the action is added and the block closed.
                        contact_note.append(note.substring(0, note.indexOf("<Favorite>")));
                        NoteUtils.DefaultActionUtils.appendDefaultAction(false, contact_note, defaultAction);
                        contact_note.append("</HTCData>");
                    }
                }
            }
        }

        if (DEBUG) Log.d("DefaultActionUtils", "addDefaultAction: " + contact_note.toString());

        return contact_note.toString();
    }
}
