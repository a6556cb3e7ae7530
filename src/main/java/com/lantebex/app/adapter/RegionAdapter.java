/*
 * Shows RegionEntity names with the same pop_community_item layout and txt_communityName view that
 * PopCommunityAdapter uses, so region and community rows look alike. The TextView is cached in a
 * ViewHolder tag for recycled rows. For a null entity the row is returned without setting its
 * text.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.caldavo.RegionEntity;

import java.util.List;

public class RegionAdapter extends CTHAdapter<RegionEntity> {

	public RegionAdapter(Context context, List<RegionEntity> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RegionEntity regionEntity = data.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pop_community_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_communityName = (TextView) convertView.findViewById(R.id.txt_communityName);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (regionEntity != null) {
			viewHolder.txt_communityName.setText(regionEntity.getName());
		}
		return convertView;
	}

	class ViewHolder {
		private TextView txt_communityName;
	}

}
