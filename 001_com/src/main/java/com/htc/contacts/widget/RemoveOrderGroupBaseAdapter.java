/*
 * Turns a groups cursor into an in-memory list of group rows for a list that lets the user mark
 * groups for removal and, where supported, rearrange them. processCursor copies the title, member
 * count and read-only flag of every cursor row into a GroupItem, and the list, not the cursor,
 * then drives the row count, the row text and the delete-button state. getView moves the cursor to
 * the row first, because bindView finds its GroupItem by the cursor's position. Default groups are
 * shown with a disabled delete button and ignore check clicks. The list can be read out and
 * replaced in place to apply a new order.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.ArrageGroupActivity;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.GroupsUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class RemoveOrderGroupBaseAdapter extends ContactsOrderRemoveItemListAdapter{
    /**
     * Fallback group icon, loaded in initPredefineGroupIconMap from the resource that
     * ResourcesUtils gives for groups.
     */
    protected Drawable mDefaultPhotoDrawable ;

    /**
     * Icons keyed by group title, filled once from ContactsUtils.getDefaultGroupIconResourceMap
     * when the adapter is built.
     */
    protected HashMap<String, Drawable> mPredefinedGroupDrawableMap
            = new HashMap<>();

    /**
     * Builds the predefined icon map right after the superclass constructor, so mContext must
     * already be set by then.
     */
    private RemoveOrderGroupBaseAdapter(Context ctx, Cursor cur,
            View toggleView) {
        super(ctx, cur, toggleView);
        initPredefineGroupIconMap();

    }
    public RemoveOrderGroupBaseAdapter(Context ctx, Cursor cur) {
        this(ctx, cur,  null);
    }
    @Override
    protected void iniNewView(HtcListItemBuilder view) {
        super.iniNewView(view);
        HtcListItemQuickContactBadge imageIndecater = view
                .getQuickContactBadge();
        if (imageIndecater != null) {
            imageIndecater.setVisibility(View.GONE);
        }
        Object tag = view.getTag();
        if (tag != null
                && ViewTag.class.isInstance(tag)) {
            ((ViewTag)tag).iconView = null;
        }
    }
    @Override
    protected boolean needAddArrangeButton(){
        return FeatureUtil.isSupportArrangeGroup();
    }

    /**
     * Index of the "summ_count" column; it is read again on every processCursor call.
     */
    int countMemberIndex;

    /**
     * One entry per cursor row in cursor order, unless reassignOrderGroupList has replaced the
     * order; it is null until the first non-null cursor is processed.
     */
    protected ArrayList<GroupItem> mGroupItem;

    protected int groupIsReadOnlyIndex = -1;

    /**
     * Counts the built list, not the cursor, so a list changed by reassignOrderGroupList is what
     * the view shows.
     */
    public int getCount() {
        return mGroupItem.size();
    }

    public Object getItem(int pos) {
        return mGroupItem.get(pos);
    }

    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        // The cursor position is the row index into mGroupItem, which holds because getView moves
        // the cursor to the row before binding.
        int pos = cursor.getPosition();
        StringBuffer buffer = new StringBuffer();

        ViewTag viewTag = (ViewTag)view.getTag();
        GroupItem item = mGroupItem.get(pos);
        if (viewTag == null) {
            return;
        }

        CharSequence view_str = item.Title;
        String str = view_str == null ? null : view_str.toString();
        int isReadOnly = item.GroupIsReadOnly;
        if (viewTag.primaryTextView != null) {
            if (str != null) {
                String displayTitle= GroupUtils.getDisplayGroupName(ctx,str, item.GroupIsReadOnly);
                buffer.setLength(0);
                // For display name "Family" and MemberCount 3, the text becomes "Family (3)".
                buffer.append(displayTitle)
                        .append(' ')
                        .append('(')
                        .append(item.MemberCount).append(')');
                viewTag.primaryTextView.setPrimaryText(buffer.toString());

            } else {
                viewTag.primaryTextView.setPrimaryText("");
            }
            viewTag.primaryTextView.setSecondaryText(null);
        }
        HtcDeleteButton deletebutton = viewTag.deleteButton;
        deletebutton.setChecked(item.IsDeleted);
        // Default groups keep their checked state but cannot be toggled from the button, which
        // matches the early return in setCheckBoxClick.
        if (!item.IsDefaultGroup) {
            // enable check mark
            deletebutton.setEnabled(true);

        } else {
            // disable check mark
            deletebutton.setEnabled(false);

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = getCursor();

        if (cursor == null) {
            return null;
        }
        // Falls back to the recycled view when the position is past the cursor's end, which can be
        // null.
        if(cursor.moveToPosition(position)){
            return super.getView(position, convertView, parent);
        }else{
            return convertView;
        }
    }
    /**
     * Picks the predefined icon whose key equals the title, or the default icon for a null or
     * unmatched title.
     */
    private Drawable getDefaultIcon(String title){
        Drawable defailtIcon = mDefaultPhotoDrawable;
        if(title != null) {
            Drawable d = mPredefinedGroupDrawableMap.get(title);
            if(d != null) {
                defailtIcon = d;
            }
        }
        return defailtIcon;

    }

    @Override
    protected void processCursor(Cursor cursor) {
        if (cursor != null) {
            if (mGroupItem == null) {
                mGroupItem = new ArrayList<GroupItem>();
            } else {
                mGroupItem.clear();
            }
            // nameIdx is resolved only once and then reused, so later cursors must have the same
            // column layout.
            if (nameIdx == -1) {
                nameIdx = cursor.getColumnIndex("title");
            }
            countMemberIndex = cursor.getColumnIndex("summ_count");
            groupIsReadOnlyIndex = cursor.getColumnIndex("group_is_read_only");
            if (cursor.moveToFirst()) {

                do {
                    String name = cursor.getString(nameIdx);
                    int count = cursor.getInt(countMemberIndex);

                    GroupItem item = new GroupItem(name);
                    item.MemberCount = count;
                    item.OrginalCursorIndex = cursor.getPosition();
                    item.GroupIsReadOnly = cursor.getInt(groupIsReadOnlyIndex);
                    // A group counts as default if its name matches a default group name, is the
                    // ICE group when that feature is on, or equals the family group name held by
                    // ArrageGroupActivity; default groups cannot be marked deleted.
                    item.IsDefaultGroup = GroupsUtils.isDefaultGroupName(name, 1);
                    if (FeatureUtil.isSupportICEContacts() && Constants.AAB_ICE_GROUP_NAME.equals(name)) {
                        item.IsDefaultGroup = true;
                    }
                    // When the family group have a problem,
                    // it doesn't need to throw a NPE.
                    if (ArrageGroupActivity.mFamilyGroupName != null && ArrageGroupActivity.mFamilyGroupName.equals(name)) {
                        item.IsDefaultGroup = true;
                    }
                    mGroupItem.add(item);

                } while (cursor.moveToNext());
            }
            // Rewinds the cursor to before the first row so whoever reads it next starts from a
            // known position.
            cursor.moveToPosition(-1);

        }
    }

    /**
     * getCount and getItem dereference mGroupItem, so the adapter must not be asked for rows after
     * this.
     */
    public void destroy() {
        mContext = null;
        mGroupItem = null;
    }
    private void initPredefineGroupIconMap() {
        Resources res = mContext.getResources();
        mDefaultPhotoDrawable = res.getDrawable(ResourcesUtils.DefaultIcon.getGroupIcon());
        mPredefinedGroupDrawableMap.clear();
        HashMap<String, Integer> groups = ContactsUtils.getDefaultGroupIconResourceMap();
        Set<String> keys = groups.keySet();
        res = mContext.getResources();
        for(String key : keys) {
            if(groups.containsKey(key)) {
                int resId = groups.get(key);
                Drawable d = res.getDrawable(resId);
                mPredefinedGroupDrawableMap.put(key, d);
            } else {
                mPredefinedGroupDrawableMap.put(key, mDefaultPhotoDrawable);
            }
        }
    }

    public ArrayList<GroupItem> getOrderGroupList() {
        return mGroupItem;
    }

    /**
     * Replaces the contents in place, so references got from getOrderGroupList see the new order.
     * The source must be a different list from mGroupItem, because clear runs first and would
     * leave nothing to copy.
     */
    public void reassignOrderGroupList( ArrayList<GroupItem> arrayListSource){
        mGroupItem.clear();
        mGroupItem.addAll(arrayListSource);
    }
    /**
     * Row state; IsDeleted is the only field changed by user taps, and OrginalCursorIndex keeps
     * the cursor row the item came from, even after reordering.
     */
    public static class GroupItem {
        public CharSequence Title;

        public boolean IsDeleted = false;

        public boolean IsDefaultGroup = false;

        public int MemberCount = 0;

        public int GroupIsReadOnly = 0;


        public int OrginalCursorIndex;

        public GroupItem(CharSequence title) {
            Title = title;
        }
    }

    @Override
    public void setCheckBoxClick(View view, int position, long id) {
        ViewTag viewTag = null;
        if(mGroupItem == null){
            return;
        }
        // The position indexes mGroupItem directly, so it must be within the current list size.
        GroupItem groupItem= mGroupItem.get(position);
        if(groupItem==null){
            return;
        }
        if (groupItem.IsDefaultGroup) {
            return;
        }
        if(ViewTag.class.isInstance(view.getTag())){
            viewTag = (ViewTag)view.getTag();
        }
        if (viewTag != null) {
            HtcDeleteButton deletebutton = viewTag.deleteButton;
            if(groupItem != null){
                // Flips the delete mark and mirrors it on the button, so the model and the
                // checkbox stay in step.
                groupItem.IsDeleted = !groupItem.IsDeleted;
            }
            if(deletebutton != null){
                deletebutton.setChecked(groupItem.IsDeleted);
            }
        }
    }
}
