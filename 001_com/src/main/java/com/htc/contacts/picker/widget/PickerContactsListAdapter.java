/*
 * Turns a cursor of contact phone and email rows into a checkable picker list with fast-scroll
 * sections and an optional leading sub header row. Check states live in two SparseBooleanArrays
 * keyed by the integer id in column 4: one for email rows and one for rows with any other mime
 * type. bindForData reads these arrays to set each row's check box. The section indexer is rebuilt
 * or refreshed on every cursor change, using address book index extras when the cursor carries
 * them. While the sub header shows, every position is shifted down by one before it reaches the
 * superclass.
 */
package com.htc.contacts.picker.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.htc.contacts.picker.AbsPickerBase;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcContactAlphabetSectionIndexer;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

public class PickerContactsListAdapter extends AbsPickerAdapter implements SectionIndexer {

    private static final String TAG = "PickerContactsListAdapter";

    @Override
    protected CharSequence getSubTitleText() {
        return mContext.getResources().getString(R.string.local_contacts);
    }

    /**
     * Section titles taken from cursor extras, or null when the cursor has none; passed to the
     * indexer together with the matching counts.
     */
    private String[] mSections;
    private String mAlphabet;
    /**
     * Null until updateIndexer first runs; getSections returns an empty array while it is null.
     */
    AlphabetIndexer mIndexer;
    /**
     * Column the current indexer was built on; updateIndexer compares against it to choose between
     * a rebuild and a plain cursor swap.
     */
    private int mSortIndexerColumnIdex;
    private static final boolean sOrderBySortKey = true;
    /**
     * Check state per id for email rows; a null id column is stored under -1.
     */
    protected SparseBooleanArray mMailContactSB = new SparseBooleanArray();
    protected SparseBooleanArray mPhoneContactSB = new SparseBooleanArray();
    /**
     * While true, isEmpty reports false whatever the row count.
     */
    protected boolean mLoading = false;

    /**
     * A later put for the same id overwrites the earlier value; false entries stay in the array
     * rather than being removed.
     */
    public void putMailContactCheck(int _id, boolean select) {
        mMailContactSB.put(_id, select);
    }

    public boolean getMailContactCheck(int _id) {
        return mMailContactSB.get(_id, false);
    }

    /**
     * Valid indexes run from 0 to getMailContactSize() - 1, in ascending id order as
     * SparseBooleanArray keeps its keys sorted.
     */
    public int getMailContactKeyAt(int index) {
        return mMailContactSB.keyAt(index);
    }

    public boolean getMailContactValueAt(int index) {
        return mMailContactSB.valueAt(index);
    }

    public void clearMailContacts() {
        mMailContactSB.clear();
    }

    /**
     * Returns the field itself, so changes made by the caller show up in check boxes bound
     * afterwards.
     */
    public SparseBooleanArray getMailContacts() {
        return mMailContactSB;
    }

    public int getMailContactSize() {
        return mMailContactSB.size();
    }

    /**
     * A non-zero size does not mean anything is selected, because entries can hold false; this
     * scans the values instead.
     */
    public boolean hasTrueInMailContact() {
        return hasTrueInSparseBooleanArray(mMailContactSB);
    }

    public void putPhoneContactCheck(int _id, boolean select) {
        mPhoneContactSB.put(_id, select);
    }

    public boolean getPhoneContactCheck(int _id) {
        return mPhoneContactSB.get(_id, false);
    }

    public int getPhoneContactKeyAt(int index) {
        return mPhoneContactSB.keyAt(index);
    }

    public boolean getPhoneContactValueAt(int index) {
        return mPhoneContactSB.valueAt(index);
    }

    public void clearPhoneContacts() {
        mPhoneContactSB.clear();
    }

    public SparseBooleanArray getPhoneContacts() {
        return mPhoneContactSB;
    }

    public int getPhoneContactSize() {
        return mPhoneContactSB.size();
    }

    public boolean hasTrueInPhoneContact() {
        return hasTrueInSparseBooleanArray(mPhoneContactSB);
    }

    /**
     * Order matters: updateIndexer reads mAlphabet and the sort-key columns, so getAlphabet and
     * initColumnIndex must run before it.
     */
    public PickerContactsListAdapter(AbsPickerBase att, Context ctx, Cursor cursor) {
        super(att, ctx, cursor, false);
        getAlphabet(ctx);
        initColumnIndex(cursor);
        updateIndexer(cursor);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The superclass swaps in the new cursor first, so getCursor, which getKeyNameIndex reads
        // inside updateIndexer, already returns it.
        super.changeCursor(cursor);

        updateIndexer(cursor);
    }

