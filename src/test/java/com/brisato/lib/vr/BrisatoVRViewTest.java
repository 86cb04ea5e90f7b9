package com.brisato.lib.vr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Looper;

import com.google.vrtoolkit.cardboard.CardboardViewNativeImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;

import demo.NVRApplication;
import demo.NVRDemoActivity;

/** Stereo frames and settings over the Cardboard view, and the reset broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NVRApplication.class)
public class BrisatoVRViewTest {

    static class Recorder implements StereoRenderer {
        final List<String> calls = new ArrayList<String>();
        float[] pitchYawRoll = new float[3];
        NVREye lastEye;

        @Override
        public void onSurfaceCreated(EGLConfig config) {
            calls.add("created");
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            calls.add("changed " + width + "x" + height);
        }

        @Override
        public void onRendererShutdown() {
        }

        @Override
        public void onDrawEye(NVREye eye) {
            calls.add("eye " + eye.getType());
            lastEye = eye;
        }

        @Override
        public void onPreFrame(HeadInfo headInfo) {
            calls.add("pre");
            headInfo.getEulerAngles(pitchYawRoll, 0);
        }

        @Override
        public void onFinFrame(NVRViewPort viewPort) {
            calls.add("fin " + viewPort.width + "x" + viewPort.height);
        }
    }

    private Activity activity;
    private BrisatoVRView view;
    private Recorder recorder;
    private CardboardViewNativeImpl cardboard;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(NVRDemoActivity.class).setup().get();
        view = new BrisatoVRView(activity);
        recorder = new Recorder();
        view.setRenderer(recorder);
        cardboard = CardboardViewNativeImpl.forView(view);
    }

    @Test
    public void framesReachTheRendererAndSettingsReachCardboard() {
        GLSurfaceView.Renderer gl = cardboard.getRenderer();
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, 1280, 720);
        gl.onDrawFrame(null);
        assertEquals("[created, changed 640x720, pre, eye LEFT, eye RIGHT, fin 1280x720]", recorder.calls.toString());

        view.setVRState(false);
        view.setDistortionEnable(false);
        view.setAlignLine(true);
        view.setOptMode(true);
        assertFalse(cardboard.getVRMode());
        assertFalse(view.isDistortionEnabled());
        assertTrue(view.isAlignLine());
        assertTrue(cardboard.getNeckModelEnabled());
        recorder.calls.clear();
        cardboard.drawFrame();
        assertEquals("[pre, eye SINGLE, fin 1280x720]", recorder.calls.toString());

        float[] before = recorder.lastEye.getPerspectiveMatrix().clone();
        view.setPerspective(1, 50);
        assertNotEquals(before[10], recorder.lastEye.getPerspectiveMatrix()[10], 1e-6f);

        view.onPause();
        assertFalse(cardboard.isResumed());
        view.onResume();
        assertTrue(cardboard.isResumed());
    }

    @Test
    public void resetBroadcastResetsTheHead() {
        float[] head = new float[16];
        Matrix.setRotateM(head, 0, -30, 0, 1, 0);
        cardboard.setHeadView(head);
        cardboard.drawFrame();
        assertEquals(Math.toRadians(30), recorder.pitchYawRoll[1], 1e-4);

        activity.sendBroadcast(new Intent("com.brisato.vr.sdk.action.reset"));
        shadowOf(Looper.getMainLooper()).idle();
        cardboard.drawFrame();
        assertArrayEquals(new float[] {0, 0, 0}, recorder.pitchYawRoll, 1e-6f);
    }

    @Test
    public void headAnglesFollowTheWorldConvention() {
        // looking up 20 degrees, then left 30 degrees: pitch > 0, yaw > 0
        float[] pitch = new float[16], yaw = new float[16], view = new float[16];
        Matrix.setRotateM(pitch, 0, -20, 1, 0, 0);
        Matrix.setRotateM(yaw, 0, -30, 0, 1, 0);
        Matrix.multiplyMM(view, 0, pitch, 0, yaw, 0);
        HeadInfo info = new HeadInfo();
        info.updateHeadView(view);
        float[] angles = new float[4];
        info.getEulerAngles(angles, 1);
        assertEquals(Math.toRadians(20), angles[1], 1e-4);
        assertEquals(Math.toRadians(30), angles[2], 1e-4);
        assertEquals(0, angles[3], 1e-4);
    }

    @Test
    public void fovChangeBeforeTheFirstFrameAppliesLater() {
        NVREye eye = new NVREye(NVREye.TYPE.LEFT, new ViewParam());
        ViewParam narrow = new ViewParam();
        narrow.setLeft(30);
        narrow.setRight(30);
        eye.updateViewParam(narrow);
        eye.setPerspectiveZ(1, 10);
        // x scale of a symmetric frustum is near / (near * tan(fov)) = 1 / tan(30)
        assertEquals(1 / Math.tan(Math.toRadians(30)), eye.getPerspectiveMatrix()[0], 1e-4);
    }

    @Test
    public void viewNeedsTheNvrCategoryAndCheckerDecidesVr() {
        try {
            new BrisatoVRView(Robolectric.buildActivity(Activity.class).setup().get());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Intent intent = new Intent().putExtra("brisato_vr_sdk", "wrong");
        Activity launched = Robolectric.buildActivity(NVRDemoActivity.class, intent).setup().get();
        NVRUtils.setNVRState(launched);
        assertFalse(NVRUtils.getNVRState(launched));
        launched.getIntent().putExtra("brisato_vr_sdk", NVRUtils.getChecker(launched));
        NVRUtils.setNVRState(launched);
        assertTrue(NVRUtils.getNVRState(launched));
    }
}
