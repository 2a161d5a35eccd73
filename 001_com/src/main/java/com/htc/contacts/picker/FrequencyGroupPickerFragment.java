/*
 * Shows contact phone or email data limited to frequently used contacts, in one of two modes that
 * onActivityCreated picks from the launching intent's action. In frequency-picker mode it queries
 * with a frequency parameter, turns off company directory and import support, and disables two
 * menu items. Otherwise it adds a header row that starts this same action for result. When that
 * returns, it marks the returned phone and mail ids as checked in mFirstAdapter and asks the
 * parent to collect data again.
 */
package com.htc.contacts.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.htc.contacts.picker.widget.AbsPickerAdapter;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

/**
 * FrequencyGroupPickerFragment is shared by following two cases:
 *
 * Case 1: FrequencyPicker of Compose Message
 *         For Frequency Picker, use FrequentMessagingPicker action and only include the collected frequency-
 *         base contact list without the "Frequency Group" button item.
 *
 * Case 2: Frequency Group of ContactPicker
 *         include a "Freqency Group" button item and use frequent contact list data.
 */
public class FrequencyGroupPickerFragment extends ContactPhoneEmailDataPickerFragment {
    private static final String TAG = "FrequencyGroupPicker";

    /**
     * If enable, load frequency-based data without "Frequency Group" item.
     * Otherwise, load frequency-based data with "Frequency Group" button
     */

    private boolean mFrequencyPickerEnable = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only this exact action turns on picker mode. A null or different action keeps header
        // mode.
        if (action != null && action.equals("com.htc.contacts.action.FREQUENCY_MESSAGE_PICKER")) {
            mFrequencyPickerEnable = true;
            mIsEnableCompanyDirectorySupport = false;
            mIsSupportFrequencyContactImport = false;
        }

