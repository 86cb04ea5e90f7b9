/*
 * Sets up process-wide services when the app starts. In order, it stores the app's version code in
 * ApiConstant.VERSION, then initializes xUtils and push, then opens two SQLite databases, and
 * finally sets up the image loader and the file downloader. The two databases are exposed as
 * public static fields. The class also registers itself as the downloader's status listener. While
 * a file downloads, it forwards progress to MyFileDownloader. On completion, it updates the task's
 * status and then either starts installing an apk or asks the media scanner to index the file.
 */
package vr.show;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import vr.show.api.ApiConstant;
import vr.show.utils.ApkUtils;
import vr.show.utils.FileUtils;
import vr.show.utils.MyFileDownloader;
import vr.show.utils.PreferencesUtil;
import vr.show.utils.Utils;

public class MyApplication extends Application implements OnFileDownloadStatusListener {

    private PreferencesUtil preferences;

    /**
     * Both stay null until onCreate has run, so anything reading them earlier sees null.
     */
    public static DbManager dldHistoryDb, dldTaskDb;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because ApiParamsBuilder sends ApiConstant.VERSION with every request it
        // builds; the int version code is turned into text by the + "" concatenation.
        ApiConstant.VERSION = Utils.getVerCode(getApplicationContext(), getPackageName()) + "";

        preferences = PreferencesUtil.getInstance(this);
        // xUtils is initialized here, before the x.getDb calls below use it.
        x.Ext.init(this);

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // Two separate database files are opened, each at schema version 1.
        DbManager.DaoConfig daoHistoryConfig = new DbManager.DaoConfig()
                .setDbName("download_history.db")
                .setDbVersion(1);

        DbManager.DaoConfig daoTaskConfig = new DbManager.DaoConfig()
                .setDbName("download_task.db")
                .setDbVersion(1);

        // A DbException when opening either database is rethrown unchecked, so startup fails
        // instead of leaving a database field null.
        try {
            // xUtils 3.8.5 declares DbException here.
            dldHistoryDb = x.getDb(daoHistoryConfig);
            dldTaskDb = x.getDb(daoTaskConfig);
        } catch (DbException e) {
            throw new IllegalStateException(e);
        }

        initImageLoader(getApplicationContext());
        initFileDownload();
    }

    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), below normal threads.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        // Both memory limits are 5 MB (5 * 1024 * 1024 = 5,242,880 bytes); the disk cache below is
        // 50 MB.
        config.memoryCache(new LruMemoryCache(5 * 1024 * 1024));
        config.memoryCacheSize(5 * 1024 * 1024);
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO makes the most recently queued image load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }


    private void initFileDownload() {
        // 配置下载器
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(this);
        // Downloaded files are saved under FileUtils.getBasePath().
        builder.configFileDownloadDir(FileUtils.getBasePath());
        // Up to 5 download tasks are configured, each failed download is retried up to 5 times,
        // and connections time out after 10,000 ms.
        builder.configDownloadTaskSize(5);
        builder.configRetryDownloadTimes(5);
        builder.configDebugMode(false);
        builder.configConnectTimeout(10 * 1000); // 连接超时10秒
        FileDownloadConfiguration configuration = builder.build(); // 构建下载配置
        FileDownloader.init(configuration); // 初始化下载配置
        // Registering this instance sends every status change to the onFileDownloadStatus methods
        // below; only the downloading and completed ones have bodies.
        FileDownloader.registerDownloadStatusListener(this);
    }

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        // Ignores null info or a null or empty URL; otherwise it passes the URL with the
        // downloaded and total byte counts to MyFileDownloader.
        if (downloadFileInfo != null && downloadFileInfo.getUrl() != null && !"".equals(downloadFileInfo.getUrl())) {
            MyFileDownloader.update(downloadFileInfo.getUrl(), downloadFileInfo.getDownloadedSizeLong(), downloadFileInfo.getFileSizeLong());
        }
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        if (downloadFileInfo != null && downloadFileInfo.getUrl() != null && !"".equals(downloadFileInfo.getUrl())) {
            // Status 3 is written for this URL before the file path is checked, so it is set even
            // when the path turns out empty.
            MyFileDownloader.updateTaskVideoStatus(downloadFileInfo.getUrl(), 3);
            String savePath = downloadFileInfo.getFilePath();

            if (!TextUtils.isEmpty(savePath)) {
                // Takes the text after the last '/', e.g. /sdcard/dl/app.apk gives app.apk; with
                // no slash, lastIndexOf returns -1 and the whole path is used.
                int lastIndex = savePath.lastIndexOf('/');
                String fileName = savePath.substring(lastIndex + 1);
                // The test is on the suffix "apk" with no dot, so any name ending in those three
                // letters takes the install branch.
                if (fileName.endsWith("apk")) {
                    File file = new File(savePath);
                    // Installation is only attempted when the file is present on disk.
                    if (file.exists()) {
                        ApkUtils.installApk(MyApplication.this, file);
                    }
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savePath)));
                }
            }
        }
    }

    @Override
    public void onFileDownloadStatusFailed(String s, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason
            failReason) {

    }


}
