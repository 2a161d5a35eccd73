/*
 * Keeps a reference count per Bitmap in a static ConcurrentHashMap that all callers in the process
 * share. Callers pair incrementRefCount with decrementRefCount. An entry is removed as soon as its
 * count reaches zero, so getRefCount returns 0 both for bitmaps never tracked and for bitmaps
 * fully released. A null bitmap is logged and counts as 0 in every method.
 */
package com.htc.libfeedframework.image;

import android.graphics.Bitmap;

import com.htc.libfeedframework.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps track of references count for bitmaps.
 */
@Deprecated
public class BitmapRefTracker {

    private static final String LOG_TAG = BitmapRefTracker.class.getSimpleName();
    
    /**
     * ConcurrentHashMap does not accept null keys, which is why each method checks src for null
     * before touching the map.
     */
    private static final Map<Bitmap, Integer> s_BitmapRefCountMap = new ConcurrentHashMap<Bitmap, Integer>(100);
    
    
    @Deprecated
    public BitmapRefTracker() {
    }
    
    /**
     * Returns the reference count of the specified bitmap.
     * @param src Bitmap to consider
     * @return Reference count of the bitmap, 0 if not tracked.
     */
    @Deprecated
    public static int getRefCount(final Bitmap src) {
        int nRefCount;
        if (src == null) {
            Logger.w(LOG_TAG, "[getRefCount] Bitmap is null!");
            nRefCount = 0;
        } else { 
            Integer refCountObj = s_BitmapRefCountMap.get(src);
            nRefCount = refCountObj != null ? refCountObj.intValue() : 0;
        }
        return nRefCount;
    }
    
    /**
     * Increments the reference count of the specified bitmap.
     * @param src Bitmap to consider
     * @return Incremented reference count of the bitmap.
     */
    @Deprecated
    public static synchronized int incrementRefCount(final Bitmap src) {
        int nRefCount;
        if (src == null) {
            Logger.w(LOG_TAG, "[incrementRefCount] Bitmap is null!");
            nRefCount = 0;
        } else { 
            Integer refCountObj = s_BitmapRefCountMap.get(src);
            // Example: an untracked bitmap reads as null, counts as 0, and is stored as 1; a
            // second call stores 2.
            nRefCount = (refCountObj != null ? refCountObj.intValue() : 0) + 1;
            s_BitmapRefCountMap.put(src, nRefCount);
        }
        return nRefCount;
    }
    
    /**
     * Decrements the reference count of the specified bitmap.
     * @param src Bitmap to consider
     * @return Decremented reference count of the bitmap, 0 if the reference count was not decremented,
     *         a bitmap that reaches a reference count of 0 is removed from the map.
     */
    @Deprecated
    public static synchronized int decrementRefCount(final Bitmap src) {
        int nRefCount;
        if (src == null) {
            Logger.w(LOG_TAG, "[decrementRefCount] Bitmap is null!");
            nRefCount = 0;
        } else {
            Integer refCountObj = s_BitmapRefCountMap.get(src);
            if (refCountObj == null) {
                Logger.w(LOG_TAG, "[decrementRefCount] Bitmap was not in reference count map!");
                nRefCount = 0;
            } else if (refCountObj.intValue() <= 0) {
                Logger.w(LOG_TAG, "[decrementRefCount] Bitmap reference count is already zero!");
                nRefCount = 0;
                s_BitmapRefCountMap.remove(src);
            } else {
                nRefCount = refCountObj.intValue() - 1;
                // Example: a count of 1 becomes 0 and the entry is removed; a count of 3 becomes 2
                // and is stored back.
                if (nRefCount <= 0) {
                    s_BitmapRefCountMap.remove(src);
                    nRefCount = 0;
                } else {
                    s_BitmapRefCountMap.put(src, nRefCount);
                }
            }
        }
        return nRefCount;
    }
    
    /**
     * Clears the reference count map.
     */
    @Deprecated
    public static void clear() {
        // Drops every count at once, after which every bitmap reads 0.
        s_BitmapRefCountMap.clear();
    }
}
