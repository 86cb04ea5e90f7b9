package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brisato.adx.NVR;
import com.brisato.adx.scene.NActor;
import com.brisato.adx.scene.NDirector;
import com.brisato.adx.scene.ui.NImage;
import com.google.vrtoolkit.cardboard.CardboardViewNativeImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import demo.ui.DemoLayer;
import demo.ui.DemoScene;
import vr.show.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = NVRApplication.class)
public class NVRDemoActivityTest {

    private GLSurfaceView.Renderer renderer;

    private void frames(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            renderer.onDrawFrame(null);
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** Job D1: NVR.init keeps the app, writes the viewer file, installs the crash handler. */
    @Test
    public void initStoresAppWritesViewerFileAndChainsCrashHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, NVR.app());
        File ext = Environment.getExternalStorageDirectory();
        File params = new File(ext, "Cardboard/current_device_params");
        params.getParentFile().mkdirs();
        File old = new File(ext, "usr/data/com.brisato/922169d4a8d08ca1b6a7d392bbdd6863");
        old.getParentFile().mkdirs();
        old.createNewFile();
        final Throwable[] handed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        NVR.init(app);
        assertTrue(new String(Files.readAllBytes(params.toPath()), "UTF-8").contains("vertical_alignment=CENTER"));
        assertFalse(old.exists());
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handed[0]);
    }

    /** Loading progress to 100, then the layer; gaze grows an item; a tap on home acts. */
    @Test
    public void demoLoadsThenGazeAndTapAct() throws Exception {
        NVRDemoActivity activity = Robolectric.buildActivity(NVRDemoActivity.class).setup().get();
        NVRDemoWorld world = activity.findViewById(R.id.text1);
        CardboardViewNativeImpl cardboard = CardboardViewNativeImpl.forView(world);
        assertTrue(cardboard.isResumed());
        renderer = cardboard.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 720);
        DemoScene scene = null;
        DemoLayer layer = null;
        long end = System.currentTimeMillis() + 20000;
        while (layer == null && System.currentTimeMillis() < end) {
            frames(10);
            scene = (DemoScene) NDirector.getInstance().getScene();
            Field f = DemoScene.class.getDeclaredField("layer");
            f.setAccessible(true);
            layer = (DemoLayer) f.get(scene);
        }
        assertEquals(1f, NDirector.getInstance().getAssetManager().getProgress(), 0f);
        NActor image = null, home = null, title = null;
        for (NActor a : layer.getChildren()) {
            if (a.getClass() == NImage.class && a.isCheckLookAt()) image = a;
            if (a.getTag() == 11) home = a;
            if (a.getTag() == 10) title = a;
        }
        // looking straight ahead at the image in the middle grows it, looking away shrinks it
        frames(300);
        assertTrue(image.isLookingAt());
        assertEquals(1.1f, image.getScaleX(), 0.001f);
        float[] head = new float[16];
        Matrix.setRotateM(head, 0, 60, 0, 1, 0);
        cardboard.setHeadView(head);
        frames(300);
        assertEquals(1.0f, image.getScaleX(), 0.001f);

        // look down at the home button (0, -2) on the layer at z = -4, then tap
        Matrix.setRotateM(head, 0, (float) Math.toDegrees(Math.atan2(2, 4)), 1, 0, 0);
        cardboard.setHeadView(head);
        frames(100);
        assertTrue(home.isLookingAt());
        Bitmap titleBefore = title.getTexureRect().getTexture().getBitmap();
        long now = SystemClock.uptimeMillis();
        world.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 640, 360, 0));
        // the home button pulses the layer to 1.2 and back over a second
        float maxScale = 1;
        long until = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < until) {
            frames(10);
            maxScale = Math.max(maxScale, layer.getScaleX());
        }
        assertNotSame(titleBefore, title.getTexureRect().getTexture().getBitmap());
        assertTrue(maxScale > 1.1f);
        assertEquals(1.0f, layer.getScaleX(), 0.001f);
    }
}
