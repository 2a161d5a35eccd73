/*
 * Shows the contacts settings screen and keeps its choices in step with shared preferences and the
 * contacts provider. onCreate loads stored values through loadPrefs, builds the preference rows in
 * initPrefsView, then starts an asynchronous query; QueryHandler uses the result to rewrite the
 * local sort and display-order flags when the provider disagrees. Row clicks go through
 * preferenceListner to single-choice or multi-choice dialogs. A chosen sort or display order is
 * written to shared preferences and sent to the provider on an UpdateDBTask, which broadcasts the
 * change afterwards, while search-field flags are read from and written to the provider's
 * search_config path directly. Theme and font changes seen while the screen runs lead to a
 * recreate on the next resume, and finish() reports which settings changed through the result
 * intent.
 */
package com.htc.contacts.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactslib.util.SyncUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.preference.HtcPreferenceActivity;
import com.htc.lib1.theme.ThemeFileUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class ContactsPreferencesActivity extends HtcPreferenceActivity {

    private static final String TAG = "ContactsPreferencesActivity";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private static final boolean SECURITY_DEBUG = FeatureUtil.DEBUG_FLAG;

    public static final String OPTION_ALL_CONTACT_TYPE = "com.htc.contacts.allcontact";
    public static final String OPTION_ALL_CONTACT_NAME = "All people";

    protected static final int UPDATE_ORDER_TOKEN = 1600;
    /**
     * Token passed to startQuery in onCreate; onQueryComplete acts only on results that carry this
     * token.
     */
    protected static final int QUERY_ORDER_TOKEN = 1500;

    /**
     * Id handled by onCreateDialog to build a non-cancelable wait dialog.
     */
    static final int DIALOG_PROGRESS = 7777;
    static final int MSG_FINISH_VIEW_SETTING = 9999;
    static final int MSG_GROUP_VISIBLE = 6666;
    static final int MSG_UPDATE_PREFS = 8888;

    /**
     * Ids passed to showDialog from preferenceListner and matched in onCreateDialog.
     */
    private static final int DIALOG_SORT_ORDER = 1;
    private static final int DIALOG_DISPLAY_ORDER = 2;
    private static final int DIALOG_SEARCH_CONTACT = 3;

    private static final int DIALOG_SORT_FIRST_NAME    = 0;
    private static final int DIALOG_SORT_LAST_NAME     = 1;
    private static final int DIALOG_DISPLAY_FIRST_NAME = 0;
    private static final int DIALOG_DISPLAY_LAST_NAME  = 1;
    /**
     * 0 and 1 are the positions of the first-name and last-name choices in the sort and display
     * dialogs. They are also the int form of the boolean preferences: loadPrefs maps a stored true
     * to 1 (last name) and false to 0.
     */
    private static final int ALL_CONTACT_SORT_FIRST_NAME = 0;
    private static final int ALL_CONTACT_SORT_LAST_NAME = 1;
    private static final int ALL_CONTACT_DISPLAY_FIRST_NAME = 0;
    private static final int ALL_CONTACT_DISPLAY_LAST_NAME = 1;


    private Preference mSortOrderView;
    private Preference mDisplayOrderView;
    private Preference mSearchConfigView;

    private CheckBoxPreference mDisplayOnlyPhoneHeadView;
    private CheckBoxPreference mSuggestContactLinkHeadView;
    private CheckBoxPreference mDownloadLargePhotoByWifiOnlyHeadView;
    private ListPreference mKDDIPreferContactCardView;
    /**
     * Stays "0" unless loadPrefs reads another stored value when the feature check passes; it is
     * used only as the list row's default value.
     */
    private String mKDDIPreferContactCardViewType ="0";
    private PreferenceScreen mPreferencesScreen;
    /**
     * Copies of the stored settings, filled in loadPrefs and used for the rows' initial checked
     * states.
     */
    private boolean mDisplayOnlyPhoneFlag;
    private boolean mSuggestContactLink;
    private boolean mDownloadLargePhotoByWifiOnlyFlag;

    private static final int SEARCH_CONTACT_CONFGS = 5;
    /**
     * Five search-field flags indexed 0 phone, 1 email, 2 company, 3 group and 4 domain. This
     * matches the column order read in setSearchConfiguration, the keys written in
     * saveSearchConfiguration and the dialog's item order.
     */
    private boolean[] mSearchConfiguration = new boolean[SEARCH_CONTACT_CONFGS];
    /**
     * Working copy edited by the search dialog; it is copied back only when Done is pressed, so
     * closing the dialog any other way leaves mSearchConfiguration untouched.
     */
    boolean[] checkedItems = new boolean[SEARCH_CONTACT_CONFGS];

    /**
     * 0 means first name and 1 means last name, following the ALL_CONTACT_ constants.
     */
    private int mSortNameType;
    private int mDisplayNameType;

    /**
     * Each flag is set to true when its setting is written during this activity's life and is
     * never reset; setResultExtra hands all three to the caller on finish.
     */
    private boolean isDisplayOnlyPhoneChange = false;
    private boolean isDisplayNameTypeChange = false;
    private boolean isSortNameTypeChange = false;
    /**
     * Obtained in onCreate. When sync is not enabled, onResume cancels syncs through it and
     * onPause starts the pending ones again.
     */
    private SyncUtils.SyncControl mSyncControl;
    private BroadcastReceiver mTapToTopBroadcastReceiver;

    /**
     * Assigned in onCreate before loadPrefs, which needs it for the search_config query;
     * UpdateDBTask also uses it from its background thread.
     */
    protected ContentResolver resolver;
    protected QueryHandler mQueryHandler;
    private SharedPreferences mPrefs;

    /**
     * Shared-preference keys and their defaults. The two order keys hold a boolean where true
     * means last name.
     */
    public interface Prefs {

        // Only contacts with phone numbers
        public static final String DISPLAY_ONLY_PHONE_NUMBER = "Only contacts with phone number";
        public static final boolean DISPLAY_ONLY_PHONE_NUMBER_DEFAULT = false;

        String DISPLAY_ONLY_GOOGLE_ADD_CONTACT = "Google ADD Contact";
        boolean DISPLAY_ONLY_GOOGLE_ADD_CONTACT_DEFAULT = false;

        public static final String DISPLAY_ONLY_GOOGLE = "Google";
        // show Google Data
        public static final boolean DISPLAY_ONLY_GOOGLE_DEFAULT = true;

        // All contact sort order
        public static final String ALL_CONTACT_SORT_ORDER = "All contact sort order";
        public static final boolean ALL_CONTACT_SORT_ORDER_DEFAULT = false;

        // All contact display order
        public static final String ALL_CONTACT_DISPLAY_ORDER = "All contact display order";
        public static final boolean ALL_CONTACT_DISPLAY_ORDER_DEFAULT = false;

        // Suggest link contact
        public static final String SUGGEST_CONTACT_LINK = "Suggest contact link";
        public static final boolean SUGGEST_CONTACT_LINK_DEFAULT = true;
        
        public static final String DOWNLOAD_LARGE_PHOTO_BY_WIFI_ONLY = "Download large photo by wifi only";
        public static final boolean DOWNLOAD_LARGE_PHOTO_BY_WIFI_ONLY_DEFAULT = true;
        
        public static final String KDDI_VIEW_CONTACT_CARD_TYPE    = "kddi_view_contact_card_type";
        public static final String KDDI_VIEW_CONTACT_CARD_DEFAULT_TYPE = "0";
        
        // Font size index
        public static final String FONT_SIZE_INDEX_KEY = "Font_Size_Index";

		// Call log view call type by call history type filter
		public static final String CALL_LOG_TYPE_KEY = "call_log_type";
		public static final int CALL_LOG_TYPE_DEFAULT = 0;
    };

    protected static class AccountCount {
        public String mAccountName;
        public String mAccountType;
        public String mCounts;
    }

    /**
     * Font scale recorded in handleHtcFontAndThemeUI; handleHtcResumeUI compares against it to
     * detect a font change made while the screen was away.
     */
    private float htcFontscale = 0f;

    /**
     * Pending flags that handleHtcResumeUI checks on resume; handleHtcUIChanged recreates the
     * activity and then clears them.
     */
    private boolean isHTCFontHugeChanged = false;
    private boolean isHTCThemeChanged = false;

    /**
     * Registered for both observer kinds in handleHtcFontAndThemeUI. A status of 0 or 1 marks the
     * theme as changed and clears the cached themed resources, and other statuses are ignored. The
     * recreate waits until the next onResume.
     */
    HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver = new HtcCommonUtil.ThemeChangeObserver(){
        public void onThemeChange(int changeStatus){
            switch(changeStatus){
                case 0:
                case 1:
                    isHTCThemeChanged = true;
                    ResourcesUtils.cleanThemeCache();
                    ResourcesUtils.cleanPeopleThemedBackgroundCache();
                    break;
            }
        }
    };

    GenericActionBar mActionBarExt = null;
	private ActionMode mActionMode = null;

    @Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
		mActionMode = mode;
		ResourcesUtils.switchActionModeBackground(this, mActionMode, getResources().getConfiguration().orientation);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
		mActionMode = null;
	}

	/**
	 * Builds the result intent from the three change flags, always with RESULT_OK. It is called
	 * from finish(), so any exit that goes through finish, including back, reports them.
	 */
	protected void setResultExtra(){
        Intent intent = new Intent();
        intent.putExtra("DISPLAY_VIEW_OPTION_FLAG", isDisplayOnlyPhoneChange);
        intent.putExtra("ALL_CONTACT_DISPLAY_NAME_ORDER", isDisplayNameTypeChange);
        intent.putExtra("ALL_CONTACT_SORT_NAME_ORDER", isSortNameTypeChange);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Runs first so that font scale, theme and window background are in place before the
        // preference rows are created.
        handleHtcFontAndThemeUI();

        mSyncControl = SyncUtils.SyncControl.getSyncControl("People");
        initReciever();
        setGenericActionBar(R.string.nn_settings);
        if (PeopleApp.getInstance() != null) {
        	PeopleApp.getInstance().registerUiModeObserver(this);
        }
        // mPrefs and resolver must be set before loadPrefs, which reads mPrefs and queries
        // search_config through resolver. initPrefsView then relies on the loaded values for the
        // rows' initial states.
        mPrefs = ContactsUtils.getDefaultSharedPreferences(this);

        resolver = getContentResolver();
        mQueryHandler = new QueryHandler(this);
        loadPrefs();
        initPrefsView();

        // The provider keeps its own display and sort order. This asynchronous query lets
        // QueryHandler correct the local flags if they differ, after the rows are already shown.
        final Uri queryOrderUri = Uri.parse("content://com.android.contacts/contacts/display/sort/order/query");
        mQueryHandler.startQuery(QUERY_ORDER_TOKEN, null, queryOrderUri, null, null, null, null);
    }

    /**
     * Registers only once, guarded by the null check, for status-bar tap events, and only senders
     * that hold the given permission can deliver them. deReciever in onDestroy undoes the
     * registration.
     */
    private void initReciever() {
        if (mTapToTopBroadcastReceiver == null) {
            mTapToTopBroadcastReceiver = new TapToTopBroadcastReceiver(this);
            IntentFilter filters = new IntentFilter();
            filters.addAction("com.htc.intent.action.STATUS_BAR_TAP_EVENT");
            registerReceiver(mTapToTopBroadcastReceiver, filters, "com.htc.permission.APP_PLATFORM", null);
        }
    }

    private void deReciever() {
        if (mTapToTopBroadcastReceiver != null) {
            unregisterReceiver(mTapToTopBroadcastReceiver);
            mTapToTopBroadcastReceiver = null;
        }
    }

    private void handleHtcFontAndThemeUI(){
        HtcWrapConfiguration.applyHtcFontscale(this);

        final Resources res = getResources();
        if(res != null){
            final Configuration cfg = res.getConfiguration();
            if(cfg != null){
                // Saved so that handleHtcResumeUI can later detect a font scale change.
                htcFontscale = cfg.fontScale;
            }
        }

        // When theme initialization completes, the window background is switched for the current
        // orientation, whether or not the file copy succeeded.
        HtcCommonUtil.initTheme(this, 1, new ThemeFileUtil.FileCallback() {
            @Override
            public void onCompleted(Context context, ThemeFileUtil.ThemeFileTaskInfo result) {
                if (result != null && result.isCopyFileSuccess()) {
                    if (DEBUG) Log.d(ResourcesUtils.mThemeTag, "ContactsPreferencesActivity: initTheme cost " + result.getTimeCost() + "ms");
                }
                if (DEBUG) Log.d(ResourcesUtils.mThemeTag, "ContactsPreferencesActivity: initTheme onCompleted");
                ResourcesUtils.switchWindowBkg(ContactsPreferencesActivity.this, getResources().getConfiguration().orientation);
            }
        });
        HtcCommonUtil.registerThemeChangeObserver(this, 0, mThemeChangeObserver);
        HtcCommonUtil.registerThemeChangeObserver(this, 1, mThemeChangeObserver);
        if (getWindow() != null) {
            // The system-bar background flag lets the transparent status bar color set below take
            // effect over the themed background.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            Drawable appDrawable = ResourcesUtils.getPeopleThemeBackground(this);
            // Falls back to a solid color taken from the theme's multiply color when no themed
            // background drawable is available.
            if (appDrawable == null) {
                int ThemedBackgroundColor = ResourcesUtils.getThemeColor(this, ResourcesUtils.peopleThemeInfo.getMultiplyThemeColor());
                appDrawable = new ColorDrawable(ThemedBackgroundColor);
            }
            getWindow().setBackgroundDrawable(appDrawable);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HtcWrapConfiguration.applyHtcFontscale(this);
        HtcCommonUtil.updateCommonResConfiguration(this);
        ResourcesUtils.switchWindowBkg(this, newConfig.orientation);
        ResourcesUtils.switchActionBarBackground(mActionBarExt, newConfig.orientation, this);
		ResourcesUtils.switchActionModeBackground(this, mActionMode, newConfig.orientation);
        ResourcesUtils.hideOrShowActionBar(newConfig, this);
    }

    /**
     * Reached from handleHtcResumeUI only when a font or theme flag is set.
     */
    protected void handleHtcUIChanged(){
        if(DEBUG) Log.d(TAG, "handleHtcUIChanged--> isHTCFontHugeChanged: " + isHTCFontHugeChanged + " isHTCThemeChanged: " + isHTCThemeChanged);
        final Window w = getWindow();
        if(w != null){
            final View v = w.getDecorView();
            if(v != null){
                // Recreate is posted to the next animation frame rather than called directly. The
                // flags are captured here, before they are cleared just below, so the runnable
                // sees the values they had when this method was called.
                final boolean themeChanged = isHTCThemeChanged;
                final boolean fontHugeChanged = isHTCFontHugeChanged;
                v.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        if(DEBUG) Log.d(TAG, "handleHtcUIChanged run recreate()");
                        if (themeChanged) {
                            HtcCommonUtil.notifyChange(ContactsPreferencesActivity.this, 4);
                        }
                        if (fontHugeChanged) {
                            HtcCommonUtil.notifyChange(ContactsPreferencesActivity.this, 1);
                        }

                        ContactsPreferencesActivity.this.recreate();
                    }
                });
            }
        }

        // Cleared so that the next resume does not recreate again unless a new change arrives.
        if(isHTCThemeChanged){
            isHTCThemeChanged = false;
        }
        if(isHTCFontHugeChanged){
            isHTCFontHugeChanged = false;
        }
    }

    protected void setGenericActionBar(int resId) {
        // Wraps the platform action bar. Its back-up control calls onBackPressed, which ends in
        // finish() and so also sets the result.
        mActionBarExt = new GenericActionBar(this, getActionBar(), 1);
        mActionBarExt.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mActionBarExt.setActionBarText(resId);
    }

    boolean mFinishedStart = false;
	private ArrayList<Dialog> mManagedDialog = new ArrayList<Dialog>();
	/**
	 * True between onResume and onPause; the tap receiver scrolls the list only while it is set.
	 */
	private boolean mIsForegroundActivity = false;
    @Override
    protected void onResume() {
        super.onResume();
        ResourcesUtils.switchWindowBkg(this,getResources().getConfiguration().orientation);
        handleHtcResumeUI();
        // Only shows a warning; the screen still opens when the database is not accessible.
        if (ContactsUtils.isDBAccessable() == false) {
            Toast toast = Toast.makeText(getApplication(),
                    ResourcesUtils.FrameworkResource.getLowInternalStorageViewTextString(),
                    Toast.LENGTH_LONG);
            toast.show();
        }

        mIsForegroundActivity = true;
        // When sync is not enabled, syncs for the contacts authority, "gmail-ls" and "calendar"
        // are cancelled and EAS sync is paused while this screen is in front. onPause reverses
        // this, so the two blocks must stay paired.
        if (!isSyncEnabled()) {
            mSyncControl.setCancel(ContactsContract.AUTHORITY, true);
            mSyncControl.setCancel("gmail-ls", true);
            mSyncControl.setCancel("calendar", true);
            ContactsUtils.pauseEASSync(getApplication());
        }
        mIsForegroundActivity = true;
    }

    protected boolean isSyncEnabled() {
        return FeatureUtil.isSyncEnabled();
    }

    /**
     * Sets the font flag if the scale differs from the one saved at creation, then recreates
     * through handleHtcUIChanged if either the font or the theme changed.
     */
    private void handleHtcResumeUI(){
        final Resources res = getResources();
        if(res != null){
            final Configuration cfg = res.getConfiguration();
            if(cfg != null){

                if(DEBUG) Log.d(TAG, "onResume htc huge font size change htcFontscale: " + htcFontscale);
                if(DEBUG) Log.d(TAG, "onResume htc huge font size change cfg.fontScale: " + cfg.fontScale);
                if(HtcWrapConfiguration.checkHtcFontscaleChanged(this, htcFontscale)){
                    isHTCFontHugeChanged = true;
                }
            }
        }

        if(isHTCFontHugeChanged || isHTCThemeChanged){
            handleHtcUIChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsForegroundActivity = false;
        // Undoes the sync pause applied in onResume under the same condition.
        if (!isSyncEnabled()) {
            mSyncControl.removeAutoCancel();
            mSyncControl.startPendingSync();
            ContactsUtils.resumeEASSync(getApplication());
        }
    }

    @Override
    protected void onDestroy() {
    	if (PeopleApp.getInstance() != null) {
        	PeopleApp.getInstance().unregisterUiModeObserver(this);
        }
		// Dismisses any dialog in mManagedDialog that is still showing before super.onDestroy.
		// Afterwards it removes the receiver and theme observers registered during creation and
		// clears the theme cache.
		for (Dialog dialog : mManagedDialog) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
        super.onDestroy();
        deReciever();
        HtcCommonUtil.unregisterThemeChangeObserver(0, mThemeChangeObserver);
        HtcCommonUtil.unregisterThemeChangeObserver(1, mThemeChangeObserver);
        ResourcesUtils.cleanThemeCache();
    }

    /**
     * Reads every setting into fields. The order booleans become 0 or 1: a stored
     * ALL_CONTACT_SORT_ORDER of true gives mSortNameType 1 (last name), and a missing key falls
     * back to the default false, giving 0. It also queries the provider for the search flags on
     * the calling thread, including when QueryHandler calls it again.
     */
    private void loadPrefs() {
        mDisplayOnlyPhoneFlag = mPrefs.getBoolean(Prefs.DISPLAY_ONLY_PHONE_NUMBER, Prefs.DISPLAY_ONLY_PHONE_NUMBER_DEFAULT);
        mSortNameType = mPrefs.getBoolean(Prefs.ALL_CONTACT_SORT_ORDER, Prefs.ALL_CONTACT_SORT_ORDER_DEFAULT) ? 1 : 0;
        mDisplayNameType = mPrefs.getBoolean(Prefs.ALL_CONTACT_DISPLAY_ORDER, Prefs.ALL_CONTACT_DISPLAY_ORDER_DEFAULT) ? 1 : 0;
        mSuggestContactLink = mPrefs.getBoolean(Prefs.SUGGEST_CONTACT_LINK, Prefs.SUGGEST_CONTACT_LINK_DEFAULT);

        mDownloadLargePhotoByWifiOnlyFlag = mPrefs.getBoolean(Prefs.DOWNLOAD_LARGE_PHOTO_BY_WIFI_ONLY, Prefs.DOWNLOAD_LARGE_PHOTO_BY_WIFI_ONLY_DEFAULT);

        if (FeatureUtil.supportKDDIAddressBookPlus()) {
            mKDDIPreferContactCardViewType = mPrefs.getString(Prefs.KDDI_VIEW_CONTACT_CARD_TYPE, Prefs.KDDI_VIEW_CONTACT_CARD_DEFAULT_TYPE);
        }
        setSearchConfiguration();

        if (SECURITY_DEBUG) {
            Log.d(TAG, "DisplayOnlyPhone: " + mDisplayOnlyPhoneFlag + "; SortNameType: " + mSortNameType + "; DisplayNameType: " + mDisplayNameType
                    +"; SuggestContactLink: " + mSuggestContactLink
                    +"; DownloadLargePhotoByWifiOnlyFlag: " + mDownloadLargePhotoByWifiOnlyFlag);
        }
    }

    /**
     * Writes one boolean with apply(), which returns at once and persists later. A getBoolean
     * right after already sees the new value, and saveSortNameType and saveContactDisplayOrder
     * rely on that.
     */
    private void updatePrefs(String prefsName, boolean value) {
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(prefsName, value);
        editor.apply();
    }

    private void initPrefsView() {

        // Makes the content's first child pad itself for the system bars, which matters because
        // the window draws behind a transparent status bar.
        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
        if (vg != null && vg.getChildAt(0) != null) {
            vg.getChildAt(0).setFitsSystemWindows(true);
        }

        if (getPreferenceManager() != null) {
            mPreferencesScreen = getPreferenceManager().createPreferenceScreen(this);

            // Rows are added in a fixed order: phones-only, sort order, display order, suggest
            // link (skipped on extra-low-memory projects), large-photo download, and the card-type
            // list only when its feature check passes. The screen is set once all of them are
            // added.
            if (mPreferencesScreen != null) {
                createWithPhonesOnlyPreferenceView();

                createSortOrderPreferenceView();
                createDisplayOrderPreferenceView();

                if(!FeatureUtil.isExtraLowMemoryProject()) {
                    createSuggestContactLinkPreferenceView();
                }

                createDownloadLargePhotoByWifiOnlyPreferenceView();

                if (FeatureUtil.supportKDDIAddressBookPlus()) {
                    creatKDDIPreferContactCardView();
                }

                setPreferenceScreen(mPreferencesScreen);
            }
        }
    }

    /**
     * Holds the activity through a WeakReference so the registered receiver does not keep a
     * destroyed activity alive. Events that arrive after the activity is gone or finishing are
     * ignored.
     */
    protected static class TapToTopBroadcastReceiver extends BroadcastReceiver {

        WeakReference<ContactsPreferencesActivity> mActivityRef;

        public TapToTopBroadcastReceiver(ContactsPreferencesActivity activity) {
            mActivityRef = new WeakReference<ContactsPreferencesActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ContactsPreferencesActivity activity = mActivityRef.get();
            if (activity == null || activity.isFinishing()) {
                return; // No need to do receive intent.
            }
            String action = intent.getAction();
            if (action != null && action.equals("com.htc.intent.action.STATUS_BAR_TAP_EVENT")) {
                Log.v(TAG, "preferenceactivity: " + activity + " aaccept STATUS_BAR_TAP_EVENT");
                // Scrolls the settings list to the top only while the screen is in front and the
                // list is an HtcListView.
                if (activity.mIsForegroundActivity) {
                    Log.v(TAG, "preferenceactivity: " + activity + " setSelection as 0");
                    ListView listview = activity.getListView();
                    if (listview != null && listview instanceof HtcListView) {
                        listview.setSelection(0);
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // The result must be set before super.finish() for the caller to receive it.
        setResultExtra();
        super.finish();
    }

    /**
     * Builds the search-fields row. preferenceListner matches its title resource to open
     * DIALOG_SEARCH_CONTACT, and its summary comes from the current flags.
     */
    private void createSearchConditionPreferenceView() {
        mSearchConfigView = new Preference(this);
        mSearchConfigView.setTitle(R.string.search_contact_configuration);
        mSearchConfigView.setOnPreferenceClickListener(preferenceListner);
        mPreferencesScreen.addPreference(mSearchConfigView);
        updateSearchConfigurationDisplayText();
    }

    /**
     * No key is set, so the framework does not store this box itself; preferenceListner saves its
     * state through saveDisplayOnlyPhones.
     */
    private void createWithPhonesOnlyPreferenceView() {
        mDisplayOnlyPhoneHeadView = new CheckBoxPreference(this);
        mDisplayOnlyPhoneHeadView.setTitle(R.string.show_filter_phones);
        mDisplayOnlyPhoneHeadView.setSummary(R.string.show_filter_phones_desc);
        mDisplayOnlyPhoneHeadView.setChecked(mDisplayOnlyPhoneFlag);
        mDisplayOnlyPhoneHeadView.setOnPreferenceClickListener(preferenceListner);
        mPreferencesScreen.addPreference(mDisplayOnlyPhoneHeadView);
    }

    /**
     * This row has a key, so the preference framework stores its checked state under
     * SUGGEST_CONTACT_LINK; no click listener is attached.
     */
    private void createSuggestContactLinkPreferenceView() {
        mSuggestContactLinkHeadView = new CheckBoxPreference(this);
        mSuggestContactLinkHeadView.setKey(Prefs.SUGGEST_CONTACT_LINK);
        mSuggestContactLinkHeadView.setTitle(R.string.contact_link_suggestion_option);
        mSuggestContactLinkHeadView.setSummary(R.string.contact_link_suggestion_desc);
        mSuggestContactLinkHeadView.setChecked(mSuggestContactLink);
        mPreferencesScreen.addPreference(mSuggestContactLinkHeadView);
    }

    /**
     * Keyed like the suggest-link row; only the title and summary wording change under
     * isChinaSense.
     */
    private void createDownloadLargePhotoByWifiOnlyPreferenceView() {
        mDownloadLargePhotoByWifiOnlyHeadView = new CheckBoxPreference(this);
        mDownloadLargePhotoByWifiOnlyHeadView.setKey(Prefs.DOWNLOAD_LARGE_PHOTO_BY_WIFI_ONLY);
        if (!FeatureUtil.isChinaSense()) {
            mDownloadLargePhotoByWifiOnlyHeadView.setTitle(R.string.download_large_photo_by_wifi_only_option);
            mDownloadLargePhotoByWifiOnlyHeadView.setSummary(R.string.download_large_photo_by_wifi_only_desc);
        } else {
            mDownloadLargePhotoByWifiOnlyHeadView.setTitle(R.string.download_large_photo_by_wlan_only_option);
            mDownloadLargePhotoByWifiOnlyHeadView.setSummary(R.string.download_large_photo_by_wlan_only_desc);
        }

        mDownloadLargePhotoByWifiOnlyHeadView.setChecked(mDownloadLargePhotoByWifiOnlyFlag);
        mPreferencesScreen.addPreference(mDownloadLargePhotoByWifiOnlyHeadView);
    }

    /**
     * A list of two entries whose stored values are "0" and "1"; the value loaded in loadPrefs, or
     * "0", becomes its default.
     */
    private void creatKDDIPreferContactCardView() {
        mKDDIPreferContactCardView = new ListPreference(this);        
        mKDDIPreferContactCardView.setKey(Prefs.KDDI_VIEW_CONTACT_CARD_TYPE);
        mKDDIPreferContactCardView.setTitle(R.string.htccontacts_kddI_address_book_setting_title);
        mKDDIPreferContactCardView.setSummary(R.string.htccontacts_kddI_address_book_setting_subtitle);
        mKDDIPreferContactCardView.setDialogTitle(R.string.htccontacts_kddI_address_book_setting_title);
        String kddi = getResources().getString(R.string.htccontacts_kddI_address_book_setting_au_content);
        String htc = getResources().getString(R.string.htccontacts_kddI_address_book_setting_htc_content);
        mKDDIPreferContactCardView.setEntries(new String[]{kddi, htc});
        mKDDIPreferContactCardView.setEntryValues(new 	String[]{"0", "1"});
        mKDDIPreferContactCardView.setDefaultValue(mKDDIPreferContactCardViewType);
        mPreferencesScreen.addPreference(mKDDIPreferContactCardView);
    }

    /**
     * Dispatches on the clicked row's title resource, because the phones-only, sort, display and
     * search rows have no keys. Returning false leaves the click unconsumed, so the framework
     * continues its own handling.
     */
    Preference.OnPreferenceClickListener preferenceListner = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference lPreference) {
            if (lPreference != null) {
                if (SECURITY_DEBUG) {
                    Log.v(TAG, "Preference: " + lPreference.getTitle());
                }
                final int titleResource = lPreference.getTitleRes();
                if (titleResource == R.string.show_filter_phones) {
                    saveDisplayOnlyPhones();
                } else if (titleResource == R.string.sort_name_order_dialog_title) {
                    showDialog(DIALOG_SORT_ORDER);
                } else if (titleResource == R.string.display_name_order_dialog_title) {
                    showDialog(DIALOG_DISPLAY_ORDER);
                } else if (titleResource == R.string.search_contact_configuration) {
                    showDialog(DIALOG_SEARCH_CONTACT);
                }
            }
            return false;
        }
    };

    /**
     * setSortOrder also runs saveSortNameType. Here the field was just read from the same
     * preference, so the compare finds no difference and nothing is written.
     */
    private void createSortOrderPreferenceView() {
        mSortOrderView = new Preference(this);
        mSortOrderView.setTitle(R.string.sort_name_order_dialog_title);
        mSortOrderView.setOnPreferenceClickListener(preferenceListner);
        mPreferencesScreen.addPreference(mSortOrderView);
        setSortOrder();
    }

    /**
     * Unlike the sort row, setDisplayOrder only sets the summary and saves nothing.
     */
    private void createDisplayOrderPreferenceView() {
        mDisplayOrderView = new Preference(this);
        mDisplayOrderView.setTitle(R.string.display_name_order_dialog_title);
        mDisplayOrderView.setOnPreferenceClickListener(preferenceListner);
        mPreferencesScreen.addPreference(mDisplayOrderView);
        setDisplayOrder();
    }

    /**
     * Writes only when the box and the stored value differ. For example, box checked and stored
     * false sets the change flag and stores true; a second click unchecks it against stored true,
     * so false is stored and the flag stays true.
     */
    private void saveDisplayOnlyPhones() {
        if (mDisplayOnlyPhoneHeadView.isChecked() && !mPrefs.getBoolean(Prefs.DISPLAY_ONLY_PHONE_NUMBER, Prefs.DISPLAY_ONLY_PHONE_NUMBER_DEFAULT)
            || !mDisplayOnlyPhoneHeadView.isChecked() && mPrefs.getBoolean(Prefs.DISPLAY_ONLY_PHONE_NUMBER, Prefs.DISPLAY_ONLY_PHONE_NUMBER_DEFAULT)) {
            isDisplayOnlyPhoneChange = true;
            updatePrefs(Prefs.DISPLAY_ONLY_PHONE_NUMBER, mDisplayOnlyPhoneHeadView.isChecked());
        }
    }

    /**
     * Acts only when mSortNameType and the stored boolean disagree, e.g. 1 against stored false.
     * It stores the new value, reads it back into ContentValues keyed by the preference name, and
     * hands those to the provider update together with the key and value for the later broadcast.
     */
    private void saveSortNameType() {
        if ((mSortNameType == 1) && !mPrefs.getBoolean(Prefs.ALL_CONTACT_SORT_ORDER, Prefs.ALL_CONTACT_SORT_ORDER_DEFAULT)
                || (mSortNameType == 0) && mPrefs.getBoolean(Prefs.ALL_CONTACT_SORT_ORDER, Prefs.ALL_CONTACT_SORT_ORDER_DEFAULT)) {
            isSortNameTypeChange = true;
            updatePrefs(Prefs.ALL_CONTACT_SORT_ORDER, mSortNameType == 1);
            ContentValues values = new ContentValues();
            values.put(Prefs.ALL_CONTACT_SORT_ORDER, mPrefs.getBoolean(Prefs.ALL_CONTACT_SORT_ORDER, Prefs.ALL_CONTACT_SORT_ORDER_DEFAULT));
            saveDisplayNameSortNameOnProvider(values, Prefs.ALL_CONTACT_SORT_ORDER, (mSortNameType == 1));
        }
    }

    /**
     * Same compare-and-write rule as saveSortNameType, applied to the display order and its
     * preference key.
     */
    private void saveContactDisplayOrder() {
        if ((mDisplayNameType == 1) && !mPrefs.getBoolean(Prefs.ALL_CONTACT_DISPLAY_ORDER, Prefs.ALL_CONTACT_DISPLAY_ORDER_DEFAULT)
            || (mDisplayNameType == 0)  && mPrefs.getBoolean(Prefs.ALL_CONTACT_DISPLAY_ORDER, Prefs.ALL_CONTACT_DISPLAY_ORDER_DEFAULT)) {
            isDisplayNameTypeChange = true;
            updatePrefs(Prefs.ALL_CONTACT_DISPLAY_ORDER, mDisplayNameType == 1);
            ContentValues values = new ContentValues();
            values.put(Prefs.ALL_CONTACT_DISPLAY_ORDER, mPrefs.getBoolean(Prefs.ALL_CONTACT_DISPLAY_ORDER, Prefs.ALL_CONTACT_DISPLAY_ORDER_DEFAULT));
            saveDisplayNameSortNameOnProvider(values, Prefs.ALL_CONTACT_DISPLAY_ORDER, (mDisplayNameType == 1));
        }
        if (SECURITY_DEBUG) {
            Log.d(TAG, "Prefs Change Check - DisplayOnlyPhone: " + isDisplayOnlyPhoneChange
                    + "; SortNameType: " + isSortNameTypeChange + "; DisplayNameType: " + isDisplayNameTypeChange);
        }
    }

    /**
     * Wraps the values in a one-update batch for the provider's order-update path and runs it off
     * the main thread on UpdateDBTask, which broadcasts broadcastKey and broadcastValue
     * afterwards.
     */
    private void saveDisplayNameSortNameOnProvider(ContentValues values, String broadcastKey, boolean broadcastValue) {

        final Uri updateOrderUri = Uri.parse("content://com.android.contacts/contacts/display/sort/order/update");
        final ArrayList<ContentProviderOperation> mOperations =  new ArrayList<ContentProviderOperation>();

        mOperations.add(ContentProviderOperation.newUpdate(updateOrderUri).withValues(values).build());
        new UpdateDBTask(this, broadcastKey, broadcastValue).execute(mOperations);
    }

    @Override
	protected Dialog onCreateDialog(int id, Bundle args) {
    	Dialog dialog = null;
		switch (id) {
		case DIALOG_SORT_ORDER:
			dialog = createSortOrderDialog();
			break;
		case DIALOG_DISPLAY_ORDER:
			dialog = createDisplayOrderDialog();
			break;
		case DIALOG_SEARCH_CONTACT:
			dialog = createSearchContactConfigDialog();
			break;
		case DIALOG_PROGRESS: {
            String displayStr = getString(R.string.va_wait);
            HtcProgressDialog progressDialog = new HtcProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(displayStr);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            break;
        }
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Sets the summary only: type 0 shows the first-name string and any other value shows the
	 * last-name string.
	 */
	protected void setDisplayOrder(){
        mDisplayOrderView.setSummary((mDisplayNameType == ALL_CONTACT_DISPLAY_FIRST_NAME) ?
                R.string.all_contact_display_name_order_first_name : R.string.all_contact_display_name_order_last_name);
    }

    private Dialog createSearchContactConfigDialog() {
        // Item order must match the flag indices: 0 phone, 1 email, 2 company, 3 group, 4 domain.
        final CharSequence[] items = {
                getString(R.string.ghostData_phone),
                getString(R.string.nn_email_address),
                getString(R.string.nn_company),
                getString(R.string.GroupEditNameHint),
                getString(R.string.ghostData_domain)
        };
        // Works on a copy, so boxes toggled in the dialog reach mSearchConfiguration only through
        // Done.
        checkedItems = Arrays.copyOf(mSearchConfiguration, mSearchConfiguration.length);
        DialogInterface.OnMultiChoiceClickListener listener = new DialogInterface.OnMultiChoiceClickListener() {
              public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                  checkedItems[which] = isChecked;
            }
        };
        // Done copies all five flags back, refreshes the summary and writes the flags to the
        // provider, in that order.
        DialogInterface.OnClickListener donelistener = new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                  for (int i = 0; i < checkedItems.length; ++i) {
                      mSearchConfiguration[i] = checkedItems[i];
                  }
                  updateSearchConfigurationDisplayText();
                  saveSearchConfiguration();
            }
        };
        return new AlertDialog.Builder(this, 3)
                .setTitle(R.string.search_contact_configuration)
                .setMultiChoiceItems(items, checkedItems, listener)
                .setPositiveButton(R.string.va_done, donelistener)
                .create();
    }

    private Dialog createDisplayOrderDialog() {
        // Preselects the current type. A pick dismisses the dialog, updates the summary and saves
        // it through saveContactDisplayOrder; an index other than 0 or 1 leaves the type
        // unchanged.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.va_view)
                .setSingleChoiceItems(R.array.all_contact_display_name_order, mDisplayNameType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case ALL_CONTACT_DISPLAY_FIRST_NAME:
                                mDisplayNameType = ALL_CONTACT_DISPLAY_FIRST_NAME;
                                break;
                            case ALL_CONTACT_DISPLAY_LAST_NAME:
                                mDisplayNameType = ALL_CONTACT_DISPLAY_LAST_NAME;
                                break;
                        }
                        setDisplayOrder();
                        saveContactDisplayOrder();
                }
            }).create();
	}

    /**
     * Reads the first row of the provider's search_config path: columns 0 to 4 become the five
     * flags, and any value above 0 counts as true. A null or empty cursor leaves the flags as they
     * were, all false on the first load, and the cursor is closed in finally either way.
     */
    protected void setSearchConfiguration() {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        uri = Uri.withAppendedPath(uri, "search_config");
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    mSearchConfiguration[0] = cursor.getInt(0) > 0;
                    mSearchConfiguration[1] = cursor.getInt(1) > 0;
                    mSearchConfiguration[2] = cursor.getInt(2) > 0;
                    mSearchConfiguration[3] = cursor.getInt(3) > 0;
                    mSearchConfiguration[4] = cursor.getInt(4) > 0;
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Starts from the name label, which is always listed, then appends ", " and the label of each
     * enabled field in index order; with flags 0 and 2 set, the summary reads name, phone,
     * company. It writes into mSearchConfigView, so that row must exist when this runs.
     */
    protected void updateSearchConfigurationDisplayText() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.nn_name));
        if (mSearchConfiguration[0]) {
            sb.append(", ").append(getString(R.string.ghostData_phone));
        }
        if (mSearchConfiguration[1]) {
            sb.append(", ").append(getString(R.string.nn_email_address));
        }
        if (mSearchConfiguration[2]) {
            sb.append(", ").append(getString(R.string.nn_company));
        }
        if (mSearchConfiguration[3]) {
            sb.append(", ").append(getString(R.string.GroupEditNameHint));
        }
        if (mSearchConfiguration[4]) {
            sb.append(", ").append(getString(R.string.ghostData_domain));
        }
        if (sb != null) {
            mSearchConfigView.setSummary(sb.toString());
        }
    }

    /**
     * Writes each flag as 1 or 0 under the keys number, email, company, group and domain,
     * synchronously on the calling thread.
     */
    protected void saveSearchConfiguration() {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "search_config");
        ContentValues values = new ContentValues();
        values.put("number", mSearchConfiguration[0] ? 1 : 0);
        values.put("email", mSearchConfiguration[1] ? 1 : 0);
        values.put("company", mSearchConfiguration[2] ? 1 : 0);
        values.put("group", mSearchConfiguration[3] ? 1 : 0);
        values.put("domain", mSearchConfiguration[4] ? 1 : 0);
        resolver.update(uri, values, null, null);
    }

    /**
     * Updates the summary, then saves. Every caller (row creation, the sort dialog and
     * QueryHandler) therefore also passes through the compare-and-write in saveSortNameType.
     */
    protected void setSortOrder(){
        mSortOrderView.setSummary((mSortNameType == ALL_CONTACT_SORT_FIRST_NAME) ?
            R.string.all_contact_sort_name_order_first_name : R.string.all_contact_sort_name_order_last_name);
        saveSortNameType();
    }

    private Dialog createSortOrderDialog() {
        // A pick dismisses the dialog, sets mSortNameType to 0 or 1 and calls setSortOrder, which
        // saves it; any other index leaves the type as it was.
        return new AlertDialog.Builder(this)
            .setTitle(R.string.va_view)
            .setSingleChoiceItems(R.array.all_contact_sort_name_order, mSortNameType, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switch (which) {
                        case ALL_CONTACT_SORT_FIRST_NAME:
                            mSortNameType = 0;
                            break;
                        case ALL_CONTACT_SORT_LAST_NAME:
                            mSortNameType = 1;
                            break;
                    }
                    setSortOrder();
                }
            }).create();
    }
	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		if (getResources()!=null && getResources().getConfiguration() != null) {
			ResourcesUtils.switchActionBarBackground(mActionBarExt, getResources()
			        .getConfiguration().orientation, this);
			ResourcesUtils.switchWindowBkg(this,getResources().getConfiguration().orientation);
		}
	}

	/**
	 * Applies the provider batch in the background and broadcasts the order change afterwards. The
	 * activity reaches each callback as target, and onPostExecute sends only when that target is
	 * non-null.
	 */
	private static class UpdateDBTask extends WeakAsyncTask<ArrayList<ContentProviderOperation>, Void, Integer, ContactsPreferencesActivity> {
        WeakReference<HtcProgressDialog> progressDialogRef = null;
        private String mBroadcastKey = null;
        private boolean mBroadcastValue;
        public UpdateDBTask(ContactsPreferencesActivity target, String broadcastKey, boolean broadCastValue) {
            super(target);
            mBroadcastKey = broadcastKey;
            mBroadcastValue = broadCastValue;
        }

        @Override
        protected void onPreExecute(ContactsPreferencesActivity target) {
            super.onPreExecute(target);
        }

        @Override
        protected void onPostExecute(ContactsPreferencesActivity target, Integer result) {
            if (target != null) {
                // Notify listeners that the name order has changed.
                if (mBroadcastKey != null) {
                    // The extra key is the preference name, and a value of true means last name;
                    // e.g. switching the sort order to last name sends
                    // ALL_CONTACT_SORT_ORDER=true. It is sent regardless of what doInBackground
                    // returned.
                    Intent intent = new Intent("com.htc.contacts.intent.name_order_change");
                    intent.putExtra(mBroadcastKey, mBroadcastValue);
                    target.sendBroadcast(intent);
                }
            }
        }

        @Override
        protected Integer doInBackground(ContactsPreferencesActivity target, ArrayList<ContentProviderOperation>... params) {
            // Both provider exceptions are logged and not rethrown. The list is cleared in finally
            // either way, and the method returns null on every path.
            final ArrayList<ContentProviderOperation> mOperations = params[0];
            try {
                target.resolver.applyBatch(ContactsContract.AUTHORITY, mOperations);
            } catch (RemoteException e) {
                Log.w(TAG, "IllegalState - Problem update visible group", e);
                return null;
            }catch(OperationApplicationException e){
                Log.w(TAG, "IllegalState - Problem update visible group", e);
                return null;
            }
            finally{
                    mOperations.clear();
            }
            return null;
        }
    }

	/**
	 * Receives the result of the order query started in onCreate, on the thread that created the
	 * handler.
	 */
	private class QueryHandler extends AsyncQueryHandler {
        Context mContext;

        public QueryHandler(Context context){
            super(context.getContentResolver());
            mContext = context;
        }
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if(DEBUG) Log.d(TAG, "QueryHandler - onQueryComplete: " + token);
            switch(token){
            case QUERY_ORDER_TOKEN:
                if (cursor != null && cursor.moveToFirst()) {
                    if (SECURITY_DEBUG) {
                        Log.d(TAG, "After query - display: " + cursor.getString(0) + " sort: " + cursor.getString(1));
                    }
                    // Column 0 holds the provider's display order and column 1 its sort order, and
                    // only the exact text "Last Name" counts as last name. If the provider says
                    // "Last Name" while the local type is 0, or anything else while it is 1, the
                    // preference is overwritten with the provider's value, reloaded and shown.
                    if ((cursor.getString(0).equals("Last Name") && mDisplayNameType == ALL_CONTACT_DISPLAY_FIRST_NAME)
                        || (!cursor.getString(0).equals("Last Name") && mDisplayNameType == ALL_CONTACT_DISPLAY_LAST_NAME)) {
                        updatePrefs(Prefs.ALL_CONTACT_DISPLAY_ORDER,cursor.getString(0).equals("Last Name"));
                        loadPrefs();
                        setDisplayOrder();
                    }
                    // Example: provider sort "Last Name" with local type 0 stores true, and
                    // loadPrefs makes mSortNameType 1. setSortOrder's save step then finds the
                    // preference and the field in agreement, so no provider update or broadcast
                    // follows.
                    if ((cursor.getString(1).equals("Last Name") && mSortNameType == ALL_CONTACT_SORT_FIRST_NAME)
                        || (!cursor.getString(1).equals("Last Name") && mSortNameType == ALL_CONTACT_SORT_LAST_NAME)) {
                        updatePrefs(Prefs.ALL_CONTACT_SORT_ORDER, cursor.getString(1).equals("Last Name"));
                        loadPrefs();
                        setSortOrder();
                    }
                }
                break;
            }

            // Closed for every token, including results that were not acted on.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
