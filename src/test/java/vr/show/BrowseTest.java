package vr.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;
import vr.show.ui.activity.CategoryActivity;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.activity.VideoDetailsActivity;

/** Album and video tab. */
public class BrowseTest extends AppTestBase {

    private CategoryActivity openAlbum(int sid, int source) {
        return launch(CategoryActivity.class, new Intent(app, CategoryActivity.class)
                .putExtra("title", "精选VR").putExtra("moduleId", 1).putExtra("sid", sid).putExtra("source", source));
    }

    /** Lets an AbsListView's scroll listener see a stop at the end of the list. */
    static void scrollToEnd(AbsListView list) throws Exception {
        list.setSelection(list.getAdapter().getCount() - 1);
        AppRun.until(() -> false, 100);
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void albumShowsHeaderAndGridAndLoadsTheNextPageAtTheBottom() {
        MainActivity main = launchMain();
        final ListView home = (ListView) main.findViewById(R.id.content_list);
        waitFor("home rows", () -> home.getAdapter() != null && home.getAdapter().getCount() > 1);
        home.getAdapter().getView(2, null, home).findViewById(R.id.more).performClick();
        CategoryActivity album = (CategoryActivity) launchNext(main);
        final GridView grid = (GridView) album.findViewById(R.id.mList);
        waitFor("page 1", () -> grid.getAdapter().getCount() == 20);
        assertEquals("精选VR", ((TextView) album.findViewById(R.id.all_video_title)).getText().toString());
        assertEquals("最受欢迎的VR影片", ((TextView) album.findViewById(R.id.all_video_intro)).getText().toString());
        assertTrue(shown(album.findViewById(R.id.header_ll)));

        ScrollView scroll = (ScrollView) album.findViewById(R.id.categoryScroll);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor("page 2", () -> grid.getAdapter().getCount() == 26);

        grid.performItemClick(grid.getAdapter().getView(25, null, grid), 25, 25);
        Intent details = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1026, details.getIntExtra("vid", 0));
    }

    @Test
    public void albumFromAShortcutHidesTheHeaderAndRetriesAfterAFailure() {
        StubServer.forcedStatus = 500;
        CategoryActivity album = openAlbum(24, 1);
        final Button retry = (Button) album.findViewById(R.id.retry);
        waitFor("retry", () -> shown(retry));
        StubServer.forcedStatus = 0;
        retry.performClick();
        final GridView grid = (GridView) album.findViewById(R.id.mList);
        waitFor("the grid", () -> grid.getAdapter().getCount() == 6);
        assertEquals(View.GONE, album.findViewById(R.id.header_ll).getVisibility());
    }

