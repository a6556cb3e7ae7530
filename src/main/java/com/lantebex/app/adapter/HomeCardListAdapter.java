/*
 * Binds a list of stored cards into rows showing a card image, name, balance, discount, favourite
 * state and new-message badge. The isnullCard flag switches every row to a reduced form that hides
 * discount and amount and shows the card's address instead. Taps on the favourite and delete areas
 * are passed by row position to a listener registered with setFavOrDelOnClick, which must be set
 * before any tap arrives.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.listener.FavOrDelBtnOnClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class HomeCardListAdapter extends CTHAdapter<CardStoreResp> {
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private FavOrDelBtnOnClickListener favOrDelBtnOnClickListener;
	/**
	 * Changing this affects rows only as they are next bound; rows already on screen keep their
	 * current form.
	 */
	private boolean isnullCard = false;

	public boolean isIsnullCard() {
		return isnullCard;
	}

	public void setIsnullCard(boolean isnullCard) {
		this.isnullCard = isnullCard;
	}

	public HomeCardListAdapter(Context context, List<CardStoreResp> data,
			DisplayImageOptions options, ImageLoader imageLoader) {
		super(context, data);
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderViewStatic viewContent;
		final CardStoreResp cardStoreResp = data.get(position);
		// Inflates only when no recycled row is offered, keeping the looked-up children in a
		// holder stored as the tag.
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.home_cardlist_item, null);
			viewContent.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			viewContent.img_badge = (ImageView) convertView
					.findViewById(R.id.img_badge);
			viewContent.img_isfav = (ImageView) convertView
					.findViewById(R.id.img_isfav);
			viewContent.img_fav_tag = (ImageView) convertView
					.findViewById(R.id.img_fav_tag);
			viewContent.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewContent.tv_amount = (TextView) convertView
					.findViewById(R.id.tv_amount);
			viewContent.tv_discount = (TextView) convertView
					.findViewById(R.id.tv_discount);
			viewContent.relativeLayout_fav = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_fav);
			viewContent.relativeLayout_del = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_del);
			viewContent.rl_discount = (RelativeLayout) convertView
					.findViewById(R.id.rl_discount);
			viewContent.tv_form_amount = (TextView) convertView.findViewById(R.id.tv_form_amount);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		// A null entry leaves the recycled row's previous contents in place, though the click
		// listeners below are still rebound.
		if (cardStoreResp != null) {
			if (!isnullCard) {

				viewContent.rl_discount.setVisibility(View.VISIBLE);
				viewContent.tv_amount.setVisibility(View.VISIBLE);
				viewContent.tv_form_amount.setText("余额：");
				// isfav is compared as a string. A value other than "0" or "1" leaves the icon and
				// tag as the recycled row had them.
				if ("0".equalsIgnoreCase(cardStoreResp.getIsfav())) {// 收藏
					 viewContent.img_isfav.setImageResource(R.drawable.home_fav_unsel);
					 viewContent.img_fav_tag.setVisibility(View.GONE);
				} else if ("1".equalsIgnoreCase(cardStoreResp.getIsfav())) {
					 viewContent.img_isfav.setImageResource(R.drawable.home_fav_sel);
					 viewContent.img_fav_tag.setVisibility(View.VISIBLE);
				}

				String discountStr = cardStoreResp.getDiscounts();
				String discount = "0";// 打折
				// The discount is a percentage of the full price shown in tenths: "85" becomes 8.5
				// and shows 8.5折, and "90" shows 9折. A blank value, 0, or 100 and above all leave
				// "0". A non-numeric string makes parseDouble throw NumberFormatException.
				if (StringUtils.isNotEmpty(discountStr)) {// 判断是否为空
					discountStr.trim();
					double discountValue = Double.parseDouble(discountStr);
					if (discountValue > 0 && discountValue < 100) {// 折扣在0到100之间
						DecimalFormat decimalFormat = new DecimalFormat("0.#");
						discount = decimalFormat.format(discountValue / 10.0)
								+ "";
					}
				}
				viewContent.tv_discount.setText(discount + "折");// 打折率
				viewContent.tv_amount.setText("￥" + cardStoreResp.getAmounts());// 金额
				// The new-message badge shows only for a positive push count.
				if (cardStoreResp.getPushcount() > 0) {
					viewContent.img_badge.setVisibility(View.VISIBLE);// 新消息
				} else {
					viewContent.img_badge.setVisibility(View.GONE);
				}
				
			}else{
				viewContent.img_fav_tag.setVisibility(View.GONE);
				viewContent.rl_discount.setVisibility(View.GONE);
				viewContent.tv_amount.setVisibility(View.GONE);
				viewContent.tv_form_amount.setText(cardStoreResp.getAddress());
			}

			// Any non-null entry must carry a non-null bizcard, since both the image and the title
			// read from it.
			if (StringUtils.isImageUrl(cardStoreResp.getBizcard()
					.getFrontimageurl())) {
				viewContent.iv_image.setVisibility(View.VISIBLE);
				imageLoader.displayImage(cardStoreResp.getBizcard()
						.getFrontimageurl(), viewContent.iv_image,
						options);
			} else {
				viewContent.iv_image
						.setImageResource(R.drawable.placeholder2);
			}
			viewContent.tv_title.setText(cardStoreResp.getBizcard().getCardname());// 卡名称

		}

		// Listeners capture only the position, so the host looks up the item in its own list by
		// that index. If no listener has been registered, a tap throws NullPointerException.
		viewContent.relativeLayout_fav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				favOrDelBtnOnClickListener.favIconOnClick(position);
			}
		});
		viewContent.relativeLayout_del
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						favOrDelBtnOnClickListener.delIconOnClick(position);
					}
				});

		return convertView;
	}

	static class HolderViewStatic {
		ImageView iv_image;
		ImageView img_badge;
		ImageView img_isfav;
		ImageView img_fav_tag;
		TextView tv_title;
		TextView tv_amount;
		TextView tv_discount;
		RelativeLayout relativeLayout_fav;
		RelativeLayout relativeLayout_del;
		RelativeLayout rl_discount;
		TextView tv_form_amount;

	}

	public void setFavOrDelOnClick(FavOrDelBtnOnClickListener listener) {
		favOrDelBtnOnClickListener = listener;
	}

}
