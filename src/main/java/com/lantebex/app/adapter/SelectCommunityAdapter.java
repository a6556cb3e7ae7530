/*
 * Shows community names in item_select_row rows and puts a check mark on the row whose position
 * equals the stored index. Recycled rows keep their text and check views in a ViewHolder.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.CommunityResp;

import java.util.List;

/**
 * Community names in the select-community dialog; the selected row carries a check mark.
 */
public class SelectCommunityAdapter extends CTHAdapter<CommunityResp> {
	/**
	 * Row position that carries the check mark; a value outside the list marks no row.
	 */
	private int whichCommunitySel;

	public SelectCommunityAdapter(Context context, List<CommunityResp> data,
			int whichCommunitySel) {
		super(context, data);
		this.whichCommunitySel = whichCommunitySel;
	}

	/**
	 * Moves the check mark to that row.
	 */
	public void setWhichCommunitySel(int whichCommunitySel) {
		this.whichCommunitySel = whichCommunitySel;
		// Notifying the adapter redraws the rows, so the mark moves at once.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_row, null);
			holder = new ViewHolder();
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommunityResp resp = data.get(position);
		holder.tv_text.setText(resp == null ? "" : resp.getName());
		// INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned whether
		// or not they are checked.
		holder.iv_check.setVisibility(position == whichCommunitySel ? View.VISIBLE
				: View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_text;
		ImageView iv_check;
	}

}
