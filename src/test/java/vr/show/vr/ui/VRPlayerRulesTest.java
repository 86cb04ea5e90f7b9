package vr.show.vr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.AppHandler;
import stubs.server.StubServer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import vr.show.api.ApiCenter;
import vr.show.api.ApiConstant;

/** The rules the VR player rests on: replies after the player is gone, type after pieces. */
@RunWith(RobolectricTestRunner.class)
public class VRPlayerRulesTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static VrWorld home() throws Exception {
        final VrWorld vr = new VrWorld(new Intent(RuntimeEnvironment.getApplication(), VRMainActivity.class));
        VrWorld.waitFor(() -> ((List<?>) vr.field("tabInfos")).size() == 5);
        return vr;
    }

    @Test
    public void aClosedPlayerGetsNoMoreReplies() throws Exception {
        VrWorld vr = home();
        vr.close();
        List<?> callbacks = VrWorld.get(ApiCenter.getInstance(), "apiResponseCallBacks");
        assertFalse(callbacks.contains(vr.world));

        // a play-link reply, as the app's detail screen asks for, no longer reaches the dead World
        int calls = AppHandler.CALLS.size();
        ApiCenter.getInstance().send(new ApiConstant.ApiGetPlatformUrl(1003, "video"));
        VrWorld.waitFor(() -> AppHandler.CALLS.size() > calls);
        Thread.sleep(100);
        VrWorld.idle();
    }

    @Test
    public void aSingleVideoAfterPiecesPlaysItsOwnSource() throws Exception {
        final VrWorld vr = home();
        float[] tile0 = VrWorld.turned(33, 0, 0, -4);
        vr.tapAt(tile0[0], tile0[1], tile0[2]);
        VrWorld.waitFor(() -> ((List<?>) vr.field("videoList")).size() == 18);
        for (float x : new float[]{3.4f, -3.4f}) {     // third tile (in pieces), then the first (direct)
            if (x < 0) {
                vr.world.onBackPressed();               // playback back to the list
            }
            vr.tapAt(x, 1.4f, -9.98f);
            VrWorld.waitFor(() -> {
                vr.frame();
                return (Boolean) vr.field("isDrawVideoDetail");
            });
            vr.tapAt(0.1f, 0.3f, -3.5f);
            VrWorld.waitFor(() -> (Integer) vr.field("viewIndex") == 2);
            vr.frame();
        }
        assertEquals(1, vr.world.getType());
        IjkMediaPlayer player = vr.field("mediaPlayer");
        MediaPlayer inner = VrWorld.get(player, "player");
        assertEquals(DataSource.toDataSource("http://media.example:8080/VRShow/media/v1001.mp4").toString(),
                shadowOf(inner).getDataSource().toString());
        vr.close();
    }
}
