/*
 * Backs a list for building a conference from phone numbers: fixed rows at the top offer ways to
 * add numbers, and the added numbers follow as checkable rows. The positions are fixed: 0 is the
 * picker header, 1 the picker item, 2 the unknown-number header, 3 the unknown-number item, 4 the
 * data header, and then comes one row per list entry. getItemViewType maps a position to a row
 * type, and getView creates and binds a view of that type. setData fills the shared list and
 * getSelectedData turns its checked entries into bundles.
 */
package com.htc.contacts.cmcc_volte_rcs.picker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.QuickContactBadge;

import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.PhotoPeopleCursorAdapter;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

import java.util.ArrayList;

public class RcsConferenceAdapter extends BaseAdapter {

    private Context mContext;

    private static final String TAG = "RcsConferenceAdapter";
    /**
     * Row type values returned by getItemViewType. They run from 0 to 3, so they fit the four
     * types reported by getViewTypeCount.
     */
    public static final int SPARATOR_TYPE = 0;
    public static final int ITEM_PICKER_TYPE = 1;
    public static final int ITEM_UNKNOW_TYPE = 2;
    public static final int SELECT_DATA_TYPE = 3;
    /**
     * Fixed positions of the top rows; every position from 5 on is a data row.
     */
    private static final int PICKER_SPARATOR_POSITION = 0;
    private static final int PICKER_ITEM_POSITION = 1;
    private static final int UNKNOW_SPARATOR_POSITION = 2;
    private static final int UNKNOW_DIALOG_POSITION = 3;
    private static final int DATA_SPARATOR_POSITION = 4;

    /**
     * While false, bindPhoto draws pictures itself instead of using mPhotoLoader;
     * setPhotoLoaderEnabled changes it.
     */
    private boolean mPhotoLoaderEnabled = false;
    private Bitmap mDefaultSIMPhotoBitmap = null;
    private Bitmap mDefaultSlot2SIMPhotoBitmap = null;
    public ContactPhotoManager mPhotoLoader;

    /**
     * Entries shown as data rows in insertion order; the entry at list index i appears at position
     * i + 5.
     */
    protected ArrayList<RcsConferenceData> mRcsConferenceDataList
            = new ArrayList<RcsConferenceAdapter.RcsConferenceData>(10);


    public RcsConferenceAdapter(Context context) {
        mContext = context;
    }

    /**
     * Top rows that are always shown. The data header is counted in getCount only when there is
     * data to put under it.
     */
    protected int getBaseCount() {
        return 4;
    }

    @Override
    public int getCount() {
        int totalCount = getBaseCount();
        // Example: with three entries the count is 4 + 1 + 3 = 8, and positions 5 to 7 are the
        // entries. With no entries it is 4, so the data header at position 4 is never requested.
        if (mRcsConferenceDataList.size() > 0) {
            totalCount += 1 + mRcsConferenceDataList.size();
        }
        return totalCount;
    }

