/*
 * Coordinates a host's feed providers. It builds provider metadata by merging a package scan with
 * stored database rows, loads and caches one provider per component, and sends lifecycle, filter,
 * command and sync calls to them. It also writes enable state and latest-sync markers back to the
 * database. Host notifications and many database writes are posted through doCallback to the
 * host's callback executor. Provider sync and command work runs either on a private two-thread
 * pool for feed services or on the host's worker executor. A sync round blocks its caller on
 * m_HostSyncLock until every dispatched provider reports back or the capped timeout passes.
 * onDestroy must run last: it unregisters the two receivers the main constructor registered,
 * destroys the providers and clears m_Host, after which doCallback drops every posted task.
 */
package com.htc.libfeedframework;

import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.htc.libfeedframework.FeedProviderScanner.FeedProviderMeta;
import com.htc.libfeedframework.IFeedDataChangeObserver.FeedDataChangeObserver;
import com.htc.libfeedframework.IFeedHost.BaseFeedHost;
import com.htc.libfeedframework.IFeedHost.IHostSyncCallbacks;
import com.htc.libfeedframework.image.ImageRamCache;
import com.htc.libfeedframework.util.Logger;
import com.htc.libfeedframework.util.Profiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

// TODO:
// 1. migrate "public" into interface

/**
 * <p>{@link FeedProviderManager} is used by {@link IFeedHost} to control {@link FeedProvider}s.</p>
 * {@link #onDestroy} has to be called on destroy of Host.
 */
