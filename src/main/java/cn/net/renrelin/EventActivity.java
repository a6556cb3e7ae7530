/*
 * Shows one event message and lets the user join or decline it. With a "tid" extra the message is
 * fetched through MessagePopularizeService. Without one it is read from the Serializable "resp"
 * extra and marked read. setDate then fills the text, the creation time, is_join and the event id,
 * and redraws the join status. Join sends is_join "1" at once, while decline sets "0" and asks for
 * confirmation first. A successful send sets RESULT_OK with is_join. When the message came by tid
 * and was fetched, leaving by button or by back returns result 9 with tid and isread.
 */
package cn.net.renrelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.MessageCenterReadHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.EventService;
import com.lantebex.app.wcf.caldavo.MessagePopularizeService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/**
 * 活动信息界面
 * 
 */
public class EventActivity extends BaseActivity implements View.OnClickListener {
	private TextView isJoin;
	private Button eventConfirm, btnBack, eventNotJoin;// 参加活动、返回、不参加活动按钮
	private TextView txtEvent, txtEventCreationtime;// 活动内容、创建时间
	/**
	 * isJoin handles "1", "3" and "0"; other values leave the status text and layout as they are.
	 */
	private String is_join = "0";// 是否参加活动
	private EventService eventService;
	/**
	 * id is the event id sent by sendEnent. MsgId is the incoming tid. succEevent is the toast
	 * text shown after a successful send.
	 */
	private String id = "", MsgId, succEevent = "";
	private SalesPromotionListResp resp;
	private MessagePopularizeService service;
	/**
	 * Becomes true only after a fetch by tid returns data, and it decides whether back reports
	 * result 9.
	 */
	private boolean isread=false;

	/**
	 * 根据参加状态显示或隐藏的布局
	 */
	private LinearLayout eventLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity);
		prepareView();// 界面组件
		getIntentEvent();// 获取intent中的内容
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		eventConfirm = (Button) findViewById(R.id.event_confirm);
		eventConfirm.setOnClickListener(this);
		eventNotJoin = (Button) findViewById(R.id.event_notjoin);
		eventNotJoin.setOnClickListener(this);
		eventLayout = (LinearLayout) findViewById(R.id.layout);
		isJoin = (TextView) findViewById(R.id.isjoin);
		txtEvent = (TextView) findViewById(R.id.txt_event);
		txtEventCreationtime = (TextView) findViewById(R.id.txt_event_creationtime);
	}

	private void getIntentEvent() {
		Intent intent = getIntent();
		MsgId = intent.getStringExtra("tid");
		// A tid means the message must be fetched. Otherwise the whole message is expected in the
		// "resp" extra.
		if (MsgId != null) {
			getMsg();
		} else {
			resp = (SalesPromotionListResp) intent.getSerializableExtra("resp");
			setDate();
			// Only this branch marks the message read here; the tid branch reports reading through
			// result 9 instead.
			MessageCenterReadHelper.setisRead(this, resp.getTid(), "10");
		}
	}

	private void setDate() {
		if (resp != null) {
			txtEvent.setText(resp.getContent());
			txtEventCreationtime.setText(DateUtils.phpToTimeString(resp.getCreationtime()));
			// is_join and id come from the message's extra info, so a later send acts on this
			// event with its current join state.
			is_join = resp.getMsg_extinfo().getIs_join();
			id = resp.getMsg_extinfo().getInfo().getId();
			isJoin();
			isJoinNum(0);
		}
	}

	// 根据id查找消息的详情
	private void getMsg() {
		if (service == null) {
			service = new MessagePopularizeService(getApplicationContext());
		}
		showLoading("加载中...");
		service.getMsgInfo(MsgId, new GetOneRecordListener<SalesPromotionListResp>() {

			@Override
			public void onFinish(SalesPromotionListResp data) {
				hideLoading();
				if (data != null) {
					resp = data;
					isread=true;
					setDate();
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}

	// 判断参加活动人数
	private void isJoinNum(int flag) {
		// Integer.parseInt throws NumberFormatException if joinmembers is not a number. The
		// builders made below are not stored or shown.
		int joinMembers = Integer.parseInt(resp.getMsg_extinfo().getInfo().getJoinmembers());
		if (joinMembers == 0) {
			new StringBuilder(String.valueOf(flag + 0));
		} else {
			new StringBuilder(String.valueOf(joinMembers + flag));
		}
	}

	private void isJoin() {
		// "1" and "0" hide eventLayout and "3" shows it, each with its own status text.
		if (is_join.equalsIgnoreCase("1")) {
			isJoin.setText(getResources().getString(R.string.discount_coupon_details_activity_alredy_participate_in));
			eventLayout.setVisibility(View.GONE);
		} else if (is_join.equalsIgnoreCase("3")) {
			eventLayout.setVisibility(View.VISIBLE);
			isJoin.setText(getResources().getString(R.string.discount_coupon_details_activity_non_participate_in));
		} else if (is_join.equalsIgnoreCase("0")) {
			eventLayout.setVisibility(View.GONE);
			isJoin.setText(getResources().getString(R.string.discount_coupon_details_activity_not_participate_in));
		}
	}

	private void sendEnent() {
		if (eventService == null) {
			eventService = new EventService(getApplicationContext());
		}
		// The send uses the current id and is_join fields, so callers set is_join before calling.
		eventService.sendEvent(id, is_join, new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				// The status view is redrawn from the is_join value just sent. The result is set
				// without finishing, so it reaches the caller when the screen closes later.
				isJoin();
				isJoinNum(1);
				ToastHelper.showMsg(getApplicationContext(), succEevent, false);
				Intent intent = new Intent();
				intent.putExtra("is_join", is_join);
				setResult(Activity.RESULT_OK, intent);
			}

			@Override
			public void onFailed(String failString) {
				ToastHelper.showMsg(getApplicationContext(), failString, false);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			// Same result-9 rule as backClicked, so leaving by the on-screen button also reports
			// the read message.
			if (MsgId!=null) {
				if (isread) {
					Intent intent = new Intent();
					intent.putExtra("tid",MsgId);
					intent.putExtra("isread",isread);
					setResult(9, intent);
				}
			}
			onBackPressed();
			break;
		// 参加
		case R.id.event_confirm:
			is_join = "1";
			succEevent = getResources().getString(R.string.discount_coupon_details_activity_complate_submit_joinin);
			sendEnent();
			break;
		// 不参加
		case R.id.event_notjoin:
			// is_join becomes "0" before the dialog opens, and it stays "0" even if the user
			// cancels and nothing is sent.
			is_join = "0";
			succEevent = getResources().getString(R.string.discount_coupon_details_activity_complate_submit_non_joinin);
			notJoinDialog();
			isJoinNum(0);
			break;
		}
	}

	// 提示窗口
	private void notJoinDialog() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setMessage(
						getResources().getString(R.string.discount_coupon_details_activity_if_you_sure_non_joinin))
				.setTitle(getResources().getString(R.string.discount_coupon_details_activity_remind))
				.setPositiveButton(getResources().getString(R.string.btn_Ensure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The decline is sent only after the user confirms.
						sendEnent();
					}
				}).setNegativeButton(getResources().getString(R.string.btn_Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	void backClicked() {
		if (MsgId!=null) {
			if (isread) {
				Intent intent = new Intent();
				intent.putExtra("tid",MsgId);
				intent.putExtra("isread",isread);
				setResult(9, intent);
			}
		}
		
		// While loading, back only hides the indicator; a second back is then allowed through.
		if (isShowingLoading()) {
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}
}
