package vr.show.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import vr.show.R;
import vr.show.utils.ToastUtil;
import vr.show.utils.Utils;

/**
 * Base of the app's screens: mContext is the activity itself, thumbnailOptions the video
 * thumbnails' image options, and the toolbar menu holds the search action.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected DisplayImageOptions thumbnailOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public void showToast(String text) {
        ToastUtil.showToast(this, text);
    }

    public void intent2Activity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
