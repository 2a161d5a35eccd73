/*
 * Lets the user list, add, delete and choose a default IP-dial number stored in the contacts
 * provider's ip_dial table. The launching intent's action sets the mode: VIEW shows the list and
 * an options menu, DELETE turns on multi-select with a save/cancel footer, and EDIT pre-checks the
 * row whose state is enabled. All reads and writes go through QueryHandler, an AsyncQueryHandler
 * that uses one token; onResume starts the query and onQueryComplete passes the cursor to
 * ListItemAdapter for binding. The add dialog is built once in onCreate, and its OK button calls
 * insert. Static flags are shared with other callers through isEnabled, updateState and
 * onCustomizationChanged.
 */
package com.htc.htcdialer;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;

import com.htc.contacts.app.BaseListActivity;
import com.htc.htcdialer.customization.CustomizationUtility;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRadioButton;

import java.util.ArrayList;

public class HtcIpDialActivity extends BaseListActivity implements View.OnClickListener,CustomizationUtility.ICustomizationChange {

    /**
     * Read once at class load from the dialer customization reader under "supportIpDial",
     * defaulting to false; it also seeds mIsEnabled.
     */
    public static final boolean SUPPORT_IP_DIAL = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportIpDial", false);
    /**
     * Static, so every instance and every static caller sees the same flag; updateState and
     * onCustomizationChanged change it.
     */
    private static boolean mIsEnabled = SUPPORT_IP_DIAL;
    /**
     * When true, rows carry a state: insert writes STATE as unknown, update writes the given
     * state, bindView reads it, and the VIEW menu gains a settings item.
     */
    public static boolean sSupportSetting = false;
    /**
     * True only when the project is dual-mode and the customization key is also set.
     */
    public static final boolean SUPPORT_SEPARATED_IP_DIAL_BY_SIM = DualModeUtil.isDualModeProject() && DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportSeparatedIpDialBySim", false);
    private HtcAlertDialog mDialog;
    private ListItemAdapter mAdapter;
    private EditText mNumberEdit;
    protected HtcListView mList;
    private QueryHandler mQueryHandler;
    ActionBarExt mActionBar;

    /**
     * One token serves query, insert, update and delete, so the cancelOperation in query() also
     * drops any write with this token that has not started yet.
     */
    private static final int QUERY_TOKEN = 1;
    /**
     * Also used as the group id and order (0) for every options menu item.
     */
    private static final int OPTION_MENU_ITEM_UNKNOWN = 0;

    private static final int OPTION_MENU_ITEM_DELETE = 1;
    private static final int OPTION_MENU_ITEM_SET_DEFAULT = 2;
    private static final int OPTION_MENU_ITEM_ADD = 3;
	/**
	 * The GSM or CDMA row currently selected in the add dialog; it is assigned only in
	 * initDialog's dual-mode branch.
	 */
	private CheckedTextView mCheckedView;

    /**
     * Replaced by the intent's action in onCreate; a null action matches none of the three modes.
     */
    private String mAction = Intent.ACTION_VIEW;
    /**
     * In EDIT mode, holds the first enabled number seen by bindView; saving demotes it before the
     * new choice is enabled.
     */
    private String mDefaultNumber = "";
    /**
     * Set once a query cursor exposes phone_type, so insert writes a phone type only after the
     * provider has shown that it has the column.
     */
    private boolean mHasPhoneTypeColumn = false;

    public final static String ABSENT_IP_DIAL_NUMBER = "AbsentIpDialNumber";
    public final static String ABSENT_GSM_IP_DIAL_NUMBER = "AbsentGsmIpDialNumber";
    public final static String ABSENT_CDMA_IP_DIAL_NUMBER = "AbsentCdmaIpDialNumber";
    public final static String GSM_OPERATOR_CODE = "GsmBandsOperatorCode";
    public final static String CDMA_OPERATOR_CODE = "CdmaBandsOperatorCode";
    public final static String NORMAL_OPERATOR_CODE = "NormalOperatorCode";
    public final static String GENERIC_IP_DIAL = "GenericIpDial";
    
