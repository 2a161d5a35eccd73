package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.htc.contacts.cmcc_volte_rcs.StartVoicePartyActivity;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BrowseCallHistoryFragment extends BaseListFragment
        implements
         View.OnCreateContextMenuListener{

    /**
     * Holds the fragment weakly so a dialog outliving the fragment does not keep it alive; the
     * click is ignored once the fragment is gone or detached.
     */
    private static class CallLogDeleteDialog implements DialogInterface.OnClickListener {
        WeakReference<BrowseCallHistoryFragment> mTarget;
        private ArrayList<Long> mCallIdList = null;

        public CallLogDeleteDialog(BrowseCallHistoryFragment fragment, ArrayList<Long> callLogId) {
            mTarget = new WeakReference<BrowseCallHistoryFragment>(fragment);
            mCallIdList = callLogId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            BrowseCallHistoryFragment me = (mTarget == null) ? null : mTarget.get();

            // Avoid start the deleting Thread when fragment isn't exist
            if (me != null && me.isAdded() && mCallIdList != null) {
                me.startDeleteThread(mCallIdList);
            }
        }
    }

    public static final class ConCallInfo {
        public long personId;
        public long rawcontactId;
        public String number;
        public String name;
        public String accountType;
        public long photoId;
        public String photoUri;
    }

    protected RecentCallsAdapter mCallsAdapter;

    public boolean mIsDirty = true;

    protected int mCallLogType;
    
    protected boolean mEnterEmergencyMode;

    private boolean mIsFromCMCCGroupCallLog = false;

    protected HashMap<Long, ArrayList<ConCallInfo>> mConCallInfoMap;

    /**
     * Asks for confirmation before deleting every call with the contact of the row at the cursor's
     * current position; the position only guards the range and is not used to move the cursor.
     */
    private void showConfirmDeleteCallsFromThisContactDialog(int position){
        Cursor cursor = mCallsAdapter.getCursor();

        if(null != cursor && !cursor.isClosed() && position >= 0 && position < cursor.getCount()){
            ArrayList<Long> deleteCallsIdList = null;
            if (cursor != null && !cursor.isClosed()) {
                deleteCallsIdList = getDeleteCallIdList(cursor);
            }

            HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(getActivity());
            b.setTitle(R.string.htc_RecentCallPage_Delete_all);
            b.setMessage(getResources().getString(
                    R.string.delete_all_calls_from_the_contacts_message));
            // The id list is built before the dialog opens, so the rows deleted are those present
            // when the dialog was shown.
            b.setPositiveButton(R.string.va_yes, new CallLogDeleteDialog(this, deleteCallsIdList));
            b.setNegativeButton(R.string.va_cancel,null);
            b.setCancelable(false);
            Dialog d = b.show();
            manageDialog(d);
        }else{
            if(DEBUG) Log.d("BrowseCallHistoryFragment", "cursor has some problem on Position:" + position);
        }
    }

    /**
     * Walks every row of the adapter cursor and collects the _id of each call log entry belonging
     * to the same contact or number as the current row; the cursor position is left past the last
     * row.
     */
    private ArrayList<Long> getDeleteCallIdList(Cursor cursor) {
        ArrayList<Long> callLogId = new ArrayList<Long>();
        if (cursor != null && !cursor.isClosed()) {
            try {
                // The contact id and number are read from the row the cursor sits on before
                // moveToFirst moves it; that row is the entry being matched against.
                long contactId = cursor.getLong(15);
                String phone = cursor.getString(1);
                Long calllog;
                if(cursor.moveToFirst()){
                    do{

                        // When the whitepages name-ID feature is present, rows from that account
                        // are matched by number alone, since their contact id is not relied on.
                        if (FeatureUtil.hasWhitePackageNameID(mAppContext) && TextUtils.equals(cursor.getString(13), "com.whitepages.nameid.account")
                                && phone != null && phone.equals(cursor.getString(1))) {
                            // check external contact Id & number ...
                            long callId = cursor.getLong(0);
                            callLogId.add(callId);
                        } else if ((contactId != 0 || phone == null || phone.equals(cursor.getString(1)))
                                && contactId == cursor.getLong(15)) {
                            calllog = cursor.getLong(0);
                            callLogId.add(calllog);
                        }
                    }while(cursor.moveToNext());
                }
            } catch (Exception e) {
                if(DEBUG) Log.d("BrowseCallHistoryFragment", "Delete all calls from contact fail ");
                e.printStackTrace();
            }
        } else {
            if(DEBUG) Log.d("BrowseCallHistoryFragment", "Delete all calls from contact fail, cursor has some problem");
            // Null is returned only for a missing or closed cursor; an empty list means nothing
            // matched.
            return null;
        }
        return callLogId;
    }

    /**
     * Deletes the given call log rows; if the fragment is detached nothing is deleted, yet the
     * list is still cleared.
     */
    private void deleteCallsFromThisContact(ArrayList<Long> callIdList){
        Uri uri = CallLog.Calls.CONTENT_URI;
        String where = null;
        Activity activity = getActivity();
        if(activity != null){
            ContentResolver cr = activity.getContentResolver();
            if(cr != null){
                // An empty list yields "_id IN ( )", so callers should pass at least one id.
                Long[] temp = new Long[callIdList.size()];
                temp = callIdList.toArray(temp);
                String idString = TextUtils.join(",", temp);
                where = "_id IN (" + idString + " ) ";
                int mRowsDeleted;
                mRowsDeleted = cr.delete(uri, where, null);
                if(mRowsDeleted>0)
                    if(DEBUG) Log.d("BrowseCallHistoryFragment", "Delete all calls from contact success: "+idString);
            }
        }
        // The list is cleared after deletion, so the same list object cannot be deleted twice by a
        // repeated dialog click.
        callIdList.clear();
    }

    private void callEntry(int position) {
        int finalPosition = position;
        if (finalPosition < 0) {
            finalPosition = 0;
        }

        Cursor cursor = mCallsAdapter.getCursor();
        // The list position includes non-cursor rows such as headers, so it is mapped to a cursor
        // position; negative input is clamped to 0 first.
        finalPosition = mCallsAdapter.getCursorPosition(finalPosition);

        if (cursor != null && cursor.moveToPosition(finalPosition)) {
            final int callType = cursor.getInt(5);

            // 1000 marks a group (voice party) call entry
            if (FeatureUtil.isSupportVoiceParty() && callType == 1000 && !mIsFromCMCCGroupCallLog) {
                long date = cursor.getLong(3);

                Intent intent = new Intent();
                if (null != mConCallInfoMap) {
                    ArrayList<ConCallInfo> conCallInfoArray = mConCallInfoMap.get(date);
                    if (null != conCallInfoArray) {
                        ArrayList<Bundle> conNumberInfoArray = new ArrayList<Bundle>();
                        for (ConCallInfo conCallInfo : conCallInfoArray) {
                            if (conCallInfo != null && !TextUtils.isEmpty(conCallInfo.number)) {
                                Bundle selectedItem = new Bundle();
                                selectedItem.putLong("personid", conCallInfo.personId);
                                selectedItem.putLong("rawcontactid", conCallInfo.rawcontactId);
                                selectedItem.putString("phone", conCallInfo.number);
                                selectedItem.putString("name", conCallInfo.name);
                                selectedItem.putString("accounttype", conCallInfo.accountType);
                                selectedItem.putLong("photoid", conCallInfo.photoId);
                                selectedItem.putString("photouri", conCallInfo.photoUri);
                                conNumberInfoArray.add(selectedItem);
                            }
                        }

                        if (conNumberInfoArray.size() > 0) {
                            intent.setClassName(mAppContext, StartVoicePartyActivity.class.getName());
                            intent.putExtra("selected_phone_number_array", conNumberInfoArray);
                            startActivity(intent);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                String number = cursor.getString(1);
                int presentation = cursor.getInt(2);

                // Entries with no number or with a restricted, unknown or payphone presentation
                // cannot be dialed, so the tap is ignored.
                if (TextUtils.isEmpty(number) || 3 == presentation || 2 == presentation || 4 == presentation) {
                    return;
                }

                if (!FeatureUtil.isEmergencyClickable(number, mEnterEmergencyMode)) {
                    return;
                }

                final String dataID = cursor.getString(24);
                boolean asVoip = false;
                // A bearer type of 2 marks the call as VoIP, which only matters when VoLTE video
                // calling is enabled.
                int bearType = cursor.getInt(19);
                if (FeatureUtil.isVoLTE_VT_enable()) {
                    if (bearType == 2) {
                        asVoip = true;
                    } else {
                        asVoip = false;
                    }
                }

                Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED",
                        Uri.fromParts("tel", number, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                long personid = cursor.getLong(15);
                String sName = cursor.getString(12);
                String photoId = cursor.getString(11);
                String cName = cursor.getString(20);
                int callerNumberType = cursor.getInt(7);

                // The && binds tighter than ||, so this branch runs for any non-group call with
                // voice party support, or whenever the new VoLTE call log UI is on.
                if (FeatureUtil.isSupportVoiceParty() && callType != 1000 || FeatureUtil.isNewVoLTECallLogUI()) {
                    if (personid > 0) {
                        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personid);
                        if (uri != null) {
                            intent = ContactsUtils.getOpenContactDetailIntent(uri);
                        }
                    } else {
                        intent = PhoneUtils.getViewUnknownCardIntent(number, presentation);
                    }

                    // With the new VoLTE UI, the detail intent built above is replaced by the
                    // single-number history screen.
                    if (FeatureUtil.isNewVoLTECallLogUI()) {
                        intent = new Intent();
                        intent.setClassName("com.htc.contacts","com.htc.contacts.SingleNumberCallHistoryActivity");
                        intent.putExtra("number", number);
                        intent.putExtra("contactname", sName);
                        intent.putExtra("contactid", personid);
                        intent.putExtra("photoid", photoId);
                        intent.putExtra("numberType", callerNumberType);
                        intent.putExtra("cName", cName);
                    } else {
                        intent.putExtra("DefaultTab", "PEOPLE_DETAIL_VIEW_DETAIL");
                    }
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.v("BrowseCallHistoryFragment", "click to open contact card fail...");
                    }

                } else {

                    if(personid > 0){
                        intent.putExtra("personId", String.valueOf(personid));
                        if(!TextUtils.isEmpty(sName)){
                            intent.putExtra("name", sName);
                        }
                        if (!TextUtils.isEmpty(photoId)) {
                            intent.putExtra("hasPhoto", true);
                        }
                        if (!TextUtils.isEmpty(number)) {
                            intent.putExtra("number", number);
                        }
                        if(!TextUtils.isEmpty(String.valueOf(callerNumberType))){
                            intent.putExtra("numberType", callerNumberType);
                        }
                        if (!TextUtils.isEmpty(cName)) {
                            intent.putExtra("cname", cName);
                        }
                        intent.putExtra("fromDialer", true);
                    }else if(!TextUtils.isEmpty(cName)){
                        intent.putExtra("cname", cName);
                        if(!TextUtils.isEmpty(number)){
                            intent.putExtra("number", number);
                        }
                        intent.putExtra("fromDialer", true);
                    }

                    // These extras are added to the dial intent in every case, so fromDialer is
                    // always true regardless of the branches above.
                    intent.putExtra("iscalllog", true);
                    intent.putExtra("fromDialer", true);

                    // A row with a data id opens that contact data item instead of dialing, and
                    // none of the dial paths below run.
                    if (dataID != null) {
                        Intent viewIntent = new Intent();
                        viewIntent.setAction(Intent.ACTION_VIEW);
                        Uri viewContactsUri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts/data/"), dataID);
                        viewIntent.setData(viewContactsUri);
                        startActivity(viewIntent);
                    } else if(!FeatureUtil.isVzWEABBehavior() && FeatureUtil.isVoLTE_VT_enable()) {
                        String telnum = number;
                        if(TextUtils.isEmpty(number)) {
                            // Unreachable in practice, since an empty number returned earlier;
                            // kept as a fallback to the tel URI of the intent.
                            telnum = intent.getData().getSchemeSpecificPart();
                        }

                        Intent editB4CallIntent = DialUtils.createEditBeforeCallIntent(telnum);
                        if (editB4CallIntent != null) {
                            startActivity(editB4CallIntent);
                        }
                    } else if (FeatureUtil.isCMCCVoLTE() || (FeatureUtil.isNewVoLTECallLogUI() && isVideoCallProvisioned())) {
                        if (asVoip) {
                            ContactsUtils.appendExtraForVideoCallIntent(intent);
                            DialUtils.callDirectly(intent);
                        } else {
                            ContactsUtils.makePhoneCall(getActivity(), intent);
                        }
                    } else {
                        ContactsUtils.makePhoneCall(getActivity(), intent);
                    }

                    if (DEBUG) {
                        Log.d("BrowseCallHistoryFragment", "[ATS][com.htc.contacts][press_call][successful]");
                    }
                }
            }
        }
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        callEntry(position);
    }
    
    /**
     * Builds the call history screen intent; unknown callers are identified by number, known ones
     * by contact id plus cached display data.
     */
    public static Intent getViewIndependentCallHistoryIntent(RecentCallsListItemCache cache) {
        Intent intent = new Intent();
        intent.setClassName("com.htc.contacts",
                "com.htc.contacts.ContactDetailCallHistoryActivity2");
        intent.putExtra("independent", true);

        intent.putExtra("independentName", cache.mDisplayName);
        if (cache.mIsUnknow) {
            intent.putExtra("independentUnknown", cache.mIsUnknow);
            intent.putExtra("independentUnknownNumber", cache.mUnknowNumber);
        } else {
            intent.putExtra("_id", cache.mPersonId);
            intent.putExtra("photo", cache.mBitmap);
            intent.putExtra("SimType", cache.mbSim);
            intent.putExtra("Presence", cache.mPresence);
            intent.putExtra("ChatCapability", cache.mChatCapability);
            intent.putExtra("MyPhonebookType", cache.mbMyPhoneBook);
        }

        return intent;
    }

    /**
     * The item cache is read from the tag of the clicked view's parent, so v must be a child of
     * the list row.
     */
    private void openDetailCallLog(View v, int position) {
        if (getListView() != null) {
            RecentCallsListItemCache item = (RecentCallsListItemCache)((View)v.getParent()).getTag();

            Log.d("BrowseCallHistoryFragment", "mViewContactListener onClick item.mPersonId: " + item.mPersonId);
            Log.d("BrowseCallHistoryFragment", "mViewContactListener onClick item.isSim(): " + item.mbSim);
            if (item.mPersonId > 0) {
                if( DEBUG ) Log.d( "BrowseCallHistoryFragment" , "item.mPersonId: " + item.mPersonId );
                item.mIsUnknow = false;
                if ( item.mbYP ) {
                    final String[] RAW_CONTACTS_PROJECTION = new String[] {
                        "_id",
                        "contact_id"
                    };

                    // The contact id is quoted as a string literal in the selection; SQLite still
                    // compares it with the integer column.
                    String selection = "contact_id" + " = \'" + item.mPersonId + "\'";
                    Cursor c1 = getActivity().getContentResolver()
                            .query(ContactsContract.RawContacts.CONTENT_URI, RAW_CONTACTS_PROJECTION, selection, null, null);
                    // Falls back to the contact id itself when no raw contact is found for it.
                    int raw_contact_id = (int)item.mPersonId;
                    if (c1 != null) {
                        if (c1.moveToNext()) {
                            raw_contact_id = c1.getInt(0);
                        }
                        c1.close();
                    }
                    Intent intent = new Intent("com.htc.yellowpages.OPEN_ITEM");
                    intent.putExtra("contact_id", raw_contact_id);
                    startActivity(intent);
                } else {
                    Intent intent = getViewIndependentCallHistoryIntent(item);
                    startActivity(intent);
                }
            } else {
                // Rows without a contact are shown by number, so the cache is marked unknown and
                // its number copied before building the intent.
                item.mIsUnknow = true;
                item.mUnknowNumber = item.mNumber;
                Intent intent = getViewIndependentCallHistoryIntent(item);
                startActivity(intent);
            }
        }
    }

    public void onTabControlPressed(int position, String tag) {
        if (tag.equals(getString(R.string.recent_call))) {
            // Pressing the recent call tab marks this screen as not in the foreground until the
            // switch completes.
            mIsForegroundActivity = false;
        }
    }

    public void onTabControlReleased(int position, String tag) {
    }

    public void onTabSwitched(int prevposition, int nextposition, String prevtag, String nexttag) {
        // Only a switch that lands on the same tab restores the foreground flag.
        if (prevposition == nextposition) {
            if (nexttag.equals(getString(R.string.recent_call))) {
                mIsForegroundActivity = true;
            }
        }
    }

    private void doConfirm() {
        Dialog d = new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.va_delete_all).setCancelable(true)
                .setMessage(R.string.delete_recent_call)
                .setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doDeleteAll();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.va_cancel, null)
                .show();
        manageDialog(d);
    }

    private long tempAdapterCount;
    private void doDeleteAll() {
        String where = null;
        // A type of 0 leaves where null, which deletes every call log row.
        if (mCallLogType != 0) {
            StringBuilder buffer =  new StringBuilder();

            if (mCallLogType == CallLog.Calls.INCOMING_TYPE) {
                buffer.append(CallLog.Calls.TYPE);
                buffer.append("=");
                buffer.append(CallLog.Calls.INCOMING_TYPE);
            } else if (mCallLogType == CallLog.Calls.OUTGOING_TYPE) {
                buffer.append(CallLog.Calls.TYPE);
                buffer.append("=");
                buffer.append(CallLog.Calls.OUTGOING_TYPE);
            } else if (mCallLogType == CallLog.Calls.MISSED_TYPE) {
                buffer.append(CallLog.Calls.TYPE);
                buffer.append("=");
                buffer.append(CallLog.Calls.MISSED_TYPE);
            } else if (mCallLogType == 6) {
                int phone_type = SIMAccount.getHtcExtPhoneTypeBySlot(0);
                buffer.append("phone_type");
                buffer.append(" IN (");
                buffer.append(phone_type);
                buffer.append(",");
                buffer.append(0);
                buffer.append(" ) ");
            } else if (mCallLogType == 7) {
                int phone_type = SIMAccount.getHtcExtPhoneTypeBySlot(1);
                buffer.append("phone_type");
                buffer.append(" IN (");
                buffer.append(phone_type);
                buffer.append(",");
                buffer.append(1);
                buffer.append(" ) ");
            } else {
                buffer.append(CallLog.Calls._ID);
                buffer.append(">0");
            }
            where = buffer.toString();
        }

        ContentResolver cr = getActivity().getContentResolver();
        cr.delete(CallLog.Calls.CONTENT_URI, where, null);

        // The cached count is reset before requerying so the list is rebuilt from the now smaller
        // log.
        tempAdapterCount = 0;
        startQuery();
    }

    public void notifyDirty() {
        mIsDirty = true;
    }

    public void notifySocialNetworkDirty() {
    }

    BroadcastReceiver mIntentReceiver;
    BroadcastReceiver mIntentReceiverForDateFormatChange;

    BroadcastReceiver mHTCIMEReceiver;
    /**
     * Each register call must be paired with its unregister on the same application context;
     * unregistering a receiver never registered throws.
     */
    private void registerIMEChangeReceiver() {
        IntentFilter mHTCIMEFilter = new IntentFilter("HTC_IME_CURRENT_STATE");
        mAppContext.registerReceiver(mHTCIMEReceiver, mHTCIMEFilter);
    }

    private void unregisterIMEChangeReceiver() {
        mAppContext.unregisterReceiver(mHTCIMEReceiver);
    }

    private void registerTimeFormatChangeReceiver() {
        IntentFilter timeFormatChangeIntentFilter = new IntentFilter(
                Intent.ACTION_TIME_CHANGED);
        mAppContext.registerReceiver(mIntentReceiver, timeFormatChangeIntentFilter);
    }

    private void unregisterTimeFormatChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiver);
    }

    /**
     * Cached time strings and section headers depend on locale, time zone and format, so both are
     * rebuilt before the list is redrawn.
     */
    private void updateTimeString() {
        if (mCallsAdapter != null) {
            mCallsAdapter.cacheTimeDateString(mCallsAdapter.getCursor());
            // clear header cache
            mCallsAdapter.resetHeader();
            mCallsAdapter.notifyDataSetChanged();
            if(null != mCallsAdapter.getCursor())
            mCallsAdapter.updateIndexer(mCallsAdapter.getCursor());
        }
    }

    BroadcastReceiver mIntentReceiverForDateChange;
    BroadcastReceiver mIntentReceiverForLocaleChange;
    BroadcastReceiver mIntentReceiverForTimeZoneChange;
    BroadcastReceiver mIntentReceiverForEmergencyMode;

    private void registerDateFormatChangeReceiver() {
        IntentFilter dateFormatChangeIntentFilter = new IntentFilter(
                "com.htc.intent.action.TIMEFORMAT_CHANGED");
        mAppContext.registerReceiver(mIntentReceiverForDateFormatChange, dateFormatChangeIntentFilter);
    }

    private void unregisterDateFormatChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForDateFormatChange);
    }

    private void registerDateChangeReceiver() {
        IntentFilter dateChangeIntentFilter = new IntentFilter(
                Intent.ACTION_DATE_CHANGED);
        mAppContext.registerReceiver(mIntentReceiverForDateChange, dateChangeIntentFilter);
    }

    private void unregisterDateChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForDateChange);
    }

    private void registerLocaleChangeReceiver() {
        IntentFilter localeChangeIntentFilter = new IntentFilter(
                Intent.ACTION_LOCALE_CHANGED);
        mAppContext.registerReceiver(mIntentReceiverForLocaleChange, localeChangeIntentFilter);
    }

    private void unregisterLocaleChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForLocaleChange);
    }

    private void registerTimeZoneChangeReceiver() {
        IntentFilter timeZoneChangeIntentFilter = new IntentFilter(
                Intent.ACTION_TIMEZONE_CHANGED);
        mAppContext.registerReceiver(mIntentReceiverForTimeZoneChange, timeZoneChangeIntentFilter);
    }

    private void unregisterTimeZoneChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForTimeZoneChange);
    }

    private void registerEmergencyModeChangeReceiver() {
        IntentFilter emergencyModeChangeIntentFilter = new IntentFilter(
                "android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED");
        mAppContext.registerReceiver(mIntentReceiverForEmergencyMode, emergencyModeChangeIntentFilter);
    }

    private void unregisterEmergencyModeChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForEmergencyMode);
    }
}
