/*
 * Pager adapter backed by a caller-supplied list of already-created fragments: page i is the
 * fragment at index i, and the page count is the list size.
 */
package com.galsatix.smartpark.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages are the given fragments, in list order.
 */
public class FmtPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference and never null-checked, so a null list fails in getCount.
     */
    private final List<Fragment> mFragments;

    public FmtPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
