/*
 * Volley image cache built on Android's LruCache, where both the capacity and each entry's size
 * are counted in KiB, so eviction follows bitmap memory rather than entry count. Volley's
 * ImageLoader calls getBitmap and putBitmap, which map straight onto the LRU get and put.
 */
package br.jm.podcasts.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * A cache that holds strong references to a limited number of values. Each time
 * a value is accessed, it is moved to the head of a queue. When a value is
 * added to a full cache, the value at the end of that queue is evicted and may
 * become eligible for garbage collection.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache()
    {
        this(defaultCacheSize());
    }

    private BitmapLruCache(int size)
    {
        super(size);
    }

    /**
     * @return 1/8 of the maximum amount of memory available to the VM
     *         expressed in kibibytes (KiB)
     */
    private static int defaultCacheSize()
    {
        // Example: a 256 MiB heap limit gives 262144 KiB / 8 = 32768 KiB of cache.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    /**
     * @return cache size in kibibytes (KiB)
     */
    @Override
    protected int sizeOf(String key, Bitmap value)
    {
        return sizeOfBitmap(key, value);
    }

    /**
     * Similar to {@link android.util.LruCache#sizeOf(Object, Object)} but
     * specifically for Bitmap caching.
     *
     * @param key
     * @param value
     * @return cache size of the bitmap in kibibytes (KiB)
     */
    protected int sizeOfBitmap(String key, Bitmap value)
    {
        int bytes = value.getRowBytes() * value.getHeight();
        // Integer division rounds down, so a bitmap under 1024 bytes counts as 0 KiB.
        return bytes / 1024;
    }

    @Override
    public Bitmap getBitmap(String url)
    {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap)
    {
        // LruCache rejects null keys and values, so null pairs are dropped here instead of
        // throwing.
        if (url != null && bitmap != null)
        {
            put(url, bitmap);
        }
    }
}
