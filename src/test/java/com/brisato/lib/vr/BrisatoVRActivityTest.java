package com.brisato.lib.vr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Looper;

import com.brisato.lib.controller.Controller;
import com.brisato.lib.utils.ShowManager;
import com.brisato.vrconfig.INVRListener;
import com.brisato.vrconfig.INVRService;
import com.brisato.vrconfig.NVRConfig;
import com.google.vrtoolkit.cardboard.CardboardDeviceParams;
import com.google.vrtoolkit.cardboard.CardboardViewNativeImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import demo.NVRApplication;

/** The VR activity binds the remote config service; config, FOV and resets reach the view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NVRApplication.class)
public class BrisatoVRActivityTest {

    /** A game's VR activity. */
    public static class VRHost extends BrisatoVRActivity {
        BrisatoVRView view;
        final BrisatoVRViewTest.Recorder recorder = new BrisatoVRViewTest.Recorder();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            view = new BrisatoVRView(this);
            view.setRenderer(recorder);
            setContentView(view);
            setNVRView(view);
        }
    }

    /** Stand-in for the remote VR config app's service. */
    static class ConfigService extends INVRService.Stub {
        final NVRConfig config = new NVRConfig();
        INVRListener listener;

        @Override
        public NVRConfig getNVRConfig() {
            return config;
        }

        @Override
        public String getChannel() {
            return "-test";
        }

        @Override
        public void registerListener(INVRListener l) {
            listener = l;
        }

        @Override
        public void unregisterListener(INVRListener l) {
            listener = null;
        }
    }

    /**
     * BrisatoVRActivity marks the whole process as a VR SDK host and its resume starts an ad flow;
     * later tests start without either.
     */
    @After
    public void tearDown() {
        Controller.isNVR = false;
        if (ShowManager.getInstance() != null) {
            ShowManager.getInstance().exit();
        }
    }

    @Test
    public void bindsConfigServiceAndAppliesConfigFovAndReset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName host = new ComponentName(app, VRHost.class);
        pm.addActivityIfNotPresent(host);
        IntentFilter vr = new IntentFilter(Intent.ACTION_MAIN);
        vr.addCategory("com.brisato.intent.category.NVR");
        pm.addIntentFilterForActivity(host, vr);
        ComponentName service = new ComponentName(app.getPackageName(), "com.brisato.vr.ConfigService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.brisato.vr.sdk.service"));
        ConfigService remote = new ConfigService();
        remote.config.setLeft_eye_fov_left(30);
        remote.config.setLeft_eye_fov_right(30);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.brisato.vr.sdk.service").setComponent(service), service, remote);

        // Started as the VR launcher starts it: the checker in the intent keeps the process in VR.
        Intent launch = new Intent(app, VRHost.class).putExtra("brisato_vr_sdk", NVRUtils.getChecker(app));
        ActivityController<VRHost> controller = Robolectric.buildActivity(VRHost.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        VRHost activity = controller.get();
        CardboardViewNativeImpl cardboard = CardboardViewNativeImpl.forView(activity.view);

        CardboardDeviceParams params = cardboard.getCardboardDeviceParams();
        // the service impl passes "" as channel, which hides the config's channel
        assertEquals("Brisato OS", params.getModel());
        assertEquals(0.061f, params.getInterLensDistance(), 1e-6f);
        assertEquals(30f, params.getLeftEyeMaxFov().getLeft(), 0f);
        cardboard.drawFrame();
        assertEquals(1 / Math.tan(Math.toRadians(30)), activity.recorder.lastEye.getPerspectiveMatrix()[0], 1e-4);

        assertNotNull(remote.listener);
        assertEquals(120, remote.listener.getSdkVersion());
        assertEquals(app.getPackageName(), remote.listener.getPackageName());
        float[] head = new float[16];
        Matrix.setRotateM(head, 0, 40, 1, 0, 0);
        cardboard.setHeadView(head);
        remote.listener.resetTracker();
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        assertArrayEquals(identity, cardboard.getHeadView(), 0f);

        // a second VR screen opened over the first keeps the service when the first stops
        ActivityController<VRHost> second = Robolectric.buildActivity(VRHost.class, launch).setup();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(remote.listener);
        second.pause().stop();
        assertNull(remote.listener);
    }
}
