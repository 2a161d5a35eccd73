package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.CompanyDirectorySearchAdapter;
import com.htc.contacts.widget.FilterableGroupListAdapter;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.YellowPageSearchAdapter;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactListSearchFragment extends ContactsListFragment {
    // title bar
    protected GenericActionBar titleBar;
    // spans used to highlight search matches
    protected ForegroundColorSpan FOREGROUND_SPAN;
    protected BackgroundColorSpan BACKGROUND_SPAN;
    // adapters for filtering
    protected ContactsItemListAdapter mFirstAdapter;
    protected CompanyDirectorySearchAdapter mSecondAdapter;
    protected FilterableGroupListAdapter mListAdapter;
    protected YellowPageSearchAdapter mYPAdapter;
    
    // bottom control
    protected HtcFooterButton mSaveButton;
    // save button text
    protected int mSaveButtonTextResId;
    protected boolean mIsObtainIsSDN;
    protected boolean mIsObtainIsFDN;
    protected boolean mIsObtainSIMInfo;
    protected boolean mIsExcludeSIM;
    protected boolean mIsRequestMultipleSelection;
    protected boolean mIsSimpleSearchContact;
    protected boolean mIsDeleteContacts;
    protected boolean mIsPickContactPhoneDataOnly;
    private boolean mIsEnableCompanyDirectorySupport;
    //the map whether id is selected
    protected LongSparseArray<Boolean> mCacheBooleanArray;
    protected LongSparseArray<Boolean> mIsSimMap;
    protected LongSparseArray<Boolean> mIsSimSDNMap;
    protected LongSparseArray<Boolean> mIsSimFDNMap;
    protected HashMap<Long, String> mNegativeIdToTitle;

    /**
     * Holds the fragment weakly so a pending confirm dialog does not keep a destroyed fragment
     * alive; the result is set only while the fragment is still attached to an activity.
     */
    public static final class PickerActionListeneractionListener implements ContactsUtils.ActionDoneListener {
        WeakReference<Fragment> fragmentRef;
        Intent resultIntent;
        public PickerActionListeneractionListener(Fragment fragment, Intent intent) {
            super();
            fragmentRef = new WeakReference<Fragment>(fragment);
            resultIntent = intent;
        }
        @Override
        public void action1Done() {
            Fragment fragment = fragmentRef.get();
            // The fragment may have been detached or collected while the dialog was open, in which
            // case the confirmation does nothing.
            if (fragment != null && fragment.isAdded() && fragment.getActivity() != null) {
                fragment.getActivity().setResult(Activity.RESULT_OK, resultIntent);
                fragment.getActivity().finish();
            }
        }
        @Override
        public void action2Done() {
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // When picking phone data only, put a message and a separator above the list.
        if (mIsPickContactPhoneDataOnly) {
            Activity activity = getActivity();
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // define a message list item
            final HtcListItemBuilder messageListItem =
               new HtcListItemBuilder(activity, 100);
            messageListItem.get2LineText().setPrimaryTextVisibility(View.GONE);
            messageListItem.get2LineText().setSecondaryText(R.string.header_edit_quick_contact);
            messageListItem.get2LineText().setSecondaryTextSingleLine(false);
            messageListItem.setOnClickListener(null);
            messageListItem.setBackgroundResource(ResourcesUtils.Background.getAppBackground());

            // define a contacts separator item to show contacts string
            final HtcListItemSeparator contactSeparatorListItem = new HtcListItemSeparator(activity);
            contactSeparatorListItem.setText(0, getString(R.string.header_quick_contact));
            contactSeparatorListItem.setClickable(false);
            
            linearLayout.addView(messageListItem);
            linearLayout.addView(contactSeparatorListItem);
            
            // in edit mode, add an item to remove the quick contact
            final boolean isEditMode = getIntent().getBooleanExtra("edit_mode", false);
            if (isEditMode) {
                final HtcListItemBuilder removeListItem =
                       new HtcListItemBuilder(activity, 100);
                removeListItem.get2LineText().setPrimaryText(R.string.header_remove_quick_contact);
                removeListItem.get2LineText().setSecondaryTextVisibility(View.GONE);
                removeListItem.setClickable(true);
                removeListItem.setFocusable(true);
                removeListItem.setBackgroundResource(ResourcesUtils.Background.getAppBackground());
                removeListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // return the intent flagged with "remove"
                        final Intent intent = getIntent();
                        // Edits the incoming intent itself and returns it, so the caller gets back
                        // its own extras plus the remove flag.
                        intent.putExtra("remove", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        finishSelf(); 
                    }});
                
                linearLayout.addView(removeListItem);
            } // edit mode
            // The original list view goes last, below the message, the separator and the optional
            // remove item.
            linearLayout.addView(view);
            return linearLayout;
        } else { // mIsPickContactPhoneDataOnly 
            return view;
        }
    }
    
    protected void setInitialAdapter() {
        mListAdapter = new FilterableGroupListAdapter();
        mFirstAdapter = obtainAdapter(null);
        getListView().setOnScrollListener(mFirstAdapter);
        // The directory adapter shares the match highlight spans; these must be set before it is
        // added so search results are highlighted the same way.
        mSecondAdapter = new CompanyDirectorySearchAdapter(getActivity(), 0,
                STRONG_QUERY_PROJECTION, mIsEnableCompanyDirectorySupport);
        mSecondAdapter.setSpanColor(BACKGROUND_SPAN, FOREGROUND_SPAN);
        // mAdapter points at the contacts adapter, which is what createResultIntent reads its
        // cursor from.
        mAdapter = mFirstAdapter; 
        mListAdapter.add(mFirstAdapter);
        // The yellow page section is added only when the feature is on, and it sits between the
        // contacts and the directory sections.
        if(FeatureUtil.isAABEnabled()){
        mYPAdapter = new YellowPageSearchAdapter(getActivity(),0);
        mListAdapter.add(mYPAdapter);
        }
        mListAdapter.add(mSecondAdapter);
        setListAdapter(mListAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mList != null) {
            // The list scroll state is saved under liststate so the position can be restored after
            // recreation.
            outState.putParcelable("liststate", mList.onSaveInstanceState());
        }
    }

    protected void showCreateDialog(int id, Bundle args) {
        Dialog tempDialog = null;
        switch (id) {
            // The message text takes the picker's maximum selection count as its format argument.
            case 15790081:
                String temp = getString(R.string.message_alert_max_contacts);
                tempDialog = new HtcAlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_alert_max_contacts)
                        .setMessage(String.format(temp, getPickerMaxSelectedNumber()))
                        .setPositiveButton(R.string.va_ok, null)
                        .create();
                tempDialog.show();
                break;
            default:
                break;
        }
        this.manageDialog(tempDialog);
    }

    protected void handleButtonFrameView() {
        HtcButtonFrameLayout buttonFrame = null; 
        if (getView() != null) {
            buttonFrame = (HtcButtonFrameLayout) getView().findViewById(R.id.buttonLayout);
        }
        if (buttonFrame != null) {
            HtcFooterButton button1;
            HtcFooterButton button2;
            buttonFrame.rebuildButtons("save_cancel");
            button1 = buttonFrame.getButton1View();
            button2 = buttonFrame.getButton2View();
            mSaveButton = button1;
            // Any one of these mode bits, or a multiple selection request, keeps the save and
            // cancel pair; the other bit keeps only cancel, and with neither the footer is hidden
            // and no listeners are set.
            if(((mMode & 0x400000) > 0) || mIsRequestMultipleSelection){
                updateSaveButtonState();
            }else if((mMode & 0x800000) > 0){
                // cancel button only
                buttonFrame.rebuildButtons("cancel");
                mSaveButton = null;
                // After rebuilding with a single button the cancel button is now in the first
                // slot, so it is fetched again from there.
                button2 = buttonFrame.getButton1View();
            }else{
                buttonFrame.setVisibility(View.GONE);
                return;
            }
            buttonFrame.setVisibility(View.VISIBLE);
            
            if (mSaveButton != null) {
                mSaveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       doPostiveAction();
                    }
                });
                // Delete mode relabels the save button before its state refresh, so the refresh
                // sees the delete text id.
                if (mIsDeleteContacts) {
                    mSaveButtonTextResId = R.string.va_delete;
                    mSaveButton.setText(mSaveButtonTextResId);
                }
                updateSaveButtonState();
                
            }
            if (button2 != null) {
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doCancelAction();
                    }
                });
            }
            // The send style only swaps the save label id and the cancel text;
            // updateSaveButtonState is expected to apply mSaveButtonTextResId.
            String requestStyle = getIntent().getStringExtra("REQUEST_SET_BUTTON_STYLE");
            if (requestStyle != null && requestStyle.equals("send_cancel")) {
             	if(mSaveButton != null){
               		 mSaveButtonTextResId = R.string.va_send;
                		updateSaveButtonState();
            	}
             	if(button2 != null){
              		button2.setText(R.string.va_cancel);
            	}
            }
        }
        
    }

    @Override
    protected void handleFilterUIAndTitle() {
        // This bit selects a plain two line title with no search box; otherwise a search title is
        // built and its text field becomes the search input.
        if ((0x20000000 & mMode) > 0) {
            if (DEBUG) Log.v("ContactListSearchFragment", "handleFilterUIAndTitle: no filter");
            // Two Line title
            titleBar = new GenericActionBar(getActivity(), getActivity().getActionBar(), 1);
            titleBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
            // Already non-null after construction; handleTitleBar also checks for null itself.
            if (titleBar != null) {
                handleTitleBar(titleBar);
            }
        } else {
            if (DEBUG) Log.v("ContactListSearchFragment", "handleFilterUIAndTitle: ");
            // search view here
            titleBar = new GenericActionBar(getActivity(), getActivity().getActionBar(), 3);
            titleBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

            // set search edit view
            mInputEditor = titleBar.getActionBarSearch().getAutoCompleteTextView();
            handleSearchBox();
        }

    }

    protected void createResultIntent(Intent intent) {
        // create a map to hold id
        ArrayList<Long> keyList = new ArrayList<Long>();
        boolean[] isSimArray = null;
        boolean[] isSDNArray = null;
        boolean[] isFDNArray = null;
        Cursor cursor = null;
        if (mAdapter != null) {
            cursor = mAdapter.getCursor();
        }
        if (mCacheBooleanArray != null) {
            Boolean isSelected;
            final int cacheSize = mCacheBooleanArray.size(); 
            // SIM flags are gathered for this mode or on request; the same check inside the loop
            // keeps writes to arrays that exist.
            if((-1989148597 == mMode) || mIsObtainSIMInfo) {
                // The arrays are sized to the whole cache, not to the selected count, so receivers
                // get arrays that may be longer than SELECTED_ID; e.g. 5 cached ids with 2
                // selected give length 5 with only the first 2 slots meaningful.
                isSimArray = new boolean[cacheSize];
                if(mIsObtainIsSDN) {
                    isSDNArray = new boolean[cacheSize];
                }
                if(mIsObtainIsFDN) {
                    isFDNArray = new boolean[cacheSize];
                }
            }
            for (int i = 0; i < cacheSize; i++) {
                isSelected = mCacheBooleanArray.valueAt(i);
                if (isSelected != null && isSelected) {
                    final Long value = mCacheBooleanArray.keyAt(i);
                    if (value != null) {
                        keyList.add(value);
                        if((-1989148597 == mMode) || mIsObtainSIMInfo) {
                            if (isSimArray != null) {
                                // The flag goes to the slot of the id just added, so isSimArray[n]
                                // describes the n-th entry of SELECTED_ID. Unselected entries take
                                // no slot, so the array tail past keyList.size() stays false.
                                final int currentIdx = keyList.size() - 1; 
                                if(currentIdx >= 0) {
                                    // The index i walks mCacheBooleanArray, yet it reads mIsSimMap
                                    // at the same i, so the SIM maps must hold the same keys in
                                    // the same sorted order as the selection cache; a key missing
                                    // from one map shifts every later flag.
                                    Boolean flag = mIsSimMap.valueAt(i);
                                    isSimArray[currentIdx] = 
                                        (flag != null) ? (boolean) flag : false;
                                }
                            }
                            if (mIsObtainIsSDN && isSDNArray != null) {
                                final int currentIdx = keyList.size() - 1; 
                                if(currentIdx >= 0) {
                                    Boolean flag = mIsSimSDNMap.valueAt(i);
                                    isSDNArray[currentIdx] = 
                                        (flag != null) ? (boolean) flag : false;
                                }
                            }
                            if (mIsObtainIsFDN && isFDNArray != null) {
                                final int currentIdx = keyList.size() - 1; 
                                if(currentIdx >= 0) {
                                    Boolean flag = mIsSimFDNMap.valueAt(i);
                                    isFDNArray[currentIdx] = 
                                        (flag != null) ? (boolean) flag : false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Nothing is put into the intent when the active adapter has no cursor, so the caller
        // receives a result with no SELECTED_ID even if ids were selected.
        if (cursor != null) {
            intent.putIntegerArrayListExtra("SELECTED_ID", transferLongListToIntegerList(keyList));
            // SELECT_CONTACT_IS_SIM is attached only in this mode, although the array is also
            // filled when mIsObtainSIMInfo alone is set.
            if (-1989148597 == mMode) {
                intent.putExtra("SELECT_CONTACT_IS_SIM", isSimArray);
            }
            // The SDN and FDN flags are attached whenever requested; isSDNArray and isFDNArray
            // stay null when neither the mode nor mIsObtainSIMInfo allocated them, so the extra
            // may be null.
            if(mIsObtainIsSDN){
                intent.putExtra("SELECTED_SIM_CONTACT_IS_SDN", isSDNArray);
            }
            if(mIsObtainIsFDN){
                intent.putExtra("SELECTED_SIM_CONTACT_IS_FDN", isFDNArray);
            }
            if (-1991245714 == mMode) {
                ArrayList<String> groupTitleList = new ArrayList<String>();
                for (Long k : keyList) {
                    final long key = k;
                    // Negative keys stand for groups rather than contacts; their titles come from
                    // mNegativeIdToTitle, and a key with no title is skipped rather than added as
                    // null.
                    if (key < 0) {
                        final String title = mNegativeIdToTitle.get(key); 
                        if (title != null) {
                            groupTitleList.add(title);
                        }
                    }
                }
                // The group title extra is left out when no selected group has a title, so
                // receivers must accept its absence.
                if (groupTitleList.size() > 0) {
                    intent.putStringArrayListExtra("SELECTED_GROUP_TITLE",
                            groupTitleList);
                }
            }
        }
    }
    
    protected void handleOkForMultipleCheckBox() {
        Intent intent = new Intent();
        createResultIntent(intent);
        if (DEBUG) {
            dumpResult(intent);
        }
        // Delete mode asks for confirmation first; the result is set and the activity finished
        // only from the dialog's positive action.
        if (-1989148597 == mMode) {
            // delete contacts queistion
            ContactsUtils.ActionDoneListener actionListener =
                new PickerActionListeneractionListener(this, intent);
            Dialog confirmDialog =
                ContactsUtils.getComfirmDialog(getActivity(),
                        R.string.title_queistion, R.string.htc_remove_contacts_msg,
                        android.R.drawable.ic_dialog_alert, actionListener);
            // If no dialog could be built, nothing is returned and the picker stays open.
            if (null != confirmDialog) {
                confirmDialog.show();
                this.manageDialog(confirmDialog);
            }
        } else {
            getActivity().setResult(Activity.RESULT_OK, intent);
            finishSelf();    
        }
    }

    private void handleTitleBar(GenericActionBar title) {
        int titleResId = R.string.ContactsPickerTitle; 
        if (title != null) {
                if (mMode == -1450180523) {
                    titleResId = R.string.htc_select_contact_to_edit;
                } else if(mMode == -1989148597) {
                    titleResId = R.string.htc_select_contact_to_delete;
                }
            title.setActionBarText(titleResId);
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.specific_generic_overlap_listview_footer_layout;
    }
    
    @Override
    protected int getSearchHintText() {
        int hintResId = R.string.ContactsPickerTitle;
        // Same mode to text mapping as the title bar, with the simple search hint used only when
        // neither mode applies.
        if (mMode == -1450180523) {
            hintResId = R.string.htc_select_contact_to_edit;
        } else if (mMode == -1989148597) {
            hintResId = R.string.htc_select_contact_to_delete;
        } else if (mIsSimpleSearchContact) {
            // add hint text in search view
            hintResId = R.string.menu_searchContact;
        }
        return hintResId;
    }
    
    protected void handleSearchBox() {
            if (mInputEditor != null) {
            String queryHint = getString(getSearchHintText());
            // handle search box hint text
            mInputEditor.setHint(queryHint);
        }
    }
    protected void doPostiveAction(){
        handleOkForMultipleCheckBox();
    }
    protected void doCancelAction(){
        getActivity().setResult(Activity.RESULT_CANCELED);    
         finishSelf();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();
        if (mSecondAdapter != null) {
            mSecondAdapter.startQueryAccountDirectory();
        }
    }
    
    @Override
    public void setContactsItemListAdapterCursor(Cursor cursor) {
        if (mFirstAdapter != null) {
            mFirstAdapter.changeCursor(cursor);
        }
    }
    
    @Override
    protected ContactsItemListAdapter obtainAdapter(Cursor cursor) {
        return new ContactsItemPickerAdapter(getActivity(), 0, cursor);
    }
    
    @Override
    protected Uri getUriToQuery() {
        Uri uri = null;
        if (mIsSimpleSearchContact) {
            uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "strong_query_contacts");
        } else {
            uri = super.getUriToQuery();
        }
        // Falls back to the simple contacts URI when no other URI is given, so the SIM exclusion
        // check below can still apply.
        if (uri == null) {
            uri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
        }
        // excludeSIM is appended only to the simple contacts URI; other URIs are left without it
        // even when mIsExcludeSIM is set.
        if (uri.equals(HtcContactsContract.Contacts.SIMPLE_CONTENT_URI) && mIsExcludeSIM) {
            // exclude contacts stored on the SIM
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("excludeSIM", String.valueOf(true));
            uri = builder.build();
        }
        
        // filter by linked account
        Intent intent = getIntent();
        String accountFilter = intent.getStringExtra("PARAM_LINKED_TO_ACCOUNT_NAME");
        String accountTypeFilter = intent.getStringExtra("PARAM_LINKED_TO_ACCOUNT_TYPE");
        
        // The account name alone is ignored; it narrows the query only together with a non-empty
        // account type.
        if (!TextUtils.isEmpty(accountTypeFilter)) {
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("account_type", accountTypeFilter);
            if (!TextUtils.isEmpty(accountFilter)) {
                builder.appendQueryParameter("account_name", accountFilter);
            }        
            uri = builder.build();
        }
        return uri;
    }
    /**
     * Returns the given URI unchanged when there is no usable account type.
     */
    protected final static Uri appendAccountParameterUri(Uri uri, Intent intent) {
        
        String accountFilter = intent.getStringExtra("PARAM_LINKED_TO_ACCOUNT_NAME");
        String accountTypeFilter = intent.getStringExtra("PARAM_LINKED_TO_ACCOUNT_TYPE");
             
        // The plain account_name and account_type extras are read only when both linked account
        // extras are absent; if only one is present the other stays null.
        if(accountFilter == null && accountTypeFilter == null) {
            accountFilter = intent.getStringExtra("account_name");
            accountTypeFilter = intent.getStringExtra("account_type");
        }
        
        if (!TextUtils.isEmpty(accountTypeFilter)) {
            Uri.Builder builder = uri.buildUpon(); 
            builder.appendQueryParameter("account_type", accountTypeFilter); 
            if (!TextUtils.isEmpty(accountFilter)) { 
                builder.appendQueryParameter("account_name", accountFilter);
            }        
            uri = builder.build(); 
        }  
        return uri;
    }
  
}
