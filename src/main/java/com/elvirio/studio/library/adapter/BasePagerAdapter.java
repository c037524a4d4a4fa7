/*
 * Wraps a FragmentPagerAdapter around a fragment list supplied at construction, serving each page
 * from that list and using its size as the page count.
 */
package com.elvirio.studio.library.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class BasePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList;

    public BasePagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.mFragmentList =list;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list yields null here, and getCount reports 0 for the same case.
        return mFragmentList == null ? null :mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }
}
