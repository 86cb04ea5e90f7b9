package vr.show.vr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vr.show.data.Video;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaManagerTest {

    private static void touch(File f) throws Exception {
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
    }

    /** The scan walks the storage roots, keeps video files once, and skips <internal>/Android. */
    @Test
    public void scanFindsVideosInStorageRoots() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        touch(new File(root, "Movies/b.mkv"));
        touch(new File(root, "a.MP4"));
        touch(new File(root, "notes.txt"));
        touch(new File(root, "Android/data/x/hidden.mp4"));

        final List<List<Video>> results = new ArrayList<List<Video>>();
        MediaManager manager = MediaManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setMediaListener(new MediaManager.OnMediaScanListener() {
            public void onMediaScanUpdate(Video video) {
            }

            public void onMediaScanResult(List<Video> list) {
                results.add(new ArrayList<Video>(list));
            }
        });
        manager.getVideoList(true);
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.exit();
        assertEquals(1, results.size());
        List<Video> found = results.get(0);
        MediaManager.sortVideoName(found);
        assertEquals(2, found.size());
        assertEquals("a.MP4", found.get(0).getTitle());
        assertTrue(found.get(1).getPath().endsWith("Movies/b.mkv"));
    }
}
