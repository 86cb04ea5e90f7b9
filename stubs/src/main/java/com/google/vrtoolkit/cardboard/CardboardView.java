// Stand-in for the Cardboard SDK's CardboardView (com.google.vrtoolkit.cardboard): only the
// StereoRenderer callback interface that the project implements.
package com.google.vrtoolkit.cardboard;

import javax.microedition.khronos.egl.EGLConfig;

public class CardboardView {

    /** Called by the view's renderer once per frame: new frame, one draw per eye, finish. */
    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }
}
