/*
 * Text rows of district names. getView recolours each row depending on whether its district
 * matches the one given to setCurrentDistrict.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.DistrictEntity;

import java.util.List;

/**
 * Districts of the community filter (left column). Entry 0 is the caller's "全部" district with
 * id 0. The current district is drawn on white with orange text, the others on grey.
 */
public class SurroundingLeftAdapter extends TextRowAdapter<DistrictEntity> {
	private DistrictEntity currentDistrict;

	public SurroundingLeftAdapter(Context context, List<DistrictEntity> data) {
		super(context, data);
	}

	/**
	 * The adapter does not redraw itself here, so the caller must call notifyDataSetChanged to
	 * move the highlight.
	 */
	public void setCurrentDistrict(DistrictEntity currentDistrict) {
		this.currentDistrict = currentDistrict;
	}

	private boolean isCurrent(DistrictEntity entity) {
		if (entity == null || currentDistrict == null) {
			return false;
		}
		// A district counts as current if it is the same object, or if its cityid and districtid
		// both match.
		return entity == currentDistrict
				|| (entity.getCityid() == currentDistrict.getCityid() && entity
						.getDistrictid() == currentDistrict.getDistrictid());
	}

	@Override
	protected String getText(DistrictEntity entity) {
		return entity == null ? "" : entity.getDistrictname();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// TextRowAdapter stores the row's TextView as the view tag, so it can be read back here.
		TextView tv_text = (TextView) convertView.getTag();
		if (isCurrent(data.get(position))) {
			// Both branches set the background and text colours, so a recycled row never keeps the
			// previous row's highlight.
			convertView.setBackgroundColor(Color.WHITE);
			tv_text.setTextColor(0xFFFF8800);
		} else {
			convertView.setBackgroundColor(0xFFF0F0F0);
			tv_text.setTextColor(0xFF333333);
		}
		return convertView;
	}

}
