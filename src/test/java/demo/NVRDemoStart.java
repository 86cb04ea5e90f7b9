package demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Looper;

import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.graphics.NTexureRect;
import com.brisato.adx.scene.NActor;
import com.brisato.adx.scene.NDirector;
import com.brisato.adx.scene.base.NAbstractLayer;
import com.brisato.adx.scene.ui.NLabel;
import com.brisato.adx.util.NMatrixState;
import com.google.vrtoolkit.cardboard.CardboardViewNativeImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import demo.ui.DemoLayer;
import demo.ui.DemoScene;
import stubs.server.StubServer;
import vr.show.R;

/**
 * Starts the engine demo (not a test): the stand-in server, NVRApplication, NVRDemoActivity;
 * drives frames through the Cardboard stand-in until the loading scene has moved to the demo
 * layer, prints what the scene holds and writes target/screens/engine_demo.png (GL draws nothing
 * under Robolectric, so each textured rect the scene draws is painted onto a canvas per eye).
 * Run: mvn -B test -Dtest=NVRDemoStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = NVRApplication.class, qualifiers = "land")
public class NVRDemoStart {
    private static final int W = 1280, H = 720;

    /** A batch that keeps each drawn rect with its bitmap and matrix, for the picture. */
    static class RecordingBatch extends NBatch {
        final List<Object[]> quads = new ArrayList<Object[]>();
        // buttons switch texture ids without switching bitmaps: keep the bitmap each id got first
        final Map<Integer, Bitmap> uploaded = new HashMap<Integer, Bitmap>();

        @Override
        public void draw(NTexureRect rect) {
            super.draw(rect);
            Bitmap bitmap = rect.getTexture().getBitmap();
            if (bitmap != null) {
                Bitmap first = uploaded.get(rect.getTexture().getTextureId());
                if (first == null || first.isRecycled()) {
                    uploaded.put(rect.getTexture().getTextureId(), bitmap);
                } else {
                    bitmap = first;
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                quads.add(new Object[] {bitmap, NMatrixState.getFinalMatrix().clone(),
                        copy(rect.getVertexBuffer()), copy(rect.getTexCoorBuffer())});
            }
        }

        private static float[] copy(FloatBuffer buffer) {
            float[] out = new float[buffer.capacity()];
            buffer.position(0);
            buffer.get(out);
            buffer.position(0);
            return out;
        }
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        NVRDemoActivity activity = Robolectric.buildActivity(NVRDemoActivity.class).setup().get();
        NVRDemoWorld world = activity.findViewById(R.id.text1);
        CardboardViewNativeImpl cardboard = CardboardViewNativeImpl.forView(world);
        GLSurfaceView.Renderer renderer = cardboard.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, W, H);
        RecordingBatch batch = new RecordingBatch();
        Field batchField = NDirector.class.getDeclaredField("batch");
        batchField.setAccessible(true);
        batchField.set(NDirector.getInstance(), batch);

        System.out.println("=== engine demo: " + activity.getClass().getSimpleName() + " ===");
        DemoLayer layer = null;
        int shown = -1;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            renderer.onDrawFrame(null);
            int progress = (int) (NDirector.getInstance().getAssetManager().getProgress() * 100);
            if (layer == null && progress != shown) {
                System.out.println("loading (" + progress + "/100)");
                shown = progress;
            }
            layer = (DemoLayer) field(NDirector.getInstance().getScene(), DemoScene.class, "layer");
            // a second on the layer lets the URL image arrive and the gaze scale run
            if (layer != null && (end > System.currentTimeMillis() + 1000)) {
                end = System.currentTimeMillis() + 1000;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the demo layer was not shown", layer != null);
        print(layer, "");
        File download = new File(Environment.getExternalStorageDirectory(), "aaaa/222221.jpg");
        System.out.println("downloaded " + download.getName() + ": " + download.length() + " bytes");

        batch.quads.clear();
        renderer.onDrawFrame(null);
        File png = paint(batch.quads);
        System.out.println("=== screen: " + png.getPath() + " ===");
    }

    private static Object field(Object target, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void print(NAbstractLayer layer, String indent) throws Exception {
        System.out.println(indent + layer.getClass().getSimpleName() + " at z " + layer.getZ());
        for (NActor actor : layer.getChildren()) {
            String line = indent + "  " + actor.getClass().getSimpleName()
                    + String.format(" at (%.1f, %.1f, %.2f) scale %.2f", actor.getX(), actor.getY(), actor.getZ(), actor.getScaleX());
            if (actor instanceof NLabel && !"".equals(field(actor, NLabel.class, "text"))) {
                line += " \"" + field(actor, NLabel.class, "text") + "\"";
            }
            if (actor.getTag() != 0) {
                line += " tag " + actor.getTag();
            }
            if (actor.isLookingAt()) {
                line += " (looked at)";
            }
            if (actor instanceof com.brisato.adx.scene.ui.NCircleProgressBar) {
                line += " progress " + ((com.brisato.adx.scene.ui.NCircleProgressBar) actor).getProgress();
            }
            if (actor instanceof NAbstractLayer) {
                System.out.println(line + " with " + ((NAbstractLayer) actor).getChildren().size() + " items");
            } else {
                System.out.println(line);
            }
        }
    }

    /** Paints each recorded rect into its eye's half of the screen, in draw order. */
    private static File paint(List<Object[]> quads) throws Exception {
        Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.rgb(26, 26, 51));
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        int perEye = quads.size() / 2;
        for (int i = 0; i < quads.size(); i++) {
            Object[] q = quads.get(i);
            Bitmap bitmap = (Bitmap) q[0];
            float[] mvp = (float[]) q[1], v = (float[]) q[2], t = (float[]) q[3];
            int left = i < perEye ? 0 : W / 2;
            // corners TL, BL, BR, TR are vertices 0, 1, 2, 5
            int[] corners = {0, 1, 2, 5};
            float[] dst = new float[8], src = new float[8];
            boolean visible = true;
            for (int c = 0; c < 4; c++) {
                int k = corners[c];
                float[] p = new float[4];
                Matrix.multiplyMV(p, 0, mvp, 0, new float[] {v[k * 3], v[k * 3 + 1], v[k * 3 + 2], 1}, 0);
                if (p[3] <= 0.01f) {
                    visible = false;
                    break;
                }
                dst[c * 2] = left + (p[0] / p[3] + 1) / 2 * W / 2;
                dst[c * 2 + 1] = (1 - p[1] / p[3]) / 2 * H;
                src[c * 2] = t[k * 2] * bitmap.getWidth();
                src[c * 2 + 1] = t[k * 2 + 1] * bitmap.getHeight();
            }
            if (!visible) {
                continue;
            }
            android.graphics.Matrix m = new android.graphics.Matrix();
            if (m.setPolyToPoly(src, 0, dst, 0, 4)) {
                canvas.save();
                canvas.clipRect(left, 0, left + W / 2, H);
                Path quad = new Path();
                quad.moveTo(dst[0], dst[1]);
                for (int c = 1; c < 4; c++) {
                    quad.lineTo(dst[c * 2], dst[c * 2 + 1]);
                }
                quad.close();
                canvas.clipPath(quad);
                canvas.drawBitmap(bitmap, m, paint);
                canvas.restore();
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, "engine_demo.png");
        FileOutputStream out = new FileOutputStream(png);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return png;
    }
}
