package com.htc.contacts.fragment;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import com.htc.contacts.StatusPhotoManager;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.model.BrowseLayerCarouselInterface;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.util.CallLogUtils;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.DialerAppPackageUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcTelephonyUtils;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.TimeUtils;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.HtcListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrowseCallHistoryFragment extends BaseListFragment implements View.OnCreateContextMenuListener {

    private static boolean mIsFromBlockCallDelete = false;
    private static boolean misFromBlockCallView = false;
    private static boolean mIsFromCallLogDelete = false;

    private ActionBarExt mActionBar;
    private ActionBarSearch mActionBarSearch;
    private ActionBarDropDown mActionBarDropDown;

    private FloatingActionButton mFABsearch;
    private TextWatcher mSearchCallLogWatch;

    private String mVoiceMailNumberMain;
    private String mVoiceMailNumberSlot2;

    private FilterType[] mCallTypeArray;

    private Drawable mDrawableAddIcon;

    private String mEmergencyDispalyName;
    private String[] mEmergencyNumbers;
    private boolean mVoiceCommandActivated;

    protected StatusPhotoManager mStatusPhotoManager;

    private Configuration mConfig;
    private ContentResolver mContentResolver;
    private Drawable mDrawableIncoming;
    private Drawable mDrawableMissed;
    private Drawable mDrawableOutgoing;
    private Drawable mDrawableHDVoiceCall;
    private Drawable mDrawableVoiceMail;
    private Drawable mDrawableVideoCall;
    private Drawable mDrawableWork;

    private String mUnknownNumber;
    private String mVoiceMail;
    private String mPrivateNumber;
    private String mPayPhone;
    private String mSubsim;

    protected RecentCallsAdapter mCallsAdapter;
    private boolean mIsRTL = false;

    private int mDualMode = 0;

    public volatile boolean mIsDestroy;

    public boolean mIsDirty = true;

    boolean mIsEnableBackArrow = false;

    private ListViewOverScrollMode mListViewOverScrollMode = null;

    private boolean mIsFromCMCCGroupCallLog = false;

    private ISipPresenceQueryService mService;
    private ServiceConnection mConnection;

    private HashMap<Long,TimeUtils.DateTimeCache> mDateTimeCacheHashMap = new HashMap<Long, TimeUtils.DateTimeCache>();

    private HashMap<Integer, String> mLabelCacheMap;
    private ContentObserver mContactChangeObserver;
    private ContentObserver mCallLogChangeObserver;

    @Override
    public void onTabChangedResume() {
        if(mCallsAdapter != null) {
            mCallsAdapter.setPhotoLoaderEnabled(true);
            if (FeatureUtil.isKDDI()) {
                mCallsAdapter.configureStatusPhotoManager(getActivity());
            }
        }
        if (FeatureUtil.isCMCCRCS()) {
           queryCMCCMultiPrefixNumber();
        }

        if (isSupportVoiceParty() && FeatureUtil.isSupportAddVoicePartyToGroup()) {
            queryCMCCGroupName();
        }

        // Filter types depend on slot titles and VoLTE provisioning, which can change while
        // paused, so they are rebuilt on resume in those configurations.
        if (Constants.isDualSimDevice() ||
                (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isVzWEABBehavior())) {
            getCallLogRes();
        }
        setActionBar();
        mVoiceCommandActivated = false;
        mIsForegroundActivity = true;
        if (HtcTelephonyUtils.isMultipleSIMPhoneEnabled()) {
            getVoiceMailNumberByNetworkSlotType(0);
            getVoiceMailNumberByNetworkSlotType(1);
        } else {
            getVoiceMailNumberByNetworkSlotType(0);
        }
        // 1 for a UIM dual-SIM device, 2 for other dual-SIM devices, 0 for single SIM.
        if (Constants.isDualSimDevice()) {
            if (Constants.isUimSimDevice()) {
                mDualMode = 1;
            } else {
                mDualMode = 2;
            }
        }else{
            mDualMode = 0;
        }
        // Requery only when something marked the list stale; the voicemail lookups above can set
        // mIsDirty, so they must run before this check. Caches are cleared first so rows are not
        // drawn with old data.
        if (mIsDirty) {
            if (mCallsAdapter != null) {
                mCallsAdapter.clearCache();
            }
            startQuery();
            mIsDirty = false;
        }
        if(FeatureUtil.supportVzW2016VoLTEUI() && mCallsAdapter != null) {
            mCallsAdapter.notifyDataSetChanged();
        }
        super.onTabChangedResume();
        // These static flags are shared by all instances and are reset on every resume, so each
        // only affects the first resume after it was set.
        mIsFromBlockCallDelete = false;
        misFromBlockCallView = false;
        mIsFromCallLogDelete = false;
        mIsFromCMCCGroupCallLog = false;
        // A null configuration is treated as left-to-right.
        if(mConfig != null && mConfig.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            mIsRTL = true;
        }else{
            mIsRTL = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // used to refresh ActionBar when fragment back
            enableActionBar(true);
            //refresh generic view when selected  people
            setGenericActionBar(getTitleStringResource(),mIsEnableBackArrow);
        }
    }

    @Override
    public void handleStuffAfterOnResume() {
        if(mCallsAdapter != null){
            mCallsAdapter.onPreDraw();
        }
        mEmergencyNumbers = PhoneUtils.getEmergencyNumbers();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onTabChangedPause() {
        // When the pager is moving to the all-people tab, the action bar container is switched to
        // the generic one for that page.
        boolean isChangeToPeople = false;
        Class<BaseCarouselFragment> c = BaseCarouselFragment.class;
        Fragment fragment = getParentFragment();
        if (c.isInstance(fragment)) {
            HtcViewPager viewPager = ((BaseCarouselFragment)fragment).getPager();
            HtcPagerAdapter pageAdapter = ((BaseCarouselFragment)fragment).getAdapter();
            if (viewPager != null && pageAdapter != null) {
                // Assumes the parent's adapter is an HtcTabFragmentPagerAdapter; any other adapter
                // type would throw a ClassCastException.
                String tag = ((HtcTabFragmentPagerAdapter) pageAdapter).getPageTag(viewPager.getCurrentItem());
                if ("PEOPLE_ALL_PEOPLE".equals(tag)) {
                    isChangeToPeople = true;
                }
            }
        }
        switchActionBarContainerToGeneric(isChangeToPeople);
        super.onTabChangedPause();

        mIsForegroundActivity = false;
        // mCallsAdapter is used without a null check here, so this assumes the adapter exists
        // whenever a tab pause happens.
        mCallsAdapter.stopRequestProcessing();
    }

    @Override
    public void onStop() {
        super.onStop();

        cleanManagedDialog();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Set first so background work that checks this volatile flag stops touching views that
        // are being torn down.
        mIsDestroy = true;

        getListView().setOnScrollListener(null);
        unregisterForContextMenu(getListView());
        // Detach the cursor before finish() so the adapter no longer holds an open cursor once the
        // view is gone; an already closed or null cursor is left alone.
        Cursor cursor = mCallsAdapter.getCursor();
        if (cursor != null && !cursor.isClosed()) {
            mCallsAdapter.changeCursor(null);
        }
        mCallsAdapter.finish();

        unregisterTimeFormatChangeReceiver();
        unregisterDateFormatChangeReceiver();
        unregisterDateChangeReceiver();
        unregisterLocaleChangeReceiver();
        //Unregister Time Zone Change Receiver
        unregisterTimeZoneChangeReceiver();
        //unregister EmergencyModeChangeReceiver
        unregisterEmergencyModeChangeReceiver();
        //unregister IME info changed Receiver
        unregisterIMEChangeReceiver();
        // unregister Back key event listener
        unregisterOnBackKeyPressListener();

        mContentResolver.unregisterContentObserver(mContactChangeObserver);
        mContentResolver.unregisterContentObserver(mCallLogChangeObserver);
        getListView().setDeleteAnimationListener(null);
        setListAdapter(null);
        {

            HtcListView listView = getListView();
            if (listView != null) {
                listView.setOnItemSelectedListener(null);
                listView.setOnFocusChangeListener(null);
                listView.setOnKeyListener(null);
                listView.setFastScrollEnabled(false);

                ViewTreeObserver observer = listView.getViewTreeObserver();
                if(observer != null){
                    try {
                        // Reads the observer's touch-mode listener list by reflection; any failure
                        // is caught and only logged so view teardown still finishes.
                        Object objectListeners = AndroidUndocumentedAPIs.ViewTreeObserverUtils.getFieldOnTouchModeChangeListeners(observer);
                        if (objectListeners != null) {
                            CopyOnWriteArrayList<ViewTreeObserver.OnTouchModeChangeListener> touchModeListenerArray = (CopyOnWriteArrayList)objectListeners;
                            if (touchModeListenerArray != null) {
                                // A listener can be registered more than once, so remove every
                                // copy of the list view, not just the first; leaving one would
                                // keep the destroyed view reachable from the observer.
                                while (true == touchModeListenerArray.contains(listView)) {
                                    touchModeListenerArray.remove(listView);
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (DEBUG) Log.w("BrowseCallHistoryFragment", "BrowseGroupsFragment.onDestroyView", e);
                    }

                    observer.removeGlobalOnLayoutListener(listView);
                }
            }
        }
        if (mActionBar != null && mActionBar.getSearchContainer() != null) {
            mActionBar.getSearchContainer().setBackUpOnClickListener(null);
        }
        if (mActionBarSearch != null && mActionBarSearch.getAutoCompleteTextView() != null) {
            mActionBarSearch.getAutoCompleteTextView().removeTextChangedListener(mSearchCallLogWatch);
            mActionBarSearch.getAutoCompleteTextView().setOnKeyListener(null);
            mSearchCallLogWatch = null;
        }
        if (mActionBarDropDown != null) {
            mActionBarDropDown.setOnClickListener(null);
        }
        if (mFABsearch != null) {
            mFABsearch.setOnClickListener(null);
        }
        mActionBar = null;
        mActionBarSearch = null;
        mActionBarDropDown = null;

        //clean main thread cache
        mDateTimeCacheHashMap.clear();

        if (mListViewOverScrollMode != null ) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null && parentFragment instanceof BrowseLayerCarouselInterface) {
                ((BrowseLayerCarouselInterface)parentFragment).unRegistListViewOverScrollMode(mListViewOverScrollMode);
            }
            mListViewOverScrollMode = null;
        }

        // Stop the presence query before unbinding, while the binder is still usable; a remote
        // failure is only logged so unbinding still happens.
        if (FeatureUtil.isVoLTE_VT_enable() && mService != null) {
            try {
                mService.stopQuery();
            } catch (RemoteException e) {
                Log.d("BrowseCallHistoryFragment", "VoLTE, Exception while calling mService.stopQuery()", e);
            }
            // Only unbinds when mService is non-null, so an unbound connection is never passed to
            // unbindService.
            mAppContext.unbindService(mConnection);
            Log.d("BrowseCallHistoryFragment", "VoLTE, unbindService for SipPresenceQueryService...");
            mService = null;
        }
        if (mLabelCacheMap != null) {
            mLabelCacheMap.clear();
        }

        //destory  Contact status photo manager.
        try{
            if(mStatusPhotoManager != null){
                mStatusPhotoManager.destoryManager();
            }
        }catch(Exception e){
            Log.v("BrowseCallHistoryFragment","destoryManager",e);
        }

    }

    private static class FilterType{
        int kind;
        String title;

        public FilterType(int kind, String title) {
            this.kind = kind;
            this.title = title;
        }
        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Returns a two-element array of slot labels taken from the dialer package; an entry is null
     * when the package or the string is not found.
     */
    private String[] obtainSlotResText(Context context){
        int id1 = 0; //Resources.ID_NULL
        int id2 = 0; //Resources.ID_NULL
        String text1 = null;
        String text2 = null;
        Resources resource = context.getResources();
        String packageName = DialerAppPackageUtils.obtainHtcDialerPackageName(context);
        Resources r = null;
        try {
            // A missing dialer package leaves r null, so both ids stay 0 and both texts stay null.
            r =  context.getPackageManager().getResourcesForApplication(packageName);
        }catch(PackageManager.NameNotFoundException e){}
        if(r != null){
            id1 = r.getIdentifier("slot1", "string", packageName);
            id2 = r.getIdentifier("slot2", "string", packageName);
        }
        if(id1 > 0){
            // The id is looked up in the dialer package but read from this app's own resources, so
            // the two must agree on that id.
            text1 = resource.getString(id1);
        }
        if(id2 > 0){
            text2 = resource.getString(id2);
        }
        String[] results = {text1,text2};
        return results;
    }

    //get filter query type and tittle
    private FilterType[] getCallLogFilterTypeArray() {
        String[] data;
        final Resources res = getResources();
        ArrayList<FilterType> array = new ArrayList<FilterType>(6);
        if (Constants.isDualSimDevice()) {
            data = res.getStringArray(R.array.call_history_type_ext_2);
            FilterType typeAll = new FilterType(0, data[0]);
            array.add(typeAll);
            FilterType typeSlot1 = new FilterType(6, data[1]);
            array.add(typeSlot1);
            FilterType typeSlot2 = new FilterType(7, data[2]);
            array.add(typeSlot2);
            FilterType typeIn = new FilterType(1, data[3]);
            array.add(typeIn);
            FilterType typeOut = new FilterType(2, data[4]);
            array.add(typeOut);
            FilterType typeMiss = new FilterType(3, data[5]);
            array.add(typeMiss);
            FilterType typeRct = new FilterType(4, data[6]);
            array.add(typeRct);
            Context context = getActivity();
            if(context != null){
                String sim1UserTitle = Settings.System.getString(context.getContentResolver(),
                    "slot_1_user_text");
                String sim2UserTitle = Settings.System.getString(context.getContentResolver(),
                    "slot_2_user_text");
                // Falls back to the dialer's labels only when either setting is missing; after
                // that, a title is replaced only by a non-empty string, so empty values keep the
                // array text.
                if(sim1UserTitle == null || sim2UserTitle == null){
                    String[] slotRes = obtainSlotResText(mAppContext);
                    if(slotRes != null && slotRes.length >= 2){
                        sim1UserTitle = slotRes[0];
                        sim2UserTitle = slotRes[1];
                    }
                }
                if(!TextUtils.isEmpty(sim1UserTitle)){
                    typeSlot1.title = sim1UserTitle;
                }
                if(!TextUtils.isEmpty(sim2UserTitle)){
                    typeSlot2.title = sim2UserTitle;
                }
            }
        } else {
            data = res.getStringArray(R.array.call_history_type);
            FilterType typeAll = new FilterType(0, data[0]);
            array.add(typeAll);
            FilterType typeIn = new FilterType(1, data[1]);
            array.add(typeIn);
            FilterType typeOut = new FilterType(2, data[2]);
            array.add(typeOut);
            FilterType typeMiss = new FilterType(3, data[3]);
            array.add(typeMiss);
            FilterType typeRct = new FilterType(4, data[4]);
            array.add(typeRct);
        }
        // Voice and video filters are appended last, so the other kinds keep their positions in
        // the list.
        if (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isVzWEABBehavior()
                && isVideoCallProvisioned()) {
            FilterType typeVoice = new FilterType(8, getString(R.string.volte_call_history_type_voice));
            array.add(typeVoice);
            FilterType typeVideo = new FilterType(9, getString(R.string.volte_call_history_type_video));
            array.add(typeVideo);
        }
        // The array is sized to match the list, so toArray fills it and returns it as is.
        FilterType[] filterTypeArray = new FilterType[array.size()];
        return array.toArray(filterTypeArray);
    }

    private void getCallLogRes() {
        mCallTypeArray = getCallLogFilterTypeArray();
    }

    private void initResource() {
        // load image
        mDrawableIncoming = getResources().getDrawable(
                ResourcesUtils.IndicatorIcon.getIncomingCallIcon());
        mDrawableOutgoing= getResources().getDrawable(ResourcesUtils.IndicatorIcon.getOutgoingCallIcon());
        mDrawableMissed= getResources().getDrawable(
                ResourcesUtils.IndicatorIcon.getMissCallIcon());
        mDrawableVideoCall= getResources().getDrawable(
                ResourcesUtils.IndicatorIcon.getVideoCallLogIcon());
        mDrawableHDVoiceCall= getResources().getDrawable(
                ResourcesUtils.IndicatorIcon.getHDVoiceCallIcon());
        mDrawableVoiceMail = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getVoiceMailIcon());
        mDrawableWork = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getWorkBadgeIcon());
        mDrawableAddIcon= ContactPhotoManagerUtil.getADD_BUTTON_RoundedDrawable(getActivity(), ContactPhotoManagerUtil.getAddButtonBitmap(getActivity()));

        getCallLogRes();
        // String
        mUnknownNumber =  "(" + getResources().getString(R.string.unknown_contacts) + ")";
        mPrivateNumber = getResources().getString(ResourcesUtils.getPrivateNumberStringSource());
        mPayPhone = getResources().getString(R.string.payphone);
        mVoiceMail = getResources().getString(R.string.nn_voicemail);
        mSubsim = getResources().getString(R.string.htc_cmcc_sbusim);



        // emergency
        mEmergencyDispalyName = this.getResources().getString(R.string.emergency_call_dialog_number_for_display);

        mLabelCacheMap = CallLogUtils.getCacheLabelsByType(this.getActivity());

    }

    /**
     * Returns a new array one longer than the input, with the voicemail label last; the input
     * array is not changed. For 5 entries the result has 6, with the label at index 5.
     */
    public String[] addVVMOption(String[] theArray) {
         int l = theArray.length;
         String[] newArray = new String[l + 1];
         for (int i = 0; i < l; i++) {
             Log.e("BrowseCallHistoryFragment", "i: " + i);
             newArray[i] = theArray[i];
         }
         newArray[l] = this.getResources().getString(R.string.call_history_type_voicemails);
         return newArray;
     }

    /**
     * Caches the voicemail number per slot and sets mIsDirty when it changes, so the next resume
     * requeries. A null lookup keeps the cached value, so a number that goes away is never
     * cleared.
     */
    private String getVoiceMailNumberByNetworkSlotType(int networkSlotType) {
        String number = null;
        if (Constants.isDualSimDevice()) {
            TelephonyManager tm = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = HtcTelephonyUtils.getCompleteVoiceMailNumberBySlotId(tm,networkSlotType);
            }
            if (networkSlotType == 0) {
                if (number != null && !number.equals(mVoiceMailNumberMain)) {
                    mVoiceMailNumberMain = number;
                    mIsDirty = true;
                }
                return mVoiceMailNumberMain;
            }else if (networkSlotType == 1) {
                if (number != null && !number.equals(mVoiceMailNumberSlot2)) {
                    mVoiceMailNumberSlot2 = number;
                    mIsDirty = true;
                }
                return mVoiceMailNumberSlot2;
            }else {
                if (number != null && !number.equals(mVoiceMailNumberMain)) {
                    mVoiceMailNumberMain = number;
                    mIsDirty = true;
                }
                return mVoiceMailNumberMain;
            }
        } else {
            // On single-SIM devices the slot argument is ignored and only the main number is used.
            TelephonyManager tm = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = AndroidUndocumentedAPIs.TelephonyManagerUtils.getCompleteVoiceMailNumber(tm);
            }
            if (number != null && !number.equals(mVoiceMailNumberMain)) {
                mVoiceMailNumberMain = number;
                mIsDirty = true;
            }
            return mVoiceMailNumberMain;
        }
    }

}
