package com.htc.contacts.util;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.ui.widget.HtcStructuredNamePhotoEditorView;
import com.htc.contacts.widget.title.EditActionBar;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcProperty;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Utility methods for linking functions.
 */
public final class LinkUtils {
    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG = "LinkUtils";

    /// M: common debug flag
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /// M: notification id for found suggestions
    public static final int NOTIFICATION_FOUND_SUGGEST_ID = 1;

    /**
     * A parent row keeps at most this many child suggestions; the suggestion buffer and
     * ContactsInfo.add both use it as their cap.
     */
    public static final int MAX_SUGGESTION_COUNT = 5;
    public static final int MANAUL_LINE_COUNT_LIMIT = 50;
    /// M: if the contact has too many linked raws,then we don't show suggestions for him
    public static final int MAX_SUGGESTION_RAW_TOTAL_COUNT = 20;
    /**
     * Account type label for linked contacts.
     */
    public static final String LINK_ACCOUNT_TYPE = "Linked";

    /**
     * URI for manual link aggregation exceptions.
     */
    public static final Uri MANUAL_LINK_CONTENT_URI = Uri.withAppendedPath(
            HtcContactsContract.AUTHORITY_URI, "aggregation_exceptions_manual");

    /**
     * Update a linked contact name after link and unlink.
     *
     * @param context
     *         The application context.
     * @param newName
     *         The new name.
     * @param contact_id
     *         The link contact id.
     * @param mOperations
     *         The operations list to update database.
     */
    public static void updateContactName(Context context, String newName,
            long contact_id, ArrayList<ContentProviderOperation> mOperations) {
        // The name update goes through the "contacts_info" path under the contacts URI, addressed
        // by the aggregate contact id rather than a raw contact id.
        Uri updateUri = ContentUris.withAppendedId(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "contacts_info"),
                contact_id
        );

