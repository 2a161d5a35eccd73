/*
 * Wraps a cursor adapter whose rows are raw contacts and shows them as a grouped list, with a
 * non-clickable header row before each contact that has two or more rows. calculateContactHeader
 * rebuilds mRowInfo, which maps each list position to either a header or a cursor position of the
 * wrapped adapter, and the Adapter methods read that table and pass child rows on to the wrapped
 * adapter. After the rebuild, a background query fetches the header contacts sorted by name and
 * feeds an AlphabetIndexer. The SectionIndexer methods then convert between that cursor's rows and
 * header list positions.
 */
package com.htc.contacts.link;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public class DisplayLinkedListWrapperAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {
    private static final String TAG = "DisplayLinkedListWrapperAdapter";

    /**
     * Row types stored in RowInfo.mType; the values are also the ListView view types, so they must
     * stay between 0 and getViewTypeCount() - 1.
     */
    public static final int TYPE_PARENT = 0;
    public static final int TYPE_CHILD = 1;
    /**
     * Number of row types, returned by getViewTypeCount; not a row type itself.
     */
    private static final int TYPE_LAST = 2;

    private final Context mContext;
    private final Fragment mFragment;

    /**
     * Header contacts sorted by display name; written by the background query thread and read by
     * the SectionIndexer methods, which return 0 while it is null or closed.
     */
    private Cursor mParentCursor;
    /**
     * One entry per list row, in list order; rebuilt by calculateContactHeader and handed out by
     * reference from getRowInfoArray, so holders see later rebuilds.
     */
    private ArrayList<RowInfo> mRowInfo = new ArrayList<RowInfo>();
    /**
     * Built from mParentCursor after each query, or lazily by the SectionIndexer methods;
     * getSections returns null until it exists.
     */
    private AlphabetIndexer mIndexer;

    /**
     * Taken from the wrapped adapter; when null, header photos are decoded on the calling thread
     * through PhotoUtils.
     */
    public ContactPhotoManager mPhotoManager;
    private final DisplayLinkedListAdapter mAdapter;

    /**
     * Section letters for the AlphabetIndexer, read from the framework fast-scroll alphabet
     * resource.
     */
    private String mAlphabet;

    /**
     * The fragment must be attached, since its activity supplies the context and the alphabet
     * string. The photo manager is copied from the wrapped adapter once, so a later change there
     * is not seen here.
     */
    public DisplayLinkedListWrapperAdapter(Fragment fragment,
            DisplayLinkedListAdapter adapter) {
        mContext = fragment.getActivity();
        mFragment = fragment;
        mAdapter = adapter;
        mAlphabet = mContext.getString(ResourcesUtils.FrameworkResource.getFastScrollAlphabetString());
        if (mAdapter != null)
            mPhotoManager = mAdapter.mPhotoManager;
    }

    @Override
    public int getCount() {
        // Counts header and child rows together; two contacts with two raw contacts each give 6.
        return mRowInfo != null ? mRowInfo.size() : mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        Object o;
        // Header rows return their RowInfo itself; child rows return the wrapped adapter's item at
        // the stored cursor position.
        if (mRowInfo != null) {
            RowInfo info = mRowInfo.get(position);
            o = info;
            if (info.mType != TYPE_PARENT) {
                o = mAdapter.getItem(info.mPosition);
            }
        } else {
            o = mAdapter.getItem(position);
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        long l = -1;
        // Headers have no id of their own, so their list position is used; child ids come from the
        // wrapped adapter, and any exception there yields -1 instead of breaking the list.
        if (mRowInfo != null) {
            RowInfo row = mRowInfo.get(position);
            if (row.mType == TYPE_PARENT) {
                l = position;
            } else {
                try {
                    l = mAdapter.getItemId(row.mPosition);
                }catch (Exception e) {
                    Log.e(TAG, "mAdapter getItemId fail.", e);
                    l = -1;
                }
            }
        } else {
            l = mAdapter.getItemId(position);
        }
        return l;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView recycle header views only into header rows and the wrapped
        // adapter's views only into child rows.
        return TYPE_LAST;
    }

    @Override
    public int getItemViewType(int position) {
        int mType = TYPE_PARENT;
        if (mRowInfo != null) {
            RowInfo row = mRowInfo.get(position);
            mType = row.mType;
        }
        return mType;
    }

    protected View newContactParentView() {
        // The cache is tagged TYPE_PARENT so getContactParentView can tell a recycled header from
        // a child view before reusing it.
        LinkUtils.ListItemCache cache = new LinkUtils.ListItemCache();
        HtcListItemBuilder builderView = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.PHOTO_2TEXT);
        cache.mType = TYPE_PARENT;
        builderView.setTag(cache);
        return builderView;
    }

    /**
     * Bind the root view .
     *
     * @param view
     *            The view to be bind.
     */
    protected void bindContactParentView(int position, View view) {
        LinkUtils.ListItemCache cache = (LinkUtils.ListItemCache) view.getTag();
        RowInfo row = mRowInfo.get(position);

        // With a photo manager the thumbnail loads asynchronously; otherwise it is decoded here
        // and rounded, with a name-based default avatar when no bitmap is found.
        if (mPhotoManager != null) {
            mPhotoManager.loadThumbnail(
                ((HtcListItemBuilder) view).getQuickContactBadge().getBadge(),
                row.mPhotoId,
                false);
        } else {
            Bitmap bp = PhotoUtils.loadThumbnail(mContext
                    .getContentResolver(), row.mPhotoId);
            if (bp != null) {
                ((HtcListItemBuilder) view).getQuickContactBadge().getBadge().setImageDrawable(
                        ContactPhotoManagerUtil.getRoundedDrawable(mContext, bp));
            } else {
                ((HtcListItemBuilder) view).getQuickContactBadge().getBadge().setImageDrawable(
                        PhotoUtils.getDefaultAvatarRoundedDrawable(mContext, row.mDisplayName, null));
            }
        }
        // A missing display name shows as empty text; the second line is hidden because headers
        // show only the name.
        String markStr = row.mDisplayName;
        ((HtcListItemBuilder) view).get2LineText().setPrimaryText((markStr == null) ? "" : markStr);
        ((HtcListItemBuilder) view).get2LineText().setSecondaryTextVisibility(View.GONE);
        // For a header, mPosition is its header index, not a cursor position.
        cache.mPos = row.mPosition;
    }

    /**
     * Get the root view to create a new view or reuse the old view
     *
     * @param position
     *            The position of the root view
     * @param convertView
     *            The recycling view
     * @param parent
     *            The parent view
     * @return View The root view
     */
    protected View getContactParentView(int position, View convertView,
            ViewGroup parent) {
        View view;
        // A new header view is built unless the recycled view carries a ListItemCache marked
        // TYPE_PARENT, because child views come from the wrapped adapter and cannot be bound as
        // headers.
        if (convertView == null) {
            view = newContactParentView();
        } else if (convertView.getTag() == null) {
            view = newContactParentView();
        } else {
            LinkUtils.ListItemCache cache = (LinkUtils.ListItemCache) convertView.getTag();
            if(cache.mType != TYPE_PARENT){
                view = newContactParentView();
            }else{
                view = convertView;
            }
        }
        bindContactParentView(position, view);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the same monitor as calculateContactHeader, so a row is not read while mRowInfo is
        // being rebuilt.
        synchronized (DisplayLinkedListWrapperAdapter.this) {
            int type = TYPE_PARENT;
            View returnView;
            if (mRowInfo != null && (position <= mRowInfo.size())) {
                RowInfo row = mRowInfo.get(position);
                type = row.mType;
                if (type == TYPE_PARENT) {
                    returnView = getContactParentView(position, convertView,
                            parent);
                } else if (type == TYPE_CHILD) {
                    // Child rows are delegated with their cursor position, not their list
                    // position.
                    returnView = mAdapter.getView(row.mPosition, convertView,
                            parent);
                } else {
                    returnView = mAdapter.getView(row.mPosition, convertView,
                            parent);
                    Log.e(TAG, "getView> Unknown view type: " + type);
                    Log.e(TAG, "getView> Unknown view data: " + row.mPosition);
                }
            } else {
                Log.i(TAG, "mRowInfo is not initiate, or position error.> "
                        + position);
                returnView = mAdapter.getView(position, convertView, parent);
            }
            return returnView;
        }
    }

    public ArrayList<RowInfo> getRowInfoArray() {
        return mRowInfo;
    }

    /**
     * mParentCursor is closed but not nulled, so readers rely on isClosed to skip it.
     */
    public void clearContactHeaderInfo() {
        if (mRowInfo != null) {
            mRowInfo.clear();
        }
        closeParentCursor();
    }

    /**
     * Call after the wrapped adapter has its new cursor; that cursor is read with moveToNext from
     * its current position, so it should be before its first row.
     */
    public void calculateContactHeader() {
        Log.d(TAG, "---------calculateContactHeader");
        synchronized (DisplayLinkedListWrapperAdapter.this) {
            clearContactHeaderInfo();

            Cursor cursor = mAdapter.getCursor();
            if (cursor != null) {
                int parentCount = 0;
                int childCount = 0;
                long preId = 0;

                // Example: contact_id values 5,5,7,9,9 give header 0 at list 0 with children at 1
                // and 2, then header and child for 7 at 3 and 4, which are removed when 9 starts,
                // then header 1 at 3 with children at 4 and 5.
                while (cursor.moveToNext()) {
                    long curId = cursor.getLong(cursor
                            .getColumnIndex("contact_id"));
                    // A change of contact_id starts a new group, so rows of one contact must be
                    // adjacent in the cursor.
                    if (curId != preId) {
                        // A contact with a single raw contact gets no header
                        if (childCount == 1 && mRowInfo.size() > 1) {
                            // Removes the previous group's only child, then its header, and lowers
                            // parentCount so the next header reuses that index.
                            mRowInfo.remove(mRowInfo.size() - 1);
                            mRowInfo.remove(mRowInfo.size() - 1);
                            parentCount--;
                        }
                        // For a header, mPosition and mParentPosition both hold the header index
                        // and mListPosition its index in mRowInfo.
                        RowInfo info = new RowInfo(TYPE_PARENT, parentCount, mRowInfo.size(), parentCount);
                        info.setContactInfo(
                                cursor.getString(cursor
                                        .getColumnIndex("contact_display_name")),
                                cursor.getInt(cursor
                                        .getColumnIndex("contact_photo_id")),
                                curId);
                        mRowInfo.add(info);
                        parentCount++;
                        childCount = 0;
                    }
                    // For a child: its cursor position, its list index and the index of the header
                    // just added.
                    RowInfo info = new RowInfo(TYPE_CHILD, cursor.getPosition(), mRowInfo.size(), parentCount - 1);
                    mRowInfo.add(info);
                    childCount++;
                    preId = curId;
                }

                // Applies the same rule to the last group, which no later contact_id change can
                // reach; an empty cursor leaves childCount at 0 and skips this.
                if (childCount == 1) {
                    mRowInfo.remove(mRowInfo.size() - 1);
                    mRowInfo.remove(mRowInfo.size() - 1);
                    parentCount--;
                }
            }
            Log.d(TAG, "---------mRowInfo size:" + mRowInfo.size());
            boolean isParentEmpty = true;
            // Builds a selection such as _id IN ( 5,9 ) from the header contact ids.
            StringBuilder sb = new StringBuilder();
            sb.append(ContactsContract.Contacts._ID);
            sb.append(" IN ( ");
            for (RowInfo info : mRowInfo) {
                if (info.mType == TYPE_PARENT) {
                    isParentEmpty = false;
                    sb.append(info.mContactId);
                    sb.append(",");
                }
            }
            // Drops the trailing comma; with no headers the string is not used, because
            // isParentEmpty stays true.
            sb.setLength(sb.length() - 1);
            sb.append(" ) ");

            if (isParentEmpty == false) {
                queryParentCursor(sb.toString());
            } else {
                mParentCursor = null;
            }
        }
    }

    /**
     * One list row: mType selects header or child, mPosition is a child's cursor position or a
     * header's index, mListPosition is the row's index in mRowInfo, and mParentPosition is the
     * owning header's index.
     */
    public static class RowInfo {
        final int mType;
        final int mPosition;
        final int mListPosition;
        final int mParentPosition;

        private String mDisplayName;
        private int mPhotoId;
        private long mContactId;

        RowInfo(int type, int pos, int listPos, int parentPos) {
            mType = type;
            mPosition = pos;
            mListPosition = listPos;
            mParentPosition = parentPos;
            mDisplayName = null;
            mPhotoId = 0;
            mContactId = 0;
        }

        /**
         * Only headers get this; children keep a null name, photo id 0 and contact id 0.
         */
        public void setContactInfo(String displayName, int photoId, long contactId) {
            mDisplayName = displayName;
            mPhotoId = photoId;
            mContactId = contactId;
        }
    }

    /**
     * Closing goes through the fragment's worker handler, so mFragment must be a
     * LinkedContactsFragment.
     */
    private void closeParentCursor() {
        if ((mParentCursor != null) && !mParentCursor.isClosed()) {
            ((LinkedContactsFragment) mFragment).mWorkerHandler.closeCursor(mParentCursor);
        }
    }

    private void queryParentCursor(final String selection) {
        // Returns at once; mParentCursor and mIndexer are set later without locking, so section
        // lookups made before the query ends still see the old or null cursor.
        new Thread(new Runnable() {
            public void run() {
                mParentCursor = mContext.getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI,
                        null, selection, null,
                        ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                if(mParentCursor != null) {
                    final int mIdxDisplayName = mParentCursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    mIndexer = new AlphabetIndexer(mParentCursor,
                            mIdxDisplayName, mAlphabet);
                    Log.d(TAG, "--------mParentCursor count:" + mParentCursor.getCount());
                } else {
                    Log.d(TAG, "--------mParentCursor IS NULL!");
                }
            }
        }).start();
    }

    /**
     * Get the cursor position for a list position. If listPos is a child of
     * the ListView, return its cursor position; otherwise return listPos.
     *
     * @param listPos
     *            The list position to convert
     */
    public int getCursorPosition(int listPos) {
        // Negative positions and header positions are returned unchanged; only child rows are
        // mapped.
        if (mRowInfo != null && listPos >= 0) {
            RowInfo row = mRowInfo.get(listPos);
            if (row.mType == TYPE_CHILD) {
                listPos = row.mPosition;
            }
        }
        return listPos;
    }

    /**
     * Calculate the parent position according to the child position. If curPos is cursor
     * position , then return parent position of curPos. else, return the
     * original curPos .
     *
     * @param curPos
     *            The cursor position of the child
     */
    public int getParentPosByCursor(int curPos){
        // Scans every row in order; a cursor position with no matching child is returned
        // unchanged. In the example above, cursor position 3 gives header index 1.
        if (mRowInfo != null&& curPos >= 0) {
            for(RowInfo info : mRowInfo){
               if(info.mType == TYPE_CHILD && info.mPosition == curPos){
                   curPos = info.mParentPosition;
                   break;
               }
            }
        }
        return curPos;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // //// Adapter methods

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView call isEnabled, which disables header rows.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (mRowInfo != null) {
            RowInfo row = mRowInfo.get(position);
            if (row.mType == TYPE_PARENT) {
                return false;
            }
        }
        return true;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // //// SectionIndexer methods

    @Override
    public int getPositionForSection(int sectionIndex) {
        int new_position = 0;
        // Copied to a local because the background query can replace the field at any time.
        final Cursor c = mParentCursor;
        if (c == null || c.isClosed()) {
            return new_position;
        }
        try {
            if (mIndexer == null) {
                final int mIdxDisplayName = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                mIndexer = new AlphabetIndexer(c, mIdxDisplayName, mAlphabet);
            }
            // The indexer returns a row of the name-sorted parent cursor, which is treated as a
            // header index and mapped to that header's list position.
            int position = mIndexer.getPositionForSection(sectionIndex);
            ArrayList<Integer> positionsForSection = getParentSection();
            new_position = calculateReturnListPos(position, positionsForSection);
        } catch (Exception e) {
            Log.e(TAG, "getPositionForSection has error." + e);
        }
        return new_position;
    }

    @Override
    public int getSectionForPosition(int pos) {
        int new_position = 0;
        final Cursor c = mParentCursor;
        if (c == null || c.isClosed()) {
            return new_position;
        }
        try {
            if (mIndexer == null) {
                final int mIdxDisplayName = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                mIndexer = new AlphabetIndexer(c, mIdxDisplayName, mAlphabet);
            }
            // First turns the list position into a header index, then asks the indexer which
            // section that row falls in.
            new_position = calculateReturnCursorPos(pos, getParentSection());
            new_position = mIndexer.getSectionForPosition(new_position);
        } catch (Exception e) {
            Log.e(TAG, "getSectionForPosition has error." + e);
        }
        return new_position;
    }

    @Override
    public Object[] getSections() {
        return mIndexer != null ? mIndexer.getSections() : null;
    }

    /**
     * List positions of all header rows, in list order, so index i holds header i.
     */
    private ArrayList<Integer> getParentSection() {
        ArrayList<Integer> parentPosition = new ArrayList<Integer>();
        if (mRowInfo != null) {
            for (RowInfo info : mRowInfo) {
                if (info != null && info.mType == TYPE_PARENT) {
                    parentPosition.add(info.mListPosition);
                }
            }
        }
        return parentPosition;
    }

    /**
     * Example with headers at [0,3]: pos 1 gives 3, and pos 2, past the last header, gives 2 + 3 =
     * 5. A negative pos or an empty list returns pos unchanged.
     */
    private int calculateReturnListPos(int pos, ArrayList<Integer> listPosition) {
        if (listPosition == null || listPosition.size() == 0 || pos < 0) {
            return pos;
        }
        if (pos >= listPosition.size()) {
            long lastIndex = listPosition.get(listPosition.size() - 1);
            pos = (int)(pos + lastIndex);
        } else {
            pos = listPosition.get(pos);
        }
        return pos;
    }

    /**
     * Counts the headers at or before pos and subtracts one to get the owning header's index. With
     * headers at [0,3], pos 4 gives 1 and pos 2 gives 0; if no header comes at or before pos, pos
     * is returned unchanged.
     */
    private int calculateReturnCursorPos(int pos, ArrayList<Integer> listPosition) {
        if (listPosition == null || listPosition.size() == 0 || pos < 0) {
            return pos;
        }
        int new_pos = 0;
        for (Integer curPos : listPosition) {
            if (curPos > pos) {
                break;
            }
            new_pos++;
        }
        new_pos--;
        if (new_pos >= 0)
            pos = new_pos;
        return pos;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pauses thumbnail loading while flinging and resumes it when idle or touch-scrolling;
        // nothing happens without a photo manager.
        if (mPhotoManager != null) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mPhotoManager.pause();
                } else {
                    mPhotoManager.resume();
                }
            }
    }
}
