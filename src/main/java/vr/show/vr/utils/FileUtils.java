package vr.show.vr.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * File checks for the local media scan.
 */
public class FileUtils {

    /**
     * A file is a video when its extension maps to a video/* MIME type.
     */
    public static boolean isVideo(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (!file.isFile() || dot < 0) {
            return false;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return mime != null && mime.startsWith("video/");
    }
}
