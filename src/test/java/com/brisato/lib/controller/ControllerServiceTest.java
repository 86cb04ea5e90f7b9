package com.brisato.lib.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.driver.DriverServiceStub;

/** C1: a game gets the controller service, registers, and receives the driver's input. */
@RunWith(RobolectricTestRunner.class)
public class ControllerServiceTest {

    static DriverServiceStub installDriver() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.brisato";
        info.versionCode = 5;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName cn = new ComponentName("com.brisato", "com.brisato.DriverService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter("com.brisato.service"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        DriverServiceStub driver = new DriverServiceStub();
        Intent bind = new Intent("com.brisato.service").setComponent(cn);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, driver);
        return driver;
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", cond.call());
    }

    @Test
    public void gameReceivesDriverInput() throws Exception {
        final DriverServiceStub driver = installDriver();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<String>();

        ControllerService service = Controller.getControllerService(activity);
        service.setControllerServiceListener(new ControllerService.OnControllerSeviceListener() {
            public void onControllerServiceReady(boolean ok) {
                got.add("ready " + ok);
            }
        });
        service.setKeyListener(new OnKeyListener() {
            public void onControllerKeyDown(int player, int key, ControllerKeyEvent e) {
                got.add("down " + player + " " + key);
            }

            public void onControllerKeyUp(int player, int key, ControllerKeyEvent e) {
                got.add("up " + player + " " + key);
            }
        });
        service.setStickListener(new OnStickListener() {
            public boolean onControllerStickEvent(int player, StickEvent e) {
                got.add("stick " + player + " " + e.getAxisValues()[0]);
                return true;
            }
        });
        service.setStateListener(new OnStateListener() {
            public void onControllerStateChanged(int player, int state, ControllerDevice dev) {
                got.add("state " + player + " " + state + " " + dev.getDeviceName());
            }

            public void onBluetoothStateChanged(int state) {
            }
        });
        service.register();
        waitFor(() -> got.contains("ready true"));
        assertTrue(service.isServiceEnable());

        driver.connect("00:11:22:33:44:55", "Pad", 1);
        waitFor(() -> got.contains("state 1 1 Pad"));
        assertTrue(service.hasDeviceConnected());

        driver.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 1);
        driver.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 1);
        driver.stick(new float[] { 0.5f, 0, 0, 0, 0, 0, 0, 0 }, 1);
        waitFor(() -> got.contains("stick 1 0.5"));
        assertTrue(got.indexOf("down 1 96") < got.indexOf("up 1 96"));

        service.unregister();
        assertTrue(Controller.getControllerService(activity) != service);
    }
}
