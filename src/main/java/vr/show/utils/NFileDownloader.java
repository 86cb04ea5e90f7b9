/*
 * Does the task and history bookkeeping for CustomInfo records and drives the FileDownloader
 * library by URL. start saves a record to both the task and history databases before downloading.
 * Type 4 records go through URL detection first, so a new file can be created in the video folder.
 * Status 1 means downloading, and 2 means paused or detection failed. Lists are split by type into
 * three groups (type 1, type 4, and every other type), either in memory or, for history deletes,
 * through the custom_type column. Database errors are caught and logged; list getters return an
 * empty list, and lookups return null.
 */
package vr.show.utils;

import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

import vr.show.MyApplication;
import vr.show.data.CustomInfo;

public class NFileDownloader {
    /**
     * Copied from MyApplication when the class first loads, so those fields must be set before any
     * method here runs.
     */
    private static DbManager taskDb;
    private static DbManager historyDb;
    static {
        taskDb = MyApplication.dldTaskDb;
        historyDb = MyApplication.dldHistoryDb;
    }
    /**
     * The status is set to 1 and the record saved to both databases before any download begins.
     * Types other than 4 start directly by URL, without detection.
     */
    public static void start(final CustomInfo customInfo) {
        customInfo.setApkStatus(1);
        initCustomInfo(customInfo, true);
        if(customInfo.getType() == 4) {
            // Detection reports back through these callbacks; start can return before any of them
            // runs.
            FileDownloader.detect(customInfo.getUrl(), new OnDetectBigUrlFileListener() {
                @Override
                public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                    // The file is created in the app's video folder under the detected file name.
                    // The saveDir that detection passed is not used.
                    FileDownloader.createAndStart(
                            url,
                            FileUtils.getVideoDirPath(),
                            fileName);
                }

                @Override
                public void onDetectUrlFileExist(String url) {
                    // The library already knows this URL, so the existing download is resumed.
                    FileDownloader.start(url);
                }

                // On failure no download starts, and the saved rows are set to status 2.
                @Override
                public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                    LogUtil.log("detect GFileDownloader_" + url + " " + failReason);
                    // customInfo is the caller's own object, captured by this callback, so the
                    // caller sees status 2 as well. The history row is updated separately below
                    // because updateTaskApkStatus only touches taskDb.
                    customInfo.setApkStatus(2);
                    updateTaskApkStatus(url, 2);
                    try {
                        CustomInfo historyInfo = historyDb.selector(CustomInfo.class).
                                where("url","=",url).findFirst();
                        if(historyInfo!=null) {
                            historyInfo.setApkStatus(2);
                            historyDb.update(historyInfo,"apk_status");
                        }
                    } catch (Exception e) {
                        LogUtil.log("detect historyDb GFileDownloader_"+e.getLocalizedMessage());
                    }
                }
            });
        }else{
            FileDownloader.start(customInfo.getUrl());
        }
    }

    /**
     * Status 2 is written to the task row found by rid; the history row keeps its earlier status.
     */
    public static void pause(CustomInfo customInfo) {
        customInfo.setApkStatus(2);
        updateTaskApkStatus(customInfo.getRid(), 2);
        FileDownloader.pause(customInfo.getUrl());
    }
    /**
     * Resumes by URL after writing status 1 to the task row found by rid. Unlike start, it does
     * not save anything again and does not detect.
     */
    public static void continue1(CustomInfo customInfo) {
        customInfo.setApkStatus(1);
        updateTaskApkStatus(customInfo.getRid(),1);
        FileDownloader.start(customInfo.getUrl());
    }

    /**
     * Matches the first task row with this url and writes only download_size and total_size.
     * dldSize goes to setDownload and totalSize to setSize.
     */
    public static void update(String url,long dldSize, long totalSize) {
        try {
            CustomInfo customInfo = taskDb.selector(CustomInfo.class).
                    where("url","=",url).findFirst();
            if(customInfo!=null) {
                customInfo.setSize(totalSize);
                customInfo.setDownload(dldSize);
                taskDb.update(customInfo,"download_size","total_size");
            }
        } catch (Exception e) {
            LogUtil.log("update GFileDownloader_"+e.getLocalizedMessage());
        }  
    }

    /**
     * Overload keyed by url that writes the apk_status column. A missing row is skipped silently.
     */
    public static void updateTaskApkStatus(String url,int apkStatus) {
        try {
            CustomInfo customInfo = taskDb.selector(CustomInfo.class).
                    where("url","=",url).findFirst();
            if(customInfo!=null) {
                customInfo.setApkStatus(apkStatus);
                taskDb.update(customInfo,"apk_status");
            }
        } catch (Exception e) {
            LogUtil.log("updateTaskApkStatus GFileDownloader_"+e.getLocalizedMessage());
        }  
    }   

    /**
     * Overload keyed by rid. A missing row is logged, and nothing is written.
     */
    public static void updateTaskApkStatus(int rid,int apkStatus) {
        CustomInfo dbCustomInfo = searchCustomInfoFromDB(rid);
        if(dbCustomInfo==null){
            LogUtil.log("updateTaskApkStatus GFileDownloader_not find CustomInfo with rid ="+rid);
        }else{
            dbCustomInfo.setApkStatus(apkStatus);
            try {
                taskDb.update(dbCustomInfo,"apk_status");
            } catch (Exception e) {
                LogUtil.log("pause GFileDownloader_"+e.getLocalizedMessage()); 
            } 
        }
    }
    
    /**
     * Deletes the library's download for this URL and then the task rows with this rid. The
     * history rows remain, so the item still shows in the history lists.
     */
    public static void delete(CustomInfo customInfo) {
        FileDownloader.delete(customInfo.getUrl(), true, null);
        deleteTask(customInfo);
    }

    /**
     * Looks up the task row by the package_name column. Nothing happens when no row matches.
     */
    public static void delete(String packageName) {
        CustomInfo info = searchCustomInfoFromDBPkg(packageName);
        if(info!=null){
            FileDownloader.delete(info.getUrl(), true, null);
            deleteTask(info);
        }
    }

    /**
     * Affects taskDb only. Every row sharing this rid is removed.
     */
    public static void deleteTask(CustomInfo customInfo) {
        try {
            taskDb.delete(CustomInfo.class, WhereBuilder.b("rid", "=", customInfo.getRid()));
        } catch (Exception e) {
            LogUtil.log("deleteTask GFileDownloader_"+e.getLocalizedMessage()); 
        }
    }

    /**
     * Removes history rows with this rid; the task rows and downloaded files are left alone.
     */
    public static void deleteHistory(CustomInfo customInfo) {
        try {
            historyDb.delete(CustomInfo.class, WhereBuilder.b("rid", "=", customInfo.getRid()));
        } catch (Exception e) {
            LogUtil.log("deleteHistory GFileDownloader_"+e.getLocalizedMessage()); 
        }
    }
    /**
     * No where clause is given, so every CustomInfo row in the history database is removed.
     */
    public static void deleteAllHistory() {
        try {       
            historyDb.delete(CustomInfo.class);
        } catch (Exception e) {
            LogUtil.log("deleteAllHistory GFileDownloader_"+e.getLocalizedMessage()); 
        }
    }

    /**
     * Filters in the database on the custom_type column, while the list getters below filter in
     * memory on getType().
     */
    public static void deleteAllGameHistory() {
        try {
            historyDb.delete(CustomInfo.class, WhereBuilder.b("custom_type", "=", 1));
        } catch (Exception e) {
            LogUtil.log("deleteAllHistory GFileDownloader_"+e.getLocalizedMessage());
        }
    }

    /**
     * Same as the method above, but for custom_type 4.
     */
    public static void deleteAllVedioHistory() {
        try {
            historyDb.delete(CustomInfo.class, WhereBuilder.b("custom_type", "=", 4));
        } catch (Exception e) {
            LogUtil.log("deleteAllHistory GFileDownloader_"+e.getLocalizedMessage());
        }
    }
    /**
     * Never returns null; a null result or an exception gives a new empty list.
     */
    public static List<CustomInfo> getDldTaskList() {
        List<CustomInfo> listCustomInfo=null;
        try {
            listCustomInfo = taskDb.findAll(CustomInfo.class);
            if(listCustomInfo !=null){
                return listCustomInfo;
            }
        } catch (Exception e) {
            LogUtil.log("getDldTaskList GFileDownloader_" + e.getLocalizedMessage());
        }
        return new ArrayList<CustomInfo>();
    }

    /**
     * Loads all task rows and keeps only type 1. For example, rows of types 1, 4 and 2 give just
     * the type 1 row.
     */
    public static List<CustomInfo> getDldGameTaskList() {
        List<CustomInfo> listCustomInfo=null;
        try {
            List<CustomInfo> list = taskDb.findAll(CustomInfo.class);
            if(list !=null){
                listCustomInfo = new ArrayList<CustomInfo>();
                for (CustomInfo tmp :
                        list) {
                    if (tmp.getType() == 1)
                        listCustomInfo.add(tmp);
                }
                return listCustomInfo;
            }
        } catch (Exception e) {
            LogUtil.log("getDldGameTaskList GFileDownloader_" + e.getLocalizedMessage());
        }
        return new ArrayList<CustomInfo>();
    }

    /**
     * Keeps only type 4. With rows of types 1, 4 and 2, only the type 4 row is returned.
     */
    public static List<CustomInfo> getDldVedioTaskList() {
        List<CustomInfo> listCustomInfo=null;
        try {
            List<CustomInfo> list = taskDb.findAll(CustomInfo.class);
            if(list !=null){
                listCustomInfo = new ArrayList<CustomInfo>();
                for (CustomInfo tmp :
                        list) {
                    if (tmp.getType() == 4)
                        listCustomInfo.add(tmp);
                }
                return listCustomInfo;
            }
        } catch (Exception e) {
            LogUtil.log("getDldVedioTaskList GFileDownloader_" + e.getLocalizedMessage());
        }
        return new ArrayList<CustomInfo>();
    }

    /**
     * Keeps every type except 1 and 4, so types such as 0, 2 or 3 all land here. Rows of types 1,
     * 4 and 2 give just the type 2 row.
     */
    public static List<CustomInfo> getDldPictureTaskList() {
        List<CustomInfo> listCustomInfo=null;
        try {
            List<CustomInfo> list = taskDb.findAll(CustomInfo.class);
            if(list !=null){
                listCustomInfo = new ArrayList<CustomInfo>();
                for (CustomInfo tmp :
                        list) {
                    if (tmp.getType() != 1 && tmp.getType() != 4)
                        listCustomInfo.add(tmp);
                }
                return listCustomInfo;
            }
        } catch (Exception e) {
            LogUtil.log("getDldPictureTaskList GFileDownloader_" + e.getLocalizedMessage());
        }
        return new ArrayList<CustomInfo>();
    }

    /**
     * The same split as getDldPictureTaskList, applied to the history database.
     */
    public static List<CustomInfo> getDldPictureHistoryTaskList() {
        List<CustomInfo> listCustomInfo=null;
        try {
            List<CustomInfo> list = historyDb.findAll(CustomInfo.class);
            if(list !=null){
                listCustomInfo = new ArrayList<CustomInfo>();
                for (CustomInfo tmp :
                        list) {
                    if (tmp.getType() != 1 && tmp.getType() != 4)
                        listCustomInfo.add(tmp);
                }
                return listCustomInfo;
            }
        } catch (Exception e) {
            LogUtil.log("getDldPictureHistoryTaskList GFileDownloader_" + e.getLocalizedMessage());
        }
        return new ArrayList<CustomInfo>();
    }

    /**
     * Type 1 rows from the history database, filtered in memory.
     */
    public static List<CustomInfo> getDldGameHistoryTaskList() {
        List<CustomInfo> listCustomInfo=null;
        try {
            List<CustomInfo> list = historyDb.findAll(CustomInfo.class);
            if(list !=null){
                listCustomInfo = new ArrayList<CustomInfo>();
                for (CustomInfo tmp :
                        list) {
                    if (tmp.getType() == 1)
                        listCustomInfo.add(tmp);
                }
                return listCustomInfo;
            }
        } catch (Exception e) {
            LogUtil.log("getDldTaskList GFileDownloader_" + e.getLocalizedMessage());
        }
        return new ArrayList<CustomInfo>();
    }

    /**
     * Type 4 rows from the history database, filtered in memory.
     */
    public static List<CustomInfo> getDldVedioHistoryTaskList() {
        List<CustomInfo> listCustomInfo=null;
        try {
            List<CustomInfo> list = historyDb.findAll(CustomInfo.class);
            if(list !=null){
                listCustomInfo = new ArrayList<CustomInfo>();
                for (CustomInfo tmp :
                        list) {
                    if (tmp.getType() == 4)
                        listCustomInfo.add(tmp);
                }
                return listCustomInfo;
            }
        } catch (Exception e) {
            LogUtil.log("getDldTaskList GFileDownloader_" + e.getLocalizedMessage());
        }
        return new ArrayList<CustomInfo>();
    }

    /**
     * Returns every history row, with no type filtering.
     */
    public static List<CustomInfo> getDldHistoryList() {
        List<CustomInfo> listCustomInfo=null;
        try {
            listCustomInfo = historyDb.findAll(CustomInfo.class);
            if(listCustomInfo !=null){
                return listCustomInfo;
            }
        } catch (Exception e) {
            LogUtil.log("getDldHistoryList GFileDownloader_"+e.getLocalizedMessage()); 
        }
        return new ArrayList<CustomInfo>();
    }

    /**
     * start always passes true, so each start also writes a history row. The two saves are
     * independent, and a failure in one does not skip the other.
     */
    private static void initCustomInfo(CustomInfo customInfo,boolean uptHistory) {
        try {
            taskDb.saveBindingId(customInfo);
        } catch (Exception e) {
            LogUtil.log("taskDb saveOrUpdate GFileDownloader_"+e.getLocalizedMessage()); 
        }
        if(uptHistory) {
            try {
                historyDb.saveBindingId(customInfo);
            } catch (Exception e) {
                LogUtil.log("historyDb saveOrUpdate GFileDownloader_"+e.getLocalizedMessage()); 
            }
        }
    }

    /**
     * Returns the first task row with this rid, or null when there is none or the query throws.
     */
    private static CustomInfo searchCustomInfoFromDB(int rid)  {
        CustomInfo customInfo = null;
        try {
            customInfo = taskDb.selector(CustomInfo.class).where("rid","=",rid).findFirst();
        } catch (Exception e) {
            LogUtil.log("searchCustomInfoFromDB GFileDownloader_" + e.getLocalizedMessage());
        }
        return customInfo;
    }

    /**
     * Returns the first task row with this url. null means not found or the query failed, and the
     * two cannot be told apart.
     */
    public static CustomInfo searchCustomInfoFromDB(String url)  {
        CustomInfo customInfo = null;
        try {
            customInfo = taskDb.selector(CustomInfo.class).where("url","=",url).findFirst();
        } catch (Exception e) {
            LogUtil.log("searchCustomInfoFromDB GFileDownloader_" + url + e.getLocalizedMessage());
        }
        return customInfo;
    }

    /**
     * Lookup by the package_name column, used by delete(String). It returns null on no match or on
     * error.
     */
    public static CustomInfo searchCustomInfoFromDBPkg(String packageName)  {
        CustomInfo customInfo = null;
        try {
            customInfo = taskDb.selector(CustomInfo.class).where("package_name","=",packageName).findFirst();
        } catch (Exception e) {
            LogUtil.log("searchCustomInfoFromDBPkg GFileDownloader_" + packageName + e.getLocalizedMessage());
        }
        return customInfo;
    }
}
