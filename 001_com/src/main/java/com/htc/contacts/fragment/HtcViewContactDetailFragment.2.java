package com.htc.contacts.fragment;
import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Entity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.indicator.IndicatorResult;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib2.opensense.social.SocialManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment
        implements ContactsUtils.DeleteListener, SocialManager.SocialManagerConnection
{
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    private static final int MENU_ITEM_LINK = 1761;
    private static final int MENU_ITEM_DELETE = 1762;
    private static final int MENU_ITEM_SEND_BY_MESSAGE = 1763;
    private static final int MENU_ITEM_SAVE_TO_PHONE_SIM = 1764;
    private static final int MENU_ITEM_SAVE_TO_PHONE_SIM_2 = 1765;
    private static final int MENU_ITEM_ADD_SPEED_DIAL = 1766;
    private static final int MENU_ITEM_SET_WIDGET_ACTION = 1767;
    private static final int MENU_ITEM_PRINT_CONTACT = 1768;
    private static final int MENU_ITEM_ADD_TO_CONNECTION = 1769;
    private static final int MENU_ITEM_CHECK_UPDATE = 1770;
    private static final int MENU_ITEM_VOLTE_REFRESH = 1771;
    private static final int MENU_ITEM_SET_ENHANCE_SCREEN = 1772;

    private boolean mbDestroy = false;

    private ContactDetailLayerCarouselFragment mParent;

    private ArrayList<IndicatorResult.SNStatus> mExtStatuses;

    public boolean mIsDirty;

    private ArrayList<HashMap<String, String>> mAllPhoneData;
    private ArrayList<HashMap<String, String>> mAllMailData;

    volatile boolean bForceReBuildEntry;

    private SocialManager mSocialManager;

    private Object mObjectLock;

    private ISipPresenceQueryService mService;

    private Object mSyncObj;

    private static class DeleteDialogCreateCompelete implements ContactsUtils.CreateDeleteDialogCompelete{
        WeakReference<HtcViewContactDetailFragment> mTarget;
        public DeleteDialogCreateCompelete(HtcViewContactDetailFragment target){
            mTarget = new WeakReference<HtcViewContactDetailFragment>(target);
        }
        @Override
        public void dialogCreateComplete(HtcAlertDialog.Builder dialogBuilder) {
            if(dialogBuilder == null){
                return;
            }
            final Dialog d = dialogBuilder.show();
            if(mTarget == null){
                return;
            }
            HtcViewContactDetailFragment target = mTarget.get();
            if(target == null){
                return;
            }
            target.manageDialog(d);
        }
    }

    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();

        setActionBar();

        if (mParent == null)
        {
            Log.e("HtcViewContactDetailFragment", "onTabChangedResume mParent NULL!");
            mParent = (ContactDetailLayerCarouselFragment)getCarouselFragment();
            if (mParent == null)
            {
                Log.e("HtcViewContactDetailFragment", "onTabChangedResume mParent NULL again!");
                finishSelf();
                return;
            }
        }

        // The status list is read under mObjectLock, so every other reader or writer of
        // mExtStatuses has to take the same lock or it may see a half-updated reference.
        synchronized(mObjectLock) {
            mExtStatuses = mParent.getLatestStatus();
        }

        // A refresh is only applied once the parent has finished loading detail info; while
        // loading is still under way, mIsDirty stays set so the next resume retries it.
        if (mIsDirty && mParent.isDetailInfoLoaded())
        {
            dataChanged();
            mIsDirty = false;
        }
        if(FeatureUtil.isVoLTE_VT_enable() && mService != null){
            try {
                // The VT capability is checked only while this fragment's own adapter is the one
                // attached to the list, because dataChanged rebuilds that adapter's entries.
                if(mAdapter!=null && getListAdapter() == mAdapter){
                    boolean isCurrentVTEnabled = mService.isVTCallingEnabled();
                    // The entries are rebuilt only when the VT-enabled state has actually flipped
                    // since the last check. bForceReBuildEntry is set before dataChanged so the
                    // rebuild is not skipped as a no-op.
                    if(mIsVolteVideoEnabled != isCurrentVTEnabled){
                        mIsVolteVideoEnabled = isCurrentVTEnabled;
                        bForceReBuildEntry = true;
                        dataChanged();
                    }
                }
            } catch (RemoteException e) {
            }
        }
        boolean existStoragePermission = false;
        if (mNeedToCheckStoragePermission) {
            // Without an app context the permission counts as granted, so a missing context never
            // forces an extra rebuild.
            existStoragePermission = mAppContext != null ? (mAppContext.checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) : true;
            // The UI is rebuilt only when the storage permission result differs from the cached
            // one, for example when the user grants it in settings and then returns to this tab.
            if (existStoragePermission != mIsStoragePermissionGranted) {
                mIsStoragePermissionGranted = existStoragePermission;
                Log.v("HtcViewContactDetailFragment", "update UI due to storage permission changed");
                bForceReBuildEntry = true;
                dataChanged();
            }
        } else {
            // When no check is needed, existStoragePermission is still false here, so the cached
            // flag is reset to false.
            mIsStoragePermissionGranted = existStoragePermission;
        }
    }

    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();

        HtcContactInfo info = getContactInfo();
        if(info != null){
            // Every section of the contact info is marked dirty on pause, so the next resume
            // reloads data that may have changed while another tab was showing.
            info.setAllInfoDirty();
        }
    }

    @Override
    public void onDestroyView() {

        if (DEBUG)
            Log.v("HtcViewContactDetailFragment", "onDestroyView this: " + this);

        // mbDestroy is set only after the base class has torn down its view.
        super.onDestroyView();

        mbDestroy = true;

        // These lists are cleared, never set to null, so any later code that reads them sees an
        // empty list rather than a null reference.
        mAllPhoneData.clear();
        mAllMailData.clear();

        unregisterForContextMenu(getListView());

        HtcContactInfo info = getContactInfo();
        if(info != null){
            // beforeDelete runs and the parent link is dropped only when contact info exists. If
            // info is null, mParent is kept.
            beforeDelete();
            mParent = null;
        }

        try {
            // Passing null removes every pending callback and message, so nothing queued can touch
            // this fragment after its view is gone. Any exception is only logged so teardown can
            // finish.
            getHandler().removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Log.e("HtcViewContactDetailFragment", e.toString(), e);
        }

        dismissSaveToSimContactProgress();
        dismissqueryContactPhotoProgress();

        if(mSocialManager != null){
            mSocialManager.disconnect();
            mSocialManager = null;
        }
        if(FeatureUtil.isVoLTE_VT_enable()){
            if(mService != null){
                try {
                    // The presence query is stopped before the service is unbound. A
                    // RemoteException is logged, and the unbind still goes ahead.
                    mService.stopQuery();
                } catch (RemoteException e) {
                    Log.d("HtcViewContactDetailFragment", "VoLTE, Exception while calling mService.stopQuery()", e);
                }
                getActivity().unbindService(mConnection);
                Log.d("HtcViewContactDetailFragment", "VoLTE, unbindService for SipPresenceQueryService...");
                mService = null;
            }
            // Only one of the two callbacks is in use, chosen by the same behavior flag. Clearing
            // its fragment reference keeps late results from reaching this fragment.
            if(!FeatureUtil.isATTEABBehavior()){
                if(mVoLTEFetchCallback != null){
                    mVoLTEFetchCallback.clearFragmentReference();
                }
            }else{
                if(mRCSCallback != null){
                    mRCSCallback.clearFragmentReference();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        HtcContactInfo info = getContactInfo();
        // Nothing is added, and the base class is not called either, until contact info is
        // available.
        if(info != null){
            if(FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isVzWEABBehavior()){
                // The refresh icon is looked up by name in another package; the id stays 0 when no
                // match is found.
                int refreshResId = getResources().getIdentifier("common_widget_icon_refresh","drawable","com.htc");
                menu.add(Menu.NONE, MENU_ITEM_VOLTE_REFRESH, Menu.NONE, R.string.va_refresh)
                    .setIcon(refreshResId);
            }
            menu.add(Menu.NONE, MENU_ITEM_LINK, Menu.NONE, R.string.htc_menu_link);
            menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, R.string.va_delete);
            menu.add(Menu.NONE, MENU_ITEM_SEND_BY_MESSAGE, Menu.NONE, R.string.htc_menu_send_contact_by_message);
            menu.add(Menu.NONE, MENU_ITEM_ADD_SPEED_DIAL, Menu.NONE, R.string.menu_add_speed_dial);
            menu.add(Menu.NONE, MENU_ITEM_SAVE_TO_PHONE_SIM, Menu.NONE, ResourcesUtils.CustomizationString.getString(
                    R.string.htc_menu_save_to_sim, Constants.getMainSimPhoneType()));
            // The second save-to-SIM item exists only on dual-SIM devices, and its visibility is
            // checked again in onPrepareOptionsMenu.
            if(Constants.isDualSimDevice() == true)
                menu.add(Menu.NONE, MENU_ITEM_SAVE_TO_PHONE_SIM_2,Menu.NONE,
                                ResourcesUtils.CustomizationString.getString(R.string.htc_menu_save_to_sim,true));

            menu.add(Menu.NONE, MENU_ITEM_PRINT_CONTACT, Menu.NONE, R.string.va_print);
            menu.add(Menu.NONE, MENU_ITEM_SET_WIDGET_ACTION, Menu.NONE, R.string.menu_setWidgetAction);
            menu.add(Menu.NONE, MENU_ITEM_ADD_TO_CONNECTION, Menu.NONE, R.string.add_connection);
            menu.add(Menu.NONE, MENU_ITEM_CHECK_UPDATE, Menu.NONE, R.string.menu_check_update);
            if (FeatureUtil.isCMCCRCS()) {
                menu.add(Menu.NONE, MENU_ITEM_SET_ENHANCE_SCREEN, Menu.NONE, R.string.set_enhance_screen);
            }
            super.onCreateOptionsMenu(menu,inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
         // While the data is dirty, the items keep whatever visibility they had before, because it
         // would be based on stale info.
         if (mIsDirty)
         {
             Log.d("HtcViewContactDetailFragment", "onPrepareOptionsMenu mIsDirty return false");
             return;
         }

         HtcContactInfo info = getContactInfo();
         if(info != null){
             boolean bEditable;
             final MenuItem menuSendContact = menu
                     .findItem(MENU_ITEM_SEND_BY_MESSAGE);
             if (menuSendContact != null) {
                 // Hide this item when all entries are Facebook type or the
                 // contact is restricted; otherwise, show it.
                 if (info.isAllFacebookAccountType() || (info.mSingleIsRestricted == true)) {
                     menuSendContact.setVisible(false);
                 } else {
                     menuSendContact.setVisible(true);
                     boolean enabled = ContactsUtils
                             .supportSendContactAppExisted(getActivity(),
                                     getContactUri());
                     menuSendContact.setEnabled(enabled);
                 }
             }

             final MenuItem mAddSpeedDial = menu.findItem(MENU_ITEM_ADD_SPEED_DIAL);
             if (mAddSpeedDial != null)
             {
                 mAddSpeedDial.setVisible(hasPhoneNumber());
             }

             final MenuItem mSaveToPhoneSim = menu.findItem(MENU_ITEM_SAVE_TO_PHONE_SIM);
             if (mSaveToPhoneSim != null)
             {
                 boolean bHavePhone = false;
                 if (info.mNumberList != null && info.mNumberList.size() > 0)
                 {
                     bHavePhone = true;
                 }
                 // With this feature on, a name or an email alone is enough to save to SIM.
                 // Otherwise at least one phone number is required. okToSaveSim(false) checks the
                 // main SIM.
                 if(FeatureUtil.supportSIMSaveWithoutPhoneNumber()) {                   
                     boolean bHaveEmail = false;
                     boolean bHaveName = false;
                     if(info.mEmailList != null && info.mEmailList.size() > 0){
                         bHaveEmail = true;
                     }
                     if(TextUtils.isEmpty(info.sDisplayName) == false){
                         bHaveName = true;
                     }
                     mSaveToPhoneSim.setVisible(okToSaveSim(false) && (bHavePhone || bHaveEmail || bHaveName));
                 }else{
                     mSaveToPhoneSim.setVisible(okToSaveSim(false) && bHavePhone);
                 }                 
             }

             final MenuItem mSaveToPhoneSim2 = menu.findItem(MENU_ITEM_SAVE_TO_PHONE_SIM_2);
             if (mSaveToPhoneSim2 != null)
             {
                 // On devices without dual SIM, the second save item is always hidden.
                 if(Constants.isDualSimDevice() == true)
                 {
                     boolean bHavePhone = false;
                     if (info.mNumberList != null && info.mNumberList.size() > 0)
                     {
                         bHavePhone = true;
                     }
                     if(FeatureUtil.supportSIMSaveWithoutPhoneNumber()) {         
                         boolean bHaveEmail = false;
                         boolean bHaveName = false;
                         if(info.mEmailList != null && info.mEmailList.size() > 0){
                             bHaveEmail = true;
                         }
                         if(TextUtils.isEmpty(info.sDisplayName) == false){
                             bHaveName = true;
                         }
                         mSaveToPhoneSim2.setVisible(okToSaveSim(true) && (bHavePhone || bHaveEmail || bHaveName));
                     }else{
                         mSaveToPhoneSim2.setVisible(okToSaveSim(true) && bHavePhone);
                     }
                 }
                 else
                 {
                     mSaveToPhoneSim2.setVisible(false);
                 }
             }

             // info is known to be non-null here, so the null check always takes the isWritable
             // branch. Only writable contacts can be deleted.
             bEditable = (info != null ? info.isWritable() : false);
             final MenuItem menuLink = menu.findItem(MENU_ITEM_LINK);
             if (menuLink != null)
             {
                 menuLink.setVisible(LinkUtils.isLinkableContactCard(info));
             }

             final MenuItem menuDelete = menu.findItem(MENU_ITEM_DELETE);
             if (menuDelete != null)
             {
                 menuDelete.setVisible(bEditable);
             }

             final MenuItem mSetWidgetAction = menu.findItem(MENU_ITEM_SET_WIDGET_ACTION);
             if (mSetWidgetAction != null)
             {
                 if (mbInGroup)
                 {
                     mSetWidgetAction.setVisible(true);
                 }
                 else
                 {
                     mSetWidgetAction.setVisible(false);
                 }
             }

             final MenuItem mPrintContact = menu.findItem(MENU_ITEM_PRINT_CONTACT);

             final boolean bEnableWirelessPrinting = ContactsUtils.isWirelessPrintingEnabled(getActivity());
             // The print item is only ever hidden here; if printing is enabled, it keeps its
             // current visibility.
             if ((mPrintContact != null) &&(!bEnableWirelessPrinting))
             {
                 mPrintContact.setVisible(false);
             }

             MenuItem menuItem = menu.findItem(MENU_ITEM_ADD_TO_CONNECTION);

             if (menuItem != null)
             {
                 if (info != null && info.getInvitableAccountTypes().size() > 0)
                 {
                     menuItem.setVisible(true);
                 }
                 else
                 {
                     menuItem.setVisible(false);
                 }
             }

             menuItem = menu.findItem(MENU_ITEM_CHECK_UPDATE);
             if (menuItem != null)
             {
                 // The check-update item is shown only for contact type 3.
                 if (info != null && info.mContactType == 3)
                 {
                     menuItem.setVisible(true);
                 }
                 else
                 {
                     menuItem.setVisible(false);
                 }
             }
             if(FeatureUtil.isVoLTE_VT_enable()) {
                 if (FeatureUtil.isCmccSku()) {
                     // the refresh item is not handled on CMCC SKUs
                 } else {
                     // mVoLTE_rawContactIds is read under mSyncObj, so anything that changes the
                     // list has to take the same lock.
                     synchronized (mSyncObj) {
                         int size = mVoLTE_rawContactIds.size();
                         menuItem = menu.findItem(MENU_ITEM_VOLTE_REFRESH);
                         if (menuItem != null) {
                             // Refresh is shown only when VoLTE raw contacts exist, capability
                             // discovery is not turned off, and video calling is provisioned.
                             if (size > 0 && !mVoLTE_CapabilityDiscoverValueOff && mIsVideoCallProvisioned) {
                                 menuItem.setVisible(true);
                                 Log.d("HtcViewContactDetailFragment", "VoLTE, onPrepareOptionsMenu, show refresh menu");
                             } else {
                                 menuItem.setVisible(false);
                                 Log.d("HtcViewContactDetailFragment", "VoLTE, onPrepareOptionsMenu, hide refresh menu because no phone number available...");
                             }
                         }
                     }
                 }
             }
             //CMCC RCS UI - start
             if (FeatureUtil.isCMCCRCS()) {
                 menuItem = menu.findItem(MENU_ITEM_SET_ENHANCE_SCREEN);
                 if (menuItem != null) {
                     boolean supportEnhance = false;
                     // The enhance-screen item needs at least one phone number.
                     if (info.mNumberList != null && info.mNumberList.size() > 0) {
                         supportEnhance = true;
                     }
                     if (supportEnhance) {
                         menuItem.setVisible(true);
                     } else {
                         menuItem.setVisible(false);
                     }
                 }
             }
             //CMCC RCS UI - end
         }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bResult = false;
        HtcContactInfo info = getContactInfo();
        Intent intent = null;

        switch (item.getItemId()) {

            case MENU_ITEM_LINK:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Link contact");

                 ContactsUtils.goToLinkScreen(this, info);
                 bResult = true;
                 break;

            case MENU_ITEM_DELETE:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Delete contact");
                 // The confirm dialog is built asynchronously. DeleteDialogCreateCompelete shows
                 // it when it is ready and hands it to manageDialog. This fragment is passed as
                 // the delete listener as well.
                 if(info != null){
                     ContactsUtils.getDeleteConfirmDialog(
                             this.getActivity(), this.getActivity().getContentResolver(),
                             info.isSimType(), info.isSecondSimType(),
                             this.getContactUri(),(info.mContactType == 7),
                             HtcViewContactDetailFragment.this,
                             new DeleteDialogCreateCompelete(HtcViewContactDetailFragment.this),
                             HtcViewContactDetailFragment.this);
                 }
                 bResult = true;
                 break;

            case MENU_ITEM_SEND_BY_MESSAGE:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Send contact by MMS");

                 intent = new Intent("com.htc.contacts.ACTION_SEND_CONTACT");
                 intent.setDataAndType(getContactUri(),
                         "text/x-vcard");
                 startActivity(intent);
                 bResult = true;
                 break;

            case MENU_ITEM_SAVE_TO_PHONE_SIM:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Save to SIM");
                 String name = null;
                 ArrayList<HtcContactInfo.ContactInfoEntry> list = null;
                 ArrayList<HtcContactInfo.ContactInfoEntry> emaillist = null;
                 if(info != null){
                     name = info.sDisplayName;
                     list = info.mNumberList;
                     emaillist = info.mEmailList;
                 }

                 // When the number list is null nothing is saved, but the item still counts as
                 // handled.
                 if (list != null)
                 {
                     int iSize = list.size();
                     int iEmailSize = (emaillist != null) ? emaillist.size() : 0;
                     // This is the same rule as the visibility check. With the feature on, a
                     // contact is skipped only if it has no name, no numbers and no emails;
                     // otherwise it is skipped when it has no numbers.
                     if (FeatureUtil.supportSIMSaveWithoutPhoneNumber()) {
                         if (TextUtils.isEmpty(name)
                                 && iSize == 0 && iEmailSize == 0) {
                             bResult = true;
                             break;
                         }
                     } else if (iSize == 0) {
                         bResult = true;
                         break;
                     }

                     saveAllContactPhonesEmailsToSIM(Constants.getMainSimPhoneType());
                     bResult = true;
                 }

                 bResult = true;
                 break;

            case MENU_ITEM_SAVE_TO_PHONE_SIM_2:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Save to SIM");

                 ArrayList<HtcContactInfo.ContactInfoEntry> list2 = null;
                 ArrayList<HtcContactInfo.ContactInfoEntry> emaillist2 = null;
                 if(info != null){
                     list2 = info.mNumberList;
                     emaillist2 = info.mEmailList;
                 }

                 if (list2 != null)
                 {
                     // The second SIM always requires a phone number, whatever
                     // supportSIMSaveWithoutPhoneNumber says.
                     int iSize = list2.size();
                     if (iSize == 0)
                     {
                         bResult = true;
                         break;
                     }

                     saveAllContactPhonesEmailsToSIM(Constants.getSecondSIMPhoneType());

                     bResult = true;
                 }

                 bResult = true;
                 break;

            case MENU_ITEM_ADD_SPEED_DIAL:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Add speed dial");
                 Intent intentSpeedDial = getAddSpeedDialIntent();
                 startActivity(intentSpeedDial);
                 bResult = true;
                 break;

            case MENU_ITEM_SET_WIDGET_ACTION:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Set widget action");

                 Intent createShortcutIntent = null;
                 if(info != null){
                     createShortcutIntent = getIntentToAddFavorite(info.id, info.mContactType);
                 }
                 if (createShortcutIntent != null)
                 {
                     startActivity(createShortcutIntent);
                 }
                                  
                 bResult = true;
                 break;

            case MENU_ITEM_PRINT_CONTACT:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Print");
                 printContact();
                 bResult = true;
                 break;

            case MENU_ITEM_ADD_TO_CONNECTION:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Add connection");
                 addMoreNetworks();
                 bResult = true;
                 break;

            case MENU_ITEM_CHECK_UPDATE:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Check update");

                 // Without a network connection, a problem dialog is shown instead of launching
                 // the update. The same dialog appears if no intent could be built.
                 if (!ContactsUtils.checkNetwork(getActivity()))
                 {
                     Dialog d = createNetworkProblemDialog();
                     d.show();
                     manageDialog(d);
                     bResult = true;
                     break;
                 }
                 intent = getIntentForCheckingExchangeUpdates();
                 if (intent != null)
                 {
                     startActivity(intent);
                 }
                 else
                 {
                     Dialog d = createNetworkProblemDialog();
                     d.show();
                     manageDialog(d);
                 }
                 bResult = true;
                 break;
            case MENU_ITEM_VOLTE_REFRESH:
                // The refresh runs on a worker thread that holds the fragment only weakly.
                // mVoLTE_query_sent is set right after the thread starts, not when the query
                // finishes.
                new UpdateVoLTEThread(this, true).start();
                mVoLTE_query_sent = true;
                bResult = true;
                break;
            case MENU_ITEM_SET_ENHANCE_SCREEN:
                if (FeatureUtil.isCMCCRCS()) {
                    launchEnhanceScreen();
                }
                bResult = true;
                break;
            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }
        return bResult;
    }

    private boolean mbInGroup = false;

    /**
     * Builds the intent for ExchangeCheckUpdateActivity, or returns null if contact info or its
     * entities are missing.
     */
    private Intent getIntentForCheckingExchangeUpdates() {
        Intent intent = new Intent();
        intent.setClassName("com.htc.contacts",
                "com.htc.contacts.advanced.ExchangeCheckUpdateActivity");

        HtcContactInfo info = getContactInfo();
        if (info == null){
            Log.d("HtcViewContactDetailFragment", "contactInfo returns null in getIntentForCheckingExchangeUpdates()");
            intent = null;
            return intent;
        }

        ArrayList<Entity> entities = info.getEntities();
        if (entities == null){
            Log.d("HtcViewContactDetailFragment","getContactInfo().getEntities() returns null in getIntentForCheckingExchangeUpdates()");
            intent = null;
            return intent;
        }

        // The account and contact_id extras are added only when there is exactly one raw contact.
        // With several raw contacts, only the emails and the name are sent.
        if (entities.size() == 1)
        {
            Entity entity = entities.get(0);
            ContentValues entValues = entity.getEntityValues();

            String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
            String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
            String dataSet = entValues.getAsString(RawContacts.DATA_SET);
            String contact_id = entValues.getAsString(RawContacts.CONTACT_ID);
            AccountWithDataSet acc = new AccountWithDataSet(accountName,
                    accountType, dataSet);
            intent.putExtra("account", acc);
            intent.putExtra("contact_id", contact_id);
        }

        ArrayList<HtcContactInfo.ContactInfoEntry> emaillist = null;
        if(info != null){
            emaillist = info.mEmailList;
        }

        if (emaillist != null)
        {
            // Each email goes into its own extra, "email_0", "email_1" and so on, with
            // "email_size" giving the count. For example, two addresses give email_0, email_1 and
            // email_size=2.
            for (int i = 0; i < emaillist.size(); i++)
            {
                intent.putExtra("email_" + i, emaillist.get(i).mData);
            }
            intent.putExtra("email_size", emaillist.size());
        }

        String displayName = null;
        if(info != null){
            displayName = info.sDisplayName;
        }
        if (displayName != null)
        {
            intent.putExtra("searchString", displayName);
        }
        return intent;
    }
    /**
     * Holds the fragment through a WeakReference, so a slow query does not keep a destroyed
     * fragment alive. It runs only if the fragment is still added when the thread starts.
     */
    private static class UpdateVoLTEThread extends Thread{

        boolean mIsRefresh = false;
        WeakReference<HtcViewContactDetailFragment> fragmentRef;
        public UpdateVoLTEThread(HtcViewContactDetailFragment ref, boolean isRefresh){
            fragmentRef = new WeakReference<HtcViewContactDetailFragment>(ref);
            mIsRefresh = isRefresh;
        }
        @Override
        public void run(){
            HtcViewContactDetailFragment fragment = fragmentRef.get();
            if(fragment != null && fragment.isAdded()){
                fragment.updateVoLTEContacts(mIsRefresh);
            }else{
                if (DEBUG) {
                    Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo fragment is removed");
                }
            }
        }
    }
    private ArrayList<Integer> mVoLTE_rawContactIds;
    private boolean mVoLTE_query_sent = false;
    private boolean mIsVolteVideoEnabled;
    private boolean mIsVideoCallProvisioned;
    RCSQueryCallback mRCSCallback;
    AvailabilityFetchCallback mVoLTEFetchCallback;
    private boolean mVoLTE_CapabilityDiscoverValueOff = false;
    private boolean mNeedToCheckStoragePermission;
    private boolean mIsStoragePermissionGranted;
    private ServiceConnection mConnection;
}
