/*
 * Loads one feedback item by the "tid" extra and shows its date, content, reply status and the
 * merchant phone that comes back with it. A successful fetch sets feedbackResp, tel and isread
 * together before prepareData fills the views. The phone button reads the same tel field.
 * backClicked reports the tid back to the message center only after a successful load.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.FeedbackService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

/**
 * 问题反馈详情，从消息中心按"tid"读取
 */
public class FeedBackDetailsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FeedBackDetailsActivity";
	/**
	 * 内容
	 */
	private TextView txtContent;
	/**
	 * 回复
	 */
	private TextView txtReply;
	/**
	 * 日期
	 */
	private TextView lblDate;
	/**
	 * 状态
	 */
	private TextView lblStatus;
	/**
	 * 商家电话
	 */
	private TextView lblMobile;
	private Button btn_shop_tel;
	private FeedbackResp feedbackResp;
	private FeedbackService feedbackService;
	private String tel;
	private String tid;
	/**
	 * Becomes true only after a non-null detail has loaded, and it decides whether a result is
	 * sent back on exit.
	 */
	private boolean isread = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_details);
		prepareView();
		tid = getIntent().getStringExtra("tid");
		// Without a tid nothing is requested, and the views keep their layout defaults.
		if (tid != null) {
			getDetailinfoMsgCenter();
		}
	}

	private void prepareView() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("反馈详情");
		lblDate = (TextView) findViewById(R.id.lbl_date);
		lblStatus = (TextView) findViewById(R.id.lbl_status);
		txtContent = (TextView) findViewById(R.id.txt_content);
		txtReply = (TextView) findViewById(R.id.txt_reply);
		lblMobile = (TextView) findViewById(R.id.lbl_mobile);
		btn_shop_tel = (Button) findViewById(R.id.btn_shop_tel);
		btn_shop_tel.setOnClickListener(this);
	}

	private void getDetailinfoMsgCenter() {
		if (feedbackService == null) {
			feedbackService = new FeedbackService(getApplicationContext());
		}
		showLoading(getString(R.string.loading_data));
		// The listener's second value is the merchant phone number, which is stored in tel.
		feedbackService.DetailinfoMsgCenter(tid, new GetTwoRecordListener<FeedbackResp, String>() {
			@Override
			public void onFinish(FeedbackResp data1, String data2) {
				hideLoading();
				// A null detail is ignored without a message, so isread stays false and no read
				// result is returned.
				if (data1 != null) {
					feedbackResp = data1;
					tel = data2;
					isread = true;
					prepareData();
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}

	private void prepareData() {
		if (feedbackResp != null) {
			lblDate.setText(DateUtils.phpToTimeString(feedbackResp.getCreationtime()));
			txtContent.setText(feedbackResp.getContent());
			// 有回复内容即为已回复
			if (StringUtils.isNotEmpty(feedbackResp.getReplycontent())) {
				lblStatus.setText(getResources().getString(R.string.feedback_activity_already_reply));
				txtReply.setText(feedbackResp.getReplycontent());
			} else {
				lblStatus.setText("待回复");
			}
			// A null phone keeps the label's default text.
			if (tel != null) {
				lblMobile.setText(tel);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_shop_tel:
			// An empty or null tel shows a no-number toast instead of dialing.
			if (StringUtils.isEmpty(tel)) {
				ToastHelper.showMsg(this, getResources().getString(R.string.book_info_no_mobile), false);
			} else {
				PhoneCallHelper.makePhoneCall(tel, this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// The first back press during loading only dismisses the spinner; a later press leaves the
		// screen.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			// 把已读的消息id交回消息中心
			if (tid != null && isread) {
				// Reached only for a loaded detail; otherwise the activity closes with no result
				// set.
				Intent intent = new Intent();
				intent.putExtra("tid", tid);
				intent.putExtra("isread", isread);
				setResult(MsgCenterActivity.MESSAGE_RECHARGE_FEEDBACK, intent);
			}
			isBackAllowed = true;
		}
	}
}
