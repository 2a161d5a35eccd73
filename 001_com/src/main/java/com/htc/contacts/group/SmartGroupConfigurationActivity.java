/*
 * Shows a screen for configuring the frequently-contacted smart group: a fixed header row picks
 * how many members (1 to 18) the group holds, and checkable rows pick which call and message
 * directions are counted. onCreate builds the list, then loadPreference reads the provider's
 * config row into mConfigNumber and a bit mask, unpacking the mask into mBooleanArray. Row clicks
 * toggle entries in that array or open the number dialog. Done packs the array back into a mask
 * and writes both values to the provider on a background task, while Cancel finishes without
 * writing. Done stays enabled only while at least one array entry is true.
 */
package com.htc.contacts.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.List;

public class SmartGroupConfigurationActivity extends BaseListActivity implements View.OnClickListener {
    static final String TAG = "SmartGroupConfigurationActivity";

    static final String PREF_KEY_NUMBER_OF_FREQUENT_MEMBERS = "NUMBER_OF_FREQUENT_MEMBERS" ;
    /**
     * Serves both as the upper bound and as the fallback for the member count: loadConfig replaces
     * stored counts above it or below 1 with 18, and the dialog offers exactly this many choices.
     */
    static final int DEFAULT_NUMBER_OF_FREQUENT_MEMBERS = 18 ;
    static final String PREF_KEY_CONFIG_OF_FREQUENT_MEMBERS = "CONFIG_OF_FREQUENT_MEMBERS" ;
    /**
     * Mask used when the stored mask is zero or negative; loadPreference unpacks it bit by bit.
     */
    static final int DEFAULT_CONFIG_OF_FREQUENT_MEMBERS = 0x40 ;

    static final int DIALOG_CONFIG_MEMBERS = 1 ;
    static final int EDIT_TEXT_ID = 0xF123456 ;
    /**
     * Stays -1 until loadConfig runs, which onCreate triggers through loadPreference before the
     * header text is first set.
     */
    int mConfigNumber = -1 ;
    int mMemberConfig = 0 ;

    ArrayList<ListItem> mItemList = new ArrayList<ListItem>() ;
    /**
     * Keyed by actionKind, so it drives both the checkbox views and the saved mask; loadPreference
     * fills keys 0 through 6, while the rows only use keys 1, 2, 4 and 5.
     */
    SparseBooleanArray mBooleanArray = new SparseBooleanArray() ;

    static final int ITEM_TYPE_NUMBER = 0 ;
    static final int ITEM_TYPE_SELECTION = 1 ;
    final Uri QueryConfigUri = Uri.parse("content://com.android.contacts/frequency/config/query") ;
    final Uri UpdateConfigUri = Uri.parse("content://com.android.contacts/frequency/config/update") ;

    public static final String KEY_FREQUENCT_GROUP_CONFIGURATION = "frequnecy_group_config" ;
    public static final String KEY_MAX_FREQUENCT_GROUP_LIST = "max_frequnecy_list" ;

    private HtcListItemBuilder mNumberConfigView = null ;
    private HtcListItemSeparator mTitleView = null;

    protected HtcFooterButton mSaveButton ;
    protected HtcFooterButton mCancelButton;

    @Override
    protected void onCreate(android.os.Bundle icicle) {
        super.onCreate(icicle);

        setGenericActionBar(R.string.browse_tab_header_label_frequently, true);
        setContentView(R.layout.specific_generic_overlap_listview_footer_layout);

        HtcButtonFrameLayout mButtonLayout = (HtcButtonFrameLayout)findViewById(R.id.buttonLayout);
        mButtonLayout.rebuildButtons("done_cancel");
        mSaveButton = mButtonLayout.getButton1View();
        mCancelButton = mButtonLayout.getButton2View();
        mSaveButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // Order matters: initUI must create mNumberConfigView before loadPreference calls
        // resetNumberConfigView, and recheckChecked only finds entries after loadPreference has
        // filled mBooleanArray.
        initUI();
        loadPreference();
        mSaveButton.setEnabled(recheckChecked());
    }

