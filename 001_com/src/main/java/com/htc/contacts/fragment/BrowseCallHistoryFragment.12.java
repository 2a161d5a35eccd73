package com.htc.contacts.fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.StatusPhotoManager;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.KDDIStatusUtil;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.VoicePartyFeatureUtil;
import com.htc.contacts.widget.HtcGroupingListAdapter;
import com.htc.contactslib.util.GetObjectInterface;
import com.htc.lib3.phonecontacts.telephony.HtcCdmaModifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BrowseCallHistoryFragment extends BaseListFragment implements
        View.OnCreateContextMenuListener {

    protected RecentCallsAdapter mCallsAdapter;
    protected HashMap<Long, ArrayList<ConCallInfo>> mConCallInfoMap;
    /**
     * Static map shared by all fragment instances, from group id to group name.
     */
    private static HashMap<Long, String> mCMCCGroupNameMap = new HashMap<Long, String>();
    private Drawable mDrawableAddIcon;
    private String mUnknownNumber;
    private String mPrivateNumber;
    private String mPayPhone;
    private String mVoiceMail;
    protected StatusPhotoManager mStatusPhotoManager;
    public boolean mIsDirty = true;
    private boolean mIsFromCMCCGroupCallLog = false;

    public static final class ConCallInfo {
        public long personId;
        public long photoId;
        public String photoUri;
        public String name;
        public String number;
        public String accountType;
        public long rawcontactId;
    }

    public class RecentCallsAdapter extends HtcGroupingListAdapter
            implements Runnable, ViewTreeObserver.OnPreDrawListener, SectionIndexer,
            AbsListView.OnScrollListener {
        protected ContactPhotoManager mPhotoLoader;

        GetObjectInterface mParent;

        private WeakReference<BaseListFragment> mRefFragment;

        private boolean mPhotoLoaderEnabled = false;

        public void refreshCache() {
            if (mPhotoLoader != null) {
                mPhotoLoader.refreshCache();
            }
        }

        public void setPhotoLoader(ContactPhotoManager photoLoader) {
            this.mPhotoLoader = photoLoader;
        }

        /**
         * A loader is obtained only once: from the parent when there is one, otherwise the shared
         * "contactPhotos_htccontacts" instance.
         */
        protected void configurePhotoLoader() {
            if (isPhotoLoaderEnabled() && mContext != null) {
                if (mPhotoLoader == null) {
                    GetObjectInterface parent = getparent();
                    if (parent != null)
                        mPhotoLoader = (ContactPhotoManager) parent
                                .getObjectByName("contactPhotos");
                    else
                        mPhotoLoader = ContactPhotoManager.getInstance(mContext,
                                "contactPhotos_htccontacts");
                }

                // configuration
                ContactPhotoManagerUtil.setShowDefaultWhenFling(true);
                ContactPhotoManagerUtil.setFadeInAnimation(false);
            }
        }

        protected void configureStatusPhotoManager(Context context) {
            if (isKDDI() && mStatusPhotoManager == null && context != null)
                mStatusPhotoManager = new StatusPhotoManager(context);
        }

        /**
         * When the parent exists, the enabled flag lives on the parent's "contactPhotos" object
         * and mPhotoLoaderEnabled is left unchanged. Does nothing when letter-tile avatars are in
         * use.
         */
        public void setPhotoLoaderEnabled(boolean enable) {
            if (FeatureUtil.isApplyLetterTileDrawableToAvatar())
                return;

            GetObjectInterface parent = getparent();
            if (parent != null)
                parent.getObjectByName("contactPhotos", "setenable", enable);
            else
                mPhotoLoaderEnabled = enable;
            configurePhotoLoader();
        }

        /**
         * Letter-tile avatars always report disabled. Otherwise the answer comes from the parent
         * when there is one, or from the local flag.
         */
        public boolean isPhotoLoaderEnabled() {
            if (FeatureUtil.isApplyLetterTileDrawableToAvatar())
                return false;

            GetObjectInterface parent = getparent();

            return parent != null ? (Boolean) parent.getObjectByName(
                    "contactPhotos", "enable") : mPhotoLoaderEnabled;
        }

        /**
         * Resolves the parent only while mParent is null, and then caches it. A parent that does
         * not implement GetObjectInterface leaves mParent null, so the next call looks again.
         */
        protected GetObjectInterface getparent() {
            if (mParent == null) {
                BaseListFragment fragment = null;
                if (mRefFragment != null)
                    fragment = mRefFragment.get();
                if (fragment != null && fragment.getParentFragment() != null
                        && fragment.getParentFragment() instanceof GetObjectInterface)
                    mParent = (GetObjectInterface) fragment.getParentFragment();
                else
                    mParent = null;
            }
            return mParent;
        }

        /**
         * Expects mStatusPhotoManager to have been created by configureStatusPhotoManager.
         */
        private void bindKDDIMainTextView(TextView textview, String callerphone) {
            if (textview != null) {
                Uri uri = KDDIStatusUtil.getStatusLoaderUri(callerphone);
                Bundle extras = new Bundle();
                extras.putParcelable("uri", uri);
                mStatusPhotoManager.loadStatus(textview, new StatusPhotoManager.StatusRequest(extras));
            }
        }

        /**
         * Dials every participant of a conference entry in one CALL_PRIVILEGED intent. The date is
         * read before the cursor is moved back, because the date keys mConCallInfoMap. Returns
         * without dialling when the date has no entry or the entry list is empty.
         */
        private void startVoicePartyCall(Cursor cursor, int oriCursorPosition) {
            long date = cursor.getLong(3);
            String tempNumber = "";
            if (oriCursorPosition >= 0 && oriCursorPosition < cursor.getCount()) {
                // move cursor to original position
                cursor.moveToPosition(oriCursorPosition);
            }
            ArrayList<ConCallInfo> conCallInfoArray = mConCallInfoMap.get(date);

            if (null == conCallInfoArray) {
                return;
            }

            int callInfoSize = conCallInfoArray.size();
            String[] mConInfoNames = new String[callInfoSize];
            long[] mConInfoPhotoIds = new long[callInfoSize];
            long[] mConInfoRawContactIds = new long[callInfoSize];
            if (callInfoSize > 0) {
                int index = 0;
                for (ConCallInfo callInfo : conCallInfoArray) {
                    // Numbers are joined with a trailing ";". For example, "123" and "456" give
                    // "123;456;".
                    tempNumber += callInfo.number + ";";
                    // The three arrays stay index-aligned with the participants. Entries without a
                    // contact get null or 0 so the positions still line up.
                    if (callInfo.personId > 0) {
                        mConInfoNames[index] = callInfo.name;
                        mConInfoPhotoIds[index] = callInfo.photoId;
                        mConInfoRawContactIds[index] = callInfo.rawcontactId;
                    } else {
                        mConInfoNames[index] = null;
                        mConInfoPhotoIds[index] = 0;
                        mConInfoRawContactIds[index] = 0;
                    }
                    index++;
                }
            } else {
                return;
            }

            Intent callIntent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts(
                    "tel", tempNumber, null));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            callIntent.putExtra("fromDialer", true);
            callIntent.putExtra("home_dialing", false);
            callIntent.putExtra("iscalllog", true);
            // add names into current intent
            callIntent.putExtra(VoicePartyFeatureUtil.MULTI_CONFERENCE_NAME_LIST, mConInfoNames);
            callIntent.putExtra(VoicePartyFeatureUtil.MULTI_CONFERENCE_PHOTO_ID_LIST,
                    mConInfoPhotoIds);
            callIntent.putExtra(VoicePartyFeatureUtil.MULTI_CONFERENCE_RAW_CONTACT_ID_LIST,
                    mConInfoRawContactIds);
            callIntent.putExtra(VoicePartyFeatureUtil.MULTI_CONFERENCE_IS_CMCC_CONFERENCE, true);
            ContactsUtils.makePhoneCall(getActivity(), callIntent);
        }

        private void startVoiceCall(Cursor cursor, int oriCursorPosition) {
            String number = cursor.getString(1);
            int presentation = cursor.getInt(2);

            // Does not dial when the number is empty or the presentation is restricted, payphone
            // or unknown.
            if (TextUtils.isEmpty(number)
                    || presentation == Calls.PRESENTATION_RESTRICTED
                    || presentation == Calls.PRESENTATION_PAYPHONE
                    || presentation == Calls.PRESENTATION_UNKNOWN) {
                return;
            }

            final Intent callIntent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts(
                    "tel", number, null));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // All columns are read before the cursor is moved back to the original position, so
            // they come from the clicked row.
            long personId = cursor.getLong(15);
            String displayName = cursor.getString(12);
            String photoUri = cursor.getString(11);
            String cname = cursor.getString(20);
            int numberType = cursor.getInt(7);
            if (oriCursorPosition >= 0 && oriCursorPosition < cursor.getCount()) {
                // move cursor to original position
                cursor.moveToPosition(oriCursorPosition);
            }

            if (personId > 0) {
                callIntent.putExtra("personId", String.valueOf(personId));
                if (!TextUtils.isEmpty(displayName)) {
                    callIntent.putExtra("name", displayName);
                }
                if (!TextUtils.isEmpty(photoUri)) {
                    callIntent.putExtra("hasPhoto", true);
                }
                if (!TextUtils.isEmpty(number)) {
                    callIntent.putExtra("number", number);
                }
                // String.valueOf of an int is never empty, so numberType is always added for
                // contacts.
                if (!TextUtils.isEmpty(String.valueOf(numberType))) {
                    callIntent.putExtra("numberType", numberType);
                }
                if (!TextUtils.isEmpty(cname)) {
                    callIntent.putExtra("cname", cname);
                }
                callIntent.putExtra("fromDialer", true);
            } else {
                if (!TextUtils.isEmpty(cname)) {
                    callIntent.putExtra("cname", cname);
                    if (!TextUtils.isEmpty(number)) {
                        callIntent.putExtra("number", number);
                    }
                    callIntent.putExtra("fromDialer", true);
                }
            }
            callIntent.putExtra("iscalllog", true);

            callIntent.putExtra("fromDialer", true);
            ContactsUtils.makePhoneCall(getActivity(), callIntent);
        }

        private void startVideoCall(Cursor cursor, int oriCursorPosition) {
            String number = cursor.getString(1);
            boolean hasPhoto = true;
            int presentation = cursor.getInt(2);
            long personId = cursor.getLong(15);
            String displayName = cursor.getString(12);
            if (cursor.getString(11) == null) {
                hasPhoto = false;
            }
            String cname = cursor.getString(20);
            int numberType = cursor.getInt(7);

            // Columns are read at the current position before the cursor is restored.
            if (oriCursorPosition >= 0 && oriCursorPosition < cursor.getCount()) {
                // move cursor to original position
                cursor.moveToPosition(oriCursorPosition);
            }
            ContactsUtils.makeVideoCall(number, presentation, personId, displayName, hasPhoto,
                    cname, numberType, isVideoCallProvisioned(), mAppContext);
        }

        @SuppressWarnings("deprecation")
        private void setPhoto(RecentCallsListItemCache cache, boolean isSIM, int phoneType,
                ImageView view, long id, String photoUriString, long personId, String number,
                int networkSlotType) {
            GetObjectInterface parent = getparent();
            if (isPhotoLoaderEnabled()) {
                if (parent != null) {
                    if (cache.mCallType == 1000 &&
                            !mIsFromCMCCGroupCallLog) {
                        Log.e("BrowseCallHistoryFragment", "setPhoto");
                        if (!TextUtils.isEmpty(cache.mVoicemailUri)) {
                            id = -12;
                        } else {
                            if (FeatureUtil.isSupportAddVoicePartyToGroup()) {
                                id = -11;
                            } else {
                                id = -12;
                            }
                        }
                        parent.getObjectByName("contactPhotos", view, id);
                        return;
                    }
                    if (isSIM) {
                        // Without dual SIM, or with a slot other than 0 or 1, simId stays -1. Slot
                        // 0 maps to -4 and slot 1 to -5.
                        long simId = -1;
                        if (Constants.isDualSimDevice()) {
                            int slot = SIMAccount.getSlotByHtcExtPhoneType(phoneType);
                            if (slot == 0) {
                                simId = -4;
                            } else if (slot == 1) {
                                simId = -5;
                            }
                        }
                        parent.getObjectByName("contactPhotos", view, simId);
                        return;
                    }

                    // Unknown numbers that are not emergency numbers use a placeholder photo id
                    if (personId <= 0
                            && !PhoneUtils.isEmergency(number, PhoneUtils.
                            		getEmergencyNumbersExtByNetworkSlotType(
                            				networkSlotType))) {
                        id = -11;
                    }
                    // The TouchPal label may replace the placeholder id, but only for entries with
                    // no contact.
                    if (isSupportTouchPalForTagCallLog() && personId <=0 && !TextUtils.isEmpty(cache.mCallerNumberLabel)) {
                        id = updateUnknownContactPhotoForTouchPal(id, cache.mCallerNumberLabel);
                    }
                    if (!TextUtils.isEmpty(photoUriString)) {
                        parent.getObjectByName("contactPhotos", view,
                                Uri.parse(photoUriString));
                    } else {
                        parent.getObjectByName("contactPhotos", view, id);
                    }
                    return;
                }
                if (mPhotoLoader != null) {
                    if (cache.mCallType == 1000 &&
                            !mIsFromCMCCGroupCallLog) {
                        if (!TextUtils.isEmpty(cache.mVoicemailUri)) {
                            id = -12;
                        } else {
                            if (FeatureUtil.isSupportAddVoicePartyToGroup()) {
                                id = -11;
                            } else {
                                id = -12;
                            }
                        }
                        mPhotoLoader.loadThumbnail(view, id, false);
                        return;
                    }
                    if (isSIM) {
                        long simId = -1;
                        if (Constants.isDualSimDevice()) {
                            int slot = SIMAccount.getSlotByHtcExtPhoneType(phoneType);
                            if (slot == 0) {
                                simId = -4;
                            } else if (slot == 1) {
                                simId = -5;
                            }
                        }
                        mPhotoLoader.loadThumbnail(view, simId, false);
                        return;
                    }
                    if (personId <= 0
                            && !PhoneUtils
                            .isEmergency(
                                    number,PhoneUtils.
											getEmergencyNumbersExtByNetworkSlotType(
											networkSlotType))) {
                        id = -11;
                    }
                    if (isSupportTouchPalForTagCallLog() && personId <=0 && !TextUtils.isEmpty(cache.mCallerNumberLabel)) {
                        id = updateUnknownContactPhotoForTouchPal(id, cache.mCallerNumberLabel);
                    }
                    if (!TextUtils.isEmpty(photoUriString)) {
                        mPhotoLoader.loadPhoto(view,
                                Uri.parse(photoUriString), -1, false);
                    } else {
                        mPhotoLoader.loadThumbnail(view, id, false);
                    }
                    return;
                }
            }
            // Take the old bitmap out of the cache now; it is recycled at the end, once the view
            // shows its replacement.
            Bitmap oldBitmap = cache.mBitmap;
            if (oldBitmap != null) {
                cache.mBitmap = null;
            }
            int drawableType = 0;
            Bitmap bitmap = null;
            // Call type 1000 outside the group call log gets a fixed drawable type. A voicemail
            // URI or no group support gives 11, otherwise 7, the same choices as the -12 / -11 ids
            // in the loader branches.
            if (cache.mCallType == 1000 && !mIsFromCMCCGroupCallLog) {
                if (!TextUtils.isEmpty(cache.mVoicemailUri)) {
                    drawableType = 11;
                } else {
                    if (FeatureUtil.isSupportAddVoicePartyToGroup()) {
                        drawableType = 7;
                    } else {
                        drawableType = 11;
                    }
                }
            } else {
                // On SIM entries, slot 0 gives type 9, slot 1 gives 10, and any other slot gives
                // 1.
                if (isSIM) {
                    int slot = SIMAccount.getSlotByHtcExtPhoneType(phoneType);
                    if (slot == 0) {
                        drawableType = 9;
                    } else if (slot == 1) {
                        drawableType = 10;
                    } else {
                        drawableType = 1;
                    }
                } else {
                    if (personId <= 0) {
                        // address book w/o other contact info
                        drawableType = 7;
                        if (isSupportTouchPalForTagCallLog() && personId <=0 && !isSIM && !TextUtils.isEmpty(cache.mCallerNumberLabel)) {
                            drawableType = updateUnknownContactPhotoForTouchPal(drawableType, cache.mCallerNumberLabel);
                        }
                    } else {
                        // contact w/ other contact info
                        try {
                            // A positive id is loaded as a thumbnail by id. Otherwise the photo
                            // URI is tried. Both need an attached activity; when detached the
                            // bitmap stays null and a default avatar is used.
                            if (id > 0) {
                                if (getActivity() != null)
                                    bitmap = PhotoUtils.loadThumbnail(getActivity()
                                            .getContentResolver(), id);
                            } else {
                                if (!TextUtils.isEmpty(photoUriString)) {
                                    if (getActivity() != null)
                                        bitmap = PhotoUtils.getThumbnailByUri(getActivity(),
                                                Uri.parse(photoUriString));
                                }
                            }
                        } catch (java.lang.OutOfMemoryError e) {
                            Log.e("BrowseCallHistoryFragment", "loadContactPhoto: OutOfMemoryError", e);

                        } catch (Exception e) {
                            Log.e("BrowseCallHistoryFragment", "loadContactPhoto: exception: ", e);
                        }
                    }
                }
            }
            if (bitmap != null) {
                Drawable resultDrawable = ContactPhotoManagerUtil.getRoundedDrawable(
                        getActivity(), bitmap);
                view.setImageDrawable(resultDrawable);
                cache.mBitmap = bitmap;
            } else if (drawableType == 0) {
                Drawable resultDrawable = PhotoUtils.getDefaultAvatarRoundedDrawable(
                        getActivity(), cache.mDisplayName, cache.mLookup);
                view.setImageDrawable(resultDrawable);
            } else if (7 == drawableType) {
                view.setImageDrawable(mDrawableAddIcon);
            } else {
                PhotoUtils.setPhotoDrawableByType(view, drawableType);
            }
            // The previous bitmap is recycled only after the new drawable is on the view, so the
            // ImageView never draws a recycled bitmap. It is detached from the cache first so
            // nothing else touches it after recycle.
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }

        /**
         * Without a voicemail URI, joins participant names with a trailing ",". With one, reads
         * ";"-separated group ids, and the last id found in mCMCCGroupNameMap wins. Long.parseLong
         * throws on a non-numeric id.
         */
        private String getConCallGroupName(RecentCallsListItemCache cache) {
            if (cache == null) {
                return null;
            }

            String result = "";
            StringBuilder nameBuild = new StringBuilder();
            if (TextUtils.isEmpty(cache.mVoicemailUri)) {
                Long curId = cache.date;
                ArrayList<ConCallInfo> curConList = mConCallInfoMap.get(curId);
                if (curConList != null) {
                    for (ConCallInfo callInfo : curConList) {
                        nameBuild.append(callInfo.name);
                        nameBuild.append(",");
                    }
                }
                result = nameBuild.toString();
            } else {
                String[] goupIds = cache.mVoicemailUri.split(";");
                for (String ids : goupIds) {
                    long groupId = Long.parseLong(ids);
                    if (mCMCCGroupNameMap.containsKey(groupId)) {
                        result = mCMCCGroupNameMap.get(groupId);
                    }
                }
            }
            return result;
        }

        /**
         * Replaces the cached name only when it is empty or equals the unknown-number text.
         * Restricted is checked before voicemail, and voicemail before payphone. An N11 name, when
         * one is available, overrides any of them.
         */
        private String getUnknownNumberName(String number, int presentation, String cachedName,
                int networkSlotType) {
            String name = cachedName;
            if (TextUtils.isEmpty(name) || name.equals(mUnknownNumber)) {
                if (Calls.PRESENTATION_RESTRICTED == presentation) {
                    name = mPrivateNumber;
                } else if (HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(number,
                        getVoiceMailNumberByNetworkSlotType(
                              networkSlotType))) {
                    name = mVoiceMail;
                } else if (Calls.PRESENTATION_PAYPHONE == presentation) {
                    name = mPayPhone;
                } else if (Calls.PRESENTATION_UNKNOWN == presentation) {
                    if (isSupportVoiceParty() && isKDDI()) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            name = resources.getString(ResourcesUtils
                                    .getUnknowContactsStringSource());
                        }
                    }
                }
                if (replaceN11NumberName()) {
                    String n11Name = null;
                    try {
                        n11Name = HtcCdmaModifier.overwriteCallerName(number);
                    } catch (NoSuchMethodException e) {
                    }
                    if (n11Name != null) {
                        name = n11Name;
                    }
                }
            }
            return name;
        }

        /**
         * Marks the data dirty and requeries only while the activity is in the foreground and the
         * cursor is open. Otherwise mIsDirty stays true, so a later refresh can tell a requery is
         * needed.
         */
        @Override
        protected void onContentChanged() {
            mIsDirty = true;
            Cursor cursor = getCursor();
            if (mIsForegroundActivity && cursor != null && !cursor.isClosed()) {
                if (FeatureUtil.isSupportVoiceParty() && FeatureUtil.isSupportAddVoicePartyToGroup()) {
                    queryCMCCGroupName();
                }
                if (mCallsAdapter != null) {
                    mCallsAdapter.clearCache();
                }
                startQuery();
                mIsDirty = false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

    }


}
