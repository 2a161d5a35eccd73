/*
 * Shows a fixed list of frequently used contacts, supplied as an array of Bundles, in a contact
 * picker list. The constructor and changeCursor(String) turn the bundles into an in-memory
 * MatrixCursor with one row per bundle in array order. bindView reads a row's columns to build its
 * name and "label: value" lines, and reads the row's Bundle by cursor position to set the
 * checkbox. The Bundles also hold the "selected" flag that the selection helpers scan, so the
 * array and the cursor must stay in step.
 */
package com.htc.contacts.picker.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.picker.AbsPickerBase;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactslib.util.ContactsUtility;
import com.htc.contactssub.R;

import java.util.ArrayList;

public class ExtraFrequencyAdapter extends PickerContactsListAdapter {
    private static final String TAG = "ExtraFrequencyAdapter";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * Reused for every bound row's secondary text and cleared with setLength(0) before each use,
     * so no text from the previous row carries over.
     */
    private StringBuilder builder = new StringBuilder();

    /**
     * Returns the stored array itself, so a "selected" flag written into one of its bundles is
     * seen by bindView on the next rebind.
     */
    public Bundle[] getAlltData() {
        return this.mExtraFrequentContactData;
    }

    /**
     * Returns null both when there is no data and when position is outside the array. For example,
     * position 3 on a 3-element array gives null.
     */
    public Bundle getData(int position) {
        return hasData() ? (position < 0 || position >= this.mExtraFrequentContactData.length) ? null : this.mExtraFrequentContactData[position] : null;
    }

    /**
     * Only replaces the array. The displayed cursor is not rebuilt until changeCursor(String) is
     * called.
     */
    public void setData(Bundle[] extraFrequentContactData) {
        this.mExtraFrequentContactData = extraFrequentContactData;
    }

    /**
     * Treats both a null array and an empty one as having no data.
     */
    public boolean hasData() {
        return (this.mExtraFrequentContactData == null || this.mExtraFrequentContactData.length == 0) ? false : true;
    }

