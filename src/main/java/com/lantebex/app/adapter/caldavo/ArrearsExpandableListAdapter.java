/*
 * Adapts a list of monthly bills to an expandable list for read-only display, pairing each bill
 * with its itemized charges. Group rows come from `list`: a non-null entry shows a month and its
 * total, while a null entry shows an expand/collapse marker. Children come from `groupMap`, keyed
 * by the bill's year-month string. A marker row asks the ExpandableListView passed to the
 * constructor whether the group just above it is expanded, so that view must be the one this
 * adapter is attached to.
 */
package com.lantebex.app.adapter.caldavo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.caldavo.OwnerBillEntity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class ArrearsExpandableListAdapter extends BaseExpandableListAdapter {
	LayoutInflater inflater;
	HashMap<String, List<HashMap<String, String>>> groupMap;
	List<OwnerBillEntity> list;
	/**
	 * Two fixed decimals with at least one integer digit, so 3.5 shows as "3.50" and 0.456 as
	 * "0.46".
	 */
	DecimalFormat df = new DecimalFormat("#0.00");
	private Context context;
	private ExpandableListView profeeListView;

	public ArrearsExpandableListAdapter(Context context,
			List<OwnerBillEntity> list,
			HashMap<String, List<HashMap<String, String>>> child,
			ExpandableListView profeeListView) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.groupMap = child;
		this.list = list;
		this.profeeListView = profeeListView;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Marker rows (null entries) have no children and yield null; for a bill, the child map is
	 * found through its year-month key.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		HashMap<String, String> map = null;
		if (list.get(groupPosition) != null) {
			map = groupMap.get(list.get(groupPosition).getYearmonth()).get(
					childPosition);
		}
		return map;
	}

	/**
	 * Null marker groups report zero children, so they never open. For a bill, groupMap must hold
	 * a list under that bill's year-month.
	 */
	public int getChildrenCount(int groupPosition) {
		int length = 0;
		if (list.get(groupPosition) != null) {
			length = groupMap.get(list.get(groupPosition).getYearmonth())
					.size();
		}
		return length;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh child view is inflated on every call, so nothing from a previous row carries
		// over.
		View view = inflater.inflate(R.layout.propertyfee_list_children_item,
				null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_money_profee = (TextView) view
				.findViewById(R.id.tv_money_profee);
		// Each child map supplies "itemname" and an "actualfee" string that Double.parseDouble
		// must accept.
		HashMap<String, String> map = groupMap.get(
				list.get(groupPosition).getYearmonth()).get(childPosition);
		tv_name.setText(map.get("itemname"));
		tv_money_profee
				.setText(df.format((Double.parseDouble(map.get("actualfee")))));

		return view;
	}

	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	public int getGroupCount() {
		return list.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;

		if (list.get(groupPosition) != null) {
			view = inflater.inflate(R.layout.property_arrears_list_item, null);
			TextView date = (TextView) view.findViewById(R.id.date_profee);
			TextView total = (TextView) view.findViewById(R.id.money_profee);

			// 获取时间和金额并显示
			date.setText(list.get(groupPosition).getYearmonth());
			// The bill's total arrives as a string, is parsed, formatted with df and followed by a
			// fixed currency suffix.
			total.setText(df.format(Double.parseDouble((list.get(groupPosition)
					.getActualfee()))) + "元");

		} else {
			view = inflater
					.inflate(R.layout.propertyfee_list_item_expand, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.date_profee);

			// Only odd positions read an expanded state, checking the group one above. With bills
			// at 0, 2, 4 and markers at 1, 3, 5, marker 3 reflects bill 2. Markers at even
			// positions keep the layout's default image.
			if (groupPosition % 2 != 0) {
				if (profeeListView.isGroupExpanded(groupPosition - 1)) {
					imageView.setImageResource(R.drawable.expand);
				} else {
					imageView.setImageResource(R.drawable.collapse);
				}
			}
		}
		return view;
	}

	/**
	 * IDs are plain positions from getGroupId and getChildId, so they identify the same row only
	 * while list and groupMap stay unchanged.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
