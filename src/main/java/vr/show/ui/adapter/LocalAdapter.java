/*
 * Lists local video files, showing each file's name, a size text and a thumbnail that
 * MyVideoThumbLoader produces from the file URL. An optional checkbox writes each item's check
 * state, and setShowCheckbox redraws the rows. A null entry produces a blank View with no tag,
 * which is why reuse checks for a missing tag before casting.
 */
package vr.show.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vr.show.R;
import vr.show.data.VideoData;
import vr.show.utils.MyVideoThumbLoader;
import vr.show.utils.Utils;

public class LocalAdapter extends MyBaseAdapter {

    private boolean isShowCheckbox;

    private List<VideoData> mDataList;

    /**
     * One loader per adapter, shared by every row.
     */
    private MyVideoThumbLoader thumbLoader;


    public LocalAdapter(Context context, List<VideoData> dataList) {
        super(context);
        mDataList = dataList;
        thumbLoader = new MyVideoThumbLoader();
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
        final VideoData data = mDataList.get(position);
        if(data != null) {
            LocalHolder holder;
            // A recycled view with no tag is the blank placeholder made for a null entry; it has
            // no row children, so a fresh row is inflated instead.
            if(convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.layout_video_list_item, parent, false);
                holder = new LocalHolder();
                convertView.setTag(holder);
                holder.checkState = (CheckBox)convertView.findViewById(R.id.check_state);
                holder.name = (TextView)convertView.findViewById(R.id.video_name);
                holder.thumbnail = (ImageView)convertView.findViewById(R.id.video_thumbnail);
                holder.description = (TextView)convertView.findViewById(R.id.video_description);
            } else {
                holder = (LocalHolder)convertView.getTag();
            }
            if(isShowCheckbox()) {
                holder.checkState.setVisibility(View.VISIBLE);
                // Cleared before setChecked so restoring a recycled row's box does not fire the
                // previous item's listener and change its check state.
                holder.checkState.setOnCheckedChangeListener(null);
                if (data.isCheckState()) {
                    holder.checkState.setChecked(true);
                } else {
                    holder.checkState.setChecked(false);
                }
                holder.checkState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        data.setCheckState(isChecked);
                    }
                });
            } else {
                holder.checkState.setVisibility(View.GONE);
            }
            // The thumbnail view is tagged with the file URL it is now bound to before
            // showThumbByAsyncTask is started for that same URL.
            holder.thumbnail.setTag(data.getUrl());
            holder.name.setText(data.getName());
            holder.description.setText(Utils.getGeneralSizeString(data.getSize()));
            thumbLoader.showThumbByAsyncTask(data.getUrl(),holder.thumbnail);
        } else {
            // Plain empty View with no tag, shown for a null entry.
            convertView = new View(parent.getContext());
        }
        return convertView;
    }

    public boolean isShowCheckbox() {
        return isShowCheckbox;
    }

    /**
     * Toggles checkbox visibility and redraws the visible rows.
     */
    public void setShowCheckbox(boolean showCheckbox) {
        isShowCheckbox = showCheckbox;
        notifyDataSetChanged();
    }

    private class LocalHolder {
        CheckBox checkState;
        ImageView thumbnail;
        TextView name;
        TextView description;
    }
}
