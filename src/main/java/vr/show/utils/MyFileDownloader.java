/*
 * Keeps VideoData download records in the task database in step with the FileDownloader library.
 * Each action first sets the record's status (1 while downloading, 2 when paused), writes it, and
 * then drives the download by URL. Both database handles are copied from MyApplication static
 * fields when the class first loads, so those fields must already be set. Every database error is
 * caught and logged, so a failed write leaves the row as it was and the caller is not told.
 */
package vr.show.utils;

import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

import vr.show.MyApplication;
import vr.show.data.VideoData;

public class MyFileDownloader {
    /**
     * initVideoData is only ever called with false in this class, so historyDb is read by
     * getDldHistoryList here and never written.
     */
    private static DbManager taskDb;
    private static DbManager historyDb;
    static {
        taskDb = MyApplication.dldTaskDb;
        historyDb = MyApplication.dldHistoryDb;
    }
    /**
     * The status is set on the object before it is saved, so the new row carries 1. The download
     * starts by URL even if the save failed.
     */
    public static void start(VideoData videoData) {
        videoData.setVideoStatus(1);
        initVideoData(videoData, false);
        FileDownloader.start(videoData.getUrl());
    }

    /**
     * Saves the record as a task row without starting any download.
     */
    public static void insert(VideoData videoData) {
        initVideoData(videoData, false);
    }

    /**
     * The row is found by rid, while the library pauses by URL, so both values must refer to the
     * same task.
     */
    public static void pause(VideoData videoData) {
        videoData.setVideoStatus(2);
        updateTaskVideoStatus(videoData.getRid(), 2);
        FileDownloader.pause(videoData.getUrl());
    }

    public static void continueDownload(VideoData videoData) {
        videoData.setVideoStatus(1);
        updateTaskVideoStatus(videoData.getRid(),1);
        FileDownloader.start(videoData.getUrl());
    }

    /**
     * Matches the first row with this url and writes only the two size columns. Note the argument
     * order: dldSize then totalSize, stored by setDownload and setSize respectively.
     */
    public static void update(String url,long dldSize, long totalSize) {
        try {
            VideoData videoData = taskDb.selector(VideoData.class).
                    where("url","=",url).findFirst();
            if(videoData!=null) {
                videoData.setSize(totalSize);
                videoData.setDownload(dldSize);
                taskDb.update(videoData,"download_size","total_size");
            }
        } catch (Exception e) {
            LogUtil.log("update MyFileDownloader_"+e.getLocalizedMessage());
        }  
    }

    /**
     * Overload keyed by url. Despite its name, apkStatus is written to the video_status column.
     */
    public static void updateTaskVideoStatus(String url,int apkStatus) {
        try {
            VideoData videoData = taskDb.selector(VideoData.class).
                    where("url","=",url).findFirst();
            if(videoData!=null) {
                videoData.setVideoStatus(apkStatus);
                taskDb.update(videoData,"video_status");
            }
        } catch (Exception e) {
            LogUtil.log("updateTaskVideoStatus MyFileDownloader_"+e.getLocalizedMessage());
        }  
    }   

    /**
     * Overload keyed by rid. A missing row is only logged, and nothing is written.
     */
    public static void updateTaskVideoStatus(int rid,int videoStatus) {
        VideoData dbVideoData = searchVideoDataFromDB(rid);
        if(dbVideoData==null){
            LogUtil.log("updateTaskVideoStatus MyFileDownloader_not find VideoData with rid ="+rid);
        }else{
            dbVideoData.setVideoStatus(videoStatus);
            try {
                taskDb.update(dbVideoData,"video_status");
            } catch (Exception e) {
                LogUtil.log("pause MyFileDownloader_"+e.getLocalizedMessage()); 
            } 
        }
    }
    
    /**
     * Tells the library to delete the URL's download, then removes the task rows with this
     * record's rid. The row is removed even if the library call does not finish.
     */
    public static void delete(VideoData videoData) {
        FileDownloader.delete(videoData.getUrl(), true, null);
        deleteTask(videoData);
    }

    /**
     * The row is deleted right away and does not wait for the listener's callback.
     */
    public static void delete(VideoData videoData, OnDeleteDownloadFileListener onDeleteDownloadFileListener) {
        FileDownloader.delete(videoData.getUrl(), true, onDeleteDownloadFileListener);
        deleteTask(videoData);
    }

    /**
     * Does nothing when no task row has this url. Otherwise it deletes by the stored row's own url
     * and rid.
     */
    public static void deleteTask(String url) {
        VideoData info = searchVideoDataFromDB(url);
        if(info!=null){
            FileDownloader.delete(info.getUrl(), true, null);
            deleteTask(info);
        }
    }

    /**
     * Removes every task row sharing this rid. Failures are logged only.
     */
    public static void deleteTask(VideoData customInfo) {
        try {
            taskDb.delete(VideoData.class, WhereBuilder.b("rid", "=", customInfo.getRid()));
        } catch (Exception e) {
            LogUtil.log("deleteTask MyFileDownloader_"+e.getLocalizedMessage()); 
        }
    }

    /**
     * Never returns null: a null result or an exception both give a new empty list.
     */
    public static List<VideoData> getDldTaskList() {
        List<VideoData> listVideoData=null;
        try {
            listVideoData = taskDb.findAll(VideoData.class);
            if(listVideoData !=null){
                return listVideoData;
            }
        } catch (Exception e) {
            LogUtil.log("getDldTaskList MyFileDownloader_" + e.getLocalizedMessage());
        }
        return new ArrayList<VideoData>();
    }

    public static List<VideoData> getDldHistoryList() {
        List<VideoData> listVideoData=null;
        try {
            listVideoData = historyDb.findAll(VideoData.class);
            if(listVideoData !=null){
                return  listVideoData;
            }
        } catch (Exception e) {
            LogUtil.log("getDldHistoryList MyFileDownloader_"+e.getLocalizedMessage()); 
        }
        return new ArrayList<VideoData>();
    }

    /**
     * saveBindingId saves the object as a new row and binds the generated id back onto it. The
     * history save is attempted even if the task save failed, because each has its own try block.
     */
    private static void initVideoData(VideoData videoData,boolean uptHistory) {

        try {
            taskDb.saveBindingId(videoData);
        } catch (Exception e) {
            LogUtil.log("taskDb saveOrUpdate MyFileDownloader_"+e.getLocalizedMessage()); 
        }
        if(uptHistory) {
            try {
                historyDb.saveBindingId(videoData);
            } catch (Exception e) {
                LogUtil.log("historyDb saveOrUpdate MyFileDownloader_"+e.getLocalizedMessage()); 
            }
        }

    }

    /**
     * Returns the first row with this rid, or null when there is none or the query throws. Callers
     * must check for null.
     */
    private static VideoData searchVideoDataFromDB(int rid)  {
       VideoData videoData = null;
        try {
            videoData = taskDb.selector(VideoData.class).where("rid","=",rid).findFirst();
        } catch (Exception e) {
            LogUtil.log("searchCustomInfoFromDB MyFileDownloader_" + e.getLocalizedMessage());
        }
        return videoData;
    }

    public static VideoData searchVideoDataFromDB(String url)  {
        VideoData videoData = null;
        try {
            videoData = taskDb.selector(VideoData.class).where("url","=",url).findFirst();
        } catch (Exception e) {
            LogUtil.log("searchVideoDataFromDB MyFileDownloader_" + url + e.getLocalizedMessage());
        }
        return videoData;
    }
}
