// Stand-in for the Cardboard SDK's CardboardViewNativeImpl: pure Java, no sensors and no native
// distortion. Its GL renderer turns each frame into new frame, one draw per eye (left and right in
// VR mode, else one monocular eye), finish. The head pose is set by setHeadView (identity after
// resetHeadTracker). forView finds the instance of a GLSurfaceView, so a host can drive frames.
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CardboardViewNativeImpl implements CardboardViewApi {

    private static final Map<GLSurfaceView, CardboardViewNativeImpl> VIEWS =
            new WeakHashMap<GLSurfaceView, CardboardViewNativeImpl>();

    private final Context context;
    private CardboardView.StereoRenderer stereoRenderer;
    private GLSurfaceView.Renderer renderer;
    private CardboardDeviceParams params = new CardboardDeviceParams();
    private final float[] headView = new float[16];
    private int width;
    private int height;
    private boolean resumed;

    private boolean vrMode = true;
    private boolean distortionCorrection = true;
    private boolean alignmentMarker = true;
    private boolean settingsButton = true;
    private boolean restoreGLState = true;
    private boolean electronicDisplayStabilization;
    private boolean gyroBiasEstimation = true;
    private boolean neckModel = true;
    private boolean chromaticAberrationCorrection;
    private boolean lowLatencyMode;

    public CardboardViewNativeImpl(Context context, GLSurfaceView view) {
        this.context = context;
        Matrix.setIdentityM(headView, 0);
        synchronized (VIEWS) {
            VIEWS.put(view, this);
        }
    }

    /** The instance created for this view, or null. */
    public static CardboardViewNativeImpl forView(GLSurfaceView view) {
        synchronized (VIEWS) {
            return VIEWS.get(view);
        }
    }

    @Override
    public GLSurfaceView.Renderer setRenderer(CardboardView.StereoRenderer stereo) {
        stereoRenderer = stereo;
        renderer = new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                stereoRenderer.onSurfaceCreated(config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int w, int h) {
                width = w;
                height = h;
                stereoRenderer.onSurfaceChanged(vrMode ? w / 2 : w, h);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                drawFrame();
            }
        };
        return renderer;
    }

    public GLSurfaceView.Renderer getRenderer() {
        return renderer;
    }

    /** One frame: new frame with the current head pose, one draw per eye, finish. */
    public synchronized void drawFrame() {
        if (stereoRenderer == null) {
            return;
        }
        HeadTransform head = new HeadTransform();
        System.arraycopy(headView, 0, head.getHeadView(), 0, 16);
        stereoRenderer.onNewFrame(head);
        if (vrMode) {
            float half = params.getInterLensDistance() / 2;
            Eye left = new Eye(Eye.TYPE_LEFT);
            Matrix.translateM(left.getEyeView(), 0, half, 0, 0);
            Matrix.multiplyMM(left.getEyeView(), 0, left.getEyeView().clone(), 0, headView, 0);
            left.getViewport().setViewport(0, 0, width / 2, height);
            Eye right = new Eye(Eye.TYPE_RIGHT);
            Matrix.translateM(right.getEyeView(), 0, -half, 0, 0);
            Matrix.multiplyMM(right.getEyeView(), 0, right.getEyeView().clone(), 0, headView, 0);
            right.getViewport().setViewport(width / 2, 0, width - width / 2, height);
            stereoRenderer.onDrawEye(left);
            stereoRenderer.onDrawEye(right);
        } else {
            Eye mono = new Eye(Eye.TYPE_MONOCULAR);
            System.arraycopy(headView, 0, mono.getEyeView(), 0, 16);
            mono.getViewport().setViewport(0, 0, width, height);
            stereoRenderer.onDrawEye(mono);
        }
        Viewport full = new Viewport();
        full.setViewport(0, 0, width, height);
        stereoRenderer.onFinishFrame(full);
    }

    /** Sets the head pose (a 4x4 head view matrix) the next frames report. */
    public synchronized void setHeadView(float[] view) {
        System.arraycopy(view, 0, headView, 0, 16);
    }

    public synchronized float[] getHeadView() {
        return headView.clone();
    }

    @Override
    public synchronized void resetHeadTracker() {
        Matrix.setIdentityM(headView, 0);
    }

    @Override
    public void updateCardboardDeviceParams(CardboardDeviceParams params) {
        this.params = params;
    }

    public CardboardDeviceParams getCardboardDeviceParams() {
        return params;
    }

    @Override
    public void onPause() {
        resumed = false;
    }

    @Override
    public void onResume() {
        resumed = true;
    }

    public boolean isResumed() {
        return resumed;
    }

    @Override
    public void onDetachedFromWindow() {
        if (stereoRenderer != null) {
            stereoRenderer.onRendererShutdown();
        }
    }

    @Override
    public void setAlignmentMarkerEnabled(boolean enabled) {
        alignmentMarker = enabled;
    }

    @Override
    public boolean getAlignmentMarkerEnabled() {
        return alignmentMarker;
    }

    @Override
    public void setSettingsButtonEnabled(boolean enabled) {
        settingsButton = enabled;
    }

    @Override
    public void setRestoreGLStateEnabled(boolean enabled) {
        restoreGLState = enabled;
    }

    @Override
    public void setElectronicDisplayStabilizationEnabled(boolean enabled) {
        electronicDisplayStabilization = enabled;
    }

    @Override
    public void setGyroBiasEstimationEnabled(boolean enabled) {
        gyroBiasEstimation = enabled;
    }

    @Override
    public void setNeckModelEnabled(boolean enabled) {
        neckModel = enabled;
    }

    public boolean getNeckModelEnabled() {
        return neckModel;
    }

    @Override
    public void setChromaticAberrationCorrectionEnabled(boolean enabled) {
        chromaticAberrationCorrection = enabled;
    }

    @Override
    public void setLowLatencyModeEnabled(boolean enabled) {
        lowLatencyMode = enabled;
    }

    @Override
    public void setVRModeEnabled(boolean enabled) {
        vrMode = enabled;
    }

    @Override
    public boolean getVRMode() {
        return vrMode;
    }

    @Override
    public void setDistortionCorrectionEnabled(boolean enabled) {
        distortionCorrection = enabled;
    }

    @Override
    public boolean getDistortionCorrectionEnabled() {
        return distortionCorrection;
    }
}
