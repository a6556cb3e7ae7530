/*
 * Shows plan types as expandable groups. Each group row has a title, earnings and a checkbox
 * drawable chosen by isSelected, and a single child row shows the instruction. Rows are inflated
 * fresh on every call, so changes to the entities show after the next redraw.
 */
package com.lantebex.app.adapter.caldavo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.caldavo.InvestmentTypeEntity;

import java.util.List;

/**
 * Plan types of the fee-offset screens. Each group is one type (title, earnings, a check box
 * that follows isSelected) and has one child row with its instruction. The callers keep the
 * selected type's group expanded.
 */
public class InvestmentTypeAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<InvestmentTypeEntity> list;

	public InvestmentTypeAdapter(Context context, List<InvestmentTypeEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Only swaps the list reference; the caller must notify the adapter to redraw.
	 */
	public void setList(List<InvestmentTypeEntity> list) {
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group always has exactly one child, the instruction row, even when the instruction
		// is empty.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildView, this does not guard against a null entity.
		return list.get(groupPosition).getInstruction();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, and the list can be replaced through setList, so they are not
		// reported as stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_investment_type_group, null);
		ImageView iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_earnings = (TextView) view.findViewById(R.id.tv_earnings);
		InvestmentTypeEntity entity = list.get(groupPosition);
		if (entity != null) {
			tv_title.setText(entity.getTitle());
			tv_earnings.setText(entity.getEarnings());
			// The check box uses the platform's built-in checkbox drawables, so it follows only
			// isSelected and never the row's own click state.
			iv_selected.setImageResource(entity.isSelected() ? android.R.drawable.checkbox_on_background
					: android.R.drawable.checkbox_off_background);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_text_row, null);
		TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
		tv_text.setTextSize(13);
		// Smaller grey text sets the instruction apart from the group title.
		tv_text.setTextColor(0xFF999999);
		InvestmentTypeEntity entity = list.get(groupPosition);
		tv_text.setText(entity == null ? "" : entity.getInstruction());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Instruction rows cannot be selected, so only group rows react to taps.
		return false;
	}

}
