/*
 * Deprecated provider-to-host contract that puts several things in one interface: provider
 * commands in a synchronous form and a callback form, the data-change and list-change listeners,
 * the worker executor, and the host context, type and properties. The callback form of
 * onProviderCommand returns a FutureTask<Void>, which the caller can use to follow the command's
 * completion.
 */
package com.htc.libfeedframework;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

/**
 * The interface between FeedProvider and its Host.
 */
@Deprecated
interface IFeedProviderManager {

    @Deprecated
    IFeedProviderManager asInterface();

    @Deprecated
    IFeedProviderListChangeListener getFeedProviderListChangeListener();

    @Deprecated
    boolean disableFeedProvider(final FeedProvider feedProvider);

    @Deprecated
    Bundle onProviderCommand(final FeedProvider feedProvider, final int nCommandId, final Bundle bundleCommandArgument);

    @Deprecated
    FutureTask<Void> onProviderCommand(final FeedProvider feedProvider, final int nCommandId, final Bundle bundleCommandArgument,
            final IFeedCommandCallback feedCommandCallback);

    @Deprecated
    IFeedDataChangeObserver getFeedDataChangeObserver();

    @Deprecated
    ExecutorService getWorkerExecutor();

    @Deprecated
    Context getHostContext();

    @Deprecated
    IFeedHost.BaseFeedHost.Type getHostType();


    @Deprecated
    Bundle getHostProperty();
}
