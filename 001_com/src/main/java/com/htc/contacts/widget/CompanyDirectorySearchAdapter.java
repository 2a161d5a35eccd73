/*
 * Shows a "company contacts" section in a list, where users can search remote contact directories.
 * The section is a subheader row followed by a search prompt row, a single loading row, or the
 * rows of a result cursor shifted down by one. On construction a background thread loads the
 * remote directories into mExchangeAccounts. executeSearch then picks one of them: directly when
 * there is one, through a selection dialog when there are several, or after reloading the list
 * when there are none. It stores the trimmed text and posts a query message to mHandler, which
 * hands the work to NetworkSearchProcessor on a worker thread. The worker brackets the query with
 * start and complete messages that toggle mIsNetworkSearching, and a non-empty result cursor is
 * swapped in on mHandler's thread. Rows appear only after enableCompanySearch(true) and after at
 * least one remote directory has been found. destroy() drops pending messages and empties the
 * account list.
 */
package com.htc.contacts.widget;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.htc.contacts.app.BaseActivity;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DirectoryUtils.AccountDirectory;
import com.htc.contacts.util.DirectoryUtils.ContactDirectoryQuery;
import com.htc.contacts.util.DirectoryUtils.DirectoryQuery;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListItemSingleText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Row 0 is always the subheader, so outside the loading state cursor row n is shown at list
 * position n+1, and every position-based override subtracts one before asking the base adapter.
 */
public class CompanyDirectorySearchAdapter extends HtcResourceCursorAdapter implements FilterableGroupListAdapter.FirstSelectable {

    /**
     * Values 0 to 3 must stay below getViewTypeCount(), which returns 4, because the list indexes
     * its recycled-view pools by these numbers.
     */
    public static final int VIEW_TYPE_SUBHEADER = 0;
    public static final int VIEW_TYPE_SEARCH_PROMPT = 1;
    public static final int VIEW_TYPE_CONTENT = 2;
    public static final int VIEW_TYPE_SEARCHING = 3;

    /**
     * getItem returns these strings for the non-cursor rows, so a caller can tell the subheader,
     * prompt and loading rows apart from cursor rows.
     */
    public static final String TAG_VIEW_SUBHEADER   = "VIEW_TYPE_SUBHEADER";
    public static final String TAG_VIEW_SEARCH_PROMPT = "SEARCH_PROMPT";
    public static final String TAG_VIEW_LOADING  = "LOADING";

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private static final String TAG = "CompanyDirectorySearchAdapter";

    public static final String EAS_ACCOUNT_TYPE = "eas_accounttype";
    /**
     * Set true by the START message and false by the COMPLETE message. While it is true, every
     * position-based method describes only a subheader plus one loading row.
     */
    private boolean mIsNetworkSearching;
    /**
     * Off until enableCompanySearch(true) is called. While it is off, getCount, getTitleCount and
     * getFirstSelectableItem report an empty section whatever the cursor holds.
     */
    private boolean mIsCompanySearchEnabled;

    /**
     * Assigned only when a query returns at least one row, so it names the directory behind the
     * rows currently shown.
     */
    protected AccountDirectory mCurrentAccount = null;

    /**
     * Volatile because getAccountList replaces it from a background thread while the handler
     * thread reads it. Readers copy the reference into a local before checking its size or
     * indexing it.
     */
    private volatile ArrayList<AccountDirectory> mExchangeAccounts = new ArrayList<AccountDirectory>();

    /**
     * Written only by getAccountList after a directory cursor is read: true when at least one
     * remote directory was kept. A null cursor or an exception leaves the previous value.
     */
    private boolean mIsCompanyAccountReady;
    private Status mStatus;
    /**
     * Created lazily by runNetworkQuery and then reused, so its busy flag persists across
     * searches.
     */
    private NetworkSearchProcessor mNetworkSearcher;

    /**
     * The progress bar from the most recently built loading row. The COMPLETE message hides it.
     */
    private View mSearchingProgressView;
    /**
     * Set by destroy(). process() then returns early, and the COMPLETE message skips
     * notifyDataSetChanged.
     */
    private boolean mIsDestroy;
    /**
     * "what" codes for mHandler. Each must stay distinct, because destroy() and
     * startNetworkSearchProcedure remove pending messages by code.
     */
    private static final int HANDLER_EVENT_BASE = 0x5000;
    private static final int HANDLER_EVENT_NETWORK_QUERY_500ERROR                       = HANDLER_EVENT_BASE + 1;
    private static final int HANDLER_EVENT_NETWORK_QUERY_SYSTEMERROR                    = HANDLER_EVENT_BASE + 2;
    private static final int HANDLER_EVENT_TEXT_WATCHER_DO_NETWORK_QUERY                = HANDLER_EVENT_BASE + 3;
    private static final int HANDLER_EVENT_FILTER_COMPLETE                              = HANDLER_EVENT_BASE + 4;
    protected static final int HANDLER_EVENT_NETWORK_QUERY_NO_RESULT                    = HANDLER_EVENT_BASE + 5;
    private static final int HANDLE_FILTER_COMPLETE_DELAYED_ACTION_AFTER_CHANGE_CURSOR  = HANDLER_EVENT_BASE + 7;
    private static final int HANDLER_EVENT_NETWORK_PROBLEM                              = HANDLER_EVENT_BASE + 6;

