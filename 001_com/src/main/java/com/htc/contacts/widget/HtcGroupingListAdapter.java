/*
 * Flattens a cursor into list rows that can include collapsible groups and section header rows,
 * and maps each list position back to a cursor row and a row type. On a cursor change, resetCache
 * clears derived state, the subclass's addGroupsAndHeaders records groups through addGroup and
 * headers through addHeader, and only then is the cursor installed. getCount and
 * obtainPositionMetadata read the packed group table and the header map. obtainPositionMetadata
 * also caches group start positions, so sequential scrolling resumes from the last group reached.
 * getView picks the subclass's new and bind methods by row type.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.util.FeatureUtil;

import java.util.ArrayList;

/**
 * Subclasses must record groups and headers in ascending cursor order, because positions are found
 * by scanning groups in order and by binary search over header keys.
 */
public abstract class HtcGroupingListAdapter extends HtcResourceCursorAdapter {

    private static final String TAG = "HtcGroupingListAdapter";
    /**
     * List item of type header
     */
    public static final int ITEM_TYPE_HEADER = 3;

    /**
     * A standalone item that is not a member of a group.
     */
    public static final int ITEM_TYPE_STANDALONE = 0;

    /**
     * A header of a group.
     */
    public static final int ITEM_TYPE_GROUP_HEADER = 1;

    /**
     * An item contained in a group.
     */
    public static final int ITEM_TYPE_IN_GROUP = 2;




    private static final int GROUP_METADATA_ARRAY_INITIAL_SIZE = 16;
   
    private static final int GROUP_METADATA_ARRAY_INCREMENT = 128;

    // Each group is packed into a single long: expanded flag, group size and cursor offset.

    private static final long GROUP_SIZE_MASK =      0x7FFFFFFF00000000L;
    /**
     * Example: an expanded group of 3 rows at cursor offset 10 is stored as 0x8000000300000000 |
     * 10; the size gets 31 bits and the offset gets 32.
     */
    private static final long GROUP_OFFSET_MASK =    0x00000000FFFFFFFFL;
    private static final long EXPANDED_GROUP_MASK =  0x8000000000000000L;

    /**
     * Cached row count for the current state; -1 means getCount must recompute it.
     */
    private int mCount;

    /**
     * Number of headers added since the last reset, which is also the next section index addHeader
     * assigns.
     */
    private int mHeaderCount;

    private int mGroupCount;
    /**
     * Packed group descriptors in cursor order; only the first mGroupCount entries are valid, and
     * the array is null until findGroupsAndHeader first runs.
     */
    private long[] mGroupMetadata;

    private int mRowIdColumnIndex;

    private boolean mEnableGrouping = true;
    private boolean mEnableHeader = true;
    // Maps the list positions of section headers to their section index.
    private SparseIntArray mCachHeaderPosition = new SparseIntArray(500);
    /**
     * Section labels; empty labels are skipped, so this list can be shorter than mHeaderCount.
     */
    private ArrayList<String> mSections = new ArrayList<String>(50); 

    /**
     * Cache for the last position at which section header and the cursor position was requested.
     * This greatly speeds up sequential iteration of all views.
     */
    private SparseIntArray mPositionCache = new SparseIntArray();
    /**
     * The furthest group scanned so far, given as its list position, cursor offset and index;
     * searches past it resume here instead of from group 0.
     */
    private int mLastCachedListPosition = -1;
    private int mLastCachedCursorPosition = -1;
    private int mLastCachedGroup = -1;

    /**
     * Shared scratch result reused by every position query, so each call overwrites the previous
     * answer.
     */
    private PositionMetadata mPositionMetadata = new PositionMetadata();

    public HtcGroupingListAdapter(Context context) {
        super(context, 0, null);
        resetCache();
    }

    protected void resetCache() {
        // The group table itself is kept, so counts recomputed after toggleGroup use the flags it
        // just changed.
        mCount = -1;

        mLastCachedListPosition = -1;
        mLastCachedCursorPosition = -1;
        mLastCachedGroup = -1;
        mPositionMetadata.listPosition = -1;
        mPositionCache.clear();

        mHeaderCount = 0;
        mSections.clear();
        mCachHeaderPosition.clear(); //clear header position cache
    }