public final class FeedProviderManager
    implements IFeedProviderManager, IFeedProviderListChangeListener, IFeedDataChangeObserver
{
    private static final String LOG_TAG = FeedProviderManager.class.getSimpleName();
    /**
     * Created lazily by getFeedDatabaseHelper from the application context on first use while a
     * host context exists, then reused for every later database call.
     */
    private FeedDatabaseHelper m_OpenHelper;

    /**
     * One context per component. registerProvider looks here before building a context, and
     * unregisterProvider removes the entry here before removing the provider from m_ProviderMap.
     * The explicit synchronized blocks make the get-then-put in registerProvider a single step.
     */
    private final Map<ComponentName, FeedProviderContext> m_ProviderContextMap = new ConcurrentHashMap<ComponentName, FeedProviderContext>();
    /**
     * Loaded providers keyed by their context; an entry exists only when loadFeedProvider returned
     * non-null. getFeedProviderList copies the values under the map lock, so callers get a
     * snapshot they can change freely.
     */
    private final Map<FeedProviderContext, FeedProvider> m_ProviderMap = new ConcurrentHashMap<FeedProviderContext, FeedProvider>();
    /**
     * Metadata from the most recent loadFeedProviderList scan, replaced wholesale each time;
     * onDestroy passes it to unregisterProvider to tear down every provider it can name.
     */
    private final List<FeedProviderMeta> m_FeedProviderMetaList = new CopyOnWriteArrayList<FeedProviderMeta>();
    /**
     * Providers that take part in filtering: those reporting isFilterable at registration, plus
     * feed services announced through notifyProviderListChanged. setFilter pushes the filter to
     * these, updateFeedFilterEntryMap searches their filter names, and loadmoreData only looks for
     * adapters here.
     */
    private final List<FeedProvider> m_FilterProviderList = new CopyOnWriteArrayList<FeedProvider>();
    /**
     * Maps a filter id to the provider that offers it for the current filter. It is rebuilt by
     * every setFilter call, and its distinct values become the provider set for sync and
     * getFeedAdapterList while a filter is active.
     */
    private final Map<String, FeedProvider> m_CurrentFeedFilterEntryMap = new ConcurrentHashMap<String, FeedProvider>();

    /**
     * <p>{@code m_SyncLockList} is a copy of providers that to be synced, once one provider comeback, it will be removed from this list.</p>
     * <p>once the list become empty, means it is time to callback synccompleted, otherwise, it is {@code HostSyncing} state</p>
     */
    private final List<FeedProvider> m_SyncLockList = new CopyOnWriteArrayList<FeedProvider>();
    /**
     * Providers that finished sync within the current round, in completion order; sync copies this
     * list to the host callback when the round ends and then clears it.
     */
    private final List<FeedProvider> m_SyncCompletedProviderList = new CopyOnWriteArrayList<FeedProvider>();
    /**
     * Callback for the round in progress, set after tryBeginSync succeeds and reset to null when
     * the round ends.
     */
    private IHostSyncCallbacks m_HostSyncCallbacks = null;
    /**
     * Replaced with a fresh object at the start of every round. Worker tasks capture the object
     * current at dispatch and report completion only if it is still the current one, so late
     * finishers from an older round are ignored.
     */
    private Object m_HostSyncLock = new Object(); // wait host sync lock
    /**
     * True from tryBeginSync until the end of sync. It gates new rounds and decides whether a
     * completion should notify the waiting thread; volatile so worker and callback threads see the
     * change.
     */
    private volatile boolean m_HostSyncing = false;

    private final RestoreCompleteReceiver mRestoreCompleteReceiver = new RestoreCompleteReceiver();
    /**
     * When set, this listener answers the bundle-returning onProviderCommand instead of the host.
     */
    private IFeedProviderCommandListener m_FeedProviderCommandListener = null;//custom listener

    /**
     * Receiver for onDataPushed and onDataUpdated; while it is null, both return false and deliver
     * nothing.
     */
    private FeedDataChangeObserver m_FeedDataChangeObserver = null;
    /**
     * Current filter. It counts as active only when non-null with a non-empty filter id, as
     * isFiltered checks.
     */
    private FeedFilterEntry m_FeedFilterEntry = null;
    /**
     * Upper bound on how long sync waits for a round. The actual wait is the smaller of this and
     * the summed per-provider timeouts; the default is 40000 ms.
     */
    private long m_lSyncTimeoutOverallMilliseconds = DEFAULT_SYNC_TIMEOUT_OVERALL2;
    /**
     * Maximum number of enabled feed services. It is refreshed from the host property before
     * loadFeedProviderList and setAvailableProviderList enforce it in scan order.
     */
    private int m_nFeedServiceMaxCount = DEFAULT_FEEDSERVICE_MAX_COUNT;
    /**
     * Executor used only for providers whose context is a feed service. Core and maximum are both
     * 2 and the queue is an unbounded deque, so at most two feed-service syncs or commands run at
     * once and the rest wait in order. Threads are named by s_WorkerThreadFactory.
     */
    private ThreadPoolExecutor m_FeedServiceExecutor = new ThreadPoolExecutor(
            PROVIDER_EXECUTOR_CORE_THREAD_COUNT,
            PROVIDER_EXECUTOR_MAX_THREAD_COUNT,
            PROVIDER_EXECUTOR_ALIVE_TIME_SEC, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>(),
            s_WorkerThreadFactory);
    /**
     * The push listener keeps a reference back to this manager so that pushed component names can
     * be matched against loaded providers.
     */
    private final FeedPushListener mFeedPushListener = new FeedPushListener(this);
    /**
     * Broadcast receiver that hands pushes to mFeedPushListener; registered in the main
     * constructor and unregistered in onDestroy.
     */
    private final FeedPushReceiver mFeedPushReceiver = new FeedPushReceiver(mFeedPushListener);
    /**
     * Host for this manager, cleared in onDestroy. Most methods treat a null host as detached and
     * return empty results or drop work.
     */
    private BaseFeedHost m_Host = null;

    /**
     * @param host
     *   A null {@code host} is not allowed
     */
    public FeedProviderManager(BaseFeedHost host) {
        // A null host fails fast here, so every later null check of m_Host only covers the state
        // after onDestroy.
        if(null == host) {
            throw new IllegalArgumentException("host cannot be null");
        }
        m_Host = host;
        // When the host has no context, neither receiver is registered. onDestroy then also skips
        // unregistering, because it checks the context the same way.
        Context context = host.getContext();
        // The restore receiver hears ACTION_RESTORE_COMPLETED only from senders holding the host's
        // restore permission; this matches the broadcast that loadFeedProviderXML sends. Both
        // receivers run on the context's main thread because no handler is given.
        if(null != context) {
            // register refresh broadcast
            context.registerReceiver(
                    mRestoreCompleteReceiver,
                    new IntentFilter(ACTION_RESTORE_COMPLETED),
                    host.getRestoreIntentPermission(),
                    null);
            // Push broadcasts are accepted only from senders that hold the framework's default
            // permission.
            context.registerReceiver(
                    mFeedPushReceiver,
                    FeedPushReceiver.sIntentFilter,
                    "com.htc.libfeedframework.permission.DEFAULT",
                    null);
        }
    }

    /**
     * @deprecated using {@link #FeedProviderManager(BaseFeedHost)} instead.
     */
    @Deprecated
    public FeedProviderManager(IFeedHost host) {
        // Same null and type checks as the main constructor, but this path registers no broadcast
        // receivers, so an instance built this way does not receive restore or push broadcasts.
        if(null == host) {
            throw new IllegalArgumentException("host cannot be null");
        }
        if(!(host instanceof BaseFeedHost)) {
            throw new IllegalArgumentException("host is not instanceof BaseFeedHost");
        }
        if(host instanceof BaseFeedHost) {
            m_Host = (BaseFeedHost)host;
        }
    }

    @Override
    @Deprecated
    public Bundle getHostProperty() {
        // Never returns null. A missing host or bundle becomes an empty Bundle, so callers such as
        // updateFeedServiceMaxCount and suppressSyncCheck fall back to their defaults for every
        // key.
        Bundle bundle = null;
        if(null != m_Host) {
            bundle = m_Host.getHostProperty();
        }
        if(null == bundle) {
            Logger.w(LOG_TAG, "getHostProperty with null from host");
            bundle = new Bundle();
        }
        return bundle;
    }

    @Override
    @Deprecated
    public BaseFeedHost.Type getHostType() {
        // Normalises both a null type and DISABLED to DISABLED, logging a warning in exactly those
        // two cases, so callers never see null.
        BaseFeedHost.Type type = null;
        if(null != m_Host) {
            type = m_Host.getHostType();
        }
        if(null == type || BaseFeedHost.Type.DISABLED.equals(type)) {
            Logger.w(LOG_TAG, "getHostType with %s", type);
            type = BaseFeedHost.Type.DISABLED;
        }
        return type;
    }

    @Override
    @Deprecated
    public Context getHostContext(){
        // Returns null after onDestroy or when the host has no context; getFeedDatabaseHelper and
        // onDestroy both depend on this null to detect detachment.
        Context context = null;
        if(null != m_Host) {
            context = m_Host.getContext();
        }
        if(null == context) {
            Logger.w(LOG_TAG, "getHostContext with null from host");
        }
        return context;
    }

    @Override
    @Deprecated
    public IFeedProviderManager asInterface() {
        return this;
    }

    /**
     * Records a feed-service provider in m_FilterProviderList at most once, guarded by the
     * contains check, then posts the host notification. A null provider only triggers the
     * notification, which is how RestoreCompleteReceiver asks the host to reload everything.
     */
    @Override
    @Deprecated
    public void notifyProviderListChanged(final FeedProvider feedProvider, final boolean bReload) {
        Logger.i(LOG_TAG, "notifyProviderListChanged:[%b] %s", bReload, feedProvider);
        // update m_FilterProviderList
        if(null != feedProvider && feedProvider.isFeedService() &&
                !m_FilterProviderList.contains(feedProvider)) {
            m_FilterProviderList.add(feedProvider);
        }
        // The host is copied to a local variable so the posted task calls the host that existed at
        // post time, even if onDestroy clears the field first.
        final BaseFeedHost host = m_Host;
        if(null != host) {
            doCallback(new Runnable() {
                @Override
                public void run() {
                    try {
                        host.onProviderListChanged(feedProvider, bReload);
                    } catch(Exception e) {
                        Logger.w(LOG_TAG, e, "Exception when Host.onProviderListChanged! %b:%s", bReload, feedProvider);
                    }
                }
            });
        }
    }

    @Override
    @Deprecated
    public IFeedProviderListChangeListener getFeedProviderListChangeListener() {
        return this;
    }

    @Override
    @Deprecated
    public IFeedDataChangeObserver getFeedDataChangeObserver() {
        return this;
    }

    @Override
    @Deprecated
    public boolean onDataPushed(final FeedAdapter feedAdapter, final List<FeedData> pushedFeedDataList) {
        // Returns true as soon as the delivery is posted, not when the observer has handled it.
        // Checks run in order: observer, adapter, then a non-empty list. An empty list returns
        // false.
        boolean result = false;
        Logger.i(LOG_TAG, "onDataPushed:[%s] %s", feedAdapter, pushedFeedDataList);
        if(null == m_FeedDataChangeObserver) {
            Logger.w(LOG_TAG, "onDataPushed with null FeedDataChangeObserver");
        } else if(null == feedAdapter) {
            Logger.w(LOG_TAG, "onDataUpdated with null FeedAdapter");
        } else if(null != pushedFeedDataList && !pushedFeedDataList.isEmpty()) {
            doCallback(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_FeedDataChangeObserver.onDataPushed(feedAdapter, pushedFeedDataList);
                    } catch(Exception e) {
                        Logger.w(LOG_TAG, e, "FeedDataChangeObserver.onDataPushed with Exception! %s %s", feedAdapter, pushedFeedDataList);
                    }
                }
            });
            result = true;
        } else {
            Logger.w(LOG_TAG, "onDataUpdated with null/empty pushedFeedDataList");
        }
        return result;
    }

    @Override
    @Deprecated
    public boolean onDataUpdated(final FeedAdapter feedAdapter, final List<FeedData> updatedFeedDataList) {
        // Mirrors onDataPushed: it returns true only when a non-empty update list is posted for a
        // non-null adapter while an observer is set.
        boolean result = false;
        Logger.i(LOG_TAG, "onDataUpdated:[%s] %s", feedAdapter, updatedFeedDataList);
        if(null == m_FeedDataChangeObserver) {
            Logger.w(LOG_TAG, "onDataUpdated with null FeedDataChangeObserver");
        } else if(null == feedAdapter) {
            Logger.w(LOG_TAG, "onDataUpdated with null FeedAdapter");
        } else if(null != updatedFeedDataList && !updatedFeedDataList.isEmpty()) {
            doCallback(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_FeedDataChangeObserver.onDataUpdated(feedAdapter, updatedFeedDataList);
                    } catch(Exception e) {
                        Logger.w(LOG_TAG, e, "FeedDataChangeObserver.onDataUpdated with Exception! %s %s", feedAdapter, updatedFeedDataList);
                    }
                }
            });
            result = true;
        } else {
            Logger.w(LOG_TAG, "onDataUpdated with null/empty updatedFeedDataList");
        }
        return result;
    }

    /**
     * @deprecated Not Need
     */
    @Deprecated
    public void onConfigurationChanged(final Configuration newConfig) {
        // Posts one task that visits a snapshot of all loaded providers. Each call sits in its own
        // try, so one provider's exception does not stop the rest. The Profiler begin and end
        // calls nest per provider inside the outer measurement.
        Logger.i(LOG_TAG, "onConfigurationChanged:%s", newConfig);
        doCallback(new Runnable() {
            @Override
            public void run() {
                Profiler.kpiBegin("%s.onConfigurationChanged", LOG_TAG);
                for(FeedProvider feedProvider : getFeedProviderList()) {
                    Profiler.kpiBegin("onConfigurationChanged.%s", feedProvider.LOG_TAG);
                    try {
                        feedProvider.onConfigurationChanged(newConfig);
                    } catch(Exception e) {
                        Logger.w(LOG_TAG, e, "onConfigurationChanged with Exception! %s", feedProvider);
                    }
                    Profiler.kpiEnd();
                }
                Profiler.kpiEnd();
            }
        });
    }

    @Deprecated
    public void onTrimMemory(final int level) {
        // Same fan-out as onConfigurationChanged; the level goes to each provider unchanged.
        Logger.i(LOG_TAG, "onTrimMemory:%d", level);
        doCallback(new Runnable() {
            @Override
            public void run() {
                Profiler.kpiBegin("%s.onTrimMemory", LOG_TAG);
                for(FeedProvider feedProvider : getFeedProviderList()) {
                    Profiler.kpiBegin("onTrimMemory.%s", feedProvider.LOG_TAG);
                    try {
                        feedProvider.onTrimMemory(level);
                    } catch(Exception e) {
                        Logger.w(LOG_TAG, e, "onTrimMemory with Exception! [%d]%s", level, feedProvider);
                    }
                    Profiler.kpiEnd();
                }
                Profiler.kpiEnd();
            }
        });
    }

    public void onResume() {
        // Fan-out of the host's resume to every loaded provider on the callback executor, with
        // each provider's exception caught and logged separately.
        Logger.i(LOG_TAG, "onResume");
        doCallback(new Runnable() {
            @Override
            public void run() {
                Profiler.kpiBegin("%s.onResume", LOG_TAG);
                for(FeedProvider feedProvider : getFeedProviderList()) {
                    Profiler.kpiBegin("onResume.%s", feedProvider.LOG_TAG);
                    try {
                        feedProvider.onResume();
                    } catch(Exception e) {
                        Logger.w(LOG_TAG, e, "onResume with Exception! %s", feedProvider);
                    }
                    Profiler.kpiEnd();
                }
                Profiler.kpiEnd();
            }
        });
    }

    public void onPause() {
        // Fan-out of the host's pause in the same way as onResume, so providers see pause and
        // resume in the order the executor runs the two posted tasks.
        Logger.i(LOG_TAG, "onPause");
        doCallback(new Runnable() {
            @Override
            public void run() {
                Profiler.kpiBegin("%s.onPause", LOG_TAG);
                for(FeedProvider feedProvider : getFeedProviderList()) {
                    Profiler.kpiBegin("onPause.%s", feedProvider.LOG_TAG);
                    try {
                        feedProvider.onPause();
                    } catch(Exception e) {
                        Logger.w(LOG_TAG, e, "onPause with Exception! %s", feedProvider);
                    }
                    Profiler.kpiEnd();
                }
                Profiler.kpiEnd();
            }
        });
    }

    /**
     * Teardown order matters. Receivers are unregistered first, then the image cache is cleared
     * and every provider from the last scan is destroyed inline. The feed-service pool is then
     * shut down, which stops new tasks while queued ones still run. Only then are the listener and
     * host references dropped.
     */
    public void onDestroy() {
        Logger.i(LOG_TAG, "onDestroy");
        Context context = getHostContext();
        if(null == context) {
            Logger.w(LOG_TAG, "onDestroy skip unregister receiver due to host detached already");
        } else {
            try {
                // Each unregister has its own try, so a failure on the restore receiver still lets
                // the push receiver be unregistered.
                getHostContext().unregisterReceiver(mRestoreCompleteReceiver);
            } catch(Exception e) {
                Logger.w(LOG_TAG, e, "onDestroy with unregisterReceiver Exception %s", mRestoreCompleteReceiver);
            }
            try {
                getHostContext().unregisterReceiver(mFeedPushReceiver);
            } catch(Exception e) {
                Logger.w(LOG_TAG, e, "onDestroy with unregisterReceiver Exception %s", mFeedPushReceiver);
            }
        }
        ImageRamCache.clear();
        // useCallBackExecutor is false so performDestroy and onProviderRemoved run here on the
        // caller, before m_Host is set to null a few lines below; posted tasks would instead read
        // the field later, when it may already be null.
        unregisterProvider(m_FeedProviderMetaList, false);
        // shutdown feedservice executor
        m_FeedServiceExecutor.shutdown();
        // remove refs
        m_FeedProviderCommandListener = null;
        // After this, doCallback drops every task, and the host-reading methods such as
        // getHostContext and getWorkerExecutor return null.
        m_Host = null;
    }

    /**
     * Passing null turns off delivery: onDataPushed and onDataUpdated then return false.
     */
    public void setFeedDataChangeObserver(FeedDataChangeObserver observer) {
        Logger.i(LOG_TAG, "setFeedDataChangeObserver: %s", observer);
        m_FeedDataChangeObserver = observer;
    }

    /**
     * <p>Do only promise to initialize class, and init m_ProviderContextMap m_FeedProviderMetaList succeed.
     * But not guaranty to return a valid FeedProvider, because of resource may be not available, init or onLoad may be failed.</p>
     */
    @Deprecated
    public FeedProvider registerProvider(final FeedProviderMeta feedProviderMeta, Bundle savedState) {
        // Returns the cached provider when this component was already loaded. Otherwise it builds
        // a context and loads a provider. On any failure it returns null, clears both map entries
        // and queues removal of the component's database row.
        Logger.i(LOG_TAG, "registerProvider: %s", feedProviderMeta);
        FeedProvider resultProvider = null;
        // Disabled metadata is skipped before any map or database work, so the call returns null
        // with no side effects.
        if(!feedProviderMeta.m_bEnabled) {
            Logger.i(LOG_TAG, "registerProvider with provider disabled %s", feedProviderMeta.m_ComponentName);
        } else if(null == feedProviderMeta.m_ComponentName) {
            Logger.i(LOG_TAG, "registerProvider with ComponentName null");
        } else {
            final ComponentName componentName = feedProviderMeta.m_ComponentName;
            Profiler.kpiBegin("%s.registerProvider(%s)", LOG_TAG, componentName.getClassName());
            FeedProviderContext providerContext = null;
            // Every exception is caught, so one broken package only logs and returns null. Callers
            // such as loadFeedProviderList can then keep loading the remaining providers.
            try {
                // Lookup and create happen under one lock, so two concurrent calls for the same
                // component share a single context.
                synchronized(m_ProviderContextMap) {
                    providerContext = m_ProviderContextMap.get(componentName);
                    if(null == providerContext) {
                        // The new context's saved state is seeded from the persisted latest sync
                        // id and timestamp. It uses the keys latestsyncid and latestsynctimestamp,
                        // the same keys updateSavedState later overwrites.
                        Bundle newSavedState = new Bundle();
                        newSavedState.putLong("latestsyncid", feedProviderMeta.m_lLatestSyncId);
                        newSavedState.putLong("latestsynctimestamp", feedProviderMeta.m_lLatestSyncTimeStampMilliSecond);
                        providerContext = new FeedProviderContext(m_Host, feedProviderMeta, newSavedState);
                        if(null != providerContext) {//TODO: should check a valid packageCode if same package uid, and version
                            m_ProviderContextMap.put(componentName, providerContext);
                        }
                    }
                }

                // The provider is loaded at most once per context. Filterable providers also join
                // m_FilterProviderList so filters and loadmoreData can reach them.
                synchronized(m_ProviderMap) {
                    if(null != providerContext) {
                        resultProvider = m_ProviderMap.get(providerContext);
                    }
                    if(null == resultProvider && null != providerContext) {
                        resultProvider = providerContext.loadFeedProvider(feedProviderMeta, asInterface());
                        if(null != resultProvider) {
                            m_ProviderMap.put(providerContext, resultProvider);
                            if(resultProvider.isFilterable()) {//keep provider which support service or topic, easy filter data
                                m_FilterProviderList.add(resultProvider);
                            }
                        }
                    }
                }
            } catch(PackageManager.NameNotFoundException nnfe) {
                Logger.e(LOG_TAG, nnfe, "registerProvider componentName:%s", componentName);
            } catch(SecurityException se) {
                Logger.e(LOG_TAG, se, "registerProvider componentName:%s", componentName);
            } catch(Exception e) {
                Logger.e(LOG_TAG, e, "registerProvider componentName:%s", componentName);
            }
            //if returned provider is null, means something error, TODO: better exception method to solve it.
            if(null == resultProvider) {//clean up
                // Failure cleanup: both maps drop the component, so a later call starts from
                // scratch. A database removal keyed only by the component name is queued. For
                // example, a package removed between scan and load throws NameNotFoundException,
                // nothing stays cached, and its row is deleted.
                m_ProviderContextMap.remove(componentName);
                if(null != providerContext) {
                    m_ProviderMap.remove(providerContext);
                }
                FeedProviderMeta feedProviderMeta2 = new FeedProviderMeta();
                feedProviderMeta2.m_ComponentName = componentName;
                final FeedProviderMeta removeProviderMeta = feedProviderMeta2;
                doCallback(new Runnable() {
                    @Override
                    public void run() {
                        FeedDatabaseHelper feedDatabaseHelper = getFeedDatabaseHelper();
                        if(null != feedDatabaseHelper) {
                            Logger.i(LOG_TAG, "remove load failed provider %s", removeProviderMeta);
                            feedDatabaseHelper.removeProvider(removeProviderMeta);
                        }
                    }
                });
            }
            Profiler.kpiEnd();
        }
        return resultProvider;
    }

    /**
     * Enables and registers the scanned provider with the given component name.
     */
    @Deprecated
    public FeedProvider registerProvider(ComponentName componentName, Bundle savedState) {
        // Rescans through getFeedProviderMetaList, which also saves to the database. It then marks
        // the first meta with this component enabled and delegates to the metadata overload. The
        // enable flag is set only on the in-memory meta here. Returns null when the host is
        // detached or the component is not in the scan.
        FeedProvider resultProvider = null;
        Context context = getHostContext();
        if(null != context) {
            List<FeedProviderMeta> feedProviderMetaList = getFeedProviderMetaList(context);
            FeedProviderMeta findingFeedProviderMeta = null;
            for(FeedProviderMeta feedProviderMeta : feedProviderMetaList) {
                if(feedProviderMeta.m_ComponentName.equals(componentName)) {
                    findingFeedProviderMeta = feedProviderMeta;
                    findingFeedProviderMeta.m_bEnabled = true;
                    break;
                }
            }
            if(null == findingFeedProviderMeta) {
                Logger.w(LOG_TAG, "ComponentName not found from scanFeedProviders %s", componentName);
            } else {
                resultProvider = registerProvider(findingFeedProviderMeta, savedState);
            }
        }
        return resultProvider;
    }

    /**
     * For each meta it removes the context, then the provider, then the provider's filter-list and
     * filter-map entries, and finally destroys it and tells the host. Metas whose component was
     * never loaded are skipped silently, so a full scan list can be passed.
     */
    private void unregisterProvider(List<FeedProviderMeta> feedProviderMetaList, boolean useCallBackExecutor) {
        Logger.i(LOG_TAG, "unregisterProvider(%b:%s)", useCallBackExecutor, feedProviderMetaList);
        if(null != feedProviderMetaList) {
            for(final FeedProviderMeta feedProviderMeta : feedProviderMetaList) {
                ComponentName componentName = feedProviderMeta.m_ComponentName;
                if(null != componentName) {
                    FeedProviderContext removeFeedProviderContext = null;
                    // Removing under the map lock means a concurrent registerProvider sees either
                    // the old context or none.
                    synchronized(m_ProviderContextMap) {
                        removeFeedProviderContext = m_ProviderContextMap.remove(componentName);
                    }

                    if(null != removeFeedProviderContext) {
                        FeedProvider removeFeedProvider = null;
                        synchronized(m_ProviderMap) {
                            removeFeedProvider = m_ProviderMap.remove(removeFeedProviderContext);
                        }
                        if(null != removeFeedProvider) {
                            // A provider can own several filter ids, such as one service id and
                            // one topic id, so all matching keys are collected first and removed
                            // in a second pass.
                            List<String> strKeyList = new ArrayList<String>();
                            m_FilterProviderList.remove(removeFeedProvider);
                            synchronized (m_CurrentFeedFilterEntryMap) {
                                if(m_CurrentFeedFilterEntryMap.containsValue(removeFeedProvider)) {
                                    Set<String> strKeySet = m_CurrentFeedFilterEntryMap.keySet();
                                    for(String strKey : strKeySet) {
                                        FeedProvider feedProvider = m_CurrentFeedFilterEntryMap.get(strKey);
                                        // Identity comparison: only entries pointing at this exact
                                        // provider instance are removed.
                                        if(feedProvider == removeFeedProvider) { strKeyList.add(strKey); }
                                    }
                                    for(String strKey : strKeyList) {
                                        m_CurrentFeedFilterEntryMap.remove(strKey);
                                    }
                                }
                            }
                            // Copied into a final local so the task below can reference the
                            // provider after this loop iteration ends.
                            final FeedProvider callbackFeedProvider = removeFeedProvider;
                            if(null!=removeFeedProvider) {
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            callbackFeedProvider.performDestroy();
                                        } catch(Exception e) {
                                            Logger.w(LOG_TAG, e, "unregisterProvider.performDestroy with Exception! %s", callbackFeedProvider);
                                        }
                                        try {
                                            m_Host.onProviderRemoved(callbackFeedProvider);
                                        } catch(Exception e) {
                                            Logger.w(LOG_TAG, e, "unregisterProvider.onProviderRemoved with Exception! %s", callbackFeedProvider);
                                        }
                                    }
                                };
                                // True posts destroy and removal notice to the callback executor;
                                // false runs them on the calling thread, as onDestroy needs.
                                if(useCallBackExecutor) {
                                    doCallback(runnable);
                                } else {
                                    runnable.run();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Deprecated
    public boolean disableFeedProvider(ComponentName componentName) {
        // Finds the loaded provider by a linear scan of contexts under the map lock. If the
        // component is not loaded, the lookup stays null and the overload returns false.
        boolean result = false;
        Logger.i(LOG_TAG, "disableFeedProvider %s", componentName);
        if(null == componentName) {
            Logger.i(LOG_TAG, "disableFeedProvider with componentName null");
        } else {
            FeedProvider feedProvider = null;
            synchronized(m_ProviderMap) {
                Iterator<FeedProviderContext> iterator = m_ProviderMap.keySet().iterator();
                while(iterator.hasNext()) {
                    FeedProviderContext feedProviderContext = iterator.next();
                    if(componentName.equals(feedProviderContext.getComponentName())) {
                        feedProvider = m_ProviderMap.get(feedProviderContext);
                        break;
                    }
                }
            }
            result = disableFeedProvider(feedProvider);
        }
        return result;
    }

    @Override
    @Deprecated
    public boolean disableFeedProvider(FeedProvider feedProvider) {
        boolean result = false;
        Logger.i(LOG_TAG, "disableFeedProvider(%s)", feedProvider);
        if(null == feedProvider) {
            Logger.i(LOG_TAG, "disableFeedProvider with FeedProvider null");
        } else {
            // A minimal meta carrying the component name, the disabled flag and zeroed sync
            // markers is what the database update and unregisterProvider receive.
            FeedProviderMeta feedProviderMeta = new FeedProviderMeta();
            feedProviderMeta.m_ComponentName = feedProvider.getFeedProviderContext().getComponentName();
            feedProviderMeta.m_bEnabled = false;
            feedProviderMeta.m_lLatestSyncId = 0L;
            feedProviderMeta.m_lLatestSyncTimeStampMilliSecond = 0L;
            final List<FeedProviderMeta> feedProviderMetaList = new ArrayList<FeedProviderMeta>();
            feedProviderMetaList.add(feedProviderMeta);
            doCallback(new Runnable() {
                @Override
                public void run() {
                    FeedDatabaseHelper feedDatabaseHelper = getFeedDatabaseHelper();
                    if(null != feedDatabaseHelper) {
                        feedDatabaseHelper.updateProvider(feedProviderMetaList);
                    }
                }
            });
            unregisterProvider(feedProviderMetaList, true);
            result = true;
        }
        return result;
    }

    /**
     * <p>Feed service will making sync calling from here</p>
     * <p>The provider has the sync implement we are going to call</p>
     * @param syncCallback
     *  IHostSyncCallbacks object that containing sync notification results during processing.
     * @param bSyncToLatest
     *  whether the providers should sync to their latest data
     */
    public void sync(IHostSyncCallbacks syncCallback, final boolean bSyncToLatest) {
        // Blocks the calling thread for the whole round. A null callback does nothing. An empty
        // provider set reports completion at once. A running round gets onSyncStill with the
        // providers still pending. Otherwise providers are dispatched, and the method waits and
        // then reports.
        Logger.i(LOG_TAG, ">>sync:%b", bSyncToLatest);
        if(null == syncCallback) {
            Logger.i(LOG_TAG, "sync with null IHostSyncCallbacks");
        } else {
            // getCurrentFeedProviderList returns a new list, so suppressSyncCheck may remove
            // entries from it without affecting any map.
            final List<FeedProvider> list = getCurrentFeedProviderList();
            if(list.isEmpty()) {
                Logger.i(LOG_TAG, "sync with empty providers", list);
                // Reported on the caller thread without entering the syncing state, so an
                // immediate new sync is allowed.
                syncCallback.onSyncCompleted(list);
            } else if(!tryBeginSync()) {
                Logger.i(LOG_TAG, "previous sync not completed");
                List<FeedProvider> callbackList = new ArrayList<FeedProvider>(m_SyncLockList);
                syncCallback.onSyncStill(callbackList);
            } else {
                // May shrink the list. If every provider is suppressed, nothing is dispatched, the
                // summed timeout stays 0, the pending list stays empty, and the callback receives
                // an empty completed list without waiting.
                suppressSyncCheck(bSyncToLatest, list);
                Profiler.kpiBegin("%s.sync(%b)%b", LOG_TAG, bSyncToLatest, isHighlights());
                // Round state is reset before any worker can report, so completions from this
                // round land in a clean list.
                m_SyncCompletedProviderList.clear();
                m_HostSyncCallbacks = syncCallback;
                // Any provider left pending from before is told it timed out, and the list is
                // emptied before this round's providers are added.
                synchronized(m_SyncLockList) {
                    for(FeedProvider feedProvider : m_SyncLockList) {
                        feedProvider.onSyncTimeOut();
                    }
                    m_SyncLockList.clear();
                }
                long nSyncTimeoutOverall = 0;
                // A fresh lock per round. Workers compare their captured lock with the current
                // field, so a finisher from an earlier round cannot complete the new one.
                m_HostSyncLock = new Object();
                final Object curSyncLock = m_HostSyncLock;
                for(final FeedProvider provider : list) {
                    if(null != provider) {
                        synchronized(m_SyncLockList) {
                            m_SyncLockList.add(provider);
                        }
                        // Non-positive timeouts become 5000 ms. For example, providers reporting
                        // 0, 8000 and 20000 sum to 33000, under the 40000 default cap, so the wait
                        // is 33000 ms. Adding one more at 10000 gives 43000, which is capped to
                        // 40000.
                        int nSyncTimeout = provider.getSyncTimeoutMilliseconds();
                        if(nSyncTimeout <= 0) {
                            Logger.d(LOG_TAG, "getSyncTimeout(%d->%d):%s", nSyncTimeout, DEFAULT_SYNC_TIMEOUT_PROVIDER, provider);
                            nSyncTimeout = DEFAULT_SYNC_TIMEOUT_PROVIDER;
                        } else {
                            Logger.d(LOG_TAG, "getSyncTimeout: [%d]%s", nSyncTimeout, provider);
                        }
                        nSyncTimeoutOverall += (long)nSyncTimeout;
                        // Feed services run on the private two-thread pool, others on the host
                        // worker executor. If no executor is available, the provider stays pending
                        // and is later reported through onSyncTimeOut.
                        ExecutorService executor = getExecutor(provider);
                        if(null != executor) {
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs the provider's sync on the executor thread. An
                                    // exception is logged and the provider is still reported as
                                    // completed if the round has not changed.
                                    final long tick = SystemClock.elapsedRealtime();
                                    Logger.d(LOG_TAG, String.format(">>sync@%s, %X", provider, curSyncLock.hashCode()));
                                    Profiler.kpiBegin("%s.sync(%b)", provider, bSyncToLatest);
                                    try {
                                        provider.sync(bSyncToLatest);
                                    } catch(Exception e) {
                                        Logger.e(LOG_TAG, e, "sync with Exception %s", provider);
                                    }
                                    Profiler.kpiEnd();
                                    Logger.d(LOG_TAG, String.format("[PERF][%5d] cost of %s.sync, %X",
                                            SystemClock.elapsedRealtime() - tick, provider, curSyncLock.hashCode()));
                                    // Object equality here is identity, so this is true only while
                                    // no newer round has replaced m_HostSyncLock.
                                    if(curSyncLock.equals(m_HostSyncLock)) {
                                        onSyncCompleted(provider);
                                    } else {
                                        Logger.i(LOG_TAG, "Sync lock changed");
                                    }
                                }
                            });
                        } else {
                            Logger.w(LOG_TAG, "Can't get executor to perform sync");
                        }
                    }
                }
                // The wait is the smaller of the summed per-provider timeouts and the configured
                // overall cap.
                final long nTimeWait;
                if(nSyncTimeoutOverall > m_lSyncTimeoutOverallMilliseconds) {
                    Logger.d(LOG_TAG, "SyncTimeoutOverall: override %d -> %d", nSyncTimeoutOverall, m_lSyncTimeoutOverallMilliseconds);
                    nTimeWait = m_lSyncTimeoutOverallMilliseconds;
                } else {
                    Logger.d(LOG_TAG, "SyncTimeoutOverall:%d", nSyncTimeoutOverall);
                    nTimeWait = nSyncTimeoutOverall;
                }
                if(m_HostSyncing) {
                    synchronized(m_HostSyncLock) {
                        try {
                            // The pending check and the wait both happen while holding the lock,
                            // and onSyncCompleted must take the same lock to notify. A last
                            // completion arriving in between therefore cannot be missed. If
                            // everything already finished, the wait is skipped.
                            if(!m_SyncLockList.isEmpty()) {
                                final long tick = SystemClock.elapsedRealtime();
                                // Returns on the notify from the final onSyncCompleted or when
                                // nTimeWait elapses; under Object.wait rules, a value of 0 means
                                // no time limit.
                                m_HostSyncLock.wait(nTimeWait);
                                Logger.d(LOG_TAG, String.format("[PERF][%5d] HostSyncLock wait, %X",
                                            SystemClock.elapsedRealtime() - tick, m_HostSyncLock.hashCode()));
                            }
                            // Reports on the caller thread only the providers that finished in
                            // time. Their newest item ids and timestamps are queued for saving
                            // first, and an exception thrown by the callback is logged.
                            if(null != m_HostSyncCallbacks) {
                                IHostSyncCallbacks callback = m_HostSyncCallbacks;
                                List<FeedProvider> callbackFeedProviderList = new ArrayList<FeedProvider>(m_SyncCompletedProviderList);
                                updateSavedState(callbackFeedProviderList);
                                try {
                                    callback.onSyncCompleted(callbackFeedProviderList);
                                } catch(Exception e) {
                                    Logger.w(LOG_TAG, e, "IHostSyncCallbacks.onSyncCompleted with Exception %s", callbackFeedProviderList);
                                }
                            }
                        } catch(InterruptedException e) {
                            Logger.w(LOG_TAG, "mHostSyncCallbacks time out");
                        }
                        // Providers still pending timed out. They are copied, the list is cleared,
                        // and they are told on the callback executor. Then the round state resets
                        // so a new sync can begin.
                        final List<FeedProvider> callbackFeedProviderList = new ArrayList<FeedProvider>(m_SyncLockList);
                        m_SyncLockList.clear();
                        doCallback(new Runnable() {
                            @Override
                            public void run() {
                                for(FeedProvider feedProvider : callbackFeedProviderList) {
                                    try {
                                        feedProvider.onSyncTimeOut();
                                    } catch(Exception e) {
                                        Logger.w(LOG_TAG, e, "feedProvider.onSyncTimeOut with Exception %s", feedProvider);
                                    }
                                }
                            }
                        });
                        m_SyncCompletedProviderList.clear();
                        m_HostSyncCallbacks = null;
                        m_HostSyncing = false;
                    }
                }
                Profiler.kpiEnd();
                Logger.i(LOG_TAG, "<<sync");
            }
        }
    }

    /**
     * Marks a sync round as started; returns false if one is already running.
     */
    private synchronized boolean tryBeginSync() {
        // Synchronized on this manager, so the check and the set are one step and two concurrent
        // sync calls cannot both start a round.
        if(m_HostSyncing) {
            return false;
        }
        m_HostSyncing = true;
        return true;
    }

    /**
     * Applies only when bSyncToLatest is true and the host names providers exempt from
     * suppression. Without that property, getComponentNameList returns null and nothing is
     * suppressed or re-stamped. Exempt providers are always stamped with the current time and
     * synced.
     */
    private void suppressSyncCheck(boolean bSyncToLatest, List<FeedProvider> feedProviders) {
        Bundle hostProperty = getHostProperty();
        final List<ComponentName> excludeoutproviders = getExcludeSuppressedPrioviderList(hostProperty);//providers never suppressed
        Map<FeedProvider, Long> suppressFeedProviderMap = new HashMap<FeedProvider, Long>();
        if(bSyncToLatest && null != excludeoutproviders) {
            final long lSuppressDuration = getSyncSuppressDuration(getHostProperty());
            final long lCurrentSyncTimestamp = SystemClock.elapsedRealtime();//include device sleep time since device startup
            // Iterates backwards so remove(i) never shifts an element that has not been visited
            // yet.
            for(int i=feedProviders.size()-1; i>=0; --i) {
                final FeedProvider feedProvider = feedProviders.get(i);
                if(!excludeoutproviders.contains(feedProvider.getFeedProviderContext().getComponentName())) {
                    long lLastSyncTimestamp = feedProvider.getLatestSyncTimestamp();
                    // A provider with no earlier timestamp is stamped now and synced.
                    if(lLastSyncTimestamp <= 0) {
                        feedProvider.setLatestSyncTimestamp(lCurrentSyncTimestamp);
                    } else {
                        final long duration = lCurrentSyncTimestamp - lLastSyncTimestamp;
                        // A timestamp later than the current elapsed time cannot be compared, so
                        // it is re-stamped and synced.
                        if(duration < 0) {
                            feedProvider.setLatestSyncTimestamp(lCurrentSyncTimestamp);
                        } else if(duration < lSuppressDuration) {
                            feedProviders.remove(i);
                            suppressFeedProviderMap.put(feedProvider, lLastSyncTimestamp);
                        } else {
                            feedProvider.setLatestSyncTimestamp(lCurrentSyncTimestamp);
                        }
                    }
                } else {
                    feedProvider.setLatestSyncTimestamp(lCurrentSyncTimestamp);
                }
            }
            Logger.d(LOG_TAG, "suppressSyncCheck %d:%d suppress:%s", lSuppressDuration, lCurrentSyncTimestamp, suppressFeedProviderMap);
        }
    }

    /**
     * Feed-service contexts share the private pool. Plain providers and unknown types use the host
     * worker executor, which is null once the host is detached.
     */
    private ExecutorService getExecutor(FeedProvider provider) {
        ExecutorService executor = null;
        FeedProviderContext context = provider.getFeedProviderContext();
        if(context.isFeedService()) {
            executor = m_FeedServiceExecutor;
        } else if(context.isFeedProvider()) {
            executor = getWorkerExecutor();
        } else {
            Logger.w(LOG_TAG, "getExecutor with undefined provider type %s", provider);
            executor = getWorkerExecutor();
        }
        return executor;
    }

    /**
     * Posted to the callback executor. For each provider it takes the first item of the first
     * adapter as the latest synced item. That id and timestamp go into the context's saved state
     * and into one batched database update.
     */
    private void updateSavedState(final List<FeedProvider> providerList) {
        Logger.d(LOG_TAG, "updateSavedState: %s", providerList);
        doCallback(new Runnable() {
            @Override
            public void run() {
                Logger.d(LOG_TAG, "updateSavedState:>>Runnable");
                List<FeedProviderMeta> updateFeedProviderMetaList = new ArrayList<FeedProviderMeta>();
                for(FeedProvider feedProvider : providerList) {
                    // Providers with no adapters, an empty first adapter or a null first item are
                    // skipped and keep their previous saved state.
                    List<FeedAdapter> feedAdapterList = getFeedAdapterList(feedProvider);//TODO: get feedAdapter according to isFilter
                    if(!feedAdapterList.isEmpty()) {
                        FeedAdapter feedAdapter = feedAdapterList.get(0);
                        if(!feedAdapter.isEmpty()) {
                            FeedData feedData0 = feedAdapter.getItemAt(0);
                            if(null != feedData0) {
                                long lId = feedData0.getId();
                                long lTimestamp = feedData0.getTimestamp();
                                FeedProviderContext feedProviderContext = feedProvider.getFeedProviderContext();
                                Bundle savedState = feedProviderContext.getSavedState();
                                savedState.putLong("latestsyncid", lId);
                                savedState.putLong("latestsynctimestamp", lTimestamp);
                                FeedProviderMeta feedProviderMeta = new FeedProviderMeta();
                                feedProviderMeta.m_ComponentName = feedProviderContext.getComponentName();
                                feedProviderMeta.m_lLatestSyncId = lId;
                                feedProviderMeta.m_lLatestSyncTimeStampMilliSecond = lTimestamp;
                                updateFeedProviderMetaList.add(feedProviderMeta);
                            }
                        }
                    }
                }
                // All collected markers are written in one call; if the host context is gone, the
                // bundle updates above still stand but nothing is persisted.
                FeedDatabaseHelper feedDatabaseHelper = getFeedDatabaseHelper();
                if(null != feedDatabaseHelper) {
                    feedDatabaseHelper.updateProviderSavedState(updateFeedProviderMetaList);
                }
                Logger.d(LOG_TAG, "updateSavedState:<<Runnable");
            }
        });
    }

    /**
     * <p>Feed service will making loadmore calling from here</p>
     * <p>The provider has the loadmore implement we are going to call</p>
     * @param feedAdapter
     *  FeedAdapter that belong to one of the providers
     * @param baseFeedData
     *  FeedData base for loading more data
     * @param nCount
     *  Number of FeedData expected to load
     * @param loadmoreCallback
     *  Callback when loadmore process completed
     */
    @Deprecated
    public Future<?> loadmoreData(FeedAdapter feedAdapter, FeedData baseFeedData, int nCount, FeedLoadmoreCallback loadmoreCallback) {
        // Searches only providers in m_FilterProviderList and matches adapters by identity. An
        // adapter owned by any other provider is not found, and the method returns null without
        // calling anything.
        Logger.i(LOG_TAG, "loadmoreData: [%d]%s:%s:%s", nCount, feedAdapter, baseFeedData, loadmoreCallback);
        Future<?> future = null;
        FeedProvider targetFeedProvider = null;
        FeedAdapter targetFeedAdapter = null;
        boolean bFound = false;
        for(FeedProvider feedProvider : m_FilterProviderList) {
            List<FeedAdapter> feedAdapters = getFeedAdapterList(feedProvider);
            for(FeedAdapter tempFeedAdapter : feedAdapters) {
                if(null != tempFeedAdapter && (tempFeedAdapter == feedAdapter)) {
                    bFound = true;
                    targetFeedProvider = feedProvider;
                    targetFeedAdapter = tempFeedAdapter;
                    break;
                }
            }
            if(bFound) {
                break;
            }
        }
        // bFound already implies both targets are set; the extra checks keep the delegate call
        // from ever receiving null.
        if(bFound && null != targetFeedProvider && null != targetFeedAdapter) {
            future = loadmoreData(targetFeedProvider, targetFeedAdapter, baseFeedData, nCount, loadmoreCallback);
        }
        return future;
    }

    /**
     * <p>Feed service will making loadmore calling from here</p>
     * <p>The provider has the loadmore implement we are going to call</p>
     * @param provider
     *  FeedProvider
     * @param feedAdapter
     *  FeedAdapter that belong to one of the providers
     * @param baseFeedData
     *  FeedData base for loading more data
     * @param nCount
     *  Number of FeedData expected to load
     * @param loadmoreCallback
     *  Callback when loadmore process completed
     */
    @Deprecated
    public Future<?> loadmoreData(FeedProvider provider, FeedAdapter feedAdapter, FeedData baseFeedData, int nCount, FeedLoadmoreCallback loadmoreCallback) {
        Logger.i(LOG_TAG, "loadmoreData: [%d]%s:%s:%s:%s", nCount, provider, feedAdapter, baseFeedData, loadmoreCallback);
        Future<?> future = null;
        // Either argument being null returns null; otherwise the provider's own future is returned
        // unchanged.
        if(null == provider || null == feedAdapter) {
            Logger.w(LOG_TAG, "loadmoreData with illigal arguments [%s;%s;%s]", provider, feedAdapter, baseFeedData);
        } else {
            future = provider.loadMoreData(feedAdapter, baseFeedData, nCount, loadmoreCallback);
        }
        return future;
    }

    /**
     * Completion is handled on the callback executor, not the worker thread, so removal from the
     * pending list and the notify happen there.
     */
    private void onSyncCompleted(final FeedProvider feedProvider) {
        Logger.i(LOG_TAG, "onSyncCompleted: %s", feedProvider);
        doCallback(new Runnable() {
            @Override
            public void run() {
                boolean bRemoved;
                int listSize = 0;
                synchronized (m_SyncLockList) {
                    Logger.d(LOG_TAG, String.format(">>provider.sync.onSyncCompleted:%s remains:%s", feedProvider, m_SyncLockList));
                    // The removal result tells a timely completion apart from a late one. If sync
                    // already cleared the list at timeout, or a new round replaced it, removal
                    // fails and the provider is only logged.
                    bRemoved = m_SyncLockList.remove(feedProvider);
                    listSize = m_SyncLockList.size();
                }
                if(bRemoved) {
                    m_SyncCompletedProviderList.add(feedProvider);
                    // Only the removal that empties the list during an active round wakes the
                    // waiting sync thread, ending its wait early.
                    if(listSize == 0 && m_HostSyncing) {
                        synchronized(m_HostSyncLock) {
                            m_HostSyncLock.notify();
                        }
                        Logger.d(LOG_TAG, String.format("==[ALLDONE] sync: %s", m_SyncCompletedProviderList));
                    }
                } else {
                    Logger.w(LOG_TAG, String.format("==[TIMEOUT] sync.%s", feedProvider));
                }
                Logger.d(LOG_TAG, String.format("<<provider.sync.onSyncCompleted:%s", feedProvider));
            }
        });
    }

    /**
    * To get all the information of FeedProviders
    * @param context not used
    * @return All the FeedProviderMeta information that user needed in List<FeedProviderMeta>
    * @deprecated using {@link #getAvailableProviderList} instead
    */
    @Deprecated
    public List<FeedProviderMeta> getFeedProviderMetaList(Context context) {
        // The context argument is ignored. This performs a full scan that also saves results and
        // queues removal of stale rows in the database.
        return scanFeedProviderMetaList();
    }

    /**
     * Returns null while detached so posted database tasks become no-ops after onDestroy;
     * otherwise it returns the single lazily created helper.
     */
    private FeedDatabaseHelper getFeedDatabaseHelper() {
        Context context = getHostContext();
        if(null == context) {
            return null;
        }
        if(null == m_OpenHelper) {
            m_OpenHelper = new FeedDatabaseHelper(context.getApplicationContext());
        }
        return m_OpenHelper;
    }

    /**
     * Register all the FeedProviders with the information in FeedProviderMetaList
     * @return List<FeedProvider> containing all the FeedProvider that has been successfully registered
     */
    public List<FeedProvider> loadFeedProviderList() {
        // Runs the whole load as one task on the host callback executor and blocks the caller on
        // its result. A detached host yields an empty list. Any failure while waiting falls back
        // to whatever providers are already loaded.
        List<FeedProvider> feedProviderList;
        final BaseFeedHost host = m_Host;
        if(null == host) {
            feedProviderList = new ArrayList<FeedProvider>();
        } else {
            Future<List<FeedProvider>> future = host.getCallbackExecutor().submit(new Callable<List<FeedProvider>>() {
                @Override
                public List<FeedProvider> call() throws Exception {
                    // The scan replaces the stored metadata, and this list is what onDestroy later
                    // unregisters.
                    m_FeedProviderMetaList.clear();
                    m_FeedProviderMetaList.addAll(getFeedProviderMetaList(host.getContext()));
                    List<FeedProviderMeta> updateFeedProviderMetaList = new ArrayList<FeedProviderMeta>(m_FeedProviderMetaList.size());
                    // The cap is read from the host property before counting, so a host can change
                    // it between loads.
                    updateFeedServiceMaxCount();
                    int nFeedServiceCount = 0;
                    for(FeedProviderMeta feedProviderMeta : m_FeedProviderMetaList) {
                        if(feedProviderMeta.m_bFeedService && feedProviderMeta.m_bEnabled) {
                            ++ nFeedServiceCount;
                            // Only enabled feed services count, in scan order. With a cap of 6 and
                            // eight enabled feed services, the seventh and eighth are disabled,
                            // skipped and saved as disabled; ordinary providers are unaffected.
                            if(nFeedServiceCount > m_nFeedServiceMaxCount) {
                                Logger.w(LOG_TAG, "loadFeedProviderList exceeded feedservcie limit [%d]%s", m_nFeedServiceMaxCount, feedProviderMeta.m_ComponentName);
                                feedProviderMeta.m_bEnabled = false;
                                updateFeedProviderMetaList.add(feedProviderMeta);
                                continue;
                            }
                        }
                        if(feedProviderMeta.m_bEnabled) {
                            FeedProvider feedProvider = registerProvider(feedProviderMeta, null);
                            if(null == feedProvider) {
                                Logger.i(LOG_TAG, "registerProvider return null with FeedProviderMeta:%s", feedProviderMeta);
                            }
                        }
                    }
                    // Only metadata disabled by the cap needs its enable flag written back.
                    if(!updateFeedProviderMetaList.isEmpty()) {
                        final List<FeedProviderMeta> finalList = updateFeedProviderMetaList;
                        doCallback(new Runnable() {
                            @Override
                            public void run() {
                                FeedDatabaseHelper feedDatabaseHelper = getFeedDatabaseHelper();
                                if(null != feedDatabaseHelper) {
                                    feedDatabaseHelper.updateProviderEnable(finalList);
                                }
                            }
                        });
                    }
                    // Returns every provider in m_ProviderMap, including any loaded earlier and
                    // not re-registered by this pass.
                    return getFeedProviderList();
                }
            });
            try {
                feedProviderList = future.get();
            } catch (InterruptedException e) {
                Logger.w(LOG_TAG, e, "loadFeedProviderList with InterruptedException");
                feedProviderList = getFeedProviderList();
            } catch (ExecutionException e) {
                Logger.w(LOG_TAG, e, "loadFeedProviderList with ExecutionException");
                feedProviderList = getFeedProviderList();
            } catch(Exception e) {
                Logger.w(LOG_TAG, e, "loadFeedProviderList with Exception");
                feedProviderList = getFeedProviderList();
            }
        }
        return feedProviderList;
    }

    /**
     * <p>Returns All the {@link FeedProvider}s that has been loaded.</p>
     * @return The Feed providers list
     */
    public List<FeedProvider> getFeedProviderList() {
        // A copy made under the map lock; changing it does not affect the manager.
        List<FeedProvider> resultList = new ArrayList<FeedProvider>();
        synchronized(m_ProviderMap) {
            resultList.addAll(m_ProviderMap.values());
        }
        return resultList;
    }

    private List<FeedProvider> getCurrentFeedProviderList() {
        List<FeedProvider> resultList = null;
        // While a filter is active, only the distinct providers mapped for that filter id take
        // part, collected through a set to drop duplicates. With no match the result is empty, and
        // sync then reports completion at once.
        if(isFiltered(m_FeedFilterEntry)) {
            Set<FeedProvider> feedProviderSet = new HashSet<FeedProvider>();
            synchronized (m_CurrentFeedFilterEntryMap) {
                feedProviderSet.addAll(m_CurrentFeedFilterEntryMap.values());
                Logger.d(LOG_TAG, "getCurrentFeedProviderList::CurrentFeedFilterEntryMap:%s", m_CurrentFeedFilterEntryMap);
            }
            resultList = new ArrayList<FeedProvider>(feedProviderSet);
        } else {
            resultList = getFeedProviderList();//get all data
        }
        return resultList;
    }

    /***
     * Return the FeedProviders list which user defined.
     * @return the FeedProvider entry list that user defined.
     */
    public List<FeedProviderEntry> getAvailableProviderList() {
        // Scans without touching the database, hides unlabeled providers, and overlays enabled and
        // shown flags from stored rows. A detached host, a null bundle or type, or a missing
        // database helper gives an empty list.
        List<FeedProviderEntry> feedProviderEntrylist;

        BaseFeedHost baseFeedHost = m_Host;
        if(null == baseFeedHost) {
            feedProviderEntrylist = new ArrayList<FeedProviderEntry>();
        } else {
            final Bundle bundle = baseFeedHost.getHostProperty();
            final BaseFeedHost.Type type = baseFeedHost.getHostType();
            if (null == bundle || null == type) {
                feedProviderEntrylist = new ArrayList<FeedProviderEntry>();
            } else {
                feedProviderEntrylist = new ArrayList<FeedProviderEntry>();

                List<FeedProviderMeta> allProviderList = FeedProviderScanner.scanFeedProviders(
                        baseFeedHost.getContext(),
                        type,
                        null,
                        getHiddenPackageNameList(bundle),
                        getIgnoredProviderList(bundle));
                FeedDatabaseHelper feedDatabaseHelper = getFeedDatabaseHelper();
                if (null == feedDatabaseHelper) {
                    Logger.w(LOG_TAG, "getAvailableProviderList with null feedDatabaseHelper");
                } else {
                    List<FeedProviderMeta> dbProviderList = feedDatabaseHelper.queryProviders();
                    for (FeedProviderMeta feedProviderMeta : allProviderList) {
                        if (null == feedProviderMeta) {
                            Logger.w(LOG_TAG, "getAvailableProviderList.allProviderList with null feedProviderMeta");
                        } else {

                            // Providers without a label are left out of the user-facing list
                            // entirely.
                            if (TextUtils.isEmpty(feedProviderMeta.m_strLabel)){
                                continue;
                            }


                            // The first stored row with the same component wins. Scanned providers
                            // with no stored row keep the scanner's own enabled and shown values.
                            for (FeedProviderMeta dbFeedProviderMeta : dbProviderList) {
                                if (null == dbFeedProviderMeta) {
                                    Logger.w(LOG_TAG, "getAvailableProviderList.dbProviderList with null dbFeedProviderMeta");
                                } else if (null == dbFeedProviderMeta.m_ComponentName) {
                                    Logger.w(LOG_TAG, "getAvailableProviderList.dbProviderList with null feedProviderMeta.m_ComponentName");
                                } else if (feedProviderMeta.m_ComponentName.equals(dbFeedProviderMeta.m_ComponentName)) {
                                    feedProviderMeta.m_bEnabled = dbFeedProviderMeta.m_bEnabled;
                                    feedProviderMeta.m_bShown = dbFeedProviderMeta.m_bShown;
                                    break;
                                }
                            }
                            feedProviderEntrylist.add(new FeedProviderEntry(feedProviderMeta));
                        }
                    }
                    Logger.d(LOG_TAG, "getAvailableProviderList:%s", feedProviderEntrylist);
                }
            }
        }
        return feedProviderEntrylist;
    }

    /**
     * getHostProperty never returns null, so the field is always refreshed, to 6 when the key is
     * absent; the return value is that cap.
     */
    private int updateFeedServiceMaxCount() {
        int nCount = DEFAULT_FEEDSERVICE_MAX_COUNT;
        final Bundle bundle = getHostProperty();
        if(null != bundle) {
            m_nFeedServiceMaxCount = bundle.getInt(PROPERTY_KEY_FEEDSERVICE_MAX_COUNT, DEFAULT_FEEDSERVICE_MAX_COUNT);
            nCount = m_nFeedServiceMaxCount;
        }
        return nCount;
    }

    private static final List<String> getHiddenPackageNameList(Bundle bundle) {
        // Null when the bundle or the key is missing; the scanner receives that null unchanged.
        return null == bundle ? null : bundle.getStringArrayList(PROPERTY_KEY_HIDDEN_PACKAGENAME_LIST);
    }

    private static final long getSyncSuppressDuration(Bundle bundle) {
        // Defaults to 60000 ms when the bundle or the key is absent.
        return null == bundle ? DEFAULT_SYNC_SUPPRESS_DURATION : bundle.getLong(PROPERTY_KEY_SUPPRESS_DURATION, DEFAULT_SYNC_SUPPRESS_DURATION);
    }

    private static final List<ComponentName> getExcludeSuppressedPrioviderList(Bundle bundle) {
        return getComponentNameList(PROPERTY_KEY_EXCLUDE_SUPPRESS_PROVIDER_LIST, bundle);
    }

    private static final List<ComponentName> getIgnoredProviderList(Bundle bundle) {
        return getComponentNameList(PROPERTY_KEY_IGNORED_PROVIDER_LIST, bundle);
    }

    /**
     * Keeps only ComponentName elements and returns null rather than an empty list. For example, a
     * list holding one component and one other parcelable yields that one component, and a list
     * with no components yields null. suppressSyncCheck treats that null as no suppression.
     */
    private static final List<ComponentName> getComponentNameList(String propertyValue, Bundle bundle){
        List<ComponentName> list = null;
        if(null != bundle){
            List<Parcelable> parcelableList = bundle.getParcelableArrayList(propertyValue);
            if(null != parcelableList && !parcelableList.isEmpty()) {
                list = new ArrayList<ComponentName>(parcelableList.size());
                for(Parcelable parcelable : parcelableList) {
                    if(parcelable instanceof ComponentName) {
                        list.add((ComponentName)parcelable);
                    }
                }
                if(list.isEmpty()) {
                    list = null;
                }
            }
        }
        return list;
    }

    /**
     * To save all the user defined FeedProvider information.
     * @param feedProviderEntrylist
     *   the user defined {@link FeedProviderEntry} list.
     */
    public void setAvailableProviderList(List<FeedProviderEntry> feedProviderEntrylist){
        // A null or empty list changes nothing, not even the database. A restore broadcast
        // carrying no entries therefore leaves providers as they are.
        if(null == feedProviderEntrylist) {
            Logger.w(LOG_TAG, "setAvailableProviderList with null list");
            return;
        }
        if(feedProviderEntrylist.isEmpty()) {
            Logger.w(LOG_TAG, "setAvailableProviderList with empty list");
            return;
        }

        Logger.d(LOG_TAG, "setAvailableProviderList:%s", feedProviderEntrylist);

        // The fresh scan already holds stored values patched in, so providers the caller did not
        // mention keep their persisted flags.
        final List<FeedProviderMeta> totalFeedProviderMetaList = scanFeedProviderMetaList();
        final int nFeedSerciceMaxCount = updateFeedServiceMaxCount();
        int nFeedServiceEnabledCount = 0;

        for (FeedProviderMeta feedProviderMeta : totalFeedProviderMetaList){
            for (FeedProviderEntry feedProviderEntry : feedProviderEntrylist ) {

                if (feedProviderMeta.m_ComponentName.equals(feedProviderEntry.getComponentName())){
                    feedProviderMeta.m_bEnabled = feedProviderEntry.isEnabled();
                    feedProviderMeta.m_bShown = feedProviderEntry.isShown();
                    // The cap counts enabled feed services in scan order. With a cap of 6, a
                    // seventh one enabled by the caller is saved as disabled.
                    if(feedProviderMeta.m_bFeedService && feedProviderMeta.m_bEnabled) {
                        ++ nFeedServiceEnabledCount;
                        if(nFeedServiceEnabledCount > nFeedSerciceMaxCount) {
                            feedProviderMeta.m_bEnabled = false;
                            Logger.w(LOG_TAG, "setAvailableProviderList exceeded feedservcie limit [%d]%s", nFeedSerciceMaxCount, feedProviderMeta.m_ComponentName);
                        }
                    }
                    // A disabled provider loses its latest sync id and timestamp, so re-enabling
                    // it later starts from no marker.
                    if(!feedProviderMeta.m_bEnabled) {
                        feedProviderMeta.m_lLatestSyncId = 0L;
                        feedProviderMeta.m_lLatestSyncTimeStampMilliSecond = 0L;
                    }
                    break;
                }
            }
        }

        // The whole merged list is saved on the callback executor, and the system backup service
        // is told the data changed so the new choices can be backed up.
        doCallback(new Runnable() {//save database
            @Override
            public void run() {
                FeedDatabaseHelper feedDatabaseHelper = getFeedDatabaseHelper();
                if(null != feedDatabaseHelper) {
                    feedDatabaseHelper.updateProvider(totalFeedProviderMetaList);
                }
                // notify BackupManager about data change
                Context context = getHostContext();
                if(null != context) {
                    notifyBackupManagerDataChanged(context);
                }
            }
        });

        // Starts from every scanned meta and removes those enabled. The remainder is unregistered,
        // and components never loaded are skipped by unregisterProvider.
        final List<FeedProviderMeta> disableFeedProviderMetaList = new ArrayList<FeedProviderMeta>(totalFeedProviderMetaList);
        for(FeedProviderMeta feedProviderMeta : totalFeedProviderMetaList) {
            if(feedProviderMeta.m_bEnabled) {
                disableFeedProviderMetaList.remove(feedProviderMeta);
                // Return value unused; a failed load already cleans up its maps and database row
                // inside registerProvider.
                registerProvider(feedProviderMeta, null);
            }
        }
        unregisterProvider(disableFeedProviderMetaList, true);
    }

    /**
     * BackupManager.dataChanged only asks the platform to schedule a backup pass for this
     * application; the backup itself happens later.
     */
    private static final void notifyBackupManagerDataChanged(Context context) {
        BackupManager backupManager = new BackupManager(context);
        backupManager.dataChanged();
    }

    /**
    * To clean up image cache
    * @deprecated Use {@link #onDestroy} instead
    */
    @Deprecated
    public void release() {
        ImageRamCache.clear();
    }

    /**
     * Falls back to the worker executor when the host supplies no callback executor, and returns
     * null when detached.
     */
    private ExecutorService getCallbackExecutor() {
        BaseFeedHost baseFeedHost = m_Host;
        ExecutorService callbackExecutor = null;
        if(null == baseFeedHost) {
            callbackExecutor = null;
        } else {
            callbackExecutor = baseFeedHost.getCallbackExecutor();
            if(null == callbackExecutor) {
                callbackExecutor = getWorkerExecutor();
            }
        }
        return callbackExecutor;
    }

    /**
     * @deprecated using {@link BaseFeedHost}
     */
    @Override
    @Deprecated
    public ExecutorService getWorkerExecutor() {
        // Null after onDestroy; push handling and non-feed-service providers then have no
        // executor.
        BaseFeedHost host = m_Host;
        return null == host ? null : host.getWorkerExecutor();
    }

    /**
     * A null adapter list from a provider becomes an empty list, so callers can iterate without
     * checking.
     */
    private List<FeedAdapter> getFeedAdapterList(FeedProvider feedProvider) {
        List<FeedAdapter> feedAdapterList = feedProvider.getFeedAdapters();
        if(null == feedAdapterList) {
            feedAdapterList = new ArrayList<FeedAdapter>(0);
        }
        return feedAdapterList;
    }

    /**
     * Concatenates adapters provider by provider in list order; null input gives an empty list.
     */
    private List<FeedAdapter> getFeedAdapterList(List<FeedProvider> feedProviderList) {
        List<FeedAdapter> feedAdapterList = new ArrayList<FeedAdapter>();
        if(null != feedProviderList) {
            for(FeedProvider feedProvider : feedProviderList) {
                feedAdapterList.addAll(getFeedAdapterList(feedProvider));
            }
        }
        return feedAdapterList;
    }

    /**
    * To get all the FeedAdapter which is currently set to be show from the list of FeedProviders
    * @return List<FeedAdapter> containing all the the FeedAdapter of FeedProviders which are currently shown.
    */
    public List<FeedAdapter> getFeedAdapterList() {
        List<FeedProvider> currentFeedProviderList = getCurrentFeedProviderList();
        return getFeedAdapterList(currentFeedProviderList);
    }

    private boolean isHighlights() {
        // Unfiltered mode; here it only labels the sync profiling entry.
        return !isFiltered(m_FeedFilterEntry);
    }

    private boolean isFiltered(FeedFilterEntry filterEntry) {
        // A null entry or an entry whose id is empty counts as no filter.
        return null == filterEntry || TextUtils.isEmpty(filterEntry.getFilterId()) ? false : true;
    }

    /**
    * To set FeedFilterEntry like ProviderName or TopicName so that when Host make sync calling, only the provider with this ProviderName can do the sync request or when host make loadmore calling only the specific topic will be loaded
    * @param feedFilterEntry The FeedFilterEntry setting with ProviderName/TopicName
    */
    public void setFilter (FeedFilterEntry feedFilterEntry){
        // Stores the filter, rebuilds the id-to-provider map, then passes the same entry to every
        // filterable provider. Passing null clears the map, and each provider receives null.
        Logger.i(LOG_TAG, "setFilter %s", feedFilterEntry);
        m_FeedFilterEntry = feedFilterEntry;
        updateFeedFilterEntryMap(feedFilterEntry);
        for(FeedProvider feedProvider : m_FilterProviderList) {
            feedProvider.setFilterEntry(feedFilterEntry);
        }
    }

    /**
     * Clearing first means an inactive filter leaves the map empty, so getCurrentFeedProviderList
     * falls back to all providers.
     */
    private void updateFeedFilterEntryMap(FeedFilterEntry entry) {
        synchronized (m_CurrentFeedFilterEntryMap) {
            m_CurrentFeedFilterEntryMap.clear();
        }

        // Each provider's service and topic filter names are gathered into one reused list, which
        // is cleared after each provider so entries never carry over.
        if(isFiltered(entry)) {
            List<FeedFilterEntry> serviceList = new ArrayList<FeedFilterEntry>();
            for(FeedProvider feedProvider : m_FilterProviderList) {
                List<FeedFilterEntry> tempFeedFilterEntryList = feedProvider.getServiceFilterName();
                if(null != tempFeedFilterEntryList) {
                    serviceList.addAll(tempFeedFilterEntryList);
                }
                tempFeedFilterEntryList = feedProvider.getTopicFilterName();
                if(null != tempFeedFilterEntryList) {
                    serviceList.addAll(tempFeedFilterEntryList);
                }
                for(FeedFilterEntry tempFeedFilterEntry : serviceList) {
                    Logger.d(LOG_TAG, "updateFeedFilterEntryMap:\n\tprovider: %s\n\tentry: %s", feedProvider, tempFeedFilterEntry);
                    // Every put uses the requested filter id as its key. The map therefore ends
                    // with at most one entry: the last provider, in m_FilterProviderList order,
                    // that offers that id.
                    if(entry.getFilterId().equals(tempFeedFilterEntry.getFilterId())) {
                        synchronized (m_CurrentFeedFilterEntryMap) {
                            m_CurrentFeedFilterEntryMap.put(tempFeedFilterEntry.getFilterId(), feedProvider);
                        }
                    }
                }
                serviceList.clear();
            }
        }
    }

    /**
     * <p>To tell the provider to perform some operation.</p>
     * @param feedProvider
     *  The provider which is going to do the operation.
     * @param nCommandId
     *  Command Type or Command Id defined between the provider and host.
     * @param args
     *  The information host want to be used to perform Command.
     * @return The results of the Command that provider performed
     */
    public Bundle callProviderCommand(FeedProvider feedProvider, int nCommandId, Bundle args){
        // Runs the command synchronously on the caller's thread; a null provider or any exception
        // returns null.
        Logger.i(LOG_TAG, "callProviderCommand [%d]%s:%s", nCommandId, feedProvider, args);
        Bundle bundle = null;
        if(null != feedProvider) {
            try {
                bundle = feedProvider.onHostCommand(nCommandId, args);
            } catch (Exception e) {
                Logger.w(LOG_TAG, e, "callProviderCommand with Exception %s", feedProvider);
            }
        }
        return bundle;
    }

    /**
     * <p>To tell the provider to perform some operation then can callback the results or status to provider</p>
     * @param feedProvider
     *  The provider which is going to do the operation.
     * @param nCommandId
     *  Command Type or Command Id defined between the provider and host.
     * @param args
     *  The information host want to be used to perform Command.
     * @param feedCommandCallback
     *  Callback when command operation is completed
     * @return Future of FutureTask<Void>, you can cancel the task here
     */
    public FutureTask<Void> callProviderCommand(final FeedProvider feedProvider, final int nCommandId, final Bundle args, final IFeedCommandCallback feedCommandCallback){
        // Wraps the call in a FutureTask that yields null and runs it on the provider's executor.
        // The provider's completion is relayed through the callback executor, and a null callback
        // is tolerated. Only a null provider returns null. With no executor, the task is returned
        // without being submitted.
        Logger.i(LOG_TAG, "callProviderCommand [%d]%s:%s:%s", nCommandId, feedProvider, args, feedCommandCallback);
        FutureTask<Void> future = null;
        if(null != feedProvider) {
            future = new FutureTask<Void>(new Runnable() {
                @Override
                public void run() {
                    try {
                        feedProvider.onHostCommand(nCommandId, args, new IFeedCommandCallback() {
                            @Override
                            public void onCommandComplete(final int commandId, final Bundle result) {
                                doCallback(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if(null != feedCommandCallback) {
                                                feedCommandCallback.onCommandComplete(commandId, result);
                                            }
                                        } catch (Exception e) {
                                            Logger.w(LOG_TAG, e, "IFeedCommandCallback.onCommandComplete with Exception %s", feedProvider);
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        Logger.w(LOG_TAG, e, "callProviderCommand with Exception %s", feedProvider);
                    }
                }
            }, null);
            final ExecutorService executor = getExecutor(feedProvider);
            if(null != executor) {
                executor.execute(future);
            }
        }
        return future;
    }

    /**
     * If user wants to modify the sync timeout time, pls call this function.
     * @param lTimeout
     *  The timeout time User want to set.
     * @deprecated the process time is related to amount of providers,
     *             so it will make timeout too soon if only set a short timeout time.
     */
    @Deprecated
    public void setSyncTimeoutOverAllMilliSeconds(long lTimeout) {
        // Only the cap: sync waits the smaller of this value and the summed per-provider timeouts.
        m_lSyncTimeoutOverallMilliseconds = lTimeout;
    }

    /**
     * @return The timeout time User set.
     * @deprecated the process time is related to amount of providers,
     *             so it will make timeout too soon if only set a short timeout time.
     */
    @Deprecated
    public long getSyncTimeoutOverAllMilliSeconds() {
        return m_lSyncTimeoutOverallMilliseconds;
    }

    /**
     * Sets a custom listener
     * @param listener feed provider listener
     */
    public void setFeedProviderCommandListener(IFeedProviderCommandListener listener){
        m_FeedProviderCommandListener=listener;
    }

    /**
     * @deprecated using {@link #setFeedProviderCommandListener}.
     */
    @Override
    @Deprecated
    public Bundle onProviderCommand(FeedProvider feedProvider, int nCommandId, Bundle args) {
        // A custom command listener takes precedence over the host. Any exception from either is
        // logged, and the result becomes null.
        Logger.i(LOG_TAG, "onProviderCommand [%d]%s:%s", nCommandId, feedProvider, args);
        Bundle bundle = null;
        try {
            if (m_FeedProviderCommandListener!=null) {
                bundle =  m_FeedProviderCommandListener.onProviderCommand(feedProvider, nCommandId, args);
            } else {
                BaseFeedHost host = m_Host;
                if(null != host) {
                    bundle = host.onProviderCommand(feedProvider, nCommandId, args);
                }
            }
        } catch(Exception e) {
            Logger.w(LOG_TAG, e, "onProviderCommand with Exception!");
        }
        return bundle;
    }

    /**
     * @deprecated using {@link #setFeedProviderCommandListener}.
     */
    @Override
    @Deprecated
    public FutureTask<Void> onProviderCommand(final FeedProvider feedProvider, final int nCommandId, final Bundle args, final IFeedCommandCallback feedCommandCallback) {
        // Runs the host's command handler on the provider's executor and relays the completion
        // through the callback executor. With the host detached, the task finishes without calling
        // anything.
        Logger.i(LOG_TAG, "onProviderCommand [%d]%s:%s:%s", nCommandId, feedProvider, args, feedCommandCallback);
        FutureTask<Void> future = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseFeedHost host = m_Host;
                    if(null != host) {
                        host.onProviderCommand(feedProvider, nCommandId, args, new IFeedCommandCallback() {
                            @Override
                            public void onCommandComplete(final int commandId, final Bundle result) {
                                doCallback(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if(null != feedCommandCallback) {
                                                feedCommandCallback.onCommandComplete(commandId, result);
                                            }
                                        } catch(Exception e) {
                                            Logger.w(LOG_TAG, e, "onProviderCommand.onCommandComplete with Exception!");
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch(Exception e) {
                    Logger.w(LOG_TAG, e, "onProviderCommand with Exception!");
                }
            }
        }, null);
        ExecutorService executor = getExecutor(feedProvider);
        if(null != executor) {
            executor.execute(future);
        }
        return future;
    }

    /**
     * Merges a fresh package scan with stored rows. Scanned metas are patched in place with stored
     * values, rows missing from the scan are queued for removal, and the scan is saved. Returns
     * the scanned metas, or an empty list when detached or when the host property or type is
     * missing.
     */
    private List<FeedProviderMeta> scanFeedProviderMetaList() {
        List<FeedProviderMeta> resultList = new ArrayList<FeedProviderMeta>();
        BaseFeedHost baseFeedHost = m_Host;
        if(null != baseFeedHost) {
            final Bundle bundle = baseFeedHost.getHostProperty();
            final BaseFeedHost.Type type = baseFeedHost.getHostType();
            if(null != bundle && null!= type) {
                FeedDatabaseHelper feedDatabaseHelper = getFeedDatabaseHelper();
                if(null != feedDatabaseHelper) {
                    List<FeedProviderMeta> databaseFeedProviderMetaList = feedDatabaseHelper.queryProviders();
                    List<FeedProviderMeta> scannedFeedProviderMetaList = FeedProviderScanner.scanFeedProviders(
                            baseFeedHost.getContext(),
                            type,
                            null,
                            getHiddenPackageNameList(bundle),
                            getIgnoredProviderList(bundle));

                    List<FeedProviderMeta> addProviderMetaList = new ArrayList<FeedProviderMeta>(scannedFeedProviderMetaList);
                    final List<FeedProviderMeta> removeProviderMetaList = new ArrayList<FeedProviderMeta>(databaseFeedProviderMetaList);
                    List<FeedProviderMeta> totalProviderMetaList = new ArrayList<FeedProviderMeta>(scannedFeedProviderMetaList);
                    resultList = totalProviderMetaList;
                    // An empty scan returns an empty list and writes nothing, so stored rows are
                    // neither removed nor overwritten.
                    if(scannedFeedProviderMetaList.size() == 0) {
                        Logger.w(LOG_TAG, "scanFeedProviders returns empty result");
                    } else {
                        // Each stored row is matched by component name against the scan. A match
                        // copies stored values into the scanned meta and marks the row as still
                        // present.
                        for(FeedProviderMeta databaseFeedProviderMeta : databaseFeedProviderMetaList) {
                            boolean bFound = false;
                            for(FeedProviderMeta scannedFeedProviderMeta : scannedFeedProviderMetaList) {
                                if(scannedFeedProviderMeta.m_ComponentName.equals(databaseFeedProviderMeta.m_ComponentName)) {
                                    bFound = true;
                                    // found from database, patch the db values into the scanned meta
                                    FeedDatabaseHelper.patchValueFromDB(scannedFeedProviderMeta, databaseFeedProviderMeta);
                                    addProviderMetaList.remove(scannedFeedProviderMeta);
                                    break;
                                }
                            }
                            if(bFound) {
                                // Rows that matched stay; every row left in removeProviderMetaList
                                // belongs to a component no longer found by the scan.
                                removeProviderMetaList.remove(databaseFeedProviderMeta);
                            }
                        }
                        // Stale rows are removed on the callback executor, while the save below
                        // runs synchronously on the calling thread.
                        doCallback(new Runnable() {
                            @Override
                            public void run() {
                                for(FeedProviderMeta removeProviderMeta : removeProviderMetaList) {
                                    FeedDatabaseHelper feedDatabaseHelper = getFeedDatabaseHelper();
                                    if(null != feedDatabaseHelper) {
                                        Logger.i(LOG_TAG, "remove non-existed provider %s", removeProviderMeta);
                                        feedDatabaseHelper.removeProvider(removeProviderMeta);
                                    }
                                }
                            }
                        });
                        // save scanned results into db
                        feedDatabaseHelper.saveProviders(totalProviderMetaList);
                        Logger.i(LOG_TAG, "provider save to database: %s", totalProviderMetaList);
                    }
                }
            }
        }
        return resultList;
    }


    /**
     * <p>To generate enabled provider xml in which all enabled providers will be saved here.</p>
     * @param context
     *  context
     * @param strFeedProviderXMLFilePath
     *  The xml file path which will contain all the providers that are enabled in feed framework
     * @return boolean if operation succeed or not
     */
    public static boolean genFeedProviderXML(Context context, String strFeedProviderXMLFilePath) {
        // Static and independent of any host: it reads rows straight from the database with the
        // given context and returns the writer's success flag.
        Logger.i(LOG_TAG, ">>genFeedProviderXML: %s", strFeedProviderXMLFilePath);
        boolean result = false;
        if(null == context) {
            Logger.w(LOG_TAG, "genFeedProviderXML with null context");
        } else if(TextUtils.isEmpty(strFeedProviderXMLFilePath)) {
            Logger.w(LOG_TAG, "genFeedProviderXML with empty path");
        } else {
            FeedDatabaseHelper feedDatabaseHelper = new FeedDatabaseHelper(context);
            List<FeedProviderMeta> feedProviderMetaList = feedDatabaseHelper.queryProviders();//do not worry list is empty
            result = FeedBackupHelper.genFeedProviderXML(feedProviderMetaList, strFeedProviderXMLFilePath);
            Logger.i(LOG_TAG, "<<genFeedProviderXML result:%b", result);
        }
        return result;
    }

    /**
     * <p>To restore the providers enable/disable info from the backup file specified by path string</p>
     * @param context
     *  context
     * @param strFeedProviderXMLFilePath
     *  The xml file saves the providers that are enabled in the host before
     * @param strIntentPermission
     *  Intent permission for host
     * @return boolean if operation succeed or not
     */
    public static boolean loadFeedProviderXML(Context context, String strFeedProviderXMLFilePath, String strIntentPermission) {
        // Static restore path. It parses the file into metadata, saves it to the database and
        // broadcasts the restored entries. Live managers receive the broadcast through
        // RestoreCompleteReceiver, which applies the entries. With a permission, only receivers
        // holding it get the broadcast.
        Logger.i(LOG_TAG, ">>loadFeedProviderXML %s:%s", strFeedProviderXMLFilePath, strIntentPermission);
        boolean result = false;
        if(null == context) {
            Logger.w(LOG_TAG, "loadFeedProviderXML with null context");
        } else if(TextUtils.isEmpty(strFeedProviderXMLFilePath)) {
            Logger.w(LOG_TAG, "loadFeedProviderXML with empty path");
        } else {
            List<FeedProviderMeta> feedProviderMetaList = new ArrayList<FeedProviderMeta>();
            result = FeedBackupHelper.loadFeedProviderXML(feedProviderMetaList, strFeedProviderXMLFilePath);
            Logger.i(LOG_TAG, "loadFeedProviderXML result:%b", result);
            if(result) {
                // save into database for later use
                FeedDatabaseHelper feedDatabaseHelper = new FeedDatabaseHelper(context);
                // Saved before broadcasting, so a receiver that rescans already finds the restored
                // values in the database.
                feedDatabaseHelper.saveProviders(feedProviderMetaList);
                ArrayList<FeedProviderEntry> feedProviderEntryList = new ArrayList<FeedProviderEntry>(feedProviderMetaList.size());
                for(FeedProviderMeta feedProviderMeta : feedProviderMetaList) {
                    feedProviderEntryList.add(new FeedProviderEntry(feedProviderMeta));
                }
                Intent intent = new Intent(ACTION_RESTORE_COMPLETED);
                intent.putParcelableArrayListExtra(EXTRA_PROVIDER_ENTRY_LIST, feedProviderEntryList);
                if(TextUtils.isEmpty(strIntentPermission)) {
                    context.sendBroadcast(intent);
                } else {
                    context.sendBroadcast(intent, strIntentPermission);
                }
                Logger.i(LOG_TAG, "notify host restore completed %s:%s", strIntentPermission, feedProviderEntryList);
            }
            Logger.i(LOG_TAG, "<<loadFeedProviderXML");
        }
        return result;
    }

    private List<FeedProviderEntry> getFeedProviderEntryListFromIntent(Intent intent) {
        List<FeedProviderEntry> feedProviderEntryList = null;
        // Returns null when the intent, its extras or the list extra is missing, and skips any
        // element that is not a FeedProviderEntry.
        if(null != intent ) {
            Bundle extras = intent.getExtras();
            ArrayList<Parcelable> arrayList = null == extras ? null : extras.getParcelableArrayList(EXTRA_PROVIDER_ENTRY_LIST);
            if(null != arrayList) {
                feedProviderEntryList = new ArrayList<FeedProviderEntry>();
                for(Parcelable data : arrayList) {
                    if(data instanceof FeedProviderEntry) {
                        feedProviderEntryList.add((FeedProviderEntry)data);
                    }
                }
            }
        }
        return feedProviderEntryList;
    }

    /**
     * Central dispatch for posted work. After onDestroy, the task is dropped rather than run, so
     * database writes and host notifications queued later never happen.
     */
    private void doCallback(Runnable callbackRunnable) {
        BaseFeedHost host = m_Host;
        if(null == host) {
            Logger.w(LOG_TAG, "host has been released, ignore callback");
        } else {
            host.getCallbackExecutor().execute(callbackRunnable);
        }
    }

    /**
     * Broadcast action shared by loadFeedProviderXML, which sends it, and the receiver registered
     * in the constructor.
     */
    private static final String ACTION_RESTORE_COMPLETED = "com.htc.feedframework.intent.RESTORE_COMPLETED";
    private static final String EXTRA_PROVIDER_ENTRY_LIST = "extra_provider_entry_list";
    static final String PERMISSION_RESTORE_COMPLETED = "com.htc.feedframework.permission.RESTORE_COMPLETED";

    /**
     * Constant of property key definition.
     * @hide
     */
    public static final String PROPERTY_KEY_HIDDEN_PACKAGENAME_LIST = "hidden_packagename_list";

    /**
     * Constant of property key definition.
     * @hide
     */
    public static final String PROPERTY_KEY_SUPPRESS_DURATION = "suppress_duration";

    /**
     * Constant of property key definition.
     * @hide
     */
    public static final String PROPERTY_KEY_EXCLUDE_SUPPRESS_PROVIDER_LIST = "exclude_suppress_priovider_list";

    /**
     * Constant of property key definition.
     * @hide
     */
    public static final String PROPERTY_KEY_IGNORED_PROVIDER_LIST = "ignored_provider_list";

    /**
     * Constant of property key definition.
     * @hide
     */
    public static final String PROPERTY_KEY_FEEDSERVICE_MAX_COUNT = "feedservice_max_count";

    /**
     * Default feed service max count
     * @hide
     */
    public static final int DEFAULT_FEEDSERVICE_MAX_COUNT = 6;

    /**
     * The default timeout value for Sync().
     */
    public static final int DEFAULT_SYNC_TIMEOUT_OVERALL2 = 40 * 1000;

    /**
     * @deprecated Do NOT use this value. App should know how long the sync() will take, or it should not be a provider.
     * @hide
     */
    @Deprecated
    public static final int DEFAULT_SYNC_TIMEOUT_OVERALL = 30 * 1000;

    /**
     * @hide
     */
    public static final int DEFAULT_SYNC_TIMEOUT_PROVIDER = 5 * 1000;

    public static final int TRIM_MEMORY_ON_LOW_MEMORY = 999;

    /**
     * Default suppression window of 60000 ms used by suppressSyncCheck when the host sets none.
     */
    private static final int DEFAULT_SYNC_SUPPRESS_DURATION = 60 * 1000;

    /**
     * Core and maximum are equal, so the feed-service pool keeps exactly two threads once both are
     * started.
     */
    private static final int PROVIDER_EXECUTOR_CORE_THREAD_COUNT = 2;//at least reserve core threads
    private static final int PROVIDER_EXECUTOR_MAX_THREAD_COUNT = 2;
    private static final int PROVIDER_EXECUTOR_ALIVE_TIME_SEC = 60;

    /**
     * Shared by all managers because it is static. Threads are named FeedServiceWorker #1, #2 and
     * so on, counting from 1 across every pool that uses this factory.
     */
    private static final ThreadFactory s_WorkerThreadFactory = new ThreadFactory() {
        private final AtomicInteger m_Count = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, new StringBuilder("FeedServiceWorker #").append(m_Count.getAndIncrement()).toString());
        }
    };

    /**
     * Applies a restored provider list to this manager and then asks the host to reload.
     */
    private class RestoreCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(LOG_TAG, ">>RestoreCompleteReceiver.onReceive");
            // Only the restore action is handled; anything else is logged and ignored.
            if(!intent.getAction().equals(ACTION_RESTORE_COMPLETED)) {
                Logger.w(LOG_TAG, "RestoreCompleteReceiver.onReceive with unknown intent action:%s", intent.getAction());
            } else {
                List<FeedProviderEntry> feedProviderEntryList = getFeedProviderEntryListFromIntent(intent);
                if(null == feedProviderEntryList || feedProviderEntryList.isEmpty()) {
                    Logger.i(LOG_TAG, "RestoreCompleteReceiver.onReceive with empty/null list:%s", feedProviderEntryList);
                }
                // Called even for a null or empty list. setAvailableProviderList then returns
                // early, but the host is still told to reload.
                setAvailableProviderList(feedProviderEntryList);
                notifyProviderListChanged(null, true);
                Logger.i(LOG_TAG, "<<RestoreCompleteReceiver.onReceive");
            }
        }
    };

    /**
     * Static nested class holding an explicit manager reference, so its only access to manager
     * state is through that reference.
     */
    private static final class FeedPushListener implements FeedPushReceiver.FeedPushListener {
        private static final String LOG_TAG = FeedPushListener.class.getSimpleName();
        private final FeedProviderManager mFeedProviderManager;

        FeedPushListener(FeedProviderManager feedProviderManager) {
            mFeedProviderManager = feedProviderManager;
        }

        @Override
        public void onDataPush(ComponentName componentName, Bundle args) {
            // Requires a component with both package and class names. It also needs an observer, a
            // loaded system-app provider for that component and a worker executor before
            // submitting the push task.
            if(null == componentName || TextUtils.isEmpty(componentName.getPackageName()) || TextUtils.isEmpty(componentName.getClassName())) {
                Logger.w(LOG_TAG, "onDataPush with invalid componentName:%s", componentName);
            } else {
                IFeedDataChangeObserver observer = mFeedProviderManager.getFeedDataChangeObserver();
                if(null == observer) {
                    Logger.w(LOG_TAG, "onDataPush with empty observer:%s", observer);
                } else {
                    Logger.d(LOG_TAG, "onDataPush entered:%s", componentName);
                    FeedProvider pushFeedProvider = getPushFeedProvider(componentName);
                    if(null == pushFeedProvider) {
                        Logger.w(LOG_TAG, "onDataPush without matched provider:%s", componentName);
                    } else {
                        ExecutorService executor = mFeedProviderManager.getWorkerExecutor();
                        if(null == executor) {
                            Logger.w(LOG_TAG, "kip push task due to host detached");
                        } else {
                            executor.submit(new FeedPushReceiver.FeedPushCommandTask(pushFeedProvider, args));
                            Logger.d(LOG_TAG, "onDataPush submitted:%s", executor);
                        }
                    }
                }
            }
        }

        /**
         * The first loaded provider with the matching component decides the result. A
         * non-system-app match returns null and stops the search.
         */
        private FeedProvider getPushFeedProvider(ComponentName componentName) {
            FeedProvider pushFeedProvider = null;
            List<FeedProvider> feedProviderList = mFeedProviderManager.getFeedProviderList();
            for(FeedProvider feedProvider : feedProviderList) {
                if(null != feedProvider && componentName.equals(feedProvider.getFeedProviderContext().getComponentName())) {
                    if(!feedProvider.isSystemApp()) {
                        Logger.w(LOG_TAG, "invalid FeedProvider(%b,%b) %s", feedProvider.isSystemApp(), feedProvider.isFeedService(), feedProvider);
                    } else {
                        pushFeedProvider = feedProvider;
                        Logger.d(LOG_TAG, "found pushFeedProvider(%b,%b) %s", feedProvider.isSystemApp(), feedProvider.isFeedService(), pushFeedProvider);
                    }
                    break;
                }
            }
            return pushFeedProvider;
        }
    }

}
