/*
 * Shows one door-access record passed in the Intent either as an application (type "1") or as an
 * authorization, with a header of details above a ListView of its history. onCreate must call
 * prepareView first, since getIntentData writes titles and hides header rows found there, and the
 * loads rely on the adapter being in place; prepareData then fills the header from the same
 * record. History is fetched through DoorControlService and appended to the shared datas list. The
 * header button resubmits the request and the phone row dials the record's mobile; successful
 * server actions set RESULT_OK and close the screen.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 门禁申请详情 / 授权详情
 */
public class DoorControlApplyforDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_name;
	private TextView tv_status;
	private TextView tv_authorization_time;
	private TextView tv_type;
	private TextView tv_community;
	private ListView listview;
	private TextView tv_memo;
	private AuthorizationHistoryListAdapter adapter;
	/**
	 * Backing list for the adapter; load callbacks append to it and never clear it.
	 */
	private ArrayList<AuthorizationHistoryListResp> datas = new ArrayList<AuthorizationHistoryListResp>();
	private DoorControlService doorControlService;
	private Button btn_back;
	private Button btn_cancel;
	/**
	 * Record from the "applyListResp" extra; when it is null the header stays empty, no load
	 * starts and the authorization titles are shown.
	 */
	private AuthorizationListResp authorizationListResp;
	private TextView txt_title;
	private LinearLayout li_community, li_time;
	private TextView txt_auth_time;
	private static final String TAG = "DoorControlApplyforDetailActivity";
	private TextView txt_certigier;
	private RelativeLayout rl_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_control_authorization_detail_activity);

		prepareView();
		// Must follow prepareView: it sets txt_title, txt_auth_time and header row visibility,
		// which are null until found there.
		getIntentData();
		prepareData();
	}

	/**
	 * 获取页面的传值数据
	 */
	private void getIntentData() {
		authorizationListResp = (AuthorizationListResp) getIntent()
				.getSerializableExtra("applyListResp");

		/**
		 * type为1，是点击进来的授权申请的历史记录。
		 * type为2,是点击进来的授权检测
		 */
		if (authorizationListResp != null
				&& "1".equals(authorizationListResp.getType())) {
			// Application history is queried by the record's fromid alone, while the authorization
			// branch sends bid, toid and fromid.
			loadApplyforHistoryList();

			txt_title.setText("申请详情");
			txt_auth_time.setText("申请时间：");
			li_community.setVisibility(View.GONE);
			li_time.setVisibility(View.GONE);
		} else {
			loadAuthorizaHistoryList();

			txt_title.setText("授权详情");
			txt_auth_time.setText("授权时间：");

		}

	}

	/**
	 * 页面基本初始化
	 */
	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);

		// Inflated without a parent and added as the list header, so it scrolls with the history
		// rows; its views are looked up on header, not on the activity.
		View header = LayoutInflater.from(this).inflate(
				R.layout.door_control_authorization_detail_header, null);

		btn_cancel = (Button) header.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		li_community = (LinearLayout) header.findViewById(R.id.li_community);
		li_time = (LinearLayout) header.findViewById(R.id.li_time);
		txt_auth_time = (TextView) header.findViewById(R.id.txt_auth_time);
		rl_tel = (RelativeLayout) header.findViewById(R.id.rl_tel);
		rl_tel.setOnClickListener(this);
		txt_certigier = (TextView) header.findViewById(R.id.txt_certigier);
		txt_certigier.setText("授  权  人：");

		tv_name = (TextView) header.findViewById(R.id.tv_name);
		tv_community = (TextView) header.findViewById(R.id.tv_community);
		tv_status = (TextView) header.findViewById(R.id.tv_status);
		tv_type = (TextView) header.findViewById(R.id.tv_type);
		tv_authorization_time = (TextView) header
				.findViewById(R.id.tv_authorization_time);
		tv_memo = (TextView) header.findViewById(R.id.tv_memo);
		// Built on datas before any load starts, so the callbacks only need notifyDataSetChanged.
		adapter = new AuthorizationHistoryListAdapter(this, true, datas);
		listview = (ListView) findViewById(R.id.listview);
		listview.addHeaderView(header);
		listview.setAdapter(adapter);
	}

	/**
	 * 获取申请历史记录列表
	 */
	private void loadApplyforHistoryList() {
		if (authorizationListResp != null) {
			String bid = authorizationListResp.getFromid();

			if (doorControlService == null) {
				doorControlService = new DoorControlService(
						getApplicationContext());
			}

			showLoading(getString(R.string.loading_data));
			doorControlService
					.getAppForHistoryList(
							bid,
							new GetMutilResultListener<AuthorizationHistoryListResp>() {

								@Override
								public void onFinish(
										List<AuthorizationHistoryListResp> data,
										String succString) {
									hideLoading();
									// A null or empty reply leaves the list as it is with no
									// message; only onFailed shows a toast.
									if (data != null && data.size() > 0) {
										datas.addAll(data);
										adapter.notifyDataSetChanged();
									}

								}

								@Override
								public void onFailed(String message) {
									hideLoading();
									ToastHelper.showMsg(
											DoorControlApplyforDetailActivity.this,
											message, false);
								}
							});

		}
	}

	/**
	 * 获取授权历史记录列表
	 */
	private void loadAuthorizaHistoryList() {
		if (authorizationListResp != null) {
			String toid = authorizationListResp.getToid();
			String bid = authorizationListResp.getBid();
			String fromid = authorizationListResp.getFromid();

			if (doorControlService == null) {
				doorControlService = new DoorControlService(
						getApplicationContext());
			}

			showLoading(getString(R.string.loading_data));
			doorControlService
					.getAuthorizationHistoryList(
							bid,
							toid,
							fromid,
							new GetMutilResultListener<AuthorizationHistoryListResp>() {

								@Override
								public void onFinish(
										List<AuthorizationHistoryListResp> data,
										String succString) {
									hideLoading();
									if (data != null && data.size() > 0) {
										datas.addAll(data);
										adapter.notifyDataSetChanged();
									}

								}

								@Override
								public void onFailed(String message) {
									hideLoading();
									ToastHelper.showMsg(
											DoorControlApplyforDetailActivity.this,
											message, false);
								}
							});

		}
	}

	/**
	 * 授权基本信息
	 */
	private void prepareData() {
		if (authorizationListResp != null) {
			tv_name.setText(authorizationListResp.getFromname());
			String type = authorizationListResp.getType();
			String isdelete = authorizationListResp.getIsdeleted();
			// Status and button depend on type and isdeleted: type "1" with "1" is refused and
			// offers reapply, with "0" is pending and hides the button; type "2" with "1" is
			// expired and offers reapply, any other value is approved and hides the button. Type
			// "1" with another isdeleted value changes neither.
			if ("1".equals(type)) {
				if ("1".equals(isdelete)) {
					tv_status.setText("拒绝");
					btn_cancel.setText("再次申请");
				} else if ("0".equals(isdelete)) {
					tv_status.setText("未批复");
					btn_cancel.setVisibility(View.GONE);
				}
			} else if ("2".equals(type)) {
				if ("1".equals(isdelete)) {
					tv_status.setText("已失效");
					btn_cancel.setText("再次申请");
				} else {
					tv_status.setText("通过");
					btn_cancel.setVisibility(View.GONE);
				}
				// Only authorizations show a duration; usertype "1" to "5" maps to permanent, 7
				// days, 1 day, 2 hours and 1 year, and other values leave tv_type unchanged.
				String userType = authorizationListResp.getUsertype();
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
			}

			// Creation time is formatted by DateUtils.phpToTimeString for both record types.
			tv_authorization_time.setText(DateUtils
					.phpToTimeString(authorizationListResp.getCreationtime()));
			tv_memo.setText(authorizationListResp.getMemo());
			tv_community.setText(authorizationListResp.getName());

		}
	}

	/**
	 * 取消授权申请
	 */
	private void cancelAuthorize(String id) {

		if (doorControlService == null) {
			doorControlService = new DoorControlService(getApplicationContext());
		}

		showLoading(getString(R.string.processing));
		doorControlService.cancelAuthorize(id,
				new GetOneRecordListener<String>() {

					@Override
					public void onFinish(String data) {
						hideLoading();

						// Success returns RESULT_OK without extras and closes the screen; failure
						// keeps it open with the server message.
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed(String message) {
						hideLoading();

						ToastHelper.showMsg(
								DoorControlApplyforDetailActivity.this,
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

		case R.id.btn_cancel:
			if (authorizationListResp != null) {
				String cid = authorizationListResp.getCid();
				// An empty cid or "0" falls back to fromid, so a record with cid "0" and fromid
				// "12" reapplies with "12".
				if (StringUtils.isEmpty(cid)
						|| cid.equalsIgnoreCase("0")) {
					cid = authorizationListResp.getFromid();
				}
				reapply(cid, authorizationListResp.getMemo());
			}
			break;

		case R.id.rl_tel:
			String tel = "";
			if (authorizationListResp != null) {
				tel = authorizationListResp.getMobile();
			}

			// Dials only when the record exists and has a non-empty mobile; otherwise the tap does
			// nothing.
			if (StringUtils.isNotEmpty(tel)) {
				PhoneCallHelper.makePhoneCall(tel, this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 再次申请
	 * 
	 * @param cid
	 * @param memo
	 */
	private void reapply(String cid, String memo) {
		if (doorControlService == null) {
			doorControlService = new DoorControlService(getApplicationContext());
		}

		showLoading(getString(R.string.processing));
		doorControlService.reapply(cid, memo,
				new GetOneRecordListener<String>() {

					@Override
					public void onFinish(String data) {
						hideLoading();

						// Same completion as cancelAuthorize: RESULT_OK then finish, while failure
						// keeps the screen open with the server message.
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed(String message) {
						hideLoading();

						ToastHelper.showMsg(
								DoorControlApplyforDetailActivity.this,
								message, false);
					}

				});
	}

	@Override
	void backClicked() {
		// Back is allowed only when no loading indicator is showing; while loading, this method
		// changes nothing.
		if (!isShowingLoading()) {
			hideLoading();

			isBackAllowed = true;
		}
	}
}
