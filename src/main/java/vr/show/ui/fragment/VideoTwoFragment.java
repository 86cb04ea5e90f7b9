/*
 * Shows videos in one of two modes chosen from the "category" argument. Category 0 is a list with
 * one row per catalog, built from one request per catalog. Any other category is a paged grid of
 * one catalog's videos. In grid mode the first page arrives ready-made in the arguments.
 * AutoLoadListener then asks callBack for more, and getModuleData appends later pages to the same
 * videoDatas list that the adapter and the click handler read. page and maxPage bound that paging.
 */
package vr.show.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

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
import vr.show.receiver.AutoLoadListener;
import vr.show.ui.adapter.OneFragmentAdapter;
import vr.show.ui.adapter.TwoFragmentAdapter;
import vr.show.ui.view.ListEmptyView;
import vr.show.utils.Utils;

public class VideoTwoFragment extends BaseFragment implements View.OnClickListener{

    private View view;
    @ViewInject(R.id.mList)
    private GridView mList;
    @ViewInject(R.id.empty)
    private ListEmptyView mEmptyView;
    private TwoFragmentAdapter mTwoAdapter;
    /**
     * Page count from the arguments; callBack stops asking for pages once page reaches it.
     */
    private int maxPage;
    private Bundle bundle;
    private int category;
    private int sid;
    private int moduleId;
    /**
     * Grid-mode module and catalog from the arguments, sent with every later page request; list
     * mode uses moduleId and sid instead.
     */
    private int tsid;
    private int tmoduleId;
    private LayoutTabData tabData;
    private CataLogData cataLogData;
    private CataLogData cataLogData1;
    @ViewInject(R.id.mList1)
    private ListView mList1;
    private OneFragmentAdapter mAdapter;
    private List<CataLogData> cataLogDatas1=new ArrayList<>();
    private List<VideoData> videoDatas = new ArrayList<>();
    private int page =1;
    /**
     * Same page size as the parent, so page 2 here continues right after the parent's first 20
     * items.
     */
    private int pageSize = 20;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        setUserVisibleHint(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            return view;
        }else {
            view = inflater.inflate(R.layout.fragment_two, null);
            x.view().inject(this, view);
            mEmptyView = new ListEmptyView(mList, view.findViewById(R.id.empty));
            mEmptyView = new ListEmptyView(mList1, view.findViewById(R.id.empty));
            mEmptyView.setRetryClickListener(this);
        }
        return view;
    }

    private boolean mHasLoadedOnce = false; //防止Viewpager每次都初始化一遍


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible() && isVisibleToUser) {
            // Same gating as the parent: only the first visible pass with nothing loaded reads the
            // arguments and builds the view.
            if (!mHasLoadedOnce && cataLogDatas1.size() == 0) {
                mHasLoadedOnce = true;
                if(getArguments()!=null) {
                    bundle = getArguments();
                    category = bundle.getInt("category");
                    initView();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView() {

        // Category 0 shows the ListView of catalogs; any other value shows the GridView of one
        // catalog.
        if(category ==0){
            mList1.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            tabData = (LayoutTabData) bundle.getSerializable("tab");
            getAllVideoData(tabData);
        }else{
            mList1.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            maxPage = bundle.getInt("maxPage");
            tmoduleId = bundle.getInt("moduleId");
            tsid = bundle.getInt("sid");
            // The list from the arguments becomes the adapter's backing list, and getModuleData
            // later appends to it.
            videoDatas = (List<VideoData>) bundle.getSerializable("cus");
            if(videoDatas!=null && videoDatas.size()!=0) {
                setGridAdapter();
            }else{
                // An empty or missing first page gets a fresh list so later appends have a target,
                // and the empty view shows state 3.
                videoDatas = new ArrayList<>();
                mEmptyView.resetEmptyView(3);
            }
        }
    }

    private void setListAdapter() {
        mAdapter = new OneFragmentAdapter(mContext,cataLogDatas1,moduleId);
        mList1.setAdapter(mAdapter);
    }

    private void setGridAdapter() {
        mTwoAdapter = new TwoFragmentAdapter(mContext,videoDatas);
        mTwoAdapter.isMore = true;
        AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
        mList.setOnScrollListener(autoLoadListener);
        mList.setAdapter(mTwoAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes videoDatas directly, because that same list backs the grid adapter.
                Utils.goToVideoDetail(mContext, videoDatas.get(i).getRid());
            }
        });

    }
    /**
     * 进入更多入口，请求更多数据
     */
    AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
        // Page starts at 1 because the parent already loaded page 1. With maxPage 3, the first
        // call requests page 2, the second requests page 3, and the third only shows the toast.
        @Override
        public void execute() {
            if (page < maxPage) {
                page++;
                getModuleData(page);
            } else {
                showToast("没有数据啦！！！");
            }
        }
    };

    /**
     * 获取更多时加载数据 */
    private void getModuleData(final int page1) {

        RequestParams params = new RequestParams("http://media.example:8080/VRShow/vr/CatalogListAction");
        params.addBodyParameter("module",""+tmoduleId);
        params.addBodyParameter("catalog",""+tsid);
        params.addBodyParameter("pageNum",""+page1);
        params.addBodyParameter("pageSize",""+pageSize);
        params.addBodyParameter("model","video");
        params.addBodyParameter("path","vr/CatalogListAction");
        params.addBodyParameter("version", ApiConstant.VERSION);
        x.http().get(params, new Callback.CommonCallback<

                String>() {
            @Override
            public void onSuccess(String s) {
                cataLogData = ApiResponse.getModuleCataLogData(s);
                if (cataLogData != null) {
                    SubData subData = cataLogData.getSubData();
                    if (subData != null) {
                        List<SubItemData> itemDatas = subData.getList();
                        if (itemDatas != null && itemDatas.size() != 0) {
                            for (SubItemData itemData : itemDatas) {
                                VideoData videoData = Utils.fromSubListItemToVideo(itemData);
                                if (videoDatas != null) {
                                    videoDatas.add(videoData);
                                }
                            }
                            mTwoAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Rolls page back one so the next scroll retries the failed page; the check skips
                // the rollback if page has already moved past this request. Example: page 3 fails
                // while page is still 3, so page becomes 2.
                if (page == page1) {
                    page = page1 - 1;
                }
            }
                @Override
                public void onCancelled(CancelledException e) {
                }
                @Override
                public void onFinished() {
                }
            });
        }

    /**
     * 获取更多视频
     */
    private void getAllVideoData(LayoutTabData tabData) {
        // The adapter is set before any request so that each response can notify it. Catalogs are
        // requested from last to first, all for page 1. Since each result is appended on arrival,
        // row order follows response timing, not catalog order.
        if(tabData!=null) {
            moduleId = tabData.getModule();
            List<CataLogData> cataLogDatas = tabData.getCatalog();
            setListAdapter();
            if (cataLogDatas != null && cataLogDatas.size() != 0) {
                for (int i = cataLogDatas.size(); i > 0; i--) {
                    CataLogData cataLogData = cataLogDatas.get(i-1);
                    sid = cataLogData.getSid();
                    RequestParams params = new RequestParams("http://media.example:8080/VRShow/vr/CatalogListAction"+"?"+"module="+moduleId+"&catalog="+sid+"&pageNum="+page+"&pageSize="+pageSize+"&model="+"video"+"&path=vr/CatalogListAction&version="+ApiConstant.VERSION);
                    x.http().get(params, new Callback.CommonCallback<

                            String>() {
                        @Override
                        public void onSuccess(String s) {
                            cataLogData1 = ApiResponse.getModuleCataLogData(s);
                            cataLogDatas1.add(cataLogData1);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            // Any single failed catalog request switches the empty view to state
                            // 2, even if other catalogs have already loaded.
                            mEmptyView.resetEmptyView(2);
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


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
    }
}
