// Stand-in for the Cardboard SDK's CardboardViewApi: the settings and lifecycle calls the VR view
// SDK makes on the Cardboard view.
package com.google.vrtoolkit.cardboard;

import android.opengl.GLSurfaceView;

public interface CardboardViewApi {
    void setAlignmentMarkerEnabled(boolean enabled);

    boolean getAlignmentMarkerEnabled();

    void setSettingsButtonEnabled(boolean enabled);

    void setRestoreGLStateEnabled(boolean enabled);

    void setElectronicDisplayStabilizationEnabled(boolean enabled);

    void setGyroBiasEstimationEnabled(boolean enabled);

    void setNeckModelEnabled(boolean enabled);

    void setChromaticAberrationCorrectionEnabled(boolean enabled);

    void setLowLatencyModeEnabled(boolean enabled);

    void setVRModeEnabled(boolean enabled);

    boolean getVRMode();

    void setDistortionCorrectionEnabled(boolean enabled);

    boolean getDistortionCorrectionEnabled();

    GLSurfaceView.Renderer setRenderer(CardboardView.StereoRenderer renderer);

    void onPause();

    void onResume();

    void onDetachedFromWindow();

    void resetHeadTracker();

    void updateCardboardDeviceParams(CardboardDeviceParams params);
}
