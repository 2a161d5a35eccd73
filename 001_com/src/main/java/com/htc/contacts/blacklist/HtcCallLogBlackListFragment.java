/*
 * Shows the blocked call log as one tab of the blacklist carousel, reusing the call history
 * browser with a different query URI, title and action bar. Its delete menu item opens
 * HtcDeleteBlockCallActivity for a result, and the returned list of selected IDs is deleted from
 * the call log on a background thread behind a progress dialog. Adding a blocked number to
 * contacts also goes through a result: the number is kept in mRemoveBlockNumber until the contact
 * editor returns, then a background thread blocks the contact and removes the separate number
 * entry. When voice party is supported, call rows are grouped by shouldGroup.
 */
package com.htc.contacts.blacklist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.fragment.BrowseCallHistoryFragment;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.phonecontacts.HEPOnly.BlacklistUtils;

import java.util.ArrayList;

public class HtcCallLogBlackListFragment extends BrowseCallHistoryFragment implements
        View.OnCreateContextMenuListener {

    private static final String TAG = "HtcCallLogBlackListFragment";

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Request code for the delete screen; onActivityResult checks for the same value, 2.
     */
    private static final int REMOVE_BLOCK_CALL = 2;
    final static int ADD_NUMBER_TO_CONTACT = 3844;
    /**
     * Number whose contact is being created. addToContact sets it and the result handler reads it,
     * so only the most recent request is remembered.
     */
    private String mRemoveBlockNumber = null;

    private static final int COMMON_MENU_BASE = 2757;
    private static final int MENU_ITEM_DELETE = COMMON_MENU_BASE + 1;

    private HtcProgressDialog mProgressDialog;

    static final Uri BLACK_NUMBER_URI = BlacklistUtil.BALCKLIST.BLOCK_NUMBER_CONTENT_URI;

    boolean mIsEnableBackArrow = true;

    /**
     * Besides returning the URI, this turns on call grouping and turns off date separators
     * whenever voice party is supported.
     */
    @Override
    protected Uri getQueryUri() {
        if (FeatureUtil.isSupportVoiceParty()) {
            setCallLogGrouping(true);
            setEnableDateSeparator(false);
        }
        return BlacklistUtil.BALCKLIST.BLOCK_CALL_LOG_CONTENT_URI;
    }

    @Override
    protected int getTitleStringResource() {
        return R.string.block_recent_call;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, MENU_ITEM_DELETE, 0, R.string.htc_menu_delete_block_calls);
    }

    /**
     * menu.getItem(0) relies on the delete entry being the first item, which holds because
     * onCreateOptionsMenu adds only that one and does not call super; the entry is shown only when
     * the list has at least one row.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem deleteItem = menu.getItem(0);
        if (mBaseListAdapter != null && mBaseListAdapter.getCount() > 0) {
            deleteItem.setVisible(true);
        } else {
            deleteItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_DELETE:
                Log.i("ANALYTIC_HtcContacts", "[HtcCallLogBlackListActivity]Delete blocked calls");
                deleteBlockCalls();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The started activity returns its selection in the SELECTED_ID extra, which onActivityResult
     * handles under request code 2.
     */
    private void deleteBlockCalls() {
        Intent intent = new Intent(mAppContext, HtcDeleteBlockCallActivity.class);
        intent.setAction("com.htc.contacts.DELETE_BLOCK_CALL");
        startActivityForResult(intent, REMOVE_BLOCK_CALL);
    }

    /**
     * Marks the new contact for voicemail and remembers the number, so the result handler can
     * block the contact and drop the separate number entry.
     */
    @Override
    protected void addToContact(String name, String number) {
        Intent intent = ContactsUtils.getAddToContactIntent(number, 1);
        intent.putExtra("send_to_voicemail", true);
        mRemoveBlockNumber = number;
        startActivityForResult(intent, ADD_NUMBER_TO_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Without an attached activity the result is dropped, including any pending contact-block
        // step.
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        final Context context = act.getApplication();
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            if (DEBUG) {
                Log.d(TAG, "--------AT REMOVE_BLOCK_CALL");
            }
            Bundle extras = resultIntent.getExtras();
            if (extras != null) {
                final ArrayList<Integer> id = extras
                        .getIntegerArrayList("SELECTED_ID");
                // Example: three selected IDs give a progress bar with max 3 that advances by one
                // per deleted row and is dismissed after the third.
                final int total_number = id == null ? 0 : id.size();
                if (DEBUG) {
                    Log.d(TAG, "Delete contacts number: " + total_number);
                }
                if (total_number > 0) {
                    mProgressDialog = new HtcProgressDialog(act);
                    mProgressDialog.setTitle(R.string.htc_deleting_contacts_title);
                    mProgressDialog.setMessage(getString(R.string.htc_deleting_contacts_message));
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setProgress(0);
                    mProgressDialog.setMax(total_number);
                    mProgressDialog.show();
                    manageDialog(mProgressDialog);
                    // Deletion runs off the UI thread, with one content resolver delete per ID,
                    // each removing a row from CallLog.Calls by its ID.
                    Thread delThread = new Thread() {
                        @Override
                        public void run() {
                            for (int i = 0; i < total_number; i++) {
                                doDeleteCallLog(context, id.get(i), true);
                                mProgressDialog.incrementProgressBy(1);
                            }
                            mProgressDialog.dismiss();
                        }
                    };
                    delThread.start();
                }
            }
        }

        // A cancelled result passes a null URI so the number is looked up instead. A successful
        // result with no URI, or with an ID of 0 or less, does nothing.
        if (requestCode == ADD_NUMBER_TO_CONTACT) {
            if (resultCode == Activity.RESULT_OK && resultIntent != null) {
                Uri uri = resultIntent.getData();
                if (uri != null && ContentUris.parseId(uri) > 0) {
                    addContactToBlockAndRemoveOldNumber(act, uri, mRemoveBlockNumber);
                }
            } else {
                addContactToBlockAndRemoveOldNumber(act, null, mRemoveBlockNumber);
            }
        }

    }

    /**
     * Returns at once for a null context or an empty number; otherwise the work runs on a new
     * thread.
     */
    private void addContactToBlockAndRemoveOldNumber(final Context context,
            final Uri contact_uri, final String blockNumber) {
        if (context == null || TextUtils.isEmpty(blockNumber)) {
            return;
        }
        Thread task = new Thread() {
            @Override
            public void run() {
                Uri uri = contact_uri;
                // Without a contact URI, the number is looked up through the phone
                // lookup_number_equal path and the contact ID is taken from the first matching row
                // only. If nothing matches, id stays 0 and the method stops.
                if (uri == null) {
                    long id = 0;
                    Uri fuzzLookupContactUri = Uri.withAppendedPath(Uri.withAppendedPath(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "lookup_number_equal"),
                            Uri.encode(blockNumber));
                    Cursor c = context.getContentResolver().query(fuzzLookupContactUri,
                            new String[] {
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            }, null, null, null);
                    if (c != null) {
                        if (c.moveToNext()) {
                            id = c.getLong(0);
                        }
                        c.close();
                    }
                    if (id <= 0) {
                        return;
                    }
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                }
                // The contact is blocked before the standalone number entry is removed. If
                // modifyBlockContact throws, removeBlackNumber is skipped, and the exception is
                // only logged.
                try {
                    BlacklistUtils.modifyBlockContact(context, uri, true, false, true);
                    BlacklistUtils.removeBlackNumber(context, blockNumber, true);
                } catch (HDKLib0Util.HDKException e) {
                    Log.d(TAG, "add contact got HDKException:" + e);
                }
            }
        };
        task.start();
    }

    /**
     * Builds the row URI from the ID and deletes that single call log row.
     */
    private void doDeleteCallLog(Context context, int id, boolean fromPeople) {
        Uri uri = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
        // Delete 1 row from call_log.
        context.getContentResolver().delete(uri, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each time the tab becomes visible, the base fragment is told it is showing blocked calls.
     */
    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();
        super.isFromBlockCallView(true);
    }

    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();

    }

    @Override
    protected void setActionBar() {
        enableActionBar(true);
        setGenericActionBar(getTitleStringResource(), mIsEnableBackArrow);
    }

    /**
     * The action bar is enabled before the view exists, and the layout is inflated with no parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        enableActionBar(true);
        return inflater.inflate(getSetupContentViewId(), null);
    }

    /**
     * Adds the SIM extra dial number columns to the projection only when that feature is enabled.
     */
    protected String[] getQueryProjection() {
        return Constants.isSIMExtraDialNumberEnabled ? CALL_LOG_PROJECTION_WITH_SDN
                : CALL_LOG_PROJECTION;
    }

    /**
     * Passes the base filter through unchanged.
     */
    @Override
    protected String getSelection(String where) {
        return where;
    }

    /**
     * Returns true only when voice party is supported, both rows have type 1000 and their dates
     * are equal. For example, two type-1000 rows with the same date group together, while a change
     * in date or type splits them. Type-1000 rows are also recorded through addToConCallArray; the
     * current row is recorded only if its date is not yet a key in mConCallInfoMap.
     */
    @Override 
    protected boolean shouldGroup(String number, int type, String sim, long date, ConCallInfo info, 
    		String lastNumber, int lastType, String lastSim, long lastDate, ConCallInfo lastInfo){
        if(FeatureUtil.isSupportVoiceParty() && 1000 == type && !mConCallInfoMap.containsKey(date))
            addToConCallArray(date, sim, info);
        if(FeatureUtil.isSupportVoiceParty() && 1000 == lastType)
            addToConCallArray(lastDate, lastSim, lastInfo);
        return !FeatureUtil.isSupportVoiceParty() || (date != lastDate || 1000 != type || 1000 != lastType) ? false : true;
    }
}