    public ExtraFrequencyAdapter(AbsPickerBase picker, Context context, Bundle[] extraFrequentContactData, String initialFilterString) {
        // The cursor is built from the constructor argument because the field is not assigned
        // until after super returns.
        super(picker, context, generateExtraFrequencyCursor(extraFrequentContactData, initialFilterString));
        this.mExtraFrequentContactData = extraFrequentContactData;
    }
    /**
     * The source of every row. Index i matches cursor row i when the cursor was built without a
     * filter.
     */
    private Bundle[] mExtraFrequentContactData;
    /**
     * Does nothing, so the list changes only when changeCursor is called explicitly.
     */
    protected void onContentChanged() {
    }

    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor position is reused as an index into mExtraFrequentContactData to read the
        // row's "selected" flag.
        int position = cursor.getPosition();
        Object tagObject = view.getTag();
        String name = cursor.getString(0);
        String accountType = cursor.getString(3);
        String label = cursor.getString(8);
        String mimeType = cursor.getString(5);
        String data = cursor.getString(6);
        int type = cursor.getInt(7);
        // A missing data2 becomes -1. The phone branch then falls back to the label column, which
        // is always null in generated rows, and then to the phoneNumber string.
        if (cursor.isNull(7)) {
            type = -1;
        }
        if (tagObject != null && tagObject instanceof AbsPickerAdapter.ListItemTagData) {
            AbsPickerAdapter.ListItemTagData listItemTagData = (AbsPickerAdapter.ListItemTagData) tagObject;
            // 1 = email, 0 = phone, 2 = neither
            int dataType = 2;
            // Rows made by generateExtraFrequencyCursor always have a mimetype, so they are only
            // ever type 0 or 1.
            if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {
                dataType = 1;
            } else if (mimeType != null) {
                dataType = 0;
            }
            listItemTagData.dataType = dataType;
            this.builder.setLength(0);
            CharSequence primaryText = null;
            CharSequence secondaryText = null;
            if (dataType == 1) {
                if (TextUtils.isEmpty(name)) {
                    primaryText = this.mContext.getText(R.string.unknown_contacts);
                } else {
                    primaryText = name;
                }
                CharSequence typeLabel = null;
                // Without an account type the display label is not looked up, and the nn_email
                // string is used instead.
                if (!(accountType == null || mimeType == null)) {
                    typeLabel = ContactsUtils.getDisplayTypeLabel(this.mContext, accountType, null, mimeType, type, label);
                }
                if (typeLabel == null) {
                    typeLabel = this.mContext.getString(R.string.nn_email);
                }
                if (typeLabel != null) {
                    this.builder.append(typeLabel);
                }
                this.builder.append(": ");
                if (!TextUtils.isEmpty(data)) {
                    this.builder.append(getDisplayNumberMail(data));
                }
                secondaryText = this.builder.toString();
                if (listItemTagData.mListItemQuickContactBadge != null) {
                    bindPhoto(this.mContext, cursor, listItemTagData.mListItemQuickContactBadge.getBadge(), accountType);
                }
            } else if (dataType == 0) {
                if (TextUtils.isEmpty(name)) {
                    primaryText = this.mContext.getText(R.string.unknown_contacts);
                } else {
                    primaryText = name;
                }
                CharSequence typeLabel = label;
                // Example: data2 = 2 gives a looked-up label. With no data2, type is -1 and the
                // label stays as the label column.
                if (type >= 0) {
                    typeLabel = ContactsUtils.getDisplayTypeLabel(this.mContext, accountType, null, mimeType, type, label);
                }
                if (typeLabel == null) {
                    typeLabel = this.mContext.getString(R.string.phoneNumber);
                }
                this.builder.append(typeLabel);
                this.builder.append(": ");
                if (!TextUtils.isEmpty(data)) {
                    // Phone numbers are reformatted only when auto formatting is on. Email
                    // addresses are never reformatted.
                    if (FeatureUtil.isPhoneNumberAutoFormatting()) {
                        data = ContactsUtils.formatPhoneNumber(context, data, null);
                    }
                    this.builder.append(getDisplayNumberMail(data));
                }
                secondaryText = this.builder.toString();
                if (listItemTagData.mListItemQuickContactBadge != null) {
                    bindPhoto(this.mContext, cursor, listItemTagData.mListItemQuickContactBadge.getBadge(), accountType);
                }
            }
            if (listItemTagData.mListItem2LineText != null) {
                if (primaryText != null) {
                    // Highlights the current search key, stored by runQueryOnBackgroundThread, in
                    // the name. The marked text is kept only if it is non-empty.
                    CharSequence markedText = obtainMarkSearchNameText(primaryText, this.mSearchKey);
                    if (!TextUtils.isEmpty(markedText)) {
                        primaryText = markedText;
                    }
                } else {
                    // Type-2 rows reach here with no primary text and fall back to the
                    // unknown-contacts string.
                    primaryText = this.mContext.getText(R.string.unknown_contacts);
                }
                listItemTagData.mListItem2LineText.setPrimaryText(primaryText);
                listItemTagData.mListItem2LineText.setSecondaryText(secondaryText);
            }
            boolean selected = this.mExtraFrequentContactData[position].getBoolean("selected", false);
            if (DEBUG) {
                Log.v(TAG, "onListItemClick: bindView pos:" + position + " selected: " + selected);
            }
            if (listItemTagData.mListItemCheckBox != null) {
                listItemTagData.mListItemCheckBox.setChecked(selected);
            }
        }
    }

    public void changeCursor(Cursor cursor) {
        // Closes the cursor that was replaced, then calls initColumnIndex with the new cursor.
        Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
        initColumnIndex(cursor);
    }

    public void clearCursor() {
        // Detaches and closes the current cursor, leaving the adapter with no rows.
        Cursor oldCursor = swapCursor(null);
        if (oldCursor != null) {
            oldCursor.close();
        }
        initColumnIndex(null);
    }

    public void changeCursor(String filterString) {
        // With no data, the current cursor is left in place.
        if (hasData()) {
            changeCursor(generateExtraFrequencyCursor(this.mExtraFrequentContactData, filterString));
        }
    }

    /**
     * This method and the overrides below pass straight through to the parent adapter.
     */
    public boolean isEmpty() {
        return super.isEmpty();
    }

    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    public int getCount() {
        return super.getCount();
    }

    public Object getItem(int position) {
        return super.getItem(position);
    }

    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    /**
     * Records the filter text for highlighting in bindView and returns no cursor.
     */
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        this.mSearchKey = constraint.toString();
        return null;
    }

    /**
     * The sub-header text is always the frequently-used label.
     */
    protected CharSequence getSubTitleText() {
        return this.mContext.getText(R.string.browse_tab_header_label_frequently);
    }

    protected static Cursor generateExtraFrequencyCursor(Bundle[] dataList, String key) {
        // A null array yields no cursor at all, which is different from an empty one.
        if (dataList == null) {
            return null;
        }
        MatrixCursor matrixCursor = new MatrixCursor(AbsPickerBase.PEOPLE_PHONES_MAILS_GROUP_PROJECTION);
        // Rows are only filled in when there is no filter key
        if (!TextUtils.isEmpty(key)) {
            return matrixCursor;
        }
        // Each bundle becomes one row of string values laid out by position to match the
        // projection. At least 17 columns are filled.
        for (Bundle bundle : dataList) {
            String name = bundle.getString("display_name");
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(name) || matchNameText(name, key)) {
                Object[] dataRow = new String[AbsPickerBase.PEOPLE_PHONES_MAILS_GROUP_PROJECTION.length];
                dataRow[0] = name;
                // Numeric keys are written as decimal strings. A missing photo_id becomes "0".
                dataRow[1] = "" + bundle.getLong("photo_id", 0);
                dataRow[2] = "" + bundle.getLong("raw_contact_id", 0);
                dataRow[3] = bundle.getString("account_type", null);
                dataRow[4] = "" + bundle.getLong("_id", 0);
                String mimeType = bundle.getString("mimetype");
                if (mimeType == null) {
                    // Rows without a mimetype are treated as phone entries.
                    mimeType = "vnd.android.cursor.item/phone_v2";
                }
                dataRow[5] = mimeType;
                dataRow[6] = bundle.getString("data1");
                if (bundle.containsKey("data2")) {
                    // data2 is stored only when present. Otherwise column 7 stays null, which
                    // bindView maps to type -1.
                    dataRow[7] = new Integer(bundle.getInt("data2")).toString();
                } else {
                    dataRow[7] = null;
                }
                dataRow[8] = null;
                dataRow[9] = null;
                dataRow[10] = "0";
                dataRow[11] = "0";
                dataRow[12] = null;
                // Columns 13 and 14 repeat the display name.
                dataRow[13] = dataRow[0];
                dataRow[14] = dataRow[0];
                dataRow[15] = null;
                dataRow[16] = bundle.getString("data_set", null);
                matrixCursor.addRow(dataRow);
            }
        }
        return matrixCursor;
    }
    /**
     * Returns false when either the name or the key is empty. A key containing Chinese characters
     * matches anywhere in the name. Other keys match as a prefix, or else anywhere in the name.
     * For example, "Anna" with the key "An" matches by prefix, and with the key "nn" it matches as
     * a substring.
     */
    public static boolean matchNameText(String displayName, String searchKey) {
        boolean matched = false;
        if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(searchKey)) {
            return false;
        }
        if (ContactsUtility.isContainChineseWord(searchKey)) {
            if (displayName.contains(searchKey)) {
                matched = true;
            }
            return matched;
        } else if (displayName.startsWith(searchKey)) {
            return true;
        } else {
            if (displayName.contains(searchKey + "")) {
                matched = true;
            }
            return matched;
        }
    }

    /**
     * Returns true as soon as one bundle has "selected" set to true. It returns false for a null
     * array, an empty array, or when nothing is selected.
     */
    public boolean hasSelectedFrequencyImportContacts() {
    	if (this.mExtraFrequentContactData == null) {
    		return false;
    	}
        boolean result = false;
        for (Bundle bundle : this.mExtraFrequentContactData) {
            result = bundle.getBoolean("selected", false);
            if (result) {
                return result;
            }
        }
        return result;
    }

    /**
     * Copies four fields from each selected bundle into a new Bundle, keeping the array order.
     * Here a missing _id or photo_id becomes -1, not the 0 used in the cursor.
     */
    public ArrayList<Bundle> generateExtraSelectionList() {
        // 6 is only the starting capacity. Any number of selections can be added.
        ArrayList<Bundle> results = new ArrayList<Bundle>(6);
        if (this.mExtraFrequentContactData != null) {
            for (Bundle bundle : this.mExtraFrequentContactData) {
                boolean selected = bundle.getBoolean("selected", false);
                if (selected) {
                    Bundle selection = new Bundle();
                    String name = bundle.getString("display_name");
                    String data = bundle.getString("data1");
                    long dataId = bundle.getLong("_id", -1);
                    long photoId = bundle.getLong("photo_id", -1);
                    selection.putString("display_name", name);
                    selection.putString("data1", data);
                    selection.putLong("_id", dataId);
                    selection.putLong("photo_id", photoId);
                    results.add(selection);
                }
            }
        }
        return results;
    }

    public void setSubHeaderEnabled(boolean isEnabled) {
        this.mIsSubHeaderEnabled = isEnabled;
    }

    public void setAutoHideSubHeaderEnabled(boolean isEnabled) {
        this.mIsEnableHideSubHeaderIfEmpty = isEnabled;
    }

    /**
     * Ignores the cursor and the parent, so every row is created with the same builder
     * configuration.
     */
    protected HtcListItemBuilder createHtclistItem(Context context, Cursor cursor, ViewGroup parent) {
        return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT_CHECKBOX);
    }
}
