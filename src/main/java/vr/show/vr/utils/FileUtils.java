package vr.show.vr.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * File checks for the local media scan.
 */
public class FileUtils {
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "m4v", "mkv", "avi",
            "mov", "wmv", "flv", "f4v", "rm", "rmvb", "3gp", "ts", "mpg", "mpeg", "webm", "vob");

    /**
     * A file is a video when its extension is a known video one or maps to a video/* MIME type.
     */
    public static boolean isVideo(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (!file.isFile() || dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return VIDEO_EXTENSIONS.contains(ext) || mime != null && mime.startsWith("video/");
    }
}
