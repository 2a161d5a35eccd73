/*
 * Backs a FeedAdapter with an in-memory FeedData list for one provider component. Count, index
 * lookup and emptiness all read m_FeedDataList, and setFeedDataList replaces that list as a whole.
 * The provider name also serves as the item source type name, and getIdentifyName joins the
 * flattened component with it. Two adapters therefore share an identity only when both values
 * match. View creation and view type are left to FeedAdapter.
 */
package com.htc.libfeedframework;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

/*package*/ class HtcFeedAdapter extends FeedAdapter {
    //Provider name, reported as the item source type name
    private String m_strProviderName = "";
    final List<FeedData> m_FeedDataList =new ArrayList<FeedData>();
    private ComponentName m_ComponentName;

    HtcFeedAdapter(ComponentName cpt) {
        super();
        m_ComponentName = cpt;
    }

    @Override
    public int getCount() {
        return m_FeedDataList.size();
    }

    @Override
    public FeedData getItemAt(int nIndex) {
        return m_FeedDataList.get(nIndex);
    }

    @Override
    public boolean isEmpty() {
        return m_FeedDataList.isEmpty();
    }

    /**
     * Clears the list, then copies the argument in, so the adapter never holds the caller's list
     * and later edits to that list do not show here.
     */
    void setFeedDataList(final List<FeedData> feedDataList) {
        m_FeedDataList.clear();
        m_FeedDataList.addAll(feedDataList);
    }

    /**
     * Returns a copy, so callers can change the result without affecting getCount or getItemAt.
     */
    List<FeedData> getFeedDataList() {
        return new ArrayList<FeedData>(m_FeedDataList);
    }

    void setProviderName(String strProviderName) {
        // A null name is stored as the empty string, so the source type name and the identify name
        // never carry the text "null" from this field.
        if (strProviderName == null) {
            m_strProviderName = "";
        } else {
            m_strProviderName = strProviderName;
        }
    }

    @Override
    public String getItemSourceTypeName() {
        return m_strProviderName;
    }

    @Override
    public IFeedView getView(long lItemId, IFeedView container, int nRequestWidth, int nRequestHeight) {
        return super.getView(lItemId, container, nRequestWidth, nRequestHeight);
    }

    @Override
    public Class<? extends IFeedView> getItemViewType(long lItemId, int nRequestWidth, int nRequestHeight) {
        return super.getItemViewType(lItemId, nRequestWidth, nRequestHeight);
    }

    @Override
    public String getIdentifyName() {
        // Example: a component with package "com.a" and class "com.a.Feed" and the provider name
        // "News" gives "com.a/com.a.Feed@News". With no name set it gives "com.a/com.a.Feed@".
        return (m_ComponentName.flattenToString() + "@" + getItemSourceTypeName() );
    }

    @Override
    public String toString() {
        return super.toString() + "@" + m_ComponentName.flattenToShortString();
    }
}
