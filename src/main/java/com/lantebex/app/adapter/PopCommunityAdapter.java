/*
 * Shows CommunityResp names in a one-TextView list built from pop_community_item. The TextView is
 * kept in a ViewHolder tag so recycled rows skip findViewById. For a null item the row is returned
 * without setting its text.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.CommunityResp;

import java.util.List;

public class PopCommunityAdapter extends CTHAdapter<CommunityResp> {

	public PopCommunityAdapter(Context context, List<CommunityResp> data) {
		super(context, data);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityResp communityResp =data.get(position);
		ViewHolder viewHolder = null;
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.pop_community_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_communityName = (TextView) convertView.findViewById(R.id.txt_communityName);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (communityResp!=null) {
			viewHolder.txt_communityName.setText(communityResp.getName());
		}
		return convertView;
	}
	
	
	class ViewHolder{
		private TextView txt_communityName;
	}
	

}
