/*
 * Holds decoded thumbnails in one process-wide LRU, keyed by asset path and bounded by bitmap
 * bytes. A caller passes a fresh ThumbnailLoadTask to getDrawable. On a miss that task runs on the
 * thread pool with this cache as its argument and calls put from onPostExecute when it succeeds.
 * The singleton keeps the application context, so it holds no screen alive.
 */
package com.fentanex.illusion.wallpapers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/** The thumbnails already loaded, by asset path; a miss starts the given load task. */
final class ThumbnailCache {

    private static ThumbnailCache instance;

    /**
     * The bound is in bytes because sizeOf returns getByteCount. 4 MiB holds four 512x512
     * ARGB_8888 thumbnails of 1 MiB each before the least recently used one is evicted.
     */
    private final LruCache<String, BitmapDrawable> drawables = new LruCache<String, BitmapDrawable>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String path, BitmapDrawable drawable) {
            return drawable.getBitmap().getByteCount();
        }
    };

    final Context context;

    private ThumbnailCache(Context context) {
        this.context = context;
    }

    /**
     * synchronized so two first callers can't create two instances; later calls ignore their
     * context argument.
     */
    static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache(context.getApplicationContext());
        }
        return instance;
    }

    /** The cached thumbnail, or null after starting the task that loads it. */
    BitmapDrawable getDrawable(String path, ThumbnailLoadTask task) {
        // On a hit the task is left unstarted. The task may be null only when a hit is certain; on
        // a miss it is dereferenced.
        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            // A miss is not recorded, so a second miss before the first load ends starts another
            // load; the later put replaces the earlier.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }
}
