// Stand-in for the FileDownloader library (org.wlf.filedownloader): downloads urls with
// HttpURLConnection into the configured folder (file name = the url's last segment), resumes
// with a Range request, retries, and reports each status to the registered listeners on the
// main thread. Tasks are kept in memory.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public final class FileDownloader {

    private static FileDownloadConfiguration config;
    private static ExecutorService executor;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<OnFileDownloadStatusListener> LISTENERS = new CopyOnWriteArrayList<OnFileDownloadStatusListener>();
    private static final Map<String, DownloadFileInfo> INFOS = new ConcurrentHashMap<String, DownloadFileInfo>();
    private static final Map<String, Future<?>> RUNNING = new ConcurrentHashMap<String, Future<?>>();

    private FileDownloader() {
    }

    public static synchronized void init(FileDownloadConfiguration configuration) {
        config = configuration;
        executor = Executors.newFixedThreadPool(configuration.taskSize, r -> {
            Thread t = new Thread(r, "file-downloader");
            t.setDaemon(true);
            return t;
        });
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        LISTENERS.remove(listener);
    }

    public static DownloadFileInfo getDownloadFile(String url) {
        return INFOS.get(url);
    }

    /** Starts or resumes the download of url; an unknown url becomes a new task. */
    public static void start(String url) {
        DownloadFileInfo info = INFOS.get(url);
        if (info == null) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            int q = name.indexOf('?');
            info = new DownloadFileInfo(url, config.downloadDir, q < 0 ? name : name.substring(0, q));
            INFOS.put(url, info);
        }
        run(info);
    }

    public static void createAndStart(String url, String saveDir, String fileName) {
        DownloadFileInfo info = new DownloadFileInfo(url, saveDir, fileName);
        INFOS.put(url, info);
        run(info);
    }

    public static void pause(String url) {
        Future<?> f = RUNNING.remove(url);
        if (f != null) {
            f.cancel(true);
        }
    }

    public static void delete(final String url, final boolean deleteDownloadedFile, final OnDeleteDownloadFileListener listener) {
        pause(url);
        final DownloadFileInfo info = INFOS.remove(url);
        MAIN.post(() -> {
            if (info == null) {
                if (listener != null) {
                    listener.onDeleteDownloadFileFailed(null, new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("no task for " + url));
                }
                return;
            }
            if (listener != null) {
                listener.onDeleteDownloadFilePrepared(info);
            }
            File file = new File(info.getFilePath());
            if (deleteDownloadedFile && file.exists() && !file.delete()) {
                if (listener != null) {
                    listener.onDeleteDownloadFileFailed(info, new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("cannot delete " + file));
                }
            } else if (listener != null) {
                listener.onDeleteDownloadFileSuccess(info);
            }
        });
    }

    /** Answers on the main thread whether url is a known task, else its name and size (HEAD). */
    public static void detect(final String url, final OnDetectBigUrlFileListener listener) {
        if (INFOS.containsKey(url)) {
            MAIN.post(() -> listener.onDetectUrlFileExist(url));
            return;
        }
        executor.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(config.connectTimeout);
                conn.setRequestMethod("HEAD");
                int code = conn.getResponseCode();
                long length = conn.getContentLengthLong();
                conn.disconnect();
                if (code / 100 != 2) {
                    throw new java.io.IOException("HTTP " + code);
                }
                String name = url.substring(url.lastIndexOf('/') + 1);
                MAIN.post(() -> listener.onDetectNewDownloadFile(url, name, config.downloadDir, length));
            } catch (final Exception e) {
                MAIN.post(() -> listener.onDetectUrlFileFailed(url, new OnDetectBigUrlFileListener.DetectBigUrlFileFailReason(String.valueOf(e), e)));
            }
        });
    }

    private static void run(final DownloadFileInfo info) {
        if (RUNNING.containsKey(info.url)) {
            return;
        }
        post(l -> l.onFileDownloadStatusWaiting(info));
        RUNNING.put(info.url, executor.submit(() -> download(info)));
    }

    private static void download(DownloadFileInfo info) {
        Exception last = null;
        for (int attempt = 0; attempt <= config.retryTimes && !Thread.currentThread().isInterrupted(); attempt++) {
            try {
                transfer(info);
                RUNNING.remove(info.url);
                if (Thread.currentThread().isInterrupted()) {
                    post(l -> l.onFileDownloadStatusPaused(info));
                } else {
                    post(l -> l.onFileDownloadStatusCompleted(info));
                }
                return;
            } catch (java.io.InterruptedIOException e) {
                break;
            } catch (Exception e) {
                last = e;
            }
        }
        RUNNING.remove(info.url);
        if (last == null || Thread.currentThread().isInterrupted()) {
            post(l -> l.onFileDownloadStatusPaused(info));
        } else {
            final Exception cause = last;
            post(l -> l.onFileDownloadStatusFailed(info.url, info,
                    new OnFileDownloadStatusListener.FileDownloadStatusFailReason(String.valueOf(cause), cause)));
        }
    }

    private static void transfer(final DownloadFileInfo info) throws Exception {
        post(l -> l.onFileDownloadStatusPreparing(info));
        File file = new File(info.getFilePath());
        file.getParentFile().mkdirs();
        long have = file.exists() ? file.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
        conn.setConnectTimeout(config.connectTimeout);
        conn.setReadTimeout(config.connectTimeout);
        if (have > 0) {
            conn.setRequestProperty("Range", "bytes=" + have + "-");
        }
        int code = conn.getResponseCode();
        if (code == 416 && have > 0) {
            conn.disconnect();
            info.fileSize = have;
            info.downloadedSize = have;
            return;
        }
        if (code / 100 != 2) {
            conn.disconnect();
            throw new java.io.IOException("HTTP " + code + " for " + info.url);
        }
        boolean append = code == 206;
        if (!append) {
            have = 0;
        }
        long length = conn.getContentLengthLong();
        info.downloadedSize = have;
        info.fileSize = length < 0 ? -1 : have + length;
        post(l -> l.onFileDownloadStatusPrepared(info));
        long begin = System.currentTimeMillis();
        long lastReport = 0;
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
            byte[] buf = new byte[16 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                info.downloadedSize += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 200) {
                    lastReport = now;
                    report(info, begin, have);
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
            }
        } finally {
            conn.disconnect();
        }
        if (info.fileSize < 0) {
            info.fileSize = info.downloadedSize;
        }
        report(info, begin, have);
    }

    private static void report(final DownloadFileInfo info, long begin, long startSize) {
        float seconds = Math.max(0.001f, (System.currentTimeMillis() - begin) / 1000f);
        final float speed = (info.downloadedSize - startSize) / 1024f / seconds;
        final long remaining = speed <= 0 || info.fileSize < 0 ? -1
                : (long) ((info.fileSize - info.downloadedSize) / 1024f / speed);
        post(l -> l.onFileDownloadStatusDownloading(info, speed, remaining));
    }

    private interface Call {
        void on(OnFileDownloadStatusListener listener);
    }

    private static void post(final Call call) {
        MAIN.post(() -> {
            for (OnFileDownloadStatusListener l : LISTENERS) {
                call.on(l);
            }
        });
    }
}
