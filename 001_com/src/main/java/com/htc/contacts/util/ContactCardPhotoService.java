/*
 * Runs contact photo writes off the calling thread: static factories pack a numeric type, a
 * contact id and either photo bytes or a prepared list of provider operations into an intent, and
 * onHandleIntent unpacks those extras on the IntentService worker thread. For types 11, 12 and 19
 * the intent carries a photo. For the user's profile the handler builds update operations, may
 * insert a new photo row, picks one photo id for LinkUtils.updateContactPhoto and applies
 * everything as one batch; for other contacts it hands the bytes to
 * LinkUtils.replaceContactPhotoForContact. Types 10 and 15 carry operations that are applied as
 * given, and a successful write to a non-profile contact is followed by a favorite change
 * broadcast.
 */
package com.htc.contacts.util;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.util.Log;

import java.util.ArrayList;

public class ContactCardPhotoService extends IntentService {

    private static final String TAG = "ContactCardPhotoService";
    
    /**
     * Read once at class load; it only gates the debug log lines.
     */
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    
    private static String TYPE_KEY = "Type";
    private static String CONTACT_ID_KEY = "ContactId";
    private static String PHOTO_KEY = "Photo";
    private static String OPERATIONS_KEY = "Operations";
    private static String UPDATE_PHOTO_IDS_KEY = "UpdatePhotoIDs";
    private static String RAW_CONTACT_ID_KEY = "RawContactId";
    
    /**
     * Types 11, 12 and 19 pack the photo bytes, and 10 and 15 pack the operation list. Any other
     * type yields an intent with empty extras, which onHandleIntent reads as type -1 and ignores.
     * These groups must match the cases in onHandleIntent, since the handler reads only the key
     * its case expects.
     */
    public static Intent createContactCardPhotoServiceIntent(Context context, int type, long contactId, byte[] photo, ArrayList<ContentProviderOperation> operations) {
        Intent intent = new Intent(context, ContactCardPhotoService.class);
        Bundle extra = new Bundle();
        switch(type) {
        
            case 11:
            case 12:
            case 19:
                extra.putInt(TYPE_KEY, type);
                extra.putLong(CONTACT_ID_KEY, contactId);
                extra.putByteArray(PHOTO_KEY, photo);
                break;
                
            case 10:
            case 15:
                extra.putInt(TYPE_KEY, type);
                extra.putLong(CONTACT_ID_KEY, contactId);
                extra.putParcelableArrayList(OPERATIONS_KEY, operations);
                break;
        }
        
        intent.putExtras(extra);
        
        return intent;
    }
    
    /**
     * Returns null when contactId is not a profile id, so callers must check the result. For 10
     * and 15 this is the same intent as createContactCardPhotoServiceIntent. For 11, 12 and 19 it
     * also carries the photo data ids to update and the raw contact id used when a new photo row
     * has to be inserted.
     */
    public static Intent createProfileContactCardPhotoServiceIntent(Context context, int type, long contactId, byte[] photo, ArrayList<ContentProviderOperation> operations, long[] updatePhotoIDs, long rawContactId) {
        Intent intent = null;
        
        if (ContactsContract.isProfileId(contactId)) {
            if (10 == type
                    || 15 == type) {
                intent = ContactCardPhotoService.createContactCardPhotoServiceIntent(context, type, contactId, photo, operations);
            } else {
                intent = new Intent(context, ContactCardPhotoService.class);
                Bundle extra = new Bundle();
                
                switch(type) {
                
                    case 11:
                    case 12:
                    case 19:
                        extra.putInt(TYPE_KEY, type);
                        extra.putLong(CONTACT_ID_KEY, contactId);
                        extra.putByteArray(PHOTO_KEY, photo);
                        extra.putLongArray(UPDATE_PHOTO_IDS_KEY, updatePhotoIDs);
                        extra.putLong(RAW_CONTACT_ID_KEY, rawContactId);
                        break;
                }
                
                intent.putExtras(extra);
            }
        }
        
        return intent;
    }
    

