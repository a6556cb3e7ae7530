package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.SurroundingListResp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shops around a community: name, address and phone. Shops whose cardnum is above zero are ones
 * the user already holds a card of and get the member tag. getItem returns the
 * SurroundingListResp, which the callers cast.
 */
public class SurroundingAdapter extends CTHAdapter<SurroundingListResp> {

	/**
	 * options and imageLoader go unused: a SurroundingListResp carries no image address, so the
	 * rows show text only.
	 */
	public SurroundingAdapter(Context context, ArrayList<SurroundingListResp> data,
			DisplayImageOptions options, ImageLoader imageLoader) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_surrounding, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			holder.tv_card_tag = (TextView) convertView.findViewById(R.id.tv_card_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SurroundingListResp resp = data.get(position);
		if (resp != null) {
			holder.tv_name.setText(resp.getName());
			holder.tv_address.setText(resp.getAddress());
			String tel = resp.getTel();
			if (tel != null && tel.length() > 0) {
				holder.tv_tel.setVisibility(View.VISIBLE);
				holder.tv_tel.setText("电话：" + tel);
			} else {
				holder.tv_tel.setVisibility(View.GONE);
			}
			int cardnum = 0;
			try {
				cardnum = Integer.parseInt(resp.getCardnum());
			} catch (Exception e) {
				cardnum = 0;
			}
			holder.tv_card_tag.setVisibility(cardnum > 0 ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_address;
		TextView tv_tel;
		TextView tv_card_tag;
	}

}
