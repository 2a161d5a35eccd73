/*
 * Presents a searchable contact list for picking one contact. Once the activity exists, it opens
 * the keyboard after a short delay and reads the ids to leave out from the launching intent.
 * getContactSelection then adds filters to the base query. A tap returns the chosen contact's URI
 * and shown name as the activity result, then finishes.
 */
package com.htc.contacts.avatar.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.htc.contacts.advanced.ImportSIMActivity;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.picker.AbsSearchListPickerBase;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

public class AvatarSearchFragment extends AbsSearchListPickerBase {
    private static final String TAG = "AvatarSearchFragment";
    private StringBuilder mExcludeList;
    private Handler mHandler = new Handler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Runs 100 ms later; if the input editor is absent by then, the keyboard is not opened.
        mHandler.postDelayed(new Runnable(){

            @Override
            public void run() {
                if(mInputEditor !=null)
                    mIMEUtils.launchIME(mInputEditor, canRequestFocus());

            }

        }, 100);
        Intent intent = getIntent();
        if(intent!=null) {
            // The ids become an SQL list, for example [3, 7] gives "(3,7)". A null or empty list
            // leaves mExcludeList null, so no exclusion clause is added.
            ArrayList<Integer> ids = intent.getIntegerArrayListExtra("EXCLUDE_ID");

            if(ids!=null&&ids.size()>0) {
                mExcludeList = new StringBuilder();
                mExcludeList.append("(");
                for (Integer i : ids) {
                    mExcludeList.append(i).append(',');
                }
                // The loop always leaves a trailing comma, which is trimmed before the closing
                // parenthesis.
                if (mExcludeList.charAt(mExcludeList.length() - 1) == ',') {
                    mExcludeList.deleteCharAt(mExcludeList.length() - 1);
                }
                mExcludeList.append(")");
            }

        }
        mIsExcludeSIM = true;
    }

    @Override
    public int getAllCounts() {
        return getCurrentCursorCount();
    }
    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        hideSoftKeyboard();
        try {
            // A positive id at a non-negative position counts as a pick; anything else cancels.
            // finishSelf runs in every case, even after an exception.
            if ((0 < id) && (position >= 0)) {
                String name = null;

                // The name comes from the row's cached primary text; rows tagged otherwise return
                // a null display_name.
                if (ContactsListFragment.ContactListItemCache.class.isInstance(v.getTag())) {
                    ContactsListFragment.ContactListItemCache cache = (ContactsListFragment.ContactListItemCache) v.getTag();
                    name = cache.mListItem2LineText.getPrimaryText();
                }
                getActivity().setResult(Activity.RESULT_OK, new Intent().setData(getSelectedUri(position))
                                            .putExtra("display_name", name));
            }
            else {
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
        }
        catch (Exception e) {
            Log.w(TAG, "onListItemClick e" + e);
        }
        finishSelf();
    }
    protected boolean isSupportSIMIdReture() {
        return false;
    }
    @Override
    protected int getSearchHintText() {
        return R.string.searchPeopleHint;
    }

    @Override
    protected String getCurrentFragmentTag() {
        return "CONTACT_SEARCH_PICKER";
    }
    @Override
    protected String getContactSelection() {
        String getSelection = super.getContactSelection();
        if (FeatureUtil.isFilterSIMContactNameEnabled()) {
            Intent intent = getIntent();
            if (intent == null) {
                return getSelection;
            }
            int account_mode = intent.getIntExtra("filter_account_mode", 0);
            boolean isImportSim = intent.getBooleanExtra("IS_FOR_IMPORT_SIM", false);
            // The SIM-name filter applies only when the feature is on, the account mode is 1 and
            // the intent is flagged for SIM import. An empty filter leaves the selection
            // unchanged.
            if (1 == account_mode && isImportSim) {
                    String filterSimNameString = ImportSIMActivity.getFilterSIMNameSelection();
                    if (TextUtils.isEmpty(filterSimNameString)) {
                        return getSelection;
                    }
                    // The filter is joined with AND unless the base selection is empty, in which
                    // case it stands alone.
                    getSelection = TextUtils.isEmpty(getSelection) ?
                                filterSimNameString :
                                    getSelection + " AND " + filterSimNameString;
                }
        }
        getSelection = appendExcludeReadOnlyContacts(getSelection, "contact_is_read_only");
        // Group entries are excluded when ICE contacts are supported and a maximum selection count
        // is set (anything but -1).
        if (FeatureUtil.isSupportICEContacts() && getPickerMaxSelectedNumber() != -1) {
            getSelection = getSelection + " AND ext_account_Type <> 'com.android.contacts.Groups' ";
        }
        if(mExcludeList!=null) {
            // With ids 3 and 7 this appends " AND _id NOT IN (3,7)".
            getSelection  = getSelection+" AND "+Contacts._ID+" NOT IN "+mExcludeList.toString();
        }
        return getSelection;
    }
}
