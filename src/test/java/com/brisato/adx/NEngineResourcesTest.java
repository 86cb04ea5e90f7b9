package com.brisato.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.brisato.adx.asset.NAssetManager;
import com.brisato.adx.event.NEvent;
import com.brisato.adx.event.NEventListener;
import com.brisato.adx.event.NEventMangaer;
import com.brisato.adx.font.NBitmapFont;
import com.brisato.adx.graphics.NShaderProgram;
import com.brisato.adx.graphics.NTexture;
import com.brisato.adx.manager.NBitmapManager;
import com.brisato.adx.scene.ui.NImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import demo.NVRApplication;
import stubs.server.StubServer;

/** Assets, the bitmap font, textures and shaders, and the event bus. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NVRApplication.class)
public class NEngineResourcesTest {

    private static boolean updateUntilDone(NAssetManager manager) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (manager.update()) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }

    @Test
    public void assetManagerLoadsReportsProgressAndUnloads() throws Exception {
        String cover = "bmps/def_cover.jpg", back = "launcher/qj_back_0.png", light = "launcher/sence_light.jpg";
        for (String name : new String[] {cover, back, light}) {
            NBitmapManager.getInstance().removeBitmapFromMemCache(name);
        }
        NAssetManager manager = new NAssetManager();
        manager.load(cover);
        manager.load(back);
        manager.load(back);
        manager.load(light);
        manager.unload(light);
        assertEquals(0f, manager.getProgress(), 0f);
        assertTrue(updateUntilDone(manager));
        assertEquals(1f, manager.getProgress(), 0f);
        assertTrue(manager.isLoaded(cover));
        assertEquals(128, manager.get(cover).getWidth());
        assertEquals(64, manager.get(back).getHeight());
        assertFalse(manager.isLoaded(light));
    }

    @Test
    public void missingAssetCountsAsDoneWithoutBitmap() throws Exception {
        NAssetManager manager = new NAssetManager();
        manager.load("launcher/none.png");
        assertTrue(updateUntilDone(manager));
        assertFalse(manager.isLoaded("launcher/none.png"));
    }

    @Test
    public void fontBitmapsTexturesAndShaders() {
        Bitmap text = NBitmapFont.getFontBitmap("VR", Color.WHITE, 30);
        Bitmap longer = NBitmapFont.getFontBitmap("VR VR VR", Color.WHITE, 30);
        assertTrue(longer.getWidth() > text.getWidth());
        assertEquals(text.getHeight(), longer.getHeight());
        // wrapped text keeps the given width (plus 4) and grows in height
        Bitmap wrapped = NBitmapFont.getAutoMeasureFontBitmap(100, "one two three four five six seven", Color.WHITE, 30);
        assertEquals(104, wrapped.getWidth());
        assertTrue(wrapped.getHeight() > 2 * text.getHeight());
        // shapes are cached under their parameters
        assertSame(NBitmapFont.generateRectangleBitmap(10, 20, Color.RED, false, 0),
                NBitmapFont.generateRectangleBitmap(10, 20, Color.RED, false, 0));

        NTexture texture = new NTexture(text);
        assertEquals(0, texture.getTextureId());
        texture.bind();
        int id = texture.getTextureId();
        assertNotEquals(0, id);
        texture.bind();
        assertEquals(id, texture.getTextureId());
        texture.setBitmap(longer, false);
        assertEquals(0, texture.getTextureId());

        assertTrue(NShaderProgram.createDefaultShader().isCompiled());
        NShaderProgram ball = NShaderProgram.createShader(NVR.ballFragmentShader, NVR.ballVertexShader);
        assertTrue(ball.isCompiled());
        assertNotEquals(0, ball.getProgram());
    }

    @Test
    public void urlImageArrivesInTheCacheAndOnTheImage() throws Exception {
        StubServer.start();
        String url = "http://img4.imgtn.bdimg.com/it/u=1&fm=21&gp=0.jpg";
        NImage image = new NImage(1, 1, null);
        image.setImageUrl(url);
        long end = System.currentTimeMillis() + 10000;
        while (image.getTexureRect().getTexture().getBitmap() == null && System.currentTimeMillis() < end) {
            image.beforeDraw(null);
            Thread.sleep(10);
        }
        Bitmap cached = NBitmapManager.getInstance().getBitmapFromMemCache(url);
        assertSame(cached, image.getTexureRect().getTexture().getBitmap());
        assertEquals(160, cached.getWidth());
        // a cached bitmap may be shown elsewhere, so recycling it is refused
        NBitmapManager.getInstance().recycle(cached);
        assertFalse(cached.isRecycled());
        NBitmapManager.getInstance().recycle(null);
    }

    @Test
    public void eventBusDispatchesNowAndOnUiThread() throws Exception {
        final List<String> got = new ArrayList<String>();
        NEventListener listener = e -> got.add(e.getEventType() + " " + e.getObjDataMap().get("n")
                + " " + (Looper.myLooper() == Looper.getMainLooper()));
        NEventMangaer bus = NEventMangaer.getInstance();
        bus.registerUIEventListener(listener);
        bus.registerUIEventListener(listener);
        bus.dispatchUIEvent(new NEvent().setEventType(NEvent.TYPE_TOUCH_DOWN).setObjData("n", 1));
        assertEquals("[touch_down 1 true]", got.toString());

        Thread worker = new Thread(() -> bus.dispatchUIEventOnUIThread(
                new NEvent().setEventType(NEvent.TYPE_ASYNC_RESULT).setObjData("n", 2)));
        worker.start();
        worker.join();
        assertEquals(1, got.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[touch_down 1 true, async_result 2 true]", got.toString());

        bus.unregisterUIEventListener(listener);
        bus.dispatchUIEvent(new NEvent().setEventType(NEvent.TYPE_TOUCH_DOWN));
        assertEquals(2, got.size());
    }
}
