/*
 * Search screen that offers tappable hot keywords and shows a paged grid of video results.
 * onCreate injects the views, registers this activity as an ApiCenter response callback, sets up
 * the input box, cancel button and grid, then requests the hot keyword catalog. onSuccess branches
 * on the API path: keyword catalog items become SearchInfo chips, and search catalogs fill
 * videoList for the grid. A search starts from the keyboard's search action or a chip tap, and
 * each of these resets page to 1; scrolling the grid then requests later pages through callBack
 * until page reaches maxPage. The fields keyword, page, maxPage and videoList are shared by all of
 * these paths.
 */
package vr.show.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import vr.show.R;
import vr.show.api.ApiCallback;
import vr.show.api.ApiCenter;
import vr.show.api.ApiConstant;
import vr.show.api.ApiResponse;
import vr.show.data.CataLogData;
import vr.show.data.LayoutTabData;
import vr.show.data.SearchInfo;
import vr.show.data.SubData;
import vr.show.data.SubItemData;
import vr.show.receiver.AutoLoadListener;
import vr.show.ui.adapter.SearchVideoAdapter;
import vr.show.ui.view.FlowLayout;
import vr.show.utils.ToastUtil;
import vr.show.utils.Utils;

/**
 * 搜索界面
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, ApiCallback {


    @ViewInject(R.id.search_text)
    private EditText mSearchText;

    @ViewInject(R.id.cancel)
    private TextView mCancel;

    @ViewInject(R.id.flow_container)
    private FlowLayout mContainer;

    /**
     * One LayoutParams instance is shared by every hot keyword chip; initData sets its right and
     * bottom margins before any chip is added.
     */
    private FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(-2, -2);

    /**
     * onSuccess appends entries from the keyword catalog response, and initData turns each entry
     * into a chip; nothing in this class removes entries.
     */
    private List<SearchInfo> hotSearchList = new ArrayList<>();

    @ViewInject(R.id.keyword_layout)
    private LinearLayout keyWordLayout;

    @ViewInject(R.id.setting_grid)
    private GridView videoGrid;

    /**
     * Built in initView around videoList. onSuccess later passes the accumulated list through
     * setData.
     */
    private SearchVideoAdapter searchVideoAdapter;
    /**
     * Catalogs from the latest search response; only index 0 is ever read.
     */
    private ArrayList<CataLogData> customInfos;
    /**
     * Holds results for every page loaded for the current keyword. The adapter, the item click
     * handler and paging all use this same list, so a grid position is an index into it.
     */
    private ArrayList<SubItemData> videoList = new ArrayList<>();

    /**
     * The last searched text, which callBack reuses when it requests later pages.
     */
    private String keyword;
    /**
     * The page most recently requested, counted from 1; onSuccess reads it to choose between
     * replacing and appending results.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * The page count from the last search response, which is the upper bound callBack checks.
     */
    private int maxPage;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @ViewInject fields stay null until this runs, so it must come before initView
        // touches them.
        x.view().inject(this);
        // Registering before initView sends the keyword request means this activity is already a
        // callback when that response is handled.
        ApiCenter.getInstance().registerApiResponseCallBack(this);
        initView();
        // Builds chips from whatever hotSearchList holds at this point; onSuccess calls initData
        // again after the keyword catalog has been read.
        initData();
    }

    private void initView() {
        mSearchText.setOnClickListener(this);
        mSearchText.setOnEditorActionListener(this);
        mCancel.setOnClickListener(this);
        searchVideoAdapter = new SearchVideoAdapter(mContext, videoList);
        // callBack is a field initializer, so it already exists here because field initializers
        // run when the activity is constructed, before onCreate.
        AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
        videoGrid.setOnScrollListener(autoLoadListener);
        videoGrid.setAdapter(searchVideoAdapter);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes videoList directly, which works because the adapter was
                // built on this same list.
                SubItemData subItemData = videoList.get(i);
                int rid = subItemData.getRecordId();
                Intent intent = new Intent(SearchActivity.this, VideoDetailsActivity.class);
                // The clicked item's record id goes to the details screen under the "vid" extra.
                intent.putExtra("vid", rid);
                startActivity(intent);
            }
        });
        //热搜词
        ApiCenter.getInstance().send(new ApiConstant.ApiKeyWordParam());
    }

    private void initData() {
        // setMargins takes left, top, right, bottom, so each chip gets the dimension value as
        // right and bottom spacing only.
        params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.hot_search_flow_text_margin), (int) getResources().getDimension(R.dimen.hot_search_flow_text_margin));
        for (int i = 0; i < hotSearchList.size(); i++) {
            final TextView viewTxt = new TextView(this);
            viewTxt.setText(hotSearchList.get(i).getName());
            viewTxt.setBackgroundResource(R.drawable.flow_text_bg);
            viewTxt.setTextColor(getResources().getColor(R.color.hot_search_flow_text));
            viewTxt.setTag(hotSearchList.get(i).getName());
            viewTxt.setLayoutParams(params);
            viewTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A chip tap searches for the chip's text from page 1; because page is 1,
                    // onSuccess clears videoList before adding the new results.
                    keyword = viewTxt.getText().toString();
                    page = 1;
                    ApiCenter.getInstance().send(new ApiConstant.ApiSearchParam(keyword, page, pageSize));
                }
            });
            mContainer.addView(viewTxt);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled; the search box also routes its clicks here but falls
        // to default.
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the keyboard's search action triggers a search, although every action returns true
        // below.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard, here to put it away once search is pressed.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            keyword = mSearchText.getText().toString();
            // Only exactly empty text is refused; for example " " is not equal to "" and is sent
            // as a search.
            if (keyword.equals("")) {
                ToastUtil.showToast(this, getString(R.string.key_word_input));
            }
            else {
                // Old results are removed from both the list and the adapter right away, so the
                // grid does not show them while the new request is pending.
                videoList.clear();
                searchVideoAdapter.clear();
                page = 1;
                ApiCenter.getInstance().send(new ApiConstant.ApiSearchParam(keyword, page, pageSize));

            }

        }
        return true;
    }

    @Override
    public void onSuccess(ApiResponse result) {
        if (result!=null) {
            // The keyword catalog response: only its first tab is read, and each catalog in it is
            // mapped according to its type.
            if ("vr/KeyWordCatalogAction".equals(result.getApiPath())) {
                List<LayoutTabData> keyWordTabInfo = result.getKeyWordTabInfos();
                if(keyWordTabInfo!=null && keyWordTabInfo.size()>0){
                    LayoutTabData tabInfo = keyWordTabInfo.get(0);
                    if(tabInfo!=null){
                        List<CataLogData> cataLogInfos = tabInfo.getCatalog();
                        if(cataLogInfos!=null && cataLogInfos.size()>0){
                            for (CataLogData cataLogInfo : cataLogInfos) {
                                if(cataLogInfo!=null){
                                    int type = cataLogInfo.getType();
                                    SubData subData = cataLogInfo.getSubData();
                                    if(subData!=null){
                                        List<SubItemData> listItems = subData.getList();
                                        if(listItems!=null && listItems.size()>0){
                                            for (SubItemData item : listItems) {
                                                // Items of a type 3 catalog take the record id and
                                                // title, and items of a type 2 catalog take the id
                                                // and app name; catalogs of any other type add
                                                // nothing.
                                                if(type==3){
                                                    SearchInfo info = new SearchInfo();
                                                    info.setRid(item.getRecordId());
                                                    info.setName(item.getTitle());
                                                    info.setType(4);
                                                    hotSearchList.add(info);
                                                  }
                                                else if(type==2){
                                                    SearchInfo info = new SearchInfo();
                                                    info.setRid(item.getId());
                                                    info.setName(item.getAppName());
                                                    info.setType(1);
                                                    hotSearchList.add(info);
                                                }

                                            }
                                        }
                                    }

                                }
                            }
                            // Runs once after all catalogs in the response are processed and adds
                            // a chip for each entry in hotSearchList.
                            initData();
                        }
                    }
                }


            }
            else if ("vr/VRSearchAction".equals(result.getApiPath())){
                // Only the first catalog of the search response is read, when there is one.
                customInfos = result.getCustomInfos();
                CataLogData cataLogData = (customInfos != null && customInfos.size() > 0) ? customInfos.get(0) : null;
                if (cataLogData != null) {
                    SubData subData = cataLogData.getSubData();
                    if (subData != null) {
                        // Kept for callBack so that scrolling stops requesting once the last page
                        // has been fetched.
                        maxPage = subData.getPageCount();
                        // A page 1 response replaces the shown list; later pages are appended.
                        List<SubItemData> items = subData.getList();
                        // page holds the page that was sent. For example, the first search with
                        // page 1 replaces the list, and when a scroll moves page to 2, its 20
                        // items are appended, giving up to 40 rows.
                        if (page == 1) {
                            videoList.clear();
                        }
                        if (items != null) {
                            videoList.addAll(items);
                        }
                        // A non-empty result hides the keyword chips and shows the grid; an empty
                        // one shows the chips again with a toast.
                        if (videoList.size() != 0) {
                            keyWordLayout.setVisibility(View.INVISIBLE);
                            videoGrid.setVisibility(View.VISIBLE);
                            searchVideoAdapter.setData(videoList);
                            searchVideoAdapter.notifyDataSetChanged();
                        }
                        else {
                            keyWordLayout.setVisibility(View.VISIBLE);
                            videoGrid.setVisibility(View.INVISIBLE);
                            ToastUtil.showToast(this, getString(R.string.no_resource_found_prompt));
                        }
                    }
                    else {
                        // A catalog that has no sub data is handled like an empty result.
                        keyWordLayout.setVisibility(View.VISIBLE);
                        videoGrid.setVisibility(View.INVISIBLE);
                        ToastUtil.showToast(this, getString(R.string.no_resource_found_prompt));
                    }
                }
            }
        }
    }

    @Override
    public void onFailed(String apiPath, Throwable ex) {
        // Only failed searches are reported, and only when the device has no network; every other
        // failure is ignored.
        if ("vr/VRSearchAction".equals(apiPath)) {
            Boolean isNetworkAvailable = Utils.isNetworkAvailable(mContext);
            if (!isNetworkAvailable) {
                ToastUtil.showToast(this, getString(R.string.network_disconnect));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, ApiCenter no longer calls this finished activity.
        ApiCenter.getInstance().unRegisterApiResponseCallBack(this);
    }

    /**
     * AutoLoadListener on the grid invokes this. With page 1 and maxPage 3, successive calls
     * request pages 2 and 3, and the next call shows the toast. page is raised before its response
     * arrives, so onSuccess appends.
     */
    AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
        @Override
        public void execute() {
            if (page < maxPage) {
                page++;
                ApiCenter.getInstance().send(new ApiConstant.ApiSearchParam(keyword, page, pageSize));
            } else {
                showToast("没有数据啦！！！");
            }
        }
    };
    
}