    private void addHeaderView() {
        ListItem item = new ListItem() ;
        item.actionKind = 0 ;
        item.textId = R.string.number_of_members ;
        if(mNumberConfigView == null) {
            mNumberConfigView = createHtclistItemForMore(this);
            mNumberConfigView.setClickable(false);
        }
        View v = mNumberConfigView ;
        // The header takes list position 0, so every adapter row sits one list position lower,
        // which onListItemClick relies on when it subtracts one.
        getListView().addHeaderView(v, item, true);
    }

    private void resetNumberConfigView(){
        // Does nothing until addHeaderView has created the header view.
        if(mNumberConfigView!=null) 
            mNumberConfigView.setListItem2Text(1, ""+mConfigNumber );
    }
    
    private void initUI() {
        addHeaderView() ;
        mTitleView = createHtclistItemForTitle(this);

        HtcListView listView = getListView() ;
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        ArrayList<ListItem> itemList = mItemList ;
        // The first adapter row is the section title; actionKind -1 makes onListItemClick ignore
        // it, and getView draws it with the shared separator instead of a checkbox row.
        ListItem item = new ListItem() ;
        // title row
        item.actionKind = -1;
        item.textId = R.string.count_methods_of ;
        item.itemType = ITEM_TYPE_SELECTION ;
        itemList.add(item);
                    
        item = new ListItem() ;
        item.textId = R.string.outbound_call ;
        item.actionKind = 1 ;
        item.itemType = ITEM_TYPE_SELECTION ;
        itemList.add(item);
            
        item = new ListItem() ;
        item.textId = R.string.inbound_call ;
        item.actionKind = 4 ;
        item.itemType = ITEM_TYPE_SELECTION ;
        itemList.add(item);
        
        item = new ListItem() ;
        item.textId = R.string.outbound_message ;
        // itemType is not set here, so this row and the next keep the default 0, which only
        // checkTop compares.
        item.actionKind = 2 ;
        itemList.add(item);
        
        item = new ListItem();
        item.textId = R.string.inbound_message ;
        item.actionKind = 5 ;
        itemList.add(item) ;
        
        SmartGroupConfigurationAdapter adapter = new SmartGroupConfigurationAdapter(getApplication(), 0, itemList);
        setListAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSaveButton.setOnClickListener(null);
        mCancelButton.setOnClickListener(null);
    }

    @Override
    protected void onListItemClick(final HtcListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // List position 0 is the header added by addHeaderView.
        if(position <= 0) {
            actionConfigNumber() ;
        } else {
            // Adapter index is list position minus one; for example list position 2 gives
            // mItemList index 1, the outbound call row with actionKind 1.
            ListItem item = mItemList.get(position - 1);
            int action = item.actionKind ;
            // 0 is the number-of-members row
            if(action == 0) {
                actionConfigNumber() ; 
            }
            else if(action > 0) {
                boolean isCheck = mBooleanArray.get(item.actionKind) ;
                // Updates the checkbox already on screen so the change shows at once; getView
                // rebuilds the state from mBooleanArray whenever the row is bound again.
                if(HtcListItemBuilder.class.isInstance(v)) {
                    ((HtcListItemBuilder)v).setCheckBox(!isCheck);
                }
                mBooleanArray.put(item.actionKind, !isCheck);
                // Keeps Done disabled whenever no entry is true.
                mSaveButton.setEnabled(recheckChecked());
            } 
        }
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
    	super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle icicle) {
    	super.onRestoreInstanceState(icicle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null ;

        if(id == DIALOG_CONFIG_MEMBERS) {
            // Activity.showDialog calls this only the first time an id is shown and reuses the
            // dialog afterwards, so the choice list is built once.
            d = createConfigNumberListViewDialog() ;
        }
        return d ;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args) ;
    }

    protected HtcListItemBuilder createHtclistItemForMore(Context context) {
        HtcListItemBuilder listItem = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
        listItem.setListItem2Text(0, context.getString(R.string.number_of_members));
        return listItem;
    }

