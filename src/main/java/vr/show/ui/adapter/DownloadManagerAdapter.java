/*
 * Binds a list of VideoData download entries into list rows showing the name, a downloaded/total
 * size text, a progress bar, a thumbnail and a status icon, with an optional selection checkbox.
 * getView reuses row views through a LocalHolder stored as the view tag. setShowCheckbox and
 * setData both call notifyDataSetChanged so the list rebuilds its rows. Checkbox toggles write
 * straight into each VideoData's check state, and a thumbnail tap calls MyFileDownloader to pause
 * or continue according to the item's status code. mInflater and thumbnailOptions come from
 * MyBaseAdapter.
 */
package vr.show.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import vr.show.R;
import vr.show.data.VideoData;
import vr.show.utils.MyFileDownloader;
import vr.show.utils.Utils;

public class DownloadManagerAdapter extends MyBaseAdapter {

    /**
     * When true, getView shows each row's checkbox. It is changed through setShowCheckbox so that
     * the visible rows redraw.
     */
    private boolean isShowCheckbox;

    /**
     * Backing list, held by reference and replaced whole by setData. When it is null, getCount
     * reports 0.
     */
    private List<VideoData> mDataList;

    public DownloadManagerAdapter(Context context, List<VideoData> dataList) {
        super(context);
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position is not range-checked here; the list relies on getCount to keep it within
        // the list.
        final VideoData data = mDataList.get(position);
        if(data != null) {
            final LocalHolder holder;
            // Child views are looked up once per new row view and cached in the holder; a recycled
            // row gets them back from its tag without calling findViewById.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_video_list_item, parent, false);
                holder = new LocalHolder();
                convertView.setTag(holder);
                holder.checkState = (CheckBox)convertView.findViewById(R.id.check_state);
                holder.thumbnail = (ImageView)convertView.findViewById(R.id.video_thumbnail);
                holder.status = (ImageView)convertView.findViewById(R.id.status_icon);
                holder.name = (TextView)convertView.findViewById(R.id.video_name);
                holder.description = (TextView)convertView.findViewById(R.id.video_description);
                holder.progress = (ProgressBar)convertView.findViewById(R.id.download_progress);
            } else {
                holder = (LocalHolder)convertView.getTag();
            }
            if(isShowCheckbox()) {
                holder.checkState.setVisibility(View.VISIBLE);
                // The listener is cleared before setChecked so that restoring the box on a
                // recycled row does not fire the previous row's listener and overwrite another
                // VideoData's check state.
                holder.checkState.setOnCheckedChangeListener(null);
                if (data.isCheckState()) {
                    holder.checkState.setChecked(true);
                } else {
                    holder.checkState.setChecked(false);
                }
            } else {
                holder.checkState.setVisibility(View.GONE);
            }
            holder.status.setVisibility(View.VISIBLE);
            holder.name.setText(data.getName());
            // When the downloaded count exceeds the total, the text falls back to "0B/" plus the
            // size instead of showing more than the total. For example, download 120 and size 100
            // gives "0B/" followed by the size string for 100.
            if(data.getDownload() > data.getSize()) {
                holder.description.setText("0B/" + Utils.getGeneralSizeString(data.getSize()));
            } else {
                holder.description.setText(Utils.getGeneralSizeString(data.getDownload()) + "/" + Utils.getGeneralSizeString(data.getSize()));
            }
            ImageLoader.getInstance().displayImage(data.getVideoThumbnailUrl(), holder.thumbnail, thumbnailOptions);
            // Both values are cast to int, so the bar's scale is the raw byte count.
            holder.progress.setMax((int)data.getSize());
            holder.progress.setProgress((int)data.getDownload());
            holder.progress.setVisibility(View.VISIBLE);
            // Status 1 shows the paused icon and status 2 the download icon, both with progress
            // visible. Status 3 hides the icon and bar and replaces the description with the total
            // size alone. Any other value keeps the visible icon and bar set just above.
            switch (data.getVideoStatus()) {
                case 1:
                    holder.status.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.status.setImageResource(R.drawable.ic_status_paused);
                    break;
                case 2:
                    holder.status.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.status.setImageResource(R.drawable.ic_status_download);
                    break;
                case 3:
                    holder.status.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                    holder.description.setText(Utils.getGeneralSizeString(data.getSize()));
                    break;
            }
            // The listener is attached after the checked state is set, and in both checkbox modes,
            // so only user toggles update this row's data.
            holder.checkState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    data.setCheckState(isChecked);
                }
            });
            // Final copy of the holder for the click listener to capture.
            final LocalHolder clickHolder = holder;
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read at tap time: 1 switches the icon to download and pauses,
                    // 2 continues and shows the paused icon, and 3 sets the open icon and then
                    // hides the icon and bar. These icon changes live only in the view; the next
                    // getView derives them again from the data's status.
                    switch(data.getVideoStatus()) {
                        case 1:
                            clickHolder.status.setImageResource(R.drawable.ic_status_download);
                            MyFileDownloader.pause(data);
                            break;
                        case 2:
                            MyFileDownloader.continueDownload(data);
                            clickHolder.status.setImageResource(R.drawable.ic_status_paused);
                            break;
                        case 3:
                            clickHolder.status.setImageResource(R.drawable.ic_status_open);
                            clickHolder.status.setVisibility(View.GONE);
                            clickHolder.progress.setVisibility(View.GONE);
                            break;
                    }
                }
            });

        } else {
            // A null entry gives no row view; null is returned for that position.
            convertView = null;
        }
        return convertView;
    }

    public boolean isShowCheckbox() {
        return isShowCheckbox;
    }

    /**
     * Switches checkbox mode and redraws every visible row.
     */
    public void setShowCheckbox(boolean showCheckbox) {
        isShowCheckbox = showCheckbox;
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new list, which may be null, and redraws.
     */
    public void setData(List<VideoData> list) {
        mDataList = list;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views; it is stored as that row's tag.
     */
    private class LocalHolder {
        CheckBox checkState;
        ImageView thumbnail;
        ImageView status;
        TextView name;
        TextView description;
        ProgressBar progress;
    }
}
