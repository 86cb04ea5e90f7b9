package vr.show.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import vr.show.data.LayoutTabData;

/**
 * The video tab's pages, one fragment per layout tab, titled with the tab's title.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    private List<LayoutTabData> mTabs;

    public MyFragmentPagerAdapter(List<Fragment> fragments, List<LayoutTabData> tabs, FragmentManager fm) {
        super(fm);
        mFragments = fragments;
        mTabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }
}
