/*
 * Binds shop search results into recycled rows through a ViewHolder. Each row shows a name, an
 * address and a member tag, plus an image chosen from the card front, then the shop logo, then a
 * placeholder.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.CardStoreResp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Shops found by a card search: card image, shop name and address. Shops whose cardnum is above
 * zero are ones the user already holds a card of, and get the member tag.
 */
public class SearchCardListAdapter extends CTHAdapter<CardStoreResp> {
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public SearchCardListAdapter(Context context, List<CardStoreResp> data,
			DisplayImageOptions options, ImageLoader imageLoader) {
		super(context, data);
		this.options = options;
		this.imageLoader = imageLoader;
	}

	/**
	 * A row whose entry is null is not rebound, so a recycled view keeps whatever it showed
	 * before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search_card, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_card_tag = (TextView) convertView.findViewById(R.id.tv_card_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CardStoreResp resp = data.get(position);
		if (resp != null) {
			String name = resp.getName();
			// An empty shop name falls back to the card's name, if the shop has a card.
			if ((name == null || name.length() == 0) && resp.getBizcard() != null) {
				name = resp.getBizcard().getCardname();
			}
			holder.tv_name.setText(name);
			holder.tv_address.setText(resp.getAddress());
			// The tag shows only when cardnum parses to a number above zero.
			holder.tv_card_tag.setVisibility(cardCount(resp.getCardnum()) > 0 ? View.VISIBLE
					: View.GONE);

			// The card front image is preferred; a null or blank address falls back to the logo.
			String url = resp.getBizcard() != null ? resp.getBizcard().getFrontimageurl() : null;
			if (url == null || url.trim().length() == 0) {
				url = resp.getLogourl();
			}
			if (url != null && url.trim().length() > 0 && imageLoader != null) {
				imageLoader.displayImage(url, holder.iv_image, options);
			} else {
				// Setting the placeholder also replaces any image left from a recycled row's
				// earlier shop.
				holder.iv_image.setImageResource(R.drawable.placeholder2);
			}
		}
		return convertView;
	}

	/**
	 * Returns 0 when cardnum cannot be parsed, including null, so "2" gives 2 and "" gives 0.
	 */
	private int cardCount(String cardnum) {
		try {
			return Integer.parseInt(cardnum);
		} catch (Exception e) {
			return 0;
		}
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_name;
		TextView tv_address;
		TextView tv_card_tag;
	}

}
