/*
 * Shows a list of photo source choices, each described by an Entry with a title, an optional
 * bitmap, a color-icon flag and a checked state. getView builds or reuses an HtcListItemBuilder
 * whose layout depends on the radio setting and the entry's color-icon flag, then fills in the
 * title, the picture and the radio state. The view's tag records which kind of layout it holds.
 */
package com.htc.contacts.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.lib1.cc.widget.HtcListItemColorIcon;
import com.htc.lib1.cc.widget.HtcRadioButton;

import java.util.ArrayList;

public class SelectContactPhotoAdapter extends BaseAdapter{

	/**
	 * nType holds one of the Type_ constants, and nIndexOfType defaults to Index_Not_Use. The
	 * shorter constructors chain to the six-argument one, and checked stays false unless it is
	 * passed.
	 */
	public static class Entry{
        public static final int Index_Not_Use=-1;
        public static final int Type_None=10, Type_Album=11, Type_Camera=12, Type_Remove=15, Type_MyContact_GooglePlus=18, Type_VZWCloud=19;
        static final int Type_Non_Socialnetwork=13, Type_Socialnetwork=14, Type_MyContact=16, Type_Snapbooth=17;
        public int nType=Type_None;
        public String sTitle=null;
        public Bitmap bmPhoto=null;
        public int nIndexOfType=Index_Not_Use;
        public boolean checked = false;
        public View mAnim_QuickBadgeView;
        public boolean colorIcon=false;
        public String displayName=null;

        public Entry(int nType, String sTitle, Bitmap bmPhoto, String displayName, int nIndexOfType, boolean colorIcon){
         this.nType=nType;
         this.sTitle=sTitle;
         this.bmPhoto=bmPhoto;
         this.nIndexOfType=nIndexOfType;
         this.colorIcon=colorIcon;
         this.displayName = displayName;
        }

        public Entry(int nType, String sTitle, Bitmap bmPhoto, int nIndexOfType, boolean colorIcon){
            this(nType, sTitle, bmPhoto, null, nIndexOfType, colorIcon);
        }

        public Entry(int nType, String sTitle, Bitmap bmPhoto, String displayName, int nIndexOfType, boolean checked, boolean colorIcon){
            this(nType, sTitle, bmPhoto, displayName, nIndexOfType, colorIcon);
            this.checked = checked;
           }

           public Entry(int nType, String sTitle, Bitmap bmPhoto, int nIndexOfType, boolean checked, boolean colorIcon){
            this(nType, sTitle, bmPhoto, null, nIndexOfType, colorIcon);
            this.checked = checked;
           }
       }

	private final Context mContext;
	private ArrayList<Entry> mEntries;
	/**
	 * Fixed at construction; newView uses it to choose a layout with or without a radio button.
	 */
	private boolean withRadio = false;

	public SelectContactPhotoAdapter(Context context, ArrayList<Entry> Entries) {
		super();

		mContext = context;
		mEntries = Entries;
	}

    public SelectContactPhotoAdapter(Context context, ArrayList<Entry> Entries, boolean withRadio) {
        this(context, Entries);
        this.withRadio = withRadio;
    }

	@Override
	public int getCount() {
		return mEntries != null?mEntries.size():0;
	}

	@Override
	public Object getItem(int position) {
		// The position goes straight to the list, so an out-of-range position throws instead of
		// returning null.
		return mEntries != null?mEntries.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    private static final String TAG = "SelectContactPhotoAdapter";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (DEBUG) Log.d(TAG, "getView position: "+position);
        if (DEBUG && convertView != null) Log.d(TAG, "getView convertView.getTag(): "+convertView.getTag());

		Entry entry = mEntries.get(position);
        if (DEBUG) Log.d(TAG, "getView entry.colorIcon: "+entry.colorIcon);

		HtcListItemBuilder v;
		if (convertView == null) {
            if (DEBUG) Log.d(TAG, "getView newView");
		    v = newView(entry);
		} else if (Boolean.valueOf(entry.colorIcon).equals(convertView.getTag())) {
            if (DEBUG) Log.d(TAG, "getView re-use view");
            v = (HtcListItemBuilder)convertView;
		} else {
		    if (DEBUG) Log.d(TAG, "getView newView");
		    v = newView(entry);
		}

		v.setClickedPopInfo(true);
		v.get2LineText().setPrimaryText(entry.sTitle);
		v.get2LineText().setSecondaryTextVisibility(View.GONE);

        // Without a bitmap, a badge entry gets a default avatar drawn from displayName. With one,
        // the color icon takes the bitmap directly and the badge gets a rounded drawable of it.
        if (entry.bmPhoto == null) {
            if (entry.colorIcon) {
                HtcListItemColorIcon ci = v.getColorIcon();
                if (ci != null)
                    ci.setColorIconImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(mContext, entry.bmPhoto));
            } else {
                v.getQuickContactBadge().getBadge().setImageDrawable(PhotoUtils.getDefaultAvatarRoundedDrawable(mContext, entry.displayName, null));
            }
        } else {
            if (entry.colorIcon) {
                HtcListItemColorIcon ci = v.getColorIcon();
                if (ci != null)
                    ci.setColorIconImageBitmap(entry.bmPhoto);
            } else {
                v.getQuickContactBadge().getBadge().setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(mContext, entry.bmPhoto));
            }
        }

        HtcRadioButton rb = v.getRadioButton();
        if (rb != null)
            rb.setChecked(entry.checked);

        // Set last so that a later getView given this view as convertView can tell which layout it
        // holds.
        v.setTag(Boolean.valueOf(entry.colorIcon));
		return v;
	}

    /**
     * Picks one of four builder modes from withRadio and entry.colorIcon.
     */
    private HtcListItemBuilder newView(Entry entry) {
        HtcListItemBuilder v;
        if (withRadio) {
            if (entry.colorIcon)
                v = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.COLORICON_2TEXT_RADIOBUTTON);
            else
                v = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.PHOTO_2TEXT_RADIOBUTTON);
        } else {
            if (entry.colorIcon)
                v = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.COLORICON_2TEXT);
            else
                v = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.PHOTO_2TEXT);
        }

        return v;
    }
}
