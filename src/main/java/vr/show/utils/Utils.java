package vr.show.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;

import vr.show.data.SubItemData;
import vr.show.data.VideoData;
import vr.show.ui.activity.CategoryActivity;
import vr.show.ui.activity.VideoDetailsActivity;
import vr.show.vr.ui.VRMainActivity;

/**
 * App helpers: network state, input checks, text and size formatting, and the screens a video
 * opens (details, album, VR player).
 */
public class Utils {

    public static int getVerCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.log("getVerCode " + e.getLocalizedMessage());
            return -1;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the user allows downloads over Wi-Fi only (the settings switch, PreferencesUtil)
     * and the active network is not Wi-Fi.
     */
    public static boolean isOnlyWifiDownload(Context context) {
        if (!PreferencesUtil.getInstance(context).getDownloadWifi()) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String number) {
        return number != null && Pattern.matches("^1[3-9]\\d{9}$", number);
    }

    /** 6 to 16 letters, digits or underscores. */
    public static boolean isPasswdLegal(String password) {
        return password != null && Pattern.matches("^\\w{6,16}$", password);
    }

    /** True when the text holds a blank. */
    public static boolean checkBlank(String text) {
        return text != null && Pattern.compile("\\s").matcher(text).find();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /** MD5 of the UTF-8 text as 32 lower-case hex digits. */
    public static String MD5Encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Cuts the text to length units, a Chinese (non-ASCII) character counting two, and marks a cut
     * with "...". Null gives "".
     */
    public static String subStringCN(String text, int length) {
        if (text == null) {
            return "";
        }
        int units = 0;
        for (int i = 0; i < text.length(); i++) {
            units += text.charAt(i) < 128 ? 1 : 2;
            if (units > length) {
                return text.substring(0, i) + "...";
            }
        }
        return text;
    }

    /** 512 → "512B", 1536 → "1.50KB", 3 MB → "3.00MB". */
    public static String getGeneralSizeString(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024.0 / 1024 / 1024);
    }

    public static BitmapFactory.Options getBmpOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /** A video item of a catalog page as a VideoData; null for null. */
    public static VideoData fromSubListItemToVideo(SubItemData item) {
        if (item == null) {
            return null;
        }
        VideoData data = new VideoData();
        data.setRid(item.getRecordId());
        data.setName(item.getTitle());
        data.setDetail(item.getIntro());
        data.setVideoThumbnailUrl(item.getThumbnailUrl());
        data.setUrl(item.getResUrl());
        data.setSize(item.getSize());
        data.setFormat(item.getFormat());
        data.setPlatform(item.getPlatform());
        data.setVid(item.getVid());
        data.setActor(item.getActor());
        data.setDirector(item.getDirector());
        return data;
    }

    public static void goToVideoDetail(Context context, int vid) {
        Intent intent = new Intent(context, VideoDetailsActivity.class);
        intent.putExtra("vid", vid);
        context.startActivity(intent);
    }

    /** Opens the album of the bundle's title, moduleId and sid. */
    public static void intent2Category(Context context, Bundle bundle) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /** Plays one video in the VR player; format is its play mode. */
    public static void intentVRPlay(Context context, String url, int format) {
        Intent intent = new Intent(context, VRMainActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("url", url);
        intent.putExtra("currentMode", format);
        context.startActivity(intent);
    }

    /** Plays a video cut in pieces: their urls and durations (seconds), in order. */
    public static void intentVRPlay(Context context, String[] urls, int[] duration, int format) {
        Intent intent = new Intent(context, VRMainActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("urls", urls);
        intent.putExtra("duration", duration);
        intent.putExtra("currentMode", format);
        context.startActivity(intent);
    }
}
