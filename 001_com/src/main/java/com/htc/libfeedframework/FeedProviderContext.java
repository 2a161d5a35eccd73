/*
 * Loads one feed provider class from another installed package and gives it a context through
 * which it reaches the host. The constructor opens a context for that package with its code
 * included. loadFeedProvider then loads the named class with that context's class loader. It
 * builds either a direct FeedProvider subclass (system apps only) or an HtcFeedProvider that wraps
 * a service component, records which kind in the shared FeedProviderMeta, and calls init on the
 * result. After a successful load, the provider calls back through this object to the host's
 * executors and properties and to the IFeedProviderManager. It also gets a WrappedContext that
 * sends services, receivers, files, the content resolver and the theme to the host, while
 * inflating views from the provider's own classes.
 */
package com.htc.libfeedframework;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.htc.libfeedframework.FeedProviderScanner.FeedProviderMeta;
import com.htc.libfeedframework.image.FeedImageData;
import com.htc.libfeedframework.util.Logger;
import com.htc.libfeedframework.util.Profiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

public class FeedProviderContext {
    /**
     * Layout tags under this prefix, or under the provider's own package name, are inflated by
     * ViewFactory through the provider's class loader.
     */
    private static final String VIEW_PACKAGE_NAME = "com.htc.feedframework.view";
    private static final String LOG_TAG = FeedProviderContext.class
            .getSimpleName();
    /**
     * Matches the two-argument View constructor that LayoutInflater uses for XML inflation; view
     * classes lacking it are not built by ViewFactory.
     */
    private static final Class<?>[] VIEW_CONSTRUCTOR_SIGNATURE = new Class[] {
            Context.class, AttributeSet.class
    };

    private final IFeedHost.BaseFeedHost m_FeedHost;
    private final FeedProviderMeta m_FeedProviderMeta;
    private final ComponentName m_ComponentName;
    private final String m_strPackageName;
    /**
     * Context of the provider's package, not the host's, created with its code included so its
     * class loader can load the provider and its view classes.
     */
    private final Context m_Context;
    /**
     * Passed unchanged to FeedProvider.init and returned by getSavedState; the constructor does
     * not check it, so it may be null.
     */
    private final Bundle m_SavedState;

    /**
     * Created on the first inflater request in WrappedContext.getSystemService and then shared by
     * every inflater handed out.
     */
    private ViewFactory m_ViewFactory;
    /**
     * Stays null until loadFeedProvider has built a provider; every method that forwards to the
     * manager needs it set first.
     */
    private IFeedProviderManager m_FeedProviderManager = null;
    private WrappedContext m_WrappedContext;

    /**
     * Stays INVALID until one of the create methods succeeds; getProviderType also returns INVALID
     * when the class cannot be resolved.
     */
    enum ProviderType {
        INVALID, FEEDPROVIDER, FEEDSERVICE,
    }

    private ProviderType m_ProviderType = ProviderType.INVALID;

