/*
 * Lets the user either approve or reject a pending door-access authorization, or grant an existing
 * one again, for a chosen community and duration. onCreate reads the mode flag and the
 * authorization record from the intent, binds the views, then fills them from the record and from
 * the community list stored for the saved account. The duration buttons and the community dialog
 * only update the shared fields usertype and communityResp. approve or authorize later reads those
 * fields, turns the duration into start and stop times, and sends them through DoorControlService.
 * A successful request returns RESULT_OK and closes the screen, while a failure shows the message
 * and keeps the screen open.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.SelectCommunityAdapter;
import com.lantebex.app.entity.AuthorizationListResp;
import com.lantebex.app.entity.CommunityResp;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DoorControlService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.weitown.ui.SelectCommunityDialog;

import java.util.ArrayList;
import java.util.List;

public class DoorControlAuthorizationApproveActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "DoorControlAuthorizationApproveActivity";
	/**
	 * Starts true, but getIntentData always overwrites it and falls back to false, the
	 * re-authorize mode, when the extra is absent.
	 */
	private boolean isApprove = true;// true是审批，false是再次授权
	/**
	 * Record passed in through the intent; when it is null the views stay mostly empty and both
	 * submit actions do nothing.
	 */
	private AuthorizationListResp authorizationListResp;
	private TextView tv_title;
	private Button btn_back;
	private TextView tv_name;// 授权或被授权的姓名
	private TextView tv_community;// 要授权的小区
	private ImageView iv_left_arrow;
	private Button btn_forever;
	private Button btn_1_year;
	private Button btn_7_day;
	private Button btn_1_day;
	private Button btn_2_hour;
	/**
	 * Duration code sent to the server, kept in step with the highlighted button by setTypeView: 1
	 * forever, 2 seven days, 3 one day, 4 two hours, 5 one year.
	 */
	private String usertype = "4";// 授权的时长，默认两小时
	private LinearLayout li_approve;
	private TextView tv_memo;
	private Button btn_pass;
	private Button btn_reject;
	private Button btn_ensure;
	private ColourAccount account;
	/**
	 * Communities stored for the saved account; it stays empty when no account or list is saved,
	 * which leaves communityResp null.
	 */
	private List<CommunityResp> communityList = new ArrayList<>();
	private CommunityResp communityResp;
	/**
	 * Index of communityResp in communityList, or -1 when nothing is chosen; the dialog adapter
	 * uses it to mark the current choice.
	 */
	private int whichCommunitySel = -1;
	/**
	 * Created on the first submit and reused for later requests.
	 */
	private DoorControlService doorControlService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_control_authorization_approve_activity);
		// Intent data must be read, and the views found, before prepareData uses both.
		getIntentData();
		prepareView();
		prepareData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		isApprove = intent.getBooleanExtra("isApprove", false);
		authorizationListResp = (AuthorizationListResp) intent
				.getSerializableExtra("authorizationListResp");
	}

	private void prepareView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_community = (TextView) findViewById(R.id.tv_community);
		tv_community.setOnClickListener(this);
		iv_left_arrow = (ImageView) findViewById(R.id.iv_left_arrow);
		iv_left_arrow.setOnClickListener(this);
		btn_forever = (Button) findViewById(R.id.btn_forever);
		btn_forever.setOnClickListener(this);
		btn_1_year = (Button) findViewById(R.id.btn_1_year);
		btn_1_year.setOnClickListener(this);
		btn_7_day = (Button) findViewById(R.id.btn_7_day);
		btn_7_day.setOnClickListener(this);
		btn_1_day = (Button) findViewById(R.id.btn_1_day);
		btn_1_day.setOnClickListener(this);
		btn_2_hour = (Button) findViewById(R.id.btn_2_hour);
		btn_2_hour.setOnClickListener(this);
		// Matches the default usertype of 4, so the two-hour button is highlighted before any
		// record code is applied.
		btn_2_hour.setSelected(true);
		li_approve = (LinearLayout) findViewById(R.id.li_approve);
		tv_memo = (TextView) findViewById(R.id.tv_memo);
		btn_pass = (Button) findViewById(R.id.btn_pass);
		btn_pass.setOnClickListener(this);
		btn_reject = (Button) findViewById(R.id.btn_reject);
		btn_reject.setOnClickListener(this);
		btn_ensure = (Button) findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(this);
	}

	private void prepareData() {
		account = SharePreferenceHelper
				.getColourAccount(getApplicationContext());
		if (account != null) {
			List<CommunityResp> list = SharePreferenceHelper
					.getCommunityList(getApplicationContext(),
							account.getId());
			if (list != null && list.size() > 0) {
				communityList.addAll(list);
			}
		}
		// Approve mode shows the pass and reject buttons; re-authorize mode shows only the single
		// confirm button.
		if (isApprove) {
			tv_title.setText("批复");
			li_approve.setVisibility(View.VISIBLE);
			btn_ensure.setVisibility(View.GONE);
		} else {
			tv_title.setText("再次授权");
			li_approve.setVisibility(View.GONE);
			btn_ensure.setVisibility(View.VISIBLE);
		}
		if (authorizationListResp != null) {
			tv_name.setText(authorizationListResp.getToname());
			if (!isApprove) {// 再次授权
				// Re-authorizing keeps the community of the original grant by matching bid; if no
				// stored community matches, none is selected and submitting only asks the user to
				// pick one.
				for (int i = 0; i < communityList.size(); i++) {
					CommunityResp cResp = communityList.get(i);
					if (cResp.getBid().equals(authorizationListResp.getBid())) {
						communityResp = cResp;
						whichCommunitySel = i;
						break;
					}
				}
			} else {// 批复
				if (communityList.size() > 0) {// 默认选择第一个
					communityResp = communityList.get(0);
					whichCommunitySel = 0;
				}
			}
			if (communityResp != null) {
				tv_community.setText(communityResp.getName());
			}
			// The arrow is shown, and the dialog can open, only when there is more than one
			// community to choose from.
			if (communityList.size() > 1) {
				iv_left_arrow.setVisibility(View.VISIBLE);
			} else {
				iv_left_arrow.setVisibility(View.INVISIBLE);
			}
			if (communityResp != null) {
				Log.i(TAG, "communityResp.getName = " + communityResp.getName());
			}
			// Presets the duration from the record; a null or unknown code leaves the two-hour
			// default in place.
			String auType = authorizationListResp.getUsertype();
			if ("1".equals(auType)) {
				setTypeView(1);
			} else if ("2".equals(auType)) {
				setTypeView(2);
			} else if ("3".equals(auType)) {
				setTypeView(3);
			}else if ("4".equals(auType)) {
				setTypeView(4);
			}else if ("5".equals(auType)) {
				setTypeView(5);
			}
			tv_memo.setText(authorizationListResp.getMemo());
		}
	}

	@Override
	public void onClick(View v) {
		// Each duration button maps to its code through setTypeView; the codes do not follow the
		// button order, for example one year is 5 while forever is 1.
		switch (v.getId()) {
		case R.id.btn_ensure:
			authorize();
			break;
		case R.id.tv_community:
		case R.id.iv_left_arrow:
			if(communityList.size() > 1){
				selectCommunity();
			}
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_2_hour:
			setTypeView(4);
			break;
		case R.id.btn_1_day:
			setTypeView(3);
			break;
		case R.id.btn_7_day:
			setTypeView(2);
			break;
		case R.id.btn_1_year:
			setTypeView(5);
			break;
		case R.id.btn_forever:
			setTypeView(1);
			break;
			case R.id.btn_pass://通过
			// Pass sends "1" and reject sends "2"; the duration and community chosen on screen are
			// sent with either result.
			approve("1");
				break;
			case R.id.btn_reject://不通过
			approve("2");
				break;

		}
	}
	
	/**
	 * Sets usertype to the given code and highlights only the matching button, so the highlight
	 * always shows what will be sent; a value outside 1 to 5 changes nothing.
	 */
	public void setTypeView(int which){
		Log.i(TAG, "which = " + which);
		switch (which) {
		case 1:
			usertype = "1";
			btn_forever.setSelected(true);
			btn_1_year.setSelected(false);
			btn_7_day.setSelected(false);
			btn_1_day.setSelected(false);
			btn_2_hour.setSelected(false);
			break;
		case 2:
			usertype = "2";
			btn_forever.setSelected(false);
			btn_1_year.setSelected(false);
			btn_7_day.setSelected(true);
			btn_1_day.setSelected(false);
			btn_2_hour.setSelected(false);
			break;
		case 3:
			usertype = "3";
			btn_forever.setSelected(false);
			btn_1_year.setSelected(false);
			btn_7_day.setSelected(false);
			btn_1_day.setSelected(true);
			btn_2_hour.setSelected(false);
			break;
		case 4:
			usertype = "4";
			btn_forever.setSelected(false);
			btn_1_year.setSelected(false);
			btn_7_day.setSelected(false);
			btn_1_day.setSelected(false);
			btn_2_hour.setSelected(true);
			break;
		case 5:
			usertype = "5";
			btn_forever.setSelected(false);
			btn_1_year.setSelected(true);
			btn_7_day.setSelected(false);
			btn_1_day.setSelected(false);
			btn_2_hour.setSelected(false);
			break;

		}
	}
	
	/**
	 * Opens a dialog listing communityList with the current choice marked; tapping a row updates
	 * communityResp, whichCommunitySel and the label, then closes the dialog.
	 */
	private void selectCommunity() {
		final SelectCommunityDialog dialog = new SelectCommunityDialog(
				DoorControlAuthorizationApproveActivity.this, R.style.selectorDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		tv_title.setText("选择小区");
		final ListView listView = (ListView) dialog.findViewById(R.id.listview);
		final SelectCommunityAdapter adapter = new SelectCommunityAdapter(
				DoorControlAuthorizationApproveActivity.this, communityList,
				whichCommunitySel);
		listView.setAdapter(adapter);
		// Lists longer than three rows get a fixed height so the dialog does not grow with the
		// list; shorter lists keep their layout height.
		if (communityList != null && communityList.size() > 3) {
			setListViewHeightBasedOnChildren(listView);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommunityResp data = communityList.get(position);
				if (data != null) {
					communityResp = data;
					whichCommunitySel = position;
					adapter.setWhichCommunitySel(whichCommunitySel);
					tv_community.setText(communityResp.getName());
				}
				dialog.dismiss();
			}
		});
	}
	
	private void setListViewHeightBasedOnChildren(ListView absListView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = absListView.getAdapter();
		if (listAdapter != null && listAdapter.getCount() > 0) {

			// 按第一项的高度把列表限制为三行
			View listItem = listAdapter.getView(0, null, absListView);
			// A spec of 0 is UNSPECIFIED, so the first row reports its natural height, and every
			// row is assumed to be that tall.
			listItem.measure(0, 0);
			// For example, a first row measuring 48 pixels gives a list height of 144.
			int totalHeight = (listItem.getMeasuredHeight() * 3);

			Log.i(TAG, "totalHeight = " + totalHeight);
			ViewGroup.LayoutParams params = absListView.getLayoutParams();
			params.height = totalHeight;
			absListView.setLayoutParams(params);
		}
	}
	
	/**
	 * 审批
	 * @param approve
	 */
	private void approve(String approve) {
		if (authorizationListResp != null) {
			String id = authorizationListResp.getId();
			// Without a selected community this only shows a prompt to pick one and sends nothing.
			if (communityResp != null) {
				String bid = communityResp.getBid();
				long currentTime = DateUtils.getCurrentDate();
				long stop = 0L;
				String date = String.valueOf(currentTime);
				String starttime, stoptime, granttype, autype;
				// Forever sends 0 for both times with granttype 1 and autype 2; every timed
				// duration sends autype 1, granttype 0 and formatted start and stop times.
				if ("1".equals(usertype)) {// 永久权限
					starttime = "0";
					stoptime = "0";
					granttype = "1";
					autype = "2";
				} else {
					autype = "1";
					granttype = "0";
					if ("2".equals(usertype)) {// 7天权限
						// The offsets are seconds, so currentTime is treated as seconds; two hours
						// adds 7200 and one year adds 31,536,000, and each product still fits in
						// an int before it is added to the long.
						stop = currentTime + 60 * 60 * 24 * 7;
					} else if ("3".equals(usertype)) {// 1天权限
						stop = currentTime + 60 * 60 * 24;
					} else if ("4".equals(usertype)) {// 2小时权限
						stop = currentTime + 60 * 60 * 2;
					}else if ("5".equals(usertype)) {// 1年权限
						stop = currentTime + 60 * 60 * 24 * 365;
					}
					starttime = DateUtils.phpToTimeString(new StringBuilder(
							String.valueOf(currentTime)).toString());
					stoptime = DateUtils.phpToTimeString(new StringBuilder(
							String.valueOf(stop)).toString());
				}
				// The memo sent is always empty; tv_memo only displays the memo of the record.
				String memo = "";
				if (doorControlService == null) {
					doorControlService = new DoorControlService(
							getApplicationContext());
				}
				// While loading is shown, backClicked does not allow back, so the screen stays
				// until a callback hides it.
				showLoading(getString(R.string.processing));
				// approveNew takes usertype, autype and granttype in that order.
				doorControlService.approveNew(id,bid, approve, usertype, autype,
						granttype, starttime, stoptime, memo,
						new GetOneRecordListener<String>() {

							@Override
							public void onFinish(String data) {
								hideLoading();
								// The caller receives RESULT_OK only on success; on failure the
								// screen stays open so the user can try again.
								setResult(RESULT_OK);
								finish();
							}

							@Override
							public void onFailed(String Message) {
								hideLoading();
								ToastHelper.showMsg(
										DoorControlAuthorizationApproveActivity.this,
										Message, false);
							}
						});
			} else {
				ToastHelper.showMsg(this, "请选择小区", false);
			}
		}
	}
	
	/**
	 * 再次授权
	 */
	private void authorize(){
		if (authorizationListResp != null) {
			// Uses the same time and code derivation as approve, but targets the record's toid
			// rather than its id and sends no pass or reject value.
			String toid = authorizationListResp.getToid();
			if (communityResp != null) {
				String bid = communityResp.getBid();
				long currentTime = DateUtils.getCurrentDate();
				long stop = 0L;
				String date = String.valueOf(currentTime);
				String starttime, stoptime, granttype, autype;
				if ("1".equals(usertype)) {// 永久权限
					starttime = "0";
					stoptime = "0";
					granttype = "1";
					autype = "2";
				} else {
					autype = "1";
					granttype = "0";
					if ("2".equals(usertype)) {// 7天权限
						stop = currentTime + 60 * 60 * 24 * 7;
					} else if ("3".equals(usertype)) {// 1天权限
						stop = currentTime + 60 * 60 * 24;
					} else if ("4".equals(usertype)) {// 2小时权限
						stop = currentTime + 60 * 60 * 2;
					} else if ("5".equals(usertype)) {// 1年权限
						stop = currentTime + 60 * 60 * 24 * 365;
					}
					starttime = DateUtils.phpToTimeString(new StringBuilder(
							String.valueOf(currentTime)).toString());
					stoptime = DateUtils.phpToTimeString(new StringBuilder(
							String.valueOf(stop)).toString());
				}
				String memo = "";
				if (doorControlService == null) {
					doorControlService = new DoorControlService(
							getApplicationContext());
				}
				showLoading(getString(R.string.processing));
				// reAuthorize takes granttype before autype, the reverse of the order used by
				// approveNew.
				doorControlService.reAuthorize(toid,bid, usertype,
						granttype, autype, starttime, stoptime, 
						memo, new GetOneRecordListener<String>() {

							@Override
							public void onFinish(String data) {
								hideLoading();
								setResult(RESULT_OK);
								finish();
							}

							@Override
							public void onFailed(String Message) {
								hideLoading();
								ToastHelper.showMsg(
										DoorControlAuthorizationApproveActivity.this,
										Message, false);
							}
						});
			} else {
				ToastHelper.showMsg(this, "请选择小区", false);
			}
		}
	}
	
	@Override
	void backClicked() {
		// A back press while a request is loading leaves isBackAllowed unchanged.
		if(!isShowingLoading()){
			this.isBackAllowed = true;
		}
	}
}
