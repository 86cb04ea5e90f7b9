package vr.show.ui.view.pager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that hands the views of pages that left the pager back to getView, one pool per
 * view type, as a list adapter does.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private static final int TAG_TYPE = 0x7f0f_ffff;
    private final SparseArray<List<View>> scrap = new SparseArray<List<View>>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = getItemViewType(position);
        List<View> pool = scrap.get(type);
        View convertView = pool == null || pool.isEmpty() ? null : pool.remove(pool.size() - 1);
        View view = getView(position, convertView, container);
        view.setTag(TAG_TYPE, type);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        int type = (Integer) view.getTag(TAG_TYPE);
        List<View> pool = scrap.get(type);
        if (pool == null) {
            pool = new ArrayList<View>();
            scrap.put(type, pool);
        }
        pool.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
