/*
 * Base tab fragment that sits inside a detail carousel parent fragment, pulls the contact info
 * object from that parent and keeps this tab's own DetailActionBar title in step with it. It adds
 * itself to the parent's observer list and registers mHandler for change notifications on the
 * contact info. The handler refreshes the card title when the activity is in the foreground and a
 * completion message arrives, then passes the message string to onContactChanged for subclasses.
 * The lifecycle order matters: onActivityCreated binds the parent and preloads a title from cached
 * data, onResume builds the action bar and refreshes it, and onDestroyView unregisters and empties
 * the bar's custom container.
 */
package com.htc.contacts.fragment.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.HtcContactInfoUnknown;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.ContactDetailLayerCarouselFragment;
import com.htc.contacts.indicator.IndicatorResult;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.AsyncResult;
import com.htc.contacts.util.ContactDetailLayerObserver;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.title.DetailActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;

import java.util.ArrayList;

public abstract class BaseContactDetailLayerTabFragment extends BaseListFragment implements ContactDetailLayerObserver {

    private static final String TAG = "BaseContactDetailLayerTabFragment";
    /**
     * The "what" code passed with mHandler in registerContactChangeNotification, so change
     * notifications reach the matching case in handleMessage.
     */
    private static final int CONTACTS_CHANGED_MESSAGE = 1;
    private BaseDetailLayerCarouselFragment mParent = null;
    public DetailActionBar mActionBar = null;
    private HtcContactInfo mContactInfo = null;
    private HtcContactInfoUnknown mUnknownContactInfo = null;
    private Uri mUri = null;
    /**
     * Marks the title as possibly stale. It starts true, is set again on every change message, and
     * is cleared once a string result is handled or the parent reports its detail info as loaded.
     */
    private boolean mIsDirty = true;
    /**
     * Tracks whether mHandler is registered on mContactInfo, so that
     * unregisterContactChangeNotification only unregisters after a registration.
     */
    private boolean mIsParentObserverRegistered = false;
    /**
     * Read from the IS_MY_CONTACT intent extra in onActivityCreated, defaulting to false.
     */
    private boolean mIsMyContactType = false;

    /**
     * Receives change notifications from the contact info. The title work needs an attached
     * fragment, but the forward to onContactChanged at the end does not.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != mContactInfo) {
                Log.d(TAG, "handleMessage isAdded:" + isAdded() + ", mContactInfo: " + mContactInfo.id);
            }
            // getActivity and getView are only usable while the fragment is added, so the title
            // update is skipped when it is detached.
            if (true == isAdded()) {
                switch (msg.what) {
                    case CONTACTS_CHANGED_MESSAGE:
                        if (DEBUG) {
                            Log.d(TAG, "CONTACTS_CHANGED_MESSAGE mIsForegroundActivity: " + mIsForegroundActivity);
                        }
                        mIsDirty = true;
                        // Only a foreground activity refreshes the title. In the background
                        // mIsDirty stays true until the next refresh.
                        if (true == mIsForegroundActivity) {

                            AsyncResult result = (AsyncResult) msg.obj;
                            if (result != null && result.result instanceof String) {
                                if (DEBUG) {
                                    Log.d(TAG, "CONTACTS_CHANGED_MESSAGE result.result: " + result.result);
                                }

                                // ENTITY_QUERY_COMPLETED and CONTACT_INFO_COMPLETED lead to the
                                // same title update. Any other string result skips the update but
                                // still clears mIsDirty.
                                if ("ENTITY_QUERY_COMPLETED".equals(result.result)) {
                                    ContactsUtils.updateContactCardTitle(getActivity(), getView(), mContactInfo, getTitleString(), mActionBar);
                                }

                                if ("CONTACT_INFO_COMPLETED".equals(result.result)) {
                                    ContactsUtils.updateContactCardTitle(getActivity(), getView(), mContactInfo, getTitleString(), mActionBar);
                                }
                                mIsDirty = false;
                            }

                        }
                        break;
                }
            }

            // Runs whether or not the fragment is added or in the foreground, so every string
            // result reaches onContactChanged.
            AsyncResult result = (AsyncResult) msg.obj;

            if (result != null && result.result instanceof String) {
                onContactChanged((String) result.result);
            }

        }
    };

    /**
     * Refreshes the title from the parent's detail info. When a contact info is present it first
     * re-registers for changes and caches the URI, and otherwise it falls back to the
     * unknown-contact info. Nothing happens without a carousel parent.
     */
    protected void doUpdateContactInfo(){

        if( getCarouselFragment() != null){

            if ( getContactInfo() != null){
                registerContactChangeNotification();
                // Called for its side effect of caching the contact URI in mUri.
                getContactUri();
                if(true == mIsDirty){
                    if (true == mParent.isDetailInfoLoaded()) {
                        mIsDirty = false;
                    }
                }

                ContactsUtils.updateContactCardTitle(getActivity(), getView(), mContactInfo, getTitleString(), mActionBar);

            } else if (getUnknownContactInfo() != null){
                ContactsUtils.updateContactCardTitle(getActivity(), getView(), mUnknownContactInfo, getTitleString(), mActionBar);
            }
        }

    }

