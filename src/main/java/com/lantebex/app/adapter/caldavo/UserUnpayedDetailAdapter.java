/*
 * Lists unpaid charges, one row per map, filling month, item, state and amount. Rows reuse a
 * holder kept in the view's tag, so every field is rewritten on each bind.
 */
package com.lantebex.app.adapter.caldavo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.net.renrelin.R;

import java.util.HashMap;
import java.util.List;

public class UserUnpayedDetailAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private List<HashMap<String, String>> data;

	public UserUnpayedDetailAdapter(Context context,
			List<HashMap<String, String>> results) {
		inflater = LayoutInflater.from(context);
		this.data = results;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * getItem returns null and getItemId returns 0; callers index data by position instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_unpayed_detail, null);
			holder.tvYearMonth = (TextView) convertView
					.findViewById(R.id.unpayed_month);
			holder.tvItemName = (TextView) convertView
					.findViewById(R.id.unpayed_item);
			holder.tvState = (TextView) convertView
					.findViewById(R.id.unpayed_state);
			holder.tvFee = (TextView) convertView
					.findViewById(R.id.unpayed_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> map = data.get(position);
		// The month comes from "date", the item from "tollitemname", the state from
		// "discountState" and the amount from "discount". These are the same keys
		// ProDiscRecordDetailAdapter reads.
		String yearmonth = map.get("date");
		String itemname = map.get("tollitemname");
		String state = map.get("discountState");
		String fee = map.get("discount");

		// Null values become empty strings so a recycled row does not keep the previous charge's
		// text.
		if (yearmonth != null) {
			holder.tvYearMonth.setText(yearmonth);
		} else {
			holder.tvYearMonth.setText("");
		}
		if (itemname != null) {
			holder.tvItemName.setText(itemname);
		} else {
			holder.tvItemName.setText("");
		}
		if (state != null) {
			holder.tvState.setText(state);
		} else {
			holder.tvState.setText("");
		}
		if (fee != null) {
			holder.tvFee.setText(fee);
		} else {
			holder.tvFee.setText("");
		}

		return convertView;
	}

	/**
	 * Caches the four TextViews found when a row is first inflated.
	 */
	public final class ViewHolder {
		TextView tvYearMonth;
		TextView tvItemName;
		TextView tvState;
		TextView tvFee;
	}
}
