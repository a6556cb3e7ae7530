/*
 * Backs the fee-payment screen's expandable bill list and lets the user pick which monthly bills
 * to pay. Group rows alternate between bills (non-null entries of `list`) and null marker rows,
 * and children are itemized charges looked up in `groupMap` by the bill's year-month. Selection
 * and the running total live in static fields of PropertyFeePayActivity: `selectedArray` holds one
 * 1/0 flag per bill, `money` the sum of the selected fees, and `profeeTotalTextView` displays that
 * sum. All three must exist before the list renders. Tapping a bill row flips its checkbox, its
 * flag and the total together.
 */
package com.lantebex.app.adapter.caldavo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.PropertyFeePayActivity;
import cn.net.renrelin.R;

import com.lantebex.app.entity.caldavo.OwnerBillEntity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	LayoutInflater inflater;
	HashMap<String, List<HashMap<String, String>>> groupMap;
	List<OwnerBillEntity> list;
	DecimalFormat df = new DecimalFormat("#0.00");
	private Context context;

	public MyExpandableListAdapter(Context context,
			List<OwnerBillEntity> list,
			HashMap<String, List<HashMap<String, String>>> child) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.groupMap = child;
		this.list = list;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public Object getChild(int groupPosition, int childPosition) {
		HashMap<String, String> map = null;
		// Null marker groups return no child; a bill's children come from groupMap under its
		// year-month.
		if (list.get(groupPosition) != null) {
			map = groupMap.get(list.get(groupPosition).getYearmonth()).get(
					childPosition);
		}
		return map;
	}

	public int getChildrenCount(int groupPosition) {
		int length = 0;
		// Marker rows never expand because they report zero children, and every bill's year-month
		// must be a key in groupMap.
		if (list.get(groupPosition) != null) {
			length = groupMap.get(list.get(groupPosition).getYearmonth())
					.size();
		}
		return length;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.propertyfee_list_children_item,
				null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_money_profee = (TextView) view
				.findViewById(R.id.tv_money_profee);
		// Child maps carry "itemname" and an "actualfee" string that must parse as a double.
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
			view = inflater.inflate(R.layout.propertyfee_list_item, null);
			TextView date = (TextView) view.findViewById(R.id.date_profee);
			TextView total = (TextView) view.findViewById(R.id.money_profee);
			final CheckBox check_payproperty = (CheckBox) view
					.findViewById(R.id.check_payproperty);
			check_payproperty.setVisibility(View.VISIBLE);
			// Bills sit at even positions, so (groupPosition + 1) / 2 maps positions 0, 2, 4 to
			// flags 0, 1, 2. The checkbox is re-synced from this flag on every bind because the
			// row view is inflated anew each time and holds no state of its own.
			final int isGroupSelected = PropertyFeePayActivity.selectedArray
					.get((groupPosition + 1) / 2);
			if (isGroupSelected == 1) {
				check_payproperty.setChecked(true);
			} else {
				check_payproperty.setChecked(false);
			}

			// 获取时间和金额并显示
			date.setText(list.get(groupPosition).getYearmonth());
			total.setText(df.format(Double.parseDouble((list.get(groupPosition)
					.getActualfee()))) + "元");

			// The whole row acts as the toggle, so each tap moves the checkbox, the flag and the
			// total in one step.
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (check_payproperty.isChecked() == false) {
						check_payproperty.setChecked(true);
						PropertyFeePayActivity.selectedArray.set(
								(groupPosition + 1) / 2, 1);
						// Selecting adds the bill's fee using plain double arithmetic.
						PropertyFeePayActivity.money = PropertyFeePayActivity.money
								+ Double.parseDouble(list.get(groupPosition)
										.getActualfee());
					} else {
						check_payproperty.setChecked(false);
						PropertyFeePayActivity.selectedArray.set(
								(groupPosition + 1) / 2, 0);
						// Deselecting subtracts through BigDecimal built from decimal strings:
						// money 150.5 minus fee "50.25" gives exactly 100.25.
						BigDecimal bigmoney = new BigDecimal(String
								.valueOf(PropertyFeePayActivity.money));
						BigDecimal actualfee = new BigDecimal(list.get(
								groupPosition).getActualfee());
						PropertyFeePayActivity.money = bigmoney.subtract(
								actualfee).doubleValue();
					}
					// The total label is refreshed after each toggle, formatted with df and
					// followed by a string resource.
					PropertyFeePayActivity.profeeTotalTextView.setText(df
							.format(PropertyFeePayActivity.money)
							+ context
									.getString(R.string.propertyfeeactivity_text_4));
				}
			});
		} else {
			view = inflater
					.inflate(R.layout.propertyfee_list_item_expand, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.date_profee);

			// An odd marker mirrors the expanded state of the bill directly above it, read from
			// the activity's static list view.
			if (groupPosition % 2 != 0) {
				if (PropertyFeePayActivity.profeeListView
						.isGroupExpanded(groupPosition - 1)) {
					imageView.setImageResource(R.drawable.expand);
				} else {
					imageView.setImageResource(R.drawable.collapse);
				}
			}
		}

		return view;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