    @Override
    public void updateStatusResult(ArrayList<IndicatorResult.SNStatus> array) {
    }

    @Override
    public void onDetailInfoInit(){
        // The parent can call this observer after the fragment has left its activity, so both
        // steps are skipped unless it is added.
        if(isAdded()){
            registerContactChangeNotification();
            doUpdateContactInfo();
        }
    }

    /**
     * Initializes this tab's own ActionBar.
     */
    protected void initActionBar(){
        setActionBar();
    }

    @Override
    protected ActionBarExt getActionBarExt(){
        return mActionBar;
    }

    /**
     * Builds a new DetailActionBar on every call, which happens on every resume. Its back-up
     * button calls onBackPressed. It then refreshes the title, and under a
     * ContactDetailLayerCarouselFragment parent it may replace the back action and add an edit
     * button.
     */
    protected void setActionBar(){

        PeopleApp app = PeopleApp.getInstance();

        mActionBar = new DetailActionBar(getActivity(), ((BaseMainActivity)getActivity()).getActionBar(),2,app.obtainPreloadHtcViewContactActionBarText(getActivity()),app.obtainPreloadHtcViewContactActionBarItemView(getActivity()));
        mActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        doUpdateContactInfo();

        if (null != mActionBar && null != getParentFragment() && getParentFragment() instanceof ContactDetailLayerCarouselFragment) {
            ContactDetailLayerCarouselFragment parent = (ContactDetailLayerCarouselFragment) getParentFragment();
            if (parent != null) {
                // When the parent asks to go back to all people, back-up starts
                // BrowseLayerCarouselActivity and finishes this activity instead of going back.
                if(true == parent.getBackAllPeople()){
                    mActionBar.getCustomContainer().setBackUpOnClickListener(null);
                    mActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent().setClassName(mAppContext, BrowseLayerCarouselActivity.class.getName());
                            startActivity(i);
                            getActivity().finish();
                        }
                    });
                }
            }

            if (parent != null) {
                HtcContactInfo item = getContactInfo();
                // Uses the same checks as processEditAction, so the edit button only appears when
                // that action could launch.
                boolean editable = (item != null) && (item.getContactUri() != null) && (!item.isReadOnly());

                if (editable) {
                    // The edit item view is created once and reused. Each call adds it to the
                    // newly built bar's container.
                    if (mActionBarEditItemView == null) {
                        mActionBarEditItemView = new ActionBarItemView((BaseMainActivity)getActivity());
                        int resourceID = ResourcesUtils.HeaderIcon.getEditIcon();
                        if (resourceID > 0) {
                            mActionBarEditItemView.setIcon(resourceID);
                        }
                        mActionBarEditItemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                processEditAction(v);
                            }
                        });
                    }
                    mActionBar.getCustomContainer().addRightView(mActionBarEditItemView);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mIsMyContactType = getIntent().getBooleanExtra("IS_MY_CONTACT", false);
        mParent = getCarouselFragment();

        if (mParent != null)
            mParent.registerContactDetailLayerObserver(this);

        // Can do nothing if the parent has no detail info yet. onDetailInfoInit and onResume try
        // again later.
        registerContactChangeNotification();

        if (mParent != null) {
            // The base class's getCachedInfo returns null, so the preload only runs under parents
            // that override it.
            ContactDetailLayerCarouselFragment.CachedData cachedData = (ContactDetailLayerCarouselFragment.CachedData) mParent.getCachedInfo();

            if (cachedData != null) {
                preloadTitleData(cachedData);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initActionBar already refreshes the title through setActionBar. The register-and-refresh
        // that follows repeats this with the final bar in place.
        initActionBar();
        registerContactChangeNotification();
        doUpdateContactInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the handler before leaving the observer list, then empties the custom
        // container of the bar built in setActionBar.
        unregisterContactChangeNotification();

        if (mParent != null)
            mParent.unregisterContactDetailLayerObserver(this);

        if (null != mActionBar) {
            ViewGroup localContainer = mActionBar.getCustomContainer();
            if (null != localContainer) {
                localContainer.removeAllViews();
            }
        }
    }

    /**
     * Shows a provisional title from cached parent data before the full contact info is available.
     * No photo is passed, and the contact is treated as my card when its type label equals the
     * contact_type_myphonebook string.
     */
    public void preloadTitleData(ContactDetailLayerCarouselFragment.CachedData cachedData) {
        Bitmap RawPhoto = null;
        boolean isSim = false;
        boolean isSecondSim = false;

        // The second-SIM check only runs for SIM account types. Other accounts leave both flags
        // false.
        if (SIMAccount.isSIMContactAccountType(cachedData.accountType)) {
            isSim = true;
            isSecondSim = SIMAccount.isSecondAccountType(cachedData.accountType);
        }

        String contactTypeLabel = HtcContactInfo.getContactTypeLabel(this.getActivity(), cachedData.accountType, cachedData.lookupKey);
        boolean isMyCard = getString(R.string.contact_type_myphonebook).equals(contactTypeLabel);

        ContactsUtils.updateContactCardTitle(getActivity(), getView(), cachedData.displayName, cachedData.presence, cachedData.chatCapability, contactTypeLabel, cachedData.category, RawPhoto,
                isSim, isSecondSim, isMyCard, false, mActionBar);
    }

    /**
     * Main entry for contact changed notification.
     */
    protected void onContactChanged(String infoReadyType){

    }

    /**
     * Re-reads the parent on every call and stores it in mParent. A null parent casts to null and
     * clears mParent, while a parent of another type throws ClassCastException and leaves the
     * previous mParent.
     */
    protected BaseDetailLayerCarouselFragment getCarouselFragment(){
        try {
            if (getParentFragment() == null) {
                Log.w(TAG, "Unable to retrieve the parent activity by MF");
            }
            mParent = (BaseDetailLayerCarouselFragment)getParentFragment();
        }  catch (ClassCastException cClassCastException) {
            if (DEBUG) {
                Log.w(TAG, "class cast exception on get carousel fragment: " + cClassCastException);
            }
        }  catch (Exception cException) {
            if (DEBUG) {
                Log.w(TAG, "Unable to retrieve the parent activity", cException);
            }
        }
        return mParent;
    }

    /**
     * Retrieve the carousel fragment's detail info.
     * @return The detail information which holds the contact's info.
     */
    protected HtcContactInfo getContactInfo() {
        // Reads through mParent, which getCarouselFragment has just set. A failed cast leaves the
        // previous mContactInfo in place, and a base parent returns null, which clears it.
        BaseDetailLayerCarouselFragment parent = getCarouselFragment();
        if (parent != null) {
            try {
                mContactInfo = (HtcContactInfo) mParent.getDetailInfo();
            } catch (Exception cException) {
                if (DEBUG) {
                    Log.w(TAG, "Unable to retrieve the Contact Info", cException);
                }
            }
        }
        return mContactInfo;
    }

    /**
     * Same as getContactInfo but for unknown-contact info. Its cache is separate, so the two can
     * hold different stale values.
     */
    protected HtcContactInfoUnknown getUnknownContactInfo() {
        BaseDetailLayerCarouselFragment parent = getCarouselFragment();
        if (parent != null) {
            try {
                mUnknownContactInfo = (HtcContactInfoUnknown) mParent.getDetailInfo();
            } catch (Exception cException) {
                if (DEBUG) {
                    Log.w(TAG, "Unable to retrieve the unknown Contact Info", cException);
                }
            }
        }
        return mUnknownContactInfo;
    }

    /**
     * Returns the last cached URI when no contact info is available now.
     */
    protected Uri getContactUri(){
        if (getContactInfo() != null){
            mUri = mContactInfo.mContactUri;
        }
        return mUri;
    }

    /**
     * Registers when the parent reports loaded info or when no registration has happened yet. With
     * the base parent, whose isDetailInfoLoaded always returns true, it registers on every call.
     */
    protected void registerContactChangeNotification() {
        if (getContactInfo() != null) {
            if ((mParent != null && true == mParent.isDetailInfoLoaded()) || (mIsParentObserverRegistered == false)) {
                mContactInfo.registerForChangedNotification(mHandler, CONTACTS_CHANGED_MESSAGE, null);
                mIsParentObserverRegistered = true;
            }
        }
    }

    /**
     * Skipped when the contact info can no longer be fetched, in which case the flag stays true.
     */
    protected void unregisterContactChangeNotification() {
        if (getContactInfo() != null) {
            if (mIsParentObserverRegistered == true) {
                mContactInfo.unregisterForSuppServiceNotification(mHandler);
                mIsParentObserverRegistered = false;
            }
        }
    }

    /**
     * Subclasses return their tab title here. The base class gives null to the title update.
     */
    protected String getTitleString(){
        return null;
    }

    protected Handler getHandler(){
        return mHandler;
    }
    
    protected boolean isMyContactType(){
        return mIsMyContactType;
    }

    /**
     * Edit button view, created lazily in setActionBar and kept for the fragment's lifetime.
     */
    protected ActionBarItemView mActionBarEditItemView;
    /**
     * Starts ACTION_EDIT on the contact URI only when the info exists, is not read-only and has a
     * URI. Otherwise the click does nothing.
     */
    protected void processEditAction(View v) {
        HtcContactInfo info = getContactInfo();
        if (info != null && !info.isReadOnly()) {
            Uri uri = getContactUri();
            if (uri != null) {
                startActivity(new Intent(Intent.ACTION_EDIT, uri));
            }
        }
    }
}
