package com.brisato.lib.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;

import com.brisato.lib.external.DeviceDriverBase;
import com.brisato.lib.external.IDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The push service's DeviceManager loads the drivers that the game's asset brisato_libs.config names. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    /** A driver as a game ships it: a constructor taking the manager, and its type. */
    public static class PadDriver extends DeviceDriverBase {
        public PadDriver(IDeviceManager manager) {
            super(manager);
        }

        @Override
        public int getDriverType() {
            return 1;
        }
    }

    @Test
    public void driversNamedInConfigAreLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The game's assets: the config names its driver, a blank line and a class that is not a driver.
        File apk = new File(app.getCacheDir(), "game.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/brisato_libs.config"));
        zip.write((PadDriver.class.getName() + "\n\n" + String.class.getName() + "\n").getBytes());
        zip.close();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(), apk.getAbsolutePath());
        // As the push service does when it starts.
        DeviceManager manager = new DeviceManager(app);
        manager.initDrivers();
        assertTrue(manager.getDriverByType(1) instanceof PadDriver);
        assertNull(manager.getDriverByType(0));
    }
}
