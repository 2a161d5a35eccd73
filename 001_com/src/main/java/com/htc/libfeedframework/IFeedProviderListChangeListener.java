/*
 * Told when a provider is enabled or disabled in the provider list.
 */
package com.htc.libfeedframework;

interface IFeedProviderListChangeListener {
    void notifyProviderListChanged(final FeedProvider feedProvider, final boolean bEnable);
}
