/*
 * Restricts the phone and email data picker to the members of one group. onActivityCreated reads
 * the group title and the favorite and frequency flags from the launching intent. getQueryUri
 * turns them into query parameters, and doOnQueryComplete then pre-checks rows and asks the parent
 * to refresh its title count and OK button. The group fields start as "no group", so a query URI
 * built before onActivityCreated runs carries only the supportGroup parameter.
 */
package com.htc.contacts.picker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;

import com.htc.contacts.util.FeatureUtil;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

/**
 * ContactPhoneEmailDataPickerFragment limited to the members of one group.
 */
public class ContactInGroupPhoneEmailDataPickerFragment extends ContactPhoneEmailDataPickerFragment {

    /**
     * Group title from the intent; null or empty means getQueryUri adds no group parameter at all.
     */
    private String mQueryGroupTitle = null;
    /**
     * Favorite takes priority over frequency in getQueryUri when both extras are true.
     */
    private boolean mIsFavoriteGroup = false;
    private boolean mIsFrequencyGroup = false;

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);
        final Intent intent = getIntent();
        if (intent != null) {
            mQueryGroupTitle = intent.getStringExtra("group_title");
            mIsFavoriteGroup = intent.getBooleanExtra("is_favorite", false);
            mIsFrequencyGroup = intent.getBooleanExtra("is_frequency", false);
            // A non-empty group title switches off the company-directory flag inherited from the
            // parent.
            if (!TextUtils.isEmpty(mQueryGroupTitle))
                mIsEnableCompanyDirectorySupport = false;
        }
    }

    @Override
    protected Uri getQueryUri() {
        // The superclass may return null; in that case null is returned unchanged.
        Uri queryuri = super.getQueryUri();
        if (queryuri != null) {
            Uri.Builder buildqueryuri = queryuri.buildUpon();
            buildqueryuri.appendQueryParameter("supportGroup", "1");
            // At most one group parameter is added. For example, title "Family" with the frequency
            // flag yields supportGroup=1&frequency_group=1, and the title itself is not sent.
            if (FeatureUtil.supportGroupPickerEdit() && !TextUtils.isEmpty(mQueryGroupTitle)) {
                if (mIsFavoriteGroup) {
                    buildqueryuri.appendQueryParameter("favorite_group", "1");
                } else if (mIsFrequencyGroup) {
                    buildqueryuri.appendQueryParameter("frequency_group", "1");
                } else {
                    buildqueryuri.appendQueryParameter("group_title", mQueryGroupTitle);
                }
            }
            queryuri = buildqueryuri.build();
        }
        return queryuri;
    }

    @Override
    protected void doOnQueryComplete(int token, Object cookie, Cursor cursor) {
        // Pre-checking runs after the superclass has handled the cursor, so setSpecialItemChecked
        // can scan the adapter's cursor.
        super.doOnQueryComplete(token, cookie, cursor);
        final Intent intent = getIntent();
        if (null != intent && null != mFirstAdapter) {
            // A present "phone_list", even an empty one, checks only those ids. An absent extra
            // checks every phone row. "mail_list" below follows the same rule for email rows.
            ArrayList<Integer> checkedsId = intent.getIntegerArrayListExtra("phone_list");
            if (null != checkedsId) {
                SparseBooleanArray ary = mFirstAdapter.getPhoneContacts();
                for (Integer id : checkedsId) {
                    // Ids go straight into the adapter's sparse array, so an id that is not in the
                    // current cursor is still stored as checked.
                    ary.put(id, true);
                }
            } else {
                setSpecialItemChecked(true, "vnd.android.cursor.item/phone_v2");
            }
            checkedsId = intent.getIntegerArrayListExtra("mail_list");
            if (null != checkedsId) {
                SparseBooleanArray ary = mFirstAdapter.getMailContacts();
                for (Integer id : checkedsId) {
                    ary.put(id, true);
                }
            } else {
                setSpecialItemChecked(true, "vnd.android.cursor.item/email_v2");
            }
            if (null != mParent) {
                mParent.startUpdateTitleCount();
                mParent.enableOrNotSaveOKButton();
            }
        }
    }

    /**
     * Returns false and changes nothing when there is no list view, no parent, or a zero combined
     * count, or when checking would exceed the maximum (an alert is shown). The local count comes
     * from calculateContact on the adapter cursor and is merged with other fragments through
     * getCountWithOtherFragment. For example, 30 local rows against a maximum of 25 gives the
     * alert and no checks.
     */
    private boolean setSpecialItemChecked(boolean check, String targetMimeType) {
        boolean isSuccess = false;
        final HtcListView listView = getListView();
        if (null == listView)
            return isSuccess;
        if (null == mParent)
            return isSuccess;
        Cursor localCursor = null;
        int localSize = 0;
        if (null != mFirstAdapter) {
            localCursor = mFirstAdapter.getCursor();
            if (null != localCursor)
                localSize = calculateContact(localCursor);
        }
        int seletiveCount = localSize;
        seletiveCount = mParent.getCountWithOtherFragment(seletiveCount, getCurrentFragmentTag());
        if (0 == seletiveCount)
            return isSuccess;
        // Only checking is capped; unchecking always proceeds.
        if (check && seletiveCount > mParent.getPickerMaxSelectedNumber()) {
            showAlertDialog();
            return isSuccess;
        }
        int mimeTypeIdx = -1;
        int idIdx = -1;
        int localPosition = -1;
        if (null != localCursor && !localCursor.isClosed()) {
            mimeTypeIdx = localCursor.getColumnIndex("mimetype");
            idIdx = localCursor.getColumnIndex("_id");
            // The position is saved because the scan below moves the shared adapter cursor.
            localPosition = localCursor.getPosition();
            if (localCursor.moveToFirst()) {
                int size = localCursor.getCount();
                for (int index = 0; index < size; index++) {
                    if (localCursor.moveToPosition(index)) {
                        String mimetype = localCursor.getString(mimeTypeIdx);
                        if (!TextUtils.isEmpty(mimetype)) {
                            int dataId = localCursor.getInt(idIdx);
                            // A row is touched only when its mimetype equals the target, so a
                            // phone pass never changes email checks.
                            if ("vnd.android.cursor.item/phone_v2".equals(mimetype)
                                    && "vnd.android.cursor.item/phone_v2".equals(targetMimeType)) {
                                mFirstAdapter.putPhoneContactCheck(dataId, check);
                            } else if ("vnd.android.cursor.item/email_v2".equals(mimetype)
                                    && "vnd.android.cursor.item/email_v2".equals(targetMimeType)) {
                                mFirstAdapter.putMailContactCheck(dataId, check);
                            }
                        }
                    }
                }
            }
        }
        // Restore the cursor position the adapter had before the scan
        if (null != localCursor && !localCursor.isClosed())
            localCursor.moveToPosition(localPosition);
        // Redraws the visible rows so the new check states appear.
        listView.invalidateViews();
        isSuccess = true;
        return isSuccess;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops the menu item with id 4 from the menu built by the superclass.
        menu.removeItem(4);
    }

    @Override
    protected String getCurrentFragmentTag() {
        // setSpecialItemChecked passes this tag to the parent's cross-fragment count.
        return "CONTACT_PICKER";
    }
}
