/*
 * Shows book records as a list grouped by month. Each row shows the content, the creation time and
 * a status label, and it compares its month string with those of its neighbours. A month header
 * appears on the first row and wherever the month differs from the row above. A separator appears
 * under a row when the next row falls in the same month. Grouping is only correct when records of
 * one month are next to each other in the data.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.BookListResp;
import com.lantebex.app.helper.DateUtils;

import java.util.List;

public class BookListAdapter extends CTHAdapter<BookListResp> {

	public BookListAdapter(Context context, List<BookListResp> data) {
		super(context, data);

	}

	@Override
	public int getCount() {
		return data.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		BookListResp bookListResp = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.book_list_item, null);
			viewContent.lblContent = (TextView) convertView
					.findViewById(R.id.content);
			viewContent.lblDate = (TextView) convertView.findViewById(R.id.date);
			viewContent.lblStatu=(TextView) convertView.findViewById(R.id.lbl_status);
			viewContent.headertime = (TextView) convertView
					.findViewById(R.id.headertime);
			viewContent.tv_separaor = (TextView) convertView
					.findViewById(R.id.tv_separaor);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		viewContent.lblContent.setText(bookListResp.getContent());
		String time = bookListResp.getCreationtime();
		String Creationtime = DateUtils.phpToTimeString(time);
		// This month string, formatted with DATE_FORMAT_TEAR_MONTH, is the key for the header text
		// and for every neighbour check; raw times are never compared.
		String transactionDate = DateUtils.phpToString(time,
				DateUtils.DATE_FORMAT_TEAR_MONTH);

		if (position == 0) {
			viewContent.headertime.setVisibility(View.VISIBLE);
		} else {
			// nextDate here holds the previous row's time. For example, rows in March, March and
			// April show headers on rows 0 and 2 only.
			String nextDate = data.get(position - 1).getCreationtime();

			String nextTransactionDate = DateUtils.phpToString(nextDate,
					DateUtils.DATE_FORMAT_TEAR_MONTH);
			if (!transactionDate.equalsIgnoreCase(nextTransactionDate)) {
				viewContent.headertime.setVisibility(View.VISIBLE);
			} else {
				viewContent.headertime.setVisibility(View.GONE);
			}
		}
		viewContent.lblDate.setText(Creationtime);
		viewContent.headertime.setText(transactionDate);
                   // Status "2" shows the btn_Ensure string, and any other value shows btn_Submit;
                   // the comparison ignores case.
                   if (bookListResp.getStatus().equalsIgnoreCase("2")) {
			viewContent.lblStatu.setText(context.getResources().getString(R.string.btn_Ensure));
		} else {
                       viewContent.lblStatu.setText(context.getResources().getString(R.string.btn_Submit));
                   }
		// The separator appears only between rows of the same month. With March, March and April
		// it shows under row 0 and is hidden under rows 1 and 2. The last row never shows one.
		if (data.size() > position + 1) {
			String nextDate = data.get(position + 1).getCreationtime();

			String nextTransactionDate = DateUtils.phpToString(nextDate,
					DateUtils.DATE_FORMAT_TEAR_MONTH);
			if (transactionDate.equals(nextTransactionDate)) {
				viewContent.tv_separaor.setVisibility(View.VISIBLE);
			} else {
				viewContent.tv_separaor.setVisibility(View.GONE);

			}
		} else {
			viewContent.tv_separaor.setVisibility(View.GONE);

		}

		return convertView;
	}

	static class HolderViewStatic {
		TextView lblContent;
		TextView lblDate;
		TextView lblStatu;
		TextView headertime;
		TextView tv_separaor;
	}

}
