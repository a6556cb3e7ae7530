package com.lantebex.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.net.renrelin.R;

import java.util.List;

/**
 * Surrounding search history. The caller appends the literal "清空搜索历史" row last; tapping
 * that row clears the history, so it is centred apart from the keywords.
 */
public class SearchHistyKeywordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> data;

	public SearchHistyKeywordAdapter(Context context, List<String> data) {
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
			convertView.setTag(tv_text);
		} else {
			tv_text = (TextView) convertView.getTag();
		}
		if (position == data.size() - 1 && "清空搜索历史".equals(data.get(position))) {
			tv_text.setGravity(Gravity.CENTER);
		} else {
			tv_text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
		tv_text.setText(data.get(position));
		return convertView;
	}

}
