package com.brisato.adx.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.brisato.adx.util.NLogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Memory cache of the engine's bitmaps: assets under their asset path, downloaded images under
 * their URL, generated text and shape bitmaps under their own keys.
 */
public class NBitmapManager {
    private static final NBitmapManager instance = new NBitmapManager();

    public static NBitmapManager getInstance() {
        return instance;
    }

    private final LruCache<String, Bitmap> memCache;
    private final Set<String> loadingUrls = new HashSet<String>();

    private NBitmapManager() {
        int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memCache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : memCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memCache.put(key, bitmap);
        }
    }

    public void removeBitmapFromMemCache(String key) {
        if (key != null) {
            memCache.remove(key);
        }
    }

    /** Recycles a bitmap that is no longer cached; cached ones may still be shown elsewhere. */
    public void recycle(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || memCache.snapshot().containsValue(bitmap)) {
            return;
        }
        bitmap.recycle();
    }

    /** Decodes an asset and caches it under its asset path. */
    public Bitmap decodeBitmap(Context context, String assetPath) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            addBitmapToMemoryCache(assetPath, bitmap);
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Returns the cached image of the URL, or null and downloads it in the background, caching it
     * under the URL (scaled to width x height when both are above 0).
     */
    public Bitmap getBitmapByUrl(final String url, final int width, final int height) {
        Bitmap cached = getBitmapFromMemCache(url);
        if (cached != null || url == null) {
            return cached;
        }
        synchronized (loadingUrls) {
            if (!loadingUrls.add(url)) {
                return null;
            }
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                        conn.disconnect();
                    }
                    if (bitmap != null && width > 0 && height > 0) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                    addBitmapToMemoryCache(url, bitmap);
                } catch (Exception e) {
                    NLogUtil.e("load bitmap failed: " + url, e);
                } finally {
                    synchronized (loadingUrls) {
                        loadingUrls.remove(url);
                    }
                }
            }
        }, "NBitmapManager-url");
        thread.setDaemon(true);
        thread.start();
        return null;
    }
}
