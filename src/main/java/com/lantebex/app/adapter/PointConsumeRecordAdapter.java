/*
 * Lists point-consumption records under year-month headers. Each row's creationtime is formatted
 * with DATE_FORMAT_TEAR_MONTH and compared with the previous row's, so a header shows only above
 * the first row of each period. The list must already keep records of the same period next to each
 * other for a period's header to appear once. Text colour depends on the record's status string.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.helper.DateUtils;

import java.util.List;

public class PointConsumeRecordAdapter extends CTHAdapter<PointConsumeListResp> {

	public PointConsumeRecordAdapter(Context context, List<PointConsumeListResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	static class HolderViewStatic {
		TextView tv_creationtime, tv_content;
		TextView headerDate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderViewStatic viewContent = null;
		PointConsumeListResp consumeTemplate = data.get(position);

		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.consume_record_item_list, null);
			viewContent.tv_creationtime = (TextView) convertView.findViewById(R.id.tv_creationtime);
			viewContent.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewContent.headerDate = (TextView) convertView.findViewById(R.id.transaction_date);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		// Status "100" colours the content with form_text_required and any other status uses
		// member_list_cell. Both branches set a colour because a recycled row keeps whatever
		// colour was last applied.
		if ("100".equals(consumeTemplate.getStatus())) {
			viewContent.tv_content.setTextColor(context.getResources().getColor(R.color.form_text_required));
		} else {
			viewContent.tv_content.setTextColor(context.getResources().getColor(R.color.member_list_cell));
			
		}
		
		String time = consumeTemplate.getCreationtime();
		String Creationtime = DateUtils.phpToTimeString(time);
		String transactionDate = DateUtils.phpToString(time, DateUtils.DATE_FORMAT_TEAR_MONTH);
        // Position 0 always shows the header; later rows show it only when their formatted period
        // differs from the row above. Rows 0 and 1 in one period and row 2 in another give headers
        // on rows 0 and 2 only. GONE, unlike INVISIBLE, also removes the header's space.
        if (position== 0)  {
        	viewContent.headerDate.setVisibility(View.VISIBLE);
        } else {
        	String nextDate = data.get(position - 1).getCreationtime();
        	String nextTransactionDate = DateUtils.phpToString(nextDate, DateUtils.DATE_FORMAT_TEAR_MONTH);
        	if (!transactionDate.equalsIgnoreCase(nextTransactionDate)) {
        		viewContent.headerDate.setVisibility(View.VISIBLE);
        	} else {
        		viewContent.headerDate.setVisibility(View.GONE);
        	}
        }
        
        viewContent.headerDate.setText(transactionDate);
		viewContent.tv_creationtime.setText(Creationtime);
		viewContent.tv_content.setText(consumeTemplate.getContent());
		return convertView;
	}

}