    @Override
    public void changeCursor(Cursor cursor) {
        Cursor oldCursor = getCursor();
        if (cursor != oldCursor) {
            // Derived state is cleared before the subclass re-adds groups and headers, because
            // resetCache would otherwise wipe the new header positions; the cursor is installed
            // last. Passing the current cursor again does nothing.
            resetCache();
            findGroupsAndHeader(cursor);
            super.changeCursor(cursor);
        }
    }

    protected void findGroupsAndHeader(Cursor cursor) {
        mGroupCount = 0;
        mHeaderCount = 0;
        // A fresh table is made for each cursor, so groups never carry over; with a null cursor
        // the table stays empty and the list has no groups.
        mGroupMetadata = new long[GROUP_METADATA_ARRAY_INITIAL_SIZE];
        mRowIdColumnIndex = cursor != null ? cursor.getColumnIndexOrThrow("_id") : -1;
        if (cursor != null) {
            addGroupsAndHeaders(cursor);
        }
    }

    public void resetHeader() {
        mHeaderCount = 0;
        mCachHeaderPosition.clear();
        mSections.clear();
        // Rebuilds only the header positions and sections from the current cursor; the group table
        // and mCount are left unchanged.
        addHeaders(getCursor());
    }

    protected abstract void addGroupsAndHeaders(Cursor cursor);

    protected abstract void addHeaders(Cursor cursor);

    protected void addGroup(
            int cursorPosition,
            int groupSize,
            boolean expanded) {
        if (mGroupCount >= mGroupMetadata.length) {
            // Example: growth first happens at the 17th group, where 16 + 128 = 144 longs are
            // needed; idealLongArraySize rounds this up to 254.
            int newSize = idealLongArraySize(mGroupMetadata.length + GROUP_METADATA_ARRAY_INCREMENT);
            long[] array = new long[newSize];
            System.arraycopy(mGroupMetadata, 0, array, 0, mGroupCount);
            mGroupMetadata = array;
        }
        // cursorPosition and groupSize must be non-negative to fit the bit layout above.
        long metadata = ((long)groupSize << 32) | cursorPosition | (expanded ? EXPANDED_GROUP_MASK : 0); 
        mGroupMetadata[mGroupCount++] = metadata;
    }

    protected void addHeader(
            int cursorPosition,
            int size) {
        if (getEnableHeader()) {
            // With headers shown, each earlier header takes up a list row, so the key is the
            // header's list position. Headers before cursor rows 0 and 5 get keys 0 and 6, with
            // section indices 0 and 1. SparseIntArray.append is cheapest when keys arrive in
            // ascending order.
            mCachHeaderPosition.append(cursorPosition + mHeaderCount, mHeaderCount);
        }else{
            // Without shown headers the key is the raw cursor row.
            mCachHeaderPosition.append(cursorPosition, mHeaderCount);
        }
        mHeaderCount++;
    }

    protected void addGroupingHeaderSections(String section) {
        if (!TextUtils.isEmpty(section)) {
            mSections.add(section);
        }
    }

    public String[] getGroupingHeaderSections(){
        return mSections.toArray(new String[0]);
    }

    private int idealLongArraySize(int need) {
        // Sizes in longs by converting to bytes, rounding with idealByteArraySize, then dividing
        // back by 8.
        return idealByteArraySize(need * 8) / 8;
    }
    
    private int idealByteArraySize(int need) {
        // Returns the smallest 2^i - 12 that is at least need, for i from 4 to 31; for example,
        // 1152 bytes becomes 2036. Larger requests come back unchanged.
        for (int i = 4; i < 32; i++)
            if (need <= (1 << i) - 12)
                return (1 << i) - 12;
            
        return need;
    }

