/*
 * Fills the right-hand filter column with either plain strings or community entries in
 * item_select_row rows. Setters choose the mode and the selection; none of them redraws, so
 * callers notify the adapter afterwards. A selected row gets orange text and a visible check mark,
 * and the others get grey text with the mark hidden.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.SurroundingCommunityResp;

import java.util.ArrayList;

/**
 * Right column of the surrounding filters. popupViewType 1 (distance) and 3 (classify) hold
 * strings and mark the row at setCurrentSelect; type 2 holds SurroundingCommunityResp rows and
 * marks the community given to setCurrentCommunity. getItem returns the entry unchanged.
 */
public class SurroundingRightAdapter extends CTHAdapter<Object> {
	/**
	 * Defaults to 1. In mode 2, string rows are never marked, whatever currentSelect holds.
	 */
	private int popupViewType = 1;
	/**
	 * -1 matches no position, so no string row is marked until this is set.
	 */
	private int currentSelect = -1;
	private SurroundingCommunityResp currentCommunity;

	public SurroundingRightAdapter(Context context, ArrayList<Object> data) {
		super(context, data);
	}

	public void setPopupViewType(int popupViewType) {
		this.popupViewType = popupViewType;
	}

	public void setCurrentSelect(int currentSelect) {
		this.currentSelect = currentSelect;
	}

	public void setCurrentCommunity(SurroundingCommunityResp currentCommunity) {
		this.currentCommunity = currentCommunity;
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
		Object object = data.get(position);
		boolean selected;
		// The kind of each entry decides how the row is drawn, not popupViewType; community
		// entries are marked by identity rather than by position.
		if (object instanceof SurroundingCommunityResp) {
			SurroundingCommunityResp community = (SurroundingCommunityResp) object;
			holder.tv_text.setText(community.getName());
			// A community counts as selected if it is the current object, or if its bid is
			// non-null and equals the current community's bid.
			selected = currentCommunity != null
					&& (community == currentCommunity || (community.getBid() != null && community
							.getBid().equals(currentCommunity.getBid())));
		} else {
			// A null entry shows as empty text.
			holder.tv_text.setText(object == null ? "" : object.toString());
			selected = popupViewType != 2 && position == currentSelect;
		}
		// Colour and visibility are set in both cases, so recycled rows carry no stale selection.
		holder.tv_text.setTextColor(selected ? 0xFFFF8800 : 0xFF333333);
		holder.iv_check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_text;
		ImageView iv_check;
	}

}
