/*
 * Supplies ViewPager pages from a fixed fragment list and takes each page title from the tab list
 * at the same index. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
 * The page count follows the fragment list, so the tab list must be at least as long.
 */
package com.pelvabex.cloud.mobile.square.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.entity.TabItem;

import java.util.List;

/**
 * 页面适配器
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;
    private List<TabItem> tabItems;

    public TabFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<TabItem> tabItems) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.tabItems = tabItems;
    }

    @Override
    public String getPageTitle(int position) {
        // The title uses the same index as the fragment, so both lists must stay in the same
        // order.
        return tabItems.get(position).title;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
