// Stand-in for the Cardboard SDK's Eye: the eye type (0 monocular, 1 left, 2 right), its view
// matrix and viewport.
package com.google.vrtoolkit.cardboard;

public class Eye {
    public static final int TYPE_MONOCULAR = 0;
    public static final int TYPE_LEFT = 1;
    public static final int TYPE_RIGHT = 2;

    private final int type;
    private final float[] eyeView = new float[16];
    private final Viewport viewport = new Viewport();

    public Eye(int type) {
        this.type = type;
        android.opengl.Matrix.setIdentityM(eyeView, 0);
    }

    public int getType() {
        return type;
    }

    public float[] getEyeView() {
        return eyeView;
    }

    public Viewport getViewport() {
        return viewport;
    }
}
