package com.ellebex.net.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of downloaded bitmaps, sized to an eighth of the memory the process may use.
 */
public class BitmapCacheManagerClass {

	private final LruCache<String, Bitmap> memoryCache;

	public BitmapCacheManagerClass(Context context) {
		// sizes in kilobytes
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// For example, a 256 MB heap gives 262,144 KB and a cache of 32,768 KB.
		memoryCache = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// At least 1, so bitmaps under 1 KB still count toward the limit.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is kept, not replaced.
		if (key != null && bitmap != null && memoryCache.get(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	/** The cached bitmap, or null when it is not in the cache. */
	public Bitmap getBitmapFromMemCache(String key) {
		return (key == null) ? null : memoryCache.get(key);
	}
}
