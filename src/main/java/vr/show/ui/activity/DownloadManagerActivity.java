/*
 * Lists the download tasks kept by MyFileDownloader on two tabs: in progress (any status other
 * than 3) and finished (status 3). mDataList is the one list the adapter shows. Switching tabs
 * refills it in place from mDownloadingList or mDownloadedList. A delete mode, toggled by the
 * delete button, shows checkboxes, a select-all control and a confirm button. Confirming deletes
 * the checked tasks through MyFileDownloader and removes them from all three lists. onCreate
 * registers the activity as the FileDownloader status listener and as a network-state listener,
 * and onDestroy unregisters both. Download callbacks find displayed items by URL, update their
 * status and sizes in place, and refresh the adapter. Network changes can pause every displayed
 * task.
 */
package vr.show.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import vr.show.R;
import vr.show.data.VideoData;
import vr.show.receiver.NetworkStateReceiver;
import vr.show.ui.adapter.DownloadManagerAdapter;
import vr.show.utils.FileUtils;
import vr.show.utils.MyFileDownloader;
import vr.show.utils.ToastUtil;
import vr.show.utils.Utils;

/**
 * usage: 下载管理页面
 */

@ContentView(R.layout.activity_download)
public class DownloadManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnFileDownloadStatusListener
        , OnDeleteDownloadFileListener, NetworkStateReceiver.OnNetStateChangeListener {

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;

    @ViewInject(R.id.select_all)
    private TextView mSelectAll;

    @ViewInject(R.id.download_delete)
    private ImageButton mDelete;

    @ViewInject(R.id.download_confirm_delete)
    private Button mConfirmDelete;

    @ViewInject(R.id.download_list)
    private ListView mLocalList;

    @ViewInject(R.id.rg_tab)
    private RadioGroup rgTab;

    @ViewInject(R.id.empty_view)
    private TextView mEmptyView;

    /**
     * Flips on each select-all press; resetState does not clear it.
     */
    private boolean isSelectAllClicked;
    /**
     * True while delete mode is on; onItemClick and onBackPressed both branch on it.
     */
    public boolean isDeleteClicked;

    private DownloadManagerAdapter mAdapter;
    private NetworkStateReceiver mReceiver;

    /**
     * Current tab, compared with Downloaded (1) and Downloading (2). It starts as Downloading,
     * matching initViews, which first fills the list from mDownloadingList.
     */
    private int isDownload = 2;
    private int Downloaded = 1;
    private int Downloading = 2;

    /**
     * Set only in onResume; onNetStateChanged reads it to decide whether to pause.
     */
    private boolean isNetworkAvailable;

    /**
     * Handed to the adapter and refilled in place, never replaced, so the adapter's reference
     * stays current.
     */
    private List<VideoData> mDataList = new ArrayList<>();
    private List<VideoData> mDownloadedList = new ArrayList<>();
    private List<VideoData> mDownloadingList = new ArrayList<>();
    /**
     * Scratch list shared by confirm-delete and the completion callback, and cleared before each
     * use.
     */
    private List<VideoData> tempList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Must precede initViews, which copies mDownloadingList into the shown list; mDelete is
        // already injected here.
        initDownloadingList();
        initViews();

        mReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
        mReceiver.registerNetStateListener(this);

        // Status callbacks arrive from now until onDestroy unregisters.
        FileDownloader.registerDownloadStatusListener(this);
    }

    private void initViews(){
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mAdapter = new DownloadManagerAdapter(this, mDataList);
        // The empty view replaces the list whenever the adapter has no rows.
        mLocalList.setEmptyView(mEmptyView);
        mLocalList.setAdapter(mAdapter);
        mLocalList.setOnItemClickListener(this);
        // Normal mode uses top and bottom padding; delete mode drops the top padding.
        mLocalList.setPadding(0, (int)getResources().getDimension(R.dimen.video_list_padding_top), 0, (int)getResources().getDimension(R.dimen.video_list_padding_bottom));

        mDataList.clear();
        mDataList.addAll(mDownloadingList);

        mAdapter.setData(mDataList);

        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Cleared first because the same list object is reused for both tabs.
                mDataList.clear();
                if(checkedId == R.id.downloaded){
                    isDownload = Downloaded;

                    // The finished list is rebuilt from MyFileDownloader on every selection. The
                    // in-progress list is built once in onCreate and then kept by the callbacks.
                    initDownloadedList();

                    mDataList.addAll(mDownloadedList);
                    // This overrides the visibility set by initDownloadedList: the delete button
                    // shows only when the chosen tab has rows.
                    if(mDataList != null && mDataList.size() != 0){
                        mDelete.setVisibility(View.VISIBLE);
                    }else{
                        mDelete.setVisibility(View.GONE);
                    }

                }else if(checkedId == R.id.downloading){
                    isDownload = Downloading;

                    mDataList.addAll(mDownloadingList);
                    if(mDataList != null && mDataList.size() != 0){
                        mDelete.setVisibility(View.VISIBLE);
                    }else{
                        mDelete.setVisibility(View.GONE);
                    }
                }
                mAdapter.setData(mDataList);
            }
        });
    }

    /**
     * Collects tasks whose status is not 3; the finished ones are left for initDownloadedList.
     */
    private void initDownloadingList(){
        List<VideoData> dldTaskList = MyFileDownloader.getDldTaskList();
        if(dldTaskList != null && dldTaskList.size() > 0){
            mDelete.setVisibility(View.VISIBLE);
            for(VideoData videoData : dldTaskList){
                if(videoData.getVideoStatus() != 3){
                    mDownloadingList.add(videoData);
                }
            }
            // The final visibility depends on the last task alone and overrides the setting above.
            // For tasks with statuses 1 then 3, the button ends hidden.
            if(dldTaskList.get(dldTaskList.size() - 1).getVideoStatus() == 3){
                mDelete.setVisibility(View.GONE);
            }else{
                mDelete.setVisibility(View.VISIBLE);
            }
        }else{
            mDelete.setVisibility(View.GONE);
        }
    }

    private void initDownloadedList(){
        // Cleared so repeated tab switches do not add the same tasks again.
        mDownloadedList.clear();
        List<VideoData> dldTaskList = MyFileDownloader.getDldTaskList();
        if(dldTaskList != null && dldTaskList.size() > 0){
            mDelete.setVisibility(View.VISIBLE);
            for(VideoData videoData : dldTaskList){
                if(videoData.getVideoStatus() == 3){
                    mDownloadedList.add(videoData);
                }
            }
        }else{
            mDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves delete mode in the UI and unchecks every displayed item. Callers set isDeleteClicked
     * themselves.
     */
    private void resetState(){
        mDelete.setImageResource(R.drawable.ic_delete);
        mSelectAll.setVisibility(View.GONE);
        mConfirmDelete.setVisibility(View.GONE);
        mAdapter.setShowCheckbox(false);
        mLocalList.setPadding(0, (int)getResources().getDimension(R.dimen.video_list_padding_top), 0, (int)getResources().getDimension(R.dimen.video_list_padding_bottom));
        updateCheckState(false);
    }

    /**
     * Sets the check flag on every displayed item and refreshes the adapter in both branches.
     */
    private void updateCheckState(boolean isCheck){
        if(mDataList != null && mDataList.size() > 0){
            for(VideoData info : mDataList){
                info.setCheckState(isCheck);
            }
            mAdapter.notifyDataSetChanged();
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Event(type = View.OnClickListener.class,
        value = {R.id.download_delete, R.id.select_all, R.id.download_confirm_delete})
    private void onBtnClick(View view){
        switch (view.getId()){
            case R.id.download_delete:
                isDeleteClicked = !isDeleteClicked;
                if(isDeleteClicked){
                    mDelete.setImageResource(R.drawable.ic_delete_clicked);
                    mSelectAll.setVisibility(View.VISIBLE);
                    mConfirmDelete.setVisibility(View.VISIBLE);
                    // Delete mode removes the top padding; resetState restores it.
                    mLocalList.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.video_list_padding_bottom));
                    mAdapter.setShowCheckbox(true);
                }else{
                    resetState();
                }
                break;
            case R.id.select_all:
                isSelectAllClicked = !isSelectAllClicked;
                if(isSelectAllClicked){
                    updateCheckState(true);
                }else{
                    updateCheckState(false);
                }
                break;
            case R.id.download_confirm_delete:
                if(mDataList != null && mDataList.size() > 0){
                    // Checked items are gathered first and removed afterwards; calling removeAll
                    // on mDataList inside the for-each would throw
                    // ConcurrentModificationException.
                    tempList.clear();
                    for(VideoData data : mDataList){
                        if(data != null && data.isCheckState()){
                            tempList.add(data);
                        }
                    }
                    if(tempList.size() > 0){
                        for(VideoData tempData : tempList){
                            // Passes this activity as the delete listener, so
                            // onDeleteDownloadFileSuccess runs for each deleted file.
                            MyFileDownloader.delete(tempData, this);
                        }

                        // Removed from all three lists so a later tab switch cannot bring them
                        // back.
                        mDataList.removeAll(tempList);
                        mDownloadedList.removeAll(tempList);
                        mDownloadingList.removeAll(tempList);

                        mAdapter.notifyDataSetChanged();

                        // With rows left, delete mode stays on; with none, it ends and the delete
                        // button is hidden.
                        if(mDataList.size() > 0){
                            mSelectAll.setVisibility(View.VISIBLE);
                            mConfirmDelete.setVisibility(View.VISIBLE);
                        }else{
                            mSelectAll.setVisibility(View.GONE);
                            mConfirmDelete.setVisibility(View.GONE);
                            mDelete.setVisibility(View.GONE);
                            isDeleteClicked = false;
                            resetState();
                        }
                        // The count is read before tempList is cleared; with two checked items the
                        // message is formatted with 2.
                        ToastUtil.showToast(mContext, mContext.getString(R.string.delete_success, tempList.size()));
                        tempList.clear();
                    }else{
                        ToastUtil.showToast(mContext, mContext.getString(R.string.no_videos));
                    }
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode, and only closes the screen when delete mode is off.
        if(isDeleteClicked){
            isDeleteClicked = false;
            resetState();
        }else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        isNetworkAvailable = Utils.isNetworkAvailable(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On the in-progress tab a tap only toggles the check in delete mode and never plays.
        if(isDownload == Downloading){
            if(isDeleteClicked && mDataList != null && mDataList.size() > 0){
                VideoData data = mDataList.get(position);
                boolean isChecked = data.isCheckState();
                data.setCheckState(isChecked ? false : true);
                mAdapter.notifyDataSetChanged();
            }
        }else if(isDownload == Downloaded){
            if(isDeleteClicked){
                if(mDataList != null && mDataList.size() > 0){
                    VideoData data = mDataList.get(position);
                    boolean isChecked = data.isCheckState();
                    data.setCheckState(isChecked ? false : true);
                    mAdapter.notifyDataSetChanged();
                }
            }else{
                if(mDataList != null && mDataList.size() > 0){
                    VideoData videoData = mDataList.get(position);
                    // Path is the base path plus the URL's last segment, so a URL ending in
                    // /clip.mp4 maps to FileUtils.getBasePath() + "clip.mp4".
                    String path = FileUtils.getBasePath() + videoData.getUrl().substring(videoData.getUrl().lastIndexOf("/") + 1);
                    Utils.intentVRPlay(mContext, path, videoData.getFormat());
                }
            }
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
        // Only displayed items are matched, so items on the other tab are not updated here.
        if(downloadFileInfo != null && downloadFileInfo.getUrl() != null && !"".equals(downloadFileInfo.getUrl())){
            String url = downloadFileInfo.getUrl();
            for(int i = 0; i < mDataList.size(); i++){
                VideoData data = mDataList.get(i);
                if(data.getUrl() != null && data.getUrl().equals(url)){
                    // Status becomes 3 when the downloaded bytes exceed the size stored so far,
                    // otherwise 1. The stored size and downloaded bytes are then replaced by the
                    // reported ones.
                    if(downloadFileInfo.getDownloadedSizeLong() > data.getSize()){
                        data.setVideoStatus(3);
                    }else{
                        data.setVideoStatus(1);
                    }
                    data.setSize(downloadFileInfo.getFileSizeLong());
                    data.setDownload(downloadFileInfo.getDownloadedSizeLong());
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        if(downloadFileInfo != null && downloadFileInfo.getUrl() != null && !"".equals(downloadFileInfo.getUrl())){
            String url = downloadFileInfo.getUrl();
            for(int i = 0; i < mDataList.size(); i++){
                VideoData data = mDataList.get(i);
                if(data.getUrl() != null && data.getUrl().equals(url)){
                    // Only status 1 becomes 2; other statuses are left unchanged.
                    if(data.getVideoStatus() == 1){
                        data.setVideoStatus(2);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        if(downloadFileInfo != null && downloadFileInfo.getUrl() != null && !"".equals(downloadFileInfo.getUrl())){
            String url = downloadFileInfo.getUrl();
            tempList.clear();
            // Only the in-progress list is searched. Matches are marked 3, moved to the finished
            // list and dropped from the shown list, and the delete button is hidden whether or not
            // anything matched.
            for(int i = 0; i < mDownloadingList.size(); i++){
                VideoData data = mDownloadingList.get(i);
                if(data.getUrl() != null && data.getUrl().equals(url)){
                    data.setVideoStatus(3);
                    tempList.add(data);
                }
            }
            mDownloadedList.addAll(tempList);
            mDownloadingList.removeAll(tempList);
            mDataList.removeAll(tempList);
            mDelete.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Failures change nothing on screen.
     */
    @Override
    public void onFileDownloadStatusFailed(final String url, final DownloadFileInfo downloadFileInfo, final FileDownloadStatusFailReason failReason) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends status callbacks before the activity goes away.
        FileDownloader.unregisterDownloadStatusListener(this);

        if(mReceiver != null){
            mReceiver.unregisterNetStateListener(this);
            mContext.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete) {

    }

    @Override
    public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted) {
        // Asks the media scanner to rescan the deleted file's path so the media store drops it.
        String videoPath = downloadFileDeleted.getFilePath();
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + videoPath)));
    }

    @Override
    public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {

    }

    @Override
    public void onNetStateChanged(int netState, boolean available) {//网络发生切换
        if(available){//切换到可用的网络，暂停未完成的下载
            // Pauses only when onResume last found no network. If the network was already
            // available at onResume, this branch does nothing.
            if(!isNetworkAvailable){
                for(int i = 0; i< mDataList.size(); i++){
                    VideoData data = mDataList.get(i);
                    MyFileDownloader.pause(data);
                }
            }
        }else{//网络全断开
            // Every displayed item is paused, whichever tab is showing.
            for(int i = 0; i< mDataList.size(); i++){
                VideoData data = mDataList.get(i);
                MyFileDownloader.pause(data);
            }
        }

    }
}
