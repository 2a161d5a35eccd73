/*
 * Shows a contact list in which the members of one group are listed above the full contact list.
 * The group is the favorites group fixed in setGroupInfo unless the group name changes later. The
 * nested adapter computes every row from a shared set of offsets: notification rows, my-profile
 * row, groups row, favorites title, favorite members taken from a second cursor, an optional
 * family row, a contacts title and then the main contact cursor. QueryHandler runs the
 * asynchronous group-name, member-list, delete and LED queries; a member-list result replaces
 * mCursorFav and reaches the adapter through setAdapter. UpdateFavoriteTask writes the member
 * changes that picker activities return through onActivityResult. The mIsDirtyFav flag decides
 * whether onTabChangedResume queries again, and an A–Z letter bar added in onActivityCreated jumps
 * between sections.
 */
package com.htc.chinasensefragments;

import com.htc.contactssub.R;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.customize.CustomizeResource;
import com.htc.contacts.fragment.BrowseContactsAllFragment;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.contacts.fragment.ContactListSearchFragment;
import com.htc.contacts.fragment.GroupLayerCarouselFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.group.FrequencyObserver;
import com.htc.contacts.group.GroupEditActivity;
import com.htc.contacts.group.GroupEntity;
import com.htc.contacts.group.SmartGroupConfigurationActivity;
import com.htc.contacts.model.FragmentInitialInterface;
import com.htc.contacts.model.HtcPagerFragmentAction;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.ui.menu.context.PeopleListContextMenu;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.GroupsUtils;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.GroupListAdapter;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.HtcListviewUtil;
import com.htc.contacts.widget.PhotoPeopleCursorAdapter;
import com.htc.contacts.widget.YellowPageSearchAdapter;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reuses the all-contacts browser and adds group-member rows on top of it. The fragment also
 * serves as the group-layer observer and as the click listener for its own footer add button,
 * whose id is ADD_BUTTON_ID.
 */
