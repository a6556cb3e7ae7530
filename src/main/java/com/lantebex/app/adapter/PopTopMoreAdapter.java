/*
 * Builds rows for a list of PopTopMoreResp items, each with a text and an icon resource. When an
 * item's bonus_amount is a positive number, the amount is appended in parentheses and highlighted
 * red with a SpannableStringBuilder. Otherwise the plain content is shown. The icon is set in both
 * cases, and recycled rows reuse the cached views from the ViewHolder tag.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.caldavo.PopTopMoreResp;

import java.util.List;

public class PopTopMoreAdapter extends CTHAdapter<PopTopMoreResp> {

	public PopTopMoreAdapter(Context context, List<PopTopMoreResp> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopTopMoreResp resp = data.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pop_top_more_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			viewHolder.img_tag = (ImageView) convertView.findViewById(R.id.img_tag);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (resp != null) {
			// The null check runs first so parseDouble is called only on a present amount. Amounts
			// of "0" or below take the plain branch. Content "Gift" with amount "5" becomes
			// "Gift(5)".
			if (resp.getBonus_amount()!=null&&Double.parseDouble(resp.getBonus_amount())>0) {
				viewHolder.txt_content.setText(resp.getContent()+"("+resp.getBonus_amount()+")");
				
				// The text is set first and read back here, so the span offsets below are measured
				// on the exact string being displayed.
				SpannableStringBuilder builder=new SpannableStringBuilder(viewHolder.txt_content.getText().toString());
				ForegroundColorSpan redSpan=new ForegroundColorSpan(Color.RED);
				// The span runs from the opening "(" up to, but not including, the closing ")":
				// "ABCDE(3)" colours "(3" red.
				builder.setSpan(redSpan,viewHolder.txt_content.getText().toString().lastIndexOf("("), viewHolder.txt_content.getText().toString().length()-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.txt_content.setText(builder);
				
			}else{
				viewHolder.txt_content.setText(resp.getContent());
			}
			// Runs for every non-null item, with or without a bonus, so a recycled row never keeps
			// another item's icon.
			viewHolder.img_tag.setImageResource(resp.getIcon());
		}
		return convertView;
	}

	class ViewHolder {
		private TextView txt_content;
		private ImageView img_tag;
	}

}
