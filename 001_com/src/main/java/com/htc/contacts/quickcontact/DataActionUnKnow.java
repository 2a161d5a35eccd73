/*
 * Implements Action for a number, address or contact draft carried as plain strings, with fixed
 * metadata: no subtitle, data URI, icons or row id, never primary and never collapsed. getIntent
 * chooses by MIME type: a phone type places a privileged call, the contacts directory type opens a
 * save dialog with phone and email extras, and an email type composes a mailto message. The
 * alternate intent is an SMS compose, and only for a phone type. Private cursor helpers read
 * columns by name.
 */
package com.htc.contacts.quickcontact;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

public class DataActionUnKnow implements Action {

    private CharSequence mBody;
    private final String mData1;
    private final String mData2;
    private final String mMimeType;

    private int mPhoneIcon;
    private Intent mAlternateIntent;
    private int mAlternateIconRes;

    private final static String TAG = "DataAction";

    
    public DataActionUnKnow (String bodyString, String mimeType){
        mData1 = bodyString;
        mData2 = null;
        mMimeType = mimeType;

        mBody = bodyString;
    }
    
    /**
     * The body shows the fourth argument, while bodyString and data2 become the phone and email
     * extras of the save dialog.
     */
    public DataActionUnKnow (String bodyString, String data2, String mimeType, String savepeople){
        mData1 = bodyString;
        mData2 = data2; 
        mMimeType = mimeType;

        mBody = savepeople;
    }
    
    /**
     * Resolves the column by name on each call; getColumnIndex returns -1 when the cursor has no
     * such column.
     */
    private static String getAsString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return cursor.getString(index);
    }

    private static int getAsInt(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return cursor.getInt(index);
    }
    
    /**
     * Valid only when the protocol column is non-null and its text parses as an integer, e.g. "5"
     * passes while "custom" fails through the caught NumberFormatException.
     */
    private boolean isProtocolValid(Cursor cursor) {
        boolean result = false;
        final int colIndex = cursor.getColumnIndex(Im.PROTOCOL);

        if (!cursor.isNull(colIndex)) {
            try {
                Integer.valueOf(cursor.getString(colIndex));
                result = true;
            } catch (NumberFormatException e) {
                // a non-numeric protocol is treated as invalid
            }
        }
        return result;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public CharSequence getBody() {
        return mBody;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    public int getPhoneIcon() {
        return mPhoneIcon;
    }
    
    @Override
    public long getDataId() {
        return 0l;
    }

    @Override
    public Boolean isPrimary() {
        return false;
    }

    @Override
    public boolean collapseWith(Action t) {
        // Delegates to shouldCollapseWith, which returns false, so this action never merges with
        // another.
        return shouldCollapseWith(t);
    }

    @Override
    public boolean shouldCollapseWith(Action t) {
        return false;
    }
    
    @Override
    public Drawable getAlternateIcon() {
        return null;
    }
    
    @Override
    public String getAlternateIconDescription() {
        return null;
    }
    
    @Override
    public Intent getIntent() {
        Intent intent = null;
        // The branches are exclusive, and a MIME type matching none of them leaves intent null, so
        // the method returns null.
        if (Phone.CONTENT_ITEM_TYPE.equals(mMimeType)) {
            intent = new Intent("android.intent.action.CALL_PRIVILEGED",
                    Uri.fromParts("tel", mData1, null));
        }
        else if (Contacts.CONTENT_TYPE.equals(mMimeType)) {
            intent = new Intent("com.htc.intent.action.SAVE_TO_PEOPLE_DIALOG", Contacts.CONTENT_URI);
            // Each extra is added only when its value is non-empty, so a null phone or email
            // leaves that key off the intent.
            if (!TextUtils.isEmpty(mData1)) {
                intent.putExtra("phone", mData1);
            }
            if (!TextUtils.isEmpty(mData2)) {
                intent.putExtra("email", mData2);
            }
        }
        else if (Email.CONTENT_ITEM_TYPE.equals(mMimeType)) {
            Uri uri = Uri.fromParts("mailto", mData1, null);
            intent = new Intent(Intent.ACTION_SENDTO, uri);
        }
        if (intent != null) {
            // Flags are set on whichever branch produced an intent, so the activity opens in a new
            // task with CLEAR_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        
        return intent;
    }

    @Override
    public Intent getAlternateIntent() {
       
        // Rebuilt on every call and stored in mAlternateIntent, so a non-phone type resets the
        // field to null.
        if (Phone.CONTENT_ITEM_TYPE.equals(mMimeType)) {
            Uri uri = Uri.fromParts("smsto", mData1, null); 
            mAlternateIntent = new Intent(Intent.ACTION_SENDTO, uri);
        } else {
            mAlternateIntent = null;
        }
        
        return mAlternateIntent;
    }
       
}
