/*
 * Shows discount records, one row per map, filling date, discount, discount status and item name
 * from the keys "date", "discount", "discountState" and "tollitemname". Rows reuse a holder stored
 * in the view's tag, so each bind must overwrite all four fields.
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

public class ProDiscRecordDetailAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private List<HashMap<String, String>> data;

	public ProDiscRecordDetailAdapter(Context context,
			List<HashMap<String, String>> results) {
		inflater = LayoutInflater.from(context);
		this.data = results;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * getItem returns null and getItemId returns 0, so callers index the list they passed in by
	 * position.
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
			convertView = inflater.inflate(R.layout.list_property_discount_record_detail,
					null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.date);
			holder.tvDiscount = (TextView) convertView.findViewById(R.id.discount);
			holder.tvDiscountStatus = (TextView) convertView.findViewById(R.id.discount_status);
			holder.tvItemName = (TextView) convertView.findViewById(R.id.item_name);
	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> map = data.get(position);
		String date = map.get("date");
		String discount = map.get("discount");
		String discountState = map.get("discountState");
		String itemName = map.get("tollitemname");

		// A missing key sets an empty string instead of skipping the TextView, because a recycled
		// row would otherwise keep showing the previous record's text.
		if (date != null) {
			holder.tvDate.setText(date);
		} else {
			holder.tvDate.setText("");
		}
		if (discount != null) {
			holder.tvDiscount.setText(discount);
		} else {
			holder.tvDiscount.setText("");
		}
		if (discountState != null) {
			holder.tvDiscountStatus.setText(discountState);
		} else {
			holder.tvDiscountStatus.setText("");
		}
		if (itemName != null) {
			holder.tvItemName.setText(itemName);
		} else {
			holder.tvItemName.setText("");
		}

		return convertView;
	}

	/**
	 * Holds the four TextViews looked up once when a row is first inflated.
	 */
	public final class ViewHolder{
		TextView tvDate;
		TextView tvDiscount;
		TextView tvDiscountStatus;
		TextView tvItemName;
	}
}
