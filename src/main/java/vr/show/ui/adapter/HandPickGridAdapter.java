/*
 * Fills the cells of a nested grid with one module's video list. Each cell shows a thumbnail, a
 * name shortened by Utils.subStringCN to 12 and a detail shortened to 16, and cells are reused
 * through a GridHolder tag. HandPickAdapter creates a new instance on each bind and handles cell
 * clicks through the grid's own listener.
 */
package vr.show.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import vr.show.R;
import vr.show.data.VideoData;
import vr.show.utils.Utils;

public class HandPickGridAdapter extends MyBaseAdapter {

    private List<VideoData> mVideoList;

    public HandPickGridAdapter(Context context, List<VideoData> list) {
        super(context);
        mVideoList = list;
    }
    @Override
    public int getCount() {
        return mVideoList == null ? 0 : mVideoList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mVideoList == null ? null : mVideoList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The entry is read before inflation; a null entry still returns a cell, but a recycled
        // one keeps its previous contents.
        final VideoData data = mVideoList.get(position);
        GridHolder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_handpick_module_item, parent, false);
            holder = new GridHolder();
            convertView.setTag(holder);
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.video_thumbnail);
            holder.name = (TextView)convertView.findViewById(R.id.video_name);
            holder.description = (TextView)convertView.findViewById(R.id.video_description);
        } else {
            holder = (GridHolder)convertView.getTag();
        }
        if(data != null) {
            // 12 and 16 are the length limits passed to Utils.subStringCN for name and detail.
            holder.name.setText(Utils.subStringCN(data.getName(),12));
            holder.description.setText(Utils.subStringCN(data.getDetail(),16));
            ImageLoader.getInstance().displayImage(data.getVideoThumbnailUrl(),holder.thumbnail,thumbnailOptions);
        }
        return convertView;
    }

    /**
     * Holds a cell's child views and is stored as that cell's tag.
     */
    class GridHolder {
        ImageView thumbnail;
        TextView description;
        TextView name;
    }
}
