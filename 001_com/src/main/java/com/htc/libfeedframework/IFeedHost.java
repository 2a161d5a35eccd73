/*
 * Host-side contract that feed providers call into: the Context, executors for provider callbacks
 * and for background work, the provider list, extra properties and the host type. BaseFeedHost
 * gives defaults for everything except getCallbackExecutor. Most of those defaults log a "not
 * implemented" warning and then return null or do nothing, so a subclass must override every
 * method its providers depend on. IHostSyncCallbacks reports the result of a sync as two provider
 * lists.
 */
package com.htc.libfeedframework;

import android.content.Context;
import android.os.Bundle;

import com.htc.libfeedframework.util.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The interface for Host.
 */
public interface IFeedHost {


    Context getContext();

    /**
     * Executor for callbacks to the provider.
     *
     */
    ExecutorService getCallbackExecutor();


    /**
     * Executor for provider to perform background work(like IO, queries).
     *
     */
    ExecutorService getWorkerExecutor();


    /**
     * Called with a provider and a flag for whether it is being enabled or disabled.
     */
    void onProviderListChanged(final FeedProvider feedProvider, final boolean bEnable);
    List<FeedProviderEntry> getAvailableProviderList();
    void setAvailableProviderList(List<FeedProviderEntry> feedproviderEntries);


    public interface IHostSyncCallbacks {
        void onSyncStill(final List<FeedProvider> stillProviderList);

        void onSyncCompleted(final List<FeedProvider> changedProviderList);

    }

    /**
     * Additional Host property to share from host to provider
     */
    Bundle getHostProperty();

    BaseFeedHost.Type getHostType();


    /**
     * Abstract implementation of Host interface
     */
    public abstract static class BaseFeedHost implements IFeedHost {

        /**
         * Taken from the runtime class, so log lines name the concrete subclass rather than
         * BaseFeedHost.
         */
        protected final String LOG_TAG = getClass().getSimpleName();

        protected Context m_Context;

        protected BaseFeedHost(final Context context) {
            m_Context = context;
        }

        @Deprecated
        protected IFeedHost asInterface() {
            return this;
        }

        @Override
        public Context getContext() {
            return m_Context;
        }


        @Override
        public Type getHostType() {
            // Reports DISABLED unless a subclass overrides it to return PRISM or SENSETV.
            return Type.DISABLED;
        }


        /**
         * Left abstract so that every concrete host must supply the executor that provider
         * callbacks run on.
         */
        @Override
        public abstract ExecutorService getCallbackExecutor();


        @Override
        public ExecutorService getWorkerExecutor() {

            Logger.w(LOG_TAG, "host not implemented: getExecutor");
            // Callers get null here until a subclass supplies a worker executor.
            return null;
        }

        @Override
        public void onProviderListChanged(final FeedProvider feedProvider, final boolean bEnable) {

            Logger.w(LOG_TAG, "host not implemented: onProviderListChanged");
        }

        @Override
        public List<FeedProviderEntry> getAvailableProviderList() {
            Logger.w(LOG_TAG, "host not implemented: getAvailableProviderList");
            // The default returns null, not an empty list.
            return null;
        }

        @Override
        public void setAvailableProviderList(List<FeedProviderEntry> feedproviderEntries) {
            Logger.w(LOG_TAG, "host not implemented: setAvailableProviderList");
        }

        @Override
        public Bundle getHostProperty() {

            Logger.w(LOG_TAG, "host not implemented: getHostProperty");
            return null;
        }

        /**
         * Provider invoke host operation
         */
        protected Bundle onProviderCommand(final FeedProvider feedProvider, final int nCommandId, final Bundle bundleCommandArgument) {
            // Default for the synchronous provider command: logs the command id and provider, and
            // returns null as the result.
            Logger.w(LOG_TAG, "provider call command:%d but host not handled! %s", nCommandId, feedProvider);
            return null;
        }


        /**
         * Completes the command with an invalid result.
         */
        @Deprecated
        protected void onProviderCommand(final FeedProvider feedProvider, final int nCommandId, final Bundle bundleCommandArgument, final IFeedCommandCallback feedCommandCallback) {
            // Completes at once on the calling thread, passing Integer.MIN_VALUE instead of the
            // requested id and no result. A null callback throws a NullPointerException here.
            feedCommandCallback.onCommandComplete(Integer.MIN_VALUE, null);
        }

        @Deprecated
        protected void onProviderRemoved(final FeedProvider provider) {
            Logger.w(LOG_TAG, "onProviderRemoved(%s)", provider);
        }


        /**
         * DISABLED is what BaseFeedHost reports by default.
         */
        public static enum Type {
            DISABLED,
            PRISM,
            SENSETV,
        }

        /**
         * Permission for the restore-completed broadcast.
         */
        protected String getRestoreIntentPermission() {
            // The default permission string; subclasses may return another one.
            return "com.htc.feedframework.permission.RESTORE_COMPLETED";
        }
    }
}
