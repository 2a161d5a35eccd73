/*
 * Holds the display name and photo picked for one contact while contacts are linked, split or
 * edited, and turns that choice into provider writes. The constructor snapshots the starting name,
 * raw id, photo id and thumbnail, so that rollBackName and rollBackPhoto can restore them. The
 * update methods change the current choice, and the updateDB methods read it to append
 * ContentProviderOperations to a list the caller supplies. Some branches write at once instead of
 * adding to the list: the bitmap-replace calls and the profile photo insert. isPhotoModify is -1
 * until a photo choice is made, 0 for a new bitmap or a removal, and otherwise a raw contact id or
 * photo id.
 */
package com.htc.contacts.link;

import static android.content.ContentProviderOperation.newDelete;
import static android.content.ContentProviderOperation.newUpdate;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.util.Log;

import com.htc.contacts.model.EntityDelta.ValuesDelta;
import com.htc.contacts.ui.widget.HtcStructuredNamePhotoEditorView;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.widget.title.EditActionBar;
import com.htc.contacts.widget.title.GenericActionBar;

import java.util.ArrayList;

public class MergeContact{
	private static final String TAG = "MergeContact";
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	private Context mContext;
	/**
	 * Set only by updatePhotoNewBitmap and cleared by the other photo updates; while it is
	 * non-null, updatePhotoAfterContactMerge keeps the chosen bitmap instead of reloading from the
	 * provider.
	 */
	private Bitmap mCreateIcon = null;

	private long mContactId;
	private String originalName;
	/**
	 * Raw contact id whose name is chosen; isNewSelectedName and split-mode updateDBForName
	 * compare it with originalNameRawId.
	 */
	private long isNameModify;
	private long originalNameRawId;
	private long mPhotoId;
	/**
	 * -1 means no photo choice since construction or rollBackPhoto; 0 means a new bitmap or a
	 * removal; a positive value is the raw contact id from updatePhotoByRawContact or the photo id
	 * from updateEditPhoto.
	 */
	private long isPhotoModify;
	private long originalPhotoId;
	private boolean isPhotoRemove;
	/**
	 * Data row id that updateDBForPhoto deletes when isPhotoRemove is set; 0 means there is
	 * nothing to delete.
	 */
	private long mRemovePhotoId;
	private Bitmap mPhoto;
	private Bitmap originalPhoto;

	private ArrayList<Long> mRemovePhotoIds;

	private String mName;

	public MergeContact(Context context, long contact_id, String name, long name_id, long photo_id){
		mContext = context;
		mContactId = contact_id;
		mName = name;
		isNameModify = name_id;
		mPhotoId = photo_id;
		isPhotoModify = -1;
		mRemovePhotoId = 0;
		isPhotoRemove = false;
		if (context!= null){
			// Without a context no thumbnail is loaded, so mPhoto and originalPhoto stay null.
			mPhoto = PhotoUtils.loadThumbnail(mContext.getContentResolver(), photo_id);
		}

		// The snapshot is taken after the thumbnail load, so originalPhoto is the same Bitmap
		// object as mPhoto until a photo update replaces mPhoto.
		originalName = mName;
		originalNameRawId = isNameModify;
		originalPhotoId = mPhotoId;
		originalPhoto = mPhoto;
	}

