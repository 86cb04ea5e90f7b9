/*
 * Pairs a fixed list of fragments with a parallel list of titles for a tabbed pager. The page
 * count comes from the fragment list, and getPageTitle reads the title at the same index, so the
 * title list must be at least as long as the fragment list.
 */
package vr.show.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MovieViewPager extends FragmentPagerAdapter {

    private List<String> mVideos;
    private List<Fragment> mFragments;

    public MovieViewPager(FragmentManager fm,List<String> videos,List<Fragment> fragments) {
        super(fm);
        mVideos = videos;
        mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A String's toString returns that same string, so the stored title is returned as it is.
        return mVideos.get(position).toString();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }
}
