/*
 * Shows detail actions for a caller or sender who is not among the stored contacts: a call row
 * with a message shortcut, and a send-mail row. The fragment takes its HtcContactInfoUnknown from
 * a ContactDetailLayerCarouselFragment parent when there is one, and subscribes mHandler to that
 * object's change notifications. It rebuilds mSections through buildEntries whenever the info
 * reports completion, or when the tab resumes while mIsDirty is set. For parent contact type 6 the
 * rows come from JSON data items; otherwise one default number and one mail address drive them. An
 * options item saves the number or address through a dialog whose buttons start insert or update
 * flows, and their result reopens the saved contact and finishes this screen.
 */
package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.HtcContactInfoUnknown;
import com.htc.contacts.HtcContactInfoUnknownJson;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.common.model.dataitem.DataItem;
import com.htc.contacts.common.model.dataitem.EmailDataItem;
import com.htc.contacts.common.model.dataitem.EventDataItem;
import com.htc.contacts.common.model.dataitem.ImDataItem;
import com.htc.contacts.common.model.dataitem.NicknameDataItem;
import com.htc.contacts.common.model.dataitem.NoteDataItem;
import com.htc.contacts.common.model.dataitem.OrganizationDataItem;
import com.htc.contacts.common.model.dataitem.PhoneDataItem;
import com.htc.contacts.common.model.dataitem.RelationDataItem;
import com.htc.contacts.common.model.dataitem.SipAddressDataItem;
import com.htc.contacts.common.model.dataitem.StructuredNameDataItem;
import com.htc.contacts.common.model.dataitem.StructuredPostalDataItem;
import com.htc.contacts.common.model.dataitem.WebsiteDataItem;
import com.htc.contacts.ecid.EcidContact;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.util.AsyncResult;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.DirectCallThread;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListviewUtil;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.lib1.cc.widget.IDividerController;
import com.htc.lib3.phonecontacts.telephony.HtcCdmaModifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the base fragment's mSections and mAdapter and overrides its hooks; getTitleString and
 * getEditIntent return null, so this screen supplies neither a title string nor an edit action.
 */
public class HtcViewUnknownContactFragment extends HtcViewContactBaseFragment {
    private static final String TAG = "HtcViewUnknownContactFragment";

    private static final int CONTEXT_MENU_VT_CALL = 1760;
    // add contact menu
    static final int MENU_SAVE_TO_CONTACTS = 1761;

    //for contact changed
    private static final int CONTACTS_CHANGED_MESSAGE = 1;
    //for add unknown contact
    protected static final int SAVE_UNKNOWN_CONTACT = 2;

    /**
     * Set only when the parent fragment is a carousel. Its mInfo supplies mContactInfo, and its
     * detail-loaded state decides whether onTabChangedResume rebuilds the rows; onDestroyView
     * clears it.
     */
    private ContactDetailLayerCarouselFragment mParent;
    /**
     * Held while the save dialog is showing so a button click can dismiss it; it is reset to null
     * both on cancel and after any click.
     */
    private Dialog mSaveToCotnactDialog;

