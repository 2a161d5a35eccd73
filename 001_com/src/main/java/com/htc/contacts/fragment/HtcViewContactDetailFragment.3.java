package com.htc.contacts.fragment;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Entity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.htc.contacts.ContactGlanceSelectDefaultActionActivity;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DelayActivityResultAction;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contacts.util.UpdateSIMStatus;
import com.htc.contactslib.util.PhotoUtils;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib2.opensense.social.SocialManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment implements
        ContactsUtils.DeleteListener, SocialManager.SocialManagerConnection
{
    private boolean mHasEntities;

    private View mContactPhotoHeaderView;

    /**
     * Holds the fragment only weakly so that a slow capability query does not keep a destroyed
     * fragment in memory. The work is skipped once the fragment is gone or detached.
     */
    private static class UpdateVoLTEThread extends Thread {
        WeakReference<HtcViewContactDetailFragment> fragmentRef;
        boolean mIsRefresh = false;

        public UpdateVoLTEThread(HtcViewContactDetailFragment ref, boolean isRefresh) {
            fragmentRef = new WeakReference<HtcViewContactDetailFragment>(ref);
            mIsRefresh = isRefresh;
        }

        @Override
        public void run() {
            HtcViewContactDetailFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.updateVoLTEContacts(mIsRefresh);
            } else {
                if (DEBUG)
                    Log.v("HtcViewContactDetailFragment",
                            "getCapabilityDiscoveryInfo fragment is removed");
            }
        }
    }

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private long mPhotoId;
    private boolean mIsFavorite;
    private boolean mIsSendToVoiceMail;
    public String mRingtonePath;
    public String mLEDLightPath;
    private boolean mNoFreeSIMEmailFields;
    private Uri mTempPhotoUri;
    private HashMap<Long, Long> mmapRawContactId_Version;

    volatile boolean bForceReBuildEntry;
    boolean mIsRestoreActivity;
    private boolean mbFirstTimeBuildEntriesDone;
    HtcProgressDialog mProgressDialog;
    DelayActivityResultAction mDelayActivityResultAction;
    // VoLTE_VT
    private boolean mVoLTE_query_sent;
    private ISipPresenceQueryService mService;
    private ArrayList<String> mVoLTE_phoneNumbers;

    /**
     * Rebuilds the detail list after a block or private change finishes, but only while the
     * fragment is still attached.
     */
    protected class onDataChangeDoneCallBack implements BlacklistUtil.IManageAction {
        @Override
        public void actionFinish() {
            if (isAdded()) {
                dataChanged();
            }
        }
    }

    /**
     * Shows the block, private or progress dialog for the given id. manageDialog is called even
     * when no dialog was created.
     */
    public void showCreateDialog(int id) {
        Dialog dialog = null;
        HtcContactInfo contactInfo = getContactInfo();
        if (4096 == id) {
            // block contact
            dialog = createSetBlockDialog();
            if (null != dialog) {
                dialog.show();
            }
        } else if (4352 == id) {
            // private contact
            if (null != contactInfo) {
                Uri contactUri = getContactUri();
                // The contact id is parsed from the last path segment of the contact URI.
                long contact_id = ContentUris.parseId(contactUri);
                dialog = HTCDataMimetypeUtil.createSetPrivateDialog(getActivity(),
                        contactInfo.mIsPrivate, contactInfo.isSimType(), contact_id,
                        new onDataChangeDoneCallBack());
                if (null != dialog) {
                    dialog.show();
                }
            }
        } else if (4112 == id) {
            // progress
            dialog = createProgressDialog();
            dialog.show();
        }
        manageDialog(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result is only logged here. Apart from the crop cleanup above, nothing below
        // runs for it.
        if (resultCode != Activity.RESULT_OK) {
            Log.w("HtcViewContactDetailFragment",
                    "onActivityResult not RESULT_OKE! requestCode: " + requestCode);
        }
        if (1013 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                handleResultFromStandardCrop(data);
            }
            // The temporary crop file is deleted whether or not the crop succeeded, so a cancelled
            // crop leaves nothing behind.
            mAppContext.getContentResolver().delete(mTempPhotoUri, null, null);
        } else {
            HtcContactInfo contactInfo = getContactInfo();
            if (Activity.RESULT_OK == resultCode) {
                if (501 == requestCode) {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            handleRingtonePicked(uri);
                        }
                    }
                } else if (753 == requestCode) {
                    if (DEBUG)
                        Log.d("HtcViewContactDetailFragment",
                                "onActivityResult ContactsUtils.LINK_RESULT");
                    boolean bPureFlickr = data.getBooleanExtra("pure_flickr", false);
                    if (DEBUG)
                        Log.d("HtcViewContactDetailFragment",
                                "onActivityResult ContactsUtils.LINK_RESULT bPureFlickr: " + bPureFlickr);
                    boolean bShouldRollBack = data.getBooleanExtra("rollback_contact", false);
                    if (DEBUG)
                        Log.d("HtcViewContactDetailFragment",
                                "onActivityResult ContactsUtils.LINK_RESULT bShouldRollBack: " + bShouldRollBack);
                    if (true == bPureFlickr || true == bShouldRollBack) {
                        Uri uriFixed = data.getData();
                        if (uriFixed != null) {
                            if (DEBUG)
                                Log.d("HtcViewContactDetailFragment",
                                        "onActivityResult ContactsUtils.LINK_RESULT change uriFixed: " + uriFixed);
                            if (null != contactInfo) {
                                contactInfo.forceContactChange(uriFixed);
                            }
                        }
                    }
                } else if (502 == requestCode) {
                    Bundle extra = data.getExtras();
                    quickEditPhone(extra);
                } else if (503 == requestCode) {
                    Bundle extra = data.getExtras();
                    quickEditMail(extra);
                } else if (983043 == requestCode) {
                    // While the activity is being restored the views are not ready. The result is
                    // stored and replayed by dataChanged once the list is rebuilt.
                    if (mIsRestoreActivity) {
                        mDelayActivityResultAction = new DelayActivityResultAction(requestCode,
                                data);
                    } else {
                        handleResultFromAlbum(data);
                    }
                } else if (1001 == requestCode) {
                    if (mIsRestoreActivity) {
                        mDelayActivityResultAction = new DelayActivityResultAction(requestCode,
                                data);
                    } else {
                        handleResultFromCamera(data);
                    }
                } else if ((1011 == requestCode)
                        || (1012 == requestCode)) {
                    handleResultFromStandardPhotosCamera(data);
                } else if (504 == requestCode) {
                    if (contactInfo != null) {
                        selectContactPhotoBehavior(false);
                    }
                } else if (2097153 == requestCode) {
                    try {
                        if (mService != null) {
                            mService.setVTCallingEnabled(true);
                        }
                    } catch (RemoteException e) {
                        Log.e("HtcViewContactDetailFragment", "remote exceition");
                    }
                } else if (1004 == requestCode) {
                    if (mIsRestoreActivity) {
                        mDelayActivityResultAction = new DelayActivityResultAction(requestCode,
                                data);
                    } else {
                        savePhotoFromGetContent(data);
                    }
                } else if (103 == requestCode) {
                    // open Application Manage page
                    try {
                        startActivity(PermissionsUtils.getApplicationDetailsSettingsIntent("com.htc.contacts"));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                    }
                }
            }
        }
    }

    private void savePhotoFromGetContent(Intent data) {
        final int photo_size = 720;
        if (data != null) {
            Uri selectedimg = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        mAppContext.getContentResolver(), selectedimg);
                // Change size
                int adjSize = photo_size;
                // Photos whose smaller side is under 720 are cropped to a square of that smaller
                // side, so they are never scaled up. For example, 1080x640 gives a 640x640 square,
                // while 1200x900 gives 720x720.
                if ((null != bitmap)
                        && ((bitmap.getWidth() < photo_size) || (bitmap.getHeight() < photo_size))) {
                    adjSize = (bitmap.getWidth() >= bitmap.getHeight()) ? bitmap
                            .getHeight() : bitmap.getWidth();
                }
                Bitmap photo = PhotoUtils.getScaledCenterCropBitmap(bitmap, adjSize, adjSize, true);

                HtcContactInfo contactInfo = getContactInfo();
                // The photo is saved only for a contact that already has a positive id. Any
                // failure while decoding or saving is logged and dropped.
                if ((null != contactInfo) && (0 < contactInfo.mContactId)) {
                    saveContactCardPhoto(photo, 19,
                            contactInfo.mContactId);
                }
            } catch (Exception e) {
                Log.e("HtcViewContactDetailFragment", "exceptions:", e);
            }
        }
    }

    /**
     * Edits the first raw contact of the aggregate. Returns null when the contact info or its raw
     * contact ids are missing.
     */
    @Override
    protected Intent getEditIntent() {
        Intent intent = null;
        ArrayList<Long> rawContactIds = null;
        Uri rawContactUri = null;
        HtcContactInfo contactInfo = getContactInfo();
        if (contactInfo != null) {
            rawContactIds = contactInfo.getRawContactIds();
        }
        if ((null != rawContactIds) && (rawContactIds.size() > 0)
                && (null != rawContactIds.get(0))) {
            rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                    rawContactIds.get(0));
            intent = new Intent(Intent.ACTION_EDIT, rawContactUri);
        }
        return intent;
    }

    private boolean hasPhoneNumber() {
        HtcContactInfo contactInfo = getContactInfo();
        if ((null != contactInfo) && (null != contactInfo.mNumberList)
                && (contactInfo.mNumberList.size() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * The progress dialog cannot be cancelled by the user. It is kept in a field so that
     * dismissProgressDialog can close it.
     */
    private Dialog createProgressDialog() {
        HtcProgressDialog htcProgressDialog = new HtcProgressDialog(getActivity());
        htcProgressDialog.setProgressStyle(0);
        htcProgressDialog.setCancelable(false);
        htcProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog = htcProgressDialog;
        return htcProgressDialog;
    }

    public void launchProgressDialog() {
        showCreateDialog(4112);
    }

    public void dismissProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A missing handler activity is logged instead of crashing the detail screen.
     */
    public void launchIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.i("HtcViewContactDetailFragment",
                    "Trying to launch the action intent but activity handler cannot be found", ex);
        }
    }

    /**
     * True when the contact has at least one phone number or email address.
     */
    private boolean haveContactMethods() {
        HtcContactInfo contactInfo = getContactInfo();
        return (hasPhoneNumber() || (null != contactInfo && contactInfo.mEmailList.size() != 0));
    }

    /**
     * Returns null when userId is not positive. The explicit class name set next replaces the
     * component set by setClass.
     */
    private Intent getIntentToAddFavorite(long userId, int type) {
        Intent intent = null;
        if (userId > 0) {
            intent = new Intent();
            intent.setClass(getActivity(), ContactGlanceSelectDefaultActionActivity.class);
            intent.setClassName("com.htc.contacts",
                    "com.htc.contacts.ContactGlanceSelectDefaultActionActivity");
            intent.setData(getContactUri());
        }
        return intent;
    }

    private Intent getAddSpeedDialIntent() {
        // -1 passes no default number id to the speed dial editor.
        return getAddSpeedDialIntent(-1, -1);
    }

    private Intent getAddSpeedDialIntent(long defaultNumberId, int defaultNumberType) {
        Uri simUri = null;
        Intent intent = new Intent();
        intent.addCategory("android.intent.category.DEFAULT");
        // A SIM URI is preferred so the speed dial editor knows the account. Otherwise the plain
        // contact URI is used.
        simUri = this.createUriForSim();
        if (simUri != null) {
            intent.setData(simUri);
        } else {
            intent.setData(getContactUri());
        }
        intent.setAction("com.htc.contacts.action.EDIT_SPEED_DIAL");
        HtcContactInfo contactInfo = getContactInfo();
        if (null != contactInfo) {
            intent.putExtra("name", contactInfo.fullName);
        } else {
            if (DEBUG)
                Log.w("HtcViewContactDetailFragment",
                        "getAddSpeedDialIntent, getContactInfo == null");
        }
        intent.putExtra("number_id", defaultNumberId);
        return intent;
    }

    /**
     * Returns a URI with the SIM account type added only for SIM contacts whose URI has no account
     * type yet. When the type cannot be found from the phone type, "com.htc.contacts.sim" is used.
     * Otherwise it returns null.
     */
    private Uri createUriForSim() {
        Uri result = null;
        HtcContactInfo contactInfo = getContactInfo();
        if (contactInfo != null && contactInfo.isSimType()) {
            // check current contact uri
            String accountParameter = getContactUri().getQueryParameter(
                    RawContacts.ACCOUNT_TYPE);
            if (TextUtils.isEmpty(accountParameter)) {
                String accountType = SIMAccount
                        .getAccountTypeByHtcExtPhoneType(contactInfo.getSimTypePhoneType());
                if (TextUtils.isEmpty(accountType)) {
                    accountType = "com.htc.contacts.sim";
                }
                result = Uri
                        .parse(getContactUri() + "?" + RawContacts.ACCOUNT_TYPE + "=" + accountType);
            }
        }
        return result;
    }

    private int saveToSim(String number, int type, String label, int phoneType) {
        return saveToSim(number, (label == null ? "" : label), phoneType);
    }

    private int saveToSim(String number, String label, int phoneType) {
        return saveToSim(number, "", "", "", label, phoneType);

    }

    private int saveToSim(String number, String number1, String number2, String email,
            String label, int phoneType) {
        return saveToSim(number, number1, number2, email, label, false, phoneType);
    }

    /**
     * Writes the number to the SIM in the slot for phoneType and returns a result code: 1 on
     * success, 0 when the activity is gone, and 3, 4 or 5 for the SIM errors mapped below. number
     * must not be null, and its spaces are removed first.
     */
    private int saveToSim(String number, String number1, String number2, String email,
            String label, boolean appendEmail, int phoneType) {
        int slotId = SIMAccount.getSlotByHtcExtPhoneType(phoneType);
        String alphaTag;
        int resultCode = 1;
        HtcContactInfo contactInfo = getContactInfo();
        number = number.replace(" ", "");

        if (contactInfo != null) {
            String suffix;
            String sim_name = contactInfo.sDisplayName;
            // The SIM name is the display name, or the number when there is no name, with "/label"
            // added. For example, "Ann" with the label "Mobile" gives "Ann/Mobile".
            alphaTag = TextUtils.isEmpty(sim_name) ? number : sim_name;
            suffix = label;
            if (suffix != null && suffix.length() > 0) {
                suffix = "/" + suffix;
                alphaTag += suffix;
            }
            // If trimming to the SIM length changes the name, the label is dropped and only the
            // display name is kept, trimmed if needed.
            String suffixTmpAlphaTag = trimSIMName(alphaTag, phoneType);
            if (!suffixTmpAlphaTag.equals(alphaTag)) {
                // Name with label is too long for the SIM: fall back to the display name alone
                if (contactInfo == null) {
                    Log.w("HtcViewContactDetailFragment", "saveToSim contactInfo null!!");
                    return 4;
                }
                sim_name = contactInfo.sDisplayName;
                if (TextUtils.isEmpty(sim_name)) {
                    alphaTag = number;
                } else {
                    suffixTmpAlphaTag = trimSIMName(sim_name, phoneType);
                    if (!suffixTmpAlphaTag.equals(sim_name)) {
                        alphaTag = suffixTmpAlphaTag;
                    } else {
                        alphaTag = sim_name;
                    }
                }
            }

            // On SIMs that accept entries without a number, a contact with neither name nor number
            // is stored under its email address, trimmed to the slot's name length.
            if (FeatureUtil.supportSIMSaveWithoutPhoneNumber()) {
                if (TextUtils.isEmpty(alphaTag) && TextUtils.isEmpty(number)
                        && (!TextUtils.isEmpty(email))) {
                    alphaTag = email;
                    alphaTag = ContactsUtils.trimSIMText(alphaTag,
                            ContactsUtils.getSIMMaxAlphaTagLength(slotId));
                }
            }

            if (resultCode == 1) {
                Activity a = getActivity();
                if (null == a) {
                    return 0;
                }
                // An extra number is written only when the SIM holds more than one number per
                // entry. Email is written only when the SIM holds at least one.
                boolean b_su_anr = ContactsUtils.simSupportPhoneNum(mAppContext, slotId) > 1 ? true
                        : false;
                boolean b_su_email = ContactsUtils.simSupportEmailNum(mAppContext, slotId) > 0 ? true
                        : false;

                // Modify for some phone not support anr or email.
                if (!b_su_anr) {
                    number2 = "";
                }
                if (!b_su_email) {
                    email = "";
                }

                Uri resultUri = ContactsUtils.insertToSim(getActivity(), alphaTag, number,
                        number1, number2, email, phoneType);
                int errType = UpdateSIMStatus.processSIMUpdateErrorUri(resultUri);
                if (errType == 5) {
                    resultCode = 3;
                } else if (errType == 6) {
                    if (label != null) {
                        resultCode = saveToSim(number, number1, number2, email, null, phoneType);
                    } else {
                        // Name still too long: save the number alone
                        resultCode = saveToSim(number, phoneType);
                    }
                } else if (errType == 8) {
                    resultCode = 5;
                    // This is recorded so callers can tell that the SIM has no free email fields.
                    mNoFreeSIMEmailFields = true;
                }
            }
        } else {
            Log.w("HtcViewContactDetailFragment", "saveToSim contactInfo null!!");
            resultCode = 4;
        }
        return resultCode;
    }

    /**
     * The last fallback, which uses the number as both name and number. If the name is still
     * rejected, 4 is returned.
     */
    private int saveToSim(String number, int phoneType) {
        int resultCode = 1;
        Uri resultUri = ContactsUtils.insertToSim(getActivity(), number, number, "", "", "",
                phoneType);
        int errType = UpdateSIMStatus.processSIMUpdateErrorUri(resultUri);
        if (errType == 6) {
            resultCode = 4;
        } else if (errType == 5) {
            resultCode = 3;
        }
        return resultCode;
    }

    @Override
    protected void dataChanged() {
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "dataChanged");

        // The profile sync service is started only until the first build of entries is done.
        if (!mbFirstTimeBuildEntriesDone) {
            launchProfileSyncService();
        }
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "dataChanged bForceReBuildEntry: "
                    + bForceReBuildEntry);
        boolean bReBuildRawContact = build_RawContactId_Version();
        boolean bReBuildContact = rebuildContactInfo();
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "dataChanged bReBuildRawContact: "
                    + bReBuildRawContact);
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "dataChanged bReBuildContact: " + bReBuildContact);

        // Any one of the three triggers rebuilds the whole list. The headers and the adapter are
        // detached first so that the rebuilt list does not show them twice.
        if ((bReBuildRawContact) || (bReBuildContact) || (bForceReBuildEntry)) {
            if (mSeparatorHeader != null) {
                mList.removeHeaderView(mSeparatorHeader);
            }
            if (mContactPhotoHeaderView != null) {
                mList.removeHeaderView(mContactPhotoHeaderView);
            }
            if (mAdapter != null) {
                mList.setAdapter(null);
            }
            
            super.setListViewOnScrollListener();

            ArrayList<ViewEntry> newSections = buildNewEntries();

            // The VoLTE capability query runs on its own thread and at most once while the flag
            // stays set. Nothing here clears the flag, so later rebuilds do not query again.
            if (FeatureUtil.isVoLTE_VT_enable() && (!FeatureUtil.isCmccSku())) {
                Log.d("HtcViewContactDetailFragment", "mVoLTE_query_sent=" + mVoLTE_query_sent);
                if (mVoLTE_query_sent == false && mVoLTE_phoneNumbers.size() > 0) {
                    // new VoLTE query thread
                    (new UpdateVoLTEThread(this, false)).start();
                    mVoLTE_query_sent = true;
                }
            }

            mSections = newSections;
            mHasEntities = true;

            if(mAdapter == null){
                mAdapter = new ViewAdapter(getActivity(), mSections);
            } else {
                mAdapter.setSections(mSections);
            }
            setReControlEmptyView(true);
            setListAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();

            // Results that arrived while the activity was being restored were held back. They run
            // only now, after the sections and the adapter they act on exist.
            executeDelayActivityResultAction();
        }
        // The force flag is cleared only after the rebuild check, so a forced request always
        // causes exactly one rebuild.
        if (bForceReBuildEntry) {
            bForceReBuildEntry = false;
            if (DEBUG)
                Log.d("HtcViewContactDetailFragment", "dataChanged set bForceReBuildEntry: "
                        + bForceReBuildEntry);
        }
    }

    /**
     * Builds a map from raw contact id to its version and reports whether it differs from the one
     * stored at the last rebuild. A new version on any raw contact, or a raw contact joined or
     * split off, makes this return true. With no contact info or no entities the new map is empty.
     */
    private boolean build_RawContactId_Version() {
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "build_RawContactId_Version");
        long rawContactId;
        long version;
        boolean bReBuild = true;

        HashMap<Long, Long> mapRawContactId_Version = new HashMap<>();
        ArrayList<Entity> entities = null;
        ContentValues entValues;

        HtcContactInfo contactInfo = getContactInfo();
        if (contactInfo != null) {
            entities = contactInfo.getEntities();
        }
        if (null != entities) {
            for (Entity entity : entities) {
                entValues = entity.getEntityValues();
                rawContactId = entValues.getAsLong(RawContacts._ID);
                version = entValues.getAsLong(RawContacts.VERSION);
                if (DEBUG)
                    Log.d("HtcViewContactDetailFragment", "build_RawContactId_Version rawContactId: "
                            + rawContactId);
                if (DEBUG)
                    Log.d("HtcViewContactDetailFragment", "build_RawContactId_Version version: "
                            + version);
                mapRawContactId_Version.put(rawContactId, version);
            }

        }
        if (0 != mmapRawContactId_Version.size()) {
            if ((mmapRawContactId_Version.size() == mapRawContactId_Version.size())
                    && (mmapRawContactId_Version.size() == mapRawContactId_Version.size())) {
                // The stored map is only compared when it has entries, so the first call, or one
                // made while nothing was stored, always reports a rebuild. Both the raw contact id
                // sets and the version values must match for the list to be left alone.
                Set<Long> setOriginal = mmapRawContactId_Version.keySet();
                Set<Long> setNew = mapRawContactId_Version.keySet();
                if ((setOriginal.size() == setNew.size()) && (setOriginal.containsAll(setNew))) {
                    Collection<Long> collectionOriginal = mmapRawContactId_Version.values();
                    Collection<Long> collectionNew = mapRawContactId_Version.values();
                    if ((collectionOriginal.size() == collectionNew.size())
                            && (collectionOriginal.containsAll(collectionNew))) {
                        if (DEBUG)
                            Log.d("HtcViewContactDetailFragment",
                                    "build_RawContactId_Version, don't need to change!!");
                        bReBuild = false;
                    }
                }
            }
        }
        // The stored map is replaced only when a rebuild is reported, so it always holds the
        // versions the current list was built from.
        if (bReBuild)
            mmapRawContactId_Version = mapRawContactId_Version;
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "build_RawContactId_Version bReBuild: "
                    + bReBuild);
        return bReBuild;
    }

    /**
     * Reports whether a field shown in the list has changed since the last build: voicemail
     * routing, ringtone, LED light, photo thumbnail or favorite state. Before the first build is
     * done it always returns true when contact info exists.
     */
    private boolean rebuildContactInfo() {
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "rebuildContactInfo mbFirstTimeBuildEntriesDone: "
                    + mbFirstTimeBuildEntriesDone);
        boolean bReBuild = false;
        HtcContactInfo contactInfo = getContactInfo();
        if (contactInfo != null) {
            if (!mbFirstTimeBuildEntriesDone) {
                bReBuild = true;
            } else if (mIsSendToVoiceMail != contactInfo.mIsSendToVoiceMail
                    || !TextUtils.equals(mRingtonePath, contactInfo.mRingtonePath)
                    || !TextUtils.equals(mLEDLightPath, contactInfo.mLEDLightPath)
                    || mPhotoId != contactInfo.getThumbnailId()
                    || mIsFavorite != contactInfo.mIsFavorite) {
                bReBuild = true;
            }

            // The snapshot is refreshed on every call, even when nothing changed, so the next call
            // compares against the latest values. With no contact info the snapshot is kept and
            // false is returned.
            mIsSendToVoiceMail = contactInfo.mIsSendToVoiceMail;
            mRingtonePath = contactInfo.mRingtonePath;
            mLEDLightPath = contactInfo.mLEDLightPath;
            mPhotoId = contactInfo.getThumbnailId();
            mIsFavorite = contactInfo.mIsFavorite;
        }
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "rebuildContactInfo bReBuild: " + bReBuild);
        return bReBuild;
    }
}
