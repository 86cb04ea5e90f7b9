/*
 * Shows a catalog page: a header with cover, title and intro above a grid of videos loaded page by
 * page. onCreate reads title, moduleId, sid and source from the launching intent, registers for
 * ApiCenter responses and connectivity events, and requests page 1 when online. onSuccess accepts
 * only catalog responses whose catalog id equals sid; it fills the header and appends the page to
 * the videos list behind the adapter. Lifting a finger at the exact bottom of the scroll view
 * requests the next page until maxPage. onDestroy removes both registrations and the ApiCenter
 * callback.
 */
package vr.show.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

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
import vr.show.data.SubData;
import vr.show.data.SubItemData;
import vr.show.data.VideoData;
import vr.show.receiver.NetworkStateReceiver;
import vr.show.ui.adapter.MoreVideoAdapter;
import vr.show.ui.view.MyGridView;
import vr.show.utils.LogUtil;
import vr.show.utils.Utils;

/**
 * 专辑详情界面
 */
@ContentView(R.layout.activity_category)
public class CategoryActivity extends BaseActivity implements ApiCallback, NetworkStateReceiver.OnNetStateChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.category_title)
    private TextView mTitle;
    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.empty)
    private View mEmptyView;
    @ViewInject(R.id.empty_loading)
    private ProgressBar mLoading;
    @ViewInject(R.id.empty_prompt)
    private TextView mPrompt;
    @ViewInject(R.id.retry)
    private Button mRetry;
    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private NetworkStateReceiver mReceiver;
    @ViewInject(R.id.mList)
    private MyGridView mList;//视频列表
    private MoreVideoAdapter mAdapter;
    /**
     * This same list backs mAdapter; each page's items are appended and nothing in this class
     * clears it.
     */
    private List<VideoData> videos = new ArrayList<>();//视频
    private String title;
    /**
     * moduleId, sid and source hold -1 when the launching intent lacks the extra.
     */
    private int moduleId;
    private int sid;
    private int source;
    /**
     * Starts as the connectivity at creation and only ever flips from false to true, in
     * onNetStateChanged.
     */
    private boolean isNetworkAvailable;
    /**
     * Blocks a second next-page request while one is pending; set in the touch listener and
     * cleared in onSuccess for a matching catalog.
     */
    private boolean isLoadingPage;
    /**
     * The page last requested; retry and reconnect resend this same page.
     */
    private int pageNum = 1;//信息请求数据页数
    private int pageSize = 20;//每页返回的数据个数
    /**
     * Stays 0 until the first successful page, so a bottom touch before then shows the
     * no-more-data toast.
     */
    private int maxPage;
    @ViewInject(R.id.header_ll)
    private LinearLayout mHeader;
    @ViewInject(R.id.all_video_cover)
    private ImageView cover;
    @ViewInject(R.id.all_video_title)
    private TextView title1;
    @ViewInject(R.id.all_video_intro)
    private TextView intro;
    private String imgUrl;
    @ViewInject(R.id.categoryScroll)
    private ScrollView scrollView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("CategoryActivity~~~~~~~");
        // Injection must run before initViews and the empty-view setup below, which use the bound
        // views.
        x.view().inject(this);
        ApiCenter.getInstance().registerApiResponseCallBack(this);
        isNetworkAvailable = Utils.isNetworkAvailable(mContext);
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            moduleId = intent.getIntExtra("moduleId", -1);
            sid = intent.getIntExtra("sid", -1);
            source = intent.getIntExtra("source", -1);
            Log.i("title::", title);
            Log.i("moduleId::", moduleId + "");
            Log.i("sid::", sid + "");
            Log.i("source::", source + "");
        }
        initViews();
        // Offline at start shows the check-network prompt without a request; loading resumes only
        // through onNetStateChanged.
        if (!isNetworkAvailable) {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mPrompt.setVisibility(View.VISIBLE);
            mPrompt.setText(getString(R.string.check_network));
            mRetry.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.VISIBLE);
            mPrompt.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.GONE);
            // The first request asks for page 1 with 20 items of type "video".
            ApiCenter.getInstance().send(new ApiConstant.ApiModuleCatalogParam(moduleId, sid, pageNum, pageSize, "video"));
        }
        mReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        // This action string equals ConnectivityManager.CONNECTIVITY_ACTION, which
        // NetworkStateReceiver checks before notifying.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(mReceiver, filter);
        mReceiver.registerNetStateListener(this);
    }

    private void initViews() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mTitle.setText(title);
        mRetry.setOnClickListener(this);
        mList.setFocusable(false);
        mAdapter = new MoreVideoAdapter(this, videos);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        // Paging is driven by touch release on the scroll view, not by a scroll listener.
        scrollView.setOnTouchListener(new TouchListenerImpl());
    }

    /**
     * 滑到底部时加载下一页
     */
    private class TouchListenerImpl implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    int scrollY = view.getScrollY();
                    int height = view.getHeight();
                    int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
                    // The bottom is detected by exact equality. E.g. scrollY 1200 plus height 800
                    // equals a content height of 2000, which loads more. A release at 1199 does
                    // nothing.
                    if (scrollY + height == scrollViewMeasuredHeight) {
                        // E.g. with pageNum 3 and maxPage 3, no request is sent and the toast
                        // appears instead.
                        if (pageNum < maxPage) {
                            if (!isLoadingPage) {
                                isLoadingPage = true;
                                pageNum++;
                                ApiCenter.getInstance().send(new ApiConstant.ApiModuleCatalogParam(
                                        moduleId, sid, pageNum, pageSize, "video"));
                            }
                        } else {
                            showToast("没有数据啦！！！");
                        }
                    }
            }
            // Returning false leaves the event to the ScrollView, so scrolling still works.
            return false;
        }
    }

    @Override
    public void onSuccess(ApiResponse result) {
        // Responses for other API paths are ignored, as are null results.
        if (result != null && "vr/CatalogListAction".equals(result.getApiPath())) {
            // A catalog response for a different sid is dropped, and isLoadingPage stays set in
            // that case.
            if (sid == result.getCatalogId()) {// 返回的类别ID相同
                isLoadingPage = false;
                // Reads the data for this sid and the page number currently held in pageNum.
                CataLogData data = result.getCataLogInfo(sid, pageNum);
                if (data != null) {
                    mEmptyView.setVisibility(View.GONE);
                    imgUrl = data.getImgUrl();
                    title1.setText(data.getTitle());
                    intro.setText(data.getSubTitle());
                    // An empty URL shows the bundled drawable instead of loading an image.
                    if (imgUrl.isEmpty()) {
                        cover.setImageResource(R.drawable.ad);
                    } else {
                        ImageLoader.getInstance().displayImage(
                                imgUrl, cover, CategoryActivity.this.thumbnailOptions);
                    }
                    SubData subData = data.getSubData();
                    if (subData != null) {
                        // maxPage is refreshed from every page received, and each page's items are
                        // appended below the earlier ones.
                        maxPage = subData.getPageCount();
                        assumableRank(subData.getList());
                        // Only source 1 hides the header; any other value, including the -1
                        // default, leaves it shown.
                        if (source == 1) {//source 为 1 时隐藏头部
                            mHeader.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // No data shows the no-data prompt with loading hidden; the retry button stays
                    // hidden, so there is no retry from this state.
                    mEmptyView.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.GONE);
                    mPrompt.setVisibility(View.VISIBLE);
                    mPrompt.setText(getString(R.string.no_data));
                }
            }
        }
    }

    /**
     * Converts each item to VideoData, appends it in order, and notifies the adapter once after
     * the whole page.
     */
    private void assumableRank(ArrayList<SubItemData> listItems) {
        for (SubItemData subListItem : listItems) {
            VideoData customInfo = Utils.fromSubListItemToVideo(subListItem);
            videos.add(customInfo);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(String apiPath, Throwable ex) {
        // A failed catalog request hides the prompt and shows only the retry button.
        if ("vr/CatalogListAction".equals(apiPath)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mPrompt.setVisibility(View.GONE);
            mRetry.setVisibility(View.VISIBLE);
            mRetry.setOnClickListener(this);
        }

    }

    @Override
    public void onNetStateChanged(int type, boolean success) {
        // This reloads only when the screen opened offline, and only on the first connect event
        // after that.
        if (success && !isNetworkAvailable) {
            isNetworkAvailable = true;
            mEmptyView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.VISIBLE);
            mPrompt.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.GONE);
            ApiCenter.getInstance().send(new ApiConstant.ApiModuleCatalogParam(moduleId, sid, pageNum, pageSize, "video"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                mEmptyView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.VISIBLE);
                mPrompt.setVisibility(View.VISIBLE);
                mRetry.setVisibility(View.GONE);
                // Retry resends the current pageNum, so a failed next page is requested again
                // rather than page 1.
                ApiCenter.getInstance().send(new ApiConstant.ApiModuleCatalogParam(moduleId, sid, pageNum, pageSize, "video"));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes videos directly because the adapter shows that same list in the
        // same order.
        VideoData data = videos.get(position);
        if (data != null) {
            // The video detail screen is opened with the item's rid.
            Utils.goToVideoDetail(mContext, data.getRid());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, but returning true still lets the menu be shown.
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed and the receiver unregistered only when onCreate got far enough
        // to create it.
        if (mReceiver != null) {
            mReceiver.unregisterNetStateListener(this);
            unregisterReceiver(mReceiver);
        }
        ApiCenter.getInstance().unRegisterApiResponseCallBack(this);
    }
}
