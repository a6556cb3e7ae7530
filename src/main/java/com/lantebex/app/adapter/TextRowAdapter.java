package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.renrelin.R;

import java.util.List;

/**
 * One item_text_row per list entry. getText gives a row's text (the entry itself by default;
 * adapters over entities override it) and initRow styles each new row.
 */
public class TextRowAdapter<T> extends CTHAdapter<T> {

	public TextRowAdapter(Context context, List<T> data) {
		super(context, data);
	}

	protected String getText(T item) {
		return item == null ? "" : item.toString();
	}

	protected void initRow(TextView tv_text) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_text;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_text_row, null);
			tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			initRow(tv_text);
			convertView.setTag(tv_text);
		} else {
			tv_text = (TextView) convertView.getTag();
		}
		tv_text.setText(getText(data.get(position)));
		return convertView;
	}

}
