package com.htc.contacts.fragment;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.widget.HtcListItem2LineTextCount;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;

import java.lang.ref.WeakReference;

public class BrowseCallHistoryFragment extends BaseListFragment
                                       implements View.OnCreateContextMenuListener {

    private static final class ContactInfo {
        /**
         * Shared instance, and the field is neither final nor immutable, so writing to its fields
         * changes it for every user.
         */
        public static ContactInfo EMPTY = new ContactInfo();

        public long personId;
        public String lookup;
        public String cName;
        public String number;
        public int type;
        public String label;
        public String name;
        public String thumbNailUri;
        public long recordNumber;
    }

    private static final class CallerInfoQuery {
        String number;
        int position;
        String name;
        int numberType;
        String numberLabel;
        long raw_contact_id;
        String key;
    }

    public static final class ConCallInfo {
        public String name;
        public String number;
        public long personId;
        public String photoUri;
        public long photoId;
        public long rawcontactId;
        public String accountType;
    }

    /**
     * Per-row holder that keeps both call data and the row's widget references, so a recycled view
     * reuses them instead of looking them up again.
     */
    public static final class RecentCallsListItemCache {
        public int mCallType;
        public long date;
        public long mPersonId, mCallKind, mRawContactId;
        public String mNumber, mLookup, mOriginalNumber;
        public long mRecordNumber;
        public int networkType;
        View videoIndicator;
        public Bitmap mBitmap;
        public String mDisplayName, mUnknowNumber;
        public boolean mCanFormatNumber, mIsUnknow;
        /**
         * Starts at -1 rather than 0, so an unset SIM phone type can be told apart from a real
         * value of 0.
         */
        public int mFeatures, mSimPhoneType = -1;
        public String mFormattedNumber;
        public String mCallerNumberLabel;
        public int mCallerNumberType;
        public int mBearType, mIsRead;
        public boolean mbMyPhoneBook, mbSim, mbYP;
        /**
         * Starts at 0 until a group size is assigned.
         */
        public int mGroupSize = 0;
        public int mPresence;
        public String mDataID;
        public String mResIcon, mResPackage, mResLabel;
        public String mCityId;
        public String mVoicemailUri;
        public int mPresentation;
        public int mChatCapability;
        public int mCallLogExtraInfo = 0;
        public HtcDeleteButton mDeleteButton;
        public HtcIconButton mListItemRightImage;

        public HtcListItemQuickContactBadge mListItemQuickContactBadge;
        public HtcListItemBuilder mListItem;
        public HtcListItem2LineTextCount mListItem2LineText;
        public HtcListItem2LineStamp mListItem2LineStamp;
    }

    /**
     * Re-marks the fragment dirty when contact data changes, so call-history rows can pick up new
     * names and photos.
     */
    private static class ContactChangeObserver extends ContentObserver {
        /**
         * Held weakly so a registered observer does not keep a destroyed fragment in memory; get()
         * returns null once it has been collected.
         */
        WeakReference<BrowseCallHistoryFragment> fragmentRef;

        public ContactChangeObserver(Handler handler, BrowseCallHistoryFragment browseCallHistoryFragment) {
            // onChange is delivered on this handler's thread when one is given.
            super(handler);
            fragmentRef = new WeakReference<BrowseCallHistoryFragment>(browseCallHistoryFragment);
        }

        @Override
        public void onChange(boolean selfChange) {
            BrowseCallHistoryFragment f = fragmentRef.get();
            // Skips the change if the fragment was collected or is detached, since notifyDirty
            // should only run on a fragment attached to its activity.
            if (null != f && f.isAdded()) {
                if (BrowseCallHistoryFragment.DEBUG)
                    Log.d("BrowseCallHistoryFragment", "onChange of ContactChangeObserver");
                f.notifyDirty();
            }
        }
    }
}
