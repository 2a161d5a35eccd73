/*
 * Connects the feed host to one remote feed service, named by a component name, and keeps the
 * single adapter that holds that service's feed items. Each sync, truncate or host command runs
 * the same round under m_TaskObject: bind the service and wait for onServiceConnected, make one
 * remote call, then unbind in a finally block. Synced items are validated, stripped of ids already
 * shown or recently removed, and put in front of the adapter's list; removeData stamps removed ids
 * with elapsed time so later merges keep them out. The first round that reaches the service also
 * fetches properties that decide whether a filter entry is offered. A nested binder stub answers
 * the service's questions about the host.
 */
package com.htc.libfeedframework;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.htc.libfeedframework.image.FeedImageData;
import com.htc.libfeedframework.service.IFeedService;
import com.htc.libfeedframework.service.IFeedServiceCallback;
import com.htc.libfeedframework.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

//A HtcFeedProvider is provided by provider in Feed framework.
class HtcFeedProvider extends FeedProvider implements ServiceConnection
{
    /**
     * Names the remote service to bind, and is compared with the name given to onServiceConnected
     * so that a connection for another component is ignored.
     */
    private final ComponentName m_ComponentName;
    /**
     * Binder stub handed to the service on each connect; it is created once in the constructor and
     * detached in onDestroy.
     */
    private FeedServiceCallback m_FeedServiceCallback = null;


    /**
     * The only adapter this provider returns; it is created in onCreate, so methods that read it
     * assume onCreate has run.
     */
    private HtcFeedAdapter m_HtcFeedAdapter;
    /**
     * Kept from onCreate; here only its latestsyncid value is read.
     */
    private Bundle m_bundleSavedState;

    /**
     * Builds the callback stub right away so it exists before any bind round registers it with the
     * service.
     */
    public HtcFeedProvider(ComponentName componentName)
    {
        super();
        this.m_ComponentName = componentName;
        m_FeedServiceCallback = new FeedServiceCallback(this);
    }

    @Override
    public String toString() {
        // Puts the service class name before the default identity string so log lines show which
        // provider is meant.
        return m_ComponentName.getClassName() + " @ " + super.toString();
    }

    @Override
    public List<FeedAdapter> getFeedAdapters()
    {
        // Returns a new list on each call: it holds the adapter, unless the host's filter selects
        // another provider, in which case it is empty.
        List<FeedAdapter> feedAdapterList = new ArrayList<FeedAdapter>(1);
        if(false == m_bIsFiltered)
        {
            feedAdapterList.add(m_HtcFeedAdapter);
        }
        return feedAdapterList;
    }

    @Override
    protected void onCreate(Bundle bundleState)
    {
        // The adapter is keyed by the same component name and labelled with the provider's name.
        m_HtcFeedAdapter = new HtcFeedAdapter(m_ComponentName);
        m_HtcFeedAdapter.setProviderName(getProviderName());
        m_bundleSavedState = bundleState;

        // bundleState must be non-null here; getLong yields 0 when the key is absent.
        m_lLatestSyncId = m_bundleSavedState.getLong("latestsyncid");
    }

    @Override
    protected void onDestroy()
    {
        // Clears the stub's back reference so that binder calls arriving later no longer reach
        // this provider, then drops the field.
        m_FeedServiceCallback.release();
        m_FeedServiceCallback = null;
    }

    @Override
    protected void onTrimMemory(int nLevel)
    {
        // Only this one level triggers cancellation; any other level is ignored.
        if (nLevel == 999)
        {
            Logger.d(LOG_TAG, "onTrimMemory(%d): %s", nLevel, m_ComponentName.getClassName());
            synchronized(m_TaskObject)
            {
                if(m_ConnectionTask != null) {
                    Logger.d(LOG_TAG, "cancel task: %s", m_ComponentName.getClassName());
                    // cancel(true) interrupts the thread running the task, which can wake connect
                    // from its wait with an InterruptedException.
                    m_ConnectionTask.cancel(true);
                }
            }
        }
    }