    public final static boolean CALL_OUT_DIRECTLY = false;

    /**
     * Values stored in the STATE column and also read from the bundle in updateState.
     */
    public final static int IP_DIAL_STATE_UNKNOWN = 0;
    public final static int IP_DIAL_STATE_ENABLED = 1;
    public final static int IP_DIAL_STATE_DISABLED = 2;

    /**
     * URI and MIME types for the ip_dial directory under the contacts authority.
     */
    public final static class IpDial implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.android.contacts/" + IpDial.CONTENT_DIRECTORY);
        public static final String CONTENT_DIRECTORY = "ip_dial";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/contact_ip_dial";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/contact_ip_dial";
    }

    /**
     * Column names used in selections, ContentValues and cursor lookups.
     */
    public interface IpDialColumns {
        public static final String ID = "_id";
        public static final String NUMBER = "number";
        public static final String STATE = "state";
        public static final String PHONE_TYPE = "phone_type";
    }

    /**
     * Returns the in-memory flag only; it does not read shared preferences.
     */
    public static boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * A null bundle or state 0 leaves everything unchanged (0 is also what getInt returns when the
     * key is absent). Any other value is persisted and also stored in the static flag. For
     * example, value 2 stores false in "ip_dial" and returns false. The current flag is returned
     * in every case.
     */
    public static boolean updateState(Context context, Bundle data) {
        if (data != null) {
            switch (data.getInt("IP_DIAL_SHARED_PREFERENCES")) {
            case IP_DIAL_STATE_UNKNOWN:
                break;
            default:
                // Any known state other than enabled turns IP dial off
                boolean isEnabled = data.getInt("IP_DIAL_SHARED_PREFERENCES") == IP_DIAL_STATE_ENABLED;
                SharedPreferences sp = context.getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("ip_dial", isEnabled);
                // apply writes to disk asynchronously, but the new value is visible in memory at
                // once.
                editor.apply();
                mIsEnabled = isEnabled;
                break;
            }
        }
        return mIsEnabled;
    }

    @Override
    public void onClick(View v) {
        // The title button id is resolved at runtime from the "com.htc" package, because it is not
        // part of this app's R class.
        int title_1_button_right_2 = getResources().getIdentifier("title_1_button_right_2", "id", "com.htc");
        int id = v.getId();
        if (id == title_1_button_right_2) {
            handleAddNumber();
        }
        if (id == R.id.add_new) {
            handleAddNumber();
        } else if (id == R.id.save_button) {
            // DELETE mode collects the numbers of all checked rows first and then deletes each one
            // by number.
            if (TextUtils.equals(mAction, Intent.ACTION_DELETE)) {
                ArrayList<String> list = new ArrayList<String>();
                SparseBooleanArray checkedItems = mList.getCheckedItemPositions();
                // The array can hold false entries for rows that were unchecked, which is why each
                // value is tested.
                for (int i = 0; i < checkedItems.size(); i++) {
                    int position = checkedItems.keyAt(i);
                    boolean value = checkedItems.get(position);
                    if (value) {
                        mList.getItemAtPosition(position);
                        // The item returned is the adapter's cursor moved to that row, so the
                        // number must be read before the next position is looked up.
                        Cursor cursor = (Cursor) mList.getItemAtPosition(position);
                        list.add(cursor.getString(cursor.getColumnIndex(IpDialColumns.NUMBER)));
                    }

                }
                // Deletes are asynchronous; finish() does not wait for them.
                applyBatchDelete(list);

            } else if (TextUtils.equals(mAction, Intent.ACTION_EDIT)) {
                // EDIT mode demotes the old default to unknown and then marks the chosen row
                // enabled; both updates are queued in that order on the same handler.
                int position = mList.getCheckedItemPosition();
                Cursor cursor = (Cursor) mList.getItemAtPosition(position);
                String newNumber =cursor.getString(cursor.getColumnIndex(IpDialColumns.NUMBER));
                update(mDefaultNumber, IP_DIAL_STATE_UNKNOWN);
                update(newNumber, IP_DIAL_STATE_ENABLED);
            }
            // Both the DELETE and EDIT save paths close the screen after queuing their writes.
            finish();
        } else if (id == R.id.cancel_button) {
            finish();
        } else if ((id == R.id.phone_type_gsm || id == R.id.phone_type_cdma)&& mCheckedView.view.getId()!= id) {    
            mCheckedView.radioButton.setChecked(false);
            mCheckedView = (CheckedTextView) v.getTag();
            mCheckedView.radioButton.setChecked(true);
        }

    }

    /**
     * Each number becomes its own asynchronous delete.
     */
    private void applyBatchDelete(ArrayList<String> target) {

        for (String str : target) {
            delete(str);
        }
    }

    /**
     * Removes every row whose number equals the target, including duplicates.
     */
    private void delete(String target) {
        String[] whereArgs = {target};
        mQueryHandler.startDelete(QUERY_TOKEN, null, IpDial.CONTENT_URI, IpDialColumns.NUMBER + " = ?", whereArgs);
    }

    /**
     * The dialog is built only once, so the previous input is cleared before it is shown again.
     */
    private void handleAddNumber() {
        mNumberEdit.setText("");
        mDialog.show();
        mNumberEdit.requestFocus();
    }

    /**
     * The phone-type group is shown only on dual-mode (DD) projects, and GSM starts out checked.
     */
    private void initDialog() {
        final View dlgView = LayoutInflater.from(getBaseContext()).inflate(R.layout.common_ip_dial_dlg, null);

        mNumberEdit = (EditText)dlgView.findViewById(R.id.input);
        if (DualModeUtil.isDDProject()) {
            ViewGroup phoneTypeGroup = (ViewGroup)dlgView.findViewById(R.id.phone_type_group);
            if (phoneTypeGroup!=null) {
                phoneTypeGroup.setVisibility(View.VISIBLE);
                // Each wrapper tags its row with itself, which is how onClick gets it back.
                CheckedTextView gsm = new CheckedTextView(phoneTypeGroup.findViewById(R.id.phone_type_gsm));
                CheckedTextView cdma = new CheckedTextView(phoneTypeGroup.findViewById(R.id.phone_type_cdma));
                gsm.text2Line.setPrimaryText(R.string.gsm);
                gsm.text2Line.setSecondaryTextVisibility(View.GONE);
                gsm.view.setOnClickListener(this);
                // 1 means GSM and 2 means CDMA, matching the (G) and (C) suffixes added in
                // bindView.
                gsm.phoneType = 1;
                
                cdma.text2Line.setPrimaryText(R.string.cdma);
                cdma.text2Line.setSecondaryTextVisibility(View.GONE);
                cdma.view.setOnClickListener(this);
                cdma.phoneType = 2;
                gsm.radioButton.setChecked(true);
                mCheckedView = gsm;
            }
        }

        // The negative button has no listener and just dismisses. The positive button trims the
        // input, so "  123 " is inserted as "123", and blank input inserts nothing.
        mDialog = new HtcAlertDialog.Builder(this).setTitle(R.string.htc_add_ip_dial_dialog_title).setView(dlgView)
                .setNegativeButton(R.string.cancelButtonText, null).setPositiveButton(R.string.okButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Editable text = mNumberEdit.getText();

                        if (null != text) {
                            String number = text.toString().trim();
                            if (!TextUtils.isEmpty(number)) {
                                // Non-DD projects always insert phone type 0.
                                int phoneType = 0;
                                if (DualModeUtil.isDDProject()) {
                                    phoneType = mCheckedView.phoneType;
                                }
                                insert(number,phoneType);
                            }
                        }
                    }
                }).setCancelable(true).create();
    }

    /**
     * phone_type is written only on DD projects after a query has confirmed the column; STATE
     * starts as unknown when settings are supported.
     */
    private void insert(String target,int phoneType) {
        ContentValues values = new ContentValues();
        values.put(IpDialColumns.NUMBER, target);
        if(DualModeUtil.isDDProject() && mHasPhoneTypeColumn){
            values.put(IpDialColumns.PHONE_TYPE, phoneType);
        }
        if (sSupportSetting) {
            values.put(IpDialColumns.STATE, IP_DIAL_STATE_UNKNOWN);
        }
        // The outcome is reported in QueryHandler.onInsertComplete.
        mQueryHandler.startInsert(QUERY_TOKEN, null, IpDial.CONTENT_URI, values);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme style and the window feature must be applied before setContentView; requesting
        // a feature after the content is set throws.
        getTheme().applyStyle(R.style.HTCSkin, true);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.main_htc_ip_dialer);
        mActionBar = new ActionBarExt(this, getActionBar());

        if (getResources() != null && getResources().getConfiguration() != null) {
            ResourceUtils.switchActionBarBackground(this, mActionBar, getResources().getConfiguration().orientation);
        }
        ActionBarContainer actionContainer = mActionBar.getCustomContainer();
        ActionBarText text = new ActionBarText(this);
        text.setPrimaryText(R.string.htc_ip_dial);
        actionContainer.addCenterView(text);

        // This action drives the menu, the footer, the choice mode and the binding behaviour for
        // the rest of the activity's life.
        mAction = getIntent().getAction();
        getResources();

        mList = getListView();
        HtcFooterButton saveButton = (HtcFooterButton) findViewById(R.id.save_button);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(this);
        HtcFooterButton cancelButton = (HtcFooterButton) findViewById(R.id.cancel_button);
        cancelButton.setText(R.string.dialog_button_cancel);
        cancelButton.setOnClickListener(this);
        int resource = R.layout.common_htc_ip_dial_list_item;
        // DELETE mode shows the save/cancel footer and lets the list hold several checked rows.
        if (TextUtils.equals(mAction, Intent.ACTION_DELETE)) {
            (findViewById(R.id.save_cancel_footer)).setVisibility(View.VISIBLE);
            mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        // Starts with no cursor; it is filled when the query from onResume completes.
        mAdapter = new ListItemAdapter(this, resource, null);
        // Must exist before onResume calls query().
        mQueryHandler = new QueryHandler(this);
        initDialog();
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Menu items exist only in VIEW mode; their ids are dispatched in onOptionsItemSelected.
        if (TextUtils.equals(mAction, Intent.ACTION_VIEW)) {
            menu.add(OPTION_MENU_ITEM_UNKNOWN, OPTION_MENU_ITEM_ADD, OPTION_MENU_ITEM_UNKNOWN, R.string.htc_add);
            menu.add(OPTION_MENU_ITEM_UNKNOWN, OPTION_MENU_ITEM_DELETE, OPTION_MENU_ITEM_UNKNOWN, R.string.menu_delete);
            if (sSupportSetting) {
                menu.add(OPTION_MENU_ITEM_UNKNOWN, OPTION_MENU_ITEM_SET_DEFAULT, OPTION_MENU_ITEM_UNKNOWN, R.string.menu_settings);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Delete is hidden while the list is empty, and this is checked again each time the menu
        // is prepared.
        if (menu != null && menu.findItem(OPTION_MENU_ITEM_DELETE) != null) {
            if (mList.getCount() == 0) {
                menu.findItem(OPTION_MENU_ITEM_DELETE).setVisible(false);
            } else {
                menu.findItem(OPTION_MENU_ITEM_DELETE).setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCustomizationChanged(Context context, Bundle root,
    		Bundle oldCustomization) {

    	if(root != null) {
    		// Boolean.parseBoolean treats anything other than "true" (ignoring case) as false.
    		String value = CustomizationUtility.getSingleValueInBundle(root,IpDial.CONTENT_DIRECTORY,"enabled");
    		if(value != null) {
    			mIsEnabled = Boolean.parseBoolean(value);
    		}
    	    // Created from the given context when this instance has no handler yet.
    	    if(mQueryHandler == null) {
    	    	mQueryHandler = new QueryHandler(context);
    	    }
    	    // Each entry is a key/value pair, and only keys starting with "number" are inserted,
    	    // with phone type 0. For example, ["number1","123"] inserts 123.
    	    String[][] customizedValues = CustomizationUtility.getSingleValueInBundle(root,IpDial.CONTENT_DIRECTORY);
    	    //Write values to database
    	    for(String[] tempArray:customizedValues){
    	    	if(tempArray[0].startsWith("number")){
    	    		insert(tempArray[1], 0);
    	    	}
    	    }
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor closes the previous cursor, so the last query result is released here.
        mAdapter.changeCursor(null);
        mDialog = null;
    }

    @Override
    public void onListItemClick(HtcListView l, View v, int position, long id) {
        HtcDeleteButton view = (HtcDeleteButton) v.findViewById(R.id.delete);
        if (view != null) {
            boolean isChecked = !view.isChecked();
            view.setChecked(isChecked);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case OPTION_MENU_ITEM_DELETE: {
            // Delete and settings start another activity for the ip_dial URI with the matching
            // action.
            startIpDialActivity(Intent.ACTION_DELETE);
            break;
        }
        case OPTION_MENU_ITEM_SET_DEFAULT: {
            startIpDialActivity(Intent.ACTION_EDIT);
            break;
        }
        case OPTION_MENU_ITEM_ADD: {
            handleAddNumber();
            break;
        }
        default: {
            result = super.onOptionsItemSelected(item);
            break;
        }
        }
        return result;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list each time the screen returns to the front, including after the screens
        // started from the menu close.
        query();
    }

    private void query() {
        // Drops any pending operation with the shared token and then queries all rows, with no
        // projection and the default sort order.
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        mQueryHandler.startQuery(QUERY_TOKEN, null, IpDial.CONTENT_URI, null, "", null, null);
    }

    private void startIpDialActivity(String action) {
        String realAction = action;
        // A null or empty action falls back to VIEW.
        if (TextUtils.isEmpty(action)) {
            realAction = Intent.ACTION_VIEW;
        }
        Intent intent = new Intent(realAction);
        intent.setData(Uri.parse("content://com.android.contacts/ip_dial"));
        DialerUtils.safeStartActivity(this, intent);
    }

    /**
     * Callbacks run on the thread that created the handler, so the adapter is updated from there.
     */
    private final class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            switch (token) {
            case QUERY_TOKEN: {
                // A null uri means nothing was inserted, and an id of -1 is logged as a duplicated
                // number.
                if (null == uri) {
                    break;
                }
                long id = ContentUris.parseId(uri);
                if (id == -1) {
                    Log.w("HtcIpDialActivity", "Duplicated number");
                }
                break;
            }
            default:
                break;
            }
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // No adapter will take ownership of the cursor once the activity is finishing or the
            // adapter is gone, so it is closed here.
            if (isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            switch (token) {
            case QUERY_TOKEN: {
                if (null == mAdapter) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                // Records that the provider has phone_type, so later inserts include the chosen
                // type.
                if (DualModeUtil.isDDProject() && cursor != null) {
                    if (cursor.getColumnIndex(IpDialColumns.PHONE_TYPE) != -1) {
                        System.out.println("Jorin: Has PhoneType Column!!");
                        mHasPhoneTypeColumn |= true;
                    }
                }
                // Swaps in the new cursor and closes the previous one.
                mAdapter.changeCursor(cursor);
                break;
            }
            default:
                break;
            }

        }
    }

    private final class ListItemAdapter extends ResourceCursorAdapter {

        public ListItemAdapter(Context context, int layout, Cursor cursor) {
            super(context, layout, cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.common_htc_ip_dial_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.mDeleteButton = (HtcDeleteButton) view.findViewById(R.id.delete);
            holder.numberView = (HtcListItem1LineCenteredText) view.findViewById(R.id.number);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            int numberColumnIndex = cursor.getColumnIndex(IpDialColumns.NUMBER);
            int stateIndex = 0;
            String number = cursor.getString(numberColumnIndex);
            int state = 0;
            // The state is read only when settings are supported; otherwise it stays 0 and no EDIT
            // default is detected.
            if (sSupportSetting) {
                stateIndex = cursor.getColumnIndex(IpDialColumns.STATE);
                state = cursor.getInt(stateIndex);
            }
            // Only the first enabled row becomes the default and is checked, because the empty
            // check stops later binds from replacing it.
            if (TextUtils.equals(mAction, Intent.ACTION_EDIT) && state == IP_DIAL_STATE_ENABLED
                    && TextUtils.isEmpty(mDefaultNumber)) {
                mDefaultNumber = number;
                mList.setItemChecked(cursor.getPosition(), true);
            }

            if (holder.numberView != null) {
                // For example, number "123" with phone_type 2 shows "123(C)"; any type other than
                // 1 or 2 gets no suffix.
                String phoneTypeStr = "";
                // Tag the number with its network type: GSM or CDMA
                if (DualModeUtil.isDDProject()) {
                    int phoneTypeColumnIndex = cursor.getColumnIndex(IpDialColumns.PHONE_TYPE);
                    if (phoneTypeColumnIndex!=-1) {
                        int phoneType = cursor.getInt(phoneTypeColumnIndex);
                        switch (phoneType) {
                            case 1:
                                phoneTypeStr = "(G)";
                                break;
                            case 2:
                                phoneTypeStr = "(C)";
                                break;        
                        }
                     }
                }

                holder.numberView.setText(number + phoneTypeStr);
            }

            // Delete buttons are made visible in DELETE mode.
            if (TextUtils.equals(mAction, Intent.ACTION_DELETE) && holder.mDeleteButton != null) {
                holder.mDeleteButton.setVisibility(View.VISIBLE);
                
            }
            if (holder.mDeleteButton != null) {
                // Recycled row views take their checked state from the list, so scrolling does not
                // carry over another row's state.
                SparseBooleanArray checkedItems = mList.getCheckedItemPositions();
                if (checkedItems != null){
                    boolean selected = checkedItems.get(cursor.getPosition());
                    holder.mDeleteButton.setChecked(selected);
                }
            }
        }

        public class ViewHolder {
            public HtcListItem1LineCenteredText numberView;
            public HtcDeleteButton mDeleteButton;
        }

    }

    /**
     * Matches rows by number and writes the same number back; STATE is included only when settings
     * are supported.
     */
    private void update(String target, int itemState) {
        ContentValues values = new ContentValues();
        values.put(IpDialColumns.NUMBER, target);
        if (sSupportSetting) {
            values.put(IpDialColumns.STATE, itemState);
        }
        mQueryHandler.startUpdate(QUERY_TOKEN, null, IpDial.CONTENT_URI, values, IpDialColumns.NUMBER + " = ?", new String[] {target});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig != null) {
            // Reapplies the action bar background for the new orientation.
            ResourceUtils.switchActionBarBackground(this, mActionBar, newConfig.orientation);
        }
    }

    /**
     * Wraps one row of the phone-type group: its view, text, radio button and the phone type it
     * stands for.
     */
    public class CheckedTextView {
        private View view;
        private HtcListItem2LineText text2Line;
        private HtcRadioButton radioButton;
        private int phoneType;

        public CheckedTextView(View view) {
            // Stays 0 until initDialog assigns 1 or 2.
            phoneType = 0;
            this.view = view;
            text2Line = (HtcListItem2LineText) this.view.findViewById(R.id.text_2_line);
            radioButton = (HtcRadioButton) this.view.findViewById(R.id.rdo_1x1);
            this.view.setTag(this);
        }
    }
}
