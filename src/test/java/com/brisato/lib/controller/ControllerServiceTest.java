package com.brisato.lib.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import stubs.driver.DriverServiceStub;
import stubs.server.StubServer;

/** A game gets the controller service, registers, and receives the driver's input. */
@RunWith(RobolectricTestRunner.class)
public class ControllerServiceTest {

    /** A VR activity run by an earlier test leaves the process in VR mode. */
    @org.junit.Before
    public void notInVR() {
        Controller.isNVR = false;
    }

    /** The binder as another process sees it: no local interface, so every call goes through parcels. */
    static class Remote extends Binder {
        final IBinder target;

        Remote(IBinder target) {
            this.target = target;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return target.transact(code, data, reply, flags);
        }
    }

    static DriverServiceStub installDriver() {
        return installDriver(false);
    }

    /** The driver app, in this process or, when remote, in its own. */
    static DriverServiceStub installDriver(boolean remote) {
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
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, remote ? new Remote(driver) : driver);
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
        final DriverServiceStub driver = installDriver(true);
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
        // the driver calls the game's listener from its own process too
        driver.registerListener(IBluexListener.Stub.asInterface(new Remote(driver.getListener().asBinder())));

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

    /** A joystick motion of device dev with the given axis values (pairs of axis, value). */
    static MotionEvent joystick(int dev, float... axisValues) {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        for (int i = 0; i < axisValues.length; i += 2) {
            coords[0].setAxisValue((int) axisValues[i], axisValues[i + 1]);
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1f, 1f,
                dev, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    /** An Android gamepad's keys, hat, triggers and stick reach the game as SDK events. */
    @Test
    public void hidGamepadInputIsTranslated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InputDevice pad = new InputDevice.Builder().setId(5).setName("USB Pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(pad);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<String>();
        ControllerService service = Controller.getControllerService(activity);
        service.setControllerServiceListener(ok -> got.add("ready " + ok));
        service.setKeyListener(new OnKeyListener() {
            public void onControllerKeyDown(int player, int key, ControllerKeyEvent e) {
                got.add("down " + key);
            }

            public void onControllerKeyUp(int player, int key, ControllerKeyEvent e) {
                got.add("up " + key);
            }
        });
        service.setStickListener((player, e) -> got.add("stick " + e.getAxisValues()[0] + " " + e.getAxisValues()[1]));
        service.setStateListener(new OnStateListener() {
            public void onControllerStateChanged(int player, int state, ControllerDevice dev) {
                got.add("state " + player + " " + state);
            }

            public void onBluetoothStateChanged(int state) {
            }
        });
        service.register();
        waitFor(() -> got.contains("ready false"));

        long now = SystemClock.uptimeMillis();
        assertTrue(service.handleExternalInput(new KeyEvent(now, now, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BUTTON_A, 0, 0, 5, 0, 0, InputDevice.SOURCE_GAMEPAD)));
        service.handleExternalInput(new KeyEvent(now, now, KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_BUTTON_A, 0, 0, 5, 0, 0, InputDevice.SOURCE_GAMEPAD));
        waitFor(() -> got.contains("up 96"));
        waitFor(() -> got.contains("state 1 1"));
        assertTrue(service.hasDeviceConnected());

        // Hat right becomes DPAD_RIGHT, a pulled brake L2, and the stick goes to the stick listener.
        service.handleExternalInput(joystick(5, MotionEvent.AXIS_HAT_X, 1f));
        service.handleExternalInput(joystick(5, MotionEvent.AXIS_BRAKE, 1f, MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, -0.25f));
        service.handleExternalInput(joystick(5));
        waitFor(() -> got.contains("up " + KeyEvent.KEYCODE_BUTTON_L2));
        assertTrue(got.contains("down " + KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(got.contains("up " + KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(got.contains("down " + KeyEvent.KEYCODE_BUTTON_L2));
        assertTrue(got.contains("stick 0.5 -0.25"));
        // Events the SDK itself injected (meta 0x8000) are left to Android.
        assertFalse(service.handleExternalInput(ControllerKeyEvent.getKeyEvent2(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 5)));
        service.unregister();
    }

    /** Records what the SDK injects into the app instead of handing it to Android's input system. */
    static List<InputEvent> recordInjected(ControllerService service) {
        final List<InputEvent> injected = new ArrayList<InputEvent>();
        ControllerServiceImpl impl = (ControllerServiceImpl) service;
        impl.mInstrumentThread = new InstrumentThread(impl) {
            @Override
            public void postInputEvent(InputEvent event, int delay) {
                synchronized (injected) {
                    injected.add(event);
                }
            }
        };
        return injected;
    }

    /** With stick-sim on, pushing the stick right gives DPAD_RIGHT down, releasing it up. */
    @Test
    public void stickSimTurnsStickIntoDpadKeys() throws Exception {
        DriverServiceStub driver = installDriver();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<String>();
        ControllerService service = Controller.getControllerService(activity);
        service.setControllerServiceListener(ok -> got.add("ready " + ok));
        service.register();
        waitFor(() -> got.contains("ready true"));
        List<InputEvent> injected = recordInjected(service);
        service.getStickSimService().startStickSim(new StickSimService.StickSimConfig(0, 1));

        driver.stick(new float[] { 1f, 0, 0, 0, 0, 0, 0, 0 }, 1);
        Thread.sleep(250);
        driver.stick(new float[8], 1);
        assertEquals(2, injected.size());
        KeyEvent down = (KeyEvent) injected.get(0);
        KeyEvent up = (KeyEvent) injected.get(1);
        assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, down.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
        assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, up.getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, up.getAction());

        // a flick: released at once after the push
        Thread.sleep(250);
        driver.stick(new float[] { 1f, 0, 0, 0, 0, 0, 0, 0 }, 1);
        driver.stick(new float[8], 1);
        assertEquals(4, injected.size());
        assertEquals(KeyEvent.ACTION_UP, ((KeyEvent) injected.get(3)).getAction());
        service.unregister();
    }

    /**
     * A game with no touch map fetches the server's map when its check is due, also when a
     * screen closed before; at the next start holding A keeps a finger on the map's point.
     */
    @Test
    public void keyOfTouchMapBecomesTouch() throws Exception {
        StubServer.start();
        DriverServiceStub driver = installDriver();
        final List<String> got = new ArrayList<String>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.content.SharedPreferences config = activity.getSharedPreferences("config", 0);
        config.edit().putLong("last_check_time", System.currentTimeMillis()).commit();
        for (int screen = 0; screen < 3; screen++) {
            if (screen > 0) activity = Robolectric.buildActivity(Activity.class).setup().get();
            if (screen == 1) config.edit().clear().commit(); // 12 hours later, the first screen closed
            ControllerService service = InternalController.getControllerService(activity, true);
            service.setControllerServiceListener(ok -> got.add("ready " + ok));
            service.register();
            final TouchSimManager touch = ((ControllerServiceImpl) service).mTouchSimManager;
            final Activity game = activity;
            if (screen == 0) { // checked lately: no fetch
                waitFor(() -> got.contains("ready true") && Thread.getAllStackTraces().keySet().stream()
                        .noneMatch(t -> t.getName().equals("load-touch")));
            } else if (screen == 1) {
                waitFor(() -> touch.isCustomTouchMapExist(game));
                assertFalse(touch.isRunning());
            } else {
                final List<InputEvent> injected = recordInjected(service);
                waitFor(() -> touch.isRunning());
                driver.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 1);
                waitFor(() -> injected.size() >= 1);
                MotionEvent down = (MotionEvent) injected.get(0);
                assertEquals(MotionEvent.ACTION_DOWN, down.getActionMasked());
                android.util.DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
                assertEquals(0.25f * dm.widthPixels, down.getX(), 1f);
                assertEquals(0.75f * dm.heightPixels, down.getY(), 1f);
                driver.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 1);
                waitFor(() -> injected.size() >= 2);
                assertEquals(MotionEvent.ACTION_UP, ((MotionEvent) injected.get(1)).getActionMasked());
            }
            service.unregister();
        }
    }

    /**
     * The cursor appears and a stick push moves it right; closing the screen hides it, and the
     * game's next screen has a cursor that moves too.
     */
    @Test
    public void cursorMovesWithStick() throws Exception {
        DriverServiceStub driver = installDriver();
        for (int screen = 0; screen < 2; screen++) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final List<String> got = new ArrayList<String>();
            ControllerService service = Controller.getControllerService(activity);
            service.setControllerServiceListener(ok -> got.add("ready " + ok));
            service.register();
            waitFor(() -> got.contains("ready true"));
            final CursorServiceImpl cursor = (CursorServiceImpl) service.getCursorService();
            cursor.createCursor(android.R.drawable.arrow_up_float);
            waitFor(() -> cursor.isCursorShow());
            final int x0 = cursor.wmParams.x;
            final int y0 = cursor.wmParams.y;

            driver.stick(new float[] { 1f, 0, 0, 0, 0, 0, 0, 0 }, 1);
            waitFor(() -> cursor.wmParams.x >= x0 + 30);
            driver.stick(new float[8], 1);
            assertEquals(y0, cursor.wmParams.y);
            service.unregister();
            assertFalse(cursor.isCursorShow());
        }
    }

    /** In VR, Select opens the exit tip; Select again there answers 101 and the game exits. */
    @Test
    public void selectInVrAsksBeforeExit() throws Exception {
        DriverServiceStub driver = installDriver();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<String>();
        ControllerService service = Controller.getControllerService(game);
        service.setControllerServiceListener(ok -> got.add("ready " + ok));
        service.setVRMode(true);
        service.register();
        waitFor(() -> got.contains("ready true"));

        driver.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT, 1);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult tip = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(VRTipActivity.class.getName(), tip.intent.getComponent().getClassName());
        assertEquals(3000, tip.intent.getIntExtra("delay", 0));

        Activity tipActivity = Robolectric.buildActivity(VRTipActivity.class, tip.intent).setup().get();
        waitFor(() -> driver.getListener() != null && got.size() > 0);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        driver.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tipActivity.isFinishing());
        assertEquals(101, shadowOf(tipActivity).getResultCode());

        assertTrue(service.getExitManager().onActivityResult(tip.requestCode, 101, null));
        assertTrue(game.isFinishing());
        service.unregister();
    }

