/*
 * Shows one tab of video catalogs in one of two modes, chosen by the integer argument "text". When
 * "text" is 0, it hands the tab's whole LayoutTabData to a child VideoTwoFragment that lists every
 * catalog. Otherwise it shows a horizontal strip of catalog labels, fetches the first page of the
 * selected label's videos, and passes that page to a grid-mode child. Loading starts from
 * setUserVisibleHint, not onCreateView, and the empty/loading/retry views track each request. A
 * connectivity receiver registered with the view and released in onDestroy can start the request
 * again.
 */
package vr.show.ui.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.OnItemClickListener;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import vr.show.R;
import vr.show.api.ApiConstant;
import vr.show.api.ApiResponse;
import vr.show.data.CataLogData;
import vr.show.data.LayoutTabData;
import vr.show.data.SubData;
import vr.show.data.SubItemData;
import vr.show.data.VideoData;
import vr.show.receiver.NetworkStateReceiver;
import vr.show.ui.adapter.RecyclerViewAdapter;
import vr.show.utils.Utils;

public class VideoOneFragment extends BaseFragment implements NetworkStateReceiver.OnNetStateChangeListener {

    /**
     * Display mode read from argument "text"; it stays -1 until the arguments are read, and
     * initView does nothing while it is negative.
     */
    private int mTitle = -1; // 初始化
    @ViewInject(R.id.one_mRview)
    private RecyclerView mGrid;
    private RecyclerViewAdapter mAdapter;
    private View view;
    private List<CataLogData> cataLogDatas = new ArrayList<>();
    private List<VideoData> videoDatas = new ArrayList<>(); // 存储页面显示数据源
    private int moduleId;
    private int sid;
    /**
     * Never changed here, so this fragment only ever asks for page 1; the grid child fetches any
     * later pages.
     */
    private int page = 1;
    private int pagesize = 20;
    /**
     * Index of the selected label; the retry button and the network reload both request this index
     * again.
     */
    private int positionIndex = 0;
    private Bundle bundle;
    private LayoutTabData tabData;
    @ViewInject(R.id.videoTwo)
    private RelativeLayout mLayout;
    private VideoTwoFragment twoFragment;
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Page count from the last response, passed to the child so its auto-loading knows where to
     * stop.
     */
    private int maxPage;
    private CataLogData cataLogData;
    @ViewInject(R.id.empty)
    View mEmptyView;
    @ViewInject(R.id.empty_loading)
    ProgressBar mLoading;
    @ViewInject(R.id.empty_prompt)
    TextView mPrompt;
    @ViewInject(R.id.retry)
    Button mRetry;
    private boolean isNetworkAvailable;
    private NetworkStateReceiver mReceiver;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs the visibility-gated load check once the activity exists, instead of waiting for a
        // pager to report visibility.
        setUserVisibleHint(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the life of the instance, so a recreated view reuses it
        // and the receiver is registered only once per instance.
        if (view != null) {
            return view;
        }else {
            view = inflater.inflate(R.layout.fragment_one, null);
            x.view().inject(this, view);

            isNetworkAvailable = Utils.isNetworkAvailable(mContext);
            // Starting state: spinner and prompt showing, retry hidden until a request fails.
            mEmptyView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.VISIBLE);
            mPrompt.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.GONE);
            mRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getModuleData(positionIndex);
                }
            });
            // Registered on mContext with the connectivity-change action; onDestroy removes both
            // the listener and the registration.
            mReceiver = new NetworkStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mContext.registerReceiver(mReceiver, filter);
            mReceiver.registerNetStateListener(this);
        }
        return view;
    }

    private boolean mHasLoadedOnce = false; //防止Viewpager每次都初始化一遍,性能问题

    //setUserVisibleHint()该方法会先于onCreateView()方法执行，所以对控件的操作要放在初始化数据的后边，否则会报空指针
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only when visible and not yet loaded. The flag is set before the arguments are
        // read, so a tab with no catalogs is not retried from here.
        if (isVisible() && isVisibleToUser) {
            if (!mHasLoadedOnce && cataLogDatas.size() == 0) {
                mHasLoadedOnce = true;
                if (getArguments() != null) {
                    mTitle = getArguments().getInt("text");
                    // Argument "one" holds the tab data. If it is missing, cataLogDatas stays
                    // empty, and if getCatalog returns null it becomes null; both cases fall to
                    // the else branch.
                    tabData = (LayoutTabData) getArguments().getSerializable("one");
                    if(tabData!=null) {
                        cataLogDatas = tabData.getCatalog();
                    }
                }
                if (cataLogDatas != null && cataLogDatas.size() != 0) {
                    mEmptyView.setVisibility(View.GONE);
                    mLoading.setVisibility(View.GONE);
                    mPrompt.setVisibility(View.GONE);
                    initView();
                }else{
                    // No catalogs, so the empty view keeps whatever spinner and prompt state
                    // onCreateView set.
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        if (mTitle >= 0) {
            // 0：直接显示全部分类列表；其他：显示横向分类标签和对应的视频格子
            if (mTitle == 0) {
                mLayout.setVisibility(View.GONE);
                choiceFragment();
            } else {
                mLayout.setVisibility(View.VISIBLE);
                LinearLayoutManager manager = new LinearLayoutManager(mContext);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mGrid.setLayoutManager(manager);
                mAdapter = new RecyclerViewAdapter(mContext, cataLogDatas, R.layout.fragment_one_recyclerview_item);
                mGrid.setAdapter(mAdapter);
                // Highlights label 0 to match the first request below, which uses positionIndex
                // still at 0.
                mAdapter.select = 0;//设置默认选中第0个item--
                mAdapter.setOnItemClickListener(new OnItemClickListener() { //item总体单击
                    @Override
                    public void onItemClick(View view, int viewType, int position) {
                        // Moves the highlight, remembers the index for retry and reload, then
                        // replaces the grid with the new catalog's first page.
                        mAdapter.select = position;
                        mAdapter.notifyDataSetChanged();
                        positionIndex = position;
                        getModuleData(positionIndex);
                    }
                });
                getModuleData(positionIndex);
            }
        }
    }

    /**
     * 请求服务器数据
     */
    private void getModuleData(final int position) {
        // Connectivity is checked again on every call, and the result updates the field that
        // onNetStateChanged compares against.
        isNetworkAvailable = Utils.isNetworkAvailable(mContext);
        if(!isNetworkAvailable){
            mEmptyView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mPrompt.setVisibility(View.VISIBLE);
            mPrompt.setText(getString(R.string.check_network));
            mRetry.setVisibility(View.GONE);
        }else{
            mEmptyView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.VISIBLE);
            mPrompt.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.GONE);
        if (tabData != null) {
            moduleId = tabData.getModule();
            // Reads the catalogs from tabData rather than the field; position must be a valid
            // index into this list.
            List<CataLogData> cataLogDatas = tabData.getCatalog();
            if (cataLogDatas != null && cataLogDatas.size() != 0) {
                sid = cataLogDatas.get(position).getSid();

                // Query for page 1 of 20 items of the chosen module and catalog sid; the child
                // sends the same query with higher page numbers.
                RequestParams params=new RequestParams("http://media.example:8080/VRShow/vr/CatalogListAction");
                params.addBodyParameter("module",""+moduleId);
                params.addBodyParameter("catalog",""+sid);
                params.addBodyParameter("pageNum",""+page);
                params.addBodyParameter("pageSize",""+pagesize);
                params.addBodyParameter("model","video");
                params.addBodyParameter("path","vr/CatalogListAction");
                params.addBodyParameter("version", ApiConstant.VERSION);
                x.http().get(params, new Callback.CommonCallback<String>() {



                    @Override
                    public void onSuccess(String s) {
                        // If parsing gives null or there is no SubData, the loading view stays up.
                        // Otherwise videoDatas is replaced by this page, and choiceFragment2 runs
                        // even for an empty page so the child can show its own empty state.
                        cataLogData = ApiResponse.getModuleCataLogData(s);
                        if (cataLogData != null) {
                            SubData subData = cataLogData.getSubData();
                            if (subData != null) {
                                maxPage = subData.getPageCount();
                                videoDatas.clear();
                                List<SubItemData> itemDatas = subData.getList();
                                if (itemDatas != null && itemDatas.size() != 0) {
                                    for (SubItemData itemData : itemDatas) {
                                        VideoData videoData = Utils.fromSubListItemToVideo(itemData);
                                        if (videoDatas != null) {
                                            videoDatas.add(videoData);
                                        }
                                    }
                                    choiceFragment2();
                                }else{
                                    choiceFragment2();
                                }

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // Failure hides the spinner and prompt and shows retry, which requests
                        // positionIndex again.
                        mEmptyView.setVisibility(View.VISIBLE);
                        mLoading.setVisibility(View.GONE);
                        mPrompt.setVisibility(View.GONE);
                        mRetry.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        }
      }
    }

    /**
     * Each arriving page replaces the child in oneLayout with a new grid-mode fragment built from
     * the current maxPage, moduleId, sid and videoDatas. commitAllowingStateLoss lets the
     * transaction go through even when the response arrives after the state has been saved.
     */
    public void choiceFragment2(){
        mEmptyView.setVisibility(View.GONE);
        fm = getChildFragmentManager();
        ft = fm.beginTransaction();
        twoFragment = new VideoTwoFragment();
        bundle = new Bundle();
        bundle.putInt("category",mTitle);
        bundle.putInt("maxPage",maxPage);
        bundle.putInt("moduleId",moduleId);
        bundle.putInt("sid",sid);
        // The cast holds because videoDatas is always the ArrayList created with this field.
        bundle.putSerializable("cus",(Serializable) videoDatas);
        twoFragment.setArguments(bundle);
        ft.replace(R.id.oneLayout,twoFragment);
        ft.commitAllowingStateLoss();
    }


    /**
     * List mode passes only the mode and the tab data; the child requests every catalog itself.
     */
    public void choiceFragment(){
        fm = getChildFragmentManager();
        ft = fm.beginTransaction();
        twoFragment = new VideoTwoFragment();
        bundle = new Bundle();
        bundle.putInt("category",mTitle);
        bundle.putSerializable("tab",tabData);
        twoFragment.setArguments(bundle);
        ft.replace(R.id.oneLayout,twoFragment);
        ft.commit();
    }

    @Override
    public void onNetStateChanged(int type, boolean isAvailable) {
        // Reloads only when the network returns after being seen as unavailable, and only in grid
        // mode: a list-mode child requests its catalogs itself. The field changes only in
        // onCreateView and getModuleData, so a drop and return with no request in between does not
        // reload.
        if(isAvailable && !isNetworkAvailable && mTitle != 0){
            mEmptyView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.VISIBLE);
            mPrompt.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.GONE);
            // Both branches request the selected label; index 0 is the default when nothing else
            // has been clicked.
            if(positionIndex>0){
                getModuleData(positionIndex);
            }else{
                getModuleData(0);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            mReceiver.unregisterNetStateListener(this);
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
