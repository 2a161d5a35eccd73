/*
 * Base class a feed provider extends. The host hands it a FeedProviderContext through init, and
 * nearly every accessor, notification and command then delegates to that context, so init must run
 * first or those calls throw NullPointerException on the null field. Lifecycle hooks run through
 * wrappers that time them with Profiler and log exceptions rather than rethrow them. Load-more
 * requests flow from an id lookup to a FutureTask on getExecutor, then to a synchronous overload
 * that wraps the int returned by the overridable loadMoreData, with results reported on the
 * callback executor. A private Bundle holds properties the subclass sets and others read through
 * public getters.
 */
package com.htc.libfeedframework;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.htc.libfeedframework.FeedLoadmoreCallback.FeedLoadmoreResult;
import com.htc.libfeedframework.util.Logger;
import com.htc.libfeedframework.util.Profiler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

abstract public class FeedProvider {
    public static final int COMMAND_GET_PROPERTY = -101;

    static public final int COMMAND_DISABLED = -110;

    static public final int COMMAND_FEEDPUSH = -120;
    static public final int COMMAND_FEEDPUSH_COMPLETE = -121;
    static public final String KEY_COMMAND_RESULT_FEEDPUSH_BOOLEAN = "key-command-result-feedpush-boolean";
    static public final String KEY_COMMAND_RESULT_FEEDPUSH_SERIAL_STRING = "key-command-result-feedpush-serial-string";
    static public final String KEY_COMMAND_RESULT_FEEDDATA_PARCELABLE_ARRAYLIST = "key-command-result-feeddata-parcelable-arraylist";

    public static final String KEY_PROPERTY_ENABLE_AUTO_SYNC = "key_property_enable_auto_sync";
    public static final String KEY_PROPERTY_FILTER_COMPARATOR = "key_property_filter_comparator";
    public static final String KEY_PROPERTY_FILTERABLE = "key_property_filterable";

    protected static final String KEY_SAVED_STATE_LATESTSYNCID = "latestsyncid";
    protected static final String KEY_SAVED_STATE_LATESTSYNCTIMESTAMP = "latestsynctimestamp";

    /**
     * Taken from the runtime class, so log lines and KPI labels name the concrete subclass.
     */
    protected final String LOG_TAG = this.getClass().getSimpleName();

    private FeedProviderContext m_ProviderContext;
    /**
     * Property store written by the protected setters and read by the public getters; the Bundle
     * itself is never handed out.
     */
    private final Bundle m_Property = new Bundle();

    /**
     * Starts at 0 until setLatestSyncTimestamp stores a value; nothing in this class updates it on
     * its own.
     */
    private long m_lLastSyncTimestamp = 0l;

    /**
     * Stores the context first, because performCreate and onCreate may call accessors that read
     * it; onCreate receives the context's saved state.
     */
    final void init(final FeedProviderContext providerContext, final ComponentName thisService, final Bundle savedState) {
        m_ProviderContext = providerContext;
        performCreate(m_ProviderContext.getSavedState());
    }

    final void performDestroy() {
        Profiler.kpiBegin("onDestroy.%s", LOG_TAG);
        // An Exception from onDestroy is logged and swallowed, so kpiEnd still closes the timing
        // opened above and the caller carries on.
        try{
            onDestroy();
        }catch(final Exception e) {
            Logger.w(LOG_TAG, e, "onDestroy with Exception! %s");
        }
        Profiler.kpiEnd();
    }

    final void performCreate(final Bundle savedState) {
        Profiler.kpiBegin("onCreate.%s", LOG_TAG);
        // Same guard as performDestroy: a throwing onCreate is only logged, and init returns
        // normally.
        try{
            onCreate(savedState);
        }catch(final Exception e) {
            Logger.w(LOG_TAG, e, "onCreate with Exception! %s");
        }
        Profiler.kpiEnd();
    }

    abstract protected void onCreate(final Bundle savedState);
    abstract protected void onDestroy();

    abstract protected boolean sync(final boolean bForce);

    abstract public List<FeedAdapter> getFeedAdapters();

    protected Context getContext() {
        return m_ProviderContext.getWrappedContext();
    }

    FeedProviderContext getFeedProviderContext() {
        return m_ProviderContext;
    }

    protected final Bundle getSavedState() {
        return m_ProviderContext.getSavedState();
    }

    protected final String getProviderName() {
        return m_ProviderContext.getProviderName();
    }