    /** The phone's sensors reach the head sensor listener; a voice request goes to the driver
     * and its result comes back. */
    @Test
    public void headSensorsAndVoice() throws Exception {
        DriverServiceStub driver = installDriver();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.hardware.SensorManager sm = (android.hardware.SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        android.hardware.Sensor acc = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        android.hardware.Sensor gyro = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_GYROSCOPE);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(gyro);
        final List<String> got = new ArrayList<String>();
        ControllerService service = Controller.getControllerService(activity);
        service.setControllerServiceListener(ok -> got.add("ready " + ok));
        service.register();
        waitFor(() -> got.contains("ready true"));

        service.setHeadSensorListener(new OnHeadSensorListener() {
            public void onHeadAccDataChanged(float[] v, long t, int a) {
                got.add("acc " + v[2] + " " + t);
            }

            public void onHeadGyroDataChanged(float[] v, long t, int a) {
                got.add("gyro " + v[0]);
            }

            public void onHeadMagneticDataChanged(float[] v, long t, int a) {
            }

            public void onHeadGravityDataChanged(float[] v, long t, int a) {
            }
        });
        shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(acc).setValues(new float[] { 0f, 0f, 9.8f }).setTimestamp(5L).build());
        shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(gyro).setValues(new float[] { 0.5f, 0f, 0f }).setTimestamp(6L).build());
        assertTrue(got.contains("acc 9.8 5"));
        assertTrue(got.contains("gyro 0.5"));
        service.setHeadSensorListener(null);
        assertTrue(shadowOf(sm).getListeners().isEmpty());

        assertTrue(service.startVoice((state, err, text) -> got.add("voice " + state + " " + text)));
        assertEquals(1, driver.voiceRequests);
        driver.voiceResult(VoiceResult.SUCC_VOICE, null, "hello");
        assertTrue(got.contains("voice 2 hello"));
        service.unregister();
    }

    /** The Unity facade's static calls create, feed and close the service. */
    @Test
    public void staticControllerReachesService() throws Exception {
        DriverServiceStub driver = installDriver();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<String>();
        StaticController.setControllerServiceListener(ok -> got.add("ready " + ok));
        StaticController.setKeyListener(new OnKeyListener() {
            public void onControllerKeyDown(int player, int key, ControllerKeyEvent e) {
                got.add("down " + key);
            }

            public void onControllerKeyUp(int player, int key, ControllerKeyEvent e) {
            }
        });
        StaticController.onCreate(activity);
        waitFor(() -> got.contains("ready true"));
        assertTrue(((ControllerServiceImpl) StaticController.getControllerService()).isUnityPlugin);
        driver.connect("00:11:22:33:44:66", "Pad", 1);
        waitFor(() -> StaticController.getDeviceConnect());
        driver.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 1);
        assertTrue(got.contains("down " + KeyEvent.KEYCODE_BUTTON_B));
        assertEquals(0, StaticController.isVRState());
        StaticController.onDestory();
        assertTrue(StaticController.getControllerService() == null);
    }

    /** The controller guide shows over the game and the next key closes it. */
    @Test
    public void gameGuideShowsAndCloses() throws Exception {
        DriverServiceStub driver = installDriver();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<String>();
        ControllerService service = Controller.getControllerService(activity);
        service.setControllerServiceListener(ok -> got.add("ready " + ok));
        service.setKeyListener(new OnKeyListener() {
            public void onControllerKeyDown(int player, int key, ControllerKeyEvent e) {
                got.add("down " + key);
            }

            public void onControllerKeyUp(int player, int key, ControllerKeyEvent e) {
            }
        });
        service.register();
        waitFor(() -> got.contains("ready true"));
        service.showGameGuide(true);
        final GameGuideView guide = ((ControllerServiceImpl) service).mGameGuideView;
        assertTrue(guide.isOperationShow());
        driver.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 1);
        assertFalse(guide.isOperationShow());
        assertFalse("the closing key is not passed on", got.contains("down 96"));
        service.unregister();
    }

    /** InfoActivity shows the guide (1), the 3D guide (2), more games (0) and a pushed picture (3). */
    @Test
    public void infoActivityScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int view = 0; view <= 2; view++) {
            Intent i = new Intent(app, InfoActivity.class).putExtra("view", view);
            org.robolectric.android.controller.ActivityController<InfoActivity> c =
                    Robolectric.buildActivity(InfoActivity.class, i).setup();
            android.view.View root = ((android.view.ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
            assertTrue("view " + view, root != null && !c.get().isFinishing());
            if (view == 0) {
                assertTrue(findWebView(root));
            }
            c.destroy();
        }
        java.io.File png = new java.io.File(app.getFilesDir(), "push.png");
        android.graphics.Bitmap.createBitmap(64, 32, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(png));
        Intent i = new Intent(app, InfoActivity.class).putExtra("view", 3)
                .putExtra("push_path", png.getAbsolutePath()).putExtra("push_id", 7).putExtra("source", 1);
        org.robolectric.android.controller.ActivityController<InfoActivity> c =
                Robolectric.buildActivity(InfoActivity.class, i).setup();
        InfoActivity a = c.get();
        assertFalse(a.isFinishing());
        assertTrue(findText(a.findViewById(android.R.id.content), com.brisato.lib.utils.BrisatoResources.getString(a, 7)));
        long now = SystemClock.uptimeMillis();
        a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 0));
        assertTrue(a.isFinishing());
        c.destroy();
        // No "view" extra: nothing to show.
        c = Robolectric.buildActivity(InfoActivity.class, new Intent(app, InfoActivity.class)).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    static boolean findWebView(android.view.View v) {
        if (v instanceof android.webkit.WebView) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (findWebView(g.getChildAt(i))) return true;
            }
        }
        return false;
    }

    static boolean findText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (findText(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** An update downloads under a progress dialog; when the download ends the APK install opens. */
    @Test
    public void updateDownloadEndsInInstall() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ControllerServiceImpl service = (ControllerServiceImpl) Controller.getControllerService(activity);
        GameUpdateManager update = new GameUpdateManager(service);
        com.brisato.lib.utils.PushData data = new com.brisato.lib.utils.PushData();
        data.id = 42;
        data.type = com.brisato.lib.utils.PushData.TYPE_UPDATE_RECOMD;
        data.belongPkg = activity.getPackageName();
        update.startDownloadUI(data);
        assertTrue(android.app.ProgressDialog.class.isInstance(org.robolectric.shadows.ShadowDialog.getLatestDialog()));

        com.brisato.lib.utils.DownloadFileTask task = new com.brisato.lib.utils.DownloadFileTask(3);
        task.token = data.getDownloadFileToken();
        task.state = 103;
        assertTrue(update.handleTaskUpdate(task));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/42.apk"));
    }

    /** A client and the host exchange a key state and custom data over UDP on loopback. */
    @Test
    public void exchangeKeyStateAndCustomDataOnLoopback() throws Exception {
        final List<String> got = new ArrayList<String>();
        // The exchange runs only on Wi-Fi or Ethernet.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The exchange host is a process-wide singleton: games left by earlier tests leave it first.
        for (ControllerService old : new ArrayList<ControllerService>(Controller.mControllerServiceMap.values())) {
            ExchangeDataReceiver.getExchangeDataReceiver(null).removeUI((ControllerServiceImpl) old);
        }
        // With no game left the host closes its sockets after two seconds.
        waitFor(() -> ExchangeDataReceiver.getExchangeDataReceiver(null).mSelfUnit == null);
        ControllerService host = Controller.getControllerService(Robolectric.buildActivity(Activity.class).setup().get());
        host.setKeyListener(new OnKeyListener() {
            public void onControllerKeyDown(int player, int key, ControllerKeyEvent e) {
                got.add("host down " + key);
            }

            public void onControllerKeyUp(int player, int key, ControllerKeyEvent e) {
            }
        });
        host.register();
        final ExchangeDataReceiver receiver = ExchangeDataReceiver.getExchangeDataReceiver(null);
        receiver.setCustomDataListener((unit, data) -> {
            got.add("host got " + new String(data));
            receiver.sendCustomData(unit, "pong".getBytes());
        });
        waitFor(() -> receiver.mSelfUnit != null);

        // The client stands for the game on the other phone; it only uses its exchange service.
        ControllerService client = Controller.getControllerService(Robolectric.buildActivity(Activity.class).setup().get());
        final ExchangeService exchange = client.getExchangeService();
        exchange.setCustomDataListener((unit, data) -> got.add("client got " + new String(data)));
        assertTrue(exchange.setTargetClient("127.0.0.1", receiver.mSelfUnit.mStateSocket.getLocalPort()));
        waitFor(() -> exchange.getCurrentClient() != null
                && exchange.getCurrentClient().getState() == ExchangeUnit.ExClientState.CONNECT);
        exchange.sendControllerKeyEvent(new ControllerKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 1));
        waitFor(() -> got.contains("host down " + KeyEvent.KEYCODE_BUTTON_B));
        exchange.sendCustomData("ping".getBytes());
        waitFor(() -> got.contains("client got pong"));
        assertTrue(got.contains("host got ping"));
        client.unregister();
        host.unregister();
    }
}
