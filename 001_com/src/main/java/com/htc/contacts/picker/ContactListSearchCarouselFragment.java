/*
 * Hosts a tabbed search picker with a People tab, plus a Group tab when the intent asks for
 * groups. Each tab is a child fragment implementing CollectionData. Child fragments register their
 * tags, and the carousel walks those tags for three jobs: summing checked counts for the save
 * button, enforcing the selection maximum, and letting each fragment write its picks into one
 * shared result intent. Save either returns that intent at once or, in delete mode, shows a
 * confirmation dialog whose listener finishes the activity. The save/cancel footer is wired in
 * iniLayoutButton and handed out at most once by getFooter.
 */
package com.htc.contacts.picker;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.picker.widget.SearchListPickerParent;
import com.htc.contacts.ui.widget.HtcContactsTabFragmentPagerAdapter;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcFooterButton;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ContactListSearchCarouselFragment extends AbsPickerBaseCarouselFragment implements SearchListPickerParent {
    private static final String      TAG_CONTACT_PICKER = "CONTACT_SEARCH_PICKER";
    private static final String      TAG_GROUP_PICKER = "GROUP_SEARCH_PICKER";

    /**
     * Contract that lets the carousel merge results and counts without knowing the tab's type.
     * Registered fragments that do not implement it are skipped everywhere.
     */
    public interface CollectionData {
        /**
         * Collect data for the intent.
         * @param intent output template intent.
         */
        void collectIntentDataToSave(Intent intent);
        /**
         * Collect the checked count.
         * @return the count of the checked.
         */
        int getCheckedCount();
        /**
         * Collect the count of the all data. Maybe include the unchecked.
         * @return the count of the whole data.
         */
        int getAllCounts();
    }
    // The footer is handed out only once
    private boolean                 mAlreadyGetFooter = false;
    // Delete mode
    private boolean                 mIsDeleteMode = false;
    /**
     * Decides both whether the Group tab exists and which carousel id is used.
     */
    private boolean                 containGroupQuery = false;
    /**
     * -1, the default when the extra is absent, means no limit. checkSelectAllOverCounts also
     * treats Integer.MAX_VALUE as unlimited.
     */
    private int                     mMaxSelectedCount = -1;
    /**
     * Cached sum of checked counts across tabs, recomputed only by updateSaveButtonState.
     */
    private int                     mTitleCount = 0;
    // Text resource id of the save button
    protected int                   mSaveButtonTextResId = R.string.va_save;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent values are stored before super.onCreate so they are already set for anything
        // the superclass does during creation.
        final Intent localIntent = getIntent();
        if (null != localIntent) {
            String localAction = localIntent.getAction();
            // Add-member-with-groups case
            if ("com.htc.contacts.ACTION_PICK_CONTACT_ADD_MEMBER_WITH_GROUPS".equals(localAction)
                    || localIntent.getBooleanExtra("PICKER_CONTAIN_GROUP", false)) {
                containGroupQuery = true;
            }
            mMaxSelectedCount = localIntent.getIntExtra("max_selected_contacts_count", -1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<TabSpecItem> getLocalTabSpec() {
        // People is always added first, so it stays ahead of the Group tab.
        LinkedList<TabSpecItem> tabSpecList = new LinkedList<TabSpecItem>();
        // People tab always, Group tab only when groups are queried
        addContactPickerTab(tabSpecList);
        if (containGroupQuery) {
            addGroupPickerTab(tabSpecList);
        }
        return tabSpecList;
    }

    /**
     * Add People picker tab item to the array.
     * @param tabSpecList the array to which to add item.
     */
    private void addContactPickerTab(List<TabSpecItem> tabSpecList) {
        // The tab spec names the fragment class and cannot be removed. Its tag is the one
        // MyTabAdapter.getItem matches on.
        final HtcTabFragmentPagerAdapter.TabSpec contactPicker = new HtcTabFragmentPagerAdapter.TabSpec(
               ContactListSearchFragment.class.getName());
        contactPicker.setRemovable(false);
        setCarouselTabSpecBackground(contactPicker, true);
        setupTabSpecItem(TAG_CONTACT_PICKER, contactPicker, R.string.nn_people, tabSpecList);
    }

    private void addGroupPickerTab(List<TabSpecItem> tabSpecList) {
        final HtcTabFragmentPagerAdapter.TabSpec groupPicker = new HtcTabFragmentPagerAdapter.TabSpec(
                GroupListSearchFragment.class.getName());
        groupPicker.setRemovable(false);
        setCarouselTabSpecBackground(groupPicker, true);
        setupTabSpecItem(TAG_GROUP_PICKER, groupPicker, R.string.nn_group, tabSpecList);
    }

    @Override
    public int getTitleCount() {
        return mTitleCount;
    }

    @Override
    public int getPickerMaxSelectedNumber() {
        return mMaxSelectedCount;
    }
    /**
     * Do the final result the activity to return the picked data.
     * @return The intent include the template for the picked result.
     */
    public Intent doCollectionAction() {
        // Returns null when no tag is registered or there is no manager, and that null then goes
        // to setResult. Fragments write into the shared intent in registration order; the People
        // tab appends to an existing SELECTED_ID list instead of replacing it.
        FragmentManager manager = getChildFragmentManager();
        Intent resultIntent = null;
        if (null != manager && mFragmentTags.size() > 0) {
            // scan the Fragment tag list and collect the checked data
            resultIntent = new Intent();
            for (String fragmentTag: mFragmentTags) {
                Fragment fragment = manager.findFragmentByTag(fragmentTag);
                if (null != fragment && CollectionData.class.isInstance(fragment)) {
                    ((CollectionData)fragment).collectIntentDataToSave(resultIntent);
                }
            }
        }
        return resultIntent;
    }

    /**
     * The result is collected before deciding between confirm and finish, so both paths return the
     * same intent.
     */
    protected void doPostiveAction(View view) {
        final Intent intent = doCollectionAction();
        final HtcTabFragmentPagerAdapter adapter = (HtcTabFragmentPagerAdapter)getAdapter();
        final HtcViewPager pager = getPager();
        Fragment currentFragment = null;
        if (null != adapter && null != pager && null != getChildFragmentManager()) {
            // The visible child is found through the page tag of the pager's current item.
            currentFragment = getChildFragmentManager().findFragmentByTag(adapter
                    .getPageTag(pager.getCurrentItem()));
        }
        // Confirmation is asked only in delete mode and only when the visible page is an
        // AbsSearchListPickerBase. Otherwise the result is returned immediately, even in delete
        // mode.
        if (mIsDeleteMode && null != currentFragment && AbsSearchListPickerBase.class.isInstance(currentFragment)) {
            ContactsUtils.ActionDoneListener actionListener = new PickerActionListeneractionListener(this, intent);
            Dialog dialog = ContactsUtils.getComfirmDialog(getActivity(),
                    R.string.title_queistion, R.string.htc_remove_contacts_msg,
                    android.R.drawable.ic_dialog_alert, actionListener);
            if (dialog != null) {
                dialog.show();
                ((AbsSearchListPickerBase)currentFragment).manageDialog(dialog);
            }
        } else if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Click the cancel button.
     * @param view current anchor view.
     */
    protected void onCancelButtonClick(View view) {
        // Returns no data, so the caller sees only the cancel code.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    /**
     * Does nothing before any tag is registered, leaving mTitleCount and the button as they were.
     */
    public void updateSaveButtonState() {
        final FragmentManager manager = getChildFragmentManager();
        if (null != manager && mFragmentTags.size() > 0) {
            mTitleCount = 0;
            // we should findout how many fragments we have already added
            for (String fragmentTag: mFragmentTags) {
                Fragment fragment = manager.findFragmentByTag(fragmentTag);
                if (null != fragment && CollectionData.class.isInstance(fragment)) {
                    mTitleCount += ((CollectionData)fragment).getCheckedCount();
                }
            }
            // The button is enabled only when at least one item is checked across all tabs.
            setSaveButtonState((mTitleCount > 0), mTitleCount);
        }
    }

    public void registerFragmentTag(String fragmentTag) {
        setFragmentTag(fragmentTag);
    }

    /**
     * thisCount replaces the calling fragment's own checked count, and the other tabs add their
     * current counts. For example, with a maximum of 10, thisCount 6 and 5 checked in the other
     * tab, the total is 11 and the result is true. With no tags registered it returns false.
     */
    public boolean checkSelectAllOverCounts(int thisCount, String thisFragmentTag) {
        boolean overCount = false;
        if (getPickerMaxSelectedNumber() < 0 || getPickerMaxSelectedNumber() == Integer.MAX_VALUE) {
            return overCount;
        }
        final FragmentManager manager = getChildFragmentManager();
        if (null != manager && mFragmentTags.size() > 0) {
            int tmpTotalCount = thisCount;
            // check the size of other Fragment
            for (String fragmentTag : mFragmentTags) {
                if (!fragmentTag.equals(thisFragmentTag)) {
                    Fragment fragment = manager.findFragmentByTag(fragmentTag);
                    if (null != fragment && CollectionData.class.isInstance(fragment)) {
                        tmpTotalCount += ((CollectionData)fragment).getCheckedCount();
                    }
                }
            }
            if (tmpTotalCount > getPickerMaxSelectedNumber()) {
                overCount = true;
            }
        }
        return overCount;
    }


    @Override
    protected int getUniqueCarouselId() {
        int uniqueId = 0;
        if (containGroupQuery) {
            // Separate ids keep the carousel with a Group tab apart from the one without.
            uniqueId = 205;
        } else {
            uniqueId = 206;
        }
        return uniqueId;
    }

    public void setSaveButtonState(boolean enable, int checkCount) {
        if (null != mOkButton) {
            mOkButton.setEnabled(enable);
            mOkButton.setFocusable(enable);
            // Set text with the checked count
            String text = getString(mSaveButtonTextResId);
            if (getPickerMaxSelectedNumber() > 0) {
                text += (" (" + checkCount + "/" + getPickerMaxSelectedNumber() + ")");
            } else {
                text += (" (" + checkCount + ")");
            }
            mOkButton.setText(text);
        }
    }

    @Override
    public HtcButtonFrameLayout getFooter() {
        HtcButtonFrameLayout footer = null;
        // Only the first caller receives mFooter; every later call gets null.
        if (!mAlreadyGetFooter) {
            mAlreadyGetFooter = true;
            footer = mFooter;
        }
        return footer;
    }

    @Override
    protected void iniLayoutButton(HtcButtonFrameLayout mFooterFl) {
        // Rebuilds the footer as a save/cancel pair, where button 1 becomes the OK button and
        // button 2 cancels.
        mFooterFl.rebuildButtons("save_cancel");
        mOkButton = mFooterFl
                .getButton1View();
        final HtcFooterButton cancelButton = mFooterFl
                .getButton2View();

        if (mOkButton != null) {
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doPostiveAction(view);
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelButtonClick(view);
                }
            });
        }
     }

    public void setOkButtonTextResourceId(int resId) {
        mSaveButtonTextResId = resId;
    }
    @Override
    public void setIsDeleteMode(boolean isDeleteMode) {
        mIsDeleteMode = isDeleteMode;
    }
    @Override
    public void setFooterShow(boolean isShow) {
        setFooterVisible(isShow);
    }
    @Override
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return new MyTabAdapter(this);
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return null;
    }
    class MyTabAdapter extends HtcContactsTabFragmentPagerAdapter {

        public MyTabAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment getItem(String pageTag) {
            // A fresh fragment is created for each known tag; an unknown tag yields null.
            if (pageTag.equals(TAG_CONTACT_PICKER)) {
                return new ContactListSearchFragment();
            } else if (pageTag.equals(TAG_GROUP_PICKER)) {
                return new GroupListSearchFragment();
            }
            return null;
        }

        @Override
        public void onTabChanged(String oldTag, String tagNow) {
            super.onTabChanged(oldTag, tagNow);
            // Tab state is updated after the superclass has handled the change.
            updateTabspecStatus(oldTag, tagNow);
        }
    }

    /**
     * Holds the carousel weakly so a pending dialog does not keep it alive. action1Done returns
     * the saved intent only if the fragment is still attached to an activity. action2Done does
     * nothing, so declining leaves the picker open.
     */
    public static final class PickerActionListeneractionListener implements ContactsUtils.ActionDoneListener {
        WeakReference<BaseCarouselFragment> fragmentRef;
        Intent resultIntent;
        public PickerActionListeneractionListener(BaseCarouselFragment fragment, Intent resultIntent) {
            fragmentRef = new WeakReference<BaseCarouselFragment>(fragment);
            this.resultIntent = resultIntent;
        }
        @Override
        public void action1Done() {
            BaseCarouselFragment carouselFragment = fragmentRef.get();
            if (null != carouselFragment && carouselFragment.isAdded()
                    && carouselFragment.getActivity() != null) {
                carouselFragment.getActivity().setResult(Activity.RESULT_OK, resultIntent);
                carouselFragment.getActivity().finish();
            }
        }

        @Override
        public void action2Done() {
        }
    }
}
