/*
 * Shows VideoData entries as grid cells with a thumbnail, a shortened name and a shortened detail
 * line. Tapping a cell opens that video's detail by its rid. The number of cells is capped at six
 * unless isMore is set.
 */
package vr.show.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import vr.show.R;
import vr.show.data.VideoData;
import vr.show.utils.Utils;

public class TwoFragmentAdapter extends MyBaseAdapter {
	private Context mContext;
	private List<VideoData> videoDatas;
	/**
	 * False by default, which caps the count at six. OneFragmentAdapter sets it to true before
	 * attaching this adapter.
	 */
	public boolean isMore;

	public TwoFragmentAdapter(Context mContext, List<VideoData> videoDatas) {
		super(mContext);
		this.mContext = mContext;
		this.videoDatas = videoDatas;
	}

	@Override
	public int getCount() {
		// With isMore false the count is min(size, 6): 10 videos give 6 cells and 4 give 4. With
		// isMore true all videos show.
		return isMore?videoDatas.size():(videoDatas.size()<6?videoDatas.size():6);
	}

	@Override
	public Object getItem(int position) {
		return videoDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VideoData videoData = videoDatas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.fragment_two_item, null);
			holder = new ViewHolder();
			holder.mlayout = (RelativeLayout) convertView.findViewById(R.id.grid_item_layout);
			holder.image = (ImageView) convertView.findViewById(R.id.two_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.all_video_typeName);
			holder.intro = (TextView) convertView.findViewById(R.id.two_item_intro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				videoData.getVideoThumbnailUrl(), holder.image,
				thumbnailOptions);
		// Name and detail are cut by Utils.subStringCN with limits 12 and 16.
		holder.name.setText(Utils.subStringCN(videoData.getName(), 12));
		holder.intro.setText(Utils.subStringCN(videoData.getDetail(), 16));

		// Replaced on each bind so a recycled cell opens the video now at this position.
		holder.mlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.goToVideoDetail(mContext, videoData.getRid());
			}
		});
		return convertView;
	}


	private class ViewHolder {
		RelativeLayout mlayout;
		ImageView image;
		TextView name;
		TextView intro;
	}

}
