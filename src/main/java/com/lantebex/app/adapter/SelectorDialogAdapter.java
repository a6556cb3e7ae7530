package com.lantebex.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.net.renrelin.R;

import java.util.ArrayList;

/**
 * Centred action rows of a SelectorDialog, e.g. take a photo, pick from the album, cancel.
 */
public class SelectorDialogAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> data;

	public SelectorDialogAdapter(Context context, ArrayList<String> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_text;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_text_row, null);
			tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			tv_text.setGravity(Gravity.CENTER);
			tv_text.setTextSize(17);
			convertView.setTag(tv_text);
		} else {
			tv_text = (TextView) convertView.getTag();
		}
		tv_text.setText(data.get(position));
		return convertView;
	}

}
