/*
 * Static helpers for the VIP avatar feature of the contacts app. They cap the size of the avatar
 * group, open the group editor, build the request intent for the avatar creator and read back its
 * result: an avatar id parsed from a returned content Uri, and a people photo read as a blob from
 * the avatar provider. Group membership is stored as contacts data rows selected through
 * HTCDataMimetypeUtil with group value 4. updateAvatarId adds a contact, removeAvatarContact drops
 * contacts whose avatar ids are invalid, and the two isAvatar methods test membership. A
 * multi-process shared preference records whether invalid avatars have been cleared.
 */
package com.htc.contacts.avatar;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;

import java.util.ArrayList;

public class AvatarUtils {
    private static final String TAG = "AvatarUtils";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    public static final String AVATAR_KEY = "avatar";

    public static final String AVATAR_ID_KEY = "avatar_id";
    public static final String AVATAR_PICTURE_URI_KEY = "avatar_picture";
    public static final String NEW_EDIT_3D_AVATAR_KEY = "new_edit_3d_avatar";
    public static final String AVATAR_REMOVE_KEY = "avatar_remove";
    private static final String EXTRA_TIME_KEY = "time_stamp_key";

    private static final String ACTION_ADD_AVATAR = "com.htc.avatar.CREATE_AVATAR";
    /**
     * Blob column that getPeoplePhotoByteArray reads from the avatar provider's row.
     */
    private static final String AVATAR_PEOPLE_PHOTO_COLUMN = "contact_people_photo";

    /**
     * Limit used by both count checks, which compare against it in different ways.
     */
    public static final int VIP_AVATAR_MAX_GROUP_CONTACTS = 6;

    public static final String AVATAR_WIDGET_PACKAGE = "com.htc.avatar";
    public static final String ACTION_AVATAR_INVALID_NOTIFY = "com.htc.avatar.ALERT_INVALID_AVATAR";
    private static String AVATAR_PROVIDER_NAME = "com.htc.avatar_3d.provider";
    /**
     * Base content Uri of the avatar provider, built from AVATAR_PROVIDER_NAME.
     */
    public static String AVATAR_URL = "content://" + AVATAR_PROVIDER_NAME + "/" + "avatars";

    /**
     * File name and boolean key of the preference written after invalid avatars are removed.
     */
    public static final String PREF_AVATAR_NAME = "avatar_preference";
    public static final String PREF_AVATAR_CLEAR = "avatar_clear_invalidate";

    // locat the Avatar emotion index.
    public static class Emotion{
        /**
         * Number of expressions; the indices below run from 0 to EMOTION_COUNT - 1.
         */
        public static final int EMOTION_COUNT = 4;

        public static final int DEFAULT_INDEX = 0;
        public static final int HAPPY_INDEX = 1;
        public static final int SAD_INDEX = 2;
        public static final int ANGRY_INDEX = 3;

        /**
         * Face column names that match the indices by position: DEFAULT_INDEX 0 goes with
         * col_avatar_face_1, and so on up to ANGRY_INDEX 3 with col_avatar_face_4.
         */
        public static final String DEFAULT = "col_avatar_face_1";
        public static final String HAPPY = "col_avatar_face_2";
        public static final String SAD = "col_avatar_face_3";
        public static final String ANGRY = "col_avatar_face_4";

        private Emotion() {
        }
    }

    private AvatarUtils() {
    }

    /**
     * Allows adding when the feature is off or the group has fewer than six members; for example,
     * 5 gives true and 6 gives false.
     */
    public static boolean isEnableAddAVATARMemeber(int count) {
        return (!FeatureUtil.isSupportVIPAVATAR() || count < VIP_AVATAR_MAX_GROUP_CONTACTS);
    }

    public static boolean checkVIPAVATARCount(Context context) {
        // check VIP AVATAR member if exceed max or not
        boolean isExceedMax = false;
        // Counts every row returned for the group Uri and reports true only above six, so exactly
        // six is not flagged. Returns false when the context is null, the feature is off or the
        // query returns no cursor.
        if (context != null && FeatureUtil.isSupportVIPAVATAR()) {
            Uri queryUri = HTCDataMimetypeUtil.createUri(4);
            Cursor c = context.getContentResolver().query(queryUri, null, null, null, null);
            if (c != null) {
                if (c.getCount() > VIP_AVATAR_MAX_GROUP_CONTACTS) {
                    isExceedMax = true;
                    if (DEBUG) {
                        Log.d(TAG, "checkVIPAVATARCount but exceed MAX!");
                    }
                }
                c.close();
            }
        }
        return isExceedMax;
    }

    public static void launchEditVIPAVATARGroupActivity(Context context) {
        // Opens AvatarEditActivity by class name in this app; does nothing when the context is
        // null or the feature is off.
        if (context != null && FeatureUtil.isSupportVIPAVATAR()) {
            Intent intent = new Intent().setClassName(
                    context.getApplicationContext(),
                    AvatarEditActivity.class.getName());
            context.startActivity(intent);
        }
    }

