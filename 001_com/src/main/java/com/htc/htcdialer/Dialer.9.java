package com.htc.htcdialer;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.assist.IDialerListAdapter;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.util.CMCCEnhanceFeature;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.ContactsUtils;
import com.htc.htcdialer.util.DialUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HtcCdmaModifierWrapper;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.SearchableContactUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.service.dialer.ContactData;
import com.htc.service.dialer.IDialerService;
import java.lang.reflect.Method;

public class Dialer extends BaseSmartSearchList implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, View.OnKeyListener, TextWatcher, EventDispatcher.Listener, IMethodInvokeListener,
        DialerService.wfcStateListener, PopupMenuUtils.PopUpMenuMethod {

    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    public static int mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_1;
    private static int moCountFromDialer = 0;
    private static int moCountNoBySearch = 0;
    private ExtraInfoForSelectedPhoneIntent mExtraInfoForSelectedPhoneIntent;

    public static int mPhoneType;
    private Bundle mIntentExtra;
    private AccumulatorText mDigits;
    public Handler mHandler;
    private String mCalendarEventUri;
    private boolean mFromCallButton;

    void placeCall(String number, boolean isVideo) {
        if (TextUtils.isEmpty(number)) {
            number = getSelectedPhoneNumber();
        } else {
            // Dialing a lone "1" goes to voicemail on N11 builds
            if (number != null && number.compareTo("1") == 0 &&
                HtcFeatureList.FEATURE_N11) {
                if (DEBUG) Log.d("HtcDialer","placeCall, user dial 1, ==> callVoicemail");
                callVoicemail();
                return;
            }
        }

        if (FeatureUtil.VERIZON_WPHONE_CONFIG()) {
            if (mPhoneType == 1 && checkMMIcode(number)) {
                return;
            }
        }

        if ((number != null) && TextUtils.isGraphic(number)) {
            if (1 == mDigitsMode) {
                final IDialerListAdapter listAdapter = (IDialerListAdapter)getListAdapter();
                // The shortcut applies only when the first contact item is the last row of the
                // list, i.e. the search narrowed to exactly one contact entry. Its number must
                // equal the typed number once dashes are ignored, so the call carries that
                // contact's identity extras.
                if (listAdapter != null && (getFirstContactObjectPosition() + 1) == listAdapter.getCount()) {
                    SearchableObjectData contactObj = (SearchableObjectData)listAdapter.getItem(getFirstContactObjectPosition());
                    if (contactObj != null) {
                        String num = listAdapter.getNumber(contactObj);
                        if (TextUtils.equals(removeChar(number, '-'), removeChar(num, '-'))) {
                            Intent retIntent = listAdapter.getMatchedPhoneIntent(contactObj);
                            final long personId = SearchableObjectUtils.getContactId(contactObj);
                            // A non-positive contact id or a missing matched intent falls through
                            // to the generic tel: intent built below, so the call still goes out
                            // without the contact extras.
                            if (0 < personId && retIntent != null) {
                                final String name = SearchableObjectUtils.getName(contactObj);
                                final boolean hasPhoto = (0 < SearchableObjectUtils.getPhotoId(contactObj));
                                retIntent.putExtra("personId", String.valueOf(personId));
                                if (!TextUtils.isEmpty(name)) {
                                    retIntent.putExtra("name", name);
                                }
                                if (hasPhoto) {
                                    retIntent.putExtra("hasPhoto", hasPhoto);
                                }

                                String strNumber = listAdapter.getNumber(contactObj);
                                int phoneType = listAdapter.getPhoneType(contactObj);

                                retIntent.putExtra("number", strNumber);
                                retIntent.putExtra("numberType", phoneType);
                                retIntent.putExtra("fromDialer", true);
                                if (!DualModeUtil.SHOW_PHONE_NUM_ON_DIAL_PAD_OR_DIALOG) {
                                    retIntent.putExtra("home_dialing", false);
                                }
                                if (VoLteUtils.supportVoLteVideo() && isVideo) {
                                    VoLteUtils.putVideoCallExtra(retIntent);
                                }

                                callDirectly(retIntent);
                                // Every path that places a call queues message 5 one second later.
                                // This happens after callDirectly, even when fireCallDirectly
                                // returned early with a no-signal dialog.
                                mHandler.sendEmptyMessageDelayed(5, 1000L);
                                cancelEditMode();
                                return;
                            }
                        }
                    }
                }
            }

            if (number != null) {
                if(!ConfigUtils.isHardKeyboardHidden()) {
                    // With a hard keyboard open the typed text may contain letters, so it is
                    // converted to 12-key digits before it goes into the tel: URI and the lookups
                    // below.
                    number = mappedTo12KeyNumber(number);
                }
                Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri
                        .fromParts("tel", number, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (2 == mDigitsMode) { // From select phone number list
                    String sId = mExtraInfoForSelectedPhoneIntent.sId;
                    // Integer.parseInt throws on a non-numeric sId. The isEmpty check only guards
                    // the empty case, so sId is expected to be empty or a decimal id.
                    if (!TextUtils.isEmpty(sId) && 0 < Integer.parseInt(sId)) {
                        intent.putExtra("personId", sId);
                        if (mExtraInfoForSelectedPhoneIntent.bHasPhoto) {
                            intent.putExtra("hasPhoto", true);
                        }
                        if (!TextUtils.isEmpty(mExtraInfoForSelectedPhoneIntent.sName)) {
                            intent.putExtra("name", mExtraInfoForSelectedPhoneIntent.sName);
                        }
                    }
                }

                if (!TextUtils.isEmpty(number)) {
                    SearchableContactData contactObj = null;
                    // The contact lookup uses the local DialerService cache unless a remote dialer
                    // service exists. In that case a failed or absent service just leaves
                    // contactObj null, and the call proceeds without contact extras.
                    if(!FeatureUtil.isRemoteServiceExist()) {
                        ContactData contact = DialerService.getContactByNum(number);
                        if (contact != null) {
                            contactObj = DialerService.getContactById(contact.getContactId());
                        }
                    } else {
                        DialerApp app = DialerApp.getInstance();
                        IDialerService service = null;
                        if (app != null) {
                            service = app.getDialerService();
                        }

                        if (service != null) {
                            try {
                                // Request code 107 asks the service cache for the entry keyed by
                                // this number. The result bundle is read back with the number as
                                // key.
                                Bundle results = service.accessCache(
                                        107,
                                        number);
                                if (results != null) {
                                    contactObj = (SearchableContactData) results
                                            .getSerializable(number);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (contactObj != null) {
                        intent.putExtra("personId", String.valueOf(contactObj.id));
                        intent.putExtra("name", contactObj.name);
                        intent.putExtra("hasPhoto", (0 < contactObj.photoId));
                    }

                    intent.putExtra("number", number);

                    //Get phone type
                    IDialerListAdapter listAdapter = (IDialerListAdapter) getListAdapter();
                    if (listAdapter != null) {
                        // The phone type comes from the first contact item in the list, not from a
                        // match against the dialed number.
                        SearchableObjectData obj = (SearchableObjectData)listAdapter.getItem(getFirstContactObjectPosition());
                        if (obj != null) {
                            int phoneType = listAdapter.getPhoneType(obj);
                            intent.putExtra("numberType", phoneType);
                        }
                    }
                }

                intent.putExtra("fromDialer", true);
                if (!DualModeUtil.SHOW_PHONE_NUM_ON_DIAL_PAD_OR_DIALOG) {
                    intent.putExtra("home_dialing", false);
                }
                if (VoLteUtils.supportVoLteVideo() && isVideo) {
                    VoLteUtils.putVideoCallExtra(intent);
                }

                callDirectly(intent);
                mHandler.sendEmptyMessageDelayed(5, 1000L);
                cancelEditMode();
            }

        } else {
            // A null or non-graphic (blank or whitespace-only) number means nothing usable was
            // typed, so the last dialed number is called instead.
            placeLastDial();
        }
    }

    // helper method to remove all character defined in char_to_be_removed
    public static String removeChar(String inputString, char char_to_be_removed) {
        if (!TextUtils.isEmpty(inputString)) {
            StringBuffer resultStringBuffer = new StringBuffer(inputString.length());
            resultStringBuffer.setLength(inputString.length());
            int current = 0;
            // Copies every character except the removed one into the front of a buffer pre-sized
            // to the input length. The unused tail stays as '\0' characters, which trim() then
            // strips because they are below space. Example: "555-1234" with '-' fills seven slots,
            // leaves one '\0', and returns "5551234".
            char[] arr$ = inputString.toCharArray();
            for (char currentChar : arr$) {
                if (currentChar != char_to_be_removed) {
                    resultStringBuffer.setCharAt(current++, currentChar);
                }
            }
            // trim() also drops real leading and trailing whitespace, so the result can be shorter
            // than the input even when the removed char never occurs. Empty or null input is
            // returned unchanged.
            inputString = resultStringBuffer.toString().trim();
        }
        return inputString;
    }

    private void placeLastDial() {
        IDialerListAdapter listAdapter = (IDialerListAdapter)getListAdapter();
        if (listAdapter == null){
            Log.w("HtcDialer", "Invalid State - mDigitsMode=MODE_DEFAULT_HINT");
        } else {
            Intent i = listAdapter.getLastDialIntent();
            if (i != null) {
                i.putExtra("fromDialer", true);
                i.putExtra("home_dialing", false);
                String nString = i.getStringExtra("number");
                // handlingDialNumber decides whether the redial goes ahead. When it returns false,
                // nothing is dialed here.
                if (handlingDialNumber(nString)) {
                    callDirectly(i);
                }
            } else {
                String number = listAdapter.getLastDialNumber();
                if (!TextUtils.isEmpty(number)) {
                    if (handlingDialNumber(number))
                        placeCall(number);
                }
            }
        }
    }

    void placeCall() {
        placeCall(false);
    }

    void placeCall(boolean isVideo) {
        // Mode 0 is the default hint, mode 1 typed digits, and any other mode dials the list's
        // selected row. Mode 2 is the selected-phone-number list, whose contact extras are added
        // in placeCall(String, boolean).
        if (0 == mDigitsMode) {
            if (getListAdapter() == null) {
                Log.e("HtcDialer", "Invalid State - mDigitsMode=MODE_DEFAULT_HINT");
            }
            else {
                // World phones call the first contact item; others redial the last number
                if (HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
                    int firstItemPos = getFirstContactObjectPosition();
                    placeCall(firstItemPos);
                } else {
                    placeLastDial();
                }
            }
        } else if (1 == mDigitsMode) {
            String str = null;
            if (mDigits != null)
                str = mDigits.getText().toString();
            // The video availability query is sent only for international-format numbers on the
            // AT&T or T-Mobile US SKUs. The call is placed right after, either way.
            if (VoLteUtils.supportVoLteVideo()
                    && (DialerWrapCustomizationManager.isATTSku()
                    || DialerWrapCustomizationManager.isTmousSku())
                    && isVideo && null != str && str.startsWith("+")) {
                queryVideoAvailability(str);
            }
            placeCall(str, isVideo);
        } else {
            placeCall(getListView().getSelectedItemPosition());
        }
    }

    private boolean checkMMIcode(String sNumber) {
        if (null==sNumber) return false;

        boolean ret = false;

        // These exact codes are refused with an informational dialog, and returning true stops
        // placeCall from dialing them. Only full-string matches count, so a code with extra digits
        // is dialed normally.
        if  ((sNumber.equals("##21#")) || (sNumber.equals("##67#")) ||
            (sNumber.equals("##61#")) || (sNumber.equals("##62#")) ||
            (sNumber.equals("##002#")) || (sNumber.equals("##004#"))  ) {
            Resources r = getBaseContext().getResources();
            {
                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this.getActivity());
                builder.setIsAutoMotive(isActuallyInCarMode());
                builder.setTitle(r.getString(R.string.Dialer));
                builder.setMessage(r.getString(R.string.htc_invalid_mmi_code));
                builder.setInverseBackgroundForced(true);
                builder.setPositiveButton(r.getString(R.string.okButtonText), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                    }
                });
                Dialog dlg = builder.create();
                dlg.show();
                mHandler.sendEmptyMessageDelayed(5, 1000L);
            }
            ret = true;
        }
        return ret;
    }

    private void callDirectly(Intent intent) {
        if (DEBUG) {
            Log.i("HtcDialer", "callDirectly start");
        }

        // moCountNoBySearch counts consecutive calls made without a clicked search item. Any call
        // that came from search resets it to zero. Both counters are static, so they survive
        // across instances.
        moCountFromDialer++;
        if (TextUtils.isEmpty(mListSearchModule.getClicked())) {
            moCountNoBySearch++;
        } else {
            moCountNoBySearch = 0;
        }

        fireCallDirectly(intent);

        if(DEBUG){
            Log.i("HtcDialer", "callDirectly end");
        }
    }

    private String parseOriginalNumber(Intent callIntent){
        String orig = callIntent.getData().toString();
        int startIndex = 0;
        int endIndex = "tel".length();
        // This assumes the data URI starts with the scheme, e.g. "tel:5551234" gives "5551234".
        // getData() must be non-null and at least three characters long, or this throws.
        if(orig.subSequence(startIndex, endIndex).equals("tel")){
            orig = orig.substring("tel".length()+1);
        }
        else{
            orig = callIntent.getExtras().getString("number");
        }
        return orig;
    }

    private boolean mLowSignal =false;
    private boolean mWFCLowSignal =false;
    private boolean mHideNumber;

    private void fireCallDirectly(Intent intent) {
        if (FeatureUtil.enableTmoWifiIms()) {
            String dialString = PhoneNumberUtils.getNumberFromIntent(intent, mContext);
            boolean isEmergencyCall = PhoneNumberUtils.isEmergencyNumber(dialString);
            // Emergency numbers always bypass the low-signal block. On dual-mode devices the block
            // applies only when the preferred slot is the default data phone.
            if (!isEmergencyCall && mLowSignal) {
                if (!DualModeUtil.isDualModeProject()) {
                    Log.d("HtcDialer", "IMS show Error Dialog");
                    showErrorDialog(R.string.dialog_no_signal_msg);
                    return;
                } else {
                    if (DualModeUtil.isDualModeProject()
                            && getDefaultDataPhoneId()
                            == mPreferredSlot) {
                        Log.d("HtcDialer", "IMS show Error Dialog");
                        showErrorDialog(R.string.dialog_no_signal_msg);
                        return;
                    }
                }
            }
        } else if (FeatureUtil.enableQCTWifiIms()) {
            String dialString = PhoneNumberUtils.getNumberFromIntent(intent, mContext);
            boolean isEmergencyCall = PhoneNumberUtils.isEmergencyNumber(dialString);
            if (!isEmergencyCall && mWFCLowSignal) {
                if (!DualModeUtil.isDualModeProject()) {
                    Log.d("HtcDialer", "WFC show Error Dialog");
                    showWFCErrorDialog(R.string.dialog_no_signal_msg);
                    return;
                } else {
                    if (DualModeUtil.isDualModeProject()
                            && getDefaultDataPhoneId()
                            == mPreferredSlot) {
                        Log.d("HtcDialer", "WFC show Error Dialog");
                        showWFCErrorDialog(R.string.dialog_no_signal_msg);
                        return;
                    }
                }
            }
        }

        if (mFromCallButton && CMCCEnhanceFeature.isSupportCMCCRemovePrefix()) {
            intent.putExtra(CMCCEnhanceFeature.FROM_CALL_BUTTON, true);
        }

        // The calendar event URI, when set, rides along so the call can be tied back to the event
        // that started it.
        if (false == TextUtils.isEmpty(mCalendarEventUri)) {
            intent.putExtra("com.htc.calendar.event_uri", mCalendarEventUri);

            Log.d("HtcDialer", "fireCallDirectly(): CALENDAR_EVENT mCalendarEventUri = " + mCalendarEventUri);
        }

        // CLIR is requested for this one call only, and hide-number is switched off right after.
        // The next call shows the number again unless the user re-enables it.
        if (mHideNumber) {
            intent.putExtra("clir", 1);
            setHideNumberEnabled(false);
        }

        // In airplane mode on dual-mode devices the call is routed by slot from the default data
        // phone. Otherwise it uses the subscription id of the preferred slot.
        boolean isDualAirplaneMode = Settings.Global.getInt(
                mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

        if (DualModeUtil.isDualModeProject() && isDualAirplaneMode) {
            int slotId = getDefaultDataPhoneId();
            Log.d("HtcDialer", "fireCallDirectly() in airplane mode, slotId:" + slotId);
            intent.putExtra("slot", slotId);
        } else {
            int subId = getSubId();
            Log.d("HtcDialer", "fireCallDirectly() mPreferredSlot=" + mPreferredSlot + " subId:" + subId);
            intent.putExtra("subscription", subId);
        }

        // Only the speaker and rotate flags are forwarded. Clearing afterwards means they apply to
        // a single call.
        if (!mIntentExtra.isEmpty()) {
            copyIntentBooleanExtras(
                    "speaker_on", intent, mIntentExtra);
            copyIntentBooleanExtras(
                    "auto_rotate", intent, mIntentExtra);
            mIntentExtra.clear();
        }

        boolean success = DialUtils.callDirectly(intent);
        if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
            if (success) {
                Log.d("HtcDialer", "[ATS][com.htc.htcdialer][press_call][successful]");
            }
        }
    }

    private int getSubId() {
        // Integer.MAX_VALUE is returned when reflection fails, when the preferred slot is neither
        // card, or when no subscription exists for the slot.
        int subId = Integer.MAX_VALUE;
        try {
            final Class<?> c = Class.forName("android.telephony.SubscriptionManager");
            Method declaredMethod = c.getDeclaredMethod("getSubId", new Class[] {int.class});
            int[] subId1 = null;
            if (DualModeUtil.SLOT_TYPE_CARD_1 == mPreferredSlot) {
                // Slot index 0 is card 1 and 1 is card 2. Only the first subscription id of the
                // slot is used.
                subId1 = (int[]) declaredMethod.invoke(null, new Object[] {0});
            } else if (DualModeUtil.SLOT_TYPE_CARD_2 == mPreferredSlot) {
                subId1 = (int[]) declaredMethod.invoke(null, new Object[] {1});
            }
            if (subId1 != null && subId1.length > 0) {
                subId = subId1[0];
            }
        } catch (Exception e) {
            Log.e("HtcDialer", "getSubId", e);
        }

        return subId;
    }

    private int getDefaultDataPhoneId() {
        // Integer.MAX_VALUE on failure never equals a valid preferred slot, so the no-signal
        // dialogs above are skipped when this lookup fails.
        int subId = Integer.MAX_VALUE;
        try {
            Object object = mContext.getSystemService("telephony_subscription_service");
            final Class<?> c = Class.forName("android.telephony.SubscriptionManager");
            Method declaredMethod = c.getDeclaredMethod("getDefaultDataPhoneId", new Class[] {});
            subId = (Integer) declaredMethod.invoke(object, new Object[] {});
        } catch (Exception e) {
            Log.e("HtcDialer", "getDefaultDataPhoneId", e);
        }

        return subId;
    }

    private void viewTutorial() {
        if (!isActuallyInCarMode()) {
            showDialog(2);
            cancelEditMode();
        }
    }

    void viewCallHistoy() {
        // In car UI mode with navigation not showable, the people picker opens only when the first
        // item belongs to section 0. Otherwise the normal call log opens.
        if ((DialerApp.sIsNaviShowable == 0) && (ConfigUtils.isCarTypeUiMode())
                && null!=getListAdapter() && null != getListAdapter().getItem(getFirstContactObjectPosition())
                && ((SearchableObjectData) getListAdapter().getItem(getFirstContactObjectPosition())).sectionIndex == 0) {
            log("viewCallHistoy(): sectionIndex of Item[0] is " +
                    String.valueOf(((SearchableObjectData)getListAdapter().getItem(getFirstContactObjectPosition())).sectionIndex));
            Intent intent = new Intent();
            intent.setClassName(DialerUtils.obtainHtcDialerPackageName(getActivity()), "com.htc.htcdialer.carhome.MakecallSelectPeopleActivity");
            intent.putExtra("display_mode", 1L);
            DialerUtils.safeStartActivity(this, intent);
        }
        else {
            if (FeatureUtil.isChinaSense()) {
                Intent callHistoryIntent = new Intent();
                callHistoryIntent.setClassName("com.htc.contacts", "com.htc.contacts.CallLogTabActivity");
                DialerUtils.safeStartActivity(this, callHistoryIntent);
            } else {
                // Open the call log
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(CallLog.Calls.CONTENT_URI);
                DialerUtils.safeStartActivity(this, intent);
            }
        }
        cancelEditMode();
    }

    void viewContactList() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        DialerUtils.safeStartActivity(this, intent);

        cancelEditMode();
    }

    void viewContactCard(int selectedItem)
    {
        viewContactCard(selectedItem, null);
    }

    void viewContactCard(int selectedItem, String tab)
    {
        ListAdapter adapter = getListAdapter();
        SearchableObjectData obj = (SearchableObjectData) adapter.getItem(selectedItem);
        viewContactCard(obj, tab);
    }

    void viewContactCard(SearchableObjectData obj, String tab) {
        if (obj == null) {
            return;
        }

        IDialerListAdapter la = (IDialerListAdapter) getListAdapter();

        SearchableContactData contactData = SearchableObjectUtils.getContact(obj);
        String num = la.getNumber(obj);
        boolean isSpecialType = DialerUtils.isSpecialType(num, SearchableObjectUtils.getNumberPersentation(obj), getVoiceMailNumber());
        boolean isN11;
        if (!HtcFeatureList.FEATURE_N11) {
            isN11 = false;
        } else {
            isN11 = HtcCdmaModifierWrapper.isN11Number(num);
        }

        // TouchPal entries are recognised by contact ids of -5000 or below, and they open a
        // TouchPal card instead of a contacts card.
        if (FeatureUtil.isSupportTouchPal()
                && contactData != null && contactData.id <= -5000) {
            viewTouchPalContactCard(contactData);
        } else if (contactData != null && !isSpecialType && !isN11) {
            if (contactData != null) {
                if (SearchableContactUtils.isSimContact(contactData) || SearchableContactUtils.isSubSimContact(contactData)) {
                    boolean isSIMcontact = true;
                    viewContactCard(contactData.id, isSIMcontact , tab);
                } else{
                    boolean isSIMcontact = false;
                    viewContactCard(contactData.id, isSIMcontact, tab);
                }
            }
        } else {
            viewUnknownContactCard(num);
        }

        cancelEditMode();
    }

    private void viewContactCard(final long personId, final boolean isSIMcontact) {
        viewContactCard(personId, isSIMcontact, null);
    }

    private void viewContactCard(final long personId, final boolean isSIMcontact, final String tab) {
        // Building the lookup URI queries the content resolver, so it runs on a worker thread.
        // Activities are then started from that thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (FeatureUtil.isTablet()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName("com.htc.contacts", "com.htc.contacts.MultipleActivitiesMain");
                    intent.putExtra("mBackAllPeople", false);
                    if(0 < personId) {
                        Uri uriLookup = ContactsContract.Contacts.getLookupUri(mAppContext.getContentResolver(),
                                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId));
                        // SIM contacts get an account_type query appended so the contacts app
                        // opens them as SIM entries. When personId is not positive, no data is set
                        // at all.
                        if(isSIMcontact)
                            uriLookup = Uri.parse(uriLookup + "?account_type=com.htc.contacts.sim");
                        intent.setData(uriLookup);
                    }

                    DialerUtils.safeStartActivity(Dialer.this, intent);
                } else {
                    Intent contactCardIntent = generateViewContactIntent(personId, isSIMcontact, tab);
                    if (contactCardIntent != null) {
                        try {
                            contactCardIntent.putExtra("mBackAllPeople", false);
                            DialerUtils.safeStartActivity(Dialer.this, contactCardIntent);
                        } catch (Exception e) {
                            if(DEBUG) Log.w("HtcDialer", "viewContactCard Exception", e);
                        }
                    }
                }
            }
        };
        thread.start();
    }

    private void viewUnknownContactCard(String number) {
        Intent intent = ContactsUtils.getViewUnknownCardIntent(number);
        if (null != intent) {
            intent.putExtra("mBackAllPeople", false);
        }
        // The intent may be null here. safeStartActivity receives it unchanged.
        DialerUtils.safeStartActivity(this, intent);
    }
}
