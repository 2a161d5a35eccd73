/*
 * Pools reusable objects by their exact runtime class, so callers can take back an earlier
 * instance instead of building a new one. Each class maps to a bucket list held in an LruCache,
 * whose entry limit caps how many classes are tracked; each bucket's length is capped separately.
 * add appends an item to its class bucket and notifies it, and remove takes the oldest item out
 * and notifies it. Both lock on the cache, so their bucket changes never overlap, and both return
 * without touching the cache while m_bDisabled is true.
 */
package com.htc.libfeedframework.util;

import android.util.LruCache;

import java.util.LinkedList;
import java.util.Map;

/**
 * A simple recycle bin implementation, backed by LRU cache.<p/>
 *
 *
 */
public class RecycleBin {
    ///////////////////////////////////////
    // Constants & Enums
    ///////////////////////////////////////
    private static final String LOG_TAG = RecycleBin.class.getSimpleName();
    /**
     * LruCache sizes each entry as 1 by default, so this counts class buckets; past it, the least
     * recently used bucket and all its items are dropped.
     */
    private static final int DEFAULT_BUCKET_COUNT_LIMIT = 30;
    /**
     * Default per-class cap: a bucket already holding this many items refuses further adds.
     */
    private static final int DEFAULT_BUCKET_SIZE_LIMIT = 6;

    ///////////////////////////////////////
    // Interfaces
    ///////////////////////////////////////
    /**
     * A listener interface that allow developer to receive recycle bin related events. <p/>
     *
     *
     */
    public interface Recyclable {
        /**
         * Called by add inside the cache lock after its bookkeeping, even when the item was not
         * stored because its bucket was full or already held it.
         */
        public void onAddToBin(RecycleBin recycleBin);
        /**
         * Called by remove on the item just taken from its bucket, inside the cache lock, before
         * the item is cast and returned.
         */
        public void onRemoveFromBin(RecycleBin recycleBin);
    }

    ///////////////////////////////////////
    // Fields
    ///////////////////////////////////////
    private final LruCache<Class<? extends Recyclable>, LinkedList<Recyclable>> m_Scraps; // LRU cache for storing recyclable items
    /**
     * Compared against the bucket size in add; a value of 0 or less means no item is ever stored.
     */
    private int m_nBucketSizeLimit; // maximum size of a bucket for a particular class
    /**
     * When true, add returns false and remove returns null before any cache access.
     */
    private boolean m_bDisabled = false;

    ///////////////////////////////////////
    // Methods (public)
    ///////////////////////////////////////
    /**
     * Creates a new instance of RecycleBin with predefined bucket count and size limit.
     */
    public RecycleBin() {
        // With the default limit of 30, a 31st distinct class evicts the least recently used class
        // bucket.
        m_Scraps = new LruCache<Class<? extends Recyclable>, LinkedList<RecycleBin.Recyclable>>(DEFAULT_BUCKET_COUNT_LIMIT);
        m_nBucketSizeLimit = DEFAULT_BUCKET_SIZE_LIMIT;
    }

    /**
     * Creates a new instance of RecycleBin with specific bucket count limit.
     * @param bucketCount_Limit Maximum number of bucket in cache.
     */
    @Deprecated
    public RecycleBin(int bucketCount_Limit) {
        m_Scraps = new LruCache<Class<? extends Recyclable>, LinkedList<RecycleBin.Recyclable>>(bucketCount_Limit);
        m_nBucketSizeLimit = DEFAULT_BUCKET_SIZE_LIMIT;
    }

    /**
     * Creates a new instance of RecycleBin with specific bucket count limit and size limit.
     * @param bucketCount_Limit Maximum number of bucket in cache.
     * @param bucketSize_Limit Maximum size of a bucket for a particular class.
     */
    @Deprecated
    public RecycleBin(int bucketCount_Limit, int bucketSize_Limit) {
        m_Scraps = new LruCache<Class<? extends Recyclable>, LinkedList<RecycleBin.Recyclable>>(bucketCount_Limit);
        // Not validated: a size limit of 0 makes every add return false.
        m_nBucketSizeLimit = bucketSize_Limit;
    }