    @Override
    public int getCount() {
        /*
         * The way grouping works is a little convoluted:
         * 
         * The grouping is on top of the cursor: the cursor is a sequence of
         * items each of which belong to only one group. The groups do not shift their positions
         * in the cursor when expanded except the beginning position of the last collapsed 
         * group may shift. Everything outside an expanded group also does not shift. That means
         *  the sections used by the UI adapter will always stay constant regardless of
         * expansions.
         * 
         * The relation to positions in the list is a different story. A flattening occurs
         * as groups get expanded: position = aggregate count of all group sizes
         * minus members in collapsed groups, including cursor items before and 
         * after first and last expanded groups, respectively.
         * 
         * When there are no groups, a position in the list is the same as a position in the
         * cursor.
         * 
         * When there is only one group, the position in the list is offset by the number of
         * members before the group.
         * 
         * When there is more than one group, we have to 'offset' the position by the number of
         * members before the first group (this is a positive number) but remove also the offset
         * at the back marking memberCount-firstGroup.cursorPosition-groupSize, which 
         * always scores a negative number.
         */
        Cursor cursor = getCursor();
        // With no cursor there are no rows, and mCount is left untouched.
        if (cursor == null) {
            return 0;
        }
        
        if (mCount != -1) {
            return mCount;
        }

        // Without grouping, or with headers shown flat (grouping and headers combine only with voice
        // party, as in obtainPositionMetadata), each cursor row is one list row, and each shown
        // header adds one more row.
        if (mEnableHeader == true && (mEnableGrouping == false || !FeatureUtil.isSupportVoiceParty())) { //need to add header count
            mCount = cursor.getCount() + mHeaderCount;
            return mCount;
        }else if(mEnableGrouping == false && mEnableHeader == false){
            mCount = cursor.getCount();
            return mCount;
        }

        int cursorPosition = 0;
        int count = 0;
        // Trace for a 10-row cursor with one group of size 3 at offset 2: the loop adds the 2 rows
        // before the group, then 1 header row if collapsed or 4 rows (header plus members) if
        // expanded, and moves cursorPosition to 5. The tail then adds 10 - 5 = 5 rows, for a total
        // of 8 collapsed or 11 expanded.
        for (int i = 0; i < mGroupCount; i++) {
            long metadata = mGroupMetadata[i];
            int offset = (int)(metadata & GROUP_OFFSET_MASK);
            final boolean expanded = (metadata & EXPANDED_GROUP_MASK) != 0;
            int size = (int)((metadata & GROUP_SIZE_MASK) >> 32);
            count += offset - cursorPosition;
            if (expanded) {
                count += size + 1;
            } else {
                count += 1;
            }
            cursorPosition = offset + size;
        }
        mCount = cursor.getCount() + count - cursorPosition;
        // add header count 
        if (mEnableHeader && FeatureUtil.isSupportVoiceParty()) {
            // Grouped rows with headers (voice party): each header adds one more row.
            mCount += mHeaderCount;
        }
        return mCount;
    }
    
