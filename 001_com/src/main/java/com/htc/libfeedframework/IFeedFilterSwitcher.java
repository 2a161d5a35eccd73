package com.htc.libfeedframework;

import java.util.List;

/**
 * Allows the host to change the data filter.
 */

public interface IFeedFilterSwitcher {
    /**
     * Set the FeedFilter info.
     */
    void setFilter(final FeedFilterEntry filterEntry);

    /**
     * Register a listener for filter changes.
     * @param listener
     */

    void registerFeedProviderFilterChangedListener(final onChangedListener listener);

    /**
     * Interface that allow host to listen on filter changed event
     */
    public interface onChangedListener {
        /**
         * Called when the topic filters change.
         */
        void onTopicFilterChanged(List<FeedFilterEntry> availableTopicList);

        /**
         * Called when the service filters change.
         */
        void onServiceFilterChanged(List<FeedFilterEntry> availableServices);
    }
}
