package vr.show;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import vr.show.data.VideoData;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.activity.VideoDetailsActivity;
import vr.show.utils.FileUtils;
import vr.show.utils.MyFileDownloader;
import vr.show.utils.PreferencesUtil;

/** Details: fields, play (direct, play-link single and segmented), download, Wi-Fi only, share. */
public class DetailsTest extends AppTestBase {

    private static final String PLAYER = "vr.show.vr.ui.VRMainActivity";

    @Before
    public void noDownloads() {
        for (VideoData v : MyFileDownloader.getDldTaskList()) {
            MyFileDownloader.delete(v);
        }
        PreferencesUtil.getInstance(app).setDownloadWifi(true);
    }

    /** Opens the details of the home tab's first grid cell number index (video 1001 + index). */
    private VideoDetailsActivity openFromHome(int index) {
        MainActivity main = launchMain();
        final ListView list = (ListView) main.findViewById(R.id.content_list);
        waitFor("home rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        GridView grid = (GridView) list.getAdapter().getView(2, null, list).findViewById(R.id.grid);
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
        return (VideoDetailsActivity) launchNext(main);
    }

    private VideoDetailsActivity open(int vid) {
        VideoDetailsActivity details = launch(VideoDetailsActivity.class,
                new Intent(app, VideoDetailsActivity.class).putExtra("vid", vid));
        waitFor("details", () -> ((TextView) details.findViewById(R.id.details_name)).getText().length() > 0);
        return details;
    }

    private Intent nextPlay(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor("the player", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(PLAYER, next[0].getComponent().getClassName());
        return next[0];
    }

    private void click(Activity screen, int id, String toast) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        waitFor("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailsShowTheFieldsAndPlayDirectly() {
        VideoDetailsActivity details = openFromHome(0);
        waitFor("details", () -> "雪山之巅".equals(((TextView) details.findViewById(R.id.details_name)).getText().toString()));
        assertEquals(app.getString(R.string.director, "导演21"), ((TextView) details.findViewById(R.id.details_director)).getText().toString());
        assertEquals(app.getString(R.string.size, "200.00KB"), ((TextView) details.findViewById(R.id.details_size)).getText().toString());

        details.findViewById(R.id.details_start).performClick();
        Intent play = nextPlay(details);
        assertEquals(1, play.getIntExtra("type", 0));
        assertEquals("http://media.example:8080/VRShow/media/v1001.mp4", play.getStringExtra("url"));
        assertEquals(64, play.getIntExtra("currentMode", 0));

        shadowOf(details).clickMenuItem(R.id.action_search);
        assertEquals("vr.show.ui.activity.SearchActivity", shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playLinkGivesOneUrlOrThePieces() {
        VideoDetailsActivity single = open(1002);
        single.findViewById(R.id.details_start).performClick();
        Intent play = nextPlay(single);
        assertEquals("http://media.example:8080/VRShow/media/v1002.mp4", play.getStringExtra("url"));
        assertEquals(2, play.getIntExtra("currentMode", 0));

        VideoDetailsActivity pieces = open(1003);
        pieces.findViewById(R.id.details_start).performClick();
        play = nextPlay(pieces);
        assertEquals(2, play.getIntExtra("type", 0));
        assertArrayEquals(new String[]{"http://media.example:8080/VRShow/media/v1003a.mp4",
                "http://media.example:8080/VRShow/media/v1003b.mp4"}, play.getStringArrayExtra("urls"));
        assertArrayEquals(new int[]{30, 45}, play.getIntArrayExtra("duration"));
    }

    @Test
    public void downloadRunsToTheEndInTheTaskDatabase() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        VideoDetailsActivity details = open(1001);
        click(details, R.id.details_down, app.getString(R.string.start_download));
        waitFor("the download", () -> {
            VideoData row = MyFileDownloader.searchVideoDataFromDB("http://media.example:8080/VRShow/media/v1001.mp4");
            return row != null && row.getVideoStatus() == 3;
        });
        VideoData row = MyFileDownloader.searchVideoDataFromDB("http://media.example:8080/VRShow/media/v1001.mp4");
        assertEquals(204800, row.getSize());
        assertEquals(204800, row.getDownload());
        assertEquals(204800, new File(FileUtils.getBasePath() + "v1001.mp4").length());
    }

    @Test
    public void wifiOnlyBlocksDownloadsOffWifi() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        VideoDetailsActivity details = open(1005);
        click(details, R.id.details_down, app.getString(R.string.download_only_wifi));
        assertTrue(MyFileDownloader.getDldTaskList().isEmpty());

        PreferencesUtil.getInstance(app).setDownloadWifi(false);
        click(details, R.id.details_down, app.getString(R.string.start_download));
        assertEquals(1, MyFileDownloader.getDldTaskList().size());
    }

    @Test
    public void aVideoThatMayNotBeDownloadedSaysSo() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        VideoDetailsActivity details = open(1004);
        click(details, R.id.details_down, app.getString(R.string.not_download));
        assertTrue(MyFileDownloader.getDldTaskList().isEmpty());
    }

    @Test
    public void sharePopupOffersTheTargets() {
        VideoDetailsActivity details = open(1001);
        details.findViewById(R.id.details_share).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ShadowToast.reset();
        popup.getContentView().findViewById(R.id.details_share_QQ).performClick();
        assertEquals("分享到QQ", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
    }
}
