/*
 * Hosts a tabbed carousel of picker fragments in which the user selects contacts or groups, with
 * their phone numbers and e-mail addresses, and returns the picks to the launching activity as its
 * result. Flags read from the launching intent in onCreate decide which tabs exist and which
 * fragment class backs the contact tab. Child fragments register their tags through
 * registerFragmentTag. Every operation that spans children (counting, enabling Done, collecting,
 * cancelling) walks mFragmentTags, finds each child in a fragment manager and acts only on
 * CollectableFragment instances. Done starts a worker thread that gathers all picks into one
 * CollectDataStructure, writes them into the intent and finishes the activity. showPickedContacts
 * hops onto a private HandlerThread before it opens the selection list activity, and that
 * activity's result is merged back into every child.
 */
package com.htc.contacts.picker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.htc.contacts.ContactPhoneMailSelectionListActivity;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.picker.widget.CollectDataStructure;
import com.htc.contacts.picker.widget.CollectableFragment;
import com.htc.contacts.ui.widget.HtcContactsTabFragmentPagerAdapter;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.widget.AddressEntryDataItem;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.widget.ActionBarExt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContactPhoneEmailDataPickerCarouselFragment extends AbsPickerBaseCarouselFragment
        implements AbsPickerBase.PickerCaroselParent {

    /* * * * Constant Collection * * * */

    private static final String TAG = "ContactPickerCarouselFragment";
    /**
     * Gates the whole body of printResult, which itself only runs when DEBUG is set.
     */
    private final boolean SPEW = true;
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * Because this is false, printResult skips logging each name, address and number and logs only
     * its header lines and the frequent-import entries.
     */
    protected static final boolean SECURITY_DEBUG = false;

    /**
     * Tab tags shared by getLocalTabSpec, which registers them, and MyTabAdapter.getItem, which
     * maps each one to a fragment class.
     */
    private static final String TAG_CONTACT_PICKER = "CONTACT_PICKER";
    private static final String TAG_GROUP_PICKER = "GROUP_PICKER";
    private static final String TAG_EDITABLE_GROUP_PICKER = "EDITABLE_GROUP_PICKER";

    /**
     * The only message code mSelfHandler acts on; it is posted by showPickedContacts.
     */
    private static final int HANDLE_SHOW_PICKED_CONTACTS = 0xF002;
    /**
     * isEnableFrequencyPickerButton needs both this flag and the frequent-contact feature check to
     * be true.
     */
    private final static boolean mEnableFrequentButton = false;
    /**
     * Intent extra keys read in onCreate; the values are exposed through
     * getPickerMaxSelectedNumber and getCustomerShowMaxSelectedNumber.
     */
    private static final String MAX_SELECTED_CONTACTS_COUNT = "max_selected_contacts_count";
    private static final String SHOW_MAX_SELECTED_CONTACTS_COUNT = "show_max_selected_contacts_count_message";

    /* * * * Variable Collection * * * */

    private HtcProgressDialog mQueryProgressDialog;
    /**
     * Runs on mHandlerThread's looper and is only created in onCreate, so showPickedContacts must
     * not be called before onCreate.
     */
    private SelfHandler mSelfHandler;
    /**
     * Builds the worker threads for Done and for the selection-list result; it holds this fragment
     * only weakly.
     */
    private CollectDataThreadPool mThreadPool;
    /**
     * Written on the UI thread by mSetCountTitleRunnable or by setTitleCount, and read by
     * updateSaveButtonState to build the Done label.
     */
    private int mTitleCount;
    /**
     * Integer.MAX_VALUE stands for no limit and stays in place unless the intent carries the
     * extra.
     */
    private int maxSelectedContactsCount = Integer.MAX_VALUE;
    private String mShowMaxSelectedContactsCountMessage = null;
    private boolean mIsOnlyContactsList = false;
    private boolean mIsOnlyGroup = false;
    private boolean mIsOnlyFrequentContact = false;

    /**
     * Started in onCreate, and its looper is quit in onDestroyView; it keeps showPickedContacts
     * work off the UI thread.
     */
    private HandlerThread mHandlerThread = new HandlerThread(
            "ContactPhoneEmailDataPicker");

    // Sums the title counts of all collectable child fragments
    protected Runnable mSetCountTitleRunnable = new Runnable() {
        @Override
        public void run() {
            int count = 0;

            final FragmentManager fragmentManager =
                    ContactPhoneEmailDataPickerCarouselFragment.this.getChildFragmentManager();
            // If the fragment is detached or no tags are registered, count stays 0 and the title
            // count resets to 0; two children reporting 2 and 3 give 5.
            if (isAdded() && fragmentManager != null && mFragmentTags.size() > 0) {
                for (String tag : mFragmentTags) {
                    Fragment mFragment = fragmentManager.findFragmentByTag(tag);
                    if (mFragment != null && CollectableFragment.class.isInstance(mFragment)) {
                        count += ((CollectableFragment)mFragment).getCountTitle();
                    }
                }
            }

            // Set the counter title
            mTitleCount = count;
        }
    };

    // Shows (20485) or hides (20486) the query progress dialog on the main thread
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20485:
                    // Messages can arrive after the fragment is detached, and showing the dialog
                    // needs its activity and resources, so both cases check isAdded first.
                    if (isAdded()) {
                        showQueryProgress();
                    }
                    break;
                case 20486:
                    if (isAdded()) {
                        dismissQueryProgress();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The mode flags are set before super.onCreate is called; getLocalTabSpec,
        // getUniqueCarouselId and MyTabAdapter all read them.
        final Intent intent = this.getIntent();
        if (intent != null) {
            mIsOnlyContactsList = intent.getBooleanExtra("contact_list",
                    false);
            mIsOnlyGroup = intent.getBooleanExtra(
                    "group_list", false);
            final String action = intent.getAction();
            // Only this exact action turns on frequent-contacts mode; a null action leaves it off.
            if (action != null && action.equals("com.htc.contacts.action.FREQUENCY_MESSAGE_PICKER")) {
                mIsOnlyFrequentContact = true;
            }
            // A missing extra falls back to Integer.MAX_VALUE, and a missing message stays null.
            maxSelectedContactsCount = intent.getIntExtra(MAX_SELECTED_CONTACTS_COUNT, Integer.MAX_VALUE);
            mShowMaxSelectedContactsCountMessage = intent.getStringExtra(SHOW_MAX_SELECTED_CONTACTS_COUNT);
        }
        mThreadPool = new CollectDataThreadPool(this);
        // The thread must be started before getLooper; HandlerThread.getLooper waits until the
        // looper exists, so mSelfHandler always gets a live looper.
        mHandlerThread.start();
        Looper lopper = mHandlerThread.getLooper();
        mSelfHandler = new SelfHandler(lopper);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return new MyTabAdapter(this);
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        // Returns no action bar extension.
        return null;
    }

    /**
     * Creates the child fragment for each tab tag; the tags come from getLocalTabSpec.
     */
    class MyTabAdapter extends HtcContactsTabFragmentPagerAdapter {
        public MyTabAdapter(final Fragment host) {
            super(host);
        }

        @Override
        public Fragment getItem(final String tagPosition) {
            Fragment result = null;
            ContactPhoneEmailDataPickerCarouselFragment host =
                    ContactPhoneEmailDataPickerCarouselFragment.this;
            // This choice must mirror the class name picked in addContactPickerTab so that the tab
            // spec and the fragment agree; an unknown tag yields null.
            if (tagPosition.equals(TAG_CONTACT_PICKER)) {
                if (host.mIsOnlyContactsList && FeatureUtil.supportGroupPickerEdit()) {
                    result = new ContactInGroupPhoneEmailDataPickerFragment();
                } else if (host.isEnableFrequencyPickerButton()) {
                    result = new FrequencyGroupPickerFragment();
                } else {
                    result = new ContactPhoneEmailDataPickerFragment();
                }
            } else if (tagPosition.equals(TAG_GROUP_PICKER)) {
                result = new GroupPhoneEmailDataPickerFragment();
            } else if (tagPosition.equals(TAG_EDITABLE_GROUP_PICKER)) {
                result = new EditableGroupPhoneEmailDataPickerFragment();
            }

            return result;
        }

        @Override
        public void onTabChanged(String prevId, String currentId) {
            super.onTabChanged(prevId, currentId);
            ContactPhoneEmailDataPickerCarouselFragment host =
                    ContactPhoneEmailDataPickerCarouselFragment.this;
            // After the base handling, the host updates its own tab state with both the previous
            // and the current tab id.
            host.updateTabspecStatus(prevId, currentId);
        }
    }

    @Override
    public int getPickerMaxSelectedNumber() {
        return maxSelectedContactsCount;
    }

    @Override
    public String getCustomerShowMaxSelectedNumber() {
        return mShowMaxSelectedContactsCountMessage;
    }

    @Override
    protected List<BaseCarouselFragment.TabSpecItem> getLocalTabSpec() {
        // Builds the tab list from the mode flags. group_list adds only the group tab;
        // contact_list or the frequency action adds only the contact tab; with no flags both are
        // added. If group_list and contact_list are both set, the list is empty.
        final List<BaseCarouselFragment.TabSpecItem> tabSpecList =
                new LinkedList<BaseCarouselFragment.TabSpecItem>();

        if (!mIsOnlyGroup) {
            addContactPickerTab(tabSpecList);
        }
        if (!mIsOnlyFrequentContact
                && !mIsOnlyContactsList) {
            // The editable group tab replaces the plain group tab when the feature is on; the two
            // are never added together.
            if (FeatureUtil.supportGroupPickerEdit()) {
                addEditableGroupPickerTab(tabSpecList);
            } else {
                addGroupPickerTab(tabSpecList);
            }
        }

        return tabSpecList;
    }

    private void addContactPickerTab(List<BaseCarouselFragment.TabSpecItem> tabSpecList) {
        // The default class name is replaced under the same conditions that MyTabAdapter.getItem
        // uses, so both must change together.
        String tagName = "com.htc.contacts.picker.ContactPhoneEmailDataPickerFragment";
        if (mIsOnlyContactsList && FeatureUtil.supportGroupPickerEdit()) {
            tagName = "com.htc.contacts.picker.ContactInGroupPhoneEmailDataPickerFragment";
        } else if (isEnableFrequencyPickerButton()) {
            tagName = "com.htc.contacts.picker.FrequencyGroupPickerFragment";
        }
        final HtcTabFragmentPagerAdapter.TabSpec contactWrapTabSpec =
                new HtcTabFragmentPagerAdapter.TabSpec(tagName);
        // Picker tabs are marked not removable; the contact, group and editable group tabs are all
        // set up the same way.
        contactWrapTabSpec.setRemovable(false);
        setCarouselTabSpecBackground(contactWrapTabSpec, true);
        setupTabSpecItem(TAG_CONTACT_PICKER, contactWrapTabSpec, R.string.nn_people,
                tabSpecList);
    }

    private void addGroupPickerTab(List<BaseCarouselFragment.TabSpecItem> tabSpecList) {
        final HtcTabFragmentPagerAdapter.TabSpec groupWrapTabSpec = new HtcTabFragmentPagerAdapter.TabSpec(
                "com.htc.contacts.picker.GroupPhoneEmailDataPickerFragment");
        groupWrapTabSpec.setRemovable(false);
        setCarouselTabSpecBackground(groupWrapTabSpec, true);
        setupTabSpecItem(TAG_GROUP_PICKER, groupWrapTabSpec, R.string.nn_group, tabSpecList);
    }

    private void addEditableGroupPickerTab(List<BaseCarouselFragment.TabSpecItem> tabSpecList) {
        final HtcTabFragmentPagerAdapter.TabSpec groupWrapTabSpec = new HtcTabFragmentPagerAdapter.TabSpec(
                "com.htc.contacts.picker.EditableGroupPhoneEmailDataPickerFragment");
        groupWrapTabSpec.setRemovable(false);
        setCarouselTabSpecBackground(groupWrapTabSpec, true);
        setupTabSpecItem(TAG_EDITABLE_GROUP_PICKER, groupWrapTabSpec,
                R.string.nn_group, tabSpecList);
    }

    @Override
    protected int getUniqueCarouselId() {
        int id;
        // The frequent and contacts-only modes share one id and take precedence over group-only
        // when both are set; every other combination uses the default id.
        if (mIsOnlyFrequentContact || mIsOnlyContactsList) {
            id = 207;
        } else if (mIsOnlyGroup) {
            id = 202;
        } else {
            id = 201;
        }
        return id;
    }

    @Override
    public int getTitleCount() {
        return mTitleCount;
    }

    @Override
    public void setTitleCount(int count) {
        mTitleCount = count;
    }

    @Override
    protected void iniLayoutButton(HtcButtonFrameLayout buttonLayout) {
        // Done starts disabled and is stored in mOkButton; it becomes enabled only once
        // checkEnableSave finds a child that can save. Cancel goes through onCancelButtonClick.
        buttonLayout.rebuildButtons("done_cancel");

        buttonLayout.getButton1View().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPostiveAction(v);
            }
        });

        mOkButton = buttonLayout.getButton1View();
        buttonLayout.getButton1View().setEnabled(false);

        buttonLayout.getButton2View().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelButtonClick(v);
            }
        });

    }

    @Override
    public boolean isEnableFrequencyPickerButton() {
        return (FeatureUtil.supportFrequentContactPicker() && mEnableFrequentButton);
    }

    @Override
    public void onDestroyView() {
        // After the looper quits, messages sent to mSelfHandler are no longer handled.
        Looper lopper = mHandlerThread.getLooper();
        lopper.quit();
        super.onDestroyView();
    }

    public void setOkButton(String buttonText) {
        // mOkButton is only assigned in iniLayoutButton, so both setters do nothing until the
        // buttons exist.
        if (mOkButton != null) {
            mOkButton.setText(buttonText);
        }
    }

    public void setOkButtonEnable(boolean enableOkButton) {
        if (mOkButton != null) {
            mOkButton.setEnabled(enableOkButton);
            // Focusability follows the enabled state, so a disabled Done button cannot take focus.
            mOkButton.setFocusable(enableOkButton);
        }
    }

    /**
     * Despite the name, nothing is pooled: each getThread call returns a new, unstarted Thread.
     * The weak reference stops a running thread from keeping the fragment alive.
     */
    static public class CollectDataThreadPool {
        private WeakReference<ContactPhoneEmailDataPickerCarouselFragment> fragmentRef;

        protected CollectDataThreadPool(ContactPhoneEmailDataPickerCarouselFragment obj) {
            fragmentRef = new WeakReference<ContactPhoneEmailDataPickerCarouselFragment>(obj);
        }

        public Thread getThread(final Runnable after) {
            final Runnable basicRunnable = new Runnable() {
                @Override
                public void run() {
                    final ContactPhoneEmailDataPickerCarouselFragment fragment =
                            fragmentRef.get();
                    // If the fragment has been collected or detached, the runnable does nothing,
                    // and neither after nor finish runs.
                    if (fragment != null && fragment.isAdded()) {
                        final CollectDataStructure collectedData = new CollectDataStructure();
                        boolean containData = false;

                        FragmentManager fragmentManager = fragment.getChildFragmentManager();
                        if (fragmentManager != null && fragment.mFragmentTags.size() > 0) {
                            for (String tag : fragment.mFragmentTags) {
                                Fragment mFragment = fragmentManager.findFragmentByTag(tag);
                                if (mFragment != null && CollectableFragment.class.isInstance(mFragment)
                                        && ((CollectableFragment)mFragment).collectData(collectedData)) {
                                    containData = true;
                                }
                            }
                        }

                        // Runs on the worker thread and sets either RESULT_OK with the filled
                        // intent or RESULT_CANCELED.
                        fragment.collectAllData(containData, collectedData);
                        final Activity activity = fragment.getActivity();
                        if (fragment.isAdded() && after != null
                               && activity != null) {
                            // after is posted to the UI thread only while the fragment is still
                            // added; finish is then called whenever the activity is still known.
                            activity.runOnUiThread(after);
                        }
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            };

            return new Thread(basicRunnable);
        }
    }

    @Override
    public void collectDataThread() {
        // The dialog is shown on the calling thread, normally the UI thread from the Done click;
        // the runnable passed on dismisses it through runOnUiThread.
        showQueryProgress();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                dismissQueryProgress();
            }
        };
        final Thread thread = mThreadPool.getThread(r);
        if (thread != null) {
            thread.start();
        }
    }

    @Override
    public void showQueryProgress() {
        // The null check stops a second dialog from being created while one is already held; the
        // dialog is indeterminate and cancelable.
        if (mQueryProgressDialog == null) {
            final String displayStr = getString(R.string.va_wait);
            mQueryProgressDialog = HtcProgressDialog.show(this.getActivity(), null, displayStr,
                    true, true);
        }
    }

    @Override
    public void dismissQueryProgress() {
        if (mQueryProgressDialog != null && mQueryProgressDialog.isShowing()) {
            mQueryProgressDialog.dismiss();
            // Resetting to null lets the next showQueryProgress build a new dialog.
            mQueryProgressDialog = null;
        }
    }

    private void collectAllData(boolean containData, CollectDataStructure data) {
        // The picks are written into the activity's launching intent, and that same intent object
        // is returned as the result.
        final Intent intent = this.getIntent();
        final CollectDataStructure collectDta = data;
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        if (containData && intent != null) {
            collectDta.setIntentBundleData(intent);
            collectDta.setIntentIntegerData(intent);
            collectDta.setIntentStringData(intent);
            activity.setResult(Activity.RESULT_OK, intent);
            // The structure is cleared only after its values have been copied into the intent.
            collectDta.clearAllData();
            if (DEBUG) {
                printResult(intent);
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "choose no contact");
            }
            activity.setResult(Activity.RESULT_CANCELED, intent);
            activity.finish();
        }
    }

    private void updateSaveButtonState() {
        // With a title count of 3 the label becomes the va_done text followed by " (3)"; with 0 it
        // is the plain va_done text.
        FragmentManager fragmentManager = getFragmentManager();
        if (isAdded() && fragmentManager != null && mFragmentTags.size() > 0) {
            String buttonString = getString(R.string.va_done);
            if (getTitleCount() > 0) {
                buttonString += " (" + getTitleCount() + ")";
            }
            setOkButton(buttonString);
        }
    }

    private void checkEnableSave() {
        FragmentManager fragmentManager = getChildFragmentManager();
        boolean notAllDataEmpty = false;

        // Done is enabled as soon as one child reports canSaveOKButton, and the loop stops there.
        // When the fragment is detached or has no tags, the button is left as it was.
        if (isAdded() && fragmentManager != null && mFragmentTags.size() > 0) {
            for (String tag : mFragmentTags) {
                Fragment mFragment = fragmentManager.findFragmentByTag(tag);
                if (mFragment != null && CollectableFragment.class.isInstance(mFragment)
                        && ((CollectableFragment)mFragment).canSaveOKButton()) {
                    notAllDataEmpty = true;
                    break;
                }
            }
            setOkButtonEnable(notAllDataEmpty);
        }
    }

    @Override
    public void enableOrNotSaveOKButton() {
        // The enabled state is set first, then the label with the current title count.
        checkEnableSave();
        updateSaveButtonState();
    }


    @Override
    public void startUpdateTitleCount() {
        // The count is updated later on the UI thread, so getTitleCount read straight after this
        // call may still return the old value.
        getActivity().runOnUiThread(mSetCountTitleRunnable);
    }

    /**
     * Reads the result extras back out of the intent under these keys only to log them.
     */
    private void printResult(Intent intent) {
        ArrayList<String> Name_String = intent.getStringArrayListExtra("cd_pickname");
        ArrayList<String> address_string = intent
                .getStringArrayListExtra("cd_pickmailaddress");
        ArrayList<String> number_string = intent
                .getStringArrayListExtra("pick_numbers");
        ArrayList<Integer> number_mId = intent
                .getIntegerArrayListExtra("phone_pickmId");
        ArrayList<Integer> address_mId = intent
                .getIntegerArrayListExtra("mail_pickmId");
        if (SPEW) {
            Log.v(TAG, "set result #######################:   ");
            if (Name_String != null) {
                for (String str : Name_String) {
                    if (SECURITY_DEBUG) {
                        Log.v(TAG, "result   name:" + str);
                    }
                }
            }
            if (address_string != null)
                for (String str : address_string) {
                    if (SECURITY_DEBUG) {
                        Log.v(TAG, "result  mail:" + str);
                    }
                }
            if (address_mId != null)
                for (Integer i : address_mId) {
                    if (SECURITY_DEBUG) {
                        Log.v(TAG, "result  mailid:" + i);
                    }
                }
            if (number_mId != null)
                for (Integer i : number_mId) {
                    int numberId = i;
                    if (SECURITY_DEBUG) {
                        Log.v(TAG, "result  number id:" + numberId);
                    }
                }
            if (number_string != null)
                for (String str : number_string) {
                    if (SECURITY_DEBUG) {
                        Log.v(TAG, "result  number:" + str);
                    }
                }
            ArrayList<Bundle> frequent_import_string = intent
                    .getParcelableArrayListExtra("extra_selection_list");

            // These entries are logged whenever SPEW is on, without the SECURITY_DEBUG gate used
            // for the lists above.
            if (frequent_import_string != null) {
                for (Bundle b : frequent_import_string) {
                    String str = b.getString("data1");
                    Log.v(TAG, "result import frequency: " + str);
                }
            }

            Log.v(TAG, "set result #######################:   ");
        }
    }

    @Override
    public void registerFragmentTag(String tag) {
        // Children call this so their tags join mFragmentTags, which every cross-child loop here
        // walks.
        setFragmentTag(tag);
    }

    /**
     * Runs on mHandlerThread through SelfHandler; showing and hiding the progress dialog are
     * posted to mHandler on the main thread. It merges every child's entries into one list and
     * opens the selection list activity with request code 4097, which onActivityResult matches.
     * startActivityForResult does not wait, so the hide message is sent right away.
     */
    public void handleShowPickContactOption(int list_data_kind) {
        mHandler.sendEmptyMessage(20485);
        ArrayList<AddressEntryDataItem> list = collectAllDataToEntryList();
        Intent mContactsIntent = new Intent();
        mContactsIntent.setClass(getActivity().getApplicationContext(),
                ContactPhoneMailSelectionListActivity.class);
        mContactsIntent.putParcelableArrayListExtra("addresslist", list);
        mContactsIntent.putExtra("TARGET_TYPE",
                list_data_kind);
        startActivityForResult(mContactsIntent, 4097);
        mHandler.sendEmptyMessage(20486);
    }

    @Override
    public void showPickedContacts(int list_data_kind) {
        // The data kind travels in a Bundle so that SelfHandler can pass it back to
        // handleShowPickContactOption.
        Message msg = mSelfHandler.obtainMessage(HANDLE_SHOW_PICKED_CONTACTS);
        Bundle bundle = new Bundle();
        bundle.putInt("list_data_kind", list_data_kind);
        msg.setData(bundle);
        mSelfHandler.sendMessage(msg);
    }

    private class SelfHandler extends Handler {
        public SelfHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_SHOW_PICKED_CONTACTS:
                    Bundle data = msg.getData();
                    // A message without the key is ignored.
                    if (data != null && data.containsKey("list_data_kind")) {
                        handleShowPickContactOption(data.getInt("list_data_kind"));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 4097 with RESULT_OK is handled. The edited list goes to every collectable
        // child, and then a worker thread from mThreadPool runs with enableOrNotSaveOKButton as
        // its follow-up.
        switch (requestCode) {
            case 4097:
                if (resultCode == Activity.RESULT_OK) {
                    // tpcList is null if the result has no such extra, and it is passed on to each
                    // child unchanged.
                    ArrayList<AddressEntryDataItem> tpcList = data
                            .getParcelableArrayListExtra("addresslist");
                    FragmentManager fragmentManager = getChildFragmentManager();
                    if (isAdded() && fragmentManager != null && mFragmentTags.size() > 0) {
                        for (String tag : mFragmentTags) {
                            Fragment mFragment = fragmentManager.findFragmentByTag(tag);
                            if (mFragment != null && CollectableFragment.class.isInstance(mFragment)) {
                                ((CollectableFragment)mFragment).updateCollectedData(tpcList);
                            }
                        }
                    }

                    // Tag check and finish
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            enableOrNotSaveOKButton();
                        }
                    };
                    // The worker from getThread also collects all data, sets the activity result
                    // and finishes the activity, as it does for Done.
                    final Thread thread = mThreadPool.getThread(r);
                    if (thread != null) {
                        thread.start();
                    }
                }
                break;
        }
    }

    protected void onCancelButtonClick(View v) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Each child runs its own cancel handling first; then the activity finishes with
        // RESULT_CANCELED and the launching intent.
        if (isAdded() && fragmentManager != null && mFragmentTags.size() > 0) {
            for (String tag : mFragmentTags) {
                Fragment mFragment = fragmentManager.findFragmentByTag(tag);
                if (mFragment != null && CollectableFragment.class.isInstance(mFragment)) {
                    ((CollectableFragment)mFragment).onCancelButtonClick(v);
                }
            }
        }
        int resultCode = Activity.RESULT_CANCELED;
        final Intent intent = this.getIntent();
        this.getActivity().setResult(resultCode, intent);
        this.getActivity().finish();
    }

    protected void doPostiveAction(View v) {
        // Done goes straight to collectDataThread, which shows the progress dialog and starts the
        // collecting thread.
        collectDataThread();
    }

    protected ArrayList<AddressEntryDataItem> collectAllDataToEntryList() {
        ArrayList<AddressEntryDataItem> returnDatas = new ArrayList<AddressEntryDataItem>();
        FragmentManager fragmentManager = getChildFragmentManager();
        // Entries are appended in mFragmentTags order; the list is empty when the fragment is
        // detached or no tags are registered.
        if (isAdded() && fragmentManager != null && mFragmentTags.size() > 0) {
            for (String tag : mFragmentTags) {
                Fragment mFragment = fragmentManager.findFragmentByTag(tag);
                if (mFragment != null && CollectableFragment.class.isInstance(mFragment)) {
                    returnDatas.addAll(((CollectableFragment) mFragment).collectDataToEntryList());
                }
            }
        }
        return returnDatas;
    }

    @Override
    public int getCountWithOtherFragment(int setCount, String thisFragmentTag) {
        // Adds the selected counts of every other child to setCount. For example, with setCount 2
        // and another child holding 3, the result is 5. The caller's own tag is skipped so that it
        // is not counted twice; a null tag means all children are counted.
        int totalCount = setCount;
        FragmentManager fragmentManager = getChildFragmentManager();
        if (isAdded() && fragmentManager != null && mFragmentTags.size() > 0) {
            for (String tag : mFragmentTags) {
                if (thisFragmentTag != null && thisFragmentTag.equals(tag)) {
                    continue;
                }
                Fragment mFragment = fragmentManager.findFragmentByTag(tag);
                if (mFragment != null && CollectableFragment.class.isInstance(mFragment)) {
                    totalCount += ((CollectableFragment)mFragment).selectedCount();
                }
            }
        }
        return totalCount;
    }
}
