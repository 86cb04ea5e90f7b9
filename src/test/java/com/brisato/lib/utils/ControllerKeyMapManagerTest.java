package com.brisato.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.brisato.lib.ControllerDeviceInfo;
import com.brisato.lib.controller.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.server.StubServer;

/** The controller key map is fetched from the server, parsed, and served by device name. */
@RunWith(RobolectricTestRunner.class)
public class ControllerKeyMapManagerTest {

    @Test
    public void keyMapIsDownloadedAndServedByName() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Handler handler = new Handler(Looper.getMainLooper());
        // The manager is process-wide and a game's earlier start leaves it loaded: start from a fresh one.
        ControllerKeyMapManager.getInstance(app, handler).exit();
        ControllerKeyMapManager manager = ControllerKeyMapManager.getInstance(app, handler);
        manager.startLoadKeyMap(false);

        long end = System.currentTimeMillis() + 10000;
        while (manager.getControllerInfoByDeviceName("Generic USB Joystick") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ControllerDeviceInfo info = manager.getControllerInfoByDeviceName("Generic USB Joystick");
        assertTrue("key map loaded", info != null);
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, info.getKeyMap()[188]);
        assertEquals(1700000000000L, manager.getKeyMapTimeStamp());
        assertTrue(new File(FileUtils.getKeymapPath(app) + FileUtils.BRISATO_CONTROLLER_KEYMAP_FILE).length() > 10000);
        // Only name-matched entries (driver 4) are served by name.
        assertNull(manager.getControllerInfoByDeviceName("Brisato Pad"));
    }
}
