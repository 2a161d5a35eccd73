/*
 * Builds an alert dialog listing the Sina Weibo social network with a checkbox, and stores the
 * choice when Done is pressed. The constructor takes a snapshot of every social network's enabled
 * state into mUnsavedPeopleYouKnowPluginSettings. The adapter's row and checkbox clicks change
 * those entries. savePeopleYouKnowItem writes all of them back and schedules or cancels sync when
 * the overall enabled state flips. Done and cancel both notify the launch task passed to
 * setPeopleLaunchTask, so it must be set before the dialog is shown.
 */
package com.htc.contacts.peopleyouknow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.peoplelaunch.PeopleLaunchUITask;
import com.htc.contacts.peopleyouknow.PeopleYouKnowHost.SocialNetworkInfo;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.List;

public class PeopleYouKnowEnableDialog {

	private PeopleYouKnowPluginAdapter peopleYouKnowPluginAdapter;
	/**
	 * Working copy with one entry for every social network the host reports, not only those
	 * listed. Only Done writes it back; cancel discards it.
	 */
	private ArrayList<PeopleYouKnowPluginSetting> mUnsavedPeopleYouKnowPluginSettings = null;

	private Context mContext;
	private SharedPreferences mPrefs;
	private static final String TAG = "PeopleYouKnow";
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * May stay null; both dialog callbacks check before notifying.
     */
    private PeopleLaunchUITask mPeopleLaunchTask;

	/**
	 * Pairs a network with its pending, not yet saved, enabled choice.
	 */
	static class PeopleYouKnowPluginSetting {
		public SocialNetworkInfo socialinfo;
		public boolean isEnabled;
	};

	public PeopleYouKnowEnableDialog(Context context) {
		mContext = context;
		// The snapshot is taken here, so it reflects the login state at construction time.
		mPrefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(mContext);
		initPeopleYouKnowPluginSettings();
	}

    public void setPeopleLaunchTask(PeopleLaunchUITask task){
        mPeopleLaunchTask = task;
    }

