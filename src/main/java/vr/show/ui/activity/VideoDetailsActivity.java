/*
 * Shows the details of one video, chosen by the int extra "vid", and lets the user play, download
 * or share it. onCreate reads the id, asks ApiCenter for the details and registers a network
 * receiver, an API response callback and a download status listener; onDestroy removes all three.
 * Replies come back in onSuccess or onFailed and are told apart by API path: the detail reply
 * fills videoData and the view, and the link reply is parsed into URLs and handed to the player.
 * The play and download buttons do nothing until videoData is set, and a return of the network
 * after an offline start reloads the page.
 */
package vr.show.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import vr.show.R;
import vr.show.api.ApiCallback;
import vr.show.api.ApiCenter;
import vr.show.api.ApiConstant;
import vr.show.api.ApiResponse;
import vr.show.data.VideoData;
import vr.show.receiver.NetworkStateReceiver;
import vr.show.utils.LogUtil;
import vr.show.utils.MyFileDownloader;
import vr.show.utils.ToastUtil;
import vr.show.utils.Utils;
import vr.show.utils.WebAddress;

public class VideoDetailsActivity extends BaseActivity implements View.OnClickListener,
        NetworkStateReceiver.OnNetStateChangeListener, ApiCallback, OnFileDownloadStatusListener {
    @ViewInject(R.id.details_name)
    TextView detailsName;
    @ViewInject(R.id.details_eyes)
    TextView detailsEyes;
    @ViewInject(R.id.details_icon)
    ImageView detailsIcon;
    @ViewInject(R.id.details_director)
    TextView detailsDirector;
    @ViewInject(R.id.details_tostar)
    TextView detailsTostar;
    @ViewInject(R.id.details_size)
    TextView detailsSize;
    @ViewInject(R.id.details_type)
    TextView detailsType;
    @ViewInject(R.id.details_short_intro)
    TextView detailsShortIntro;
    @ViewInject(R.id.details_intro)
    TextView detailsIntro;
    @ViewInject(R.id.details_start)
    ImageView detailsStart;
    @ViewInject(R.id.details_share)
    ImageView detailsShare;
    @ViewInject(R.id.details_down)
    ImageView detailsDown;
    /**
     * Holds -1 when the intent has no "vid" extra; getVideoDetail then sends no request.
     */
    private int vid;//视频id
    /**
     * Set from Utils.isNetworkAvailable in onCreate and later only switched to true in
     * onNetStateChanged, so it records whether a load was possible, not the live state.
     */
    private boolean isNetworkAvailable;//网络监听的参数

    private NetworkStateReceiver mReceiver;
    SharePopupWindow menuWindow;
    /**
     * Stays null until a detail reply arrives; the play and download handlers test for null and
     * return early.
     */
    private VideoData videoData;
    /**
     * Saved when a play needs a server link, because that link arrives later in onSuccess and the
     * player call there needs this format.
     */
    private int format;

    @ViewInject(R.id.empty)
    View mEmptyView;
    @ViewInject(R.id.empty_loading)
    ProgressBar mLoading;
    @ViewInject(R.id.empty_prompt)
    TextView mPrompt;
    @ViewInject(R.id.retry)
    Button mRetry;

    @ViewInject(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vediodetails);
        // Injection must come before getVideoDetail and initView, since both touch the injected
        // views.
        x.view().inject(this);
        isNetworkAvailable = Utils.isNetworkAvailable(this);
        Intent intent = getIntent();
        if (intent != null) {
            vid = intent.getIntExtra("vid", -1);
            //加载视频详情数据
            getVideoDetail();
        }
        initView();
        //设置网络监听
        mReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
        mReceiver.registerNetStateListener(this);
        //注册监听
        ApiCenter.getInstance().registerApiResponseCallBack(this);
        FileDownloader.registerDownloadStatusListener(this);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        detailsStart.setOnClickListener(this);
        detailsShare.setOnClickListener(this);
        detailsDown.setOnClickListener(this);
    }

    /**
     * 获取视频详情数据
     */
    private void getVideoDetail() {
        if (vid != -1) {
            // Uses the flag taken in onCreate rather than a fresh check; when offline, the load
            // waits for onNetStateChanged.
            if (isNetworkAvailable) {
                mEmptyView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.VISIBLE);
                mPrompt.setVisibility(View.VISIBLE);
                mRetry.setVisibility(View.GONE);
                ApiCenter.getInstance().send(new ApiConstant.ApiVideoDetailParam(vid, "xiubo"));
            } else {
                // Offline case: the prompt shows the network message with no spinner or retry
                // button.
                mEmptyView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mPrompt.setVisibility(View.VISIBLE);
                mPrompt.setText(getString(R.string.check_network));
                mRetry.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the back and search items count as handled; any other item gets the
        // superclass result.
        boolean ret = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_search) {
            intent2Activity(SearchActivity.class);
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.details_start:
                if (videoData == null) {
                    break;
                }
                // Platform 1 plays the stored URL directly; any other platform value asks the
                // server for a playable link, which onSuccess receives under "vr/VideoLinkAction".
                if (videoData.getPlatform() == 1) {
                    Utils.intentVRPlay(mContext, videoData.getUrl(), videoData.getFormat());
                } else {
                    format = videoData.getFormat();
                    getPlatformUrl();
                }
                break;
            case R.id.details_down:
                if (videoData == null) {
                    break;
                }
                // An isDownload value of 0 refuses the download with a toast; any other value goes
                // on to startDownload.
                if (videoData.getIsDownload() == 0) {
                    showToast(getString(R.string.not_download));
                } else {
                    startDownload();
                }
                break;
            case R.id.details_share:
                showShare();
                break;
            // Reached only after onFailed has attached this listener to the retry button.
            case R.id.retry:
                getVideoDetail();
                break;
        }
    }

    /**
     * 查看其他平台的视频地址
     */
    private void getPlatformUrl() {
        ApiCenter.getInstance().send(new ApiConstant.ApiGetPlatformUrl(vid, "xiubo"));
    }

    /**
     * 开始下载，包括暂停和继续
     */
    private void startDownload() {
        // Checks run in order: no network stops first, then the wifi-only setting, and only after
        // both does the status switch run.
        if (!Utils.isNetworkAvailable(this)) {
            showToast(getString(R.string.check_network));
        } else if (Utils.isOnlyWifiDownload(this)) {
            showToast(getString(R.string.download_only_wifi));
        } else {
            if (videoData != null) {
                // Each status value leads to one action: 0 starts a new download, 1 pauses, 2
                // continues and 3 only reports completion. The button shows the pause icon while a
                // download runs and the download icon otherwise.
                int status = videoData.getVideoStatus();
                if (status == 0) {
                    // A new download starts only when WebAddress.isTopURL accepts the URL;
                    // otherwise the user is told to check the address.
                    if (WebAddress.isTopURL(videoData.getUrl())) {
                        showToast(getString(R.string.start_download));
                        MyFileDownloader.start(videoData);
                        detailsDown.setImageResource(R.drawable.icon_details_pause);
                    } else {
                        showToast(getString(R.string.check_video_url));
                    }
                } else if (status == 1) {
                    showToast(getString(R.string.video_pause));
                    MyFileDownloader.pause(videoData);
                    detailsDown.setImageResource(R.drawable.ic_details_down);
                } else if (status == 2) {
                    showToast(getString(R.string.video_continue));
                    MyFileDownloader.continueDownload(videoData);
                    detailsDown.setImageResource(R.drawable.icon_details_pause);
                } else if (status == 3) {
                    showToast(getString(R.string.download_complete));
                }
            }

        }
    }

    private void showShare() {
        menuWindow = new SharePopupWindow(mContext, itemsOnClick);
        // The down button only serves as the anchor that the popup needs to show; the gravity
        // places it at the bottom centre of the window.
        menuWindow.showAtLocation((View) findViewById(R.id.details_down), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.details_share_Sina:
                    ToastUtil.showToast(mContext, "分享到新浪微博");
                    break;
                case R.id.details_share_QQ:
                    ToastUtil.showToast(mContext, "分享到QQ");
                    break;
                case R.id.details_share_Friend:
                    ToastUtil.showToast(mContext, "分享到朋友圈");
                    break;
                case R.id.details_share_WeChat:
                    ToastUtil.showToast(mContext, "分享到微信");
                    break;
                default:
                    break;
            }
            // Dismissal follows the switch, so the popup closes after any click, including ids the
            // switch does not match.
            menuWindow.dismiss();
        }

    };


    @Override
    public void onNetStateChanged(int type, boolean isNetworkAvailable) {
        // A reload runs only when the network comes up while the flag says it
        // was down, so a page that loaded online is not fetched again.
        if (isNetworkAvailable && !this.isNetworkAvailable) {
            this.isNetworkAvailable = true;
            mEmptyView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.VISIBLE);
            mPrompt.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.GONE);
            // Sends the same request as getVideoDetail but skips its vid check, so it also runs
            // when vid is -1.
            ApiCenter.getInstance().send(new ApiConstant.ApiVideoDetailParam(vid, "xiubo"));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener before the receiver itself, undoing the registration done in
        // onCreate.
        if (mReceiver != null) {
            mReceiver.unregisterNetStateListener(this);
            unregisterReceiver(mReceiver);
        }
        // The activity stays registered with ApiCenter and FileDownloader until this point, so
        // removing these calls would leave the finished activity receiving callbacks.
        ApiCenter.getInstance().unRegisterApiResponseCallBack(this);
        FileDownloader.unregisterDownloadStatusListener(this);
    }

    @Override
    public void onSuccess(ApiResponse result) {
        if (result != null) {
            // Every reply sent through ApiCenter reaches this callback, so the API path decides
            // which branch handles it.
            if ("vr/VideoDetailAction".equals(result.getApiPath())) {
                //视频详情
                videoData = result.getVideoDetail();
                if (videoData != null) {
                    //从数据库中查询该视频是否存在
                    VideoData videoData1 = MyFileDownloader.searchVideoDataFromDB(videoData.getUrl());
                    if (videoData1 != null) {
                        videoData.setVideoStatus(videoData1.getVideoStatus());
                    }
                    updateView();
                }
            } else if ("vr/VideoLinkAction".equals(result.getApiPath())) {
                //解析成功后获取相应格式的url
                try {
                    // Expects a "videoSource" object holding resCode, isPieces, parsedUrl and
                    // pieceTime; if a key is missing a JSONException is thrown, caught below, and
                    // nothing plays.
                    JSONObject object = new JSONObject(result.getResult());
                    JSONObject object1 = object.getJSONObject("videoSource");
                    int resCode = object1.getInt("resCode");
                    if (resCode == 1) {
                        boolean isPieces = object1.getBoolean("isPieces");
                        String parseUrl = object1.getString("parsedUrl");
                        String pieceTime = object1.getString("pieceTime");
                        LogUtil.log(parseUrl);
                        if (!isPieces) {
                            //播放单个视频
                            Utils.intentVRPlay(mContext, parseUrl, format);
                        } else {
                            //播放分段视频
                            String[] parseUrls = parseUrl.split(",");
                            String[] pieceTimes = pieceTime.split(",");
                            int[] PieceTime = null;
                            if (pieceTimes.length > 0) {
                                PieceTime = new int[pieceTimes.length];
                                for (int i = 0; i < pieceTimes.length; i++) {
                                    PieceTime[i] = (int) (Integer.parseInt(pieceTimes[i]) / 1000);
                                }
                            }
                            Utils.intentVRPlay(this, parseUrls, PieceTime, format);
                        }
                    } else {
                        //视频格式有误
                        showToast("视频格式有误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 为视图UI赋值
     */
    private void updateView() {
        mEmptyView.setVisibility(View.GONE);
        // The type label is always hidden, whatever the reply holds.
        detailsType.setVisibility(View.GONE);
        // The name is passed through Utils.subStringCN with a limit of 12 before display.
        detailsName.setText(Utils.subStringCN(videoData.getName(), 12));
        detailsDirector.setText(getString(R.string.director, videoData.getDirector()));
        detailsTostar.setText(getString(R.string.actor, videoData.getActor()));
        detailsSize.setText(getString(R.string.size, Utils.getGeneralSizeString(videoData.getSize())));
        detailsIntro.setText(videoData.getDetail());
        //缩略图
        ImageLoader.getInstance().displayImage(videoData.getVideoThumbnailUrl(), detailsIcon, thumbnailOptions);
        //下载按钮状态
        int status = videoData.getVideoStatus();
        // Sets the icon in the same way as startDownload: the pause icon for status 1 and the
        // download icon for 0 and 2.
        if (status == 0) {
            detailsDown.setImageResource(R.drawable.ic_details_down);
        } else if (status == 1) {
            detailsDown.setImageResource(R.drawable.icon_details_pause);
        } else if (status == 2) {
            detailsDown.setImageResource(R.drawable.ic_details_down);
        }
    }

    @Override
    public void onFailed(String apiPath, Throwable cause) {
        // Only a failed detail request shows the retry button; a failed link request changes
        // nothing on screen.
        if ("vr/VideoDetailAction".equals(apiPath)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mPrompt.setVisibility(View.GONE);
            mRetry.setVisibility(View.VISIBLE);
            // The retry listener is set here rather than in initView, so the button responds only
            // after a detail request has failed.
            mRetry.setOnClickListener(this);
        }
    }

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        // Filters the global download events down to this page's video by URL; for a match it only
        // logs the speed.
        if (downloadFileInfo != null && downloadFileInfo.getUrl() != null && !"".equals(downloadFileInfo.getUrl())) {
            String url = downloadFileInfo.getUrl();
            if (videoData != null && url.equals(videoData.getUrl())) {
                LogUtil.log("" + downloadSpeed);
            }
        }
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {

    }
}
