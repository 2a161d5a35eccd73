/*
 * Shows the list of contacts allowed to bypass do-not-disturb, plus an optional header that turns
 * the feature on or off and picks a sound profile for those callers. onCreateView reads the
 * show-group preference and, when the feature flag is on, builds the header from values stored in
 * Settings.Secure. Header clicks toggle the checkbox or open a profile dialog. Every
 * Settings.Secure write goes through mUIHandler as a 100 ms delayed message, so a newer request of
 * the same kind replaces a pending one. Add and remove start picker activities; onActivityResult
 * passes their results to BlacklistUtil dialogs, and startQuery loads the list itself from the VIP
 * content URI.
 */
package com.htc.contacts.blacklist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

import java.util.ArrayList;

public class HtcVipListFragment extends HtcContactBlackListFragment {
	static final String TAG = "HtcVipListFragment";

	private static final boolean mSupportInterrupteDND = true;
	/**
	 * Profile codes stored under VIP_SOUND_PROFILE. The profile dialog adds its entries in this
	 * same order, 0 to 3, and the checked index is saved as the profile code.
	 */
	public static final int VIP_SOUND_PROFILE_RING_VIBRATION = 0;
	public static final int VIP_SOUND_PROFILE_RING_ONLY = 1;
	public static final int VIP_SOUND_PROFILE_VIBRATE_ONLY = 2;
	public static final int VIP_SOUND_PROFILE_SILENT =3;
	
	/**
	 * Upper bound used by the range checks in the profile click listener and in
	 * updateVIPSoundProfileDB.
	 */
	public static final int VIP_SOUND_PROFILE_SIZE = 4; // max size is 4(one of VIP_SOUND_PROFILE_*)
	/**
	 * Inclusive bounds checked by updateVIPRingerVolumnDB; a volume outside 1 to 7 is never
	 * written.
	 */
	public static final int VIP_RINGER_VOLUMN_MAX = 7;
	public static final int VIP_RINGER_VOLUMN_MIN = 1;

	/**
	 * Settings.Secure key for the ringer volume chosen in the profile dialog.
	 */
	public static final String VIP_RINGER_VOLUMN = "vip_ringer_volumn";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	static final int PICK_VIP_CANDIDATE = 0x0F01;
	static final int REMOVE_VIP_CANDIDATE = 0x0F03;

	/**
	 * Ids of the show and hide menu items. Both items are added only when the VIP group feature
	 * flag is on, and onPrepareOptionsMenu keeps exactly one of them visible.
	 */
	static final int MENU_SHOW_VIP_GROUP = 0x0A63;
	static final int MENU_HIDE_VIP_GROUP = 0x0A64;

	/**
	 * Preference file name and key that store whether the VIP group is shown; a missing key reads
	 * as true.
	 */
	public static final String PREF_VIP_GROUP = "vip_group";
	public static final String PREF_SHOW_VIP_GROUP = "show_vip_group";

	private ContentResolver mResolver;
	/**
	 * Checkbox of the enable row. It stays null when the header is not built, and the toggle
	 * listener checks for that.
	 */
	private HtcCheckBox mEnableCheckBox;   
	/**
	 * Row that shows the current profile label; it is visible only while the feature is enabled.
	 */
	private HtcListItemBuilder mProfileView;   
	/**
	 * Controller of the most recently opened profile dialog, read when that dialog's Done button
	 * is pressed.
	 */
	private SoundProfileUIControl mProfileUI;   
	/**
	 * Settings.Secure keys; an unset enabled value reads as 1 and an unset profile as 0, ring with
	 * vibration.
	 */
	private static final String VIP_CONTACT_ENABLED = "vip_enabled";
	private static final String VIP_SOUND_PROFILE = "vip_sound_profile";

    private SharedPreferences mPrefs;