    /**
     * Compares with PhoneNumberUtils.compare, so differently formatted forms of one number can
     * match. Null entries and numbers are skipped, so a null checkNumber always gives false.
     * setData does not reject duplicates, so this is the way to test for one.
     */
    public boolean checkNumberExist(String checkNumber) {
        boolean exist = false;
        for (RcsConferenceData rcsConferenceData : mRcsConferenceDataList) {
            if (rcsConferenceData == null || checkNumber == null
                    || rcsConferenceData.mPhone == null) {
                continue;
            }
            if (PhoneNumberUtils.compare(rcsConferenceData.mPhone, checkNumber)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    @Override
    public Object getItem(int position) {
        int type = getItemViewType(position);
        if(SELECT_DATA_TYPE == type){
            // Turns the position into a list index: position 6 gives 6 - 4 - 1 = 1. Positions past
            // the end of the list give null.
            position = position - getBaseCount() - 1;
            if (mRcsConferenceDataList.size() > position) {
                return mRcsConferenceDataList.get(position);
            }
        }
        // Header and click rows have no backing object.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position not listed here, that is from 5 upward, is a data row.
        if (PICKER_SPARATOR_POSITION == position || UNKNOW_SPARATOR_POSITION == position
                || DATA_SPARATOR_POSITION == position) {
            return SPARATOR_TYPE;
        } else if (PICKER_ITEM_POSITION == position) {
            return ITEM_PICKER_TYPE;
        } else if (UNKNOW_DIALOG_POSITION == position) {
            return ITEM_UNKNOW_TYPE;
        } else {
            return SELECT_DATA_TYPE;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separators cannot be clicked or selected.
        if (getItemViewType(position) == SPARATOR_TYPE) {
            return false;
        }
        return true;
    }

    /**
     * The picker and unknown-number rows share the simple view built by newClickView.
     */
    protected boolean isClickView(int type) {
        return ITEM_PICKER_TYPE == type || ITEM_UNKNOW_TYPE == type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        int type = getItemViewType(position);
        // A recycled view is only rebound, not rebuilt; the list hands back a view of the same
        // type because types are kept apart by getItemViewType.
        if (convertView == null) {
            if (type == SPARATOR_TYPE) {
                v = newHeaderView(mContext);
            } else if (isClickView(type)) {
                v = newClickView(mContext);
            } else if (SELECT_DATA_TYPE == type) {
                v = newDataView(mContext);
            }
        } else {
            v = convertView;
        }
        // With a null context the new* methods return null, and getView then returns null too.
        if (v != null) {
            if (type == SPARATOR_TYPE) {
                bindHdeaderView(v, mContext, position);
            } else if (isClickView(type)) {
                bindClickView(v, mContext, position);
            } else if (SELECT_DATA_TYPE == type) {
                bindDataView(v, mContext, position);
            }
        }
        return v;
    }

    protected View newDataView(Context context) {
        // bindDataView needs this view to offer two-line text and a check box, and leaves it
        // unbound if either is missing; the contact badge is optional.
        return context == null ? null : new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT_CHECKBOX);
    }

    protected void bindDataView(View convertView, Context context, int position) {
        if (convertView == null || context == null || !HtcListItemBuilder.class.isInstance(convertView)) {
            return;
        }

        HtcListItemBuilder listItem = (HtcListItemBuilder) convertView;
        HtcListItem2LineTextIcon textView = listItem.get2LineText();
        HtcCheckBox checkBox = listItem.getCheckBox();

        // Same mapping as getItem. The range check below stops a position that has no entry.
        int refindIndex = position - getBaseCount() - 1;

        if(textView == null || checkBox == null || refindIndex < 0 || mRcsConferenceDataList.size() <= refindIndex){
            return;
        }

        RcsConferenceData getData = mRcsConferenceDataList.get(refindIndex);
        if(getData == null){
            return;
        }
        String setName = getData.mName;
        // An empty name shows the unknown-contact text; the number is always the second line.
        if(TextUtils.isEmpty(setName)){
            textView.setPrimaryText(R.string.unknown_contacts);
        }else{
            textView.setPrimaryText(setName);
        }
        textView.setSecondaryText(getData.mPhone);
        // getSelectedData returns only the entries whose flag is set here.
        checkBox.setChecked(getData.isChecked);

        HtcListItemQuickContactBadge quickContactBadge = listItem.getQuickContactBadge();
        QuickContactBadge badge = quickContactBadge != null ? quickContactBadge.getBadge() : null;
        if (badge != null && context != null) {
            bindPhoto(context, getData.mPhotoId, getData.mPhotoURI, position, badge, getData.mAccountType);
        }
    }

    protected View newHeaderView(Context context) {
        return context == null ? null : new HtcListItemSeparator(context);
    }

    protected void bindHdeaderView(View convertView, Context context, int position) {
        if (convertView == null || context == null || !HtcListItemSeparator.class.isInstance(convertView)) {
            return;
        }
        // Only the three separator positions get a title. For any other position title stays 0,
        // and the view's text is left as it was.
        int title = 0;
        if (position == PICKER_SPARATOR_POSITION) {
            title = getPickerTitle();
        } else if (UNKNOW_SPARATOR_POSITION == position) {
            title = getUnkowTitle();
        } else if (DATA_SPARATOR_POSITION == position) {
            title = getDataTitle();
        }
        // Resource IDs are positive, so the check passes only for the positions matched above; the
        // text may come out in capitals, depending on the locale.
        if (title > 0) {
            ((HtcListItemSeparator) convertView).setText(0, ResourcesUtils.getIfInAllCapsLocale(context, title));
        }
    }

    protected View newClickView(Context context) {
        // The second line is cleared once at creation, so these rows show only the primary text
        // set in bindClickView.
        HtcListItemBuilder listItem = context == null ? null : new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
        if (listItem == null) {
            return null;
        }
        HtcListItem2LineTextIcon textView = listItem.get2LineText();
        if (textView != null) {
            textView.setSecondaryText(null);
        }
        return listItem;
    }

    protected void bindClickView(View convertView, Context context, int position) {
        if (convertView == null || context == null || !HtcListItemBuilder.class.isInstance(convertView)) {
            return;
        }
        HtcListItemBuilder itemView = (HtcListItemBuilder) convertView;
        HtcListItem2LineTextIcon textView = itemView.get2LineText();
        if (textView != null) {
            if (PICKER_ITEM_POSITION == position) {
                textView.setPrimaryText(getPickerItemString());
            } else if (UNKNOW_DIALOG_POSITION == position) {
                textView.setPrimaryText(getUnKnowDialogItemString());
            }
        }
    }

    /**
     * Ignores null data or an empty number but still notifies the list. It does not check for a
     * duplicate number.
     */
    public void setData(RcsConferenceData data) {
        if (data != null && !TextUtils.isEmpty(data.mPhone)) {
            mRcsConferenceDataList.add(data);
        }
        notifyDataSetChanged();
    }

    public void setData(ArrayList<RcsConferenceData> datas) {
        // Unlike the single-entry form, a null or empty list returns without notifying. Otherwise
        // invalid entries are skipped, and the list is notified once after all are added.
        if (datas == null || datas.size() == 0) {
            return;
        }
        for (RcsConferenceData addedData : datas) {
            if (addedData == null || TextUtils.isEmpty(addedData.mPhone)) {
                continue;
            }
            mRcsConferenceDataList.add(addedData);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds one Bundle per checked entry, in list order, under the keys phone, name, photoid,
     * photouri, accounttype, personid and rawcontactid. Returns an empty list when nothing is
     * checked.
     */
    public ArrayList<Bundle> getSelectedData() {
        ArrayList<Bundle> returnData = new ArrayList<Bundle>(5);
        for (RcsConferenceData selectedData : mRcsConferenceDataList) {
            if (selectedData != null && selectedData.isChecked) {
                Bundle bundle = new Bundle();
                bundle.putString("phone", selectedData.mPhone);
                bundle.putString("name", selectedData.mName);
                bundle.putLong("photoid", selectedData.mPhotoId);
                bundle.putString("photouri", selectedData.mPhotoURI);
                bundle.putString("accounttype", selectedData.mAccountType);
                bundle.putLong("personid", selectedData.mPersionId);
                bundle.putLong("rawcontactid", selectedData.mRawContactId);
                returnData.add(bundle);
            }
        }
        return returnData;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show in the rows once
     * notifyDataSetChanged is called.
     */
    public ArrayList<RcsConferenceData> getAllDataList() {
        return mRcsConferenceDataList;
    }

    protected static int getPickerTitle() {
        return R.string.htccontacts_header_select_from_contact_picker;
    }

    protected static int getUnkowTitle() {
        return R.string.htccontacts_header_input_from_nuknow_contact;
    }

    protected static int getDataTitle() {
        return R.string.htccontacts_multi_call_actionbar;
    }

    protected static int getPickerItemString() {
        return R.string.htccontacts_data_select_from_contact_picker;
    }

    protected static int getUnKnowDialogItemString() {
        return R.string.htccontacts_data_input_from_nuknow_contact;
    }

    /**
     * Does nothing until the flag is on and a context exists. The manager is fetched only once and
     * kept, even after the flag is turned off again.
     */
    protected void configurePhotoLoader() {
        if (!isPhotoLoaderEnabled() || mContext == null) {
            return;
        }
        if (mPhotoLoader == null) {
            mPhotoLoader = ContactPhotoManager.getInstance(mContext, "contactPhotos_htccontacts");
        }
        ContactPhotoManagerUtil.setShowDefaultWhenFling(true);
    }

    public void setPhotoLoaderEnabled(boolean flag) {
        mPhotoLoaderEnabled = flag;
        configurePhotoLoader();
    }

    public boolean isPhotoLoaderEnabled() {
        return mPhotoLoaderEnabled;
    }

    /**
     * With the loader enabled, a thumbnail is requested by ID. Without it, SIM contacts get a slot
     * icon and other contacts are read from the content resolver on the calling thread.
     */
    protected void bindPhoto(Context context, long photoId, String photoUrl, int position, ImageView photoView, String accountType) {
        if (isPhotoLoaderEnabled() && mPhotoLoader != null) {
            // SIM contacts use fixed IDs instead of their own photo ID: -1 by default, or on
            // dual-SIM devices -4 for slot 1 and -5 for slot 2.
            if (SIMAccount.isSIMContactAccountType(accountType)) {
                long id = -1L;
                if (Constants.isDualSimDevice()) {
                    if (SIMAccount.isSlot1AccountType(accountType)) {
                        id = -4;
                    } else if (SIMAccount.isSlot2AccountType(accountType)) {
                        id = -5;
                    }
                }
                this.mPhotoLoader.loadThumbnail(photoView, id, false);
            } else {
                // Negative photo IDs are treated as 0.
                if (photoId < 0) {
                    photoId = 0;
                }
                this.mPhotoLoader.loadThumbnail(photoView, photoId, false);
            }

        } else {
            if (SIMAccount.isSIMContactAccountType(accountType)) {
                setDefaultPhoto(photoView, true, SIMAccount.getSlotByAccountType(accountType));
            } else {
                if (photoId < 0) {
                    photoId = 0;
                }
                // The tag records the position, ID, URL and bitmap of what the view shows, so the
                // next bind of a recycled view can find and recycle the earlier bitmap.
                PhotoPeopleCursorAdapter.PhotoInfo oldInfo = (PhotoPeopleCursorAdapter.PhotoInfo) photoView.getTag();
                PhotoPeopleCursorAdapter.PhotoInfo info = new PhotoPeopleCursorAdapter.PhotoInfo(position, photoId, photoUrl);
                photoView.setTag(info);
                // Photo ID 0 with no URL falls back to the default avatar.
                if (photoId == 0) {
                    if (TextUtils.isEmpty(photoUrl)) {
                        setDefaultPhoto(photoView, false, SIMAccount.getSlotByAccountType(accountType));
                    }
                } else {
                    Bitmap oldBitmap = oldInfo == null ? null : oldInfo.bitmap;
                    // Loaded synchronously, and shown only if a thumbnail exists for the ID.
                    Bitmap bitmap = PhotoUtils.loadThumbnail(context.getContentResolver(), photoId);
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                        info.bitmap = bitmap;
                    } else {
                        Log.w(TAG, "bindPhoto. find no thumbnail for: " + photoId);
                        setDefaultPhoto(photoView, false, SIMAccount.getSlotByAccountType(accountType));
                    }
                    // The old bitmap is recycled only after the view has its new picture, so the
                    // view no longer draws it.
                    if (oldBitmap != null) {
                        oldBitmap.recycle();
                    }
                }
            }
        }
    }

    private void setDefaultPhoto(ImageView photoView, boolean isSIM, int simPhoneSlot) {
        if (isSIM) {
            // Slot 0 maps to 9, slot 1 to 10, and any other slot keeps 1. Only 10 selects the
            // slot-2 bitmap: slot 0 gives 9, so mDefaultSIMPhotoBitmap is used if set.
            int photoType = 1;
            switch (simPhoneSlot) {
                case 0:
                    photoType = 9;
                    break;
                case 1:
                    photoType = 10;
                    break;
            }
            if (mDefaultSIMPhotoBitmap != null && photoType != 10) {
                photoView.setImageBitmap(mDefaultSIMPhotoBitmap);
            } else if (mDefaultSlot2SIMPhotoBitmap != null && photoType == 10) {
                photoView.setImageBitmap(mDefaultSlot2SIMPhotoBitmap);
            } else {
                // Without a cached bitmap, the icon is chosen from the slot number.
                photoView.setImageResource(ResourcesUtils.DefaultIcon.getSIMIconBySlot(simPhoneSlot));
            }
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoView.setBackgroundResource(ResourcesUtils.SpecificIcon.getCommonPhotoFrame());
        } else if (photoView != null) {
            photoView.setImageDrawable(ResourcesUtils.DefaultIcon.getContactAvatar());
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Holds one data row. The adapter reads the public fields directly. isChecked starts true, so
     * a new entry counts as selected until the flag is cleared.
     */
    public static class RcsConferenceData{
        public String mPhone;
        public String mName;
        public int mType;
        public int mPosition;
        public boolean isChecked = true;
        public long mPhotoId;
        public String mPhotoURI;
        public String mAccountType;
        public long mPersionId;
        public long mRawContactId;
    }
}
