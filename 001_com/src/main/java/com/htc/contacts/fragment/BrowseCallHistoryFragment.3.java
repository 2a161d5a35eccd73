package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.util.CallLogUtils;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import java.util.ArrayList;
import java.util.HashMap;

public class BrowseCallHistoryFragment extends BaseListFragment implements
        View.OnCreateContextMenuListener {

    protected int mCallLogType;
    protected RecentCallsAdapter mCallsAdapter;
    private Drawable mDrawableHDVoiceCall;
    private Drawable mDrawableIncoming;
    private Drawable mDrawableMissed;
    private Drawable mDrawableOutgoing;
    private Drawable mDrawableVideoCall;
    private Drawable mDrawableVoiceMail;
    private Drawable mDrawableWork;
    private String mFilterString;
    private Dialog mSaveToGroupDialog;
    private long tempAdapterCount;

    public static final class ConCallInfo {
        public long     personId;
        public long     rawcontactId;
        public String   number;
        public String   name;
        public String   accountType;
        public String   photoUri;
        public long   photoId;
    };

    /**
     * This flag is static, so it is shared by every instance of the fragment and outlives any
     * single one. The same applies to the other static flags below.
     */
    private static boolean mIsFromBlockCallDelete = false;
    protected void isFromBlockCallDelete(boolean isBlockedCall) {
        mIsFromBlockCallDelete = isBlockedCall;
    }

    private static boolean misFromBlockCallView = false;
    private boolean mIsFromCMCCGroupCallLog = false;

    protected void setFromCMCCGroupCallLog(boolean isFromCMCCGroupCallLog){
        mIsFromCMCCGroupCallLog = isFromCMCCGroupCallLog;
    }

    private static boolean mIsFromCallLogDelete = false;

    protected void isFromCallLogDelete(boolean isBlockedCall) {
        mIsFromCallLogDelete = isBlockedCall;
    }

    protected void isFromBlockCallView(boolean isBlockedCall) {
        misFromBlockCallView = isBlockedCall;
    }

    /**
     * Always returns a new empty array, so no item counts as checked here.
     */
    protected SparseBooleanArray getCheckArray() {
        SparseBooleanArray res=new SparseBooleanArray();
        return res;
    }

    private void enlargeTouchArea(final View delegate, final int gap)
    {
        final View parent = (View) delegate.getParent();
        // Posted to the parent so that getHitRect runs after layout. Before layout the bounds
        // would still be empty.
        parent.post(new Runnable(){
            @Override
            public void run() {
                Rect bounds = new Rect();
                delegate.getHitRect(bounds);
                // Grows the hit rect by gap on every side. For example, a 48x48 child with gap 10
                // becomes a 68x68 touch area.
                bounds.top -= gap;
                bounds.bottom += gap;
                bounds.left -= gap;
                bounds.right += gap;
                // A view keeps only one TouchDelegate, so a later call for another child of the
                // same parent replaces this one.
                parent.setTouchDelegate(new TouchDelegate(bounds, delegate));
            }});
    }
    public Cursor doFilter(String query) {
        Cursor cursor = null;
        Activity activity = getActivity();
        if (activity != null) {
            // Marks the list as needing a reload whenever a filter query is built, even when the
            // URI turns out to be null and no cursor is returned.
            mIsDirty = true;
            final ContentResolver resolver = activity.getContentResolver();
            final Uri uri = getFilterQueryUri(query);
            final String[] PROJECTION = getQueryProjection();
            String selection = null;
            if (FeatureUtil.isVoLTE_VT_enable()) {
                // With VoLTE video calls enabled, type 8 keeps every row whose callType is not 2
                // and type 9 keeps only callType 2. Other types add no clause of their own here.
                if (8 == mCallLogType) {
                    selection = "callType <> 2";
                } else if (9 == mCallLogType) {
                    selection = "callType = 2";
                }
            }
            if (uri != null) {
                // getSelection receives the type clause, which may be null, and returns the final
                // selection, so it can add to or replace that clause.
                selection = getSelection(selection);
                cursor = resolver.query(uri, PROJECTION, selection, null, "date DESC");
            }
        }
        return cursor;
    }

    protected TextWatcher obtainTextWatcher() {
        return new FilterTextWatcher();
    }

    private int BACKGROUND_SPAN_COLOR;
    private BackgroundColorSpan BACKGROUND_SPAN;
    private int FOREGROUND_SPAN_COLOR;
    private ForegroundColorSpan FOREGROUND_SPAN;
    private void initSpanColor() {
        final Resources res = getResources();
        // Create span for search match highlight.
        BACKGROUND_SPAN_COLOR = ResourcesUtils.getThemeColor(getActivity(),ResourcesUtils.peopleThemeInfo.getTextSelectionThemeColor());
        BACKGROUND_SPAN = new BackgroundColorSpan(BACKGROUND_SPAN_COLOR);
        FOREGROUND_SPAN_COLOR = res.getColor(R.color.contacts_highlight_color_black);
        FOREGROUND_SPAN = new ForegroundColorSpan(FOREGROUND_SPAN_COLOR);
    }

    private void updateNameString(RecentCallsListItemCache cache) {
        CharSequence cs = null;
        // Highlighting only runs while a filter is active. If marking fails, the plain text is set
        // back in place.
        if (!TextUtils.isEmpty(mFilterString)) {
            // update name
            cs = ContactsUtils.generateMarkedCharSequence(
                    cache.mListItem2LineText.getPrimaryText(), mFilterString,
                    BACKGROUND_SPAN, FOREGROUND_SPAN);
            if (cs == null) {
                cs = cache.mListItem2LineText.getPrimaryText();
            }
            cache.mListItem2LineText.setPrimaryText(cs);

            // update phone number
            if (null != BACKGROUND_SPAN && null != FOREGROUND_SPAN)
                cs = ContactsUtils.generateMarkedCharSequenceAboutPhoneNumber(
                        cache.mListItem2LineText.getSecondaryText(), mFilterString,
                        BACKGROUND_SPAN.getBackgroundColor(), FOREGROUND_SPAN.getForegroundColor());
            if (cs == null) {
                cs = cache.mListItem2LineText.getSecondaryText();
            }
            cache.mListItem2LineText.setSecondaryText(cs);
        }
    }

    public boolean mIsDirty = true;
    protected HashMap<Long, ArrayList<ConCallInfo>> mConCallInfoMap;

    // Joins the numbers of a conference call into one comma separated string.
    protected String formatCMCCNumberString(long date) {
        StringBuilder sb = new StringBuilder();
        // Looked up by call date, so all participants of one conference share a single key. When
        // the list is missing or empty, the result is an empty string.
        ArrayList<ConCallInfo> contactInfoArray = mConCallInfoMap.get(date);
        if (contactInfoArray != null && contactInfoArray.size() > 0) {
            for (ConCallInfo contactInfo : contactInfoArray) {
                if (!TextUtils.isEmpty(contactInfo.number)) {
                    // A separator is added only after the first non-empty number, so empty numbers
                    // never produce a stray ", ".
                    if (TextUtils.isEmpty(sb.toString())) {
                        sb.append(contactInfo.number);
                    } else {
                        sb.append(", " + contactInfo.number);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Binds the number line of a call log item.
     * @return whether the video call icon was set on the secondary text.
     */
    protected boolean bind2LineSecondaryText(RecentCallsListItemCache cache, String number, String formattedNumber,
            boolean isRTL, boolean isScrollFling) {
        boolean isVideoIconSet = false;
        if (cache == null) {
            if (DEBUG) {
                Log.w("BrowseCallHistoryFragment", "bind2LineSecondaryText, cache == null");
            }
            return isVideoIconSet;
        }

        // A grouped conference row (type 1000 with voice party support) always shows its count,
        // even in RTL. Other grouped rows in RTL put the count into the text instead.
        if (cache.mGroupSize > 1 && cache.mCallType == 1000 && isSupportVoiceParty()) {
            cache.mListItem2LineText.clearCount();
            cache.mListItem2LineText.setCount(cache.mGroupSize);
        } else if (cache.mGroupSize > 1) {
            if (isRTL) {
                cache.mListItem2LineText.clearCount();
            } else {
                cache.mListItem2LineText.setCount(cache.mGroupSize);
            }
        } else {
            cache.mListItem2LineText.clearCount();
        }

        // While a fling is running with no filter, only the count is bound. The number line is
        // hidden and its icons cleared, so reused rows show nothing stale.
        if (isScrollFling && TextUtils.isEmpty(mFilterString)) {
            cache.mListItem2LineText.setSecondaryTextVisibility(View.INVISIBLE);
            cache.mListItem2LineText.setIndicatorDrawable(null);
            cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
            return isVideoIconSet;
        }

        String showNumber = formattedNumber;
        // A conference row lists every participant number, taken from mConCallInfoMap under the
        // row's date, instead of one number.
        if (cache.mGroupSize > 1 && cache.mCallType == 1000 && isSupportVoiceParty()) {
            String numberList = formatCMCCNumberString(cache.date);
            cache.mListItem2LineText.setSecondaryText(numberList);
        } else if (isRTL && cache.mGroupSize > 1 && 1000 != cache.mCallType) {
            // In RTL the group count is shown inside the text instead of the count view
            cache.mListItem2LineText.setSecondaryText(showNumber + " (" + cache.mGroupSize + ")");
        } else {
            cache.mListItem2LineText.setSecondaryText(showNumber);
        }
        cache.mListItem2LineText.setSecondaryTextVisibility(View.VISIBLE);

        Resources r = getResources();
        switch (cache.mCallType) {
            case 1:
            case 7:
                cache.mListItem2LineText.setIndicatorDrawable(mDrawableIncoming);
                // getResources can return null here, so the text color is only set when resources
                // are available.
                if (r != null) {
                    cache.mListItem2LineText.getText2().setTextColor(r.getColor(R.color.secondtext_color));
                }
                cache.mListItem.setColorBarEnabled(false);
                break;
            case 2:
                cache.mListItem2LineText.setIndicatorDrawable(mDrawableOutgoing);
                if (r != null) {
                    cache.mListItem2LineText.getText2().setTextColor(r.getColor(R.color.secondtext_color));
                }
                cache.mListItem.setColorBarEnabled(false);
                break;
            case 3:
                cache.mListItem2LineText.setIndicatorDrawable(mDrawableMissed);
                cache.mListItem2LineText.getText2().setTextColor(-65536);
                cache.mListItem.setColorBarEnabled(false);
                break;
            case 4:
                // Voice mail: unread ones are highlighted with a color bar
                cache.mListItem2LineText.setIndicatorDrawable(mDrawableVoiceMail);
                // A voice mail counts as read only when mIsRead equals 1. Any other value gets the
                // color bar.
                if (cache.mIsRead == 1) {
                    if (r != null) {
                        cache.mListItem2LineText.getText2().setTextColor(r.getColor(R.color.secondtext_color));
                    }
                    cache.mListItem.setColorBarEnabled(false);
                } else if (mAppContext != null) {
                    int color = ResourcesUtils.getThemeColor(getActivity(),
                            ResourcesUtils.peopleThemeInfo.getCategoryThemeColor());
                    cache.mListItem.setColorBarEnabled(true);
                    // -1 is treated as "no theme color", and the fixed fallback color is used
                    // instead.
                    if (color != -1) {
                        cache.mListItem2LineText.getText2().setTextColor(color);
                        cache.mListItem.setColorBarStyle(color, false, true);
                    } else {
                        cache.mListItem2LineText.getText2().setTextColor(-16776961);
                        cache.mListItem.setColorBarStyle(-16776961, false, true);
                    }
                } else {
                    cache.mListItem2LineText.getText2().setTextColor(-16776961);
                    cache.mListItem.setColorBarStyle(-16776961, false, true);
                }
                break;
            default:
                break;
        }

        // A Vice log string id above zero replaces the number text set above with the Vice display
        // text.
        if (CallLogUtils.Vice.getViceLogStringId(cache.mCallLogExtraInfo) > 0 && isSupportImsVice()) {
            cache.mListItem2LineText.setSecondaryText(CallLogUtils.Vice.getDisplaySpannableString(getContext(),
                    cache.mCallLogExtraInfo));
        }

        Drawable mDrawableNetworkType = null;
        if (Constants.isDualSimDevice()) {
            int networkIcon = ResourcesUtils.IndicatorIcon.getSimSmallIconBySlot(cache.networkType);
            if (networkIcon > 0) {
                mDrawableNetworkType = getResources().getDrawable(networkIcon);
            }
        }

        int bearerType = cache.mBearType;
        // The icon in front of the number follows a fixed priority: work-profile contact first,
        // then bearer type 3, then the SIM slot icon. On single-SIM devices or with no slot icon,
        // that last drawable is null, which clears the icon.
        if (ContactsContract.Contacts.isEnterpriseContactId(cache.mRawContactId)) {
            cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(mDrawableWork, null,
                    null, null);
        } else if (3 == bearerType) {
            cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(mDrawableHDVoiceCall,
                    null, null, null);
        } else {
            cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(mDrawableNetworkType,
                    null, null, null);
        }

        if (FeatureUtil.isVoLTE_VT_enable()) {
            if (!FeatureUtil.isNewVoLTECallLogUI()) {
                // With the older VoLTE UI, a video bearer replaces the icon chosen above. The
                // return value reports this so the stamp does not show a second video icon.
                if (2 == bearerType) {
                    isVideoIconSet = true;
                    // r is used here without a null check, unlike the color lookups above.
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawablePadding(r.getDimensionPixelOffset(R.dimen.margin_xs));
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(
                            r.getDrawable(ResourcesUtils.IndicatorIcon.getVideoCallLogIcon()), null, null, null);
                }
            } else if (FeatureUtil.supportVzW2016VoLTEUI()) {
                // With the 2016 VoLTE UI, the call kind icon goes on the third text rather than
                // the number line, and the return value stays false.
                if (2 == bearerType) {
                    cache.mListItem2LineText.getThirdText().setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(ResourcesUtils.IndicatorIcon.getVideoCallLogIcon()), null, null, null);
                } else {
                    cache.mListItem2LineText.getThirdText().setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(ResourcesUtils.IndicatorIcon.getVoiceCallSmallIcon()), null, null, null);
                }
            }
        }
        return isVideoIconSet;
    }

    /**
     * Does nothing under the 2016 VoLTE UI, where the icon is placed by bind2LineSecondaryText
     * instead.
     */
    protected void bind2StampPrimaryIcon(RecentCallsListItemCache cache, boolean isVideoIconSet) {
        if (cache != null && !FeatureUtil.supportVzW2016VoLTEUI()) {
            HtcListItem2LineStamp stampItem = cache.mListItem2LineStamp;
            if (stampItem != null) {
                TextView primaryTextView = stampItem.getPrimaryTextView();
                if (primaryTextView != null) {
                    // Show the video icon on the stamp only when the number line has none
                    if (!isVideoIconSet && 1 == cache.mFeatures) {
                        Resources r = getResources();
                        if (r != null) {
                            primaryTextView.setCompoundDrawablePadding(r.getDimensionPixelOffset(R.dimen.margin_xs));
                        }
                        primaryTextView.setVisibility(View.VISIBLE);
                        primaryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableVideoCall, null);
                    } else {
                        primaryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            }
        }
    }

    protected void bind2StampPrimaryText(RecentCallsListItemCache cache) {
        if (!FeatureUtil.supportVzW2016VoLTEUI()) {
            // City info takes priority over the date stamp. The date is shown for type 4, or when
            // the adapter has no section headers.
            if (FeatureUtil.isCityIdInfoEnabled()) {
                setupCityView(cache, cache.mCityId, cache.mNumber);
                cache.mListItem2LineStamp.setPrimaryTextVisibility(View.VISIBLE);
            } else if (mCallsAdapter != null
                    && (4 == mCallLogType || !mCallsAdapter.getEnableHeader() && 4 != mCallLogType)) {
                setupDateViews(cache, cache.date);
                cache.mListItem2LineStamp.setPrimaryTextVisibility(View.VISIBLE);
            } else {
                cache.mListItem2LineStamp.setPrimaryTextVisibility(View.INVISIBLE);
            }
        }
    }

    protected void bind2StampSecondaryText(RecentCallsListItemCache cache, boolean isScrollFling) {
        if (cache == null) {
            if (DEBUG) {
                Log.w("BrowseCallHistoryFragment", "bind2StampSecondaryText, cache == null");
            }
        } else if (isScrollFling && TextUtils.isEmpty(mFilterString)) {
            if (cache.mListItem2LineStamp != null) {
                cache.mListItem2LineStamp.setSecondaryTextVisibility(View.INVISIBLE);
            }
        } else if (isCityIdInfoEnabled()) {
            // The combined date and time text is used when grouping is on, or when neither headers
            // nor grouping are on. In every other case only the time view is set up.
            if (mCallsAdapter != null && (mCallsAdapter.getEnableGrouping()
                    || !mCallsAdapter.getEnableHeader() && !mCallsAdapter.getEnableGrouping())) {
                String dateString = getDateString(cache.date);
                String timeString = getTimeString(cache.date);
                String dateTime = ResourcesUtils.getIfInAllCapsLocale(mAppContext, dateString);
                // In China the time is appended to the date, for example "date time". If either
                // part is empty, only the time is used.
                if (isChina()) {
                    if (!TextUtils.isEmpty(dateTime) && !TextUtils.isEmpty(timeString)) {
                        dateTime = dateTime + " " + ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString);
                    } else {
                        dateTime = ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString);
                    }
                }
                if (FeatureUtil.supportVzW2016VoLTEUI()) {
                    // A null city id adds nothing after the two separating spaces.
                    String str = dateTime + "  " + (cache.mCityId == null ? ""
                            : ResourcesUtils.getIfInAllCapsLocale(mAppContext, cache.mCityId));
                    cache.mListItem2LineText.setThirdText(str);
                } else if (cache.mListItem2LineStamp != null) {
                    if (!TextUtils.isEmpty(dateTime)) {
                        cache.mListItem2LineStamp.setSecondaryTextVisibility(View.VISIBLE);
                        cache.mListItem2LineStamp.setSecondaryText(dateTime);
                    } else {
                        cache.mListItem2LineStamp.setSecondaryTextVisibility(View.INVISIBLE);
                    }
                }
            } else {
                setupTimeViews(cache, cache.date);
            }
        } else {
            setupTimeViews(cache, cache.date);
        }
    }

    /**
     * a_lParam is the conference date key into mConCallInfoMap. Nothing happens when the map or
     * that key's list is missing.
     */
    protected void addConCallGroup(long a_lParam){
        if( mConCallInfoMap != null ) {
            ArrayList<ConCallInfo> addedList = mConCallInfoMap.get(a_lParam);

            if( addedList != null ) {
                // Every participant has to be a saved contact
                for (ConCallInfo conCallInfo : addedList) {
                    // A single participant with a personId of zero or less aborts the whole add,
                    // shows a warning and opens no dialog.
                    if( conCallInfo.personId <= 0){
                        showAddGroupFailMessage();
                        return;
                    }
                }
                // The dialog is kept in mSaveToGroupDialog so the fragment holds a reference to
                // the one being shown.
                mSaveToGroupDialog = createAddToGroupDialog(addedList, a_lParam);
                if (mSaveToGroupDialog != null) {
                    mSaveToGroupDialog.show();
                }
            }
        }
    }

    /**
     * Returns null when detached from an activity or when the list is null, and callers must check
     * for that. The OK listener receives the name field, the participants and the key.
     */
    protected HtcAlertDialog createAddToGroupDialog(ArrayList<ConCallInfo> a_list, long a_l)
    {
        Activity activity = getActivity();
        if (activity == null || a_list == null)
            return null;

        // -1 is MATCH_PARENT in both directions, so the name field fills the list item.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        HtcAutoCompleteTextView mGroupNameTextView = new HtcAutoCompleteTextView(activity);
        mGroupNameTextView.setLayoutParams(layoutParams);
        mGroupNameTextView.setHint(R.string.GroupEditNameHint);
        mGroupNameTextView.setTextAppearance(mAppContext, R.style.list_primary_m);
        mGroupNameTextView.setSingleLine();

        HtcListItem listitem = new HtcListItem(activity);
        if(listitem != null)
        {
            listitem.addView(mGroupNameTextView);
        }
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(activity);
        builder.setTitle(R.string.add_group_member_title);
        builder.setView(listitem);
        builder.setPositiveButton(R.string.va_ok,new AddToGroupListener(mGroupNameTextView, a_list, a_l));
        builder.setNegativeButton(R.string.va_cancel, null);

        HtcAlertDialog aAlertDialog = builder.create();
        // Focus is requested before the dialog is shown, so the name field is the focused view
        // once it appears.
        mGroupNameTextView.requestFocus();

        return aAlertDialog;
    }

    private void showAddGroupFailMessage(){
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_group_member_title);
        builder.setMessage(R.string.htc_con_call_add_group_warning_message);
        builder.setCancelable(true);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(R.string.va_ok, null);
        // Creates an instance of HtcAlertDialog from the Builder by calling its create() method.
        Dialog aAlertDialog = builder.create();
        aAlertDialog.show();
    }

    protected boolean handleSearch() {
        Intent intent = obtainDefaultPeopleSearchIntent();
        try {
            startActivity(intent);
            if (DEBUG) {
                Log.d("BrowseCallHistoryFragment", "[ATS][com.htc.contacts][press_search][launch]");
            }
        } catch (ActivityNotFoundException e) {
            Log.w("BrowseCallHistoryFragment",
                    "Trying to launch the action intent but activity handler cannot be found", e);
        }
        // Always reports the search key as handled, even when no activity could be started.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCallsAdapter != null) {
            // Falls back to the last stored count when no adapter exists. Both values are saved
            // under fixed keys that a restore must read with the same names.
            tempAdapterCount = mCallsAdapter.getCount();
        }
        outState.putInt("call_log_type", mCallLogType);
        outState.putLong("adapter_count", tempAdapterCount);
    }
}
