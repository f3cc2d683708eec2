package com.mivorio.dev180329.app306957;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images by URL on a background thread, keeps each one in memory, and hands it to the
 * callback on the main thread; an image already kept is handed over at once. A failed fetch calls
 * nothing back.
 */
public class ImageLoader {

    /**
     * Receives a loaded image on the main thread.
     */
    public interface ImageLoadCallback {
        void onImageLoaded(Drawable image);
    }

    /** Shared by every loader, so images outlive the screen that fetched them. */
    private static final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Resources resources;

    public ImageLoader(final Resources resources) {
        this.resources = resources;
    }

    public void loadImage(final String url, final ImageLoadCallback callback) {
        final Bitmap cached = cache.get(url);
        if (cached != null) {
            callback.onImageLoaded(new BitmapDrawable(resources, cached));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final InputStream in = new URL(url).openStream();
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    finally {
                        in.close();
                    }
                    if (bitmap != null) {
                        cache.put(url, bitmap);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onImageLoaded(new BitmapDrawable(resources, bitmap));
                            }
                        });
                    }
                }
                catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
