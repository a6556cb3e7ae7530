/*
 * Binds coupon summary entries to rows that show an image, name, title, amount, counts of used,
 * unused and expired coupons, and a type badge. Images load through the supplied ImageLoader with
 * the supplied options, and entries with an empty image URL show a local placeholder. The
 * isalliance code picks the badge, and the new-tag image is hidden on every non-null row.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiscountCouponNewListAdapter extends CTHAdapter<DiscountCouponNewListResp> {
	private LayoutInflater mInflater;
	/**
	 * Display settings passed to each displayImage call; all rows share them.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public DiscountCouponNewListAdapter(Context context, List<DiscountCouponNewListResp> data, DisplayImageOptions options, ImageLoader imageLoader) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = imageLoader;
	}

	public int getCount() {
		return data.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DiscountCouponNewListResp discountCouponNewListResp = data.get(position);
		HolderViewStatic viewContent;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.discount_coupon_new_item_list, null);
			viewContent.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewContent.tv_coupon_title = (TextView) convertView.findViewById(R.id.tv_coupon_title);
			viewContent.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			viewContent.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			viewContent.iv_new_tag = (ImageView) convertView.findViewById(R.id.iv_new_tag);
			viewContent.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewContent.tv_already_use = (TextView) convertView.findViewById(R.id.tv_already_use);
			viewContent.tv_available = (TextView) convertView.findViewById(R.id.tv_available);
			viewContent.tv_expire = (TextView) convertView.findViewById(R.id.tv_expire);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		if (discountCouponNewListResp != null) {
			// The placeholder is set explicitly when the URL is empty, so a recycled row does not
			// keep the previous coupon's picture.
			if (StringUtils.isNotEmpty(discountCouponNewListResp.getImageurl())) {
				imageLoader.displayImage(discountCouponNewListResp.getImageurl(), viewContent.iv_image, options);
			} else {
				viewContent.iv_image.setImageResource(R.drawable.placeholder3);
			}
			
			viewContent.tv_shop_name.setText(discountCouponNewListResp.getName());
			viewContent.tv_coupon_title.setText(discountCouponNewListResp.getTitle());
			// The amount gets a yuan-sign prefix; an amount of 20 shows "￥20".
			viewContent.tv_price.setText("￥"+discountCouponNewListResp.getAmount());
			// Each count is wrapped in its label; for example, a used count of 3 shows "已用(3)".
			viewContent.tv_already_use.setText("已用("+discountCouponNewListResp.getUsed()+")");
			viewContent.tv_available.setText("可用("+discountCouponNewListResp.getUnuse()+")");
			viewContent.tv_expire.setText("过期("+discountCouponNewListResp.getExpire()+")");

			// Codes "0", "1" and "2" pick the common, alliance and ticket badges. Any other value,
			// null included, leaves the type view's background as it is.
			String isalliance = discountCouponNewListResp.getIsalliance();
			
			if("0".equals(isalliance)){
				viewContent.iv_type.setBackgroundResource(R.drawable.coupon_type_common);
			} else if("1".equals(isalliance)){
				viewContent.iv_type.setBackgroundResource(R.drawable.coupon_type_alliance);
			} else if("2".equals(isalliance)){
				viewContent.iv_type.setBackgroundResource(R.drawable.coupon_type_ticket);
			}
			
			//new标志现在没有
			viewContent.iv_new_tag.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class HolderViewStatic {
		ImageView iv_image;
		TextView tv_shop_name;
		TextView tv_coupon_title;
		ImageView iv_type;
		ImageView iv_new_tag;
		TextView tv_price;
		TextView tv_already_use;
		TextView tv_available;
		TextView tv_expire;
	}
}
