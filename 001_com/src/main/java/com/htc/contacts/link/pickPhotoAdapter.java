/*
 * Shows photo choices in a list: one row per contact photo from a cursor, plus fixed rows for
 * album, camera, remove and one more option. The constructor reads the photo-id column index and
 * the album and camera titles once. After that, bindView fills cursor rows and newStaticView
 * builds the fixed rows on demand. Every row carries a ListItemCache tag whose mType tells the
 * rows apart.
 */
package com.htc.contacts.link;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.PhotoPeopleCursorAdapter;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItemColorIcon;

public class pickPhotoAdapter extends PhotoPeopleCursorAdapter{
	private static final String TAG = "pickPhotoAdapter";
	String mPhotosText;	
	String mCameraText;
	private Context mContext;
	
	/**
	 * Passes false to the superclass, reads the photo-id column from the starting cursor, then
	 * caches the album and camera titles that newStaticView uses for types 4 and 5.
	 */
	public pickPhotoAdapter(Context context, Cursor cursor) {
		super(context, cursor, false);
		mContext =  context;
		updateIndex(cursor);
		this.obtainAlbumAndCameraTitle();
	}
	
	@Override
	public void bindView(View itemView, Context context, Cursor cursor) {
		// The cast depends on newView always returning an HtcListItemBuilder.
		HtcListItemBuilder builderView = (HtcListItemBuilder)itemView;
		String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
		String dataSet = cursor.getString(cursor.getColumnIndex("data_set"));			
		// The account label built from account_type and data_set is both the row text and the last
		// argument to bindPhoto.
		String type =LinkUtils.getAccoutTypeLabel(context, accountType, dataSet);					
		builderView.get2LineText().setPrimaryText(type);
		builderView.get2LineText().setSecondaryTextVisibility(View.GONE);
		ImageView image = builderView.getQuickContactBadge().getBadge();
		// FIT_CENTER scales the photo to fit inside the badge and keeps its aspect ratio.
		image.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
		super.bindPhoto(context, cursor, image, type);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {			
		ContactLinkActivity.ListItemCache cache = new ContactLinkActivity.ListItemCache("photo");
		HtcListItemBuilder builderView = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.PHOTO_2TEXT);						
		// Cursor rows get mType 2, which keeps them apart from the static rows (4 to 7) that
		// newStaticView builds.
		cache.mType = 2;
		builderView.setTag(cache);	
		return builderView;		
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
		
	/**
	 * Each StaticType sets its own text, icon and mType. Any value other than 4, 5, 6 or 7 gives a
	 * row with no primary text and an mType left as the cache constructor set it. Icons are set
	 * only when the builder has a color icon.
	 */
	public View newStaticView(Context context, int StaticType) {				
		ContactLinkActivity.ListItemCache cache = new ContactLinkActivity.ListItemCache("photo");		
       	HtcListItemBuilder builderView = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.COLORICON_2TEXT);
		HtcListItemColorIcon ci = builderView.getColorIcon();	
		if(StaticType == 4){
			builderView.get2LineText().setPrimaryText(mPhotosText);	
			if(ci != null){
				ci.setColorIconImageResource(ResourcesUtils.IndicatorIcon.ContextMenuIcon.getGalleryIcon());
			}			
			cache.mType = 4;
		}else if(StaticType == 5){
			builderView.get2LineText().setPrimaryText(mCameraText);	
			if(ci != null){
				ci.setColorIconImageResource(ResourcesUtils.IndicatorIcon.ContextMenuIcon.getCameraIcon());
			}
			cache.mType = 5;
		}
		else if(StaticType == 7){
			builderView.get2LineText().setPrimaryText(context.getString(R.string.VzW_cloud_contacts));
			if(ci != null){
				Bitmap vzwCloudBitmap = ResourcesUtils.getVzWCloudIconFromCloudApp(context);
				// If no bitmap comes back, the icon stays unset but the row still shows its text.
				if(vzwCloudBitmap != null)
					ci.setColorIconImageBitmap(vzwCloudBitmap);
			}
			cache.mType = 7;
		}
		else if(StaticType == 6){
			builderView.get2LineText().setPrimaryText(R.string.remove_photo);	
			if(ci != null){
				ci.setColorIconImageResource(ResourcesUtils.IndicatorIcon.ContextMenuIcon.getRemoveIcon());
			}
			cache.mType = 6;
		}
		builderView.get2LineText().setSecondaryTextVisibility(View.GONE);
		builderView.setTag(cache);
		return builderView;	
	}
		
	
    @Override
    protected void updateIndex(Cursor cursor) {
        // Only photo_id is resolved here. For a null cursor, or one without that column,
        // mIdxPhotoId keeps its old value; the missing column is logged rather than thrown.
        if (cursor != null) {
            try {
            	mIdxPhotoId = cursor.getColumnIndexOrThrow("photo_id");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Failed to get column index for cursor !!", e);
            }
        }
    }
	
	private void obtainAlbumAndCameraTitle()
	{		 
		 mPhotosText = ContactsUtils.obtainAlbumTitle(mContext);
		 mCameraText = ContactsUtils.obtainCameraTitle(mContext);
	}
}