    protected HtcListItemBuilder createHtclistItemForSelection(Context context) {
        HtcListItemBuilder listItem = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
        listItem.setListItem2Text(1, null);
        // The checkbox ignores taps so they reach the row, and onListItemClick keeps mBooleanArray
        // in step with what is drawn.
        listItem.getCheckBox().setClickable(false);
        return listItem;
    }

    protected HtcListItemSeparator createHtclistItemForTitle(Context context) { 
        HtcListItemSeparator listItem = new HtcListItemSeparator(context); 
        listItem.setText(0, getString(R.string.count_methods_of));

        return listItem;
    }

    private void loadConfig() {
        ContentResolver resolver = getContentResolver() ;
        // Column 0 is read as the bit mask and column 1 as the member count.
        Cursor c = resolver.query(QueryConfigUri, null, null, null, null) ;
        int first = 0, second = 0 ;
        if(c != null) {
            try {
                // without a row the defaults below apply
                if(c.moveToFirst())
                {
                first = c.getInt(0);
                second = c.getInt(1);
            } 
            } finally {
                c.close() ;
            }
        }

        // For example, a row of (0, 25) ends as mask 0x40 and count 18, and a missing row or null
        // cursor ends the same way.
        if(second > DEFAULT_NUMBER_OF_FREQUENT_MEMBERS || second <= 0) second = 18 ;
        if(first <= 0)
            first = DEFAULT_CONFIG_OF_FREQUENT_MEMBERS ;

        mConfigNumber = second ;
        mMemberConfig = first ;
    }

    private void loadPreference() {
        loadConfig() ;

        int temp = mMemberConfig;
        // 7 bits: the lowest bit maps to index 6, the highest to index 0
        for(int i = 6 ; i >= 0 ; i--) {
            // For example, a mask of 0x12 sets bit 1 and bit 4, so keys 5 and 2 become true and
            // every other key 0 to 6 becomes false.
            int result = temp & 1 ;
            if(result > 0) {
                mBooleanArray.put(i, true);
            } else {
                mBooleanArray.put(i, false);
            }
                temp >>= 1 ;
            }

        resetNumberConfigView() ;
    }

    private void saveConfig() {
        ContentValues values = new ContentValues(2) ;
        values.put(KEY_MAX_FREQUENCT_GROUP_LIST, mConfigNumber) ;

        int configValue = 0 ;
        // Packs keys 1 to 6 with key 1 as the highest bit and key 6 as the lowest, the reverse of
        // loadPreference's unpacking: keys 2 and 5 true give 0x12 again. Key 0 is not written
        // back.
        for(int i = 1 ; i <= 6 ; i++) {
            boolean isCheck = mBooleanArray.get(i) ;
            configValue += isCheck ?  1 : 0 ;
            if(i < 6)
            configValue <<= 1 ;
        }
        
        values.put(KEY_FREQUENCT_GROUP_CONFIGURATION, configValue) ;

        // The write runs off the UI thread, so onClick can finish the activity right after this
        // call returns.
        UpdateTask task = new UpdateTask();
        task.execute(values);
    }

    private void notifyChange(){
        PeopleApp people = PeopleApp.getInstance();
        if(people!=null)
            people.notifyFrequencyConfigChange();
    }
    
    private void actionConfigNumber() {
            showDialog(DIALOG_CONFIG_MEMBERS);
    }

    private Dialog createConfigNumberListViewDialog() {
        // Entry i reads i + 1, so the tapped position maps to counts 1 to 18.
        CharSequence[] items = new CharSequence[DEFAULT_NUMBER_OF_FREQUENT_MEMBERS] ;
        for(int i = 0 ; i < DEFAULT_NUMBER_OF_FREQUENT_MEMBERS ; i++) {
            items[i] = String.valueOf(i + 1) ;
        }
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this) ;
        HtcAutoCompleteTextView editText = new HtcAutoCompleteTextView(this) ;
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setId(EDIT_TEXT_ID) ;

        builder = builder.setTitle(R.string.number_of_members)
                .setCancelable(true);
        builder = builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                if(which < 0 || which > DEFAULT_NUMBER_OF_FREQUENT_MEMBERS)
                    return ;

