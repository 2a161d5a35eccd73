/*
 * Launch task that opens the visible-accounts selection dialog on the browse-all fragment. On the
 * device's first People launch it always opens the dialog. On later launches it opens it only when
 * the "PeopleAccountChange" flag in the "TipOfAccounts" preferences is set, and then it first
 * refreshes the action bar text. When such a change-driven run finishes, the flag is cleared and
 * the current accounts are persisted, so the same change does not reopen the dialog. The fragment
 * is held weakly, so a collected fragment makes the task report that nothing was shown.
 */
package com.htc.contacts.peoplelaunch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.fragment.BrowseContactsAllFragment;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.SelectVisibleContactAccounts;

import java.lang.ref.WeakReference;

public class NewAccountDialogLaunchTask extends PeopleLaunchUITask {
    private final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    // To indicate if we need to update Selected Contacts Accounts list
    boolean mIsAccountChange = false;
    /**
     * Weak so this task never keeps a destroyed fragment alive; onTaskStart treats a cleared
     * reference as nothing to show.
     */
    WeakReference<BrowseContactsAllFragment> mFragmentRef;

    public NewAccountDialogLaunchTask(BrowseContactsAllFragment fragment) {
        mFragmentRef = new WeakReference<BrowseContactsAllFragment>(fragment);
    }

    @Override
    protected boolean onTaskStart(final Context context,
            boolean isPeopleFirstLaunch) {
        boolean isShown = false;
        BrowseContactsAllFragment fragment = mFragmentRef.get();
        if (fragment != null) {
            // Clears the fragment's new-account-dialog flag before deciding;
            // NoteNoContactDialogLaunchTask checks that flag through isNewAccountDialogShow before
            // it queries plugins.
            fragment.setNewAccountDialogShow(false);
            if (isPeopleFirstLaunch) {
                SelectVisibleContactAccounts.startDialogAsync(fragment, false,
                        8888, 7777, true);
                isShown = true;
            } else {
                SharedPreferences prefs = context.getSharedPreferences(
                        "TipOfAccounts",
                        Context.MODE_MULTI_PROCESS);
                // Kept in a field so onTaskFinished knows whether to clear the flag; a first
                // launch skips this branch and leaves the field as it was.
                mIsAccountChange = prefs.getBoolean(
                        "PeopleAccountChange", false);
                if (mIsAccountChange) {
                    // update ActionBar secondary text in case of account change.
                    fragment.updateActionBarSecondaryTextBySelectedAccounts();

                    SelectVisibleContactAccounts.startDialogAsync(
                            fragment,
                            true,
                            8888,
                            7777,
                            false);
                    isShown = true;
                }
            }
        }

        return isShown;
    }

    @Override
    protected void onTaskPaused() {
        // do nothing.
    }

    @Override
    protected void onTaskFinished() {
        // Only a run that saw an account change resets the preference and persists accounts; a
        // first-launch run finishes without touching them.
        if (mIsAccountChange) {
            if (DEBUG) Log.d(TAG, "clear account change flags");
            SharedPreferences prefs = PeopleApp.getInstance().getSharedPreferences(
                    "TipOfAccounts",
                    Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor mEditor = prefs.edit();
            mEditor.putBoolean("PeopleAccountChange", false);
            mEditor.apply();
            SelectVisibleContactAccounts.persistCurrentAccounts();
        }
    }
}
