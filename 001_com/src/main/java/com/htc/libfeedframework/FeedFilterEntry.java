/*
 * Describes one filter entry for a feed: a display name plus an optional id, extension string,
 * category, post Intent, image list, load-more flag and extra Bundle, all held in plain fields
 * that the setters fill after construction. Two nested subclasses fix their type.
 * HighlightFilterEntry always reports FILTER_TYPE_HIGHLIGHTS with a null id.
 * ApplicationFilterEntry always reports FILTER_TYPE_APPLICATIONS with FILTER_ID_APPLICATIONS,
 * whatever the setters have stored.
 */
package com.htc.libfeedframework;

import android.content.Intent;
import android.os.Bundle;

import com.htc.libfeedframework.image.FeedImageData;

import java.util.ArrayList;
import java.util.Collection;

public class FeedFilterEntry {

    public static final int FILTER_TYPE_HIGHLIGHTS = 0x00000000;
    public static final int FILTER_TYPE_APPLICATIONS = 0x00000001;
    public static final int FILTER_TYPE_FILTERED = 0x00000002;

    public static final int LAYOUT_TYPE_NORMAL = 0;
    public static final int LAYOUT_TYPE_TEXT_ONLY = 1;
    public static final int LAYOUT_TYPE_IMAGE_ONLY = 2;

    public static final String FILTER_ID_APPLICATIONS = "com.htc.feedframework.filterentry.applications";
    public static final String KEY_EXTRA_APP_ENTRY =    "key_extra_app_entry";
    public static final String KEY_EXTRA_COMPARATOR = "key_extra_compare";

    private String m_strFilterName;
    private String m_strFilterId;
    private String m_strFilterExt;
    private String m_strCategory;
    /**
     * getImageDataSet hands out this live list, so changes a caller makes show up here; the
     * ArrayList keeps insertion order and accepts the same image twice.
     */
    private final Collection<FeedImageData> m_ImageDataSet = new ArrayList<FeedImageData>(1);
    private Intent m_PostIntent;
    private int m_nLayoutType = LAYOUT_TYPE_NORMAL;
    /**
     * Defaults to FILTER_TYPE_FILTERED, so a plain entry reads type 2 until setFilterType changes
     * it.
     */
    private int m_nFilterType = FILTER_TYPE_FILTERED;
    private boolean m_bLoadmorable;
    /**
     * getExtra returns this same instance, so callers add their values straight into the entry's
     * Bundle.
     */
    private final Bundle m_bundleExtra = new Bundle();

    public FeedFilterEntry(final String strFilterName) {
        m_strFilterName = strFilterName;
    }

    public void setName(final String strFilterName) {
        m_strFilterName = strFilterName;
    }

    public String getName() {
        return m_strFilterName;
    }

    public String getFilterId() {
        return m_strFilterId;
    }

    public void setFilterId(final String strFilterId) {
        m_strFilterId = strFilterId;
    }

    public String getFilterExt() {
        return m_strFilterExt;
    }

    public void setFilterExt(final String strFilterExt) {
        m_strFilterExt = strFilterExt;
    }

    final public Collection<FeedImageData> getImageDataSet() {
        return m_ImageDataSet;
    }

    final public void addImageData(final FeedImageData imageData) {
        m_ImageDataSet.add(imageData);
    }

    @Deprecated
    final public void removeImageData(final FeedImageData imageData) {
        // Removes only the first element equal to imageData and does nothing if there is none.
        m_ImageDataSet.remove(imageData);
    }

    @Deprecated
    final public void clearImageData() {
        m_ImageDataSet.clear();
    }

    public Intent getPostIntent() {
        return m_PostIntent;
    }

    public void setPostIntent(final Intent oIntent) {
        m_PostIntent = oIntent;
    }

    public String getCategory() {
        return m_strCategory;
    }

    public void setCategory(final String strCategory) {
        m_strCategory = strCategory;
    }

    @Deprecated
    public void setLayoutType(final int nLayoutType) {
        m_nLayoutType = nLayoutType;
    }

    @Deprecated
    public int getLayoutType() {
        return m_nLayoutType;
    }

    @Deprecated
    public void setFilterType(final int nFilterType) {
        m_nFilterType = nFilterType;
    }

    @Deprecated
    public int getFilterType() {
        return m_nFilterType;
    }

    public boolean isLoadmorable() {
        return m_bLoadmorable;
    }

    public void setLoadmorable(final boolean bLoadmorable) {
        m_bLoadmorable = bLoadmorable;
    }

    public Bundle getExtra(){
        return m_bundleExtra;
    }

    @Override
    @Deprecated
    public String toString() {
        // Reads the fields directly, not the overridable getters: new FeedFilterEntry("News")
        // prints "[2,0]News:null:null:null".
        return String.format("[%d,%d]%s:%s:%s:%s", m_nFilterType, m_nLayoutType, m_strFilterName, m_strFilterId, m_strFilterExt, m_strCategory);
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static final class HighlightFilterEntry extends FeedFilterEntry {
        @Deprecated
        public HighlightFilterEntry(final String strFilterName) {
            super(strFilterName);
            // Also stores the type in the field, because toString reads the field while
            // getFilterType is overridden; a HighlightFilterEntry therefore prints as [0,0].
            setFilterType(FILTER_TYPE_HIGHLIGHTS);
        }

        @Deprecated
        @Override
        public String getFilterId() {
            // Always null, even after setFilterId.
            return null;
        }

        @Deprecated
        @Override
        public int getFilterType() {
            return FILTER_TYPE_HIGHLIGHTS;
        }
    }

    public static final class ApplicationFilterEntry extends FeedFilterEntry {
        public ApplicationFilterEntry(final String strFilterName) {
            super(strFilterName);
            setFilterType(FILTER_TYPE_APPLICATIONS);
        }

        @Override
        public String getFilterId() {
            // The id is fixed, so setFilterId on this entry does not change what callers read.
            return FILTER_ID_APPLICATIONS;
        }

        @Override
        public int getFilterType() {
            return FILTER_TYPE_APPLICATIONS;
        }
    }

}
