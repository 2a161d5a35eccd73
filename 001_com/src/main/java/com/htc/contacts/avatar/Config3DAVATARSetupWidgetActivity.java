/*
 * Shows a two-row settings list: a checkbox that turns the avatar widget on or off, and a
 * restore-defaults row that can be tapped only while that checkbox is checked. The current value
 * is read from the avatar provider's prefs URI through a CursorLoader. The loader is started in
 * onCreate and restarted on every onResume, so the screen re-reads the value each time it returns.
 * Tapping the checkbox flips it in place, updates the second row and posts MSG_UPDATE_PREF, whose
 * handler writes 1 or 0 back to the same URI. Tapping the restore row asks for confirmation and
 * then sends a permission-guarded broadcast.
 */
package com.htc.contacts.avatar;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;

public class Config3DAVATARSetupWidgetActivity extends BaseListActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	private static final boolean DEBUG =  FeatureUtil.DEBUG_FLAG;
	private static final String TAG = "Config3DAVATARSetupWidgetActivity";

	// Message to write the widget setting back to the provider
	private final static int MSG_UPDATE_PREF = 555;
	// The position of the Touch widget(avatar) check box item.
	private final static int POS_CONTROL_WIDGET = 0;
	// The position of the Restore default item.
	private final static int POS_CONTROL_DEFAULT = 1;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setGenericActionBar(R.string.china_sense_vip_avatar_menu_setup);
		setContentView(R.layout.specific_generic_listview_empty_layout);

		initListView();

		// The query result arrives in onLoadFinished, which sets both rows from it.
		getLoaderManager().initLoader(ID_LOAD_3D_AVATAR_CONTROL, null, this);
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Restarting rather than reusing the loader forces a fresh query, so a value changed
		// elsewhere while this screen was hidden is shown on return.
		getLoaderManager().restartLoader(ID_LOAD_3D_AVATAR_CONTROL, null, this);
	}

	private void initListView(){
		// The row count is fixed at two. The adapter keeps the built row views in firstItem and
		// secondItem so that getItem returns the views themselves, and the check and enable
		// helpers below act on them through getItemAtPosition.
		BaseAdapter adapter = new BaseAdapter(){
			HtcListItemBuilder firstItem;
			HtcListItemBuilder secondItem;

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Object getItem(int position) {
				if(position == POS_CONTROL_WIDGET){
					return firstItem;
				}else if(position == POS_CONTROL_DEFAULT){
					return secondItem;
				}else{
					return null;
				}
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are built only when no view is recycled; a recycled convertView is returned
				// unchanged, and firstItem and secondItem keep pointing at the views built first.
				if(convertView == null){
					if(position == POS_CONTROL_WIDGET){
						HtcListItemBuilder builder = new HtcListItemBuilder(Config3DAVATARSetupWidgetActivity.this,
								HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
						convertView = builder;
						builder.get2LineText().setPrimaryText(R.string.china_sense_vip_avatar_option_setup);
						builder.get2LineText().setSecondaryTextVisibility(View.GONE);
						builder.setCheckBox(true);
						firstItem = builder;
					}else if(position == POS_CONTROL_DEFAULT){
						HtcListItemBuilder builder = new HtcListItemBuilder(Config3DAVATARSetupWidgetActivity.this,
								HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
						convertView = builder;
						builder.get2LineText().setPrimaryText(R.string.china_sense_vip_avatar_option_default);
						builder.get2LineText().setSecondaryText(R.string.china_sense_vip_avatar_description_default);
		                builder.get2LineText().setSecondaryTextSingleLine(false);
						secondItem = builder;
					}
				}
				return convertView;
			}

			@Override
			public boolean areAllItemsEnabled() {
				// Returning false makes the list ask isEnabled for each row, so the restore row
				// can be greyed out.
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				if(position == POS_CONTROL_WIDGET ){
					return true;
				}else if(position == POS_CONTROL_DEFAULT ){
					// Reads the live checkbox state from firstItem, which getView assigns when it
					// builds row 0.
					return firstItem.isChecked();
				}else{
					return true;
				}
			}

		};
		setListAdapter(adapter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getLoaderManager().destroyLoader(ID_LOAD_3D_AVATAR_CONTROL);
	}

	private void updateSettingsBack(){
		// By the time the handler runs, the click has already flipped the checkbox, so this reads
		// the new state.
		boolean isEnableWidget = getCheckStatus(POS_CONTROL_WIDGET);
		if(DEBUG) Log.d(TAG ,"isEnableWidget:"+isEnableWidget);
		changePrefEnable(isEnableWidget);

	}

	@Override
	protected void onListItemClick(HtcListView l, View v, int position, long id) {

        if (position == POS_CONTROL_WIDGET) {
	            boolean isChecked = getCheckStatus(POS_CONTROL_WIDGET);
	            setCheckStatus(POS_CONTROL_WIDGET, !isChecked);
	            updateListItemStatusByFirstSetting(!isChecked);
	            // Dropping any pending message before sending collapses rapid taps into one
	            // provider write, which always uses the latest checkbox state.
	            mUIHandler.removeMessages(MSG_UPDATE_PREF);
	            mUIHandler.sendEmptyMessage(MSG_UPDATE_PREF);
        }else if(position == POS_CONTROL_DEFAULT){
			Dialog d = new HtcAlertDialog.Builder(this)
			.setTitle(R.string.china_sense_vip_avatar_dialog_title_default)
			.setMessage(R.string.china_sense_vip_avatar_dialog_description_restore)
			.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sent only on OK; Cancel just dismisses the dialog. Only receivers holding
					// the named permission get it.
					Intent intent = new Intent("com.htc.avatar.RESTORE_LAYOUT");
					sendBroadcast(intent, "com.htc.sense.permission.APP_HSP");
				}
			}).setNegativeButton(R.string.va_cancel, null)
			.create();
			d.show();
		}
	}

	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_UPDATE_PREF) {
				updateSettingsBack();
			}
		}
	};

    private static final int ID_LOAD_3D_AVATAR_CONTROL = 1;
    private static final String PREF_KEY_AVATAR_ENABLE = "key_avatar_widget_enable";

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if(id == ID_LOAD_3D_AVATAR_CONTROL){
			try{
			Uri PREFS_URI = Uri.parse("content://com.htc.avatar_3d.provider" + "/" + "prefs");
			return new CursorLoader(this, PREFS_URI, null, null, null, null);
			}catch(Exception e){
			    Log.d(TAG, "Query content://com.htc.avatar_3d.provider/prefs fail: "+e);
			}
		}
		// Reached for any other loader id, or when building the loader throws.
		return null;
	}

    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(isFinishing())
            return;

		// Defaults to enabled, so a null or empty cursor, or a failed read, leaves the checkbox
		// checked.
		Integer enable = 1;
		if(cursor != null){
			try{
		    // Only the first row is read, and the column is looked up by the same key that
		    // changePrefEnable writes.
		    if(loader!=null && loader.getId()==ID_LOAD_3D_AVATAR_CONTROL
		            && cursor!=null && !cursor.isClosed()
		            && cursor.moveToFirst() && cursor.getExtras()!=null){
		        	enable = cursor.getInt(cursor.getColumnIndex(PREF_KEY_AVATAR_ENABLE));
		    }
		        	// The cursor is closed after the read, whether or not the condition matched.
		        	cursor.close();
		    }catch(Exception e){
				Log.d(TAG, "get value from content://com.htc.avatar_3d.provider/prefs fail: "+e);
				if(cursor != null){
		        	cursor.close();
				}
			}
		}
		// Any stored value other than 1, such as 0, unchecks the box and disables the restore row.
		setCheckStatus(POS_CONTROL_WIDGET, enable == 1);
		updateListItemStatusByFirstSetting(enable == 1);
	}

	public void onLoaderReset(Loader<Cursor> loader) {}

    private void updateListItemStatusByFirstSetting(boolean isTrue){
		if(!isTrue){
			setEnableStatus(POS_CONTROL_DEFAULT, false);
		}else{
			setEnableStatus(POS_CONTROL_DEFAULT, true);
		}
	}
	private void changePrefEnable(boolean wiget_enable){
		try{
			Uri PREFS_URI = Uri.parse("content://com.htc.avatar_3d.provider" + "/" + "prefs");
			ContentValues values = new ContentValues();
			// The boolean is stored as 1 or 0 to match the enable == 1 test in onLoadFinished.
			values.put(PREF_KEY_AVATAR_ENABLE, wiget_enable?1:0);
			// A failure is only logged, so the checkbox keeps showing the new state even if the
			// write did not happen.
			getContentResolver().update(PREFS_URI, values, null, null);
		}catch(Exception e){
		    Log.d(TAG, "changePrefEnable FAIL: "+e);
		}
	}
	/**
	 * Returns false when the position gives no HtcListItemBuilder, for example before that row has
	 * been built.
	 */
	private boolean getCheckStatus(int i) {
		boolean result = false;
		Object item = getListView().getItemAtPosition(i);
		if((item != null) && (item instanceof HtcListItemBuilder)){
			result = ((HtcListItemBuilder)item).isChecked();
		}
		return result;
	}

	/**
	 * Does nothing when the row is not yet built; setEnableStatus below follows the same rule.
	 */
	private void setCheckStatus(int i, boolean isChecked){
		Object item = getListView().getItemAtPosition(i);
		if((item != null) && (item instanceof HtcListItemBuilder)){
			((HtcListItemBuilder)item).setChecked(isChecked);
		}
	}

	private void setEnableStatus(int i, boolean isEnable){
		Object item = getListView().getItemAtPosition(i);
		if((item != null) && (item instanceof HtcListItemBuilder)){
			((HtcListItemBuilder)item).setEnabled(isEnable);
		}
	}
}
