package com.htc.contacts.fragment;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.LongSparseArray;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResolutionUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.CompanyDirectorySearchAdapter;
import com.htc.contacts.widget.FilterableGroupListAdapter;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import java.util.ArrayList;

public class ContactListSearchFragment extends ContactsListFragment {

    protected CompanyDirectorySearchAdapter mSecondAdapter;
    protected FilterableGroupListAdapter mListAdapter;
    protected ContactsItemListAdapter mFirstAdapter;

    private int BACKGROUND_SPAN_COLOR;
    private int FOREGROUND_SPAN_COLOR;
    protected ForegroundColorSpan FOREGROUND_SPAN;

    protected BackgroundColorSpan BACKGROUND_SPAN;
    
    protected HtcFooterButton mSaveButton;

    protected int mSaveButtonTextResId;

    protected LongSparseArray<Boolean> mCacheBooleanArray ;
           
    protected boolean mIsShowAnySoialNetworkContact ;
    
    protected boolean mIsExcludeSIMsSDNFDN;
    
    protected boolean mIsOnlyVisibleContact;
    
    private static final String ACTION_SELECT_DEFAULT_ACTION = "com.htc.contacts.ACTION_SELECT_DEFAULT_ACTION";
    
    /**
     * Shortcut and dial requests OR a small index into this base, giving 0x800001 and 0x800002.
     * This keeps them apart from request code 1 used by handleCreateNew, so onActivityResult can
     * route on the exact value.
     */
    private static final int REQUEST_CODE_BASE = 0x800000;
    
    private static final int REQUEST_CODE_PICK_SHORTCUT_ACTION = REQUEST_CODE_BASE | 1;
    
    private static final int REQUEST_CODE_PICK_DIAL_ACTION = REQUEST_CODE_BASE | 2;  
    
    protected boolean mIsExcludeSIM;
    
    private Uri mSelectContactUri;
        
    /**
     * Builds "<column> IN (...)" from the ids in list order. A null or empty list yields null
     * rather than an empty clause, so callers must check for null before joining it into a
     * selection. For example, column "_id" with [3, 7] gives "_id   IN ( 3  ,7 ) ".
     */
    private static String generateIncludeString(String orignalString, ArrayList<Integer> addlist){
        
        String additionalSelection = null;
        
        StringBuffer addBuf = new StringBuffer();
        
        int addSelectionSize = 0;
        
        if(addlist != null){
            
            addSelectionSize = addlist.size();
        }
        
        if (addSelectionSize > 0 ){
            
            for(int i = 0 ; i < addSelectionSize; i++){
                
                int id = addlist.get(i).intValue();
                
                addBuf.append(id);
                
                if(i < addSelectionSize -1  ) {
                
                    addBuf.append("  ,");
                }
            }
            
            additionalSelection = orignalString + "   IN ( " + addBuf.toString() + " ) ";
        }
        
        return additionalSelection ;
    }
    
    /**
     * Mirror of generateIncludeString that emits "NOT IN". A null or empty list returns null,
     * which means no exclusion at all. For example, column "_id" with [5] gives "_id   NOT IN ( 5
     * ) ".
     */
    private static String generateExcludeString(String orignalString, ArrayList<Integer> removeList){
        
        String excludeSelection = null;
        
        int excludeSelectionSize = 0;
        
        if(removeList != null){
            
            excludeSelectionSize = removeList.size();
        } 
        
        StringBuffer removeBuf  = new StringBuffer();
        
        if ( excludeSelectionSize > 0 ){
            
            for(int i = 0 ; i < excludeSelectionSize; i++){
                
                int id = removeList.get(i).intValue();
                
                removeBuf.append(id);
                
                if (i < excludeSelectionSize -1 ) {
                
                    removeBuf.append("  ,");
                }
            }
            
            excludeSelection = orignalString + "   NOT IN ( " + removeBuf.toString() + " ) ";
        }
        
        return excludeSelection;
    }    
    
