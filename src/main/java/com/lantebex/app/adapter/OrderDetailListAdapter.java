/*
 * Fills an order detail list from OrderDetailListResp items, one row per item showing its title
 * and a price-and-amount line. Row views are reused through a HolderViewStatic stored as the
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.OrderDetailListResp;

import java.util.List;

public class OrderDetailListAdapter extends CTHAdapter<OrderDetailListResp> {

	public OrderDetailListAdapter(Context context, List<OrderDetailListResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	static class HolderViewStatic {
		TextView tv_title;
		TextView tv_price;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderViewStatic viewContent = null;
		OrderDetailListResp orderDetailListResp = data.get(position);

		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.order_detail_list_item, null);
			viewContent.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewContent.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		if (orderDetailListResp != null) {
			viewContent.tv_title.setText(orderDetailListResp.getTitle());
			// Joins price and amount with "*" as plain text and does no multiplication, e.g. price
			// 9.9 and amount 2 show "9.9*2".
			viewContent.tv_price.setText(orderDetailListResp.getPrice() + "*" + orderDetailListResp.getAmount());

		}

		return convertView;
	}

}
