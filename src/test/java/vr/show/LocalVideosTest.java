package vr.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import vr.show.ui.activity.LocalActivity;
import vr.show.ui.activity.MainActivity;

/** Local videos: the MediaStore's videos, play, delete. */
public class LocalVideosTest extends AppTestBase {

    static File clip;

    /** The device's MediaStore with one video row. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.TITLE,
                    MediaStore.Video.VideoColumns.ALBUM, MediaStore.Video.VideoColumns.ARTIST, MediaStore.Video.VideoColumns.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.SIZE});
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) && clip.exists()) {
                c.addRow(new Object[]{7, "海边日落", "相册", "我", "sunset.mp4", "video/mp4", clip.getPath(), 60000, clip.length()});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void localVideosListPlayAndDelete() throws Exception {
        clip = new File(Environment.getExternalStorageDirectory(), "Movies/sunset.mp4");
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        MainActivity main = launchMain();
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.until(() -> main.findViewById(R.id.list) != null, 2000);
        ListView rows = (ListView) main.findViewById(R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        LocalActivity local = (LocalActivity) launchNext(main);
        final ListView list = (ListView) local.findViewById(R.id.local_list);
        waitFor("the videos", () -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("海边日落", ((TextView) row.findViewById(R.id.video_name)).getText().toString());
        assertEquals("3.00MB", ((TextView) row.findViewById(R.id.video_description)).getText().toString());

        list.performItemClick(row, 0, 0);
        android.content.Intent play = shadowOf(local).getNextStartedActivity();
        assertEquals("vr.show.vr.ui.VRMainActivity", play.getComponent().getClassName());
        assertEquals(clip.getPath(), play.getStringExtra("url"));
        assertEquals(2, play.getIntExtra("currentMode", 0));

        // xUtils drops a click that comes within 300 ms of the one before
        AppRun.until(() -> false, 350);
        local.findViewById(R.id.local_delete).performClick();
        AppRun.until(() -> false, 350);
        local.findViewById(R.id.select_all).performClick();
        AppRun.until(() -> false, 350);
        local.findViewById(R.id.local_confirm_delete).performClick();
        assertEquals(app.getString(R.string.delete_success, 1), ShadowToast.getTextOfLatestToast());
        assertFalse(clip.exists());
        assertEquals(0, list.getAdapter().getCount());
    }
}
