package vr.show.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import vr.show.R;
import vr.show.utils.Utils;

/**
 * Base of the app's list adapters: the context, its inflater and the thumbnails' image options.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected DisplayImageOptions thumbnailOptions;

    public MyBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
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
}