    /**
     * Writes the row type and cursor row for position into metadata. The group fields are written
     * only for group headers, so other row types leave earlier values in place.
     */
    public void obtainPositionMetadata(
            PositionMetadata metadata,
            int position) {

        if (metadata.listPosition == position) {
            // The metadata has been previously initialized
            return;
        }
        

        // With neither grouping nor headers, list position and cursor row are the same.
        if (!mEnableGrouping && !mEnableHeader) {
            metadata.itemType = ITEM_TYPE_STANDALONE;
            metadata.cursorPosition = position;
            return;
        }
 
        if (mEnableHeader && mCachHeaderPosition.size() > 0) {
            // Flat header mode, traced with header keys 0 and 6. Position 6 matches key 6 at index
            // 1, so it is a header bound to cursor row 6 - 1 = 5. Position 8 misses; its insertion
            // point 2 gives index 1, the last header before it, and cursor row 8 - 1 - 1 = 6.
            if (!mEnableGrouping || !FeatureUtil.isSupportVoiceParty()) {

                /*header is flat item that without any grouping
                 *in this situation we only need to process header and cursor position
                 */
                if (position == 0) {
                    metadata.itemType = ITEM_TYPE_HEADER;
                    metadata.cursorPosition = 0;                    
                } else {
                    int getIndex = mCachHeaderPosition.indexOfKey(position);
                    if (getIndex >= 0) {
                        metadata.itemType = ITEM_TYPE_HEADER;
                        // The key minus the count of earlier headers gives the cursor row of the
                        // section's first item, which the header view binds to.
                        metadata.cursorPosition = mCachHeaderPosition.keyAt(getIndex) - getIndex;
                    } else {
                        // Turns the binary search miss into the index of the closest header before
                        // position.
                        getIndex = ~getIndex - 1;
                        if (getIndex >= mCachHeaderPosition.size()) {
                            metadata.cursorPosition = position - mHeaderCount;
                        } else {
                            metadata.cursorPosition = position - getIndex - 1;
                        }
                        metadata.itemType = ITEM_TYPE_STANDALONE;
                    }
                }

                return;
            }
        }

        boolean isHeader = false;
        // Here headers and groups combine. The list position is first stripped of header rows so
        // the group search below works in header-free positions, and isHeader records whether the
        // row itself is a header.
        if (FeatureUtil.isSupportVoiceParty() && mEnableHeader && mCachHeaderPosition.size() > 0) {
            // time to judge if current position is header, and save listIndex for further position.
            if (position == 0) {
                isHeader = true;
            } else {
                int getIndex = mCachHeaderPosition.indexOfKey(position);
                if (getIndex >= 0) {
                    isHeader = true;
                    // A header row takes the position of the first row of its section.
                    position = mCachHeaderPosition.keyAt(getIndex) - getIndex;
                } else {
                    getIndex = ~getIndex - 1;
                    if (getIndex >= mCachHeaderPosition.size()) {
                        position = position - mHeaderCount;
                    } else {
                        position = position - getIndex - 1;
                    }
                }
            }
        }

        
        // Find the next group header starting from the lastCachedPosition
        int listPosition = 0;
        int cursorPosition = 0;
        int firstGroupToCheck = 0;
        // A position at or before the furthest scanned group starts from the closest cached group
        // start at or before it; a later position starts from that furthest group. Without a
        // usable cache entry, the scan starts at group 0 and cursor row 0.
        if (mLastCachedListPosition != -1) {
            if (position <= mLastCachedListPosition) {
                // We have a cached result we could start the search from
                int index = mPositionCache.indexOfKey(position);
                if (index < 0) {
                    // Not a precise match, try finding the closest one up to go backwards
                    index = ~index - 1;
                    if (index >= mPositionCache.size()) {
                        index--;
                    }
                }
                if (index >= 0) {
                    listPosition = mPositionCache.keyAt(index);
                    firstGroupToCheck = mPositionCache.valueAt(index);
                    
                    long descriptor = mGroupMetadata[firstGroupToCheck];
                    // Setting cursorPosition to that group's offset means the first loop step adds
                    // no rows.
                    cursorPosition = (int)(descriptor & GROUP_OFFSET_MASK);
                }
            } else {
                // We will start from the last known group
                firstGroupToCheck = mLastCachedGroup;
                listPosition = mLastCachedListPosition;
                cursorPosition = mLastCachedCursorPosition;
            }
        }

        for (int i = firstGroupToCheck; i < mGroupCount; i++) {
            long group = mGroupMetadata[i];
            int offset = (int)(group & GROUP_OFFSET_MASK);
            
            // Rows between the previous point and this group are standalone rows, one list row per
            // cursor row.
            listPosition += offset - cursorPosition;
            cursorPosition = offset;

            // Each group start is cached only the first time the scan reaches it, which keeps the
            // keys of mPositionCache ascending for append.
            if (i > mLastCachedGroup) {
                mPositionCache.append(listPosition, i);
                mLastCachedListPosition = listPosition;
                mLastCachedCursorPosition = cursorPosition;
                mLastCachedGroup = i;
            }
            
            // The position lies in the standalone rows before this group, so the code steps back
            // from the group's start. Example: with a group at list and cursor position 2,
            // position 1 gives cursor row 2 - (2 - 1) = 1.
            if (position < listPosition) {
                if (!FeatureUtil.isSupportVoiceParty()) {
                    metadata.itemType = ITEM_TYPE_STANDALONE;
                } else {
                    if (isHeader) {
                        metadata.itemType = ITEM_TYPE_HEADER;
                    } else {
                        metadata.itemType = ITEM_TYPE_STANDALONE;
                    }
                }
                metadata.cursorPosition = cursorPosition - (listPosition - position);
                return;
            }
            

            boolean expanded = (group & EXPANDED_GROUP_MASK) != 0;
            int size = (int)((group & GROUP_SIZE_MASK) >> 32);

            if (position == listPosition) {
                if (!FeatureUtil.isSupportVoiceParty()) {
                    metadata.itemType = ITEM_TYPE_GROUP_HEADER;
                } else {
                    if (isHeader) {
                        metadata.itemType = ITEM_TYPE_HEADER;
                    } else {
                        metadata.itemType = ITEM_TYPE_GROUP_HEADER;
                    }
                }
                metadata.groupPosition = i;
                metadata.isExpanded = expanded;
                metadata.childCount = size;
                
                // The group header binds to the group's first cursor row.
                metadata.cursorPosition = offset;
                return;
            }
            
            if (expanded) {
                // Members of an expanded group follow the header row, and the first member repeats
                // the header's cursor row. Example: for a group of size 3 at list 2 and cursor 2,
                // positions 3, 4 and 5 give cursor rows 2, 3 and 4.
                if (position < listPosition + size + 1) {
                    if (!FeatureUtil.isSupportVoiceParty()) {
                        metadata.itemType = ITEM_TYPE_IN_GROUP;
                    } else {
                        if (isHeader) {
                            metadata.itemType = ITEM_TYPE_HEADER;
                        } else {
                            metadata.itemType = ITEM_TYPE_IN_GROUP;
                        }
                    }
                    metadata.cursorPosition = position - listPosition + cursorPosition - 1;
                    return;
                }

                listPosition += size + 1;
            } else {
                // A collapsed group takes one list row for all of its members.
                listPosition++;
            }
            // cursorPosition now points to the row after the group.
            cursorPosition += size;
        }
            
        if (!FeatureUtil.isSupportVoiceParty()) {
            metadata.itemType = ITEM_TYPE_STANDALONE;
        } else {
            if (isHeader) {
                metadata.itemType = ITEM_TYPE_HEADER;
            } else {
                metadata.itemType = ITEM_TYPE_STANDALONE;
            }
        }
        
        // Past the last group, rows map one to one again. With a collapsed 3-row group at 2,
        // position 3 ends with listPosition 3 and cursorPosition 5, giving cursor row 5.
        metadata.cursorPosition = position - listPosition + cursorPosition;
    }