    @Override
    public boolean sync(final boolean bSyncToLatest)
    {
        Logger.d(LOG_TAG, "\t>>sync:%b", bSyncToLatest);

        synchronized (m_TaskObject)
        {
            try
            {
                // A task still recorded is cancelled first, so m_ConnectionTask tracks at most one
                // connection round.
                if (null != m_ConnectionTask)
                {
                    m_ConnectionTask.cancel(true);
                    m_ConnectionTask = null;
                }

                final boolean callbackSyncToLatest = bSyncToLatest;
                // The work is wrapped in a FutureTask so onTrimMemory can cancel it; the null
                // result means get only signals completion.
                m_ConnectionTask = new FutureTask<Object>(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        connect();
                        if (null != m_FeedService)
                        {
                            try
                            {
                                // Properties are fetched only on the first round that reaches a
                                // live service; see updateProperty.
                                updateProperty(m_FeedService);

                                List<FeedData> feedDataArrayList = m_FeedService.sync(callbackSyncToLatest);
                                if (null != feedDataArrayList)
                                {
                                    // validate drops null entries and ids at or below zero in
                                    // place, so merge can call getId on every item.
                                    feedDataArrayList = validate(feedDataArrayList);
                                    Logger.d(LOG_TAG, "\t\tFeedService.sync got %d items", feedDataArrayList.size());
                                    // merge uses the adapter's current list as the base, changes
                                    // it in place, and puts in front only the items not already
                                    // present and not recently removed.
                                    feedDataArrayList = merge(m_HtcFeedAdapter.getFeedDataList(), feedDataArrayList);
                                    m_HtcFeedAdapter.setFeedDataList(feedDataArrayList);
                                }
                            } catch (RemoteException e)
                            {
                                Logger.w(LOG_TAG, e, "\t\tsync.FeedService.sync throws RemoteException");
                            }
                        }
                    }
                }, null);

                // run executes the work on this calling thread, so get normally returns at once;
                // after a cancel it throws CancellationException, which lands in the generic
                // catch.
                m_ConnectionTask.run();
                m_ConnectionTask.get(getSyncTimeoutMilliseconds(), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e)
            {
                Logger.w(LOG_TAG, e, "\t\tsync.FeedService.sync throws InterruptedException");
            } catch (Exception e)
            {
                Logger.w(LOG_TAG, e, "\t\tsync.FeedService.sync throws Exception");
            } finally
            {
                Logger.d(LOG_TAG, "\t\tFeedService.sync.unbindService");

                // Unbinding in finally means every round, whether it succeeds or fails, leaves the
                // service unbound and m_FeedService null.
                disconnect();
                m_ConnectionTask = null;
            }
        }

        Logger.d(LOG_TAG, "\t<<sync");