    @Override
    public Object[] getSections() {
        return mIndexer != null ? mIndexer.getSections() : new Object[0];
    }

    /**
     * Reuses the existing indexer when the sort column is unchanged and only gives it the new
     * cursor and sections; otherwise it builds a fresh HtcContactAlphabetSectionIndexer.
     */
    void updateIndexer(Cursor cursor) {
        int desiredIdx = getIndexerColumnIndex();

        Bundle extras = null;
        int[] counts = null;

        if (cursor != null) {
            extras = cursor.getExtras();
        }

        // Titles and counts are read only when the title key is present; without it mSections is
        // cleared and counts stay null.
        if (extras != null && extras.containsKey(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES)) {
            mSections = extras.getStringArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES);
            counts = extras.getIntArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS);
        } else {
            mSections = null;
        }

        if (mIndexer == null) {
            mIndexer = new HtcContactAlphabetSectionIndexer(cursor, desiredIdx, mAlphabet, mSections, counts);
        } else {
            // The column changes when the name order setting flips, for example from the sort key
            // column to the alternate one; the old indexer's column is then stale.
            if (desiredIdx != mSortIndexerColumnIdex) {
                mIndexer = new HtcContactAlphabetSectionIndexer(cursor, desiredIdx, mAlphabet, mSections, counts);
            } else {
                mIndexer.setCursor(cursor);
                if (mIndexer instanceof HtcContactAlphabetSectionIndexer) {
                    HtcContactAlphabetSectionIndexer indexer = (HtcContactAlphabetSectionIndexer) mIndexer;
                    indexer.changeSections(mSections, counts);
                }
            }
        }

        mSortIndexerColumnIdex = desiredIdx;
    }

    /**
     * Starts from the display_name column and switches to the sort key for first-last order or the
     * alternate sort key for last-first order. The test is > 0, so column 0 is never picked.
     * Example: last-first with mIdxSortKeyAlt 9 gives 9; with mIdxSortKeyAlt -1, the display_name
     * index stays.
     */
    private int getIndexerColumnIndex() {
        int desiredIdx = getKeyNameIndex();
        if (mIdxSortKey >= 0 || mIdxSortKeyAlt >= 0) {
            boolean includeLastFirst = ContactsUtils.getContactListOrderByLastFirst(mContext.getContentResolver());
            if (!includeLastFirst && mIdxSortKey > 0)
                desiredIdx = mIdxSortKey;
            else if (includeLastFirst && mIdxSortKeyAlt > 0)
                desiredIdx = mIdxSortKeyAlt;
        }

        return desiredIdx;
    }

    @Override
    public int getPositionForSection(int section) {
        // Stays 0 unless the fragment is still referenced and added.
        int positionForSection = 0;
        if (null != mRefFragment) {
            AbsPickerBase fragment = mRefFragment.get();
            if (null != fragment && fragment.isAdded()) {
                if (mIndexer == null) {
                    Cursor cursor = getCursor();
                    if (cursor == null)
                        return positionForSection;
                    updateIndexer(cursor);
                }
                // Adds the fragment's shift for rows above the data; an indexer position of 12
                // with a shift of 1 gives 13.
                positionForSection = mIndexer.getPositionForSection(section) + fragment.getShiftForSectionPosition();
            }
        }
        return positionForSection;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (mIndexer == null) {
            return -1;
        }
        int sectionPosition = 0;
        if (null != mRefFragment) {
            AbsPickerBase fragment = mRefFragment.get();
            if (null != fragment && fragment.isAdded()) {
                // Removes the shift that getPositionForSection added; a position that falls to 0
                // or below keeps section 0.
                position -= fragment.getShiftForSectionPosition();
                if (position > 0) {
                    sectionPosition = mIndexer.getSectionForPosition(position);
                }
            }
        }
        return sectionPosition;
    }

    @Override
    public void setSubHeaderEnabled(boolean enable) {
        mIsSubHeaderEnabled = enable;
    }

    @Override
    public void setAutoHideSubHeaderEnabled(boolean enable) {
        mIsEnableHideSubHeaderIfEmpty = enable;
    }

    @Override
    protected boolean isHideSubHeaderIfEmpty() {
        // Uses super.getCount so the header row itself is not counted as content.
        return mIsEnableHideSubHeaderIfEmpty && super.getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // The header row is not a data item, so the list is told not to assume that every row is
        // enabled.
        return true == isShowSubHeader() ? false : super.areAllItemsEnabled();
    }

    @Override
    public boolean isEmpty() {
        return mLoading ? false : super.isEmpty();
    }

    @Override
    public int getCount() {
        int realCount = super.getCount();
        // Example: 5 cursor rows plus the header gives 6.
        return (true == isShowSubHeader() ? ++realCount : realCount);
    }

    @Override
    public Object getItem(int position) {
        // Example: with the header shown, position 3 reads cursor row 2.
        return true == isShowSubHeader() ? super.getItem(position - 1) : super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return true == isShowSubHeader() ? super.getItemId(position - 1) : super.getItemId(position);
    }

    // View type 0 is the sub header; normal item types are shifted by one.
    @Override
    public int getItemViewType(int position) {
        return true == isShowSubHeader() ? (position == 0 ? 0 : super.getItemViewType(position - 1)
                + 1) : super.getItemViewType(position) + 1;
    }

    @Override
    public int getViewTypeCount() {
        // Covers header type 0 and row type 1 when the base type is 0.
        return 2;
    }

    /**
     * Text is set only when a new separator is created; a recycled view is returned unchanged.
     */
    private View getSubHeaderView(int position, View olderView, ViewGroup parent) {
        View view = olderView;
        if (view == null) {
            HtcListItemSeparator listItemSeparator = new HtcListItemSeparator(mContext);
            listItemSeparator.setText(0, getSubTitleText());
            view = (View) listItemSeparator;
        }
        return view;
    }

    @Override
    public View getView(int position, View View, ViewGroup parent) {
        if (true == isShowSubHeader()) {
            return position == 0 ? getSubHeaderView(position, View, parent) : super.getView(position - 1, View,
                    parent);
        }
        return super.getView(position, View, parent);
    }

    /**
     * The first data row gets no rounded top when the header sits above it.
     */
    protected boolean checkFirstItemTopRoundShow() {
        return isShowSubHeader() ? false : ContactsUtils.enableRoundCornerByProject();
    }

    protected void getAlphabet(Context context) {
        mAlphabet = context.getString(ResourcesUtils.FrameworkResource.getFastScrollAlphabetString());
    }

    StringBuilder builder = new StringBuilder();
    /**
     * Reads name from column 0, account type 3, id 4, mime type 5, data 6, data type 7 and label
     * 8. Views are bound only when the tag is a ListItemTagData set up by newView.
     */
    public final void bindForData(View view, Cursor cursor) {

        Object temp = view.getTag();
        String name = cursor.getString(0);
        String account_type = cursor.getString(3);
        String label = cursor.getString(8);
        String mimeType = cursor.getString(5);
        String data = cursor.getString(6);
        int data_type = cursor.getInt(7);
        int _id = cursor.getInt(4);
        int dataTypeInt = 0;
        CharSequence primaryText = null;
        CharSequence subtitle = null;

        // The null check overrides whatever getInt returned, so a missing id is looked up under
        // -1.
        if(cursor.isNull(4)) {
            _id = -1;
        }
        // -1 marks a missing data type, and the phone branch then keeps the raw label.
        if(cursor.isNull(7)) {
            data_type = -1;
        }
        if(temp != null && temp instanceof ListItemTagData) {

            ListItemTagData tag = (ListItemTagData)temp;
            
            
            // An email mime type gives 1, any other non-null mime type gives 0, and a null mime
            // type gives 2. For 2 no text or photo is bound, and the check box stays unchecked.
            if("vnd.android.cursor.item/email_v2".equals(mimeType)) {    
                     
                dataTypeInt = 1;
 
            } else if( mimeType != null){
                dataTypeInt = 0;
                 
            } else {
                dataTypeInt = 2;
            }
            tag.dataType = dataTypeInt;

            // The builder is a shared field reused by every bind, so it is cleared here first.
            builder.setLength(0);
            
            if(dataTypeInt == 1) {
                
                primaryText = TextUtils.isEmpty(name)?mContext.getText(R.string.unknown_contacts):name;

                // The subtitle takes the form "<type label>: <data>", falling back to the generic
                // email string when no type label resolves; the data goes through
                // getDisplayNumberMail.
                CharSequence leftParenthesis = ContactsUtils.getDisplayTypeLabel(mContext, account_type, null, mimeType, data_type, label);
                if (null == leftParenthesis) {
                    leftParenthesis = mContext.getString(R.string.nn_email);
                }
                if (null != leftParenthesis) {
                    builder.append(leftParenthesis);
                }

                builder.append(": ");
                if (!TextUtils.isEmpty(data)) {
                    builder.append(getDisplayNumberMail(data));
                }
                subtitle = builder.toString();

                if(tag.mListItemQuickContactBadge != null) {
                    bindPhoto(mContext, cursor, tag.mListItemQuickContactBadge.getBadge(), account_type);
                }

            } else if(dataTypeInt == 0) {
                primaryText = TextUtils.isEmpty(name)?mContext.getText(R.string.unknown_contacts):name;

                CharSequence leftPara = label;
                // The resolved type label replaces the raw label only when a data type is present.
                // The prefix ends in ":" with no trailing space, and createDisplayNumber joins it
                // to the number.
                if (data_type >= 0) {
                    leftPara = ContactsUtils.getDisplayTypeLabel(mContext, account_type, null, mimeType, data_type, label);
                }

                if (leftPara == null) {
                    leftPara = mContext.getString(R.string.phoneNumber);
                }
                builder.append(leftPara);
                builder.append(":");

                subtitle = createDisplayNumber(data, builder.toString(), mContext.getResources());

                if(tag.mListItemQuickContactBadge != null) {
                    bindPhoto(mContext, cursor, tag.mListItemQuickContactBadge.getBadge(), account_type);
                }

            }
            
            if (null != tag.mListItem2LineText) {
                // The search-highlighted name replaces the plain name only when highlighting
                // returns non-empty text.
                CharSequence highlightNameText = obtainMarkSearchNameText(primaryText, mSearchKey);
                if (!TextUtils.isEmpty(highlightNameText)) {
                    primaryText = highlightNameText;
                }
                tag.mListItem2LineText.setPrimaryText(primaryText);
                tag.mListItem2LineText.setSecondaryText(subtitle);
            }
            
            boolean checked = false;
            // Rows with account type "eas_accounttype" always show unchecked whatever is stored;
            // other rows read the email or phone map according to dataTypeInt.
            if (null == account_type || !account_type.equals("eas_accounttype")) {
            	if (dataTypeInt == -1 || dataTypeInt == 1) {
                    checked = getMailContactCheck(_id);
            		
                } else if (dataTypeInt == 0) {
                    checked = getPhoneContactCheck(_id);
                }
            }

            if(tag.mListItemCheckBox != null) {
                tag.mListItemCheckBox.setChecked(checked);
            }
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        bindForData(view , cursor);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        
        HtcListItemBuilder view = createHtclistItem(context, cursor, parent);

        // The tag holds the row's sub-views so that bindForData reaches them without a lookup.
        ListItemTagData temp = new ListItemTagData(false, false);
        
        temp.mListItem2LineText = view.get2LineText();
        temp.mListItemQuickContactBadge = view.getQuickContactBadge();
        temp.mListItemCheckBox = view.getCheckBox();
        // The check box does not take touches itself; its state comes only from the maps in
        // bindForData.
        temp.mListItemCheckBox.setClickable(false);

        // Right-to-left languages: let the secondary text wrap its content
        Configuration config = mContext.getResources()
                .getConfiguration();
        // Matches the "ar" and "iw" language codes, and changes the layout only when both the
        // second text view and its layout params exist.
        if (config.locale.getLanguage().equals("ar") || config.locale.getLanguage().equals("iw")) {
            TextView mWrapText2Line = temp.mListItem2LineText.getText2();
            if (mWrapText2Line != null) { 
                ViewGroup.LayoutParams lpText = mWrapText2Line.getLayoutParams();
                if (lpText != null) {
                    lpText.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mWrapText2Line.setLayoutParams(lpText);
                }
            } 
        }
        view.setTag(temp);
        return view;

    }

    @Override
    protected HtcListItemBuilder createHtclistItem(Context context, Cursor cursor, ViewGroup parent) {
        return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT_CHECKBOX);
    }

    /**
     * Returns -1 when there is no cursor or no display_name column; the missing column is logged
     * instead of thrown.
     */
    protected int getKeyNameIndex() {
        int index = -1;
        try {
            Cursor cursor = getCursor();
            if (cursor != null) {
                index = cursor.getColumnIndexOrThrow("display_name");
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex.toString(), ex);
        }

        return index;
    }

    /**
     * Stops at the first true value; an empty array gives false.
     */
    protected final static boolean hasTrueInSparseBooleanArray(SparseBooleanArray array) {
        int size = array.size();
        boolean bFound = false;
        for (int i = 0; i < size; ++i) {
            if (array.valueAt(i)) {
                bFound = true;
                break;
            }
        }

        return bFound;
    }

    @Override
    protected String getFormattedNumber(String phoneNumber) {
        // Formats only when the auto-formatting feature is on; otherwise the number is returned
        // unchanged.
        if (FeatureUtil.isPhoneNumberAutoFormatting()) {
            return ContactsUtils.formatPhoneNumber(mContext, phoneNumber, null);
        }
        return phoneNumber;
    }
}
