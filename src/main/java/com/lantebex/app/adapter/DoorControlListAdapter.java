/*
 * Binds door-access entries to rows that serve both an application list and an authorization list.
 * The flag from setApplyListShow picks the name: the sender's name when true, the recipient's
 * otherwise. The status text and colour come from the entry's type and isdeleted fields, and for
 * authorizations that are not deleted, from the usertype code. The community view is made visible
 * for type "2" entries and hidden for type "1".
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.AuthorizationListResp;
import com.lantebex.app.helper.DateUtils;

import java.util.List;

public class DoorControlListAdapter extends CTHAdapter<AuthorizationListResp> {
	
	/**
	 * Starts as false, so getToname is used until setApplyListShow(true) is called.
	 */
	private boolean isApplyListShow;
	
	public DoorControlListAdapter(Context context, List<AuthorizationListResp> data) {
		super(context, data);
	}

	public int getCount() {
		return data.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		AuthorizationListResp authorizationListResp = data.get(position);
		HolderViewStatic viewContent;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.doorcontrol_list_item, null);
			viewContent.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewContent.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewContent.linearlayout_authorization = (LinearLayout) convertView.findViewById(R.id.linearlayout_authorization);
			viewContent.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewContent.tv_community = (TextView) convertView.findViewById(R.id.tv_community);
			viewContent.tv_auth_time = (TextView) convertView.findViewById(R.id.tv_auth_time);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		String name;
		if(isApplyListShow) { // 申请列表
			name = authorizationListResp.getFromname();
		} else { // 授权列表
			name = authorizationListResp.getToname();
		}
		
		// Starts empty, so a type other than "1" or "2", or a usertype outside the listed codes,
		// shows blank status text.
		String statuString = "";
		String type = authorizationListResp.getType(); //  1申请2授权
		String isdelete = authorizationListResp.getIsdeleted();
		
		if("1".equals(type)) { // 申请列表
			viewContent.tv_community.setVisibility(View.GONE);
			// A deleted application shows the rejected status. Any other isdeleted value, null
			// included, shows the unreplied status.
			if("1".equals(isdelete)) {
				viewContent.tv_type.setTextColor(context.getResources().getColor(R.color.apply_status_reject));
				statuString = context.getString(R.string.apply_status_reject);
			} else {
				viewContent.tv_type.setTextColor(context.getResources().getColor(R.color.apply_status_unapprove));
				statuString = context.getString(R.string.apply_status_unreply);
			}
		} else if("2".equals(type)) { // 授权列表
			viewContent.tv_community.setVisibility(View.VISIBLE);
			if("1".equals(isdelete)) { // 删除状态 1已删除0未删除
				viewContent.tv_type.setTextColor(context.getResources().getColor(R.color.authorization_status_expire));
				statuString = "已失效";
			} else if("2".equals(type)) { // 未删除，显示授权时长
				String auType = authorizationListResp.getUsertype(); // 授权类型1永久2一周3一天4二小时5一年
				viewContent.tv_type.setTextColor(context.getResources().getColor(R.color.apply_status_pass));

				if("1".equals(auType)) {
					statuString = "永久";
				} else if("2".equals(auType)) {
					statuString = "7天";
					
				} else if("3".equals(auType)) {
					statuString = "1天";
					
				} else if("4".equals(auType)) {
					statuString = "2小时";
					
				} else if("5".equals(auType)) {
					statuString = "1年";
				}
			}
		}

		viewContent.tv_name.setText(name);
		viewContent.tv_type.setText(statuString);
		// The creation time is formatted with DATE_FORMAT_MONTH_DAY_TIME into the
		// authorization-time view, and the entry's getName goes into the community view.
		viewContent.tv_auth_time.setText(DateUtils.phpToString(authorizationListResp.getCreationtime(), DateUtils.DATE_FORMAT_MONTH_DAY_TIME));
		viewContent.tv_community.setText(authorizationListResp.getName());
		
		return convertView;
	}

	static class HolderViewStatic {
		TextView tv_name;
		TextView tv_time;
		TextView tv_type; // 答复状态
		TextView tv_community; // 小区
		TextView tv_auth_time; // 授权时间
		LinearLayout linearlayout_authorization;
	}

	public boolean isApplyListShow() {
		return isApplyListShow;
	}

	public void setApplyListShow(boolean isApplyListShow) {
		this.isApplyListShow = isApplyListShow;
	}

}
