/*
 * Decides, when the People screen launches, whether to show the Sina Weibo people you know dialog,
 * and makes sure it is asked for only once. onTaskStart checks the stored preference and the Sina
 * Weibo login, opens the dialog through PeopleYouKnowEnableDialog, and returns true only when a
 * dialog is actually on screen. onTaskPaused dismisses that dialog. onTaskFinished clears the
 * preference when mShowDialogFlag, set during start, says the dialog was due.
 */
package com.htc.contacts.peoplelaunch;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.htc.contacts.peopleyouknow.PeopleYouKnowEnableDialog;
import com.htc.contacts.peopleyouknow.PeopleYouKnowHost;
import com.htc.contacts.peopleyouknow.PeopleYouKnowSettings;
import com.htc.contacts.util.ContactsUtils;

/**
 * Shows the Sina Weibo people you know dialog when the user opens the People tab.
 */
public class SinaWeiboDialogLaunchTask extends PeopleLaunchUITask{
    /**
     * The dialog now on screen; null when none was shown or after a pause dismissed it.
     */
    Dialog mDialog = null;
    Context mContext;
    /**
     * Carries the start-time decision to onTaskFinished, which clears the preference only when
     * this is true.
     */
    boolean mShowDialogFlag = false;
    private static final String TAG = "PeopleLaunchUITaskManager"; 

    @Override
    public boolean onTaskStart(final Context context, boolean isPeopleFirstLaunch){
        boolean taskStart = false;
        mContext = context;
        if (PeopleYouKnowSettings.shouldShowSinaWeiDialog(context)) {
            mShowDialogFlag = true;
            // When the account is not logged in, mShowDialogFlag stays true while the method
            // returns false, so a later onTaskFinished still clears the preference.
            if (PeopleYouKnowHost.isAccountLogIn(mContext, "com.htc.friendstream.sinaweiboplugin")) {
                Log.d(TAG,"show sinaweibo people you know dialog");
                PeopleYouKnowEnableDialog peopleYouKnowDialog = new PeopleYouKnowEnableDialog(context);
                peopleYouKnowDialog.setPeopleLaunchTask(this);
                mDialog = peopleYouKnowDialog.showPeopleYouKnowDialog();
                // A null dialog means no Sina Weibo plugin entry was found, so the flag is dropped
                // and the preference is left set.
                if (null == mDialog) {
                    mShowDialogFlag = false;
                } else {
                    taskStart = true;
                }
            }
        }else{
            mShowDialogFlag = false;
            mDialog = null;
        }
        return taskStart;
    }

    @Override
    protected void onTaskPaused() {

        // Nulling after dismiss makes a repeated pause do nothing.
        if (mDialog != null){
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onTaskFinished() {

        // update dialog flag
        if (mShowDialogFlag) {
            final SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(mContext);
            final String SHOW_SINA_WEIBO_DIALOG = "ShouldShowSinaWeiboDialogInPeople";
            SharedPreferences.Editor mEditor = prefs.edit();
            // apply() writes asynchronously.
            mEditor.putBoolean(SHOW_SINA_WEIBO_DIALOG, false);
            mEditor.apply();
        }
    }

}
