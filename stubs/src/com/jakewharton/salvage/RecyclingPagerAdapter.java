// Replacement for salvage's RecyclingPagerAdapter (no registry serves it): a PagerAdapter that
// hands pages removed from the pager back to getView as convertView (the app's pages are all of
// one view type).
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/** Views taken out of the pager. */
	private final ArrayList<View> scrap = new ArrayList<View>();

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View convertView = scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
		View view = getView(position, convertView, container);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrap.add(view);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** The page's view; convertView is an earlier page taken out of the pager, or null. */
	public abstract View getView(int position, View convertView, ViewGroup container);
}