public class PeopleFragment extends BrowseContactsAllFragment
implements GroupLayerCarouselFragment.GroupDetailLayerObserver,View.OnClickListener,FragmentInitialInterface{
    /**
     * Fragments are re-created by the platform through a public no-argument constructor, so this
     * must stay public and take no arguments.
     */
    public PeopleFragment() {
    }

    /**
     * Click handler for the footer search button. It holds its fragment through the inherited weak
     * mTarget and casts it to PeopleFragment, so it must only be built with a PeopleFragment
     * (getFooterButtons does this).
     */
    protected static class PeopleContactStartSearchClickListner extends
    BrowseContactsAllFragment.ContactStartSearchClickListner {

        public PeopleContactStartSearchClickListner(
                BrowseContactsAllFragment target) {
            super(target);
        }

        /**
         * Does nothing unless the fragment is still reachable, has an action bar with a search
         * container, and isActionBarHideIfSupport() is true. In that case it shows the activity's
         * action bar if hidden, sets mIsIMESearchEnabled, focuses the search field and asks
         * mIMEUtils to open the keyboard on it.
         */
        @Override
        public void onClick(View v) {
            if (mTarget==null)
                return;

            BrowseContactsAllFragment fragment = mTarget.get();
            if (fragment == null)
                return;

            if(((PeopleFragment)fragment).mActionBar != null){
                ActionBarContainer text = ((PeopleFragment)fragment).mActionBar
                        .getSearchContainer();
                if (text != null&& fragment.isActionBarHideIfSupport()) {
                    Activity activity = fragment.getActivity();
                    // The fragment may already be detached when the click arrives; without an
                    // activity there is no action bar to show.
                    if (activity == null)
                        return;

                    ActionBar actionBar = activity
                            .getActionBar();
                    if (actionBar != null&&!actionBar.isShowing()) {
                        actionBar.show();
                    }
                    ((PeopleFragment)fragment).mIsIMESearchEnabled = true;
                    if (((PeopleFragment)fragment).mActionBarSearch != null) {
                        EditText editText = ((PeopleFragment)fragment).mActionBarSearch
                                .getAutoCompleteTextView();
                        if (editText != null) {
                            editText.requestFocus();
                            if (((PeopleFragment)fragment).mIMEUtils != null)
                                ((PeopleFragment)fragment).mIMEUtils.launchIME(editText, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adapter that prepends favorites and fixed rows to the inherited contact list. It keeps two
     * cursors. mCursor_fav is supplied by the fragment, and the superclass cursor holds all
     * contacts. Every layout method rebuilds the same favtitlepos/peopletitlepos arithmetic, so a
     * change to the row order must be made in all of them and in the fragment's click and
     * context-menu code.
     */
    protected class PeopleMyProfileAndContactsListAdapter extends
    BrowseContactsAllFragment.MyProfileAndContactsListAdapter {

        /**
         * Not owned here: setFavouriteCursor replaces it without closing, and the fragment closes
         * the old cursor after the swap.
         */
        private Cursor mCursor_fav = null;
        /**
         * Holds the cursor picked by the most recent getView_cursor call. getItemViewType reads it
         * back, so it reflects drawing order and not a specific position.
         */
        private Cursor mCursor_tmp = null;
        public int mIdxID_fav = -1;
        public int mIdxDisplayName_fav = -1;
        public int mIdxLookupKey_fav = -1;
        public int mIdxAccountType_fav = -1;
        public int mIdPresenceId_fav = -1;
        public int mIdChatCapability_fav = -1;
        public int mIdReadOnly_fav = -1;
        /**
         * Starts at Integer.MAX_VALUE, which getLong treats as "no column", so photo ids read as 0
         * until updateIndexFav runs. After that, a missing column gives -1, which the callers' ">=
         * 0" checks filter out.
         */
        public int mIdxPhotoId_fav = Integer.MAX_VALUE;
        public int mIdxPhotoFileId_fav = Integer.MAX_VALUE;
        protected Context mContext_fav = null;

        private ContactPhotoManager mPhotoManager;

        /**
         * The superclass is built with true for its third argument whatever showMyProfile holds.
         * The my-profile row is switched later through setMyProfileEnabled.
         */
        public PeopleMyProfileAndContactsListAdapter(BaseListFragment f,
                Cursor cursor,boolean showMyProfile) {
            super(f,cursor,true);
        }

        /**
         * Resolves column indexes once per favorites cursor, so binding can read by index. A null
         * cursor leaves every index as it was. ext_account_Type is looked up with
         * getColumnIndexOrThrow outside the try, so a projection without it throws
         * IllegalArgumentException to the caller. Both member projections include that column.
         */
        protected void updateIndexFav(Cursor cursor) {
            if (null != cursor) {
                mIdxDisplayName_fav = cursor.getColumnIndex("display_name");
                mIdxID_fav = cursor.getColumnIndex("_id");
                mIdxLookupKey_fav = cursor.getColumnIndex("lookup");
                mIdxAccountType_fav = cursor.getColumnIndexOrThrow("ext_account_Type");
                mIdxPhotoId_fav = cursor.getColumnIndex("photo_id");
                mIdxPhotoFileId_fav = cursor.getColumnIndex("photo_file_id");
                // The presence, chat-capability and read-only columns may be absent. Any failure
                // among the three sets only the presence index to -1, which switches presence
                // display off. An index already assigned in this block keeps its new value.
                try{
                    mIdPresenceId_fav = cursor.getColumnIndexOrThrow("contact_presence");
                    mIdChatCapability_fav = cursor.getColumnIndexOrThrow("contact_chat_capability");
                    mIdReadOnly_fav = cursor
                            .getColumnIndexOrThrow("contact_is_read_only");
                }catch(IllegalArgumentException e) {
                    mIdPresenceId_fav = -1;
                    Log.v(TAG, "presence column is not available... The presence will not be shown");
                }
                Log.v(TAG, "updateIndexFav = " +mIdxPhotoId_fav+" updateIndex ="+mIdxPhotoId+" mIdxPhotoFileId_fav="+mIdxPhotoFileId_fav);
            }
        }

        /**
         * Stores the new cursor, re-reads its column indexes, then notifies so the list recounts
         * rows. Passing null, as onDestroyView does, removes all favorite rows from the layout.
         */
        public void setFavouriteCursor(Cursor cursor) {
            if (DEBUG) {
                Log.v(TAG, "setFavouriteCursor cursor = "+cursor);
            }
            mCursor_fav = cursor;
            updateIndexFav(cursor);
            notifyDataSetChanged();
        }

        /**
         * Exposed so the fragment's click and context-menu handlers can repeat the adapter's
         * position arithmetic with the same offset.
         */
        public int getNotificationOffset(){
            return mNotificationOffset;
        }

        public boolean IsMyProfileEnabled(){
            return mIsMyProfileEnabled;
        }

        /**
         * Title rows are disabled in isEnabled, so the list must be told that not every row is
         * enabled.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Disables the two section-title rows and defers every other row to the superclass. favnum
         * counts favorite rows plus one for the family row when that row is enabled and the group
         * is "Family". Example: notification offset 1, my profile on, 2 favorites → favorites
         * title at 1+2=3, contacts title at 3+1+2=6, so positions 3 and 6 return false.
         */
        @Override
        public boolean isEnabled(int position) {
            int favnum = 0;
            if(mCursor_fav!=null){
                favnum = mCursor_fav.getCount();
            }
            if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
                favnum = favnum + 1;
            }
            boolean isFavTitleShow = favnum > 0 ? true : false;
            boolean isPeopleTitleShow = getCursor() != null
                    && getCursor().getCount() > 0 ? true : false;
            int favtitlepos = 0;
            int peopletitlepos = 0;
            if (true == mIsMyProfileEnabled) {
                if (isFavTitleShow) {
                    favtitlepos = mNotificationOffset + 2;
                } else {
                    favtitlepos = mNotificationOffset + 1;
                }

                peopletitlepos = favtitlepos + 1 + favnum;

            } else {
                if (isFavTitleShow) {
                    favtitlepos = mNotificationOffset + 0;
                } else {
                    favtitlepos = mNotificationOffset -1;
                }

                peopletitlepos = favtitlepos + 1 + favnum;
            }

            if (isFavTitleShow && position == favtitlepos) {
                return false;
            }
            if (isPeopleTitleShow && position == peopletitlepos) {
                return false;
            }
            return super.isEnabled(position);
        }

        /**
         * Fills selectablePosition[0] with the first row that can take focus. The superclass picks
         * the row first; when the my-profile row is on, that row, just after the notifications,
         * overrides it. Returns false for an empty array or a negative result.
         */
        @Override
        public boolean getFirstSelectableItem(int[] selectablePosition) {
            if (selectablePosition.length < 1) {
                Log.w(TAG,
                        "getFirstSelectableItem - int[] size must greater or equal than 2");
                return false;
            }

            super.getFirstSelectableItem(selectablePosition);

            if (true == mIsMyProfileEnabled) {
                selectablePosition[0] = mNotificationOffset + 0;
            }

            if (selectablePosition[0] >= 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Runs when observed contact data changes. It always marks the favorites dirty, so the
         * next onTabChangedResume queries again. While the activity is in the foreground it also
         * cancels any pending name and list queries and starts fresh ones at once, so an older
         * result cannot arrive after the new one.
         */
        @Override
        protected void onContentChanged() {
            if (DEBUG)
                Log.v(TAG, "onContentChanged:  " +mIsForegroundActivity+"   ,  "+mScrollState);

            super.onContentChanged();
            PeopleFragment f = (PeopleFragment) mRefFragment
                    .get();
            if (f != null) {
                f.mIsDirtyFav = true;

                if (f.mIsForegroundActivity) {
                    f.mQueryHandler_fav.cancelOperation(QUERY_TOKEN_NAME);
                    f.mQueryHandler_fav.cancelOperation(QUERY_TOKEN_LIST);
                    String title = f.getParentCacheTitle();
                    // Only a non-empty cached title replaces the current group name; an empty
                    // cache keeps the name the fragment already has.
                    if (!TextUtils.isEmpty(title)) {
                        f.mGroupName = title;
                    }
                    f.startQueryName();
                    f.startQuery_fav();
                }
            }
        }

        /**
         * Adds the extra rows to the superclass count. It adds one contacts title when the main
         * cursor has rows, every favorite, one family row when enabled, one my-profile row, and
         * one favorites title when the favorites cursor has rows. Example: 10 contacts, 3
         * favorites, no family, my profile on → super count + 1 + 3 + 1 + 1.
         */
        @Override
        public int getCount() {
            int count = super.getCount();

            if(getCursor() != null&& getCursor().getCount() > 0){
                count += 1;
            }

            if(mCursor_fav != null){
                count = count + mCursor_fav.getCount();
            }
            if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
                count = count + 1;
            }
            if (true == mIsMyProfileEnabled) {
                count += 1;
            }

            if(mCursor_fav != null&& mCursor_fav.getCount() > 0)
                count = count + 1;
            return count;
        }

        /**
         * Two types are added to the superclass set: the groups row (type 3) and the section
         * titles (type 4). The list needs an accurate total to recycle views per type.
         */
        @Override
        public int getViewTypeCount() {
            int bar = 1;
            return super.getViewTypeCount() + bar + 1;
        }

        /**
         * Maps a position to a view type. Notification rows give 2, my profile 1, the groups row
         * 3, both section titles 4, and favorites, the family row and contacts all give 6. The
         * position arithmetic matches isEnabled and getView.
         */
        @Override
        public int getItemViewType(int position) {
            if (position >= 0
                    && position < (mNotificationOffset + 0)) {
                // type 2 for notification
                return 2;
            } else {
                int favnum = 0;
                if(mCursor_fav!=null){
                    favnum = mCursor_fav.getCount();
                }
                if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
                    favnum = favnum + 1;
                }
                boolean isFavTitleShow = favnum > 0 ? true : false;
                boolean isPeopleTitleShow = getCursor() != null
                        && getCursor().getCount() > 0 ? true : false;
                int favtitlepos = 0;
                int peopletitlepos = 0;
                if (true == mIsMyProfileEnabled) {
                    if (isFavTitleShow) {
                        favtitlepos = mNotificationOffset + 2;
                    } else {
                        favtitlepos = mNotificationOffset + 1;
                    }
                    peopletitlepos = favtitlepos + 1 + favnum;
                    if ((mNotificationOffset + 0) == position) {
                        // type 1 for my profile
                        return 1;
                    } else if ((mNotificationOffset + 1) == position) {
                        return 3;
                    } else if (isFavTitleShow
                            && (favtitlepos == position)) {
                        return 4;
                    } else if (isPeopleTitleShow
                            && (peopletitlepos == position)) {
                        return 4;
                    } else {
                        // In this branch a favorite row returns 6 only once getView_cursor has set
                        // mCursor_tmp. All paths still end at type 6, because the fallthrough
                        // below also returns 6.
                        if (position > favtitlepos
                                && position < peopletitlepos) {
                            if (mCursor_tmp != null) {
                                return 6;
                            }
                        } else {
                            if (getCursor() != null) {
                                return 6;
                            }
                        }
                    }

                } else {
                    if (isFavTitleShow) {
                        favtitlepos = mNotificationOffset + 0;
                    } else {
                        favtitlepos = mNotificationOffset - 1;
                    }
                    peopletitlepos = favtitlepos + 1 + favnum;
                    if (isFavTitleShow
                            && (favtitlepos == position)) {
                        return 4;
                    } else if (isPeopleTitleShow
                            && (peopletitlepos == position)) {
                        return 4;
                    } else {
                        if (position > favtitlepos
                                && position < peopletitlepos) {
                            if (mCursor_fav != null) {
                                return 6;
                            }
                        } else {
                            if (getCursor() != null) {
                                return 6;
                            }
                        }
                    }

                }

            }
            // type 6 for contact items
            return 6;
        }

        /**
         * Builds the fixed "groups" row with the default avatar and a small-button background. An
         * existing convertView is reused untouched, since the row's content never changes. Returns
         * null when the fragment or its activity is gone.
         */
        private View getMyGroupView(View convertView) {
            Fragment f = mRefFragment.get();
            if (f != null) {
                final Activity activity = f.getActivity();
                if (activity == null) {
                    return null;
                }

                if (convertView == null) {
                    HtcListItemBuilder builder = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.PHOTO_2TEXT);
                    builder.setBackgroundResource(ResourcesUtils.Background
                            .getGrayListItemBackground());
                    HtcListItem2LineTextIcon textWidget = builder.get2LineText();
                    HtcListItemQuickContactBadge badgeWidget = builder
                            .getQuickContactBadge();
                    HtcImageButton imageWidget = builder
                            .getImageButton();

                    textWidget.setPrimaryText(R.string.browse_tab_label_groups);
                    textWidget.setSecondaryText(null);
                    badgeWidget
                    .getBadge()
                    .setImageDrawable(
                            ContactPhotoManagerUtil
                            .getRoundedDrawable(
                                    activity,
                                    ResourcesUtils.DefaultIcon
                                    .getContactAvatar()));

                    if (imageWidget != null) {
                        imageWidget
                        .setBackgroundResource(CustomizeResource
                                .getCommonButtonSmallResourceId(mContext));
                    }

                    convertView = builder;
                }
            }
            // The no-divider tag is set on both new and recycled views, so the list draws no
            // divider under this row.
            if (convertView != null) {
                convertView.setTag(HtcListviewUtil.TAG_NO_DIVIDER);
            }
            return convertView;
        }

        /**
         * Returns a separator row labelled for favorites when type is 0 and for contacts
         * otherwise. The label is set on every call because a recycled separator may last have
         * shown the other title.
         */
        private View getTitleView(View convertView, int type) {
            Fragment f = mRefFragment.get();
            if (f != null) {
                final Activity activity = f.getActivity();
                if (activity == null) {
                    return null;
                }

                if (convertView == null) {
                    HtcListItemSeparator builder = new HtcListItemSeparator(mContext);
                    builder.setBackgroundResource(ResourcesUtils.Background
                            .getGrayListItemBackground());
                    convertView = builder;
                }
                if (convertView != null) {
                    if (type == 0)
                    {
                        ((HtcListItemSeparator)convertView).setText(0, R.string.favorites_tab_label);
                    } else
                    {
                        ((HtcListItemSeparator)convertView).setText(0, R.string.app_contacts_label);
                    }

                }
            }
            if (convertView != null) {
                convertView.setTag(HtcListviewUtil.TAG_NO_DIVIDER);
            }
            return convertView;

        }

        /**
         * Dispatches a position to the right row builder, using the same offsets as
         * getItemViewType. A notification view is produced only for position 0 with a positive
         * offset; every other row goes through the title, profile, group or cursor builders.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (position >= 0
                    && position < (mNotificationOffset + 0)
                    && position == 0 && mNotificationOffset > 0) {
                // Show notification bar at position 0
                return getNotificationView(position, convertView, parent);
            } else {
                int favnum = 0;
                if(mCursor_fav!=null){
                    favnum = mCursor_fav.getCount();
                }

                if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
                    favnum = favnum + 1;
                }
                boolean isFavTitleShow = favnum > 0 ? true : false;
                boolean isPeopleTitleShow = getCursor() != null
                        && getCursor().getCount() > 0 ? true : false;
                int favtitlepos = 0;
                int peopletitlepos = 0;
                if (true == mIsMyProfileEnabled) {
                    if (isFavTitleShow) {
                        favtitlepos = mNotificationOffset + 2;
                    } else {
                        favtitlepos = mNotificationOffset + 1;
                    }
                    peopletitlepos = favtitlepos + 1 + favnum;
                    if ((mNotificationOffset + 0) == position) {
                        return getMyProfileView(convertView);
                    } else if ((mNotificationOffset + 1) == position) {
                        return getMyGroupView(convertView);
                    } else if (isFavTitleShow
                            && (favtitlepos == position)) {
                        return getTitleView(convertView, 0);
                    }else if(isPeopleTitleShow
                            && (peopletitlepos == position)){
                        return getTitleView(convertView, 1);
                    }else {
                        // With my profile on, the full list position is passed on, and
                        // getView_cursor works out which cursor and which row inside it.
                        return getView_cursor(position,
                                convertView, parent);
                    }

                }else {
                    if (isFavTitleShow) {
                        favtitlepos = mNotificationOffset + 0;
                    } else {
                        favtitlepos = mNotificationOffset -1;
                    }
                    peopletitlepos = favtitlepos + 1 + favnum;
                    if (isFavTitleShow
                            && (favtitlepos == position)) {
                        return getTitleView(convertView, 0);
                    }else if(isPeopleTitleShow
                            && (peopletitlepos == position)){
                        return getTitleView(convertView, 1);
                    }else {
                        return getView_cursor(position - mNotificationOffset, convertView, parent);
                    }

                }

            }
        }

        /**
         * Draws a favorite, family or contact row. It picks the cursor that covers the position,
         * stores it in mCursor_tmp, and turns the list position into a row index. Example:
         * favorites title at 2 → list position 4 is favorite row 4-1-2=1; contacts title at 6 →
         * list position 9 is contact row 2.
         */
        public View getView_cursor(int position, View convertView,
                ViewGroup parent) {

            int favnum = 0;
            if(mCursor_fav!=null){
                favnum = mCursor_fav.getCount();
            }
            if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
                favnum = favnum + 1;
            }
            boolean isFavTitleShow = favnum > 0 ? true : false;
            boolean isPeopleTitleShow = getCursor() != null
                    && getCursor().getCount() > 0 ? true : false;
            int favtitlepos = 0;
            int peopletitlepos = 0;
            int position_tmp = 0;
            if (true == mIsMyProfileEnabled) {
                if (isFavTitleShow) {
                    favtitlepos = mNotificationOffset + 2;
                } else {
                    favtitlepos = mNotificationOffset + 1;
                }
                peopletitlepos = favtitlepos + 1 + favnum;

                if (isFavTitleShow && position > favtitlepos
                        && position < peopletitlepos) {
                    mCursor_tmp = mCursor_fav;
                    position_tmp = position - 1 - favtitlepos;
                }else if(isPeopleTitleShow && position > peopletitlepos) {
                    mCursor_tmp = getCursor();
                    position_tmp = position - 1 - peopletitlepos;
                }

            } else {
                if (isFavTitleShow) {
                    favtitlepos = mNotificationOffset + 0;
                } else {
                    favtitlepos = mNotificationOffset -1;
                }
                peopletitlepos = favtitlepos + 1 + favnum;
                if (isFavTitleShow && position > favtitlepos
                        && position < peopletitlepos) {
                    mCursor_tmp = mCursor_fav;
                    position_tmp = position - 1 - favtitlepos;
                }else if(isPeopleTitleShow && position > peopletitlepos){
                    mCursor_tmp = getCursor();
                    position_tmp = position - 1 - peopletitlepos;
                }
            }
            View v;
            ContactsListFragment.ContactListItemCache cache;
            // The family row sits right after the last favorite, where the local index equals the
            // favorites count. Example: favorites title at 2, 3 favorites → family row at position
            // 6, before the contacts title at 7. It is built with a null cursor and bound by hand
            // with the family title and icon.
            if (mFamilyGroupEnable&&"Family".equals(mGroupName)&&mCursor_fav!=null&&position - 1 - favtitlepos == mCursor_fav.getCount()) {
                if (convertView == null) {
                    v = newView(mContext, null, parent);
                } else {
                    v = convertView;
                }
                final ContactsListFragment.ContactListItemCache familycache = (ContactsListFragment.ContactListItemCache) v.getTag();
                familycache.mListItem2LineText.setPrimaryText(mFamilyGroupTitle);
                QuickContactBadge badge = familycache.mListItemQuickContactBadge.getBadge();
                badge.setImageDrawable(mFamilyGroupIcon);
            }else {
                // The chosen cursor must reach position_tmp or the row cannot be drawn, so a
                // failed move throws instead of binding stale data.
                if (!mCursor_tmp.moveToPosition(position_tmp)) {
                    throw new IllegalStateException(
                            "couldn't move cursor to position " + position_tmp);
                }
                if (convertView == null) {
                    v = newView(mContext, mCursor_tmp, parent);
                } else {
                    v = convertView;
                }
                cache = (ContactsListFragment.ContactListItemCache) v.getTag();
                // cache.position is written before bindView because bindView reads it to decide
                // whether the row is a favorite.
                cache.position = position;
                bindView(v, mContext, mCursor_tmp);
            }

            return v;
        }

        /**
         * Sets the shared group avatar as a fallback photo. SIM contacts scale it CENTER_INSIDE,
         * and other contacts CENTER_CROP. The slot value does not change the result, since the
         * switch has only a default branch. Only the non-SIM path checks for a null view.
         */
        private void setDefaultPhotoFav(ImageView photoView,boolean isSIM,int simPhoneSlot) {
            if(isSIM){
                switch (simPhoneSlot) {
                default:
                    photoView.setImageDrawable(ResourcesUtils.SpecificIcon.getGroupContactAvatar());
                    photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;

                }
            } else {
                if (photoView!= null) {
                    photoView.setImageDrawable(ResourcesUtils.SpecificIcon.getGroupContactAvatar());
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }

        /**
         * Binds a favorite's photo. It tries the parent carousel's shared loader first, then this
         * adapter's mPhotoLoader, and finally decodes the thumbnail synchronously on the calling
         * thread. The first available loader handles the request and the method returns.
         */
        protected void bindPhoto_fav(final View view, Context context,
                Cursor cursor, ContactsListFragment.ContactListItemCache cache, String accountType) {

            QuickContactBadge badge = cache.mListItemQuickContactBadge.getBadge();
            // Skipped while flinging and in the MODE_MASK_DISABLE_QUIKCCONTACT mode.
            // onScrollStateChanged assigns the URI once scrolling stops.
            if (((mMode & MODE_MASK_DISABLE_QUIKCCONTACT) == 0)
                    && badge != null && mScrollState !=AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                badge.assignContactUri(getContactUriFav(cursor));
            }


            if (badge != null) {
                boolean isPhotoLoaderEnabled = isPhotoLoaderEnabled();
                BrowseLayerCarouselFragment parent = getparent();
                if (isPhotoLoaderEnabled) {
                    if (parent != null) {
                        if(SIMAccount.isSIMContactAccountType(accountType)){
                            // SIM contacts have no photo row. On dual-SIM devices slot 1 passes -4
                            // and slot 2 passes -5 as the photo id; every other case passes -1.
                            // The loader works on these values as given.
                            long phoneIdType = -1;
                            if(Constants.isDualSimDevice()){
                                if (SIMAccount.isSlot1AccountType(accountType)) {
                                    phoneIdType = -4L;
                                } else
                                    if (SIMAccount.isSlot2AccountType(accountType)) {
                                        phoneIdType = -5L;
                                    }
                            }
                            parent.getObjectByName("contactPhotos", badge, phoneIdType);
                        } else {
                            long photoId = 0;
                            if (mIdxPhotoId_fav >= 0) {
                                photoId = getLong(cursor, mIdxPhotoId_fav);
                            }

                            parent.getObjectByName("contactPhotos", badge, photoId);
                        }
                        return;
                    }
                    if (mPhotoLoader != null) {
                        if(SIMAccount.isSIMContactAccountType(accountType)){
                            long phoneIdType = -1;
                            if(Constants.isDualSimDevice()){
                                if (SIMAccount.isSlot1AccountType(accountType)) {
                                    phoneIdType = -4L;
                                } else
                                    if (SIMAccount.isSlot2AccountType(accountType)) {
                                        phoneIdType = -5L;
                                    }
                            }
                            mPhotoLoader.loadThumbnail(badge, phoneIdType,false);
                        } else {
                            long photoId = 0;
                            if(mIdxPhotoId_fav>=0)
                                photoId = getLong(cursor,mIdxPhotoId_fav);
                            mPhotoLoader.loadThumbnail(badge,
                                    photoId,false);
                        }
                        return;
                    }
                }
                // Reached only when photo loading is disabled or no loader exists. It decodes on
                // the calling thread and keeps the bitmap in the badge's PhotoInfo tag.
                if(SIMAccount.isSIMContactAccountType(accountType)){
                    setDefaultPhotoFav(badge,true,SIMAccount.getSlotByAccountType(accountType));
                } else {
                    long photoId = 0;
                    if(mIdxPhotoId_fav>=0)
                        photoId = getLong(cursor,mIdxPhotoId_fav);
                    int position = cursor.getPosition();
                    // photoUrl is the literal null, so a contact without a photo id always falls
                    // back to the default avatar.
                    String photoUrl = null;
                    PhotoPeopleCursorAdapter.PhotoInfo oldInfo = (PhotoPeopleCursorAdapter.PhotoInfo) badge.getTag();
                    PhotoPeopleCursorAdapter.PhotoInfo info = new PhotoPeopleCursorAdapter.PhotoInfo(position, photoId, photoUrl);
                    badge.setTag(info);
                    if (photoId == 0) {
                        if (TextUtils.isEmpty(photoUrl)) {
                            setDefaultPhotoFav(badge,false,SIMAccount.getSlotByAccountType(accountType));
                        }
                    } else {
                        final Bitmap oldBitmap = oldInfo == null ? null : oldInfo.bitmap;
                        final Bitmap bitmap = PhotoUtils.loadThumbnail(context.getContentResolver(),
                                photoId);
                        if (bitmap != null) {
                            badge.setImageBitmap(bitmap);
                            info.bitmap = bitmap;
                        }else {
                            Log.w(TAG, "bindPhoto. find no thumbnail for: "+photoId);
                            setDefaultPhotoFav(badge,false,SIMAccount.getSlotByAccountType(accountType));
                        }
                        // The previous bitmap is recycled only after the new one has been set, so
                        // the badge never shows a recycled bitmap.
                        if (oldBitmap != null) {
                            oldBitmap.recycle();
                        }
                    }
                }
            }
        }

        @Override
        protected void bindPhoto(View view, Context context, Cursor cursor,
                ContactsListFragment.ContactListItemCache cache, String accountType) {
            super.bindPhoto(view, context, cursor, cache,
                    accountType);
        }

        /**
         * Binds one row. It routes to bindView_fav when the row's cached position lies in the
         * favorites range and the cursor is the favorites cursor itself. Both tests are needed
         * because the two ranges share the row view type. Status, source, presence and the index
         * letter are bound only after the full contact query has finished.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (cursor == null) {
                Log.w(TAG,
                        "bindView but given a null cursor! No bindView will be performed.");
                return;
            }
            int position = 0;
            ContactsListFragment.ContactListItemCache cache = (ContactsListFragment.ContactListItemCache) view.getTag();
            position = cache.position;

            {
                int favnum = 0;
                if(mCursor_fav!=null){
                    favnum = mCursor_fav.getCount();
                }
                if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
                    favnum = favnum + 1;
                }
                boolean isFavTitleShow = favnum > 0 ? true : false;
                int favtitlepos = 0;
                int peopletitlepos = 0;
                if (true == mIsMyProfileEnabled) {
                    if (isFavTitleShow) {
                        favtitlepos = mNotificationOffset + 2;
                    } else {
                        favtitlepos = mNotificationOffset + 1;
                    }
                    peopletitlepos = favtitlepos + 1 + favnum;
                } else {
                    if (isFavTitleShow) {
                        favtitlepos = mNotificationOffset + 0;
                    } else {
                        favtitlepos = mNotificationOffset -1;
                    }
                    peopletitlepos = favtitlepos + 1 + favnum;
                }
                // The check compares cursor identity, not contents, so only the exact cursor
                // stored by setFavouriteCursor counts as favorites.
                if (isFavTitleShow && mCursor_fav!=null&&position > favtitlepos && position < peopletitlepos
                        && cursor == mCursor_fav) {
                    bindView_fav(view, context, cursor);
                    return;
                }
            }

            // Set the initial/bucket if it is needed.
            if (mHasFullQueryCompleted) {
                initIndicator(context, cursor, cache);
            }

            String accountType = null;
            if (mIdxAccountType >= 0) {
                accountType = cursor.getString(mIdxAccountType);
            }

            bindName(view, context, cursor, cache, accountType);
            bindPhoto(view, context, cursor, cache, accountType);
            if (mHasFullQueryCompleted) {
                bindStatus(view, context, cursor, cache, accountType);
                bindSource(view, context, cursor, cache, accountType);
                bindPresence(view, context, cursor, cache);
            }
        }

        /**
         * Binds a favorite's name through the cached char buffer, then its photo. When a filter
         * string is set, the matched part of the name is marked. An empty name shows the "unnamed"
         * string. The display_name index is looked up on every call rather than taken from the
         * cached fields.
         */
        public void bindView_fav(View view, Context context, Cursor cursor) {
            ContactsListFragment.ContactListItemCache cache = (ContactsListFragment.ContactListItemCache) view.getTag();
            if (cache != null) {
                cursor.copyStringToBuffer(cursor.getColumnIndex("display_name"),cache.primaryBuffer);
                int size = cache.primaryBuffer.sizeCopied;
                if (size != 0) {
                    if(!TextUtils.isEmpty(mFilterString)){
                        String text = new String(cache.primaryBuffer.data, 0, size);
                        CharSequence markedText = obtainMarkSearchKeyString(text, mFilterString);
                        if (markedText == null) {
                            markedText = text;
                        }
                        cache.mListItem2LineText.setPrimaryText(markedText);
                    } else {
                        cache.mListItem2LineText.setPrimaryText(cache.primaryBuffer.data, 0, size);
                    }
                } else {
                    cache.mListItem2LineText.setPrimaryText(R.string.people_unnamed);
                }
                String accountType = null;
                accountType = cursor.getString(mIdxAccountType_fav);
                bindPhoto_fav(view, context, cursor , cache, accountType);
            }
        }

        /**
         * Reads a long that treats the Integer.MAX_VALUE "unresolved" marker and SQL NULL both as
         * 0. A photo id of 0 means "no photo" to bindPhoto_fav.
         */
        private long getLong(Cursor cursor, int idx) {
            return idx==Integer.MAX_VALUE? 0 :
                (cursor.isNull(idx)) ? 0 : cursor.getLong(idx);
        }

        public Uri getContactUriFav(Cursor cursor) {
            if (mIdxID_fav < 0) {
                return null;
            }

            final long contactId = cursor.getLong(mIdxID_fav);
            Uri uri;

            if (mIdxLookupKey_fav >= 0) {
                final String lookupKey = cursor.getString(mIdxLookupKey_fav);
                uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
            } else {
                uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            }
            return uri;

        }

        /**
         * Binds a contact's name from the main cursor, marking the filter match the same way
         * bindView_fav does. An empty name on a "DeviceOnly" account shows the "me" string, and
         * any other empty name shows "unnamed". Nothing is bound when the display-name column is
         * missing.
         */
        @Override
        protected void bindName(final View view, Context context,
                final Cursor cursor,
                ContactsListFragment.ContactListItemCache cache, String accountType) {
            if (mIdxDisplayName >= 0) {
                // cache.primaryBuffer holds the contact name
                cursor.copyStringToBuffer(mIdxDisplayName, cache.primaryBuffer);
                int size = cache.primaryBuffer.sizeCopied;
                if (size != 0) {
                    if (!TextUtils.isEmpty(mFilterString)) {
                        String text = new String(cache.primaryBuffer.data, 0,
                                size);
                        CharSequence markedText = obtainMarkSearchKeyString(
                                text, mFilterString);
                        if (markedText == null) {
                            markedText = text;
                        }
                        cache.mListItem2LineText.setPrimaryText(markedText);
                    } else {
                        cache.mListItem2LineText.setPrimaryText(
                                cache.primaryBuffer.data, 0, size);
                    }
                } else {
                    if(accountType != null && "DeviceOnly".equals(accountType)){
                        cache.mListItem2LineText.setPrimaryText(R.string.nn_me);
                    }
                    else {
                        cache.mListItem2LineText.setPrimaryText(R.string.people_unnamed);
                    }
                }
            }
        }

        @Override
        public void refreshMyContactCard() {
            refreshMyContactCard(0L);
        }

        /**
         * Notifies only on an actual change. afterTextChanged calls this on every keystroke, so a
         * repeated value causes no re-layout.
         */
        @Override
        public void setMyProfileEnabled(boolean enable) {
            final boolean wasMyProfileEnabled = mIsMyProfileEnabled;
            if (enable != wasMyProfileEnabled) {
                mIsMyProfileEnabled = enable;
                notifyDataSetChanged();
            }
        }


        /**
         * Returns a marker string for fixed rows ("Notification", "MyProfile", "Group",
         * "FavTitle", "PeopleTitle", "Family") or a cursor moved to the row. onListItemClick and
         * onCreateContextMenu branch on these markers. The cursor is shared, so callers must read
         * it before anything else moves it.
         */
        @Override
        public Object getItem(int position) {
            Object item;
            if (position >= 0 && position < (mNotificationOffset + 0)) {
                return "Notification";
            } else {
                // move cursor to position (position starting from 0)
                int favnum = 0;
                if(mCursor_fav!=null){
                    favnum = mCursor_fav.getCount();
                }

                if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
                    favnum = favnum + 1;
                }
                boolean isFavTitleShow = favnum > 0 ? true : false;
                boolean isPeopleTitleShow = getCursor() != null
                        && getCursor().getCount() > 0 ? true : false;
                int favtitlepos = 0;
                int peopletitlepos = 0;
                if (true == mIsMyProfileEnabled) {
                    if (isFavTitleShow) {
                        favtitlepos = mNotificationOffset + 2;
                    } else {
                        favtitlepos = mNotificationOffset + 1;
                    }
                    peopletitlepos = favtitlepos + 1 + favnum;

                    if ((mNotificationOffset + 0) == position) {
                        return "MyProfile";
                    } else if((mNotificationOffset + 1) == position){
                        return "Group";
                    }
                    else if (isFavTitleShow
                            && (favtitlepos == position)) {
                        return "FavTitle";
                    } else if(isPeopleTitleShow
                            && (peopletitlepos == position)){
                        return "PeopleTitle";
                    }
                    else if(mFamilyGroupEnable&&"Family".equals(mGroupName)&&mCursor_fav!=null&&position - 1 - favtitlepos == mCursor_fav.getCount()) {
                        return "Family";
                    } else if (position > favtitlepos && position < peopletitlepos) {
                        mCursor_fav.moveToPosition(position - 1
                                - favtitlepos);
                        return mCursor_fav;
                    } else {
                        // Example: contacts title at 6 and position 9 → the main cursor is moved
                        // to row 2. When the main cursor is null, null is returned without moving
                        // anything.
                        item = getCursor();
                        if (item != null) {
                            getCursor().moveToPosition(
                                    position - 1 - (peopletitlepos));
                        }
                        return item;
                    }

                } else {
                    if (isFavTitleShow) {
                        favtitlepos = mNotificationOffset + 0;
                    } else {
                        favtitlepos = mNotificationOffset -1;
                    }
                    peopletitlepos = favtitlepos + 1 + favnum;
                    if (isFavTitleShow
                            && (favtitlepos == position)) {
                        return "FavTitle";
                    } else if(isPeopleTitleShow
                            && (peopletitlepos == position)){
                        return "PeopleTitle";
                    }
                    else if (position > favtitlepos
                            && position < peopletitlepos) {
                        mCursor_fav.moveToPosition(position - 1
                                - favtitlepos);
                        return mCursor_fav;
                    } else {
                        item = getCursor();
                        if (item != null) {
                            getCursor().moveToPosition(
                                    position - 1 - (peopletitlepos));
                        }
                        return item;
                    }

                }

            }

        }

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
        }

        /**
         * bindPhoto_fav skips quick-contact URIs while the list flings. When scrolling returns to
         * idle, each visible child is walked and its badge gets the URI for its cached position,
         * taken from the favorites cursor or the main cursor. Rows whose tag is not a
         * ContactListItemCache are skipped.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            if ((mMode & MODE_MASK_DISABLE_QUIKCCONTACT) == 0
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int favnum = 0;
                if(mCursor_fav!=null){
                    favnum = mCursor_fav.getCount();
                }
                if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
                    favnum = favnum + 1;
                }
                boolean isFavTitleShow = favnum > 0 ? true : false;
                int favtitlepos = 0;
                int peopletitlepos = 0;
                if (true == mIsMyProfileEnabled) {
                    if (isFavTitleShow) {
                        favtitlepos = mNotificationOffset + 2;
                    } else {
                        favtitlepos = mNotificationOffset + 1;
                    }
                    peopletitlepos = favtitlepos + 1 + favnum;
                } else {
                    if (isFavTitleShow) {
                        favtitlepos = mNotificationOffset + 0;
                    } else {
                        favtitlepos = mNotificationOffset -1;
                    }
                    peopletitlepos = favtitlepos + 1 + favnum;
                }

                Cursor tempCursor;
                ContactsListFragment.ContactListItemCache cache;
                for (int i = 0; i < view.getChildCount(); i++) {
                    View list = view.getChildAt(i);
                    if (list != null && list.getTag()!=null&&list.getTag() instanceof ContactsListFragment.ContactListItemCache) {
                        cache = (ContactsListFragment.ContactListItemCache) list
                                .getTag();
                        if (cache != null) {
                            if (cache.position > favtitlepos
                                    && cache.position < peopletitlepos) {
                                tempCursor = mCursor_fav;

                                // A failed move leaves the badge as it was instead of pointing it
                                // at a wrong contact.
                                if (tempCursor.moveToPosition(cache.position
                                        - 1 - favtitlepos)) {
                                    if (cache.mListItemQuickContactBadge
                                            .getBadge() != null) {
                                        cache.mListItemQuickContactBadge
                                        .getBadge()
                                        .assignContactUri(
                                                getContactUriFav(tempCursor));
                                    }
                                }
                            } else {
                                if(cache.position > peopletitlepos){
                                    tempCursor = getCursor();
                                    if (tempCursor.moveToPosition(cache.position
                                            - 1 - peopletitlepos)) {
                                        if (cache.mListItemQuickContactBadge
                                                .getBadge() != null) {
                                            cache.mListItemQuickContactBadge
                                            .getBadge()
                                            .assignContactUri(
                                                    getContactUri(tempCursor));
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

        @Override
        public Object[] getSections() {
            Object[] originalSections = super.getSections();
            if (DEBUG)
                Log.v(TAG, "getSections");
            return originalSections;
        }

        /**
         * Gives the list position of the first contact row, used when the letter bar selects
         * section 0. Example: offset 0, my profile on, 3 favorites, contacts present → 0 + 2
         * (profile and groups) + 1 (favorites title) + 3 + 1 (contacts title) = 7.
         */
        public int getPositionForSectionZero(){

            int favnum = 0;
            if(this.mCursor_fav != null){
                favnum = this.mCursor_fav.getCount();
            }
            if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
                favnum = favnum + 1;
            }
            boolean isFavTitleShow = favnum > 0 ? true : false;
            boolean isPeopleTitleShow = getCursor() != null
                    && getCursor().getCount() > 0 ? true : false;
            int realposition = 0;
            if (true == mIsMyProfileEnabled) {
                realposition = mNotificationOffset + 1 + 1;
                if (isFavTitleShow) {
                    realposition = realposition + 1;
                }
                realposition = realposition + favnum;
                if (isPeopleTitleShow){
                    realposition = realposition + 1;
                }
            } else {
                realposition = mNotificationOffset + 0;
                if (isFavTitleShow) {
                    realposition = realposition + 1;
                }
                realposition = realposition + favnum;
                if (isPeopleTitleShow){
                    realposition = realposition + 1;
                }
            }
            return realposition;
        }

        /**
         * Converts a section's position in the contact cursor into a list position by adding the
         * rows placed above the contacts. Section 0 returns 0 here; the letter bar uses
         * getPositionForSectionZero for that case. Example: my profile on, 3 favorites, superclass
         * position 10 → 10 + 1 + (3 + 1) + 1 = 16.
         */
        @Override
        public int getPositionForSection(int section) {

            int position = super.getPositionForSection(section);
            int realposition = 0;
            if(section == 0){
                realposition = 0;
            }else {
                int favnum = 0;
                if(this.mCursor_fav != null){
                    favnum = this.mCursor_fav.getCount();
                }
                if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
                    favnum = favnum + 1;
                }
                boolean isFavTitleShow = favnum > 0 ? true : false;
                boolean isPeopleTitleShow = getCursor() != null
                        && getCursor().getCount() > 0 ? true : false;
                if (true == mIsMyProfileEnabled) {
                    realposition = (position + 1);
                    if (isFavTitleShow) {
                        realposition = realposition + favnum + 1;
                    }
                    if (isPeopleTitleShow){
                        realposition = realposition + 1;
                    }
                } else {
                    realposition = position;
                    if (isFavTitleShow) {
                        realposition = realposition + favnum + 1;
                    }
                    if (isPeopleTitleShow){
                        realposition = realposition + 1;
                    }
                }
            }

            if (DEBUG)
                Log.v(TAG, "getPositionForSection : section = " + section
                        + "  realpostion = " + realposition+" position = "+position);
            return realposition;
        }

        /**
         * Inverse of getPositionForSection: removes the rows above the contacts before asking the
         * superclass. Example: my profile on, 3 favorites, contacts title shown, position 16 → 16
         * - 1 - 4 - 1 = 10.
         */
        @Override
        public int getSectionForPosition(int position) {
            int favnum = 0;
            if(this.mCursor_fav != null){
                favnum = this.mCursor_fav.getCount();
            }
            if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
                favnum = favnum + 1;
            }
            boolean isFavTitleShow = favnum > 0 ? true : false;
            boolean isPeopleTitleShow = getCursor() != null
                    && getCursor().getCount() > 0 ? true : false;
            int realposition = 0;
            int realsection = 0;
            if (true == mIsMyProfileEnabled) {
                realposition = position - 1;
                if (isFavTitleShow) {
                    realposition = realposition - 1 - favnum;
                }
                if (isPeopleTitleShow){
                    realposition = realposition - 1 ;
                }
                realsection = super.getSectionForPosition(realposition);

            } else {
                realposition = position;
                if (isFavTitleShow) {
                    realposition = realposition - 1 - favnum;
                }
                if (isPeopleTitleShow){
                    realposition = realposition - 1;
                }
                realsection = super.getSectionForPosition(realposition);
            }
            if (DEBUG)
                Log.v(TAG, "getSectionForPosition : position = " + position
                        + "  realsection = " + realsection);
            return realsection;
        }

    }

    /**
     * Tab-change hook registered with the parent carousel in onActivityCreated. It casts its
     * weakly held target to PeopleFragment.
     */
    public static class PeopleTabEventImplement
    extends BrowseContactsAllFragment.TabEventImplement {

        public PeopleTabEventImplement(BrowseContactsAllFragment target) {
            super(target);
        }

        @Override
        public void changeTab(String tagName) {
            BrowseContactsAllFragment target = mTarget.get();
            if(target != null){
                // Entering the all-people tab drops focus from the filter editor.
                if ("PEOPLE_CHINA_SENSE_ALL_PEOPLE".equals(tagName) &&((PeopleFragment)target).mInputEditor!=null){
                    ((PeopleFragment)target).mInputEditor.clearFocus();
                }
                // Leaving the all-people tab restores the generic action bar without clearing the
                // typed text. When the action bar hides itself, it also clears the parent pager's
                // footer through HtcPagerFragmentAction. mCurrentTab is updated last, so the "was
                // on all-people" test reads the previous tab.
                if ("PEOPLE_CHINA_SENSE_ALL_PEOPLE"
                        .equals(((PeopleFragment)target).mCurrentTab)
                        && !"PEOPLE_CHINA_SENSE_ALL_PEOPLE"
                        .equals(tagName)) {
                    ((PeopleFragment)target).switchActionBarContainerToGeneric(false);
                    if (target.isActionBarHideIfSupport()) {
                        Fragment parent = target.getParentFragment();
                        if(HtcPagerFragmentAction.class.isInstance(parent)){
                            ((HtcPagerFragmentAction)parent).clearFooter(target.getActivity());
                        }
                    }
                }
                ((PeopleFragment)target).mCurrentTab = tagName;
            }
        }

        @Override
        public void clickEditTabsOptionItem() {
            super.clickEditTabsOptionItem();

        }

    }

    /**
     * Applies member additions and removals off the main thread while a progress dialog is shown.
     * The fragment is held weakly through WeakAsyncTask, and the dialog through progressDialogRef.
     */
    private static class UpdateFavoriteTask extends
        WeakAsyncTask<GroupDataPack, Void, Integer, PeopleFragment> {
        WeakReference<Dialog> progressDialogRef = null;

        public UpdateFavoriteTask(PeopleFragment target) {
            super(target);

        }

        /**
         * obtainProgressDialog dismisses any dialog already running and records the new one in
         * mRunningProgress, so onStop can dismiss it too.
         */
        @Override
        protected void onPreExecute(PeopleFragment target) {
            super.onPreExecute(target);
            this.progressDialogRef = target.obtainProgressDialog(target.getText(R.string.va_wait));
            Dialog dialog = this.progressDialogRef.get();
            if (dialog != null)
                dialog.show();
        }

        @Override
        protected Integer doInBackground(PeopleFragment target, GroupDataPack ... params) {

            GroupDataPack pack = params[0];
            ArrayList<Long> addedList = pack.addedList;
            ArrayList<Long> removeList = pack.removeList;
            ArrayList<String> titleList = pack.addedtitleList;
            String targetName = pack.targetName;
            // The target name picks the write path: the favorites group name set in setGroupInfo,
            // the "Frequent Contacts" smart group, or any other group.
            boolean isFavorite = targetName != null && targetName.equals("Favorite_8656150684447252476_6727701920173350445");
            boolean isSmartGroup = targetName != null && targetName.equals("Frequent Contacts");
            // When whole groups were selected, their addable members are merged with the
            // individually picked ids in a HashSet, so a contact chosen both ways is added once.
            // Nulls are dropped, and the merged order is not kept. Example: picked [5, 7] and
            // group members [7, 9] → {5, 7, 9}.
            if (titleList!=null&&titleList.size()>0) {
                ArrayList<Long> appendIds = ContactsUtils
                        .obtainAddableGroupMembers(target.mAppContext, titleList);
                HashSet<Long> sets = new HashSet<Long>();
                if (appendIds != null && appendIds.size() > 0)
                    sets.addAll(appendIds);
                if (addedList != null) {
                    for (Long addedId : addedList) {
                    	if(addedId == null){
                    		continue;
                    	}
                    	if(addedId > 0){
                            sets.add(addedId);
                            Log.v("mysense", "check " + addedId);
                    	}
                    }
                    sets.addAll(addedList);
                }
                ArrayList<Long> newIds = new ArrayList<Long>();
                Iterator<Long> iter = sets.iterator();
                while (iter.hasNext()) {
                    Long id = iter.next();
                    if (id != null) {
                        newIds.add(id);
                        Log.v("mysense", "check all " + id);
                    }
                }
                addedList = newIds;
            }
            // The smart-group path only deletes members, so additions in the pack are ignored for
            // it. The result value is always 1.
            if (isFavorite) {
                GroupEntity.updateFavorite(target.mAppContext, addedList, removeList);
            }
            else if (isSmartGroup) {
            	ContactsUtils.applyBatchDeleteSmartGroupMember(target.getActivity(), removeList);
            }
            else {
                GroupEntity.updateGroup(target.mAppContext, addedList, removeList, targetName, targetName, target.mGroupIsReadOnly);
            }
            return Integer.valueOf(1);
        }

        /**
         * The change broadcast is sent even when the fragment has been detached. The dialog is
         * dismissed only while the fragment is still added.
         */
        @Override
        protected void onPostExecute(PeopleFragment target, Integer result) {
            super.onPostExecute(target, result);
            ContactsUtils.broadcastFavoriteChangeIntent(target.mAppContext,target.mGroupName);
            if(target.isAdded()){
                Dialog dialog = this.progressDialogRef.get();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Handles a choice in the add-member dialog. which is the row index of AddMemberAdapter,
     * matched against the ADD_CLICK_* constants. The fragment is held weakly, so a choice made
     * after the fragment is gone does nothing.
     */
    private static class OnAddedItemClickListener implements
        DialogInterface.OnClickListener {

        WeakReference<PeopleFragment> mTarget;

        public OnAddedItemClickListener(PeopleFragment target) {
            if (target != null) {
                mTarget = new WeakReference<PeopleFragment>(target);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mTarget != null) {
                PeopleFragment target = mTarget.get();
                if (target != null) {
                    // Add contacts (existing contact)
                    if (which == ADD_CLICK_CONTACT) {
                        target.doAddMemberFromPicker();
                    }
                    else if (ADD_CLICK_NEW_CONTACT == which) {
                        // A new contact made for the group returns through onActivityResult with
                        // RESULT_ADD_MEMBER_NEW. Any launch failure is logged and otherwise
                        // ignored.
                        Intent newContactintent = GroupEntity
                                .getDefaultGroupTitleIntent(target.mGroupName);
                        if (newContactintent != null) {
                            try {
                                target.startActivityForResult(newContactintent, RESULT_ADD_MEMBER_NEW);
                            } catch (Exception e) {
                                Log.v(TAG, "NEW_CONTACT_TO_MEMBER:" + e);
                            }
                        }
                    }
                    else if (ADD_CLICK_NEW_CONTACT_PEOPLE == which) {
                        target.doAddAction();
                    }
                }
            }
        }
    }

    /**
     * Supplies the three fixed rows of the add-member dialog. Their order must match
     * ADD_CLICK_CONTACT, ADD_CLICK_NEW_CONTACT and ADD_CLICK_NEW_CONTACT_PEOPLE, because the click
     * listener works from the index alone. getItem returns null because nothing reads the row
     * objects.
     */
    private static class AddMemberAdapter extends BaseAdapter {
        WeakReference<PeopleFragment> mTarget;

        public AddMemberAdapter(PeopleFragment target) {
            if (target != null) {
                mTarget = new WeakReference<PeopleFragment>(target);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null when the fragment or its activity is gone. A recycled view is cast back to
         * HtcListItemBuilder, so only views built here may be passed in.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mTarget == null) {
                return null;
            }
            PeopleFragment target = mTarget.get();
            if (target == null) {
                return null;
            }
            Activity activity = target.getActivity();
            if (activity == null) {
                return null;
            }
            HtcListItemBuilder v;
            if (convertView == null) {
                v = new HtcListItemBuilder(activity, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
            } else {
                v = (HtcListItemBuilder) convertView;
            }

            if (position == 0) {
                v.get2LineText()
                .setPrimaryText(R.string.add_group_member_from_exist);
                v.get2LineText()
                .setSecondaryText(null);
            }
            else if(1 == position){
                v.get2LineText()
                .setPrimaryText(R.string.add_group_member_from_new);
                v.get2LineText()
                .setSecondaryText(null);
            }
            else if(2 == position){
                v.get2LineText()
                .setPrimaryText(R.string.talkback_add_contact);
                v.get2LineText()
                .setSecondaryText(null);
            }

            return v;
        }
    }

    /**
     * Runs the fragment's provider operations asynchronously and routes the results by token. It
     * holds the fragment weakly. The constructor reads the activity's content resolver, so it may
     * only be built while the fragment is attached.
     */
    private static class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<PeopleFragment> mFragment;

        public QueryHandler(PeopleFragment fragement) {
            super(fragement.getActivity().getContentResolver());
            this.mFragment = new WeakReference<PeopleFragment>(fragement);
        }

        /**
         * A finished group delete closes the progress dialog, reports RESULT_OK to the activity
         * and finishes the screen. Other tokens and detached fragments are ignored.
         */
        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            PeopleFragment fragement = mFragment.get();
            if(fragement != null&&fragement.isAdded()){
                if (DELETE_TOKEN == token) {
                    if ((fragement.mRunningProgress != null)
                            && fragement.mRunningProgress.isShowing()) {
                        fragement.mRunningProgress.dismiss();
                    }
                    fragement.getActivity().setResult(Activity.RESULT_OK);
                    fragement.finishSelf();
                }
            }
        }

        /**
         * Every branch either closes the cursor or hands it on to the adapter. A detached or
         * collected fragment falls to the last branch, which closes the cursor.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            PeopleFragment fragement = mFragment.get();
            if(fragement != null&&fragement.isAdded()){
                if (token == QUERY_TOKEN_NAME) {
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                // The group name is taken from the row only when the fragment has
                                // none. A known name stays even when the provider's title differs.
                                String name = fragement.mGroupName;
                                if (TextUtils.isEmpty(name)) {
                                    name = cursor.getString(cursor
                                            .getColumnIndexOrThrow("title"));
                                }
                                int count = cursor.getInt(cursor
                                        .getColumnIndexOrThrow("summ_count"));
                                int is_attribute_sync = cursor.getInt(cursor.getColumnIndexOrThrow("is_attribute_set"));
                                fragement.mGroupSystemId = cursor.getString(cursor.getColumnIndexOrThrow("system_id"));
                                fragement.mGroupName = name;
                                fragement.initTitle(fragement.mGroupName,count);
                                if (DEBUG)
                                    Log.i(TAG, "onQueryComplete QUERY_TOKEN_NAME mGroupName = "
                                            + fragement.mGroupName);

                                // A group counts as syncable only when is_attribute_set is 0.
                                // onPrepareOptionsMenu reads mIsSyncable to show the edit and
                                // delete items.
                                fragement.mIsSyncable = (0 == is_attribute_sync) ? true : false;

                                // Inside a group carousel, the name, member count and any group
                                // photo are pushed to the parent's cache.
                                Bitmap photo = fragement.mGroupPhotoBitmap;
                                if( fragement.getParentFragment() != null && fragement.getParentFragment() instanceof GroupLayerCarouselFragment ){
                                    GroupLayerCarouselFragment parent = (GroupLayerCarouselFragment) fragement.getParentFragment();
                                    if(parent != null){
                                        parent.setCache(photo != null,photo,fragement.mGroupName,count,null);
                                    }
                                }
                            }
                        } finally {
                            fragement.closeCursorInBackground(cursor);
                        }
                    }
                }else {
                    if (token == QUERY_TOKEN_LIST) {
                        if (DEBUG)
                            Log.i(TAG,
                                    "onQueryComplete fav token list cursor = " + cursor);

                        // The new cursor is stored and handed to the adapter before the old one is
                        // closed. The adapter must never hold a closed cursor, and the old cursor
                        // is closed only if it is still open.
                        fragement.mIsDirtyFav = false;
                        Cursor tempCursor = fragement.mCursorFav;
                        fragement.mCursorFav = cursor;
                        fragement.setAdapter(cursor);

                        if(tempCursor!=null&&!tempCursor.isClosed()){
                            fragement.closeCursorInBackground(tempCursor);
                        }

                        if (fragement.getParentFragment() != null
                                && fragement.getParentFragment() instanceof BrowseLayerCarouselFragment) {
                            fragement
                            .setEmptyText(R.string.list_empty_favorite_tab);
                        }
                    }else if (token == QUERY_TOKEN_PICKED_GROUP_LED) {
                        // show the LED pick dialog
                        String ledlightStr=null;
                        // Reads the group's stored LED value, null if there is none or the column
                        // is missing, then shows the picker. The dialog opens only when a usable
                        // cursor arrived.
                        if(cursor!=null&&!cursor.isClosed()){
                            try {
                                if (cursor.moveToFirst()) {
                                    ledlightStr = cursor.getString(cursor.getColumnIndexOrThrow("group_led"));
                                    if (DEBUG)
                                        Log.v(TAG, "picked group LED: "+ledlightStr);
                                }
                            } catch (IllegalArgumentException e) {
                                if (DEBUG) Log.w(TAG, e);
                            } finally {
                                fragement.closeCursorInBackground(cursor);
                                fragement.showPickGroupLEDLightDialog(ledlightStr);
                            }
                        }
                    }else if (token == QUERY_TOKEN_FAVORITE_ID) {

                        // Resolves the favorites group's row id and then queries its LED setting.
                        // With no matching row the id stays 0, which queryPickedGroupLEDLight
                        // ignores, so no dialog appears.
                        if(cursor!=null&&!cursor.isClosed()){
                            long favoriteGroupID=0;
                            try {
                                if (cursor.moveToFirst()) {
                                    favoriteGroupID = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                                }
                            } catch (IllegalArgumentException e) {
                                if (DEBUG) Log.w(TAG, e);
                            } finally {
                                fragement.closeCursorInBackground(cursor);
                                fragement.queryPickedGroupLEDLight(favoriteGroupID);
                            }
                        }
                    }
                }
            }else
            {
                // Results that arrive after the fragment is gone are closed here, in the
                // background when the fragment still exists and directly otherwise.
                if(cursor != null){
                    if(fragement != null){
                        fragement.closeCursorInBackground(cursor);
                    }else{
                        cursor.close();
                    }
                }
            }
        }

    }

    /**
     * Carries one batch of member changes into UpdateFavoriteTask. addedtitleList names whole
     * groups whose members should be added too.
     */
    private static class GroupDataPack {
        public ArrayList<Long> addedList;
        public ArrayList<Long> removeList;
        public String targetName;
        public ArrayList<String> addedtitleList;
    }

    /**
     * Builds the letter-section tables for a cursor in the background, then installs that cursor
     * as the favorites cursor. The cursor is held only weakly; if it has been collected,
     * processCursor receives null and does nothing.
     */
    private static class MySectionsAsyncQuery extends
    AsyncTask<Void, Void, Boolean> {
        WeakReference<Cursor> mRefCursor = null;
        WeakReference<PeopleFragment> mTarget = null;
        HtcListView mListview = null;

        public MySectionsAsyncQuery(Cursor cursor, PeopleFragment target) {
            if (DEBUG)
                Log.d(TAG, "MySectionsAsyncQuery  enter");
            mRefCursor = new WeakReference<Cursor>(cursor);
            if (target != null) {
                mTarget = new WeakReference<PeopleFragment>(target);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (DEBUG)
                Log.d(TAG, "MySectionsAsyncQuery  doinbackground");
            // The three checks stop the work when the fragment or its activity is no longer
            // available.
            if (mTarget == null) {
                return false;
            }
            PeopleFragment target = mTarget.get();
            if (target == null) {
                return false;
            }
            if (target.getActivity() == null) {
                return false;
            }
            target.processCursor(mRefCursor.get());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (DEBUG)
                Log.d(TAG, "MySectionsAsyncQuery onpostexecute result = "
                        + result);
            if (mTarget == null) {
                return;
            }
            PeopleFragment target = mTarget.get();
            if (target == null) {
                return ;
            }
            if (target.getActivity() == null) {
                return ;
            }
            Cursor cursor = mRefCursor.get();

            // Same swap order as the QUERY_TOKEN_LIST result: store, hand to the adapter, then
            // close the previous cursor.
            target.mIsDirtyFav = false;
            Cursor tempCursor = target.mCursorFav;
            target.mCursorFav = cursor;
            if (DEBUG)
                Log.d(TAG, "onPostExecute cursor = "
                        + cursor
                        + " target.mCursorFav_temp = "
                        + target.mCursorFav_temp);
            target.setAdapter(cursor);
            if(tempCursor!=null&&!tempCursor.isClosed()){
                target.closeCursorInBackground(tempCursor);
            }

            if (target.getParentFragment() != null
                    && target.getParentFragment() instanceof BrowseLayerCarouselFragment) {
                target.setEmptyText(R.string.list_empty_favorite_tab);
            }
        }

    }

    private static final String TAG = "PeopleFragment";

    /**
     * Used as the view id of the footer add button, and onClick matches it.
     */
    private static final int ADD_BUTTON_ID = 0;
    protected static final int CONTEXT_MENU_REARRANGE = 1044481;
    /**
     * Tokens name each asynchronous operation. cancelOperation works by token, so each kind of
     * query must keep its own value.
     */
    protected static final int DELETE_TOKEN = 2;
    protected static final int DELETE_TOKEN_LIST_BY_PERSON_ID = 112;
    protected static final int INSERT_TOKEN_LIST_BY_PERSON_ID = 111;
    /**
     * Column counts for the grid per orientation, chosen by setItemPerRaw.
     */
    private static final int ITEM_PER_RAW_LANDSCAPE = 5;
    private static final int ITEM_PER_RAW_PORTRAIT = 3;
    protected static final int QUERY_TOKEN_FAVORITE_ID = 6;
    protected static final int QUERY_TOKEN_LIST = 0;
    protected static final int QUERY_TOKEN_NAME = 1;
    protected static final int QUERY_TOKEN_PICKED_GROUP_LED = 4;
    protected static final int UPDATE_TOKEN_GROUP_LED = 5;
    /**
     * Request codes that onActivityResult uses to tell apart the activities this fragment starts.
     */
    protected static final int RESULT_ADD_MEMBER_NEW = 3334;
    protected static final int RESULT_ADD_MEMBER_PICKED = 3333;
    protected static final int RESULT_EDIT_SMART_GROUP = 9999;
    protected static final int RESULT_REANRRAGE = 101010;
    protected static final int RESULT_REMOVE_MEMBER_PICKED = 6666;

    /**
     * Owned by the fragment: replaced by each member-list result, and closed in the background
     * when replaced or in onDestroyView.
     */
    private Cursor mCursorFav;
    private Cursor mCursorFav_temp;
    protected QueryHandler mQueryHandler_fav;
    public final static String EXTRA_GROUP_ID = "GROUP_ID";
    public final static String EXTRA_GROUP_NAME = "GROUP_NAME";
    protected final int REQUEST_EDIT_GROUP = 100;
    Handler mHandler_fav = new Handler();
    protected Drawable mPersonDefaultDrawable;
    protected long mGroupId;
    protected String mGroupName;
    protected int mGroupIsReadOnly;
    protected String mGroupSyncId;
    protected int mPersonIdIdx;
    protected int mPersonNameIdx;
    private String mGroupSystemId;
    protected Bitmap mGroupPhotoBitmap;
    protected Bundle mContextMenuBundle;
    protected Drawable mGroupDefaultDrawable;
    private int mContactDefault;
    /**
     * Starts true so the first onTabChangedResume loads the members. Content changes,
     * frequency-config changes and member edits set it again; a delivered member list clears it.
     */
    boolean mIsDirtyFav = true;
    boolean mIsSmartGroup = false;
    boolean mIsSyncable = true;
    private ChangeObserver mChangeObserver = new ChangeObserver();
    private ActionBarText mActionBarText = null;
    /**
     * Not read anywhere in this class.
     */
    private long selectedContactIndex = -1L;
    private final boolean sGroupBySortKey = true;
    private final boolean sOrderBySortKey = true;
    /**
     * Static, so it outlives each fragment. clearCallbackOfCacheDrawable detaches the drawables'
     * callbacks in onDestroyView so the cache does not keep views alive.
     */
    protected static HashMap<String, Drawable> mStatusIconCache;

    /**
     * Switches the list between browse and search layouts as the filter text changes, then lets
     * the superclass start filtering.
     */
    public class PeopleContactsAllFilterTextWacther extends ContactListSearchFragment.FilterTextWatcher {

        public PeopleContactsAllFilterTextWacther() {
            super();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mMyProfileAndContactsAdapter != null) {
                // With text present the list is in search mode: company search on, notification
                // and my-profile rows off, and the clear icon visible. Empty text restores browse
                // mode; the notification row comes back only if isNotificationVisible() allows it.
                if (s.length() > 0) {
                    mFirstAdapter.setSubHeaderEnabled(false);
                    mFirstAdapter.setAutoHideSubHeaderEnabled(false);
                    mSecondAdapter.enableCompanySearch(true);
                    mMyProfileAndContactsAdapter
                    .disableNotification(false);
                    mMyProfileAndContactsAdapter
                    .setMyProfileEnabled(false);
                    mIsInSearch = true;
                    if (mActionBarSearch != null) {
                        mActionBarSearch
                        .setClearIconVisibility(View.VISIBLE);
                    }
                } else {
                    mFirstAdapter.setSubHeaderEnabled(false);
                    mFirstAdapter.setAutoHideSubHeaderEnabled(false);
                    mSecondAdapter.enableCompanySearch(false);
                    if(isNotificationVisible())
                        mMyProfileAndContactsAdapter.enableNotification(false);
                    mMyProfileAndContactsAdapter
                    .setMyProfileEnabled(true);
                    mIsInSearch = false;
                    if (mActionBarSearch != null) {
                        mActionBarSearch
                        .setClearIconVisibility(View.GONE);
                    }
                }

                // Yellow-page search follows the same empty or non-empty rule, but only when the
                // feature and its adapter are available.
                if(FeatureUtil.isAABEnabled()
                        && YellowPageSearchAdapter.isYellowPageSearchAvailable(getActivity())&&mYPAdapter!=null) {

                    if (s.length() > 0) {
                        mYPAdapter.enableYellowPageSearch(true);
                    } else {
                        mYPAdapter.enableYellowPageSearch(false);
                    }
                }
            }
            super.afterTextChanged(s);
        }

        /**
         * Debounces filtering. Each keystroke cancels the pending filter job and schedules a new
         * one 50 ms later, so a quick run of keys filters only once, with the last text.
         */
        @Override
        public void goFilter(HtcListView listView, String filterText){
            mQueryHandler.cancelOperationOnWorkingHanlderAtTime(mFilterToken);
            mQueryHandler.startOperationOnWorkingHanlderAtTime(
                    new BrowseContactsAllFragment.FilterExecutor(PeopleFragment.this,filterText),
                    mFilterToken,SystemClock.uptimeMillis() + 50L);
        }

    }
    /**
     * -1 until setItemPerRaw sets a column count.
     */
    private int mItemPerRow = -1;
    private static BitmapFactory.Options mOptions;

    /**
     * Reacts to touches on the letter bar. It shows the touched letter in the overlay and selects
     * the matching list row.
     */
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            if( DEBUG )
                Log.d( TAG, "LetterListViewListener select string : "+s);
            if( overlay != null ) {
                overlay.setText( s );
            }

            boolean isFiltering = false;
            CharSequence subChar = null;
            if( mInputEditor != null ) {
                Editable editable = mInputEditor.getText();
                if( editable != null && editable.length() > 0 ) {
                    isFiltering = true;
                    subChar = editable.subSequence(0, 1);
                }
            }
            // While a filter is typed, the list only jumps to the top, and only when the filter's
            // first character, upper-cased, equals the touched letter. Example: filter "bo" and
            // touch "B" → top of the list.
            if( isFiltering ) {
                if( subChar.toString().toUpperCase().equals( (s) ) ) {
                    getListView().setSelection(0);
                }
            } else {
                if( s.isEmpty() || s.equals( "" ) ) {
                    return;
                }
                // Requires the sections to be a String[]. A section equal to the touched letter is
                // found by a linear search, and section 0 uses getPositionForSectionZero so the
                // jump lands below the favorites.
                String[] sectionList = (String[])mMyProfileAndContactsAdapter.getSections();
                if (sectionList != null) {
                    for (int i=0;i<sectionList.length;i++){
                        if (sectionList[i].equals(s)){
                            int realposition = 0;
                            if(i == 0){

                                realposition = ((PeopleMyProfileAndContactsListAdapter)mMyProfileAndContactsAdapter).getPositionForSectionZero();

                            } else {
                                realposition = mMyProfileAndContactsAdapter.getPositionForSection(i);
                            }
                            if( DEBUG )
                                Log.d( TAG, "LetterListViewListener position:"+realposition);
                            getListView().setSelection(realposition);
                            return;
                        }
                    }
                }
            }
        }

    }
    private MyLetterListView letterListView;
    private TextView overlay = null;
    /**
     * Fixed room for 54 letter runs. processCursor writes one slot per run, so a cursor with more
     * runs would index past the array.
     */
    private String[] mSectionDatas = new String[54];
    private String[] mSectionsForList = null;
    /**
     * The two maps link section index to its first cursor row and cursor row to its section index.
     * processCursor rebuilds them together.
     */
    private SparseIntArray mSectionPositionMap = new SparseIntArray();
    private SparseIntArray mPositionSectionMap = new SparseIntArray();
    private ArrayList<HtcFooterButton> mFooterButtons = new ArrayList<>(2);

    /**
     * Returns the upper-cased first non-blank character when it is an ASCII letter, otherwise "#".
     * Example: "  bob" → "B", "123" → "#", null or blank → "#".
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }
    /**
     * Rebuilds the section tables from the sort_key column. A new section starts whenever the
     * letter changes from the previous row. Example: keys "apple", "avery", "bob", "42" → sections
     * "AA" at row 0, "BB" at row 2, "##" at row 3; the row map becomes 0→0, 1→0, 2→1, 3→2.
     */
    private void processCursor(Cursor c) {
        if( c != null ) {
            for (int i = 0; i < mSectionDatas.length; i++) {
                if (mSectionDatas[i] == null) {
                    mSectionDatas[i] = new String();
                }
                mSectionDatas[i] = "";
            }
            mSectionPositionMap.clear();
            mPositionSectionMap.clear();
            String curtitle = "";
            int position = 0;
            int j = 0;
            if (c != null && c.moveToFirst()) {
                int sorKeyId = c
                        .getColumnIndex("sort_key");
                do {
                    position = c.getPosition();
                    String curLetter = getAlpha(c.getString(sorKeyId));
                    if (TextUtils.isEmpty(curtitle) || !TextUtils.equals(curLetter, curtitle)) {
                        // The label stores the letter twice, e.g. "AA". Only runs of equal letters
                        // merge, so a letter that returns later opens another section.
                        mSectionDatas[j] = curLetter + curLetter;
                        mSectionPositionMap.put(j, position);
                        curtitle = curLetter;
                        j++;
                    }
                    mPositionSectionMap.put(position, j - 1);
                } while (c.moveToNext());
            }
        }
    }

    /**
     * Opens the group-member search with group id 0, the current group name and its read-only
     * flag.
     */
    protected View.OnClickListener mSearchContactListener_fav = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent("com.htc.contacts.SEARCH_GROUP_MEMBER");
            intent.putExtra(EXTRA_GROUP_ID, 0);
            intent.putExtra(EXTRA_GROUP_NAME, mGroupName);
            intent.putExtra("group_is_read_only", mGroupIsReadOnly);
            startActivity(intent);
        }
    };

    protected View.OnClickListener mAddGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doAddMember();
        }
    };
    protected View.OnClickListener mEditGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doOpenGroup(mGroupId, mGroupName, mGroupIsReadOnly);
        }
    };
    protected View.OnClickListener mEditSmartGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchSmartGroup();
        }
    };
    static final int MENU_DELETE_GROUP = 2459;
    static final int MENU_ADD_GROUP_MEMBER = 2460;
    public static final int MENU_DELETE_GROUP_MEMBER = 2461;
    public static final int MENU_EDIT_GROUP = 2458;
    public static final int MENU_EDIT_SMART_GROUP = 2462;
    public static final int MENU_REARRANGE_MEMBERS = 2463;
    public static final int MENU_EDIT_GROUP_LED = 2464;
    private static final int MENU_SET_ENHANCE_SCREEN = 2465;

    protected String mFamilyGroupTitle;
    protected Drawable mFamilyGroupIcon;
    protected boolean mFamilyGroupEnable = false;
    protected Intent mFamilyGroupIntent;

    private PackageManager packageManager;

    /**
     * A status-bar tap scrolls the list to the top, but only while the activity is in the
     * foreground and the fragment is added.
     */
    private BroadcastReceiver mBroadcastReceiver_fav = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.htc.intent.action.STATUS_BAR_TAP_EVENT".equals(action)
                        && mIsForegroundActivity && isAdded()) {
                    if (DEBUG) {
                        Log.d(TAG, "Tapped status bar, go to position 0");
                    }
                    if (mList != null) {
                        mList.setSelection(0);
                    }
                }
            }
        }
    };

    /**
     * Lets the first onTabChangedResume use a cached member count without querying the name. Later
     * resumes query.
     */
    private boolean isFirstCreate = true;

    private int mItemCount = -1;
    HtcProgressDialog mRunningProgress;
    protected ActionBarItemView mActionBarItemViewForSearch;
    private boolean isVoLTEVideoCallingGroup = false;
    public void setAddButtonVisiablity(boolean setVisibility){
    }

    private static final int ADD_CLICK_CONTACT = 0;
    private static final int ADD_CLICK_NEW_CONTACT = 1;
    private static final int ADD_CLICK_NEW_CONTACT_PEOPLE = 2;

    private AddMemberAdapter mAddMemberAdapter;
    private OnAddedItemClickListener mOnAddedItemClickListener;

    /**
     * A change to the frequent-contacts settings only marks the members dirty. The list reloads at
     * the next onTabChangedResume.
     */
    private static class FrequencyConfigObserver extends FrequencyObserver<PeopleFragment> {
        public FrequencyConfigObserver(PeopleFragment f) {
            super(f);
        }

        @Override
        public void onFrequencyConfigChanged(PeopleFragment f) {
            f.mIsDirtyFav = true;
        }

    }

    private FrequencyConfigObserver mFrequencyConfigObserver;

    /**
     * Adds the letter bar and its overlay to the root view, which must be a ViewGroup that accepts
     * RelativeLayout parameters. It then registers the tab hook, fixes the group, creates the
     * query handler and registers the status-bar receiver. setGroupInfo runs before the handler
     * and initTitle because both read mGroupName.
     */
    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);
        View rootview = getView();
        if(rootview!=null&&getActivity()!=null){
            MyLetterListView letterListView = new MyLetterListView( getActivity() );
            letterListView.setOnTouchingLetterChangedListener( new LetterListViewListener() );
            letterListView.setBackgroundColor(0x40000000);
            // The letter bar is a fixed 90 pixels wide, aligned to the right edge and as tall as
            // the parent.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( 90 ,
                    ViewGroup.LayoutParams.MATCH_PARENT );
            lp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
            ((ViewGroup)rootview).addView( letterListView, lp );

            overlay = new TextView( getActivity() );
            overlay.setTextSize(90);
            overlay.setTextColor( Color.GRAY );
            RelativeLayout.LayoutParams textlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
            textlp.addRule( RelativeLayout.CENTER_IN_PARENT );
            ((ViewGroup)rootview).addView(overlay , textlp);
        }

        // A previous tab hook is unregistered from the parent first, so a re-created view does not
        // leave two hooks that both receive tab changes.
        if (this.mTabEventImplement != null) {
            if(this.getParentFragment() != null && this.getParentFragment() instanceof BrowseLayerCarouselFragment){
                ((BrowseLayerCarouselFragment)getParentFragment()).unRegistChangetabEvent(mTabEventImplement);
            }
            this.mTabEventImplement = null;
        }

        this.mTabEventImplement = new PeopleTabEventImplement(this);
        if(this.getParentFragment() != null && this.getParentFragment() instanceof BrowseLayerCarouselFragment){
            ((BrowseLayerCarouselFragment)getParentFragment()).registChangetabEvent(mTabEventImplement);
        }
        setGroupInfo();
        mEmptyTextView = (TextView) getView().findViewById(R.id.emptyText);
        mQueryHandler_fav = new QueryHandler(this);

        initTitle(mGroupName,0);

        readParentCache();

        if( mStatusIconCache == null )
            mStatusIconCache = new HashMap<String, Drawable>();

        if (DEBUG)
        {
            Log.d(TAG, "[ATS][com.htc.contacts][group_contact][launch]");
        }

        // The family row is offered only for a group named "Family", and only when some activity
        // handles the family intent.
        if("Family".equals(mGroupName))
            mFamilyGroupEnable = getFamilyGroupIntent();

        IntentFilter gototopintentFilter = new IntentFilter();
        gototopintentFilter.addAction("com.htc.intent.action.STATUS_BAR_TAP_EVENT");
        // The broadcast permission limits delivery to senders that hold it. The registration is
        // undone in onDestroyView.
        mAppContext.registerReceiver(mBroadcastReceiver_fav, gototopintentFilter,
                "com.htc.permission.APP_PLATFORM", null);
        FloatingActionButton fABsearch = (FloatingActionButton) rootview.findViewById(R.id.fab);
        if(fABsearch != null){
            fABsearch.setVisibility(View.GONE);
        }
    }

    /**
     * Only when the action bar hides itself does this hide it and fetch the carousel's search
     * bars.
     */
    @Override
    protected void setTitleBar(boolean hasOnNewIntent) {
        if(isActionBarHideIfSupport()){
            enableActionBar(false);
            initActionbBar(hasOnNewIntent);

        }
    }
    /**
     * Takes the action bar and search field from the parent carousel. It clears the custom
     * container and marks the all-people tab current. The bar is shown again when a filter is
     * still typed, unless a new intent started the screen, which keeps it hidden.
     */
    @Override
    protected void initActionbBar(boolean hasOnNewIntent){
        if(getParentFragment() != null && getParentFragment() instanceof BrowseLayerCarouselFragment){
            if (isActionBarHideIfSupport()) {
                this.mActionBar = ((BrowseLayerCarouselFragment)getParentFragment()).getSearchOnlyActionBar();
            }else{
                this.mActionBar = ((BrowseLayerCarouselFragment)getParentFragment()).getActionBar();
            }
            this.mActionBarSearch = ((BrowseLayerCarouselFragment)getParentFragment()).getActionBarSearchAllPeople();

            setActionBarSearch();
            if(mActionBar != null){
                mActionBar.getCustomContainer().removeAllViews();
            }
            mCurrentTab = "PEOPLE_CHINA_SENSE_ALL_PEOPLE";
            if(isActionBarHideIfSupport()){
                if(!TextUtils.isEmpty(getFilterText()) && mActionBar!=null&&!hasOnNewIntent){
                    enableActionBar(true);
                } else if(hasOnNewIntent){
                    enableActionBar(false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When marked dirty, queries the name and the member list again. The first pass can use a
     * cached count instead of the name query. The group name also decides the smart-group and
     * video-calling flags that the options menu reads.
     */
    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();
        if (DEBUG)
            Log.v(TAG , "ontabchangedresume: mIsDirtyFav = " + this.mIsDirtyFav);
        if (this.mIsDirtyFav) {
            String title = this.getParentCacheTitle();
            if (!TextUtils.isEmpty(title)) {
                this.mGroupName = title;
            }
            int cachecount = this.getParentCacheCount();
            if (cachecount >= 0 && isFirstCreate) {
                this.initTitle(this.mGroupName,cachecount);
            }else {
                startQueryName();
                if (cachecount >=0) {
                    this.initTitle(this.mGroupName,cachecount);
                }
            }
            // The "Frequent Contacts" group is treated as a smart group. It is never syncable, and
            // its members are queried with the projection that includes "times".
            if (this.mGroupName != null && this.mGroupName.equals("Frequent Contacts")) {
                this.mIsSmartGroup = true;
                this.mIsSyncable = false;
            }else {
                this.mIsSmartGroup = false;
            }
            // The video-calling group is made read-only and non-syncable, which hides its edit,
            // delete and rearrange items.
            if(FeatureUtil.isVoLTE_VT_enable() && mGroupName!=null && mGroupName.equals(Constants.VOLTE_VIDEO_CALL_CONTACTS_GROUP))
            {
                isVoLTEVideoCallingGroup = true;
                mIsSyncable = false;
                mGroupIsReadOnly = 1;
            }
            startQuery_fav();
            isFirstCreate = false;

        } else {
            initTitle(this.mGroupName,getParentCacheCount());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Leaving the tab resets the shared photo manager: default images while flinging and no
     * fade-in.
     */
    @Override
    public void onTabChangedPause(){
        super.onTabChangedPause();
        ContactPhotoManagerUtil.setShowDefaultWhenFling(true);
        ContactPhotoManagerUtil.setFadeInAnimation(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Dismisses any progress dialog when the screen stops, so it does not reappear over another
     * screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Prohibit random dialog
        if (mRunningProgress != null && mRunningProgress.isShowing()) {
            mRunningProgress.dismiss();
            mRunningProgress = null;
        }
    }


    /**
     * Releases the group photo, the favorites cursor, the cached drawables' callbacks and the
     * status-bar receiver registered in onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGroupPhotoBitmap != null) {
            mGroupPhotoBitmap.recycle();
            mGroupPhotoBitmap = null;
        }

        // The adapter drops the favorites cursor before it is closed, so no bind can read a closed
        // cursor.
        if (mMyProfileAndContactsAdapter != null) {
        	((PeopleMyProfileAndContactsListAdapter)mMyProfileAndContactsAdapter).setFavouriteCursor(null);
            closeCursorInBackground(mCursorFav);
            mCursorFav = null;
        }

        clearCallbackOfCacheDrawable();
        mAppContext.unregisterReceiver(
                mBroadcastReceiver_fav);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.specific_generic_listview_empty_layout;
    }

    @Override
    protected void startQuery(){
        super.startQuery();
    }

    @Override
    protected String getContactSelection(){
        return super.getContactSelection();
    }

    @Override
    protected void doOnResumeWithourRequery(){
        super.doOnResumeWithourRequery();
    }

    /**
     * The index indicator is on and fast scrolling is off; the letter bar added in
     * onActivityCreated serves section jumps.
     */
    @Override
    protected boolean isIndicatorEnabled()
    {
        return true;
    }

    @Override
    protected boolean isFastScrollerEnabled()
    {
        return false;
    }

    /**
     * Builds the context menu from the row's marker or cursor. The profile row gets the header
     * menu with the profile lookup URI, fixed rows and titles get none, favorites get the
     * people-list menu, and contacts defer to the superclass. mContextMenuBundle records which
     * handler onContextItemSelected should use.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfo", e);
            return;
        }

        int itemPos = info.position;
        Object obj = getListAdapter().getItem(itemPos);
        int favnum = 0;
        if (mCursorFav != null) {
            favnum = mCursorFav.getCount();
        }
        if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
            favnum = favnum + 1;
        }
        boolean isFavTitleShow = favnum > 0 ? true : false;
        boolean isPeopleTitleShow = false;
        if( mMyProfileAndContactsAdapter.getCursor() !=null&&mMyProfileAndContactsAdapter.getCursor().getCount() > 0 ){
            isPeopleTitleShow = true;
        }


        // Only a GroupListAdapter is handled. Rows served by another sub-adapter go to the
        // superclass, and the rest reuse the adapter's offset and profile state for the same
        // arithmetic.
        if( GroupListAdapter.class.isInstance(getListAdapter())){
            BaseAdapter contextAdapter =((GroupListAdapter) getListAdapter()).getAdapterForPosition(info.position) ;
            if( !PeopleMyProfileAndContactsListAdapter.class.isInstance(contextAdapter) ){
                super.onCreateContextMenu(menu, view, menuInfo);
            }else {

                int notipos=0;
                notipos = ((PeopleMyProfileAndContactsListAdapter)contextAdapter).getNotificationOffset();
                boolean isMyProEnabled = ((PeopleMyProfileAndContactsListAdapter)contextAdapter).IsMyProfileEnabled();

                int favtitlepos = 0;
                int peopletitlepos = 0;
                if (true == isMyProEnabled) {
                    if (isFavTitleShow) {
                        favtitlepos = notipos + 2;
                    } else {
                        favtitlepos = notipos + 1;
                    }
                    peopletitlepos = favtitlepos + 1 + favnum;

                } else {
                    if (isFavTitleShow) {
                        favtitlepos = notipos + 0;
                    } else {
                        favtitlepos = notipos -1;
                    }
                    peopletitlepos = favtitlepos + 1 + favnum;
                }

                if ((obj instanceof String) && obj.equals("MyProfile")) {
                    PeopleListContextMenu.setupContextMenuForHeader(menu);
                    mContextMenuBundle = new Bundle();
                    if (mFirstAdapter instanceof PeopleMyProfileAndContactsListAdapter) {
                        Uri profileLookupUri = ((PeopleMyProfileAndContactsListAdapter)mFirstAdapter)
                                .getProfileLookupUri();
                        if (profileLookupUri != null) {
                            mContextMenuBundle.putString("LookUpUri",
                                    profileLookupUri.toString());
                        } else {
                            Log.w(TAG, "onCreateContextMenu profileLookupUri NULL!");
                        }
                    }
                } else if (((obj instanceof String) && obj.equals("Group"))
                        || ((obj instanceof String) && obj.equals("FavTitle"))
                        || ((obj instanceof String) && obj.equals("PeopleTitle"))) {

                } else if (isFavTitleShow && itemPos> favtitlepos &&itemPos < peopletitlepos) {
                    AdapterView.AdapterContextMenuInfo targetInfo;
                    try {
                        targetInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    } catch (ClassCastException e) {
                        Log.e(TAG, "bad menuInfo", e);
                        return;
                    }
                    int targetPos = targetInfo.position;
                    Object targetObj = getListAdapter().getItem(targetPos);
                    // The family row is skipped, since it has no contact behind it.
                    if(!mFamilyGroupEnable || mFamilyGroupEnable&&mCursorFav!=null&&targetPos - favtitlepos - 1 != mCursorFav.getCount()){
                        if( targetObj instanceof Cursor){
                            mContextMenuBundle = PeopleListContextMenu.createContextMenu(menu, view, menuInfo, (Cursor)obj, getActivity(),getId());
                        }
                    }
                } else if(isPeopleTitleShow&&itemPos > peopletitlepos){
                    // A null bundle sends the later item selection to the superclass.
                    mContextMenuBundle = null;
                    super.onCreateContextMenu(menu, view, menuInfo);
                }
            }
        }
    }

    /**
     * Ignored unless resumed. With a bundle the people-list menu handles the item, and an
     * unhandled rearrange item opens the rearrange screen; without a bundle the superclass
     * decides.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (!isResumed()) return false;

        boolean result = false;
        if (mContextMenuBundle != null) {
            result = PeopleListContextMenu.selectContextMenu( item, getActivity(), mContextMenuBundle );
            if(!result){
                if( item.getItemId() == CONTEXT_MENU_REARRANGE ){
                    launchRearrangeMembers();
                    result = true;
                }
            }
        } else if (!result) {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    private static final int COMMON_MENU_BASE_FAV = 2457;
    private static final int MENU_ACCOUNT_PICKER = 2484;

    /**
     * The account-picker item appears only when the action bar hides itself. The edit item's label
     * depends on whether the parent is a group carousel or the favorites view.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	if(isActionBarHideIfSupport())
            menu.add(0, MENU_ACCOUNT_PICKER, 0,R.string.htccontacts_menu_account_picker);
        menu.add(0, MENU_DELETE_GROUP_MEMBER, 0, R.string.htc_MenuDeleteMember);
        if(getParentFragment() instanceof GroupLayerCarouselFragment){
            menu.add(0, MENU_EDIT_GROUP, 0, R.string.GroupMenuEditGroup);
        }else{
            menu.add(0, MENU_EDIT_GROUP, 0, R.string.FavoriteMenuEditFavorite);
        }
        menu.add(0, MENU_DELETE_GROUP, 0, R.string.GroupMenuDeleteGroup);
        menu.add(0, MENU_EDIT_SMART_GROUP, 0, R.string.GroupMenuEditSmartGroup);
        if (FeatureUtil.isCustomizedLEDProject()) {
            menu.add(0, MENU_EDIT_GROUP_LED, 0, R.string.notification_flash);
        }
        if (FeatureUtil.isCMCCRCS()) {
            menu.add(0, MENU_SET_ENHANCE_SCREEN, 0, R.string.set_enhance_screen);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows or hides items from the group's state. Delete group needs no system id, a non-default
     * name and a syncable group. Edit and add need a syncable group. Smart-group editing shows
     * only for the smart group.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(MENU_DELETE_GROUP);
        MenuItem item2 = menu.findItem(MENU_DELETE_GROUP_MEMBER);
        MenuItem editItem= menu.findItem(MENU_EDIT_GROUP);
        MenuItem addItem= menu.findItem(MENU_ADD_GROUP_MEMBER);
        MenuItem editsmartItem = menu.findItem(MENU_EDIT_SMART_GROUP);
        MenuItem arrangeItem = menu.findItem(MENU_REARRANGE_MEMBERS);
        if (item != null) {
            item.setVisible(mGroupSystemId == null && !isHTCSystemGroup() && mIsSyncable);

        }
        if (item2 != null) {
            item2.setVisible(getParentCacheCount() > 0 && (mIsSyncable || mIsSmartGroup));

        }
        if (null != editItem) {
            editItem.setVisible( mIsSyncable);
        }
        if (null != addItem) {
            addItem.setVisible( mIsSyncable);
            // The AAB_ICE_GROUP_NAME group holds at most five members. Once the list has five,
            // adding is disabled (doAddMemberFromPicker passes the same limit).
            if (FeatureUtil.isSupportICEContacts() && Constants.AAB_ICE_GROUP_NAME.equals(mGroupName)
                    && mCursorFav != null) {
                if (mCursorFav.getCount() >= 5) {
                    addItem.setEnabled(false);
                }
            }
        }
        if (null != editsmartItem) {
            editsmartItem.setVisible(mIsSmartGroup);
        }
        if (null != arrangeItem) {
            arrangeItem.setVisible( !mIsSmartGroup && !isVoLTEVideoCallingGroup);
        }
        // Member deletion is hidden for every group other than the smart group, whatever the
        // earlier rule set.
        if (!mIsSmartGroup) {
            if (null != item2) {
                item2.setVisible(false);

            }
        }
        if (FeatureUtil.isCustomizedLEDProject()) {
            MenuItem editGroupLEDItem = menu.findItem(MENU_EDIT_GROUP_LED);
            if (null != editGroupLEDItem) {
                editGroupLEDItem.setVisible(!mIsSmartGroup);
            }
        }

        if(FeatureUtil.isCMCCRCS()){
            MenuItem menuItem = menu.findItem(MENU_SET_ENHANCE_SCREEN);
            if(null != menuItem){
                menuItem.setVisible(true);
            }
        }
        // Menu items are moved to the footer after the superclass has prepared them.
        super.onPrepareOptionsMenu(menu);
        setMoreButtonsToFooter();
    }

    /**
     * Changes visibility, not the enabled state, despite the name. A null menu or a missing item
     * is ignored.
     */
    private void setMenuItemEnable(Menu menu, int id, boolean enable) {
        if (menu != null) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(enable);
            }
        }
    }

    /**
     * A null title leaves the item unchanged.
     */
    private void renameMenuItemEnable(Menu menu, int id, CharSequence title) {
        if (menu != null) {
            MenuItem item = menu.findItem(id);
            if (item != null && title != null) {
                item.setTitle(title);
            }
        }
    }

    /**
     * Handles the options menu. Each handled item logs an analytics line and returns true; others
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case MENU_DELETE_GROUP_MEMBER:
        	Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Remove group member");
            doRemoveMember();
            break;

        case MENU_ADD_GROUP_MEMBER:
        	Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Add group member");
            doAddMember();
            break;

        case MENU_EDIT_GROUP:
        	Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Edit group");
            doOpenGroup(mGroupId, mGroupName, mGroupIsReadOnly);
            break;

        case MENU_DELETE_GROUP:
        	Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Delete group");
            doDeleteGroup(mGroupId, mGroupName);
            break;

        case MENU_EDIT_SMART_GROUP:
        	Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Edit smart group");
            launchSmartGroup();
            break;

        case MENU_REARRANGE_MEMBERS:
        	Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Rearrange members");
            launchRearrangeMembers();
            break;

        case MENU_EDIT_GROUP_LED:
            Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Edit group LED");
            // A known group id queries its LED setting directly. The favorites view has id 0 from
            // setGroupInfo, so its id is looked up first; that lookup is skipped inside a group
            // carousel.
            if (mGroupId > 0) {
                if (DEBUG)
                    Log.v(TAG, "LED: queryPickedGroupLEDLight");
                queryPickedGroupLEDLight(mGroupId);
            } else {
                if (getParentFragment() != null
                        && !(getParentFragment() instanceof GroupLayerCarouselFragment)) {

                    if (DEBUG)
                        Log.v(TAG, "LED: queryFavoriteGroupId");
                    queryFavoriteGroupId();
                }
            }
            break;

        case MENU_SET_ENHANCE_SCREEN:
            if(FeatureUtil.isCMCCRCS()){
                launchEnhanceScreen();
            }
            break;
    	case MENU_ACCOUNT_PICKER:
            startAccountFilterList();
        	break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    /**
     * Opens whatever the clicked row stands for, based on the marker or cursor from getItem.
     * Negative positions and a null list are ignored. Launch failures of any kind are caught and
     * logged, so a missing activity does not crash the list.
     */
    @Override
    public void onListItemClick(HtcListView l, View v, int position, long id) {
        Log.d(TAG, "onListItemClick: position=" + position);
        if(position < 0)
            return;

        if( null == l )
            return;
        ListAdapter listAdapter = l.getAdapter();
        if(listAdapter == null)
        {
            if( DEBUG )
              Log.d(TAG, "onListItemClick - adapter null");
        }
        else
        {
            Object item = listAdapter.getItem(position);
            if( DEBUG )
              Log.d(TAG, "onListItemClick - adapter: " + listAdapter + ", item(position:" + position +"): " + item);
            // The letter indicator is paused before any activity starts.
            pauseIndicator();
            try
            {
                // The yellow-page row starts the yellow-pages activity by its explicit component,
                // passing the current filter as "query".
                if (item != null && "SEARCH_YELLOW_PAGE".equals(item.toString()))
                {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setComponent(new ComponentName("com.htc.yellowpages", "com.htc.yellowpages.YellowPagesActivity"));
                    intent.putExtra("query", mFilterString);
                    startActivity(intent);
                }
                else if (item != null && "Group".equals(item.toString()))
                {
                    Intent group_intent = getMyGroupIntent();
                    startActivity(group_intent);
                    if( DEBUG )
                        Log.d(TAG, "onListItemClick - launch my group");
                }
                else if (item != null && "MyProfile".equals(item.toString()))
                {
                    Intent uri_intent = ContactsUtils.getMyContactCardIntent();
                    startActivity(uri_intent);
                    if( DEBUG )
                        Log.d(TAG, "onListItemClick - launch my profile");
                }
                else if(item != null && "Notification".equals(item.toString()))
                {
                    Intent intent = new Intent("com.htc.contacts.VIEW_NOTIFICATIONS");
                    intent.putExtra("HTC_TAB", "NOTIFICATION");
                    startActivity(intent);
                }else {
                    int favnum = 0;
                    if (mCursorFav != null) {
                        favnum = mCursorFav.getCount();
                    }
                    if (mFamilyGroupEnable&&"Family".equals(mGroupName)) {
                        favnum = favnum + 1;
                    }
                    int notipos=0;
                    notipos = ((PeopleMyProfileAndContactsListAdapter)mMyProfileAndContactsAdapter).getNotificationOffset();
                    boolean isMyProEnabled = ((PeopleMyProfileAndContactsListAdapter)mMyProfileAndContactsAdapter).IsMyProfileEnabled();
                    boolean isFavTitleShow = favnum > 0 ? true : false;
                    int favtitlepos = 0;
                    int peopletitlepos = 0;
                    if (true == isMyProEnabled) {
                        if (isFavTitleShow) {
                            favtitlepos = notipos + 2;
                        } else {
                            favtitlepos = notipos + 1;
                        }
                        peopletitlepos = favtitlepos + 1 + favnum;

                    } else {
                        if (isFavTitleShow) {
                            favtitlepos = notipos + 0;
                        } else {
                            favtitlepos = notipos -1;
                        }
                        peopletitlepos = favtitlepos + 1 + favnum;
                    }
                    // A favorite row opens the contact detail with its account type. The family
                    // row, found at the position right after the last favorite, starts the family
                    // intent instead.
                    if(item instanceof Cursor&&isFavTitleShow&&position > favtitlepos && position < peopletitlepos){
                        if (!mFamilyGroupEnable || mFamilyGroupEnable&&mCursorFav!=null&&position - 1 - favtitlepos != mCursorFav.getCount())
                        {
                            Cursor favCursor = (Cursor) item;
                            Intent intent = ContactsUtils.getOpenContactDetailIntent(((PeopleMyProfileAndContactsListAdapter)mMyProfileAndContactsAdapter).getContactUriFav(favCursor));
                            intent.putExtra("mBackAllPeople", false);
                            if (favCursor != null) {
                                String accountType = favCursor.getString(((PeopleMyProfileAndContactsListAdapter)mMyProfileAndContactsAdapter).mIdxAccountType_fav);
                                intent.putExtra("ExtAccountType", accountType);
                            }
                            startActivity(intent);
                        } else
                            if (mFamilyGroupEnable) {
                                startActivity(mFamilyGroupIntent);
                            }
                    }else {
                        // Contact rows are resolved through the group adapter's sub-adapter. The
                        // item is fetched again because getItem moves the shared cursor.
                        if( listAdapter instanceof GroupListAdapter ){
                            BaseAdapter baseAdapter = ((GroupListAdapter) listAdapter).getAdapterForPosition(position);
                            if(baseAdapter!=null){
                                item =l.getAdapter().getItem(position);
                                if( baseAdapter instanceof ContactsListFragment.ContactsItemListAdapter &&
                                        item instanceof Cursor){

                                    ContactsListFragment.ContactsItemListAdapter contactAdapter = (ContactsListFragment.ContactsItemListAdapter)baseAdapter;
                                    Cursor c=(Cursor)item;
                                    if((c!=null)&&(c.getCount()>0)&&(c.getPosition()>=0)){
                                        // Contact rows open one of four targets: the user's own
                                        // card, a SIM contact with its account type as a query
                                        // parameter, a yellow-page item, or a normal detail screen
                                        // with its account type.
                                        if( contactAdapter.isMyContactItem( c ) ) {
                                            startActivity(ContactsUtils.getMyContactCardIntent());
                                        }else {
                                            if( contactAdapter.isSimContactItem( c ) ) {
                                                Uri uri = contactAdapter.getContactUri( c );
                                                if(uri != null) {
                                                    String accountType = contactAdapter.obtainContactItemAccount( c );
                                                    if( !TextUtils.isEmpty( accountType ) ) {
                                                        uri = uri.buildUpon().appendQueryParameter( "account_type", accountType ).build();
                                                    }
                                                    Intent intent = ContactsUtils.getOpenContactDetailIntent(uri);
                                                    startActivity(intent );
                                                    if (DEBUG)
                                                    {
                                                        Log.d(TAG, "[ATS][com.htc.contacts][press_contact][launch]");
                                                    }
                                                }
                                            }else {
                                                if( contactAdapter.isYellowPagesItem( c ) ){
                                                    // A yellow-page entry needs its raw contact id. It
                                                    // is looked up synchronously, using the first raw
                                                    // contact row, and falls back to the contact id when
                                                    // none is found.
                                                    int contact_id = c.getInt( contactAdapter.mIdxID );
                                                    // look up the raw contact id of this contact
                                                    String[] rawContactsProjection = new String[] { "_id", "contact_id" };
                                                    String selection = "contact_id = '" + contact_id + "'";
                                                    Cursor rawCursor = getActivity().getContentResolver().query( ContactsContract.RawContacts.CONTENT_URI, rawContactsProjection, selection, null, null );
                                                    int raw_contact_id = contact_id;
                                                    if( rawCursor != null ){
                                                        if( rawCursor.moveToNext() ) {
                                                            raw_contact_id = rawCursor.getInt( 0 );
                                                        }
                                                        rawCursor.close();
                                                    }
                                                    Intent intent = new Intent( "com.htc.yellowpages.OPEN_ITEM" );
                                                    intent.putExtra( "contact_id", raw_contact_id );
                                                    startActivity( intent );
                                                } else {
                                                    Intent intent = ContactsUtils.getOpenContactDetailIntent(contactAdapter.getContactUri( c ));
                                                    if (c != null) {
                                                        String accountType = c.getString(c.getColumnIndex("ext_account_Type"));
                                                        intent.putExtra("ExtAccountType", accountType);
                                                    }
                                                    startActivity(intent);
                                                    if (DEBUG)
                                                    {
                                                        Log.d(TAG, "[ATS][com.htc.contacts][press_contact][launch]");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Handled contact clicks return here, so the superclass click
                                    // handling runs only for rows this code does not handle.
                                    return;
                                }
                            }
                        }
                        // normal processing
                        super.onListItemClick(l, v, position, id);
                    }
                }
            }
            catch (ActivityNotFoundException anfe)
            {
            	Log.w(TAG, "onListItemClick", anfe);
            }
            catch (Exception e)
            {
            	Log.w(TAG, "onListItemClick", e);
            }
        }
    }

    /**
     * Puts the action bar back to its generic state. Nothing happens while a voice launch is in
     * progress. With a self-hiding bar it hides the activity bar and clears the search text when
     * asked; the keyboard is closed in both cases.
     */
    @Override
    protected void switchActionBarContainerToGeneric(
            boolean shouldClearText) {
        if (mIsInVoiceActivityLaunch) {
            return;
        } else {
            if (mActionBar != null) {
                mActionBar.getSearchContainer();
                if (isActionBarHideIfSupport()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        ActionBar actionBar = activity
                                .getActionBar();
                        if (actionBar != null) {
                            actionBar.hide();
                        }
                        if (this.mActionBarSearch != null) {
                            EditText editText = this.mActionBarSearch.getAutoCompleteTextView();
                            if (editText != null && shouldClearText) {
                                editText.setText("");
                                editText.clearFocus();
                            }
                        }
                    }
                }
            }
            if( this.mActionBarSearch != null ){
                EditText editText = this.mActionBarSearch.getAutoCompleteTextView();
                if( mIMEUtils != null && mActionBarSearch != null && editText != null )
                    mIMEUtils.closeIME( editText );
            }
        }
    }

    /**
     * Back closes an open self-hiding search bar: it clears the text, drops focus and hides the
     * bar, and the key is consumed. Otherwise it returns false and back is handled normally.
     */
    @Override
    public boolean onKeyPressBack() {
        if (mActionBar != null && mIsForegroundActivity) {
            if(isActionBarHideIfSupport()&&this.isActionBarShow()){
                if (mActionBarSearch != null) {
                    final EditText editText = mActionBarSearch.getAutoCompleteTextView();
                    if(editText != null){
                        mIsIMESearchEnabled = false;
                        editText.setText("");
                        editText.clearFocus();
                    }
                }

                enableActionBar( false );
                return true;
            }
        }
        return false;
    }


    /**
     * The adapter is always this subclass, and code elsewhere casts mMyProfileAndContactsAdapter
     * to it.
     */
    @Override
    protected ContactsListFragment.ContactsItemListAdapter obtainAdapter(Cursor cursor) {
        mMyProfileAndContactsAdapter = new PeopleMyProfileAndContactsListAdapter(this, cursor,true);
        return mMyProfileAndContactsAdapter;
    }

    @Override
    public void setContactsItemListAdapterCursor(Cursor cursor) {
       mFirstAdapter.changeCursor(cursor);
    }

    /**
     * Filtering also narrows the favorites: the filter is appended to the member-list query URI. A
     * null filter becomes empty, which queries all members.
     */
    @Override
    protected Cursor doFilter(String filter) {
        String filtertext = filter==null?"":filter.toString();
        startQuery_fav(filtertext);
        if(DEBUG){
            Log.i(TAG, "peoplefragment doFilter");
        }
        return super.doFilter(filter);
    }



    @Override
    protected TextWatcher obtainTextWatcher() {
        return new PeopleContactsAllFilterTextWacther();
    }


    /**
     * RESULT_ADD_MEMBER_NEW shows the warning whatever the result code. For other requests only
     * RESULT_OK is handled; each branch marks the list dirty or starts a member update.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_ADD_MEMBER_NEW == requestCode) {
            showAABWarningDialog();
        }
        else if (resultCode == Activity.RESULT_OK) {
            ArrayList<Long> addedList = new ArrayList<Long>();
            ArrayList<Long> removedList = new ArrayList<Long>();

            if (REQUEST_EDIT_GROUP == requestCode) {
                if (data != null) {
                    String name = data.getStringExtra("title");
                    if (name != null && !name.equals(mGroupName)) {
                        // A renamed group takes the new name and is marked dirty, so the next
                        // resume queries under that name.
                        mIsDirtyFav = true;
                        mGroupName=name;
                    }
                }

            }// Add group members
            else if (RESULT_ADD_MEMBER_PICKED == requestCode) {
                ArrayList<Integer> result = data.getIntegerArrayListExtra("SELECTED_ID");
                // The group id is taken from the hosting activity's intent, and is 0 when absent.
                mGroupId = getIntent().getLongExtra("GROUP_ID", 0);
                if (result != null) {
                    mIsDirtyFav = true;
                    for (Integer id : result) {
                        addedList.add(Long.valueOf(id));
                    }
                    UpdateFavoriteTask task = null;
                    // No update task runs for the smart group, whose members cannot be added this
                    // way.
                    if (!mIsSmartGroup) {
                        task = new UpdateFavoriteTask(this);
                    }
                    if (task != null) {
                        GroupDataPack pack = new GroupDataPack();
                        pack.addedList = addedList;
                        pack.removeList = removedList;
                        pack.targetName = mGroupName;
                        pack.addedtitleList = data.getStringArrayListExtra("SELECTED_GROUP_TITLE");
                        task.execute(pack);

                    }
                    if (DEBUG)
                    {
                        Log.d(TAG, "[ATS][com.htc.contacts][add_contact][complete]");
                    }
                }

                // Runs after every successful add-picker return, even when no ids came back.
                showAABWarningDialog();
            }
            // Remove group members
            else if (RESULT_REMOVE_MEMBER_PICKED == requestCode) {
                ArrayList<Integer> result = data.getIntegerArrayListExtra("SELECTED_ID");
                mGroupId = getIntent().getLongExtra("GROUP_ID", 0);
                if (result != null) {
                    mIsDirtyFav = true;
                    for (Integer id : result) {
                        removedList.add(Long.valueOf(id));
                    }
                    UpdateFavoriteTask task = new UpdateFavoriteTask(this);
                    GroupDataPack pack = new GroupDataPack();
                    pack.addedList = addedList;
                    pack.removeList = removedList;
                    pack.targetName = mGroupName;
                    task.execute(pack);
                    if (DEBUG)
                    {
                        Log.d(TAG, "[ATS][com.htc.contacts][remove_added_contact][complete]");
                    }
                }

            }else if(RESULT_EDIT_SMART_GROUP == requestCode) {
                startQueryName();

            }else if( RESULT_REANRRAGE == requestCode) {
                handleReanrrage();
            }else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public ContactsListFragment.ContactsItemListAdapter getFirstAdapter() {
        return mFirstAdapter;
    }

    /**
     * The dialog's adapter and listener are built once and reused. The dialog is passed to
     * manageDialog so the fragment can track it.
     */
    protected void doAddMember() {
        if(mOnAddedItemClickListener == null)
            mOnAddedItemClickListener = new OnAddedItemClickListener(this);
        if(mAddMemberAdapter == null)
            mAddMemberAdapter = new AddMemberAdapter(this);

        Activity activity = getActivity();
        if (activity != null) {
            HtcAlertDialog.Builder builder = createAddMemberDialog(activity);
            if (builder != null) {
                Dialog d = builder.show();
                if (null != d) {
                    manageDialog(d);
                }
            }
        }
    }

    /**
     * Starts the contact picker with the current members excluded. It does nothing until the
     * favorites cursor exists. The cursor's position is restored after the scan because the
     * adapter shares this cursor.
     */
    protected void doAddMemberFromPicker() {

            Intent intent = new Intent("com.htc.contacts.ACTION_PICK_CONTACT_ADD_MEMBER_WITH_GROUPS");
            intent.putExtra("group_name", mGroupName!=null ? mGroupName : "");
            ArrayList<Integer> idExcList = new ArrayList<Integer>();
            if (mCursorFav != null) {
                int cursorIndex = mCursorFav.getPosition();
                int idIdx = mCursorFav.getColumnIndex("_id");

                if(mCursorFav.moveToFirst()){
                    do{
                        idExcList.add((int) mCursorFav.getLong(idIdx));
                    }while (mCursorFav.moveToNext());
                }

                mCursorFav.moveToPosition(cursorIndex);
                intent.putIntegerArrayListExtra("EXCLUDE_ID", idExcList);
                if (FeatureUtil.isSupportICEContacts() &&
                        Constants.AAB_ICE_GROUP_NAME.equals(mGroupName)) {
                    // The picker may select only the remaining slots of the five-member group.
                    // Example: 3 members → at most 2 more.
                    intent.putExtra("max_selected_contacts_count", 5 - idExcList.size());
                }
                startActivityForResult(intent, RESULT_ADD_MEMBER_PICKED);
            }
    }

    /**
     * The picker returns the chosen ids to onActivityResult with RESULT_REMOVE_MEMBER_PICKED.
     */
    protected void doRemoveMember() {
            Intent intent = new Intent("com.htc.contacts.ACTION_REMOVE_GROUP_MEMBER_CANDIDATE");
            intent.putExtra("group_name", mGroupName!=null ? mGroupName : "");
            intent.putExtra("DELETE_CONTACT", true);
            startActivityForResult(intent,RESULT_REMOVE_MEMBER_PICKED);
    }

    /**
     * Opens the group editor for an existing group. A rename returns through REQUEST_EDIT_GROUP.
     */
    private void doOpenGroup(long groupId, String groupName, int groupIsReadOnly) {
        Intent intent = new Intent().setClassName(
                mAppContext, GroupEditActivity.class.getName());
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_GROUP_NAME, groupName);
        intent.putExtra("group_is_read_only", groupIsReadOnly);
        startActivityForResult(intent, REQUEST_EDIT_GROUP);
    }
    /**
     * Opens the group editor in insert mode for a new group.
     */
    protected void doOpenGroup() {
        Intent intent = new Intent().setClassName(
                mAppContext, GroupEditActivity.class.getName());
        intent.setAction(Intent.ACTION_INSERT);
        startActivityForResult(intent, REQUEST_EDIT_GROUP);
    }

    /**
     * Asks for confirmation first; only the positive button deletes.
     */
    protected void doDeleteGroup(long groupId, final String groupName) {
        new HtcAlertDialog.Builder(
                getActivity())
        .setTitle(R.string.GroupRemoveDialogTitle)
        .setMessage(R.string.GroupRemoveDialogText)
        .setPositiveButton(R.string.va_yes,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(
                    DialogInterface dialog, int whichButton) {
                removeGroups(groupName);
            }
        })
        .setNegativeButton(R.string.va_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * Cancels any pending name query first, so only the latest result updates the title. Nothing
     * is queried while the name is empty.
     */
    private void startQueryName() {
        if (!TextUtils.isEmpty(mGroupName)) {
            mQueryHandler_fav.cancelOperation(QUERY_TOKEN_NAME);
            Uri uri = HtcContactsContract.Groups.CONTENT_NAME_SUMMARY_URI;
            uri = uri.buildUpon().appendPath(mGroupName).build();
            mQueryHandler_fav.startQuery(QUERY_TOKEN_NAME, null, uri, null, null,
                    null, null);
        }
    }


    /**
     * Columns for ordinary group members. ext_account_name is included only when SIM extra dial
     * numbers are enabled. updateIndexFav requires ext_account_Type, which both variants carry.
     */
    private String[] MemberProjection = Constants.isSIMExtraDialNumberEnabled ? new String[] {
        "_id",
        "display_name",
        "photo_id",
        "photo_file_id",
        "lookup",
        "ext_account_Type",
        "ext_photo_url",
        "status_update_id",
        "sort_key",
        "sort_key_alt",
        "contact_presence",
        "contact_chat_capability",
        "ext_account_name",
        "contact_is_read_only",
        "single_is_restricted"
    }
    : new String[] {
        "_id",
        "display_name",
        "photo_id",
        "photo_file_id",
        "lookup",
        "ext_account_Type",
        "ext_photo_url",
        "status_update_id",
        "sort_key",
        "sort_key_alt",
        "contact_presence",
        "contact_chat_capability",
        "contact_is_read_only",
        "single_is_restricted"
    };

    /**
     * Same columns plus "times", used when the group is the smart group.
     */
    private String[] MemberTimesProjection = Constants.isSIMExtraDialNumberEnabled ? new String[] {
        "_id",
        "display_name",
        "photo_id",
        "photo_file_id",
        "lookup",
        "ext_account_Type",
        "ext_photo_url",
        "status_update_id",
        "times",
        "sort_key",
        "sort_key_alt",
        "contact_presence",
        "contact_chat_capability",
        "ext_account_name",
        "contact_is_read_only",
        "single_is_restricted"
    }
    : new String[] {
        "_id",
        "display_name",
        "photo_id",
        "photo_file_id",
        "lookup",
        "ext_account_Type",
        "ext_photo_url",
        "status_update_id",
        "times",
        "sort_key",
        "sort_key_alt",
        "contact_presence",
        "contact_chat_capability",
        "contact_is_read_only",
        "single_is_restricted"
    };

    /**
     * Deletes the group rows with this title whose sortorder is non-negative or -5, behind a
     * non-cancelable progress dialog. The change broadcast is sent at once, before the delete
     * completes; onDeleteComplete closes the screen.
     */
    protected void removeGroups(String title) {
            final CharSequence message = getText(R.string.deleteGroup);
            if (mRunningProgress != null && mRunningProgress.isShowing()) {
                mRunningProgress.dismiss();
            }
            mRunningProgress = HtcProgressDialog.show(getActivity(), null, message, true, false);

            String selection = ContactsUtils.getEqualWhereString("title", title);
            selection += " AND ( sortorder >=0 or sortorder = -5 ) ";
            selection = "(" + selection + ")";
            mQueryHandler_fav.startDelete(DELETE_TOKEN, null,
                    ContactsContract.Groups.CONTENT_URI, selection, null);
            ContactsUtils.broadcastFavoriteChangeIntent(mAppContext,"", title);
    }

    /**
     * Forwards content changes to the adapter's onContentChanged. Self notifications are delivered
     * too, so this fragment's own writes also refresh the list.
     */
    private class ChangeObserver extends ContentObserver {

        public ChangeObserver(){
            super(new Handler());
        }


        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if(mMyProfileAndContactsAdapter!=null)
                ((PeopleMyProfileAndContactsListAdapter)mMyProfileAndContactsAdapter).onContentChanged();
        }

    }
    protected void startQuery_fav() {
        startQuery_fav(null);
    }
    /**
     * Replaces any pending member-list query. The URI is the group's ordered member URI, with the
     * filter as an extra path segment when non-empty; the smart group uses the projection with
     * "times".
     */
    protected void startQuery_fav(String filter) {
        Log.d(TAG, "startquery_fav filter="+filter);
        mQueryHandler_fav.cancelOperation(QUERY_TOKEN_LIST);

        Uri queryUri = HtcContactsContract.ContactsGroupMember.ORDERED_GROUP_CONTACT_URI;
        queryUri = queryUri.buildUpon().appendPath(mGroupName).build();
        if(!TextUtils.isEmpty(filter))
            queryUri = queryUri.buildUpon().appendPath(filter).build();

        String[] projection = null;
        if(mIsSmartGroup)
        {
            projection = MemberTimesProjection;
        }
        else
        {
            projection = MemberProjection;
        }
        mQueryHandler_fav.startQuery(QUERY_TOKEN_LIST, null, queryUri,
                projection, null, null,
                null);
        if(DEBUG){
            Log.i(TAG, "startquery_fav string");
        }


    }
    /**
     * Hands a member cursor to the adapter. Ownership and closing stay with the caller.
     */
    public void setAdapter(Cursor  cursor) {
        if (DEBUG)
            Log.v(TAG, "setAdapter cursor = "+cursor);

        if (mMyProfileAndContactsAdapter != null)
            ((PeopleMyProfileAndContactsListAdapter)mMyProfileAndContactsAdapter)
            .setFavouriteCursor(cursor);
    }

    /**
     * Title hook that does nothing here; callers pass the group name and a member count.
     */
    public void initTitle(String title, int count) {
    }

    /**
     * Replaces any running progress dialog with a cancelable one. It is returned weakly so a task
     * does not keep it alive.
     */
    private WeakReference<Dialog> obtainProgressDialog(CharSequence message){
        if (mRunningProgress != null && mRunningProgress.isShowing()) {
            mRunningProgress.dismiss();
        }
        final HtcProgressDialog progress = new HtcProgressDialog(getActivity());
        progress.setMessage(message);
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(true);
        mRunningProgress = progress;
        return new WeakReference<Dialog>(progress);
    }

    /**
     * Only marks the list dirty; the new order appears at the next tab resume.
     */
    private void handleReanrrage() {
        mIsDirtyFav = true;
    }

    /**
     * Uses mAddMemberAdapter and mOnAddedItemClickListener, so doAddMember must create them first.
     */
    private HtcAlertDialog.Builder createAddMemberDialog(Context context) {
    	HtcAlertDialog.Builder confirm = new HtcAlertDialog.Builder(context);
        confirm.setAdapter(mAddMemberAdapter, mOnAddedItemClickListener);
        confirm.setTitle(R.string.add_group_member_title);
        return confirm;
    }

    /**
     * Returns false when no activity handles the family intent. Otherwise the title and icon come
     * from the last resolved activity, since the loop overwrites them.
     */
    private boolean getFamilyGroupIntent()
    {
        boolean result= true;
        mFamilyGroupIntent = new Intent("com.htc.family.ACTION_FAMILY_PEOPLE", null);
        packageManager = getActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(mFamilyGroupIntent, PackageManager.GET_ACTIVITIES);
        if(list.size() <= 0)
         result = false;
        else
        {
            ResolveInfo info;
            for(Iterator<ResolveInfo> iterator = list.iterator(); iterator.hasNext();)
            {
                info = iterator.next();
                mFamilyGroupTitle=info.loadLabel(packageManager).toString();
                mFamilyGroupIcon = info.loadIcon(packageManager);
            }
        }
        return result;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The buttons are built once, while attached, and cached. The add button is first and is
     * handled by onClick; the search button reuses one search listener.
     */
    @Override
    public ArrayList<HtcFooterButton> getFooterButtons() {
        Activity activity = getActivity();
        if (mFooterButtons.size() == 0 && activity != null) {
            if (mSearchContactListener == null)
                mSearchContactListener = new PeopleContactStartSearchClickListner(this);

            HtcFooterButton searchFooter = new HtcFooterButton(activity);
            searchFooter.setOnClickListener(mSearchContactListener);
            searchFooter.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_search));
            searchFooter.setText(R.string.talkback_search);
            searchFooter.setImageResource(ResourcesUtils.ButtonIcon.getFooterButtonSearchIcon());

            final HtcFooterButton addContactFooter = new HtcFooterButton(activity);
            addContactFooter.setId(ADD_BUTTON_ID);
            addContactFooter.setOnClickListener(this);
            addContactFooter.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_contact));
            addContactFooter.setText(R.string.va_add);
            addContactFooter.setImageResource(ResourcesUtils.ButtonIcon.getFooterButtonAddIcon());
            mFooterButtons.add(addContactFooter);
            mFooterButtons.add(searchFooter);
        }
        return mFooterButtons;
    }

    HtcFooterButton addButtonViw = null;
    HtcFooterButton searchButtonViw = null;
    HtcFooterButton menuButtonViw = null;
    PopupMenu popMenu = null;

    @Override
    public HtcFooterButton getMenuButton(){
        Activity activity = getActivity() ;
        return activity == null ? null : getMoreFooterButtonByMenu(activity);
    }

    @Override
    protected boolean isMenuFooterEnable() {
        return true;
    }

    /**
     * Only the footer add button, identified by ADD_BUTTON_ID, is handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case ADD_BUTTON_ID:
            doAddAction();
            break;

        default:
            break;
        }
    }

    /**
     * Targets the group tab activity by class name inside the current activity's package.
     */
    public Intent getMyGroupIntent() {
        Intent pickerIntent = new Intent();
        pickerIntent.setClassName(getActivity(), "com.htc.contacts.GroupTabActivity");

        return pickerIntent;
    }

    /**
     * A missing name counts as a default group, which keeps the delete item hidden.
     */
    private boolean isHTCSystemGroup(){
        return mGroupName == null ||  GroupsUtils.isDefaultGroupName(mGroupName, 1);
    }

    /**
     * Drawables keep a callback to their view. Clearing it lets views be released while the static
     * cache survives.
     */
    private void clearCallbackOfCacheDrawable(){
        if (mStatusIconCache != null){
            final Collection<Drawable> collection = mStatusIconCache.values();
            for (Drawable d : collection) {
                if (d != null) {
                    d.setCallback(null);
                }
            }
        }
    }
    /**
     * Fixes the page to the favorites group: id 0, its fixed name and read-only.
     */
    protected void setGroupInfo()
    {
        mGroupId = 0;
        mGroupName = "Favorite_8656150684447252476_6727701920173350445";
        mGroupIsReadOnly = 1;

        if( DEBUG ) {
            Log.i(TAG, "group id: " + mGroupId);
        }
        if( DEBUG ) {
            Log.i(TAG, "group mGroupIsReadOnly: " + mGroupIsReadOnly);
        }
    }

    /**
     * Marks the members dirty so the next resume reloads them.
     */
    @Override
    public void onGroupInfoInit() {
        this.mIsDirtyFav = true;
    }


    /**
     * Chooses columns by comparing pixel width and height. Example: 1080×1920 → portrait → 3
     * columns.
     */
    private void setItemPerRaw(){

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        int ScreenWidth = dm.widthPixels;
        int ScreenHeight = dm.heightPixels;
        if( ScreenHeight > ScreenWidth ){
            mItemPerRow = ITEM_PER_RAW_PORTRAIT;
        }
        else{
            mItemPerRow = ITEM_PER_RAW_LANDSCAPE;
        }
        if( mGrid != null )
            mGrid.setNumColumns( mItemPerRow );
    }

    /**
     * The parent-cache methods return no data here: an empty title and a count of -1, which
     * callers treat as "no cached count".
     */
    private void readParentCache() {
    }

    private String getParentCacheTitle() {
        return "";
    }

    private int getParentCacheCount() {
        return -1;
    }

    protected boolean enableContextMenu() {
        return true;
    }


    /**
     * Preselects the stored LED color, or index 0 when none is stored or no entry matches. The
     * string array shown in the dialog must line up index for index with the color table, because
     * a choice writes the table entry at the same index.
     */
    protected void showPickGroupLEDLightDialog(String ledlightStr) {
        int chosenColor = 0;
        final String[] ledColorCode = FeatureUtil.getCustomizedLEDColorTable();

        if (ledlightStr != null) {
            for (int i = 0; i < ledColorCode.length; i++) {
                if (ledColorCode[i].equals(ledlightStr)) {
                    chosenColor = i;
                    break;
                }
            }
        } else {
            chosenColor = 0;
        }
        HtcAlertDialog.Builder d = new HtcAlertDialog.Builder(getActivity());
        d.setTitle(R.string.notification_flash);
        d.setSingleChoiceItems(R.array.notification_flash_color, chosenColor,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (ledColorCode[which] != null) {

                            updateGroupLEDLight(ledColorCode[which]);
                        }
                        dialog.dismiss();

                    }

                });
        d.setNegativeButton(R.string.va_cancel, null);
        Dialog dialog = d.show();
        manageDialog(dialog);

    }

    /**
     * Writes the chosen LED value to the groups with this title. An empty string clears the column
     * to null, and a null value writes nothing.
     */
    public void updateGroupLEDLight(String ledlightPath) {

        if (ledlightPath != null) {

            Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                    "groups");
            ContentValues values = new ContentValues();
            if (DEBUG)
                Log.v(TAG, "update group LED: " + ledlightPath);
            if (TextUtils.isEmpty(ledlightPath))
            {
                values.putNull("group_led");
            } else
            {
                values.put("group_led", ledlightPath);
            }
            String selection = ContactsUtils.getEqualWhereString("title", mGroupName);
            mQueryHandler_fav.startUpdate(UPDATE_TOKEN_GROUP_LED,null, uri, values, selection, null);

        }

    }

    /**
     * The parameter shadows the field. Ids of 0 or below are ignored, and any earlier LED query is
     * cancelled so only one result opens the dialog.
     */
    private void queryPickedGroupLEDLight(long mGroupId) {

        if (mGroupId > 0) {

            mQueryHandler_fav.cancelOperation(QUERY_TOKEN_PICKED_GROUP_LED);

            Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                    "group_ext_table");
            String selection = "group_id = " + mGroupId
                    + " and group_led is not null";

            mQueryHandler_fav.startQuery(QUERY_TOKEN_PICKED_GROUP_LED, null, uri, null, selection,
                    null, null);
        }
    }

    /**
     * Runs only for the favorites group, looking up its row id by title. The result then triggers
     * the LED query.
     */
    private void queryFavoriteGroupId() {
        if( mGroupName!=null&&"Favorite_8656150684447252476_6727701920173350445".equals(mGroupName)){
            mQueryHandler_fav.cancelOperation(QUERY_TOKEN_FAVORITE_ID);

            Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                    "groups");
            String[] projection = new String[]{"_id"};
            String selection = "title =? ";
            String[] arg = new String[]{"Favorite_8656150684447252476_6727701920173350445"};

            mQueryHandler_fav.startQuery(QUERY_TOKEN_FAVORITE_ID, null, uri, projection, selection,
                    arg, null);
        }

    }

    /**
     * Results return with RESULT_EDIT_SMART_GROUP and cause the name to be queried again.
     */
    private void launchSmartGroup(){
        Intent intent = new Intent();
        intent.setClass(getActivity(), SmartGroupConfigurationActivity.class);
        startActivityForResult(intent, RESULT_EDIT_SMART_GROUP);
    }

    /**
     * Passes the group title and read-only flag. The result marks the list dirty through
     * handleReanrrage.
     */
    private void launchRearrangeMembers() {

        Intent intent = new Intent("com.htc.contacts.ARRANGE_ORDER");
        intent.setType("vnd.android.cursor.item/group_membership");
        intent.putExtra("title", mGroupName);
        intent.putExtra("group_is_read_only", mGroupIsReadOnly);
        startActivityForResult(intent, RESULT_REANRRAGE);
    }

    private void launchEnhanceScreen() {
    }

    /**
     * Warns after the AAB_ICE_GROUP_NAME group changes. A preference turns the warning off; it
     * defaults to shown, and ticking the checkbox stores false.
     */
    private void showAABWarningDialog() {
        if (FeatureUtil.isSupportICEContacts() &&
                Constants.AAB_ICE_GROUP_NAME.equals(mGroupName)) {
            final boolean needShowWarningMessage =
                    ContactsUtils.getDefaultSharedPreferences(
                            getActivity()).getBoolean(
                            "Show_AAB_Emergency_Warning_Message",
                            true);
            if (needShowWarningMessage) {
                new HtcAlertDialog.Builder(
                        getActivity())
                        .setTitle(R.string.title_alert_emergency_contacts_modified)
                        .setMessage(R.string.message_alert_emergency_contacts_modified)
                        .setCheckBox(getString(R.string.dont_show_this_again), false, null, true)
                        .setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                boolean mDontShowMeAgain = false;
                                if (dialog != null && dialog instanceof HtcAlertDialog ) {
                                    mDontShowMeAgain = ((HtcAlertDialog) dialog).isCheckBoxChecked();
                                }
                                if (DEBUG)
                                    Log.v(TAG, "mDontShowMeAgain: " + mDontShowMeAgain);
                                if (mDontShowMeAgain) {
                                    final SharedPreferences sp = ContactsUtils
                                            .getDefaultSharedPreferences(getActivity());
                                    final SharedPreferences.Editor spEditor = sp.edit();
                                    spEditor.putBoolean("Show_AAB_Emergency_Warning_Message", false);
                                    spEditor.apply();
                                }
                            }
                        }).show();
            }
        }
    }

	 @Override
	    protected void onQueryAndAdapterFinish(Cursor cursor) {

	        super.onQueryAndAdapterFinish(cursor);
	    }

	    @Override
	    protected void onFilterComplete(Cursor cursor) {
	        super.onFilterComplete(cursor);
	    }


        @Override
        protected boolean shouldEnableContextMenu(){
            return true;
        }


        @Override
	    protected boolean shouldEnableCompanyDirectorySearch(){
	        return true;
	    }

		@Override
		protected int refineToGruopAdapterPosition(int callerPos) {
			return super.refineToGruopAdapterPosition(callerPos);
		}

		/**
		 * Keeps sub-headers off and switches yellow-page search on or off with the key's length,
		 * matching the text watcher.
		 */
		@Override
		protected void ensureSubTitle(CharSequence key) {
			if( mMyProfileAndContactsAdapter != null ){
				mFirstAdapter.setSubHeaderEnabled(false);
				mFirstAdapter.setAutoHideSubHeaderEnabled( false );

		        if( FeatureUtil.isAABEnabled()&&YellowPageSearchAdapter.isYellowPageSearchAvailable(getActivity())&&mYPAdapter!=null ){
		            if( key.length() > 0 ){
		                mYPAdapter.enableYellowPageSearch(true);
					} else {
		                mYPAdapter.enableYellowPageSearch(false);
		            }
		        }
			}
		}

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
	        View view= super.onCreateView(inflater, container, savedInstanceState);
	        // The root view can take focus in touch mode.
	        view.setFocusableInTouchMode(true);
	        return view;
	    }
	    @Override
	    protected void firstLauchProcess(){
	        super.firstLauchProcess();
	    }
	    @Override
		protected void handleFilterUIAndTitle() {
		}

		/**
		 * Sets the generic empty-list text and centers it.
		 */
		@Override
	    protected void setEmptyText() {
	        mEmptyTextView.setText(getText(R.string.htc_contact_list_empty));
	        mEmptyTextView.setGravity(Gravity.CENTER);
	    }
}
