/*
 * The contact card: a carousel whose tabs show one contact (details, communication, updates and
 * events, call history), or an unknown number or address (its details and call history). The
 * contact comes from the activity's intent: a contacts URI, or an UnknownContact URI with the
 * "number" (or mail) and "presentation" extras. "DefaultTab" names the tab to open. The contact info
 * is built on a background thread; when it is ready every registered tab is told through
 * onDetailInfoInit, and the statuses of its data rows and its unread message count are kept for the
 * tabs.
 */
package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.StatusUpdates;
import android.provider.Telephony;
import android.text.TextUtils;

import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.HtcContactInfoBase;
import com.htc.contacts.HtcContactInfoUnknown;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.fragment.base.BaseDetailLayerCarouselFragment;
import com.htc.contacts.indicator.IndicatorResult;
import com.htc.contacts.ui.widget.HtcContactsTabFragmentPagerAdapter;
import com.htc.contacts.util.BaseDetailLayerObserver;
import com.htc.contacts.util.DataStatus;
import com.htc.contacts.util.Tabs;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContactDetailLayerCarouselFragment extends BaseDetailLayerCarouselFragment {
    private static final String TAG_UPDATES = "PEOPLE_DETAIL_UPDATES_EVENTS";
    private static final int MSG_LOAD_INFO_DONE = 66;

    /** The contact shown: an HtcContactInfo, or an HtcContactInfoUnknown for an unknown number or address. */
    public HtcContactInfoBase mInfo;
    /** Set by a tab that deleted the contact. */
    public boolean isContactDeleted;
    public int MESSAGE_UNREAD_COUNT;
    public int MAIL_UNREAD_COUNT;

    private boolean mIsUnknown;
    private boolean mBackAllPeople = true;
    private volatile boolean mLoadComplete;
    private ArrayList<IndicatorResult.SNStatus> mLatestStatus = new ArrayList<IndicatorResult.SNStatus>();
    private CachedData mCachedData;
    private Handler mHandler;

    /** What the contact's row gives at once, for the title shown while the full info loads. */
    public static class CachedData {
        public String displayName;
        public String accountType;
        public String lookupKey;
        public int presence;
        public int chatCapability;
        public String category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_LOAD_INFO_DONE && mLoadComplete) {
                    for (BaseDetailLayerObserver observer : new ArrayList<BaseDetailLayerObserver>(mDetailLayerObservers)) {
                        observer.onDetailInfoInit();
                    }
                }
            }
        };
        createContactInfo(getIntent());
        if (mInfo != null) {
            new Thread(new LoadContactInfo(mInfo)).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInfo != null) {
            mInfo.closeAllCursors();
            mInfo.destroy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && isDetailInfoLoaded()) {
            mHandler.sendEmptyMessage(MSG_LOAD_INFO_DONE);
        }
    }

    private void createContactInfo(Intent intent) {
        Activity activity = getActivity();
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return;
        }
        mIsUnknown = HtcContactsContract.UnknownContact.CONTENT_ITEM_TYPE.equals(activity.getContentResolver().getType(uri))
                || uri.toString().startsWith(HtcContactsContract.UnknownContact.CONTENT_URI.toString());
        if (mIsUnknown) {
            String number = intent.getStringExtra("number");
            String mail = intent.getStringExtra("mail");
            mInfo = TextUtils.isEmpty(number) && !TextUtils.isEmpty(mail)
                    ? new HtcContactInfoUnknown(mail, true, activity)
                    : new HtcContactInfoUnknown(number, intent.getIntExtra("presentation", 1), activity);
        } else {
            mInfo = new HtcContactInfo(uri, activity);
            mCachedData = readCachedData(activity.getContentResolver(), uri);
        }
    }

    private static CachedData readCachedData(ContentResolver resolver, Uri contactUri) {
        Cursor c = resolver.query(contactUri, new String[] { ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.CONTACT_PRESENCE,
                ContactsContract.Contacts.CONTACT_CHAT_CAPABILITY, ContactsContract.Contacts.CUSTOM_RINGTONE,
                HtcContactsContract.ContextsExtColumns.EXT_ACCOUNT_TYPE }, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            CachedData data = new CachedData();
            data.displayName = c.getString(0);
            data.lookupKey = c.getString(1);
            data.presence = c.getInt(2);
            data.chatCapability = c.getInt(3);
            data.category = c.getString(4);
            data.accountType = c.getString(5);
            return data;
        } finally {
            c.close();
        }
    }

    /** Builds the info, then the statuses of its data rows and its unread messages, and tells the tabs. */
    private class LoadContactInfo implements Runnable {
        private final HtcContactInfoBase mLoading;

        LoadContactInfo(HtcContactInfoBase info) {
            mLoading = info;
        }

        @Override
        public void run() {
            // started from onCreate, where a fragment is attached but not yet added
            if (getActivity() == null) {
                return;
            }
            mLoading.buildAllInfo();
            Activity activity = getActivity();
            if (activity != null && mLoading instanceof HtcContactInfo) {
                ContentResolver resolver = activity.getContentResolver();
                mLatestStatus = queryStatuses(resolver, mLoading.id);
                MESSAGE_UNREAD_COUNT = countUnreadMessages(resolver, ((HtcContactInfo) mLoading).mNumberList);
                activity.sendBroadcast(new Intent("com.htc.contacts.action.ThreadCountUpdate").setPackage(activity.getPackageName()));
            }
            mLoadComplete = true;
            mHandler.sendEmptyMessage(MSG_LOAD_INFO_DONE);
        }
    }

    private static ArrayList<IndicatorResult.SNStatus> queryStatuses(ContentResolver resolver, long contactId) {
        ArrayList<IndicatorResult.SNStatus> statuses = new ArrayList<IndicatorResult.SNStatus>();
        Cursor c = resolver.query(StatusUpdates.CONTENT_URI, new String[] { StatusUpdates.DATA_ID, StatusUpdates.PRESENCE,
                StatusUpdates.STATUS, StatusUpdates.STATUS_TIMESTAMP, StatusUpdates.STATUS_RES_PACKAGE,
                StatusUpdates.STATUS_ICON, StatusUpdates.STATUS_LABEL },
                StatusUpdates.DATA_ID + " IN (SELECT " + ContactsContract.Data._ID + " FROM data WHERE raw_contact_id IN"
                        + " (SELECT _id FROM raw_contacts WHERE contact_id=?))",
                new String[] { String.valueOf(contactId) }, null);
        if (c == null) {
            return statuses;
        }
        try {
            while (c.moveToNext()) {
                IndicatorResult.SNStatus status = new IndicatorResult.SNStatus();
                status.dataId = c.getLong(0);
                status.status = new DataStatus(c.isNull(1) ? -1 : c.getInt(1), c.getString(2), c.getLong(3), c.getString(4),
                        c.isNull(5) ? -1 : c.getInt(5), c.isNull(6) ? -1 : c.getInt(6));
                statuses.add(status);
            }
        } finally {
            c.close();
        }
        return statuses;
    }

    private static int countUnreadMessages(ContentResolver resolver, ArrayList<HtcContactInfo.ContactInfoEntry> numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return 0;
        }
        StringBuilder where = new StringBuilder(Telephony.Sms.READ + "=0 AND " + Telephony.Sms.ADDRESS + " IN (");
        String[] args = new String[numbers.size()];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = numbers.get(i).mData;
        }
        where.append(')');
        Cursor c = resolver.query(Telephony.Sms.Inbox.CONTENT_URI, new String[] { Telephony.Sms._ID }, where.toString(), args, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Override
    public boolean isDetailInfoLoaded() {
        return mLoadComplete;
    }

    @Override
    public Object getDetailInfo() {
        return mInfo;
    }

    @Override
    public Object getCachedInfo() {
        return mCachedData;
    }

    /** The contact's type (HtcContactInfoBase.CONTACT_TYPE_...), once known. */
    public int getContactType() {
        return mInfo == null ? HtcContactInfoBase.CONTACT_TYPE_UNKNOWN : mInfo.mContactType;
    }

    /** The statuses of the contact's data rows, newest data as last loaded. */
    public ArrayList<IndicatorResult.SNStatus> getLatestStatus() {
        return mLatestStatus;
    }

    /** Whether leaving the card goes back to all people (true unless the opener said otherwise). */
    public boolean getBackAllPeople() {
        return mBackAllPeople;
    }

    public void setBackAllPeople(boolean backAllPeople) {
        mBackAllPeople = backAllPeople;
    }

    @Override
    protected List<BaseCarouselFragment.TabSpecItem> getLocalTabSpec() {
        LinkedList<BaseCarouselFragment.TabSpecItem> tabs = new LinkedList<BaseCarouselFragment.TabSpecItem>();
        if (mIsUnknown) {
            addTab(tabs, Tabs.Detail.TAG_VIEW_DETAIL, HtcViewUnknownContactFragment.class, R.string.nn_details);
        } else {
            addTab(tabs, Tabs.Detail.TAG_VIEW_DETAIL, HtcViewContactDetailFragment.class, R.string.nn_details);
            addTab(tabs, Tabs.Detail.TAG_COMMUNICATION, ContactDetailCommunicationFragment.class, R.string.nn_messages);
            addTab(tabs, TAG_UPDATES, ContactDetailPrismFragment.class, R.string.contact_detail_tab_updates);
        }
        addTab(tabs, Tabs.Detail.TAG_CALL_HISTORY, ContactDetailCallHistoryFragment.class, R.string.call_history);
        return tabs;
    }

    private void addTab(List<BaseCarouselFragment.TabSpecItem> tabs, String tag, Class<?> fragment, int title) {
        HtcTabFragmentPagerAdapter.TabSpec spec = new HtcTabFragmentPagerAdapter.TabSpec(fragment.getName());
        spec.setRemovable(false);
        setCarouselTabSpecBackground(spec, true);
        setupTabSpecItem(tag, spec, title, tabs);
    }

    /** Opens the tab that the intent's "DefaultTab" names. */
    @Override
    protected void setCurrentTab(Intent intent) {
        String tag = intent == null ? null : intent.getStringExtra(Tabs.KEY_DEFAULT);
        HtcPagerAdapter adapter = getAdapter();
        HtcViewPager pager = getPager();
        if (tag != null && adapter instanceof HtcTabFragmentPagerAdapter && pager != null) {
            int position = ((HtcTabFragmentPagerAdapter) adapter).getPagePosition(tag);
            if (position >= 0) {
                pager.setCurrentItem(position, false);
            }
        }
    }

    @Override
    protected int getUniqueCarouselId() {
        return 11;
    }

    @Override
    protected String getPluginFeature() {
        return "AddPeopleContactDetailLayerTab";
    }

    @Override
    protected Intent processPluginIntent(Intent intent) {
        if (mInfo != null) {
            intent.putExtra("CONTACT_ID", mInfo.id);
        }
        return intent;
    }

    @Override
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return new DetailTabAdapter(this);
    }

    private class DetailTabAdapter extends HtcContactsTabFragmentPagerAdapter {
        DetailTabAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public void onTabChanged(String previousTag, String currentTag) {
            super.onTabChanged(previousTag, currentTag);
            updateTabspecStatus(previousTag, currentTag);
        }

        @Override
        public Fragment getItem(String tag) {
            if (Tabs.Detail.TAG_VIEW_DETAIL.equals(tag)) {
                return mIsUnknown ? new HtcViewUnknownContactFragment() : new HtcViewContactDetailFragment();
            } else if (Tabs.Detail.TAG_COMMUNICATION.equals(tag)) {
                return new ContactDetailCommunicationFragment();
            } else if (TAG_UPDATES.equals(tag)) {
                return new ContactDetailPrismFragment();
            } else if (Tabs.Detail.TAG_CALL_HISTORY.equals(tag)) {
                return new ContactDetailCallHistoryFragment();
            }
            return null;
        }
    }
}
