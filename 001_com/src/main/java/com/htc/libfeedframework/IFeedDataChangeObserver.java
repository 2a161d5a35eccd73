/*
 * Observer told about pushed or updated FeedData. Each call gets the provider's adapter and the
 * affected items and returns a boolean. FeedDataChangeObserver is a base class whose two methods
 * both return false, so a subclass overrides only the event it needs.
 */
package com.htc.libfeedframework;

import java.util.List;

/**
 * Used to notify that FeedData are pushed or updated.
 */
public interface IFeedDataChangeObserver {

    /**
     * Called when new data are pushed.
     *
     * @param adapter The FeedAdapter contains all FeedData of the specified provider.
     * @param pushedFeedDataList List of new FeedData.
     */
    boolean onDataPushed(final FeedAdapter adapter, final List<FeedData> pushedFeedDataList);

    /**
     * Called when a collection of FeedData is updated.
     *
     * @param adapter The FeedAdapter contains all FeedData of the specific provider.
     * @param updatedFeedDataList List of updated FeedData.
     */
    boolean onDataUpdated(final FeedAdapter adapter, final List<FeedData> updatedFeedDataList);

    public static abstract class FeedDataChangeObserver implements IFeedDataChangeObserver {

        @Override
        public boolean onDataPushed(final FeedAdapter adapter, final List<FeedData> pushedFeedDataList) {
            // The default ignores the push and returns false.
            return false;
        }

        @Override
        public boolean onDataUpdated(final FeedAdapter adapter, final List<FeedData> updatedFeedDataList) {

            // The default ignores the update and returns false.
            return false;
        }
    }
}
