/*
 * Launch task that may offer plugin-provided import options on a device that has never had
 * contacts. It runs only when friend-note import is supported and the new-account dialog is not
 * flagged as showing. QueryInfoTask does the contact check and the PackageManager plugin query off
 * the main thread. Its onPostExecute then either ends the task or builds a NoteNoContactAdapter,
 * shows the dialog through createDialog and hands it to the fragment's manageDialog. Once the
 * dialog is up, the OK button or cancelling it ends the task through doCancelDialog. The task,
 * fragment and activity are all held weakly and checked again at each step, so a destroyed screen
 * stops the flow quietly.
 */
package com.htc.contacts.peoplelaunch;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.htc.contacts.fragment.BrowseContactsAllFragment;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.SelectVisibleContactAccounts;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NoteNoContactDialogLaunchTask extends PeopleLaunchUITask {
    private static final String TAG = NoteNoContactDialogLaunchTask.class.getSimpleName();
    /**
     * Weak so neither this task nor its background query keeps the fragment alive;
     * getFragmentFromReference returns null once it is collected.
     */
    WeakReference<BrowseContactsAllFragment> mFragmentRef;
    /**
     * Becomes true only after onPostExecute has actually shown the dialog; onTaskFinished reads it
     * to tell a seen dialog from a run that ended early.
     */
    private boolean mDialogShow = false;
    /**
     * Passed to both dialog listeners, which hand it back to doCancelDialog.
     */
    public static final int DIALOG_FRIENDNOTEIMPORT = 8889;
    public static final String PREFS_NAME = "TipOfAccounts";
    public static final String FRIEND_NOTE_DIALOG_SHOW = "FriendNoteDialogShow";
    private static final boolean mImportFriendNoteDialogShowOnce = false;
    private static Boolean mImportFriendNoteDialogShow = null;

    public NoteNoContactDialogLaunchTask(BrowseContactsAllFragment target) {
        mFragmentRef = new WeakReference<BrowseContactsAllFragment>(target);
    }

    /**
     * Null-tolerant accessor used by every step, since the fragment may be gone by the time any
     * callback runs.
     */
    private BrowseContactsAllFragment getFragmentFromReference() {
        return mFragmentRef == null ? null : mFragmentRef.get();
    }

    /**
     * Starts querying the plugins for the Import FriendGroup Dialog.
     */
    @Override
    protected boolean onTaskStart(Context context, boolean isPeopleFirstLaunch) {
        boolean isShown = false;

        context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);

        BrowseContactsAllFragment fragment = getFragmentFromReference();

        // Reset on every start so a previous run's shown state cannot make this run's
        // onTaskFinished act as if the dialog was seen.
        setDialogShowing(false);
        if (FeatureUtil.supportFriendNoteImport() && fragment != null
                && !fragment.isNewAccountDialogShow()) {
            // Returning true only means the asynchronous check is under way. If no dialog results,
            // onPostExecute later calls notifyUITaskFinish itself.
            QueryInfoTask task = new QueryInfoTask(this);
            task.execute();
            isShown = true;
        }

        return isShown;
    }

    private void setDialogShowing(boolean showing) {
        mDialogShow = showing;
    }

    public boolean getDialogShowing() {
        return mDialogShow;
    }

    @Override
    protected void onTaskPaused() {
        // do nothing.
    }

    @Override
    protected void onTaskFinished() {
        // For FriendNoteDialog, we could only set the flag if user see the dialog.
        if (getDialogShowing()) {
            // By finish time the fragment or its activity may be gone; then nothing is recorded
            // even though the dialog was shown.
            Fragment fragment = getFragmentFromReference();
            if (fragment != null) {
                Activity activity = fragment.getActivity();
                if (activity != null)
                    setShouldCheckImportDialog(activity);
            }
        }
    }

    /**
     * this method will be called by button listener
     *
     * @param dialogID
     */
    private void doCancelDialog(int dialogID) {

        // Ends the task: markFinish runs onTaskFinished, which now sees mDialogShow true, and then
        // the manager, if set, is told.
        notifyUITaskFinish();

        Bundle resault = new Bundle();
        resault.putBoolean("isAfterDialogShow", true);
    }

    /**
     * show() both builds and displays the dialog, so the returned Dialog is already on screen.
     * Item clicks get no listener here; the buttons inside the rows launch the plugins. The OK
     * button and cancelling both end the task through doCancelDialog.
     */
    private Dialog createDialog(Fragment fragment, int dialogID, NoteNoContactAdapter noteNoContactAdapter) {

        return new HtcAlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.DisplayViewContactsOptionLable)
                .setAdapter(noteNoContactAdapter, null)
                .setInverseBackgroundForced(true)
                .setPositiveButton(R.string.va_ok,
                        new OkNoContactDialogListener(this, dialogID))
                .setOnCancelListener(
                        new CancelNoContactDialogListener(this, dialogID))
                .show();
    }

    /**
     * Always returns true, so the checks on it in QueryInfoTask never cause an early exit.
     */
    private static boolean shouldShowFriendNoteButton() {
        return true;
    }

    private void setShouldCheckImportDialog(Activity activity) {
    }

    /**
     * Holds the launch task weakly so pending background work does not keep it alive; every phase
     * re-resolves it and gives up if it is gone.
     */
    private static class QueryInfoTask extends AsyncTask<Void, Void, List<ResolveInfo>> {
        WeakReference<NoteNoContactDialogLaunchTask> mNoteNoContactDialogLaunchTask;

        public QueryInfoTask(NoteNoContactDialogLaunchTask target) {
            mNoteNoContactDialogLaunchTask = new WeakReference<NoteNoContactDialogLaunchTask>(target);
        }

        @Override
        protected List<ResolveInfo> doInBackground(Void... params) {
            // Returning null from doInBackground means no dialog; onPostExecute turns that into
            // notifyUITaskFinish while the task and fragment still exist.
            if (mNoteNoContactDialogLaunchTask == null)
                return null;
            NoteNoContactDialogLaunchTask target = mNoteNoContactDialogLaunchTask.get();
            if (target == null) {
                return null;
            }
            BrowseContactsAllFragment fragment = target.getFragmentFromReference();
            if (fragment == null) {
                return null;
            }
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return null;
            }
            // A device that has had contacts before gets no dialog. This check runs here, on the
            // background thread, rather than on the main thread.
            if (SelectVisibleContactAccounts.getHasContactBeforeFromDB(activity)
                    || !NoteNoContactDialogLaunchTask.shouldShowFriendNoteButton()) {
                return null;
            }
            ArrayList<ResolveInfo> getPlugInfos = new ArrayList<ResolveInfo>();
            // Fills getPlugInfos in place; false means the fragment was detached, the feature was
            // off or no plugin was found.
            boolean getResult = processFriendNoteDialog(getPlugInfos);
            if (!getResult) {
                return null;
            }
            // Also catches the case where processFriendNoteDialog returned true without querying
            // because the activity or its PackageManager was null.
            if (getPlugInfos.size() <= 0)
                return null;
            return getPlugInfos;
        }

        @Override
        protected void onPostExecute(List<ResolveInfo> result) {
            // If the task itself is gone there is no one to notify, so this path simply returns.
            if (mNoteNoContactDialogLaunchTask == null) {
                return;
            }
            NoteNoContactDialogLaunchTask target = mNoteNoContactDialogLaunchTask.get();
            if (target == null) {
                return;
            }
            BrowseContactsAllFragment fragment = target.getFragmentFromReference();
            // Each early exit that still has the task calls notifyUITaskFinish, so the manager is
            // not left waiting on a task that will show nothing.
            if (fragment == null) {
                target.notifyUITaskFinish();
                return;
            }
            Activity activity = fragment.getActivity();
            if (activity == null) {
                target.notifyUITaskFinish();
                return;
            }
            if (result == null || result.size() == 0) {
                target.notifyUITaskFinish();
                return;
            }
            // setData must run before the dialog is built, because the adapter has no rows until
            // then.
            NoteNoContactAdapter adapter = new NoteNoContactAdapter(activity, fragment);
            adapter.setData(result);
            // show Dialog
            Dialog d = target.createDialog(fragment,
                    DIALOG_FRIENDNOTEIMPORT, adapter);
            // Set before manageDialog and before any button press, so the onTaskFinished that runs
            // from doCancelDialog sees the dialog as shown.
            target.setDialogShowing(true);
            fragment.manageDialog(d);
        }

        /**
         * Returns true while still attached and the feature is on, even when the activity or
         * PackageManager is null and nothing was queried; doInBackground's size check then rejects
         * the empty list.
         */
        private boolean processFriendNoteDialog(ArrayList<ResolveInfo> plugInfos) {
            if (mNoteNoContactDialogLaunchTask == null)
                return false;
            NoteNoContactDialogLaunchTask target = mNoteNoContactDialogLaunchTask.get();
            if (target == null) {
                return false;
            }
            Fragment f = target.getFragmentFromReference();
            // isAdded also rejects a fragment that still exists but has been detached from its
            // activity.
            if (f == null || !f.isAdded()) {
                return false;
            }
            if (!FeatureUtil.supportFriendNoteImport())
                return false;
            if (!NoteNoContactDialogLaunchTask.shouldShowFriendNoteButton()) {
                return false;
            }
            Activity activity = f.getActivity();
            if (NoteNoContactDialogLaunchTask.shouldShowFriendNoteButton()
                    && activity != null && activity.getPackageManager() != null) {
                PackageManager pm = activity.getPackageManager();
                if (plugInfos != null) {
                    // Appends the plugins BrowseContactsAllFragment.getPeopleSupportPlug finds
                    // through the PackageManager; plugInfos is never null here because
                    // doInBackground always passes a new list.
                    plugInfos.addAll(BrowseContactsAllFragment.getPeopleSupportPlug(pm));
                }
                if (plugInfos == null || plugInfos.size() == 0)
                    return false;
            }
            return true;
        }
    }

    /**
     * The dialog can outlive the task, so the listener holds it weakly and does nothing once it
     * has been collected.
     */
    private static class OkNoContactDialogListener implements DialogInterface.OnClickListener {
        WeakReference<NoteNoContactDialogLaunchTask> mNoteNoContactDialogLaunchTaskReference;
        /**
         * Only forwarded to doCancelDialog; the listener does not use it itself.
         */
        int mDialogID = 0;

        public OkNoContactDialogListener(NoteNoContactDialogLaunchTask target, int dialogId) {
            mNoteNoContactDialogLaunchTaskReference = new WeakReference<NoteNoContactDialogLaunchTask>(target);
            mDialogID = dialogId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mNoteNoContactDialogLaunchTaskReference != null) {
                NoteNoContactDialogLaunchTask target = mNoteNoContactDialogLaunchTaskReference.get();
                if (target != null) {
                    target.doCancelDialog(mDialogID);
                }
            }
        }
    }

    /**
     * Covers dismissal without the OK button, such as the back key, so every way out of the dialog
     * ends the task.
     */
    private static class CancelNoContactDialogListener implements DialogInterface.OnCancelListener {

        WeakReference<NoteNoContactDialogLaunchTask> mNoteNoContactDialogLaunchTaskReference;
        int mDialogID = 0;

        public CancelNoContactDialogListener(NoteNoContactDialogLaunchTask target, int dialogId) {
            mNoteNoContactDialogLaunchTaskReference = new WeakReference<NoteNoContactDialogLaunchTask>(target);
            mDialogID = dialogId;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mNoteNoContactDialogLaunchTaskReference != null) {
                NoteNoContactDialogLaunchTask target = mNoteNoContactDialogLaunchTaskReference.get();
                if (target != null) {
                    target.doCancelDialog(mDialogID);
                }
            }
        }
    }

    /**
     * Turns the plugin ResolveInfo list into rows of FooterStructure. mType chooses the layout:
     * TITLE_TYPE gives a line of text and BUTTON_TYPE gives a button that launches the plugin.
     */
    @SuppressWarnings("deprecation")
    public static class NoteNoContactAdapter extends BaseAdapter {
        private static final int TITLE_TYPE = 0;

        private static final int BUTTON_TYPE = 1;

        private LayoutInflater mInflater;
        private WeakReference<Fragment> mFragmentRef;
        private WeakReference<Context> mContextRef;

        private ArrayList<SelectVisibleContactAccounts.AccountAdapter.FooterStructure> mFooterInfos;

        public NoteNoContactAdapter(Context context, Fragment fragment) {
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mFragmentRef = new WeakReference<Fragment>(fragment);
            mContextRef = new WeakReference<Context>(context);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the list recycle title and button rows separately, which getView
            // relies on when it binds into a convertView of the same type.
            return 2;
        }

        @SuppressWarnings("unused")
        @Override
        public int getItemViewType(int position) {
            // Out-of-range positions, null entries and a missing list all fall back to TITLE_TYPE.
            int typeMode = TITLE_TYPE;
            if (mFooterInfos != null && position < mFooterInfos.size()) {
                SelectVisibleContactAccounts.AccountAdapter.FooterStructure info = mFooterInfos.get(position);
                if (info != null) {
                    typeMode = info.mType;
                }
            }
            return typeMode;
        }

        @Override
        public int getCount() {
            // Zero until setData has run, so the dialog list is empty before then.
            return mFooterInfos == null ? 0 : mFooterInfos.size();
        }

        @Override
        public Object getItem(int index) {
            return mFooterInfos.get(index);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is; because of getViewTypeCount, it already matches
            // this row's type.
            if (convertView == null) {
                if (getItemViewType(position) == BUTTON_TYPE) {
                    convertView = newPluginButtonView(position);
                } else {
                    convertView = newPluginHeaderView(position);
                }
            }

            if (getItemViewType(position) == BUTTON_TYPE) {
                bindPluginButtonView(position, convertView, parent);
            } else {
                bindPluginHeaderView(position, convertView, parent);
            }

            return convertView;
        }

        /**
         * Marked non-clickable so a description row does not react to touch.
         */
        protected View newPluginHeaderView(int position) {
            View headerView = mInflater.inflate(R.layout.specific_generic_dialog_text_multiple_line_layout, null);
            headerView.setClickable(false);
            return headerView;
        }

        protected void bindPluginHeaderView(int position, View convertView, ViewGroup parent) {
            View setView = convertView.findViewById(R.id.text_multiple_line);
            // The instanceof and range checks mean a layout without the expected TextView, or a
            // stale position, just leaves the view unbound.
            if (setView != null && TextView.class.isInstance(setView) && position < mFooterInfos.size()) {
                SelectVisibleContactAccounts.AccountAdapter.FooterStructure setInfo = mFooterInfos.get(position);
                if (setInfo.mType == TITLE_TYPE) {
                    ((TextView)setView).setText(setInfo.mShowText);
                }
            }
        }

        protected View newPluginButtonView(int position) {
            return mInflater.inflate(R.layout.specific_event_dialog_button_layout, null);
        }

        protected void bindPluginButtonView(int position, View convertView, ViewGroup parent) {
            View setView = convertView.findViewById(R.id.Button);
            if (setView != null && HtcRimButton.class.isInstance(setView) && position < mFooterInfos.size()) {
                SelectVisibleContactAccounts.AccountAdapter.FooterStructure setInfo = mFooterInfos.get(position);
                if (setInfo.mType == BUTTON_TYPE) {
                    // Copied into finals so the click listener targets this row's plugin even if
                    // the row is later recycled and rebound.
                    final String packageName = setInfo.mPackageName;
                    final String packageClassName = setInfo.mClassName;
                    HtcRimButton b = ((HtcRimButton)setView);
                    b.setText(setInfo.mShowText);
                    if (mContextRef != null) {
                        // The context is read once at bind time; if it has been collected by then,
                        // the listener is still set but the null check inside it skips the launch.
                        final Context context = mContextRef.get();
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An explicit intent: it carries the plugin-query action and the
                                // two plugin categories, and setClassName aims it at the exact
                                // activity found in the query.
                                Intent intent = new Intent(Constants.INTENT_QUERY_PEOPLE_SUPPORT_PLUG, null);
                                intent.addCategory(Constants.INTENT_CATEGORY_PLUG_IN_MENU_SET);
                                intent.addCategory(Constants.INTENT_CATEGORY_PLUG_IN_SETUP_WIZAED);
                                intent.setClassName(packageName, packageClassName);

                                if (context != null) {
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Builds the rows from the query result. Each plugin with a non-empty label gives an
         * optional title row followed by a button row. For example, plugin A with a title and
         * plugin B without one give [title A, button A, button B], so getCount is 3. If the
         * fragment is detached, its activity is null or plugInfos is null, the result is an empty
         * list.
         */
        private ArrayList<SelectVisibleContactAccounts.AccountAdapter.FooterStructure>
        getViewsInfo(List<ResolveInfo> plugInfos) {
            ArrayList<SelectVisibleContactAccounts.AccountAdapter.FooterStructure> returnList =
                    new ArrayList<SelectVisibleContactAccounts.AccountAdapter.FooterStructure>();

            Fragment f = mFragmentRef.get();
            if (plugInfos != null && f != null && f.isAdded()) {
                Activity activity = f.getActivity();
                if (activity == null)
                    return returnList;
                PackageManager packageManager = activity.getPackageManager();
                for (ResolveInfo info : plugInfos) {
                    String buttonLabelString = null;
                    if (packageManager != null) {
                        buttonLabelString = info.loadLabel(packageManager).toString();
                    }
                    // The title is first read as a string from the meta-data under
                    // MATA_DATA_PLUGING_TITLE. If that is empty, the same key is read as a
                    // resource id and resolved in the plugin's own Resources.
                    String descriptTitle = info.activityInfo.metaData.getString(Constants.MATA_DATA_PLUGING_TITLE);
                    if (TextUtils.isEmpty(descriptTitle)) {
                        int descritResource = info.activityInfo.metaData.getInt(Constants.MATA_DATA_PLUGING_TITLE);
                        if (packageManager != null && info.activityInfo.applicationInfo != null) {
                            Resources packageResources = null;
                            try {
                                packageResources = packageManager.getResourcesForApplication(info.activityInfo.applicationInfo);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Only a positive id is looked up; otherwise the title stays empty and
                            // no title row is added.
                            if (packageResources != null && descritResource > 0) {
                                descriptTitle = packageResources.getText(descritResource).toString();
                            }
                        }
                    }
                    // A plugin without a label gets no rows at all, even when it has a title.
                    if (TextUtils.isEmpty(buttonLabelString)) {
                        continue;
                    } else {
                        if (!TextUtils.isEmpty(descriptTitle)) {
                            SelectVisibleContactAccounts.AccountAdapter.FooterStructure addTitleItem =
                                    new SelectVisibleContactAccounts.AccountAdapter.FooterStructure();
                            addTitleItem.mType = TITLE_TYPE;
                            addTitleItem.mShowText = descriptTitle;
                            returnList.add(addTitleItem);
                        }
                        SelectVisibleContactAccounts.AccountAdapter.FooterStructure addButtonItem =
                                new SelectVisibleContactAccounts.AccountAdapter.FooterStructure();
                        addButtonItem.mType = BUTTON_TYPE;
                        addButtonItem.mShowText = buttonLabelString;
                        addButtonItem.mPackageName = info.activityInfo.packageName;
                        addButtonItem.mClassName = info.activityInfo.name;
                        returnList.add(addButtonItem);
                    }
                }
            }
            return returnList;
        }

        /**
         * Replaces all rows with a new list built from plugInfos; onPostExecute calls it right
         * after constructing the adapter.
         */
        public void setData(List<ResolveInfo> plugInfos) {
            mFooterInfos = getViewsInfo(plugInfos);
        }
    }
}