    public static Intent getAvatarIntent() {
        Intent i = new Intent(ACTION_ADD_AVATAR);
        // Puts the current time in milliseconds on the request under EXTRA_TIME_KEY.
        i.putExtra(EXTRA_TIME_KEY, System.currentTimeMillis());
        return i;
    }

    /**
     * Reads the Uri stored under AVATAR_PICTURE_URI_KEY and returns its last path segment as a
     * number, so a Uri ending in /avatars/12 gives 12. Any failure, such as missing extras, a
     * missing Uri or a non-numeric segment, is swallowed and the result stays -1.
     */
    public static long getAvatarId(Intent data) {
        long l = -1;
        try{
            Uri uri = data.getExtras().getParcelable(AVATAR_PICTURE_URI_KEY);
             l = ContentUris.parseId(uri);
        } catch (Exception ex) {
        }
        return l;
    }

    /*
     * Replace image color.
     *
     * @param image
     *            The origin image
     * @param fromColor
     *            The match color
     * @param targetColor
     *            The target color
     * @return new image
     */
    private static Bitmap replaceColor(Bitmap image, int fromColor, int targetColor) {
        Bitmap newImage = null;
        if (image != null) {
            int imgWidth = image.getWidth();
            int imgHeight = image.getHeight();
            int[] iamgePixels = new int[imgWidth * imgHeight];
            // Copies all pixels into one int array of width × height entries, with the row stride
            // equal to the width.
            image.getPixels(iamgePixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
            for (int i = 0, len = iamgePixels.length; i < len; ++i) {
                // Only exact ARGB matches are replaced; a pixel with partial alpha or any other
                // color is kept as it is.
                iamgePixels[i] = (iamgePixels[i] == fromColor) ? targetColor : iamgePixels[i];
            }
            newImage = Bitmap.createBitmap(imgWidth, imgHeight, image.getConfig());
            newImage.setPixels(iamgePixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
            // The input bitmap is recycled after copying, so callers must use only the returned
            // bitmap; a null input returns null.
            image.recycle();
        }
        return newImage;
    }

    /**
     * Reads the avatar's photo blob through the Uri in the result extras, decodes it and turns
     * fully transparent pixels white. Returns null when the context, intent, extras, Uri or blob
     * is missing or empty, or when decoding produces no bitmap.
     */
    public static Bitmap getPeoplePhoto(Context context, Intent data) {
        Bitmap bitmap = null;
        if (context != null && data != null) {
            Bundle ex = data.getExtras();
            if (ex != null) {
                Uri uri = (Uri) ex.getParcelable(AVATAR_PICTURE_URI_KEY);
                if (uri != null) {
                    byte[] photo_data = getPeoplePhotoByteArray(context, uri);
                    if (photo_data != null && photo_data.length > 0) {
                        bitmap = BitmapFactory.decodeByteArray(photo_data, 0, photo_data.length, null);
                        bitmap = replaceColor(bitmap, Color.TRANSPARENT, Color.WHITE);
                    }
                }
            }
        }
        return bitmap;
    }

    private static byte[] getPeoplePhotoByteArray(Context context, Uri uri) {
        byte[] photoByteArray = null;
        ContentProviderClient contactsProvider = null;
        // An unstable client means a crash of the provider process shows up as a failed call here
        // instead of also stopping this process.
        contactsProvider = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        Cursor c = null;
        try {
            String[] columns = {AVATAR_PEOPLE_PHOTO_COLUMN};
            c = contactsProvider != null ? contactsProvider.query(uri, columns, null, null, null) : null;
            // Only the first row is read; an empty cursor leaves the result null.
            if (c != null && c.moveToFirst()) {
                photoByteArray = c.getBlob(c.getColumnIndex(AVATAR_PEOPLE_PHOTO_COLUMN));
            }
        } catch (RemoteException e1) {
            Log.w(TAG, "error: " + e1.getMessage());
            Log.w(TAG, "error: " + e1.getStackTrace().toString());
            e1.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (contactsProvider != null) {
                contactsProvider.release();
            }
        }
        return photoByteArray;
    }

    /**
     * Returns null unless the context is set, the id is positive and the mimetype is non-empty; a
     * returned cursor belongs to the caller, who must close it.
     */
    public static Cursor queryRawContactMimetype(Context context, long rawContactId,
            String mimetype) {
        Cursor cursor = null;
        if (context != null && 0 < rawContactId && !TextUtils.isEmpty(mimetype)) {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[] { String.valueOf(rawContactId), mimetype }, null);
        }
        return cursor;
    }

    public static boolean updateAvatarId(Context context, long contactId, long avatarId) {
        boolean done = false;
        // A null context or a contact or avatar id of zero or below returns false before any work
        // is done.
        if (context == null || 0 >= contactId || 0 >= avatarId) {
            return done;
        }

        if (DEBUG) {
            Log.d(TAG, "updateAvatarId to " + avatarId + " for contact " + contactId);
        }

        try {
            // Adds the contact to data group 4 with the avatar id as its value. The change
            // broadcast is sent only when the helper reports success, and any exception is logged
            // and gives false.
            done = HTCDataMimetypeUtil.addMembersToHTCDataGroup(context.getContentResolver(), contactId,
                    4, avatarId);
            if (done) {
                ContactsUtils.broadcastFavoriteChangeIntent(context, contactId);
            }
        } catch (Exception e) {
            Log.d(TAG, "updateAvatarId fail," + e);
        }
        return done;
    }

    public static boolean removeAvatarContact(Context context, ArrayList<Long> avatarIds) {
        boolean done = false;
        if (context == null || null == avatarIds || 0 == avatarIds.size()) {
            return done;
        }

        // Builds an IN list of the ids against data2 and then drops the trailing comma; for [3, 7]
        // the text goes from data2 IN (3,7, to data2 IN (3,7).
        StringBuilder builder = new StringBuilder();
        builder.append("data2");
        builder.append(" IN (");
        for (long aid : avatarIds) {
            builder.append(aid);
            builder.append(",");
        }
        builder.setLength(builder.length() - 1);
        builder.append(")");

        ArrayList<Long> contactIds = new ArrayList<Long>();
        Cursor dataCursor = null;
        ContentResolver resolver = context.getContentResolver();

        // The helper's selection and its group-4 arguments limit the query to group rows, and only
        // the contact_id column is read; ids of zero or below are skipped.
        dataCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
            new String[] {
                "contact_id" },
            HTCDataMimetypeUtil.createSelection()
                + " AND " + builder.toString(),
            HTCDataMimetypeUtil.createSelectionArgs(4), null);
        if (dataCursor != null) {
            while (dataCursor.moveToNext()) {
                long id = dataCursor.getLong(0);
                if (id > 0) {
                    contactIds.add(id);
                }
            }
            dataCursor.close();
        }

        // Each collected contact is removed from group 4, and a contact with several matching rows
        // is removed once per row. The result is true whenever a contact was found, without
        // checking the removal calls.
        if (contactIds.size() > 0) {
            for (long contactId : contactIds) {
                HTCDataMimetypeUtil.removeMembersFromHTCDataGroup(resolver, contactId, 4);
            }
            done = true;
        }
        return done;
    }

