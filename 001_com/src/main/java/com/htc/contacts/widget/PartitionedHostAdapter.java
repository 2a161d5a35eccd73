/*
 * Merges several plugin-supplied ExteriorListAdapter instances into one host adapter for a list or
 * grid. Each one is wrapped in an ExpandableExteriorAdapter that can cap how many entries it shows
 * and adds one extra toggle row when the cap hides entries. Flat positions are mapped to an owning
 * wrapper and a local position by walking mRemoteAdapters in insertion order and subtracting each
 * wrapper's count; getView, getItem, clicks and context menus all go through that mapping. Each
 * wrapper is also one index section, so the index methods report per-adapter counts and build a
 * separator labelled from the plugin. Clicking the toggle row lifts the cap.
 */
package com.htc.contacts.widget;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.htc.contacts.util.FeatureUtil;
import com.htc.contactsplugin.ExteriorListAdapter;
import com.htc.contactsplugin.HostListAdapter;
import com.htc.contactsplugin.HtcScrollState;
import com.htc.contactsplugin.ItemViewProxy;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcGridItem;
import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PartitionedHostAdapter extends HostListAdapter implements IIndexableListAdapter {

	/// MAX_VALUE (2147483647) display count meaning SHOW_ALL count
    /// unlimited number of display item from ExpandableExteriorAdapter
	public int ADAPTER_LIMIT = Integer.MAX_VALUE;

    private static final String TAG = "PartitionedHostAdapter";
    protected Fragment mFragment;
    private LayoutInflater mInflater;
    /**
     * Wrappers in display order. Every position lookup walks this list from the front, so its
     * order decides where each adapter's rows begin.
     */
    private final List<ExpandableExteriorAdapterObserver> mRemoteAdapters;
    /**
     * Resources of plugin packages keyed by package name, created on the first plugin inflation in
     * getView so each package is looked up through the PackageManager only once.
     */
    private HashMap<String, Resources> mResourcesCache;
    private boolean mIsGrid;
    /**
     * Reused between calls to getIndexItemInfo and reallocated only when the number of adapters
     * changes; callers receive this same array, which the next call overwrites.
     */
    private IIndexable.IndexItemInfo[] mItems = null;

    public PartitionedHostAdapter(Fragment f) {
        this(f, true);
    }

    /**
     * isGrid selects grid-style separators and a grid item as the toggle view; the one-argument
     * constructor passes true.
     */
    public PartitionedHostAdapter(Fragment f, boolean isGrid) {
        super(f.getActivity());
        mFragment = f;
        mIsGrid = isGrid;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRemoteAdapters = new ArrayList<ExpandableExteriorAdapterObserver>();
    }

    @Override
    public ExteriorListAdapter getExteriorAdapterAtPosition(final int position) {
        // Returns the unwrapped plugin adapter that owns the flat position, or null for a negative
        // position or one past the end.
        AdapterPosition ap = getRemoteAdapterPosition(position);
        return (ap == null || ap.observer == null)? null : ap.observer.adapter.getExteriorListAdapter();
    }

    @Override
    public void addExteriorAdapter(ExteriorListAdapter adapter) {
        addExteriorAdapter(adapter, ADAPTER_LIMIT);
    }

    /**
     * Adds a single adapter to the list.  Notifies other listeners that the
     * data set has changed.
     * @param adapter An {@link ExteriorListAdapter} object
     * */
    public void addExteriorAdapter(ExteriorListAdapter adapter, int adapterLimit) {
        // Null and unsorted adapters are ignored without notification. Adding the same adapter
        // twice creates two separate wrappers, each capped at adapterLimit.
        if(adapter != null && adapter.isSorted()) {
        	ExpandableExteriorAdapterObserver new_adapter = new ExpandableExteriorAdapterObserver(new ExpandableExteriorAdapter(adapter, adapterLimit));
        	new_adapter.registerDataSetObserver();
            mRemoteAdapters.add(new_adapter);
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeExteriorAdapter(ExteriorListAdapter adapter) {
        if(adapter != null && adapter.isSorted()) {
            boolean adapter_removed = false;
            // The loop goes on after a match, so every wrapper for this adapter is unregistered
            // and removed. Because ob is declared as ExteriorAdapterObserver, ob.adapter reads the
            // superclass field, not the wrapper field.
            Iterator<ExpandableExteriorAdapterObserver> iter = mRemoteAdapters.iterator();
            while(iter.hasNext()) {
            	ExteriorAdapterObserver ob = iter.next();
                if(ob.adapter.equals(adapter)) {
                    adapter_removed = true;
                    ob.unregisterDataSetObserver();
                    iter.remove();
                    
                }
            }
            if(adapter_removed)
                notifyDataSetChanged();
        }
    }

    /**
     * Removes all adapters from the list. Notifies other listeners that
     * the data set has changed.
     * */
    @Override
    public void removeExteriorAdapters() {
    	// Removal goes through the iterator so the list can shrink while it is walked; listeners
    	// are notified even when the list was already empty.
    	Iterator<ExpandableExteriorAdapterObserver> iter = mRemoteAdapters.iterator();
    	while(iter.hasNext()) {
    		ExteriorAdapterObserver ob = iter.next();
    		ob.unregisterDataSetObserver();
    		iter.remove();
            
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the wrapper that owns position, which serves as the view type of its
     * plugin rows. With counts 3 and 2, position 4 passes the first wrapper (4-3=1) and lands in
     * the second, giving 1. A position past the end returns mRemoteAdapters.size(), and a negative
     * one returns -1.
     */
    private int getRemoveAdapterItemTypeAtPosition(int position) {
        // check mRemoteAdapters
        if (position >= 0) {
        	int type = 0;
            Iterator<ExpandableExteriorAdapterObserver> iter = mRemoteAdapters.iterator();
            while(iter.hasNext()) {
            	ExpandableExteriorAdapterObserver adapter = iter.next();
                int count = adapter.adapter.getCount();
                if (position - count >= 0) {
                	position -= count;
                    type++;
                } else
                    return type;
            }
            return type;
        }
        return -1;// invalid position
    }

    /**
     * Result of a position lookup: the owning wrapper and the position local to it.
     */
    private static class AdapterPosition {
    	public ExpandableExteriorAdapterObserver observer;
        public int position;
    }

    /**
     * Subtracts each wrapper's count until the remainder falls inside one. With counts 3 and 2,
     * position 4 becomes local position 1 of the second wrapper. Position 5 runs off the end and
     * returns null, as does any negative position.
     */
    private AdapterPosition getRemoteAdapterPosition(int position) {
        if (position >= 0) {
            Iterator<ExpandableExteriorAdapterObserver> iter = mRemoteAdapters.iterator();
            while(iter.hasNext()) {
            	ExpandableExteriorAdapterObserver observer = iter.next();
                int count = observer.adapter.getCount();
                if (position - count < 0) {
                	AdapterPosition adapterPosition = new AdapterPosition();
                	adapterPosition.position = position;
                	adapterPosition.observer = observer;
                    return adapterPosition;
                } else
                    position -= count;
            }
            return null;
        }
        return null;// invalid position
    }

    /**
     * Like getRemoteAdapterPosition, but counts one header row in front of each non-empty wrapper,
     * and a header resolves to null. With counts 3 and 2: position 0 is the first header, 1 is
     * local 0 of the first wrapper, 4 is the second header and 5 is local 0 of the second. For an
     * empty wrapper the decrement is undone, so it takes no header row.
     */
    private AdapterPosition getRemoteAdapterPositionCountSubHeader(int position) {
        if (position >= 0) {
            Iterator<ExpandableExteriorAdapterObserver> iter = mRemoteAdapters.iterator();
            while(iter.hasNext()) {
            	ExpandableExteriorAdapterObserver observer = iter.next();
                if (--position < 0) {
                    break;
                }
                int count = observer.adapter.getCount();
                if (count == 0) {
                    ++position;
                } else if (position - count < 0) {
                	AdapterPosition ap = new AdapterPosition();
                	ap.position = position;
                	ap.observer = observer;
                    return ap;
                } else
                    position -= count;
            }
            return null;
        }
        return null;// invalid position
    }

    @Override
    public int getItemViewType(int position) {
        int type = getRemoveAdapterItemTypeAtPosition(position);
        AdapterPosition ap = getRemoteAdapterPosition(position);
        if (ap != null && ap.position >= ap.observer.adapter.getMaxShowingEntries())
            type += mRemoteAdapters.size();
        return type;
    }

    @Override
    public int getViewTypeCount() {
		// One type per wrapper for plugin rows and one per wrapper for toggle rows, and never
		// fewer than one.
		return Math.max(1, 2 * mRemoteAdapters.size());
    }

    @Override
    public int getCount() {
        // get all remote adapters count
        int actual_count = 0;
        Iterator<ExpandableExteriorAdapterObserver> iter = mRemoteAdapters.iterator();
        while(iter.hasNext()) {
        	// ob.adapter resolves to the wrapper field, because of the declared type of ob.
        	ExpandableExteriorAdapterObserver ob = iter.next();
            actual_count += ob.adapter.getCount();
        }
        return actual_count;
    }

    @Override
    public Object getItem(int position) {
        AdapterPosition ap = getRemoteAdapterPosition(position);

        // The wrapper returns null for its toggle row.
        return (ap != null) ? ap.observer.adapter.getItem(ap.position) : null;
    }

    @Override
    public long getItemId(int position) {
        AdapterPosition ap = getRemoteAdapterPosition(position);

        // Returns 0 past the end; the toggle row gets -1 from the wrapper.
        return (ap != null) ? ap.observer.adapter.getItemId(ap.position) : 0;
    }

    @Override
    public List<ExteriorListAdapter.ExteriorContextMenuItem> getExteriorContextMenuItems(int position) {
        return null;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the flat position. It is rewritten to the local position and that
        // adapter's item id before the plugin sees it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        if(info == null) {
            return false;
        }

        AdapterPosition ap = getRemoteAdapterPosition(info.position);
        if(ap == null) {
            return false;
        }

        int oldPosition = info.position;
        long oldId = info.id;
        info.position = ap.position;
        info.id = ap.observer.adapter.getItemId(info.position);
        boolean handled = ap.observer.adapter.onContextItemSelected(item.getItemId(),  info);
        if(!handled) {
            // assign them back for other adapters
            info.position = oldPosition;
            info.id = oldId;
            return false;
        }

        return true;
    }

    public void onListItemClick(HtcListView l, View v, int position, long id) {
    	// List clicks use the header-aware mapping, so a click on a section header resolves to
    	// null and is dropped.
    	AdapterPosition ap = getRemoteAdapterPositionCountSubHeader(position);
        if (ap != null) {
        	int adapterItemPosition = ap.position;
        	ap.observer.adapter.onItemClick(adapterItemPosition);
        }
    }

    public void onGridItemClick(HtcGridView l, View v, int position, long id) {
    	// Grid clicks use the plain mapping, with no header rows counted.
    	AdapterPosition ap = getRemoteAdapterPosition(position);
        if (ap != null) {
        	int adapterItemPosition = ap.position;
        	ap.observer.adapter.onItemClick(adapterItemPosition);
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows inside the cap are built from the plugin's ItemViewProxy. The extra row past the
        // cap has no proxy and gets the toggle view instead.
        AdapterPosition ap = getRemoteAdapterPosition(position);
        ViewHolder holder = null;
        if (ap != null && ap.observer != null && ap.observer.adapter != null) {
            if (convertView != null) {
                // A recycled view is expected to carry the ViewHolder set by an earlier call.
                holder = (ViewHolder)convertView.getTag();
            } else {
                holder = new ViewHolder();
            }
            // The separation key is the wrapper's index, so ViewHolder.shouldSeparate reports a
            // boundary exactly where rows from different adapters meet.
            int order = 0;
            Iterator<ExpandableExteriorAdapterObserver> iter = mRemoteAdapters.iterator();
            while(iter.hasNext()) {
            	ExpandableExteriorAdapterObserver r = iter.next();
            	if (r.adapter == ap.observer.adapter) {
            		if (holder != null) {
            			holder.mSeparationKey = new Integer(order);
            		}
            	}
            	++order;
            }
			Context pluginContext = ap.observer.adapter.getPluginContext();
			ItemViewProxy proxy = ap.observer.adapter.getItemViewProxy(ap.position);
			
			int remoteAdapterItemTypeCount = mRemoteAdapters.size();
			
			if (proxy != null && pluginContext != null) {
        		if (convertView == null) {
        			// Plugin layouts are inflated from the plugin's own Resources, fetched by
        			// package name and cached. If the package cannot be found or has no name, the
        			// layout id is inflated with the host inflater instead.
        			LayoutInflater pulginInflater = (LayoutInflater) pluginContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        			String packageName = pluginContext.getPackageName();
        			Log.d(TAG,String.format("Inflating supported layout %d: %d - package name: '%s'", getItemViewType(position), proxy.getItemLayoutId(), packageName == null ? "" : packageName));
        			if (!TextUtils.isEmpty(packageName)) {
                        if (mResourcesCache == null)
                            mResourcesCache = new HashMap<String, Resources>(2);
                        try {
                            Resources res = mResourcesCache.get(packageName);
                            if (res == null) {
                                res = mContext.getPackageManager().getResourcesForApplication(packageName);
                                mResourcesCache.put(packageName, res);
                            }
                            convertView = pulginInflater.inflate(res.getLayout(proxy.getItemLayoutId()), parent, false);
                        } catch (PackageManager.NameNotFoundException e) {
                            convertView = mInflater.inflate(proxy.getItemLayoutId(), parent, false);
                        }
            		} else {
            			convertView = mInflater.inflate(proxy.getItemLayoutId(), parent, false);
            		}
        		}
        		if (convertView != null) {
                    try {
                    	// Exceptions while binding are caught and only logged when
                    	// FeatureUtil.DEBUG_FLAG is set; the tag is then not set on the view.
                    	proxy.apply(convertView, holder);
                    	convertView.setTag(holder);
                    } catch (Exception e) {
                    	if (FeatureUtil.DEBUG_FLAG) {
                            Log.v(TAG,"fail to get view: " + e);
                    	}
                    }
                }
        		// The proxy is recycled whether or not binding threw.
        		proxy.recycle();
        	} else {
        		int i = 0 + remoteAdapterItemTypeCount;
				
				iter = mRemoteAdapters.iterator();
				// Only the wrapper that owns the position supplies its toggle view, and the holder
				// is attached so the separation key travels with it.
				while(iter.hasNext()) {
        			ExpandableExteriorAdapterObserver r = iter.next();
        			if (r.adapter == ap.observer.adapter) {
        				convertView = ap.observer.adapter.getToggleView(convertView, parent);
        				convertView.setTag(holder);
        			}
				}
        	}
        } else {
            // Positions with no owning wrapper produce no view.
            return null;
        }
        return convertView;
    }
    
    @Override
	public int getIndexCount() {
		// One index section per wrapper, empty ones included; getIndexItemInfo marks empty
		// sections with isShow false.
		return mRemoteAdapters.size();
	}

	@Override
	public IIndexable.IndexItemInfo[] getIndexItemInfo() {
		int sizeOfRemote = 0;
		if(mRemoteAdapters != null){
			sizeOfRemote = mRemoteAdapters.size();
		}
		if(mItems == null){
			mItems = new IIndexable.IndexItemInfo[sizeOfRemote];
		} else if(mItems.length != sizeOfRemote){
			mItems = null;
			mItems = new IIndexable.IndexItemInfo[sizeOfRemote];
		}
		for(int i=0; i< mItems.length; i++){
			if(mItems[i] == null){
				mItems[i] = new IIndexable.IndexItemInfo();
			}
			// The reference is typed as ExpandableExteriorAdapterObserver here, so this is the
			// wrapper's capped count, toggle row included: 10 entries with a cap of 3 report 4.
			int count = mRemoteAdapters.get(i).adapter.getCount();
			mItems[i].count = count;
			mItems[i].isShow = (count>0) ? true : false;
			// True once the wrapper's cap exceeds ADAPTER_LIMIT, for example after a toggle click
			// raised it to Integer.MAX_VALUE while ADAPTER_LIMIT is 5. With the default
			// ADAPTER_LIMIT of Integer.MAX_VALUE it is always false.
			mItems[i].isShowMax = mRemoteAdapters.get(i).adapter.nMaxShowingEntries>ADAPTER_LIMIT;
		}
		return mItems;
	}

	@Override
	public int getIndexItemCountAt(int index) {
        // Out-of-range indices report 0 instead of throwing.
        if (index < 0 || index >= mRemoteAdapters.size())
        {
            return 0;
        }   
        int actualCount = 0;
        // As in getCount, ob.adapter here is the wrapper field.
        ExpandableExteriorAdapterObserver ob = mRemoteAdapters.get(index);
        actualCount = ob.adapter.getCount();
        return actualCount;
	}

	@Override
	public int getIndexViewTypeCount() {
		return 1;
	}

	@Override
	public int getIndexViewTypeAt(int index) {
		return 0;
	}

	@Override
	public Object getIndexAt(int index) {
		return null;
	}
	
	@Override
	public View getIndexViewAt(int index, View convertView, ViewGroup parent) {
		// A new separator gets background style 1 in grid mode and 0 in list mode, plus a
		// SimpleHtcListItemSeparable tag; a recycled one is only relabelled.
		if(index >= 0 && index < mRemoteAdapters.size()) {
			 if (convertView == null) {
            	HtcListItemSeparator HLIS = new HtcListItemSeparator(mContext);
            	if(mIsGrid){
            		HLIS.setBackgroundStyle(1);
            	} else {
            		HLIS.setBackgroundStyle(0);
            	}
                convertView = HLIS;
                SimpleHtcListItemSeparable labelable = new SimpleHtcListItemSeparable("index", false);
                convertView.setTag(labelable);
            }
	        ExteriorAdapterObserver ob = mRemoteAdapters.get(index);
	        // The label falls back in order: the separation text of the adapter's first item, the
	        // plugin application's label resource, its non-localized label, and finally its
	        // package name.
	        CharSequence separationText = ob.adapter.getItemSeparationText(0);
	        String label = separationText != null ? separationText.toString() : null;
	        Log.i("blah", "getIndexViewAt("+index+") - separationText: "+label);
	        if (TextUtils.isEmpty(label)) {
	            int labelRes = ob.adapter.getPluginContext().getApplicationInfo().labelRes;
	            if (labelRes > 0) {
	                label = mContext.getPackageManager().getText(ob.adapter.getPluginContext().getPackageName(),
	                        labelRes, ob.adapter.getPluginContext().getApplicationInfo()).toString();
	            }
	            if (TextUtils.isEmpty(label)) {
	                CharSequence nonLocalizedLabel = ob.adapter.getPluginContext().getApplicationInfo().nonLocalizedLabel;
	                label = nonLocalizedLabel != null ? nonLocalizedLabel.toString() : null;
	                if (TextUtils.isEmpty(label)) {
	                    label = ob.adapter.getPluginContext().getPackageName();
	                }
	            }
	        }
	        // Text is only set on an HtcListItemSeparator, so a recycled view of another class
	        // keeps its content.
	        if (!TextUtils.isEmpty(label) && null!=convertView && convertView instanceof HtcListItemSeparator) {
	        	((HtcListItemSeparator)convertView).setText(0, label);
	        }
        } else {
            return null;
        }
		return convertView;
	}

	@Override
	public boolean isIndexEnabled(int index) {
		return false;
	}
	
	/** Separates items that belong to different exterior adapters. */
    protected static class ViewHolder extends HostListAdapter.ViewHolder {
    	/**
    	 * Index of the owning wrapper in mRemoteAdapters, set by getView.
    	 */
    	Object mSeparationKey;
    	
		/**
		 * Returns false only when both holders have non-null, equal keys. Keys 0 and 0 give false,
		 * and 0 and 1 give true. Data of another class or a missing key also gives true.
		 */
		public boolean shouldSeparate(Object data) {
			if (data instanceof ViewHolder) {
				ViewHolder oldVH = (ViewHolder) data;
				try {
					if (this.mSeparationKey != null) {
						if (oldVH.mSeparationKey != null) {
							if (this.mSeparationKey.equals(oldVH.mSeparationKey)) {
								return false;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
            return true;
        }

		public boolean shouldDrawOnThis() {
            return true;
        }
    }
    
    /**
     * The public adapter field hides the superclass field of the same name. Which one an
     * expression reads depends on the declared type of the reference, so code holding an
     * ExteriorAdapterObserver reads the superclass field.
     */
    public class ExpandableExteriorAdapterObserver extends ExteriorAdapterObserver {
    	public ExpandableExteriorAdapter adapter;
    	public ExpandableExteriorAdapterObserver(ExpandableExteriorAdapter adapter) {
			super(adapter.getExteriorListAdapter());
			this.adapter = adapter;
		}
	}

    /**
     * Wraps an {@link ExteriorListAdapter} and limits how many of its entries are shown.
     */
    public class ExpandableExteriorAdapter {

    	/** To display all items in the adapter;<br>
    	 * call changeMaxShowingEntryCount(SHOW_ALL) to display as many items as possible from the adapter.
         */
    	public static final int SHOW_ALL = Integer.MAX_VALUE;

    	private ExteriorListAdapter mAdapter;

    	/**
    	 * Cap on visible entries; SHOW_ALL means no cap and no toggle row.
    	 */
    	private int nMaxShowingEntries = SHOW_ALL;
    	
    	public ExpandableExteriorAdapter(ExteriorListAdapter adapter, int maxShowingEntries) {
    		mAdapter = adapter;
    		nMaxShowingEntries = maxShowingEntries;
		}
    	
    	public ExteriorListAdapter getExteriorListAdapter() {
			return this.mAdapter;
		}
    	
    	/** Update and set the maximum number of entries to display, unless all entries are already shown */
		public void changeMaxShowingEntryCount(int count) {
            // Once the cap is SHOW_ALL it can no longer be lowered here, so an adapter expanded by
            // onItemClick stays expanded.
            if(nMaxShowingEntries != SHOW_ALL){
            	nMaxShowingEntries = count;
            }
		}
		
		public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
		}

        public void unregisterDataSetObserver(DataSetObserver observer) {
        	mAdapter.unregisterDataSetObserver(observer);
        }

        /**
         * Reports at most cap+1 rows: the capped entries plus one toggle row. With 10 entries and
         * a cap of 3 it returns 4; with 2 entries it returns 2. Under SHOW_ALL the test can never
         * be true, so cap+1 never overflows.
         */
        public int getCount() {
            int itemcount = mAdapter.getCount();
            int adapterLimit = getMaxShowingEntries();
            if(itemcount > adapterLimit)
            	itemcount = adapterLimit + 1;
            return itemcount;
        }

        /**
         * Positions at or beyond the cap, toggle row included, return null without reaching the
         * plugin adapter.
         */
        public Object getItem(int position) {
        	int adapterLimit = getMaxShowingEntries();
            if (position >= adapterLimit)
                return null;
            return mAdapter.getItem(position);
        }

        public long getItemId(int position) {
        	int adapterLimit = getMaxShowingEntries();
            if (position >= adapterLimit)
                return -1;
            return mAdapter.getItemId(position);
        }

        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        /**
         * Emptiness is judged on the plugin adapter's own count, ignoring the cap.
         */
        public boolean isEmpty() {
            // need to check the original adapter's item count
            return (mAdapter.getCount() == 0) ? true : false;
        }

        public boolean areAllItemsEnabled() {
        	return mAdapter.areAllItemsEnabled();
        }

        public boolean isEnabled(int position) {
            // Not adjusted for the cap, so the toggle row's position is passed to the plugin
            // adapter unchanged.
            return mAdapter.isEnabled(position);
        }
        
        public void notifyDataSetChanged() {
        	mAdapter.notifyDataSetChanged();
        }

        public void notifyDataSetInvalidated() {
        	mAdapter.notifyDataSetInvalidated();
        }

        public Context getHostContext() {
            return mAdapter.getHostContext();
        }

        public Context getPluginContext() {
            return mAdapter.getPluginContext();
        }

        public LayoutInflater getLayoutInflater() {
            return mAdapter.getLayoutInflater();
        }

        public void setId(int id) {
        	mAdapter.setId(id);
        }

        public int getId() {
            return mAdapter.getId();
        }

        public void setDescription(String text) {
            mAdapter.setDescription(text);
        }

        public String getDescription() {
            return mAdapter.getDescription();
        }

        public void setScrollState(HtcScrollState state) {
            mAdapter.setScrollState(state);
        }

        public HtcScrollState getScrollState() {
            return mAdapter.getScrollState();
        }

        public void setItemsCountLimit(int count) {
            mAdapter.setItemsCountLimit(count);
        }

        public int getItemsCountLimit() {
            return mAdapter.getItemsCountLimit();
        }

        public IntentFilter getIntentFilter() {
            return mAdapter.getIntentFilter();
        }

        public void onReceiveIntent(Intent intent) {
        	mAdapter.onReceiveIntent(intent);
        }

        public void setDataBundle(Bundle data) {
        	mAdapter.setDataBundle(data);
        }

        public void loadData() {
        	mAdapter.loadData();
		}

        public void unloadData() {
            mAdapter.unloadData();
        }

        /**
         * Returns null for the toggle row, which is how getView tells it apart from a plugin row.
         */
        public ItemViewProxy getItemViewProxy(int position) {
        	int adapterLimit = getMaxShowingEntries();
            if (position >= adapterLimit)
                return null;
            return mAdapter.getItemViewProxy(position);
        }

        public boolean isSorted() {
            return mAdapter.isSorted();
        }

        public Comparable getItemOrderKey(int position) {
            return mAdapter.getItemOrderKey(position);
        }

        public Object getItemSeparationKey(int position) {
            return mAdapter.getItemSeparationKey(position);
        }

        public CharSequence getItemSeparationText(int position) {
            return mAdapter.getItemSeparationText(position);
        }

        /**
         * Clicks on visible entries go to the plugin adapter. Any other position sets the cap
         * straight to Integer.MAX_VALUE and calls notifyDataSetChanged on the plugin adapter. In
         * grid and list mode alike, with a cap of 3, positions 0 to 2 are forwarded and 3
         * expands.
         */
        public void onItemClick(int position) {
        	int adapterLimit = getMaxShowingEntries();
        	
            if (position < adapterLimit && position >= 0) {
            	mAdapter.onItemClick(position);
            } else {
            	nMaxShowingEntries = Integer.MAX_VALUE;
                notifyDataSetChanged();
            }
        }

        public List<ExteriorListAdapter.ExteriorContextMenuItem> getExteriorContextMenuItems(int position) {
            return mAdapter.getExteriorContextMenuItems(position);
        }

        public boolean onContextItemSelected(int menuId, AdapterView.AdapterContextMenuInfo info) {
        	return mAdapter.onContextItemSelected(menuId, info);
        }

        public String getItemGroupId(int position) {
            return mAdapter.getItemGroupId(position);
        }

        public String getAccountType() {
            return mAdapter.getAccountType();
        }
        
        public int getMaxShowingEntries() {
			return nMaxShowingEntries;
		}
        
        /**
         * A supplied view is returned unchanged. Otherwise it builds a grid item or a one-line
         * centred list item showing the see-more string, using the outer adapter's mIsGrid and
         * mContext.
         */
        public View getToggleView(View convertView, ViewGroup parent) {
        	if (convertView == null) {
        		if (mIsGrid) {
        			HtcGridItem item = new HtcGridItem(mContext);
        			item.setPrimaryText(R.string.htc_SNSeeMoreAlbum);
        			convertView = item;
        		} else {
        			HtcListItemBuilder htcListItemBuilder = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.ONE_TEXT);
        			htcListItemBuilder.get1LineCenteredText().setText(R.string.htc_SNSeeMoreAlbum);
        			htcListItemBuilder.get1LineCenteredText().setDuplicateParentStateEnabled(true);
        			convertView = htcListItemBuilder;
        		}
        	}
        	return convertView;
        }
        
        public void onToggleViewClick(View view) {
            // Lifts the cap without calling notifyDataSetChanged, unlike onItemClick.
            nMaxShowingEntries = Integer.MAX_VALUE;
        }

        public boolean onToggleViewTouch(View view, MotionEvent event) {
            // Touch and long-click events on the toggle view are always reported as consumed.
            return true;
        }

        public boolean onToggleViewLongClick(View view) {
            return true;
        }
    }
}
