package vr.show.utils;

import android.net.Uri;

public class WebAddress {

    /** True for an http or https address with a host, i.e. one the downloader can fetch. */
    public static boolean isTopURL(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }
}
