package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.peoplelaunch.AABLaunchTask;
import com.htc.contacts.peoplelaunch.NewAccountDialogLaunchTask;
import com.htc.contacts.peoplelaunch.NoteNoContactDialogLaunchTask;
import com.htc.contacts.peoplelaunch.PeopleLaunchUITaskManager;
import com.htc.contacts.peoplelaunch.SinaWeiboDialogLaunchTask;
import com.htc.contacts.peopleyouknow.PeopleYouKnowSettings;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.SelectVisibleContactAccounts;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The all-people tab of the main screen: every contact of the visible accounts, under a row for the
 * contact suggestions (when there are some) and a row for my profile. Its action bar holds the title
 * with the visible accounts and the search box that filters the list. It runs the first-launch
 * prompts (visible accounts, note import) and hosts the visible-accounts dialog.
 */
public class BrowseContactsAllFragment extends ContactListSearchFragment {
    private static final String TAG = "BrowseContactsAllFragment";
    private static final int DIALOG_SELECT_VISIBLE = 8888;
    private static final int DIALOG_WAIT = 7777;
    private static final int REQUEST_IMPORT_SIM = 61447;

    protected ActionBarExt mActionBar;
    protected ActionBarSearch mActionBarSearch;
    protected ActionBarText mActionBarText;
    protected String mCurrentTab;
    protected final Object mFilterToken = new Object();
    protected boolean mIsInVoiceActivityLaunch;
    protected View.OnClickListener mSearchContactListener;
    protected TabEventImplement mTabEventImplement;
    protected MyProfileAndContactsListAdapter mMyProfileAndContactsAdapter;

    private PeopleLaunchUITaskManager mLaunchTaskManager;
    private NewAccountDialogLaunchTask mNewAccountDialogLaunchTask;
    private boolean mIsNewAccountDialogShow;
    private Dialog mSelectVisibleDialog;
    private final SparseArray<Dialog> mShownDialogs = new SparseArray<Dialog>();
    private HashMap<String, Boolean> mShowAccountVisible;
    private int mNotificationCount;

    /** Opens the search box of the action bar and the keyboard. */
    public static class ContactStartSearchClickListner implements View.OnClickListener {
        protected WeakReference<BrowseContactsAllFragment> mTarget;

        public ContactStartSearchClickListner(BrowseContactsAllFragment target) {
            mTarget = new WeakReference<BrowseContactsAllFragment>(target);
        }

        @Override
        public void onClick(View v) {
            BrowseContactsAllFragment fragment = mTarget.get();
            if (fragment == null || fragment.mActionBar == null || fragment.mActionBarSearch == null) {
                return;
            }
            Fragment parent = fragment.getParentFragment();
            if (parent instanceof BaseCarouselFragment && !((BaseCarouselFragment) parent).getInSearchMode()) {
                ((BaseCarouselFragment) parent).setInSearchMode(true);
                fragment.mActionBar.switchContainer();
            }
            EditText editText = fragment.mActionBarSearch.getAutoCompleteTextView();
            editText.requestFocus();
            if (fragment.mIMEUtils != null) {
                fragment.mIMEUtils.launchIME(editText, true);
            }
        }
    }

    /** Told by the carousel of each tab change; leaving this tab closes its search. */
    public static class TabEventImplement implements BrowseLayerCarouselFragment.ChangeTabEvent {
        protected WeakReference<BrowseContactsAllFragment> mTarget;

        public TabEventImplement(BrowseContactsAllFragment target) {
            mTarget = new WeakReference<BrowseContactsAllFragment>(target);
        }

        @Override
        public void changeTab(String tagName) {
            BrowseContactsAllFragment target = mTarget.get();
            if (target != null) {
                if (BrowseLayerCarouselFragment.TAG_ALL_PEOPLE.equals(target.mCurrentTab)
                        && !BrowseLayerCarouselFragment.TAG_ALL_PEOPLE.equals(tagName)) {
                    target.switchActionBarContainerToGeneric(true);
                }
                target.mCurrentTab = tagName;
            }
        }

        @Override
        public void clickEditTabsOptionItem() {
            BrowseContactsAllFragment target = mTarget.get();
            if (target != null) {
                target.switchActionBarContainerToGeneric(true);
            }
        }
    }

    /** Filters the list on the query handler's worker thread; the result comes back through onFilterComplete. */
    public static class FilterExecutor implements Runnable {
        private final WeakReference<BrowseContactsAllFragment> mTarget;
        private final String mFilterText;

        public FilterExecutor(BrowseContactsAllFragment target, String filterText) {
            mTarget = new WeakReference<BrowseContactsAllFragment>(target);
            mFilterText = filterText;
        }

