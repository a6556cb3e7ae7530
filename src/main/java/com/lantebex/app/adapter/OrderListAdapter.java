/*
 * Renders the order list, where each OrderListResp row shows the order number, creation time,
 * total price and a status label. The view holder kept in the row's tag lets recycled rows skip
 * findViewById. For a non-null item all four fields are set again on each call, so a reused row
 * shows only the current order.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.OrderListResp;
import com.lantebex.app.helper.DateUtils;

import java.util.List;

public class OrderListAdapter extends CTHAdapter<OrderListResp> {
	
	public OrderListAdapter(Context context, List<OrderListResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	static class HolderViewStatic {
		TextView tv_orderno;
		TextView tv_creationtime;
		TextView tv_totalprice;
		TextView tv_status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderViewStatic viewContent = null;
		OrderListResp orderListResp = data.get(position);

		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.order_list_item, null);
			viewContent.tv_orderno = (TextView) convertView.findViewById(R.id.tv_orderno);
			viewContent.tv_creationtime = (TextView) convertView.findViewById(R.id.tv_creationtime);
			viewContent.tv_totalprice = (TextView) convertView.findViewById(R.id.tv_totalprice);
			viewContent.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		if (orderListResp != null) {
			viewContent.tv_orderno.setText("NO." + orderListResp.getOrderno());
			// The raw creationtime is converted by DateUtils.phpToString using
			// DATE_FORMAT_MONTH_DAY_TIME rather than shown as stored.
			viewContent.tv_creationtime.setText(DateUtils.phpToString(orderListResp.getCreationtime(), DateUtils.DATE_FORMAT_MONTH_DAY_TIME));
			viewContent.tv_totalprice.setText("￥" + orderListResp.getTotalprice());

			// Starts empty, so a status outside -3..2 sets a blank label instead of leaving a
			// recycled row's earlier status text in place.
			String statusString = "";
			int status = orderListResp.getStatus();
			// Each code from -3 to 2 selects its own string resource. For example, 0 selects
			// order_detail_status_unprocessed_status and 2 selects
			// order_detail_status_complete_status.
			switch (status) {
			case -3:
				statusString = context.getResources().getString(R.string.order_detail_status_out_date_status);
				break;
			case -2:
				statusString = context.getResources().getString(R.string.order_detail_status_cancel_status);
				break;
			case -1:
				statusString = context.getResources().getString(R.string.order_detail_status_reject_status);
				break;
			case 0:
				statusString = context.getResources().getString(R.string.order_detail_status_unprocessed_status);
				break;
			case 1:
				statusString = context.getResources().getString(R.string.order_detail_status_confirm_status);
				break;
			case 2:
				statusString = context.getResources().getString(R.string.order_detail_status_complete_status);
				break;
			default:
				break;
			}
			viewContent.tv_status.setText(statusString);

		}

		return convertView;
	}

}
