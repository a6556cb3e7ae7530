/*
 * Groups are read from the header list and children from the map entry under each header. Every
 * lookup tolerates positions past the end, and gives null or zero instead of throwing. Both row
 * kinds inflate item_text_row: headers are bold, and children use 14 sp text.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.net.renrelin.R;

import java.util.HashMap;
import java.util.List;

/**
 * Release notes of the update dialog. Groups are headers such as "主要功能：" and each group's
 * children are the lines stored under that header in the map. The dialog measures group rows 0
 * and 1 even when there is only one group, so a group position past the list gives an empty row.
 */
public class MyExpandableListDialogAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<String> list;
	private HashMap<String, List<String>> groupMap;

	public MyExpandableListDialogAdapter(Context context, List<String> list,
			HashMap<String, List<String>> groupMap) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.groupMap = groupMap;
	}

	/**
	 * Returns null when the position is outside the header list or when the map has no entry for
	 * that header; callers treat null as no children.
	 */
	private List<String> getChildren(int groupPosition) {
		if (groupPosition < 0 || groupPosition >= list.size()) {
			return null;
		}
		return groupMap.get(list.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<String> children = getChildren(groupPosition);
		// A header without a map entry reports zero children instead of failing.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// A position at or past the list end gives null, which getGroupView turns into empty text.
		return groupPosition < list.size() ? list.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<String> children = getChildren(groupPosition);
		// childPosition is not range-checked, so it must stay below getChildrenCount for this
		// group.
		return children == null ? null : children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions; they stay valid only while the header list and map are not
		// changed.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is ignored, so a new row is inflated for every call.
		View view = inflater.inflate(R.layout.item_text_row, null);
		TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
		tv_text.setTypeface(Typeface.DEFAULT_BOLD);
		Object group = getGroup(groupPosition);
		tv_text.setText(group == null ? "" : group.toString());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_text_row, null);
		TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
		tv_text.setTextSize(14);
		// A null child sets null text, which shows an empty row.
		tv_text.setText((String) getChild(groupPosition, childPosition));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
