package com.brisato.adx.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.listener.INActorLookAtListener;
import com.brisato.adx.scene.actions.NActions;
import com.brisato.adx.scene.actions.NRunableAction;
import com.brisato.adx.scene.actions.NSequenceAction;
import com.brisato.adx.scene.base.NAbstractLayer;
import com.brisato.adx.scene.base.NAbstractScene;
import com.brisato.adx.util.NMatrixState;
import com.google.vrtoolkit.cardboard.CardboardViewNativeImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import demo.NVRApplication;
import demo.NVRDemoActivity;
import demo.NVRDemoWorld;
import vr.show.R;

/** The scene drawn per eye, gaze and confirm, and actions, through the VR view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NVRApplication.class)
public class NSceneTest {

    /** An actor that records the model-view matrix it is drawn with. */
    public static class Probe extends NActor {
        final List<float[]> mvs = new ArrayList<float[]>();

        public Probe(float w, float h) {
            super(w, h, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void beforeDraw(NBatch batch) {
            mvs.add(NMatrixState.getMVMatrix().clone());
        }
    }

    public static class TestScene extends NAbstractScene {
        static TestScene last;
        final Probe front = new Probe(1, 1);
        final Probe back = new Probe(1, 1);
        final NAbstractLayer layer = new NAbstractLayer(4, 4) { };

        public TestScene() {
            last = this;
            front.setPosition(0, 1, -2);
            back.setPosition(1, 0, 0);
            layer.setPosition(0, 0, -4);
            layer.addChild(back);
            addChild(layer);
            addChild(front);
        }
    }

    private CardboardViewNativeImpl cardboard;
    private NVRDemoWorld world;

    @Before
    public void setUp() {
        NVRDemoActivity activity = Robolectric.buildActivity(NVRDemoActivity.class).setup().get();
        world = activity.findViewById(R.id.text1);
        cardboard = CardboardViewNativeImpl.forView(world);
        GLSurfaceView.Renderer renderer = cardboard.getRenderer();
        renderer.onSurfaceCreated(null, null);
        NDirector.getInstance().runScene(TestScene.class);
        cardboard.drawFrame();
    }

    private static float[] translation(float[] m) {
        return new float[] {m[12], m[13], m[14]};
    }

    @Test
    public void sceneDrawsEachEyeWithItsModelView() {
        TestScene scene = TestScene.last;
        assertSame(scene, NDirector.getInstance().getScene());
        scene.front.mvs.clear();
        scene.back.mvs.clear();
        cardboard.drawFrame();
        // camera at z 0.01; left eye view moves the world +0.03 in x, right eye -0.03
        assertEquals(2, scene.front.mvs.size());
        assertArrayEquals(new float[] {0.03f, 1, -2.01f}, translation(scene.front.mvs.get(0)), 1e-4f);
        assertArrayEquals(new float[] {-0.03f, 1, -2.01f}, translation(scene.front.mvs.get(1)), 1e-4f);
        // a layer child is drawn at its position plus the layer's, then keeps its own
        assertArrayEquals(new float[] {1.03f, 0, -4.01f}, translation(scene.back.mvs.get(0)), 1e-4f);
        assertEquals(1f, scene.back.getX(), 0f);
        assertEquals(0f, scene.back.getZ(), 0f);
    }

    @Test
    public void monoViewDrawsOneSingleEye() {
        TestScene scene = TestScene.last;
        scene.front.mvs.clear();
        world.setVRState(false);
        cardboard.drawFrame();
        assertEquals(1, scene.front.mvs.size());
        assertArrayEquals(new float[] {0, 1, -2.01f}, translation(scene.front.mvs.get(0)), 1e-4f);
    }

    @Test
    public void gazeEntersAndLeavesAndTapConfirmsFrontMost() {
        TestScene scene = TestScene.last;
        final List<String> events = new ArrayList<String>();
        INActorLookAtListener look = new INActorLookAtListener() {
            @Override
            public void lookAtEnter(NActor actor) {
                events.add("enter " + actor.getZ());
            }

            @Override
            public void lookAtExit(NActor actor) {
                events.add("exit " + actor.getZ());
            }
        };
        // both straight ahead: the scene actor at z -2 covers the layer child at -4
        scene.front.setPosition(0, 0, -2);
        scene.back.setPosition(0, 0, 0);
        for (NActor a : new NActor[] {scene.front, scene.back}) {
            a.setCheckLookAt(true);
            a.setLookAtListener(look);
            a.setConfirmListener(actor -> events.add("confirm " + actor.getZ()));
        }
        cardboard.drawFrame();
        assertTrue(scene.front.isLookingAt());
        assertTrue(scene.back.isLookingAt());
        // listeners see the drawn (composed) z: the layer child at -4 is drawn first
        assertEquals("[enter -4.0, enter -2.0]", events.toString());

        events.clear();
        long now = SystemClock.uptimeMillis();
        world.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cardboard.drawFrame();
        assertEquals("[confirm -2.0]", events.toString());

        events.clear();
        float[] head = new float[16];
        Matrix.setRotateM(head, 0, 45, 0, 1, 0);
        cardboard.setHeadView(head);
        cardboard.drawFrame();
        assertEquals("[exit -4.0, exit -2.0]", events.toString());
        assertFalse(scene.front.isLookingAt());
    }

    @Test
    public void actionsReachTheirEndValuesOverTheirDuration() {
        NActor actor = new NActor(1, 1);
        final int[] ran = new int[1];
        NSequenceAction sequence = new NSequenceAction(actor);
        sequence.addAction(NActions.moveTo(actor, 2, 4, 1));
        sequence.addAction(NActions.delay(actor, 0.5f, NActions.rotateBy(actor, 0, 90, 0, 1)));
        sequence.addAction(new NRunableAction(actor, () -> ran[0]++));
        actor.setZ(-3);
        actor.addAction(sequence);
        actor.addAction(NActions.scaleTo(actor, 2, 1));
        actor.act(0.5f);
        assertEquals(1f, actor.getX(), 1e-5f);
        assertEquals(2f, actor.getY(), 1e-5f);
        assertEquals(-3f, actor.getZ(), 0f);
        assertEquals(1.5f, actor.getScaleX(), 1e-5f);
        actor.act(0.5f);
        assertEquals(2f, actor.getX(), 1e-5f);
        assertEquals(2f, actor.getScaleY(), 1e-5f);
        // the tick that ends the delay also starts the rotation
        actor.act(0.5f);
        assertEquals(45f, actor.getRotationY(), 1e-4f);
        actor.act(0.5f);
        assertEquals(90f, actor.getRotationY(), 1e-4f);
        assertEquals(0, ran[0]);
        actor.act(0.1f);
        assertEquals(1, ran[0]);

        // scaleAction pulses there and back; moveBy adds from the first tick's position
        actor.addAction(NActions.scaleAction(actor, 3, 0.5f));
        actor.addAction(NActions.moveBy(actor, 1, 0, 0, 0.5f));
        actor.act(0.5f);
        assertEquals(3f, actor.getScaleX(), 1e-5f);
        assertEquals(3f, actor.getX(), 1e-5f);
        actor.act(0.5f);
        assertEquals(1f, actor.getScaleX(), 1e-5f);
    }

    @Test
    public void clearActionsFromAListenerStopsTheRest() {
        final NActor actor = new NActor(1, 1);
        actor.addAction(new NRunableAction(actor, actor::clearActions));
        actor.addAction(NActions.moveBy(actor, 1, 0, 0, 1));
        actor.act(0.5f);
        actor.act(0.5f);
        assertEquals(0f, actor.getX(), 0f);
    }
}
