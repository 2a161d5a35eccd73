package com.htc.contacts.fragment;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.cmcc_volte_rcs.HtcViewConCallListActivity;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contacts.util.IpDialUtils;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.TouchPalService;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.lib1.cc.widget.ListPopupWindow;
import java.util.ArrayList;

public class BrowseCallHistoryFragment extends BaseListFragment implements View.OnCreateContextMenuListener {
    private ActionBarExt mActionBar;
    private ActionBarSearch mActionBarSearch;

    private ListPopupWindow mListPopupWindow;
    private Dialog mSaveToCotnactDialog;

    protected boolean mIsDeleteAction = false;
    protected ArrayList<Integer> mRemovedIndexList;
    protected RecentCallsAdapter mCallsAdapter;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only ids from 1657 to 1757 are handled here. Any other id is logged and refused with
        // false, so the item is left for whichever instance created it.
        if (item != null && 1657 <= item.getItemId() && item.getItemId() <= 1757) {
            AdapterView.AdapterContextMenuInfo menuInfo;
            try {
                menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            } catch (ClassCastException e) {
                Log.e("BrowseCallHistoryFragment", "bad menuInfoIn", e);
                return false;
            }

            // The menu position is a list position. The adapter maps it to a cursor row, and every
            // case below moves the cursor to that row rather than to menuInfo.position.
            final int cursorPosition = mCallsAdapter.getCursorPosition(menuInfo.position);
            switch (item.getItemId()) {
            case 1660: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        // The contact id is read with getInt here and widened to long, while the
                        // other cases read it with getLong.
                        long person_id = cursor.getInt(15);
                        String acc_type = cursor.getString(13);

                            // A row with no positive contact id has no card to open, so nothing
                            // happens.
                            if (person_id > 0) {
                                if ("com.htc.yellowpages".equals(acc_type)) {
                                    String[] projection = new String[]{
                                            ContactsContract.RawContacts._ID,
                                            ContactsContract.RawContacts.CONTACT_ID };

                                    // Selects raw contacts whose CONTACT_ID matches this row's
                                    // contact id. Only the first match is used.
                                    String selection = ContactsContract.RawContacts.CONTACT_ID + " = '" + person_id + "'";

                                    Cursor c1 = getActivity().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, null, null);

                                    // Fall back to the contact id when no raw contact is found
                                    int raw_contact_id = (int) person_id;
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
                                    Intent intent = ContactsUtils.getViewContactCardIntent(mAppContext.getContentResolver(), person_id);
                                    intent.putExtra("mBackAllPeople", false);
                                    startActivity(intent);
                                }
                            }
                    }
                } break;
            case 1663: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        long person_id = cursor.getLong(15);
                        String accType = cursor.getString(13);
                        String number = cursor.getString(1);
                        final boolean isSIMAcc = SIMAccount.isSIMContactAccountType(accType);
                        String cName = cursor.getString(20);
                        int presentation = cursor.getInt(2);

                        int calltype = cursor.getInt(5);

                        // Voice party group rows (call type 1000) open the conference list for
                        // that call's start time instead of a contact card.
                        if (FeatureUtil.isSupportVoiceParty() && calltype == 1000) {
                            final Intent intent = new Intent();
                            intent.setClassName(mAppContext, HtcViewConCallListActivity.class.getName());
                            // query record time & notify activity
                            long date = cursor.getLong(3);
                            intent.putExtra("time", date);
                            startActivity(intent);
                            return true;
                        } else {
                            Intent intent = null;
                            if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
                                // Rows from the nameid account type are treated as unknown
                                // numbers, so they open the unknown-number card instead of a
                                // contact card.
                                if (null != accType && "com.whitepages.nameid.account".equals(accType)) {
                                    person_id = 0;
                                }
                            }

                            if (person_id > 0) {
                                intent = ContactsUtils.getViewContactCardIntent(getActivity().getContentResolver(), person_id, isSIMAcc);
                            } else {
                                intent = PhoneUtils.getViewUnknownCardIntent(number, presentation);
                            }

                            // cname is read from column 20. It is attached only when it is not
                            // empty.
                            if (!TextUtils.isEmpty(cName)) {
                                intent.putExtra("cname", cName);
                            }
                            // The intent is started only when one was built.
                            if (intent != null) {
                                intent.putExtra("DefaultTab", "PEOPLE_DETAIL_CALL_HISTORY");
                                intent.putExtra("mBackAllPeople", false);
                                startActivity(intent);
                            }
                        }
                    }
            } return true;
            case 1664: {
                    showConfirmBlockCallerDialog(cursorPosition);
                } break;
            case 1665: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        String number = cursor.getString(1);
                        String cname = cursor.getString(12);
                        addToContact(cname, number);
                    }
                } break;
            case 1666: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        String number = cursor.getString(1);
                        if (!TextUtils.isEmpty(number)) {
                            ContactsUtils.copyToClipboard(mAppContext, null, number);
                        }
                    }
                } return true;
            case 1667: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        String number = cursor.getString(1);
                        Intent intent = PhoneUtils.callIntent(number, true);
                        startActivity(intent);
                    }
                } break;
            case 1668: {
                    // Assumes the hosting activity is a BaseMainActivity. With no IP dial helper,
                    // nothing happens.
                    IpDialUtils ipdial = ((BaseMainActivity)this.getActivity()).getIpDialUtils();
                    if (ipdial != null) {
                        // With no IP dial prefixes set up, the user is sent to set one up instead
                        // of editing the number.
                        if (ipdial.getIpDialItemCount() > 0) {
                            Cursor cursor = mCallsAdapter.getCursor();
                            if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                                String number = cursor.getString(1);
                                ipdial.editNumberWithIpDialPrefix(getActivity(), number);
                            }
                        } else {
                            ipdial.launchEditIPDialActivity(getActivity());
                        }
                    }
                } return true;
            case 1672: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        String number = cursor.getString(1);
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null));
                        startActivity(smsIntent);
                    }
                } break;
            case 1673: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        String number = cursor.getString(1);
                        Intent i = DialUtils.createEditBeforeCallIntent(number);
                        startActivity(i);
                    }
                } break;
            case 1674: {
                    // Leaves search mode and closes popups before the delete confirmation so the
                    // dialog is not covered.
                    switchActionBarContainerToGeneric(false);
                    Cursor cursor = mCallsAdapter.getCursor();
                    // Unlike most cases, this one also checks that the cursor is still open before
                    // moving it.
                    if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(cursorPosition)) {
                        showConfirmDeleteCallsFromThisContactDialog(cursorPosition);
                    }
                } return true;
            case 1675: {
                    showConfirmVIPCallerDialog(cursorPosition);
                } break;
            case 1676: {
                    showConfirmPrivateDialog(cursorPosition);
                } break;

            case 1658: {
                    // Search mode is reset before deleting so the list redraws in its normal
                    // container.
                    switchActionBarContainerToGeneric(false);
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        int calltype = cursor.getInt(5);
                        if (FeatureUtil.isSupportVoiceParty() && calltype == 1000) {// Voice party calls
                            long date = cursor.getLong(3);
                            // Voice party rows are grouped by start time. Deleting by equal DATE
                            // removes every child call stored with that time, not just the row
                            // shown.
                            String where = CallLog.Calls.DATE + " = " + date;
                            int ret = getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, null);
                            // The removed position is recorded only when at least one row was
                            // deleted. It stores the list position, not the cursor row.
                            if (ret > 0) {// delete all child calls of the call group.
                                mIsDeleteAction = true;
                                mRemovedIndexList = new ArrayList<Integer>();
                                mRemovedIndexList.add(menuInfo.position);
                            }
                        } else {        // Regular calls
                            // A regular call is deleted by its own log id, read from column 0.
                            long logId = cursor.getLong(0);
                            Uri selectCall = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, logId);
                            int ret = getActivity().getContentResolver().delete(selectCall, null, null);
                            if (ret > 0) {
                                mIsDeleteAction = true;
                                mRemovedIndexList = new ArrayList<Integer>();
                                mRemovedIndexList.add(menuInfo.position);
                            }
                        }
                    }
                } return true;
            case 1677: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        String number = cursor.getString(1);
                        if (!TextUtils.isEmpty(number)) {
                            PhoneUtils.showEditNumberWithDialPrefixDialog(getActivity(), number);
                        }
                    }
                } return true;
            case 1678: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(cursorPosition)) {
                        // The update and the service start run on a worker thread. The thread
                        // reads the adapter cursor when it runs, not when the menu item was
                        // picked.
                        new Thread() {
                            @Override
                            public void run() {
                                // The thread can outlive the fragment, so it ends quietly if no
                                // context or resolver is left.
                                if (mAppContext == null) {
                                    return;
                                }

                                ContentResolver resolver = mAppContext.getContentResolver();
                                if (resolver == null) {
                                    return;
                                }

                                ContentValues cValues = new ContentValues();
                                // Nulling the number label and cached name drops the tag from this
                                // one call log row, selected by its id.
                                cValues.putNull("numberlabel");
                                cValues.putNull("cname");
                                long logId = cursor.getLong(0);
                                String number = cursor.getString(1);
                                Uri uri = CallLog.Calls.CONTENT_URI.buildUpon().appendPath(Long.toString(logId)).build();

                                resolver.update(uri, cValues, null, null);
                                // Asks the TouchPal service to cancel the tag for the same number,
                                // after the row update has been issued.
                                Intent i = new Intent(mAppContext, TouchPalService.class);
                                i.putExtra("touchaplmethod", "canceltag");
                                i.putExtra("touchaplnumber", number);
                                mAppContext.startService(i);
                            }
                        }.start();
                    }
                } break;
            case 1679: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    // This case reads the row without checking what moveToPosition returns. Only
                    // the restore afterwards is bounds-checked.
                    if (cursor != null && !cursor.isClosed()) {
                        // Remember the cursor position before borrowing the cursor to read this
                        // row's number and log id.
                        int pos = cursor.getPosition();
                        cursor.moveToPosition(cursorPosition);
                        String number = cursor.getString(1);
                        long logId = cursor.getLong(0);
                        // Puts the shared adapter cursor back where it was, so the list keeps its
                        // row. The bounds check skips the restore when the saved position was
                        // before the first or after the last row, such as -1.
                        if (0 <= pos && pos < cursor.getCount()) {
                            cursor.moveToPosition(pos);
                        }

                        Intent intent = new Intent("com.htc.intent.touch_pal_tag");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
                        intent.putExtra("id", logId);
                        // Any failure to start the tag activity is logged and ignored.
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.w("BrowseCallHistoryFragment", "fail to redo tag");
                        }

                    }
                } break;
            case 1680: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        long calltime = cursor.getLong(3);
                        addConCallGroup(calltime);
                    }
                } return true;
            default:
                break;
            }
        } else {
            // Ids outside the range are reported as 0 when the item is null.
            if (DEBUG) Log.d("BrowseCallHistoryFragment", "Warning, the context menu id:" + (item == null ? 0 : item.getItemId()) + "is from other instance, so return!");
            return false;
        }

        // Cases that break instead of returning also pass the item on to the superclass.
        return super.onContextItemSelected(item);
    }

    /**
     * Does anything only inside a BaseCarouselFragment parent. When onlyClearText is true, the
     * search text is cleared, but the container is not switched back from search.
     */
    private void switchActionBarContainerToGeneric(boolean onlyClearText) {
        Fragment curFragment = getParentFragment();
        if (BaseCarouselFragment.class.isInstance(curFragment)) {
            if (mActionBar != null && mActionBar.getSearchContainer() != null) {
                // Clear current search text
                if (mActionBarSearch != null && mActionBarSearch.getAutoCompleteTextView() != null) {
                    mActionBarSearch.getAutoCompleteTextView().setText("");
                    mActionBarSearch.getAutoCompleteTextView().clearFocus();
                }

                // Set ActionBarContainer to GENERIC.
                if (!onlyClearText && mActionBar.getSearchContainer().getVisibility() == View.VISIBLE &&
                    ((BaseCarouselFragment) curFragment).getInSearchMode()) {
                    ((BaseCarouselFragment) curFragment).setInSearchMode(false);
                    // Smallest multi-window mode uses its own switch helper instead of
                    // switchContainer.
                    if(ResourcesUtils.isInSmallestMultiWindowMode(curFragment.getActivity()))
                        ResourcesUtils.swichActionbarInMultiWindow(mActionBar, curFragment);
                    else
                        mActionBar.switchContainer();
                }
            }

            // Clear current focus.
            if (mActionBarSearch != null) {
        	EditText editTexBox = mActionBarSearch.getAutoCompleteTextView();
        	// The keyboard is closed only when the IME helper and the text box both exist.
        	if ((mIMEUtils != null) && (mActionBarSearch != null) && (editTexBox != null)) {
        	    mIMEUtils.closeIME(editTexBox);
        	}
            }

            // An open popup list is dismissed so it does not stay over the new state.
            if (mActionBar != null && mListPopupWindow != null) {
                if (mListPopupWindow.isShowing()) {
                    mListPopupWindow.dismiss();
                }
            }
        }
    }

    /**
     * Same as the two-argument form, with no name.
     */
    protected void addToContact(String number ) {
    	addToContact(null, number);
    }
    
    
    /**
     * Shows a dialog offering to save the number as a new contact or into an existing one. Both
     * buttons share one listener, built from the name and number.
     */
    protected void addToContact(String cname, String number ) {
        LayoutInflater i = getActivity().getLayoutInflater();
        View addToContactDialog = i.inflate(R.layout.specific_contacts_proj_htc_save_phone_dlg, null);

        View.OnClickListener listener = new DialogClickListener(cname, number);

        HtcListItem1LineCenteredText mHtcListItem1LineCenteredText = (HtcListItem1LineCenteredText) addToContactDialog.findViewById(R.id.number);
        String numberRep = number;
        String formatNumber = numberRep;
        
        // The number is formatted for display only when auto-formatting is on. The listener keeps
        // the raw number.
        if (FeatureUtil.isPhoneNumberAutoFormatting()) {
            formatNumber = ContactsUtils.formatPhoneNumber(mAppContext, numberRep, null);
        }
        mHtcListItem1LineCenteredText.setText(formatNumber);
        mHtcListItem1LineCenteredText.setGravityCenterHorizontal(true);

        HtcRimButton savenewbutton = (HtcRimButton) addToContactDialog.findViewById(R.id.saveTo_new_button);
        savenewbutton.setOnClickListener(listener);

        HtcRimButton saveexistbutton = (HtcRimButton) addToContactDialog.findViewById(R.id.saveTo_exist_button);
        saveexistbutton.setOnClickListener(listener);
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.addContact_description);
        builder.setView(addToContactDialog);
        builder.setCancelable(true);
        builder.setInverseBackgroundForced(true);
        // Cancelling clears the field so no dismissed dialog stays referenced.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                mSaveToCotnactDialog = null;
            }
        });
        // The field always holds the latest dialog shown. A newer call replaces the older one.
        mSaveToCotnactDialog = builder.create();
        mSaveToCotnactDialog.show();
    }

    /**
     * After a blacklist change, the adapter cache is cleared before the query restarts, so rows
     * show the new state.
     */
    protected class onBlacklistDoneCallBack implements BlacklistUtil.IManageAction {
        @Override
        public void actionFinish() {
            if (mCallsAdapter != null) {
                mCallsAdapter.clearCache();
            }
            startQuery();
        }

    }

    private void showConfirmBlockCallerDialog(int cursorPosition) {
        Cursor cursor = null;

        if (mCallsAdapter != null) {
            cursor = mCallsAdapter.getCursor();
            if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                long person_id = cursor.getLong(15);
                String accType = cursor.getString(13);

                boolean forceBlockNumber = false;
                // For the nameid account, the number is blocked on its own rather than through a
                // contact.
                if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
                    if (null != accType && "com.whitepages.nameid.account".equals(accType)) {
                        forceBlockNumber = true;
                        person_id = 0;
                    }
                }

                String number = cursor.getString(1);
                boolean isSimCall = SIMAccount.isSIMContactAccountType(accType);
                Uri uri = null;
                // With no positive contact id the uri stays null, and the number alone is passed
                // on.
                if (person_id > 0)
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, person_id);
                Dialog d = null;

                HtcAlertDialog.Builder b = null;
                // The builder may be null. In that case no dialog is shown or managed.
                b = BlacklistUtil.createAddSingleBlacklistDialog(getActivity(), uri, isSimCall, number, new onBlacklistDoneCallBack(), forceBlockNumber);
                if (null != b) {
                    d = b.show();
                    manageDialog(d);
                }
            }
        }
    }

    private void showConfirmVIPCallerDialog(int cursorPosition) {
        Cursor cursor = null;
        if (mCallsAdapter != null) {
            cursor = mCallsAdapter.getCursor();
            if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                long person_id = cursor.getLong(15);
                String accType = cursor.getString(13);

                if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
                    if (null != accType && "com.whitepages.nameid.account".equals(accType)) {
                        // nameid rows are handled by number only, as with blocking.
                        person_id = 0;
                    }
                }

                String number = cursor.getString(1);
                boolean isSimCall = SIMAccount.isSIMContactAccountType(accType);
                Uri uri = null;
                if (person_id > 0)
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, person_id);
                Dialog d = null;

                HtcAlertDialog.Builder b = null;
                // No done callback is passed, so the list is not requeried after a VIP change.
                b = BlacklistUtil.createAddSingleVIPlistDialog(getActivity(), uri, isSimCall, number, null);

                if (null != b) {
                    d = b.show();
                    manageDialog(d);
                }
            }
        }
    }

    private void showConfirmPrivateDialog(int cursorPosition) {
        Cursor cursor = null;
        Dialog d = null;
        if (mCallsAdapter != null) {
            cursor = mCallsAdapter.getCursor();
            if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                long person_id = cursor.getLong(15);
                String accType = cursor.getString(13);
                // The SIM check here compares the account type string directly, unlike the other
                // dialogs, which use SIMAccount.
                final boolean isSIMAccount = "com.htc.contacts.sim".equals(accType);

                if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
                    if (null != accType && "com.whitepages.nameid.account".equals(accType)) {
                        person_id = 0;
                    }
                }

                // The dialog may be null. Only a non-null dialog is shown and managed.
                d = HTCDataMimetypeUtil.createSetPrivateDialog(getActivity(), false, isSIMAccount, person_id, null);
                if (d != null) {
                    d.show();
                    manageDialog(d);
                }
            }
        }
    }

    /**
     * Deletion runs off the calling thread. A null list is only logged in debug builds.
     */
    private void startDeleteThread(final ArrayList<Long> callIdList) {
        Thread mDeleteThread = new Thread() {
            @Override
            public void run() {
                if (callIdList != null) {
                    deleteCallsFromThisContact(callIdList);
                } else {
                    if(DEBUG) Log.d("BrowseCallHistoryFragment", "the delete list is null");
                }
            }
        };
        mDeleteThread.start();
    }
}