	/**
	 * Shows the dialog for the Sina Weibo plugin; returns null when no Sina Weibo
	 * plugin is available.
	 */
	public Dialog showPeopleYouKnowDialog() {

		Dialog dialog = null;

		if (DEBUG) {
			Log.d(TAG,"createPeopleYouKnowDialog");
		}

		final LayoutInflater dialogInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = dialogInflater.inflate(R.layout.specific_select_visible_accounts, null);
        View headerView = dialogInflater.inflate(R.layout.specific_generic_dialog_text_multiple_line_layout, null);
        final TextView text1 = (TextView)headerView.findViewById(R.id.text_multiple_line);
        text1.setText(R.string.people_you_know_option_new);

        HtcListView listView = (HtcListView)dlgView.findViewById(R.id.select_dialog_listview);
        listView.enableAnimation(1, false);
        // Removing first keeps the header from being added twice. The false argument makes it
        // unselectable, and it is added before setAdapter.
        listView.removeHeaderView(headerView);
        listView.addHeaderView(headerView, null, false);

        ArrayList<SocialNetworkInfo> socialNetworkInfos = PeopleYouKnowHost.getPeopleYouKnowSocialNetworkInfos(mContext);

        ArrayList<SocialNetworkInfo> socialNetworkInfosSinaWeibo = new ArrayList<PeopleYouKnowHost.SocialNetworkInfo>();
        // The break keeps only the first Sina Weibo match, so this list holds zero or one entry.
        for (SocialNetworkInfo socialInfo : socialNetworkInfos) {
            if (socialInfo.accountType.equals("com.htc.friendstream.sinaweiboplugin")) {
                socialNetworkInfosSinaWeibo.add(socialInfo);
                break;
            }
        }

        // With no match, dialog stays null and nothing is shown. The caller reads null as "not
        // shown".
        if (socialNetworkInfosSinaWeibo.size() != 0) {
            SocialNetworkInfo[] array = socialNetworkInfosSinaWeibo.toArray(new SocialNetworkInfo[socialNetworkInfosSinaWeibo.size()]);
            // The resource id 0 is not used for rows, because getView builds each row itself.
            peopleYouKnowPluginAdapter = new PeopleYouKnowPluginAdapter(mContext, 0,array);
            listView.setAdapter(peopleYouKnowPluginAdapter);
            dialog = new HtcAlertDialog.Builder(mContext)
            .setTitle(R.string.people_you_know)
            .setView(dlgView)
            .setInverseBackgroundForced(true)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (null != mPeopleLaunchTask) {
                        mPeopleLaunchTask.notifyUITaskFinish();
                    }
                }
            })
            .setPositiveButton(R.string.va_done, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Saves every entry, including networks not shown in this list.
                    savePeopleYouKnowItem();
                    if (null != mPeopleLaunchTask) {
                        mPeopleLaunchTask.notifyUITaskFinish();
                    }
                }
            }).create();
            dialog.show();
        }
		
		return dialog;
	}

	/**
	 * For example, a logged-in Sina Weibo account starts enabled whatever was stored. A logged-in
	 * other network starts enabled only if its stored setting was true. Any logged-out network
	 * starts disabled.
	 */
	private void initPeopleYouKnowPluginSettings() {
		mUnsavedPeopleYouKnowPluginSettings = new ArrayList<PeopleYouKnowPluginSetting>();
		List<SocialNetworkInfo> socialInfos = PeopleYouKnowHost.getPeopleYouKnowSocialNetworkInfos(mContext);

		for (SocialNetworkInfo social : socialInfos) {
			PeopleYouKnowPluginSetting settings = new PeopleYouKnowPluginSetting();
			settings.socialinfo = social;
			boolean isLogin = PeopleYouKnowHost.isAccountLogIn(mContext, social.accountType);
			// for sina weibo, the setting only follows the login state
			if (social.accountType.equals("com.htc.friendstream.sinaweiboplugin"))
				settings.isEnabled = isLogin;
			else
				// account setting should follow the initial value when account log in before
				settings.isEnabled = isLogin && PeopleYouKnowSettings.isSocialNetworkEnabled(mContext, social.accountType);

			mUnsavedPeopleYouKnowPluginSettings.add(settings);
		}
	}

	/**
	 * Compares "any signed-in plugin enabled" before and after writing. False to true schedules
	 * sync, true to false cancels it, and an unchanged state does neither. The count update always
	 * runs.
	 */
	private void savePeopleYouKnowItem() {
		boolean hasSignedInPluginedAndEnabledBefore = PeopleYouKnowHost
				.isAnySignInPluginAndEnabled(mContext);

		for (PeopleYouKnowPluginSetting setting : mUnsavedPeopleYouKnowPluginSettings) {
			PeopleYouKnowSettings.enableSocialNetwork(mContext, mPrefs,
					setting.socialinfo.accountType, setting.isEnabled);
		}

		boolean hasSignedInPluginedAndEnabledAfter = PeopleYouKnowHost
				.isAnySignInPluginAndEnabled(mContext);

		if (DEBUG) {
			Log.d(TAG,"HasEnabledPlugin before :" + hasSignedInPluginedAndEnabledBefore
					+ " HasEnabledPlugin after:" + hasSignedInPluginedAndEnabledAfter);
		}

		if (hasSignedInPluginedAndEnabledAfter != hasSignedInPluginedAndEnabledBefore) {
			if (hasSignedInPluginedAndEnabledAfter) {
				if (DEBUG) {
					Log.d(TAG,"enable People you know");
				}

				PeopleYouKnowHost.scheduleSync(mContext);
			} else {
				if (DEBUG) {
					Log.d(TAG,"disable People you know");
				}

				PeopleYouKnowHost.cancelScheduleSync(mContext);
			}
		}

		PeopleYouKnowSettings.updatePeopleYouKnowCountAfterSettingChange(mContext);
	}

	/**
	 * Linear search returning the first entry with this account type, or null when none matches.
	 */
	public PeopleYouKnowPluginSetting getPeopleYouKnowPluginSetting(String accountType){
		PeopleYouKnowPluginSetting temp = null;
		for (PeopleYouKnowPluginSetting uSetting : mUnsavedPeopleYouKnowPluginSettings){
			if (uSetting.socialinfo.accountType.equals(accountType)){
				temp = uSetting;
				break;
			}
		}
		return temp;
	}

	final class PeopleYouKnowPluginAdapter extends ArrayAdapter<SocialNetworkInfo>{
	    private LayoutInflater mInflater;
	    AccountTypeManager mSources;

	    public PeopleYouKnowPluginAdapter(Context context, int textViewResourceId,
                SocialNetworkInfo[] objects) {
            super(context, textViewResourceId, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSources = AccountTypeManager.getInstance(context);
        }

        /**
         * A single view type keeps every recycled row an HtcListItemBuilder, so the cast in
         * getView holds.
         */
        @Override
        public int getItemViewType(int position){
            return 0;
        }

        @Override
        public boolean isEnabled(int position){
            return true;
        }

        @Override
        public int getViewTypeCount(){
            return 1;
        }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        Context context = getContext();
	        if (convertView == null) {
                convertView = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
	        }

	        final HtcListItemBuilder builder = (HtcListItemBuilder) convertView;
            final HtcCheckBox checkbox = builder.getCheckBox();

	        final SocialNetworkInfo social = getItem(position);

            // Listeners are set again on every bind because rows are recycled; each one captures
            // the current row's social.
            builder.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The cast needs the dialog's context to be an Activity. After starting login
                    // the checkbox is left as it was, unchecked, so the pending setting is set to
                    // false below.
                    if(!PeopleYouKnowSettings.isAccountLogIn(context, social.accountType)){
                        PeopleYouKnowSettings.loginAccount((Activity)context, social.accountType);
                    }
                    else{
                        checkbox.toggle();
                    }

                    PeopleYouKnowPluginSetting temp = getPeopleYouKnowPluginSetting(social.accountType);
                    if(null != temp){
                        temp.isEnabled = checkbox.isChecked();
                    }
                }

            });

            // The checkbox toggles itself before this runs, so isChecked() already gives the new
            // state.
            checkbox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    PeopleYouKnowPluginSetting temp = getPeopleYouKnowPluginSetting(social.accountType);
                    if(null != temp){
                        temp.isEnabled = checkbox.isChecked();
                    }
                }
            });

            builder.get2LineText().setPrimaryText(context.getString(R.string.people_you_know_findfriends, social.name));
            // Logged in: the checkbox shows the pending choice, falling back to the stored setting
            // when no entry exists.
            if(PeopleYouKnowSettings.isAccountLogIn(context, social.accountType)){
                builder.get2LineText().setSecondaryText(PeopleYouKnowEnableDialog.this.mContext.getString(R.string.people_you_know_logined));
                PeopleYouKnowPluginSetting temp = getPeopleYouKnowPluginSetting(social.accountType);
                if(null != temp){
                	checkbox.setChecked(temp.isEnabled);
                }
                else {
                	checkbox.setChecked(PeopleYouKnowSettings.isSocialNetworkEnabled(context, social.accountType));
                }

                setViewEnabled(builder.get2LineText(), true);
                setViewEnabled(checkbox, true);
            }
            else{
                AccountType source = mSources.getAccountType(social.accountType, null);
                builder.get2LineText().setSecondaryText(context.getString(R.string.people_you_know_login, source.getDisplayLabel(context)));
                checkbox.setChecked(false);

                // Only the text and checkbox are disabled, not the row. Clicking the row still
                // reaches the login branch above.
                setViewEnabled(builder.get2LineText(), false);
                setViewEnabled(checkbox, false);
            }

	        return convertView;
	    }

        /**
         * Recurses into children only when the view's state changes, so the subtree of a view
         * already in that state is not visited.
         */
        public void setViewEnabled(View v, boolean enabled) {
            if (v.isEnabled() != enabled) {
                v.setEnabled(enabled);
                if (v instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) v;
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        View child = vg.getChildAt(i);
                        setViewEnabled(child, enabled);
                    }
                }
            }
        }
	}
}