    public ContactCardPhotoService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (DEBUG)
            Log.d(TAG, "onDestroy");
    }
    

    @Override
    protected void onHandleIntent(Intent intent) {
        if (DEBUG)
            Log.d(TAG, "onHandleIntent");
        
        if (intent != null) {
            Bundle extra = intent.getExtras();
            
            if (extra != null) {
                // -1 is the default when the key is missing, and it falls through to the default
                // case.
                int type = extra.getInt(TYPE_KEY, -1);
                
                switch (type) {
                
                    case 11:
                    case 12:
                    case 19: {
                        Context appContext = getApplicationContext();
                        long contactId = extra.getLong(CONTACT_ID_KEY, -1);
                        
                        // A profile id is at least ContactsContract.Profile.MIN_ID, so the
                        // sentinel -1 used below never passes this check and marks an id as unset.
                        if (ContactsContract.isProfileId(contactId)) {
                            byte[] photo = extra.getByteArray(PHOTO_KEY);
                            
                            if (photo != null) {
                                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(4);
                                Uri dataUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                                long[] updatePhotoIDs = extra.getLongArray(UPDATE_PHOTO_IDS_KEY);
                                long writablePhotoId = -1;
                                long newInsertedPhotoId = -1;
                                
                                if (updatePhotoIDs != null && updatePhotoIDs.length > 0) {
                                    // Each profile photo id becomes an update of its data row,
                                    // collected in the batch. Each other id causes an immediate
                                    // insert of a new photo row for the profile raw contact,
                                    // outside the batch. Only the first id of each kind is
                                    // remembered.
                                    for (long updatePhotoID : updatePhotoIDs) {
                                        if (ContactsContract.isProfileId(updatePhotoID)) {
                                            ContentValues values = new ContentValues(2);
                                            values.put(Photo.PHOTO, photo);
                                            
                                            StringBuilder updateString = new StringBuilder();
                                            updateString.append(Photo._ID).append(" = ").append(updatePhotoID);
                                            
                                            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(dataUri);
                                            builder.withSelection(updateString.toString(), null);
                                            builder.withValues(values);
                                            operations.add(builder.build());
                                        
                                            if (-1 == writablePhotoId) {
                                                writablePhotoId = updatePhotoID;
                                            }
                                        } else {
                                            long rawContactId = extra.getLong(RAW_CONTACT_ID_KEY, -1);
                                            
                                            if (ContactsContract.isProfileId(rawContactId)) {
                                                ContentValues values = new ContentValues(1);
                                                values.put(Photo.RAW_CONTACT_ID, rawContactId);
                                                values.put(Photo.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                                                values.put(Photo.PHOTO, photo);
                                                
                                                // The insert runs right away, so it is not undone if
                                                // the batch below fails.
                                                Uri insertedDataUri = appContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                                                
                                                if (-1 == newInsertedPhotoId && insertedDataUri != null) {
                                                    newInsertedPhotoId = ContentUris.parseId(insertedDataUri);
                                                }
                                            }
                                        }
                                    }
                                    
                                    // When both kinds exist the smaller id wins: with MIN_ID + 3
                                    // updated and MIN_ID + 7 inserted, MIN_ID + 3 is passed on.
                                    // When neither exists LinkUtils.updateContactPhoto is not
                                    // called, but the update operations are still applied.
                                    if (ContactsContract.isProfileId(writablePhotoId)
                                            && ContactsContract.isProfileId(newInsertedPhotoId)) {
                                        if (writablePhotoId <= newInsertedPhotoId) {
                                            LinkUtils.updateContactPhoto(appContext, writablePhotoId, contactId, operations);
                                        } else {
                                            LinkUtils.updateContactPhoto(appContext, newInsertedPhotoId, contactId, operations);
                                        }
                                    } else if (ContactsContract.isProfileId(writablePhotoId)) {
                                        LinkUtils.updateContactPhoto(appContext, writablePhotoId, contactId, operations);
                                    } else if (ContactsContract.isProfileId(newInsertedPhotoId)) {
                                        LinkUtils.updateContactPhoto(appContext, newInsertedPhotoId, contactId, operations);
                                    }
                                    
                                    // Errors from the batch are only printed, and the list is
                                    // cleared in every case. A failed batch therefore leaves the
                                    // profile photo unchanged apart from any row already inserted
                                    // above, and no broadcast is sent for the profile.
                                    if (appContext != null && ContactsContract.isProfileId(contactId) && operations != null && !operations.isEmpty()) {
                                        try {
                                            appContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        } catch (OperationApplicationException e) {
                                            e.printStackTrace();
                                        } finally {
                                            operations.clear();
                                        }
                                    }
                                }
                            }
                        } else {
                            byte[] photo = extra.getByteArray(PHOTO_KEY);
                            
                            // A non-profile contact needs a positive id and photo bytes, and the
                            // favorite broadcast follows the replacement.
                            if (appContext != null && 0 < contactId && photo != null) {
                                LinkUtils.replaceContactPhotoForContact(appContext, photo, contactId);
                                ContactsUtils.broadcastFavoriteChangeIntent(appContext, contactId);
                            }
                        }
                        
                        break;
                    }
                    
                    case 10:
                    case 15:
                        // These locals share the switch scope; the braces around the earlier case
                        // keep its same-named variables out of it.
                        Context appContext = getApplicationContext();
                        long contactId = extra.getLong(CONTACT_ID_KEY, -1);
                        ArrayList<ContentProviderOperation> operations = extra.getParcelableArrayList(OPERATIONS_KEY);
                        
                        // Does nothing for a non-positive id or an empty list. The broadcast sits
                        // after applyBatch inside the try, so it is sent only when the batch
                        // succeeds and only for non-profile contacts.
                        if (appContext != null && 0 < contactId && operations != null && !operations.isEmpty()) {
                            try {
                                appContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                                
                                if (!ContactsContract.isProfileId(contactId)) {
                                    ContactsUtils.broadcastFavoriteChangeIntent(appContext, contactId);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (OperationApplicationException e) {
                                e.printStackTrace();
                            } finally {
                                operations.clear();
                            }
                        }
                        
                        break;
                        
                    default:
                        break;
                }
            }
        }
    }
    
}