    FeedProviderContext(final IFeedHost.BaseFeedHost feedHost, final FeedProviderMeta feedProviderMeta, final Bundle savedState)
            throws PackageManager.NameNotFoundException {
        // Assertions
        if (feedHost == null) {
            throw new IllegalArgumentException("FeedProviderContext construct with null IFeedHost");
        }
        if (feedProviderMeta == null) {
            throw new IllegalArgumentException("FeedProviderContext construct with null ComponentName");
        }

        // Hook up reference
        m_FeedHost = feedHost;
        m_FeedProviderMeta = feedProviderMeta;
        m_ComponentName = m_FeedProviderMeta.m_ComponentName;
        m_strPackageName = m_ComponentName.getPackageName();
        // CONTEXT_INCLUDE_CODE lets the package's classes be loaded; CONTEXT_IGNORE_SECURITY lifts
        // the platform check that would otherwise refuse to load another package's code into this
        // process. Throws NameNotFoundException if the package is not installed.
        m_Context = feedHost.getContext().createPackageContext(m_strPackageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        m_SavedState = savedState;
    }

    /**
     * Returns the initialized provider, or null when the component name is null, the class cannot
     * be loaded or built, the meta rules reject it, or init throws. One KPI span covers creation
     * and an outer one covers the whole load.
     */
    FeedProvider loadFeedProvider(final FeedProviderMeta providerMeta, final IFeedProviderManager feedProviderManager) {
        FeedProvider feedProvider = null;

        final ComponentName componentName = providerMeta.m_ComponentName;
        if (componentName == null) {
            Logger.w(LOG_TAG, "feed componentName is null");
        } else {
            Profiler.kpiBegin("%s.loadFeedProvider(%s)", LOG_TAG, componentName.getShortClassName());
            final Class<?> clsFeedProvider;
            Profiler.kpiBegin("%s.createFeedProvider(%s)", LOG_TAG, componentName.getShortClassName());
            try {
                final Class<FeedProvider> clsTarget = FeedProvider.class;
                // initialize=false defers the class's static initializers until an instance is built.
                clsFeedProvider = Class.forName(componentName.getClassName(),
                        false, getPackageContext().getClassLoader());

                // Try to instantiate the class
                if (clsTarget.isAssignableFrom(clsFeedProvider)) {
                    // FeedProvider is only for system app
                    if (!providerMeta.m_bSystemApp) {
                        Logger.w(LOG_TAG, "provider is not system/app %s",
                                providerMeta.m_ComponentName);
                    } else {
                        final Class<? extends FeedProvider> classFeedProvider = clsFeedProvider.asSubclass(FeedProvider.class);
                        feedProvider = createFeedProvider(classFeedProvider);
                    }
                } else {
                    // Not FeedProvider, check if it's FeedService
                    // If label is empty, don't create it and disable it
                    if (TextUtils.isEmpty(providerMeta.m_strLabel)) {
                        Logger.w(LOG_TAG, "FeedService with empty label %s",
                                providerMeta.m_ComponentName);

                        providerMeta.m_bEnabled = false;
                    } else {
                        feedProvider = createFeedProvider(componentName);
                        providerMeta.m_bFeedService = true;
                    }
                }
            } catch (ClassNotFoundException cnfe) {
                Logger.e(LOG_TAG, cnfe, "componentName: %s", componentName);
            } catch (IllegalAccessException iae) {
                Logger.e(LOG_TAG, iae, "componentName: %s", componentName);
            } catch (InstantiationException ie) {
                Logger.e(LOG_TAG, ie, "componentName: %s", componentName);
            } catch (ClassCastException cce) {
                Logger.e(LOG_TAG, cce, "componentName: %s", componentName);
            } catch (Exception e) {
                Logger.e(LOG_TAG, e, "componentName: %s", componentName);
            }
            Profiler.kpiEnd();

            if (feedProvider != null) {
                // Set before init so the provider can already reach the manager from inside init
                // through this context's forwarding methods.
                m_FeedProviderManager = feedProviderManager;

                try {
                    // Call init of newly created FeedProvider
                    feedProvider.init(this, componentName, m_SavedState);
                } catch (Exception e) {
                    Logger.e(LOG_TAG, e, "Exception during init; componentName: %s", componentName);
                    feedProvider = null;
                }
            }
            Profiler.kpiEnd();
        }

        return feedProvider;
    }

    /**
     * Create HtcFeedProvider for FeedService
     */
    private FeedProvider createFeedProvider(ComponentName componentName) {
        FeedProvider feedProvider = new HtcFeedProvider(componentName);
        setProviderType(ProviderType.FEEDSERVICE);
        return feedProvider;
    }

    /**
     * Used to create FeedProvider
     *
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private FeedProvider createFeedProvider(Class<? extends FeedProvider> classFeedProvider)
            throws InstantiationException, IllegalAccessException {
        final Class<? extends FeedProvider> subClassFeedProvider = classFeedProvider.asSubclass(FeedProvider.class);
        FeedProvider feedProvider = subClassFeedProvider.newInstance();
        if (feedProvider == null) {
            throw new ClassCastException("feed " + subClassFeedProvider.getClass().getName()
                    + " is not subclass of "
                    + FeedProvider.class.getName());
        }

        // Reached only after construction succeeds, so a failed constructor leaves the type
        // INVALID.
        setProviderType(ProviderType.FEEDPROVIDER);
        return feedProvider;
    }

    /**
     * static function used to check that provider's type
     * It maybe FeedService or FeedProvider or Invalid
     *
     * @param hostContext the method will use it to create provider context
     */
    static ProviderType getProviderType(final ComponentName componentName, Context hostContext) {
        ProviderType providerType = ProviderType.INVALID;
        try {
            final Class<FeedProvider> clsTarget = FeedProvider.class;
            Context providerContext = hostContext.createPackageContext(componentName.getPackageName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            // Loading with initialize=false classifies the class without running its static
            // initializers.
            final Class<?> clsFeedProvider = Class.forName(componentName.getClassName(),
                    false, providerContext.getClassLoader());
            if (clsTarget.isAssignableFrom(clsFeedProvider)) {
                providerType = ProviderType.FEEDPROVIDER;
            } else {
                providerType = ProviderType.FEEDSERVICE;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(LOG_TAG, e, "getProviderType with NameNotFoundException");
        } catch (ClassNotFoundException e) {
            Logger.w(LOG_TAG, e, "getProviderType with ClassNotFoundException");
        } catch (Exception e) {
            Logger.w(LOG_TAG, e, "getProviderType with Exception");
        }
        return providerType;
    }

    /**
     * The provider package's loader, which ViewFactory uses to find view classes.
     */
    ClassLoader getClassLoader() {
        return getPackageContext().getClassLoader();
    }

    ComponentName getComponentName() {
        return m_ComponentName;
    }

    final Context getPackageContext() {
        return m_Context;
    }

    /**
     * Created on the first call and cached, so repeated calls return the same wrapper around the
     * package context.
     */
    final Context getWrappedContext() {
        if (m_WrappedContext == null) {
            m_WrappedContext = new WrappedContext(getPackageContext());
        }
        return m_WrappedContext;
    }

    private final IFeedHost getFeedHost() {
        return m_FeedHost;
    }

    IFeedHost.BaseFeedHost.Type getHostType() {
        return getFeedHost().getHostType();
    }

    ExecutorService getExecutor() {
        return getFeedHost().getWorkerExecutor();
    }

    ExecutorService getCallbackExecutor() {
        return getFeedHost().getCallbackExecutor();
    }

    Bundle getHostProperty() {
        return getFeedHost().getHostProperty();
    }

    /**
     * This and the following forwarders dereference m_FeedProviderManager, so loadFeedProvider
     * must have built a provider before any of them is called.
     */
    final IFeedProviderListChangeListener getProviderChangeListener() {
        return m_FeedProviderManager.getFeedProviderListChangeListener();
    }

    final IFeedDataChangeObserver getFeedDataChangeObserver() {
        return m_FeedProviderManager.getFeedDataChangeObserver();
    }

    /**
     * Synchronous form: the Bundle the manager produces is returned directly.
     */
    Bundle callHostCommand(FeedProvider feedProvider, int nCommandId, Bundle bundleCommandArgument) {
        return m_FeedProviderManager.onProviderCommand(feedProvider, nCommandId, bundleCommandArgument);
    }

    /**
     * Asynchronous form: returns the FutureTask the manager creates, with feedCommandCallback
     * passed along.
     */
    FutureTask<Void> callHostCommand(FeedProvider feedProvider, int nCommandId, Bundle bundleCommandArgument, IFeedCommandCallback feedCommandCallback) {
        return m_FeedProviderManager.onProviderCommand(feedProvider, nCommandId, bundleCommandArgument, feedCommandCallback);
    }

    Bundle getSavedState() {
        return m_SavedState;
    }

    /**
     * Asks the manager to disable the given provider and returns its answer.
     */
    boolean disableSelf(FeedProvider feedProvider) {
        return m_FeedProviderManager.disableFeedProvider(feedProvider);
    }

    /**
     * Builds framework and provider views with the provider's class loader, because the host's own
     * inflater has no access to classes in the provider package.
     */
    private final class ViewFactory implements LayoutInflater.Factory {
        private final String TAG = ViewFactory.class.getSimpleName();

        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // Any other name returns null, so LayoutInflater falls back to its default creation,
            // for example for android.widget classes.
            if (name.startsWith(VIEW_PACKAGE_NAME) || name.startsWith(m_strPackageName)) {
                // Load the view class from the provider's class loader
                try {
                    // asSubclass throws ClassCastException for a non-View class; that, a missing
                    // constructor, or a throw from the constructor is logged and gives null.
                    final Class<? extends View> clsView = getClassLoader().loadClass(name).asSubclass(View.class);
                    final Constructor<? extends View> ctor = clsView.getConstructor(VIEW_CONSTRUCTOR_SIGNATURE);
                    return ctor.newInstance(context, attrs);
                } catch (Exception e) {
                    Logger.w(TAG, e, "Could not inflate view: %s", name);
                }
            }

            return null;
        }
    }

    /**
     * Context handed to providers. The class loader and resources come from the provider package,
     * while service binding, receivers, files, the content resolver and the theme come from the
     * host context.
     */
    private class WrappedContext extends ContextWrapper {
        public WrappedContext(Context base) {
            super(base);
        }

        @Override
        public boolean bindService(Intent service, ServiceConnection conn, int flags) {
            Logger.v(LOG_TAG, "WrappedContext.bindService:\n\tintent:%s\n\tconnection:%s\n\tflags:%d", service, conn, flags);
            boolean bResult = false;
            try {
                // Binds through the host's application context, so the binding is tied to the
                // application rather than to a shorter-lived component; any exception returns
                // false.
                bResult = getFeedHost().getContext().getApplicationContext().bindService(service, conn, flags);
            } catch (Exception e) {
                Logger.w(LOG_TAG, e, "bindService with Exception!");
            }
            return bResult;
        }

        @Override
        public void unbindService(ServiceConnection conn) {
            Logger.v(LOG_TAG, "WrappedContext.unbindService:\n\tconnection:%s", conn);
            try {
                // Uses the same application context as bindService so the connection can be found;
                // an unbind that throws is only logged.
                getFeedHost().getContext().getApplicationContext().unbindService(conn);
            } catch (Exception e) {
                Logger.w(LOG_TAG, e, "unbindService with Exception!");
            }
        }
        @Override
        public ContentResolver getContentResolver() {
            Logger.v(LOG_TAG, "WrappedContext.getContentResolver");
            ContentResolver cr = null;
            try {
                // Returns null if the host context throws.
                cr = getFeedHost().getContext().getContentResolver();
            } catch (Exception e) {
                Logger.w(LOG_TAG, e, "getContentResolver with Exception!");
            }
            return cr;
        }

        @Override
        public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            Logger.v(LOG_TAG, "WrappedContext.registerReceiver:\n\treceiver:%s\n\tfilter:%s", receiver, filter);
            Intent intent = null;
            try {
                // Registers on the host context itself, not its application context;
                // unregisterReceiver uses that same context so the two calls match.
                intent = getFeedHost().getContext().registerReceiver(receiver, filter);
            } catch (Exception e) {
                Logger.w(LOG_TAG, e, "registerReceiver with Exception!");
            }
            return intent;
        }

        @Override
        public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
                String broadcastPermission, Handler scheduler) {
            Logger.v(LOG_TAG, "WrappedContext.registerReceiver:\n\treceiver:%s\n\tfilter:%s\n\tpermission:%s\n\thandler:%s",
                    receiver, filter, broadcastPermission, scheduler);
            Intent intent = null;
            try {
                intent = getFeedHost().getContext().registerReceiver(receiver, filter, broadcastPermission, scheduler);
            } catch (Exception e) {
                Logger.w(LOG_TAG, e, "registerReceiver with Exception!");
            }
            return intent;
        }

        @Override
        public void unregisterReceiver(BroadcastReceiver receiver) {
            Logger.v(LOG_TAG, "WrappedContext.unregisterReceiver: %s", receiver);
            try {
                getFeedHost().getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                Logger.w(LOG_TAG, e, "unregisterReceiver with Exception!");
            }
        }

        @Override
        public Object getSystemService(String name) {
            Object o;
            // Each request clones the base inflater bound to this wrapper, so inflated views
            // receive the WrappedContext, and installs ViewFactory for provider view classes.
            if (LAYOUT_INFLATER_SERVICE.equals(name)) {
                final LayoutInflater inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);

                o = inflater;

                // Inflater for providers should always have the factory set
                if (m_ViewFactory == null) {
                    m_ViewFactory = new ViewFactory();
                }
                // The factory is set on the fresh clone, so the base package context's inflater is
                // left unchanged.
                inflater.setFactory(m_ViewFactory);
            } else {
                o = super.getSystemService(name);
            }
            return o;
        }

