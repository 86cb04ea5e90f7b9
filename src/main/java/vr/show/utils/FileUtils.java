/*
 * Builds the app's storage paths under the external storage root and checks whether that storage
 * is mounted. Each directory path ends with a separator, so a file name can be appended directly.
 */
package vr.show.utils;

import android.os.Environment;

/**
 * @brief 文件工具类
 */
public class FileUtils {
    /**
     * Computed once, when the class loads. If the root is "/sdcard", getVideoDirPath() gives
     * "/sdcard/VRShow/video/".
     */
    private final static String SDCARD_PATH =
            Environment.getExternalStorageDirectory() + "/";

    /**
     * @brief sdcard是否可用
     */
    public static boolean isSDAvailable() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * @brief 获取项目文件路径(SDCARD: /VRShow/)
     */
    public static String getBasePath() {
        return SDCARD_PATH + "VRShow/";
    }

    /**
     * The same folder as getBasePath(), without the trailing "/".
     */
    public static String getBasePathWithoutSeparator() {
        return SDCARD_PATH + "VRShow";
    }

    public static final String getApkDirPath() {
        return getBasePath() + "apk/";
    }

    public static String getIconDirPath() {
        return getBasePath() + "Cache/Icon/";
    }

    public static final String getVideoDirPath() {
        return getBasePath() + "video/";
    }
}
