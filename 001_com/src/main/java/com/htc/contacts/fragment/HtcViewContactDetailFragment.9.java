package com.htc.contacts.fragment;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.htc.contacts.ContactPresenceIconUtil;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.indicator.IndicatorResult;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DataStatus;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.NameUtuls;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.SNUtils;
import com.htc.contacts.widget.HtcProportionalLayout;
import com.htc.contacts.widget.ImPresence;
import com.htc.contacts.widget.WebAddress;
import com.htc.contacts.widget.YellowPageSearchAdapter;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib2.opensense.social.SocialManager;
import com.brasavik.rcs.service.api.client.capability.Capabilities;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Detail screen for one contact. It turns the contact's raw-contact entities into an ordered list
 * of ViewEntry rows grouped under Communication, Information and Options headings.
 */
public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment implements
        ContactsUtils.DeleteListener,
                                            SocialManager.SocialManagerConnection {
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private ArrayList<IndicatorResult.SNStatus> mExtStatuses;
    private boolean mIsVoLTEEnabled;
    private boolean mIsVolteVideoEnabled;
    private boolean mbInGroup;
    private boolean mbFirstTimeBuildEntriesDone;
    private ArrayList<HashMap<String, String>> mAllPhoneData;
    private ArrayList<HashMap<String, String>> mAllMailData;
    private View.OnClickListener ContactPhotoOverlayOnClickListener;
    private View mContactPhotoHeaderView;
    private View.OnClickListener htcContactDetailContactPhotoOnClickListener;
    private boolean mHasGooglePlusContactType;
    private boolean isUpdated;
    private Object mObjectLock;
    private ISipPresenceQueryService mService;
    private ArrayList<Integer> mVoLTE_rawContactIds;
    private ArrayList<Integer> mVoLTE_phoneDataIds;
    private ArrayList<String> mVoLTE_phoneNumbers;
    private Object mSyncObj;
    private boolean mIsVideoCallProvisioned;
    private boolean mIsVolteDisableByNetwork;
    private boolean mNeedToCheckStoragePermission;

    /**
     * Rebuilds every row from getContactInfo(). It returns an empty list when there is no contact
     * info or no entities. Side effects: it may add the photo header view, reset mbInGroup,
     * mHasGooglePlusContactType and mNeedToCheckStoragePermission, clear and refill mAllPhoneData
     * and mAllMailData, and publish the VoLTE id lists.
     */
    @Override
    protected ArrayList<ViewEntry> buildNewEntries() {
        if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries!");
        ArrayList<ViewEntry> newSections = new ArrayList<ViewEntry>(16);

        // The VoLTE lists are filled locally and swapped into the fields under mSyncObj at the
        // end. A reader holding that lock therefore sees either the old set or the new set, never
        // a half-built one.
        final ArrayList<Integer> tmpVoLTE_rawContactIds = new ArrayList<Integer>();
        final ArrayList<Integer> tmpVoLTE_phoneDataIds = new ArrayList<Integer>();
        final ArrayList<String> tmpVoLTE_phoneNumbers = new ArrayList<String>();

        final HashMap<String, ViewEntry> phoneEntriesMap = new HashMap<String, ViewEntry>();
        HtcContactInfo contactInfo = getContactInfo();

        // Capabilities are requested once per fragment instance. isUpdated stays true after the
        // first pass, so a rebuild does not query every number again.
        if (RCSeUtils.getRCSServiceStatus() && contactInfo != null
                && contactInfo.isSimType() == false && !isUpdated) {
            for (int i = 0; i < contactInfo.mNumberList.size(); i++) {
                String number = contactInfo.mNumberList.get(i).mData;
                RCSeUtils.updateCapabilities(number, contactInfo.getContactUri(), getActivity().getApplication());
            }

            isUpdated = true;
        }
        int gap = (int) (mAppContext.getResources().getDimension(R.dimen.iconbuttion_click_gap));
        // The landscape and portrait photo paths below are mutually exclusive. Landscape fills
        // landscape_photo_layout, while portrait uses a list header view.
        final boolean landscape = Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation ? true : false;
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "buildNewEntries! landscape: " + landscape);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout photoLayout = (RelativeLayout) getView().findViewById(R.id.landscape_photo_layout);
        if (photoLayout != null) {
            if (landscape) {
                if (contactInfo != null && !contactInfo.isSimType() && !contactInfo.isUnknownType() && inflater != null) {
                    HtcProportionalLayout hpl = (HtcProportionalLayout) inflater.inflate(R.layout.specific_landscape_contact_photo_view, null);
                    if (hpl != null) {
                        if (contactInfo.bmRawPhoto != null) {
                            hpl.setContactPhoto(contactInfo.bmRawPhoto);
                            // The layout-params argument differs between a real photo (34) and the
                            // default avatar (33).
                            hpl.setContactPhotoLayoutParams(34);
                        } else {
                            hpl.setContactPhoto(ResourcesUtils.SpecificIcon.getDetailContactAvatar());
                            hpl.setContactPhotoLayoutParams(33);
                        }

                        if (contactInfo.isWritable()) {
                            hpl.setContactPhotoEditIcon(ResourcesUtils.IndicatorIcon.getContactCardCameraIconL());
                            hpl.setContactPhotoEditIconOnClickListener(htcContactDetailContactPhotoOnClickListener);
                            hpl.setContactPhotoEditIconDelegate(gap);
                            hpl.setContactPhotoEditIconVisibility(View.VISIBLE);
                            hpl.setContactStatusRightMargin(0);
                        } else if (!contactInfo.isWritable() && 7 == contactInfo.mContactType) {
                            hpl.setContactPhotoEditIcon(ResourcesUtils.IndicatorIcon.getContactCardCameraIconL());
                            hpl.setContactPhotoEditIconOnClickListener(htcContactDetailContactPhotoOnClickListener);
                            hpl.setContactPhotoEditIconDelegate(gap);
                            hpl.setContactPhotoEditIconVisibility(View.VISIBLE);
                            hpl.setContactStatusRightMargin(0);
                        }

                        photoLayout.removeAllViews();
                        photoLayout.addView(hpl);
                    }
                    photoLayout.setVisibility(View.VISIBLE);
                } else {
                    photoLayout.setVisibility(View.GONE);
                }
            } else {
                photoLayout.setVisibility(View.GONE);
            }
        }
        // Cleared on every rebuild so a stale header from an earlier orientation or contact is
        // never added again.
        mContactPhotoHeaderView = null;
        if (!landscape && contactInfo != null && contactInfo.isSimType() == false
                && !contactInfo.isUnknownType() && inflater != null) {
            // The header comes from a preloaded view in PeopleApp. Anything other than an
            // HtcProportionalLayout is ignored.
            mContactPhotoHeaderView = PeopleApp.getInstance().obtainPreloadHtcViewContactContactPhotoHeader(inflater);
            if (mContactPhotoHeaderView != null && mContactPhotoHeaderView instanceof HtcProportionalLayout) {
                HtcProportionalLayout hpl = (HtcProportionalLayout) mContactPhotoHeaderView;
                if (hpl != null) {
                    if (contactInfo.bmRawPhoto != null) {
                        hpl.setContactPhoto(contactInfo.bmRawPhoto);
                        hpl.setContactPhotoScaleType(ImageView.ScaleType.CENTER_CROP);
                        hpl.setContactPhotoOnClickListener(ContactPhotoOverlayOnClickListener);
                    } else if (contactInfo.bmRawPhoto == null && contactInfo.isWritable() == true) {
                        hpl.setContactPhoto(ResourcesUtils.SpecificIcon.getDetailContactAvatar());
                        hpl.setContactPhotoScaleType(ImageView.ScaleType.CENTER_CROP);
                        hpl.setContactPhotoEditIcon(ResourcesUtils.IndicatorIcon.getContactCardCameraIconL());
                        hpl.setContactPhotoEditIconOnClickListener(htcContactDetailContactPhotoOnClickListener);
                        hpl.setContactPhotoEditIconDelegate(gap);
                        hpl.setContactPhotoEditIconVisibility(View.VISIBLE);
                        hpl.setContactStatusRightMargin(0);
                    } else if (!contactInfo.isWritable() && 7 == contactInfo.mContactType) {
                        hpl.setContactPhoto(ResourcesUtils.SpecificIcon.getDetailContactAvatar());
                        hpl.setContactPhotoScaleType(ImageView.ScaleType.CENTER_CROP);
                        hpl.setContactPhotoEditIcon(ResourcesUtils.IndicatorIcon.getContactCardCameraIconL());
                        hpl.setContactPhotoEditIconOnClickListener(htcContactDetailContactPhotoOnClickListener);
                        hpl.setContactPhotoEditIconDelegate(gap);
                        hpl.setContactPhotoEditIconVisibility(View.VISIBLE);
                        hpl.setContactStatusRightMargin(0);
                    } else if (contactInfo.bmRawPhoto == null){
                        hpl.setContactPhoto(ResourcesUtils.SpecificIcon.getDetailContactAvatar());
                        hpl.setContactPhotoScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
        }

        // contactInfo cannot be null here, because mContactPhotoHeaderView is set only when
        // contactInfo is non-null.
        if (mContactPhotoHeaderView != null && contactInfo.isSimType() == false && contactInfo.isUnknownType() == false)
            addHeaderView(mContactPhotoHeaderView);

        ArrayList<ViewEntry> phoneEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> mailEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> postalEntries = new ArrayList<ViewEntry>();

        ArrayList<ViewEntry> skypeVideoCallEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> skypeCallEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> skypeMessageEntries = new ArrayList<ViewEntry>();

        ArrayList<ViewEntry> imEnableEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> sipAddressEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> emailImEnableEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> rcseChatEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> rcseFileEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> imEntries = new ArrayList<ViewEntry>();

        ArrayList<ViewEntry> noteEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> organizationEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> nicknameEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> websiteEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> eventEntries = new ArrayList<ViewEntry>();
        // Group rows are built before the entity loop. Their presence alone decides mbInGroup, and
        // they feed into the Information section.
        ArrayList<ViewEntry> groupsEntries = buildGroupsEntries();
        ArrayList<ViewEntry> yomiganaEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> customEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> relationshipEntries = new ArrayList<ViewEntry>();

        ViewEntry ringToneEntry = null;
        // This is reset on every build. It becomes true only when a ringtone row is actually added
        // in the Options section.
        mNeedToCheckStoragePermission = false;
        ViewEntry sendToVoiceMailEntry = null;
        ViewEntry addPrivateEntry = null;
        ViewEntry ledLightEntry=null;
        if (FeatureUtil.isCustomizedLEDProject()) {
            ledLightEntry = buildLEDLightEntry();
        }
        if (groupsEntries != null && groupsEntries.size() > 0){
            mbInGroup = true;
        }
        else{
            mbInGroup = false;
        }
        ViewEntry setWidgetEntry = null;
        if (contactInfo != null && contactInfo.isWritable() == true && contactInfo.isSimType() == false){
            setWidgetEntry = buildSetWidgetEntry();
        }

        ArrayList<Entity> entities = null;
        if (contactInfo != null)
            entities = contactInfo.getEntities();
        // With no entities, the method returns before any section or separator is added. The
        // header view may already have been attached at this point.
        if (entities == null)
            return newSections;

        mHasGooglePlusContactType = false;

        for (Entity entity : entities) {
            // account info
            ContentValues entValues = entity.getEntityValues();
            String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
            String sourceId = entValues.getAsString(RawContacts.SOURCE_ID);
            String dataSet = entValues.getAsString(RawContacts.DATA_SET);
            long rawContactId = entValues.getAsLong(RawContacts._ID);

            if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries rawContactId: " + rawContactId);

            // Once any raw contact is found to be a Google account with the "plus" data set, the
            // flag stays true for the rest of the loop.
            if (mHasGooglePlusContactType == false) {
                mHasGooglePlusContactType = "com.google".equals(accountType) &&
                        "plus".equals(dataSet);
            }

            for (Entity.NamedContentValues subValue : entity.getSubValues()) {
                //sub data info
                ContentValues entryValues = subValue.values;
                // Each data row is tagged with its owning raw contact id. Later builders that read
                // entryValues can then tell which raw contact the row came from.
                entryValues.put(Data.RAW_CONTACT_ID, rawContactId);

                String mimetype = entryValues.getAsString(Data.MIMETYPE);
                // Rows with no MIME type are skipped, and so are rows whose account type gives no
                // DataKind.
                if (mimetype == null) continue;
                if (DEBUG)
                    Log.d("HtcViewContactDetailFragment", "buildNewEntries mimetype: " + mimetype);
                AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                DataKind datakind = sources.getKindOrFallback(accountType, dataSet,mimetype);
                if (DEBUG) Log.i("HtcViewContactDetailFragment", "getKindOrFallback - accountType: " + accountType + ", mimeType: " + mimetype);
                if (datakind == null) {
                    Log.w("HtcViewContactDetailFragment", "DataKind is null - accountType: " + accountType);
                    continue;
                }
                if (DEBUG) Log.d("HtcViewContactDetailFragment", "DataKind: " + datakind.mimeType);
                if ("com.htc.android.myphonebook".equals(accountType)) {
                }

                // A data row must have an _ID. getAsLong returns null for a missing key, and
                // unboxing null into a long would throw here.
                long id = entryValues.getAsLong(Data._ID);
                Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);

                Integer superPrimary = entryValues.getAsInteger(Data.IS_SUPER_PRIMARY);
                boolean isSuperPrimary = (superPrimary != null && superPrimary != 0) ? true : false;
                if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries isSuperPrimary: " + isSuperPrimary);
                String sLabel = ContactsUtils.buildActionString(mAppContext, datakind, entryValues, false);
                // For SIM contacts under this customization, a data9 value of 1 selects the mobile
                // label. Any other non-null value selects the telephone label.
                if(FeatureUtil.isCUCustomizeSIMPhoneTypeLabel()
                        && SIMAccount.isSIMContactAccountType(accountType)
                        && entryValues.containsKey("data9")){
                    Integer result = entryValues.getAsInteger("data9");
                    if (result != null) {
                        int location = result.intValue();
                        if (location == 1) {
                            sLabel = getString(R.string.cu_sim_phone_mobile);
                        } else {
                            sLabel = getString(R.string.cu_sim_phone_telephone);
                        }
                    }
                }

                String sData = ContactsUtils.buildDataString(mAppContext, datakind, entryValues);
                if (DEBUG)
                    Log.d("HtcViewContactDetailFragment", "buildNewEntries sLabel: " + sLabel);

                if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    // -1 means the phone type is unknown. It stays -1 when TYPE is missing or
                    // cannot be read.
                    int nType = -1;
                    if (entryValues.containsKey(Phone.TYPE)) {
                        if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries CommonDataKinds.Phone.TYPE: " + Phone.TYPE);
                        try {
                            nType = entryValues.getAsInteger(Phone.TYPE);
                            final String label = entryValues.getAsString(Phone.LABEL);
                            // A custom type with an empty label would leave the action text blank,
                            // so a generic "custom" label is formatted in instead.
                            if (nType == Phone.TYPE_CUSTOM && TextUtils.isEmpty(label)) {
                                sLabel = mAppContext.getString(R.string.st_custom);
                                sLabel = String.format(mAppContext.getString(R.string.call_custom),mAppContext.getString(R.string.st_custom));
                            }
                        } catch (Exception e) { Log.e("HtcViewContactDetailFragment", "buildNewEntries e: ", e); nType = -1; }
                        if (DEBUG)
                            Log.d("HtcViewContactDetailFragment", "buildNewEntries nType: " + nType);
                    }

                    // Rich Communication Suite
                    if (!FeatureUtil.isATTEABBehavior()) {
                        if (RCSeUtils.getRCSServiceStatus() && contactInfo != null
                                && contactInfo.isSimType() == false && sData != null
                                && RCSeUtils.isMessageInConvergentMode() && RCSeUtils.isCapable(sData)) {

                            Capabilities mCapabilities = RCSeUtils.getCapabilities(sData);
                            if (mCapabilities != null) {
                                ViewEntry mRCSViewEntry = null;
                                boolean addRCSEntry = true;
                                // Only one RCS chat row is kept per number. The comparison uses
                                // phone-number matching rather than string equality, so
                                // differently formatted copies of the same number are not added
                                // twice.
                                if (rcseChatEntries != null) {
                                    for (int i=0; i<rcseChatEntries.size(); i++) {
                                        if (rcseChatEntries.get(i) != null) {
                                            if ( rcseChatEntries.get(i).text2 != null
                                                    && HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(sData, rcseChatEntries.get(i).text2)) {
                                                addRCSEntry = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (addRCSEntry) {
                                    mRCSViewEntry = newRcsChatEntry(mAppContext, getString(R.string.rcs_chat_label)+ " " + contactInfo.sDisplayName, sData, false, id, uri);
                                }
                                if (mRCSViewEntry != null && rcseChatEntries != null) {
                                    rcseChatEntries.add(mRCSViewEntry);
                                }

                                // A file-transfer row is added only together with a new chat row.
                                // A duplicate number therefore gets neither row.
                                if(RCSeUtils.isFTSupported(mCapabilities) && RCSeUtils.isRCSServiceRegistration){
                                    ViewEntry viewFTEntry = null;
                                    if (addRCSEntry) {
                                        viewFTEntry = newRcsFileTransferEntry(mAppContext, getString(R.string.rcs_file_transfer_label), sData, false, id, uri);
                                    }
                                    if (viewFTEntry != null && rcseFileEntries != null) {
                                        rcseFileEntries.add(viewFTEntry);
                                    }
                                } else {
                                    if(DEBUG)Log.d("HtcViewContactDetailFragment", "RCSeUtils.isFTSupported == false || RCSeUtils.isRCSServiceRegistration == false");
                                }
                            } else {
                                if(DEBUG)Log.d("HtcViewContactDetailFragment", "RCSe mCapabilities == null");
                            }
                        }
                    }
                    // Rich Communication Suite

                    ViewEntry mPhoneViewEntry;
                    if (FeatureUtil.isTMOUSEABBehavior() && RCSeUtils.getRCSServiceStatus()) {
                        boolean isCapable = RCSeUtils.isCapable(sData);
                        mPhoneViewEntry = newPhoneEntry(mAppContext, sLabel, sData, id, uri, nType, isSuperPrimary, isCapable);
                    } else {
                        mPhoneViewEntry = newPhoneEntry(mAppContext, sLabel, sData, id, uri, nType, isSuperPrimary);
                    }
                    // Type and number are also placed into the call intent, so the dialer receives
                    // the same values shown in the row.
                    addInfoIntoPhoneIntent(mPhoneViewEntry.intent, sData, nType);
                    mPhoneViewEntry.mimetype = mimetype;
                    mPhoneViewEntry.editable = sources.isEditableAccount(accountType, dataSet);

                    final String number = sData;
                    // The number is captured as a final local. The listener then sends an SMS to
                    // this row's number and not to whichever row was built last.
                    View.OnClickListener onClickListenerSendMsg = new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts("smsto", number, null));
                            if ( intent != null ){
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex)
                                {
                                    Log.i("HtcViewContactDetailFragment", "Trying to launch the action intent but activity handler cannot be found", ex);
                                }
                            }
                        }
                    };
                    mPhoneViewEntry.data = onClickListenerSendMsg;
                    // VoLTE Start
                    if ( FeatureUtil.isVoLTE_VT_enable() ) {
                        mPhoneViewEntry.isVolteVideoCallAvailable = isNumberVideoCallEnabled(number);
                        mPhoneViewEntry.isNumberValidForVoLTE = isNumberValidForVoLTE(number);
                        mPhoneViewEntry.isVideoCallEnabled = mIsVolteVideoEnabled;
                        mPhoneViewEntry.isVoLTEEnabled = mIsVoLTEEnabled;
                        mPhoneViewEntry.isVideoCallProvisioned = mIsVideoCallProvisioned;
                        mPhoneViewEntry.isVolteDisableByNetwork = mIsVolteDisableByNetwork;
                        // The force-display setting overrides the per-number checks and always
                        // shows the video call button.
                        if (ContactsUtils.isForceDisplayVTButton()) {
                            mPhoneViewEntry.isVolteVideoCallAvailable = true;
                            mPhoneViewEntry.isVideoCallProvisioned = true;
                        }

                        final Uri volteVideoCallUri = mPhoneViewEntry.uri;
                        final Intent intentVoLteVt = new Intent(Intent.ACTION_CALL, volteVideoCallUri);
                        addInfoIntoPhoneIntent(intentVoLteVt, sData, nType);
                        View.OnClickListener onClickListenerVolteCall = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // sync VoLTE Video Enabled status
                                mIsVolteVideoEnabled = ContactsUtils.obtainVideoCallEnabledDefaultValue();
                                if (mService != null) {
                                    try {
                                        mIsVolteVideoEnabled = mService.isVTCallingEnabled();
                                    } catch (RemoteException e) {
                                    }
                                }

                                boolean isVolteNetworkAvaiable = ContactsUtils.isInLTEOrIWLANNetwork(mAppContext)
                                        || ContactsUtils.isVideoAvailable(mAppContext);
                                // The call is blocked for lack of an LTE/IWLAN or video-capable
                                // network only under AT&T or CMCC VoLTE behaviour. All other
                                // builds dial regardless of network.
                                if (isVolteNetworkAvaiable || (!FeatureUtil.isATTEABBehavior() && !FeatureUtil.isCMCCVoLTE())) {
                                    final Intent intent = intentVoLteVt;
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ContactsUtils.appendExtraForVideoCallIntent(intent);
                                    if (DEBUG)
                                        Log.d("HtcViewContactDetailFragment", "launch video call: " + intent);
                                    boolean success = DialUtils.callDirectly(intent);
                                    if(success){
                                        Log.d("HtcViewContactDetailFragment", "VoLTE, Initial VoLTE Video Call successully");
                                    }
                                } else {
                                    Log.d("HtcViewContactDetailFragment", "VoLTE, Network type is not LTE, ignore HD Voice call request...");
                                }
                            }
                        };
                        mPhoneViewEntry.action = onClickListenerVolteCall;
                    }
                    // VoLTE End

                    mPhoneViewEntry.rightIconId = ResourcesUtils.ActionIcon.getActionSMSIcon();

                    // mPhoneViewEntry has already been dereferenced above, so this null check
                    // never skips anything.
                    if (mPhoneViewEntry != null) phoneEntries.add(mPhoneViewEntry);

                    // VoLTE Start
                    if ( FeatureUtil.isVoLTE_VT_enable() ) {
                        // Keyed by the number string, so a second row with the same number
                        // replaces the first one in this map.
                        phoneEntriesMap.put(sData, mPhoneViewEntry);
                        tmpVoLTE_rawContactIds.add((int)rawContactId);
                        tmpVoLTE_phoneDataIds.add((int)id);
                        tmpVoLTE_phoneNumbers.add(sData);
                    }
                    // VoLTE End
                }
                else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    if(!TextUtils.isEmpty(sData)){
                        ViewEntry entry = null;
                        if (contactInfo != null && !TextUtils.isEmpty(contactInfo.sDisplayName)) {
                            entry = newEmailEntry(mAppContext, sLabel, sData, isSuperPrimary, id, contactInfo.sDisplayName);
                        } else {
                            entry = newEmailEntry(mAppContext, sLabel, sData, isSuperPrimary, id, null);
                        }
                        if (entry != null) {
                            entry.editable = sources.isEditableAccount(accountType, dataSet);
                            mailEntries.add(entry);
                        }

                        // mExtStatuses can be replaced from another thread while this loop runs. A
                        // ConcurrentModificationException is logged and the row is simply left
                        // without a presence icon.
                        try {
                            if (mExtStatuses != null) {
                                for (IndicatorResult.SNStatus extStatus : mExtStatuses) {
                                    if (extStatus != null && id == extStatus.dataId) {
                                        DataStatus status = extStatus.status;
                                        if(status != null){
                                            if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries Mail status.getPresence()" + status.getPresence());
                                            if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries Mail status.getStatus()" + status.getStatus());

                                            final String defaultLabel = getResources().getString(R.string.chat_gtalk);
                                            final String imLabel = Im.getProtocolLabel(getResources(),
                                                    Im.PROTOCOL_GOOGLE_TALK, defaultLabel).toString();
                                            ViewEntry imEntry = newImEntry(mAppContext, imLabel, sData, entryValues, id);
                                            // Only an enabled kind-37 IM row built from an email
                                            // with a matching status becomes a Hangouts row. It is
                                            // merged into imEnableEntries after the loop.
                                            if( imEntry!=null && 37 == imEntry.kind && imEntry.enabled ){
                                                if (contactInfo != null) {
                                                    final ImPresence imPresence = new ImPresence(status.getPresence(), contactInfo.mChatCapability, true);
                                                    imEntry.rightIconId = ContactPresenceIconUtil.HtcGetPresenceIconRes(imPresence.getPresence());
                                                } else {
                                                    imEntry.rightIconId = ContactPresenceIconUtil.HtcGetPresenceIconRes(status.getPresence());
                                                }
                                                emailImEnableEntries.add(imEntry);
                                            }
                                        }
                                        // Only the first status whose dataId matches this row is
                                        // used.
                                        break;
                                    }
                                }
                            }
                        } catch ( ConcurrentModificationException e ) {
                            Log.w("HtcViewContactDetailFragment", "buildNewEntries Multiple access to the ArrayList and handled (This is not crash!)", e);
                        } catch (Exception e) {
                            Log.w("HtcViewContactDetailFragment", "buildNewEntries", e);
                            if (DEBUG)
                                Log.v("HtcViewContactDetailFragment", "status icon not found");
                        }
                    }
                }
                else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    ViewEntry entry = newFindPostalEntry(uri, id, ResourcesUtils.ActionIcon.getActionLocationIcon(), sLabel, sData, -1);
                    if ( entry != null ){
                        entry.enabled = true;
                        postalEntries.add(entry);
                    }

                    // AAB
                    if (FeatureUtil.isAABEnabled() && YellowPageSearchAdapter.isYellowPageSearchNearByAvailable(getActivity()))
                    {
                        sLabel = YellowPageSearchAdapter.getYellowPageSearchActionString(getActivity(), entryValues);
                        entry = newFindPostalEntry(uri, id, ResourcesUtils.ActionIcon.getActionSearchIcon(), sLabel,
                                sData, -1);
                        if ( entry != null ) {
                            entry.intent = YellowPageSearchAdapter.getYellowPageSearchNearByIntent(sData);
                            postalEntries.add(entry);
                        }
                    }

                }
                else if (Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    ViewEntry entry = newImEntry(mAppContext, sLabel, sData, entryValues, id);
                    if (entry != null) {
                        // Enabled kind-37 IM rows go to Communication. All other IM rows go to
                        // Information.
                        if( 37 == entry.kind && entry.enabled )
                            imEnableEntries.add(entry);
                        else
                            imEntries.add(entry);
                    }

                    try {
                        if (mExtStatuses != null) {
                            for (IndicatorResult.SNStatus extStatus : mExtStatuses) {
                                if (extStatus != null && id == extStatus.dataId) {
                                    DataStatus status = extStatus.status;
                                    if (status != null) {
                                        if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries IM status.getPresence()" + status.getPresence());
                                        if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries IM status.getStatus()" + status.getStatus());

                                        if (contactInfo != null) {
                                            final ImPresence imPresence = new ImPresence(status.getPresence(), contactInfo.mChatCapability, true);
                                            // The presence icon is set on an entry that may be
                                            // null. The resulting NPE falls into the generic
                                            // catch, which only logs.
                                            entry.rightIconId = ContactPresenceIconUtil.HtcGetPresenceIconRes(imPresence.getPresence());
                                        } else {
                                            entry.rightIconId = ContactPresenceIconUtil.HtcGetPresenceIconRes(status.getPresence());
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    } catch ( ConcurrentModificationException e ) {
                        Log.w("HtcViewContactDetailFragment", "buildNewEntries Multiple access to the ArrayList and handled (This is not crash!)", e);
                    } catch (Exception e) {
                        if (DEBUG) Log.v("HtcViewContactDetailFragment", "status icon not found");
                    }
                }
                else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    String filterText = SNUtils.extractNoteText(sData);
                    // Notes that are empty after extraction are dropped, and so is a note
                    // consisting of a single newline.
                    if ( TextUtils.isEmpty(filterText) == false
                            && (filterText.length() != 1 || filterText.charAt(0) != '\n') ) {
                        ViewEntry entry = newNotesEntry(mAppContext, filterText, uri);
                        if (entry != null) noteEntries.add(entry);
                    }
                }
                else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    // An organization row appears only when it has a label, data, or both.
                    if(TextUtils.isEmpty(sLabel) && TextUtils.isEmpty(sData)){
                        // Empty organization related items will be ignored
                    }else{
                        ViewEntry entry = newOrganizationEntry(getActivity(), sLabel, sData, 22);
                        if (entry != null) organizationEntries.add(entry);
                    }
                }
                else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    if (TextUtils.isEmpty(sData) == false){
                        ViewEntry viewEntry = new ViewEntry();
                        viewEntry.text1 = sLabel;
                        viewEntry.text2 = sData;
                        viewEntry.enabled = false;
                        viewEntry.kind = 26;
                        viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                        if (viewEntry != null) nicknameEntries.add(viewEntry);
                    }
                }
                else if (Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    if (FeatureUtil.supportWebsite() && TextUtils.isEmpty(sData) == false){
                        ViewEntry viewEntry = new ViewEntry();
                        viewEntry.text1 = sLabel;
                        viewEntry.text2 = sData;
                        viewEntry.enabled = false;
                        viewEntry.kind = 23;
                        viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                        try {
                            // If the website does not parse, the row still appears but stays
                            // disabled, with no intent to launch.
                            WebAddress webAddress = new WebAddress(viewEntry.text2);
                            viewEntry.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress.toString()));
                            viewEntry.enabled = true;
                        } catch (WebAddress.ParseException ex) {
                            Log.e("HtcViewContactDetailFragment", "Couldn't parse website: " + viewEntry.text2);
                        } catch (Exception ex) {
                            Log.e("HtcViewContactDetailFragment", "Couldn't parse website: " + viewEntry.text2);
                        }
                        websiteEntries.add(viewEntry);
                    }
                }
                else if ("vnd.android.cursor.item/htc_event_v2".equals(mimetype)) {
                    boolean isFacebookEvent = false;
                    // Events from either Facebook account type are flagged so newHtcEventEntry can
                    // treat them differently.
                    if ( "com.htc.socialnetwork.facebook".equals(accountType)
                            || "com.facebook.auth.login".equals(accountType) ){
                        isFacebookEvent = true;
                    }

                    ViewEntry entry = newHtcEventEntry(mAppContext, sLabel, entryValues, isFacebookEvent);
                    if (entry != null) eventEntries.add(entry);
                }
                else if (Relation.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    if (TextUtils.isEmpty(sData) == false) {
                        ViewEntry entry = null;

                        // Relationship [Start]
                        final String showLabel = mAppContext.getString(R.string.relationLabelsGroup);
                        String showData = null;

                        if ( entryValues.containsKey(Relation.TYPE) ){
                            try {
                                final int nType = entryValues.getAsInteger(Relation.TYPE);
                                // A custom relation with no label text falls back to the generic
                                // "custom" string.
                                if ( nType == Relation.TYPE_CUSTOM ) {
                                    String data = entryValues.getAsString(Relation.LABEL);
                                    if (TextUtils.isEmpty(data)) {
                                        data = mAppContext.getString(R.string.st_custom);
                                    }

                                    sLabel = data;
                                }
                            } catch ( Exception e ) {  Log.e("HtcViewContactDetailFragment", "buildNewEntries e: ", e);}
                        }
                        // Relationship [End]

                        // Build show data
                        if ( TextUtils.isEmpty(sLabel) == false ) {
                            showData = sLabel + " " + sData;
                        } else {
                            showData = sData;
                        }

                        // Create new entry
                        entry = new ViewEntry();
                        entry.intent = new Intent(Intent.ACTION_SEARCH);
                        entry.text1 = showLabel;
                        entry.text2 = showData;
                        entry.enabled = true;
                        entry.leftIconId = ResourcesUtils.ActionIcon.getActionSearchIcon();
                        entry.kind = 43;
                        entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
                        // Tapping the row searches contacts for the related person's name. Only
                        // the name is passed as the query, without the label.
                        entry.intent.putExtra(SearchManager.QUERY, sData);
                        entry.intent.setType(Contacts.CONTENT_TYPE);

                        if (entry != null) relationshipEntries.add(entry);
                    }
                }
                else if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    // Name rows matter here only for showing yomigana. Without the yomigana
                    // feature they are skipped entirely.
                    if (!FeatureUtil.isYomiganaSortIndexerEnabled())
                        continue;

                    final String yomiFirstName = entryValues.getAsString(StructuredName.PHONETIC_GIVEN_NAME);
                    final String yomiLastName = entryValues.getAsString(StructuredName.PHONETIC_FAMILY_NAME);
                    final String firstName = entryValues.getAsString(StructuredName.GIVEN_NAME);
                    final String lastName = entryValues.getAsString(StructuredName.FAMILY_NAME);

                    if (DEBUG)
                        Log.d("HtcViewContactDetailFragment", "Yomigana is (first + last): " + yomiFirstName + " " + yomiLastName);
                    if ((TextUtils.isEmpty(yomiFirstName) && TextUtils.isEmpty(yomiLastName))
                            || yomiganaEntries == null)
                        continue;
                    // A row needs at least one phonetic part and at least one written name part.
                    // Otherwise there is nothing to pair.
                    if ((TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)))
                        continue;

                    if (IsDuplicateYomiganaEntries(yomiganaEntries, yomiFirstName, yomiLastName, firstName, lastName))
                        continue;

                    ViewEntry entry = new ViewEntry();
                    if (entry != null){
                        // text1 shows "display name"
                        entry.text1 = NameUtuls.conjectFirstLastName(firstName, lastName, false);

                        // text2 shows "yomigana"
                        // Due to the "yomigana" may be first/given order or last/family order,
                        // we need to recognize this order from the raw contact
                        final boolean isGivenNameFirst = decideYomiganaDisplayOrder(firstName, lastName, entry.text1);
                        entry.text2 = buildYomiganaName(yomiFirstName, yomiLastName, isGivenNameFirst);

                        if(TextUtils.isEmpty(entry.text1) || TextUtils.isEmpty(entry.text2))
                            continue;

                        // display "display name" & "yomigana"
                        entry.enabled = false;
                        entry.kind = 19;
                        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;

                        yomiganaEntries.add(entry);
                    }
                }
                else if ("vnd.android.cursor.item/com.skype.android.videocall.action".equals(mimetype)) {
                    ViewEntry entry = newSkypEntry(sLabel, sData, uri, mimetype, 34, id);
                    if (entry != null) skypeVideoCallEntries.add(entry);
                }
                else if ("vnd.android.cursor.item/com.skype.android.skypecall.action".equals(mimetype)) {
                    ViewEntry entry = newSkypEntry(sLabel, sData, uri, mimetype, 35, id);
                    if (entry != null) skypeCallEntries.add(entry);
                }
                else if ("vnd.android.cursor.item/com.skype.android.chat.action".equals(mimetype)) {
                    ViewEntry entry = newSkypEntry(sLabel, sData, uri, mimetype, 36, id);
                    if (entry != null) skypeMessageEntries.add(entry);
                }
                else if (SipAddress.CONTENT_ITEM_TYPE.equals(mimetype)){
                    // Sip Address
                    int nType = -1;
                    Integer number = entryValues.getAsInteger(SipAddress.TYPE);
                    if ( number != null ) {
                        nType = number.intValue();
                    }
                    sLabel = getString(R.string.label_sip_address);

                    ViewEntry viewEntry = newSipAddressEntry(mAppContext, sLabel, sData, id, uri, nType, isSuperPrimary);
                    if ( sipAddressEntries != null) sipAddressEntries.add(viewEntry);
                }
                else {
                    // Any other MIME type is handled as a social or custom data row. Its status is
                    // matched by uid (accountType_sourceId) or by data id.
                    DataStatus status = null;
                    final String uid = accountType + "_" + sourceId;

                    // check status
                    synchronized (mObjectLock) {
                        if (mExtStatuses != null) {
                            try {
                                for (IndicatorResult.SNStatus extStatusTemp : mExtStatuses) {
                                    DataStatus statusTemp = null;

                                    if( uid != null && uid.equals(extStatusTemp.uid) ) {
                                        statusTemp = extStatusTemp.status;
                                    } else if (id == extStatusTemp.dataId) {
                                        statusTemp = extStatusTemp.status;
                                    }

                                    // When several statuses match, the one with the newest
                                    // timestamp wins. The first match seeds the comparison.
                                    if( statusTemp != null && status != null && statusTemp.getTimestamp() > status.getTimestamp() ) {
                                        status = statusTemp;
                                    }

                                    if( status == null ) {
                                        status = statusTemp;
                                    }
                                }
                            } catch ( ConcurrentModificationException cme ) {
                                Log.w("HtcViewContactDetailFragment", "buildNewEntries", cme);
                                status = null;
                            } catch ( Exception e ) {
                                Log.w("HtcViewContactDetailFragment", "buildNewEntries", e);
                                status = null;
                            }
                        }
                    }

                    // status is non-null whenever hasSocial is true, so status.isValid() below
                    // cannot throw.
                    boolean hasSocial = datakind.actionBodySocial && status != null;

                    String data = null;
                    String footerLine = null;
                    Drawable otherDrawable = null;

                    if (hasSocial && status.isValid()) {
                        data = status.getStatus().toString();
                        footerLine = status.getTimestampLabel(getActivity()).toString();
                    }

                    if (!TextUtils.isEmpty(datakind.resourcePackageName) && -1 != datakind.iconRes){
                        otherDrawable = contactInfo.getPackageIconDrawable(datakind.resourcePackageName);
                    }

                    // Kinds without social action bodies are shown only when a status text exists.
                    // Since data is set only for social kinds, such kinds are in fact always
                    // skipped.
                    if( data == null && datakind.actionBodySocial == false ) {
                        continue;
                    }

                    ViewEntry viewEntry = new ViewEntry();
                    viewEntry.id = id;
                    viewEntry.uid = uid;
                    viewEntry.text1 = sLabel;
                    viewEntry.text2 = (data == null) ? sData : data;
                    viewEntry.text4 = footerLine;
                    viewEntry.uri = uri;
                    viewEntry.enabled = true;
                    viewEntry.kind = 29;
                    viewEntry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
                    viewEntry.mimetype = mimetype;
                    viewEntry.intent = new Intent(Intent.ACTION_VIEW, uri);
                    viewEntry.leftIconId = -1;
                    viewEntry.rightIconId = -1;
                    viewEntry.customDrawable = otherDrawable;

                    // The two Facebook profile types exclude each other. The HTC one is preferred
                    // whichever order the rows arrive in.
                    if ( "vnd.android.cursor.item/vnd.facebook.profile".equals(mimetype) ){
                        // Facebook
                        boolean skip = false;

                        Iterator<ViewEntry> ite = customEntries.iterator();
                        while (ite.hasNext()) {
                            ViewEntry entryTemp = ite.next();
                            if ( "vnd.android.cursor.item/vnd.htcfacebook.profile".equals(entryTemp.mimetype) ) {
                                skip = true;
                                break;
                            }
                        }

                        // Only show FB when there is no HTC FB
                        if ( skip == false ){
                            if (viewEntry != null) customEntries.add(viewEntry);
                        }
                    } else if ( "vnd.android.cursor.item/vnd.htcfacebook.profile".equals(mimetype) ){
                        // HTC Facebook
                        Iterator<ViewEntry> ite = customEntries.iterator();
                        while (ite.hasNext()) {
                            ViewEntry entryTemp = ite.next();
                            if ( "vnd.android.cursor.item/vnd.facebook.profile".equals(entryTemp.mimetype) ) {
                                ite.remove();
                            }
                        }
                        if (viewEntry != null) customEntries.add(viewEntry);
                    } else {
                        if (viewEntry != null) customEntries.add(viewEntry);
                    }
                }
            }
        }

        // Cleared even when there are no phone rows, so data from an earlier contact never
        // survives a rebuild.
        mAllPhoneData.clear();
        if (phoneEntries != null && phoneEntries.isEmpty() == false) {
            // The full phone list is recorded before de-duplication, so mAllPhoneData keeps every
            // number, including duplicates that get hidden.
            buildAllPhoneData(phoneEntries);
            DeDuplicatePhoneEntries(phoneEntries);
            // Communication (Phone & Mail & im)
            for (ViewEntry viewEntry : phoneEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(phoneEntries);
        }


        mAllMailData.clear();
        if (mailEntries != null && mailEntries.isEmpty() == false) {
            buildAllMailData(mailEntries);
            DeDuplicateMailEntries(mailEntries);

            for (ViewEntry viewEntry : mailEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(mailEntries);
        }

        if( sipAddressEntries != null && sipAddressEntries.isEmpty() == false && FeatureUtil.supportSipAdderss() ){
            // SIP rows use the mail de-duplication routine and appear only when SIP support is
            // enabled.
            DeDuplicateMailEntries(sipAddressEntries);
            for (ViewEntry viewEntry : sipAddressEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(sipAddressEntries);
        }

        if(postalEntries != null && postalEntries.isEmpty() == false){
            DeDuplicateEntries(postalEntries);
            for (ViewEntry viewEntry : postalEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(postalEntries);
        }

        if(relationshipEntries != null && relationshipEntries.isEmpty() == false){
            DeDuplicateEntries(relationshipEntries);
            for (ViewEntry viewEntry : relationshipEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(relationshipEntries);
        }

        if (rcseChatEntries != null && rcseChatEntries.isEmpty() == false) {
            for (ViewEntry viewEntry : rcseChatEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(rcseChatEntries);
        }

        if (rcseFileEntries != null && rcseFileEntries.isEmpty() == false) {
            for (ViewEntry viewEntry : rcseFileEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(rcseFileEntries);
        }

        // Custom
        if (customEntries != null && customEntries.isEmpty() == false) {
            for (ViewEntry viewEntry : customEntries) {
                newSections.add(viewEntry);
            }
        }

        // Skype
        if ( contactInfo.isSkypeSignIn() ) {
            if (skypeMessageEntries != null) {
                for (ViewEntry viewEntry : skypeMessageEntries) {
                    newSections.add(viewEntry);
                }
            }

            if (skypeCallEntries != null) {
                for (ViewEntry viewEntry : skypeCallEntries) {
                    newSections.add(viewEntry);
                }
            }

            if (skypeVideoCallEntries != null) {
                for (ViewEntry viewEntry : skypeVideoCallEntries) {
                    newSections.add(viewEntry);
                }
            }
        }

        // Merge EMAIL with IM Hangout
        if ( emailImEnableEntries != null && emailImEnableEntries.isEmpty() == false && imEnableEntries != null){
            imEnableEntries.addAll(emailImEnableEntries);
        }
        DeDuplicateEntries(imEnableEntries);
        if (imEnableEntries != null && imEnableEntries.isEmpty() == false) {
            for (ViewEntry viewEntry : imEnableEntries) {
                newSections.add(viewEntry);
            }
        }

        // Everything added up to this point is a communication row. The count decides whether the
        // Communication heading is needed.
        boolean haveCommunicationItem = newSections.size() > 0;
        if (haveCommunicationItem) {
            // With a photo header present, the heading is inserted as row 0 of the list. Without
            // one, it becomes a separator header view.
            if (getHeaderViewsCount() > 0)
                newSections.add(0, newLabelEntry(getString(R.string.htc_listSeparatorCommunication)));
            else
                addSeparatorHeader(R.string.htc_listSeparatorCommunication);
        }

        // Event rows are de-duplicated before the emptiness check, so duplicates cannot be the
        // only reason the Information section appears.
        DeDuplicateHtcEventEntries(eventEntries);
        // Information
        if ( (noteEntries != null && noteEntries.isEmpty() == false) ||
            (organizationEntries != null && organizationEntries.isEmpty() == false) ||
            (nicknameEntries != null && nicknameEntries.isEmpty() == false) ||
            (websiteEntries != null && websiteEntries.isEmpty() == false) ||
            (eventEntries != null && eventEntries.isEmpty() == false) ||
            (groupsEntries != null && groupsEntries.isEmpty() == false) ||
            (yomiganaEntries != null && yomiganaEntries.isEmpty() == false) ||
            (imEntries != null && imEntries.isEmpty() == false))
        {
            // When communication rows exist, the Information heading goes after them. Otherwise it
            // is placed the same way as the Communication heading.
            if ( haveCommunicationItem ){
                newSections.add(newLabelEntry(getString(R.string.nn_information)));
            }
            else{
                if ( getHeaderViewsCount() > 0 )
                    newSections.add(0, newLabelEntry(getString(R.string.nn_information)));
                else
                    addSeparatorHeader(R.string.nn_information);
            }

            // Yomigana
            if (FeatureUtil.isYomiganaSortIndexerEnabled() && yomiganaEntries != null && yomiganaEntries.isEmpty() == false){
                DeDuplicateEntries(yomiganaEntries);
                for (ViewEntry viewEntry : yomiganaEntries) {
                    newSections.add(viewEntry);
                }
            }

            if(imEntries != null && imEntries.isEmpty() == false){
                DeDuplicateEntries(imEntries);
                for (ViewEntry viewEntry : imEntries) {
                    newSections.add(viewEntry);
                }
            }
            if (noteEntries != null && noteEntries.isEmpty() == false){
                DeDuplicateEntries(noteEntries);
                for (ViewEntry viewEntry : noteEntries) {
                    newSections.add(viewEntry);
                }
            }
                if (organizationEntries != null && organizationEntries.isEmpty() == false){
                DeDuplicateEntries(organizationEntries);
                for (ViewEntry viewEntry : organizationEntries) {
                    newSections.add(viewEntry);
                }
            }
            if(nicknameEntries != null && nicknameEntries.isEmpty() == false){
                DeDuplicateEntries(nicknameEntries);
                for (ViewEntry viewEntry : nicknameEntries) {
                    newSections.add(viewEntry);
                }
            }
            if(websiteEntries != null && websiteEntries.isEmpty() == false){
                DeDuplicateEntries(websiteEntries);
                for (ViewEntry viewEntry : websiteEntries) {
                    newSections.add(viewEntry);
                }
            }
            if(eventEntries != null && eventEntries.isEmpty() == false){
                for (ViewEntry viewEntry : eventEntries) {
                    newSections.add(viewEntry);
                }
            }
            if(groupsEntries != null && groupsEntries.isEmpty() == false){
                for (ViewEntry viewEntry : groupsEntries) {
                    newSections.add(viewEntry);
                }
            }
        }
        // Information

        // Options
        if( contactInfo!=null && !contactInfo.isSimType() && !phoneEntries.isEmpty()) {
            ringToneEntry = buildRingToneEntry();
        }else{
            ringToneEntry = null;
        }
        // Voicemail and private options require at least one phone row. SIM contacts also qualify
        // for these.
        if (!phoneEntries.isEmpty()){
            sendToVoiceMailEntry = buildSendToVoiceMailEntry();
            addPrivateEntry=buildAddPrivateEntry();
        }
        if (ringToneEntry != null || sendToVoiceMailEntry != null || addPrivateEntry != null || setWidgetEntry != null || ledLightEntry != null)
        {
            // Unlike the other headings, the Options heading is appended at the end when a header
            // view exists, because it always follows earlier sections.
            if ( getHeaderViewsCount() > 0 )
                newSections.add(newLabelEntry(getString(R.string.nn_options)));
            else
                addSeparatorHeader(R.string.nn_options);
            if (ringToneEntry != null) {
                newSections.add(ringToneEntry);
                // The ringtone row needs storage access, so the caller is told to check that
                // permission.
                mNeedToCheckStoragePermission = true;
            }
            if (ledLightEntry != null) {
                newSections.add(ledLightEntry);
            }
            if (sendToVoiceMailEntry != null) {
                newSections.add(sendToVoiceMailEntry);
            }
            if (addPrivateEntry != null) {
                newSections.add(addPrivateEntry);
            }
            if (setWidgetEntry != null) {
                newSections.add(setWidgetEntry);
            }
        }

        // The new lists replace the old ones as whole references under the lock. They are never
        // changed after this point.
        if ( FeatureUtil.isVoLTE_VT_enable() ) {
            synchronized (mSyncObj) {
                mVoLTE_rawContactIds = tmpVoLTE_rawContactIds;
                mVoLTE_phoneDataIds = tmpVoLTE_phoneDataIds;
                mVoLTE_phoneNumbers = tmpVoLTE_phoneNumbers;
            }
        }

        if (!mbFirstTimeBuildEntriesDone) {
            mbFirstTimeBuildEntriesDone = true;
        }

        return newSections;
    }
}
