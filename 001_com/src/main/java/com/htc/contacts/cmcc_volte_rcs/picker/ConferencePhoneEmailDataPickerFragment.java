/*
 * Provides a multi-select list of contact phone numbers for a conference call, with optional
 * company directory results as a second section. Each check or uncheck of a local row is mirrored
 * into a map held by ConferencePickerAdapter, keyed by a numeric row id. collectData turns the
 * checked map entries plus the directory entries into a list of Bundles under
 * SELECTED_PHONE_NUMBER_ARRAY. When the voice party feature is on, a single click on an emergency
 * number is stopped before the base toggle. Numbers passed to collectInvalidNumber latch the first
 * refused one, which showInvalidNumberDialog reports once and then clears.
 */
package com.htc.contacts.cmcc_volte_rcs.picker;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.htc.contacts.cmcc_volte_rcs.picker.widget.ConferencePickerAdapter;
import com.htc.contacts.cmcc_volte_rcs.picker.widget.PhoneNameData;
import com.htc.contacts.picker.ContactPhoneEmailDataPickerFragment;
import com.htc.contacts.picker.widget.AbsPickerAdapter;
import com.htc.contacts.picker.widget.CollectDataStructure;
import com.htc.contacts.picker.widget.PickerCompanyDirectoryDataSearchAdapter;
import com.htc.contacts.picker.widget.PickerContactsListAdapter;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.VoicePartyFeatureUtil;
import com.htc.contacts.widget.BaseContactListItemCache;
import com.htc.contacts.widget.FilterableGroupListAdapter;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

public class ConferencePhoneEmailDataPickerFragment extends ContactPhoneEmailDataPickerFragment {

    private static final String TAG = "ConferencePhoneEmailDataPickerFragment";
    public static final String SELECTED_PHONE_NUMBER_ARRAY = "selected_phone_number_array";

    /**
     * Set by iniAdapter only when the group adapter's second entry is a company directory adapter.
     * While it is null, clicks past the local rows are ignored and no directory rows are
     * collected.
     */
    private PickerCompanyDirectoryDataSearchAdapter mSecondAdapter = null;

