/*
 * Lists the device's videos from the media store and lets the user either play one or enter a
 * delete mode to check rows and delete their files. onCreate injects the views, wires the list to
 * a LocalAdapter over mDataList, then starts MyAsyncTask, which queries the store on a worker
 * thread and fills mDataList on the UI thread. The isDeleteClicked flag, flipped by the trash
 * button and cleared by back, decides whether a row tap starts playback or toggles its check
 * state. Confirming deletion removes the checked files, asks the media scanner to rescan them, and
 * drops them from the list.
 */
package vr.show.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import vr.show.R;
import vr.show.data.Video;
import vr.show.data.VideoData;
import vr.show.ui.adapter.LocalAdapter;
import vr.show.ui.view.ListEmptyView;
import vr.show.utils.LogUtil;
import vr.show.utils.ToastUtil;
import vr.show.utils.Utils;

@ContentView(R.layout.activity_local)
public class LocalActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.local_list)
    private ListView mLocalList;
    @ViewInject(R.id.local_delete)
    private ImageButton mDelete;
    @ViewInject(R.id.local_confirm_delete)
    private Button mConfirmDelete;
    @ViewInject(R.id.select_all)
    private TextView mSelectAll;

    private LocalAdapter mAdapter;
    /**
     * Handed to LocalAdapter in initViews; each change to it here is followed by
     * notifyDataSetChanged so the list redraws.
     */
    private List<VideoData> mDataList = new ArrayList<>();
    /**
     * Scratch list used only during a confirm-delete; by the toast it holds just the rows whose
     * file was deleted or was already missing, and it is cleared afterwards.
     */
    private List<VideoData> tempList = new ArrayList<>();
    /**
     * Flipped on each select-all press: an odd press checks every row and an even press unchecks
     * them all.
     */
    private boolean isSelectAllClicked;
    /**
     * True while delete mode is on; read by the row click listener, onItemClick and onBackPressed.
     */
    public boolean isDeleteClicked;
    private ListEmptyView mEmptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds onBtnClick; it must run before initViews, which
        // uses mToolbar and mLocalList.
        x.view().inject(this);
        initViews();
        // Started after the adapter exists, so onPostExecute can notify it.
        new MyAsyncTask().execute();
    }

    private void initViews() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mEmptyView = new ListEmptyView(mLocalList, findViewById(R.id.empty));

        mAdapter = new LocalAdapter(this, mDataList);
        mLocalList.setAdapter(mAdapter);
        mLocalList.setOnItemClickListener(this);
        // Normal-mode padding; entering delete mode drops the top padding and resetState restores
        // both.
        mLocalList.setPadding(0, (int) getResources().getDimension(R.dimen.video_list_padding_top),
                0, (int) getResources().getDimension(R.dimen.video_list_padding_bottom));
        // A ListView keeps one item-click listener, so this one replaces the one set above, and
        // the activity's onItemClick is reached only through the forward below.
        mLocalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //删除模式下切换勾选状态，否则打开VR播放器
                if (isDeleteClicked) {
                    LocalActivity.this.onItemClick(adapterView, view, i, l);
                    return;
                }
                // The tapped position indexes mDataList directly, since the adapter is built over
                // that list.
                VideoData videoInfo = mDataList.get(i);
                Utils.intentVRPlay(mContext, videoInfo.getUrl(), 2);
            }
        });
    }


    /**
     * 恢复原始未删除状态
     */
    private void resetState() {
        // Restores the views and unchecks every row but leaves isDeleteClicked alone, so callers
        // must set that flag themselves.
        mDelete.setImageResource(R.drawable.ic_delete);
        mSelectAll.setVisibility(View.GONE);
        mConfirmDelete.setVisibility(View.GONE);
        mAdapter.setShowCheckbox(false);
        mLocalList.setPadding(0, (int) getResources().getDimension(R.dimen.video_list_padding_top),
                0, (int) getResources().getDimension(R.dimen.video_list_padding_bottom));
        updateCheckState(false);
    }

    /**
     * 更新列表项的复选状态
     */
    private void updateCheckState(boolean checkState) {
        // On an empty list nothing is changed and the adapter is not notified.
        if (mDataList != null && mDataList.size() > 0) {
            for (VideoData info : mDataList) {
                info.setCheckState(checkState);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Event(value = {R.id.select_all, R.id.local_delete, R.id.local_confirm_delete}, type = View
            .OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.select_all: {//全选
                isSelectAllClicked = !isSelectAllClicked;
                if (isSelectAllClicked) {
                    updateCheckState(true);
                } else {
                    updateCheckState(false);
                }
                break;
            }
            case R.id.local_delete: {//小垃圾桶
                // Entering delete mode shows the select-all and confirm controls, removes the
                // list's top padding and turns on the row checkboxes.
                isDeleteClicked = !isDeleteClicked;
                if (isDeleteClicked) {
                    mDelete.setImageResource(R.drawable.ic_delete_clicked);
                    mSelectAll.setVisibility(View.VISIBLE);
                    mConfirmDelete.setVisibility(View.VISIBLE);
                    mLocalList.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen
                            .video_list_padding_bottom));
                    mAdapter.setShowCheckbox(true);
                } else {
                    resetState();
                }
                break;
            }
            case R.id.local_confirm_delete: {//确认删除
                if (mDataList != null && mDataList.size() > 0) {
                    // Gathers every non-null row whose check state is set.
                    for (int i = 0; i < mDataList.size(); i++) {
                        VideoData videoInfo = mDataList.get(i);
                        if (videoInfo != null && videoInfo.isCheckState()) {
                            tempList.add(videoInfo);
                        }
                    }
                    if (tempList.size() > 0) {
                        // Iterates over a copy because rows are removed from tempList inside the
                        // loop. A file that exists but fails to delete is dropped from tempList,
                        // so it stays listed and is not counted. A file that no longer exists
                        // stays in tempList and is removed from the list.
                        for (VideoData info : new ArrayList<>(tempList)) {
                            File file = new File(info.getUrl());
                            if (file.exists()) {
                                if (!file.delete()) {
                                    tempList.remove(info);
                                    continue;
                                }
                                String url = "file://" + info.getUrl();
                                //删除文件后刷新媒体库
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse(url)));
                            }
                        }
                        // Example: three rows checked, one file fails to delete; two rows are
                        // removed and the toast reports 2.
                        mDataList.removeAll(tempList);
                        mAdapter.notifyDataSetChanged();
                        // Once every row is gone, delete mode ends and the empty view is shown.
                        if (mDataList.size() == 0) {
                            isDeleteClicked = false;
                            mSelectAll.setVisibility(View.GONE);
                            mConfirmDelete.setVisibility(View.GONE);
                            mEmptyView.resetEmptyView(3);
                        }
                        ToastUtil.showToast(mContext, mContext.getString(R.string.delete_success,
                                tempList.size()));
                        tempList.clear();
                    } else {
                        // Reached when the list has rows but none is checked.
                        ToastUtil.showToast(mContext, mContext.getString(R.string.no_videos));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true only keeps the options menu enabled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        int itemId = item.getItemId();
        // The toolbar's up arrow closes the screen.
        if (itemId == android.R.id.home) {
            finish();
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode; only a second back closes the activity.
        if (isDeleteClicked) {
            isDeleteClicked = false;
            resetState();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 列表item单击事件：删除模式下切换勾选状态
     *
     * @param parent   列表
     * @param view     被点击的view
     * @param position 点击的索引
     * @param id       id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside delete mode, or with an empty list, a tap does nothing here.
        if (isDeleteClicked && mDataList != null && mDataList.size() > 0) {
            VideoData info = mDataList.get(position);
            boolean checkState = info.isCheckState();
            info.setCheckState(!checkState);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on MyAsyncTask's worker thread and reads every column of every external video row. It
     * returns null when the query yields no cursor, otherwise a list that may be empty.
     * getColumnIndexOrThrow throws IllegalArgumentException if the store lacks one of these
     * columns.
     */
    public List<Video> getVideoList() {
        List<Video> videos = null;
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
            videos = new ArrayList<Video>();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video
                        .VideoColumns._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video
                        .VideoColumns.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video
                        .VideoColumns.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video
                        .VideoColumns.ARTIST));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video
                        .VideoColumns.DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video
                        .VideoColumns.MIME_TYPE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video
                        .VideoColumns.DATA));
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video
                        .VideoColumns.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video
                        .VideoColumns.SIZE));

                Video video = new Video(id, title, album, artist, displayName, mimeType, path,
                        size, duration);
                LogUtil.log(video.toString());
                videos.add(video);
            }
            // The cursor is closed only after the loop finishes.
            cursor.close();
        }
        return videos;
    }

    /**
     * doInBackground runs the query off the UI thread; onPostExecute runs on the UI thread, where
     * touching mDataList and the adapter is allowed.
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, List<Video>> {

        @Override
        protected List<Video> doInBackground(Void... voids) {
            return getVideoList();
        }

        @Override
        protected void onPostExecute(List<Video> result) {
            // A null or empty result shows the empty view; otherwise mDataList is replaced with
            // one row per video, carrying its title, size and file path.
            if (result != null && result.size() > 0) {
                mDataList.clear();
                for (Video video : result) {
                    VideoData videoData = new VideoData();
                    videoData.setName(video.getTitle());
                    videoData.setSize(video.getSize());
                    videoData.setUrl(video.getPath());

                    mDataList.add(videoData);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                mEmptyView.resetEmptyView(3);
            }
        }
    }
}
