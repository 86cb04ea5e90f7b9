package com.brisato.lib.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.List;

/**
 * Checks for the VR SDK: the NVR category of the activity, and the checker value a VR launcher
 * puts into the intent extra "brisato_vr_sdk". Until an activity has been checked, VR is allowed.
 */
public class NVRUtils {

    static final String EXTRA_CHECKER = "brisato_vr_sdk";

    private static boolean nvrState = true;
    private static WeakReference<BrisatoVRView> nvrView;

    /** True when the context is an activity of this package declaring the NVR category. */
    public static boolean isValidCategory(Context context) {
        Intent intent = new Intent();
        intent.addCategory(NVRService.INTENT_CATEGORY_VR);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list == null) {
            return false;
        }
        for (ResolveInfo info : list) {
            if (info.activityInfo != null && info.activityInfo.name.equals(context.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    /** The value a VR launcher passes so the activity may run in VR. */
    public static String getChecker(Context context) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((context.getPackageName() + ":" + BrisatoVRView.SDK_VERSION).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    /** Checks the activity's checker extra and keeps the result. */
    public static void setNVRState(Context context) {
        String value = null;
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            value = ((Activity) context).getIntent().getStringExtra(EXTRA_CHECKER);
        }
        nvrState = getChecker(context).equals(value);
        NVRLog.v("NVR STATE: " + nvrState);
    }

    public static boolean getNVRState(Context context) {
        return nvrState;
    }

    public static void setNVRView(BrisatoVRView view) {
        nvrView = new WeakReference<BrisatoVRView>(view);
    }
}