        @Override
        public ClassLoader getClassLoader() {
            // Keeps the provider package's loader rather than the host's, so reflection inside the
            // provider finds its own classes.
            return getBaseContext().getClassLoader();
        }

        @Override
        public FileInputStream openFileInput(String name) throws FileNotFoundException {
            Logger.v(LOG_TAG, "WrappedContext.openFileInput: %s", name);
            // File streams and the files directory all point to the host's private storage, so all
            // providers loaded by one host share one file namespace and the same name reaches the
            // same file.
            return getFeedHost().getContext().openFileInput(name);
        }

        @Override
        public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
            Logger.v(LOG_TAG, "WrappedContext.openFileInput: [%d]%s",mode, name);
            return getFeedHost().getContext().openFileOutput(name, mode);
        }

        @Override
        public File getFilesDir() {
            File filesDir = getFeedHost().getContext().getFilesDir();
            Logger.v(LOG_TAG, "WrappedContext.getFilesDir: %s", filesDir.getAbsolutePath());
            return filesDir;
        }

        @Override
        public Resources.Theme getTheme() {
            // The theme comes from the host, while resources still come from the provider package
            // through the base context.
            return getFeedHost().getContext().getTheme();
        }
    }

    /**
     * @hide
     */
    private void setProviderType(final ProviderType providerType) {
        m_ProviderType = providerType;

        m_FeedProviderMeta.m_bFeedService = isFeedService();
    }

    /**
     * @hide
     */
    boolean isFeedService() {
        return ProviderType.FEEDSERVICE.equals(m_ProviderType);
    }

    /**
     * Used to check FeedProvider's object is FeedProvider or not.
     *
     * @hide
     */
    boolean isFeedProvider() {
        return ProviderType.FEEDPROVIDER.equals(m_ProviderType);
    }

    boolean isSystemApp() {
        return m_FeedProviderMeta.m_bSystemApp;
    }

    String getProviderName() {
        return m_FeedProviderMeta.m_strLabel;
    }

    FeedImageData getProviderIcon() {
        return FeedProviderMeta.parseProviderIcon(m_FeedProviderMeta);
    }

}
