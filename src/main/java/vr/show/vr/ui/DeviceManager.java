package vr.show.vr.ui;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage roots for the local media scan: the primary external storage is the internal root,
 * secondary volumes are SD cards, or USB drives when their path names usb.
 */
public class DeviceManager {
    private Context mContext;

    public DeviceManager(Context context) {
        mContext = context;
    }

    public List<String> getInternalDevicesList() {
        List<String> list = new ArrayList<String>();
        list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return list;
    }

    public List<String> getSdDevicesList() {
        return volumes(false);
    }

    public List<String> getUsbDevicesList() {
        return volumes(true);
    }

    private List<String> volumes(boolean usb) {
        List<String> list = new ArrayList<String>();
        File[] dirs = mContext.getExternalFilesDirs(null);
        // The first entry is the primary storage; the others are app folders on secondary
        // volumes, whose root is the part before "/Android/".
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int end = path.indexOf("/Android/");
            String root = end > 0 ? path.substring(0, end) : path;
            if (root.toLowerCase().contains("usb") == usb) {
                list.add(root);
            }
        }
        return list;
    }
}
