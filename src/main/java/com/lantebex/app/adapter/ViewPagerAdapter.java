/*
 * Gives a ViewPager the fragments from the list, one page per fragment in list order. The list
 * must not be null.
 */
package com.lantebex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the card detail screens: the fragments in list order.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the fragment stored at that position; FragmentPagerAdapter calls this only when
		// that page has no existing fragment.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

}
