/*
 * Displays one authorization record passed in as the serializable extra "authorizationListResp".
 * prepareView binds the views and creates the history adapter over datas, prepareData fills the
 * read-only fields, and loadAuthorizaHistoryList appends the server's history records to datas.
 * Tapping the mobile number dials it, and the reauthorize button opens the approve screen; when
 * that screen returns RESULT_OK, this one passes RESULT_OK up and closes. The order in onCreate
 * matters, because both fill steps write into views and into the adapter that prepareView creates.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.AuthorizationHistoryListAdapter;
import com.lantebex.app.entity.AuthorizationHistoryListResp;
import com.lantebex.app.entity.AuthorizationListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DoorControlService;
import com.lantebex.app.wcf.listener.GetMutilResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 门禁授权详情（我给别人的授权，type为"2"）：只读显示授权信息和授权记录，可再次授权
 */
public class DoorControlAuthorizationDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code that ties the reauthorize launch to its result in onActivityResult.
	 */
	private static final int INTENT_ACTION_REAUTHORIZE = 1;
	private AuthorizationListResp authorizationListResp;
	private TextView tv_name;
	private TextView tv_community;
	private TextView tv_status;
	private TextView tv_type;
	private TextView tv_authorization_time;
	private TextView tv_memo;
	private TextView tv_mobile;
	private ListView listview;
	private AuthorizationHistoryListAdapter adapter;
	/**
	 * Backing list shared with the adapter; history results are appended here, then
	 * notifyDataSetChanged redraws the ListView.
	 */
	private ArrayList<AuthorizationHistoryListResp> datas = new ArrayList<AuthorizationHistoryListResp>();
	private DoorControlService doorControlService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door_control_grant_detail);
		authorizationListResp = (AuthorizationListResp) getIntent()
				.getSerializableExtra("authorizationListResp");
		prepareView();
		prepareData();
		loadAuthorizaHistoryList();
	}

	private void prepareView() {
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("授权详情");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_community = (TextView) findViewById(R.id.tv_community);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_authorization_time = (TextView) findViewById(R.id.tv_authorization_time);
		tv_memo = (TextView) findViewById(R.id.tv_memo);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_mobile.setOnClickListener(this);
		Button btn_reauthorize = (Button) findViewById(R.id.btn_reauthorize);
		btn_reauthorize.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new AuthorizationHistoryListAdapter(this, false, datas);
		listview.setAdapter(adapter);
	}

	/**
	 * 授权基本信息
	 */
	private void prepareData() {
		// A missing extra leaves every field at its layout default instead of failing.
		if (authorizationListResp == null) {
			return;
		}
		tv_name.setText(authorizationListResp.getToname());
		tv_community.setText(authorizationListResp.getName());
		// isdeleted为"1"表示已失效
		if ("1".equals(authorizationListResp.getIsdeleted())) {
			tv_status.setText("已失效");
		} else {
			tv_status.setText("有效");
		}
		// 1永久 2七天 3一天 4两小时 5一年
		String userType = authorizationListResp.getUsertype();
		// A usertype outside 1 to 5, including null, leaves tv_type unchanged.
		if ("1".equals(userType)) {
			tv_type.setText("永久");
		} else if ("2".equals(userType)) {
			tv_type.setText("7天");
		} else if ("3".equals(userType)) {
			tv_type.setText("1天");
		} else if ("4".equals(userType)) {
			tv_type.setText("2小时");
		} else if ("5".equals(userType)) {
			tv_type.setText("1年");
		}
		tv_authorization_time.setText(DateUtils
				.phpToTimeString(authorizationListResp.getCreationtime()));
		tv_memo.setText(authorizationListResp.getMemo());
		tv_mobile.setText(authorizationListResp.getMobile());
	}

	/**
	 * 获取授权历史记录列表
	 */
	private void loadAuthorizaHistoryList() {
		if (authorizationListResp == null) {
			return;
		}
		// The service is created once on first use and reused afterwards.
		if (doorControlService == null) {
			doorControlService = new DoorControlService(getApplicationContext());
		}
		showLoading(getString(R.string.loading_data));
		// History is queried by the record's bid, toid and fromid, in that argument order.
		doorControlService.getAuthorizationHistoryList(
				authorizationListResp.getBid(),
				authorizationListResp.getToid(),
				authorizationListResp.getFromid(),
				new GetMutilResultListener<AuthorizationHistoryListResp>() {

					@Override
					public void onFinish(List<AuthorizationHistoryListResp> data,
							String succString) {
						hideLoading();
						// A null or empty result leaves the list as it is; a non-empty result is
						// appended to datas rather than replacing it.
						if (data != null && data.size() > 0) {
							datas.addAll(data);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailed(String message) {
						// On failure the spinner is hidden and the server message is shown as a
						// toast; the history list stays as it was.
						hideLoading();
						ToastHelper.showMsg(DoorControlAuthorizationDetailActivity.this,
								message, false);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.tv_mobile:
			// Dials only when the record exists and has a non-empty mobile number.
			if (authorizationListResp != null
					&& StringUtils.isNotEmpty(authorizationListResp.getMobile())) {
				PhoneCallHelper.makePhoneCall(authorizationListResp.getMobile(), this);
			}
			break;
		case R.id.btn_reauthorize:
			// 再次授权（批复界面的isApprove=false模式）
			if (authorizationListResp != null) {
				// The record goes to the approve screen under the same extra key that this screen
				// reads.
				Intent intent = new Intent(this, DoorControlAuthorizationApproveActivity.class);
				intent.putExtra("authorizationListResp", authorizationListResp);
				intent.putExtra("isApprove", false);
				startActivityForResult(intent, INTENT_ACTION_REAUTHORIZE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 再次授权成功后返回，门禁首页重新加载列表
		if (requestCode == INTENT_ACTION_REAUTHORIZE && resultCode == RESULT_OK) {
			// Any other result, such as a cancelled reauthorization, keeps this screen open with
			// its current data.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	void backClicked() {
		// Back is ignored while the history request is loading; once hideLoading has run, back
		// proceeds normally.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		}
	}
}
