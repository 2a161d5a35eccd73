/*
 * Adds section indexing, filtering and first-selectable lookup to a list made of several child
 * adapters held in mAdapterList. Section and filter calls go to the one child chosen by
 * setMainAdapterIndex, the first by default. When that child lacks the needed interface, fallbacks
 * are returned: null sections, position 0 and an empty ArrayFilters. getFirstSelectableItem
 * instead walks every child in order and adds up their counts to turn a child-local index into a
 * position in the combined list.
 */
package com.htc.contacts.widget;

import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import com.htc.contacts.util.FeatureUtil;

import java.util.ArrayList;

public class FilterableGroupListAdapter extends GroupListAdapter  implements Filterable, SectionIndexer {
    private final static String TAG = "FilterableGroupListAdapter";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * Must be a valid index into mAdapterList whenever section or filter calls are made.
     */
    private int mainAdapterIndex = 0;

    public interface FirstSelectable {
        /**
         * Implementations write the child-local index into firstIndex[0] and return true when they
         * find one.
         */
        boolean getFirstSelectableItem(int[] firstIndex);
    }

    /**
     * Example: child counts 3 and 5, the first child has no candidate, the second reports 2,
     * giving 3 + 2 = 5.
     */
    public int getFirstSelectableItem() {
        int[] tmpFistIndex = new int[] {-1};
        boolean findCandidate = false;
        int totalFirst = 0;
        for(BaseAdapter adapter : mAdapterList){
            // Reaching any child that is not FirstSelectable aborts with -1, even when a later
            // child would match.
            if(adapter instanceof FirstSelectable) ; else return -1;
            findCandidate = ((FirstSelectable)adapter).getFirstSelectableItem(tmpFistIndex);
            if(findCandidate){
                totalFirst+=tmpFistIndex[0];
                break;
            }  else {
                totalFirst+=adapter.getCount();
            }
        }
        return  findCandidate? totalFirst : -1;
    }

    @Override
    public Object[] getSections() {
        BaseAdapter adapter = mAdapterList.get(mainAdapterIndex);
        return  (adapter == null || !(adapter instanceof SectionIndexer)) ? null : ((SectionIndexer)adapter).getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        BaseAdapter adapter = mAdapterList.get(mainAdapterIndex);
        return  (adapter == null || !(adapter instanceof SectionIndexer)) ? 0 :((SectionIndexer)adapter).getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        BaseAdapter adapter = mAdapterList.get(mainAdapterIndex);
        try {
            // Exceptions from the child are caught, so this method always returns a value, 0 on
            // error.
            return  (adapter == null || !(adapter instanceof SectionIndexer)) ? 0 :((SectionIndexer)adapter).getSectionForPosition(position);
        } catch (Exception e) {
            if(DEBUG)
                Log.v(TAG, "getSectionForPosition error: " + e);
        }
        return 0;
    }


    /**
     * Keeps a synchronized list of filters, but its own filtering returns null results and
     * publishes nothing.
     */
    public static class ArrayFilters extends Filter {
        private ArrayList<Filter> mFilterList;
        protected static class WrapperFilterResults {
            public int hashCode;
            public FilterResults results;
            public WrapperFilterResults(int _hashCode, FilterResults resutls){
                hashCode = _hashCode;
                results = resutls;
            }
        }
        protected static class ArrayFilterResults extends FilterResults {
            /**
             * These fields hide the inherited values and count of FilterResults.
             */
            public Object values;
            public int count;
            public ArrayList<WrapperFilterResults> arrayValues;
            public ArrayFilterResults(){
                count = 0;
                arrayValues = new ArrayList<WrapperFilterResults>();
            }
        }

        public ArrayFilters() {
            mFilterList = new ArrayList<Filter>();
        }
        public synchronized void addFilter(Filter f) {
            mFilterList.add(f);
        }
        public synchronized void removeFilter(Filter f) {
            mFilterList.remove(f);
        }
        @Override
        protected synchronized FilterResults performFiltering(CharSequence constraint) {
            return null;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
        }

    }



    @Override
    public Filter getFilter() {
        BaseAdapter adapter = mAdapterList.get(mainAdapterIndex);
        // A new ArrayFilters is created on every call when the main child is not Filterable.
        return (adapter == null||  !(adapter instanceof Filterable) ) ? new ArrayFilters() : ((Filterable)adapter).getFilter();
    }

    public void setMainAdapterIndex(int index) {
        mainAdapterIndex = index;
    }

}