	public long getContactId(){
		return mContactId;
	}
	public void updateContactId(long newId){
		mContactId = newId;
	}
	public void updateName(String newName, long raw_id){
		mName = newName;
		isNameModify = raw_id;
	}
	/**
	 * Keeps the old photo id in mRemovePhotoId, and sets mPhotoId to 0 so that updateDBForPhoto
	 * takes its bitmap branch and writes this bitmap.
	 */
	public void updatePhotoNewBitmap(Bitmap bitmap){
		if(mPhotoId > 0){
			mRemovePhotoId = mPhotoId;
		}

		mPhoto = bitmap;
		mCreateIcon = bitmap;
		mPhotoId = 0;
		isPhotoModify = 0;
		isPhotoRemove = false;
	}
	/**
	 * If the raw contact has no thumbnail, mPhoto becomes null and updateDBForPhoto later clears
	 * the contact photo. Without a context only isPhotoModify and mCreateIcon change.
	 */
	public void updatePhotoByRawContact(long raw_id){
		if (mContext!= null){
			mPhotoId = PhotoUtils.loadRawContactThumbnailId(raw_id,mContext.getContentResolver());
			if(mPhotoId>0){
				mPhoto = PhotoUtils.loadThumbnail(mContext.getContentResolver(), mPhotoId);
			}else{
				mPhoto = null;
			}
		}
		mCreateIcon = null;
		isPhotoModify = raw_id;
	}
	/**
	 * A positive photo_id is kept so that updateDBForPhoto deletes that data row. mPhotoId and
	 * mPhoto are then cleared, so the same call also clears the contact photo by passing 0.
	 */
	public void updatePhotoNull(long photo_id){
		isPhotoRemove = true;
		isPhotoModify = 0;

		if(photo_id>0){
			mRemovePhotoId = photo_id;
		}
		mPhotoId = 0;
		mPhoto = null;
		mCreateIcon = null;
	}
	/**
	 * mPhotoId is left as it is. The photo id stored in isPhotoModify is what updateDBForEditPhoto
	 * and updateDBForEditMyContactPhoto link to when it is positive.
	 */
	public void updateEditPhoto(long photoId,Bitmap photo){
		if (DEBUG) Log.d(TAG, "updateEditPhoto photoId: " + photoId);
		if (DEBUG) Log.d(TAG, "updateEditPhoto photo: " + photo);

		isPhotoRemove = false;
		isPhotoModify = photoId;
		mPhoto = photo;
	}
	public void updateEditPhotoNull(ArrayList<Long> photoIds){
		isPhotoRemove = true;
		isPhotoModify = 0;
		mRemovePhotoIds = photoIds;

		mPhoto = null;
	}

	public void rollBackName(){
		mName = originalName;
		isNameModify = originalNameRawId;
	}

	public String getCurrentName(){
		return mName;
	}
	/**
	 * mCreateIcon is not reset, so a bitmap chosen earlier still stops
	 * updatePhotoAfterContactMerge from reloading.
	 */
	public void rollBackPhoto(){
		mPhotoId = originalPhotoId;
		mPhoto = originalPhoto;
		isPhotoModify = -1;
		isPhotoRemove = false;
		mRemovePhotoId = 0;
	}
	public long getCurrentNameRawId(){
		return isNameModify;
	}
	public long getCurrentPhotoRawId(){
		return isPhotoModify;
	}

	public long getContactPhotoId(){
		return mPhotoId;
	}

	public boolean isPhotoExisted(){
		// Tests the bitmap, not mPhotoId, so a photo picked by bitmap alone (mPhotoId 0) counts as
		// present.
		return mPhoto != null ?true : false;
	}

	public void updateUI(HtcStructuredNamePhotoEditorView mView, boolean NameEditable, boolean PhotoEditable){
		LinkUtils.updateLinkContactTitle(mView, mName, mPhoto,NameEditable, PhotoEditable);
	}

	public void updateUI(EditActionBar mActionBar, boolean NameEditable, boolean PhotoEditable){
		LinkUtils.updateLinkContactTitle(mActionBar, mName, mPhoto,NameEditable, PhotoEditable);
	}

	public void updateUI(GenericActionBar mActionBar){
		LinkUtils.updateLinkContactTitle(mActionBar, mName);
	}

