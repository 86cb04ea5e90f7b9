/*
 * Binds CataLogData rows, each with a cover image, the title, the subtitle and a nested grid of
 * videos. getView converts the row's SubData items to VideoData through Utils and hands them to
 * updateView, which puts a new TwoFragmentAdapter with its six-item cap lifted on the row's grid.
 * Tapping a grid cell opens that video's detail. The row's more button opens its category with the
 * row's title and sid plus the moduleId given to the constructor.
 */
package vr.show.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import vr.show.R;
import vr.show.data.CataLogData;
import vr.show.data.SubData;
import vr.show.data.SubItemData;
import vr.show.data.VideoData;
import vr.show.ui.view.MyGridView;
import vr.show.utils.Utils;

public class OneFragmentAdapter extends MyBaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference, so setData also grows the caller's list.
	 */
	private List<CataLogData> cataLogDatas;
	private int page = 1;
	private int pagesize = 15;
	private int sid;
	/**
	 * Only passed on through the more-button bundle.
	 */
	private int moduleId;// 当行为更多时用到

	public OneFragmentAdapter(Context mContext,
			List<CataLogData> cataLogDatas, int moduleId) {
		super(mContext);
		this.mContext = mContext;
		this.cataLogDatas = cataLogDatas;
		this.moduleId = moduleId;
	}

	@Override
	public int getCount() {
		return cataLogDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return cataLogDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends one row at the end without notifying the adapter, so the new row shows only after a
	 * data-set change is signalled.
	 */
	public void setData(CataLogData catalogData) {
		this.cataLogDatas.add(catalogData);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CataLogData cataLogData = cataLogDatas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.fragment_one_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.image = (ImageView) convertView.findViewById(R.id.all_video_cover);
			holder.typeName = (TextView) convertView
					.findViewById(R.id.all_video_typeName);
			holder.title = (TextView) convertView.findViewById(R.id.all_video_title);
			holder.intro = (TextView) convertView.findViewById(R.id.all_video_intro);
			holder.mView = (MyGridView) convertView.findViewById(R.id.mList);
			holder.more = (LinearLayout) convertView.findViewById(R.id.all_video_more);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(cataLogData.getImgUrl(),
				holder.image, thumbnailOptions);

		holder.typeName.setText(cataLogData.getTitle());
		holder.title.setText(cataLogData.getTitle());
		holder.intro.setText(cataLogData.getSubTitle());

		SubData subData = cataLogData.getSubData();
		if (subData != null) {
			// 视频显示数据 (each row its own list)
			List<VideoData> videoDatas = new ArrayList<VideoData>();
			List<SubItemData> itemDatas = subData.getList();
			// Nulls from Utils.fromSubListItemToVideo are dropped, so grid positions index
			// straight into videoDatas in updateView's click handler.
			for (SubItemData itemData : itemDatas) {
				VideoData videoData = Utils.fromSubListItemToVideo(itemData);
				if (videoData != null) {
					videoDatas.add(videoData);
				}
			}
			updateView(holder, videoDatas);
		} else {
			// A row without SubData gets an empty grid rather than keeping the videos of the row
			// this recycled view showed before.
			updateView(holder, new ArrayList<VideoData>());
		}
		// Set again on each bind so a recycled view opens the category of its current row.
		holder.more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 查看更多
				Bundle bundle = new Bundle();
				bundle.putString("title", cataLogData.getTitle());
				bundle.putInt("sid", cataLogData.getSid());
				bundle.putInt("moduleId", moduleId);
				Utils.intent2Category(mContext, bundle);
			}
		});
		return convertView;
	}

	public void updateView(ViewHolder holder, final List<VideoData> videoDatas) {
		TwoFragmentAdapter mAdapter = new TwoFragmentAdapter(mContext,
				videoDatas);
		// isMore = true makes getCount return every video instead of at most six.
		mAdapter.isMore = true;
		holder.mView.setAdapter(mAdapter);
		holder.mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Utils.goToVideoDetail(mContext,
						videoDatas.get(position).getRid());
			}
		});
	}

	private class ViewHolder {
		ImageView image;
		TextView typeName;
		TextView title;
		TextView intro;
		GridView mView;
		LinearLayout more;
	}
}
