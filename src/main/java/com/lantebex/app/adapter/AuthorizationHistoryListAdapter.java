/*
 * Binds authorization history records to list rows that show a formatted modification time and a
 * status label. The flag passed to the constructor chooses which field feeds the label. With the
 * flag set, a non-empty status code wins and the user type is the fallback; without it, only the
 * user type is read. Any code outside the listed ones produces an empty label. Each row caches its
 * two text views in a HolderViewStatic tag.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.AuthorizationHistoryListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;

import java.util.List;

public class AuthorizationHistoryListAdapter extends CTHAdapter<AuthorizationHistoryListResp> {

	public AuthorizationHistoryListAdapter(Context context, Boolean flag,
			List<AuthorizationHistoryListResp> data) {
		super(context, data);
		this.flag = flag;
	}

	/**
	 * Fixed for the adapter's lifetime, so every row uses the same label rule.
	 */
	private boolean flag;

	@Override
	public int getCount() {
		return data.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		AuthorizationHistoryListResp authorizationHistoryListResp = data
				.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.authorization_history_list_item, null);
			viewContent.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewContent.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			convertView.setTag(viewContent);

		} else {
			viewContent = (HolderViewStatic) convertView.getTag();

		}
		if (authorizationHistoryListResp != null) {
			viewContent.tv_time
					.setText(DateUtils.phpToTimeString(authorizationHistoryListResp
							.getModifiedtime()));
			// Starts empty, so an unmapped code writes a blank over any label left on a recycled
			// row.
			String auTypeString = "";
			if (flag) {
				String auType = authorizationHistoryListResp.getStatus();
				if (StringUtils.isNotEmpty(auType)) {
					// Status codes 0, 1 and 2 map to not replied, approved and rejected; any other
					// non-empty status leaves the label blank and never reaches the user type.
					if ("0".equals(auType)) {
						auTypeString = "未批复";
					} else if ("1".equals(auType)) {
						auTypeString = "通过";
					} else if ("2".equals(auType)) {
						auTypeString = "拒绝";
					}
				} else {
					// Fallback when the status is empty. Here user type "0" also maps; for
					// example, status "" with user type "4" gives "2小时".
					auType = authorizationHistoryListResp.getUsertype();
					if ("1".equals(auType)) {
						auTypeString = "永久";
					} else if ("2".equals(auType)) {
						auTypeString = "7天";
					} else if ("3".equals(auType)) {
						auTypeString = "1天";
					} else if ("4".equals(auType)) {
						auTypeString = "2小时";
					} else if ("5".equals(auType)) {
						auTypeString = "1年";
					} else if ("0".equals(auType)) {
						auTypeString = "未处理";
					}
				}
			} else {
				// Unlike the fallback branch above, user type "0" has no label here and shows
				// blank.
				String auType = authorizationHistoryListResp.getUsertype();
				if ("1".equals(auType)) {
					auTypeString = "永久";
				} else if ("2".equals(auType)) {
					auTypeString = "7天";
				} else if ("3".equals(auType)) {
					auTypeString = "1天";
				} else if ("4".equals(auType)) {
					auTypeString = "2小时";
				} else if ("5".equals(auType)) {
					auTypeString = "1年";
				}
			}
			viewContent.tv_status.setText(auTypeString);

		}
		return convertView;
	}

	static class HolderViewStatic {
		TextView tv_time;
		TextView tv_status;
	}

}
