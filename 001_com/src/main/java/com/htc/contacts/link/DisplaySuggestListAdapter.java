/*
 * Cursor adapter for a contact suggestion list whose buttons call back into a
 * NotificationNotificationFragment. Each cursor row has a view_type column: type 1 rows are built
 * with a left spacer and a link button, plus a dismiss button when the list type is NORMAL_LIST,
 * and other rows show only a photo and two lines of text. newView builds the layout with a
 * ListItemCache tag. bindView fills in the name, account label and photo and stores the row's
 * cursor position in the buttons' tags, which their click handlers pass to the fragment.
 * getItemViewType reads the same column, so a recycled view always matches its row's layout.
 */
package com.htc.contacts.link;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.notification.NotificationNotificationFragment;
import com.htc.contacts.notification.NotificationUtility;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.PhotoPeopleCursorAdapter;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;

@SuppressWarnings("javadoc")
public class DisplaySuggestListAdapter extends PhotoPeopleCursorAdapter {
    private static final String TAG = "DisplaySuggestListAdapter";

    protected final LayoutInflater mInflater;
    protected Fragment mFragment;
    protected NotificationUtility.ListType mAdapter_type;
    /**
     * Null until setPhotoManager is called; while null, bindView lets the superclass bind photos.
     */
    public ContactPhotoManager mPhotoManager;

    /**
     * updateIndex runs on the initial cursor so mIdxPhotoId is set before the first bindView.
     */
    public DisplaySuggestListAdapter(Fragment F, Cursor c, NotificationUtility.ListType list_type) {
        super(F.getActivity(), c);
        mFragment = F;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        updateIndex(c);
        mAdapter_type = list_type;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        HtcListItem newView = (HtcListItem) view;
        final LinkUtils.ListItemCache cache = (LinkUtils.ListItemCache) newView.getTag();
        String markStr = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
        cache.mHtcListItem2LineText.setPrimaryText(markStr);

        String lookup = cursor.getString(cursor.getColumnIndex(Phone.LOOKUP_KEY));
        String data_set = cursor.getString(cursor.getColumnIndex(RawContacts.DATA_SET));
        String ext_account_type = cursor.getString(cursor.getColumnIndex("ext_account_Type"));
        String accType;
        // Linked contacts show a fixed label; other contacts get a label built from their extended
        // account type and data set.
        if(LinkUtils.isLinkedContact(lookup)){
            accType = mContext.getResources().getString(
                        R.string.st_linked);
        }else{
            accType = LinkUtils.getAccoutTypeLabel(mContext, ext_account_type, data_set);
        }
        cache.mHtcListItem2LineText.setSecondaryText(accType);
        // This cursor position is what the button handlers later pass to the fragment.
        cache.mPos = cursor.getPosition();
        int view_type = cursor.getInt(cursor.getColumnIndex("view_type"));
        // Buttons exist only on type 1 views, and the dismiss button only for NORMAL_LIST,
        // matching what newView built.
        if(cache.mLinkeButton2 != null && view_type == 1)
            cache.mLinkeButton2.setTag(cache.mPos);
        if(cache.mDismissButton != null && view_type == 1 && mAdapter_type == NotificationUtility.ListType.NORMAL_LIST)
            cache.mDismissButton.setTag(cache.mPos);
        // Set the photo, if found
        if(cache.mHtcListItemQuickContactBadge != null) {
            // The photo id column index comes from updateIndex; without a photo manager the
            // superclass binds the photo, using the account label.
            if (mPhotoManager != null) {
                long mPhotoId = cursor.getLong(mIdxPhotoId);
                mPhotoManager.loadThumbnail(cache.mHtcListItemQuickContactBadge.getBadge(), mPhotoId, false);
            } else {
                super.bindPhoto(context, cursor, cache.mHtcListItemQuickContactBadge.getBadge(), accType);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        HtcListItem newView = new HtcListItem(mContext, null);
        LinkUtils.ListItemCache cache = new LinkUtils.ListItemCache();
        // The layout depends on the row this view is first made for; getItemViewType keeps it from
        // being reused for a row of the other type.
        int view_type = cursor.getInt(cursor.getColumnIndex("view_type"));
        cache.mHtcListItemQuickContactBadge = new HtcListItemQuickContactBadge(context);
        cache.mHtcListItemQuickContactBadge.getBadge().setOverlay(null);
        cache.mHtcListItem2LineText = new HtcListItem2LineText(context);
        if(view_type == 1){
            cache.mLeftSpaceView = LinkUtils.getSpaceViewForInnerListItem(context);
            newView.addView(cache.mLeftSpaceView);
        }
        newView.addView(cache.mHtcListItemQuickContactBadge);
        newView.addView(cache.mHtcListItem2LineText);

        if(view_type == 1){
            cache.mLinkeButton2 = new HtcIconButton(context);
            cache.mLinkeButton2.setIconResource(ResourcesUtils.linkIcon.getLinkedIcon());
            cache.mLinkeButton2.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_link));
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            cache.mLinkeButton2.setLayoutParams(param);
            cache.mLinkeButton2.setClickable(false);
            cache.mLinkeButton2.setFocusable(false);
            cache.mLinkeButton2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag is the Integer cursor position stored by bindView.
                    int pos = (Integer)v.getTag();
                    ((NotificationNotificationFragment)mFragment).onLinkButtonPressed(pos);
                }
            });
            boolean notNormalList = (mAdapter_type == NotificationUtility.ListType.NORMAL_LIST)? false : true;
            NotificationUtility.addLeftDividerAndRightView(context, newView, cache.mLinkeButton2, notNormalList);
            if(!notNormalList){
                cache.mDismissButton = new HtcIconButton(context);
                cache.mDismissButton.setIconResource(ResourcesUtils.linkIcon.getUnlinkIcon());
                cache.mDismissButton.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_unlink));
                ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                cache.mDismissButton.setLayoutParams(para);
                cache.mDismissButton.setClickable(false);
                cache.mDismissButton.setFocusable(false);
                cache.mDismissButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int pos = (Integer)v.getTag();
                        SharedPreferences pref = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(mContext.getApplicationContext());
                        // Shows the dismiss confirmation dialog until this preference is true;
                        // after that, a dismiss goes straight to the fragment.
                        if(pref.getBoolean("Already popup the suggest contact dismiss message dialog", false)){
                            ((NotificationNotificationFragment)mFragment).onDismissbuttonPressed(pos);
                        }else {
                            ((NotificationNotificationFragment)mFragment).showDismissDialog(pos, false);
                        }
                    }
                });
                NotificationUtility.addLeftDividerAndRightView(context, newView, cache.mDismissButton, true);
            }
        }

        newView.setTag(cache);
        return newView;
    }

    @Override
    protected void onContentChanged() {
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void updateIndex(Cursor cursor) {
        if (cursor != null) {
            try {
                // If the column is missing, the error is logged and mIdxPhotoId keeps its previous
                // value.
                mIdxPhotoId = cursor.getColumnIndexOrThrow(Phone.PHOTO_ID);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Failed to get column index for cursor !!", e);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2; // getItemViewType return 0 to getViewTypeCount()-1
    }

    @Override
    public int getItemViewType(int position) {
        // Moves the adapter's cursor to the given position as a side effect; a position the cursor
        // cannot reach counts as type 0.
        Cursor c = getCursor();
        int type = 0;
        if (c != null && c.moveToPosition(position)) {
            type = c.getInt(c.getColumnIndex("view_type"));
        }
        return type;
    }

    public void setPhotoManager(ContactPhotoManager photo_manager) {
        mPhotoManager = photo_manager;
    }

}