        // The result is true on every path, including timeouts and remote failures.
        return true;
    }

    private void connect()
    {
        // Reuses a live binder; otherwise it binds and waits on m_LockObject for up to
        // m_lConnectTimeout.
        synchronized (m_LockObject)
        {
            try
            {
                if (null != m_FeedService)
                {
                    IBinder iBinder = m_FeedService.asBinder();
                    // A dead binder is discarded so that a fresh bind follows.
                    if(iBinder.isBinderAlive())
                    {
                        return;
                    }
                    m_FeedService = null;
                }

                getContext().bindService(getServiceIntent(), this, Context.BIND_AUTO_CREATE);
                // wait releases m_LockObject so onServiceConnected can take it, set m_FeedService
                // and notify; if no callback comes within 5000 ms the wait ends with m_FeedService
                // still null and callers skip the remote call.
                m_LockObject.wait(m_lConnectTimeout);
            } catch (InterruptedException e)
            {
                Logger.w(LOG_TAG, e, "\t\tsync.bindService throws InterruptedException");
            } catch (Exception e)
            {
                Logger.w(LOG_TAG, e, "\t\tsync.bindService throws Exception");
            }
        }
    }

    private void disconnect()
    {
        // Clears the service reference under the same lock connect uses, so the next connect binds
        // again.
        synchronized (m_LockObject)
        {
            try
            {
                m_FeedService = null;
                // Errors from unbindService, such as unbinding when no bind took place, are only
                // logged.
                getContext().unbindService(this);
            } catch (Exception e)
            {
                Logger.w(LOG_TAG, e, "disconnect with Exception");
            }
        }
    }

    /**
     * Returns true when some running process has the same uid as the given context's application;
     * a uid at or below zero is logged but still compared.
     */
    private final boolean isApplicationAlive(Context context, ComponentName componentName)
    {
        boolean bAlive = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == activityManager)
        {
            Logger.w(LOG_TAG, "isApplicationAlive:ActivityManager is null");
        }
        else
        {
            final int nUserId = context.getApplicationInfo().uid;
            if (nUserId <= 0)
            {
                Logger.w(LOG_TAG, "isApplicationAlive:invalid UserId %d", nUserId);
            }

            // getRunningAppProcesses can return null, which leaves the result false.
            List<ActivityManager.RunningAppProcessInfo> listRunningProcess = activityManager.getRunningAppProcesses();
            if (null != listRunningProcess)
            {
                for(ActivityManager.RunningAppProcessInfo appProcess : listRunningProcess)
                {
                	if(appProcess == null)
                		continue;
                    if (nUserId == appProcess.uid)
                    {
                        bAlive = true;
                        Logger.d(LOG_TAG, "applicationAlive:%s", appProcess.processName);
                        break;
                    }
                }
            }
        }
        return bAlive;
    }
    
    private Intent m_FeedServiceIntent = null;
    /**
     * The intent is built once and reused, but the keep-alive extra is worked out again on every
     * bind so the service sees the current process state.
     */
    private Intent getServiceIntent()
    {
        if(null == m_FeedServiceIntent)
        {
            m_FeedServiceIntent = new Intent("com.htc.feed.intent.FEED_PROVIDER");
            m_FeedServiceIntent.setComponent(m_ComponentName);
        }

        final boolean bKeepAlive = isApplicationAlive(this.getContext(), m_ComponentName);
        m_FeedServiceIntent.putExtra("intent_extra_boolean_keepalive", bKeepAlive);
        return m_FeedServiceIntent;
    }

    /**
     * Upper bound in milliseconds for waiting on onServiceConnected: 5 * 1000 = 5000.
     */
    private static final long m_lConnectTimeout = 5 * 1000L;

    /**
     * Guards m_FeedService and is the monitor that connect waits on and onServiceConnected
     * notifies.
     */
    private Object m_LockObject = new Object();
    /**
     * Serializes the bind-call-unbind rounds of sync, onHostCommand and truncateData, and guards
     * m_ConnectionTask.
     */
    private Object m_TaskObject = new Object();
    private IFeedService m_FeedService = null;

    /**
     * The round now running, if any; it is set and cleared under m_TaskObject.
     */
    private FutureTask<?> m_ConnectionTask = null;

    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int before widening to
     * long.
     */
    private static final long EXCLUDE_REMOVED_DATA_KEEP_DURATION = 3 * 24 * 60 * 60 * 1000;//72 hours
    //HashMap <feeddata id, time added>
    private Map<Long, Long> m_RemovedFeedDataMap = new HashMap<Long, Long>();

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // Only the expected component sets the service and wakes connect; for any other name
        // connect keeps waiting until its timeout.
        if(m_ComponentName.equals(name))
        {
            synchronized (m_LockObject)
            {
                try
                {
                    m_FeedService = IFeedService.Stub.asInterface(service);
                    if (null != m_FeedService)
                    {
                        // Registering the stub lets the service call back into this provider for
                        // host type, properties and commands.
                        m_FeedService.register(m_FeedServiceCallback);
                    }
                } catch (Exception e)
                {
                    Logger.w(LOG_TAG, e, "onServiceConnedted");
                }
                // notify runs even when asInterface or register fails, so connect stops waiting
                // instead of running out its timeout.
                m_LockObject.notify();
            }
        }

        Logger.d(LOG_TAG, "onServiceConnected: componentName:%s HtcFeedService:%s", name, m_FeedService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        Logger.d(LOG_TAG, "onServiceDisconnected: componentName:%s HtcFeedService:%s", name, m_FeedService);

        // Unregisters the callback through the old service reference and then drops it; this runs
        // outside m_LockObject.
        try
        {
            if (null != m_FeedService)
            {
                m_FeedService.unregister();
            }
        } catch (RemoteException e)
        {
            Logger.w(LOG_TAG, e, "onServiceDisconnected");
        } catch (Exception e)
        {
            Logger.w(LOG_TAG, e, "onServiceDisconnected");
        }

        m_FeedService = null;
    }

    /**
     * Binder stub that the remote service calls into; each method forwards to the provider through
     * a back reference that release clears.
     */
    private static final class FeedServiceCallback extends IFeedServiceCallback.Stub
    {
        private HtcFeedProvider m_HtcFeedProvider;

        FeedServiceCallback(HtcFeedProvider htcFeedProvider)
        {
            m_HtcFeedProvider = htcFeedProvider;
        }

        private void release()
        {
            m_HtcFeedProvider = null;
        }

        @Override
        public String getHostType() throws RemoteException
        {
            // The host type is turned into a string for the binder interface.
            return String.valueOf(m_HtcFeedProvider.getHostType());
        }

        @Override
        public Bundle callHostCommand(int nCommandId, Bundle bundleCommandArgument) throws RemoteException
        {
            Logger.d(HtcFeedProvider.class.getSimpleName(), "callHostCommand:[%d]%s", nCommandId, m_HtcFeedProvider.m_ComponentName.getClassName());
            return m_HtcFeedProvider.callHostCommand(nCommandId, bundleCommandArgument);
        }

        @Override
        public boolean getHostPropertyBoolean(String strKey) throws RemoteException
        {
            Bundle bundle = m_HtcFeedProvider.getHostProperty();
            // When the provider has no host property bundle, the three property getters answer
            // false, null and 0; a missing key gets the same defaults from Bundle.
            return null == bundle ? false : bundle.getBoolean(strKey);
        }

        @Override
        public String getHostPropertyString(String strKey) throws RemoteException
        {
            Bundle bundle = m_HtcFeedProvider.getHostProperty();
            return null == bundle ? null : bundle.getString(strKey);
        }

        @Override
        public int getHostPropertyInt(String strKey) throws RemoteException
        {
            Bundle bundle = m_HtcFeedProvider.getHostProperty();
            return null == bundle ? 0 : bundle.getInt(strKey);
        }
    }

    /**
     * Command 6001 is answered locally with this provider's class name; every other id runs one
     * bind round and returns the service's result bundle.
     */
    @Override
    protected Bundle onHostCommand(final int nCommandId, final Bundle bundleCommandArgument)
    {
        Bundle bundleHolder = new Bundle();


        if (nCommandId == 6001) {
            bundleHolder.putString("classname", getFeedProviderContext().getComponentName().getClassName());
        } else {
            synchronized (m_TaskObject)
            {
                try
                {
                    if (null != m_ConnectionTask) {
                        m_ConnectionTask.cancel(true);
                        m_ConnectionTask = null;
                    }

                    final int callbackCommandId = nCommandId;
                    final Bundle callbackCommandArgument = bundleCommandArgument;
                    // The result goes out through a holder bundle under the key result, since the
                    // Runnable cannot return it.
                    final Bundle bundleHolder_temp = bundleHolder;
                    m_ConnectionTask = new FutureTask<Object>(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                            if (null != m_FeedService) {
                                try {
                                    Logger.d(LOG_TAG, "onHostCommand:[%d]%s", callbackCommandId, this);
                                    Bundle bundleResult = m_FeedService.onHostCommand(callbackCommandId, callbackCommandArgument);
                                    bundleHolder_temp.putBundle("result", bundleResult);
                                } catch (RemoteException e) {
                                    Logger.w(LOG_TAG, e, "FeedService.onHostCommand throws RemoteException!");
                                }
                            }
                        }
                    }, bundleHolder);
                    m_ConnectionTask.run();
                    m_ConnectionTask.get(getSyncTimeoutMilliseconds(), TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Logger.w(LOG_TAG, e, "\t\tsync.FeedService.sync throws InterruptedException");
                } catch (Exception e) {
                    Logger.w(LOG_TAG, e, "\t\tsync.FeedService.sync throws Exception");
                } finally {
                    disconnect();
                    m_ConnectionTask = null;
                }
            }
            // Unwraps the service's reply; it is null when the bind timed out, the call threw, or
            // the service returned null.
            bundleHolder = bundleHolder.getBundle("result");
        }

        return bundleHolder;
    }

    /**
     * Only command -120 is handled; any other id is ignored and the callback is not used.
     */
    @Override
    protected void onHostCommand(int nCommandId, Bundle bundleCommandArgument, IFeedCommandCallback feedCommandCallback)
    {
        switch (nCommandId)
        {
            case -120:
                handleFeedPush(bundleCommandArgument, feedCommandCallback);
                break;

            default:
                break;
            }
    }

    /**
     * Fetches pushed items with a synchronous -120 round, puts them in front of the adapter's
     * list, hands them to pushFeedData, then reports the outcome with a -121 round.
     */
    private void handleFeedPush(final Bundle bundleCommandArgument, final IFeedCommandCallback feedCommandCallback)
    {
        ArrayList<FeedData> feedDataList = new ArrayList<FeedData>();
        
        Bundle bundleResult = onHostCommand(-120, bundleCommandArgument);
        try
        {
            if (null != bundleResult) {
                // Setting the class loader lets the bundle unparcel FeedData objects from this
                // library.
                bundleResult.setClassLoader(FeedData.class.getClassLoader());
                ArrayList<? extends Parcelable> feedParcelableList = bundleResult.getParcelableArrayList("key-command-result-feeddata-parcelable-arraylist");
                // If the result has no list under that key, getParcelableArrayList returns null
                // and the loop throws; the catch below logs it and the list stays empty, so the
                // push is reported as failed.
                for (Parcelable feedDataParcelable : feedParcelableList) {
                    if (null != feedDataParcelable && feedDataParcelable instanceof FeedData) {
                        feedDataList.add((FeedData) feedDataParcelable);
                    }
                }
            }else{
                Logger.e(LOG_TAG, "handleFeedPush(%d): with null result", -120);
            }

            if (feedDataList.isEmpty()) {
                Logger.e(LOG_TAG, "handleFeedPush(%d): with empty result", -120);

            } else {
                // Items are written at index 0 of the adapter's list field directly, without
                // passing through validate or merge.
                m_HtcFeedAdapter.m_FeedDataList.addAll(0, feedDataList);
            }
        }
        catch (Exception e)
        {
            Logger.e(LOG_TAG, e, "handleFeedPush with Exception (%d,%s,%s)", -120, bundleCommandArgument, feedCommandCallback);
        }

        boolean bSuccess = false;
        if (!feedDataList.isEmpty())
        {
            bSuccess = pushFeedData(m_HtcFeedAdapter, feedDataList);
        }
        // The success flag goes into the caller's argument bundle, which is changed in place and
        // sent with command -121, so bundleCommandArgument must be non-null.
        bundleCommandArgument.putBoolean("key-command-result-feedpush-boolean", bSuccess);
        onHostCommand(-121, bundleCommandArgument);
    }

    /**
     * Synchronized on this, the same lock merge takes before reading m_RemovedFeedDataMap.
     */
    @Override
    public synchronized int removeData(FeedAdapter feedAdapter, List<FeedData> feedDataList)
    {
        int nCount = 0;

        if(null == feedAdapter)
        {
            Logger.w(LOG_TAG, "removeData with null adapter");
        }
        else if (!feedAdapter.equals(m_HtcFeedAdapter))
        {
            Logger.w(LOG_TAG, "removeData with wrong adapter:%s", feedAdapter);
        }
        else
        {
            if (null != feedDataList && !feedDataList.isEmpty())
            {
                // Null entries and ids at or below zero in the request are ignored.
                HashMap<Long, FeedData> removeFeedDataMap = new HashMap<Long, FeedData>(feedDataList.size());
                for(FeedData feedData : feedDataList)
                {
                    if(null == feedData)
                    {
                        continue;
                    }
                    long lId = feedData.getId();
                    if(lId > 0)
                    {
                        removeFeedDataMap.put(lId, feedData);
                    }
                }
                Logger.d(LOG_TAG, "removeData: %s", removeFeedDataMap);

                final List<FeedData> feedDataArrayList = new ArrayList<FeedData>();
                // The adapter's list is rebuilt: items whose id was requested are left out and
                // stamped in m_RemovedFeedDataMap, the rest are kept, and entries that are null or
                // have an id at or below zero are left out without being counted.
                for(FeedData feedData : m_HtcFeedAdapter.getFeedDataList())
                {
                    if(null == feedData)
                    {
                        continue;
                    }

                    long lId = feedData.getId();
                    if(lId > 0)
                    {
                        // remove takes each requested id once, so if the adapter holds two items
                        // with the same id only the first is removed. Example: request ids 5 and 7
                        // against adapter ids 9, 7, 5, 3 gives the list 9, 3 and a count of 2.
                        FeedData removeFeedData = removeFeedDataMap.remove(lId);
                        if(null == removeFeedData)
                        {
                            feedDataArrayList.add(feedData);
                        }
                        else
                        {
                            m_RemovedFeedDataMap.put(feedData.getId(),
                                    SystemClock.elapsedRealtime());
                            ++nCount;
                        }
                    }
                }
                m_HtcFeedAdapter.setFeedDataList(feedDataArrayList);
                // Pruning runs after each non-empty removal, so the map is trimmed only when
                // removeData is called.
                cleanUpRemovedData();
            }
        }
        // nCount is the number of items taken out of the adapter.
        return nCount;
    }

    /**
     * Removal goes through the iterator so the key set can shrink during the walk without a
     * ConcurrentModificationException. Example: an id stamped at 1,000 ms is dropped once elapsed
     * time passes 259,201,000 ms.
     */
    private void cleanUpRemovedData(){
        Iterator<Long> iTail = m_RemovedFeedDataMap.keySet().iterator();
        for(; iTail.hasNext();){
            Long id = iTail.next();
            long current= SystemClock.elapsedRealtime();
            // drop ids that have been kept longer than the keep duration
            if(current - m_RemovedFeedDataMap.get(id) > EXCLUDE_REMOVED_DATA_KEEP_DURATION){
                iTail.remove();
            }
        }
    }


    /**
     * Drops from the adapter the item with nFeedId and everything after it, then tells the service
     * to do the same; returns how many items were dropped, or 0 if no round reached the service.
     */
    @Override
    public int truncateData(FeedAdapter feedAdapter, final long nFeedId)
    {
        int nCount = 0;

        if(null == feedAdapter)
        {
            Logger.w(LOG_TAG, "removeData with null adapter");
        }
        else if (!feedAdapter.equals(m_HtcFeedAdapter))
        {
            Logger.w(LOG_TAG, "truncateData(%d) with wrong adapter:%s", nFeedId, feedAdapter);
        }
        else
        {
            final Bundle bundleHolder = new Bundle();
            synchronized (m_TaskObject)
            {
                try
                {
                    if (null != m_ConnectionTask)
                    {
                        m_ConnectionTask.cancel(true);
                        m_ConnectionTask = null;
                    }

                    final long callbackFeedId = nFeedId;
                    m_ConnectionTask = new FutureTask<Object>(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            connect();
                            if (null != m_FeedService)
                            {
                                try
                                {
                                    List<FeedData> feedDataArrayList = m_HtcFeedAdapter.getFeedDataList();
                                    feedDataArrayList = validate(feedDataArrayList);
                                    feedDataArrayList = truncate(feedDataArrayList, callbackFeedId);
                                    // The count is the adapter's getCount before the new list is
                                    // set, minus the kept size; if getCount reports 10 and the id
                                    // sits at index 3, three items stay and 7 is returned.
                                    bundleHolder.putInt("result", m_HtcFeedAdapter.getCount() - feedDataArrayList.size());
                                    // The local list is replaced before the remote truncateData
                                    // call, so if that call throws, the local truncation still
                                    // stands.
                                    m_HtcFeedAdapter.setFeedDataList(feedDataArrayList);

                                    m_FeedService.truncateData(callbackFeedId);
                                } catch (RemoteException e)
                                {
                                    Logger.d(LOG_TAG, e, "truncateData throws RemoteException");
                                }
                            }
                        }
                    }, bundleHolder);

                    m_ConnectionTask.run();
                    m_ConnectionTask.get(getSyncTimeoutMilliseconds(), TimeUnit.MILLISECONDS);
                } catch (InterruptedException e)
                {
                    Logger.w(LOG_TAG, e, "\t\tsync.FeedService.sync throws InterruptedException");
                } catch (Exception e)
                {
                    Logger.w(LOG_TAG, e, "\t\tsync.FeedService.sync throws Exception");
                } finally
                {
                    disconnect();
                    m_ConnectionTask = null;
                }
            }
            // Defaults to 0 when the task never wrote the result.
            nCount = bundleHolder.getInt("result", 0);
        }
        return nCount;
    }

    /**
     * Set once the first updateProperty call gets past its null check, so properties are requested
     * at most once per provider, even if that request fails.
     */
    private boolean m_bPropertyInitialized = false;
    /**
     * Walks from the end so that removing an index never shifts an entry not yet visited; the list
     * is changed in place and returned, and null comes back as null.
     */
    private final List<FeedData> validate(List<FeedData> listFeedData)
    {
        if(null != listFeedData)
        {
            for(int nIndex = listFeedData.size() - 1; nIndex >= 0; --nIndex)
            {
                FeedData feedData = listFeedData.get(nIndex);
                if(null == feedData)
                {
                    listFeedData.remove(nIndex);
                }
                else if(feedData.getId() <= 0)
                {
                    Logger.w(LOG_TAG, "validate failed with id:%d", feedData.getId());
                    listFeedData.remove(nIndex);
                }
            }
        }
        return listFeedData;
    }

    /**
     * A null list becomes an empty one, and an empty list is returned unchanged.
     */
    private final List<FeedData> truncate(List<FeedData> listFeedData, final long nFeedId)
    {
        if(null == listFeedData)
        {
            listFeedData = new ArrayList<FeedData>(0);
        }
        else if(!listFeedData.isEmpty())
        {
            // keep only the items before the one with the given id
            int nIndex = listFeedData.size();
            // If the id is not found, nIndex stays at the size and the whole list is copied.
            // Example: ids 3, 2, 1 truncated at 2 gives a list holding only id 3.
            for(int nOrder = 0, nCount = listFeedData.size(); nOrder < nCount; ++nOrder)
            {
                FeedData feedData = listFeedData.get(nOrder);
                // getId is called on every entry up to the match, so the list must hold no nulls;
                // truncateData runs validate first.
                if(feedData.getId() == nFeedId)
                {
                    nIndex = nOrder;
                    break;
                }
            }

            try
            {
                // Copying the sublist gives a list that does not share the original's backing
                // storage.
                listFeedData = new ArrayList<FeedData>(listFeedData.subList(0, nIndex));
            }
            catch(IndexOutOfBoundsException e)
            {
                Logger.d(LOG_TAG, e, "truncate with IndexOutOfBoundsException[%d:%d]", listFeedData.size(), nIndex);
                listFeedData = new ArrayList<FeedData>(0);
            }
            finally
            {
                if(null == listFeedData)
                {
                    listFeedData = new ArrayList<FeedData>(0);
                }
            }
        }
        return listFeedData;
    }

    /**
     * Puts new items in front of the sorted list in their received order, leaving out ids already
     * present or recorded as removed; both lists are changed in place. Example: sorted ids 5, 4
     * and new ids 7, 6, 5, with 6 recently removed, give 7, 5, 4.
     */
    private List<FeedData> merge(List<FeedData> listSorted, List<FeedData> listNew)
    {
        if(null == listSorted || listSorted.isEmpty())
        {
            // With a null or empty base, the new list is returned as it is, without checking
            // m_RemovedFeedDataMap.
            if(null == listNew)
            {
                listSorted = new ArrayList<FeedData>(0);
            }
            else
            {
                listSorted = listNew;
            }
        }
        else
        {
            if (null != listNew && !listNew.isEmpty())
            {
                // Walking listNew backwards lets remove(nIndex) run without skipping the next
                // entry.
                for(int nIndex = listNew.size() - 1; nIndex >= 0; --nIndex)
                {
                    FeedData feedMergeData = listNew.get(nIndex);
                    long lMergeId = feedMergeData.getId();

                    boolean bFind = false;
                    for(FeedData feedSortedData : listSorted)
                    {
                        if(feedSortedData.getId() == lMergeId)
                        {
                            bFind = true;
                            listNew.remove(nIndex);
                            break;
                        }
                    }
                    if (!bFind)
                    {
                        //exclude feed data that has already been removed
                        synchronized (this)
                        {
                            // The check holds the lock on this, matching removeData, which writes
                            // the map under the same lock.
                            if (null != m_RemovedFeedDataMap.get(lMergeId))
                            {
                                listNew.remove(nIndex);
                            }
                        }
                    }
                }
                if(!listNew.isEmpty())
                {
                    // addAll at index 0 places the new items ahead of the existing ones and keeps
                    // their order.
                    listSorted.addAll(0, listNew);
                }
            }
        }
        return listSorted;
    }

    /**
     * Asks the service once for its properties with command -101 and copies the auto-sync and
     * filterable flags; when filterable it also builds this provider's filter entry and tells
     * listeners that the provider list changed.
     */
    private void updateProperty(IFeedService iFeedService)
    {
        if(null == iFeedService)
        {
            Logger.w(LOG_TAG, "updateProperty with null IFeedService");
            return;
        }
        
        if(m_bPropertyInitialized)
        {
            return;
        }
        // The flag is set before the remote call, so a RemoteException here is not retried on
        // later rounds.
        m_bPropertyInitialized = true;

        try
        {
            Bundle bundleProperty = iFeedService.onHostCommand(-101, null);
            if(null != bundleProperty)
            {
                setPropertyBoolean("key_property_enable_auto_sync", bundleProperty.getBoolean("key_property_enable_auto_sync", false));
                setPropertyBoolean("key_property_filterable", bundleProperty.getBoolean("key_property_filterable", false));

                if(getPropertyBoolean("key_property_filterable", false))
                {
                    int nComparator = bundleProperty.getInt("key_property_filter_comparator", 0);
                    setPropertyInt("key_property_filter_comparator", nComparator);

                    m_FeedFilterEntry = new FeedFilterEntry(this.getProviderName());
                    // The filter id is the flattened component name, an at sign, and the provider
                    // name; setFilterEntry compares against it.
                    m_FeedFilterEntry.setFilterId(m_ComponentName.flattenToString() + "@" + this.getProviderName());
                    m_FeedFilterEntry.setLoadmorable(false);
                    Bundle extraBundle = m_FeedFilterEntry.getExtra();
                    extraBundle.putInt("key_extra_compare", nComparator);
                    extraBundle.putBoolean("key_extra_app_entry", true);

                    FeedImageData imageData = getFeedProviderContext().getProviderIcon();
                    if(null != imageData)
                    {
                        m_FeedFilterEntry.addImageData(imageData);
                    }

                    this.notifyProviderListChanged(false);
                }
            }
        }
        catch(RemoteException e)
        {
            Logger.w(LOG_TAG, e, "FeedService.onHostCommand(%d) with exception", -101);
        }
    }

    @Override
    protected boolean isFilterable()
    {
        return getPropertyBoolean("key_property_filterable", false);
    }
    
    private FeedFilterEntry m_FeedFilterEntry = null;

    private boolean m_bIsFiltered = false;
    /**
     * Marks the provider filtered when the host picks an entry whose non-empty id differs from
     * this provider's own; a null entry, an empty id or this provider's id clears the mark, which
     * getFeedAdapters reads.
     */
    @Override
    protected void setFilterEntry(FeedFilterEntry feedFilterEntry)
    {
        if((null != feedFilterEntry) &&
                (!TextUtils.isEmpty(feedFilterEntry.getFilterId())) &&
                (!feedFilterEntry.getFilterId().equals(m_FeedFilterEntry.getFilterId()))){
            m_bIsFiltered = true;
        }else{
            m_bIsFiltered = false;
        }
    }
    @Override
    public List<FeedFilterEntry> getServiceFilterName()
    {
    	List<FeedFilterEntry> feedFilterEntryList = new ArrayList<FeedFilterEntry>();
        // The entry is offered only when filterable, which updateProperty sets in the same branch
        // that builds m_FeedFilterEntry.
        if(isFilterable())
        {
            feedFilterEntryList.add(m_FeedFilterEntry);
        }
        return feedFilterEntryList;
    }

    /**
     * Holds the latestsyncid value restored in onCreate, and 0 until then.
     */
    private long m_lLatestSyncId = 0L;
}
