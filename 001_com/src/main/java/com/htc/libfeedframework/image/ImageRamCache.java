/*
 * Provides a process-wide static LRU cache of bitmaps keyed by string, with a budget counted in
 * bytes. Side maps hold a face rectangle, area-of-interest rectangles per destination size, and an
 * original AOI string for each key. When a bitmap leaves the LRU cache, its face and AOI entries
 * go too, but the original AOI string stays. resize either rebuilds the cache with a new budget or
 * disables it. While disabled, every getter returns null and every cache method stores nothing.
 */
package com.htc.libfeedframework.image;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import com.htc.libfeedframework.util.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ImageRamCache {
	private static final String LOG_TAG = ImageRamCache.class.getSimpleName();
	/**
	 * 30 × 1024 × 1024 = 31,457,280 bytes, because sizeOf counts each bitmap's bytes.
	 */
	private static final int CACHE_SIZE = 30*1024 * 1024; 
	private static LruCache<String, Bitmap> m_Cache= null;
	/**
	 * Sentinel stored when no AOI was given. It lets a lookup tell "no cropping needed" apart from
	 * null, which means "nothing cached".
	 */
	public static final Rect NO_AOI_RECT = new Rect(-1,-2,-3,-4);
	
	/**
	 * map from cached-key to their face rect.
	 */
	private static final ConcurrentMap<String, Rect> s_FaceRects = new ConcurrentHashMap<String, Rect>(30);
	/**
	 * Maps each key to a map from (dstWidth, dstHeight) to an AOI rectangle. Pair compares by
	 * value, so a freshly built Pair finds an existing entry.
	 */
	private static final ConcurrentMap<String, ConcurrentMap<Pair<Integer,Integer>,Rect>> s_AoiRectMap= new ConcurrentHashMap<String, ConcurrentMap<Pair<Integer,Integer>,Rect>>(30);
	/**
	 * Nothing here is removed on LRU eviction. Only clear empties it.
	 */
	private static final ConcurrentMap<String, String> s_OriAoiRects = new ConcurrentHashMap<String, String>(30);
	
	/**
	 * Set only by resize. It is true after a non-positive size and false again after a positive
	 * one.
	 */
	private static boolean s_bDisabled = false;
	
	@Deprecated
	public static void enableBitmapRecycle (boolean bEnable) {
		
	}
	
	static {
		
		// Runs once at class load, so m_Cache is non-null before any static method uses it.
		createCache(CACHE_SIZE);
		
	}
	
	private static void createCache (int iCacheSize) {
		Logger.i(LOG_TAG, "create image Cache, size: %d.", iCacheSize);
		
		if (m_Cache != null) {
        	// evictAll calls entryRemoved for each entry, so the side maps for those keys are
        	// cleared too. The new cache then starts empty.
        	m_Cache.evictAll();
        	m_Cache = null;
        }
		
        m_Cache = new LruCache<String, Bitmap>(iCacheSize) {
        	@Override
            protected int sizeOf(String key, Bitmap bmp) {
                // The cache size will be measured in bytes rather than number
                // of items.
                return bmp.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                    Bitmap oldValue, Bitmap newValue) {
            	// Called on eviction, and also when an entry is replaced or removed. It keeps face
            	// and AOI data from outliving their bitmap.
            	s_FaceRects.remove(key);
            	s_AoiRectMap.remove(key);
                
                // putCount minus evictionCount only approximates the entry count, because explicit
                // removals are not subtracted.
                Logger.d(LOG_TAG, "Statistics - currentSize: %d, currentByteSize: %d",putCount() - evictionCount(),size());
            }
        };
	}
	
	public static Bitmap getImage(final String key) {
		Bitmap ret = null;

		if (s_bDisabled == false && TextUtils.isEmpty(key) == false) {
			
				// A hit also marks the entry as most recently used, which delays its eviction.
				ret = m_Cache.get(key);
				
			
		}
		
		return ret;
	}
	
	/**
	 * @deprecated no longer used.
	 */
	@Deprecated
	public static Rect getFaceRect(final String key) {
		Rect ret = null;

		if (s_bDisabled == false && TextUtils.isEmpty(key) == false) {
			ret = s_FaceRects.get(key);
		}

		return ret;
	}
	
	/**
	 * Get the cached AOI rectangle.
	 * 
	 * @param key url of the image
	 * @return If null, nothing is cached under the key. If {@link #NO_AOI_RECT}, no need to do cropping. If any other rectangle, should use it to crop the image.
	 */
	public static Rect getAoiRect(final String key,int dstWidth,int dstHeight) {
		Rect ret = null;

		if (s_bDisabled == false && TextUtils.isEmpty(key) == false) {
			ConcurrentMap<Pair<Integer,Integer>,Rect> map = s_AoiRectMap.get(key);
			// Returns null unless this exact size was recorded. For example, an AOI cached for
			// (200, 100) is not returned for (200, 150).
			if(map!=null&&!map.isEmpty()){
				Pair<Integer,Integer> size = new Pair<Integer,Integer>(dstWidth, dstHeight);
				ret = map.get(size);
			}
		}

		return ret;
	}
	
	public static String getOriginalAoi(final String key) {
		String ret = null;

		if (s_bDisabled == false && TextUtils.isEmpty(key) == false) {
			ret = s_OriAoiRects.get(key);
		}

		return ret;
	}
	
	/**
	 * Cache the image if the key hasn't been used yet.
	 * @return true if the key already exists in cache, false otherwise
	 */
	public static boolean cacheImageIfNotExists(final String key, final Bitmap bmp) {
		boolean ret = false;

		// The bitmap must be strictly smaller than the whole budget. A 4,194,304-byte bitmap fits
		// in 30 MB, but one equal to maxSize is refused.
		if (s_bDisabled == false &&
			TextUtils.isEmpty(key) == false &&
			bmp != null &&
			bmp.isRecycled() == false &&
			bmp.getByteCount() < m_Cache.maxSize()
			)
		{
			// The lock makes the check and the put happen as one step for callers that also lock
			// on m_Cache.
			synchronized(m_Cache){
				if (m_Cache.get(key) == null) {
					m_Cache.put(key, bmp);
				} else {
					// the key already exists in cache, will not proceed.
					ret = true;
				} 
			}
		}
		return ret;
	}
	
	public static boolean cacheOriginalAoiIfNotExists(String key,String oriAoi){
		boolean ret = false;

		if (s_bDisabled == false	&& TextUtils.isEmpty(key) == false) {
			String exists = s_OriAoiRects.get(key);
			if(exists!=null){
				s_OriAoiRects.remove(key);
			}
			// Together with the removal above, this replaces any earlier value. Unlike the image
			// methods, true here means stored, not "already existed".
			s_OriAoiRects.putIfAbsent(key, oriAoi);
			ret = true;
		} 
		
		return ret;
	}
	
	/**
	 * @deprecated No longer supported. Use {@link #cacheImageIfNotExists(String, Bitmap, int, int, Rect)}
	 */
	@Deprecated
	public static boolean cacheImageIfNotExists(final String key, final Bitmap bmp,
			final Rect faceRect) {
		boolean ret = false;

		if (s_bDisabled == false 
			&& TextUtils.isEmpty(key) == false 
			&& bmp != null 
			&& bmp.isRecycled() == false
			&& bmp.getByteCount() < m_Cache.maxSize()
			) {
			
			// The face rect is recorded even when the bitmap key already exists, overwriting the
			// earlier rect.
			if (faceRect != null) {
				s_FaceRects.put(key, faceRect);
			}
			
			synchronized(m_Cache){
				if (m_Cache.get(key) == null) {
					m_Cache.put(key, bmp);
				} else {
					// the key already exists in cache, will not proceed.
					ret = true;
				}
			}
		}

		return ret;
	}
	
	public static boolean cacheImageIfNotExists(final String key, final Bitmap bmp,
			final int dstWidth, final int dstHeight,final Rect aoi) {
		boolean ret = false;

		if (s_bDisabled == false 
			&& TextUtils.isEmpty(key) == false 
			&& bmp != null 
			&& bmp.isRecycled() == false
			&& bmp.getByteCount() < m_Cache.maxSize()
			) {
			// A null aoi is stored as the sentinel, so a later lookup can tell "no crop" from
			// "unknown".
			Rect cacheAoi = (aoi==null?NO_AOI_RECT:aoi); 
			
			ConcurrentMap<Pair<Integer,Integer>,Rect> map = s_AoiRectMap.get(key);
			if(map==null){
				map = new ConcurrentHashMap<Pair<Integer,Integer>,Rect>(6);
				ConcurrentMap<Pair<Integer,Integer>,Rect> existing = s_AoiRectMap.putIfAbsent(key, map);
				if(existing!=null){
					map = existing;
				}
			}
			
			
			Pair<Integer,Integer> key1 = new Pair<Integer,Integer>(dstWidth,dstHeight);
			// The AOI is recorded for this size even when the bitmap was already cached. It
			// replaces any earlier AOI stored for the same size.
			map.put(key1, cacheAoi);
			
			synchronized(m_Cache){
				if (m_Cache.get(key) == null) {
					m_Cache.put(key, bmp);
				} else {
					// the key already exists in cache, will not proceed.
					ret = true;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Clears the side maps and the cache but leaves the disabled flag as it is.
	 */
	public static void clear() {
		s_FaceRects.clear();
		s_AoiRectMap.clear();
		m_Cache.evictAll();
		s_OriAoiRects.clear();
		Logger.d(LOG_TAG, "[clear] ImageRamCache cleared.");
	}
	
	public static void resize(int sizeMB) {
		if(sizeMB > 0){
			Logger.i(LOG_TAG, "[resize] ImageRamCache resized to: %dMb.", sizeMB);
			// For example, resize(16) rebuilds the cache with 16,777,216 bytes and drops every
			// bitmap previously cached.
			createCache(sizeMB * 1024 * 1024); // size is in Mb
			s_bDisabled = false;
		}else{
			// Disabling keeps the old cache object at its old maximum, but empties it. No further
			// entries can be added.
			s_bDisabled = true;
			clear();
			Logger.i(LOG_TAG, "[resize] ImageRamCache disabled.");
		}
	}
}
