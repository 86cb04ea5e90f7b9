/*
 * Builds storage paths for the library, creates folders and files with owner-only permissions, and
 * reads or writes file contents. Path fields are computed once when the class loads, from external
 * storage. initPath can recompute them, falling back to the app data directory when external
 * storage is not mounted. Folder helpers resolve paths under the parent of the app cache
 * directory, create the folder on demand and return an absolute path ending in a slash, ready for
 * a file name. createSDFileIncludeDir feeds write2SDFromInput, which fills the file it returns
 * from a stream.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    // SD卡的路径
    private static String SDPATH = Environment.getExternalStorageDirectory() + "/";
    // 程序运行路径
    public static String  BASE_PATH                     = SDPATH + "Brisato/";
    // 更新程序的路径
    public static String  UPDATE_DIRPATH                = BASE_PATH + "Update/";

    /**
     * Unlike the other path fields, this one has no storage root in front, and initPath resets it
     * to the same value.
     */
    public static String  UPDATE_DIRPATH2               = "/Brisato/Update/";

    // keymap路径
    public static String  BRISATO_TOUCHMAPXML            = BASE_PATH + "KeyMap/";

    // controller keymap histroy file name
    public static String  BRISATO_CONTROLLER_KEYMAP_FILE = "controllerkeymap.xml";
    // controller keymap temp file name
    public static String  BRISATO_CONTROLLER_KEYMAP_TEMPFILE = "controllerkeymap_temp.xml";

    // arrow图片(base64编码的PNG)
    public static final String  arrow                   = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAGgUlEQVRo3tWaXYxVVxXHf3uffc+9MwMMMDBAp61gtQVLoQzQJj4YtYkh4oOaqA8+mBhfqlXTRGsrNGma4EctqSZ+NI1JjYmJsQ+1+mBSBlsqodVaaKHABEpqJ01RpOB8nnP2x1o+zDDAMOHjzgAzK9kP99ycZP/3+v//a+2VY8wP207UB+zHdEh7TaeBhgHhukTxQP8Vv2PnuXxxqstvY6t0Y5h1YTevvoX1Ny/dmMQ/JrDSAOjYmg0AbuyYy3c33c1tNy29xw+WP0+V3jabQNjTQwVrli3mwc13c+Oihff4/uLxGKTL2FmSgajKaalY+8ElPPz5j/Khmzo/EwbKX0vQ5cwCEFYUihh5vyhYt6KTBzbfxbLFCzZVA8VjGuia8QASQtKET5ETwyOsXN7B/Zs3sqxj/heqgeIJonaN6+GMJvQKNWIuczUDQAFPwmuiiJFTRUn3rZ3cu2kdHe1zP1f2Vz+WpB3GzNQMqBBFiCokhMJH+ouKjatu4JufXu+6Oud/2Q9Wv0hRO2aiJpwAXoWgQtJRToQgeE1sWLUU4ww//dOrXzrdPzzcaG/cj2NgJtmrjZLwIuetoMKwT5wcKVh1Swdf+9QaOtrnfLUcqH5E0HZs85ydfhdCCZouWJFEESIDZcm6VUv44sdX0tKof6Uc9D/QSCs6M0A4QagIVCRkIjcM+AABYePapQRNrc/sOvL1/oFC6m3590ydketNJxdVqVTwKohOvhvvR//fsGYZxhp+33P43sGiouHy75BRXU8QNiF4SRddQRNDlWegqlh9+yI++8kPZ3Pa6veV/f5hE3DjmrgOlHJJdXyjIhc/Sl8lggh3fGQxw0Xgzy8eu68Y8tqYlz+CIaFwra3WpTH6hItQ6NwIPpFj6V7XiZfU3vNK39ZyMMRGi9sGRGrmmmbCJaCScFENTIyqitTrGXeu60RU+euevq1llfJGPdtyrWnkkgiVRILIJSl0XibKhKtZbl/bQUDc315598FqJJ1qWLdd82t3l3BiBM/lU2iiJlzNsmrNQi1jtC+//N6WcihSn+O2k42BMFdXFy6oUKZIlIQ0cZkvfSKvW7O6eyE+xgX/fO2/j/qhNJI37K8UIANTN1ctIy6J4hEiemEhu2w6CXndsrK7g5i0df/rJ7cHr22uZh6/QBNmEnpNwYJdMkIpgSiKSvPHVJVQyy23rp9PylLL4X3/ezRWOlCrmafG7xCG0ZHNuSDOPNOmbVTxY52o6tTyHMqEyy0r7mjX6Gnp3XdqWyg1OLFPo2AwkBQd04fBoJmipwQGdQoupJEkgk7DQKuqEi7PzAc2zKFMcdG/Dgw8lgoddnX7h/HTnijqBMRmeyFGC1lC0WlSmvdCLbcs3zAPEV3Ud2jwyRikzTn79KSOZJt3KieqeJm+DJynibqla0MbyciC44eL7ZLEW2t+N6mQp9ROa0KmQQMXaKJIZLll6ZpWTYkF/+4d+YlGHbaZ+eO0NnNxrJHTqzDUjZWQ1a1Zsr5BTGnZ+0eqn6lnyDp6pqPAuTg2lRCuYvWvhCw3LOpukISbTx/1v8HzDZvz3FRBOFGhTGN9kFx6vNN00anAtRgW3pUjRroGj8VfSlBMxnNTBKAkTchlDKrMuX3NFaZLDaQKbA7z7nSqNW4Yfis+gTCEZadpbbqdVgKXBmBqhlQo5XFBKpjK8Nc4Y2gFt9iuSIln9KR8Iu4ObzRvo6pczIBsBlIJw8eUan+C/0hJzjD2Csmk54LA2rlmHsYM6pE0N/Wm5jKgRs/WgElAmBxCCf6oUr0aiS/53byTniI3xzHkGLLx7QmKvSxZKoIhMw3ghA7KIZM3Vx2coITJ3lPAjYrPvwPxTUV2+hf1SHxEk9k1OlWdYoz5tnHG4KYkYr1w2uxAA0ifIe6FuKP6hxxJW7Bmj5muG9fZibFOwYWAiQBqYCJInyUdNKQd5T45GB7Cmj3NntRVu5ExsYlzQAB5O0P2Qnyp3Ctvxm8jZjf5DJxOn/crG21rtS9DDyrpBb9XDsStwIzc/FkAZwSbDPqeRfZD6gkH0sH4EMrz1JixMerktbGLxnGLHjSknf6wvBG+T5rZmx/NQAaIQl9G2meIu3yvvB6+RaBnpm9+FIAC72bIIUN6oeqVvWELiR4czIZPDxxDFnlbic+Ht9KBsIXEs9TOmSLMfACG9PdwNL3mtxF5ltqYp86SDz9cOhB2pD3+SQr9Cy1mlnzicTb+D0vs+vZkOOxXAAAAAElFTkSuQmCC";

    /**
     * 转换成bitmap
     * 
     * @param bytes
     *            内存数据
     * @return
     */
    public static Bitmap Bytes2Bimap(byte[] bytes) {
        // An empty array returns null without decoding, and the array must not be null because its
        // length is read first. BitmapFactory also returns null when the bytes are not a decodable
        // image.
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }

    /**
     * 获取game map存放路径
     * 
     * @param context
     * @return 如果没有，自动建立目录
     */
    public static String getGameMapPath(Context context) {
        // A null context returns null before any file work is done.
        if (context == null)
            return null;
        String filepath = null;
        // The parent of the cache directory is the app's own data directory, so the folder sits
        // beside cache rather than inside it.
        String CachePath = context.getCacheDir().getParent() + "/";
        File cacheFile = new File(CachePath); // data文件夹
        // Permissions are applied to the data directory and its parent before the subfolder is
        // created; chmod777 grants read, write and execute to the owner only.
        chmod777(new File(cacheFile.getParent()));
        chmod777(cacheFile);
        filepath = CachePath + "custom_gamemap/";
        File mFile = new File(filepath);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        chmod777(new File(mFile.getParent()));
        chmod777(mFile);
        // Rebuilding the path from getAbsolutePath gives exactly one trailing slash, e.g. <data
        // dir>/custom_gamemap/.
        filepath = mFile.getAbsolutePath() + "/";
        return filepath;
    }

    /**
     * 获取内部存储路径
     * 
     * @param context
     * @return 如果没有，自动建立目录
     */
    public static String getInternalPath(Context context, String floderName) {
        // Follows the same steps as getGameMapPath for any folder name, but also returns null when
        // getCacheDir returns null. Example: floderName "keymap" gives <data dir>/keymap/.
        if (context == null)
            return null;
        String filepath = null;
        File file = context.getCacheDir();
        if (file != null) {
            String CachePath = file.getParent() + "/";
            File cacheFile = new File(CachePath); // data文件夹
            chmod777(new File(cacheFile.getParent()));
            chmod777(cacheFile);
            filepath = CachePath + floderName + "/";
            File mFile = new File(filepath);
            if (!mFile.exists()) {
                mFile.mkdirs();
            }
            chmod777(new File(mFile.getParent()));
            chmod777(mFile);
            filepath = mFile.getAbsolutePath() + "/";
            return filepath;
        } else {
            return null;
        }
    }

    /**
     * 获取Nibiru.apk存放路径
     * 
     * @param context
     * @return 如果没有，自动建立目录
     */
    public static String getAPKPath(Context context) {
        // Resolves the "apk" folder under the app data directory and creates it if it is missing.
        return getInternalPath(context, "apk");
    }

    /**
     * 获取keymap配置路径
     * 
     * @param context
     * @return 如果没有，自动建立目录
     */
    public static String getKeymapPath(Context context) {
        return getInternalPath(context, "keymap");
    }

    public static boolean isBrisatoAPKExist(Context context) {
        // Only checks for a file named Brisato.apk in the apk folder, and creates that folder as a
        // side effect of getAPKPath.
        String apkPath = getAPKPath(context) + "Brisato.apk";
        File file = new File(apkPath);
        return file.exists();
    }

    /**
     * SD卡是否可用
     * 
     * @return
     */
    public static boolean isSDAvailable() {
        String status = Environment.getExternalStorageState();
        // Only the fully mounted state counts, so a read-only mount returns false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 初始化文件路径
     * 
     * @param context
     */
    public static final void initPath(Context context) {
        // Call this before reading the path fields, which otherwise keep the values computed at
        // class load. When external storage is not mounted, the root becomes the app data
        // directory, giving e.g. <data dir>/Brisato/Update/.
        String sdStatus = Environment.getExternalStorageState();
        if (!TextUtils.equals(sdStatus, Environment.MEDIA_MOUNTED)) {
            SDPATH = context.getCacheDir().getParent() + "/";
        } else {
            SDPATH = Environment.getExternalStorageDirectory() + "/";
        }

        // The keymap path is reassigned only in the unmounted case, to a lowercase keymap folder
        // directly under the root. When storage is mounted, it keeps its class-load value,
        // BASE_PATH + "KeyMap/".
        if (!isSDAvailable()) {
            BRISATO_TOUCHMAPXML = SDPATH + "keymap/";
        }
        BASE_PATH = SDPATH + "Brisato/";
        UPDATE_DIRPATH = BASE_PATH + "Update/";
        UPDATE_DIRPATH2 = "/Brisato/Update/";
    }

    /**
     * 创建文件夹及文件，并设置EXE权限
     * 
     * @param dirpath
     *            文件夹名
     * @param fileName
     *            文件名
     * @return file
     */
    public static File createSDFileIncludeDir(String dirpath, String fileName) {
        // dirpath must end with a separator, because the file path is formed by plain
        // concatenation: "/x/keymap/" + "a.xml" gives /x/keymap/a.xml, but "/x/keymap" would give
        // /x/keymapa.xml.
        File dirfile = new File(dirpath);
        if (!dirfile.exists()) {
            // .nomedia is written only when this call creates the folder, so folders that already
            // exist are left as they are; a failure to write it is logged and ignored.
            if (dirfile.mkdirs()) {
                try {
                    new File(dirpath, ".nomedia").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        chmod777(dirfile.getParentFile());
        chmod777(dirfile);

        File file = null;
        String filepath = dirpath + fileName;
        file = new File(filepath);
        // Returns null when the file cannot be created. An existing file is returned as it is,
        // without truncation, with only its permissions applied again.
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    chmod777(file);
                } else {
                    file = null;
                }
            } catch (IOException e) {
                file = null;
            }
        } else {
            chmod777(file);
        }
        return file;
    }

    /**
     * 设置文件权限
     * 
     * @param file
     */
    public static void chmod777(File file) {
        // Despite the method name, nothing is granted to group or others, and the boolean results
        // of the three calls are ignored.
        file.setReadable(true, true);// 仅所有者可读
        file.setExecutable(true, true);
        file.setWritable(true, true);
    }

    /**
     * Deletes only direct children whose names end with "." + suffix, so the suffix is given
     * without the dot: "tmp" matches a.tmp but not a.tmp1, and files in subfolders are not
     * touched. A missing path, a non-folder path or no matches all return quietly, and failed
     * deletions are not reported.
     */
    public static void deleteAllTempFiles(String filepath, final String suffix) {
        File mFile = new File(filepath);
        if (!mFile.exists()) {
            return;
        }
        if (!mFile.isDirectory()) {
            return;
        }
        File[] sysFiles = mFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename != null && filename.endsWith("." + suffix);
            }
        });
        if (sysFiles == null || sysFiles.length == 0) {
            return;
        }
        for (File item : sysFiles) {
            item.delete();
        }
    }

    /**
     * Unlike the other helpers, this is an instance method. The whole stream is buffered in memory
     * and then written in one call, which replaces any existing content. A null input returns the
     * created or existing file untouched, and any failure deletes the file and returns null.
     */
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        FileOutputStream output = null;
        file = createSDFileIncludeDir(path, fileName);
        if (file == null) {
            return file;
        }
        if (input != null) {
            try {
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int temp = input.read(buffer);
                    if (temp == -1) {
                        break;
                    }
                    localByteArrayOutputStream.write(buffer, 0, temp);
                }
                // The input is closed here only after a complete read; if reading throws, it stays
                // open for the caller.
                input.close();

                byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
                localByteArrayOutputStream.close();

                output = new FileOutputStream(file);
                output.write(arrayOfByte);
            } catch (Exception e) {
                e.printStackTrace();
                if (file != null && file.exists()) {
                    file.delete();
                }
                file = null;
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return file;
    }

    /**
     * Reads a text asset of this app line by line and keeps the trimmed, non-blank lines. Any
     * exception silently ends reading and returns the lines collected so far, or an empty list if
     * the asset cannot be opened; a null context also gives an empty list.
     */
    public static List<String> readAssetsFile(Context context, String filepath) {
        List<String> result = new ArrayList<String>();
        if (context == null) {
            return result;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(context.getPackageName());
            AssetManager mAssets = res.getAssets();
            InputStream is = mAssets.open(filepath);
            if (is != null) {
                String temp;
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                while ((temp = reader.readLine()) != null) {
                    if (temp != null && !temp.trim().isEmpty()) {
                        result.add(temp.trim());
                    }
                }
            }
        } catch (Exception e) {
            // Nothing to do.
        }
        return result;
    }
}