    /**
     * All these query helpers reuse mPositionMetadata, so a result must be read before the next
     * query.
     */
    public boolean isGroupHeader(int position) {
        obtainPositionMetadata(mPositionMetadata, position);
        return mPositionMetadata.itemType == ITEM_TYPE_GROUP_HEADER; 
    }

    public boolean isHeader(int position) {
        obtainPositionMetadata(mPositionMetadata, position);
        return mPositionMetadata.itemType == ITEM_TYPE_HEADER;
    }

    /**
     * Meaningful only at group header positions; for other rows it returns the childCount left by
     * an earlier group header query.
     */
    public int getGroupSize(int position) {
        obtainPositionMetadata(mPositionMetadata, position);
        return mPositionMetadata.childCount;
    }
    
    public int getCursorPosition(int position) {
        obtainPositionMetadata(mPositionMetadata, position);
        return mPositionMetadata.cursorPosition;
    }

    public void toggleGroup(int position) {
        obtainPositionMetadata(mPositionMetadata, position);
        // Only group headers can be toggled; any other row throws.
        if (mPositionMetadata.itemType != ITEM_TYPE_GROUP_HEADER) {
            throw new IllegalArgumentException("Not a group at position " + position);
        }
        
        if (mPositionMetadata.isExpanded) {
            mGroupMetadata[mPositionMetadata.groupPosition] &= ~EXPANDED_GROUP_MASK;
        } else {
            mGroupMetadata[mPositionMetadata.groupPosition] |= EXPANDED_GROUP_MASK;
        }
        // The cached count and positions are dropped because every list position after the toggled
        // group shifts. resetCache also clears header positions and sections, and only
        // findGroupsAndHeader or resetHeader fills them again.
        resetCache();
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // One view type for each ITEM_TYPE value from 0 to 3, so getItemViewType always returns a
        // value in range.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        obtainPositionMetadata(mPositionMetadata, position);
        return mPositionMetadata.itemType;
    }

    /**
     * Gives the same result as getCursorPosition.
     */
    public int getCursotPosition(int position) {
        obtainPositionMetadata(mPositionMetadata, position);
        return mPositionMetadata.cursorPosition;
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return null;
        }

        obtainPositionMetadata(mPositionMetadata, position);