        @Override
        public void run() {
            BrowseContactsAllFragment target = mTarget.get();
            if (target != null && target.isAdded()) {
                target.onFilterComplete(target.doFilter(mFilterText));
            }
        }
    }

    /** The filter runs on the worker thread, the newest text replacing a pending one. */
    public class ContactsAllFilterTextWatcher extends FilterTextWatcher {
        @Override
        public void goFilter(HtcListView listView, String filterText) {
            mQueryHandler.cancelOperationOnWorkingHanlderAtTime(mFilterToken);
            mQueryHandler.startOperationOnWorkingHanlderAtTime(new FilterExecutor(BrowseContactsAllFragment.this, filterText),
                    mFilterToken, android.os.SystemClock.uptimeMillis() + 50L);
        }
    }

    /**
     * The contacts, after the suggestions row (mNotificationOffset rows, 0 or 1) and the my profile row
     * (when enabled). The header rows are the items "Notification" and "MyProfile".
     */
    public class MyProfileAndContactsListAdapter extends ContactsListFragment.ContactsItemListAdapter {
        protected int mNotificationOffset;
        protected boolean mIsMyProfileEnabled;
        private boolean mNotificationEnabled = true;
        private String mProfileName;
        private Uri mProfileLookupUri;

        public MyProfileAndContactsListAdapter(BaseListFragment f, Cursor cursor, boolean showMyProfile) {
            super(f, f.getActivity(), 0, cursor);
            mIsMyProfileEnabled = showMyProfile;
            refreshMyContactCard();
        }

        private int getHeaderCount() {
            return mNotificationOffset + (mIsMyProfileEnabled ? 1 : 0);
        }

        @Override
        public int getCount() {
            return super.getCount() + getHeaderCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < mNotificationOffset) {
                return "Notification";
            }
            if (mIsMyProfileEnabled && position == mNotificationOffset) {
                return "MyProfile";
            }
            return super.getItem(position - getHeaderCount());
        }

