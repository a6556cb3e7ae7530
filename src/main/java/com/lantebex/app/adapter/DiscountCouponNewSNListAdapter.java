/*
 * Binds individual coupon serials to rows with the serial, a validity range, a use button and a
 * status image. An unused coupon whose end date has not passed shows the button. An unused coupon
 * past its end shows the out-of-date image, and a used one shows the used tag. A button tap
 * reports the row position to the listener set through setItemBtnOnClickListener; with no listener
 * set, nothing happens.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.wcf.listener.ItemBtnOnClickListener;

import java.util.List;

public class DiscountCouponNewSNListAdapter extends CTHAdapter<DiscountCouponNewSnInfoResp> {
	private LayoutInflater mInflater;
	private ItemBtnOnClickListener itemBtnOnClickListener;

	public DiscountCouponNewSNListAdapter(Context context, List<DiscountCouponNewSnInfoResp> data) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp = data.get(position);
		HolderViewStatic viewContent;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.discount_coupon_new_sn_item_list, null);
			viewContent.tv_coupon_sn = (TextView) convertView.findViewById(R.id.tv_coupon_sn);
			viewContent.tv_effective = (TextView) convertView.findViewById(R.id.tv_effective);
			viewContent.iv_used = (ImageView) convertView.findViewById(R.id.iv_used);
			viewContent.btn_use = (Button) convertView.findViewById(R.id.btn_use);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		if (discountCouponNewSnInfoResp != null) {
			viewContent.tv_coupon_sn.setText(discountCouponNewSnInfoResp.getSn());
			viewContent.tv_effective.setText(discountCouponNewSnInfoResp.getStart_date() + "—" + discountCouponNewSnInfoResp.getEnd_date());
			
			String status = discountCouponNewSnInfoResp.getStatus();
			if("0".equals(status)) { //  优惠券状态-0未用，1已用
				// " 23:59:59" is added to the end date so the coupon counts as valid through its
				// whole final day. The parsed time is then divided by 1000 before it is compared
				// with getCurrentDate().
				long end_date = DateUtils.getDateString(discountCouponNewSnInfoResp.getEnd_date() + " 23:59:59", null).getTime()/1000;
				long currentTime = DateUtils.getCurrentDate();
				
				// An end equal to now still counts as valid. Only an end strictly before now hides
				// the button and shows the out-of-date image.
				if(end_date >= currentTime) {
					viewContent.btn_use.setVisibility(View.VISIBLE);
					viewContent.iv_used.setVisibility(View.GONE);
				} else {
					viewContent.btn_use.setVisibility(View.GONE);
					viewContent.iv_used.setVisibility(View.VISIBLE);
					viewContent.iv_used.setBackgroundResource(R.drawable.coupon_status_outofdate);
				}
			} else if("1".equals(status)) {
				viewContent.btn_use.setVisibility(View.GONE);
				viewContent.iv_used.setVisibility(View.VISIBLE);
				viewContent.iv_used.setBackgroundResource(R.drawable.coupon_status_used_tag);
			}
		}
		
		// The listener is attached again on each bind, so the captured final position belongs to
		// the row shown now.
		viewContent.btn_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This null check lets the list show and accept taps before any listener is
				// attached.
				if(itemBtnOnClickListener != null) {
					itemBtnOnClickListener.clickFinish(position);
				}
			}
		});

		return convertView;
	}

	static class HolderViewStatic {
		TextView tv_coupon_sn;
		TextView tv_effective;
		ImageView iv_used;
		Button btn_use;
	}

	public ItemBtnOnClickListener getItemBtnOnClickListener() {
		return itemBtnOnClickListener;
	}

	public void setItemBtnOnClickListener(ItemBtnOnClickListener itemBtnOnClickListener) {
		this.itemBtnOnClickListener = itemBtnOnClickListener;
	}

}