        // The returned item is the shared cursor moved to the row, so it is valid only until the
        // cursor moves again.
        if (!cursor.moveToPosition(mPositionMetadata.cursorPosition)) {
            return null;
        }
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        Cursor cursor = getCursor();
        if (item != null && cursor != null) {
            // Reads the id from the row that getItem just moved to; returns -1 when there is no
            // cursor or the row cannot be reached.
            return cursor.getLong(mRowIdColumnIndex);
        } else {
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return null;
        }
        // With neither grouping nor headers, list and cursor positions match, so the metadata
        // lookup is skipped.
        if (mEnableGrouping == false && mEnableHeader == false) {
        
            cursor.moveToPosition(position);

            if (convertView == null) {
                convertView = newStandAloneView(mContext, parent);
            }

            bindStandAloneView(convertView, mContext, cursor);
        } else {
            obtainPositionMetadata(mPositionMetadata, position);
            // A recycled view is reused as it is; the list hands back views of the matching type
            // because getItemViewType returns the row type.
            if (convertView == null) {
                switch (mPositionMetadata.itemType) {
                    case ITEM_TYPE_STANDALONE:
                        convertView = newStandAloneView(mContext, parent);
                        break;
                    case ITEM_TYPE_GROUP_HEADER:
                        convertView = newGroupView(mContext, parent);
                        break;
                    case ITEM_TYPE_IN_GROUP: 
                        convertView = newChildView(mContext, parent);
                        break;
                    case ITEM_TYPE_HEADER:
                        convertView = newHeaderView(mContext, parent);
                        break;
                }
            }
            boolean isMoveSuccess = cursor.moveToPosition(mPositionMetadata.cursorPosition);
            // A failed move leaves the view unbound and only logs the mapping.
            if (isMoveSuccess == false){
                Log.v(TAG, "get list item position:"+position+"; meta data cursor position:"+mPositionMetadata.cursorPosition+";cursor count:"+cursor.getCount()) ;
            }else{
                switch (mPositionMetadata.itemType) {
                    case ITEM_TYPE_STANDALONE:
                        bindStandAloneView(convertView, mContext, cursor);
                        break;
                    case ITEM_TYPE_GROUP_HEADER:
                        bindGroupView(convertView, mContext, cursor, mPositionMetadata.childCount,
                                mPositionMetadata.isExpanded);
                        break;
                    case ITEM_TYPE_IN_GROUP: 
                        bindChildView(convertView, mContext, cursor);
                        break;
                    case ITEM_TYPE_HEADER:
                        bindHeaderView(convertView, mContext, cursor);
                        break;
                }
            }
            
            
        }

        return convertView;
    }

    protected abstract View newStandAloneView(Context context, ViewGroup parent);

    protected abstract void bindStandAloneView(View view, Context context, Cursor cursor);

    protected abstract View newGroupView(Context context, ViewGroup parent);

    protected abstract void bindGroupView(View view, Context context, Cursor cursor,
            int groupSize, boolean expanded);

    protected abstract View newChildView(Context context, ViewGroup parent);

    protected abstract void bindChildView(View view, Context context, Cursor cursor);

    protected abstract View newHeaderView(Context context, ViewGroup parent);

    protected abstract void bindHeaderView(View view, Context context, Cursor cursor);

    public void setEnableGrouping(final boolean enable) {
        mEnableGrouping = enable;
        // Without the voice party feature, grouping and headers exclude each other. Neither setter
        // clears mCount or the position caches.
        if (!FeatureUtil.isSupportVoiceParty()) {
            mEnableHeader = !enable;
        }
    }

    public void setEnableHeader(final boolean enable) {
        mEnableHeader = enable;
    }

    public boolean getEnableGrouping() {
        return mEnableGrouping;
    }

    public boolean getEnableHeader() {
        return mEnableHeader;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not selectable.
        return !isHeader(position);
    }

    /**
     * Maps a list position to the section that contains it. With header keys 0 and 6, position 6
     * gives 1 and position 3 gives 0; a position before the first header, or an empty map, gives
     * -1.
     */
    public int getSectionIndex(int position) {
        int index = mCachHeaderPosition.indexOfKey(position);
        // Not a precise match, try finding the closest section header before this view
        if (index < 0) {
            index = ~index - 1;
            if (index >= mCachHeaderPosition.size()) {
                // this is last index.
                index = mHeaderCount - 1;
            }
        }
        return index;
    }

    public int getPositionIndex(int section) {
        int pos = 0;
        if (mCachHeaderPosition.size() > 0) {
            // Returns the list position of the section's header, or 0 when no headers are
            // recorded.
            pos = mCachHeaderPosition.keyAt(section);
        }
        return pos;
    }

    /**
     * cursorPosition and itemType are set on every lookup; groupPosition, childCount and
     * isExpanded are set only for group headers.
     */
    protected static class PositionMetadata {
        private int listPosition = -1;
        private int groupPosition;
        int cursorPosition;
        int itemType;
        int childCount;
        boolean isExpanded;
    }
}
