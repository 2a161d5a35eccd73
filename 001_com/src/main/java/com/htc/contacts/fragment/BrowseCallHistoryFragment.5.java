package com.htc.contacts.fragment;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactslib.provider.ExtCallLog;
import com.htc.contactssub.R;

public class BrowseCallHistoryFragment extends BaseListFragment implements View.OnCreateContextMenuListener
{
    private static final class ContactInfo
    {
        public String name;
        public int type;
        public String label;
        public String number;
        public String cName;
        public String thumbNailUri;
        public String lookup;
        public long recordNumber;
        public long personId;

        public static ContactInfo EMPTY = new ContactInfo();
    }

    protected QueryHandler mQueryHandler;
    protected RecentCallsAdapter mCallsAdapter;
    private ContentResolver mContentResolver;
    private String mVoiceMail;
    private String mVoiceMailNumberMain;
    private String mVoiceMailNumberSlot2;

    private boolean mIsFromCMCCGroupCallLog = false;

    protected int mCallLogType;
    private String mPrivateNumber;
    private String mPayPhone;

    private static boolean mIsFromCallLogDelete = false;
    private static boolean misFromBlockCallView = false;
    private static boolean mIsFromBlockCallDelete = false;
    private String mEmergencyNumbers[];

    MenuItem mDeleteItem = null;
    MenuItem mViewItem = null;

    private long tempAdapterCount;

    protected Uri getQueryUri()
    {
        Uri baseUri = ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
        // The block-call and delete views keep whatever grouping and separator state was set
        // before and always query the full photo call log.
        if (!mIsFromBlockCallDelete && !misFromBlockCallView && !mIsFromCallLogDelete)
        {
            setCallLogGrouping(false);
            setEnableDateSeparator(true);
            // Types 0 and 5 are the unfiltered list; grouping there depends only on voice-party
            // support.
            if (mCallLogType != 0 && 5 != mCallLogType)
            {
                if (1 == mCallLogType)
                {
                    baseUri = baseUri.buildUpon().appendPath("incoming").build();
                }
                else if (2 == mCallLogType)
                {
                    // With voice party the outgoing list stays on the full URI, and getSelection
                    // limits it to outgoing and group calls.
                    if (FeatureUtil.isSupportVoiceParty())
                    {
                        setCallLogGrouping(true);
                    }
                    else
                    {
                        baseUri = baseUri.buildUpon().appendPath("outgoing").build();
                    }
                }
                else if (3 == mCallLogType)
                {
                    baseUri = baseUri.buildUpon().appendPath("missed").build();
                }
                else if (4 == mCallLogType)
                {
                    setCallLogGrouping(true);
                    setEnableDateSeparator(false);
                }
                else if (6 == mCallLogType)
                {
                    baseUri = baseUri.buildUpon().appendPath("slot1").build();
                }
                else if (7 == mCallLogType)
                {
                    baseUri = baseUri.buildUpon().appendPath("slot2").build();
                }
                else if (8 == mCallLogType)
                {
                    // Types 8 and 9 use the full URI and are narrowed by a callType selection in
                    // startQuery.
                    baseUri = ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
                }
                else if (9 == mCallLogType)
                {
                    baseUri = ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
                }
                else
                {
                    // An unknown type yields null, and startQuery then skips the query entirely.
                    baseUri = null;
                }
            }
            else if (FeatureUtil.isSupportVoiceParty())
            {
                setCallLogGrouping(true);
            }
            else
            {
                setCallLogGrouping(false);
            }
        }
        return baseUri;
    }

    protected Uri getFilterQueryUri(String filter)
    {
        Uri uri = null;
        setCallLogGrouping(false);
        setEnableDateSeparator(true);
        // Types 8 and 9 share the unfiltered filter URI, so a search in those views is not
        // restricted by callType.
        if (mCallLogType != 0 && 5 != mCallLogType && 8 != mCallLogType && 9 != mCallLogType)
        {
            if (1 == mCallLogType)
            {
                uri = Uri.parse("content://call_log/calls_photo/incoming/filter");
            }
            else if (2 == mCallLogType)
            {
                uri = Uri.parse("content://call_log/calls_photo/outgoing/filter");
            }
            else if (3 == mCallLogType)
            {
                uri = Uri.parse("content://call_log/calls_photo/missed/filter");
            }
            else if (4 == mCallLogType)
            {
                setCallLogGrouping(true);
                setEnableDateSeparator(false);
                // The trailing slash is harmless because appendPath adds the filter as one more
                // segment.
                uri = Uri.parse("content://call_log/calls_photo/filter/");
            }
            else if (6 == mCallLogType)
            {
                uri = Uri.parse("content://call_log/calls_photo/slot1/filter");
            }
            else if (7 == mCallLogType)
            {
                uri = Uri.parse("content://call_log/calls_photo/slot2/filter");
            }
        }
        else
        {
            if (FeatureUtil.isSupportVoiceParty())
            {
                setCallLogGrouping(true);
            }
            else
            {
                setCallLogGrouping(false);
            }
            uri = Uri.parse("content://call_log/calls_photo/filter/");
        }
        if (uri != null)
        {
            // appendPath encodes the filter text, so spaces or slashes in the search cannot change
            // the path.
            uri = uri.buildUpon().appendPath(filter).build();
        }
        return uri;
    }