                String item = items[which].toString();
                int num = 0;
                try {
                    num = Integer.parseInt(item);
                    // The parsed value is clamped to 18 and only updates the header text here;
                    // nothing is written until Done is pressed.
                    mConfigNumber =  num ;
                    if(mConfigNumber > DEFAULT_NUMBER_OF_FREQUENT_MEMBERS)
                        mConfigNumber = DEFAULT_NUMBER_OF_FREQUENT_MEMBERS ;
                    resetNumberConfigView() ;
                } catch (NumberFormatException ex) {
                    if(DEBUG) Log.v(TAG, "NumberFormatException:" + ex.toString());
                    // Do nothing.
                }
            }
        }); 

        return builder.create() ;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mSaveButton)) {
            // saveConfig only starts the background write, so result and finish follow without
            // waiting for the provider.
            saveConfig();
            setResult(Activity.RESULT_OK);
            finish();
        } else if (v.equals(mCancelButton)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private boolean recheckChecked() {
        boolean result = false;
        // Scans every stored key, including 0, 3 and 6 from the loaded mask, not only the keys
        // shown as rows.
        int size = mBooleanArray.size();
        
        for (int i = 0; i < size; i++) {
            if (mBooleanArray.valueAt(i)) {
                result = true;
                break;
            }
        }
        
        return result;
    }

    private class SmartGroupConfigurationAdapter extends ArrayAdapter<ListItem> {
        public SmartGroupConfigurationAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Type 0 is the title and type 1 the checkbox rows; with two types, recycling never hands
         * the separator to a checkbox row, which keeps the cast in getView valid.
         */
        public int getItemViewType(int position) {
            if(position == 0){
                return 0; 
            } else {
            return 1;
        }
        }

        public boolean areAllItemsEnabled() {
            return false;
        }

        public boolean isEnabled(int position) {
            // The title row cannot be selected, and areAllItemsEnabled reports this to the list.
            return (position == 0) ? false : super.isEnabled(position);
        }

        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View itemview = null;
            ListItem mins = getItem(position);
            if(position == 0 ){
                // Always returns the same separator instance rather than inflating a new one.
                itemview = mTitleView;
            }else{
                // Reuses a recycled row when given one and rebinds its text and checkbox from
                // mBooleanArray.
                HtcListItemBuilder customView = convertView == null ? 
                        createHtclistItemForSelection(SmartGroupConfigurationActivity.this) : (HtcListItemBuilder) convertView;
                customView.setListItem2Text(0, getString(mins.textId));
                customView.setClickedPopInfo(true);
                customView.setCheckBox(mBooleanArray.get(mins.actionKind));
                itemview = customView;
            }
            return itemview;
        }

        /**
         * True at position 0 and wherever a row's itemType differs from the row above; with the
         * rows built in initUI that means positions 0 and 3.
         */
        private boolean checkTop(int position) {
            if(position == 0) {
                return true ;
            }

            ListItem p = getItem(position);
            ListItem lastP = getItem(position - 1) ;
            boolean eq  = (p.itemType == lastP.itemType) ;
            return !eq ;
        }
    }
    
    /**
     * textId is the label string, actionKind the key into mBooleanArray (0 for the header, -1 for
     * the title), and itemType the grouping value checkTop compares.
     */
    private static class ListItem {
        public int textId ;
        public int actionKind ;
        public int itemType ;
    }

    private class UpdateTask extends AsyncTask<ContentValues, Void, Void> {
        @Override
        protected Void doInBackground(ContentValues... params) {
            ContentResolver resolver = getContentResolver() ;
            // Only the first ContentValues passed to execute is written.
            resolver.update(UpdateConfigUri, params[0], null, null) ;
            return null ;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread after doInBackground, so the change notice goes
            // out once the provider update has finished.
            notifyChange();    
        }
    }

    public class Frequency extends ContentObserver {

        public Frequency(Handler h) {
            super(h);
        }
        @Override
        public void onChange(boolean selfChange) {
        }
        
    }

}