        @Override
        public long getItemId(int position) {
            return position < getHeaderCount() ? -1 : super.getItemId(position - getHeaderCount());
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mNotificationOffset) {
                return super.getViewTypeCount();
            }
            if (mIsMyProfileEnabled && position == mNotificationOffset) {
                return super.getViewTypeCount() + 1;
            }
            return super.getItemViewType(position - getHeaderCount());
        }

        @Override
        public boolean isEnabled(int position) {
            return position < getHeaderCount() || super.isEnabled(position - getHeaderCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < mNotificationOffset) {
                return getNotificationView(position, convertView, parent);
            }
            if (mIsMyProfileEnabled && position == mNotificationOffset) {
                return getMyProfileView(convertView);
            }
            return super.getView(position - getHeaderCount(), convertView, parent);
        }

        @Override
        public int getPositionForSection(int section) {
            return super.getPositionForSection(section) + getHeaderCount();
        }

        @Override
        public int getSectionForPosition(int position) {
            return super.getSectionForPosition(Math.max(0, position - getHeaderCount()));
        }

        /** The row that opens the contact suggestions, with their count. */
        public View getNotificationView(int position, View convertView, ViewGroup parent) {
            HtcListItem2LineText text = headerText(convertView, "Notification");
            text.setPrimaryText(R.string.htc_contact_suggestions);
            text.setSecondaryText(getResources().getQuantityString(R.plurals.htc_contact_suggestion_count,
                    mNotificationCount, mNotificationCount));
            return (View) text.getParent();
        }

        /** The row that opens my profile, with its name when there is one. */
        public View getMyProfileView(View convertView) {
            HtcListItem2LineText text = headerText(convertView, "MyProfile");
            text.setPrimaryText(R.string.nn_my_profile);
            if (TextUtils.isEmpty(mProfileName)) {
                text.setSecondaryTextVisibility(View.GONE);
            } else {
                text.setSecondaryTextVisibility(View.VISIBLE);
                text.setSecondaryText(mProfileName);
            }
            return (View) text.getParent();
        }

        private HtcListItem2LineText headerText(View convertView, String tag) {
            if (convertView instanceof HtcListItem && tag.equals(convertView.getTag())) {
                return (HtcListItem2LineText) ((HtcListItem) convertView).getChildAt(0);
            }
            HtcListItem item = new HtcListItem(getActivity());
            HtcListItem2LineText text = new HtcListItem2LineText(getActivity());
            item.addView(text);
            item.setTag(tag);
            return text;
        }

        public Uri getProfileLookupUri() {
            return mProfileLookupUri;
        }

        public void refreshMyContactCard() {
            refreshMyContactCard(0L);
        }

        /** Reads my profile's name and lookup URI again, after delayMillis, off the UI thread. */
        public void refreshMyContactCard(final long delayMillis) {
            final Context context = getActivity() == null ? null : getActivity().getApplicationContext();
            if (context == null) {
                return;
            }
            new AsyncTask<Void, Void, Object[]>() {
                @Override
                protected Object[] doInBackground(Void... params) {
                    if (delayMillis > 0) {
                        android.os.SystemClock.sleep(delayMillis);
                    }
                    Cursor c = context.getContentResolver().query(Profile.CONTENT_URI,
                            new String[] { Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME }, null, null, null);
                    if (c == null) {
                        return null;
                    }
                    try {
                        return c.moveToFirst() ? new Object[] { c.getString(2), Contacts.getLookupUri(c.getLong(0), c.getString(1)) } : null;
                    } finally {
                        c.close();
                    }
                }

                @Override
                protected void onPostExecute(Object[] result) {
                    mProfileName = result == null ? null : (String) result[0];
                    mProfileLookupUri = result == null ? null : (Uri) result[1];
                    notifyDataSetChanged();
                }
            }.execute();
        }

        public void setMyProfileEnabled(boolean enable) {
            if (enable != mIsMyProfileEnabled) {
                mIsMyProfileEnabled = enable;
                notifyDataSetChanged();
            }
        }

        /** Shows the suggestions row while there are suggestions. */
        public void enableNotification(boolean refresh) {
            mNotificationEnabled = true;
            updateNotificationOffset(refresh);
        }

        public void disableNotification(boolean refresh) {
            mNotificationEnabled = false;
            updateNotificationOffset(refresh);
        }

        void updateNotificationOffset(boolean refresh) {
            mNotificationOffset = mNotificationEnabled && isNotificationVisible() ? 1 : 0;
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);
        mTabEventImplement = new TabEventImplement(this);
        if (getParentFragment() instanceof BrowseLayerCarouselFragment) {
            ((BrowseLayerCarouselFragment) getParentFragment()).registChangetabEvent(mTabEventImplement);
        }
        mLaunchTaskManager = new PeopleLaunchUITaskManager(getActivity());
        mLaunchTaskManager.addPeopleLaunchTask(new AABLaunchTask());
        mNewAccountDialogLaunchTask = new NewAccountDialogLaunchTask(this);
        mLaunchTaskManager.addPeopleLaunchTask(mNewAccountDialogLaunchTask);
        mLaunchTaskManager.addPeopleLaunchTask(new NoteNoContactDialogLaunchTask(this));
        mLaunchTaskManager.addPeopleLaunchTask(new SinaWeiboDialogLaunchTask());
    }

    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();
        setTitleBar(false);
        queryNotificationCount();
        if (mMyProfileAndContactsAdapter != null) {
            mMyProfileAndContactsAdapter.refreshMyContactCard();
        }
        // a new Sina Weibo sign-in makes the launch tasks offer friend suggestions
        PeopleYouKnowSettings.saveSinaWeiboStatus(getActivity(), PeopleYouKnowSettings.isAccountLogIn(getActivity(),
                HtcContactsContract.ACCOUNT_TYPE_SINAWEIBO));
        mLaunchTaskManager.onPeopleLaunch();
    }

    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();
        mLaunchTaskManager.onPeoplePaused();
    }

    @Override
    public void onDestroyView() {
        if (getParentFragment() instanceof BrowseLayerCarouselFragment) {
            ((BrowseLayerCarouselFragment) getParentFragment()).unRegistChangetabEvent(mTabEventImplement);
        }
        SelectVisibleContactAccounts.clearActivityRef(this);
        super.onDestroyView();
        mActionBar = null;
        mActionBarSearch = null;
        mActionBarText = null;
    }

    @Override
    protected ContactsListFragment.ContactsItemListAdapter obtainAdapter(Cursor cursor) {
        mMyProfileAndContactsAdapter = new MyProfileAndContactsListAdapter(this, cursor, true);
        return mMyProfileAndContactsAdapter;
    }

    @Override
    protected android.text.TextWatcher obtainTextWatcher() {
        return new ContactsAllFilterTextWatcher();
    }

    public ContactsListFragment.ContactsItemListAdapter getFirstAdapter() {
        return mFirstAdapter;
    }

    /** The tab's title and search box are the carousel's; the list filters on what is typed in that box. */
    @Override
    protected void handleFilterUIAndTitle() {
        initActionbBar(false);
        mInputEditor = mActionBarSearch == null ? null : mActionBarSearch.getAutoCompleteTextView();
    }

    protected void setTitleBar(boolean hasOnNewIntent) {
        enableActionBar(!isActionBarHideIfSupport());
        initActionbBar(hasOnNewIntent);
    }

    /** Puts the title, the add and search buttons in the carousel's action bar, and its search box in the search container. */
    protected void initActionbBar(boolean hasOnNewIntent) {
        if (!(getParentFragment() instanceof BrowseLayerCarouselFragment)) {
            return;
        }
        BrowseLayerCarouselFragment parent = (BrowseLayerCarouselFragment) getParentFragment();
        mActionBar = parent.getActionBar();
        mActionBarSearch = parent.getActionBarSearchAllPeople();
        mActionBarText = parent.getActionBarText();
        mCurrentTab = BrowseLayerCarouselFragment.TAG_ALL_PEOPLE;
        if (mActionBar == null) {
            return;
        }
        if (mSearchContactListener == null) {
            mSearchContactListener = new ContactStartSearchClickListner(this);
        }
        ActionBarContainer container = mActionBar.getCustomContainer();
        container.removeAllViews();
        container.addCenterView(mActionBarText);
        View add = parent.getActionBarAddItemView();
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAddAction();
            }
        });
        add.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_contact));
        container.addRightView(add);
        View search = parent.getActionBarSearchItemView();
        search.setOnClickListener(mSearchContactListener);
        search.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_search_contact));
        container.addRightView(search);
        updateActionBarSecondaryTextBySelectedAccounts();
        setActionBarSearch();
    }

    /** Puts this tab's search box in the search container; its back arrow closes the search. */
    protected void setActionBarSearch() {
        if (mActionBar == null || mActionBarSearch == null) {
            return;
        }
        ActionBarContainer searchContainer = mActionBar.getSearchContainer();
        if (mActionBarSearch.getParent() != searchContainer) {
            if (mActionBarSearch.getParent() instanceof ViewGroup) {
                ((ViewGroup) mActionBarSearch.getParent()).removeView(mActionBarSearch);
            }
            searchContainer.removeAllViews();
            searchContainer.addCenterView(mActionBarSearch);
        }
        searchContainer.setBackUpOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchActionBarContainerToGeneric(true);
            }
        });
    }

    /** Leaves the search: the action bar shows the title again and the keyboard closes. */
    protected void switchActionBarContainerToGeneric(boolean shouldClearText) {
        if (mIsInVoiceActivityLaunch || mActionBar == null) {
            return;
        }
        EditText editText = mActionBarSearch == null ? null : mActionBarSearch.getAutoCompleteTextView();
        if (editText != null && shouldClearText) {
            editText.setText("");
            editText.clearFocus();
        }
        Fragment parent = getParentFragment();
        if (parent instanceof BaseCarouselFragment && ((BaseCarouselFragment) parent).getInSearchMode()) {
            ((BaseCarouselFragment) parent).setInSearchMode(false);
            mActionBar.switchContainer();
        }
        if (editText != null && mIMEUtils != null) {
            mIMEUtils.closeIME(editText);
        }
    }

    /** The back key first closes an open search. */
    public boolean onKeyPressBack() {
        Fragment parent = getParentFragment();
        if (parent instanceof BaseCarouselFragment && ((BaseCarouselFragment) parent).getInSearchMode()) {
            switchActionBarContainerToGeneric(true);
            return true;
        }
        return false;
    }

    protected void doAddAction() {
        startActivity(getInsertContactIntent());
    }

    /** The visible-accounts dialog, which chooses whose contacts the list shows. */
    protected void startAccountFilterList() {
        SelectVisibleContactAccounts.startDialogAsync(this, false, DIALOG_SELECT_VISIBLE, DIALOG_WAIT, false);
    }

    public boolean isNotificationVisible() {
        return mNotificationCount > 0;
    }

    /** Counts the open contact suggestions, which the suggestions row shows. */
    private void queryNotificationCount() {
        final ContentResolver resolver = getActivity().getContentResolver();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Cursor c = resolver.query(HtcContactsContract.Suggestion.CONTENT_URI, null,
                        HtcContactsContract.Suggestion.REMOVED + "=0 AND " + HtcContactsContract.Suggestion.RAW_CONTACT_ID2 + "<>0",
                        null, null);
                if (c == null) {
                    return 0;
                }
                try {
                    return c.getCount();
                } finally {
                    c.close();
                }
            }

            @Override
            protected void onPostExecute(Integer count) {
                mNotificationCount = count;
                if (mMyProfileAndContactsAdapter != null && !mIsInSearch) {
                    mMyProfileAndContactsAdapter.updateNotificationOffset(true);
                }
            }
        }.execute();
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        Object item = l.getAdapter() == null ? null : l.getAdapter().getItem(position);
        if ("MyProfile".equals(item)) {
            startActivity(ContactsUtils.getMyContactCardIntent());
        } else if ("Notification".equals(item)) {
            Intent intent = new Intent("com.htc.contacts.VIEW_NOTIFICATIONS");
            intent.putExtra("HTC_TAB", "NOTIFICATION");
            startActivity(intent);
        } else {
            super.onListItemClick(l, v, position, id);
        }
    }

    /** The title's second line names the visible accounts, or is hidden when all are visible. */
    public void updateActionBarSecondaryTextBySelectedAccounts() {
        if (mActionBarText == null || getActivity() == null) {
            return;
        }
        ArrayList<String> visible = new ArrayList<String>();
        boolean allVisible = true;
        Cursor c = getActivity().getContentResolver().query(Settings.CONTENT_URI,
                new String[] { Settings.ACCOUNT_NAME, Settings.UNGROUPED_VISIBLE }, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    if (c.getInt(1) != 0) {
                        visible.add(c.getString(0));
                    } else {
                        allVisible = false;
                    }
                }
            } finally {
                c.close();
            }
        }
        if (allVisible) {
            mActionBarText.setSecondaryVisibility(View.GONE);
        } else {
            mActionBarText.setSecondaryVisibility(View.VISIBLE);
            mActionBarText.setSecondaryText(TextUtils.join(", ", visible));
        }
    }

    /** The apps that add contacts to People, offered in the first-launch prompts. */
    public static List<ResolveInfo> getPeopleSupportPlug(PackageManager pm) {
        ArrayList<ResolveInfo> plugs = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Constants.INTENT_QUERY_PEOPLE_SUPPORT_PLUG),
                PackageManager.GET_META_DATA)) {
            if (info.activityInfo != null && info.activityInfo.metaData != null) {
                plugs.add(info);
            }
        }
        return plugs;
    }

    public boolean isNewAccountDialogShow() {
        return mIsNewAccountDialogShow;
    }

    public void setNewAccountDialogShow(boolean show) {
        mIsNewAccountDialogShow = show;
    }

    public Dialog getSelectVisibleDialogIfNotSet() {
        return mSelectVisibleDialog;
    }

    public void setSelectVisibleDialogIfNotSet(Dialog dialog) {
        mSelectVisibleDialog = dialog;
    }

    /** The visibility chosen before the SIM import started; applied when the import returns. */
    public void setShowAccountVisible(HashMap<String, Boolean> accountVisible) {
        mShowAccountVisible = accountVisible;
    }

    /** Shows the visible-accounts dialog (with its adapter) or the wait dialog (without). */
    public void showCreateDialog(Fragment f, int dialogId, SelectVisibleContactAccounts.AccountAdapter adapter) {
        RemoveShowDialog(dialogId, null);
        Dialog dialog;
        if (adapter == null) {
            HtcProgressDialog progress = new HtcProgressDialog(getActivity());
            progress.setMessage(getText(R.string.htc_please_wait));
            progress.setCancelable(false);
            progress.show();
            dialog = progress;
        } else {
            dialog = SelectVisibleContactAccounts.createDialog(f, dialogId, adapter);
            mSelectVisibleDialog = dialog;
        }
        mShownDialogs.put(dialogId, dialog);
        manageDialog(dialog);
    }

    /**
     * Closes the dialog. A result (with "isAfterDialogShow") means the visible accounts were chosen:
     * the list and the title follow them and the first-launch prompt is done.
     */
    public void RemoveShowDialog(int dialogId, Bundle result) {
        Dialog dialog = mShownDialogs.get(dialogId);
        mShownDialogs.remove(dialogId);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null && dialog == mSelectVisibleDialog) {
            mSelectVisibleDialog = null;
        }
        if (result != null && result.getBoolean("isAfterDialogShow")) {
            mSelectVisibleDialog = null;
            updateActionBarSecondaryTextBySelectedAccounts();
            startQuery();
            mNewAccountDialogLaunchTask.notifyUITaskFinish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMPORT_SIM) {
            Bundle result = new Bundle();
            result.putBoolean("isAfterDialogShow", true);
            if (mShowAccountVisible != null) {
                for (String key : mShowAccountVisible.keySet()) {
                    result.putBoolean(key, mShowAccountVisible.get(key));
                }
            }
            RemoveShowDialog(DIALOG_SELECT_VISIBLE, result);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
