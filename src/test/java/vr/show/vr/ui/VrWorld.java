package vr.show.vr.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brisato.lib.controller.Controller;
import com.brisato.lib.utils.ShowManager;
import com.google.vrtoolkit.cardboard.CardboardViewNativeImpl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the VR player under Robolectric as a headset would: frames through the Cardboard
 * stand-in with a chosen head pose, taps on the screen, and reads World's state. Shared by the
 * VR player's tests and its start.
 */
public class VrWorld {
    public final ActivityController<VRMainActivity> controller;
    public final VRMainActivity activity;
    public final World world;
    private final CardboardViewNativeImpl cardboard;

    public VrWorld(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(VRMainActivity.class, intent).setup();
        activity = controller.get();
        world = get(activity, "mWorld");
        cardboard = CardboardViewNativeImpl.forView(world);
        cardboard.getRenderer().onSurfaceCreated(null, null);
        cardboard.getRenderer().onSurfaceChanged(null, 2560, 1440);
    }

    /** One frame with the head turned to the world point (x, y, z); GL-thread tasks run first. */
    public void frame(float x, float y, float z) throws Exception {
        cardboard.setHeadView(aim(x, y, z));
        runGlEvents();
        cardboard.drawFrame();
        idle();
    }

    /** One frame looking straight ahead. */
    public void frame() throws Exception {
        frame(0, 0, -1);
    }

    /** A frame looking at the point, then a tap. */
    public void tapAt(float x, float y, float z) throws Exception {
        frame(x, y, z);
        tap();
    }

    public void tap() {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    /** The head view that looks at (x, y, z): yaw positive to the left, pitch positive up. */
    public static float[] aim(float x, float y, float z) {
        float yaw = (float) Math.toDegrees(Math.atan2(-x, -z));
        float pitch = (float) Math.toDegrees(Math.atan2(y, Math.hypot(x, z)));
        float[] ry = new float[16], rx = new float[16], m = new float[16];
        Matrix.setRotateM(ry, 0, -yaw, 0, 1, 0);
        Matrix.setRotateM(rx, 0, -pitch, 1, 0, 0);
        Matrix.multiplyMM(m, 0, rx, 0, ry, 0);
        return m;
    }

    /** Where (x, y, z) lands after a turn of angle degrees about y, as World places its tiles. */
    public static float[] turned(float angle, float x, float y, float z) {
        float[] m = new float[16], out = new float[4];
        Matrix.setRotateM(m, 0, angle, 0, 1, 0);
        Matrix.multiplyMV(out, 0, m, 0, new float[]{x, y, z, 1}, 0);
        return out;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** Tasks World queued for the GL thread (the Robolectric GL thread never gets a surface). */
    @SuppressWarnings("unchecked")
    private void runGlEvents() throws Exception {
        Object thread = get(world, GLSurfaceView.class, "mGLThread");
        List<Runnable> queue = (List<Runnable>) get(thread, thread.getClass(), "mEventQueue");
        Object lock = get(null, GLSurfaceView.class, "sGLThreadManager");   // the GL thread's own
        while (true) {
            Runnable r;
            synchronized (lock) {
                if (queue.isEmpty()) {
                    return;
                }
                r = queue.remove(0);
            }
            r.run();
        }
    }

    public <T> T field(String name) throws Exception {
        return get(world, name);
    }

    public static <T> T get(Object o, String name) throws Exception {
        return get(o, o.getClass(), name);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * Ends the activity and leaves the process as a non-VR one finds it: the controller SDK's VR
     * flag (set by the VR activity) off, no ad show pending from the launcher activity, the shared
     * image loader empty.
     */
    public void close() throws Exception {
        controller.pause().stop().destroy();
        Controller.isNVR = false;
        if (ShowManager.getInstance() != null) {
            ShowManager.getInstance().exit();
        }
        ImageLoader.getInstance().stop();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
