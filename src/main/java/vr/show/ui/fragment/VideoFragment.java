/*
 * Shows video categories as swipeable tabs. onCreateView injects views, checks connectivity, and
 * either shows a network prompt or requests the tab layout over HTTP. A successful response is
 * parsed into LayoutTabData entries, and one VideoOneFragment is created per entry and handed to a
 * pager adapter that the SlidingTabLayout follows. An empty result shows a no-data prompt, and a
 * failure shows a retry button that sends the request again. A connectivity broadcast receiver,
 * registered in onCreateView and released in onDestroy, starts the request when the network
 * returns after being down at creation.
 */
package vr.show.ui.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import vr.show.R;
import vr.show.api.ApiConstant;
import vr.show.api.ApiResponse;
import vr.show.data.LayoutTabData;
import vr.show.receiver.NetworkStateReceiver;
import vr.show.ui.activity.SearchActivity;
import vr.show.ui.adapter.MyFragmentPagerAdapter;
import vr.show.utils.Utils;

/**
 * 视频模块
 */

public class VideoFragment extends BaseFragment implements View.OnClickListener, NetworkStateReceiver.OnNetStateChangeListener{
    private ImageButton mSearchBtn;
    private SlidingTabLayout video;
    private ViewPager mVpage;
    private MyFragmentPagerAdapter mAdapter;
    private NetworkStateReceiver mReceiver;
    /**
     * Replaced wholesale by each successful response rather than appended to.
     */
    private List<LayoutTabData> tabDatas = new ArrayList<>();
    /**
     * Filled by initFragment with one page per tab, at the same index as its tabDatas entry.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private Bundle bundle;
    private View view;
    private boolean isNetworkAvailable;
    @ViewInject(R.id.empty)
    View mEmptyView;
    @ViewInject(R.id.empty_loading)
    ProgressBar mLoading;
    @ViewInject(R.id.empty_prompt)
    TextView mPrompt;
    @ViewInject(R.id.retry)
    Button mRetry;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video , container , false);
        // xUtils fills the @ViewInject fields here, so mEmptyView, mLoading, mPrompt and mRetry
        // are usable only after this call.
        x.view().inject(this , view);
        // initView reads the view field, so it must run after the view is inflated and assigned.
        initView();

        // This value is checked again in onNetStateChanged. A reload happens there only if the
        // network was unavailable when the fragment was created, and only once.
        isNetworkAvailable = Utils.isNetworkAvailable(mContext);
        // Offline: show only the check-network text, with no spinner and no retry. Online: show
        // the spinner and prompt while getLayoutData runs.
        if(!isNetworkAvailable){
            mEmptyView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mPrompt.setVisibility(View.VISIBLE);
            mPrompt.setText(getString(R.string.check_network));
            mRetry.setVisibility(View.GONE);
        }else {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.VISIBLE);
            mPrompt.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.GONE);
            getLayoutData();
        }
        mRetry.setOnClickListener(this);

        //注册接收广播对象
        mReceiver = new NetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter() ;
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE") ;
        // Registered on mContext, and unregistered in onDestroy from the same context.
        mContext.registerReceiver(mReceiver,intentFilter);
        // The receiver then reports each connectivity change to onNetStateChanged.
        mReceiver.registerNetStateListener( this) ;

        return view;
    }

    //为每个Tab创建对应的Fragment
    private void initFragment() {
        // The loading and empty overlay is hidden once there are tabs to show.
        mEmptyView.setVisibility(View.GONE);
        for (int i = 0; i < tabDatas.size(); i++) {
            VideoOneFragment oneFragment = new VideoOneFragment();
            LayoutTabData tabData = tabDatas.get(i);
            bundle = new Bundle();
            // "text" carries the tab index and "one" carries that tab's data. putSerializable
            // requires LayoutTabData to be Serializable.
            bundle.putInt("text", i);
            bundle.putSerializable("one",tabData);
            oneFragment.setArguments( bundle );
            mFragments.add( oneFragment );
        }
        initData();
    }

    private void initView() {
        // 初始化控件
        video = (SlidingTabLayout) view.findViewById( R.id.tl_4 );
        mVpage = (ViewPager) view.findViewById( R.id.vp );
        mSearchBtn = (ImageButton) view.findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(this);
    }

    //设置ViewPager适配器并关联TabLayout
    private void initData() {
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mAdapter = new MyFragmentPagerAdapter(mFragments,tabDatas,getChildFragmentManager());
        mVpage.setAdapter( mAdapter );
        // Keeps one page on each side of the current tab alive.
        mVpage.setOffscreenPageLimit( 1 );
        video.setViewPager( mVpage );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers destruction before onCreateView has created the receiver.
        if(mReceiver != null) {
            mReceiver.unregisterNetStateListener( this) ;
            mContext.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_btn:
                intent2Activity(SearchActivity.class);
                break;
            case R.id.retry:
                getLayoutData();
                break;
        }
    }

    private void getLayoutData(){
        // The query selects the video model and sends the client version from ApiConstant.
        String url = "http://api.example:8080/VRShow/vr/AppLayoutAction?model=video&path=vr/AppLayoutAction&version=" + ApiConstant.VERSION;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                tabDatas = ApiResponse.getAllVideoData(s.toString());
                // A null or empty parse result shows the no-data text without a retry button.
                if(tabDatas != null && tabDatas.size() > 0) {
                    initFragment();
                }else{
                    mEmptyView.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.GONE);
                    mPrompt.setVisibility(View.VISIBLE);
                    mPrompt.setText(getString(R.string.no_data));
                    mRetry.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Any failure hides the prompt and shows retry, whose click calls getLayoutData
                // again.
                mEmptyView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mPrompt.setVisibility(View.GONE);
                mRetry.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onNetStateChanged(int type, boolean isAvailable) {
        // Events with isAvailable false are ignored, and the flag is never set back to false.
        if(isAvailable) {
            if(!isNetworkAvailable) {
                isNetworkAvailable = true;
                mEmptyView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.VISIBLE);
                mPrompt.setVisibility(View.VISIBLE);
                mRetry.setVisibility(View.GONE);
                getLayoutData();
            }
        }
    }
}
