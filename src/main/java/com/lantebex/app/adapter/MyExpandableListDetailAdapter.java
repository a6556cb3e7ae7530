/*
 * Shows billing records as an expandable list. Each group row is one OwnerBillEntity from list,
 * showing its yearmonth and actualfee. That group's children are the maps stored in groupMap under
 * the same yearmonth string. Group and child lookups both go through
 * list.get(groupPosition).getYearmonth(), so list and groupMap must stay in step, and every
 * group's yearmonth has to be a key in groupMap. Every row is inflated fresh and convertView is
 * never reused.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.caldavo.OwnerBillEntity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class MyExpandableListDetailAdapter extends BaseExpandableListAdapter {
	private Context context;
	LayoutInflater inflater;
	/**
	 * Child rows keyed by a group's yearmonth string. Each child map is read only for its
	 * "itemname" and "actualfee" entries, and "actualfee" must parse as a double.
	 */
	HashMap<String, List<HashMap<String, String>>> groupMap;
	List<OwnerBillEntity> list;
	/**
	 * Formats amounts to two decimals with at least one integer digit, so "12.5" becomes "12.50"
	 * and ".5" becomes "0.50".
	 */
	DecimalFormat df = new DecimalFormat("#0.00");

	public MyExpandableListDetailAdapter(Context context, List<OwnerBillEntity> list,
										 HashMap<String, List<HashMap<String, String>>> groupMap) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.groupMap=groupMap;
		this.list = list;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup arg3) {
		View view = inflater.inflate(R.layout.propertyfee_list_detail_item,
				null);
		TextView tv_date_profile = (TextView) view.findViewById(R.id.date_detail_profee);
		TextView tv_profile = (TextView) view
				.findViewById(R.id.money_detail_profee);
		tv_date_profile.setText(list.get(groupPosition).getYearmonth());
		// actualfee is held as a string, so it is parsed to a double before the two-decimal
		// formatting.
		tv_profile.setText(df.format(Double.parseDouble(list.get(groupPosition).getActualfee())));
		return view;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	public int getGroupCount() {
		return list.size();
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		// The last child of a group takes the children_item1 layout and all other children take
		// children_item. With three children, only childPosition 2 gets item1.
		if(childPosition==groupMap.get(list.get(groupPosition).getYearmonth()).size()-1){
			view = inflater.inflate(R.layout.propertyfee_list_detail_children_item1,
					null);
		}else{
		view = inflater.inflate(R.layout.propertyfee_list_detail_children_item,
				null);
		}
		TextView tv_name_profee = (TextView) view.findViewById(R.id.tv_detail_name);
		TextView tv_money_profee = (TextView) view
				.findViewById(R.id.tv_detail_money_profee);
		HashMap<String, String> data=groupMap.get(list.get(groupPosition).getYearmonth()).get(childPosition);
		tv_name_profee.setText(data.get("itemname"));
		// Child amounts get the 元 suffix; the group total in getGroupView does not.
		tv_money_profee.setText(df.format(Double.parseDouble(data.get("actualfee"))) + "元");
		return view;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		HashMap<String, String> data=null;
		if(list.get(groupPosition)!=null){
			data=groupMap.get(list.get(groupPosition).getYearmonth()).get(childPosition);
		}
		return data;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupMap.get(list.get(groupPosition).getYearmonth()).size();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}



}
