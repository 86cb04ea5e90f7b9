package vr.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppHandler;
import vr.show.data.SubItemData;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.activity.SearchActivity;
import vr.show.ui.activity.VideoDetailsActivity;
import vr.show.ui.view.FlowLayout;

/** Search. */
public class SearchTest extends AppTestBase {

    private SearchActivity openSearch() {
        MainActivity main = launchMain();
        main.findViewById(R.id.search_btn).performClick();
        SearchActivity search = (SearchActivity) launchNext(main);
        final FlowLayout words = (FlowLayout) search.findViewById(R.id.flow_container);
        waitFor("the hot words", () -> words.getChildCount() == 5);
        return search;
    }

    private void search(SearchActivity search, String keyword) {
        EditText text = (EditText) search.findViewById(R.id.search_text);
        text.setText(keyword);
        ShadowToast.reset();
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static int firstId(GridView grid) {
        return ((SubItemData) grid.getAdapter().getItem(0)).getRecordId();
    }

    @Test
    public void searchAppendsLaterPagesAndOpensDetails() throws Exception {
        SearchActivity search = openSearch();
        assertEquals("雪山之巅", ((TextView) ((FlowLayout) search.findViewById(R.id.flow_container)).getChildAt(0)).getText().toString());
        final GridView grid = (GridView) search.findViewById(R.id.setting_grid);
        search(search, "VR");
        waitFor("page 1", () -> grid.getAdapter().getCount() == 20 && firstId(grid) == 1001);
        assertEquals(View.INVISIBLE, search.findViewById(R.id.keyword_layout).getVisibility());

        BrowseTest.scrollToEnd(grid);
        waitFor("page 2 after page 1", () -> grid.getAdapter().getCount() > 20
                && ((SubItemData) grid.getAdapter().getItem(20)).getRecordId() == 1021 && firstId(grid) == 1001);

        grid.performItemClick(grid.getAdapter().getView(20, null, grid), 20, 0);
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1021, details.getIntExtra("vid", 0));
    }

    @Test
    public void aHotWordSearchesForItself() {
        SearchActivity search = openSearch();
        ((FlowLayout) search.findViewById(R.id.flow_container)).getChildAt(1).performClick();
        final GridView grid = (GridView) search.findViewById(R.id.setting_grid);
        waitFor("the results", () -> grid.getAdapter().getCount() == 1 && firstId(grid) == 1011);
    }

    @Test
    public void emptyKeywordIsRefusedAndNoMatchSaysSo() {
        SearchActivity search = openSearch();
        search(search, "");
        assertEquals(app.getString(R.string.key_word_input), ShadowToast.getTextOfLatestToast());
        assertTrue(!AppHandler.CALLS.contains("vr/VRSearchAction"));

        search(search, "没有这个");
        waitFor("the prompt", () -> app.getString(R.string.no_resource_found_prompt).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(search.findViewById(R.id.keyword_layout)));
    }
}
