package com.htc.htcdialer;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.contactslib.util.cProfileUtils;
import com.htc.dialerservicelib.SearchableCallLog;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SimpleContactInfo;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.assist.IDialerListAdapter;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.ContactsUtils;
import com.htc.htcdialer.util.CustomizeUtils;
import com.htc.htcdialer.util.DialUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HtcCdmaModifierWrapper;
import com.htc.htcdialer.util.HtcNonPublicAPIs;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ProjectUtils;
import com.htc.htcdialer.util.SearchableContactUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.widget.ContactDetailPhotoView;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import java.util.ArrayList;

public class Dialer extends BaseSmartSearchList implements
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, View.OnKeyListener,
        TextWatcher, EventDispatcher.Listener, IMethodInvokeListener, DialerService.wfcStateListener,
        PopupMenuUtils.PopUpMenuMethod {

    private View mCreateContextMenuView;
    public Handler mHandler;
    private boolean mIpDialInContextMenu = false;
    /**
     * Cached profile contact id shared by all instances; 0 means not loaded yet. The menu uses it
     * to hide the favorite items on the owner's own profile contact.
     */
    private static long myContactId = 0;
    // -------- ip dial --------
    private boolean mIsSupportIpDialBySim1 = false;
    private boolean mIsSupportIpDialBySim2 = false;
    private ArrayList<String> mIpDialListBySim1;
    private ArrayList<String> mIpDialListBySim2;
    // -------- ip dial end --------

    public static int mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_1;

    /**
     * Phone type; together with the Verizon configuration, a value of 1
     * makes placeCall check the number for an MMI code.
     */
    public static int mPhoneType = 0;

    /**
     * if supportBlacklist is true, support the add-to-blacklist feature
     */
    private static final boolean SUPPORT_BLACKLIST = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportBlacklist", false);
    /**
     * if supportPlaceCallCheckMMICode is true, check the number when place call
     */
    private static final boolean SUPPORT_PLACE_CALL_CHECK_MMI_CODE = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportPlaceCallCheckMMICode", false);
    /**
     * Debug logging switch.
     */
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (DEBUG) Log.d("HtcDialer", "onCreateContextMenu()... ");
        if (DEBUG) Log.d("HtcDialer", "--- view is " + view);

        // No context menu is built in car mode.
        if (isActuallyInCarMode()) {
            return;
        }

        AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("HtcDialer", "bad menuInfo", e);
            return;
        }

        IDialerListAdapter adapter = (IDialerListAdapter) getListAdapter();
        SearchableObjectData data;
        mCreateContextMenuView = view;
        // A press on the contact photo, or on a photo target inside the list, uses the contact
        // detail data rather than a list position.
        if (view instanceof ContactDetailPhotoView
            || (info!=null && info.targetView instanceof ContactDetailPhotoView)) {
            data = mContactDetailAdapter.getContactData();
        } else if (view.getId() == android.R.id.list) {
            data = (SearchableObjectData)adapter.getItem(info.position);
        } else {
            return;
        }

        if(data != null && data.object != null) {
        String name = SearchableObjectUtils.getName(data);
        String number = adapter.getNumber(data);
        SearchableContactData contact = SearchableObjectUtils.getContact(data);
        long callLogId = adapter.getCallLogId(data);
        Resources res = getBaseContext().getResources();
        // The voicemail number gets no menu items and no header.
        if (data != null && !HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(number, getVoiceMailNumber()) ) {

            if (FeatureUtil.isSupportTouchPal()){
                SearchableCallLog calllog= SearchableObjectUtils.getCallLog(data);
                // TouchPal tagging is offered only for call-log entries with no saved contact.
                // Without a label or cname the entry can be tagged; otherwise it can be re-tagged
                // or untagged.
                if (calllog != null && contact == null) {
                    if (TextUtils.isEmpty(calllog.numberLabel) && TextUtils.isEmpty(calllog.cname)) {
                        menu.add(0, 18, 0, res.getString(R.string.china_sense_dialer_touchpal_tag_number));
                    } else {
                        menu.add(0, 19, 0, res.getString(R.string.china_sense_dialer_touchpal_redo_tag));
                        menu.add(0, 20, 0, res.getString(R.string.china_sense_dialer_touchpal_cancel_tag));
                    }
                }
            }


            // Header priority: name, then formatted number, then the "unknown" string.
            if (name != null) {
                menu.setHeaderTitle(name);
            } else {
                if (number != null) {
                    menu.setHeaderTitle(getFormatNnumber(number));
                } else {
                    menu.setHeaderTitle(res.getString(R.string.unknown));
                }
            }

            // Only saved contacts with a positive id can be viewed. Editing is offered only when
            // isContactEditable allows it.
            if (contact != null && contact.id > 0) {
                menu.add(0, 1, 0, res.getString(R.string.viewContactDesription));
                if (isContactEditable(contact.id)) {
                    menu.add(0, 21, 0, res.getString(R.string.dialer_menu_item_edit_contacts));
                }
            }
            // History and delete items require a real call-log row (id above 0).
            if (callLogId>0) {
                menu.add(0, 9, 0, res.getString(R.string.menu_view_person_recent_call));
            }
            menu.add(0, 4, 0, res.getString(R.string.htc_RecentCallPage_EditB4Call));
            menu.add(0, 2, 0, res.getString(R.string.htc_RecentCallPage_SendMsg));

            // favorite and e-mail items are not shown for SIM contacts
            boolean isSim = false;
            if (contact != null)
                isSim = (SearchableContactUtils.isSimContact(contact) || SearchableContactUtils.isSubSimContact(contact));
            // SIM and sub-SIM contacts get no favorite or e-mail items.
            if (contact != null && !isSim && (contact.id > 0)) {
                // The profile ids are read only while the cache is 0. If the bundle comes back
                // null, the value stays 0 and the lookup is retried the next time the menu opens.
                if (myContactId == 0)
                {
                    Bundle mCacheProfileIds = cProfileUtils.getCacheProfileIds(getContentResolver());
                    if (mCacheProfileIds != null) {
                        myContactId = mCacheProfileIds.getLong("contact_id");
                    }
                }

                // The owner's own profile gets neither the add-star nor the remove-star item.
                if (contact.id != myContactId) {
                    if (contact.mFavorite) {
                        menu.add(0, 8, 0, res.getString(R.string.menu_popup_removeStar));
                    } else {
                        menu.add(0, 7, 0, res.getString(R.string.menu_popup_addStar));
                    }
                }
                // The cursor is only used to test whether any e-mail address exists and is closed
                // right away.
                Cursor emailCursor = ContactsUtils.EmailQueryUtils.queryContactEmailAddresses(getContentResolver(), contact.id);
                if (emailCursor != null) {
                    if (emailCursor.getCount() > 0) {
                        menu.add(0, 3, 0, res.getString(R.string.listSeparatorSendEmail));
                    }
                    emailCursor.close();
                }
            }
            int numPersentation = SearchableObjectUtils.getNumberPersentation(data);
            boolean isSpecialType = DialerUtils.isSpecialType(number, numPersentation, getVoiceMailNumber());


            boolean isN11Number = (HtcFeatureList.FEATURE_N11 && HtcCdmaModifierWrapper.isN11Number(number));

            // Add-to-contacts is offered only for numbers without a saved contact that are neither
            // special types nor N11 numbers.
            if (!isSpecialType && !isN11Number && (contact == null || contact.id == 0)) {
                menu.add(0, 5, 0, res.getString(R.string.addContact_description));
            }
            if (callLogId>0) {
                // The label matches what case 6 deletes: all entries from Sense 2.0 on, a single
                // entry before.
                if (ProjectUtils.getSenseVersion() >= 2.0f) {
                    menu.add(0, 6, 0, res.getString(R.string.htc_RecentCallPage_Delete_all));
                }
                else {
                    menu.add(0, 6, 0, res.getString(R.string.htc_RecentCallPage_Delete));
                }
            }
            if ( HtcIpDialActivity.isEnabled() ) {
                // With per-SIM IP dial, the item appears only if a usable prefix list exists for
                // the current slot setup.
                if( HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM ) {
                    if( isShowIpDialContextMenuItem() ) {
                        menu.add(0, 12, 0, res.getString(R.string.htc_ip_dial));
                    }
                }
                else{
                    menu.add(0, 12, 0, res.getString(R.string.htc_ip_dial));
                }
            }

            /*
             * Item name: Add to blacklist
             * Rule: Check the rule of VIP and Add to blacklist
             * 1) if number is VIP, blacklist is disabled.
             * 2) if number is blacklisted, blacklist is disabled.
             */
            if (!isSpecialType && !isN11Number && SUPPORT_BLACKLIST) {
                // Blacklisting is offered only when the entry is neither VIP nor already
                // blacklisted, both reported as 0.
                if ((SearchableObjectUtils.isVip(data) == 0) && (SearchableObjectUtils.isBlacklist(data) == 0)) {
                    // Order 13 sorts this item after the items added with order 0.
                    menu.add(0, 13, 13, res.getString(R.string.htc_menu_add_to_blacklist));
                }
            }
            if (HtcFeatureList.isAddNumberToCallEnable()) {
                menu.add(0, 17, 0, res.getString(R.string.menu_add_number_to_call));
            }
        }
    }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("HtcDialer", "bad menuInfoIn", e);
            return false;
        }

        // Without a view recorded by onCreateContextMenu, no item is handled.
        if (mCreateContextMenuView != null) {
            IDialerListAdapter adapter = (IDialerListAdapter) getListAdapter();
            SearchableObjectData data;
            final View view = mCreateContextMenuView;
            if (view instanceof ContactDetailPhotoView
                || (info!=null && info.targetView instanceof ContactDetailPhotoView)) {
                data = mContactDetailAdapter.getContactData();
            }
            else if (view.getId() == android.R.id.list) {
                data = (SearchableObjectData)adapter.getItem(info.position);
            } else {
                return false;
            }

            // The stored view is cleared once the data is resolved. A later selection without a
            // fresh onCreateContextMenu then falls through to return false.
            mCreateContextMenuView = null;

            switch (item.getItemId()) {
                case 9: { // view call history
                    long contactId = SearchableObjectUtils.getContactId(data);

                    // Saved contacts open their card on the call history tab. Unknown numbers open
                    // the unknown-contact view for that number, passing the cname when present.
                    if (contactId > 0) {
                        viewContactCard(data, "PEOPLE_DETAIL_CALL_HISTORY");
                    }
                    else {
                        String strNumber = adapter.getNumber(data);
                        Intent i = new Intent();
                        i.setData (Uri.withAppendedPath(HtcContactsContract.UnknownContact.CONTENT_URI, strNumber));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setAction(Intent.ACTION_VIEW);
                        i.putExtra("number", strNumber);
                        String cname = SearchableObjectUtils.getCname(data);
                        if (!TextUtils.isEmpty(cname))
                            i.putExtra("cname", cname);
                        i.putExtra("DefaultTab", "PEOPLE_DETAIL_CALL_HISTORY");
                        DialerUtils.safeStartActivity(this, i);
                    }
                    break;
                }
                case 2: { // send text
                    String simNumber = adapter.getNumber(data);
                    startSMSActivity(simNumber);
                    break;
                }
                case 1: // view contact
                    viewContactCard(data, null);
                    break;
                case 3: // send mail
                    sendEmail(data);
                    break;
                case 4: // edit before call
                    String num = adapter.getNumber(data);
                    editNumberBeforeCall(num);
                    break;
                case 5:{ // add to contacts
                    String number = adapter.getNumber(data);
                    addToContact(number);
                    break;
                }
                case 6:{ // delete call log
                    long callId = adapter.getCallLogId(data);
                    long contactId = SearchableObjectUtils.getContactId(data);
                    final String number = adapter.getNumber(data);
                    // The deletion runs on its own thread so the provider work stays off the UI
                    // thread. callId, contactId and number are captured when the item is selected.
                    Thread thread = new Thread("thread_remove_callLog") {
                        @Override
                        public void run() {
                            // From Sense 2.0 on, every log entry for the number or the contact is
                            // deleted, matching the "Delete all" label chosen in
                            // onCreateContextMenu. Older versions delete only the single row with
                            // callId.
                            if(ProjectUtils.getSenseVersion() >= 2.0f) {
                                // A contactId of 0 means an unsaved number, so rows are matched by
                                // number with PHONE_NUMBERS_EQUAL instead of by contact.
                                if(contactId == 0) {
                                    if(number != null) {
                                        String s = number;
                                        getContentResolver().delete(CallLog.Calls.CONTENT_URI, "PHONE_NUMBERS_EQUAL(number,?)", new String[] { s });
                                    }
                                }
                                else {
                                    String creationColumNames[] = {
                                        "_id"
                                    };
                                    String projection[] = creationColumNames;
                                    // The selection lists every raw contact of the contact. For
                                    // example, raw ids 5 and 9 give "raw_contact_id IN (5, 9 )".
                                    String whereRawContact = (new StringBuilder()).append("contact_id = ").append(contactId).toString();
                                    android.database.Cursor creationContactId = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, whereRawContact, null, null);
                                    if(creationContactId != null) {
                                        // If the contact has no raw contacts, nothing is deleted,
                                        // but the cursor is still closed below.
                                        if(creationContactId.moveToFirst()) {
                                            boolean flag = true;
                                            StringBuilder selection = new StringBuilder();
                                            selection.append("raw_contact_id IN (");
                                            do {
                                                Long raw_contactId = Long.valueOf(creationContactId.getLong(0));
                                                // The first id is written without a leading
                                                // separator, and each later id is preceded by ", ".
                                                if(flag) {
                                                    flag = false;
                                                    selection.append(raw_contactId.toString());
                                                }
                                                else {
                                                    selection.append(", ");
                                                    selection.append(raw_contactId.toString());
                                                }
                                            }
                                            while(creationContactId.moveToNext());
                                            selection.append(" )");
                                            getContentResolver().delete(CallLog.Calls.CONTENT_URI, selection.toString(), null);
                                        }
                                        creationContactId.close();
                                    }
                                }
                            }
                            else {
                                Uri uri = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, callId);
                                getContentResolver().delete(uri, null, null);
                            }
                        }
                    };
                    thread.start();
                    break;
                }
                case 17: { // add number to dial
                    String dialerNumber = adapter.getNumber(data);
                    addNumberToDall(dialerNumber);
                    break;
                }
                case 7:{ // add to favorites
                    // Any failure while building or starting the favorite intent is logged, and
                    // the menu still closes normally.
                    try{
                        long contactId = SearchableObjectUtils.getContactId(data);
                        Intent intentFavorites = ContactsUtils.getIntentToAddFavorite(contactId);
                        if (intentFavorites != null) {
                            DialerUtils.safeStartActivity(this, intentFavorites);
                        }
                        break;
                    }
                    catch (Exception e) {
                        Log.e("HtcDialer","MENU_ITEM_ADD_TO_FAVORITES", e);
                    }
                    break;
                }
                case 8:{ // remove from favorites
                    long contactId = SearchableObjectUtils.getContactId(data);
                    removeFavorite(contactId);
                    break;
                }
                case 10:{ // mark contact as fave
                    long contactId = SearchableObjectUtils.getContactId(data);
                    CustomizeUtils.Tmo.markContactAsFave(getBaseContext(), contactId);
                    break;
                }
                case 21: // edit contact
                    editContactCard(data);
                    break;
                case 12: // ip dial
                    if( HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM ){
                        if( DualModeUtil.isDDProject() ) {
                             // Flags that the prefix dialog was opened from the context menu.
                             mIpDialInContextMenu = true;
                             // When both SIMs support IP dial, the preferred slot picks the list.
                             // Otherwise the single supporting SIM's list is used.
                             if( mIsSupportIpDialBySim1 && mIsSupportIpDialBySim2 ) {
                                    if( mPreferredSlot == DualModeUtil.SLOT_TYPE_CARD_1 ) {
                                        showIpDialPrefixDialog(adapter.getNumber(data), mIpDialListBySim1);
                                    } else if( mPreferredSlot == DualModeUtil.SLOT_TYPE_CARD_2 ) {
                                        // The hide or not-hide entry is removed before the SIM 2
                                        // list is shown as prefixes.
                                        clearWhenHideNumbeIsFirstItem();
                                        showIpDialPrefixDialog(adapter.getNumber(data), mIpDialListBySim2);
                                    }
                             } else if (mIsSupportIpDialBySim2) {
                                 clearWhenHideNumbeIsFirstItem();
                                 showIpDialPrefixDialog(adapter.getNumber(data), mIpDialListBySim2);
                             } else if (mIsSupportIpDialBySim1) {
                                 showIpDialPrefixDialog(adapter.getNumber(data), mIpDialListBySim1);
                             }
                        }else if( DualModeUtil.isDSProject() ) {
                            mIpDialInContextMenu = true;
                            if( mIsSupportIpDialBySim1 || mIsSupportIpDialBySim2 ){
                                 showIpDialPrefixDialog(adapter.getNumber(data), mIpDialListBySim2);
                            }
                        }
                    } else {
                        // Without any configured IP prefix, the IP dial settings screen is opened
                        // instead of editing the number.
                        if (getIpDialItemCount() > 0) {
                            editNumberWithIpDialPrefix(adapter.getNumber(data));
                        } else {
                            startIpDialActivity();
                        }
                    }
                    break;
                case 13: // block caller
                    showConfirmBlockCallerDialog(data);
                    break;
                // Redo-tag falls through to the tag-number case, so both send the same TouchPal
                // tag intent.
                case 19: // TouchPal redo tag
                case 18: { // TouchPal tag number
                    SearchableCallLog callLog = SearchableObjectUtils.getCallLog(data);
                    // A log entry without a number cannot be tagged, so nothing is started.
                    if (callLog != null && !TextUtils.isEmpty(callLog.number)) {
                        Intent intent = new Intent("com.htc.intent.touch_pal_tag");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, callLog.number);
                        intent.putExtra("id", callLog.id);
                        try {
                            startActivity(intent);
                        }
                        catch (Exception e) {
                            Log.w("HtcDialer", "fail to redo tag");
                        }
                    }
                    break;
                }
                case 20: { // TouchPal cancel tag
                    final SearchableCallLog callLog = SearchableObjectUtils.getCallLog(data);
                    if (callLog == null) break;
                    final long calllogid  = callLog.id;
                    final String number = callLog.number;
                    Thread thread = new Thread("thread_cancel_tag") {
                        public void run() {
                            // The update runs on a background thread and returns early if no
                            // application context or resolver is available.
                            if (mAppContext == null) {
                                return;
                            }
                            ContentResolver cr = mAppContext.getContentResolver();
                            if (cr == null) {
                                return;
                            }
                            // Nulling numberlabel and cname undoes the tag. It makes the entry
                            // match the "both empty" test in onCreateContextMenu again, so the
                            // menu offers tag-number next time.
                            ContentValues cv = new ContentValues();
                            cv.putNull("numberlabel");
                            cv.putNull("cname");
                            // Targets only the single call-log row with this id.
                            Uri curi = CallLog.Calls.CONTENT_URI.buildUpon()
                                                                .appendPath(Long.toString(calllogid))
                                                                .build();
                            cr.update(curi, cv, null, null);

                            Intent tp_intent = new Intent();
                            tp_intent.setClassName("com.htc.contacts", "com.htc.contacts.util.TouchPalService");
                            tp_intent.putExtra("touchaplmethod", "canceltag");
                            tp_intent.putExtra("touchaplnumber", number);
                            mAppContext.startService(tp_intent);
                        }
                    };
                    thread.start();
                    break;
                }
            }
        }

        // Returns false on every path, including after an item was handled.
        return false;
    }

    //------------ ip dial: begin --------------------
    private boolean isShowIpDialContextMenuItem() {
        // This modifies mIpDialListBySim2 before its size is tested, so a leading hide or not-hide
        // entry is not counted as a prefix.
        clearWhenHideNumbeIsFirstItem();
        if( DualModeUtil.isDDProject() ) {
            // On DD projects the item shows when the preferred slot's list is non-empty and that
            // SIM supports IP dial. It also shows when only one SIM supports IP dial and that
            // SIM's list is non-empty.
            return ((mIpDialListBySim1.size()>0 && mIsSupportIpDialBySim1 && mPreferredSlot==DualModeUtil.SLOT_TYPE_CARD_1)
                    || (mIpDialListBySim2.size()>0 && mIsSupportIpDialBySim2 && mPreferredSlot==DualModeUtil.SLOT_TYPE_CARD_2)
                    || (mIpDialListBySim1.size()>0 && mIsSupportIpDialBySim1 && mIsSupportIpDialBySim2==false)
                    || (mIpDialListBySim2.size()>0 && mIsSupportIpDialBySim2 && mIsSupportIpDialBySim1==false));
        } else if( DualModeUtil.isDSProject() ){
            // DS projects consult only the SIM 2 list, the same list passed to the dialog in
            // onContextItemSelected.
            return ((mIsSupportIpDialBySim1 || mIsSupportIpDialBySim2) && (mIpDialListBySim2.size()>0));
        } else {
            return false;
        }
    }

    // Make sure to remove Hide & Not Hide Number item
    private void clearWhenHideNumbeIsFirstItem() {
        // Removes at most one entry, and only at index 0. Calling it again strips the next entry
        // only if that one is also a hide or not-hide string.
        if (mIpDialListBySim2.size() > 0
                && (mIpDialListBySim2.get(0).equals(getDialerString(R.string.hide_number_for_this_time)) || mIpDialListBySim2
                        .get(0).equals(getDialerString(R.string.not_hide_number_for_this_time)))) {
            mIpDialListBySim2.remove(0);
        }
    }
    //------------ ip dial: end ----------------------

    private void removeFavorite(long personId) {
        ContactsUtils.setContactsAsFavorite(getContentResolver(), personId, false);
        ArrayList<Integer> deleteContacts = new ArrayList<Integer>();
        // The receiver gets the id inside a list of Integer, so the long id is narrowed to int.
        deleteContacts.add((int)personId);
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("title", "Favorite_8656150684447252476_6727701920173350445");
        intent.putExtra("contact_id_list", deleteContacts);
        // The delete flag marks this broadcast as a removal rather than an addition.
        intent.putExtra("delete", true);
        sendBroadcast(intent);
    }

    void placeCall(SimpleContactInfo object) {
        placeCall(object, null);
    }

    void placeCall(SimpleContactInfo object, String cname) {
        placeCall(object, null, false);
    }

    void placeCall(SimpleContactInfo contactInfo, String cname, boolean iscalllog) {
        if (contactInfo == null) return;

        // A number is dialed only if it is non-null and has at least one printable, non-space
        // character. Otherwise only tone 26 is played.
        if (contactInfo.number!=null && TextUtils.isGraphic(contactInfo.number)) {
            /*
             * Verizon: check the number for an MMI code before placing the call
             */
            if (FeatureUtil.VERIZON_WPHONE_CONFIG()
                    && (mPhoneType == 1)
                    && SUPPORT_PLACE_CALL_CHECK_MMI_CODE
                    && checkMMIcode(contactInfo.number))
                return;

            // The call is placed only when handlingDialNumber returns true.
            if (handlingDialNumber(contactInfo.number)) {
                Uri uri = Uri.fromParts("tel", contactInfo.number, null);
                Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", uri);
                // Pass extra dial information with the call intent
                DialUtils.copyDialExtra2(intent, contactInfo);

                intent.putExtra("fromDialer", true);
                if (!TextUtils.isEmpty(cname))
                    intent.putExtra("cname", cname);
                intent.putExtra("iscalllog", iscalllog);
                if (DEBUG) Log.i("HtcDialer", "put iscalllog extra: " + iscalllog);

                callDirectly(intent);
                // Message 5 is posted one second after the call intent is sent.
                mHandler.sendEmptyMessageDelayed(5, 1000);
                cancelEditMode();
            }
        } else {
            playTone(26);
        }
    }

    void placeCall(String number) {
        placeCall(number, false);
    }
}