    private ViewPager openVideoTab(MainActivity main) {
        main.findViewById(R.id.tab_video).performClick();
        AppRun.until(() -> main.findViewById(R.id.tl_4) != null, 2000);
        final SlidingTabLayout tabs = (SlidingTabLayout) main.findViewById(R.id.tl_4);
        waitFor("the tabs", () -> tabs.getTabCount() == 3);
        assertEquals("全部", tabs.getTitleView(0).getText().toString());
        assertEquals("动漫", tabs.getTitleView(2).getText().toString());
        assertEquals(app.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) tabs.getBackground()).getColor());
        return (ViewPager) main.findViewById(R.id.vp);
    }

    @Test
    public void firstTabListsEachCatalogWithItsOwnVideosAndMore() {
        MainActivity main = launchMain();
        ViewPager pager = openVideoTab(main);
        final ListView rows = (ListView) pager.findViewById(R.id.mList1);
        waitFor("the catalog rows", () -> rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            String title = ((TextView) row.findViewById(R.id.all_video_title)).getText().toString();
            GridView grid = (GridView) row.findViewById(R.id.mList);
            int expected = title.equals("精选VR") ? 20 : title.equals("热门推荐") ? 8 : 6;
            assertEquals(title, expected, grid.getAdapter().getCount());
            if (title.equals("热门推荐")) {
                grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
                assertEquals(1027, shadowOf(main).getNextStartedActivity().getIntExtra("vid", 0));
                row.findViewById(R.id.all_video_more).performClick();
                Intent more = shadowOf(main).getNextStartedActivity();
                assertEquals(CategoryActivity.class.getName(), more.getComponent().getClassName());
                assertEquals(22, more.getIntExtra("sid", 0));
            }
        }
    }

    @Test
    public void otherTabsShowACatalogStripAndAGridThatPages() throws Exception {
        MainActivity main = launchMain();
        ViewPager pager = openVideoTab(main);
        pager.setCurrentItem(2);
        final RecyclerView[] strip = new RecyclerView[1];
        final GridView[] grid = new GridView[1];
        waitFor("the grid of the first catalog", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                RecyclerView r = (RecyclerView) child.findViewById(R.id.one_mRview);
                GridView g = (GridView) child.findViewById(R.id.mList);
                if (r != null && r.getAdapter() != null && r.getAdapter().getItemCount() == 2 && g != null
                        && g.getAdapter() != null && g.getAdapter().getCount() == 20) {
                    strip[0] = r;
                    grid[0] = g;
                    return true;
                }
            }
            return false;
        });
        scrollToEnd(grid[0]);
        waitFor("page 2", () -> grid[0].getAdapter().getCount() == 26);

        waitFor("the strip's cells", () -> strip[0].findViewHolderForAdapterPosition(1) != null);
        strip[0].findViewHolderForAdapterPosition(1).itemView.performClick();
        View tab = (View) strip[0].getParent().getParent();
        waitFor("the second catalog", () -> {
            GridView g = (GridView) tab.findViewById(R.id.mList);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() == 6;
        });
    }

    /** The pager's page that holds a shown view with the given id, or null. */
    private static View pageShowing(ViewPager pager, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (shown(pager.getChildAt(i).findViewById(id))) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasGrid(View page) {
        GridView g = (GridView) page.findViewById(R.id.mList);
        return shown(g) && g.getAdapter() != null && g.getAdapter().getCount() > 0;
    }

    @Test
    public void aFailedCatalogOffersRetryAndAReplyWhileStoppedIsShownOnReturn() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            ViewPager pager = openVideoTab(c.get());
            StubServer.forcedStatus = 500;
            pager.setCurrentItem(2);
            waitFor("retry", () -> pageShowing(pager, R.id.retry) != null);
            View page = pageShowing(pager, R.id.retry);
            StubServer.forcedStatus = 0;
            StubServer.hold = new CountDownLatch(1);
            int answered = StubServer.REQUESTS.get();
            page.findViewById(R.id.retry).performClick();
            AppRun.until(() -> false, 200);
            c.pause().saveInstanceState(new Bundle()).stop();
            StubServer.hold.countDown();
            waitFor("the reply", () -> StubServer.REQUESTS.get() > answered);
            AppRun.until(() -> false, 300);
            c.start().resume();
            waitFor("the grid", () -> hasGrid(page));
        } finally {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void videoTabOpenedOfflineLoadsOnceWhenTheNetworkReturns() {
        setNetwork(false);
        MainActivity main = launchMain();
        main.findViewById(R.id.tab_video).performClick();
        AppRun.until(() -> main.findViewById(R.id.tl_4) != null, 2000);
        setNetwork(true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        waitFor("the tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.until(() -> false, 500);
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void firstTabMadeOfflineKeepsItsListWhenTheNetworkReturns() {
        MainActivity main = launchMain();
        StubServer.hold = new CountDownLatch(1);
        main.findViewById(R.id.tab_video).performClick();
        AppRun.until(() -> false, 300);
        // the tabs' pages are made while the network is gone
        setNetwork(false);
        StubServer.hold.countDown();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        waitFor("the catalog rows", () -> {
            ListView rows = (ListView) pager.findViewById(R.id.mList1);
            return shown(rows) && rows.getAdapter() != null && rows.getAdapter().getCount() == 3;
        });
        ListView rows = (ListView) pager.findViewById(R.id.mList1);
        setNetwork(true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.until(() -> false, 500);
        assertTrue(rows.isShown());
    }
}
