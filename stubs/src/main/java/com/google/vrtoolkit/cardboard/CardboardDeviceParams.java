// Stand-in for the Cardboard SDK's CardboardDeviceParams: the viewer's lens and fit parameters,
// written to the viewer file as plain "key=value" lines.
package com.google.vrtoolkit.cardboard;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CardboardDeviceParams {

    public enum VerticalAlignmentType {
        BOTTOM, CENTER, TOP
    }

    /** Lens distortion coefficients. */
    public static class Distortion {
        private float[] coefficients = {0.441f, 0.156f};

        public void setCoefficients(float[] coefficients) {
            this.coefficients = coefficients == null ? new float[0] : coefficients.clone();
        }

        public float[] getCoefficients() {
            return coefficients;
        }
    }

    /** Field of view, in degrees per side. */
    public static class FieldOfView {
        private float left = 40, right = 40, top = 40, bottom = 40;

        public void setLeft(float left) {
            this.left = left;
        }

        public void setRight(float right) {
            this.right = right;
        }

        public void setTop(float top) {
            this.top = top;
        }

        public void setBottom(float bottom) {
            this.bottom = bottom;
        }

        public float getLeft() {
            return left;
        }

        public float getRight() {
            return right;
        }

        public float getTop() {
            return top;
        }

        public float getBottom() {
            return bottom;
        }
    }

    private String vendor = "Google, Inc.";
    private String model = "Cardboard v1";
    private float interLensDistance = 0.06f;
    private VerticalAlignmentType verticalAlignment = VerticalAlignmentType.BOTTOM;
    private float verticalDistanceToLensCenter = 0.035f;
    private float screenToLensDistance = 0.042f;
    private boolean hasMagnet = true;
    private final Distortion distortion = new Distortion();
    private final FieldOfView leftEyeMaxFov = new FieldOfView();

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setInterLensDistance(float interLensDistance) {
        this.interLensDistance = interLensDistance;
    }

    public float getInterLensDistance() {
        return interLensDistance;
    }

    public void setVerticalAlignment(VerticalAlignmentType verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public VerticalAlignmentType getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalDistanceToLensCenter(float distance) {
        this.verticalDistanceToLensCenter = distance;
    }

    public void setScreenToLensDistance(float distance) {
        this.screenToLensDistance = distance;
    }

    public void setHasMagnet(boolean hasMagnet) {
        this.hasMagnet = hasMagnet;
    }

    public Distortion getDistortion() {
        return distortion;
    }

    public FieldOfView getLeftEyeMaxFov() {
        return leftEyeMaxFov;
    }

    /** Writes the parameters to the stream; false when the stream fails. */
    public boolean writeToOutputStream(OutputStream out) {
        StringBuilder sb = new StringBuilder();
        sb.append("vendor=").append(vendor).append('\n')
                .append("model=").append(model).append('\n')
                .append("inter_lens_distance=").append(interLensDistance).append('\n')
                .append("vertical_alignment=").append(verticalAlignment).append('\n')
                .append("tray_to_lens_distance=").append(verticalDistanceToLensCenter).append('\n')
                .append("screen_to_lens_distance=").append(screenToLensDistance).append('\n')
                .append("has_magnet=").append(hasMagnet).append('\n')
                .append("distortion_coefficients=").append(Arrays.toString(distortion.getCoefficients())).append('\n')
                .append("left_eye_field_of_view_angles=").append(leftEyeMaxFov.left).append(',')
                .append(leftEyeMaxFov.right).append(',').append(leftEyeMaxFov.bottom).append(',')
                .append(leftEyeMaxFov.top).append('\n');
        try {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
