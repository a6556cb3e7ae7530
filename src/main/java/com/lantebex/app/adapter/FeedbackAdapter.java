/*
 * Binds feedback entries to rows that show the content, creation time, reply status, a date header
 * and a separator. The status reads as replied when replycontent is non-empty and as awaiting
 * reply otherwise. The header shows on the first row and wherever the formatted date differs from
 * the row above. The separator shows only when the row below has the same formatted date, so
 * separators sit between entries of one group and never just before a new header.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.helper.DateUtils;

import java.util.List;

/**
 * @desc 意见反馈adapter
 *
 */
public class FeedbackAdapter extends CTHAdapter<FeedbackResp> {
	public FeedbackAdapter(Context context, List<FeedbackResp> data) {
		super(context, data);
	}

	public int getCount() {
		return data.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		HolderViewStatic viewContent = new HolderViewStatic();
		FeedbackResp bookListResp = (FeedbackResp) data.get(position);

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.feedback_list_item, null);
			viewContent.lblContent = (TextView) convertView.findViewById(R.id.content);
			viewContent.lblDate = (TextView) convertView.findViewById(R.id.date);
			viewContent.lblStatus = (TextView) convertView.findViewById(R.id.lbl_status);
			viewContent.feedtime = (TextView) convertView.findViewById(R.id.feedtime);
			viewContent.tv_separaor = (TextView) convertView.findViewById(R.id.tv_separaor);

			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		// 意见内容
		viewContent.lblContent.setText(bookListResp.getContent());
		
		// 是否显示回复状态 replycontent是否有答复内容
		if (bookListResp.getReplycontent() != null && bookListResp.getReplycontent().length() > 0) {
			// Reached only for non-null, non-empty reply content; null or an empty string goes to
			// the awaiting-reply branch.
			viewContent.lblStatus.setText(context.getResources().getString(R.string.feedback_activity_already_reply));
			viewContent.lblStatus.setTextColor(context.getResources().getColor(R.color.form_text));
		} else {
			viewContent.lblStatus.setText("待回复");
			viewContent.lblStatus.setTextColor(context.getResources().getColor(R.color.apply_status_reject));
		}


		//格林威治时间
		String time = bookListResp.getCreationtime();
		String Creationtime = DateUtils.phpToTimeString(time);
		
		//日期显示设置
		String Transaction_date = DateUtils.phpToString(time, DateUtils.DATE_FORMAT_TEAR_MONTH);
		if(position == 0) {
			//第1个，顶部加载日期
			viewContent.feedtime.setVisibility(View.VISIBLE);
		} else {
			//不是第1个，
			//判断是否同一个月
			String temp = data.get(position - 1).getCreationtime();
			String temp_date = DateUtils.phpToString(temp , DateUtils.DATE_FORMAT_TEAR_MONTH);
			// Example: for rows formatted A, A, B, the header shows on rows 0 and 2 and is hidden
			// on row 1.
			if (!Transaction_date.equalsIgnoreCase(temp_date)) {
				//非同一个月，加载日期
				viewContent.feedtime.setVisibility(View.VISIBLE);
			} else {
				//是同一个月，隐藏已有的日期布局
				viewContent.feedtime.setVisibility(View.GONE);
			}
		}
		//月份日期头
		viewContent.feedtime.setText(Transaction_date);
		//创建时间
		viewContent.lblDate.setText(Creationtime);
		
		// 内容分隔符显示，下一条与本条同一个月时显示
		if(data.size() > position+1){
			//分割线
			String temp = data.get(position + 1).getCreationtime();
			// Runs only when a next row exists, so data.get(position + 1) stays within bounds.
			String temp_date = DateUtils.phpToString(temp ,
	                DateUtils.DATE_FORMAT_TEAR_MONTH);
	        // Example: for rows formatted A, A, B, row 0 shows a separator, row 1 does not because
	        // B follows, and row 2 is last.
	        if (Transaction_date.equals(temp_date)) {
	        	viewContent.tv_separaor.setVisibility(View.VISIBLE);
	        } else {

	        	viewContent.tv_separaor.setVisibility(View.GONE);
	        }
		}else{
			// The last row has no next row, so its separator is hidden.
			viewContent.tv_separaor.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class HolderViewStatic {
		TextView lblContent;//意见描述
		TextView lblDate;//创建时间
		TextView lblStatus;//回复状态
		TextView feedtime;//月份日期头
		TextView tv_separaor;
	}

}
