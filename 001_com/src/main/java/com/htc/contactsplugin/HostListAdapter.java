/*
 * Base class for a host list that merges rows from plug-in adapters. Static helpers look up
 * plug-ins for feature names through PluginRegistryHelper, load each plug-in's class from its own
 * package by reflection, and return the ExteriorListAdapter instances that could be built.
 * Subclasses keep the real adapter list through the abstract add and remove methods and map host
 * positions to exterior adapters. ExteriorAdapterObserver, registered on each exterior adapter,
 * turns a plug-in's change notices into this host's own notifications, and the count limit and
 * scroll state are kept here for subclasses.
 */
package com.htc.contactsplugin;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used by host application to support host-plugin feature.
 * </p>
 * Hosting application should implement its getView(), getCount(), and
 * getItem() method.
 * A plugin developer should not override getView(), getCount(), getItem().
 * </p>
 * Host application can use addExteriorAdapter(), removeExteriorAdapter() and
 * removeExteriorAdapters() to modify the plugin list.
 */
public abstract class HostListAdapter extends BaseAdapter {
    /**
     * The default value for the ViewHolder.type of item which proxy is null.
     *
     */
    public static final int VIEW_PROXY_TYPE_DEFAULT = 0;
    /**
     * A plugin item view proxy which provides its view synchronously.
     */
    public static final int VIEW_PROXY_TYPE_SYNCHRONOUS = 1;

    /**
     * A plugin item view proxy which provides its view asynchronously.
     */
    public static final int VIEW_PROXY_TYPE_ASYNCHRONOUS = 2;
    /**
     * tag for log system
     */
    private final static String TAG = "HostListAdapter";
    /**
     * Used as the host context by instantiateExteriorAdaptersFromFeatures and returned by
     * getContext.
     */
    protected Context mContext;
    /**
     * Zero equals MAX_COUNT_UNLIMITED.
     */
    private int mLimit = 0;
    private HtcScrollState mScrollState;

    /**
     * A special value for the max count for the adapter which means "there is no limit".
     *
     */
    public static final int MAX_COUNT_UNLIMITED = 0;

    protected Context getContext() {
        return mContext;
    }

    public HostListAdapter(final Context pContext) {
        this.mContext = pContext;
    }

