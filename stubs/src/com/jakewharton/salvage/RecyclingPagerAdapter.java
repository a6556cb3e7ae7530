// Replacement for salvage's RecyclingPagerAdapter (no registry serves it): a PagerAdapter that
// hands pages removed from the pager back to getView as convertView, per view type.
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/** Views taken out of the pager, by view type. */
	private final SparseArray<ArrayList<View>> scrap = new SparseArray<ArrayList<View>>();
	/** The view type each page in the pager was made for. */
	private final IdentityHashMap<View, Integer> types = new IdentityHashMap<View, Integer>();

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		int type = getItemViewType(position);
		ArrayList<View> views = scrap.get(type);
		View convertView = views != null && !views.isEmpty() ? views.remove(views.size() - 1) : null;
		View view = getView(position, convertView, container);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		types.put(view, type);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		Integer type = types.remove(view);
		int t = type != null ? type : getItemViewType(position);
		ArrayList<View> views = scrap.get(t);
		if (views == null) {
			views = new ArrayList<View>();
			scrap.put(t, views);
		}
		views.add(view);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void notifyDataSetChanged() {
		scrap.clear();
		super.notifyDataSetChanged();
	}

	/** Pages of one type share recycled views; one type unless overridden. */
	public int getItemViewType(int position) {
		return 0;
	}

	/** The page's view; convertView is an earlier page of the same view type, or null. */
	public abstract View getView(int position, View convertView, ViewGroup container);
}