    protected String getSearchSelection(String filter)
    {
        return null;
    }

    protected String[] getQueryProjection()
    {
        String[] projection = Constants.isSIMExtraDialNumberEnabled ? CALL_LOG_PROJECTION_WITH_SDN : CALL_LOG_PROJECTION;
        if (!mIsFromBlockCallDelete && !misFromBlockCallView && mIsFromCallLogDelete)
        {
        }
        return projection;
    }

    protected void startQuery()
    {
        // Cancelling the pending token-53 query first means a late result from an earlier query
        // cannot overwrite this one.
        mQueryHandler.cancelOperation(53);
        if (mCallsAdapter != null)
        {
            mCallsAdapter.setLoading(true);
        }
        Uri queryUri = getQueryUri();
        String[] PROJECTION = getQueryProjection();
        String selection = null;
        if (8 == mCallLogType)
        {
            selection = "callType <> 2";
        }
        else if (9 == mCallLogType)
        {
            selection = "callType = 2";
        }
        if (queryUri != null)
        {
            selection = getSelection(selection);
            // Newest calls come first; grouping and date separators rely on this ordering.
            mQueryHandler.startQuery(53, null, queryUri, PROJECTION, selection, null, "date DESC");
        }
    }

    protected String getSelection(String selection)
    {
        // Applies only to the normal outgoing view on voice-party devices, and is combined with
        // any selection given in.
        if (!mIsFromBlockCallDelete && !misFromBlockCallView && !mIsFromCallLogDelete
                && (FeatureUtil.isSupportVoiceParty() && 2 == mCallLogType))
        {
            // voice party group calls (type 1000) are listed together with outgoing calls
            String voicePartyIncomingCall = "(type = 2 OR type = 1000 )";
            if (TextUtils.isEmpty(selection))
            {
                selection = voicePartyIncomingCall;
            }
            else
            {
                selection = selection + " AND " + voicePartyIncomingCall;
            }
        }
        return selection;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        mDeleteItem = menu.add(0, 1669, 8, R.string.htc_RecentCallPage_Delete_By_Selected);
        menu.add(0, 1664, 0, R.string.htc_title_black_list);
        Class<SingleBrowseLayerCarouselFragment> carouselClass = SingleBrowseLayerCarouselFragment.class;
        Fragment parentFragment = getParentFragment();
        // Help is left out when hosted in the carousel, which presumably supplies its own.
        if (!carouselClass.isInstance(parentFragment))
        {
            menu.add(0, 1670, 10, R.string.menu_tips_help);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        if (mCallsAdapter != null)
        {
            tempAdapterCount = mCallsAdapter.getCount();
        }
        // The second operand repeats the first, since tempAdapterCount was just set from getCount.
        if (mCallsAdapter != null && mCallsAdapter.getCount() > 0 || mCallsAdapter != null && tempAdapterCount > 0L)
        {
            if (mDeleteItem != null)
            {
                mDeleteItem.setVisible(true);
            }
            if (mViewItem != null)
            {
                mViewItem.setVisible(true);
            }
        }
        else if (mDeleteItem != null)
        {
            mDeleteItem.setVisible(false);
        }
        // In the group call log, delete, view and blacklist are all hidden, whatever the count.
        if (FeatureUtil.isSupportVoiceParty() && mIsFromCMCCGroupCallLog)
        {
            if (mDeleteItem != null)
            {
                mDeleteItem.setVisible(false);
            }
            if (mViewItem != null)
            {
                mViewItem.setVisible(false);
            }
            MenuItem blackListItem = menu.findItem(1664);
            if (blackListItem != null)
            {
                blackListItem.setVisible(false);
            }
        }
        if (menu != null)
        {
            MenuItem menuItem = menu.findItem(1670);
            if (menuItem != null)
            {
                if (ContactsUtils.isHelpAvailable(getActivity()))
                {
                    menuItem.setVisible(true);
                }
                else
                {
                    menuItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
        // Ids 1659, 1660 and 1661 are not added to the options menu here, so they arrive only from
        // items added elsewhere.
        case 1659:
        {
            Log.i("ANALYTIC_HtcContacts", "[BrowseCallHistoryActivity]Delete All");
            doConfirm();
            break;
        }
        case 1660:
        {
            Log.i("ANALYTIC_HtcContacts", "[BrowseCallHistoryActivity]View Contact");
            // This opens the generic contacts URI, not the contact of any particular call.
            Intent intent = ContactsUtils.getOpenContactDetailIntent(ContactsContract.Contacts.CONTENT_URI);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("DefaultTab", "PEOPLE_DETAIL_VIEW_DETAIL");
            startActivity(intent);
            break;
        }
        case 1661:
            break;
        case 1664:
        {
            Log.i("ANALYTIC_HtcContacts", "[BrowseCallHistoryActivity]Add as blacklist");
            Intent intent = new Intent("com.htc.contacts.VIEW_BLACK_LIST");
            startActivity(intent);
            break;
        }
        case 1669:
        {
            Intent intent = new Intent();
            // The explicit component name ties this action to that package and activity existing
            // on the device.
            intent.setClassName("com.htc.contacts", "com.htc.contacts.HtcDeleteCallHistoryActivity");
            startActivity(intent);
            break;
        }
        case 1670:
        {
            Intent intent = ContactsUtils.getHelpIntent();
            startActivity(intent);
            break;
        }
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn)
    {
        AdapterView.AdapterContextMenuInfo menuInfo;
        try
        {
            menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        }
        catch (ClassCastException e)
        {
            Log.e("BrowseCallHistoryFragment", "bad menuInfoIn", e);
            return;
        }
        // The adapter item at a list position is a Cursor already moved to that row, so the column
        // reads below come from the pressed call entry.
        Cursor cursor = (Cursor) mCallsAdapter.getItem(menuInfo.position);
        if (cursor != null)
        {
            String number = cursor.getString(1);
            int presentation = cursor.getInt(2);
            // The result is discarded; numberType is computed again below with the emergency list
            // that fits the device's SIM layout.
            PhoneUtils.getType(number, presentation, mVoiceMailNumberMain, mEmergencyNumbers);
            int networkSlotType = 0;
            int numberType;
            if (Constants.isDualSimDevice())
            {
                // Column 10 holds the network slot on dual-SIM devices; slot 1 is checked against
                // the second SIM's voicemail number, any other value against the main one.
                networkSlotType = cursor.getInt(10);
                String[] emergencyNumbers = PhoneUtils.getEmergencyNumbersExtByNetworkSlotType(networkSlotType);
                if (1 == networkSlotType)
                {
                    numberType = PhoneUtils.getType(number, presentation, mVoiceMailNumberSlot2, emergencyNumbers);
                }
                else
                {
                    numberType = PhoneUtils.getType(number, presentation, mVoiceMailNumberMain, emergencyNumbers);
                }
            }
            else
            {
                numberType = PhoneUtils.getType(number, presentation, mVoiceMailNumberMain,
                        PhoneUtils.getEmergencyNumbers());
            }
            Uri numberUri = null;
            boolean isVoicemail = false;
            // Presentation 3, 2 and 4 replace the raw number with a display string, so numberUri
            // stays null and every number-based action (edit, message, block) is left out of the
            // menu.
            if (3 == presentation)
            {
                number = getString(ResourcesUtils.getUnknowContactsStringSource());
            }
            else if (2 == presentation)
            {
                number = mPrivateNumber;
            }
            else if (4 == presentation)
            {
                number = mPayPhone;
            }
            else if (!TextUtils.isEmpty(number) && number.equals(getVoiceMailNumberByNetworkSlotType(networkSlotType)))
            {
                number = mVoiceMail;
                numberUri = Uri.parse("voicemail:x");
                isVoicemail = true;
            }
            else if (number != null)
            {
                numberUri = Uri.fromParts("tel", number, null);
            }
            // The lookup uses the possibly replaced display string, not the raw number from the
            // cursor.
            ContactInfo info = mCallsAdapter.getContactInfo(number);
            boolean contactInfoPresent;
            // EMPTY is a shared sentinel compared by identity, so a cached "no match" counts as
            // absent just like null.
            if (info != null && info != ContactInfo.EMPTY)
            {
                contactInfoPresent = true;
            }
            else
            {
                contactInfoPresent = false;
            }
            long rawContactId = cursor.getLong(9);
            long personId = cursor.getLong(15);
            boolean isContact;
            // Column 15 is the person id; only a positive id marks the call as linked to a saved
            // contact.
            if (personId > 0L)
            {
                isContact = true;
            }
            else
            {
                isContact = false;
            }
            boolean isCMCCGroupCall = false;
            boolean isCMCCGroupUnknown = true;
            boolean isAFWContact = ContactsContract.Contacts.isEnterpriseContactId(rawContactId);
            // voice party group calls are stored with call type 1000
            if (FeatureUtil.isSupportVoiceParty() && cursor.getInt(5) == 1000)
            {
                isCMCCGroupCall = true;
                String voiceMailUri = cursor.getString(25);
                if (!TextUtils.isEmpty(voiceMailUri))
                {
                    isCMCCGroupUnknown = false;
                }
            }
            if (FeatureUtil.hasWhitePackageNameID(mAppContext))
            {
                String accountType = cursor.getString(13);
                // Entries whose account type is the Whitepages name-id account are caller-id
                // results, not saved contacts, so they are handled as unknown numbers.
                if (accountType != null && "com.whitepages.nameid.account".equals(accountType))
                {
                    isContact = false;
                }
            }
            boolean isPrivate = false;
            // A non-null cursor from the group-type query is taken as private membership; an empty
            // cursor still counts, because only null is checked.
            if (isContact && !misFromBlockCallView)
            {
                Cursor pCursor = HTCDataMimetypeUtil.queryHTCDataGroupTypeForContact(personId, mContentResolver, 3);
                if (pCursor != null)
                {
                    isPrivate = true;
                    pCursor.close();
                }
            }
            String title = null;
            // The title falls back from cached contact name, to the cached name in column 20, to
            // the number, and for contacts without cached info to column 12.
            if (!contactInfoPresent && !isContact)
            {
                String cName = cursor.getString(20);
                if (!TextUtils.isEmpty(cName))
                {
                    title = cName;
                }
                else
                {
                    title = number;
                }
            }
            else if (contactInfoPresent)
            {
                title = info.name;
            }
            else if (cursor != null)
            {
                title = cursor.getString(12);
            }
            boolean isYP = false;
            // The row view's tag is cast without a check here, while the second read further down
            // catches ClassCastException.
            RecentCallsListItemCache tmpcache = (RecentCallsListItemCache) menuInfo.targetView.getTag();
            if (tmpcache != null)
            {
                isYP = tmpcache.mbYP;
            }
            menu.setHeaderTitle(title);
            if (FeatureUtil.isSupportTouchPalForTagCallLog() && !isContact && tmpcache != null && !isAFWContact)
            {
                if (!TextUtils.isEmpty(tmpcache.mCallerNumberLabel))
                {
                    menu.add(0, 1678, 0, R.string.china_sense_touchpal_cancel_tag);
                    menu.add(0, 1679, 0, R.string.china_sense_touchpal_redo_tag);
                }
                else
                {
                    menu.add(0, 1679, 0, R.string.china_sense_touchpal_tag_number);
                }
            }
            boolean isSpecialNumber = PhoneUtils.isSpecialPhoneNumberType(numberType);
            boolean isN11Number;
            if (FeatureUtil.replaceN11NumberName() && isCdmaModifierN11Number(number))
            {
                isN11Number = true;
            }
            else
            {
                isN11Number = false;
            }
            if (FeatureUtil.isSupportAddVoicePartyToGroup() && isCMCCGroupUnknown && !isAFWContact)
            {
                menu.add(0, 1680, 0, R.string.addNewGroup);
            }
            if (!isYP && !misFromBlockCallView)
            {
                menu.add(0, 1663, 0, R.string.view_detail_recent_call);
            }
            if (!isCMCCGroupCall && numberUri != null && !isVoicemail && !isSpecialNumber && !isN11Number)
            {
                menu.add(0, 1673, 0, R.string.htc_RecentCallPage_EditB4Call);
            }
            boolean isSimContact = false;
            if (isContact && !isCMCCGroupCall)
            {
                menu.add(0, 1660, 0, R.string.va_view_contact);
            }
            else
            {
                try
                {
                    RecentCallsListItemCache cache = (RecentCallsListItemCache) menuInfo.targetView.getTag();
                    // A positive record number in the row cache marks a SIM contact, which gets
                    // "view contact" even without a person id and is kept out of "add contact".
                    if (cache != null && cache.mRecordNumber > 0L && !isCMCCGroupCall)
                    {
                        menu.add(0, 1660, 0, R.string.va_view_contact);
                        isSimContact = true;
                    }
                }
                catch (ClassCastException e)
                {
                    if (DEBUG)
                    {
                        Log.w("BrowseCallHistoryFragment", "ClassCastException on create context menu: " + e);
                    }
                }
            }
            if (!isYP && numberUri != null && !isVoicemail && !isSpecialNumber && !isN11Number && !isCMCCGroupCall)
            {
                menu.add(0, 1672, 0, R.string.htc_RecentCallPage_SendMsg);
            }
            // Type 4 is the grouped view without date separators, where single-entry delete is not
            // offered.
            if (4 != mCallLogType)
            {
                menu.add(0, 1658, 0, R.string.delete_from_recent_call);
            }
            if (!isCMCCGroupCall)
            {
                menu.add(0, 1674, 0, R.string.htc_RecentCallPage_Delete_all);
            }
            if (!isYP && !contactInfoPresent && !isContact && !TextUtils.isEmpty(number) && !isVoicemail
                    && !isSimContact && !isN11Number && !isSpecialNumber && !isCMCCGroupCall && !isAFWContact)
            {
                menu.add(0, 1665, 0, R.string.addContact_description);
            }
            if (!isYP && numberUri != null && !isVoicemail && !isSpecialNumber && !isN11Number && cursor != null)
            {
                int SendToVoicemail = cursor.getInt(17);
                int Vip = cursor.getInt(18);
                boolean isSIMSDN = false;
                boolean isSIMFDN = false;
                if (Constants.isSIMExtraDialNumberEnabled)
                {
                    String accountName = cursor.getString(30);
                    if (TextUtils.isEmpty(accountName))
                    {
                        isSIMSDN = false;
                    }
                    else
                    {
                        // The account name in column 30 exists only in the SDN projection, so it
                        // is read only when that projection is in use.
                        isSIMSDN = accountName.equals("SIM_SDN");
                    }
                    if (TextUtils.isEmpty(accountName))
                    {
                        isSIMFDN = false;
                    }
                    else
                    {
                        isSIMFDN = accountName.equals("SIM_FDN");
                    }
                }
                int stringRes = R.string.htc_menu_add_to_blacklist;
                if (!isSIMFDN && !isAFWContact && BlacklistUtil.couldAddToBlockCaller(Vip, SendToVoicemail, isSIMSDN)
                        && !misFromBlockCallView && !isCMCCGroupCall)
                {
                    // Saved contacts can always be offered for blocking here; unknown numbers need
                    // number blocking to be available as well.
                    if (isContact || !isContact && BlacklistUtil.couldAddBlockNumber(mAppContext))
                    {
                        // The item order equals the id, so these later entries sort after the
                        // order-0 entries added above.
                        menu.add(0, 1664, 1664, stringRes);
                    }
                    if (FeatureUtil.isCTProjectEnableVIPGroup() && isContact)
                    {
                        int vipRes = ResourcesUtils.getVIPString.res_htc_ListItemAddVIPContact();
                        menu.add(0, 1675, 1675, vipRes);
                    }
                }
                if (!misFromBlockCallView && !isPrivate && isContact && !isAFWContact && !isSIMSDN && !isSIMFDN
                        && !isCMCCGroupCall)
                {
                    menu.add(0, 1676, 1676, R.string.menu_add_private_contact);
                }
            }
            if (!TextUtils.isEmpty(number) && !isSpecialNumber && !isCMCCGroupCall)
            {
                menu.add(0, 1666, 1666, R.string.htc_menu_copy_number);
            }
            if (FeatureUtil.isIPDialEnable() && !isCMCCGroupCall && !isAFWContact)
            {
                menu.add(0, 1668, 1668, R.string.htc_ip_dial);
            }
            if (FeatureUtil.isAddNumberToCallEnable() && !isCMCCGroupCall)
            {
                menu.add(0, 1677, 1677, R.string.menu_add_number_to_call);
            }
        }
    }
}
