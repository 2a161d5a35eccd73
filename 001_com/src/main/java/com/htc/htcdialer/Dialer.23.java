package com.htc.htcdialer;

import android.content.ContentUris;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableCallLog;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.AutoTestUtils;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.ContactPhotoManagerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.PhotoUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.SearchableContactUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.util.TouchPalUtils;
import com.htc.htcdialer.util.bindViewUtils;
import com.htc.htcdialer.volte.VTCapabilityQueryer;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.DialerListItem2LineText;
import com.htc.htcdialer.widget.HtcListItemSeparatorWrapper;
import com.htc.htcdialer.widget.LetterTileDrawable;
import com.htc.htcdialer.widget.TwoButtonHtcListItem;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

public class Dialer extends BaseSmartSearchList
        implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, View.OnKeyListener,
        TextWatcher, EventDispatcher.Listener,
        IMethodInvokeListener, DialerService.wfcStateListener,
        PopupMenuUtils.PopUpMenuMethod {

    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static final boolean DIVIDER_VISUAL = !DialerApp.ENABLE_PERFERCT_NAME_MATCH_FIRST ? true : false;
    public static final boolean SUPPORT_HIDE_CONTACTS = DialerWrapCustomizationReader.readBoolean(
            DialerWrapCustomizationManager.getDialerReader(),"supportHideContactsPhoto", false);

    /**
     * Adapter for the smart search list; bindView fills rows by view type: 2 is a section divider,
     * 1 the "add contact" row, 3 the yellow page search row, and any other type a contact or call
     * log row.
     */
    public final class DialerSearchListAdapter extends BaseSmartSearchList.SearchListAdapter {
        private View.OnClickListener mContactBadgeAddContactListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String number = (String)v.getTag();
                if (number == null) {
                    number = mDigits.getText().toString();
                }
                Dialer.this.addToContact(number);
            }
        };

        /**
         * The separator shows only when DIVIDER_VISUAL is on and none of big dial pad, China
         * Sense, multi window or screen zoom, or hidden contact photos applies; its label comes
         * from the model's section index.
         */
        final private void bindDivder(int position, View view) {
            if (view instanceof HtcListItemSeparator) {
                Resources res = Dialer.this.getBaseContext().getResources();
                HtcListItemSeparatorWrapper separatorView = (HtcListItemSeparatorWrapper)view;
                if (!DIVIDER_VISUAL) {
                    separatorView.setVisibility(View.GONE);
                } else if (separatorView != null) {
                    SearchableObjectData model = null;
                    // The model comes from mList when no remote service exists and from
                    // mMoveWindowList otherwise; whichever holds the data must be the one read
                    // here.
                    if (!FeatureUtil.isRemoteServiceExist()) {
                        if (null != mList) {
                            model = (SearchableObjectData)mList.get(position);
                        }
                    } else {
                        if (null != mMoveWindowList) {
                            // The window list is moved to the position before getItem, so getItem
                            // returns the item at that position.
                            mMoveWindowList.moveToPositionForBind(position);
                            model = (SearchableObjectData) mMoveWindowList.getItem();
                        }
                    }
                    // No item may be available at this position.
                    if (model == null) {
                        separatorView.setVisibility(DialerKeypad.isBigDialPad()
                                 || FeatureUtil.isChinaSense() || Dialer.inMultiWindowOrScreenZoom(Dialer.this.getActivity())
                                 || SUPPORT_HIDE_CONTACTS
                                 ? View.GONE : View.VISIBLE);
                    } else {
                        int sectionIndex = model.sectionIndex;
                        separatorView.setVisibility(DialerKeypad.isBigDialPad() == true
                                || FeatureUtil.isChinaSense() || Dialer.inMultiWindowOrScreenZoom(Dialer.this.getActivity())
                                || SUPPORT_HIDE_CONTACTS
                                ? View.GONE : View.VISIBLE);
                        // Section 0 is labelled call history, 1 favorites, and any other index
                        // contacts, so a new section index falls back to the contacts label.
                        switch (sectionIndex) {
                        case 0:
                            separatorView.setText(0,res.getString(R.string.CallHistory));
                            break;
                        case 1:
                             separatorView.setText(0,res.getString(R.string.Favorites));
                             break;
                        default:
                            separatorView.setText(0,res.getString(R.string.contacts));
                        }
                    }
                }
            }
        }

        @Override
        final protected void bindView(View view, int position) {
            // While the service cache is updating, nothing is bound and the row keeps what it
            // showed before.
            if (!DialerService.isCacheUpdating) {
                if (getItemViewType(position) == 2) {
                    bindDivder(position,view);
                } else if (getItemViewType(position) == 1) {
                    if (view instanceof HtcListItem) {
                        HtcListItem1LineCenteredText bodyView = (HtcListItem1LineCenteredText)view.findViewById(R.id.text_1_line);
                        if (null != bodyView && getBaseContext() != null && getBaseContext().getResources() != null)
                            bodyView.setText(getBaseContext().getResources().getString(R.string.addContact_description));
                    }
                } else if (getItemViewType(position) == 3) {
                    if (view instanceof HtcListItem) {
                        HtcListItem1LineCenteredText bodyView =
                            (HtcListItem1LineCenteredText)view.findViewById(R.id.one_line);
                        if (null != bodyView && getBaseContext() != null
                                && getBaseContext().getResources() != null) {
                            bodyView.setText(getBaseContext().getResources().
                                                 getString(R.string.search_in_yellow_page));
                        }
                    }
                } else
                {
                    if (getItemViewType(position) != 1 && view instanceof HtcListItem) {
                        SearchableObjectData model = null;
                        if (DEBUG) Log.v("HtcDialer", "move by BindView postion:" + position);
                        if (!FeatureUtil.isRemoteServiceExist()) {
                            model = (SearchableObjectData)mList.get(position);
                        } else {
                            // The move must come before getItem, or the row would be bound with
                            // the item of an earlier position.
                            mMoveWindowList.moveToPositionForBind(position);
                            model = (SearchableObjectData) mMoveWindowList.getItem();
                        }
                        // Contact rows carry their ListItemCache as the view tag; the cast assumes
                        // the row view was created with that tag.
                        ListItemCache cache = (ListItemCache) view.getTag();
                        if (model != null && !isDividerItem(position)) {
                            // The contact is cleared first so nothing from the row's previous use
                            // is read while the cache is rebuilt.
                            cache.setContact(null);
                            // initDialerItem must run before the bind calls below, since they read
                            // the number, types and flags it stores in the cache.
                            initDialerItem(cache,model,SearchableObjectUtils.getContact(model));
                            if (FeatureUtil.isChinaSense() && cache.contactCardButton != null) {
                                // On China Sense the contact card button carries the row position
                                // as an Integer tag.
                                cache.contactCardButton.setTag(Integer.valueOf(position));
                            }
                            bindNameAndNum(cache);
                            setPhoto(model,cache);
                            bindDateAndTime(model, cache);
                            if (FeatureUtil.support2016VZWVOLTE_UI()) {
                                bindCallTypeIcon(model, cache);
                                bindVZWCallButtons(model, cache);
                            }
                        }
                    }
                }
                // The performance log entry is written only when the row at position 1 is bound
                // and the profiler is on.
                if (position == 1) {
                    if (AutoTestUtils.isPerformanceProfilerEnable()) {
                        AutoTestUtils.writePerformanceLog("INPUT 10 NUMBER", false);
                    }
                }
            }
        }

        private void bindCallTypeIcon(final SearchableObjectData model, final ListItemCache cache) {
            if (FeatureUtil.support2016VZWVOLTE_UI()) {
                int bearerType = SearchableObjectUtils.getCallLogBearerType(model);
                TwoButtonHtcListItem dialerItem = (TwoButtonHtcListItem) cache.dialerItem;
                // Bearer type 2 gets the video call icon on the third text line; any other value
                // gets the mobile call icon.
                if (bearerType == 2) {
                    dialerItem.get3LineText().getThirdText().setCompoundDrawablesWithIntrinsicBounds(
                            getDialerResources().getDrawable(R.drawable.icon_indicator_videocall_light_s), null, null, null);
                } else {
                    dialerItem.get3LineText().getThirdText().setCompoundDrawablesWithIntrinsicBounds(
                            getDialerResources().getDrawable(R.drawable.icon_indicator_call_mobile_light_s), null, null, null);
                }
            }
        }

        private void bindVZWCallButtons(SearchableObjectData model, final ListItemCache cache){
            final TwoButtonHtcListItem dialerItem = (TwoButtonHtcListItem) cache.dialerItem;
            // Capability is checked by contact id and number; bearer type 2 from the call log also
            // enables the video button.
            boolean VTCapable = VTCapabilityQueryer.getInst().isVideoCallCapableByContactID(cache.mContactId, cache.phoneNumber);
            int bearerType = SearchableObjectUtils.getCallLogBearerType(model);
            dialerItem.getRightIconButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first right button always places a call with false as the second
                    // argument; the second button below passes true.
                    placeCall(cache.phoneNumber, false);
                }
            });
            // The video button is enabled only when the entry is video capable or the bearer type
            // is 2, and Verizon video calling is provisioned.
            if ((VTCapable || bearerType == 2)
                    && isVerizonVTCallingProvisioned()) {
                dialerItem.setRightIconButton2Enabled(true);
                dialerItem.getRightIconButton2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        placeCall(cache.phoneNumber, true);
                    }
                });

                // When the item is enabled but video calling is not available for this activity,
                // the button stays clickable and is drawn at half alpha.
                if (isVerizonVoLTEVideoCallingItemEnabled(Dialer.this.getActivity())) {
                    dialerItem.getRightIconButton2().setAlpha(1.0f);
                } else {
                    dialerItem.getRightIconButton2().setAlpha(0.5f);
                }
            } else {
                dialerItem.setRightIconButton2Enabled(false);
            }
        }

        private void bindNameAndNum(final ListItemCache cache) {
            SearchableContactData contactData = cache.getContact();
            SearchableObjectData model = cache.data;
            String number = cache.phoneNumber;
            String name = SearchableObjectUtils.getName(model);
            int type = cache.numberType;
            // The phone count feeds the phone type icon in dual mode projects.
            int count = getContactPhoneCount(model);
            DialerListItem2LineText nameAndNum = cache.nameAndNumber;
            if (nameAndNum == null) {
                Log.d("HtcDialer", "bindNameAndNum()... nameAndNum is null");
                return ;
            }
            nameAndNum.setPrimaryText(getName(model, name, number, type, contactData));
            // The number is bound only once bind view is allowed to start; until then the second
            // line is kept INVISIBLE, not GONE, so the row height does not change.
            if (bindViewUtils.shouldStartBindView()) {
                setNumber(number,cache,type,nameAndNum);
                nameAndNum.setSecondaryTextVisibility(View.VISIBLE);
            } else {
                nameAndNum.setSecondaryTextVisibility(View.INVISIBLE);
            }

            if (DualModeUtil.isDualModeProject()) {
                // In dual mode the phone type icon, chosen from phone count, slot type and car
                // mode, goes before the number.
                final Drawable phoneTypeIconDrawable = getPhoneTypeIcon(count, cache.slotType, isActuallyInCarMode());
                nameAndNum.getSecondaryTextView().setCompoundDrawablesRelativeWithIntrinsicBounds(
                        phoneTypeIconDrawable, null, null, null);
            } else {
                if(!isActuallyInCarMode()){
                    int bearerType = SearchableObjectUtils.getCallLogBearerType(model);
                    Drawable iconDrawable = null;
                    if (null != nameAndNum && null != nameAndNum.getSecondaryTextView() && getDialerResources() != null) {
                        // Only bearer type 3 (HD voice) gets an icon; other types pass null, which
                        // clears any icon left from the row's previous use.
                        if(bearerType == 3) {// HDVoice
                            iconDrawable = getDialerResources().getDrawable(R.drawable.hd_voice_indicator_dark_s);
                        }
                    nameAndNum.getSecondaryTextView().setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
                    }
                }
            }

        }

        private CharSequence getNumberMarked(ListItemCache cache) {
            return getNumberMarked(cache.isSimContact, cache.getContact(), cache.phoneNumber, cache.data);
        }

        private void bindDateAndTimeVzWVoLTE(final SearchableObjectData model, final ListItemCache cache) {
            TwoButtonHtcListItem dialerItem = (TwoButtonHtcListItem) cache.dialerItem;
            // Only section 0 shows the time and city id on the third line; other sections hide it.
            if (model.sectionIndex == 0) {
                dialerItem.get3LineText().getThirdText().setVisibility(View.VISIBLE);
                String startTime = getStampPrimaryString(model);
                String cityid = getCityId(model);
                // The city id is appended after two spaces, and an empty string is used when it is
                // null, so "null" never shows.
                String str = startTime + "  ".concat(cityid != null?cityid:"");
                dialerItem.get3LineText().setThirdText(str);
            } else {
                dialerItem.get3LineText().getThirdText().setVisibility(View.GONE);
            }
        }

        private void bindDateAndTime(final SearchableObjectData model, final ListItemCache cache) {
            if (FeatureUtil.support2016VZWVOLTE_UI()) {
                bindDateAndTimeVzWVoLTE(model, cache);
            } else {
                HtcListItem2LineStamp dateAndTime = cache.dateAndTime;
                if(model != null && dateAndTime != null){
                    String stampPrimaryString = getStampPrimaryString(model);
                    String stampSecondaryString = getStampSecondaryString(model);
                    if (TextUtils.isEmpty(stampPrimaryString)){
                        dateAndTime.setPrimaryTextVisibility(View.INVISIBLE);
                    }else{
                        dateAndTime.setPrimaryTextVisibility(View.VISIBLE);
                        dateAndTime.setPrimaryText(stampPrimaryString);
                    }
                    if (TextUtils.isEmpty(stampSecondaryString)){
                        dateAndTime.setSecondaryTextVisibility(View.INVISIBLE);
                    }else{
                        dateAndTime.setSecondaryTextVisibility(View.VISIBLE);
                        dateAndTime.setSecondaryText(stampSecondaryString);
                    }

                    // No date & time in car mode or landscape
                    if (isActuallyInCarMode() || ConfigUtils.isLandscape()) {
                        dateAndTime.setVisibility(View.GONE);
                    } else if ((dateAndTime.getSecondaryTextVisibility() == View.VISIBLE) || (dateAndTime.getPrimaryTextView().getVisibility() == View.VISIBLE))     {
                        dateAndTime.setVisibility(View.VISIBLE);
                    } else
                        dateAndTime.setVisibility(View.GONE);
                }

            }
        }


        public void setNumber(String number, final ListItemCache cache, int type,DialerListItem2LineText nameAndNum){
            // The number is bound at most once per bind: initDialerItem resets the flag, and an
            // empty number or missing view skips binding without setting it.
            if (TextUtils.isEmpty(number) || nameAndNum == null || cache.getIsNumberBinded()) return;
            if (nameAndNum != null && cache != null) {
                CharSequence formatterNumber = getNumberMarked(cache);
                // The flag is set before the type check, so a row hidden for number types 2, 3 or
                // 4 is also marked as bound.
                cache.setIsNumberBinded(true);
                // For number types 2, 3 and 4 the whole name and number view is hidden, not only
                // the number.
                if (2 == type
                        || 3 == type || 4 == type) {
                    nameAndNum.setVisibility(View.GONE);
                }else{
                    if(!TextUtils.isEmpty(formatterNumber)) {
                        nameAndNum.setSecondaryTextVisibility(View.VISIBLE);
                        nameAndNum.setSecondaryText(formatterNumber);
                        Drawable d = null;
                        // The indicator icon follows the call log type of the row's data, adjusted
                        // for car mode.
                        int callType = getCallType(getCallLogType(cache.data), isActuallyInCarMode());
                        d = PhotoUtils.getUtility().getDrawable(callType);
                        nameAndNum.setIndicatorDrawable(d);
                    }
                }
            }
        }

        private void initDialerItem(final ListItemCache cache, SearchableObjectData model, SearchableContactData contactData ) {
            if (model != null && cache != null) {
                cache.data = model;
                // Without contact data the person id is stored as 0.
                cache.setPersonId(contactData == null ? 0 : contactData.id);
                cache.phoneNumber = SearchableObjectUtils.getNumber(model, contactData, mPivot);
                // A row counts as a SIM contact when its contact data is a SIM or sub SIM contact;
                // with no contact data it is false.
                cache.isSimContact = contactData == null ? false: (SearchableContactUtils.isSimContact(contactData) || SearchableContactUtils.isSubSimContact(contactData));
                cache.mPhones = getContactPhones(model);

                // The slot type is read before the number type, which is derived from the number,
                // the slot type and the presentation.
                cache.slotType = getCallLogPrefixPhoneType(model, true);
                cache.numberType = getNumberType(cache.phoneNumber, cache.slotType, SearchableObjectUtils.getNumberPersentation(model));
                cache.setIsNumberBinded(false);

            }
        }

        /**
         * Returns -1 by default; only in dual mode projects does phone type 1 map to -4 and 10 map
         * to -5.
         */
        private int getIccPhotoIdByPhoneType(int phoneType) {
            int sim_photoId = -1;
            //Update sim photo id if it is dual mode
            if (DualModeUtil.isDualModeProject()) {
                if (phoneType == 1) {
                    sim_photoId = -4;
                } else if (phoneType == 10) {
                    sim_photoId = -5;
                }
            }
            return sim_photoId;
        }

        public void setPhoto(SearchableObjectData model, final ListItemCache cache){
            int type = 0;
            long photoId;
            SearchableContactData contactData = cache.getContact();
            boolean isEmergencyNumber = false;
            // Number type 6 marks an emergency number here.
            if (cache.numberType == 6) {
                isEmergencyNumber = true;
            }
            boolean addContact = false;
            // A row without contact data is treated as an add contact row.
            if (null == contactData) {
                addContact = true;
            }
            final QuickContactBadge badge = cache.photo.getBadge();
            // The overlay is cleared because rows are reused and may still hold one from an
            // earlier bind.
            badge.setOverlay(null);
            if (!addContact) {
                if (!isActuallyInCarMode()) {
                    badge.setOnClickListener(badge);
                    badge.assignContactUri(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactData.id));
                    badge.setTag(null);
                    badge.setBackground(null);
                }
                // TouchPal contacts are those with ids at or below -5000; their badge opens a
                // TouchPal contact card URI built from the name and the non-empty numbers.
                if (FeatureUtil.isSupportTouchPal() && contactData.id <= -5000L) {
                    type = 30;
                    photoId = -26;
                    contactData.photoId = photoId;
                    String[] phoneNumbers = null;
                    if (contactData.phones != null) {
                        phoneNumbers = new String[contactData.phones.length];
                        // i advances only for non-empty numbers, so slots left at the end of the
                        // array stay null.
                        int i = 0;
                        for (SearchablePhone searchPhones : contactData.phones){
                            if(searchPhones != null && !TextUtils.isEmpty(searchPhones.number)){
                                phoneNumbers[i] = searchPhones.number;
                                i++;
                            }
                        }
                    }
                    if (!isActuallyInCarMode()) {
                        Uri uri = TouchPalUtils.createTouchPalContactCardUri(contactData.name, phoneNumbers);
                        // A null URI leaves the contacts URI assigned above in place.
                        if (uri != null)
                            badge.assignContactUri(uri);
                    }
                } else if (SearchableContactUtils.isSimContact(contactData)) {
                    type = 1;
                    photoId = getIccPhotoIdByPhoneType(1);
                } else if (SearchableContactUtils.isSubSimContact(contactData)) {
                    type = 10;
                    photoId = getIccPhotoIdByPhoneType(10);
                }
                else if(!bindViewUtils.shouldStartBindPhoto()){
                    photoId = 0;
                } else {
                    photoId = contactData.photoId;
                }
                if (null != getDialerResources() && getDialerResources().getString(R.string.viewContactDesription) != null) {
                    badge.setContentDescription(getDialerResources().getString(R.string.viewContactDesription));
                }
            } else {
                // Emergency numbers and car mode skip the add contact badge; the badge then opens
                // a temporary contact built from the number, outside car mode.
                if (!isEmergencyNumber && !isActuallyInCarMode()) {
                    badge.setOnClickListener(mContactBadgeAddContactListener);

                    // The number is put on the badge tag for the add contact listener; if the tag
                    // is null, the listener uses the typed digits.
                    badge.setTag(cache.phoneNumber);
                    type = 14;
                    photoId = -11;
                    if (model != null) {
                        if( FeatureUtil.isSupportTouchPal()){
                            SearchableCallLog callLogItem = SearchableObjectUtils.getCallLog(model);
                            if(callLogItem != null){
                                type = getContactPhotoTypeForTouchPal(type, callLogItem.numberLabel);
                                photoId = getContactPhotoIdForTouchPal(photoId, callLogItem.numberLabel);
                            }
                        }
                    }
                    // The add contact badge gets an oval background in the theme color; the other
                    // branches set the background to null so reused rows lose it.
                    ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
                    mDrawable.getPaint().setColor(ResourceUtils.getThemeColor());
                    badge.setBackground(mDrawable);
                } else {
                    if (!isActuallyInCarMode()) {
                        badge.setOnClickListener(badge);
                        Uri contactUri = JsonCreator.createTemporaryContactUri(cache.phoneNumber);
                        badge.assignContactUri(contactUri);
                        badge.setBackground(null);
                    }
                    photoId = 0;
                }

                if (null != getDialerResources()) {
                    String contentDesc = isEmergencyNumber ?
                        getDialerResources().getString(R.string.viewContactDesription) :
                        getDialerResources().getString(R.string.addContact_description);
                    if (!TextUtils.isEmpty(contentDesc)) {
                        badge.setContentDescription(contentDesc);
                    }
                }
            }
            if (ContactPhotoManagerUtils.isApplyPhotoManager() && mContactPhotoManager != null) {
                if (FeatureUtil.isSupportAlphabetOnContactAvatar()) {
                    String displayName    = (contactData==null)?null:contactData.name;
                    long   deviceId    = (contactData==null)?0:contactData.id;

                    // With letter avatars enabled, a named contact without a photo gets a circular
                    // letter tile instead of a loaded photo.
                    if (!TextUtils.isEmpty(displayName) && !hasPhoto(deviceId)) {
                        LetterTileDrawable lettereTileDrawable = new LetterTileDrawable(getContext().getResources());
                        lettereTileDrawable.setLetterAndColorFromContactDetails(displayName, displayName);
                        lettereTileDrawable.setIsCircular(true);

                        cache.photo.getBadge().setImageDrawable(lettereTileDrawable);
                        cache.photo.setBackground(null);

                        cache.setPhotoIdBinded(photoId);
                    } else {
                        mContactPhotoManager.LoadPhoto(cache.photo.getBadge(),photoId);
                        cache.photo.setBackground(null);

                        cache.setPhotoIdBinded(photoId);
                    }
                } else {
                    // Without letter avatars, the photo is loaded again only when the photo id
                    // differs from the one already bound to this row.
                    if (cache.getPhotoIdBinded() != photoId){
                        mContactPhotoManager.LoadPhoto(cache.photo.getBadge(),photoId);
                        cache.photo.setBackground(null);

                        cache.setPhotoIdBinded(photoId);
                    }
                }
            } else {
                // Type 0 means a plain contact or an add contact row; SIM, sub SIM, TouchPal and
                // add contact badges set a non-zero type and are drawn CENTER_INSIDE.
                if (type == 0) {
                    // While photo binding is not allowed to start, a contact row is drawn as an
                    // add contact image.
                    if(!bindViewUtils.shouldStartBindPhoto() && !addContact){
                        addContact = true;
                    }
                    cache.photo.getBadge().setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (addContact) {
                        updateImage(cache, null, type);
                    } else {
                        updateImageView(cache.photo.getBadge(), cache, contactData.photoId);
                    }
                } else {
                    cache.photo.getBadge().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    updateImage(cache, null, type);
                }
            }
            getCallType(getCallLogType(model), isActuallyInCarMode());
        }
    }

}
