package vr.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.server.AppHandler;
import stubs.server.StubServer;
import vr.show.data.UserData;
import vr.show.ui.activity.AboutUsActivity;
import vr.show.ui.activity.CategoryActivity;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.activity.VideoDetailsActivity;
import vr.show.utils.PreferencesUtil;

/** Start, home tab, mine tab, about. */
public class MainScreenTest extends AppTestBase {

    private ListView homeList(MainActivity main) {
        final ListView list = (ListView) main.findViewById(R.id.content_list);
        waitFor("home rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    private void openMineTab(MainActivity main) {
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.until(() -> main.findViewById(R.id.personal_nickname) != null, 2000);
    }

    @Test
    public void startShowsFourTabsAndLogsTheSavedUserInAgain() {
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        prefs.setUserAccount("13800000000");
        prefs.setPassword("123456");
        prefs.setUserLogin(true);
        UserData.getInstance().setNickname(null);

        MainActivity main = launchMain();
        List<String> texts = AppRun.texts(main.findViewById(R.id.main_tab_group));
        assertEquals(java.util.Arrays.asList("首页", "视频", "社区", "我的"), texts);
        waitFor("the login sent again", () -> "VR达人".equals(UserData.getInstance().getNickname()));
        assertTrue(AppHandler.CALLS.contains("vrShowBo/login"));

        openMineTab(main);
        assertEquals("VR达人", ((TextView) main.findViewById(R.id.personal_nickname)).getText().toString());
        assertEquals("12.5 积分", ((TextView) main.findViewById(R.id.personal_points)).getText().toString());
    }

    @Test
    public void aRefusedSavedLoginLeavesTheAppLoggedOut() {
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        prefs.setUserAccount("13800000000");
        prefs.setPassword("wrong");
        prefs.setUserLogin(true);
        MainActivity main = launchMain();
        waitFor("the login sent again", () -> AppHandler.CALLS.contains("vrShowBo/login"));
        AppRun.until(() -> !prefs.getUserLogin(), 2000);
        openMineTab(main);
        assertEquals("登录", ((TextView) main.findViewById(R.id.personal_status)).getText().toString());
        assertFalse(shown(main.findViewById(R.id.login_out)));
    }

    @Test
    public void noSavedLoginSendsNoLogin() {
        MainActivity main = launchMain();
        homeList(main);
        assertFalse(AppHandler.CALLS.contains("vrShowBo/login"));
    }

    @Test
    public void homeFillsFromTheServerAndOpensDetailsAndAlbum() {
        MainActivity main = launchMain();
        ListView list = homeList(main);
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.dot_container)).getChildCount());
        // rows: the topic picture and two video grids
        assertEquals(3 + list.getHeaderViewsCount(), list.getAdapter().getCount());
        assertEquals("全景", ((TextView) main.findViewById(R.id.category1_name)).getText().toString());
        assertEquals("极限运动", ((TextView) main.findViewById(R.id.category4_name)).getText().toString());

        View row = list.getAdapter().getView(2, null, list);
        assertEquals("精选VR", ((TextView) row.findViewById(R.id.title)).getText().toString());
        GridView grid = (GridView) row.findViewById(R.id.grid);
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent details = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1002, details.getIntExtra("vid", 0));

        row.findViewById(R.id.more).performClick();
        Intent album = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(21, album.getIntExtra("sid", 0));

        main.findViewById(R.id.category2).performClick();
        Intent shortcut = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(24, shortcut.getIntExtra("sid", 0));
        assertEquals(1, shortcut.getIntExtra("source", 0));
    }

    @Test
    public void offlineShowsThePromptAndLoadsWhenTheNetworkReturns() {
        setNetwork(false);
        MainActivity main = launchMain();
        AppRun.until(() -> false, 300);
        TextView prompt = (TextView) main.findViewById(R.id.content_list).getRootView().findViewById(R.id.empty_prompt);
        assertEquals("网络不可用，请检查网络", prompt.getText().toString());
        assertFalse(AppHandler.CALLS.contains("vr/AppLayoutAction"));

        setNetwork(true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        homeList(main);
    }

    @Test
    public void serverErrorShowsRetryWhichReloads() {
        StubServer.forcedStatus = 500;
        MainActivity main = launchMain();
        final Button retry = (Button) main.findViewById(R.id.content_list).getRootView().findViewById(R.id.retry);
        waitFor("the retry button", () -> shown(retry));
        StubServer.forcedStatus = 0;
        retry.performClick();
        homeList(main);
    }

    @Test
    public void mineTabShowsTheUserAndLogoutClearsIt() {
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        prefs.setUserAccount("13800000000");
        prefs.setPassword("123456");
        prefs.setUserLogin(true);
        UserData.getInstance().setNickname(null);
        MainActivity main = launchMain();
        waitFor("the login sent again", () -> "VR达人".equals(UserData.getInstance().getNickname()));
        openMineTab(main);

        ListView rows = (ListView) main.findViewById(R.id.list);
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("关于我们", ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.personal_title)).getText().toString());
        assertEquals("编辑", ((TextView) main.findViewById(R.id.personal_status)).getText().toString());
        Button logout = (Button) main.findViewById(R.id.login_out);
        assertTrue(shown(logout));

        logout.performClick();
        assertEquals("", ((TextView) main.findViewById(R.id.personal_nickname)).getText().toString());
        assertEquals("登录", ((TextView) main.findViewById(R.id.personal_status)).getText().toString());
        assertFalse(prefs.getUserLogin());
        assertFalse(shown(logout));

        main.findViewById(R.id.header_layout).performClick();
        assertEquals("vr.show.ui.activity.LoginActivity",
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutOpensFromTheMineTab() {
        MainActivity main = launchMain();
        openMineTab(main);
        ListView rows = (ListView) main.findViewById(R.id.list);
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        Activity about = launchNext(main);
        assertTrue(about instanceof AboutUsActivity);
        assertEquals("VR Show 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        ArrayList<View> title = new ArrayList<View>();
        about.findViewById(R.id.toolbar).findViewsWithText(title, "关于我们", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(Color.WHITE, ((TextView) title.get(0)).getCurrentTextColor());
    }
}