    /**
     * Copy of PREF_SHOW_VIP_GROUP, changed by the menu items and read by onPrepareOptionsMenu.
     */
    private boolean mShowVIPGroup = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		if(activity!=null){
			mResolver = activity.getContentResolver();
	        // MODE_MULTI_PROCESS makes the platform reload the file when it is opened, so a value
	        // written by another process is picked up.
	        mPrefs = activity.getSharedPreferences(PREF_VIP_GROUP, Context.MODE_MULTI_PROCESS);

	        if (mPrefs != null) {
	            // Show VIP group by default
	            mShowVIPGroup = mPrefs.getBoolean(PREF_SHOW_VIP_GROUP, true);
	        }
		}
		enableActionBar(true);
		LinearLayout contentView = new LinearLayout(activity);
		contentView.setOrientation(LinearLayout.VERTICAL);
		// The header rows exist only under this flag; without it mEnableCheckBox and mProfileView
		// stay null.
		if (FeatureUtil.isCTProjectEnableVIPGroup()) {
			createHeaderView(contentView);
		}
		
		// Inflated with no parent and attached by addView below, rather than to the container
		// passed in.
		View view = inflater.inflate(R.layout.specific_generic_listview_empty_layout,null);
		contentView.addView(view);
		contentView.setFitsSystemWindows(true);
		return contentView;
	}
	
	@Override
	protected int getTalkBackId() {
		return R.string.talkback_add_do_not_disturb_exception;
	}
	/**
	 * Builds the enable row, profile row and separator from the current Settings.Secure values.
	 * Any stored enabled value other than 0 checks the box; for example, 1 and 2 both count as
	 * enabled.
	 */
	private void createHeaderView(LinearLayout contentView){
		int soundProfileValue;
		int vipEnabledValue = android.provider.Settings.Secure.getInt(mResolver, VIP_CONTACT_ENABLED, 1);
		boolean enabled = true;
		if (DEBUG) Log.d(TAG, "query VIP enable value:" + vipEnabledValue);
		if (vipEnabledValue == 0) {
			enabled = false;
		}

		HtcListItemBuilder enableDND = new HtcListItemBuilder(getActivity(), HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
		enableDND.get2LineText().setPrimaryTextVisibility(View.GONE);
		enableDND.get2LineText().setSecondaryText(ResourcesUtils.getVIPString.res_content_bypass_contact_discription());
		enableDND.get2LineText().setSecondaryTextSingleLine(false);

		mEnableCheckBox = enableDND.getCheckBox();
		// Without a checkbox the toggle cannot work, so the hosting activity is finished. The
		// remaining rows are still built and added.
		if (mEnableCheckBox != null) {
			mEnableCheckBox.setChecked(enabled);
		} else {
			Log.e(TAG, "mEnableCheckBox is null so that finish.");
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
		
		enableDND.setOnClickListener(this.mSetCheckDNDListener);
		
		// An unset profile reads as 0. The label lookup also maps any unknown code to ring with
		// vibration.
		soundProfileValue = android.provider.Settings.Secure.getInt(mResolver, VIP_SOUND_PROFILE, 0);
		
		if (DEBUG) Log.d(TAG, "query Sound profile value:" + soundProfileValue);
		mProfileView = new HtcListItemBuilder(getActivity(), HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
		mProfileView.get2LineText().setPrimaryText(R.string.vip_sound_profile);

		mProfileView.get2LineText().setSecondaryText(getResourceStringIDBySoundProfileType(soundProfileValue));
		// Uses the same visibility rule as the toggle listener, so the profile row and the
		// checkbox state agree from the start.
		mProfileView.setVisibility(enabled? View.VISIBLE:View.GONE);
		mProfileView.setOnClickListener(mSetSoundProfileListener);
		
		HtcListItemSeparator separator = new HtcListItemSeparator(getActivity());
        int contentDesId = ResourcesUtils.getVIPString.res_separator_bypass_contact();
        separator.setText(0, getString(contentDesId));
        separator.setClickable(false);
        
        enableDND.setBackgroundResource(ResourcesUtils.Background.getAppBackground());
        mProfileView.setBackgroundResource(ResourcesUtils.Background.getAppBackground());
        
		// Rows are added top to bottom: the enable row, the profile row, then the separator above
		// the list.
		contentView.addView(enableDND);
		contentView.addView(mProfileView);
		contentView.addView(separator);
	}
	@Override
	protected boolean needToRegisterBlockChange() {
		return false;
	}

	@Override
	protected int getTitleResId() {
		return ResourcesUtils.getVIPString.res_title_bypass_contact();
	}
	
	@Override
	protected int getContextMenuRemoveTextResource() {
		return ResourcesUtils.getVIPString.res_htc_ListItemDeleteVIPContact();
	}

	@Override
	protected int getOptionMenuRemoveTextResource() {
		return ResourcesUtils.getVIPString.res_htc_ListItemDeleteVIPContact();
	}

	@Override
	protected void getContextMenuRemoveFunction(int position) {
		comfirmRemoveVIPList(position);
	}

	@Override
	protected void getOptionMenuRemoveFunction() {
		deleteVIPList();
	}

	@Override
	protected View.OnClickListener getActionItemClickListener() {
		return mAddVIPCallerListener;
	}
	
	/**
	 * The action bar's add button opens the VIP candidate picker.
	 */
	protected View.OnClickListener mAddVIPCallerListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			pickVIPContacts();
		}		
	};
	
	/**
	 * Flips the checkbox, queues the new state for Settings.Secure, and shows or hides the profile
	 * row. mProfileView is not null whenever the checkbox is, because createHeaderView sets both.
	 */
	protected View.OnClickListener mSetCheckDNDListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (mEnableCheckBox != null) {
				mEnableCheckBox.toggle();
				boolean enabled = mEnableCheckBox.isChecked();
				updateVIPEnabledDB(enabled);
				mProfileView.setVisibility(enabled? View.VISIBLE:View.GONE);	
			} else {
				Log.e(TAG, "mEnableCheckBox is null.");
			}
		}		
	};
	
	/**
	 * Opens a single-choice dialog preselected with the stored profile. Nothing is saved until
	 * Done is pressed, which SoundProfileSelectedListener handles.
	 */
	protected View.OnClickListener mSetSoundProfileListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Read again from Settings.Secure on each click, so it reflects any write that
			// mUIHandler has already delivered.
			int value = android.provider.Settings.Secure.getInt(mResolver, VIP_SOUND_PROFILE, 0);
			if (DEBUG) Log.d(TAG, "query Sound profile value before click:" + value);

			// An out-of-range value is reset before the entry is preselected; for example, -1
			// becomes 0, ring with vibration.
			if (value < VIP_SOUND_PROFILE_RING_VIBRATION || value > VIP_SOUND_PROFILE_SIZE) {
				value = VIP_SOUND_PROFILE_RING_VIBRATION;
			}
			
		    Activity activity = getActivity();
		    if (activity != null) {
		    	// Entries are added in code order 0 to 3, so each entry's position equals its
		    	// profile code.
		    	ArrayList<SoundProfileUIControl.Entry> entries = new ArrayList<SoundProfileUIControl.Entry>();

		    	SoundProfileUIControl.Entry entry = new SoundProfileUIControl.Entry(getString(getResourceStringIDBySoundProfileType(VIP_SOUND_PROFILE_RING_VIBRATION)),
		    							VIP_SOUND_PROFILE_RING_VIBRATION);
		    	entries.add(entry);
				entry = new SoundProfileUIControl.Entry(getString(getResourceStringIDBySoundProfileType(VIP_SOUND_PROFILE_RING_ONLY)),
		    					  VIP_SOUND_PROFILE_RING_ONLY);
				entries.add(entry);
				entry = new SoundProfileUIControl.Entry(getString(getResourceStringIDBySoundProfileType(VIP_SOUND_PROFILE_VIBRATE_ONLY)),
								  VIP_SOUND_PROFILE_VIBRATE_ONLY);
				entries.add(entry);
				entry = new SoundProfileUIControl.Entry(getString(getResourceStringIDBySoundProfileType(VIP_SOUND_PROFILE_SILENT)), 
						          VIP_SOUND_PROFILE_SILENT);
				entries.add(entry);

				// A new controller is built on each click and replaces the previous one held in
				// mProfileUI.
				mProfileUI = new SoundProfileUIControl(activity, entries, value);
				View contentView = mProfileUI.buildAllViews();
		    	final DialogInterface.OnClickListener listener = new SoundProfileSelectedListener();
				// Cancel and back dismiss the dialog without any listener, so only Done saves the
				// choice.
				HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(activity)
						.setTitle(R.string.vip_title_choose_profile)
						.setPositiveButton(R.string.va_done, listener) 
						.setOnCancelListener(null)
						.setNegativeButton(R.string.va_cancel, null);
				builder.setView(contentView);
				final Dialog dialog = builder.create();
				if(dialog != null) {
					dialog.show();
					manageDialog(dialog);
				}
		    }
		}		
	};
	
	/**
	 * Acts only on the positive button. It sends the profile and the ringer volume through their
	 * own range checks and delayed writes, then updates the row label at once, before the 100 ms
	 * write lands.
	 */
	private class SoundProfileSelectedListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE && mProfileUI != null) {
				int soundProfileValue =  mProfileUI.getCheckedIndex();
				updateVIPSoundProfileDB(soundProfileValue);
				updateVIPRingerVolumnDB(mProfileUI.getRingerVolumnValue());
				
				if (mProfileView != null) {
					mProfileView.get2LineText().setSecondaryText(getResourceStringIDBySoundProfileType(soundProfileValue));
				}
			}
		}
	}
	
	/**
	 * The PICKER_CONTAIN_GROUP extra makes HtcVipListPicker open its group-adding panel instead of
	 * the default picker.
	 */
	protected void pickVIPContacts(){
		Intent intent = new Intent("com.htc.contacts.PICK_VIP_CANDIDATE");
		intent.putExtra("PICKER_CONTAIN_GROUP", true);
        startActivityForResult(intent, PICK_VIP_CANDIDATE);
	}
	
	/**
	 * Opens the multi-delete screen; its result comes back to onActivityResult as
	 * REMOVE_VIP_CANDIDATE.
	 */
	protected void deleteVIPList(){
		Intent intent = new Intent("com.htc.contacts.DELETE_VIP");
		intent.putExtra("DELETE_CONTACT", true);
		startActivityForResult(intent, REMOVE_VIP_CANDIDATE);
	}

	@Override
	protected void addContact(int position) {
		Cursor data = getCursorByposition(position);
		if (data == null ||data.isClosed()) {
			return;
		}

		String number = data.getString(data.getColumnIndex("display_name"));
		Intent intent = ContactsUtils.getAddToContactIntent(number, 1);
		intent.putExtra("vip", true);
		startActivity(intent);
	}
	
	@Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
		Activity activity = getActivity();
		if(activity!=null && resultCode == Activity.RESULT_OK){
			if(reqCode == PICK_VIP_CANDIDATE){
				if (DEBUG) Log.d(TAG, "--------AT PICK_VIP_CANDIDATE");
				HtcAlertDialog.Builder builder = BlacklistUtil.createAddMultipleVIPlistDialog(activity, data);
				if(builder != null){
					Dialog dialog = builder.show();
					manageDialog(dialog);
				}
			}else if (reqCode == REMOVE_VIP_CANDIDATE){
				if (DEBUG) Log.d(TAG, "--------AT REMOVE_VIP_CANDIDATE");
				HtcProgressDialog pd = BlacklistUtil.startDeleteMultipleVIPlistDialog(activity, data);
				if(pd != null){
					manageDialog(pd);
				}
			}
		}
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
		
		if (FeatureUtil.isCTProjectEnableVIPGroup()) {
			// Added with no icon, under the same flag that onPrepareOptionsMenu checks.
			menu.add(Menu.NONE, MENU_SHOW_VIP_GROUP, Menu.NONE, R.string.htc_menu_option_show_vip_group).setIcon(0);
			menu.add(Menu.NONE, MENU_HIDE_VIP_GROUP, Menu.NONE, R.string.htc_menu_option_hide_vip_group).setIcon(0);
		}
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
		
		// Both items are found here because onCreateOptionsMenu adds them under this same flag.
		if (FeatureUtil.isCTProjectEnableVIPGroup()) {
		// If VIP is hidden, show show menu and hide hide menu
	        if (!mShowVIPGroup) {
	        	menu.findItem(MENU_SHOW_VIP_GROUP).setVisible(true);
	        	menu.findItem(MENU_HIDE_VIP_GROUP).setVisible(false);
	        } else {
	        	menu.findItem(MENU_SHOW_VIP_GROUP).setVisible(false);
	        	menu.findItem(MENU_HIDE_VIP_GROUP).setVisible(true);
	        }
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case MENU_SHOW_VIP_GROUP:
	            mShowVIPGroup = true;
	            updatePrefForVIPGroup(true);
	            break;
	
	        case MENU_HIDE_VIP_GROUP:
	            mShowVIPGroup = false;
	            updatePrefForVIPGroup(false);
	            break;
	
	        default:
	            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Writes the preference asynchronously through apply; does nothing if the preferences were
     * never opened.
     */
    private void updatePrefForVIPGroup(boolean isShow) {
        if (mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            if (editor != null) {
                editor.putBoolean(PREF_SHOW_VIP_GROUP, isShow);
                editor.apply();
            }
        }
    }

	/**
	 * Asks for confirmation before removing one row. When BlacklistUtil.checkIsManageNumberType
	 * accepts the row, no contact URI is looked up and null is passed instead. Returns early when
	 * there is no activity or the cursor is missing or closed.
	 */
	protected void comfirmRemoveVIPList(int position){
		Activity activity = getActivity();
		if(activity==null){
			return;
		}
		Cursor data = getCursorByposition(position);
		if (data == null || data.isClosed()) {
			return;
		}
		Uri removeContactLookupUri = null;
		if (!BlacklistUtil.checkIsManageNumberType(data)) {
			removeContactLookupUri = mCursorAdapter.getContactUri(data);
		}
		boolean isSimContactItem = mCursorAdapter.isSimContactItem(data);
		String removeContactName = data.getString(data.getColumnIndex("display_name"));
		BlacklistUtil.comfirmRemoveVip(activity, removeContactLookupUri, isSimContactItem, removeContactName);
	}
	@Override
    protected void startQuery(boolean injectValueByCumtomizedProjection) {
		if (mQueryHandler == null) {
			Log.d(TAG, "no init value of mQueryHandler.");
			return;
		}
		Log.d(TAG, "startQuery:" + BlacklistUtil.VIP.VIP_CONTENT_URI);
		mQueryHandler.cancelOperation(1000);
		mQueryHandler.startQuery(1000, null, BlacklistUtil.VIP.VIP_CONTENT_URI, null, null, null, null);
	}
	
	/**
	 * Maps a profile code to its label resource. Any unknown code, for example 4 or -1, gets the
	 * ring-with-vibration label.
	 */
	private int getResourceStringIDBySoundProfileType(int profileValue) {
		int ret = R.string.vip_sound_profile_ring_with_vibration;
		
		switch (profileValue) {
			case VIP_SOUND_PROFILE_RING_VIBRATION:
				ret = R.string.vip_sound_profile_ring_with_vibration;
				break;
			case VIP_SOUND_PROFILE_RING_ONLY:
				ret = R.string.vip_sound_profile_ring_only;
				break;
			case VIP_SOUND_PROFILE_VIBRATE_ONLY:
				ret = R.string.vip_sound_profile_vibrate_only;
				break;
			case VIP_SOUND_PROFILE_SILENT:
				ret = R.string.vip_sound_profile_silent;
				break;
			default:
				ret = R.string.vip_sound_profile_ring_with_vibration;
				break;
		}
		return ret;
	}	

	/**
	 * Bound to the looper of the thread that constructs the fragment, and does the Settings.Secure
	 * writes queued by the update methods. msg.obj is always the boxed Integer those methods pass
	 * in.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch(msg.what) {
				case MSG_UPDATE_VIP_DB:
					int vipValue = (Integer)msg.obj;
					if (DEBUG) Log.d(TAG, "Update vip enabled DB with value:" + vipValue);
					android.provider.Settings.Secure.putInt(mResolver, VIP_CONTACT_ENABLED, vipValue);
					break;
				case MSG_UPDATE_SOUND_PROFILE_DB:
					int profileValue = (Integer)msg.obj;
					if (DEBUG) Log.d(TAG, "Update vip sound profile DB with value:" + profileValue);
					android.provider.Settings.Secure.putInt(mResolver, VIP_SOUND_PROFILE, profileValue);
					break;
				case MSG_UPDATE_RINGER_VOLUMN_DB:
					int ringerVolumnValue = (Integer)msg.obj;
					if (DEBUG) Log.d(TAG, "Update vip ringer volumn DB with value:" + ringerVolumnValue);
					android.provider.Settings.Secure.putInt(mResolver, VIP_RINGER_VOLUMN, ringerVolumnValue);
					break;
			}
		}
	};
	
	/**
	 * Message codes for mUIHandler. Each kind is removed and resent on its own, so one kind never
	 * cancels another.
	 */
	private static final int MSG_UPDATE_VIP_DB = 50;
	private static final int MSG_UPDATE_SOUND_PROFILE_DB = 60;
	private static final int MSG_UPDATE_RINGER_VOLUMN_DB = 70;

	private void updateVIPEnabledDB(boolean enable) {	
		// Dropping the pending message first means quick toggles within 100 ms write only the last
		// state; for example, on, off, on writes 1 once.
		mUIHandler.removeMessages(MSG_UPDATE_VIP_DB);
		int value = (enable == false)? 0:1;
		Message msg = mUIHandler.obtainMessage(MSG_UPDATE_VIP_DB, value);
		mUIHandler.sendMessageDelayed(msg, 100);
	}
	
	private void updateVIPSoundProfileDB(int soundProfileValue) {
		// Accepts codes from 0 through VIP_SOUND_PROFILE_SIZE inclusive; any other code is logged
		// and dropped.
		if (soundProfileValue < VIP_SOUND_PROFILE_RING_VIBRATION || soundProfileValue > VIP_SOUND_PROFILE_SIZE){
			if (DEBUG) Log.d(TAG, "updateVIPSoundProfileDB with wrong value:" + soundProfileValue);
			return;
		}
		mUIHandler.removeMessages(MSG_UPDATE_SOUND_PROFILE_DB);
		Message msg = mUIHandler.obtainMessage(MSG_UPDATE_SOUND_PROFILE_DB, soundProfileValue);
		mUIHandler.sendMessageDelayed(msg, 100);
	}	
	
	private void updateVIPRingerVolumnDB(int ringerVolumnValue) {
		// A volume outside 1 to 7, such as 0, is logged and never written.
		if (ringerVolumnValue < VIP_RINGER_VOLUMN_MIN || ringerVolumnValue > VIP_RINGER_VOLUMN_MAX){
			if (DEBUG) Log.d(TAG, "updateVIPRingerVolumnDB with wrong value:" + ringerVolumnValue);
			return;
		}
		mUIHandler.removeMessages(MSG_UPDATE_RINGER_VOLUMN_DB);
		Message msg = mUIHandler.obtainMessage(MSG_UPDATE_RINGER_VOLUMN_DB, ringerVolumnValue);
		mUIHandler.sendMessageDelayed(msg, 100);
	}
}