        // This only appends the operation to mOperations; nothing is written until the caller
        // applies the batch.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(updateUri);
        builder.withValue(Contacts.DISPLAY_NAME, newName);
        mOperations.add(builder.build());
    }

    /**
     * Like the overload above, but it also records which raw contact supplies the name and moves
     * the super-primary flag to that raw contact's StructuredName row.
     */
    public static void updateContactName(Context context, String newName, Long newNameId,
            long contact_id, ArrayList<ContentProviderOperation> mOperations) {
        Uri updateUri = ContentUris.withAppendedId(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "contacts_info"),
                contact_id
        );

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(updateUri);
        builder.withValue("name_raw_contact_id", newNameId);
        builder.withValue(Contacts.DISPLAY_NAME, newName);
        mOperations.add(builder.build());

        // The super-primary pass runs only for a positive id. With zero or a negative id, only
        // name_raw_contact_id and the display name are written.
        if (newNameId > 0) {
            /*
             * Mark only the chosen raw contact's name as super primary,
             * clear the flag on the other raw contacts of this contact.
             */
            String[] RAWCONTACT_PROJECTION = new String[] {
                    RawContacts._ID, // 0
            };
            // The raw contacts are read now, when the batch is built. A raw contact joined to the
            // contact after this query gets no super-primary operation.
            Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
                    RAWCONTACT_PROJECTION, RawContacts.CONTACT_ID + " = " + contact_id, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    long rid = c.getLong(0);
                    if (rid > 0) {
                        Uri uri = ContactsContract.Data.CONTENT_URI;
                        // Each update matches only the StructuredName rows of one raw contact.
                        // Other data kinds keep their flags.
                        String mSelection = Data.RAW_CONTACT_ID + " =? AND " + Data.MIMETYPE
                                + " =?";
                        String[] mSelectionArgs = new String[] {
                                String.valueOf(rid), StructuredName.CONTENT_ITEM_TYPE
                        };
                        builder = ContentProviderOperation.newUpdate(uri);
                        builder.withSelection(mSelection, mSelectionArgs);
                        // Exactly one raw contact, the one whose id equals newNameId, gets 1.
                        // Every other raw contact of the contact gets 0, so the flag ends up in
                        // one place.
                        builder.withValue(
                                Data.IS_SUPER_PRIMARY,
                                rid == newNameId ? 1 : 0);
                        mOperations.add(builder.build());
                    }
                }
                // The cursor is closed only on the normal path. An exception inside the loop
                // leaves it open.
                c.close();
            }
        }
    }

    /**
     * Update a linked contact photo after link and unlink.
     *
     * @param context
     *              The application context.
     * @param photo_id
     *              The super primary photo for contact.
     * @param contact_id
     *              The link contact id.
     * @param mOperations
     *              The operations list to update database.
     */
    public static void updateContactPhoto(Context context, long photo_id, long contact_id,
            ArrayList<ContentProviderOperation> mOperations) {

        // As with the name, the chosen photo id is written to the contact through the
        // "contacts_info" path, and the operation is only queued.
        Uri updateUri = ContentUris.withAppendedId(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "contacts_info"),
                contact_id
        );

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(updateUri);
        builder.withValue(Contacts.PHOTO_ID, photo_id);
        mOperations.add(builder.build());

        // Profile data lives under the profile URI, so profile photo ids are looked up and flagged
        // there instead of in the regular data table.
        if (ContactsContract.isProfileId(photo_id)) {
            /* Profile photo */
            Uri uri = Uri.withAppendedPath(Profile.CONTENT_URI, "data");
            String[] RAWCONTACT_PROJECTION = new String[] {
                    Data._ID, // 0
            };
            String selection = Data.CONTACT_ID + " = " + contact_id + " AND " + Data.MIMETYPE
                    + " = '" + Photo.CONTENT_ITEM_TYPE + "'";
            Cursor c = context.getContentResolver().query(uri, RAWCONTACT_PROJECTION, selection,
                    null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    // Only rows whose ids fall in the profile id range are touched, so the flag
                    // never moves onto a regular data row.
                    if (ContactsContract.isProfileId(id)) {
                        builder = ContentProviderOperation.newUpdate(uri);
                        builder.withSelection(Data._ID + " = " + id, null);
                        builder.withValue(Data.IS_SUPER_PRIMARY,
                                id == photo_id ? 1 : 0);
                        mOperations.add(builder.build());
                    }
                }
                c.close();
            }
        } else {
            // A photo id of zero or less clears nothing. Only the contact's PHOTO_ID is updated,
            // and the rows' super-primary flags stay as they are.
            if (photo_id > 0) {
                Cursor d = null;

                String[] RAWCONTACT_PROJECTION = new String[] {
                        Data._ID
                };
                String selection = Data.CONTACT_ID + " = " + contact_id + " AND " + Data.MIMETYPE
                        + " = '" + Photo.CONTENT_ITEM_TYPE + "'";
                d = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        RAWCONTACT_PROJECTION, selection, null, null);
                if (d != null) {
                    while (d.moveToNext()) {
                        long id = d.getLong(0);
                        if (id > 0) {
                            Uri uri = ContactsContract.Data.CONTENT_URI;
                            // These updates carry the caller_is_syncadapter parameter, a standard
                            // ContactsContract URI parameter. It is added only on this non-profile
                            // path.
                            Uri.Builder uribuilder = uri.buildUpon();
                            uribuilder.appendQueryParameter(
                                    ContactsContract.CALLER_IS_SYNCADAPTER, "true");
                            // Each data row is addressed by its own id appended to the URI, so no
                            // selection is needed.
                            Uri dataUri = ContentUris.withAppendedId(uribuilder.build(), id);
                            builder = ContentProviderOperation.newUpdate(dataUri);
                            // The row whose id equals photo_id becomes super primary, and every
                            // other photo row of the contact is set to 0.
                            builder.withValue(
                                    Data.IS_SUPER_PRIMARY,
                                    id == photo_id ? 1 : 0);
                            mOperations.add(builder.build());
                        }
                    }
                    d.close();
                }
            }
        }
    }

    /**
     * Get a raw contact's photo id.
     *
     * @param context
     *              The application context.
     * @param raw_contact_id
     *              The raw contact id to be got.
     * @return
     *              The raw contact's photo id.
     */
    public static long getRawContactsPhotoId(Context context, long raw_contact_id) {
        // This matches Photo rows of a single raw contact, not of the aggregate contact.
        String selection = Data.RAW_CONTACT_ID + " = " + raw_contact_id + " AND "
                + Data.MIMETYPE + " = '" + Photo.CONTENT_ITEM_TYPE + "'";

        Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {
            Data._ID
        }, selection, null, null);

        if (c != null) {
            try {
                // If the raw contact has several photo rows, the first one the provider returns
                // wins.
                if (c.moveToNext()) {
                    return c.getLong(0);
                }
            }
            finally {
                c.close();
            }
        }
        // -1 means no photo row was found or the query returned no cursor.
        return -1;
    }

    /**
     * Make all raw contacts with a specific bitmap as their contact photo.
     * @param context
     *              The application context.
     * @param photo
     *              The bitmap used as the super primary photo.
     * @param contact_id
     *              The contact id.
     */
    public static void replaceContactPhotoForContact(Context context, Bitmap photo, long contact_id) {
        // The bitmap is compressed to a JPEG byte array at quality 90, then handed to the byte[]
        // overload.
        replaceContactPhotoForContact(context,
                com.htc.contactslib.util.PhotoUtils.getBitmapByteArray(photo,
                        com.htc.contactslib.util.PhotoUtils.JPEG_QUALITY_90), contact_id);
    }

    /**
     * Writes one photo into every raw contact of the contact whose account is editable. Photo rows
     * that exist are overwritten, a photo row is inserted for each raw contact that has none, and
     * the contact's PHOTO_ID is then pointed at one of them.
     */
    public static void replaceContactPhotoForContact(Context context,
            byte[] photo, long contact_id) {
        // This stays 0 unless an update or an insert succeeds. At 0, the contact's PHOTO_ID is
        // left unchanged.
        long photo_id = 0;

        ArrayList<Long> mNeedUpdateIds = new ArrayList<Long>();
        ArrayList<Long> mNeedCreateIds = new ArrayList<Long>();

        Cursor c = null;
        Uri queryUri = Uri.parse("content://com.android.contacts/raw_contacts/raw");
        String whereClause = RawContacts.CONTACT_ID + " = " + contact_id;
        String orderBy = null;
        c = context.getContentResolver().query(queryUri, new String[] {
                RawContacts._ID, RawContacts.ACCOUNT_TYPE, RawContacts.DATA_SET
        }, whereClause, null, orderBy);
        AccountTypeManager atm = AccountTypeManager.getInstance(context);

        if (c != null) {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String accountType = c.getString(1);
                String dataSet = c.getString(2);
                // Raw contacts from accounts that are not editable are skipped entirely. They
                // neither get their photo replaced nor get a photo inserted.
                if (atm != null && atm.isEditableAccount(accountType, dataSet)) {
                    Cursor cd = null;
                    whereClause = Data.RAW_CONTACT_ID + " = " + id + " AND " + Data.MIMETYPE
                            + " = '" + Photo.CONTENT_ITEM_TYPE + "'";
                    cd = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                            new String[] {
                                    Data._ID
                            }, whereClause, null, null);

                    if (cd != null) {
                        // A raw contact with photo rows has every one of them overwritten. A raw
                        // contact with none, or whose query returned no cursor, is queued for an
                        // insert.
                        if (cd.getCount() > 0) {
                            while (cd.moveToNext()) {
                                long data_id = cd.getLong(0);
                                if (!mNeedUpdateIds.contains(data_id)) {
                                    mNeedUpdateIds.add(data_id);
                                }
                            }
                        } else {
                            if (!mNeedCreateIds.contains(id)) {
                                mNeedCreateIds.add(id);
                            }
                        }
                    } else {
                        if (!mNeedCreateIds.contains(id)) {
                            mNeedCreateIds.add(id);
                        }
                    }
                    if (cd != null) {
                        cd.close();
                    }
                }
            }
            c.close();
        }
        int count = 0;
        StringBuilder updateString = new StringBuilder();
        if (mNeedUpdateIds.size() > 0) {
            updateString.append("_id IN(");
            for (long id : mNeedUpdateIds) {
                updateString.append(id);
                updateString.append(',');
            }
            // Drops the trailing comma. For ids 12 and 15 the clause becomes "_id IN(12,15)". This
            // block runs only when the list is non-empty, so the clause is never the empty "IN()".
            updateString.setLength(updateString.length() - 1);
            updateString.append(")");

            ContentValues values = new ContentValues(2);

            values.put(Photo.PHOTO, photo);
            // A single update covers all existing photo rows. count is the number of rows the
            // provider reports as changed.
            count = context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                    updateString.toString(), null);
        }
        long data_id = 0;
        for (long id : mNeedCreateIds) {
            ContentValues values = new ContentValues(3);
            values.put(Photo.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            values.put(Photo.PHOTO, photo);
            Uri uri = context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                    values);
            // Only the first inserted row's id is kept. It is used as the photo id only when the
            // update path produced nothing.
            if (data_id <= 0) {
                data_id = ContentUris.parseId(uri);
            }
        }

        // An updated row takes priority over an inserted one, and the first collected data id is
        // used. If nothing was updated or inserted, photo_id stays 0.
        if (mNeedUpdateIds.size() > 0 && count > 0) {
            photo_id = mNeedUpdateIds.get(0);
        } else if (mNeedCreateIds.size() > 0 && data_id > 0) {
            photo_id = data_id;
        }

        // This writes PHOTO_ID directly, and only after the photo rows have been written.
        if (photo_id > 0) {
            Uri.Builder uribuilder = Contacts.CONTENT_URI.buildUpon();
            uribuilder.appendEncodedPath("contacts_info");
            ContentValues values = new ContentValues(1);
            values.put(Contacts.PHOTO_ID, photo_id);
            Uri uri = ContentUris.withAppendedId(uribuilder.build(), contact_id);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    /**
     * Get Contact Uri From Lookup URI.
     *
     * @param context
     *              The application context.
     * @param mLookupUri
     *              The lookup uri to be queried.
     * @return
     *              The contact uri.
     */
    public static Uri getContactUriFromLookUp(Context context, Uri mLookupUri) {
        Uri mUri = null;
        if (mLookupUri != null) {
            // An IllegalArgumentException from a URI the provider does not accept is logged, and
            // the method returns null.
            try {
                Log.d(TAG, " 1 mLookupUri: " + mLookupUri);
                // The lookup URI is first resolved to a current lookup URI, then to a contact URI.
                // A null at either step returns null.
                mLookupUri = Contacts.getLookupUri(context.getContentResolver(), mLookupUri);

                Log.d(TAG, " 2 mLookupUri: " + mLookupUri);
                if (mLookupUri != null) {
                    mUri = Contacts.lookupContact(context.getContentResolver(), mLookupUri);
                    Log.d(TAG, " mUri: " + mUri);
                }
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return mUri;
    }

    /**
     * Returns null for null URIs, for URIs whose last segment is "encoded", and for paths with
     * fewer than three segments.
     */
    public static String getLookupKeyFromUri(Uri uri) {
        String lookupKey = null;
        if (uri != null && !isEncodedContactUri(uri)) {
            List<String> segments = uri.getPathSegments();
            if (segments.size() >= 3) {
                // The third path segment is taken as the key and re-encoded. For
                // contacts/lookup/KEY/7, the result is KEY.
                lookupKey = Uri.encode(segments.get(2));
            }
        }
        return lookupKey;
    }

    /**
     * Returns true if the last path segment of the given {@link Uri} is "encoded".
     */
    public static boolean isEncodedContactUri(Uri uri) {
        if (uri != null) {
            final String lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment != null) {
                return lastPathSegment.equals("encoded");
            }
        }
        return false;
    }

    /**
     * return suggested contacts to be linked .
     *
     * @param context
     *            application context.
     * @param type
     *            type of suggestion, passed as the suggestion_type query parameter
     * @return ReturnSuggests holding the suggestion count and cursor
     *
     */
    /// M: Use ReturnSuggests to return two values
    public static ReturnSuggests returnSuggestList(Context context, int type) {
        // On a null context or a query failure, the result has mCount 0 and a null cursor.
        ReturnSuggests obj = new ReturnSuggests();

        if (null != context) {
            // One slot for the parent row plus MAX_SUGGESTION_COUNT child slots. For a cap of 5,
            // the array holds 6 rows.
            int max_array_size_with_parent = MAX_SUGGESTION_COUNT + 1;

            Uri uri = HtcContactsContract.Suggestion.CONTENT_URI;
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("suggestion_type", String.valueOf(type));
            uri = builder.build();

            Cursor c = null;
            try {
                // Each result row pairs a local contact (columns 0 to 6) with one suggested
                // contact (columns 7 to 13).
                c = context.getContentResolver().query(uri, ReturnSuggests.CONTENT_COLUMNS, null, null, null);
                if (c != null) {
                    long pre_id = 0;
                    long cur_id;
                    long contactId1, contactId2;
                    int limit_contact_count = 0;
                    /// M: count the total raw count, if our contact has too many linked raws then hide suggestions for it
                    int limit_pair_raw_count = 0;
                    // The output lists each parent row followed by its children. VIEW_TYPE tells a
                    // parent row from a child row.
                    obj.mSuggestionCursor = new MatrixCursor(ReturnSuggests.CONTACTS_PROJECTION);

                    /// M: use one hashset to store contact id, and hide the contact who has larger contact id
                    /// if this contact is duplicated.
                    HashSet<Integer> contactsHasSuggestHashSet = new HashSet<Integer>();
                    // The rows of one local contact are buffered here. They reach the output only
                    // if the group passes the raw-count limit when it is flushed.
                    Object[][] tempCursorArray = (Object[][])Array.newInstance(Object.class, max_array_size_with_parent, ReturnSuggests.CONTACTS_PROJECTION.length);
                    while (c.moveToNext()) {
                        /// M: local contact id and pair contact id of this row
                        contactId1 = c.getLong(ReturnSuggests.RAW_CONTACT_ID1);
                        contactId2 = c.getLong(ReturnSuggests.RAW_CONTACT_ID2);

                        /// M: hide the contact who has larger contact id if this contact is duplicated
                        cur_id = contactId1;
                        // A change of contactId1 starts a new group. Rows are therefore grouped
                        // correctly only when rows of the same local contact arrive one after
                        // another.
                        if (pre_id != cur_id) {
                            if (0 != pre_id) {
                                /// M: only use max_contact_raw_count for last parent if its child not be filter out
                                if (limit_contact_count > 0) {
                                    /// M: too many raws will make contacts too slow.
                                    /// 'The Max of ( contact1.raw + contact2.raw ) Count' > MAX_SUGGESTION_RAW_TOTAL_COUNT
                                    if (limit_pair_raw_count < MAX_SUGGESTION_RAW_TOTAL_COUNT) {
                                        // Slot 0 is the parent, and slots 1 through
                                        // limit_contact_count are its children. With 3 children, 4
                                        // rows are added and mCount grows by 3, because mCount
                                        // counts suggestions and not parents.
                                        for (int i = 0; i <= limit_contact_count; i++) {
                                            obj.mSuggestionCursor.addRow(tempCursorArray[i]);
                                        }
                                        obj.mCount += limit_contact_count;
                                    } else {
                                        if (DEBUG) {
                                            Log.d(TAG, "The contact has too many linked raws so that hide suggestions, id:" + pre_id + " count:" + limit_pair_raw_count);
                                        }
                                    }
                                }
                                contactsHasSuggestHashSet.add(0);

                                /// reset
                                limit_contact_count = 0;
                                limit_pair_raw_count = 0;
                                // A fresh buffer is allocated for the next group, so no rows carry
                                // over from the previous one.
                                tempCursorArray = (Object[][])Array.newInstance(Object.class, max_array_size_with_parent, ReturnSuggests.CONTACTS_PROJECTION.length);
                            }

                        }

                        /// M: if it's duplicated contact, we hide it.
                        if (limit_contact_count == 0 && contactsHasSuggestHashSet.contains((int)contactId1)) {
                            pre_id  = cur_id;
                            continue;
                        }

                        // A row is accepted only while the group has fewer than 5 children and the
                        // suggested contact has not appeared anywhere yet. Ids are cast to int for
                        // the set.
                        if (!(
                                ( limit_contact_count >= MAX_SUGGESTION_COUNT ) ||
                                (contactsHasSuggestHashSet.contains((int)contactId2))
                             )) {
                            // The parent row is written once, along with the first accepted child,
                            // and its raw count is added at that point.
                            if (limit_contact_count == 0) {
                                /// M: insert local contact
                                contactsHasSuggestHashSet.add((int)contactId1);
                                tempCursorArray[limit_contact_count] = obj.getContent(c, false);
                                limit_pair_raw_count += obj.getRawCount(c, false);
                            }
                            /// insert pair contact
                            contactsHasSuggestHashSet.add((int)contactId2);
                            // Slot 0 belongs to the parent, so children go to slots 1 and up.
                            tempCursorArray[++limit_contact_count] = obj.getContent(c, true);
                            // The total mixes parent and children. For a parent key "a.b" and
                            // child keys "c" and "d.e", the sum is 2+1+2=5, which is under the
                            // limit of 20.
                            limit_pair_raw_count += obj.getRawCount(c, true);
                        }
                        pre_id = cur_id;
                    }
                    c.close();

                    /// M: only use max_contact_raw_count for last parent if its child not be filter out
                    if (limit_contact_count > 0) {
                        /// M: too many raws will make contacts too slow.
                        /// 'The Max of ( contact1.raw + contact2.raw ) Count' > MAX_SUGGESTION_RAW_TOTAL_COUNT
                        if (limit_pair_raw_count < MAX_SUGGESTION_RAW_TOTAL_COUNT) {
                            for (int i = 0; i <= limit_contact_count; i++) {
                                obj.mSuggestionCursor.addRow(tempCursorArray[i]);
                            }
                            obj.mCount += limit_contact_count;
                        } else {
                            if (DEBUG) {
                                Log.d(TAG,
                                        "The contact has too many linked raws so that hide suggestions, id:"
                                                + pre_id + " count:" + limit_pair_raw_count);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "exception happened when query suggestion:" + e);
            } finally {
                // Closes the cursor when an exception skipped the close inside the try block.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }

        return obj;
    }

    /**
     * send broad cast to update suggestion count view
     */
    public static void sendUpdateSuggestionCountBroadcast(Context context, int latestCount) {
        if (context != null) {
            Log.d(TAG, "nofityFoundSuggest!" + latestCount);
            // The count is stored in multi-process shared preferences before the broadcast goes
            // out, so a receiver can read the same value afterward.
            SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("Link suggestion count", latestCount);
            // apply() writes asynchronously, so the value on disk may lag the broadcast.
            editor.apply();

            Intent intent = new Intent("com.htc.intent.action.FIND_CONTACT_SUGGESTION");
            intent.putExtra("suggestion_count", latestCount);
            context.sendBroadcast(intent);
        }
    }

    /** M: Use ReturnSuggests to return two values */
    public static class ReturnSuggests {
        /**
         * column indices, if contacts projections changed, we need to change these indices
         */
        /// M: local contact id column
        public static int RAW_CONTACT_ID1 = 0;
        /// M: pair contact id column
        public static int RAW_CONTACT_ID2 = 7;

        /**
         * ReturnSuggests which can be get from one query
         */
        public int mCount = 0;
        /// M: use cursor to return result
        public MatrixCursor mSuggestionCursor = null;
        /**
         * Nothing in this file reads or writes this field.
         */
        public Context mInnerContext;

        /// M: use "view_type" to distinguish displayed type,
        /// contact cursor index starts from 0
        public static final String VIEW_TYPE = "view_type";
        /// M: Contacts cursor projection index for VIEW_TYPE.
        public static final int VIEW_TYPE_INDEX = 9;
        /// M: Contacts cursor column for PARENT_ID.
        public static final String PARENT_ID = "parent_id";
        /// M: Contacts cursor column for PARENT_LOOKUP.
        public static final String PARENT_LOOKUP = "parent_lookup";

        /**
         * view constant type
         */
        public static final int PARENT_TYPE = 0;
        /**
         * This value is placed in column VIEW_TYPE_INDEX of each output row.
         */
        public static final int CHILD_TYPE = 1;

        /**
         * columns for display items
         */
        public final static String[] CONTENT_COLUMNS = new String[] {
            "raw_contacts1.contact_id", /// M: 0
            "contacts1.display_name", /// M: 1
            "contacts1.photo_id", /// M: 2
            "contacts1.lookup", /// M: 3
            "contacts1.ext_account_Type", /// M: 4
            "account1.data_set", /// M: 5
            "contacts1.contact_is_read_only", /// M: 6
            "raw_contacts2.contact_id", /// M: 7
            "contacts2.display_name", /// M: 8
            "contacts2.photo_id", /// M: 9
            "contacts2.lookup", /// M: 10
            "contacts2.ext_account_Type", /// M: 11
            "account2.data_set", /// M: 12
            "contacts2.contact_is_read_only", /// M: 13
        };
        /// M: projection of the result cursor, holding parent and child rows.
        protected final static String[] CONTACTS_PROJECTION = new String[] {
            Contacts._ID, /// M: 0
            Contacts.DISPLAY_NAME, /// M: 1
            Contacts.PHOTO_ID, /// M: 2
            Contacts.LOOKUP_KEY, /// M: 3
            "ext_account_Type", /// M: 4
            RawContacts.DATA_SET, /// M: 5
            "contact_is_read_only", /// M: 6
            PARENT_ID, /// M: 7
            PARENT_LOOKUP, /// M: 8
            VIEW_TYPE /// M: 9, to distinguish parent and sub-item
        };

        /**
         * Get one line data from cursor
         * (1)if the contact is local contact, return parent's data
         * (2)if the contact is pair contact, return children's data
         * @param c
         *              cursor to find contact
         * @param isChild
         *              the columns' index offset
         * @return
         */
        protected Object[] getContent(Cursor c, boolean isChild) {
            // Fills a CONTACTS_PROJECTION row from one suggestion row. The index constants above
            // must match CONTENT_COLUMNS.
            Object[] dataColumnContent = new Object[CONTACTS_PROJECTION.length];
            if (isChild) {
                // Child values come from the second half of CONTENT_COLUMNS, at offset 7.
                dataColumnContent[0] = /*_id*/c.getLong(7);
                dataColumnContent[1] = /*display_name*/c.getString(8);
                dataColumnContent[2] = /*photo_id*/c.getLong(9);
                dataColumnContent[3] = /*lookup_key*/c.getString(10);
                dataColumnContent[4] = /*account_type*/c.getString(11);
                dataColumnContent[5] = /*data_set*/c.getString(12);
                dataColumnContent[6] = /*is_read_only*/c.getLong(13);

                /// M: parent_id
                dataColumnContent[7] = c.getLong(0);
                /// M: parent_lookup
                dataColumnContent[8] = c.getString(3);
                /// M: view_type
                dataColumnContent[9] = CHILD_TYPE;
            } else {
                dataColumnContent[0] = c.getLong(0); // _id
                dataColumnContent[1] = c.getString(1); // display_name
                dataColumnContent[2] = c.getLong(2); // photo_id
                dataColumnContent[3] = c.getString(3); // lookup_key
                dataColumnContent[4] = c.getString(4); // account_type
                dataColumnContent[5] = c.getString(5); // data_set
                dataColumnContent[6] = c.getLong(6); // is_read_only

                /// M: parent_id
                dataColumnContent[7] = c.getLong(0);
                /// M: parent_lookup
                dataColumnContent[8] = c.getString(3);
                /// M: view_type
                dataColumnContent[9] = PARENT_TYPE;
            }
            return dataColumnContent;
        }

        /**
         * Count the raw contacts of the local or pair contact,
         * as the number of '.' separated parts of its lookup key.
         * @param c
         *              cursor to find contact
         * @param isChild
         *              the columns' index offset
         * @return
         *              the raw contact count, 1 if the lookup key is empty
         */
        protected int getRawCount(Cursor c, boolean isChild) {
            // The lookup key of a linked contact is split on '.', one part per raw contact. For
            // example, "k1.k2.k3" gives 3.
            String tokenLookupKey = ".";
            String lookupKey = "";
            if (isChild) {
                lookupKey = c.getString(10);
            } else {
                lookupKey = c.getString(3);
            }

            // An empty or null key counts as one raw contact. StringTokenizer drops empty parts,
            // so "a..b" gives 2.
            int count = 1;
            if (!TextUtils.isEmpty(lookupKey)) {
                StringTokenizer groupListTokens = new StringTokenizer(lookupKey,
                        tokenLookupKey);
                count = groupListTokens.countTokens();
            }
            return count;
        }
    }

    /**
     * <P> Using class to get the contact info
     * <P> Insert Parent and at most 5 child
     */
    public static class ContactsInfo {
        public long parent_id;
        /// M: at most 5 suggestions
        public ContactsInfo(long id) {
            // mChildId starts out empty, and both flags start out false.
            parent_id = id;
            mChildId.clear();
            loadParentComplete = false;
            mIsEditable = false;
        }

        public ArrayList<Long> mChildId = new ArrayList<Long>();
        public boolean loadParentComplete = false;
        public boolean mIsEditable = false;

        public void add (long child_id) {
            // Duplicates are ignored, and children beyond MAX_SUGGESTION_COUNT are dropped
            // silently.
            if (!mChildId.contains(child_id) &&
                mChildId.size() < MAX_SUGGESTION_COUNT) {
                mChildId.add(child_id);
            }
        }
    }

    /**
     * a cache to record the views inside listitem.
     *
     */
    public final static class ListItemCache {
        /// M: Make variables public
        public HtcListItem2LineText     mHtcListItem2LineText;
        /**
         * This field is public so that list adapters can fill the cached views directly.
         */
        public HtcListItemQuickContactBadge mHtcListItemQuickContactBadge;
        /// M:for both VIEW_TYPE_CHILD and VIEW_TYPE_PARENT,this button works as "link this contact" button
        public HtcIconButton            mLinkeButton;
        /// M: for VIEW_TYPE_PARENT,it works as "unlink this contact" button
        public HtcIconButton            mLinkeButton2;
        public HtcIconButton            mDismissButton;

        /// M: for aligning inner listitems for listitem with parent.
        public View mLeftSpaceView;

        /// M: 0 = parent, 1 = child
        public int mType = 0;
        /// M: position record
        public int mPos = -1;
    }

    public static String getAccoutTypeLabel(Context context, String accountType,
            String dataSet) {
        return ContactsUtils.showAccountLabelForListView(context, accountType, dataSet);
    }

    /**
     * @param context
     * @return Drawable
     */
    public static Drawable getAccountTypeIcon(Context context, String accountType,
            String dataSet) {
        Drawable icon = null;
        // A null context or an empty account type returns null without asking AccountTypeManager.
        if (context == null || TextUtils.isEmpty(accountType)) {
            return null;
        }
        AccountTypeManager sources = AccountTypeManager
                .getInstance(context);
        if (sources != null) {
            icon = sources.getAccountDrawable(accountType,
                    dataSet);
        }
        return icon;
    }

    public static boolean isSNContacts (String account_type) {
        // The account type must match one of these exact strings, so any other string returns
        // false.
        if ( account_type !=null &&
             ( account_type.equals("com.htc.socialnetwork.facebook") ||
               account_type.equals("com.htc.socialnetwork.flickr") ||
               account_type.equals("com.twitter.android.auth.login") ||
               account_type.equals("com.htc.socialnetwork.plurk") )) {
            return true;
        }

        return false;
    }

    public static boolean isLinkedContact(String lookup_key) {
        // A linked contact's lookup key joins its raw contacts with a single "."
        Boolean haveDot = false;
        // Only a single '.' counts as a link separator, so a '.' with another '.' right after it
        // is skipped. The check on the character before skips only when i-1 is greater than 0, so
        // a '.' at index 1 is checked against its next character alone.
        if (lookup_key != null && !TextUtils.isEmpty(lookup_key)) {
            int size = lookup_key.length();
            for (int i = 0; i < size; ++i) {
                char ch = lookup_key.charAt(i);
                if (ch == '.') {
                    if ((i + 1 >= size || lookup_key.charAt(i + 1) != '.')
                            && (i - 1 <= 0 || lookup_key.charAt(i - 1) != '.')) {
                        haveDot = true;
                        break;
                    }
                }
            }
        }
        return haveDot;
    }

    /**
     * M: Create a spacer view to indent inner list items.
     */
    public static View getSpaceViewForInnerListItem(Context context) {
        View mLeftSpaceView = new View(context);
        int height = (Integer) HtcProperty.getProperty(context, "HtcListItemHeight");
        // The width is the list item height minus the margin_m and margin_l dimensions. For a
        // height of 100 px with margins 8 and 16, the width is 76 px.
        int width = height - (int)context.getResources().getDimension(R.dimen.margin_m) - (int)context.getResources().getDimension(R.dimen.margin_l);
        mLeftSpaceView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return mLeftSpaceView;
    }

    /**
     * Determine when to show the linkButton.
     *
     * @param mHtcContactInfo
     *              the contact's info
     * @return
     *              true if the button should be showed
     */
    public static boolean isLinkableContactCard(HtcContactInfo mHtcContactInfo) {
        // A card can be linked only with a positive id, a type other than 999 or 0, and a contact
        // that is not a SIM contact.
        if (mHtcContactInfo != null && mHtcContactInfo.id > 0
                && 999 != mHtcContactInfo.mContactType
                && 0 != mHtcContactInfo.mContactType
                && !mHtcContactInfo.isSimType()
                ) {
            return true;
        } else {
            return false;
        }
    }

    public static final void updateLinkContactTitle(HtcStructuredNamePhotoEditorView mStructuredNamePhotoEditorView, final String displayName, Bitmap photo, boolean isNameEditable, boolean isPhotoEditable) {
        // A null view makes this call do nothing.
        if (mStructuredNamePhotoEditorView != null) {
            mStructuredNamePhotoEditorView.setLinkTitleName(displayName, isNameEditable);
            mStructuredNamePhotoEditorView.setLinkTitlePhoto(photo, isPhotoEditable);
        }
    }

    public static final void updateLinkContactTitle(EditActionBar mActionBar, final String displayName, Bitmap photo, boolean isNameEditable, boolean isPhotoEditable) {
        if (mActionBar != null) {
            mActionBar.setLinkTitleName(displayName, isNameEditable);
            // Unlike the editor view, the action bar also receives the display name together with
            // the photo.
            mActionBar.setLinkTitlePhoto(photo, displayName, isPhotoEditable);
        }
    }

    public static final void updateLinkContactTitle(GenericActionBar mActionBar , final String disPlayName) {
        if (mActionBar != null) {
            mActionBar.setActionBarDropDownText(disPlayName);
        }
    }
}