	public boolean isDisplayInfoModify(){
		// Only the photo choice counts here; a name change does not.
		return isPhotoModify != -1? true:false;
	}
	public boolean isNewSelectedName(){
		return (isNameModify != originalNameRawId) ? true:false;
	}
	/**
	 * In split mode a write happens only when another raw contact's name was picked; otherwise the
	 * name is always written.
	 */
	public void updateDBForName(ArrayList<ContentProviderOperation> mOperations, boolean isSplit){
		if(isSplit){
			if(isNameModify != originalNameRawId){
				LinkUtils.updateContactName(mContext, mName, isNameModify, mContactId, mOperations);
			}
		}else{
			LinkUtils.updateContactName(mContext, mName, isNameModify, mContactId, mOperations);
		}
	}
	/**
	 * The delete is queued before the photo update. Example: a contact starts with photo id 42 and
	 * updatePhotoNull(42) is called. The Data row 42 is deleted, then mPhotoId 0 and mPhoto null
	 * lead to updateContactPhoto with 0.
	 */
	public void updateDBForPhoto(ArrayList<ContentProviderOperation> mOperations, boolean isSplit ){
		//delete the original contactPhoto
		if(isPhotoRemove&&(mRemovePhotoId >0)){
            final Builder deleteBuilder;
            final Uri deleteUri = ContentUris.withAppendedId(Data.CONTENT_URI, mRemovePhotoId);
            deleteBuilder = newDelete(deleteUri);
            mOperations.add(deleteBuilder.build());
		}

		if(mPhotoId > 0){	// use contact's photo data id.
			if(isSplit){
				// In split mode an untouched photo (isPhotoModify still -1) writes nothing.
				if(isPhotoModify != -1){	//user changed the photo
					LinkUtils.updateContactPhoto(mContext, mPhotoId, mContactId, mOperations);
				}
			}else{
				LinkUtils.updateContactPhoto(mContext, mPhotoId, mContactId, mOperations);
			}
		}else if(mPhoto!=null){	// user select or custom his photo
			// mOperations is not passed here, so this case adds nothing to the batch.
			LinkUtils.replaceContactPhotoForContact(mContext, mPhoto, mContactId);
		}else{	// user remove his photo
			LinkUtils.updateContactPhoto(mContext, 0, mContactId, mOperations);	//with 0 means delete photo
		}
	}