    private static final int HANDLER_EVENT_START_SEARCHING_NETWORK                    = HANDLER_EVENT_BASE + 8;
    private static final int HANDLER_EVENT_COMPLETE_SEARCHING_NETWORK          = HANDLER_EVENT_BASE + 9;
    private static final int HANDLER_EVENT_REQUERY_SEARCHING_NETWORK          = HANDLER_EVENT_BASE + 10;
    private static final int HANDLER_EVENT_EMPTY_ACCOUNT          = HANDLER_EVENT_BASE + 11;

    /**
     * The trimmed text from startNetworkSearchProcedure. query sends it to the directory, and
     * obtainMarkSearchKeyString highlights it in bound names.
     */
    protected String _SearchString;
    /**
     * Null until setSpanColor is called. Both spans are passed unchanged to
     * ContactsUtils.generateMarkedCharSequence.
     */
    protected BackgroundColorSpan BACKGROUND_SPAN;
    protected ForegroundColorSpan FOREGROUND_SPAN;

    /**
     * Resource id used as the title of every dialog raised by mHandler.
     */
    private final int TITLE_ERROR = R.string.st_error;

    /**
     * Affects only names bound after this call; rows already on screen keep their old highlighting
     * until rebound.
     */
    public void setSpanColor(BackgroundColorSpan back, ForegroundColorSpan fore) {
    	BACKGROUND_SPAN = back;
    	FOREGROUND_SPAN = fore;
    }

    /**
     * Held weakly so the adapter and its worker threads do not keep a closed activity alive. Every
     * use checks for null first.
     */
    protected WeakReference<Activity> mRefActivity;

    private LayoutInflater mInflater;

    protected String[] mListProjection;

    /**
     * Same as the four-argument constructor with enable set to true.
     */
    public CompanyDirectorySearchAdapter(Activity activity, int layoutResId, String[] projection) {
        this(activity, layoutResId, projection, true);
    }

    public CompanyDirectorySearchAdapter(Activity activity, int layoutResId, String[] projection, boolean enable) {
        // The base adapter starts with a null cursor, so the section shows the prompt row until a
        // query result is swapped in.
        super(activity, layoutResId, null);
        mRefActivity = new WeakReference<Activity>(activity);
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListProjection = projection;
        mIsNetworkSearching = false;
        mIsCompanySearchEnabled = false;
        // Starting the directory load here means getCount reports rows only once this thread has
        // set mIsCompanyAccountReady.
        startQueryAccountDirectory();
    }

    /**
     * Replaces mStatus and starts the load thread. The status is set to OK right away without
     * waiting for the thread, and runNetworkQuery later overwrites it with the result of
     * checkUserInput.
     */
    public void startQueryAccountDirectory() {
        mStatus = new Status();
        Thread thread = new GetAccountListThread(this);
        thread.start();
        mStatus.mCode = Status.STATUS_OK;
    }

    /**
     * Holds the adapter weakly; if the adapter has been collected before run() starts, the thread
     * does nothing.
     */
    private static class GetAccountListThread extends Thread {
        WeakReference<CompanyDirectorySearchAdapter> adapterRef;
        public GetAccountListThread(CompanyDirectorySearchAdapter adapter) {
            adapterRef = new WeakReference<CompanyDirectorySearchAdapter>(adapter);
        }

