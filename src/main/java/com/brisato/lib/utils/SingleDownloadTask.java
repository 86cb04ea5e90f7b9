/*
 * Downloads one byte range of a file over HTTP into its place in a local file. A task comes from
 * explicit range values, from a Bundle written by getBundle, or from a copy. checkSize works out
 * how many bytes the range should yield. run sends a Range request, writes the body at
 * startPosition and marks the piece complete only on an exact byte count. stopTask and reqStopTask
 * end it by clearing isRun.
 */
package com.brisato.lib.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.brisato.lib.controller.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SingleDownloadTask extends DownloadFileTask {

    /**
     * Java runs the field initializers below before this body, so values set here and by checkSize
     * are kept. A malformed URL is only printed, leaving downUrl null.
     */
    public SingleDownloadTask(int downId, long fileSize, String downUrl, File file, long start, long end) {
        super(downId, downUrl, file.getParent(), file.getName(), fileSize);
        try {
            this.downUrl = new URL(downUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        this.file = file;
        startPosition = start;
        endPosition = end;
        id = downId;
        this.fileSize = fileSize;
        checkSize();
    }

    protected URL downUrl;
    protected File file;
    protected long startPosition;
    protected long endPosition;
    protected int id;
    protected long fileSize;
    protected boolean compelte = false;
    protected static final int BUFF_SIZE = 1024*10;
    protected long downloadSize = 0;

    /**
     * A missing URL or path leaves downUrl or file null, and getBundle needs both. checkSize
     * replaces the restored compelte flag with its own range test.
     */
    public SingleDownloadTask(Bundle bun) {
        super(bun);
        id = bun.getInt("id");
        String urstr = bun.getString("down_url");
        if(!TextUtils.isEmpty(urstr)) {
            try {
                downUrl = new URL(urstr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        String file_str = bun.getString("file_path");
        if(!TextUtils.isEmpty(file_str)) {
            file = new File(file_str);
        }
        startPosition = bun.getLong("start_position");
        endPosition = bun.getLong("end_position");
        compelte = bun.getBoolean("compelte");
        downloadSize =  bun.getLong("download_size");
        isRun = bun.getBoolean("is_run");
        checkSize();
    }
    
    public SingleDownloadTask(SingleDownloadTask copy) {
        super(copy);
        id = copy.id;
        downUrl = copy.downUrl;
        file = copy.file;
        downloadSize = copy.downloadSize;    
        startPosition = copy.startPosition;
        endPosition = copy.endPosition;
        isRun = copy.isRun;
        targetSize = copy.targetSize;
        compelte = copy.compelte;
    }
    
    /**
     * The end bound is inclusive unless it equals totalSize, where it counts as one past the last
     * byte. Range 0-1023 gives 1024 bytes, while start 4000 with end and totalSize 5000 gives
     * 1000. When start equals end, the piece is marked complete and run sends no request.
     */
    void checkSize() {
        compelte = false;
        if(startPosition == endPosition) {
            compelte = true;
        }
        if(endPosition == totalSize) {
            targetSize = totalSize - startPosition;
        }else {
            targetSize = endPosition - startPosition + 1;
        }
    }

    @Override
    public Bundle getBundle() {
        // Extends the parent's bundle, or a new one if the parent returns none; keys must match
        // those the Bundle constructor reads.
        Bundle bun = super.getBundle();
        if(bun == null) {
            bun = new Bundle();
        }
        bun.putInt("id", id);
        bun.putString("down_url", downUrl.toString());
        bun.putString("file_path", file.getAbsolutePath());
        bun.putLong("start_position", startPosition);
        bun.putLong("end_position", endPosition);
        bun.putLong("download_size", downloadSize);
        bun.putBoolean("compelte", compelte);
        bun.putBoolean("is_run", isRun);
        return bun;
    }
    

    /**
     * These are fields so stopTask can close them from outside while run is reading.
     */
    InputStream is = null;
    RandomAccessFile raf = null;
    HttpURLConnection conn = null;

    long targetSize = 0;
    boolean isFailed = false;
    
    int retryCount = 3;

    @Override
    public void run() {
        try {
            if (isReqStop) {
                GlobalLog.w("HAS REQ STOP");
                return;
            }
            // downloadSize restarts at zero and the whole range is requested again, so saved
            // progress is not resumed.
            isRun = true;
            isFailed = false;
            downloadSize = 0;
            if(!compelte) {
                conn = (HttpURLConnection) downUrl.openConnection();
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Range", "bytes=" + startPosition + "-"+ endPosition);// 设置获取实体数据的范围
                is = conn.getInputStream();
                // In "rwd" mode each write reaches the file on the device before returning; the
                // seek places this piece at its own offset.
                raf = new RandomAccessFile(file, "rwd");
                raf.seek(startPosition);
                byte[] buffer = new byte[BUFF_SIZE];
                int length = -1;
                while ((length = is.read(buffer)) >= 0) {
                    // The flag is checked only after a read returns. A stop leaves downloadSize
                    // short of targetSize, so compelte stays false.
                    if(!isRun) {
                        break;
                    }
                    raf.write(buffer, 0, length);
                    downloadSize+=length;
                }
                GlobalLog.i("S" + id + " DOWNLOAD SIZE: " + downloadSize + " target: " + targetSize);
                // Any other count leaves compelte false without setting isFailed.
                if(downloadSize == targetSize) {
                    compelte = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isFailed = true;
        } finally {
            // Closing errors are ignored, and fields are nulled so stopTask skips them.
            try {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
                if (is != null) {
                    is.close();
                    is = null;
                }
                if (raf != null) {
                    raf.close();
                    raf = null;
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Only clears isRun and stops the parent, so run ends once its current read returns.
     */
    public void reqStopTask() {
        isRun = false;
        super.stopTask();
    }

    /**
     * Besides clearing isRun, closes the connection, stream and file at once instead of waiting
     * for run to see the flag.
     */
    @Override
    public void stopTask() {
        GlobalLog.e("Single Download TASK REQ STOP: "+id);
        isRun = false;
        try {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                is = null;
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                raf = null;
            }
        } catch (Exception e) {
        }
        super.stopTask();
    }

}
