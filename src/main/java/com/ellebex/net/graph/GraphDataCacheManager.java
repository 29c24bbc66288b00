/*
 * Keeps in-memory LRU caches of line and candle graph data keyed by string, both sized from the
 * device's memory class; adding never replaces an entry already cached under the key.
 */
package com.ellebex.net.graph;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.LruCache;

public class GraphDataCacheManager {
    private LruCache<String, AssetGraphData> mGraphMemoryCache;
    private LruCache<String, AssetCandleGraphData> mCandleGraphMemoryCache;

    public GraphDataCacheManager(Context ctx) {
        initLruGraphDataCache(ctx);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void initLruGraphDataCache(Context ctx) {
        final int memClass = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass is in megabytes, so this is a sixth of it in bytes, e.g. 48 gives
        // 8,388,608. With sizeOf not overridden, LruCache counts each entry as 1 against this
        // limit.
        final int cacheSize = 1024 * 1024 * memClass / 6;

        mGraphMemoryCache = new LruCache<String, AssetGraphData>(cacheSize);

        mCandleGraphMemoryCache = new LruCache<String, AssetCandleGraphData>(cacheSize);
    }

    /**
     * The lookup also marks an existing entry as most recently used.
     */
    public void addGraphDataToMemoryCache(String key, AssetGraphData graphData) {
        if (getGraphDataFromMemoryCache(key) == null) {
            mGraphMemoryCache.put(key, graphData);
        }
    }

    public AssetGraphData getGraphDataFromMemoryCache(String key) {
        return mGraphMemoryCache.get(key);
    }

    public void addCandleGraphDataToMemoryCache(String key, AssetCandleGraphData graphData) {
        if (getCandleGraphDataFromMemoryCache(key) == null) {
            mCandleGraphMemoryCache.put(key, graphData);
        }
    }

    public AssetCandleGraphData getCandleGraphDataFromMemoryCache(String key) {
        return mCandleGraphMemoryCache.get(key);
    }
}
