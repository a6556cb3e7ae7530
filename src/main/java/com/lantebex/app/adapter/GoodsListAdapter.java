/*
 * Binds goods entries to rows that show an image and a price. Each bind sets the image's height
 * from a quarter of the screen width passed to the constructor. Only URLs that
 * StringUtils.isImageUrl accepts are loaded through ImageLoader; the rest show a local
 * placeholder.
 */
package com.lantebex.app.adapter;

import android.content.Context;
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

public class GoodsListAdapter extends CTHAdapter<GoodsListResp> {

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private int imageWidth;// 产品图片的展示宽度
	
	public GoodsListAdapter(Context context, List<GoodsListResp> data, DisplayImageOptions options, ImageLoader imageLoader, int screenWidth) {
		super(context, data);
		this.options = options;
		this.imageLoader = imageLoader;
		// Computed once at construction; a screenWidth of 1080 gives 270.
		imageWidth = screenWidth / 4;
	}

	public int getCount() {
		return data.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		HolderViewStatic viewContent = new HolderViewStatic();
		GoodsListResp goodsListResp = (GoodsListResp) data.get(position);

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.goods_list_item, null);
			viewContent.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			viewContent.textView = (TextView) convertView.findViewById(R.id.textview);

			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		ViewGroup.LayoutParams params = viewContent.imageView.getLayoutParams();
		// Integer arithmetic. For imageWidth 270: (270 − 20) × 82 = 20500, and 20500 / 113 = 181
		// with the fraction dropped. The height is set on every bind, so a recycled row always
		// gets the same size.
		params.height = (imageWidth - 20) * 82 / 113;
		viewContent.imageView.setLayoutParams(params);

		if (StringUtils.isImageUrl(goodsListResp.getGoodImgUrl())) {
			imageLoader.displayImage(goodsListResp.getGoodImgUrl(), viewContent.imageView, options);
		} else {
			// The placeholder replaces whatever image a recycled row was showing.
			viewContent.imageView.setImageResource(R.drawable.placeholder3);
		}
		
		// The customer price gets a yuan-sign prefix; a price of 15 shows "￥15".
		viewContent.textView.setText("￥" + goodsListResp.getCustomer_price());

		return convertView;
	}

	static class HolderViewStatic {
		ImageView imageView;
		TextView textView;
	}

}
