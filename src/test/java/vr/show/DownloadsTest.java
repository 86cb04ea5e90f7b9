package vr.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppHandler;

import vr.show.data.VideoData;
import vr.show.ui.activity.DownloadManagerActivity;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.activity.VideoDetailsActivity;
import vr.show.utils.FileUtils;
import vr.show.utils.MyFileDownloader;

/** Downloads: both lists, pause and resume, a finished one plays, delete. */
public class DownloadsTest extends AppTestBase {

    private static final String URL = "http://media.example:8080/VRShow/media/v1006.mp4";

    @Before
    public void noDownloads() {
        for (VideoData v : MyFileDownloader.getDldTaskList()) {
            MyFileDownloader.delete(v);
        }
        new File(FileUtils.getBasePath() + "v1006.mp4").delete();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        AppHandler.pieceDelayMs = 1000;
    }

    private static int status() {
        List<VideoData> rows = MyFileDownloader.getDldTaskList();
        assertEquals(1, rows.size());
        return rows.get(0).getVideoStatus();
    }

    @Test
    public void pauseResumeFinishPlayAndDelete() {
        VideoDetailsActivity details = launch(VideoDetailsActivity.class,
                new Intent(app, VideoDetailsActivity.class).putExtra("vid", 1006));
        waitFor("details", () -> ((android.widget.TextView) details.findViewById(R.id.details_name)).getText().length() > 0);
        details.findViewById(R.id.details_down).performClick();

        MainActivity main = launchMain();
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.until(() -> main.findViewById(R.id.list) != null, 2000);
        ListView rows = (ListView) main.findViewById(R.id.list);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        DownloadManagerActivity downloads = (DownloadManagerActivity) launchNext(main);
        final ListView list = (ListView) downloads.findViewById(R.id.download_list);
        assertEquals(1, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.video_thumbnail).performClick();
        assertEquals(2, status());
        waitFor("the pause", () -> ((VideoData) list.getAdapter().getItem(0)).getVideoStatus() == 2);
        AppRun.until(() -> false, 1300);
        long part = new File(FileUtils.getBasePath() + "v1006.mp4").length();
        AppRun.until(() -> false, 1300);
        assertEquals(part, new File(FileUtils.getBasePath() + "v1006.mp4").length());
        assertTrue(part < 204800);

        AppHandler.pieceDelayMs = 20;
        list.getAdapter().getView(0, null, list).findViewById(R.id.video_thumbnail).performClick();
        waitFor("the end of the download", () -> list.getAdapter().getCount() == 0);
        waitFor("the task database", () -> status() == 3);
        assertEquals(204800, new File(FileUtils.getBasePath() + "v1006.mp4").length());

        ((RadioButton) downloads.findViewById(R.id.downloaded)).setChecked(true);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent play = shadowOf(downloads).getNextStartedActivity();
        assertEquals("vr.show.vr.ui.VRMainActivity", play.getComponent().getClassName());
        assertEquals(FileUtils.getBasePath() + "v1006.mp4", play.getStringExtra("url"));

        // xUtils drops a click that comes within 300 ms of the one before
        AppRun.until(() -> false, 350);
        downloads.findViewById(R.id.download_delete).performClick();
        AppRun.until(() -> false, 350);
        downloads.findViewById(R.id.select_all).performClick();
        AppRun.until(() -> false, 350);
        downloads.findViewById(R.id.download_confirm_delete).performClick();
        assertEquals(app.getString(R.string.delete_success, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, MyFileDownloader.getDldTaskList().size());
        waitFor("the file to go", () -> !new File(FileUtils.getBasePath() + "v1006.mp4").exists());
    }

    @Test
    public void losingTheNetworkPausesRunningDownloads() {
        VideoDetailsActivity details = launch(VideoDetailsActivity.class,
                new Intent(app, VideoDetailsActivity.class).putExtra("vid", 1006));
        waitFor("details", () -> ((android.widget.TextView) details.findViewById(R.id.details_name)).getText().length() > 0);
        details.findViewById(R.id.details_down).performClick();
        DownloadManagerActivity downloads = launch(DownloadManagerActivity.class, null);
        setNetwork(false);
        downloads.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the pause", () -> status() == 2);
        AppRun.until(() -> false, 2500);
        assertTrue(new File(FileUtils.getBasePath() + "v1006.mp4").length() < 204800);
    }
}
