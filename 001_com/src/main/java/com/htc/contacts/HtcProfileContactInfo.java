/*
 * Fills contact info for the profile contact and ignores other contact ids. buildContactInfo reads
 * the name and photo id from the profile URI. It loads the thumbnail when the photo id is
 * positive, otherwise drops any old bitmap, and then sends CONTACT_INFO_COMPLETED.
 * buildRawContactInfo loads profile entities through cProfileUtils and sends
 * ENTITY_QUERY_COMPLETED. For any id, once the contact URI check passes, it reposts message 11 on
 * mWorkingHandler after 100 ms.
 */
package com.htc.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.htc.contacts.util.Constants;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contactslib.util.cProfileUtils;

public class HtcProfileContactInfo extends HtcContactInfo{

	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	static String TAG = HtcProfileContactInfo.class.getSimpleName();
	public HtcProfileContactInfo(Context context) {
		super(context);
	}

	public HtcProfileContactInfo(Uri phoneUri, Context context) {
		super(phoneUri, context);
	}
	@Override
	protected void buildContactInfo() {
        if(mContactUri!=null){
            // parseId reads the trailing path segment as the id, and isProfileId separates profile
            // ids from ordinary contact ids.
            boolean isProfile = ContactsContract.isProfileId(ContentUris.parseId(mContactUri));
            if(DEBUG) Log.d(TAG,"buildContactInfo isProfile: "+isProfile);
            if(isProfile){
            	Cursor c = mResolver.query(ContactsContract.Profile.CONTENT_URI, Constants.PROJECTION_CONTACT,null,null,null);
            	if(c !=null){
					// Only the first row of the profile query is read.
					if(c.moveToNext()){
						sDisplayName = c
							.getString(c
								.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

						mThumbnailId = c
							.getLong(c
								.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_ID));
		        			}
        			c.close();
        		}
        		if (mThumbnailId > 0) {
					bmRawPhoto = PhotoUtils.loadThumbnail(mContext.getContentResolver(),mThumbnailId);
        		} else if (bmRawPhoto != null) {
        			bmRawPhoto = null;
        		}
        		notifyChanges("CONTACT_INFO_COMPLETED", 0l);
            }
        }
    }
	@Override
    protected void buildRawContactInfo() {
        if (mUriContact == null) {
            android.util.Log.e(TAG, "invalid contact uri: " + mUriContact);
        } else {
        	long nContactId = ContentUris.parseId(mContactUri);
            boolean isProfile = ContactsContract.isProfileId(nContactId);
            if(DEBUG) Log.d(TAG,"buildRawContactInfo isProfile: "+isProfile);
            if(isProfile){
            mEntities = cProfileUtils.queryProfileEntities(mContext, nContactId);
            notifyChanges("ENTITY_QUERY_COMPLETED", 0l);
            }
            if(mWorkingHandler != null) {
	        	// Removing before sending leaves a single pending message 11, so calls in quick
	        	// succession collapse into one.
	        	mWorkingHandler.removeMessages(11);
	        	mWorkingHandler.sendEmptyMessageDelayed(11, 100l);
	        }
            
        }
    }

	

}