	/**
	 * Works on the profile's data rows. With a non-social photo row and a bitmap, it rewrites
	 * every photo row whose DATA7 is null or 0 as JPEG and points the contact at it. With such a
	 * row but no bitmap, it deletes those rows and clears the contact photo. With no row but a
	 * bitmap, it inserts a new photo row. With neither, it clears the photo. A positive
	 * isPhotoModify is appended last, so that link comes after the earlier operations in the
	 * batch.
	 */
	public void updateDBForEditMyContactPhoto(ArrayList<ContentProviderOperation> mOperations, boolean hasNonSocialnetworkPhoto, ArrayList<ValuesDelta> valuesDeltaPhoto, Bitmap nonSocialnetworkPhoto, long myContactRawId){
		if (DEBUG) Log.d(TAG, "updateDBForEditMyContactPhoto isPhotoModify: " + isPhotoModify);
		if (DEBUG) Log.d(TAG, "updateDBForEditMyContactPhoto mPhoto: " + mPhoto);
		if (DEBUG) Log.d(TAG, "updateDBForEditMyContactPhoto hasNonSocialnetworkPhoto: " + hasNonSocialnetworkPhoto);
		if (DEBUG) Log.d(TAG, "updateDBForEditMyContactPhoto mPhotoId: " + mPhotoId);
		// Profile data directory URI, used as the target of the per-row update and delete
		// operations.
		Uri mUri = Uri.withAppendedPath(Profile.CONTENT_URI, android.provider.ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
		if(hasNonSocialnetworkPhoto){
			if(nonSocialnetworkPhoto != null){
				if (DEBUG) Log.d(TAG, "updateDBForEditMyContactPhoto path B");
				//1. update entity delta photo
				for(int j =0 ; j<valuesDeltaPhoto.size();j++){
						ValuesDelta vd = valuesDeltaPhoto.get(j);
						if ( vd != null && vd.getAsLong(Photo._ID) != null ) {
							Long LType = vd.getAsLong(Data.DATA7);
							// Only rows whose DATA7 is null or 0 count as the non-social photo;
							// other rows are skipped.
							if ( LType == null || 0 == LType){
								long lPhotoId = (long) vd.getAsLong(Photo._ID);
								if (DEBUG) Log.d(TAG, "updateDBForEditMyContactPhoto path B lPhotoId: " + lPhotoId);
								//1.1 update the photo
								ContentValues values = new ContentValues(2);
								values.put(Data.DATA15, com.htc.contactslib.util.PhotoUtils.getBitmapByteArray(nonSocialnetworkPhoto, com.htc.contactslib.util.PhotoUtils.JPEG_QUALITY_90));
								StringBuilder updateString = new StringBuilder();
				            	// The selection is the numeric id joined into the string, with no
				            	// selection arguments.
				            	updateString.append(Photo._ID).append(" = ").append(lPhotoId);
				            	final Builder builder2 = newUpdate(mUri);
				            	builder2.withSelection(updateString.toString(),null);
				            	builder2.withValues(values);
				            	mOperations.add(builder2.build());

				            	//1.2 update my contact photo id
				            	LinkUtils.updateContactPhoto(mContext, lPhotoId, mContactId, mOperations);
							}
						}
					}
			}else{
				if (DEBUG) Log.d(TAG, "updateDBForEditMyContactPhoto path C");
				//delete the non-social photo
				for(int j =0 ; j<valuesDeltaPhoto.size();j++){
						ValuesDelta vd = valuesDeltaPhoto.get(j);
						if ( vd != null && vd.getAsLong(Photo._ID) != null ) {
							Long LType = vd.getAsLong(Data.DATA7);
							if ( LType == null || 0 == LType ) {

								long lPhotoId = (long) vd.getAsLong(Photo._ID);
								if (DEBUG) Log.d(TAG, "updateDBForEditMyContactPhoto path C lPhotoId: " + lPhotoId);
								ContentValues values = new ContentValues(1);
								values.put(Data.DATA15, com.htc.contactslib.util.PhotoUtils.getBitmapByteArray(nonSocialnetworkPhoto, com.htc.contactslib.util.PhotoUtils.JPEG_QUALITY_90));
								StringBuilder updateString = new StringBuilder();
				            	updateString.append(Photo._ID).append(" = ").append(lPhotoId);
				            	final Builder builder2 = newDelete(mUri);
				            	builder2.withSelection(updateString.toString(),null);
				            	mOperations.add(builder2.build());
				            	LinkUtils.updateContactPhoto(mContext, 0, mContactId, mOperations);
							}
						}

				}//end for
			}

		}else if(nonSocialnetworkPhoto != null){
			//no photo in my contact - add the photo
			if (DEBUG) Log.d(TAG, "updateDBForEditMyContactPhoto path D");
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, myContactRawId);
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.PHOTO, com.htc.contactslib.util.PhotoUtils.getBitmapByteArray(nonSocialnetworkPhoto, com.htc.contactslib.util.PhotoUtils.JPEG_QUALITY_90));
			// The insert runs at once, not through the batch, because its new row id is needed to
			// link the photo. A null URI or an id that is not positive links nothing.
			Uri photoUri = mContext.getContentResolver().insert(Data.CONTENT_URI, values);
			if(photoUri != null){
				long lPhotoId = ContentUris.parseId(photoUri);
				if (DEBUG) Log.d(TAG, "updateDBForEditMyContactPhoto path D lPhotoId: " + lPhotoId);
				if ( 0 < lPhotoId ) {
					LinkUtils.updateContactPhoto(mContext, lPhotoId, mContactId, mOperations);
				}
			}
		}else{
			//no photo to set, so clear the contact photo
			if (DEBUG) Log.d(TAG, "updateDBForEditMyContactPhoto path E");
			LinkUtils.updateContactPhoto(mContext, 0, mContactId, mOperations);	//with 0 means delete photo
		}
		//link from other contacts
		if ( 0< isPhotoModify ) {
			if (DEBUG) Log.d(TAG, "updateDBForEditMyContactPhoto path A");
			LinkUtils.updateContactPhoto(mContext, isPhotoModify, mContactId, mOperations);
		}
	}

	/**
	 * Decision table: isPhotoRemove always clears the photo. Otherwise a positive isPhotoModify
	 * links that id if a bitmap is present and clears the photo if not. With no positive id, a
	 * bitmap is written through replace, and no bitmap clears the photo. The two mPhotoId branches
	 * differ in one case only. For example, with mPhotoId 7, isPhotoModify -1 and a bitmap
	 * present, nothing is written (path 3-1). With mPhotoId 0 the same state replaces the photo
	 * (path 7).
	 */
	public void updateDBForEditPhoto(ArrayList<ContentProviderOperation> mOperations){
		if (DEBUG) Log.d(TAG, "updateDBForEditPhoto isPhotoRemove: " + isPhotoRemove);
		if (DEBUG) Log.d(TAG, "updateDBForEditPhoto isPhotoModify: " + isPhotoModify);
		if (DEBUG) Log.d(TAG, "updateDBForEditPhoto mRemovePhotoIds: " + mRemovePhotoIds);
		if (DEBUG) Log.d(TAG, "updateDBForEditPhoto mPhotoId: " + mPhotoId);
		if (DEBUG) Log.d(TAG, "updateDBForEditPhoto mPhoto: " + mPhoto);

		if(true == isPhotoRemove){	//for Edit
			if (DEBUG) Log.d(TAG, "updateDBForEditPhoto path 0");
			LinkUtils.updateContactPhoto(mContext, 0, mContactId, mOperations);
		}else if(!isPhotoRemove){
			if(0<mPhotoId){	// use contact's photo data id.
				if(0<isPhotoModify){	//user selected a photo
					if(mPhoto != null){
						if (DEBUG) Log.d(TAG, "updateDBForEditPhoto path 1");
						LinkUtils.updateContactPhoto(mContext, isPhotoModify, mContactId, mOperations);
					}else{
						if (DEBUG) Log.d(TAG, "updateDBForEditPhoto path 2");
						LinkUtils.updateContactPhoto(mContext, 0, mContactId, mOperations);
					}
				}else{	//user select or custom his photo
					if(mPhoto!=null){
						if (-1 == isPhotoModify){
							if (DEBUG) Log.d(TAG, "updateDBForEditPhoto path 3-1");
						}else{
							if (DEBUG) Log.d(TAG, "updateDBForEditPhoto path 3-2");
							LinkUtils.replaceContactPhotoForContact(mContext, mPhoto, mContactId);
						}
					}else{ //user remove his photo
						if (DEBUG) Log.d(TAG, "updateDBForEditPhoto path 4");
						LinkUtils.updateContactPhoto(mContext, 0, mContactId, mOperations);
					}

				}
			}else{	//update with contact's photo, which's data id is 0
				if(0<isPhotoModify){	//user selected a photo
					if(mPhoto != null){
						if (DEBUG) Log.d(TAG, "updateDBForEditPhoto path 5");
						LinkUtils.updateContactPhoto(mContext, isPhotoModify, mContactId, mOperations);
					}else{
						if (DEBUG) Log.d(TAG, "updateDBForEditPhoto path 6");
						LinkUtils.updateContactPhoto(mContext, 0, mContactId, mOperations);
					}
				}else{	//user select or custom his photo
					if(mPhoto!=null){
						if (DEBUG) Log.d(TAG, "updateDBForEditPhoto path 7");
						LinkUtils.replaceContactPhotoForContact(mContext, mPhoto, mContactId);
					}else{ //user remove his photo
						if (DEBUG) Log.d(TAG, "updateDBForEditPhoto path 8");
						LinkUtils.updateContactPhoto(mContext, 0, mContactId, mOperations);
					}
				}
			}
		}

	}
	/**
	 * Queries the merged contact's PHOTO_ID; only a positive id replaces mPhotoId and mPhoto,
	 * otherwise the state is left unchanged. Needs a non-null context.
	 */
	public void updatePhotoAfterContactMerge(){
		if(mCreateIcon == null){
			Cursor c = mContext.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.PHOTO_ID}, Contacts._ID + " = " + mContactId, null, null);
			if(c!=null){
				if(c.moveToNext()){
					if(c.getLong(0) > 0){
						mPhotoId = c.getLong(0);
						mPhoto = PhotoUtils.loadContactThumbnail(mContactId,mContext.getContentResolver());
					}
				}
				c.close();
			}
		}
	}

	/**
	 * The isRecycled checks stop the same Bitmap from being recycled twice when mPhoto and
	 * originalPhoto are one object. After this call neither bitmap can be drawn.
	 */
	public void recycleBitmap(){
		if(mPhoto!=null && !mPhoto.isRecycled()){
			mPhoto.recycle();
		}

		if(originalPhoto!=null && !originalPhoto.isRecycled()){
			originalPhoto.recycle();
		}
	}
}
