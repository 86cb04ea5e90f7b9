/*
 * Supplies full-width banner image views to a recycling pager from a list of RecommendAdData. Each
 * banner loads its image through ImageLoader with disk-cached options, or shows a bundled drawable
 * when there is no image name. In the optional infinite-loop mode the pager reports
 * Integer.MAX_VALUE pages, and getPosition wraps each page index back into the list. Tapping a
 * banner of type 3 parses its content as a video id and opens the video detail screen through
 * Utils.
 */
package vr.show.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import vr.show.R;
import vr.show.data.RecommendAdData;
import vr.show.ui.view.pager.RecyclingPagerAdapter;
import vr.show.utils.DensityUtil;
import vr.show.utils.Utils;

public class GuideViewPagerAdapter extends RecyclingPagerAdapter {

    public static final int PAGE_NUM = 3*1000 * 10;
    private Context context;
    private boolean isInfiniteLoop;
    private List<RecommendAdData> recommendList;
    /**
     * Taken once in the constructor and used as the modulo divisor in loop mode.
     */
    private int size;
    protected DisplayImageOptions thumbnailOptions;
    public GuideViewPagerAdapter(Context context,List<RecommendAdData> recommendList){
        this.context = context;
        this.recommendList = recommendList;
        this.size = recommendList == null ? 0 : recommendList.size();
        isInfiniteLoop = false;

        // Images are cached on disk but not in memory and decoded as ARGB_4444 with Utils'
        // decoding options. The same placeholder is shown while loading, for an empty URI and on
        // failure.
        thumbnailOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_movie_thumbnail)
                .showImageForEmptyUri(R.drawable.ic_movie_thumbnail)
                .showImageOnFail(R.drawable.ic_movie_thumbnail)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .decodingOptions(Utils.getBmpOptions())
                .build();
    }
    /**
     * Maps an adapter position to an index in the list.
     */
    private int getPosition(int position){
        // In loop mode, page 7 with a list of 3 maps to index 1. Outside loop mode the index
        // passes through unchanged.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public int getCount() {
        // Loop mode reports Integer.MAX_VALUE so the pager can keep swiping. Otherwise it reports
        // the list size, or 0 for a null list.
        return isInfiniteLoop ? Integer.MAX_VALUE : (recommendList == null ? 0 :recommendList.size());
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        // The entry is fetched before any view is made; a null entry leaves view null, so null is
        // returned.
        final RecommendAdData data = recommendList.get(getPosition(position));
        if(data != null) {
            if (convertView == null) {
                holder = new ViewHolder();
                // The banner is built in code rather than inflated: 160dp converted to pixels for
                // its height, stretched with FIT_XY to fill it.
                view = holder.imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(context,160.0F));
                holder.imageView.setLayoutParams(layoutParams);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }

            // A null image name uses the bundled R.drawable.ad; any other name is passed to
            // ImageLoader.
            if (data.getImgName() == null) {
                holder.imageView.setImageResource(R.drawable.ad);
            } else {
                ImageLoader.getInstance().displayImage(data.getImgName(), holder.imageView, thumbnailOptions);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Type 0 does nothing, type 3 opens the video detail, and other types are
                    // ignored. Null or empty content is skipped; non-numeric content makes
                    // Integer.parseInt throw NumberFormatException.
                    switch (data.getType()) {
                        case 0:
                            break;
                        case 3: {
                            String content = data.getContent();
                            if (content != null && !"".equals(content)) {
                                int id = Integer.parseInt(content);
                                Utils.goToVideoDetail(context, id);
                            }
                        }
                        break;
                    }
                }
            });
        }
        return view;
    }

    private static class ViewHolder{
        ImageView imageView;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained after the constructor, before the pager first reads
     * getCount.
     */
    public GuideViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
