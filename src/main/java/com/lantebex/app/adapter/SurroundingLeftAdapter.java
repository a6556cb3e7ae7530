package com.lantebex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.DistrictEntity;

import java.util.List;

/**
 * Districts of the community filter (left column). Entry 0 is the caller's "全部" district with
 * id 0. The current district is drawn on white with orange text, the others on grey.
 */
public class SurroundingLeftAdapter extends CTHAdapter<DistrictEntity> {
	private DistrictEntity currentDistrict;

	public SurroundingLeftAdapter(Context context, List<DistrictEntity> data) {
		super(context, data);
	}

	public void setCurrentDistrict(DistrictEntity currentDistrict) {
		this.currentDistrict = currentDistrict;
	}

	private boolean isCurrent(DistrictEntity entity) {
		if (entity == null || currentDistrict == null) {
			return false;
		}
		return entity == currentDistrict
				|| (entity.getCityid() == currentDistrict.getCityid() && entity
						.getDistrictid() == currentDistrict.getDistrictid());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_text;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_row, null);
			tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(tv_text);
		} else {
			tv_text = (TextView) convertView.getTag();
		}
		DistrictEntity entity = data.get(position);
		tv_text.setText(entity == null ? "" : entity.getDistrictname());
		if (isCurrent(entity)) {
			convertView.setBackgroundColor(Color.WHITE);
			tv_text.setTextColor(0xFFFF8800);
		} else {
			convertView.setBackgroundColor(0xFFF0F0F0);
			tv_text.setTextColor(0xFF333333);
		}
		return convertView;
	}

}
