package com.htc.contacts.fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.DirectCallThread;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.IpDialUtils;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib2.opensense.social.SocialManager;

/**
 * Detail list of one contact: builds the setting entries and handles taps and long-press menus on
 * rows. Row behaviour is chosen by ViewEntry.kind, so the numbers used here must match those set
 * when the entries are built.
 */
public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment implements
        ContactsUtils.DeleteListener, SocialManager.SocialManagerConnection {
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    private ContactDetailLayerCarouselFragment mParent;


    /**
     * Builds the notification-light row. The stored string is looked up in the customized LED
     * color table; its index picks the label. Index 0, any index above 8, a string not in the
     * table, or an empty string all show "off".
     */
    private ViewEntry newLEDLightEntry(String ledlightStr, Uri uri) {
        ViewEntry entry = new ViewEntry();
        if (!TextUtils.isEmpty(ledlightStr)) {
            // index into the customized LED color table; 0 means off
            int chosenColor = 0;
            String[] ledColorCode = FeatureUtil.getCustomizedLEDColorTable();
            for (int i = 0; i < ledColorCode.length; ++i) {
                if (ledColorCode[i].equals(ledlightStr)) {
                    chosenColor = i;
                    break;
                }
            }

            // Indices 1 to 8 must follow the order of the customized color table; if the table is
            // reordered, these labels must be reordered with it.
            switch (chosenColor) {
            case 1:
                entry.text2 = getString(R.string.htc_editing_highlight_blue);
                break;
            case 2:
                entry.text2 = getString(R.string.htc_editing_highlight_bluegreen);
                break;
            case 3:
                entry.text2 = getString(R.string.htc_editing_highlight_green);
                break;
            case 4:
                entry.text2 = getString(R.string.htc_editing_highlight_pink);
                break;
            case 5:
                entry.text2 = getString(R.string.htc_editing_highlight_purple);
                break;
            case 6:
                entry.text2 = getString(R.string.htc_editing_highlight_orange);
                break;
            case 7:
                entry.text2 = getString(R.string.htc_editing_highlight_red);
                break;
            case 8:
                entry.text2 = getString(R.string.htc_editing_highlight_yellow);
                break;
            default:
                entry.text2 = getString(R.string.st_off);
                break;
            }
        } else {
            entry.text2 = getString(R.string.st_off);
        }

        entry.text1 = getString(R.string.notification_flash);
        entry.uri = uri;
        entry.leftIconId = -1;
        entry.enabled = true;
        // Kind 44 makes a tap on this row open the LED picker in onListItemClick.
        entry.kind = 44;
        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;

        return entry;
    }

    private ViewEntry newSendToVoiceMailEntry(boolean isEnable, Uri uri) {
        ViewEntry entry = new ViewEntry();
        entry.text1 = this
                .getString(com.htc.contactssub.R.string.htc_menu_add_to_blacklist);
        entry.text2 = isEnable ? getString(R.string.st_on) : getString(R.string.st_off);
        entry.uri = uri;
        entry.leftIconId = -1;
        entry.rightIconId = -1;
        entry.enabled = true;
        // Kind 21 makes a tap open dialog 4096 in onListItemClick.
        entry.kind = 21;
        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;

        return entry;
    }

    // entry toggling the private contact setting
    private ViewEntry newAddPrivateEntry(boolean isEnable, Uri uri) {
        ViewEntry entry = new ViewEntry();
        entry.text1 = this.getString(com.htc.contactssub.R.string.menu_add_private_contact);
        entry.text2 = isEnable ? getString(R.string.st_on) : getString(R.string.st_off);
        entry.uri = uri;
        entry.leftIconId = -1;
        entry.rightIconId = -1;
        entry.enabled = true;
        // Kind 47 makes a tap open dialog 4352 in onListItemClick.
        entry.kind = 47;
        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;

        return entry;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        HtcContactInfo contactInfo = (HtcContactInfo) getContactInfo();
        if (null != contactInfo) {
            AdapterView.AdapterContextMenuInfo info;
            try {
                // Rows outside an adapter view may bring another menuInfo type; then no menu is
                // built.
                info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            } catch (ClassCastException e) {
                Log.e("HtcViewContactDetailFragment", "bad menuInfo", e);
                return;
            }

            contactInfo = (HtcContactInfo) getContactInfo();
            // List positions include header views, and mSections is indexed without them. For
            // example, with 2 headers, position 2 is entry 0. A negative result means a header was
            // pressed.
            int pos = info.position - getListView().getHeaderViewsCount();
            if (pos >= 0) {
                ViewEntry entry = ViewAdapter.getEntry(mSections, pos);
                if (null != entry) {
                    if (45 == entry.kind) {
                        menu.setHeaderTitle(R.string.htc_listSeparatorCommunication);
                        // Edit is offered only when the contact can be written and the row itself
                        // is editable.
                        if (null != contactInfo && contactInfo.isWritable() && entry.editable) {
                            menu.add(0, 1761, 1761,
                                    R.string.va_edit);
                        }
                        menu.add(0, 1763, 1763,
                                R.string.va_call);
                        menu.add(0, 1764,
                                1764, R.string.va_new_message);
                        // Only a non-primary number can be made the default.
                        if (!entry.isPrimary) {
                            menu.add(0, 1765,
                                    1765, R.string.menu_makeDefaultNumber);
                        }

                        menu.add(0, 1766, 1766,
                                R.string.menu_add_speed_dial);
                        // On dual-SIM devices each SIM gets its own save item, with id 1767 or
                        // 1770. okToSaveSim decides for each SIM separately.
                        if (Constants.isDualSimDevice()) {
                            // SIM1
                            if (okToSaveSim(false)) {
                                // Order 0 sorts the save-to-SIM items ahead of the items whose
                                // order equals their id.
                                menu.add(
                                        0,
                                        1767,
                                        0,
                                        ResourcesUtils.CustomizationString.getString(
                                                R.string.htc_menu_save_to_sim, false));
                            }

                            // SIM2
                            if (okToSaveSim(true)) {
                                menu.add(
                                        0,
                                        1770,
                                        0,
                                        ResourcesUtils.CustomizationString.getString(
                                                R.string.htc_menu_save_to_sim, true));
                            }
                        } else {
                            if (okToSaveSim(false)) {
                                menu.add(
                                        0,
                                        1767,
                                        0,
                                        ResourcesUtils.CustomizationString.getString(
                                                R.string.htc_menu_save_to_sim, false));
                            }
                        }

                        if (FeatureUtil.isIPDialEnable()) {
                            menu.add(0, 1768, 1768,
                                    R.string.htc_ip_dial);
                        }

                        if (FeatureUtil.isAddNumberToCallEnable()) {
                            menu.add(0, 1771,
                                    1771, R.string.menu_add_number_to_call);
                        }

                        menu.add(0, 1772,
                                1772, R.string.htc_menu_copy_number);

                    } else {
                        if (5 == entry.kind) {
                            menu.setHeaderTitle(R.string.htc_listSeparatorCommunication);
                            if (null != contactInfo && contactInfo.isWritable() && entry.editable) {
                                menu.add(0, 1762, 1762,
                                        R.string.va_edit);
                            }

                            if (!entry.isPrimary) {
                                menu.add(0, 1765,
                                        1765, R.string.menu_makeDefaultAddress);
                            }

                            menu.add(0, 1773,
                                    1773, R.string.htc_menu_copy_email);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // only ids in this fragment's range are handled here
        if (null == item || !(1757 <= item.getItemId() && item.getItemId() <= 1857)) {
            if (DEBUG)Log.d("HtcViewContactDetailFragment", "Warning, the context menu id:"
                    + ((null == item) ? 0 : item.getItemId())
                    + "is from other instance, so return!");
            return false;
        }

        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("HtcViewContactDetailFragment", "bad menuInfo", e);
            return false;
        }

        HtcContactInfo contactInfo = (HtcContactInfo) getContactInfo();
        // Same header offset as in onCreateContextMenu; both must agree or the action hits the
        // wrong row.
        int pos = info.position - getListView().getHeaderViewsCount();
        if (pos >= 0) {
            ViewEntry entry = ViewAdapter.getEntry(mSections, pos);
            if (null != entry) {
                if (45 == entry.kind) {
                    String number = entry.text2;
                    // An empty number consumes the selection without any action, so no other
                    // handler acts on it.
                    if (TextUtils.isEmpty(number)) {
                        return true;
                    }

                    switch (item.getItemId()) {
                        case 1761: {
                            // The original type and number let the quick editor find the row being
                            // edited. Result code 502 identifies its reply.
                            String sTargetOriginalType = String.valueOf(entry.typeOfPhoneType);
                            String sTargetOriginalNumber = number;
                            if (DEBUG)Log.d("HtcViewContactDetailFragment", "CONTEXT_MENU_EDIT_PHONE sTargetOriginalType: "+sTargetOriginalType);
                            if (DEBUG)Log.d("HtcViewContactDetailFragment", "CONTEXT_MENU_EDIT_PHONE sTargetOriginalNumber: "+sTargetOriginalNumber);
                            Bundle b = new Bundle();
                            b.putString("Type", sTargetOriginalType);
                            b.putString("Number", sTargetOriginalNumber);
                            if (null != contactInfo) {
                                if (contactInfo.isSimType()) {
                                    b.putBoolean("SimType", true);
                                    b.putBoolean("SecondSimType", contactInfo.isSecondSimType());
                                }
                            }
                            Intent intentQuickEdit = new Intent("com.htc.contacts.ACTION_QUICK_EDIT_PHONE");
                            intentQuickEdit.putExtras(b);
                            startActivityForResult(intentQuickEdit, 502);
                            return true;
                        }
                        case 1763: {
                            if (null != entry.intent) {
                                // The call is started on its own thread, not on the UI thread.
                                Thread callThread = new DirectCallThread(HtcViewContactDetailFragment.this, entry.intent);
                                callThread.start();
                            }
                            return true;
                        }
                        case 1764: {
                            if (number != null) {
                                Intent intent = new Intent(Intent.ACTION_SENDTO,
                                        Uri.fromParts("sms", number, null));
                                startActivity(intent);
                            }
                            return true;
                        }
                        case 1766: {
                            Intent intent = getAddSpeedDialIntent(entry.id, entry.type);
                            startActivity(intent);
                            return true;
                        }
                        case 1765: {
                            long phoneId = entry.id;
                            setPrimaryNumber(phoneId, number);
                            return true;
                        }
                        case 1767:
                        case 1770:{
                            // Ids 1767 and 1770 share this code; only the SIM phone type differs.
                            boolean isSecondSim = item.getItemId() == 1770;
                            String label = null;
                            final String FIND_SPACE = " ";
                            String temp= entry.text1;
                            // The label is the text after the first space of text1. For example,
                            // "Work Mobile" gives "Mobile". No space, or a space as the last
                            // character, leaves label null.
                            int index = temp.indexOf(FIND_SPACE);
                            if((index >= 0) && (index != temp.length() - 1)){
                               label = temp.substring(index+1);//get the label after space.
                            }
                            int phoneType = -1;
                            if(isSecondSim){
                                phoneType = Constants.getSecondSIMPhoneType();
                            }else{
                                phoneType = Constants.getMainSimPhoneType();
                            }
                            int resultCode = saveToSim(number, entry.type, label, phoneType);
                            // The second argument is 1 only when saveToSim returned 1, and 0 for
                            // every other result.
                            showSaveToSIMInformationDialog(resultCode, resultCode == 1 ? 1 : 0, phoneType);
                            return true;
                        }
                        case 1768: {
                            IpDialUtils ipDials = ((BaseMainActivity) getActivity()).getIpDialUtils();
                            if (null != ipDials) {
                                // With no IP prefixes set up yet, the prefix editor opens instead
                                // of the dialer.
                                if (ipDials.getIpDialItemCount() > 0) {
                                    if (number != null) {
                                        ipDials.editNumberWithIpDialPrefix(getActivity(), number);
                                    }
                                } else {
                                    ipDials.launchEditIPDialActivity(getActivity());
                                }
                            }
                            return true;
                        }
                        case 1771: {
                            PhoneUtils.showEditNumberWithDialPrefixDialog(getActivity(), number);
                            return true;
                        }
                        case 1769: {
                            try {
                                HtcContactInfo mContactInfo = (HtcContactInfo) mParent.mInfo;
                                if (null != entry.intent) {
                                    // The extras are attached to a copy, so entry.intent stays
                                    // unchanged for later taps.
                                    Intent backupIntent = (Intent) entry.intent.clone();
                                    PhoneUtils.attachExtra(backupIntent, true, mContactInfo);
                                    boolean success = DialUtils.callDirectly(backupIntent);
                                    // If the direct call fails, the plain dialer opens instead.
                                    if (!success) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                } else {
                                    // In debug builds a missing intent throws. The catch below
                                    // logs it, so the user sees nothing.
                                    if (DEBUG)throw new IllegalArgumentException("makeCall. call intent is null");
                                    Log.w("HtcViewContactDetailFragment", "makeCall");
                                }
                            } catch (Exception e) {
                                Log.e("HtcViewContactDetailActivity", e.toString(), e);
                            }
                            return true;
                        }
                        case 1772: {
                            ContactsUtils.copyToClipboard(mAppContext, getString(R.string.htc_menu_copy_number), number);
                            return true;
                        }
                    }
                } else if (5 == entry.kind) {
                    switch (item.getItemId()) {
                        case 1762: {
                            Bundle b = new Bundle();
                            // The current address lets the quick editor find the row. Result code
                            // 503 identifies its reply.
                            b.putString("Mail", entry.text2);
                            if (null != contactInfo) {
                                if (contactInfo.isSimType()) {
                                    b.putBoolean("SimType", true);
                                    b.putBoolean("SecondSimType", contactInfo.isSecondSimType());
                                }
                            }
                            Intent intentQuickEdit = new Intent("com.htc.contacts.ACTION_QUICK_EDIT_MAIL");
                            intentQuickEdit.putExtras(b);
                            startActivityForResult(intentQuickEdit, 503);
                            return true;
                        }
                        case 1763: {
                            if (null != entry.intent) {
                                startActivity(entry.intent);
                            }
                            return true;
                        }
                        case 1765: {
                            // mark this address as the default one
                            ContentValues values = new ContentValues(1);
                            // IS_SUPER_PRIMARY on the Data row entry.id makes this address the
                            // default for the whole aggregated contact.
                            values.put(android.provider.ContactsContract.Data.IS_SUPER_PRIMARY, 1);
                            getActivity().getContentResolver().update(
                                    ContentUris.withAppendedId(
                                            android.provider.ContactsContract.Data.CONTENT_URI,
                                            entry.id), values, null, null);
                            return true;
                        }
                        case 1773: {
                            ContactsUtils.copyToClipboard(mAppContext,
                                                            getString(R.string.htc_menu_copy_email),
                                                            entry.text2);
                            return true;
                        }
                    }
                }
            }
        }

        // Reached for headers, missing entries, other kinds, and ids not handled for the row's
        // kind.
        return false;
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        HtcContactInfo contactInfo = (HtcContactInfo) getContactInfo();
        int heraderViewCount = l.getHeaderViewsCount();
        int pos = position - heraderViewCount;

        if (pos >= 0) {
            ViewEntry entry = ViewAdapter.getEntry(mSections, pos);
            if (null != entry) {
                Intent intent = entry.intent;
                if (45 == entry.kind) {
                    // show sim choosing dialog when dualsim
                    if (Constants.isDualSimDevice()) {
                        Thread callThread = new DirectCallThread(HtcViewContactDetailFragment.this,
                                intent);
                        callThread.start();
                    } else {
                        // On a single-SIM device, a contact signed in to Skype is called through
                        // Skype only when VoLTE is off.
                        if (null != contactInfo
                                && contactInfo.isSkypeSignIn()
                                && !FeatureUtil.isVoLTEenable()) {
                            Intent intentSkype = entry.intent;
                            addSkypeInfoIntoPhoneIntent(intentSkype, entry.text2);
                            try {
                                startActivity(intentSkype);
                            } catch (ActivityNotFoundException ex) {
                                Log.i("HtcViewContactDetailFragment", "Trying to launch the action intent"
                                        + " but activity handler cannot be found", ex);
                            }
                        } else {
                            Thread callThread = new DirectCallThread(HtcViewContactDetailFragment.this,
                                    intent);
                            callThread.start();
                        }
                    }
                } else {
                    if (17 == entry.kind) {
                        Uri ringtoneUri;
                        if (null != contactInfo && contactInfo.mRingtonePath != null) {
                            // The stored path may point to a ringtone that no longer resolves. The
                            // default ringtone then preselects the picker. Result code 501
                            // identifies its reply.
                            ringtoneUri = Uri.parse(contactInfo.mRingtonePath);
                            Ringtone ringtone = RingtoneManager.getRingtone(mAppContext, ringtoneUri);
                            if (null == ringtone) {
                                ringtoneUri = RingtoneManager
                                        .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                            }
                        } else {
                            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        }
                        Intent intentEdit = getPickRingtoneIntent(ringtoneUri);
                        startActivityForResult(intentEdit, 501);
                    } else if (44 == entry.kind) {
                        if (null != contactInfo) {
                            showPickLEDLightDialog(contactInfo.mLEDLightPath);
                        }
                    }
                    else if (21 == entry.kind) {
                        showCreateDialog(4096);
                    }
                    else if (47 == entry.kind) {
                        showCreateDialog(4352);
                    } else if (40 == entry.kind) {
                        Intent intentSetWidget = getSetWidgetIntent();
                        if (null != intentSetWidget) {
                            startActivity(intentSetWidget);
                        }
                    }
                    else if (7 == entry.kind) {
                        postalAction(entry);
                    } else if (46 == entry.kind) {
                        // For a contact sent to voicemail, a warning dialog is shown instead of
                        // starting the intent directly.
                        if (null != contactInfo && contactInfo.mIsSendToVoiceMail) {
                            showRCSChatWithBlockedDialog(intent);
                        } else {
                            if (intent != null) {
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Log.i("HtcViewContactDetailFragment", "Trying to launch the action intent"
                                            + " but activity handler cannot be found", ex);
                                }
                            } else {
                                if (DEBUG)Log.w("HtcViewContactDetailFragment", "onListItemClick. null intent. pos:" + pos);
                            }
                        }
                    } else {
                        if (intent != null) {
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Log.i("HtcViewContactDetailFragment", "Trying to launch the action intent"
                                        + " but activity handler cannot be found", ex);
                            }
                        } else {
                            if (DEBUG)Log.w("HtcViewContactDetailFragment", "onListItemClick. null intent. pos:" + pos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the labels of the ways to send to this contact: SMS if it has numbers, mail if it
     * has addresses. Returns null when it has neither, or when haveContactMethods is false.
     */
    public CharSequence[] getSendMethodList() {
        CharSequence[] result = null;
        if (haveContactMethods()) {
            HtcContactInfo contactInfo = (HtcContactInfo) getContactInfo();

            if (null != contactInfo) {
                int i = 0;
                // The post-increment hands out slots in order. With both lists filled, phoneOrSMS
                // is 0, email is 1 and i is 2. With only addresses, email is 0 and i is 1. Unused
                // kinds are -1.
                int phoneOrSMS = (contactInfo.mNumberList.size() > 0) ? i++ : -1;
                int email = (contactInfo.mEmailList.size() > 0) ? i++ : -1;

                if (i > 0) {
                    result = new CharSequence[i];
                    if (-1 != phoneOrSMS) {
                        // The SMS label goes in slot 0 because phoneOrSMS, when set, is always the
                        // first slot handed out.
                        result[0] = getString(R.string.send_sms);
                    }

                    if (-1 != email) {
                        result[email] = getString(R.string.va_send_mail);
                    }
                }
            }
        }

        return result;
    }

}
