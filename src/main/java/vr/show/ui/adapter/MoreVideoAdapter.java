/*
 * Binds a list of VideoData into rows of the fragment_two_item layout. Each row shows a thumbnail
 * loaded by ImageLoader with the inherited thumbnailOptions, the name shortened to 12 and the
 * detail shortened to 16 by Utils.subStringCN. Row views are reused through a MoreVideoHolder tag.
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

public class MoreVideoAdapter extends MyBaseAdapter {

    /**
     * May be null, in which case getCount reports 0 and getItem returns null.
     */
    private List<VideoData> videos;

    public MoreVideoAdapter(Context context, List<VideoData> videos) {
        super(context);
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return videos == null ? null : videos.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoreVideoHolder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_two_item,parent,false);
            holder = new MoreVideoHolder();
            convertView.setTag(holder);
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.two_item_icon);
            holder.name = (TextView)convertView.findViewById(R.id.all_video_typeName);
            holder.intro = (TextView)convertView.findViewById(R.id.two_item_intro);
        }else{
            holder =(MoreVideoHolder)convertView.getTag();
        }
        VideoData data = videos.get(position);
        // A null entry leaves a recycled row showing its previous video.
        if(data != null) {
            holder.name.setText(Utils.subStringCN(data.getName(),12));
            holder.intro.setText(Utils.subStringCN(data.getDetail(),16));
            ImageLoader.getInstance().displayImage(data.getVideoThumbnailUrl(), holder.thumbnail,thumbnailOptions);
        }
        return convertView;
    }

    private class MoreVideoHolder {
        ImageView thumbnail;
        TextView name;
        TextView intro;
    }
}