        @Override
        public void run() {
            CompanyDirectorySearchAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.getAccountList();
            }
        }
    }

    /**
     * Reloads the directory list and, if the search text is non-empty, posts a REQUERY message
     * that carries the text. The handler then calls executeSearch(text, false), so when the reload
     * still finds no accounts it shows the empty-account message instead of starting this thread
     * again.
     */
    private static class GetAccountListQueryThread extends Thread {
        private String mSearchString = null;
        private WeakReference<CompanyDirectorySearchAdapter> adapterRef;

        public GetAccountListQueryThread(CompanyDirectorySearchAdapter adapter, String searchString) {
            adapterRef = new WeakReference<CompanyDirectorySearchAdapter>(adapter);
            mSearchString = searchString;
        }

        @Override
        public void run() {
            CompanyDirectorySearchAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.getAccountList();
                if (!TextUtils.isEmpty(mSearchString)) {
                    if (adapter.mHandler != null) {
                        Message msg = adapter.mHandler.obtainMessage(HANDLER_EVENT_REQUERY_SEARCHING_NETWORK, mSearchString);
                        adapter.mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * False because the subheader row is never enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * During a network search every row is disabled. Otherwise row 0 is disabled; with an empty
     * cursor, row 1 (the search prompt) is enabled; every other row takes the base adapter's
     * answer for cursor row position-1.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean enabled = false;
        if (!mIsNetworkSearching) {
            final int backend_cursor_count = super.getCount();
            if (backend_cursor_count == 0) {
                if (position == 0) {
                    // SubHeader
                    enabled = false;
                } else if (1 == position) {
                    // Host for user input
                    enabled = true;
                } else {
                    final int cursor_position = position-1;
                    enabled = super.isEnabled(cursor_position);
                }
            } else {
                if (position == 0) {
                    // SubHeader
                    enabled = false;
                } else {
                    final int cursor_position = position-1;
                    enabled = super.isEnabled(cursor_position);
                }
            }
        }
        return enabled;
    }

    /**
     * Writes the answer into position[0]: 1 (the first cursor row, just below the subheader) when
     * there are results, and -1 otherwise. Example: section enabled, accounts ready, three result
     * rows gives position[0]=1 and a return of true. A zero-length array is only logged, returns
     * false and is left untouched.
     */
    @Override
    public boolean getFirstSelectableItem(int[] position) {
        boolean selectable = false;
        if (position.length < 1) {
            Log.w(TAG, "getFirstSelectableItem - int[] size must greater or equal than 2");
        }
        else if (mIsCompanySearchEnabled && mIsCompanyAccountReady) {
                final int backend_cursor_count = super.getCount();
                if (backend_cursor_count == 0) {
                    position[0] = -1;
                    selectable = false;
                }
                else {
                    position[0] = 1;
                    selectable = true;
                }

        }
        else {
            position[0] = -1;
            selectable = false;
        }
        return selectable;
    }

    /**
     * Example: enabled and ready with a five-row cursor gives 6 (subheader plus five). An empty
     * cursor gives 2 (subheader plus prompt). A running search gives 2 (subheader plus loading
     * row). When the section is disabled or no remote directory was found, the count is 0 even if
     * a cursor is held.
     */
    @Override
    public int getCount() {
        int size = 0;
        if (mIsCompanySearchEnabled && mIsCompanyAccountReady) {
            if (!mIsNetworkSearching) {
                final int backend_cursor_count = super.getCount();
                if (backend_cursor_count == 0) {
                    size = 2; // 1 list item + 1 hint text
                }
                else {
                    size = backend_cursor_count+1;
                }
            }
            else {
                size = 2; // 1 list item + 1 search hint text
            }
        }
        return size;
    }

    /**
     * Subheader, search prompt, content and searching, matching the four VIEW_TYPE constants.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Mirrors the branches of getView so recycled views match the layout requested. It returns -1
     * when no branch matches, for example position 2 with an empty cursor.
     */
    @Override
    public int getItemViewType(int position) {
        int view_type = -1;
        if (!mIsNetworkSearching) {
            final int backend_cursor_count = super.getCount();
            if (backend_cursor_count == 0) {
                if (position == 0) {
                    view_type = VIEW_TYPE_SUBHEADER;
                } else if (1 == position) {
                    view_type = VIEW_TYPE_SEARCH_PROMPT;
                }
            } else {
                if (position == 0) {
                    view_type = VIEW_TYPE_SUBHEADER;
                } else if (position - 1 <= backend_cursor_count) {
                    view_type = VIEW_TYPE_CONTENT;
                }
            }
        }
        else {
            if (position == 0) {
                view_type = VIEW_TYPE_SUBHEADER;
            } else {
                view_type = VIEW_TYPE_SEARCHING;
            }
        }
        return view_type;
    }


    /**
     * A given convertView is returned as is, which relies on the list recycling only subheader
     * views into this slot. The separator is built and titled only when no view is supplied.
     */
    private View getSubHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            HtcListItemSeparator listSeparator = new HtcListItemSeparator(mContext);
            Resources resources = mContext.getResources();
            String title = resources.getString(R.string.htc_company_contacts);
            listSeparator.setText(0, title);
            convertView = listSeparator;
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (!mIsNetworkSearching) {
            final int backend_cursor_count = super.getCount();
            if (backend_cursor_count == 0) {
                if (position == 0) {
                    v = getSubHeaderView(position, convertView, parent);
                } else if (1 == position) {
                    // The prompt row is built once and reused through convertView.
                    if (convertView == null) {

                        HtcListItem listItem = new HtcListItem(mContext);
                        ImageView iconItem = new ImageView(mContext);
                        HtcListItemSingleText singleText = new HtcListItemSingleText(mContext);

                        // change the view of search row
                        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        iconItem.setLayoutParams(p);
                        iconItem.setImageResource(ResourcesUtils.ButtonIcon.getSearchIcon());

                        singleText.setText(R.string.footer_search_company_directory);
                        listItem.addView(iconItem);
                        listItem.setFirstComponentAlign(true);
                        listItem.addView(singleText);
                        v = listItem;
                        // An empty cache is set as the tag so code that casts row tags to
                        // BaseContactListItemCache also works on this row.
                        v.setTag(new BaseContactListItemCache());
                    }
                    else {
                    	v = convertView;
                    }
                } else {
                    final int cursor_position = position-1;
                    v = super.getView(cursor_position, convertView, parent);
                }
            } else {
                if (position == 0) {
                    v = getSubHeaderView(position, convertView, parent);
                } else {
                    final int cursor_position = position-1;
                    v = super.getView(cursor_position, convertView, parent);
                }
            }
        }
        else {
            if (position == 0) {
                v = getSubHeaderView(position, convertView, parent);
            }
            else {
            	// The loading row is rebuilt on every call, ignoring convertView. Its progress bar
            	// is remembered in mSearchingProgressView so the COMPLETE message can hide it.
            	HtcListItem listItem = new HtcListItem(mContext);
                HtcListItem1LineCenteredText mLineCenteredText = new HtcListItem1LineCenteredText(mContext);
                if (listItem != null && mLineCenteredText != null) {
                    mLineCenteredText.setText(ResourcesUtils
                            .getIfInAllCapsLocale(mContext, R.string.st_loading));

                    ProgressBar progressBar = new ProgressBar(mContext, null, R.attr.htcProgressBarStyleIndeterminateSmall);
                    if (progressBar != null) {
                        if (mContext != null) {
                            if (mContext.getResources() != null) {
                                // Swaps the default spinner drawable for the list-item loading
                                // icon whenever resources are available.
                                progressBar.setIndeterminateDrawable(mContext.getResources().getDrawable(
                                        ResourcesUtils.IndicatorIcon.getListItemLoadingIcon()));
                            }
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        mSearchingProgressView = progressBar;
                        mLineCenteredText.setView(progressBar);
                    }

                    listItem.addView(mLineCenteredText);
                    listItem.setTag(new BaseContactListItemCache());
                }
                v = listItem;
            }
        }
        return v;
    }

    /**
     * Hook for subclasses to change the row layout; the default is a photo with two lines of text.
     */
    protected HtcListItemBuilder createHtclistItem(Context context, Cursor cursor, ViewGroup parent) {
        return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parts of the row are looked up once here and stored in the tag's cache, so bindView
        // can reach them on every rebind without searching the view tree.
        HtcListItemBuilder item = createHtclistItem(context, cursor, parent);
        if (item != null) {
            BaseContactListItemCache listItemCache = generateListItemCache();
            listItemCache.mListItem2LineText = item.get2LineText();
            listItemCache.mListItemCheckBox = item.getCheckBox();
            listItemCache.mListItemQuickContactBadge = item.getQuickContactBadge();
            // getQuickContactBadge must return non-null here, since getBadge() is called on it
            // without a check. Clearing the overlay removes the badge's default overlay from the
            // avatar.
            listItemCache.mListItemQuickContactBadge.getBadge().setOverlay(null);
            item.setTag(listItemCache);
        }

        return item;
    }

    /**
     * Binds the name first, then replaces the avatar with a rounded default drawable derived from
     * the display name and lookup key. The columns are read by fixed index 1 and 6, so the cursor
     * must place those values there.
     */
    @Override
    public void bindView(View v, Context context, Cursor cursor) {

        bindName(v, context, cursor);
        BaseContactListItemCache viewCache = (BaseContactListItemCache) v.getTag();
        if (viewCache.mListItemQuickContactBadge != null) {
            ImageView avatarView = viewCache.mListItemQuickContactBadge.getBadge();
            if (avatarView != null) {
                String displayName = cursor.getString(1);
                String lookupKey = cursor.getString(6);
                avatarView.setImageDrawable(PhotoUtils.getDefaultAvatarRoundedDrawable(mContext, displayName, lookupKey));
            }
        }
    }

    /**
     * The primary line is the display name from column 1 with the current search text highlighted.
     * The secondary line is cleared so a recycled row never keeps text from its previous binding.
     */
    protected void bindName(final View v, final Context context,
            final Cursor cursor) {
        String displayName = null;
        int nameIndex = 1;
        displayName = cursor.getString(nameIndex);
        BaseContactListItemCache viewCache = (BaseContactListItemCache) v.getTag();
        if (viewCache != null && viewCache.mListItem2LineText != null) {
            CharSequence mark = obtainMarkSearchKeyString(displayName);
            // Falls back to the plain name when marking returns null.
            if (mark == null) {
                mark = displayName;
            }
            viewCache.mListItem2LineText.setPrimaryText(mark);
            viewCache.mListItem2LineText.setSecondaryText(null);
        }
    }

    /**
     * Null or empty values are returned unmarked. Any other value is passed to
     * generateMarkedCharSequence with _SearchString and the spans from setSpanColor.
     */
    protected CharSequence obtainMarkSearchKeyString(String value) {
        CharSequence name = value;
        if (!TextUtils.isEmpty(value)) {
            name = ContactsUtils.generateMarkedCharSequence(value, _SearchString, BACKGROUND_SPAN, FOREGROUND_SPAN);
        }
        return name;
    }

    /**
     * Returns the TAG_VIEW strings for the subheader, prompt and loading rows, and the base
     * adapter's item at position-1 for result rows.
     */
    @Override
    public Object getItem(int position) {
        Object item = null;
        if (!mIsNetworkSearching) {
            final int backend_cursor_count = super.getCount();
            if (backend_cursor_count == 0) {
                if (position == 0) {
                    item = TAG_VIEW_SUBHEADER;
                } else if (1 == position) {
                    item = TAG_VIEW_SEARCH_PROMPT;
                } else {
                    final int cursor_position = position-1;
                    item = super.getItem(cursor_position);
                }
            } else {
                if (position == 0) {
                    item = TAG_VIEW_SUBHEADER;
                } else {
                    final int cursor_position = position-1;
                    item = super.getItem(cursor_position);
                }
            }
        }
        else {
            if (position == 0) {
                item = TAG_VIEW_SUBHEADER;
            }
            else {
                item = TAG_VIEW_LOADING;
            }
        }
        return item;
    }

    /**
     * Returns -1 for the subheader and the prompt. During a network search every row returns -1,
     * because the cursor branches are skipped.
     */
    @Override
    public long getItemId(int position) {
        long id = -1;
        if (!mIsNetworkSearching) {
            final int backend_cursor_count = super.getCount();
            if (backend_cursor_count == 0) {
                if (position == 0) {
                    // header
                    id = -1;
                } else if (1 == position) {
                    // host
                    id = -1;
                } else {
                    final int cursor_position = position-1;
                    id = super.getItemId(cursor_position);
                }
            } else {
                if (position == 0) {
                    id = -1;
                } else {
                    final int cursor_position = position-1;
                    id = super.getItemId(cursor_position);
                }
            }
        }
        return id;
    }

    /**
     * Allows a background reload of the account list when none is loaded.
     */
    public Dialog executeSearch(String userSearchString) {
    	return executeSearch(userSearchString, true);
    }

    /**
     * One account searches it at once and returns null. No accounts with bQuery true reloads the
     * list on a thread, which retries through REQUERY. Several accounts return a selection dialog
     * for the caller to show. No accounts with bQuery false posts EMPTY_ACCOUNT. Only the
     * several-accounts case returns a dialog, and that dialog is null if the activity is gone or
     * finishing.
     */
    public Dialog executeSearch(String userSearchString, boolean bQuery) {
        if (mExchangeAccounts != null) {
            // The local copy keeps a concurrent replacement by getAccountList from changing the
            // list between the size checks and get(0).
            ArrayList<AccountDirectory> exchangeAccounts = mExchangeAccounts;
            if (exchangeAccounts.size() == 1) {
                startNetworkSearchProcedure(exchangeAccounts.get(0), userSearchString);
            } else if (bQuery && exchangeAccounts.size() == 0){
                Thread thread = new GetAccountListQueryThread(this, userSearchString);
                thread.start();
            } else if (exchangeAccounts.size() != 0) {
                return createAccountSelectionDialog(userSearchString);
            } else {
                Log.v(TAG, "Empty searchable account");
                if (mHandler != null) {
                	mHandler.sendEmptyMessage(HANDLER_EVENT_EMPTY_ACCOUNT);
                }
            }
        }
        return null;
    }

    /**
     * With no cursor the section falls back to the subheader plus prompt rows, as long as it is
     * enabled and ready.
     */
    public void resetSearch() {
        changeCursor(null);
    }

    /**
     * Builds one dialog entry per account in list order, so the tapped index maps to the same list
     * index. Example: three accounts, second entry tapped, which=1, exchangeAccounts.get(1). Null
     * or unnamed accounts get a blank label so the indexes stay aligned.
     */
    private Dialog createAccountSelectionDialog(final String userSearchString) {
    	Dialog dialog = null;
        Activity activity = mRefActivity.get();
        if (activity != null && !activity.isFinishing()) {
            if (mExchangeAccounts != null) {
                final ArrayList<AccountDirectory> exchangeAccounts = mExchangeAccounts;
                final int len = exchangeAccounts.size();
                final CharSequence[] accountNames = new CharSequence[len];
                for (int index = 0 ; index < len ; index++) {
                    AccountDirectory acc = exchangeAccounts.get(index);
                    if (acc != null && !TextUtils.isEmpty(acc.getAccountName())) {
                        accountNames[index] = acc.getAccountName();
                    }
                    else {
                        accountNames[index] = "";
                    }
                }

                final android.content.DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checks against the list captured when the dialog was built. destroy()
                        // clears that same list object, after which every tap fails this check.
                        if (which >= 0 && which < exchangeAccounts.size()) {
                            CompanyDirectorySearchAdapter.this.startNetworkSearchProcedure(exchangeAccounts.get(which), userSearchString);
                        }
                    }
                };
                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(activity);
                builder.setItems(accountNames, l);
                dialog = builder.setTitle(R.string.searchPeopleHint).create();
            }
        }
        return dialog;
    }

    /**
     * Trims the text (for example "  lee " becomes "lee"; null or empty becomes ""), then removes
     * any query message still queued before sending the new one. Only the latest account and text
     * wait in the queue, and the query starts from mHandler rather than from this call.
     */
    private void startNetworkSearchProcedure(AccountDirectory targetAccount, String userSearchString) {
        //Check user input to do query
        String trimmedUserSearchString = "";
        if (!TextUtils.isEmpty(userSearchString)) {
            trimmedUserSearchString = userSearchString.trim();
        }
        if (trimmedUserSearchString == null) {
            trimmedUserSearchString = "";
        }
        _SearchString = trimmedUserSearchString;
        if (DEBUG) Log.v(TAG, "_SearchString:" + _SearchString + ", searchString(input): " + userSearchString);

        if (DEBUG) Log.v(TAG, "startNetworkSearchProcedure with directory id:" + targetAccount.getDirectoryId());

        //Do company directory query
        mHandler.removeMessages(HANDLER_EVENT_TEXT_WATCHER_DO_NETWORK_QUERY);
        Message msg = mHandler.obtainMessage(HANDLER_EVENT_TEXT_WATCHER_DO_NETWORK_QUERY, targetAccount);
        mHandler.sendMessage(msg);
    }

    /**
     * An empty _SearchString gives ERROR_USER_INPUT_EMPTY (6); anything else gives STATUS_OK (1).
     * Text made only of spaces is trimmed to "" and therefore rejected.
     */
    private int checkUserInput() {
        if (_SearchString == null || _SearchString.equals(""))
            return ErrorHandler.ERROR_USER_INPUT_EMPTY;
        else
            return Status.STATUS_OK;
    }

    /**
     * Runs on the load threads. mExchangeAccounts is first reset to an empty list, so a reader
     * during the load sees no accounts; the filled list is assigned only after the whole cursor
     * has been read. Columns are read by index: 0 is the directory id, 2 the display name, 4 the
     * account type and 5 the lookup key. Exceptions are logged and swallowed, so a failed load
     * behaves like an empty result.
     */
    private void getAccountList() {
        try {
            Cursor directoryCursor = DirectoryQuery.loadDirectory(mContext, 2);
            mExchangeAccounts = new ArrayList<AccountDirectory>();
            ArrayList<AccountDirectory> accounts = new ArrayList<AccountDirectory>();
            if (directoryCursor == null) {
                Log.v(TAG, "get null Accounts from Directory");
            } else {
                int getCount = directoryCursor.getCount();
                Log.v(TAG, "get " + getCount + " Accounts from Directory");
                long directoryId = 0;
                String lookupKey = null;
                String accountType = null;
                String displayName = null;
                AccountDirectory directory;
                while(directoryCursor.moveToNext()) {
                    directoryId = directoryCursor.getLong(0);
                    lookupKey = directoryCursor.getString(5);
                    accountType = directoryCursor.getString(4);
                    displayName = directoryCursor.getString(2);

                    if (DEBUG && directoryId >= 0) Log.v(TAG, " Accounts from Directory account type:" + accountType);
                    // isRemoteDirectoryId is false for the local directories, so only remote
                    // directories become searchable accounts.
                    if (ContactsContract.Directory.isRemoteDirectoryId(directoryId)) {
                        directory = new AccountDirectory(directoryId, accountType, lookupKey, displayName);
                        accounts.add(directory);
                    }
                }

                directoryCursor.close();
                mExchangeAccounts = accounts;
                Log.v(TAG, "get " + accounts.size() + " searchable Directory Accounts from Directory");
                if (accounts.size() > 0) {
                    mIsCompanyAccountReady = true;
                } else {
                    mIsCompanyAccountReady = false;
                }
                if (DEBUG) Log.v(TAG, "Keep new account list");
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception: " + e.toString());
        }
    }

    /**
     * Converts bundles with "name" and "type" keys into Account objects. Null bundles and bundles
     * missing either value are skipped. Example: a valid bundle, a null, and one with an empty
     * name give a one-element array. Null or empty input gives an empty array.
     */
    private static Account[] obtainAccountsFromBundles(Bundle[] accountBundles) {
        ArrayList<Account> accountList = new ArrayList<Account>();
        if (accountBundles != null && accountBundles.length > 0) {
            for(Bundle bundle : accountBundles) {
                if (bundle != null) {
                    String name = bundle.getString("name");
                    String type = bundle.getString("type");
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) {
                        accountList.add(new Account(name, type));
                    }
                }
            }
        }
        // The array is sized exactly to the list, so toArray fills and returns this same array.
        Account[] accounts = new Account[accountList.size()];
        accounts = accountList.toArray(accounts);
        return accounts;
    }

    /**
     * Created at field initialization with no Looper argument, so it runs on the thread that
     * constructed the adapter. Every message is dropped once the activity is gone or finishing.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = mRefActivity.get();
            if (activity != null && !activity.isFinishing()) {
                switch(msg.what) {
                    case HANDLER_EVENT_NETWORK_QUERY_500ERROR:
                        showMessage(TITLE_ERROR, ErrorHandler.getDetailErrorMsg(ErrorHandler.ERROR_500_SERVER_ERROR));
                        break;
                    case HANDLER_EVENT_NETWORK_QUERY_SYSTEMERROR:
                        showMessage(TITLE_ERROR, ErrorHandler.getDetailErrorMsg(ErrorHandler.ERROR_SYSTEM_SERVICE_ERROR));
                        break;
                    // Runs on the handler's thread. runNetworkQuery passes the blocking work to a
                    // worker thread.
                    case HANDLER_EVENT_TEXT_WATCHER_DO_NETWORK_QUERY:
                        AccountDirectory accountDirectory = (AccountDirectory) msg.obj;
                        runNetworkQuery(accountDirectory);
                        break;
                    case HANDLER_EVENT_NETWORK_QUERY_NO_RESULT:
                        showMessage(TITLE_ERROR, activity.getString(R.string.footer_search_company_directory_no_result));
                        break;
                    case HANDLER_EVENT_NETWORK_PROBLEM:
                        showMessage(TITLE_ERROR, activity.getString(R.string.footer_search_company_directory_network_problem));
                        break;
                    // Switches the section to the loading layout until COMPLETE arrives.
                    case HANDLER_EVENT_START_SEARCHING_NETWORK:
                        mIsNetworkSearching = true;
                        CompanyDirectorySearchAdapter.this.notifyDataSetChanged();
                        break;
                    // Restores the normal layout and hides the last spinner. After destroy() the
                    // data-change notification is skipped.
                    case HANDLER_EVENT_COMPLETE_SEARCHING_NETWORK:
                        mIsNetworkSearching = false;
                        if (mSearchingProgressView != null) {
                            mSearchingProgressView.setVisibility(View.GONE);
                        }
                        if (!mIsDestroy) {
                            CompanyDirectorySearchAdapter.this.notifyDataSetChanged();
                        }
                        break;
                    // Passing false means an account list that is still empty ends with the
                    // empty-account message, not another reload.
                    case HANDLER_EVENT_REQUERY_SEARCHING_NETWORK:
                        String searchString = (String) msg.obj;
                        Dialog dialog = executeSearch(searchString, false);
                        if (dialog != null) {
                            dialog.show();
                        }
                        break;
                    case HANDLER_EVENT_EMPTY_ACCOUNT:
                        //display exchange not available error message
                		showMessage(TITLE_ERROR, activity.getString(R.string.searchingError));
                		break;
                }
            }
        }
    };

    /**
     * Shows an OK-only dialog immediately. When the activity is a BaseActivity, the dialog is also
     * handed to manageDialog.
     */
    private void showMessage(int title, String message) {
        Activity activity = mRefActivity.get();
        if (activity != null) {
            Dialog dialog = new HtcAlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(R.string.va_ok, null).show();
            if (activity instanceof BaseActivity) {
            	BaseActivity baseActivity = (BaseActivity) activity;
            	baseActivity.manageDialog(dialog);
            }
        }
    }

    /**
     * Called from process() on a worker thread, so the directory query blocks only that thread. A
     * non-empty result is swapped in by a Runnable posted to mHandler, so changeCursor runs on the
     * handler's thread. A null or empty result is closed and raises the no-result dialog, while
     * the previous cursor stays displayed.
     */
    protected void query(AccountDirectory accountDirectory) {
        Activity activity = mRefActivity.get();
        if (activity != null) {
            if (DEBUG) Log.v(TAG, "query E: " + this + "   :  " + Thread.currentThread().getId());
            final Cursor result = ContactDirectoryQuery.loadDirectoryContacts(activity,
                    accountDirectory.getDirectoryId(), _SearchString);
            if (result != null && result.getCount() > 0) {
                mCurrentAccount = accountDirectory;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        changeCursor(result);
                    }
                };
                mHandler.post(runnable);
            } else {
                if (result != null) {
                    result.close();
                }
                mHandler.sendEmptyMessage(HANDLER_EVENT_NETWORK_QUERY_NO_RESULT);
            }

            if (DEBUG) Log.v(TAG, "query X");
        }
    }

    // fill the list title count
    public int getTitleCount() {
        // Uses the same gate as getCount: 1 exactly when the section can show rows.
        if (mIsCompanySearchEnabled && mIsCompanyAccountReady) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Runs on the handler's thread. A request that arrives while the processor is busy is dropped
     * rather than queued. Empty search text is rejected before any processor is created.
     */
    private void runNetworkQuery(AccountDirectory accountDirectory) {

        if (mNetworkSearcher != null && mNetworkSearcher.isProcess()) {
            if (DEBUG) Log.w(TAG, "Network searcher is processing... discard furthur request");
            return;
        }

        mStatus.mCode = checkUserInput();
        if (mStatus.mCode != Status.STATUS_OK ) {
            if (DEBUG) Log.w(TAG, "Incorrect status code: " + mStatus.mCode + ", _SearchString: " + _SearchString);
            return; // don't query
        }

        final Activity activity = mRefActivity.get();
        if (activity != null) {
            if (mNetworkSearcher == null) {
                mNetworkSearcher = new NetworkSearchProcessor(activity, this, mHandler);
            }
            mNetworkSearcher.requestSearch(accountDirectory);
        }
    }

    /**
     * Runs one directory query at a time. mIsProcessing is set inside process on the worker thread
     * and cleared when the query ends or the timeout fires. process is synchronized, so threads
     * started by separate requests run their queries one after another.
     */
    private static final class NetworkSearchProcessor {

        /**
         * 15 * 1000 = 15000 ms. If a query is still running after this long, the timeout clears
         * mIsProcessing so new requests are accepted.
         */
        private final int RE_ENABLE_TIMEOUT = 15*1000;
        private volatile boolean mIsProcessing;
        private WeakReference<Activity> mActivityRef;
        private WeakReference<CompanyDirectorySearchAdapter> mRefAdapter;
        private Handler mUiHandler;

        public NetworkSearchProcessor(Activity activity, CompanyDirectorySearchAdapter adapter, Handler uiHandler) {
            mUiHandler = uiHandler;
            mActivityRef = new WeakReference<Activity>(activity);
            mRefAdapter = new WeakReference<CompanyDirectorySearchAdapter>(adapter);
        }

        public boolean isProcess() {
            return mIsProcessing;
        }

        /**
         * Posts the timeout before starting the worker, so a query that never returns still frees
         * the processor after 15 seconds.
         */
        public void requestSearch(AccountDirectory accountDirectory) {
            if (DEBUG) Log.v(TAG, "requestSearch E: " + mIsProcessing);

            Activity activity = mActivityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (!mIsProcessing) {
                mUiHandler.postDelayed(timeout, RE_ENABLE_TIMEOUT);
                new NetworkSearchThread(this, accountDirectory).start();
            } else {
                if (DEBUG) Log.v(TAG, "it is network quering, and ignore this request");
            }

            if (DEBUG) Log.v(TAG, "requestSearch X");
        }

        private Runnable timeout = new Runnable() {
            @Override
            public void run() {
                mIsProcessing = false;
            }
        };

        /**
         * Returns early if the adapter or activity is gone, the activity is finishing, or
         * destroy() was called. The steps are: mark busy, post START, run the blocking query,
         * cancel the timeout, clear the flag, then drop any START still queued and post COMPLETE.
         * Dropping START keeps a late START from turning the loading layout back on after
         * COMPLETE.
         */
        public synchronized void process(AccountDirectory accountDirectory) {
            CompanyDirectorySearchAdapter refAdapter = mRefAdapter.get();
            Activity activity = mActivityRef.get();
            if (refAdapter == null || activity == null || activity.isFinishing() || refAdapter.mIsDestroy) {
                return;
            }

            if (DEBUG) Log.v(TAG, "company directory process E");
            mIsProcessing = true;

            mUiHandler.sendEmptyMessage(HANDLER_EVENT_START_SEARCHING_NETWORK);
            refAdapter.query(accountDirectory);
            if (DEBUG) Log.v(TAG, "after query");

            mUiHandler.removeCallbacks(timeout);
            mIsProcessing = false;
            mUiHandler.removeMessages(HANDLER_EVENT_START_SEARCHING_NETWORK);
            mUiHandler.sendEmptyMessage(HANDLER_EVENT_COMPLETE_SEARCHING_NETWORK);

            if (DEBUG) Log.v(TAG, "company directory process X");
        }
    }

    /**
     * Runs process() off the handler's thread. It holds the processor strongly until the query
     * returns.
     */
    private static class NetworkSearchThread extends Thread {
        AccountDirectory targetAccount;
        NetworkSearchProcessor processor;

        public NetworkSearchThread(NetworkSearchProcessor processor, AccountDirectory targetAccount) {
            this.targetAccount= targetAccount;
            this.processor = processor;
        }

        @Override
        public void run() {
            processor.process(targetAccount);
        }
    }

    /**
     * mCode starts at -1. The shown code assigns it only STATUS_OK or the result of
     * checkUserInput.
     */
    private static final class Status {
        public static final int STATUS_OK = 1;
        public static final int STATUS_ERROR = 2;

        public int mCode = -1;
        public Status() {};
    }

    /**
     * Maps an error code to fixed English text; an unknown code gives "None define!". mHandler
     * uses it for the server-error and service-error dialogs.
     */
    private static final class ErrorHandler {

        public static final int ERROR_SYSTEM_FATAL_ERROR = 1;
        public static final int ERROR_SYSTEM_SERVICE_ERROR = 2;
        public static final int ERROR_PHONE_STATUS_EXCHANGE_NOT_SETUP_YET = 3;
        public static final int ERROR_PHONE_STATUS_AIRPLANEMODE = 4;
        public static final int ERROR_PHONE_STATUS_ROAMING = 5;
        public static final int ERROR_USER_INPUT_EMPTY  = 6;
        public static final int ERROR_500_SERVER_ERROR  = 7;

        public static String getDetailErrorMsg(int realError) {
            String title = "None define!";
            if (realError == ERROR_SYSTEM_FATAL_ERROR) {
                title = "System error";
            } else if (realError == ERROR_SYSTEM_SERVICE_ERROR) {
                title = "Can't get system service";
            } else if (realError == ERROR_PHONE_STATUS_EXCHANGE_NOT_SETUP_YET) {
                title = "You need setup exchange server first";
            }else if (realError == ERROR_PHONE_STATUS_AIRPLANEMODE) {
                title = "Phone status: Airplane mode";
            }else if (realError == ERROR_PHONE_STATUS_ROAMING) {
                title = "Phone status: Roaming";
            }else if (realError == ERROR_USER_INPUT_EMPTY) {
                title = "Empty input";
            }else if (realError == ERROR_500_SERVER_ERROR) {
                title = "The search could not be completed. Please try again later.";
            }
            return title;
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the list shows the change on its next refresh.
     */
    public void enableCompanySearch(boolean enable) {
        mIsCompanySearchEnabled = enable;
    }

    /**
     * Removes queued messages of every code. Setting mIsDestroy stops later process calls and
     * suppresses the COMPLETE refresh, and clearing the list makes executeSearch and any open
     * selection dialog see no accounts.
     */
    public void destroy() {
        mIsDestroy = true;
        mHandler.removeMessages(HANDLER_EVENT_TEXT_WATCHER_DO_NETWORK_QUERY);
        mHandler.removeMessages(HANDLER_EVENT_FILTER_COMPLETE);
        mHandler.removeMessages(HANDLER_EVENT_NETWORK_QUERY_NO_RESULT);
        mHandler.removeMessages(HANDLER_EVENT_NETWORK_PROBLEM);
        mHandler.removeMessages(HANDLE_FILTER_COMPLETE_DELAYED_ACTION_AFTER_CHANGE_CURSOR);
        mHandler.removeMessages(HANDLER_EVENT_START_SEARCHING_NETWORK);
        mHandler.removeMessages(HANDLER_EVENT_COMPLETE_SEARCHING_NETWORK);
        mHandler.removeMessages(HANDLER_EVENT_REQUERY_SEARCHING_NETWORK);
        mHandler.removeMessages(HANDLER_EVENT_EMPTY_ACCOUNT);
        if (mExchangeAccounts != null) {
            mExchangeAccounts.clear();
        }
    }

    /**
     * Hook so subclasses can supply their own cache type in newView.
     */
    protected BaseContactListItemCache generateListItemCache() {
        return new BaseContactListItemCache();
    }

    /**
     * Null until a query has returned rows; afterwards it is the directory those rows came from.
     */
    public AccountDirectory getAccountDirectory() {
        return mCurrentAccount;
    }
}