    protected IFeedHost.BaseFeedHost.Type getHostType() {
        return m_ProviderContext.getHostType();
    }

    protected final Bundle getHostProperty() {
        return m_ProviderContext.getHostProperty();
    }

    protected Executor getExecutor() {
        return m_ProviderContext.getExecutor();
    }

    /**
     * Used only to deliver the loadMoreData callbacks.
     */
    private Executor getCallbackExecutor() {
        return m_ProviderContext.getCallbackExecutor();
    }

    protected void onSyncTimeOut() {

    }

    /**
     * Defaults to 5000 ms; a subclass overrides this to change it.
     */
    protected int getSyncTimeoutMilliseconds() {
        return 5 * 1000;
    }

    long getLatestSyncTimestamp() {
        return m_lLastSyncTimestamp;
    }

    void setLatestSyncTimestamp(final long lTimestamp) {
        m_lLastSyncTimestamp = lTimestamp;
    }

    abstract protected void onTrimMemory(final int nLevel);

    /**
     * Defaults to false; when a subclass returns true, the default loadMoreData and setFilterEntry
     * log a warning that they were not overridden.
     */
    protected boolean isFilterable() {
        return false;
    }

    /**
     * Finds the adapter item whose id equals lBaseFeedId by a linear scan and hands it to the
     * asynchronous overload. The loop breaks at the first match, and the matched item is what gets
     * passed; it is null when no item matches or the adapter is empty. A null adapter is logged and
     * null is returned, with no task queued.
     */
    public final Future<?> loadMoreData(final FeedAdapter baseFeedAdapter, final long lBaseFeedId, final int nCallbackCount, final FeedLoadmoreCallback feedLoadmorecallback) {
        Future<?> ret = null;
        if (baseFeedAdapter != null) {
            FeedData baseFeedData = null;
            final int size = baseFeedAdapter.getCount();
            for (int i = 0; i < size; i++) {
                final FeedData feedData = baseFeedAdapter.getItemAt(i);
                if (feedData != null && lBaseFeedId == feedData.getId()) {
                    baseFeedData = feedData;
                    break;
                }
            }
            ret = loadMoreData(baseFeedAdapter, baseFeedData, nCallbackCount, feedLoadmorecallback);
        } else {
            Logger.w(LOG_TAG, "loadMoreData with null FeedAdapter");
        }
        return ret;
    }

