/*
 * Decodes one asset off the main thread and hands the result back on it. doInBackground opens the
 * path through the cache's context and decodes it. onPostExecute stores a result in the cache and
 * sets it on the ImageView only while the view's tag still equals the path. That tag check keeps a
 * cell that was rebound to another path from showing a stale image; the result is cached either
 * way.
 */
package com.fentanex.illusion.wallpapers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads one thumbnail from the assets in the background, caches it, and shows it if the ImageView
 * still waits for that path (its tag).
 */
final class ThumbnailLoadTask extends AsyncTask<ThumbnailCache, Void, BitmapDrawable> {

    private final ImageView imageView;

    private final String path;

    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs the two in that order.
     */
    private ThumbnailCache cache;

    ThumbnailLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(ThumbnailCache... caches) {
        // Only the first argument is used; getDrawable passes exactly one.
        cache = caches[0];
        try (InputStream in = cache.context.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data that isn't an image, so that case and a missing
            // asset both end as a null result.
            return bitmap == null ? null : new BitmapDrawable(cache.context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            // Failures are never cached, so a later getDrawable for the path tries again.
            return;
        }
        cache.put(path, drawable);
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Clearing the tag marks the view as no longer waiting, so a later result for the same
            // path won't set it again.
            imageView.setTag(null);
        }
    }
}