    /**
     * Add an object to the recycle bin for future reuse.
     * This method will check if the object is reusable, if not, then return false.<p/>
     *
     * <p><b>usage:</b></p><br/>
     * <pre>
     * recycleBin.add(feedItem);
     * </pre>
     *
     * @param item Object to be added to recycle bin.
     * @return <code>true</code> if the object was successfully added to the pool bin,
     *         <code>false</code> otherwise (for example, when the bucket for that object is full,
     *         or the object is already in the recycle bin).
     * @see #remove(Class)
     */
    public boolean add(Object item) {
        boolean result = false;
        if (m_bDisabled) {
            return result;
        }
        // A null item also fails this instanceof test and is rejected here.
        if (!(item instanceof Recyclable)) {
            Logger.d(LOG_TAG, "[add] object: %s is not recyclable", item);
            return result;
        }

        Recyclable recyclableItem = (Recyclable) item;
        // The key is the exact runtime class, so subclasses get separate buckets, and remove must
        // ask for that same class to find them.
        @SuppressWarnings("unchecked")
        Class<? extends Recyclable> clazz = (Class<? extends Recyclable>) recyclableItem.getClass();
        // Locking the cache makes the get-then-put and the LinkedList changes one step, since
        // LinkedList has no locking of its own.
        synchronized (m_Scraps) {
            LinkedList<Recyclable> bucket = m_Scraps.get(clazz);
            if (bucket == null) {
                bucket = new LinkedList<RecycleBin.Recyclable>();
                // The bucket is created before the size check, so even a refused add leaves a
                // bucket that counts toward the class limit and can evict another class.
                m_Scraps.put(clazz, bucket);
            }
            // contains uses equals, so an item equal to one already pooled is refused. With the
            // default limit of 6, a seventh item of the same class is refused too.
            if(bucket.size() < m_nBucketSizeLimit && !bucket.contains(recyclableItem)) {
                result = bucket.add(recyclableItem);
            }

            if(result) {
                Logger.df(LOG_TAG, "[add] Added item: %s to recycle bin, new count: %d", recyclableItem, bucket.size());
            }
            // onAddToBin runs whether or not the item was stored, so a call to it does not prove
            // the item is in the bin.
            recyclableItem.onAddToBin(this);
        }
        return result;
    }

    /**
     * Retrieve an object from the recycle bin (if any).
     *
     * @param clazz The class of the object to return.
     * @return An object of the specified class if there is any available in the recycle bin,
     *         <code>null</code> otherwise.
     * @see #add(Object)
     * @see Class#cast(Object)
     */
    @SuppressWarnings("unchecked")
    public <T> T remove(Class<T> clazz) {
        Object obj = null;
        if (m_bDisabled) {
            return null;
        }
        // A null class or one not assignable to Recyclable skips the lookup and yields null.
        if (clazz != null && Recyclable.class.isAssignableFrom(clazz)) {
            synchronized (m_Scraps) {
                LinkedList<Recyclable> bucket = m_Scraps.get((Class<? extends Recyclable>) clazz);
                if (bucket != null && !bucket.isEmpty()) {
                    // add appends at the tail, so taking the first item gives first-in first-out
                    // reuse.
                    Recyclable removed = bucket.removeFirst();
                    Logger.df(LOG_TAG, "[remove] Removed item: %s from recycle bin, new count: %d", removed, bucket.size());
                    removed.onRemoveFromBin(this);
                    try {
                        // Buckets are keyed by exact class, so this cast matches the bucket's
                        // items. If it fails, the item has already left the bin and been notified,
                        // and null is returned.
                        obj = clazz.cast(removed);
                    }
                    catch (ClassCastException e) {
                        Logger.d(LOG_TAG, "[remove] Invalid cast of object: %s to class: %s", removed, clazz);
                    }
                }
            }
        }
        // Null when disabled, when the class is null or not Recyclable, or when its bucket is
        // missing or empty.
        return (T) obj;
    }

    /**
     * Empties the recycle bin
     */
    public void clear() {
        // Buckets dropped here give their items no onRemoveFromBin call.
        m_Scraps.evictAll();
        Logger.d(LOG_TAG, "[clear] Recycle Bin emptied.");
    }

    /**
     * Dump the statistics of the recycle bin.
     */
    public void dump() {
        synchronized(m_Scraps) {
            // snapshot copies the class-to-bucket mapping, and the lock keeps bucket sizes from
            // changing while they are read.
            Map<Class<? extends Recyclable>, LinkedList<Recyclable>> mapSnapshot = m_Scraps.snapshot();
            int nTotalCount = 0;
            int nNumItemsInBucket;
            Logger.d(LOG_TAG, "[dump] Dumping current usage statistics of %s...", this);
            for (Class<? extends Recyclable> classKey: mapSnapshot.keySet()) {
                nNumItemsInBucket = mapSnapshot.get(classKey).size();
                Logger.d(LOG_TAG, "[dump]     %s : %d", classKey, nNumItemsInBucket);
                nTotalCount += nNumItemsInBucket;
            }
            Logger.d(LOG_TAG, "[dump] Total count: %d", nTotalCount);
        }
    }
}
