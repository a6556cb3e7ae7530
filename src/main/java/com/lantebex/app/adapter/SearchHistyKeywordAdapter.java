package com.lantebex.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Surrounding search history. The caller appends the literal "清空搜索历史" row last; tapping
 * that row clears the history, so it is centred apart from the keywords.
 */
public class SearchHistyKeywordAdapter extends TextRowAdapter<String> {

	public SearchHistyKeywordAdapter(Context context, List<String> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		TextView tv_text = (TextView) convertView.getTag();
		if (position == data.size() - 1 && "清空搜索历史".equals(data.get(position))) {
			tv_text.setGravity(Gravity.CENTER);
		} else {
			tv_text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
		return convertView;
	}

}
