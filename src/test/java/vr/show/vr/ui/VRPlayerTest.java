package vr.show.vr.ui;

import static org.junit.Assert.assertArrayEquals;
import static vr.show.vr.utils.Utils.getPrefInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.Environment;
import android.provider.MediaStore.Video.Media;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StubServer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import vr.show.data.VideoEntity;
import vr.show.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class VRPlayerTest {
    private static final String URL = "http://media.example:8080/VRShow/media/v1.mp4";
    private final Application app = RuntimeEnvironment.getApplication();
    private VrWorld vr;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // every media source plays for 1 s and prepares at once
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws Exception {
        if (vr != null) {
            vr.close();
        }
    }

    private VrWorld launch(Intent intent) throws Exception {
        vr = new VrWorld(intent);
        return vr;
    }

    /** An app screen, as the one whose play call starts the player. */
    private Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The intent the app's play call started. */
    private Intent started(Activity caller) {
        return shadowOf(caller).getNextStartedActivity();
    }

    private static MediaPlayer inner(Object player) throws Exception {
        return VrWorld.get(player, "player");
    }

    private static String source(Object player) throws Exception {
        DataSource ds = shadowOf(inner(player)).getDataSource();
        return ds.toString();
    }

    private VrWorld home() throws Exception {
        final VrWorld vr = launch(new Intent(app, VRMainActivity.class));
        VrWorld.waitFor(() -> ((List<?>) vr.field("tabInfos")).size() == 5);
        return vr;
    }

    private static void waitList(final VrWorld vr, final int size) throws Exception {
        VrWorld.waitFor(() -> ((List<?>) vr.field("videoList")).size() == size
                && !(Boolean) vr.field("refreshList"));
    }

    @Test
    public void playIntentOpensPlaybackIn3D() throws Exception {
        Activity caller = caller();
        Utils.intentVRPlay(caller, URL, 4);
        VrWorld vr = launch(started(caller));
        assertTrue(vr.world.isFromExternal);
        assertEquals(World.PLAY_MODE_3D, vr.world.currentMode);

        vr.frame();
        IjkMediaPlayer player = vr.field("mediaPlayer");
        assertEquals(DataSource.toDataSource(URL).toString(), source(player));
        assertTrue(player.isPlaying());
    }

    @Test
    public void segmentsPlayInOrder() throws Exception {
        String[] urls = {URL + "?part=1", URL + "?part=2"};
        Activity caller = caller();
        Utils.intentVRPlay(caller, urls, new int[]{1, 1}, 2);
        VrWorld vr = launch(started(caller));
        vr.frame();
        IjkMediaPlayer player = vr.field("mediaPlayer");
        assertEquals(2000, player.getDuration());
        assertEquals(DataSource.toDataSource(urls[0]).toString(), source(player));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(DataSource.toDataSource(urls[1]).toString(), source(player));
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 1000);
    }

    @Test
    public void homeListsCatalogsAndPages() throws Exception {
        VrWorld vr = home();
        float[] tile0 = VrWorld.turned(33, 0, 0, -4);
        vr.tapAt(tile0[0], tile0[1], tile0[2]);
        waitList(vr, 18);
        List<?> titles = vr.field("titles");
        assertEquals(2, titles.size());

        vr.frame();                       // gaze on the page sets isLooking
        vr.tapAt(0.8f, -2.3f, -6);        // next page button
        assertEquals(1, (int) (Integer) vr.field("pageIndex"));
        vr.tapAt(8, 0, -6);               // head turned right past 0.6 rad
        assertEquals(2, (int) (Integer) vr.field("pageIndex"));
        waitList(vr, 26);                 // server page 2 appended
        assertEquals(2, (int) (Integer) vr.field("page"));

        vr.tapAt(-0.8f, -2.3f, -6);       // back to main: the server page starts again at 1
        assertEquals(1, (int) (Integer) vr.field("page"));
        assertEquals(0, (int) (Integer) vr.field("viewIndex"));
    }

    /** Records each texture upload's size and centre pixel (GL does nothing under Robolectric). */
    @Implements(GLUtils.class)
    public static class Uploads {
        static final List<List<Integer>> SEEN = new ArrayList<List<Integer>>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            SEEN.add(Arrays.asList(bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = Uploads.class)
    public void detailThenPlayAsksForTheLink() throws Exception {
        VrWorld vr = home();
        float[] tile0 = VrWorld.turned(33, 0, 0, -4);
        vr.tapAt(tile0[0], tile0[1], tile0[2]);
        waitList(vr, 18);
        VrWorld.waitFor(() -> {           // the list shows the third tile's thumbnail first
            vr.frame();
            return ((VideoEntity) ((List<?>) vr.field("videoList")).get(2)).getTextureId1() > 0;
        });

        vr.tapAt(3.4f, 1.4f, -9.98f);     // third tile: platform 2, cut in pieces
        VideoEntity entity = vr.field("videoEntity");
        assertEquals(1003, entity.getId());
        VrWorld.waitFor(() -> {           // detail textures are built on the GL thread
            vr.frame();
            return (Boolean) vr.field("isDrawVideoDetail") && entity.getTextureId() >= 0;
        });
        Bitmap served = BitmapFactory.decodeStream(new URL(entity.getThumLink()).openStream());
        assertTrue(Uploads.SEEN.contains(Arrays.asList(320, 180, served.getPixel(0, 0))));

        vr.tapAt(0.1f, 0.3f, -3.5f);       // play
        VrWorld.waitFor(() -> (Integer) vr.field("viewIndex") == 2);
        assertEquals(2, vr.world.getType());
        assertArrayEquals(new int[]{30, 45}, (int[]) vr.field("duration"));
        vr.frame();
        IjkMediaPlayer player = vr.field("mediaPlayer");
        assertEquals(DataSource.toDataSource(((String[]) vr.field("urls"))[0]).toString(), source(player));
    }

    public static class FakeMedia extends ContentProvider {
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{Media._ID, Media.TITLE, Media.ALBUM, Media.ARTIST,
                    Media.DISPLAY_NAME, Media.MIME_TYPE, Media.DATA, Media.DURATION, Media.SIZE});
            c.addRow(new Object[]{7, "clip", "album", "artist", "clip.mp4", "video/mp4", path, 1000, 4});
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void localVideosOpenTheGridAndPlay() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        new FileOutputStream(file).close();
        FakeMedia.path = file.getPath();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(FakeMedia.class).create(info);

        VrWorld vr = home();
        float[] tile5 = VrWorld.turned(-36, 0, -(1.2833333f - 0.65000004f) / 2, -4);
        vr.tapAt(tile5[0], tile5[1], tile5[2]);
        assertEquals(3, (int) (Integer) vr.field("viewIndex"));

        vr.tapAt(-3.4f, 1.4f, -9.98f);     // first local tile
        assertEquals(2, (int) (Integer) vr.field("viewIndex"));
        vr.frame();
        IjkMediaPlayer player = vr.field("mediaPlayer");
        assertEquals(DataSource.toDataSource(file.getPath()).toString(), source(player));
    }

    @Test
    public void controlsInTheBandUnderTheScreen() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 84);
        Activity caller = caller();
        Utils.intentVRPlay(caller, URL, 2);
        VrWorld vr = launch(started(caller));
        vr.frame();
        IjkMediaPlayer player = vr.field("mediaPlayer");
        assertTrue(player.isPlaying());

        vr.tapAt(0.6f, -5.08f, -27.5f);                     // volume up: step 3 -> 4
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        vr.tapAt(-5.35f, -5.08f, -27.5f);                   // volume down: back to step 3
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        vr.tapAt(10.35f, -5.08f, -27.5f);                   // brightness up: step 2 -> 3
        assertEquals(126 / 255f, vr.activity.getWindow().getAttributes().screenBrightness, 0.001f);

        vr.tapAt(-9.4f, -5.08f, -27.29f);                   // pause
        assertFalse(player.isPlaying());
        vr.tapAt(-9.4f, -5.08f, -27.29f);                   // play
        assertTrue(player.isPlaying());

        vr.tapAt(4f, -1.45f, -27.3f);                       // seek to the gaze: 3/4 along the bar
        assertEquals(750, player.getCurrentPosition(), 60);

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue((Boolean) vr.field("videoFinish"));
        vr.tapAt(0, 1.5f, -10.1f);                          // replay
        assertFalse((Boolean) vr.field("videoFinish"));
        assertTrue(player.isPlaying());
    }

    @Test
    public void menuSavesThePlayModeAndSwitchesDecoder() throws Exception {
        Activity caller = caller();
        Utils.intentVRPlay(caller, URL, 2);
        VrWorld vr = launch(started(caller));
        vr.frame();

        vr.tapAt(11.35f, -4.08f, -22.5f);                   // menu: playback pauses
        assertTrue((Boolean) vr.field("isDrawMenu"));
        vr.tapAt(0.8f * 3 - 2, 0.2f, -4);                   // 360 3D
        assertEquals(World.PLAY_MODE_360_3D, vr.world.currentMode);
        assertEquals(World.PLAY_MODE_360_3D, getPrefInt(app, URL, -1));

        vr.tapAt(0, 0, -1);                                 // 360: first tap opens the panel ahead
        vr.tapAt(4.75f, -0.45f, -9.79f);                    // its menu button
        assertTrue((Boolean) vr.field("isDrawMenu"));
        vr.tapAt(0.4f, -0.95f, -4);                         // software decode
        assertEquals(1, (int) (Integer) vr.field("currentDecodeMode"));
        vr.frame();
        org.videolan.libvlc.media.MediaPlayer vlc = vr.field("mediaPlayerVlc");
        assertTrue(vlc.isPlaying());
        assertFalse(((IjkMediaPlayer) vr.field("mediaPlayer")).isPlaying());
    }

    @Test
    public void viewerFileIsWrittenOnce() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Cardboard");
        dir.mkdirs();
        File params = new File(dir, "current_device_params");
        launch(new Intent(app, VRMainActivity.class)).close();
        vr = null;
        assertTrue(new String(Files.readAllBytes(params.toPath())).contains("vertical_alignment=CENTER"));

        Files.write(params.toPath(), new byte[]{1});
        launch(new Intent(app, VRMainActivity.class));
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(params.toPath()));
    }
}
