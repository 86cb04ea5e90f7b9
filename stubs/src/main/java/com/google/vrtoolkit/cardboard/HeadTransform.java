// Stand-in for the Cardboard SDK's HeadTransform: the head pose of the current frame.
package com.google.vrtoolkit.cardboard;

public class HeadTransform {
    private final float[] headView = new float[16];

    public HeadTransform() {
        android.opengl.Matrix.setIdentityM(headView, 0);
    }

    public void getHeadView(float[] headView, int offset) {
        System.arraycopy(this.headView, 0, headView, offset, 16);
    }

    float[] getHeadView() {
        return headView;
    }
}
