/*
 * Implements Action for a number or other value carried as plain strings, with fixed metadata: no
 * subtitle, data URI, icons or row id, never primary and never collapsed. Both intents depend only
 * on the MIME type. A phone type gives a privileged call intent marked with the
 * "is_multi_conference" extra, plus an SMS compose intent as the alternate. Any other type makes
 * both intents null.
 */
package com.htc.contacts.quickcontact;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class DataActionGroup implements Action {

    private CharSequence mBody;
    private final String mData1;
    private final String mData2;
    private final String mMimeType;

    private int mPhoneIcon;
    private Intent mAlternateIntent;
    private int mAlternateIconRes;

    private final static String TAG = "DataActionGroup";

    
    public DataActionGroup (String bodyString, String mimeType){
        mData1 = bodyString;
        mData2 = null;
        mMimeType = mimeType;

        mBody = bodyString;
    }
    
    /**
     * The displayed body comes from the fourth argument rather than from bodyString, which still
     * supplies the number the intents call or text.
     */
    public DataActionGroup (String bodyString, String data2, String mimeType, String savepeople){
        mData1 = bodyString;
        mData2 = data2; 
        mMimeType = mimeType;

        mBody = savepeople;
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
        // Only a phone MIME type builds an intent, e.g. mData1 "123" gives the URI tel:123; any
        // other type leaves intent null, which is returned as is.
        if (Phone.CONTENT_ITEM_TYPE.equals(mMimeType)) {
            // HTC's special intent for multi-conference
            intent = new Intent("android.intent.action.CALL_PRIVILEGED",
                    Uri.fromParts("tel", mData1, null));
        }
        if (intent != null) {
            // NEW_TASK lets the call start from a non-activity context, and CLEAR_TOP clears the
            // activities above an existing instance of the target.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_multi_conference", true);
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
