/*
 * Binds notification entries to list rows that show category, content and creation time, with an
 * icon picked from the category name. Rows are recycled through a holder kept in the view's tag,
 * so every field is reassigned on each bind.
 */
package com.lantebex.app.adapter.caldavo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.caldavo.NotificationEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	List<NotificationEntry> data;
	LayoutInflater inflater;
	Context context;
	SimpleDateFormat sdf;

	public NotificationAdapter(List<NotificationEntry> Data,
                               Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = Data;
		// The pattern uses the default locale and time zone.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Rows read entries straight from data in getView; this method returns null and getItemId
	 * returns 0 instead of the entry or its position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = inflater.inflate(R.layout.list_notification_item,
					null);
			hodler.typeTextView = (TextView) convertView
					.findViewById(R.id.notice_type_text);
			hodler.timeTextView = (TextView) convertView
					.findViewById(R.id.notice_time_text);
			hodler.contentTextView = (TextView) convertView
					.findViewById(R.id.notice_content_text);
			hodler.info = (ImageView) convertView.findViewById(R.id.info);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		String type = data.get(position).getCategoryName();

		hodler.typeTextView.setText(type);

		// The category name is compared with two string resources, and any other name gets the
		// notice_hd icon. getCategoryName() must be non-null here because equals is called on it.
		if (type.equals(context.getString(R.string.notificationactivity_text_4))) {
			hodler.info.setImageResource(R.drawable.notice_zf);
		} else if (type.equals(context.getString(R.string.notificationactivity_text_5))) {
			hodler.info.setImageResource(R.drawable.notice_xq);
		} else {
			hodler.info.setImageResource(R.drawable.notice_hd);
		}

		hodler.contentTextView.setText(data.get(position).getContent());

		// Creation time is counted in seconds. The cast to long comes before the ×1000, so the
		// product is computed in long: 1,500,000,000 s becomes 1,500,000,000,000 ms, which is
		// beyond the int range.
		long time = (long) data.get(position).getCreate_time()*1000;

		hodler.timeTextView.setText(sdf.format(new Date(time)));

		return convertView;
	}

	private final class ViewHodler {

		TextView typeTextView, timeTextView, contentTextView;

		ImageView info;
	}

}
