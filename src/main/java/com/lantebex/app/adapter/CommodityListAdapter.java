/*
 * Binds goods records to rows that show the name, the customer and market prices each prefixed
 * with ￥, and a product image. Views are looked up once per inflated row and kept in a ViewHolder
 * tag, so rebinding a recycled row only updates its text and image request. The image options and
 * loader come from the constructor and are shared by all rows.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.GoodsListResp;
import com.lantebex.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommodityListAdapter  extends CTHAdapter<GoodsListResp> {
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public CommodityListAdapter(Context context, List<GoodsListResp> data,
			DisplayImageOptions options,
			ImageLoader imageLoader) {
		super(context, data);
		this.options=options;
		this.imageLoader=imageLoader;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // data comes from CTHAdapter; getCount is not overridden here, so the row count comes
		 // from the base class.
		 GoodsListResp goodsListResp=data.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.commodity_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_customer_price = (TextView) convertView
					.findViewById(R.id.txt_customer_price);
			viewHolder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			viewHolder.txt_market_price = (TextView) convertView
					.findViewById(R.id.txt_market_price);
			// Done once at inflation, so recycled views keep it. setFlags adds strike-through
			// to the paint's existing flags.
			viewHolder.txt_market_price.getPaint().setFlags(
					viewHolder.txt_market_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null record leaves the recycled row's previous text and image in place.
		if(goodsListResp!=null){
			viewHolder.txt_name.setText(goodsListResp.getName());
			// Prices are concatenated as they come from the record, with no formatting or
			// rounding.
			viewHolder.txt_customer_price.setText("￥"+ goodsListResp.getCustomer_price());
			viewHolder.txt_market_price.setText("￥"+goodsListResp.getMarket_price());
		
			// Without a valid image URL any pending load is cancelled and the image view is cleared.
			if(StringUtils.isImageUrl(goodsListResp.getGoodImgUrl())){
	 		imageLoader.displayImage(goodsListResp.getGoodImgUrl(), viewHolder.imageview, options);
			} else {
				imageLoader.cancelDisplayTask(viewHolder.imageview);
				viewHolder.imageview.setImageDrawable(null);
			}
		}
		
		return convertView;
	}

	/**
	 * This is a non-static inner class, so each holder keeps a reference to the adapter as well as
	 * its four cached views.
	 */
	class ViewHolder {
		TextView txt_customer_price, txt_name, txt_market_price;
		ImageView imageview;
	}
}
