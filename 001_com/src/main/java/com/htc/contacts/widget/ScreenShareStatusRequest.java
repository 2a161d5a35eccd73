/*
 * Works out whether a contact has an active status in the KDDI status provider, as a request that
 * StatusPhotoManager can run. The contact Uri comes from the "uri" bundle entry and also serves as
 * the request key. processData finds all phone numbers of the contact, then queries the status
 * provider for any of them and sets the result to true when a row with value 1 is found. The
 * result stays false whenever a step fails.
 */
package com.htc.contacts.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.StatusPhotoManager;
import com.htc.contacts.util.KDDIStatusUtil;

import java.util.ArrayList;

public class ScreenShareStatusRequest extends StatusPhotoManager.StatusRequest {

    private static final String TAG = "ScreenShareStatusRequest";

    private Uri mUri;

    /**
     * False until processData finds a matching status row; it is returned boxed by getResult.
     */
    private boolean mResult = false;
    
    /**
     * ScreenShareStatusRequest Constructor
     * @param args bundle containing required parameters
     * 
     * Required Parameters:
     * "uri" (Uri) -> Contact Uri
     */
    public ScreenShareStatusRequest(Bundle args) {
        super(args);

        // With no "uri" entry the Uri stays null and processData ends at once with a false result.
        if (args.containsKey("uri")) {
            mUri = args.getParcelable("uri");
        }
    }

    @Override
    public Object getKey() {
        return mUri;
    }

    @Override
    public Object getResult() {
        return mResult;
    }

    private Uri getUri() {
        return mUri;
    }

    /*
     * 
     * 1. Lookup contact phone numbers
     * 2. Query KDDI Status Provider for status
     * 3. Set result matching status
     */
    @Override
    public boolean processData(Context context) {

        if (context == null)
            return Boolean.TRUE;

        final ContentResolver cr = context.getContentResolver();
        if (cr == null)
            return Boolean.TRUE;

        final Uri uri = getUri();
        if (uri == null)
            return Boolean.TRUE;

        // get contact id
        String contactId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(contactId)) {
            return Boolean.TRUE;
        }
        contactId = Uri.decode(contactId);

        // get all phone numbers for the contact
        final String ph_selection = Phone.CONTACT_ID + "=?";
        final String[] ph_selectionArgs = { contactId };
        Uri phones_uri = Phone.CONTENT_URI.buildUpon()
                .appendQueryParameter("remove_duplicate_entries", "true")
                .build();
        final String[] ph_projection = { Phone.NUMBER };

        try {
            ArrayList<String> strList = new ArrayList<String>(5);

            Cursor phones_c = cr.query(phones_uri, ph_projection, ph_selection, ph_selectionArgs, null);
            if (phones_c != null) {
                try {
                    if (phones_c.moveToFirst()) {
                        do {
                            final String number = phones_c.getString(0); // query only 1 column
                            if (!TextUtils.isEmpty(number)) {
                                // Note: sqlEscapeString() surrounds the string in single-quotes
                                strList.add(DatabaseUtils.sqlEscapeString(number));
                            }
                        } while (phones_c.moveToNext());
                    }
                } finally {
                    phones_c.close();
                }
            }

            // check if any contact phone number has KDDI status
            if (strList.size() > 0) {
                final String selection = "number"
                        + " in (" + android.text.TextUtils.join(",", strList) + ")";

                Cursor kddi_c = cr.query(KDDIStatusUtil.KDDI_STATUS_QUERY_URI,
                        KDDIStatusUtil.KDDI_STATUS_QUERY_PROJECTION, selection, null, null);
                if (kddi_c != null) {
                    try {
                        if (kddi_c.moveToFirst()) {
                            do {
                                // Reads the first projected column; the loop stops at the first
                                // row whose value is 1.
                                int ss_status = kddi_c.getInt(0);
                                if (ss_status == 1) {

                                    mResult = true;
                                    break;
                                }
                            } while (kddi_c.moveToNext());
                        }
                    } finally {
                        kddi_c.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, so a provider that is missing or throws leaves the
            // result false.
            Log.v(TAG, "processData", e);
        }

        return Boolean.TRUE;
    }
}