    /**
     * queryStr must be non-null. Nothing happens unless company search is enabled and all three
     * adapters exist.
     */
    protected void ensureSubTitle(CharSequence queryStr) {
        if (shouldEnableCompanyDirectorySearch() && mSecondAdapter != null && 
            mFirstAdapter != null && mListAdapter != null) {
            // A non-empty query turns on the sub-header and company search together. An empty
            // query turns both off, and the list is then refreshed.
            if (queryStr.length() > 0) {
                mFirstAdapter.setSubHeaderEnabled(true);
                mFirstAdapter.setAutoHideSubHeaderEnabled(true);
                mSecondAdapter.enableCompanySearch(true);
            } else {
                mFirstAdapter.setSubHeaderEnabled(false);
                mFirstAdapter.setAutoHideSubHeaderEnabled(false);
                mSecondAdapter.enableCompanySearch(false);
            }
            mListAdapter.notifyDataSetChanged();
        }
    }    
    
    protected void dumpResult(Intent data){
        Log.v("ContactListSearchFragment", "dumpResult E");
        
        // SELECTED_ID must be present, because iterating over a null list throws. Group titles are
        // optional.
        ArrayList<Integer> result = data.getIntegerArrayListExtra("SELECTED_ID");
        
        for( Integer value : result) {
            Log.v("ContactListSearchFragment","result: "+ value);
        }
           
        ArrayList<String> result_group_title = data.getStringArrayListExtra("SELECTED_GROUP_TITLE");
        
        if(result_group_title != null) {
            
            for( String value : result_group_title) {
                Log.v("ContactListSearchFragment","result: "+ value);
            }            
        }
        
        Log.v("ContactListSearchFragment", "dumpResult X");
    }
    
    private void initSpanColor() {
        Resources res = getResources();
        // The background highlight follows the theme's text-selection color, while the foreground
        // uses a fixed resource color.
        BACKGROUND_SPAN_COLOR = ResourcesUtils.getThemeColor(getActivity(), ResourcesUtils.peopleThemeInfo.getTextSelectionThemeColor());
        BACKGROUND_SPAN = new BackgroundColorSpan(BACKGROUND_SPAN_COLOR);
        FOREGROUND_SPAN_COLOR = res.getColor(R.color.contacts_highlight_color_black);
        FOREGROUND_SPAN = new ForegroundColorSpan(FOREGROUND_SPAN_COLOR);
    }
    
    private HtcAlertDialog createPickDataDialog(String title, Uri uri, String[] mimeType, ContentValues values) {
        SingleChoicePickerDialogHandler hdl = new SingleChoicePickerDialogHandler();
        return hdl.create(getActivity(), title, uri, mimeType, values);
    }
    
    private void returnGetSinglePhoneNumber(long personId, long dataId, String number)
    {
        Intent intent = new Intent();

        Uri uri;
        // Legacy modes return URIs from the old Contacts provider, while every other mode uses a
        // ContactsContract.Data URI. For both kinds the dataId is appended.
        if (mMode == -520093645)
        {
            uri = ContentUris.withAppendedId(Contacts.Phones.CONTENT_URI, dataId);
            intent.putExtra("phone", number);
            intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        }
        else if (mMode == -520093640)
        {
            uri = ContentUris.withAppendedId(Contacts.ContactMethods.CONTENT_URI, dataId);
            intent.putExtra("postal", number);
        }
        else
        {
            uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);

            if (mMode == -1056964558)
            {
                intent.putExtra("phone", number);
                intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
            }
            else if (mMode == -1056964553)
            {
                intent.putExtra("postal", number);
            }
        }

        // The caller receives read permission on the returned data URI for this result.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setData(uri);

        // The person id is sent as a one-element int array only when it is positive.
        if(personId > 0 ) {
            
            int  id  = (int)personId;

            int[] personid = new int[] {id};
            
            intent.putExtra("result", personid);                
        }
        
        getActivity().setResult(Activity.RESULT_OK, intent);

