package vr.show.vr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;

import org.videolan.libvlc.LibVLC;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vr.show.data.VideoEntity;

/**
 * Loads thumbnails into a memory cache keyed by url or path. The loading calls run on worker
 * threads; the GL thread then reads the cached bitmap.
 */
public class LocalImageLoader {
    private static LocalImageLoader instance;
    private Context mContext;
    private LruCache<String, Bitmap> mCache;

    private LocalImageLoader() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static synchronized LocalImageLoader getInstance() {
        if (instance == null) {
            instance = new LocalImageLoader();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Downloads the image at url (or returns the cached copy), scaled to w × h. When the server
     * has no image, entity.bmpExist is cleared so the caller stops asking.
     */
    public Bitmap loadImageFromNet(String url, int w, int h, VideoEntity entity) {
        Bitmap bitmap = loadImageFromNet(url, w, h);
        if (bitmap != null || url == null || url.isEmpty()) {
            if (bitmap == null && entity != null) {
                entity.bmpExist = false;
            }
            return bitmap;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                // mutable, so that a scaled copy of the same size is still a new bitmap
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Bitmap src = BitmapFactory.decodeStream(is, null, options);
                is.close();
                if (src != null) {
                    mCache.put(url, src);
                    bitmap = Bitmap.createScaledBitmap(src, w, h, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (bitmap == null && entity != null) {
            entity.bmpExist = false;
        }
        return bitmap;
    }

    /**
     * Cache lookup only: the GL thread calls this after the worker has loaded the image. It gets
     * a new copy scaled to w × h, whatever size the image was loaded for.
     */
    public Bitmap loadImageFromNet(String url, int w, int h) {
        Bitmap src = url == null ? null : cached(url);
        return src == null ? null : Bitmap.createScaledBitmap(src, w, h, true);
    }

    /** A cached bitmap, unless a caller has recycled it since (World uploads some and recycles). */
    private Bitmap cached(String key) {
        Bitmap bitmap = mCache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            mCache.remove(key);
            return null;
        }
        return bitmap;
    }

    /**
     * A frame from the video file scaled to w × h, taken with MediaMetadataRetriever and cached
     * under the path. The libVLC instance is not needed for it.
     */
    public Bitmap loadImageVideoThum(LibVLC libVLC, String path, int w, int h, int kind) {
        Bitmap bitmap = cached(path);
        if (bitmap != null) {
            return bitmap;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                bitmap = ThumbnailUtils.extractThumbnail(frame, w, h);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            mCache.put(path, bitmap);
        }
        return bitmap;
    }

    /**
     * The system's mini thumbnail for the video, cached under the path.
     */
    @SuppressWarnings("deprecation")
    public Bitmap getVideoThumbnail(String path) {
        Bitmap bitmap = cached(path);
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                mCache.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
