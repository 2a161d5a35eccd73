/*
 * Marks contacts as members of numbered groups by storing extra rows in the contacts provider's
 * data table, each tagged with a custom mimetype and the group type id. The add and remove paths
 * first list the raw contacts behind one aggregate contact, then queue inserts, updates or deletes
 * as ContentProviderOperations in one list. For the secret group they can also queue rows under a
 * private SIM path. For raw contacts whose account type NoteUtils.isSyncContacts accepts, they
 * also rewrite the note text through LocalNoteUtils. Everything queued is sent in a single
 * applyBatch call. A dialog helper drives adding or removing the secret-group mark and remembers a
 * "do not ask again" choice in shared preferences.
 */
package com.htc.contacts.util;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.htc.contactslib.util.NoteUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HTCDataMimetypeUtil {
    static final String TAG = "HTCDataMimetypeUtil";
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Value written to Data.MIMETYPE on every row this class creates, and matched by
     * createSelection and removeDataOperation to find those rows again.
     */
    public static final String CONTENT_ITEM_TYPE = "com.htc.htccontacts/htc_data_ext";
    /**
     * The generic data1 column holds the group type id (one of the DATA_TYPE_ID_* values below) as
     * a string or number.
     */
    public static final String DATA_TYPE_COLUMN = ContactsContract.CommonDataKinds.Phone.DATA1;
    /**
     * The data2 column holds an optional extra id, such as the avatar id for
     * DATA_TYPE_ID_VIP_AVATAR; it is only written when the value is greater than zero.
     */
    public static final String EXTRA_ID_COLUMN = ContactsContract.CommonDataKinds.Phone.DATA2;
    public static final String SORT_ORDER_COLUMN = ContactsContract.CommonDataKinds.Phone.DATA3;

    /**
     * Group type ids stored in DATA_TYPE_COLUMN. Only DATA_TYPE_ID_SECRET_GROUP and
     * DATA_TYPE_ID_VIP_AVATAR get note tags, and only DATA_TYPE_ID_SECRET_GROUP gets the private
     * SIM row.
     */
    public static final int DATA_TYPE_ID_BLACKLIST = 1;
    public static final int DATA_TYPE_ID_VIP = 2;
    public static final int DATA_TYPE_ID_SECRET_GROUP = 3;
    public static final int DATA_TYPE_ID_VIP_AVATAR = 4;

    /**
     * Base path for listing group rows; createUri adds the type id as a query parameter named
     * after DATA_TYPE_COLUMN.
     */
    public static Uri CONTENT_URI = Uri.withAppendedPath(
            ContactsContract.AUTHORITY_URI, "htc_contact_mimetype");
    private static Uri CANDIDATE_CONTENT_URI = Uri.withAppendedPath(
            ContactsContract.AUTHORITY_URI, "htc_contact_mimetype_candidate");
    /**
     * Rows under this path are addressed by aggregate contact id, not raw contact id, by
     * addSimColumn and removeSimColumn.
     */
    private static Uri PRIVATE_SIM_CONTENT_URI = Uri.withAppendedPath(
            ContactsContract.AUTHORITY_URI, "private_sim_contact");

    public static final String PRIVATE_CONTACT_TOKEN = "</Private>";    // For Secret Group

    /**
     * Contact-level columns for callers that list group members; the fourth name is passed to the
     * provider exactly as written.
     */
    public static final String[] PROJECTION = new String[] {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME,
            "ext_account_Type",
            ContactsContract.Contacts.PHOTO_ID
    };

    /**
     * For type 2 this builds CONTENT_URI with "?data1=2" appended, so the provider receives the
     * group type as a query parameter rather than in the path.
     */
    public static Uri createUri(int dataGroupType) {
        Uri.Builder builder = CONTENT_URI.buildUpon();
        builder.appendQueryParameter(DATA_TYPE_COLUMN, String.valueOf(dataGroupType));
        return builder.build();
    }

    public static Uri createCandidateUri(int dataGroupType) {
        Uri.Builder builder = CANDIDATE_CONTENT_URI.buildUpon();
        builder.appendQueryParameter(DATA_TYPE_COLUMN, String.valueOf(dataGroupType));
        return builder.build();
    }

    /**
     * Yields "mimetype=? AND data1=?"; it must be paired with createSelectionArgs, whose two
     * values fill the placeholders in this same order.
     */
    public static String createSelection() {
        // create default selection
        final StringBuilder selection = new StringBuilder();
        selection.append(ContactsContract.Data.MIMETYPE + "=?");
        selection.append(" AND ");
        selection.append(DATA_TYPE_COLUMN + "=?");
        return selection.toString();
    }

    /**
     * The mimetype comes first and the type id second, to match the placeholder order in
     * createSelection. For example, type 3 gives {CONTENT_ITEM_TYPE, "3"}.
     */
    public static String[] createSelectionArgs(int dataGroupType) {
        final List<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add(HTCDataMimetypeUtil.CONTENT_ITEM_TYPE);
        selectionArgs.add(String.valueOf(dataGroupType));
        return selectionArgs.toArray(new String[0]);
    }

    /**
     * Returns a cursor already moved to its first row only when the contact has at least one row
     * of this type, and returns null otherwise. The caller owns a non-null cursor and must close
     * it. A null resolver or a contactId of zero or less also gives null, without running any
     * query.
     */
    public static Cursor queryHTCDataGroupTypeForContact(long contactId, ContentResolver resolver, int dataGroupType) {
        Cursor cursor = null;
        if (resolver != null && contactId > 0) {
            final Uri baseUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            // Queries the contact's data sub-directory so that rows from all raw contacts merged
            // into this contact are covered.
            final Uri dataUri = Uri.withAppendedPath(baseUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
            Cursor dataCursor = resolver.query(dataUri, new String[] { ContactsContract.Data._ID},
                    HTCDataMimetypeUtil.createSelection(),
                    HTCDataMimetypeUtil.createSelectionArgs(dataGroupType), null);
            if (dataCursor != null) {
                if (dataCursor.moveToFirst()) {
                    cursor = dataCursor;
                }else{
                    // An empty cursor is closed here, so a null return alone means "not a member"
                    // and no cursor is left open.
                    dataCursor.close();
                }
            }
        } else {
            if (DEBUG) Log.d(TAG, "queryHTCDataGroupTypeForContact get wrong param!");
        }
        return cursor;
    }

    public static boolean addMembersToHTCDataGroupForSim(ContentResolver resolver, long contact_id, int id){
        // An extra id of -1 means DATA2 is not set. The true flag queues the private SIM row and
        // skips note editing.
        return addMembersToHTCDataGroupBase(resolver, contact_id,id, -1, true);
    }

    public static void addMembersToHTCDataGroup(ContentResolver resolver, long contact_id, int id){
        // Same as the SIM variant but without the SIM row; the success result is discarded.
        addMembersToHTCDataGroupBase(resolver, contact_id,id, -1, false);
    }

    public static boolean addMembersToHTCDataGroup(ContentResolver resolver, long contact_id, int id, long extra_id){
        return addMembersToHTCDataGroupBase(resolver, contact_id,id, extra_id, false);
    }

    /**
     * Returns false for a null resolver, for an empty batch (for example when every raw contact
     * already has the row and extra_id is not positive) or when applyBatch throws. Otherwise it
     * returns true. Rows that already exist are never inserted twice.
     */
    private static boolean addMembersToHTCDataGroupBase(ContentResolver resolver, long contact_id, int id, long extra_id, boolean needAddSIMColumns){
        if (null == resolver)
            return false;

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // Sets drop duplicate raw ids. rawList ends up holding only the raw contacts that still
        // lack a row of this type.
        HashSet<Integer> rawList = new HashSet<Integer>();
        HashSet<Integer> rawListNeedToSync = new HashSet<Integer>();
        Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                        new String[]{ ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE },
                        ContactsContract.RawContacts.CONTACT_ID+ "=?",
                        new String[] { String.valueOf(contact_id) },
                        null);
        if (null != c) {
            while (c.moveToNext()) {
                int raw_id = c.getInt(0);
                String account_type = c.getString(1);
                // Raw ids of zero or less are ignored, so they get neither a data row nor a note
                // change.
                if(raw_id > 0){
                    rawList.add(raw_id);
                    if(NoteUtils.isSyncContacts(account_type))
                        rawListNeedToSync.add(raw_id);   //sync contact has note column, need update note info
                }
            }
            c.close();
        }
        //Add Extra info if VIP
        final Uri baseUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact_id);
        final Uri dataUri = Uri.withAppendedPath(baseUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        // Lists the rows of this type that already exist across the contact's raw contacts, with
        // the raw contact each one belongs to.
        c = resolver.query(dataUri, new String[]{ContactsContract.Contacts.Data._ID, ContactsContract.Contacts.Data.RAW_CONTACT_ID},
                    HTCDataMimetypeUtil.createSelection(), HTCDataMimetypeUtil.createSelectionArgs(id),
                    null);
        if(null != c){
            while(c.moveToNext()){
                long data_id = c.getLong(0);
                int raw_id = c.getInt(1);
                // Removing the raw id here is what prevents a second insert for a raw contact that
                // is already a member.
                rawList.remove(raw_id);   //Data existed entry.
                // With a positive extra_id, existing rows get their DATA2 overwritten, so a
                // changed avatar id replaces the old one. With -1, existing rows are left as they
                // are.
                if(extra_id > 0){
                    // Update extra_id for this entry.
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                    builder.withValue(EXTRA_ID_COLUMN, extra_id);
                    builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{String.valueOf(data_id)});
                    operationList.add(builder.build());
                }
            }
            c.close();
        }
        // Each remaining raw contact gets a new row. The SIM row is keyed by contact_id and is
        // queued once for each raw contact that receives a new row.
        for(int rawcontact_id: rawList){
            //Add new entry for Data.
            addDataOperation(rawcontact_id, id, extra_id, operationList);
            //Add one column for SIM contact
            if (needAddSIMColumns) {
                addSimColumn(contact_id, id, operationList);
            }
        }

        //Add note accordingly
        if(!needAddSIMColumns && rawListNeedToSync.size() > 0){
            // rawListNeedToSync is not reduced by the existing-row check, so notes are re-checked
            // even for raw contacts that were already members. addDataTypeNote then returns the
            // note unchanged when the tag is already present, and no update is queued.
            handleNoteOperation(resolver,rawListNeedToSync, id, extra_id, false, operationList);
        }

        // Data-row and note operations go to the provider together in this one call.
        boolean applyOK = applyBatch(resolver, operationList, id);
        operationList.clear();
        return applyOK;
    }

    /**
     * Builds the insert for one raw contact. When extra_id is zero or negative, DATA2 is left
     * unset rather than written.
     */
    private static void addDataOperation(long raw_contact_id, int id, long extra_id, ArrayList<ContentProviderOperation> operationList){
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, raw_contact_id);
        builder.withValue(ContactsContract.Contacts.Data.MIMETYPE, HTCDataMimetypeUtil.CONTENT_ITEM_TYPE);
        builder.withValue(HTCDataMimetypeUtil.DATA_TYPE_COLUMN, id);
        if(extra_id > 0)
            builder.withValue(EXTRA_ID_COLUMN, extra_id);
        operationList.add(builder.build());
    }

    /**
     * Only the secret group has a SIM row. The insert carries no values; the contact id in the
     * path identifies the contact.
     */
    private static void addSimColumn(long contact_id, int id, ArrayList<ContentProviderOperation> operationList){
        if(id == DATA_TYPE_ID_SECRET_GROUP){
            Uri resultContactUri;
            resultContactUri = ContentUris.withAppendedId(PRIVATE_SIM_CONTENT_URI, contact_id);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(resultContactUri);
            operationList.add(builder.build());
        }
    }

    public static void removeMembersFromHTCDataGroupForSim(ContentResolver resolver, long contact_id, int id){
        // The result is discarded; callers of this variant cannot tell whether the batch was
        // applied.
        removeMembersFromHTCDataGroupBase(resolver, contact_id, id, true);
    }

    public static boolean removeMembersFromHTCDataGroup(ContentResolver resolver, long contact_id, int id){
        return removeMembersFromHTCDataGroupBase(resolver, contact_id, id, false);
    }

    /**
     * Unlike the add path, this does not look for existing rows: a delete is queued for every raw
     * contact, and a delete that matches nothing removes nothing. So it returns true whenever the
     * contact has at least one raw contact with a positive id and the batch applies, even if no
     * row was actually removed.
     */
    private static boolean removeMembersFromHTCDataGroupBase(ContentResolver resolver, long contact_id, int id, boolean needRemoveSIMColumns){
        if (null == resolver)
            return false;

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        HashSet<Integer> rawList = new HashSet<Integer>();
        HashSet<Integer> rawListNeedToSync = new HashSet<Integer>();
        Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                        new String[] { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE },
                        ContactsContract.RawContacts.CONTACT_ID + "=?",
                        new String[] { String.valueOf(contact_id) },
                        null);
        if (null != c) {
            while (c.moveToNext()) {
                int raw_id = c.getInt(0);
                String account_type = c.getString(1);
                if(raw_id > 0){
                    rawList.add(raw_id);
                    if(NoteUtils.isSyncContacts(account_type))
                        rawListNeedToSync.add(raw_id);  //sync contact has note column, need update note info
                }
            }
            c.close();
        }

        for(int rawcontact_id: rawList){
            //Remove entry for Data.
            removeDataOperation(rawcontact_id, id, operationList);

            //Remove one column for SIM contact
            if(needRemoveSIMColumns){
                removeSimColumn(contact_id, id, operationList);
            }
        }

        //Remove special tag accordingly from note.
        if(!needRemoveSIMColumns && rawListNeedToSync.size() > 0){
            // The avatar id is passed as -1 because removal only uses the data type to pick which
            // tag to strip.
            handleNoteOperation(resolver,rawListNeedToSync, id, -1, true, operationList);
        }
        boolean applyOK = applyBatch(resolver, operationList, id);
        operationList.clear();
        return applyOK;
    }

    private static void removeDataOperation(long raw_id, int id, ArrayList<ContentProviderOperation> operationList){
        // Matches on raw contact, mimetype and type id together, so rows of other group types on
        // the same raw contact are kept.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(ContactsContract.Contacts.Data.RAW_CONTACT_ID + "=?" + " AND "
                + ContactsContract.Contacts.Data.MIMETYPE + "=?" + " AND "
                + HTCDataMimetypeUtil.DATA_TYPE_COLUMN + "=?",
                new String[]{String.valueOf(raw_id),
                        HTCDataMimetypeUtil.CONTENT_ITEM_TYPE,
                        String.valueOf(id)});
        operationList.add(builder.build());
    }

    /**
     * Mirrors addSimColumn: only the secret group queues a delete, addressed by the aggregate
     * contact id.
     */
    private static void removeSimColumn(long contact_id, int id,ArrayList<ContentProviderOperation> operationList){
        if(id == DATA_TYPE_ID_SECRET_GROUP){
           Uri resultContactUri;
           resultContactUri = ContentUris.withAppendedId(PRIVATE_SIM_CONTENT_URI, contact_id);
           ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(resultContactUri);
           operationList.add(builder.build());
        }
    }

    /**
     * Edits note text in which group tags sit inside a block that opens with
     * HTC_DATA_STARTING_TOKEN and closes with HTC_DATA_ENDING_TOKEN.
     * NoteUtils.NewLinkMethod.extractNoteText is used to rebuild the part of the note outside that
     * block.
     */
    public static class LocalNoteUtils{
        public static final String PRIVATE_CONTACT_TOKEN = "</Private>";    // For Secret Group
        private static final String HTC_DATA_STARTING_TOKEN = "<HTCData>";
        private static final String HTC_DATA_ENDING_TOKEN = "</HTCData>";
        /**
         * An avatar tag wraps its id, for example "<AVATAR>42</AVATAR>" for avatar id 42.
         */
        public static final String AVATAR_CONTACT_STARTING_TOKEN = "<AVATAR>";      //VIP avatar
        public static final String AVATAR_CONTACT_ENDING_TOKEN = "</AVATAR>";

        /**
         * Returns oldText unchanged for any type other than the secret group and VIP avatar. For
         * those two types it adds the tag, or updates the avatar tag, inside the block, creating
         * the block when there is none.
         */
        public static String addDataTypeNote(String oldText, int dataType, long avatarID){
            String specialToken = null;
            if(dataType == HTCDataMimetypeUtil.DATA_TYPE_ID_SECRET_GROUP)
                specialToken = PRIVATE_CONTACT_TOKEN;
            else if(dataType ==  HTCDataMimetypeUtil.DATA_TYPE_ID_VIP_AVATAR)
                specialToken = AVATAR_CONTACT_STARTING_TOKEN;

            if(TextUtils.isEmpty(specialToken))
                return oldText;

            StringBuilder noteResultBuilder = new StringBuilder();
            // For an empty note the result is just a new block. The secret group gives
            // "<HTCData></Private></HTCData>", and avatar id 42 gives
            // "<HTCData><AVATAR>42</AVATAR></HTCData>". An avatar id of zero or less gives an
            // empty string.
            if (TextUtils.isEmpty(oldText)) {
                appendDataTypeTag(true, noteResultBuilder, dataType, avatarID);
            } else {
                oldText = NoteUtils.transferToNewFormat(oldText);
                // A usable block needs both tokens, with the last closing token not before the
                // first opening token. Any other shape falls to the branch that appends a fresh
                // block.
                final int startingIndex = oldText.indexOf(HTC_DATA_STARTING_TOKEN);
                final int endingIndex = oldText.lastIndexOf(HTC_DATA_ENDING_TOKEN);
                if (endingIndex >= startingIndex && startingIndex != -1 && endingIndex != -1) {
                    String htcData = oldText.substring(
                            startingIndex + HTC_DATA_STARTING_TOKEN.length(), endingIndex);
                    // htcData should not empty and follow link format
                    if(TextUtils.isEmpty(htcData)){
                        noteResultBuilder.append(NoteUtils.NewLinkMethod.extractNoteText(oldText));
                        appendDataTypeTag(true, noteResultBuilder, dataType, avatarID);
                    }else{
                        // The new tag is inserted right after the opening token, ahead of the tags
                        // already there. Everything after the opening token is then copied back.
                        // For example, adding the secret tag to a block holding
                        // "<AVATAR>7</AVATAR>" gives
                        // "<HTCData></Private><AVATAR>7</AVATAR></HTCData>" after the extracted
                        // text.
                        if (htcData.indexOf(specialToken) == -1) {   //Add new tag
                            noteResultBuilder.append(NoteUtils.NewLinkMethod.extractNoteText(oldText));
                            noteResultBuilder.append(HTC_DATA_STARTING_TOKEN);
                            appendDataTypeTag(false, noteResultBuilder, dataType, avatarID);
                            noteResultBuilder.append(oldText.substring(startingIndex + HTC_DATA_STARTING_TOKEN.length()));
                        } else {
                            //For VIP avatar tag: update exiting value if dataType is HTCDataMimetypeUtil.DATA_TYPE_ID_VIP_AVATAR
                            if(avatarID > 0 && specialToken == AVATAR_CONTACT_STARTING_TOKEN){
                                final int tagStartIndex = htcData.indexOf(AVATAR_CONTACT_STARTING_TOKEN);
                                final int tagEndIndex = htcData.lastIndexOf(AVATAR_CONTACT_ENDING_TOKEN);
                                if(tagStartIndex >= 0 && tagEndIndex >= 0 && tagEndIndex > tagStartIndex){
                                    // wholeTag runs from the first opening avatar token to the
                                    // last closing one. For example, "<AVATAR>7</AVATAR>" with
                                    // avatarID 9 becomes "<AVATAR>9</AVATAR>". String.replace
                                    // rewrites every copy of wholeTag in the whole note.
                                    String wholeTag = htcData.substring(tagStartIndex, tagEndIndex + AVATAR_CONTACT_ENDING_TOKEN.length());
                                    if(!TextUtils.isEmpty(wholeTag) && htcData.indexOf(wholeTag) != -1){
                                        String newTag = AVATAR_CONTACT_STARTING_TOKEN + avatarID + AVATAR_CONTACT_ENDING_TOKEN;
                                        String finalNote = oldText.replace(wholeTag, newTag);
                                        if (DEBUG) Log.d(TAG, "updateAvatarTag: " + finalNote);
                                        return finalNote;
                                    }
                                }
                                // Reached when the avatar tokens do not form a pair in the right
                                // order. A new avatar tag is put at the front of the block, and
                                // the existing block content is kept.
                                noteResultBuilder.append(NoteUtils.NewLinkMethod.extractNoteText(oldText));
                                noteResultBuilder.append(HTC_DATA_STARTING_TOKEN);
                                appendDataTypeTag(false, noteResultBuilder, dataType, avatarID);
                                noteResultBuilder.append(oldText.substring(startingIndex + HTC_DATA_STARTING_TOKEN.length()));
                            }else{
                                // Either the secret tag is already present or the avatar id is not
                                // positive, so the note is returned as it is.
                                noteResultBuilder.append(oldText);
                            }
                        }
                    }
                } else {    // no HTCData block: append a new one after the note text.
                    noteResultBuilder.append(NoteUtils.NewLinkMethod.extractNoteText(oldText));
                    appendDataTypeTag(true, noteResultBuilder, dataType, avatarID);
                }
            }
            if (DEBUG) Log.d(TAG, "addDataTypeNote: " + noteResultBuilder.toString());
            return noteResultBuilder.toString();
        }

        /* Remove the tag of the given data type from the note.
         *
         * return oldText
         */
        public static String removeDataTypeNote(String oldText, int dataType){
            if(!TextUtils.isEmpty(oldText)){
                final int startingIndex = oldText.indexOf(HTC_DATA_STARTING_TOKEN);
                final int endingIndex = oldText.lastIndexOf(HTC_DATA_ENDING_TOKEN);
                if (endingIndex >= startingIndex && startingIndex != -1 && endingIndex != -1) {
                    String htcData = oldText.substring(
                            startingIndex + HTC_DATA_STARTING_TOKEN.length(), endingIndex);
                    if (!TextUtils.isEmpty(htcData)) {
                        if(dataType == HTCDataMimetypeUtil.DATA_TYPE_ID_SECRET_GROUP){
                            // If the block holds nothing but the private tag (ignoring surrounding
                            // whitespace), the whole block is dropped by keeping only the
                            // extracted note text. Otherwise only the tag is removed.
                            if(htcData.trim().equals(PRIVATE_CONTACT_TOKEN)){
                                oldText = NoteUtils.NewLinkMethod.extractNoteText(oldText);
                            }else if(htcData.indexOf(PRIVATE_CONTACT_TOKEN) != -1){
                                // String.replace removes every occurrence of the private tag
                                // anywhere in the note, not only inside the block.
                                oldText = oldText.replace(PRIVATE_CONTACT_TOKEN, "");
                            }
                        }else if(dataType == HTCDataMimetypeUtil.DATA_TYPE_ID_VIP_AVATAR){
                            final int tagStartIndex = htcData.indexOf(AVATAR_CONTACT_STARTING_TOKEN);
                            final int tagEndIndex = htcData.lastIndexOf(AVATAR_CONTACT_ENDING_TOKEN);
                            if(tagStartIndex >= 0 && tagEndIndex >= 0 && tagEndIndex > tagStartIndex){
                                String wholeTag = htcData.substring(tagStartIndex, tagEndIndex + AVATAR_CONTACT_ENDING_TOKEN.length());
                                if(!TextUtils.isEmpty(wholeTag)){
                                    // An avatar tag that is the only content of the block drops
                                    // the whole block. Otherwise only the span from the first
                                    // opening avatar token to the last closing one is cut out.
                                    if(htcData.trim().equals(wholeTag)){
                                        oldText = NoteUtils.NewLinkMethod.extractNoteText(oldText);
                                    }else if(htcData.indexOf(wholeTag) != -1){
                                        oldText = oldText.replace(wholeTag, "");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return oldText;
        }

        /**
         * Any type other than the two tagged ones appends nothing.
         */
        private static void appendDataTypeTag(boolean firstTag, StringBuilder noteResultBuilder, int dataType, long avatarID) {
            if(dataType == HTCDataMimetypeUtil.DATA_TYPE_ID_SECRET_GROUP){
                appendPrivateTag(firstTag, noteResultBuilder);
            }else if(dataType ==  HTCDataMimetypeUtil.DATA_TYPE_ID_VIP_AVATAR){
                appendAvatarTag(firstTag, noteResultBuilder, avatarID);
            }
        }

        /*
         * Append the special tag to the end of the original note.
         */
        private static void appendPrivateTag(boolean firstTag, StringBuilder noteResultBuilder) {
            if (firstTag) {
                noteResultBuilder.append(HTC_DATA_STARTING_TOKEN);
            }
            noteResultBuilder.append(PRIVATE_CONTACT_TOKEN);
            if (firstTag) {
                noteResultBuilder.append(HTC_DATA_ENDING_TOKEN);
            }
        }

        private static void appendAvatarTag(boolean firstTag, StringBuilder noteResultBuilder, long avatarID) {
            // An avatar id of zero or less appends nothing at all, not even the block tokens, so a
            // brand-new note comes out empty.
            if(avatarID > 0){
                if (firstTag) {
                    noteResultBuilder.append(HTC_DATA_STARTING_TOKEN);
                }
                noteResultBuilder.append(AVATAR_CONTACT_STARTING_TOKEN).append(avatarID).append(AVATAR_CONTACT_ENDING_TOKEN);
                if (firstTag) {
                    noteResultBuilder.append(HTC_DATA_ENDING_TOKEN);
                }
            }
        }

    }

    /**
     * Applies add or remove note edits to the given raw contacts and queues the resulting
     * operations. It also empties rawList of every raw contact that already has a note row, so the
     * caller's set is changed. When adding, raw contacts still left in rawList get a new note row.
     */
    private static void handleNoteOperation(ContentResolver resolver, HashSet<Integer> rawList, int dataType, long avatarID, boolean removed, ArrayList<ContentProviderOperation> operationList){
        boolean handlePrivateTag = false;
        boolean handleAvatatTag = false;
        if(dataType == HTCDataMimetypeUtil.DATA_TYPE_ID_SECRET_GROUP)
            handlePrivateTag = true;
        else if(dataType == HTCDataMimetypeUtil.DATA_TYPE_ID_VIP_AVATAR)
            handleAvatatTag = true;

        if(!handlePrivateTag && !handleAvatatTag)
            return;

        StringBuilder rawBuffer = new StringBuilder();
        // Raw ids are written straight into an IN list. For example, {5, 8} gives "raw_contact_id
        // IN (5,8)". The setLength call cuts the trailing comma, so rawList must not be empty:
        // with an empty set it would cut the "(" instead. Both callers check size() > 0 first.
        rawBuffer.append(ContactsContract.Contacts.Data.RAW_CONTACT_ID).append(" IN (");
        for(int raw_id: rawList){
            rawBuffer.append(raw_id).append(",");
        }
        rawBuffer.setLength(rawBuffer.length() - 1);
        rawBuffer.append(")");

        Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Note.NOTE },
                rawBuffer.toString() + " AND " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'",
                null, null);
        if(null != c){
            while(c.moveToNext()){
                int raw_contact_id = c.getInt(0);
                // Removing the id marks this raw contact as already having a note row, so the
                // insert loop below skips it.
                rawList.remove(raw_contact_id);
                String noteValue = c.getString(2);
                String newValue = null;
                if(handlePrivateTag){
                    if(removed){
                        newValue = LocalNoteUtils.removeDataTypeNote(noteValue, HTCDataMimetypeUtil.DATA_TYPE_ID_SECRET_GROUP);
                    }else{
                        newValue = LocalNoteUtils.addDataTypeNote(noteValue, HTCDataMimetypeUtil.DATA_TYPE_ID_SECRET_GROUP, -1);
                    }
                }else if(handleAvatatTag){
                    if(removed){
                        newValue = LocalNoteUtils.removeDataTypeNote(noteValue, HTCDataMimetypeUtil.DATA_TYPE_ID_VIP_AVATAR);
                    }else{
                        newValue = LocalNoteUtils.addDataTypeNote(noteValue, HTCDataMimetypeUtil.DATA_TYPE_ID_VIP_AVATAR, avatarID);
                    }
                }

                // When the edit leaves nothing, the note is set to "" and the row is kept. A note
                // that was already empty gets no operation.
                if(TextUtils.isEmpty(newValue)){
                    if(!TextUtils.isEmpty(noteValue)){
                        //remove all
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                        builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, "");
                        builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{ c.getString(1)});
                        operationList.add(builder.build());
                    }
                }else{
                    // An update is queued only when the text actually changed, so repeated adds of
                    // a tag already present leave the batch untouched.
                    if(!newValue.equals(noteValue)) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                        builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, newValue);
                        builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{ c.getString(1)});
                        operationList.add(builder.build());
                    }
                }

            }
            c.close();
        }

        String newNoteString = null;
        // New note rows are only created when adding. When removing, a raw contact without a note
        // has no tag to strip.
        if(!removed){
            if(handlePrivateTag){
                newNoteString =  LocalNoteUtils.addDataTypeNote(null, HTCDataMimetypeUtil.DATA_TYPE_ID_SECRET_GROUP, -1);
            }else if(handleAvatatTag){
                newNoteString =  LocalNoteUtils.addDataTypeNote(null, HTCDataMimetypeUtil.DATA_TYPE_ID_VIP_AVATAR, avatarID);
            }
        }

        // An avatar id of zero or less makes newNoteString empty, so no note rows are inserted in
        // that case.
        if(!TextUtils.isEmpty(newNoteString)){
            for(int rid: rawList){
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValue(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, rid);
                builder.withValue(ContactsContract.CommonDataKinds.Note.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, newNoteString);
                operationList.add(builder.build());
            }
        }
    }

    /**
     * An empty list returns false without contacting the provider. RemoteException and
     * OperationApplicationException are logged and also give false. id is used only in the log
     * message.
     */
    private static boolean applyBatch(ContentResolver resolver, ArrayList<ContentProviderOperation> operationList, int id){
        try {
            if (!operationList.isEmpty()) {
                resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                return true;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Problem happened at applyBatch ", e);
        } catch (OperationApplicationException ae) {
            Log.w(TAG, "Assert failed in already exists in group " + id, ae);
        }
        return false;
    }

    /**
     * When isEnable is true the dialog offers to remove the secret-group mark; when false it
     * offers to add it. It returns null without showing anything when context is null or
     * contact_id is not positive. It also returns null after adding straight away when the user
     * earlier chose not to be asked again, so callers must handle null.
     */
    public static Dialog createSetPrivateDialog(final Context context, final boolean isEnable, final boolean isSIM, final long contact_id, final BlacklistUtil.IManageAction action) {
        HtcAlertDialog dlg = null;
        if (context != null && contact_id > 0) {
            if (!isEnable) {
                SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferences(context);
                if (prefs != null) {
                    // The default is true, so the warning is shown until the checkbox has once
                    // been ticked and confirmed.
                    boolean dontShow = prefs.getBoolean("show_add_private_contact_warning", true);
                    if (!dontShow) {
                        addPrivateContactAction(context, isEnable, isSIM, contact_id, action);
                        return null;
                    }
                }
            }
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.menu_add_private_contact));
            if (isEnable) {
                builder.setMessage(context.getString(R.string.message_turn_off_function));
                builder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final ContentResolver resolver = context.getContentResolver();
                        // The result of the removal is not checked; the toast and the callback
                        // follow in either case.
                        if (isSIM) {
                            removeMembersFromHTCDataGroupForSim(resolver, contact_id, DATA_TYPE_ID_SECRET_GROUP);
                        } else {
                            removeMembersFromHTCDataGroup(resolver, contact_id, DATA_TYPE_ID_SECRET_GROUP);
                        }
                        Toast.makeText(context, R.string.htc_toast_remove_from_private_contact_success, Toast.LENGTH_LONG).
                            show();
                        if (action != null) {
                            action.actionFinish();
                        }
                    }
                });
                builder.setNegativeButton(R.string.va_cancel, null);
                dlg = builder.create();
            } else {
                builder.setMessage(context.getString(R.string.content_add_private_contact));
                // The checkbox starts unticked; its state is only read when OK is pressed.
                builder.setCheckBox(context.getString(R.string.do_not_ask_me_again), false, null, true);
                builder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        boolean mDontShowMeAgain = false;
                        if (dialog != null && dialog instanceof HtcAlertDialog) {
                            mDontShowMeAgain = ((HtcAlertDialog) dialog).isCheckBoxChecked();
                        }
                        if (DEBUG) Log.v(TAG, "mDontShowMeAgain: " + mDontShowMeAgain);
                        SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = null;
                        if (prefs != null) {
                            editor = prefs.edit();
                        }

                        if (editor != null) {
                            // The inverse of the checkbox is stored: a ticked box saves false, and
                            // that false makes the next call skip the dialog.
                            editor.putBoolean("show_add_private_contact_warning", !mDontShowMeAgain);
                            editor.apply();
                        }
                        // The preference is written before the add runs, so the choice is kept
                        // even if the add fails.
                        addPrivateContactAction(context, isEnable, isSIM, contact_id, action);
                    }
                });
                builder.setNegativeButton(R.string.va_cancel, null);
                dlg = builder.create();
            }
        } else {
            if (DEBUG) Log.d(TAG, "createSetPrivateDialog get wrong param!");
        }
        return dlg;
    }

    /**
     * Adds the contact to the secret group with no extra id and shows the success toast only when
     * the batch applied. The non-SIM path passes -1 explicitly so that its boolean result can be
     * used.
     */
    private static void addPrivateContactAction(final Context context, final boolean isEnable, final boolean isSIM,
            final long contact_id, final BlacklistUtil.IManageAction action) {
        final ContentResolver resolver = context.getContentResolver();
        final boolean added;
        if (isSIM) {
            added = addMembersToHTCDataGroupForSim(resolver, contact_id, DATA_TYPE_ID_SECRET_GROUP);
        } else {
            added = addMembersToHTCDataGroup(resolver, contact_id, DATA_TYPE_ID_SECRET_GROUP, -1);
        }
        // The success toast is shown only when the add call succeeded.
        if (added) {
            Toast.makeText(context, R.string.htc_toast_add_to_private_contact_success, Toast.LENGTH_LONG).
                    show();
        }
        // The callback runs whether or not the add succeeded, so the caller can refresh either
        // way.
        if (action != null) {
            action.actionFinish();
        }
    }
}