        finishSelf();
    }
    
    /**
     * A null URI does nothing. Shortcut mode takes precedence over pick mode, and each of them
     * awaits a result. The remaining case just opens the default-action screen.
     */
    private void launchDefaultActionActivity(Uri contactUri,String displayName, boolean pickDataDisplay, boolean finishWhenAssigned) {
        
        if(contactUri != null) {

            Intent intent = new Intent(ACTION_SELECT_DEFAULT_ACTION);
            
            intent.putExtra("for_shortcut", finishWhenAssigned);
            
            intent.putExtra("for_pick_only", pickDataDisplay);
            
            intent.putExtra("display_name", displayName);
            
            intent.setData(contactUri);          
            
            if (finishWhenAssigned ) {

                intent.putExtra("ShortcutAction", mShortcutAction);
                
                // The URI is kept so that onActivityResult can build the result once the picker
                // returns.
                mSelectContactUri  = contactUri;
                
                startActivityForResult(intent, REQUEST_CODE_PICK_SHORTCUT_ACTION);
            }
            else if(pickDataDisplay ) {

                intent.putExtra("ShortcutAction", Intent.ACTION_CALL);
                
                mSelectContactUri = contactUri;
                
                startActivityForResult(intent, REQUEST_CODE_PICK_DIAL_ACTION);                     
            }
            else {
                intent.setData(contactUri);
                
                intent.putExtra("not_member", true);
                
                intent.putExtra("person_id", ContentUris.parseId(contactUri));
                
                intent.putExtra("enable_contact_card_option", true);
                
                intent.putExtra("default_action_for_group", getIntent().getStringExtra("group_name"));
                
               startActivity(intent);
            }                      
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_PICK_SHORTCUT_ACTION == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // returnContactToShortCut may return null when the picker supplies no data or no
                // action, and that null is then passed on as the result intent.
                Intent resultIntent = returnContactToShortCut(data);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                informWidgetForShortCut();
                finishSelf();
            }
        }
        else if (REQUEST_CODE_PICK_DIAL_ACTION == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Intent resultIntent = data;
                // This relies on mSelectContactUri having been stored before the dial picker was
                // launched. The contact id is the last path segment of that URI.
                resultIntent.putExtra("contactId", mSelectContactUri.getLastPathSegment());
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                finishSelf();
            }
        }

        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }   
    
    private Intent returnContactToShortCut(Intent data) {
                
        if (data == null)
            return null;
        
        String action = data.getAction();
                
        String sOriginalAction = null;
        
        if (action == null)
            return null;
                
        Intent shortcutIntent = new Intent();

        try {
            sOriginalAction = action;
            
            String displayName  = data.getStringExtra("display_name");
            
            String actionTitle = "";          
            
            if (action.equals(Intent.ACTION_VIEW)) {              
                // A view shortcut opens the contact itself, so whatever data the picker returned
                // is replaced with the selected contact URI.
                data.setData(mSelectContactUri); 
                actionTitle = getString(R.string.va_view);                
            }
            else if (action.equals(Intent.ACTION_CALL) || action.equals("android.intent.action.CALL_PRIVILEGED") ) {                
                actionTitle = getString(R.string.va_call);                
            } 
            else if (action.equals(Intent.ACTION_SENDTO) || action.equals(Intent.ACTION_SEND) ) {                
                actionTitle = getString(R.string.htc_menu_send_to);                
            }             
            
            if (TextUtils.isEmpty(displayName)) {
                displayName = getString(R.string.unknown_contacts);
            }
           
            // The tag is "people" joined to the contact id, e.g. ".../contacts/42" becomes
            // "people42".
            data.putExtra("ContactUri", "people" + mSelectContactUri.getLastPathSegment());            
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, data);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, displayName);
            
            long photoId = 0;
            
            ContentResolver cr = getActivity().getContentResolver();
            
            // photoId stays 0 when the contact row is missing. In that case the thumbnail load is
            // expected to give no bitmap, and the default avatar is used.
            final Cursor c = cr.query(mSelectContactUri, new String[] { "photo_id" }, 
                    null, null, null);
            if (c.moveToFirst()) {
                photoId = c.getLong(0);
            }
            c.close();
            
            Bitmap bitmap = PhotoUtils.loadThumbnail(
                    getActivity().getContentResolver(), photoId);
            
            int nResID = ResourcesUtils.ShortcutIcon.getShortCutAvator();
            
            // If even the default avatar cannot be decoded, the else branch below supplies the
            // icon as a resource reference instead of a bitmap.
            if (bitmap == null) {             
                bitmap = BitmapFactory.decodeResource(getResources(), nResID);
            }
            
            if (bitmap != null) {
                
                int nResId = -1;
                
                if (sOriginalAction.equals(Intent.ACTION_VIEW)
                        || sOriginalAction.equals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT)) {
                    nResId = ResourcesUtils.ShortcutIcon.getContactIcon();
                    
                }
                else if (sOriginalAction.equals(Intent.ACTION_CALL) || sOriginalAction.equals("android.intent.action.CALL_PRIVILEGED")) {
                    int nType = -1;
                    nType = data.getIntExtra("type_phone_type", -1);
                    
                    if (-1 != nType) {
                        if (DEBUG) Log.d("ContactListSearchFragment", "returnContactToShortCut Call nType: " + nType);
                        nResId = ContactsUtils.getShortcutDrawableIdOfPhoneType(nType);
                    }
                }
                else if(sOriginalAction.equals(Intent.ACTION_SENDTO) || sOriginalAction.equals(Intent.ACTION_SEND)) {
                    if (data.getBooleanExtra("type_mail", false)) {
                        if (DEBUG) Log.d("ContactListSearchFragment", "returnContactToShortCut Mail");
                        nResId = ResourcesUtils.ShortcutIcon.getEmailIcon();
                    } else if (data.getBooleanExtra("type_message", false)) {
                        if (DEBUG) Log.d("ContactListSearchFragment", "returnContactToShortCut Message");
                        nResId = ResourcesUtils.ShortcutIcon.getSMSIcon();
                    }
                }
                // The badge is drawn only for recognised actions. For any other action, or a call
                // without a phone type, the bitmap exists but no icon extra is added at all.
                if (-1 != nResId) {
                    int nShortCutSize = ResolutionUtils.getShortCutSize(mAppContext);
                    Bitmap newBitmap = Bitmap.createScaledBitmap(
                            bitmap,
                            nShortCutSize, nShortCutSize, true);
                    
                    if (newBitmap != null) {
                        Bitmap idIcon = PhotoUtils.getBitmapWithBitmap(getResources(), 
                                ResourcesUtils.ShortcutIcon.getPeopleButton(), nResId, PhotoUtils.CENTER);       
                        // drawOverlay paints onto newBitmap, so it must be mutable. If the copy
                        // fails, the original bitmap is kept.
                        if (!newBitmap.isMutable()) {
                            Bitmap mutableBitmap = newBitmap.copy(newBitmap.getConfig(), true);
                            if (mutableBitmap != null) {
                                newBitmap = mutableBitmap;
                            }
                        }
                        
                        PhotoUtils.drawOverlay(newBitmap, idIcon, PhotoUtils.BOTTOM_RIGHT);
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                        newBitmap);                    
                    }
                }
            } else {
                shortcutIntent
                .putExtra(
                        Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(getActivity().getApplication(),nResID));                
            }
            
        } catch (OutOfMemoryError e) {
            Log.e("ContactListSearchFragment", "loadContactPhoto: OutOfMemoryError", e);
        } catch (Exception e) {
            Log.e("ContactListSearchFragment", "loadContactPhoto: exception", e);
        }
        
                
        return shortcutIntent;
    }
    
    private void informWidgetForShortCut() {
        // Sends a state flag to the launcher theme chooser after a shortcut has been returned.
        final Intent it = new Intent("com.htc.launcher.ThemeChooser.action.silder_change");
        it.putExtra("silder_state", false);
        getActivity().sendBroadcast(it);
    }
       
    
    /**
     * This returns true only when none of the listed non-phone keys are present and at least one
     * phone or email extra is present. Null extras give false.
     */
    private boolean checkExtrasHasOnlyPhoneOrEmail(Bundle extras) {
        boolean dataMoreOverPhoneOrEmail = false;
        
        if (extras != null) {
            boolean bInsertOtherData = true;
            boolean bInsertPhoneOrEmail = false;
            
            // No other data inserted.
            if (extras.containsKey("name")
                    || extras.containsKey("phonetic_name")
                    || extras.containsKey("postal_type")
                    || extras.containsKey("postal")
                    || extras.containsKey("im_protocol")
                    || extras.containsKey("im_handle")
                    || extras.containsKey("company")
                    || extras.containsKey("job_title")
                    || extras.containsKey("notes")
                    || extras.containsKey("data")) {
                bInsertOtherData = false;
            }
            
            String phone = extras.getString("phone");
            String androidPhone = extras.getString("android.intent.extra.PHONE_NUMBER");
            String securdryPhone = extras.getString("secondary_phone");
            String tertiaryPhone = extras.getString("tertiary_phone");
            String email = extras.getString("email");
            String securdryEmail = extras.getString("secondary_email");
            String tertiaryEmail = extras.getString("tertiary_email");
            String androidEmail = extras.getString("android.intent.extra.EMAIL");

            if(phone != null || androidPhone != null ||  securdryPhone != null 
                    || tertiaryPhone != null || email != null || androidEmail != null
                    || securdryEmail != null || tertiaryEmail != null)
                bInsertPhoneOrEmail = true;
            
            // Both conditions must hold. Phone or email together with any other listed field gives
            // false.
            if(bInsertOtherData == true && bInsertPhoneOrEmail == true)
                dataMoreOverPhoneOrEmail = true;
        }
        return dataMoreOverPhoneOrEmail;
    }
    
    
    /**
     * Appends a condition that excludes read-only contacts.
     *
     * @param oldWhere A string representing the where clause to be used on the query
     * @param column An exclude field, value should be 0 or 1.
     * @return A new where string
     */
    protected String appendExcludeReadOnlyContacts(String oldWhere, String column) {
        String whereClause;
        
        // An empty or null clause yields just "column = 0 ". Otherwise the old clause is
        // parenthesised so that any OR inside it cannot bind past the new AND.
        if (TextUtils.isEmpty(oldWhere)) {
            whereClause = column + " = 0 ";
        }
        else {
            whereClause = "( " + oldWhere + " )  AND " + column + " = 0 ";
        }
        return whereClause;
    }
    
    
    private String appendExcludeVcardLimitContacts(String oldWhere, String column) {
        String whereClause = "";

        if (TextUtils.isEmpty(oldWhere)) {
            whereClause = "";
        } else {
            whereClause = oldWhere + "  AND ";
        }

        // NULL is accepted explicitly because in SQL "NULL <> x" is NULL, which would otherwise
        // drop rows that have no account type.
        whereClause = whereClause + "  ( " + column + "  IS NULL OR  "  + column + "<>"
                + DatabaseUtils.sqlEscapeString("com.htc.socialnetwork.facebook") + " ) " ;
        
        return whereClause;
    }
    
    protected void updateSaveButtonState() {
        if (mSaveButton != null) {
            int checkedCount = countCheckedItem();
            mSaveButton.setEnabled(checkedCount > 0);
            mSaveButton.setFocusable(checkedCount > 0);
            String buttonLabel = getString(mSaveButtonTextResId);
            // A positive maximum shows a count against the limit, e.g. "label (2/5)". Otherwise
            // the label shows only the count, e.g. "label (2)".
            if (getPickerMaxSelectedNumber() > 0) {
                buttonLabel += " (" + checkedCount +"/" + getPickerMaxSelectedNumber() + ")";
            } else {
                buttonLabel += (" (" + checkedCount + ")");
            }
            mSaveButton.setText(buttonLabel);
        }
    }
    
    protected int countCheckedItem() {
        // mCacheBooleanArray must be non-null here. Entries mapped to false or null stay in the
        // array but are not counted.
        LongSparseArray<Boolean> selectedItemArrayList = (LongSparseArray<Boolean>) mCacheBooleanArray;
        int nSize = selectedItemArrayList.size();
        int checkedCount = 0;
        for (int i = 0; i < nSize; ++i) {
            Boolean item = selectedItemArrayList.valueAt(i);
            if (item != null && item) {
                ++checkedCount;
            }
        }
        return checkedCount;
    }
    
    @Override
    protected String getContactSelection() {
        String result = "";
        
        if (!mIsShowAnySoialNetworkContact) {
            // Each condition is ANDed onto the running selection, so the order of these steps does
            // not change which rows match.
            result = appendAndSelectionSting(
                    result,
                    " ( ext_account_Type <> "
                            + DatabaseUtils
                                    .sqlEscapeString("com.htc.socialnetwork.flickr")
                            + " ) ");
        }

        if (mMode != -1989148597) {
            result = appendAndSelectionSting(result,
                    "ext_account_Type <> 'com.htc.yellowpages'");
        }

        if (mDisplayOnlyPhones) {
            result = appendAndSelectionSting(result, "has_phone_number"
                            + "=1");
        }
        
        // Mode 3 only adds the read-only filter and leaves mIsExcludeSIM unchanged. Modes 1, 2 and
        // 4 set that flag explicitly.
        int account_mode = getIntent().getIntExtra("filter_account_mode", 0);
        switch (account_mode) {
            case 1:
                result = appendAndSelectionSting(result,
                        HtcContactsContract.Picker.PICK_SIM_CONTACT);
                mIsExcludeSIM = false;
                break;
            case 2:
                result = appendAndSelectionSting(result,
                        HtcContactsContract.Picker.EXCLUDE_SIM_CONTACT);
                mIsExcludeSIM = true;
                break;
            case 3:
                result = appendExcludeReadOnlyContacts(result,
                        "contact_is_read_only");
                break;
            case 4:

                // The read-only helper parenthesises only the clause built so far. The SIM
                // exclusion is then appended after it with a plain AND.
                result = appendExcludeReadOnlyContacts(result,
                        "contact_is_read_only")
                        + " AND " + HtcContactsContract.Picker.EXCLUDE_SIM_CONTACT;

                mIsExcludeSIM = true;

                break;
            default:
                // Do nothing for filtering.
                break;
        }

        if (DEBUG) {
            Log.d("ContactListSearchFragment","---------PICK_ACCOUNT: "+result + " ?mIsExcludeSIM  =" +mIsExcludeSIM) ;
        }
        
        // With no account mode in the intent, the SIM exclusion still applies if mIsExcludeSIM was
        // already true, for example set elsewhere or left over from an earlier call.
        if ((account_mode == 0)
                && (mIsExcludeSIM == true)) {
            // Exclude SIM to use default filter.
            result = appendAndSelectionSting(result, HtcContactsContract.Picker.EXCLUDE_SIM_CONTACT);
        }
        
        if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
            String projections[] = getProjectionForQuery();
            
            if (projections != null) {
                String mAccountTypeColumn = null;
                
                // ext_account_Type is preferred when both columns exist. If neither is projected,
                // no whitepages filter is added.
                if (containColumn(projections, "ext_account_Type")) {
                    mAccountTypeColumn = "ext_account_Type";
                } else if (containColumn(projections, "account_type")) {
                    mAccountTypeColumn = "account_type";
                }
                if (!TextUtils.isEmpty(mAccountTypeColumn)) {
                    result = appendAndSelectionSting(
                            result,
                            mAccountTypeColumn
                                    + "<>"
                                    + DatabaseUtils
                                            .sqlEscapeString("com.whitepages.nameid.account"));
                }
            }
        }
        
        // SDN and FDN rows are hidden only when no account mode was given, SIM contacts are not
        // already excluded, and both flags are on.
        if ((account_mode == 0)
                && (mIsExcludeSIM == false) && mIsExcludeSIMsSDNFDN 
                && Constants.isSIMExtraDialNumberEnabled) {
            
            // "1" stands in as an always-true left operand when the selection is empty, so the
            // appended " AND (...)" remains valid SQL.
            result = new StringBuilder().append(TextUtils.isEmpty(result) ? "1" : result)
                    .append(" AND (").append("ext_account_name").append("<> ")
                    .append(DatabaseUtils.sqlEscapeString("SIM_SDN")).append(" AND ")
                    .append("ext_account_name").append("<> ")
                    .append(DatabaseUtils.sqlEscapeString("SIM_FDN")).append(" ) ")
                    .toString();
        }

        if (mIsOnlyVisibleContact) {
            // The visibility condition is appended without parentheses, so it ANDs with the whole
            // selection built so far.
            if (!TextUtils.isEmpty(result)) {
                result = result + " AND " + "in_visible_group" + " = 1";
            } else {
                result = "in_visible_group" + " = 1";
            }
        }
        return result;
    }
    

    protected Uri getRawContactUri() {
        return Uri.parse("content://com.android.contacts/raw_contacts/raw");
    }
    
    @Override
    protected boolean isFastScrollerEnabled() {
        return true;
    }     
    
    protected void handleCreateNew (){
         if (mMode == -1862270931) {
             
                   Intent intent = getInsertContactIntent();
                   
                   // The result is forwarded, and this fragment finishes right after starting the
                   // editor, so whatever the editor returns goes back to our own caller.
                   intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                   
                   intent.putExtra("EXTRA_EXCLUDE_SIM", false);
                   
                   Bundle extra = getIntent().getExtras();
                   
                   // The caller's extras are copied into a new bundle before picker_mode is added,
                   // so the flag goes only into the outgoing intent.
                   Bundle extra_bundle = recopyExtra(extra);
                   
                   // mMode equals a negative constant in this branch, so its sign bit is set and
                   // picker_mode is always written as true here.
                   extra_bundle.putBoolean("picker_mode", (mMode & 0x80000000) != 0);
                   
                   intent.putExtras(extra_bundle);
                   
                   startActivity(intent);
                   
                   finishSelf();            
         }
         else {
                 Intent intent = getInsertContactIntent();
                 
                 Bundle extra = getIntent().getExtras();
                 
                 if (extra == null) {
                     extra = new Bundle();
                 } 
                 
                 intent.putExtras(extra);
                 
                 // Unlike the branch above, this waits for a result under request code 1. That
                 // code falls through to super.onActivityResult.
                 startActivityForResult(intent, 1);
         }         
     }
     
       
    // Selects contacts that have data of the given mimetype.
    private String getOnlyWithDataWhereString(String mimeType){
        
        String withWhereClause;
        
        // This is a correlated subquery that references contacts._id, so it works only inside a
        // query whose outer table is named contacts. mimeType is escaped as an SQL literal.
        withWhereClause  = "EXISTS (" + 
                           "      SELECT *" +
                           "      FROM raw_contacts join data on (data.raw_contact_id = raw_contacts._id)" +
                           "  join mimetypes on (mimetypes._id = mimetype_id)" +
                           "      where contacts._id =raw_contacts.contact_id   AND mimetype = " +
                                    DatabaseUtils.sqlEscapeString(mimeType) + 
                           "      " + ") ";
        return withWhereClause;
    }
        
    /**
     * This returns true as soon as any listed key is present, and false only when none of them
     * are.
     */
    private static boolean isHasInsertDataExtraOverSIM(Intent intent) {
        boolean result = true;
        String[] dataOverSIM = {"email", 
                                "postal",
                                "company",
                                "im_protocol",
                                "im_handle",
                                "phonetic_name", 
                                "data",
                                "ConImage",
                                "cropImage",
                                "android.intent.extra.EMAIL",};

        for (String key : dataOverSIM) {
            if (intent.hasExtra(key)) {
                result = true;
                break;
            } else {
                result = false;
            }
        }

        return result;
    }
        
}
