package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.entity.SystemMsgListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

/**
 * Shows MessageCenterResp and SystemMsgListResp rows in one layout. Any row that is not a
 * MessageCenterResp is cast to SystemMsgListResp.
 */
public class MessageCenteradapter extends CTHAdapter<Object> {

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public MessageCenteradapter(Context context, List<Object> data,
								DisplayImageOptions options, ImageLoader imageLoader) {
		super(context, data);
		this.options = options;
		this.imageLoader = imageLoader;
	}

	static class HolderViewStatic {
		TextView txt_msg;
		TextView txt_date;
		ImageView imageview;
		ImageView img_unread;
		TextView txt_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderViewStatic viewContent = null;
		// This read happens before the null check below, so data must already be non-null here.
		Object messageCenterResp = data.get(position);
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.message_center_list_item,
					null);
			viewContent.txt_msg = (TextView) convertView
					.findViewById(R.id.txt_msg);
			viewContent.txt_date = (TextView) convertView
					.findViewById(R.id.txt_date);
			viewContent.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);
			viewContent.img_unread = (ImageView) convertView
					.findViewById(R.id.img_unread);
			viewContent.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		if (null != data && null != messageCenterResp) {

			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			// Calendar months are zero-based, so +1 makes them line up with the formatted date.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);

			String creationtime, continuumdata ,continuumdataAll, content, isread, title;

			// Both row types carry the same fields under different getter names.
			if(messageCenterResp instanceof MessageCenterResp){

				creationtime = DateUtils.phpToString(((MessageCenterResp)messageCenterResp).getCreationtime(),"MM-dd");
				continuumdata = DateUtils.phpToString(((MessageCenterResp)messageCenterResp).getCreationtime(),"HH:mm");
				continuumdataAll = DateUtils.phpToString(((MessageCenterResp) messageCenterResp).getCreationtime(), DateUtils.DATE_FORMAT_DB);
				content = ((MessageCenterResp)messageCenterResp).getContent();
				isread = ((MessageCenterResp)messageCenterResp).getIsread();
				title = ((MessageCenterResp)messageCenterResp).getName();
				if (StringUtils.isImageUrl(((MessageCenterResp)messageCenterResp).getImageurl())) {
					viewContent.imageview.setVisibility(View.VISIBLE);
					imageLoader.displayImage(((MessageCenterResp)messageCenterResp).getImageurl(), viewContent.imageview,
							options);
				} else {
					// Resetting to the placeholder clears an image a recycled view kept from an
					// earlier row.
					viewContent.imageview.setImageResource(R.drawable.placeholder2);
					viewContent.imageview.setVisibility(View.GONE);
				}
			}else{
				creationtime = DateUtils.phpToString(((SystemMsgListResp)messageCenterResp).getCreate_time(), "MM-dd");
				continuumdata = DateUtils.phpToString(((SystemMsgListResp)messageCenterResp).getCreate_time(), "HH:mm");
				continuumdataAll = DateUtils.phpToString(((SystemMsgListResp) messageCenterResp).getCreate_time(), DateUtils.DATE_FORMAT_DB);
				content = ((SystemMsgListResp)messageCenterResp).getContent();
				isread = ((SystemMsgListResp)messageCenterResp).getIs_read();
				title = ((SystemMsgListResp)messageCenterResp).getTitle();
			}

			// Zero-padded to match the formatted date. For example, month 3 and day 7 give "0307".
			String str_month = (month < 10) ? ("0" + month) : (month + "");
			String str_day = (day < 10) ? ("0" + day) : (day + "");

			// A different year shows only the year, today shows HH:mm, and any other day this year
			// shows MM-dd. Offsets 0-4 and 4-8 are read as the year and the month-day, so
			// DATE_FORMAT_DB must start with yyyy followed directly by MMdd.
			if (!continuumdataAll.substring(0, 4).equalsIgnoreCase(year + "")) {
				viewContent.txt_date.setText(continuumdataAll.substring(0, 4));
			} else {

				if (continuumdataAll.substring(4, 8).equalsIgnoreCase(str_month + str_day)) {
					viewContent.txt_date.setText(continuumdata);
				}else {
					viewContent.txt_date.setText(creationtime);
				}
			}
			viewContent.txt_msg.setText(content);
			// "0" marks a row unread. Any other value, including null, hides the dot but keeps its
			// space (INVISIBLE).
			if ("0".equalsIgnoreCase(isread)) {
				viewContent.img_unread.setVisibility(View.VISIBLE);
			} else {
				viewContent.img_unread.setVisibility(View.INVISIBLE);
			}
			viewContent.txt_name.setText(title);
			viewContent.imageview.setVisibility(View.GONE);
		}
		return convertView;
	}

}
