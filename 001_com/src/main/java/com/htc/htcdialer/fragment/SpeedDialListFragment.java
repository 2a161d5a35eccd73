/*
 * Shows the speed-dial list. On every resume it queries the SpeedDial provider asynchronously,
 * copies the rows into SpeedDialEntry objects held by an ArrayAdapter, and may put a made-up
 * voicemail entry at location 1 in front of them. Tapping a row dials it or calls voicemail. The
 * context menu calls or clears an entry, and the add option picks a contact, then forwards the
 * result to an edit-speed-dial activity. The voicemail fields set in onResume are read by the
 * adapter when it rebuilds. Query completion fills the adapter and switches the empty view on or
 * off.
 */
package com.htc.htcdialer.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.provider.SpeedDial;
import com.htc.dialerservicelib.SimpleContactInfo;
import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;
import com.htc.htcdialer.fragment.base.BaseListFragment;
import com.htc.htcdialer.util.ContactsUtils;
import com.htc.htcdialer.util.DialUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.SpeedDialUtils;
import com.htc.htcdialer.util.SpeedDialUtils.SpeedDialEntry;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemSerialNumber;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeedDialListFragment extends BaseListFragment {

    private static final String TAG = "SpeedDialListFragment";
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    public static final int MAX_SERVICE_NUMBER = 1;
    public static final int REMAIN_MAX_NUMBER = 8;

    /**
     * Token shared by startQurty, cancelOperation and onQueryComplete, so only this query's
     * results are handled and a pending one can be cancelled.
     */
    private static final int TOKEN_QUERY = 1;

    /**
     * Context menu item ids, also passed as the order argument, so Call is listed before Delete.
     */
    private static final int CONTEXT_MENU_CALL = 1;
    private static final int CONTEXT_MENU_DELETE = 2;

    /**
     * Request code for the contact picker started by addSpeedDial and matched in onActivityResult.
     */
    private static final int RESULT_PICK = 1;

    /**
     * Members
     */
    private QueryHandler mQueryHandler;
    private SpeedDialItemListAdapter mAdapter;
    private HtcListView mListView;
    /**
     * Voicemail number, read only in onResume on non-dual-mode projects and compared with a tapped
     * row's number; in dual mode it keeps its initial null.
     */
    private String mVoicemail;
    /**
     * Decides, through displayVoiceMail, whether the adapter adds the voicemail row.
     */
    private boolean mHasVoicemail;
    private HtcEmptyView mHtcEmptyView;
    ActionBarExt mActionBar;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        final DialerApp app = DialerApp.getInstance();
        if(app != null) {
            // Paired with the unregister call in onDestroy.
            app.registerUiModeObserver(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBar = new ActionBarExt(getActivity(), getActivity().getActionBar());
        // Resources and configuration are checked before the action bar background is chosen by
        // orientation; onConfigurationChanged repeats the switch on rotation.
        if (getActivity().getResources() != null && getActivity().getResources().getConfiguration() != null) {
        	ResourceUtils.switchActionBarBackground(getActivity(),mActionBar,
        			getActivity().getResources().getConfiguration().orientation);
        }
        
        ActionBarContainer actionContainer = mActionBar.getCustomContainer();
        ActionBarText text = new ActionBarText(packageContext);
        text.setPrimaryText(getDialerString(R.string.htc_speed_dial));
        actionContainer.addCenterView(text);
        // initiate
        registerForContextMenu(getListView());

        // get list widget
        mListView = getListView();
        mListView.setFocusable(true);

        // get view related members
        mAdapter = new SpeedDialItemListAdapter(getActivity(),
                R.layout.common_htc_speed_dial_list_item);
        // The adapter stays empty until the first query completes in onQueryComplete.
        setListAdapter(mAdapter);

        // new query handler
        mQueryHandler = new QueryHandler(getActivity());
        mHtcEmptyView = (HtcEmptyView)findViewById(R.id.empty);
        String emptyString = getString(R.string.speed_dial_is_empty);
        // The empty view's visibility is decided later by onQueryComplete from the adapter count;
        // the text is uppercased when the locale calls for all caps.
        mHtcEmptyView.setText(DialerUtils.getIsInAllCapsLocale()? emptyString.toUpperCase() : emptyString);
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.main_htc_speed_dialer, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.onResumeWork();

        // Cancels a query that has not started yet before issuing a new one, so one resume does
        // not queue a second load.
        mQueryHandler.cancelOperation(TOKEN_QUERY);
        startQurty(mQueryHandler);

        final TelephonyManager telephonyManager = DialerUtils.getTelephonyManager();
        // AsyncQueryHandler delivers results on the thread that created it, so these fields are
        // set before onQueryComplete can run and read them.
        if (!DualModeUtil.isDualModeProject()) {
            mVoicemail = telephonyManager.getVoiceMailNumber();
            mHasVoicemail = !TextUtils.isEmpty(mVoicemail);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        super.onPauseWork();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final DialerApp app = DialerApp.getInstance();
        if(app != null) {
            app.unregisterUiModeObserver(getActivity());
        }
        unregisterForContextMenu(getListView());
        // Rebuilds the adapter from no rows; if mHasVoicemail is true, the voicemail row is still
        // added.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.speed_dial_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        final int ITEM_ID = item.getItemId();
        if (ITEM_ID == R.id.option_menu_item_add) {
            Log.i("ANALYTIC_htcDialer", "[SpeedDialListActivity]Add speed dial");
            addSpeedDial();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Any menu info that is not an AdapterContextMenuInfo ends the method without adding a
        // menu.
        final AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        if (mAdapter != null) {
            final int itemPos = info.position;
            final SpeedDialUtils.SpeedDialEntry entry = mAdapter.getItem(itemPos);
            if (entry != null && itemPos >= 0) {
                menu.setHeaderTitle(entry.name);
                menu.add(0, CONTEXT_MENU_CALL, CONTEXT_MENU_CALL, R.string.htc_speed_dial_call);
                // Customized entries, including the voicemail row (its isCustomized is true), only
                // get Call and never Delete.
                if (!entry.isCustomized) {
                    menu.add(0, CONTEXT_MENU_DELETE, CONTEXT_MENU_DELETE, R.string.htc_speed_dial_delete);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        final int itemPos = menuInfo.position;
        if (itemPos >= 0) {
            switch (item.getItemId()) {
                case CONTEXT_MENU_CALL:
                    dialOut(itemPos);
                    // After dialing, the fragment's view is torn down, as it is also after a list
                    // click and after the picker result.
                    onDestroyView();
                    return true;

                case CONTEXT_MENU_DELETE:
                    // delete reports true whenever the position is valid and the adapter exists,
                    // even when no entry is found at that position.
                    boolean result = delete(itemPos);
                    if (result) {
                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    @Override
    public void onListItemClick(HtcListView listView, View v, int position, long id) {
        // The number tag is set by bindView under R.id.data. The voicemail row carries mVoicemail,
        // so it goes to callVoiceMail instead of the per-entry dial logic.
        final String number = (String) v.getTag(R.id.data);
        if (TextUtils.equals(mVoicemail, number)) {
            callVoiceMail();
        } else {
            dialOut(position);
        }
        onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (android.app.Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case RESULT_PICK:
                    // A picked contact URI may get an account_type query parameter; when no
                    // account is found, the picker's URI is kept unchanged.
                    Uri uri = this.createUriForSIM(data);
                    if (null != uri) {
                        data.setData(uri);
                    }
                    // create speed dial from contact list
                    data.setAction("com.htc.contacts.action.EDIT_SPEED_DIAL");
                    DialerUtils.safeStartActivity(this, data);
                    onDestroyView();
                    break;
                default:
                    break;
            }
        }
    }

    private boolean delete(int itemPos) {
        boolean result = false;
        if (itemPos >= 0 && mAdapter != null) {
            result = true;

            // Deleting only nulls the link columns. The row stays at its location, but it no
            // longer matches the raw_contact_id/recordNumber filter of getWhereString, so the
            // requery drops it unless it has a customized name that is shown.
            final ContentValues value = new ContentValues();
            value.putNull("raw_contact_id");
            value.putNull("data_id");
            value.putNull("recordNumber");
            value.putNull("recordLocation");

            if (DualModeUtil.isDualModeProject()) {
                // Dual-mode projects also clear the stored account type.
                value.putNull("accountType");
            }

            final SpeedDialEntry entry = mAdapter.getItem(itemPos);
            if (entry != null) {
                final long id = entry._id;
                final long dataId = entry.data_id;

                // The update targets the row by _id, and the selection also requires the entry's
                // data_id.
                getContentResolver().update(
                        ContentUris.withAppendedId(SpeedDial.CONTENT_URI, id),
                        value,
                        "data_id=" + dataId, null);

                mQueryHandler.cancelOperation(TOKEN_QUERY);
                // Requeries so the list reflects the cleared row; the list is not edited locally.
                startQurty(mQueryHandler);
            }
        }
        return result;
    }

    private void callVoiceMail() {
        Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("voicemail", "",
                null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DialerUtils.safeStartActivity(this, intent);
    }

    private void addSpeedDial() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        final Uri uri = ContactsContract.Contacts.CONTENT_URI;
        intent.setData(uri);
        // Extra passed to the contact picker as is; the result comes back through onActivityResult
        // with RESULT_PICK.
        intent.putExtra("onlyPhone", true);
        DialerUtils.safeStartActivityForResult(this, intent, RESULT_PICK);
    }

    private Uri createUriForSIM(Intent data) {
        Uri uri = null;
        Uri originalUri = data.getData();
        if (originalUri != null) {
            // Only URIs with exactly four path segments are handled. The fourth is parsed as the
            // contact id, so segments ending in "42" look up _id=42.
            List<String> pathSegments = originalUri.getPathSegments();
            int size = pathSegments.size();
            if (4 == size) {
                long contactId = Long.parseLong(pathSegments.get(3));
                if (0L < contactId) {
                    Uri contactUri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
                    // Fills ACCOUNT_INFO.WHERE with the id in US locale, giving "_id=42" for id
                    // 42, so digits are not localized.
                    String where = String.format(Locale.US, ACCOUNT_INFO.WHERE, contactId);
                    Cursor cursor = this.getContentResolver().query(contactUri, ACCOUNT_INFO.COLUMNS, where, null, null);
                    if (null !=  cursor) {
                        if (cursor.moveToFirst()) {
                            String account = cursor.getString(ACCOUNT_INFO.COLUMN_ACCOUNT);
                            // Appends the account as "?account_type=<value>" to the original URI
                            // string; with no matching row, uri stays null.
                            String strUri = originalUri + "?account_type=" + account;
                            uri = Uri.parse(strUri);
                        }
                        cursor.close();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Returns true only when a voicemail number is known and no queried entry already holds
     * location 1. Example: entries at locations 2 and 5 give true and the voicemail row is added;
     * an entry at 1 gives false.
     */
    private boolean displayVoiceMail(ArrayList<SpeedDialEntry> cursor) {
        if (mHasVoicemail) {
            if (cursor != null) {
                for (int index = 0; index < cursor.size(); index++) {
                    SpeedDialEntry entry = cursor.get(index);
                    if (entry.location == 1) {
                        if (DialerApp.LOGGABLE) {
                            Log.d(TAG, "Entry (" + index + ") location is 1");
                        }
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private String getWhereString() {
        // With customized names shown, the result is "raw_contact_id IS NOT NULL OR recordNumber
        // IS NOT NULL  OR customized_name IS NOT NULL"; otherwise the last clause is absent.
        final StringBuilder builder = new StringBuilder();
        builder.append("raw_contact_id");
        builder.append(" IS NOT NULL ");
        builder.append("OR ");
        builder.append("recordNumber");
        builder.append(" IS NOT NULL ");
        if (SpeedDialUtils.isShowCustomized()) {
            builder.append(" OR customized_name IS NOT NULL");
        }
        return builder.toString();
    }

    private void startQurty(QueryHandler queryHandler) {
        if (queryHandler != null) {
            // Rows are sorted by location, so the list shows slots in order, and a voicemail row
            // added in front at location 1 keeps that order.
            queryHandler.startQuery(TOKEN_QUERY, null, SpeedDial.CONTENT_URI,
                    SpeedDialUtils.PROJECTION_MAP, getWhereString(), null, "location");
        }
    }

    private void dialOut(int position) {
        Intent intent = null;
        // Any moType other than 0 or 1 does nothing.
        int moType = DualModeUtil.moTypeFor2Slots(getBaseContext());
        // 0: call the number directly, 1: let the user edit the number before calling
        if(moType == 0) {
            if (mAdapter != null) {
                SpeedDialEntry entry = mAdapter.getItem(position);
                if (entry != null) {
                    String number = entry.number;
                    Uri uri = DialUtils.makeDialUri(number);
                    intent = new Intent("android.intent.action.CALL_PRIVILEGED", uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    SimpleContactInfo info = SpeedDialUtils.createContactInfo(entry, getContentResolver());
                    DialUtils.copyDialExtra2(intent, info);
                    // The preferred SIM slot is added after the contact info extras, on the
                    // finished intent.
                    intent = DualModeUtil.appendPreferedSlot(getBaseContext(), intent);
                }
            }

            if(intent != null) {
                DialUtils.callDirectly(intent);
            }

        } else if(moType == 1) {
            SpeedDialEntry entry = mAdapter.getItem(position);
            // Edit-before-call mode opens an editor with the entry's number instead of calling.
            intent = DialUtils.createEditBeforeCallIntent(entry.number);
            DialerUtils.safeStartActivity(this, intent);
        }

    }

    private final class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Results are ignored once the host is finishing or when the token or cursor does not
            // match; the cursor is still closed below.
            if (!isFinishing() && TOKEN_QUERY == token && cursor != null) {
                int count = cursor.getCount();
                // No rows means the adapter is rebuilt from nothing, leaving at most the voicemail
                // row.
                if (count == 0) {
                    mAdapter.changeCursor(null);
                    cursor.close();
                } else {
                    mAdapter.setLoading(false);
                    mAdapter.changeCursor(cursor);
                    // The adapter has already copied the rows into entries, so the cursor is not
                    // needed after changeCursor.
                    cursor.close();
                }

                if(mAdapter != null) {
                    // The count includes the voicemail row, so a known voicemail number alone
                    // hides the empty view.
                    if(mAdapter.getCount() > 0) {
                        mHtcEmptyView.setVisibility(View.GONE);
                    } else {
                        mHtcEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Projection, column index and selection template used by createUriForSIM to read a contact's
     * account type.
     */
    private static final class ACCOUNT_INFO {
        public static final String[] COLUMNS = {"ext_account_Type",};
        public static final int COLUMN_ACCOUNT = 0;
        public static final String WHERE = "_id=%d";
    }

    /**
     * An ArrayAdapter of entries whose getView inflates and binds rows itself, so the text view id
     * of 0 passed to the superclass is never used for binding.
     */
    private final class SpeedDialItemListAdapter extends ArrayAdapter<SpeedDialEntry> {
        private int mLayout;
        private LayoutInflater mInflater;
        private boolean mIsLoading;
        private Context mContext;

        public SpeedDialItemListAdapter(Context context, int layout) {
            super(context, layout, 0);

            mLayout  = layout;
            mContext = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(mLayout, parent, false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = newView(mContext, null, parent);
            }

            SpeedDialEntry entry = getItem(position);
            bindView(convertView, entry);
            return convertView;
        }

        public void bindView(View view, SpeedDialEntry entry) {
            if (view != null && entry != null) {
                int location = entry.location;
                String name = entry.name;
                int type = entry.type;
                String number = entry.number;
                updateContent(view, location, name, number, type);
                // This keyed tag is what onListItemClick reads to tell the voicemail row from
                // other rows.
                view.setTag(R.id.data, number);
            }
        }

        @Override
        public boolean isEmpty() {
            // While the loading flag is set, the adapter reports itself non-empty whatever it
            // holds.
            return mIsLoading ? false : super.isEmpty();
        }

        void setLoading(boolean loading) {
            mIsLoading = loading;
        }

        private void updateContent(View view, int location, String name, String number, int type) {
            HtcListItemSerialNumber numberLocation = (HtcListItemSerialNumber) view.findViewById(R.id.number);
            if (numberLocation != null) {
                numberLocation.setNumber(location);
            }

            HtcListItem2LineText nameAndNum = (HtcListItem2LineText) view.findViewById(R.id.text);
            if (nameAndNum != null) {
                final String newNumber = getNumberWithType(number, type);
                nameAndNum.setPrimaryText(name);
                nameAndNum.setSecondaryText(newNumber);
            }

            if (view != null) {
                // Also stores the number as the view's plain tag, apart from the R.id.data tag.
                view.setTag(number);
            }
        }

        private String getNumberWithType(String number, int type) {
            String result = number;
            // Negative types, such as the voicemail row's -1, show the bare number. Otherwise a
            // short type label "X" turns 5550100 into "X: 5550100", and an empty label leaves only
            // the number.
            if (type >= 0) {
                final StringBuilder builder = new StringBuilder();
                final String shortString = ContactsUtils.getPhoneNumberTypeShortString(
                        getBaseContext().getResources(), type);
                if (!TextUtils.isEmpty(shortString)) {
                    builder.append(shortString);
                    builder.append(": ");
                }
                builder.append(number);
                result = builder.toString();
            }
            return result;
        }

        public void changeCursor(Cursor cursor) {
            // Notification is off while clearing and adding, so observers get a single
            // notifyDataSetChanged at the end.
            setNotifyOnChange(false);
            clear();
            final ArrayList<SpeedDialEntry> contactList =
                    (ArrayList<SpeedDialEntry>) cursorToList(cursor);
            // The voicemail row is added first, ahead of the location-sorted entries.
            if (displayVoiceMail(contactList)) {
                add(getVoiceMailEntry());
            }
            if (cursor != null) {
                addAll(contactList);
            }
            notifyDataSetChanged();
        }

        /**
         * Builds the voicemail row: location 1, type -1 so no label is shown, and isCustomized
         * true so it cannot be deleted.
         */
        private SpeedDialEntry getVoiceMailEntry() {
            SpeedDialEntry entry = new SpeedDialEntry();
            entry.name = getString(R.string.voicemail);
            entry.number = mVoicemail;
            entry.location = 1;
            entry.type = -1;
            entry.isCustomized = true;
            return entry;
        }

        private List<SpeedDialEntry> cursorToList(Cursor cursor) {
            final ArrayList<SpeedDialEntry> entries = new ArrayList<SpeedDialEntry>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final SpeedDialEntry entry = new SpeedDialEntry();
                    // Fixed column positions that follow the order of
                    // SpeedDialUtils.PROJECTION_MAP: 0 _id, 1 location, 5 raw_contact_id, 6 record
                    // number, 7 data_id, 8 contact_id; the helper fills name, number and type.
                    entry._id = cursor.getLong(0);
                    entry.location = cursor.getInt(1);
                    SpeedDialUtils.getNameNumberTypeFromCursor(cursor, entry);
                    entry.raw_contact_id = cursor.getLong(5);
                    entry.data_id = cursor.getLong(7);
                    entry.record_number = cursor.getInt(6);
                    entry.contact_id = cursor.getLong(8);

                    // Customized entries are kept only while customized names are shown; all other
                    // entries are always kept.
                    if (entry.isCustomized) {
                        if (SpeedDialUtils.isShowCustomized()) {
                            entries.add(entry);
                        }
                    } else {
                        entries.add(entry);
                    }
                }
            }
            if(DialerApp.LOGGABLE) {
                Log.d(TAG, "cursorToList: Translate " + entries.size() + " items ");
            }
            return entries;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);    	  
    	if (newConfig != null) {
    		// Switches the action bar background again for the new orientation.
    		ResourceUtils.switchActionBarBackground(getActivity(), mActionBar, newConfig.orientation);
    	}
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false reports the search request as not handled.
        return false;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // Returns null and supplies no action mode of its own.
        return null;
    }
    
}
