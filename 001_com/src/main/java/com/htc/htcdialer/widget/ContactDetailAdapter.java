/*
 * Shows one searched contact or call-log entry as a short list: a header row with photo, name,
 * number and call stamp, then a divider and one row per phone number of a matched contact.
 * updateList rebuilds mContactDetailList from a SearchableObjectData and sets the shared
 * PhotoDisplayObject's fields. In landscape the header is not a list row; it is bound to a
 * separate view inflated into the dialer's root view, and onConfigurationChanged moves it between
 * the two places when orientation changes. Photos load on a HandlerThread owned by the header
 * object, which skips reloads when the photo id equals mLastPhotoId and posts the result back
 * through a handler. After destroy the list and header are null, so updateList returns early.
 */
package com.htc.htcdialer.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.htcdialer.BaseSmartSearchList;
import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.DialerService;
import com.htc.htcdialer.R;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.PhotoUtils;
import com.htc.htcdialer.util.SearchableContactUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.util.ThumbnailsSequence;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactDetailAdapter extends BaseSmartSearchList.SearchListAdapter implements AdapterView.OnItemClickListener {

    private final String TAG = "ContactDetailAdapter";

    /**
     * View type ids returned by getItemViewType; they run 0 to 2, which is why getViewTypeCount
     * returns 3 and ListView recycles each row only into a view of its own type.
     */
    final int TYPE_PHOTO = 0;
    final int TYPE_DIVIDER = 1;
    final int TYPE_PHONUMBER = 2;

    /**
     * Photo id last loaded into a header view, read and written on the loader thread and reset on
     * the calling thread, hence volatile plus the synchronized blocks. reFlashCachedPhotoId sets
     * -1 and releasePhoto sets -2; both differ from the 0 used for "no photo", so even a contact
     * without a photo gets its default drawable again after a reset.
     */
    private volatile long mLastPhotoId = -1;
    /**
     * Landscape header view inflated into mDialerView by getDialerPhotoView; it becomes null again
     * when removeDialerPhotoView detaches it.
     */
    private ContactDetailPhotoView mDialerPhotoView;
    /**
     * Set on an orientation change and cleared by the next header bindView that receives a null
     * convertView, so the list header's style is reapplied once.
     */
    private boolean mShouldUpdateStyle = false;

    /**
     * Row order is photo header, divider, then numbers; in landscape the photo header is left out
     * because it lives in mDialerPhotoView.
     */
    ArrayList<DisplayObject> mContactDetailList = new ArrayList<DisplayObject>();
    /**
     * One header object reused across every updateList call; its loader thread and handlers live
     * until destroy.
     */
    PhotoDisplayObject mPhotoDisplayObject = new PhotoDisplayObject();

    /**
     * Called both by a header click and by a number row click, with the number of that row.
     */
    OnContactDetailItemClickListener OnContactDetailItemClickListener;

    /**
     * Called by the SMS button of a number row.
     */
    OnContactDetailItemClickListener OnSmsBtnClickListener;

    /**
     * Called by the action icon of the header view, together with the emergency flag.
     */
    OnActionButtonClickListener mContactCardClickListener;
    /**
     * Search object currently shown; updateList sets it to null when no detail should be
     * displayed, but getContactData replaces a null with an empty object.
     */
    private SearchableObjectData mContactData;
    /**
     * While false, getCount exposes only the first row of the list.
     */
    private boolean mIsActionItemVisible = false;
    private BaseSmartSearchList mDialer;
    private ViewGroup mDialerView;

    /**
     * SearchListAdapter is an inner class of BaseSmartSearchList, so the superclass constructor is
     * called on the dialer instance; the superclass gets an empty list because rows come from
     * mContactDetailList instead. mDialerView is the dialer's root view from getView(), where the
     * landscape header is inflated.
     */
    public ContactDetailAdapter(BaseSmartSearchList dialer, Context context,
            HashMap<Long, Integer> pivot, int totalCount) {
        dialer.super(context, 0, new ArrayList<>(), pivot, totalCount);
        if (dialer != null) {
            mDialerView = (ViewGroup)dialer.getView();
        } else {
            mDialerView = null;
            Log.d(TAG, "baseSmartSearchList is null");
        }
        mDialer = dialer;
    }

    @Override
    public boolean isEnabled(int position) {
        DisplayObject obj = getItem(position);
        return obj.getType() != TYPE_DIVIDER;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        DisplayObject obj = getItem(position);
        return obj.getType();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mContactDetailList != null) {
            count = mContactDetailList.size();
            if (count > 0 && !mIsActionItemVisible) {
                count = 1;
            }
        }
        return count;
    }

    @Override
    public DisplayObject getItem(int position) {
        DisplayObject obj = null;
        if (mContactDetailList != null && mContactDetailList.size() > position) {
            obj = mContactDetailList.get(position);
        } else {
            obj = new DividerDisplayObject("");
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getItem(position).bindView(convertView);
        if (position == 0) {
            DisplayObject obj = getItem(position);
            if (obj instanceof PhotoDisplayObject) {
                if (ConfigUtils.isLandscape(mContext.getResources().getConfiguration())) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    /**
     * Rebuilds the rows for searchObject: clears the list, then either drops the header or refills
     * it and adds the number rows, and always ends with notifyDataSetChanged unless the adapter
     * was destroyed.
     */
    public void updateList(HashMap<Long, Integer> pivot, boolean isModeDefaultHint, SearchableObjectData searchObject, Context context) {
        if (DialerApp.LOGGABLE) {
            Log.d(TAG, "updateList() mLastPhotoId = " + mLastPhotoId);
        }

        // Both are null only after destroy; nothing is shown then.
        if (mContactDetailList == null || mPhotoDisplayObject == null) {
            return;
        } else {
            mContactDetailList.clear();
        }

        // set updated pivot
        mPivot = pivot;

        boolean isLandscape = ConfigUtils.isLandscape(mContext.getResources().getConfiguration());

        // && binds tighter than ||, so nothing is shown when there is no search object, when
        // default-hint mode is on and the section is not the first one, or when car mode UI is
        // active.
        if (searchObject == null || isModeDefaultHint && searchObject.sectionIndex != 0 || DialerApp.shouldShowCarModeUI()) {
            mContactData = null;
            // getDialerPhotoView inflates the landscape view if it does not exist yet, so in
            // landscape the view is kept but hidden, while in portrait it is taken out of the
            // hierarchy.
            if (isLandscape) {
                getDialerPhotoView().setVisibility(View.GONE);
            } else {
                removeDialerPhotoView();
            }
        } else {
            mContactData = searchObject;
            SearchableObjectData data = searchObject;
            SearchableContactData contact = SearchableObjectUtils.getContact(data);
            // No matching contact means an unknown number; the header then gets contact id -1 and
            // only the header row is added.
            boolean isUnknow = contact == null;
            String phoneNumber = SearchableObjectUtils.getNumber(data,contact,mPivot);
            int phoneType = getCallLogPrefixPhoneType(data,true);
            int numberType = getNumberType(phoneNumber,phoneType,SearchableObjectUtils.getNumberPersentation(data));
            CharSequence name = getName(data, SearchableObjectUtils.getName(data),phoneNumber,numberType,contact);
            // update only stores the fields and derives mIsEmergency; the views are filled later
            // by bindView.
            mPhotoDisplayObject.update(isUnknow ? -1 : contact.id, name, phoneNumber,
                    getStampPrimaryString(data), getStampSecondaryString(data),
                    getCallType(getCallLogType(data), true),
                    isModeDefaultHint, isUnknow,
                    SearchableObjectUtils.getNumberPersentation(data));
            if (isLandscape) {
                if (DialerApp.LOGGABLE) {
                    Log.d(TAG, "bind photo to mDialerPhotoView");
                }
                getDialerPhotoView().setVisibility(View.VISIBLE);
                // Landscape binds straight to the side view, so the loader thread loads into that
                // view.
                mPhotoDisplayObject.bindView(getDialerPhotoView());
            } else {
                if (DialerApp.LOGGABLE) {
                    Log.d(TAG, "bind photo to List");
                }
                removeDialerPhotoView();
                // bindView(null) reuses mListPhotoView (or takes one from DialerApp) and starts
                // the photo load before the list asks for the row; the list later binds again with
                // that view as convertView.
                mPhotoDisplayObject.bindView(null);
                mContactDetailList.add(mPhotoDisplayObject);
            }

            // Number rows are added only for a known contact; unknown numbers show just the
            // header.
            if (contact != null) {
                // Add phone numbers
                if (contact.phones.length > 0) {
                    mContactDetailList.add(new DividerDisplayObject(mContext.getResources().getString(
                            R.string.contact_detail_divider_action)));
                    // Only index 0 is flagged primary. Example: phones [A, B, C] give divider, A
                    // (primary), B, C; a null entry is skipped, and if phones[0] is null no row is
                    // marked primary.
                    for (int idx = 0; idx < contact.phones.length; idx++) {
                        SearchablePhone phone = contact.phones[idx];
                        if (phone != null) {
                            mContactDetailList.add(new NumberDisplayObject(phone.type,
                                    phone.number, idx == 0));
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setOnNumberClickListener(OnContactDetailItemClickListener l) {
        OnContactDetailItemClickListener = l;
    }

    public void setOnSmsBtnClickListener(OnContactDetailItemClickListener l) {
        OnSmsBtnClickListener = l;
    }

    public void setOnContactCardClickListener(OnActionButtonClickListener l) {
        mContactCardClickListener = l;
    }

    /**
     * Receives the number of the clicked row and the current search object.
     */
    public static interface OnContactDetailItemClickListener {
        void onClick(String phoneNumber, SearchableObjectData contactObject);
    }

    /**
     * Same as OnContactDetailItemClickListener plus whether the header number was classed as
     * emergency.
     */
    public static interface OnActionButtonClickListener {
        void onClick(String phoneNumber, SearchableObjectData contactObject, boolean isEmergency);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row handles its own click; dividers do nothing.
        getItem(position).performClick();
    }

    @Override
    protected BackgroundColorSpan getBackGroundColorSpan(boolean isMissedCall) {
        return null;
    }

    @Override
    protected ForegroundColorSpan getForegroundColorSpan(boolean isMissedCall) {
        return new ForegroundColorSpan(BaseSmartSearchList.getBackgroundSpanColor(mContext));
    }

    /**
     * A row model: builds or refreshes its view, handles its click and reports its view type.
     */
    private abstract class DisplayObject {
        public abstract View bindView(View convertView);

        public abstract void performClick();

        public abstract int getType();
    }

    private class DividerDisplayObject extends DisplayObject {
        String mSubTitleString;

        public DividerDisplayObject(String subTitleString) {
            mSubTitleString = subTitleString;
        }

        @Override
        public View bindView(View convertView) {
            if (convertView == null) {
                HtcListItemSeparator separator = new HtcListItemSeparator(mContext);
                convertView = separator;
            }
            ((HtcListItemSeparator) convertView).setText(0, mSubTitleString);
            return convertView;
        }

        @Override
        public int getType() {
            return TYPE_DIVIDER;
        }

        @Override
        public void performClick() {
        }
    }

    /**
     * Header row model. It also serves as Handler.Callback for mMainThreadHandler, which receives
     * finished photo loads from LoaderThread.
     */
    private class PhotoDisplayObject extends DisplayObject implements Handler.Callback {
        private final String OBJECT_NAME = "PhotoDisplayObject";
        ContactDetailPhotoView mListPhotoView;
        /**
         * Decode options shared by every load on the loader thread; getBitmapOptions fills them on
         * first use.
         */
        private final BitmapFactory.Options mOptions = new BitmapFactory.Options();

        long mContactId;
        CharSequence mNumber;
        CharSequence mName;
        String mStampPrimary, mStampSecondary;
        int mCallType;
        boolean mIsDefaultHint;
        boolean mIsUnknow;
        boolean mIsEmergency;

        private LoaderThread mLoaderThread;
        /**
         * Handler(callback) binds to the looper of the thread that creates the adapter, so
         * handleMessage runs there.
         */
        private final Handler mMainThreadHandler = new Handler(this);
        private final int MSG_LOAD_PHOTO_COMPLETE = 102;
        /**
         * Resolved once when the header object is created; shown as the primary stamp in
         * default-hint mode.
         */
        final String LAST_CALL = mContext.getString(R.string.last_call);

        private BitmapFactory.Options getBitmapOptions(Bitmap acceptableBitmap) {
            // inTempStorage doubles as the "already initialised" flag, so the 32 KB buffer is
            // allocated once and reused by each decode.
            if (mOptions.inTempStorage == null) {
                mOptions.inTempStorage = new byte[32768];
                mOptions.inDither = false;
                mOptions.inScaled = false;
                mOptions.inPurgeable = false;
                mOptions.inPreferQualityOverSpeed = false;
            }
            return mOptions;
        }

        /**
         * Stores the header fields for bindView. mIsEmergency is reset first and set only when the
         * number is not empty and getNumberType classes it as emergency; the phone type comes from
         * getContactData, which updateList has just set to the same search object.
         */
        public void update(long id, CharSequence markedName, CharSequence phoneNumber,
                String stampPrimary, String stampSecondary, int callType,
                boolean defaultHint, boolean isUnknowForRenderSmsIcon, int presentationMode) {
            mContactId = id;
            mIsDefaultHint = defaultHint;
            mName = markedName;
            mNumber = phoneNumber;
            mStampPrimary = stampPrimary;
            mStampSecondary = stampSecondary;
            mCallType = callType;
            mIsUnknow = isUnknowForRenderSmsIcon;
            mIsEmergency = false;
            if (!TextUtils.isEmpty(mNumber)) {
                int phoneType = getCallLogPrefixPhoneType(getContactData(),true);
                int numberType = getNumberType(mNumber.toString(), phoneType,presentationMode);
                // 6: emergency number type
                if (numberType == 6) {
                    mIsEmergency = true;
                }
            }
        }

        /**
         * With a recycled ContactDetailPhotoView it only refreshes configuration. With no
         * convertView it reuses mListPhotoView, else DialerApp's cached view, else a new one, and
         * remembers that as mListPhotoView. It then starts the photo load and fills text, stamp,
         * call-type indicator, phone-type icon and action icon.
         */
        @Override
        public View bindView(View convertView) {
            ContactDetailPhotoView view = null;

            if (convertView != null && convertView instanceof ContactDetailPhotoView) {
                view = (ContactDetailPhotoView) convertView;
                view.onConfigurationChanged(mContext.getResources().getConfiguration());
            } else if (convertView == null) {

                ContactDetailPhotoView recyclePhotoObject = null;
                if (mListPhotoView != null) {
                    recyclePhotoObject = mListPhotoView;
                } else {
                    // The first header bind takes a shared view from DialerApp if one is
                    // available, and creates a new one with DialerApp's themed context only when
                    // none is.
                    recyclePhotoObject = DialerApp.getInstance().getContactDetailPhotoView();
                    if (recyclePhotoObject == null) {
                        recyclePhotoObject = new ContactDetailPhotoView(DialerApp.getInstance().getContextThemeWrapper());
                    }

                    mListPhotoView = recyclePhotoObject;
                }

                view = recyclePhotoObject;

                // Applied only after an orientation change, and only to the view taken here, not
                // to a recycled convertView.
                if (mShouldUpdateStyle) {
                    if (view != null) {
                        ViewUtils.setAppliedStyle(view, R.style.contact_detail_photo_view);
                        mShouldUpdateStyle = false;
                    }
                }
            }
            if (mDialer != null) {
                view.setActivityInstance(mDialer.getActivity());
            }
            view.setOnContactCardClickListener(mPhotoViewContactCardClickListener);
            // start to load photo
            ensureLoaderThread();
            // Asynchronous: the photo appears later through handleMessage, and a newer LoadPhoto
            // cancels one still waiting.
            mLoaderThread.LoadPhoto(view, mContactId);
            view.setPrimaryText(mName);
            SearchableObjectData data = getContactData();
            SearchableContactData contact = SearchableObjectUtils.getContact(data);

            // SIM contacts are flagged to getNumberMarked; an empty number is passed as "".
            CharSequence markedNumber = getNumberMarked(contact == null ? false : SearchableContactUtils.isSimContact(contact),
                    contact, TextUtils.isEmpty(mNumber) ? "" : mNumber.toString(),data);
            view.setSecondaryText(markedNumber);

            // The stamp area is hidden only when both stamp strings are empty; in default-hint
            // mode the primary stamp is replaced by the last-call label.
            if (TextUtils.isEmpty(mStampPrimary) && TextUtils.isEmpty(mStampSecondary)) {
                view.setStampVisibility(View.GONE);
            } else {
                view.setStampVisibility(View.VISIBLE);
                if (mIsDefaultHint) {
                    view.setStampPrimaryText(LAST_CALL);
                } else {
                    view.setStampPrimaryText(mStampPrimary);
                }
                view.setStampSecondaryText(mStampSecondary);
            }
            view.setIndicator(PhotoUtils.getUtility().getDrawable(mCallType));

            // Dual-mode projects pick a phone-type icon from the phone count and prefix type;
            // other projects show only the HD voice icon, and clear the icon for every other
            // bearer type.
            if (DualModeUtil.isDualModeProject()) {
                int count = getContactPhoneCount(data);
                int prefixType = getCallLogPrefixPhoneType(data,true);
                Drawable phoneImg = getPhoneTypeIcon(count,prefixType,true);
                view.setPhoneTypeIcon(phoneImg);
            } else {
                int bearerType = SearchableObjectUtils.getCallLogBearerType(data);
                Drawable phoneImg = null;
                if (view == null || mContext == null || mContext.getResources() == null) {
                    // do nothing
                } else {
                    // 3: HD voice bearer
                    if (bearerType == 3) {
                        phoneImg = mContext.getResources().getDrawable(R.drawable.hd_voice_indicator_white_s);
                    } else {
                        phoneImg = null;
                    }
                    view.setPhoneTypeIcon(phoneImg);
                 }

            }

            // Unknown numbers get the add-contact icon and description unless they are emergency
            // numbers. Example: an unknown number classed as emergency gets the view-contact icon
            // (6).
            if (mContext == null || mContext.getResources() == null) {
                // do nothing
            } else {
                // 7: add-contact icon, 6: contact icon
                Drawable actionImg = PhotoUtils.getUtility().getDrawable(
                        mIsUnknow && !mIsEmergency?7:6);
                view.setActionIcon(actionImg, mIsUnknow && !mIsEmergency?mContext.getResources().getString(R.string.addContact_description)
                        :mContext.getResources().getString(R.string.viewContactDesription));
            }
            return view;
        }

        @Override
        public void performClick() {
            if (OnContactDetailItemClickListener != null && mNumber != null) {
                if (DialerApp.LOGGABLE) {
                    Log.d(TAG, "Photo Object performClick");
                }
                OnContactDetailItemClickListener.onClick(mNumber.toString(), getContactData());
            }
        }

        /**
         * Starts the loader thread lazily on the first bind; LoadPhoto relies on it already being
         * started.
         */
        public void ensureLoaderThread() {
            if (mLoaderThread == null) {
                mLoaderThread = new LoaderThread();
                mLoaderThread.start();
            }
        }

        /**
         * Click handler for the header's contact card action; passes the emergency flag so the
         * receiver can tell emergency numbers apart.
         */
        public View.OnClickListener mPhotoViewContactCardClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                 if (mContactCardClickListener != null) {
                     mContactCardClickListener.onClick(mNumber.toString(), getContactData(), mIsEmergency);
                 }
            }
        };

        /**
         * Background thread that looks up the contact, decodes its photo and hands the result back
         * through mMainThreadHandler.
         */
        private class LoaderThread extends HandlerThread implements Handler.Callback {

            public static final int MSG_LOAD_PHOTO = 101;
            private Handler mLoaderThreadHandler;

            public LoaderThread() {
                super(OBJECT_NAME);
            }

            /**
             * Created lazily because getLooper waits until the started thread has prepared its
             * looper.
             */
            public void ensureHandler() {
                if (mLoaderThreadHandler == null) {
                    mLoaderThreadHandler = new Handler(getLooper(), this);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_LOAD_PHOTO:
                    {
                        SearchableContactData contact = null;
                        // Without the remote service the contact is looked up by the id carried in
                        // arg1; with it, the contact comes from mContactData.
                        if (!FeatureUtil.isRemoteServiceExist()) {
                            contact = DialerService.getContactById(msg.arg1);
                        } else {
                            contact = SearchableObjectUtils.getContact(mContactData);
                        }

                        ContactDetailPhotoView obj = (ContactDetailPhotoView) msg.obj;
                        long fileId = 0;
                        long id = 0;
                        PointF point = null;
                        if (contact != null) {
                            fileId = contact.photoFileId;
                            id = contact.photoId;
                            point = contact.mFaceDetectionPoint;
                        }

                        // photo changed or cache missed
                        // photoId is 0 when no photo

                        long photoId = (fileId != 0) ? fileId : (id != 0) ? id : 0;
                        long lastPhotoId = mLastPhotoId;

                        if (DialerApp.LOGGABLE) {
                            Log.d(TAG, "mLastPhotoId = " + mLastPhotoId + " photoId = " + photoId);
                        }

                        // When the id matches the last load nothing is decoded or posted, and the
                        // view keeps the photo it already shows.
                        if (lastPhotoId != photoId) {
                            ContentResolver resolver = null;
                            if (mContext != null) {
                                resolver = mContext.getContentResolver();
                            }

                            Bitmap photoBmp = null;

                            // A file id is decoded through ThumbnailsSequence with the shared
                            // options; otherwise the thumbnail for the photo id is loaded. Without
                            // a resolver photoBmp stays null and a fallback drawable is used.
                            if (fileId != 0) {
                                if (resolver != null) {
                                    photoBmp = ThumbnailsSequence.loadContactPhoto(resolver, fileId,
                                            getBitmapOptions(null));
                                }
                            } else if (id != 0 && resolver != null) {
                                    photoBmp = com.htc.contactslib.util.PhotoUtils.Thumbnails.loadThumbnail(resolver, id);
                            }

                            if (photoBmp == null) {
                                // 30: TouchPal icon, 15: default contact icon
                                if (FeatureUtil.isSupportTouchPal() && contact != null && contact.id <= -5000L) {
                                    obj.setTag(R.id.contact_detail_photo, PhotoUtils.getUtility().getDrawable(30));
                                } else {
                                    obj.setTag(R.id.contact_detail_photo, PhotoUtils.getUtility().getDrawable(15));
                                }
                            } else {
                                // Results travel as view tags so the completion message only needs
                                // to carry the view itself.
                                obj.setTag(R.id.contact_detail_photo, photoBmp);
                            }

                            obj.setTag(R.id.contact_detail_face_detection, point);
                            // This field is written on the loader thread and reset on the main
                            // thread. A reset made during the load is kept.
                            synchronized (ContactDetailAdapter.this) {
                                if (mLastPhotoId == lastPhotoId) {
                                    mLastPhotoId = photoId;
                                }
                            }
                            Message m = mMainThreadHandler.obtainMessage(MSG_LOAD_PHOTO_COMPLETE, obj);
                            mMainThreadHandler.sendMessage(m);
                        }
                    }
                    return true;

                }
                return false;
            }

            /**
             * Only the most recent request is kept: pending loads are dropped before the new one
             * is queued. A delay of 0 queues it like an ordinary send.
             */
            public void LoadPhoto(ContactDetailPhotoView photoView, long id) {
                ensureHandler();
                mLoaderThreadHandler.removeMessages(MSG_LOAD_PHOTO);
                Message m = mLoaderThreadHandler.obtainMessage(MSG_LOAD_PHOTO, (int) id, 0, photoView);
                mLoaderThreadHandler.sendMessageDelayed(m, 0);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == MSG_LOAD_PHOTO_COMPLETE) {
                ContactDetailPhotoView photoObject = (ContactDetailPhotoView) msg.obj;
                if (photoObject != null) {
                    Object obj = photoObject.getTag(R.id.contact_detail_photo);
                    PointF point = (PointF) photoObject.getTag(R.id.contact_detail_face_detection);
                    photoObject.setPhoto(obj, point);
                }
                return true;
            }
            return false;
        }

        @Override
        public int getType() {
            return TYPE_PHOTO;
        }

        /**
         * Drops pending messages on both handlers and quits the loader looper. mLoaderThread is
         * cleared only when the thread is still alive.
         */
        public void destroy() {
            if (mMainThreadHandler != null) {
                mMainThreadHandler.removeMessages(MSG_LOAD_PHOTO_COMPLETE);
            }

            if (mLoaderThread != null) {
                if (mLoaderThread.mLoaderThreadHandler != null) {
                    mLoaderThread.mLoaderThreadHandler.removeMessages(LoaderThread.MSG_LOAD_PHOTO);
                }
                if (mLoaderThread.isAlive()) {
                    mLoaderThread.getLooper().quit();
                    mLoaderThread = null;
                }
            }
        }

        /**
         * Clears the list header's photo and sets mLastPhotoId to -2 so the next load decodes
         * again even for the same photo id; the landscape view is not touched.
         */
        public void releasePhoto() {
            if (mListPhotoView != null) {
                if (DialerApp.LOGGABLE) {
                    Log.d(TAG, "release photo");
                }
                synchronized (ContactDetailAdapter.this) {
                    mLastPhotoId = -2;
                }
                mListPhotoView.setPhoto(null, null);
            }
        }
    }

    /**
     * Row model for one phone number with a type label, a type icon on the primary row, a
     * "primary" stamp and an SMS button.
     */
    private class NumberDisplayObject extends DisplayObject {
        String mPhoneNumberType, mPhoneNumber;
        int mPhoneTypeDrawableResId;
        boolean mIsPirmaryNumber;

        private View.OnClickListener mSMSClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (OnSmsBtnClickListener != null) {
                    OnSmsBtnClickListener.onClick(mPhoneNumber, getContactData());
                }
            }
        };

        /**
         * An empty type label is stored as null, which leaves the row's primary text empty.
         */
        public NumberDisplayObject(int phoneType, String phoneNumber, boolean isPrimryNumber) {
            CharSequence phoneTypeString = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                    mContext.getResources(),
                    phoneType, null);

            mPhoneNumberType = TextUtils.isEmpty(phoneTypeString) ? null : phoneTypeString
                    .toString();
            mPhoneNumber = phoneNumber;
            mPhoneTypeDrawableResId = getDrawableIdOfPhoneType(phoneType);
            mIsPirmaryNumber = isPrimryNumber;
        }

        /**
         * The first bind builds the row (icon, two-line text, stamp, SMS button) and keeps the
         * parts in a Cache tag. Later binds only update the text, the SMS listener and the
         * primary-row visibility.
         */
        @Override
        public View bindView(View convertView) {
            if (convertView == null) {
                Cache cache = new Cache();

                HtcListItem listItem = new HtcListItem(mContext);
                listItem.setFirstComponentAlign(true);
                // A freshly created item has no layout params yet, so defaults are created.
                AbsListView.LayoutParams p = (AbsListView.LayoutParams) listItem.getLayoutParams();
                if (p == null) {
                    // Default for when the view is not on the listview yet
                    p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                listItem.setLayoutParams(p);

                // Car mode uses a different theme for the row's buttons.
                int style;
                if (DialerApp.shouldShowCarModeUI()) {
                    style = R.style.HtcDeviceDefault_CategoryFour;
                } else {
                    style = R.style.HtcDeviceDefault_CategoryOne;
                }

                ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, style);
                HtcIconButton image = new HtcIconButton(wrapper);
                image.setColorOn(true);
                cache.icon = image;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image
                        .getLayoutParams();
                if (params == null) {
                    // Default for when the view is not on the listview yet
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                image.setLayoutParams(params);
                listItem.addView(image);

                DialerListItem2LineText text2Line = new DialerListItem2LineText(mContext);
                text2Line.setPrimaryTextStyle(R.style.list_primary_m);
                text2Line.setSecondaryTextStyle(R.style.list_secondary_m);
                cache.text2Line = text2Line;
                listItem.addView(cache.text2Line);

                HtcListItem2LineStamp htcListItem2LineStamp = new HtcListItem2LineStamp(mContext);
                htcListItem2LineStamp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listItem.addView(htcListItem2LineStamp);
                htcListItem2LineStamp.setPrimaryText(mContext.getResources().getString(
                        R.string.primary));
                htcListItem2LineStamp.setSecondaryTextVisibility(View.GONE);
                cache.stamp2Line = htcListItem2LineStamp;

                HtcIconButton sms = new HtcIconButton(wrapper);
                sms.setIconResource(R.drawable.icon_btn_sms_light);
                params = (RelativeLayout.LayoutParams) sms.getLayoutParams();
                if (params == null) {
                    // Default for when the view is not on the listview yet
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                // A focusable child inside a list row would take focus from the row and stop the
                // ListView's item click, so the SMS button is made non-focusable.
                sms.setFocusable(false);
                sms.setLayoutParams(params);
                cache.actionButton = sms;

                listItem.addView(sms);

                // enlarge trigger area
                DialerUtils.enlargeTouchArea(sms, 100);
                listItem.setVerticalDividerEnabled(true);
                convertView = listItem;
                convertView.setTag(cache);
            }
            // The tag is always a Cache, because only number rows reuse this view type.
            Cache cache = (Cache) convertView.getTag();
            cache.text2Line.setPrimaryText(mPhoneNumberType);
            cache.text2Line.setSecondaryText(mPhoneNumber);
            cache.actionButton.setOnClickListener(mSMSClickListener);

            // Only the primary row shows the type icon. Non-primary rows hide it.
            if (mIsPirmaryNumber) {
                cache.icon.setIconResource(mPhoneTypeDrawableResId);
                cache.icon.setVisibility(View.VISIBLE);
                cache.stamp2Line.setPrimaryTextVisibility(View.VISIBLE);
                cache.stamp2Line.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so text stays aligned with the primary row,
                // while the stamp is removed from the layout.
                cache.icon.setVisibility(View.INVISIBLE);
                cache.stamp2Line.setPrimaryTextVisibility(View.GONE);
                cache.stamp2Line.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getType() {
            return TYPE_PHONUMBER;
        }

        @Override
        public void performClick() {
            if (OnContactDetailItemClickListener != null) {
                OnContactDetailItemClickListener.onClick(mPhoneNumber, getContactData());
            }
        }

        /**
         * Child views of a number row, stored as the row's tag so rebinding needs no lookups.
         */
        class Cache {
            DialerListItem2LineText text2Line;
            HtcIconButton icon;
            HtcIconButton actionButton;
            HtcListItem2LineStamp stamp2Line;
        }

        /**
         * Every listed type and the default case give the same drawable, so the result does not
         * depend on type.
         */
        public int getDrawableIdOfPhoneType(int type) {
            int id = R.drawable.icon_btn_phone_light;
            switch (type) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    id = R.drawable.icon_btn_phone_light;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    id = R.drawable.icon_btn_phone_light;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                    id = R.drawable.icon_btn_phone_light;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                    id = R.drawable.icon_btn_phone_light;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                    id = R.drawable.icon_btn_phone_light;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                    id = R.drawable.icon_btn_phone_light;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                    id = R.drawable.icon_btn_phone_light;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                    id = R.drawable.icon_btn_phone_light;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                    id = R.drawable.icon_btn_phone_light;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                    id = R.drawable.icon_btn_phone_light;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                    id = R.drawable.icon_btn_phone_light;
                    break;
                default:
                    break;
            }

            return id;
        }
    }

    /**
     * Forces the next photo load to decode again by setting a value no real load stores.
     */
    public void reFlashCachedPhotoId() {
        Log.d(TAG, "reFlashCachedPhotoId()...");
        synchronized (ContactDetailAdapter.this) {
            mLastPhotoId = -1;
        }
    }

    /**
     * Reacts only to orientation changes. Landscape takes the header row out of the list and binds
     * it to the side view; portrait puts it back at index 0 and removes the side view. Example:
     * [photo, divider, A] becomes [divider, A] in landscape and returns to the original order in
     * portrait.
     */
    public void onConfigurationChanged(int change) {
        if (mContactDetailList == null) {
            return;
        }

        Log.d(TAG, "onConfigurationChanged()...");

        if (((change & ActivityInfo.CONFIG_ORIENTATION) != 0)) {
            mShouldUpdateStyle = true;
            reFlashCachedPhotoId();
            DisplayObject displayObject = null;
            // getCount may cap the count at 1, but it stays above 0 whenever the list has rows, so
            // getItem(0) is the real first row.
            if (getCount() > 0) {
                displayObject = getItem(0);
            }
            if (ConfigUtils.isLandscape(mContext.getResources().getConfiguration())) {
                getDialerPhotoView().setVisibility(View.VISIBLE);
                if (displayObject != null && displayObject instanceof PhotoDisplayObject) {
                    mContactDetailList.remove(getItem(0));
                    mPhotoDisplayObject.bindView(getDialerPhotoView());
                }
            } else {
                // In portrait, the photo row is put back at index 0 only when a contact or number
                // is shown and the list does not already start with it.
                if (mContactData != null && !(displayObject instanceof PhotoDisplayObject)) {
                    mContactDetailList.add(0, mPhotoDisplayObject);
                }
                removeDialerPhotoView();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Switches between showing all rows and only the first one.
     */
    public void setActionItemVisible(boolean visible) {
        if (DialerApp.LOGGABLE) {
            Log.d(TAG, " setActionItemVisible() isVisible = " + visible);
        }
        mIsActionItemVisible = visible;
        notifyDataSetChanged();
    }

    /**
     * Inflates the landscape header into mDialerView on first use, registers it for the context
     * menu and makes a click run the header's performClick. Returns null while the dialer or its
     * view is missing.
     */
    private ContactDetailPhotoView getDialerPhotoView() {
        if (mDialerPhotoView == null && mDialerView != null && mDialer != null ) {
            int themeId;
            if (DialerApp.shouldShowCarModeUI()) {
                themeId = R.style.HtcDeviceDefault_CategoryFour;
            } else {
                themeId = R.style.HtcDeviceDefault_CategoryOne;
            }
            ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, themeId);
            // Inflating with a non-null root attaches the view to mDialerView, so it is found
            // there by id just below.
            LayoutInflater.from(wrapper).inflate(R.layout.specific_contact_detail_photo_view, mDialerView);
            mDialerView.requestLayout();
            mDialerPhotoView = (ContactDetailPhotoView) mDialerView.findViewById(R.id.contact_detail_photo_view);
            mDialer.registerForContextMenu(mDialerPhotoView);
            mDialerPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPhotoDisplayObject != null) {
                        mPhotoDisplayObject.performClick();
                    }
                }
            });
            mDialerPhotoView.enableClickAnimation(true);
            mDialerPhotoView.setActivityInstance(mDialer.getActivity());
        }
        return mDialerPhotoView;
    }

    /**
     * Unregisters the context menu and detaches the view; the next getDialerPhotoView inflates a
     * fresh one. Returns whether a view was removed.
     */
    private boolean removeDialerPhotoView() {
        boolean isRemove = false;
        if (mDialerPhotoView != null && mDialerView != null && mDialer != null) {
            mDialer.unregisterForContextMenu(mDialerPhotoView);
            mDialerView.removeView(mDialerPhotoView);
            mDialerPhotoView = null;
            isRemove = true;
        }
        return isRemove;
    }

    /**
     * Never returns null. The empty object is stored, so mContactData stays non-null afterwards,
     * and checks of mContactData != null (as in onConfigurationChanged) then pass.
     */
    public SearchableObjectData getContactData() {
        // WORKAROUND: should check mContactData is null or not, if yes will create a new mContactData.
        if (mContactData == null) {
            mContactData = new SearchableObjectData();
        }
        return mContactData;
    }

    /**
     * Stops the photo loader and drops every reference. getCount then returns 0, and updateList
     * and onConfigurationChanged return early.
     */
    public void destroy() {
        if (mPhotoDisplayObject != null) {
            mPhotoDisplayObject.destroy();
            mPhotoDisplayObject = null;
        }
        mDialerPhotoView = null;
        OnContactDetailItemClickListener = null;
        OnSmsBtnClickListener = null;
        mContactCardClickListener = null;
        mContactDetailList = null;
        mContactData = null;
        mDialerView = null;
        mDialer = null;
    }

    /**
     * Clears the list header's photo and forces the next load to decode again.
     */
    public void releasePhoto() {
        if (mPhotoDisplayObject != null) {
            mPhotoDisplayObject.releasePhoto();
        }
    }

    /**
     * True only while a search object is set and its object field is not null.
     */
    public boolean hasData() {
        return mContactData!=null && mContactData.object!=null;
    }

    /**
     * The landscape header view, or null when it is not inflated.
     */
    public ContactDetailPhotoView getContactDetailPhotoView() {
        return mDialerPhotoView;
    }
}
