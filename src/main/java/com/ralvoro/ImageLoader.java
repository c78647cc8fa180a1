/*
 * load tags the view with the source, serves a memory hit at once, and otherwise shows the
 * placeholder and decodes on a two-thread pool. It then returns to the main thread to cache and
 * apply the result. The static map keeps every decoded bitmap for the life of the process.
 */
package com.ralvoro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from a URL or a file path in an ImageView: the placeholder at once, the image
 * once it is loaded (kept in memory). A screen that is a Finish is told when a load ends.
 */
public class ImageLoader {

    public interface Finish {
        void endFinish(String url, int pb);
    }

    private static final Map<String, Bitmap> cache = new HashMap<>();
    private static final ExecutorService pool = Executors.newFixedThreadPool(2);

    public static void load(final ImageView view, final String url, int placeholder) {
        view.setTag(url);
        Bitmap cached;
        synchronized (cache) {
            cached = cache.get(url);
        }
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(placeholder);
        // A null or empty source stops after the placeholder, with no load and no Finish call.
        if (url == null || url.isEmpty()) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        pool.execute(() -> {
            Bitmap bitmap = null;
            // A text containing "://" is opened as a URL, and anything else as a local file path.
            try (InputStream in = url.contains("://") ? new URL(url).openStream()
                    : new java.io.FileInputStream(url)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap loaded = bitmap;
            main.post(() -> {
                if (loaded != null) {
                    synchronized (cache) {
                        cache.put(url, loaded);
                    }
                    // The tag is compared because the view may have been given a later URL while
                    // this one loaded, and then the older image must not replace it.
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(loaded);
                    }
                }
                // The Finish screen gets 100 for a decoded image and -1 when opening or decoding
                // failed.
                if (view.getContext() instanceof Finish) {
                    ((Finish) view.getContext()).endFinish(url, loaded != null ? 100 : -1);
                }
            });
        });
    }
}
