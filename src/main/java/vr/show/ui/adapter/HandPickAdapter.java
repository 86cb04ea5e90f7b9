/*
 * Lays out a list of ModuleInfo entries using two row types: a topic row holding a single image,
 * and a grid row with a title, a "more" area and a nested grid of videos. getItemViewType chooses
 * the type for each entry and getView dispatches to the matching builder. getViewTypeCount returns
 * 2 so the list keeps a separate recycle pool for each layout. Topic image taps and "more" taps
 * launch CategoryActivity with the module's title, module id and catalog id; grid cell taps open
 * video detail by the video's rid.
 */
package vr.show.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import vr.show.R;
import vr.show.data.ModuleInfo;
import vr.show.data.VideoData;
import vr.show.ui.activity.CategoryActivity;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.view.MyGridView;
import vr.show.utils.Utils;

public class HandPickAdapter extends MyBaseAdapter {

    /**
     * View type ids must lie in the range 0 to getViewTypeCount() minus 1.
     */
    private static final int TYPE_TOPIC = 0;
    private static final int TYPE_GRID = 1;

    private List<ModuleInfo> moduleInfoList;

    public HandPickAdapter(Context context, List<ModuleInfo> moduleInfos) {
        super(context);
        moduleInfoList = moduleInfos;
    }

    @Override
    public Object getItem(int position) {
        return moduleInfoList == null ? null : moduleInfoList.get(position);
    }

    @Override
    public int getCount() {
        return moduleInfoList == null ? 0 : moduleInfoList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A topic row needs a non-null entry, an image URL that is not the empty string, and type
        // 1. Anything else, including a null entry, becomes a grid row. A null image URL passes
        // the empty-string test, so it can still give a topic row.
        ModuleInfo moduleInfo = moduleInfoList.get(position);
        if(moduleInfo != null &&
                !"".equals(moduleInfo.getImgUrl()) &&
                moduleInfo.getType() == 1) {
            return TYPE_TOPIC;
        }
        return TYPE_GRID;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so a recycled
        // convertView always has the layout its type needs.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        return type==TYPE_TOPIC ? getTopicView(position,convertView,parent):getGridView(position, convertView, parent);
    }

    public View getTopicView(int position, View convertView, ViewGroup parent) {
        TopicHolder holder;
        // Recycle pools are kept per type, so a non-null convertView here came from a topic row
        // and its tag is a TopicHolder.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_handpick_topic, parent,false);
            holder = new TopicHolder();
            convertView.setTag(holder);
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.top_pic);
        } else {
            holder = (TopicHolder)convertView.getTag();
        }
        final ModuleInfo moduleInfo = moduleInfoList.get(position);
        // A null entry leaves the recycled image and click listener from whichever row last used
        // this view.
        if(moduleInfo != null) {
            ImageLoader.getInstance().displayImage(moduleInfo.getImgUrl(), holder.thumbnail, thumbnailOptions);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent2VideoMoreActivity(moduleInfo);
                }
            });
        }
        return convertView;
    }

    public View getGridView(int position, View convertView, ViewGroup parent) {
        HandPickHolder holder;
        final ModuleInfo info = moduleInfoList.get(position);
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_handpick_item, parent,false);
            holder = new HandPickHolder();
            convertView.setTag(holder);
            holder.top = (ImageView)convertView.findViewById(R.id.top_pic);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.more = (LinearLayout)convertView.findViewById(R.id.more);
            holder.grid = (MyGridView)convertView.findViewById(R.id.grid);
        } else {
            holder = (HandPickHolder)convertView.getTag();
        }

        if(info != null) {
            holder.title.setText(info.getTitle());
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only runs when the context is MainActivity; topic image taps have no such
                    // check.
                    if(mContext instanceof MainActivity){
                        intent2VideoMoreActivity(info);
                    }
                }
            });

            // A new HandPickGridAdapter is built on every bind. The click listener reads from the
            // captured datas, so a nested grid position indexes into this module's own list.
            if(info.getInfos() != null && info.getInfos().size() > 0){
                final List<VideoData> datas = info.getInfos();
                HandPickGridAdapter adapter = new HandPickGridAdapter(mContext,datas);
                holder.grid.setVisibility(View.VISIBLE);
                holder.grid.setAdapter(adapter);
                holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VideoData data = datas.get(position);
                        if(data != null){
                            Utils.goToVideoDetail(mContext,data.getRid());
                        }
                    }
                });
            } else {
                holder.grid.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    private class HandPickHolder {
        ImageView top;
        TextView title;
        LinearLayout more;
        GridView grid;
    }

    private class TopicHolder {
        ImageView thumbnail;
    }

    /**
     * Extras use the keys "title", "moduleId" and "sid", which CategoryActivity must read under
     * the same names.
     */
    private void intent2VideoMoreActivity(ModuleInfo moduleInfo){
        Intent intent = new Intent(mContext,CategoryActivity.class);
        intent.putExtra("title",moduleInfo.getTitle());
        intent.putExtra("moduleId",moduleInfo.getModuleId());
        intent.putExtra("sid",moduleInfo.getCatalogId());
        mContext.startActivity(intent);
    }
}
