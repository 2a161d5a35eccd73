/*
 * Abstract source of FeedData items that a view layer reads by count and index; subclasses supply
 * the data methods, while view creation defaults to handing back convertView unchanged and
 * reporting no view type.
 */
package com.htc.libfeedframework;

public abstract class FeedAdapter {

    /**
     * Resolved from the runtime class, so it holds the concrete subclass's simple name, which
     * getIdentifyName returns.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * Get the item count in adapter 
     */
    public abstract int getCount();

    /**
     * Get the concrete data object <FeedData>
     * @param index position of the item
     * @return FeedData
     */
    public abstract FeedData getItemAt(int index);

    public abstract boolean isEmpty();
    /**
     * get name of item's source(a loader, a provider)
     * @return source type name
     */
    public abstract String getItemSourceTypeName();
    

    public String getIdentifyName() {
         return LOG_TAG;
    }

    public IFeedView getView(long lScheduleType,IFeedView convertView,int nCellSpanX,int nCellSpanY)
    {
        return convertView;
    }
    
    public Class<? extends IFeedView> getItemViewType(long lScheduleType,int nCellSpanX,int nCellSpanY) {
        return null;
    }
}
