/*
 * Supplies the pages of the account tab's ViewPager. Each position gets a new OrdersFragment,
 * which is told its position through a "type" argument, and the page count and titles come from
 * MineFragment.CONTENT. The adapter also remembers the page that the ViewPager marks as primary,
 * so MineFragment can pass sticky-layout touch decisions to it.
 */
package com.dalvelia.lemonmarket.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dalvelia.lemonmarket.fragment.mine.OrdersFragment;

class MineFragmentTabAdapter extends FragmentPagerAdapter {
    public MineFragmentTabAdapter(MineFragment mineFragment, FragmentManager fm) {
        super(fm);
        owner = mineFragment;
    }

    final MineFragment owner;
    public BaseFragment currentFragment;

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no existing fragment for the position.
        // The position becomes the type, so 0, 1 and 2 line up with the three CONTENT titles in
        // order.
        OrdersFragment instance = new OrdersFragment();
        Bundle b = new Bundle();
        b.putInt("type", position);
        instance.setArguments(b);
        return instance;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Runs whenever the pager settles on a page; the cast assumes each page is a BaseFragment.
        currentFragment = (BaseFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return MineFragment.CONTENT.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside CONTENT; positions 0 to 2 pass through unchanged.
        return MineFragment.CONTENT[position % MineFragment.CONTENT.length]
                .toUpperCase();
    }

}
