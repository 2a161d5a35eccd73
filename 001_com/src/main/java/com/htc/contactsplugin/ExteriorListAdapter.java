/*
 * Base class that a plug-in extends to supply rows for a host list, shaped like BaseAdapter's
 * count, item and id methods, plus order keys and separation keys for merging and grouping. The
 * host builds it with a host context and a plug-in context, then sets the id, description, scroll
 * state, count limit and load callback through the setters. When the plug-in's data changes, it
 * calls notifyDataSetChanged or notifyDataSetInvalidated, which reach the observers that the host
 * registered through registerDataSetObserver. Most optional hooks return neutral defaults (null,
 * false, -1 or 0), so a subclass overrides only what it uses.
 */
package com.htc.contactsplugin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public abstract class ExteriorListAdapter {
    /**
     * Holds the host's observers. The notify methods broadcast through it, and finalize clears it
     * and sets it to null.
     */
    private DataSetObservable mDataSetObservable = new DataSetObservable();
    /**
     * Context of the host activity, kept as given and returned by getHostContext.
     */
    private Context mHostContext = null;
    /**
     * Context of the plug-in package. The inflater is built from it, so plug-in layouts resolve
     * against the plug-in's own resources.
     */
    private Context mPluginContext = null;
    private LayoutInflater mPluginInflater = null;
    private String mDescription = null;
    /**
     * Plug-in id assigned by the host through setId; it stays 0 until then.
     */
    private int mId = 0;
    /**
     * Zero equals MAX_COUNT_UNLIMITED, so a new adapter has no count limit.
     */
    private int mLimit = 0;
    /**
     * Shared object set by the host; null until setScrollState is called.
     */
    private HtcScrollState mScrollState;
    /**
     * Null until setLoadDataCallback is called.
     */
    private LoadDataCallback mLoadCompleteListener;

    /**
     * Plug-in item view proxy.
     */
    public abstract ItemViewProxy getItemViewProxy(int position);

    /**
     * A special value for the max count for the adapter which means "there is no limit".
     *
     */
    public static final int MAX_COUNT_UNLIMITED = 0;

    /**
     * Returns a unique id for the data item at the given position.
     * <p>
     * See {@link BaseAdapter#getItemId} for details.
     */
    public abstract long getItemId(int position);

    /**
     * Returns whether the list is sorted properly according to the order key
     * of each ExteriorAdapter.
     */
    public abstract boolean isSorted();

    /**
     * Returns item order key that is Comparable instance. It can be used
     * by Host to sort UI list.
     */
    public abstract Comparable getItemOrderKey(int position);

    /**
     * Registers an observer that is called when the data of this adapter changes.
     * See {@link BaseAdapter#registerDataSetObserver} for details.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers added here are the ones reached by notifyDataSetChanged and
        // notifyDataSetInvalidated.
        mDataSetObservable.registerObserver(observer);
    }

    /**
     * Unregisters an observer which was registered through registerDataSetObserver.
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Guards against the observable that finalize sets to null; in that case it only logs and
        // returns.
        if (null == mDataSetObservable) {
            Log.w(ExteriorListAdapter.class.getName() + "", "Exception : mDataSetObservable == null");
            return;
        }
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Returns the total number of data items exposed by this adapter.
     * See {@link BaseAdapter#getCount} for details.
     */
    public abstract int getCount();

    /**
     * Returns item data at the given position.
     * See {@link BaseAdapter#getItem} for details.
     */
    public abstract Object getItem(int position);

    /**
     * Returns whether this adapter uses stable ID. Default is false.
     */
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returns whether this adapter is empty.
     * See {@link BaseAdapter#isEmpty} for details.
     */
    public boolean isEmpty() {
        // Derived from getCount, so a subclass only has to implement getCount for this to be
        // correct.
        return getCount() == 0;
    }

    /**
     * Returns whether the items of this adapter are all enabled. Default is true.
     * see {@link BaseAdapter#areAllItemsEnabled} for details.
     */
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Returns whether the item at position is enabled. Default is true.
     * see {@link BaseAdapter#isEnabled() isEnabled()} for details.
     */
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Constructs a new ExteriorListAdapter instance.
     */
    public ExteriorListAdapter(Context hostContext, Context pluginContext) {
        mHostContext = hostContext;
        mPluginContext = pluginContext;
        // The inflater comes from the plug-in context, so pluginContext must be non-null here or
        // construction throws a NullPointerException.
        mPluginInflater = (LayoutInflater) getPluginContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Notifies the attached observers that the data has changed. See
     * {@link BaseAdapter#notifyDataSetChanged()} for details.
     */
    public void notifyDataSetChanged() {
        // Every registered observer is called. The host's ExteriorAdapterObserver turns this into
        // a refresh of the host list.
        mDataSetObservable.notifyChanged();
    }

    /**
     * Notifies the attached observers that the underlying data is no longer
     * valid or available. See {@link BaseAdapter#notifyDataSetInvalidated()}
     * for details.
     */
    public void notifyDataSetInvalidated() {
        // Reaches the same observers as notifyDataSetChanged, but through their onInvalidated
        // method.
        mDataSetObservable.notifyInvalidated();
    }

    /**
     * Returns the context of the host activity.
     *
     * @return the context of the host activity
     */
    public Context getHostContext() {
        return mHostContext;
    }

    /**
     * Returns the context of the plug-in.
     */
    public Context getPluginContext() {
        return mPluginContext;
    }

    /**
     * Returns plug-in's own LayoutInflater.
     */
    public LayoutInflater getLayoutInflater() {
        return mPluginInflater;
    }

    /**
     * Used by host application framework internally. You should never call
     * this method.
     *
     * @see Plugin#getId()
     */
    public void setId(int id) {
        // Called by HostListAdapter.loadExteriorAdapter with the Plugin's id right after
        // construction.
        mId = id;
    }

    /**
     * Returns the unique plug-in id of this exterior adapter.
     */
    public int getId() {
        return mId;
    }

    /**
     * Used by host application framework internally. You should never call
     * this method.
     *
     * @see Plugin#getDescription()
     */
    public void setDescription(String description) {
        // Also copied from the Plugin by HostListAdapter.loadExteriorAdapter, which is the only
        // caller shown.
        mDescription = description;
    }

    /**
     * Returns the plug-in's summary description.
     *
     * @see Plugin#getDescription()
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Set scroll state of the list.
     *
     * @param state HtcScrollState.
     */
    public void setScrollState(HtcScrollState state) {
        // Stores the reference, not a copy, so later setState calls on the same object are visible
        // through getScrollState().getState().
        mScrollState = state;
    }

    /**
     * Get scroll state of the list.
     *
     * @return HtcScrollState. 
     */
    public HtcScrollState getScrollState() {
        return mScrollState;
    }

    /**
     * Set the max items count what this adapter can provide.
     * Default is ExteriorListAdapter.MAX_COUNT_UNLIMITED.
     *
     * @param limit
     *          The max count limitation of this adapter, which value is "MAX_COUNT_UNLIMITED" or positive integer.
     *
     * @see #getItemsCountLimit().
     */
    public void setItemsCountLimit(final int limit) {
        // Stored without any range check. The documented range is MAX_COUNT_UNLIMITED (0) or a
        // positive number.
        this.mLimit = limit;
    }

    /**
     * Get max items count what this adapter can provide.
     *
     * @return
     *          The max count limitation of this adapter, which value is "MAX_COUNT_UNLIMITED" or positive integer.
     *          Default is ExteriorListAdapter.MAX_COUNT_UNLIMITED.
     *
     * @see #setItemsCountLimit(int).
     */
    public int getItemsCountLimit() {
        return this.mLimit;
    }

    /**
     * Get IntentFilter to ask the host application to send some intents to this exterior adapter.
     * See onReceiveIntent.
     * @return the IntentFilter.
     */
    public IntentFilter getIntentFilter() {
        // Null means the adapter asks the host for no intents, so onReceiveIntent gets nothing by
        // default.
        return null;
    }

    /**
     * This method allow the host application to send Intent to the adapter.
     * The intent should match the IntentFilter that is sent by exterior adapter.
     * See getIntentFilter.
     */
    public void onReceiveIntent(final Intent intent) {
    }

    /**
     * host application framework can use this method to pass data or command to plug-in adapter.
     *
     * @param dataIn : In data that is received by plug-in.
     */
    public void setDataBundle(final Bundle dataIn) {
    }

    /**
     * A plug-in adapter can interface loadData method.
     * <p>
     * For example, the contact data interface is cursor. When loading process start,
     * the adapter will get cursor data in this method. </p>
     */
    public void loadData() {
    }

    /**
     * A plug-in adapter can interface unloadData method.
     * <p>
     * For example, the contact data interface is cursor. When onStop
     * of the adapter's owner activity, the adapter will close the cursor object in this method. </p>
     *
     */
    public void unloadData() {
    }

    @Override
    protected void finalize() throws Throwable {
        // Drops the contexts, inflater and description, and detaches all observers, so the host's
        // observers are no longer reachable from this adapter.
        try {
            this.mHostContext = null;
            this.mPluginContext = null;
            this.mDescription = null;
            this.mPluginInflater = null;
            // All observers are unregistered before the observable reference is set to null.
            this.mDataSetObservable.unregisterAll();
            this.mDataSetObservable = null;
        } finally {
            // Runs in finally so the superclass finalizer is called even if clearing the fields
            // throws.
            super.finalize();
        }
    }

    /**
     * Get exterior adapter's item view proxy.
     *
     * @param position int, the exterior adapter's index.
     * @return ItemViewProxy, exterior adapter proxy.
     */
    public ItemViewProxy getItemViewProxy(int position, int proxyType) {
        // The default ignores both arguments and returns null, meaning no proxy.
        return null;
    }

    /**
     * Returns the item view at the given position. Default is null.
     *
     * @param position
     * @param convertView
     * @return
     */
    public View getItemView(int position, View convertView) {
        // Null means the adapter supplies no view of its own.
        return null;
    }

    /**
     * Get item view consistent layout id.
     *
     * @param position int, the exterior adapter's index.
     * @return layout id, return -1 if not used this function to get item view.
     */
    public int getItemLayoutId(int position) {
        // The -1 default tells the host that no layout id is offered.
        return -1;
    }

    /**
     * Returns the text to be displayed as the separation marker for a certain
     * item, which is the string value of {@link #getItemSeparationKey(int)}.
     *
     * @param position int, the item's index.
     *
     * @return The text to be displayed as the separation marker for a certain
     *         item, or null if the key could not be obtained.
     *
     */
    public CharSequence getItemSeparationText(int position) {
        try {
            // A null key still gives text here, because String.valueOf turns null into the string
            // "null". Null is returned only when getItemSeparationKey throws.
            return String.valueOf(getItemSeparationKey(position));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns item separation key of this exterior adapter at position.
     *
     * @param position int, the item's index.
     * @return  the value to represent the separation mark of the item
     */
    public abstract Object getItemSeparationKey(int position);

    /**
     * Notifies the plugin that the item has been clicked on.
     *
     * @param position int, the item's index.
     */
    public void onItemClick(int position) {
    }

    /**
     * Item of ExteriorContextMenu
     *
     * @see #getExteriorContextMenuItems(int position)
     */
    public static class ExteriorContextMenuItem {

        /**
         * Public mutable fields, read directly by whoever builds the context menu.
         */
        public CharSequence title;
        /**
         * Defined by the plug-in and passed back as contextMenuItemId to onContextItemSelected.
         */
        public int itemId;

        /**
         * Construct ExteriorContentMenuItem object
         *
         * @param title
         *          The text to display.
         * @param itemId
         *          The item's id which is assigned by plugin itself.
         */
        public ExteriorContextMenuItem(final CharSequence title, final int itemId) {
            this.title = title;
            this.itemId = itemId;
        }
    }

    /**
     * Returns the context menu items for the menu which is shown by long press.
     *
     * @param position int, the item's index.
     *
     * @return The context menu items will be shown. Null means no context menu in the exterior adapter.
     *
     */
    public List<ExteriorContextMenuItem> getExteriorContextMenuItems(int position) {
        // Null by default, which the javadoc defines as no context menu for this adapter.
        return null;
    }

    /**
     * Callback for when a exterior context menu item has been selected by user
     * from long-click context menu
     *
     * @param contextMenuItemId
     *          The Item id which is defined in exterior adapter itself.
     * @param info
     *          The additional menu item info.
     *
     * @return Return false to allow normal long-click processing, or true to consume it here.
     *
     * @see #getExteriorContextMenuItems(int)
     */
    public boolean onContextItemSelected(int contextMenuItemId, AdapterView.AdapterContextMenuInfo info) {
        // The false default lets normal long-click processing go on.
        return false;
    }

    /**
     * Returns the group id of the item.
     *
     * @param position int, the item's index.
     *
     * @return The group id which is assigned by plugin.
     */
    public String getItemGroupId(int position) {
        // The next four lookups all default to null, meaning no value is offered.
        return null;
    }

    /**
     * Returns the account type of the items.
     */
    public String getAccountType() {
        return null;
    }

    /**
     * Returns the service name of the items.
     */
    public String getServiceName() {
        return null;
    }

    /**
     * Returns the value of the item at position for the given key.
     *
     * @param key, key of the data. 
     *
     * @param position int, the item's index.
     *
     * @return The value for the key.
     */
    public String getItemValueAtPositionByKey(String key, int position) {
        return null;
    }

    public int getTimeInLastItem(){
        // Returns 0 unless a subclass overrides it.
        return 0;
    }

    /**
     * Returns the plugin's response LoadDataCallback.
     */
    public LoadDataCallback getLoadDataCallback(){
    	// Returns whatever setLoadDataCallback stored last, or null if it was never called.
    	return mLoadCompleteListener;
    }
    
    /**
     * used to set the plugin's response LoadDataCallback.
     */    
    public void setLoadDataCallback(LoadDataCallback call){
    	mLoadCompleteListener = call;
    }
    
    /**
     * below this class is to notifies host when plugin loadData is completed.
     */
    public interface LoadDataCallback{
    	/**
    	 * The info string is passed to the host as the plug-in gives it.
    	 */
    	public void notifyDataLoaded(String info);
    }
}
