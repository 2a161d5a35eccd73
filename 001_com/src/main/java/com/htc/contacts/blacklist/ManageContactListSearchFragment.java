/*
 * Adapts the contact search picker to the blacklist. It fixes the mode flags, queries the
 * blacklist candidate URI instead of the parent's, and uses the same contact selection for the
 * initial asynchronous query and for the synchronous filter query.
 */
package com.htc.contacts.blacklist;

import android.database.Cursor;
import android.net.Uri;

import com.htc.contacts.picker.ContactListSearchFragment;
import com.htc.contacts.util.BlacklistUtil;

public class ManageContactListSearchFragment extends ContactListSearchFragment {

    @Override
    protected boolean checkMode() {
        // Sets the mode, asks for SIM information and limits the list to contacts with phones,
        // then returns false.
        mMode = -917503877;
        mIsObtainSIMInfo = true;
        mDisplayOnlyPhones = true;
        return false;
    }

    @Override
    protected Uri getUriToQuery() {
        return BlacklistUtil.BALCKLIST.BLACKLIST_CANDIDATE_CONTENT_URI;
    }

    /**
     * @see com.htc.contacts.picker.ContactListSearchFragment#startQuery()
     */
    @Override
    protected void startQuery() {
        final Uri uri = getUriToQuery();
        final String selection = getContactSelection();
        // A null URI skips the query entirely; 1010 is the token the query handler gets back with
        // the result.
        if (uri != null) {
            mQueryHandler.startQuery(1010, null, uri, null, selection, null, null);
        }
    }

    @Override
    protected Cursor doFilter(String filter) {
        Cursor cursor = null;
        // Without an attached activity there is no content resolver, so null is returned. Checked
        // items are cleared before each filter so choices from the previous results are not kept.
        if (isAdded()) {
            mList.clearChoices();
            final String contactSelection = getContactSelection();
            final Uri uri = getDoFilterUri(filter);
            cursor = getActivity().getContentResolver().query(uri, null, contactSelection, null, null);
        }
        return cursor;
    }

    @Override
    protected boolean isSupportSIMIdReture() {
        // Follows the flag that checkMode sets to true.
        return mIsObtainSIMInfo;
    }
}
