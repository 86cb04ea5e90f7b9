package vr.show.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import vr.show.R;
import vr.show.data.SubItemData;
import vr.show.utils.Utils;

/**
 * The grid of search results (cells as the album's).
 */
public class SearchVideoAdapter extends MyBaseAdapter {

    private ArrayList<SubItemData> mList;

    public SearchVideoAdapter(Context context, ArrayList<SubItemData> list) {
        super(context);
        mList = list;
    }

    public void setData(ArrayList<SubItemData> list) {
        mList = list;
    }

    public void clear() {
        mList = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_two_item, parent, false);
            holder = new Holder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.two_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.all_video_typeName);
            holder.intro = (TextView) convertView.findViewById(R.id.two_item_intro);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SubItemData item = mList.get(position);
        holder.name.setText(Utils.subStringCN(item.getTitle(), 12));
        holder.intro.setText(Utils.subStringCN(item.getIntro(), 16));
        ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), holder.thumbnail, thumbnailOptions);
        return convertView;
    }

    private static class Holder {
        ImageView thumbnail;
        TextView name;
        TextView intro;
    }
}