    /**
     * Builds one adapter from a Plugin. The plug-in package's class must extend
     * ExteriorListAdapter and have a public (Context, Context) constructor. Any failure, such as a
     * missing package, a missing class, the wrong superclass or no such constructor, is logged and
     * gives null.
     */
    public static ExteriorListAdapter loadExteriorAdapter(final Context context, final Plugin plugin) {
        ExteriorListAdapter exteriorAdapter = null;

        try {
            // Opens a context for the plug-in package with its code included, so that its class
            // loader can load the plug-in's classes.
            Context pluginContext = context.createPackageContext(plugin.getComponentName().getPackageName(),
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            ClassLoader classLoader = pluginContext.getClassLoader();
            Class<?> clazz = classLoader.loadClass(plugin.getComponentName().getClassName());
            // asSubclass throws ClassCastException when the class does not extend
            // ExteriorListAdapter; the catch below turns that into a null result.
            Constructor<? extends ExteriorListAdapter> constructor = clazz.asSubclass(ExteriorListAdapter.class).getConstructor(
                    new Class[]{Context.class, Context.class});
            // The host context comes first and the plug-in context second, matching the
            // ExteriorListAdapter constructor.
            exteriorAdapter = constructor.newInstance(new Object[]{context, pluginContext});
            // Copies the registry's id and description into the adapter, which reports them
            // through getId and getDescription.
            exteriorAdapter.setId(plugin.getId());
            exteriorAdapter.setDescription(plugin.getDescription());
        } catch (Exception e) {
            Log.e(HostListAdapter.TAG, String.format("ExteriorListAdapter %s %s could not be loaded.", new Object[]{
                            plugin.getComponentName().getPackageName(), plugin.getComponentName().getClassName()}),
                    e);
        }

        return exteriorAdapter;
    }

    /**
     * Loads ExteriorListAdapter instances for the plugins of the given features.
     *
     * @param context
     * @param features
     * @return the adapters which could be loaded
     */
    public static List<ExteriorListAdapter> loadExteriorAdaptersFromFeatures(final Context context, final String[] features) {
        List<ExteriorListAdapter> exteriorAdapters = new ArrayList<ExteriorListAdapter>();

        List<Plugin> pluginCollection = new ArrayList<Plugin>();
        // Each feature is looked up on its own. A feature whose lookup throws is skipped without
        // logging, and the rest are still loaded.
        for (String feature : features) {
            try {
                // Plug-ins from all features go into one list without removing duplicates, so a
                // plug-in returned for two features is loaded twice.
                pluginCollection.addAll(Arrays.asList(PluginRegistryHelper.getPlugins(context, feature)));
            } catch (Exception e) {
            }
        }

        for (Plugin plugin : pluginCollection) {
            ExteriorListAdapter adapter = loadExteriorAdapter(context, plugin);
            // Plug-ins that failed to load are dropped, so the result can be shorter than the
            // plug-in list.
            if (null != adapter) {
                exteriorAdapters.add(adapter);
            }
        }
        return exteriorAdapters;
    }

    /**
     * Instantiates new ExteriorListAdapter instances from features, using the
     * context of this host adapter.
     *
     * please refer to PluginRegistryHelper.getPlugins(Context context, String features)
     *
     * @param features
     * @return List<ExteriorListAdapter>
     *
     * @see PluginRegistryHelper
     */
    public List<ExteriorListAdapter> instantiateExteriorAdaptersFromFeatures(final String[] features) {
        // Same steps as loadExteriorAdaptersFromFeatures, but with this host's mContext as the
        // host context.
        List<ExteriorListAdapter> exteriorAdapters = new ArrayList<ExteriorListAdapter>();

        List<Plugin> pluginCollection = new ArrayList<Plugin>();
        for (String feature : features) {
            try {
                pluginCollection.addAll(Arrays.asList(PluginRegistryHelper.getPlugins(mContext, feature)));
            } catch (Exception e) {
            }
        }

        for (Plugin plugin : pluginCollection) {
            ExteriorListAdapter adapter = loadExteriorAdapter(mContext, plugin);
            if (null != adapter) {
                exteriorAdapters.add(adapter);
            }
        }
        return exteriorAdapters;
    }

    /**
     * Adds every non-null adapter through {@link #addExteriorAdapter(ExteriorListAdapter)}.
     *
     * @param exteriorAdapterCollection
     */
    public void addExteriorAdapters(final ExteriorListAdapter... exteriorAdapterCollection) {
        for (ExteriorListAdapter adapter : exteriorAdapterCollection) {
            // Null entries are skipped, so subclasses' addExteriorAdapter never receives null from
            // this method.
            if (adapter != null) {
                addExteriorAdapter(adapter);
            }
        }
    }

    /**
     * Adds an ExteriorListAdapter to this host adapter.
     */
    public abstract void addExteriorAdapter(final ExteriorListAdapter exteriorAdapter);

    /**
     * Removes an ExteriorListAdapter from this host adapter.
     */
    public abstract void removeExteriorAdapter(final ExteriorListAdapter exteriorAdapter);

    /**
     * An observer class for watching exterior adapters' changes.
     *
     * @see DataSetObserver
     */
    public class ExteriorAdapterObserver extends DataSetObserver {
        /**
         * The watched adapter. It may be null, and both register methods then do nothing.
         */
        public ExteriorListAdapter adapter;

        public ExteriorAdapterObserver(ExteriorListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Registers the observer on the exterior adapter.
         */
        public final void registerDataSetObserver() {
            if (adapter != null) {
                // Once registered, every notify call on the exterior adapter reaches onChanged or
                // onInvalidated below.
                adapter.registerDataSetObserver(this);
            }
        }

        /**
         * Unregisters the observer from the exterior adapter.
         */
        public final void unregisterDataSetObserver() {
            if (adapter != null) {
                adapter.unregisterDataSetObserver(this);
            }
        }

        @Override
        public void onChanged() {
            // Because this is an inner class, this calls the enclosing HostListAdapter's
            // notifyDataSetChanged, so any plug-in change refreshes the whole host list.
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // Relays a plug-in's invalidation to the enclosing host adapter in the same way.
            notifyDataSetInvalidated();
        }
    }

    /**
     * Removes all ExteriorListAdapter from this host adapter.
     */
    public abstract void removeExteriorAdapters();

    /**
     * Returns ExteriorListAdapter at the given position.
     *
     * @param position
     *          The host item's index.
     */
    public abstract ExteriorListAdapter getExteriorAdapterAtPosition(final int position);

    /**
     * Returns the exterior context menu items for the item at position.
     *
     * @param position
     * @return
     */
    public abstract List<ExteriorListAdapter.ExteriorContextMenuItem> getExteriorContextMenuItems(final int position);

    /**
     * Callback for when an item in the exterior context menu has been selected by user.
     *
     * @param menuItem
     * @return
     */
    public abstract boolean onContextItemSelected(MenuItem menuItem);

    /**
     * Set the max items count what host adapter can provide.
     * Default is MAX_COUNT_UNLIMITED.
     *
     * @param limit
     *          The max count limitation of this adapter, which value is "MAX_COUNT_UNLIMITED" or positive integer.
     *
     * @see #getItemsCountLimit().
     */
    public void setItemsCountLimit(final int limit) {
        // Stored without any range check.
        this.mLimit   = limit;
    }

    /**
     * Get max items count what host adapter can provide.
     *
     * @return
     *          The max count limitation of this adapter, which value is "MAX_COUNT_UNLIMITED" or positive integer.
     *          Default is MAX_COUNT_UNLIMITED.
     *
     * @see #setItemsCountLimit().
     */
    public int getItemsCountLimit() {
        return this.mLimit;
    }

    /**
     * Plug-in item view proxy.
     */
    public ItemViewProxy getItemViewProxy(final int position) {
        // The default gives no proxy for any position.
        return null;
    }

    /**
     * Get item view proxy with WrapperType
     *
     * @param position
     * @params wrapperType Proxy type
     * @return ItemViewProxy
     */
    public ItemViewProxy getItemViewProxy(final int position, int wrapperType) {
        // Also returns null by default, whatever the wrapperType.
        return null;
    }


    /**
     * Per-row holder that keeps the row's separation key and the child views already prepared for
     * it.
     */
    public static class ViewHolder {
        /**
         * Returns the item's separation key.
         */
        public Object mSeparationKey;

        /**
         * Hold the processed child views.
         */
        public Map<Integer, View> mHeldViews;

        public ViewHolder() {
            // Each holder gets its own empty map, so held views are never shared between rows.
            mHeldViews = new HashMap<Integer, View>();
        }
    }

    /**
     * Set scroll state of the list.
     *
     * @param state
     */
    public void setScrollState(final HtcScrollState state) {
        // Stores the shared object, so the host and exterior adapters can read the same live
        // state.
        this.mScrollState = state;
    }

    /**
     * Get scroll state of the list.
     *
     * @return
     */
    public HtcScrollState getScrollState() {
        return mScrollState;
    }
}
