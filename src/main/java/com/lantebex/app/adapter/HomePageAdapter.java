/*
 * Serves a fixed list of prebuilt page views to a ViewPager, taking each position modulo the list
 * size so positions beyond it wrap around. Each page object is the view itself, which
 * isViewFromObject matches by identity. An empty list makes the modulo throw ArithmeticException.
 */
package com.lantebex.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HomePageAdapter extends PagerAdapter{
	private List<View> pageList;

	public HomePageAdapter(List<View> pageList) {
		super();
		this.pageList = pageList;
	}
	
	@Override
	public int getCount() {
		return pageList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageList.get(position%pageList.size()));
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page whenever notifyDataSetChanged
		// is called.
		return PagerAdapter.POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			// A view can have only one parent, so one still attached elsewhere is detached before
			// being added. Any exception here is swallowed, and the view is returned regardless.
			if (pageList.get(position%pageList.size()).getParent() == null) {
				container.addView(pageList.get(position%pageList.size()));
			}else {
				((ViewGroup) pageList.get(position%pageList.size()).getParent()).removeView(pageList.get(position%pageList.size()));
				container.addView(pageList.get(position%pageList.size()));
			}
		} catch (Exception e) {
		}
		return pageList.get(position%pageList.size());
	}

}