        HtcListView listView = this.getListView();
        // The header is added only in header mode, where it takes position 0; onListItemClick
        // relies on that.
        if (!mFrequencyPickerEnable) {
            final View fgView = obtainFrequencyGroupButton(listView);
            listView.addHeaderView(fgView);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int getEmptyStringResource() {
        return super.getEmptyStringResource();
    }

    @Override
    protected Uri getQueryUri() {
        // The first data kind always uses the all-mail URI. The other two kinds use the
        // all-message URI when showEmail is set and the all-phone URI otherwise. Any other kind
        // gives null.
        return (251658241 == mlist_data_kind)
                ? Uri.parse("content://com.android.contacts/contacts/allmail")
                : (((251658242 == mlist_data_kind) && showEmail) //consider the EmailMode as "use contact with email address for message"
                ? Uri.parse("content://com.android.contacts/contacts/allmessage")
                : ((251658242 == mlist_data_kind) && (!showEmail)
                ? Uri.parse("content://com.android.contacts/contacts/allphone")
                : (((251658243 == mlist_data_kind) && showEmail) //consider the EmailMode as "use contact with email address for message"
                ? Uri.parse("content://com.android.contacts/contacts/allmessage")
                : ((251658243 == mlist_data_kind) && (!showEmail)
                ? Uri.parse("content://com.android.contacts/contacts/allphone")
                : null))));
    }

    @Override
    protected String getFilterText() {
        return super.getFilterText();
    }

    @Override
    protected void startQuery() {
        //add frequency query parameter for the frequency picker
        if (mFrequencyPickerEnable) {
            // Picker mode skips the parent's query: it clears filter mode, cancels pending tokens
            // 0 and 1, and starts token 0 with frequency=true. A null URI starts nothing.
            mFilterMode = false;

            mQueryHandler.cancelOperation(0);
            mQueryHandler.cancelOperation(1);

            AbsPickerBase.QueryCookie cookie = new AbsPickerBase.QueryCookie();
            Uri queryuri = getQueryUri();
            // The data kind goes into the cookie passed to the query handler along with the query.
            cookie.queryMode = mlist_data_kind;
            if (queryuri != null) {
                queryuri = queryuri.buildUpon().appendQueryParameter("frequency", "true").build();
                mQueryHandler.startQuery(0,
                        cookie, queryuri,
                        PEOPLE_PHONES_MAILS_PROJECTION, null, null, null);
            }
        } else {
            super.startQuery();
        }
    }

    @Override
    protected void changeCursorProcess(Cursor cursor) {
        super.changeCursorProcess(cursor);
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        if (null == mParent)
            return;

        if (DEBUG) {
            Log.v(TAG, "onListItemClick: position: " + position + " id: " + id);
        }
        // Picker mode has no header, so every position is a data row. In header mode, position 0
        // is the header.
        if (mFrequencyPickerEnable || (position != 0)) {
            super.onListItemClick(l, v, position, id);
        } else {
            //0 is the header view
            handleFreqiencyGroupButtonClick();
        }
    }

    @Override
    public Cursor doFilter(String filter) {
        Cursor cursor = null;
        Uri queryuri = getQueryUri();
        final String[] projection = PEOPLE_PHONES_MAILS_PROJECTION;

        // The filter is added as a path segment only when it is not empty. The frequency parameter
        // is added in both modes.
        if ((null != queryuri) && (!TextUtils.isEmpty(filter))) {
            queryuri = queryuri.buildUpon().appendPath(filter).build();
        }

        if (null != queryuri) {
            queryuri = queryuri.buildUpon().appendQueryParameter("frequency", "true").build();
        }

        // The query runs synchronously on the calling thread, and the cursor goes straight back to
        // the caller.
        cursor = getActivity().getApplication().getContentResolver().query(queryuri, projection, null,
                null, null);

        return cursor;
    }

    @Override
    protected void doOnQueryComplete(final int token, Object cookie,
            Cursor cursor) {
        super.doOnQueryComplete(token, cookie, cursor);
    }

    private void handleFreqiencyGroupButtonClick() {
        Intent selectIntent = this.getIntent();
        String gottenType = selectIntent.getType();

        // Starts the same action that turns on picker mode, with this intent's MIME type so the
        // same data kind is picked. A screen hosting this fragment would therefore open in picker
        // mode.
        Intent frequencyGroupMsgIntetn = new Intent("com.htc.contacts.action.FREQUENCY_MESSAGE_PICKER");
        frequencyGroupMsgIntetn.setType(gottenType);
        // 4099 is the frequency group request code
        this.startActivityForResult(frequencyGroupMsgIntetn, 4099);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 4099:
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    // Each returned id is marked checked, missing lists are skipped, and the
                    // parent then collects data again.
                    ArrayList<Integer> temp = data.getIntegerArrayListExtra("phone_pickmId");
                    ArrayList<Integer> mailPickedIds = data.getIntegerArrayListExtra("mail_pickmId");
                    if (null != mailPickedIds) {
                        for (Integer i : mailPickedIds) {
                            mFirstAdapter.putMailContactCheck(i, true);
                        }
                    }
                    if (null != temp) {
                        for (Integer i : temp) {
                            mFirstAdapter.putPhoneContactCheck(i, true);
                        }
                    }
                    mParent.collectDataThread();
                }
            }
            break;
        default:
            break;
        }
        // Every result, including 4099, is also passed to super.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View obtainFrequencyGroupButton(HtcListView listView) {
        // Builds the header from the frequent_group string. Its own click listener and a
        // position-0 row click both lead to handleFreqiencyGroupButtonClick.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final int resId = R.string.frequent_group;
        final boolean noMargin = false;
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFreqiencyGroupButtonClick();
            }
        };
        View freqView = ContactsUtils.getComposeNewItemView(inflater, listView, resId, 0, noMargin, listener);
        AbsPickerAdapter.ListItemTagData tagData = new AbsPickerAdapter.ListItemTagData(true, true);
        freqView.setTag(tagData);
        return freqView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // In picker mode the menu items with ids 4 and 5 are disabled after the parent has
        // prepared the menu.
        if (mFrequencyPickerEnable) {
            MenuItem item = menu.findItem(4);
            item.setEnabled(false);
            final MenuItem shortcut = menu.findItem(5);
            shortcut.setEnabled(false);
        }
    }

    @Override
    protected String getCurrentFragmentTag() {
        // Uses the same tag as the contact picker rather than a tag of its own.
        return "CONTACT_PICKER";
    }
}