    /**
     * Wraps the load in a FutureTask that runs on getExecutor and is returned so the caller can
     * cancel or wait on it; a task cancelled before it starts never runs, so no callback fires.
     * Inside it, onStart runs on the executor thread, the synchronous overload runs in place
     * through a nested FutureTask whose get rethrows any failure wrapped in an ExecutionException,
     * and the callbacks go to the callback executor.
     */
    public final Future<?> loadMoreData(final FeedAdapter feedAdapter, final FeedData baseFeedData, final int nCallbackCount, final FeedLoadmoreCallback feedLoadmoreCallback) {
        Future<?> ret = null;
        if (feedAdapter == null) {
            Logger.w(LOG_TAG, "loadMoreData with null FeedAdapter");
        } else {
            ret = new FutureTask<Void>(new Runnable() {

                @Override
                public void run() {
                    FeedLoadmoreResult feedLoadmoreResult = null;
                    try {
                        if (feedLoadmoreCallback != null) {
                            feedLoadmoreCallback.onStart();
                        }
                        final FutureTask<FeedLoadmoreResult> futureTask = new FutureTask<FeedLoadmoreResult>(new Callable<FeedLoadmoreResult>() {
                            @Override
                            public FeedLoadmoreResult call() throws Exception {
                                return loadMoreData(feedAdapter, baseFeedData, nCallbackCount);
                            }
                        });
                        // run executes the load on this thread, so get returns at once with either
                        // the result or an ExecutionException carrying the load's exception.
                        futureTask.run();
                        feedLoadmoreResult = futureTask.get();
                    } catch (final InterruptedException intException) {
                        Logger.w(LOG_TAG, intException, "loadMoreData with InterruptedException");
                        if (feedLoadmoreCallback != null) {
                            final FeedLoadmoreResult finalFeedLoadmoreResult = feedLoadmoreResult;
                            getCallbackExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    feedLoadmoreCallback.onCanceled(FeedProvider.this, feedAdapter, finalFeedLoadmoreResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // Any other failure is only logged; finally then reports onCompleted with
                        // a null result.
                        Logger.w(LOG_TAG, e, "loadMoreData with Exception");
                    } finally {
                        // Runs on every path, so onCompleted is always scheduled when a callback
                        // exists; its result is null unless the load returned normally.
                        if (feedLoadmoreCallback != null) {
                            final FeedLoadmoreResult finalFeedLoadmoreResult = feedLoadmoreResult;
                            getCallbackExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    feedLoadmoreCallback.onCompleted(FeedProvider.this, feedAdapter, finalFeedLoadmoreResult);
                                }
                            });
                        }
                    }
                }
            }, null);
            // The cast is needed because ret is typed as Future; a FutureTask is also a Runnable.
            getExecutor().execute((Runnable) ret);
        }
        return ret;
    }

    public FeedLoadmoreResult loadMoreData(final FeedAdapter feedAdapter, final FeedData oBaseFeedData, final int nCallbackCount) {
        // A null base item becomes id 0, and the int result becomes the count; for example, a
        // subclass returning 3 yields getLoadMoreCount() of 3.
        final long lBaseFeedId = oBaseFeedData != null ? oBaseFeedData.getId() : 0;
        final int intLoadMoreCount = loadMoreData(feedAdapter, lBaseFeedId, nCallbackCount);
        final FeedLoadmoreResult feedLoadmoreResult = new FeedLoadmoreResult();
        feedLoadmoreResult.setLoadMoreCount(intLoadMoreCount);
        return feedLoadmoreResult;
    }

    /**
     * The default loads nothing and returns 0, which the wrapping overload turns into a result
     * count of 0.
     */
    public int loadMoreData(final FeedAdapter feedAdapter, final long nBaseFeedId, final int nCallbackCount) {
        if (isFilterable()) {
            Logger.w(LOG_TAG, "isFilterable:true with method not implemented! loadMoreData(%s, %d, %d)", feedAdapter, nBaseFeedId, nCallbackCount);
        }
        return 0;
    }

    public int truncateData(final FeedAdapter feedAdapter, final long nBaseFeedId) {
        Logger.w(LOG_TAG, "truncateData not implemented! (%s, %d)", feedAdapter, nBaseFeedId);
        return 0;
    }

    public int removeData(final FeedAdapter feedAdapter, final List<FeedData> removedDataList) {
        return 0;
    }

    protected void setFilterEntry(final FeedFilterEntry oFeedFilterEntry) {
        if (isFilterable()) {
            Logger.w(LOG_TAG, "requireFilterEntry:true with method not implemented! setFilterEntry(%s)", oFeedFilterEntry);
        }
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onConfigurationChanged(final Configuration newConfig) {
    }

    public final boolean isSystemApp() {
        return m_ProviderContext.isSystemApp();
    }

    public final boolean isFeedProvider() {
        return m_ProviderContext.isFeedProvider();
    }

    public final boolean isFeedService() {
        return m_ProviderContext.isFeedService();
    }

    /**
     * Returns false when the context throws as well as when it reports failure.
     */
    protected final boolean disableSelf() {
        Logger.i(LOG_TAG, "disableSelf");
        boolean bDisabled = false;
        try {
            bDisabled = m_ProviderContext.disableSelf(this);
        } catch (final Exception e2) {
            Logger.w(LOG_TAG, e2, "disableSelf with Exception!");
        }
        return bDisabled;
    }

    protected boolean showInDeviceContent() {
        return true;
    }

    /**
     * Returns a new empty list on each call, so a caller may change it without affecting later
     * calls.
     */
    public List<FeedFilterEntry> getServiceFilterName() {
        return new ArrayList<FeedFilterEntry>();
    }

    public List<FeedFilterEntry> getTopicFilterName() {
        return new ArrayList<FeedFilterEntry>();
    }

    /**
     * With no listener registered, the notification is dropped after a warning; exceptions from
     * the listener are logged, not propagated.
     */
    protected final void notifyProviderListChanged(final boolean bTerminate) {
        final IFeedProviderListChangeListener listener = m_ProviderContext.getProviderChangeListener();
        if (listener == null) {
            Logger.w(LOG_TAG, "notifyProviderListChanged with null listener");
        } else {
            try{
                listener.notifyProviderListChanged(this, bTerminate);
            }catch(final Exception e) {
                Logger.w(LOG_TAG, e, "notifyProviderListChanged with Exception! %s", this);
            }
        }
    }

    /**
     * Returns false when no observer is registered or the observer throws; otherwise returns
     * whatever onDataPushed reports.
     */
    protected final boolean pushFeedData(final FeedAdapter feedAdapter, final List<FeedData> listFeedData) {
        boolean bRet = false;
        final IFeedDataChangeObserver observer = m_ProviderContext.getFeedDataChangeObserver();
        if(observer != null) {
            try{
                bRet = observer.onDataPushed(feedAdapter, listFeedData);
            }catch(final Exception e) {
                Logger.w(LOG_TAG, e, "pushFeedData with Exception!");
            }
        }
        return bRet;
    }

    /**
     * Same contract as pushFeedData, through onDataUpdated.
     */
    protected final boolean updateFeedData(final FeedAdapter feedAdapter, final List<FeedData> listFeedData) {
        boolean bRet = false;
        final IFeedDataChangeObserver observer = m_ProviderContext.getFeedDataChangeObserver();
        if(observer != null) {
            try{
                bRet = observer.onDataUpdated(feedAdapter, listFeedData);
            }catch(final Exception e){
                Logger.w(LOG_TAG, e, "updateFeedData with Exception!");
            }
        }
        return bRet;
    }

    public ClassLoader getClassLoader(){
        return m_ProviderContext.getClassLoader();
    }

    protected Bundle onHostCommand(final int nId, final Bundle oArgument) {
        Logger.w(LOG_TAG, "Host call command but provider did not implement! [%d]%s", nId, this);
        return null;
    }

    /**
     * The default still answers the callback, with Integer.MIN_VALUE and a null Bundle, so a
     * caller waiting on it gets a completion.
     */
    protected void onHostCommand(final int nId, final Bundle bundleArgument, final IFeedCommandCallback commandCallback) {
        Logger.w(LOG_TAG, "Host call command but provider did not implement! [%d]%s", nId, this);
        if(commandCallback != null) {
            try{
                commandCallback.onCommandComplete(Integer.MIN_VALUE, null);
            }catch(final Exception e) {
                Logger.w(LOG_TAG, e, "onHostCommand with Exception!");
            }
        }
    }

    /**
     * Returns null when the context throws, the same value as a null reply.
     */
    protected final Bundle callHostCommand(final int nId, final Bundle oArgument){
        Bundle oRet = null;
        try{
            oRet = m_ProviderContext.callHostCommand(this, nId, oArgument);
        }catch(final Exception e){
            Logger.w(LOG_TAG, e, "callHostCommand with Exception!");
        }
        return oRet;
    }

    /**
     * Returns null if the context throws.
     */
    protected final FutureTask<Void> callHostCommand(final int nId, final Bundle bundleArgument, final IFeedCommandCallback commandCallback) {
        FutureTask<Void> feedCommandFuture = null;
        try{
            feedCommandFuture = m_ProviderContext.callHostCommand(this, nId, bundleArgument, commandCallback);
        } catch(final Exception e) {
            Logger.w(LOG_TAG, "callHostCommand with Exception");
        }
        return feedCommandFuture;
    }

    private Bundle getProperty() {
        return m_Property;
    }

    /**
     * Each setter replaces any earlier value under the same key, whatever that value's type.
     */
    protected final void setPropertyBoolean(final String strKey, final boolean bValue) {
        getProperty().putBoolean(strKey, bValue);
    }

    protected final void setPropertyInt(final String strKey, final int nValue) {
        getProperty().putInt(strKey, nValue);
    }

    protected final void setPropertyLong(final String strKey, final long lValue) {
        getProperty().putLong(strKey, lValue);
    }

    protected final void setPropertyString(final String strKey, final String strValue) {
        getProperty().putString(strKey, strValue);
    }

    /**
     * The getters return the default when the key is missing; Bundle also falls back to the
     * default when the stored value has another type.
     */
    final public boolean getPropertyBoolean(final String strKey, final boolean bDefaultValue) {
        return getProperty().getBoolean(strKey, bDefaultValue);
    }

    final public int getPropertyInt(final String strKey, final int nDefaultValue) {
        return getProperty().getInt(strKey, nDefaultValue);
    }

    final public long getPropertyLong(final String strKey, final long lDefaultValue) {
        return getProperty().getLong(strKey, lDefaultValue);
    }

    final public String getPropertyString(final String strKey, final String strDefaultValue) {
        return getProperty().getString(strKey, strDefaultValue);
    }

}
