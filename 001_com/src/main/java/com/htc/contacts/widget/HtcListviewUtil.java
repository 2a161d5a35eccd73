/*
 * Works out which divider to draw for a list position. The plain type is 0 (no divider) when the
 * item itself or the next visible child is a separator, or when the item carries the no-divider
 * tag. Otherwise it is 1. The communication type stays DIVIDER_TYPE_SKIP unless an item and the
 * one after it both have adapter view type 1. In that case it is 2 if the next entry's left icon
 * is hidden, and 1 if not.
 */
package com.htc.contacts.widget;

import android.view.View;

import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;

public final class HtcListviewUtil {
    /**
     * Tag value that, set on a row view, turns off the divider under that row.
     */
    public static String TAG_NO_DIVIDER = "noListviewDivider";

    private HtcListviewUtil() {
    }

    public static int getListViewDividerType(final int position, final HtcListView listView) {
        int result = 1;

        if (listView != null) {
            // Out-of-range positions get the default divider, 1.
            if (position < 0 || position >= listView.getCount()) {
                return result;
            }

            // Turns the adapter position into a child index among the views on screen. getChildAt
            // returns null for indexes off screen, and disableDivider treats null as not a
            // separator.
            int vstPosition = position - listView.getFirstVisiblePosition();
            View currentView = listView.getChildAt(vstPosition);
            View nextView    = listView.getChildAt(vstPosition + 1);

            return disableDivider(currentView, nextView) ? 0 : result;
        }
        return result;
    }

    private static boolean disableDivider(View currentView, View nextView) {
        return ((currentView != null) && (currentView instanceof HtcListItemSeparator))
                || ((nextView != null) && (nextView instanceof HtcListItemSeparator))  
                || ((currentView != null) && TAG_NO_DIVIDER.equals(currentView.getTag()));
    }


    /***
     * return IHtcContactsDividerController.DIVIDER_TYPE_SKIP if no communication divider applies
     */
    public static int getListViewCommunicationDividerType(final int position, HtcListView listview, HtcViewContactBaseFragment.ViewAdapter adapter) {
        int result = IHtcContactsDividerController.DIVIDER_TYPE_SKIP;
        if (listview != null) {

            // The upper-bound check applies only when an adapter is given.
            if (position < 0 ||(adapter!=null && position >= listview.getCount())) {
                return result;
            }
            
            // Header views come before adapter items, so they are subtracted to get the adapter
            // index.
            final int communicationPosition = position - listview.getHeaderViewsCount(); 
            if (adapter != null && communicationPosition>=0 && communicationPosition<adapter.getCount()) {

                if (  adapter.getItemViewType(communicationPosition) == 1) {//Communication type
                    if( communicationPosition+1<adapter.getCount() && adapter.getItemViewType(communicationPosition+1) == 1 ){
                        HtcViewContactBaseFragment.ViewEntry NextCommunicationEntry = adapter.getItem(communicationPosition+1);
                        // Type 2 is chosen only for a non-null next entry whose left icon is
                        // hidden. A null entry or a visible icon gives 1.
                        result = (NextCommunicationEntry != null && !NextCommunicationEntry.leftIconVisibility) ? 2 : 1;
                    }
                }
            }

        }
        return result;
    }

    public static interface IHtcContactsDividerController {
        public static final int DIVIDER_TYPE_SKIP = -1;
    }
}
