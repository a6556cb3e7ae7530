/*
 * Binds coupon serial entries to rows that show a serial, a start–end validity range and a
 * checkbox. The checkbox depends only on the caller's selectedMap, which is keyed by row position:
 * a non-null value means checked. The adapter keeps the caller's map object, so the caller changes
 * the selection there and then redraws the list.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;

import java.util.HashMap;
import java.util.List;

public class DiscountCouponNewGiveToSNListAdapter extends CTHAdapter<DiscountCouponNewSnInfoResp> {
	private LayoutInflater mInflater;
	/**
	 * Keys are row indexes, not items, so an entry refers to whatever item currently sits at that
	 * position.
	 */
	private HashMap<Integer, String> selectedMap;

	public DiscountCouponNewGiveToSNListAdapter(Context context, List<DiscountCouponNewSnInfoResp> data, HashMap<Integer, String> selectedMap) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
		this.selectedMap = selectedMap;
	}

	public int getCount() {
		return data.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp = data.get(position);
		HolderViewStatic viewContent;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.discount_coupon_new_giveto_item_list, null);
			viewContent.tv_coupon_sn = (TextView) convertView.findViewById(R.id.tv_coupon_sn);
			viewContent.tv_effective = (TextView) convertView.findViewById(R.id.tv_effective);
			viewContent.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		if (discountCouponNewSnInfoResp != null) {
			viewContent.tv_coupon_sn.setText(discountCouponNewSnInfoResp.getSn());
			// The start and end dates are joined by a dash into a single range string.
			viewContent.tv_effective.setText(discountCouponNewSnInfoResp.getStart_date() + "—" + discountCouponNewSnInfoResp.getEnd_date());
			
		}
		// The checked state is set in both directions on every bind, so a recycled row never keeps
		// another row's check. A null map shows every row unchecked.
		if (selectedMap != null && selectedMap.get(position) != null) {
			viewContent.cb_select.setChecked(true);
		} else {
			viewContent.cb_select.setChecked(false);
		}

		return convertView;
	}

	static class HolderViewStatic {
		TextView tv_coupon_sn;
		TextView tv_effective;
		CheckBox cb_select;
	}
}