    public static void updateSharePrefForAvatarIsClear(Context context, boolean isClear) {
        // MODE_MULTI_PROCESS makes other processes reload the file when they read it, so the
        // receiver's write reaches them; apply saves the change asynchronously.
        SharedPreferences pref = context.getSharedPreferences(PREF_AVATAR_NAME,
                Context.MODE_MULTI_PROCESS);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean(PREF_AVATAR_CLEAR, isClear);
                editor.apply();
                if (DEBUG) {
                    Log.d(TAG, "updateSharePrefForAvatarIsClear:" + isClear);
                }
            }
        }
    }

    /**
     * Returns false when the flag has never been written.
     */
    public static boolean getSharePrefForAvatarIsClear(Context context) {
        boolean isClear = false;
        SharedPreferences pref = context.getSharedPreferences(PREF_AVATAR_NAME,
                Context.MODE_MULTI_PROCESS);
        if (pref != null) {
            isClear = pref.getBoolean(PREF_AVATAR_CLEAR, false);
        }
        return isClear;
    }

    public static boolean isAvatarByRawContacts(Context context, ArrayList<Long> rawContactIds) {
        boolean isAvatar = false;
        if (context == null || null == rawContactIds || rawContactIds.isEmpty()) {
            return isAvatar;
        }

        // Looks for data rows of the given raw contacts whose mimetype is htc_data_ext and whose
        // data1 equals 4; any such row makes the result true. A null context or a null or empty
        // list returns false without running a query.
        Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
            new String[] { ContactsContract.Data._ID },
            ContactsContract.Data.RAW_CONTACT_ID + " IN ("
                + ContactsUtils.getIdsQueryString(rawContactIds)
                + " ) AND " + ContactsContract.Data.MIMETYPE + " = ?" + " AND "
                + "data1" + " = ? ",
            new String[] { "com.htc.htccontacts/htc_data_ext",
                          String.valueOf(4) },
                          null);
        if (c != null) {
            if (c.getCount() > 0) {
                isAvatar = true;
            }
            c.close();
        }
        return isAvatar;
    }

    public static boolean isAvatarByContact(Context context, long contactId) {
        boolean isAvatar = false;
        if (context == null || 0 >= contactId) {
            return isAvatar;
        }

        // Runs the same test keyed by the aggregated contact id, so it matches rows from any raw
        // contact joined into that contact; an id of zero or below returns false.
        Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
            new String[] { ContactsContract.Data._ID },
            ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + " = ?"
                + " AND " + "data1" + " = ? ",
            new String[] { String.valueOf(contactId), "com.htc.htccontacts/htc_data_ext",
                String.valueOf(4) }, null);
        if (c != null) {
            if (c.getCount() > 0) {
                isAvatar = true;
            }
            c.close();
        }
        return isAvatar;
    }
}