    private HtcContactInfoUnknown mContactInfo;
    /**
     * Starts true so the first tab resume refreshes the screen. Every change notification sets it,
     * and it is cleared only after a notification handled in the foreground or a rebuild once
     * parent details are loaded.
     */
    public boolean mIsDirty = true;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONTACTS_CHANGED_MESSAGE:
                    mIsDirty = true;
                    // In the background a notification only marks the fragment dirty, and the
                    // rebuild waits for onTabChangedResume.
                    if (mIsForegroundActivity) {
                        AsyncResult ar = (AsyncResult) msg.obj;
                        // A missing AsyncResult or a non-string result leaves mIsDirty true. Any
                        // other string result skips the rebuild but still clears the flag below.
                        if (ar != null && ar.result instanceof String) {
                            if ("ENTITY_QUERY_COMPLETED".equals(ar.result)
                                    || "CONTACT_INFO_COMPLETED".equals(ar.result)) {
                                dataChanged();
                            }

                            // Only CONTACT_INFO_COMPLETED refreshes the card title;
                            // ENTITY_QUERY_COMPLETED rebuilds rows alone.
                            if ("CONTACT_INFO_COMPLETED".equals(ar.result)) {
                                ContactsUtils.updateContactCardTitle(getActivity(), getView(), mContactInfo,
                                        getTitleString(), mActionBar);
                            }
                            mIsDirty = false;
                        }
                    }
                    break;
            }
        }

    };

    @Override
    protected String getTitleString() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dLog("onCreate()...");

        // Without a carousel parent, a fresh info object built from an empty string stands in, so
        // later calls on mContactInfo have an object to use.
        if(getParentFragment() != null && getParentFragment() instanceof ContactDetailLayerCarouselFragment) {
            mParent = (ContactDetailLayerCarouselFragment)getParentFragment();
        }
        if ( mParent != null) {
            // The cast throws ClassCastException if the parent's mInfo is not an
            // HtcContactInfoUnknown.
            mContactInfo = (HtcContactInfoUnknown)mParent.mInfo ;
        }
        else
            mContactInfo = new HtcContactInfoUnknown("", 1, mAppContext);

        // Must follow the assignment above. Notifications then arrive as CONTACTS_CHANGED_MESSAGE
        // carrying an AsyncResult in msg.obj.
        mContactInfo.registerForChangedNotification(mHandler, CONTACTS_CHANGED_MESSAGE, null);
        // onCreateContextMenu adds no items, so long presses show nothing extra.
        registerForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();

        if (null == mContactInfo) {
            error("no contact information");
        } else {
            // Rows are rebuilt only when a parent exists and has loaded its details; otherwise
            // mIsDirty stays true for a later notification or resume. The title and back handler
            // are refreshed on every dirty resume, even without a rebuild.
            if(mIsDirty) {
                if (mParent != null) {
                    if(mParent.isDetailInfoLoaded()) {
                        dataChanged();
                        mIsDirty = false;
                    }
                }
                ContactsUtils.updateContactCardTitle(getActivity(), getView(), mContactInfo,
                        getTitleString(), mActionBar);
                if(mActionBar != null && mActionBar.getCustomContainer() != null) {
                    // The action bar's back control is routed to the activity's own back handling.
                    mActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           getActivity().onBackPressed();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mContactInfo != null) {
            // After this, mContactInfo is null, so later callbacks such as onPrepareOptionsMenu
            // must check for null before using it.
            mContactInfo.unregisterForSuppServiceNotification(mHandler);
            mContactInfo = null;
            mParent = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results return at once, so the super call at the end runs only for
        // RESULT_OK.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case SAVE_UNKNOWN_CONTACT:
                if (null == data) {
                    break;
                }
                try {
                    // The intent returned by the insert or update flow is reused as a VIEW intent,
                    // opened on the detail tab, to show the saved contact before this screen
                    // finishes.
                    data.putExtra("DefaultTab", "PEOPLE_DETAIL_VIEW_DETAIL");
                    data.setAction(Intent.ACTION_VIEW);
                    startActivity(data);
                    finishSelf();
                } catch (Exception ex) {
                    Log.w(TAG, "onActivityResult e", ex);

                    if (SAVE_UNKNOWN_CONTACT == requestCode) {
                        // The screen finishes even when starting the viewer fails.
                        finishSelf();
                    }
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void buildEntries(){
        // Contact type 6 builds rows from JSON data items. Phone rows always come before mail rows
        // whatever their source order; for example, items [mail A, phone B] give rows B then A.
        if (mParent != null && 6 == mParent.getContactType()) {
            if (HtcContactInfoUnknownJson.class.isInstance(mContactInfo)){
                final HtcContactInfoUnknownJson jsoninfo = (HtcContactInfoUnknownJson)mContactInfo;
                final List<List<DataItem>> dataitems = jsoninfo.getDataItemsList();
                // Returning here skips the clear below, so any rows from an earlier build stay on
                // screen.
                if (null == dataitems || dataitems.isEmpty()) {
                    return;
                }

                final ArrayList<ViewEntry> phoneEntries = new ArrayList<ViewEntry>();
                final ArrayList<ViewEntry> mailEntries = new ArrayList<ViewEntry>();
                ViewEntry ve = null;
                for (List<DataItem> list : dataitems) {
                    if (null == list || list.isEmpty()) {
                        continue;
                    }

                    for (DataItem dataItem : list) {
                        if (null == dataItem) {
                            continue;
                        }

                        // Only phone and mail items yield entries; every other kind comes back
                        // null and is skipped.
                        ve = dataItemToViewEntry(dataItem,mAppContext);

                        if(null==ve){
                            continue;
                        }

                        if (dataItem instanceof PhoneDataItem) {
                            phoneEntries.add(ve);
                        } else if (dataItem instanceof EmailDataItem) {
                            mailEntries.add(ve);
                        }
                    }
                }
                // Cleared only after every item is converted, so the list is replaced in one step.
                mSections.clear();
                if (!phoneEntries.isEmpty()) {
                    // Each group is de-duplicated first and then has its left-icon visibility set,
                    // before being appended.
                    DeDuplicatePhoneEntries(phoneEntries);
                    setupEntryLeftIconVisibility(phoneEntries);
                    mSections.addAll(phoneEntries);
                }

                if(!mailEntries.isEmpty()){
                    DeDuplicatePhoneEntries(mailEntries);
                    setupEntryLeftIconVisibility(mailEntries);
                    mSections.addAll(mailEntries);
                }
            }
        } else {
            // Any other contact type builds rows from the single default number and mail address.
            mSections.clear();

            final String number = mContactInfo.getDefaultPhoneNumber();
            final int presentation = mContactInfo.getPresentation();
            boolean isEcidEnable = FeatureUtil.hasCequintNameID(mAppContext);
            boolean isSprintNameIDEnable = FeatureUtil.isSprintNameIDEnable();

            // Both lookup features must be on, the number non-empty and the info of unknown type.
            // When auto-formatting is on, the number is formatted before the lookup.
            if (isEcidEnable == true && isSprintNameIDEnable && !TextUtils.isEmpty(number) && mContactInfo.isUnknownType()) {
                String ecid_number = number;
                if(FeatureUtil.isPhoneNumberAutoFormatting()){
                    ecid_number = com.htc.contacts.util.ContactsUtils.formatPhoneNumber(mAppContext, ecid_number, ecid_number);
                }

                    EcidContact mPeopleEcidContact = PeopleApp.mPeopleEcidContact;
                    EcidContact ecidContact = EcidContact.doLookup(mAppContext, ecid_number, mContactInfo.getNumberType());
                    if(ecidContact != null){
                        Bitmap ecil_image_bitmap = ecidContact.getEcidImage(mAppContext);

                        // The photo changes only when the lookup returns an image; otherwise the
                        // current photo stays.
                        if (ecil_image_bitmap != null) {
                            setPhotoImage(ecil_image_bitmap);
                            setPhotoEnable(true);
                        }
                        Log.d(TAG, "getEcidImage is null!");
                    }
            }

            boolean isATTNameIdEnable = FeatureUtil.isATTNameIDEnable();
            // This runs after the lookup above, so when both apply, this avatar icon replaces any
            // lookup image. A non-positive resource id leaves the photo unchanged.
            if(isATTNameIdEnable && !TextUtils.isEmpty(number) && mContactInfo.isUnknownType()){
                int cnap_av_icon = ResourcesUtils.CustomizationIcon.getATTNameIDAvatorIcon();
                if(cnap_av_icon > 0){
                    setPhotoImage(cnap_av_icon);
                    setPhotoEnable(true);
                }
            }

            // hide the call entry for empty, restricted or unknown numbers
            boolean isShow = true;
            // Presentation values 2 and 3 suppress the call row even with a number present; for
            // example, number "5551234" with presentation 2 gives no call row.
            if ((!TextUtils.isEmpty(number))
                    && (3 != presentation
                    && 2 != presentation)) {
                isShow = true;
            } else {
                isShow = false;
            }

            if (isShow) {
                final ViewEntry viewEntry = newUnknownPhoneEntry(number);
                if(viewEntry!=null)
                    mSections.add(viewEntry);
            }

            // The mail row needs the mail type and a non-empty default address; it is added after
            // the call row.
            if(mContactInfo.isUnknownMailType()){
                String sMail = mContactInfo.getDefaultMailAddress();
                if(!TextUtils.isEmpty(sMail)){

                    // Send email
                    final ViewEntry viewEntry = newEmailEntry(mAppContext,getString(R.string.va_send_mail), sMail, false, -1L, null);
                    mSections.add(viewEntry);
                }
            }
        }
    }

    /**
     * Only phone and mail items produce entries; the empty branches let every other kind fall
     * through to return null, which buildEntries skips. A null item or context also returns null.
     */
    private ViewEntry dataItemToViewEntry(DataItem dataItem, final Context context) {
        ViewEntry entry = null;

        if (dataItem == null) {
            return entry;
        }
        if(context == null){
            return null;
        }

        if (dataItem instanceof ImDataItem) {
        } else if (dataItem instanceof OrganizationDataItem) {
        } else if (dataItem instanceof NicknameDataItem) {
        } else if (dataItem instanceof NoteDataItem) {
        } else if (dataItem instanceof WebsiteDataItem) {
        } else if (dataItem instanceof EventDataItem) {
        } else if (dataItem instanceof RelationDataItem) {
        } else if (dataItem instanceof PhoneDataItem) {
            PhoneDataItem phone = (PhoneDataItem) dataItem;
            String number = phone.getNumber();
            entry = newUnknownPhoneEntry(number);

        } else if (dataItem instanceof EmailDataItem) {
            EmailDataItem email = (EmailDataItem) dataItem;
            String text = email.getData();

            if(!TextUtils.isEmpty(text)){
                // Send email
                entry = newEmailEntry(context,context.getString(R.string.va_send_mail), text, false, -1L, null);
            }

        } else if (dataItem instanceof StructuredPostalDataItem) {
        } else if (dataItem instanceof SipAddressDataItem) {
        } else if (dataItem instanceof StructuredNameDataItem) {
        }
        return entry;
    }

    /**
     * Returns null for a null or empty number. Otherwise it builds a call row whose kind 45 marks
     * it for the dialing branch of onListItemClick, and whose data field carries the click
     * listener for the message icon on the right.
     */
    private ViewEntry newUnknownPhoneEntry(final String number){

        if (TextUtils.isEmpty(number) || number.length() <= 0 || number == null ||
            number.length() <= 0) {
            return null;
        }

        final ViewEntry viewEntry = new ViewEntry();
        viewEntry.leftIconId = com.htc.contacts.util.ResourcesUtils.ActionIcon.getActionMobileIcon();
        viewEntry.text1 = mAppContext.getString(R.string.va_call);
        viewEntry.text2 = number;
        viewEntry.kind = 45;
        viewEntry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
        // A privileged call intent on a tel URI, started in a new task and kept out of recents;
        // onListItemClick may add extras or rewrite its data before launch.
        final Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", number, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        viewEntry.intent = intent;

        viewEntry.rightIconId = com.htc.contacts.util.ResourcesUtils.ActionIcon.getActionSMSIcon();
        final View.OnClickListener onClickListenerSendMsg = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a message composer addressed to the captured number; if no activity
                // handles it, the failure is only logged.
                final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null));

                if (null != intent) {
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.i(TAG, "Trying to launch the action intent but activity handler cannot be found", e);
                    }
                }
            }
        };
        viewEntry.data = onClickListenerSendMsg;
        return viewEntry;
    }

    /**
     * buildEntries must run first so the adapter receives the new sections. The adapter is created
     * once, and later rebuilds hand it the same mSections list.
     */
    @Override
    protected void dataChanged() {
        // Build a list of sections
        buildEntries();

        if (null == mAdapter) {
            mAdapter = new ViewAdapter(getActivity(), mSections);
            setListAdapter(mAdapter);
        } else {
            mAdapter.setSections(mSections);
        }
    }

    @Override
    public void onListItemClick(final HtcListView l, View v, final int position, long id) {
        // Click positions count list headers, so they are subtracted; with one header, position 1
        // maps to index 0, the first row, and header taps give a negative index and are ignored.
        final int heraderViewCount = l.getHeaderViewsCount();
        final int index = position - heraderViewCount;
        if (index >= 0) {
            ViewEntry entry = ViewAdapter.getEntry(mSections, index);

            if (entry != null) {
                final Intent intent = entry.intent;

                // With either name-ID feature on, a non-empty cName is attached to the row intent
                // as the "cname" extra.
                if ((FeatureUtil.isSprintNameIDEnable()||FeatureUtil.isATTNameIDEnable()) && !TextUtils.isEmpty(mContactInfo.cName)){
                    intent.putExtra("cname", mContactInfo.cName);
                }

                // Rows of kind 45 are calls. Dual-SIM devices and the default path dial on a
                // DirectCallThread, while the isSkypeSignIn branch without VoLTE starts the
                // activity directly.
                if (45 == entry.kind) {
                    if (Constants.isDualSimDevice()) {
                        Thread callThread = new DirectCallThread(this, intent);
                        callThread.start();
                    } else if (mContactInfo != null && mContactInfo.isSkypeSignIn() && !FeatureUtil.isVoLTEenable()){
                        // This is the same object as entry.intent, so the category and dial URI
                        // added below stay on the row for later taps.
                        Intent intentSkype = entry.intent;
                        addSkypeInfoIntoPhoneIntent(intentSkype, entry.text2);

                        try {
                            startActivity(intentSkype);
                        } catch (ActivityNotFoundException e) {
                            Log.i(TAG, "Trying to launch the action intent but activity handler cannot be found", e);
                        }
                    } else {
                        Thread callThread = new DirectCallThread(this, intent);
                        callThread.start();
                    }
                } else if (intent != null) {
                    // Other rows, such as send mail, simply start their stored intent.
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Adds the default category and replaces the intent's tel data with the URI from
     * DialUtils.makeDialUri; a null intent is ignored.
     */
    private void addSkypeInfoIntoPhoneIntent(Intent intent, String phoneNumber) {
        if(intent != null){
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(DialUtils.makeDialUri(phoneNumber));
        }
    }

    /**
     * Shows the save dialog: the number appears centered and both buttons share one
     * DialogClickListener that holds that number. The dialog is kept in mSaveToCotnactDialog so a
     * click can close it.
     */
    void addToContact(final String number) {
        LayoutInflater inflater = (getActivity()).getLayoutInflater();
        View handlerView = inflater.inflate(R.layout.specific_contacts_proj_htc_save_phone_dlg, null);

        View.OnClickListener listener = new DialogClickListener(number);
        HtcListItem1LineCenteredText mHtcListItem1LineCenteredText = (HtcListItem1LineCenteredText) handlerView.findViewById(R.id.number);
        mHtcListItem1LineCenteredText.setText(number);
        mHtcListItem1LineCenteredText.setGravityCenterHorizontal(true);

        HtcRimButton savenewbutton = (HtcRimButton) handlerView.findViewById(R.id.saveTo_new_button);
        savenewbutton.setOnClickListener(listener);

        HtcRimButton saveexistbutton = (HtcRimButton) handlerView.findViewById(R.id.saveTo_exist_button);
        saveexistbutton.setOnClickListener(listener);

        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.addContact_description);
        builder.setView(handlerView);
        builder.setCancelable(true);
        builder.setInverseBackgroundForced(true);
        // Cancelling clears the stored dialog so a later click finds nothing to dismiss.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                mSaveToCotnactDialog = null;
            }
        });

        mSaveToCotnactDialog = builder.create();
        mSaveToCotnactDialog.show();
        if (DEBUG) Log.d(TAG, "addToContact: " + number);

    }

    /**
     * Maps the clicked button to an insert or an update intent for the number, directs it to the
     * contacts package, and starts it with SAVE_UNKNOWN_CONTACT so onActivityResult receives the
     * outcome. The dialog is dismissed whichever view was clicked.
     */
    class DialogClickListener implements View.OnClickListener {
        String number;

        public DialogClickListener(String num){
            number = num;
        }

        @Override
        public void onClick(View v) {
            final int clickedId = v.getId();

            if (clickedId == R.id.saveTo_new_button) {
                final Intent actionIntent = HtcContactsContract.Intents.createInsertNumberIntent(number);
                ContactsUtils.setHtcContactsPackage(actionIntent);
                startActivityForResult(actionIntent, SAVE_UNKNOWN_CONTACT);
            } else if (clickedId == R.id.saveTo_exist_button) {
                final Intent actionIntent = HtcContactsContract.Intents.createUpdateNumberIntent(number);
                ContactsUtils.setHtcContactsPackage(actionIntent);
                startActivityForResult(actionIntent, SAVE_UNKNOWN_CONTACT);
            }

            if (mSaveToCotnactDialog != null) {
                mSaveToCotnactDialog.dismiss();
            }
            mSaveToCotnactDialog = null;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Added in group 0 at order 0 with no icon; onPrepareOptionsMenu decides whether it is
        // visible.
        menu.add(0,
                MENU_SAVE_TO_CONTACTS,
                0,
                R.string.addContact_description).setIcon(0);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final MenuItem saveMenu = menu.findItem(MENU_SAVE_TO_CONTACTS);
        if (saveMenu != null) {
            // Hidden by default. It shows for the mail type with a non-empty address, or when the
            // number list has an entry with data and the default number is neither an N11 number
            // nor a special number type.
            saveMenu.setVisible(false);

            if (mContactInfo != null) {
                if (mContactInfo.isUnknownMailType() && !TextUtils.isEmpty(mContactInfo.getDefaultMailAddress())) {
                    saveMenu.setVisible(true);
                } else if (mContactInfo.mNumberList != null) {

                    int mNumberListSize = mContactInfo.mNumberList.size();
                    for (int i = 0; i < mNumberListSize; i++){
                        HtcContactInfo.ContactInfoEntry contactinfo = mContactInfo.mNumberList.get(i);
                        if (contactinfo.mData != null){
                            // The test uses the default number and number type rather than the
                            // current entry, so it gives the same answer on every pass of the
                            // loop.
                            if (isCdmaModifierN11Number(mContactInfo.getDefaultPhoneNumber())
                                || PhoneUtils.isSpecialPhoneNumberType(mContactInfo.getNumberType())) {
                                continue;
                            }

                            saveMenu.setVisible(true);
                            return;
                        }
                    }
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance; when it consumes the item, this method returns
        // true without acting.
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case MENU_SAVE_TO_CONTACTS:
                    // A mail address opens the add-to-contact intent directly; otherwise the
                    // default number goes to the save dialog.
                    if (mContactInfo.isUnknownMailType() && !TextUtils.isEmpty(mContactInfo.getDefaultMailAddress())) {
                        Intent intent = ContactsUtils.getAddToContactIntent(mContactInfo.getDefaultMailAddress(), 2);
                        if ( intent != null )
                            startActivity( intent );
                    } else {
                        final String number = mContactInfo.getDefaultPhoneNumber();
                        addToContact(number);
                    }
                    break;

                default:
                    return false;
            }

            return true;
        }

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Ids outside COMMON_MENU_BASE to COMMON_MENU_BASE + 100 are only logged in debug builds. The
        // method always returns false, so no context item is consumed here.
        if (item == null || item.getItemId() < COMMON_MENU_BASE
                || item.getItemId() > COMMON_MENU_BASE + 100) {
            if (DEBUG) {
                Log.d(TAG, "Warning, the context menu id:"
                        + (item == null ? 0 : item.getItemId())
                        + "is from other instance, so return!");
            }
        }
        return false;
    }

    @Override
    protected Intent getEditIntent() {
        return null;
    }

    /**
     * Starts a privileged call to the default number at once, without the dual-SIM or sign-in
     * handling of onListItemClick, and always reports true.
     */
    @Override
    protected boolean callDefaultNumber() {
        final Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", mContactInfo.getDefaultPhoneNumber(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
        return true;

    }

    //for HTC n11 special number feature
    private static boolean isCdmaModifierN11Number(final String number) {

        // A NoSuchMethodException from HtcCdmaModifier is logged and counts as not an N11 number,
        // so the save menu stays eligible.
        boolean isN11Number = false;

        try {
            isN11Number = HtcCdmaModifier.isN11Number(number);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, " NoSuchMethodException ", e);
        }

        return isN11Number;
    }
    @Override
    protected void setListViewDividerType(){
        HtcListView listview = getListView();
        if (listview != null) {
        listview.setDividerController(new IDividerController() {
            @Override
            public int getDividerType(int position) {

                // The communication divider type is tried first; -1 means it does not apply, and
                // the general list divider type is used instead.
                int dividerType = HtcListviewUtil.getListViewCommunicationDividerType(position, listview, mAdapter);
                if (-1 == dividerType){
                    dividerType = HtcListviewUtil.getListViewDividerType(position, listview);
                }
                return dividerType;
            }
        });
        }
    }
}