    /**
     * Latched to true by the first refused number passed to collectInvalidNumber, and reset by
     * showInvalidNumberDialog and setAllItemChecked.
     */
    private boolean mContainInvalidNumber = false;
    /**
     * Result code of that first refused number, passed to the alert dialog; it is NUMBER_VALID
     * while nothing is latched.
     */
    private int validCode = VoicePartyFeatureUtil.NUMBER_VALID;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned after super, so it overrides whatever the base setup left in this flag.
        mIsSupportFrequencyContactImport = false;
    }

    @Override
    protected void iniAdapter() {
        super.iniAdapter();

        // the company directory adapter, if any, is the second one in the group
        BaseAdapter tempMailAdapter = null;
        Class<FilterableGroupListAdapter>  clsFilterableGroupListAdapter = FilterableGroupListAdapter.class;
        ListAdapter tempListAdapter = getListAdapter();
        // If the list adapter is not a FilterableGroupListAdapter, or holds only one entry,
        // mSecondAdapter keeps its current value.
        if (clsFilterableGroupListAdapter.isInstance(tempListAdapter)) {
           if (( (FilterableGroupListAdapter)tempListAdapter).size() > 1){
               tempMailAdapter = ((FilterableGroupListAdapter)tempListAdapter).get(1);
           }
           if (PickerCompanyDirectoryDataSearchAdapter.class.isInstance(tempMailAdapter)){
               mSecondAdapter = (PickerCompanyDirectoryDataSearchAdapter) tempMailAdapter;
           }
        }
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long idL) {

        AbsPickerAdapter.ListItemTagData MailObjTag = null;
        Object obj = v.getTag();

        if (obj instanceof AbsPickerAdapter.ListItemTagData){
            MailObjTag  = ((AbsPickerAdapter.ListItemTagData)obj);
        }

        // The checkbox state is read before the base click handler toggles it. Afterwards, a
        // difference shows the row really was toggled and the map has to follow.
        boolean previousIsCheck = false;
        HtcCheckBox check = null;

        if (obj instanceof BaseContactListItemCache) {
            obj = (BaseContactListItemCache) obj;
            check = ((BaseContactListItemCache) obj).mListItemCheckBox;
        }

        if (check != null) {
            previousIsCheck = check.isChecked();
        }

        if (ConferencePickerAdapter.class.isInstance(mFirstAdapter)) {

            ConferencePickerAdapter conferenceAdapter = (ConferencePickerAdapter)(mFirstAdapter);
            // pos indexes the combined list, where the rows of mFirstAdapter come first and the
            // directory rows follow.
            int pos = refineToGruopAdapterPosition(position);
            if (FeatureUtil.isSupportVoiceParty()) {
                String phoneMum = null;
                Object checkObject = null;
                boolean bElseCase = false;
                String [] emergenyNumbers =  PhoneUtils.getEmergencyNumbersByReadySlot(getActivity());

                int checkPos = pos;
                // Example: with 10 local rows and pos 12, checkPos becomes 2, a directory row;
                // with the directory off, checkPos stays the local index.
                if (mIsEnableCompanyDirectorySupport) {
                    if (checkPos>= mFirstAdapter.getCount() ) {
                        checkPos =checkPos - mFirstAdapter.getCount();
                        if ( null != mSecondAdapter ) {
                            if (!(checkPos < 0 ||  checkPos > mSecondAdapter.getCount()) )  {
                                checkObject = mSecondAdapter.getItem(checkPos);
                                if ( Cursor.class.isInstance(checkObject) ) {
                                    phoneMum = ((Cursor)checkObject).getString(6);
                                }
                            } else {
                                // An index outside the directory, or a missing directory adapter,
                                // ends the click with nothing toggled.
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        bElseCase = true;
                    }
                } else {
                    bElseCase = true;
                }

                if (bElseCase) {
                    checkObject = mFirstAdapter.getItem(checkPos);
                    if ( Cursor.class.isInstance(checkObject) ) {
                        phoneMum = ((Cursor)checkObject).getString(6);
                    }
                }
                // A number that cannot be read from the row is not checked against the emergency
                // list, and the click goes on.
                if (null !=  phoneMum) {
                    int isEmeregencyNumber =  VoicePartyFeatureUtil.getIsNotSelectItem(phoneMum, emergenyNumbers);
                    if (VoicePartyFeatureUtil.NUMBER_VALID !=  isEmeregencyNumber ) {
                        // if contain one emergency number
                        // just return we won't check the selected items number
                        VoicePartyFeatureUtil.showAlertNotSelectedDialog(getActivity(), isEmeregencyNumber);
                        return;
                    }
                }
            }
            // Reached only when the number was accepted or the feature is off; the base handler
            // does the actual toggling.
            super.onListItemClick(l, v, position, idL);
            if (check != null && previousIsCheck != check.isChecked()) {
                // items of the company directory section are not stored here
                if (!mIsEnableCompanyDirectorySupport
                        || pos < mFirstAdapter.getCount()) {
                    Cursor cursor = null;
                    ListAdapter tempListAdapter = getListAdapter();
                    if (tempListAdapter != null) {
                        Object getedObject = tempListAdapter.getItem(pos);
                        Class<Cursor>  clsCursor = Cursor.class;
                        if (clsCursor.isInstance(getedObject)) {
                            cursor = (Cursor) getedObject;
                        }
                    }
                    // The row must come back as a Cursor for its columns to be read; anything else
                    // ends the click here without touching the map.
                    if (cursor == null) {
                        Log.v(TAG,"get Null cursor when onlistItem Click");
                        return;
                    }

                    if (DEBUG ) {
                        Log.v(TAG," onListItemClick position:====>");
                        Log.v(TAG," onListItemClick position: " +position+" , "+pos);
                        Log.v(TAG,"onListItemClick position: "+cursor.getPosition());
                        Log.v(TAG," onListItemClick position: "+"<====");
                    }

                    final String accountType = cursor.getString(3);

                    if (accountType != null && !accountType.equals("eas_accounttype")) {  // Exchange ActiveSync accounts are skipped
                        // Only data type 0 rows are stored; any other type falls to default and
                        // leaves the map untouched.
                        switch(MailObjTag.dataType) {

                            case 0:

                                final String phoneNum = cursor.getString(6);
                                final String name = cursor.getString(0);
                                final long photoId = cursor.getLong(1);
                                final String photoURI = cursor.getString(9);
                                final long personId = cursor.getLong(10);
                                final long rawcontactId = cursor.getLong(2);
                                // This int is the map key; the same key is used to remove the
                                // entry on uncheck.
                                final int  MimetypeDataId = cursor.getInt(4);

                                // A row with an empty number is never added, but unchecking always
                                // asks the adapter to remove its key.
                                if (check.isChecked()) {
                                    if ( !TextUtils.isEmpty(phoneNum)) {
                                        conferenceAdapter.addPhoneNumberMap(MimetypeDataId,
                                                new PhoneNameData(phoneNum,name,photoId,accountType,photoURI,personId,rawcontactId));
                                    }
                                } else {
                                    conferenceAdapter.removePhoneNumberByID(MimetypeDataId);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

    }

    @Override
    protected boolean containInvalidNumber() {
        return mContainInvalidNumber ;
    }

    @Override
    protected boolean collectInvalidNumber(String number,String [] emergenyNumbers) {
        // Once latched, every later call returns true without looking at the number, so the code
        // of the first refused number is the one shown.
        if ( !mContainInvalidNumber) {
            // An empty number or a missing emergency list counts as valid and leaves the latched
            // state alone.
            if (!TextUtils.isEmpty(number) && emergenyNumbers != null ) {
                validCode =  VoicePartyFeatureUtil.getIsNotSelectItem(number, emergenyNumbers);
                mContainInvalidNumber = VoicePartyFeatureUtil.NUMBER_VALID == validCode ? false : true ;
                return mContainInvalidNumber;
            }
            return false;
        }
        return true;
    }

    @Override
    protected String[] getInvalidNumbers() {
        // Looked up again on every call rather than cached.
        String [] emergenyNumbers =  PhoneUtils.getEmergencyNumbersByReadySlot(getActivity());
        return emergenyNumbers;
    }

    @Override
    protected void showInvalidNumberDialog() {
        // With nothing latched, no dialog appears; either way, both fields are reset so the next
        // round of checks starts clean.
        if (mContainInvalidNumber) {
            VoicePartyFeatureUtil.showAlertNotSelectedDialog(getActivity(), validCode);
        }
        mContainInvalidNumber = false;
        validCode = VoicePartyFeatureUtil.NUMBER_VALID;
    }

    @Override
    protected  boolean setAllItemChecked(final boolean check) {
        // Cleared before the base call, so a refused number from an earlier pass cannot raise a
        // dialog for this one.
        mContainInvalidNumber = false;
        validCode = VoicePartyFeatureUtil.NUMBER_VALID;
        boolean canSelected = super.setAllItemChecked(check);
        // When the base refuses the bulk change, the map is left exactly as it was.
        if (canSelected) {

            if (ConferencePickerAdapter.class.isInstance(mFirstAdapter)) {
                ConferencePickerAdapter conferenceAdapter = (ConferencePickerAdapter)(mFirstAdapter);
                final Cursor localCursor = conferenceAdapter.getCursor();
                if (check) {
                    // Columns are looked up by name here, unlike the fixed indexes used in
                    // onListItemClick.
                    if (null != localCursor && !localCursor.isClosed()) {
                        final int mimetypeIdx = localCursor
                                .getColumnIndex("mimetype");
                        final int dataIdIdx = localCursor
                                .getColumnIndex("_id");
                        final int dataIdx = localCursor
                                .getColumnIndex("data1");
                        final int nameIdx = localCursor
                                .getColumnIndex("display_name");
                        final int photoIdx = localCursor
                                .getColumnIndex("photo_id");
                        final int accountTypeIdx = localCursor
                                .getColumnIndex("account_type");
                        final int etpPhotoUriIdx = localCursor
                                .getColumnIndex("ext_photo_url");
                        final int personIdx = localCursor.getColumnIndex("contact_id");

                        final int rawcontactIdx = localCursor.getColumnIndex("raw_contact_id");

                        // The cursor belongs to the adapter, so its position is saved here and put
                        // back after the scan.
                        final int position = localCursor.getPosition();
                        // An empty cursor skips the scan entirely.
                        if ( localCursor.moveToFirst()) {
                            int count = localCursor.getCount();
                            for (int i =0 ; i < count ; i++) {
                                if ( localCursor.moveToPosition(i)) {
                                    String mimetype = localCursor.getString(mimetypeIdx);
                                    String phoneNum = localCursor
                                            .getString(dataIdx);
                                    final String name = localCursor.getString(nameIdx);
                                    final long photoId = localCursor.getLong(photoIdx);
                                    final String strAccountType = localCursor.getString(accountTypeIdx);
                                    final String photoUri = localCursor.getString(etpPhotoUriIdx);
                                    final int id = localCursor.getInt(dataIdIdx);
                                    final long personId = localCursor.getLong(personIdx);
                                    final long rawcontactId = localCursor.getLong(rawcontactIdx);

                                    // Only phone rows with a non-empty number are stored, keyed by
                                    // the row's _id value; rows of other mime types are skipped.
                                    if (mimetype.equals("vnd.android.cursor.item/phone_v2")) {
                                        if ( !TextUtils.isEmpty(phoneNum)) {
                                            conferenceAdapter.addPhoneNumberMap(id,
                                                    new PhoneNameData(phoneNum,name,photoId,strAccountType,photoUri,personId,rawcontactId));
                                        }
                                    }
                                }
                            }
                        }
                        localCursor.moveToPosition(position);
                    }
                } else {
                    // Unchecking all empties the whole map in one step.
                    conferenceAdapter.clearAllPhoneNumberStored();
                }
            }
        }
        return canSelected;
    }

    @Override
    public boolean collectData(final CollectDataStructure collectedData) {
        final boolean isCollectedData = super.collectData(collectedData);
        // Always handed to collectedData, even when empty or when the base collection failed.
        ArrayList<Bundle> AddedPhoneReturnArray = new ArrayList<Bundle>(5);

        // Local numbers are added only when the base collection succeeded.
        if ( isCollectedData && ConferencePickerAdapter.class.isInstance(mFirstAdapter)) {
            ConferencePickerAdapter conferenceAdapter = (ConferencePickerAdapter)(mFirstAdapter);
            for (int i =0; i < conferenceAdapter.getPhoneContactSize(); i++ ) {
                // Only entries whose flag is true are returned, and an id with no stored
                // PhoneNameData is skipped. Example: with entries 7 set to true and 9 set to
                // false, only the data stored under 7 becomes a Bundle.
                if (mFirstAdapter.getPhoneContactValueAt(i)) {
                    final int MineTypeOid = mFirstAdapter.getPhoneContactKeyAt(i);
                    final PhoneNameData phonNumberName  = conferenceAdapter.getPhoneNumberById(MineTypeOid);
                    if ( null != phonNumberName ) {
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", phonNumberName.getPhone());
                        bundle.putString("name", phonNumberName.getName());
                        bundle.putLong("photoid", phonNumberName.getPhotoId());
                        bundle.putString("photouri", phonNumberName.getPhotoURI());
                        bundle.putString("accounttype", phonNumberName.getAccountType());
                        bundle.putLong("personid", phonNumberName.getPersonId());
                        bundle.putLong("rawcontactid", phonNumberName.getRawContactId());
                        AddedPhoneReturnArray.add(bundle);
                    }
                }
            }
        }

        // Directory entries are added even if the base collection failed. Names and addresses are
        // paired by index, the address goes under the phone key, and entries with an empty address
        // are skipped.
        if (mSecondAdapter !=  null){
            ArrayList<String> nameList = mSecondAdapter.getNameList();           
            ArrayList<String> mailAddressList = mSecondAdapter.getMailAddressList();
            for (int scanIndex=0; scanIndex < nameList.size(); scanIndex++){
                String phoneStr = mailAddressList.get(scanIndex);
                if (!TextUtils.isEmpty(phoneStr))  {
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phoneStr);
                    bundle.putString("name", nameList.get(scanIndex));
                    AddedPhoneReturnArray.add(bundle);
                }
            }
        }
        collectedData.addBundleData(SELECTED_PHONE_NUMBER_ARRAY, AddedPhoneReturnArray);
        return isCollectedData;
    }

    @Override
    protected PickerContactsListAdapter obtainAdapter(Cursor cursor) {
        // Creating a ConferencePickerAdapter here is what makes the isInstance checks elsewhere in
        // this class succeed.
        return new ConferencePickerAdapter(this, getActivity(),cursor);
    }

    @Override
    public void onDestroy() {
        // Stored numbers are dropped before the base teardown runs.
        if ( ConferencePickerAdapter.class.isInstance(mFirstAdapter)) {
            ConferencePickerAdapter conferenceAdapter = (ConferencePickerAdapter)(mFirstAdapter);
            conferenceAdapter.clearAllPhoneNumberStored();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // hide the menu item with id 6
        menu.findItem(6).setVisible(false);
    }

    @Override
    protected String getCurrentFragmentTag() {
        // Same string as the carousel's TAG_CONFERENCE_PICKER tab id.
        return "CONFERENCE_PICKER";
    }

}
