/*
 * Binds consume-record entries to list rows and reuses row views through a holder stored in each
 * view's tag. Each row shows the content, a time string and a date header. The header is visible
 * on the first row and on any row whose formatted date string differs from the row above, and its
 * text adds the listTotal entry at the same position. Each row's delete button reports its
 * position to the listener set by delBtnClick, and setShowBtnDelFlag decides whether the button is
 * shown.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.ConsumeListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.wcf.listener.ItemBtnOnClickListener;

import java.util.List;

public class ConsumeRecordAdapter extends CTHAdapter<ConsumeListResp>  {
	/**
	 * Header suffixes indexed by row position. The list needs at least as many entries as data, or
	 * listTotal.get(position) throws.
	 */
	private List<String> listTotal;
	private ItemBtnOnClickListener delBtnOnClickListener;
	
	/**
	 * 是否显示删除按钮标识
	 */
	private boolean showBtnDelFlag;
	
	public ConsumeRecordAdapter(Context context,List<ConsumeListResp> data,List<String> listTotal) {
		super(context, data);
		this.listTotal = listTotal;
	}

	public int getCount() {
		return data.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ConsumeListResp consumeTemplate = data.get(position);
		HolderViewStatic viewContent;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.consume_record_item_list, null);
			viewContent.tv_creationtime = (TextView) convertView.findViewById(R.id.tv_creationtime);
			viewContent.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewContent.headerDate = (TextView) convertView.findViewById(R.id.transaction_date);
			viewContent.btndel = (Button) convertView.findViewById(R.id.btn_del);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		viewContent.tv_content.setText(consumeTemplate.getContent());
		
		// The colour is set in both branches because a recycled row may still carry the other
		// colour.
		if("100".equals(consumeTemplate.getTstatus())){
			viewContent.tv_content.setTextColor(context.getResources().getColor(R.color.form_text_required));
		}else{
			viewContent.tv_content.setTextColor(context.getResources().getColor(R.color.member_list_cell));
		}
		
		//格林威治时间
		String time = consumeTemplate.getCreationtime();
		String Creationtime = DateUtils.phpToTimeString(time);
		
		//日期显示设置
		String Transaction_date = DateUtils.phpToString(time, DateUtils.DATE_FORMAT_TEAR_MONTH);
		// Example: if rows format to A, A, B, the header shows on rows 0 and 2 and is hidden on
		// row 1.
		if(position == 0) {
			//第1个，顶部加载日期
			viewContent.headerDate.setVisibility(View.VISIBLE);
		} else {
			//不是第1个，
			//判断是否同一个月
			String temp = data.get(position - 1).getCreationtime();
			String temp_date = DateUtils.phpToString(temp , DateUtils.DATE_FORMAT_TEAR_MONTH);
			if (!Transaction_date.equalsIgnoreCase(temp_date)) {
				//非同一个月，加载日期
				viewContent.headerDate.setVisibility(View.VISIBLE);
			} else {
				//是同一个月，隐藏已有的日期布局
				viewContent.headerDate.setVisibility(View.GONE);
			}
		}
		viewContent.headerDate.setText(Transaction_date + listTotal.get(position));
		viewContent.tv_creationtime.setText(Creationtime);

		// 删除事件监听
		viewContent.btndel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calls the listener stored by delBtnClick, so set it before any row with a
				// visible button can be tapped.
				delBtnOnClickListener.clickFinish(position);
			}
		});

		// Stops the button from taking focus, so the list row itself can still receive item
		// clicks.
		viewContent.btndel.setFocusable(false);

		if(showBtnDelFlag){
			viewContent.btndel.setVisibility(View.VISIBLE);
		}else{
			viewContent.btndel.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class HolderViewStatic {
		TextView tv_creationtime; // 消息创建时间
		TextView tv_content; // 消息内容
		TextView headerDate; // 日期头
		Button btndel; // 删除按钮
	}
	
	public void setShowBtnDelFlag(boolean showBtnDelFlag) {
		this.showBtnDelFlag = showBtnDelFlag;
	}
	
	public void delBtnClick(ItemBtnOnClickListener delBtnOnClickListener){
		this.delBtnOnClickListener = delBtnOnClickListener;
	}
}
