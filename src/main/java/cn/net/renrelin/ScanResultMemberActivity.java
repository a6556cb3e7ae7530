/*
 * Shows a merchant's details from a scan and lets the user add that merchant's member card. The
 * merchant (biz) and card (bizCard) objects arrive as serializable intent extras. When biz is
 * missing but a "bid" extra exists, getBizInfo fetches both, and prepareData fills the labels
 * again. Joining goes through a confirmation dialog, then TransactionService.addCard with the card
 * id, merchant id and the intent's cid. The activity finishes with RESULT_OK or RESULT_CANCELED
 * depending on the outcome. Both requests share one lazily created service.
 */
package cn.net.renrelin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.TransactionBizCardResp;
import com.lantebex.app.entity.TransactionBizInfoResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class ScanResultMemberActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ScanResultMemberActivity";

	private Button btnCancel;
	private Button btnConfirm;

	/**
	 * Sent with both getBizInfo and addCard.
	 */
	private String cid;
	private TransactionBizInfoResp biz;
	/**
	 * Supplies the card id and merchant id for addCard; while it is null, the join button does
	 * nothing.
	 */
	private TransactionBizCardResp bizCard;

	private TextView lblName;
	private TextView lblTel;
	private TextView lblAddr;
	private TextView lblRank;

	private TransactionService transactionService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_member_activity);
		// init must run first, because prepareData and the bid check read the fields it fills.
		init();

		prepareView();
		prepareData();
		// 只带来商户 bid 时（扫码、交易时尚未入会）先取商户和会员卡
		if (biz == null && getIntent().getStringExtra("bid") != null) {
			// This fetch runs only when no biz object arrived, and the labels stay blank until it
			// succeeds.
			getBizInfo(getIntent().getStringExtra("bid"));
		}
	}

	private void getBizInfo(String bid) {
		if (transactionService == null) {
			transactionService = new TransactionService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getBizInfo(bid, cid, new GetMultilParamsListener() {

			@Override
			public void onFinish(Object... params) {
				hideLoading();
				// Results arrive by position: index 0 is the merchant info and index 2 the card;
				// index 1 is not read.
				biz = (TransactionBizInfoResp) params[0];
				bizCard = (TransactionBizCardResp) params[2];
				// Called again now that biz is set, filling the labels left blank in onCreate.
				prepareData();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				// On failure biz and bizCard stay null, so the labels stay empty and the join
				// button has no effect.
				ToastHelper.showMsg(ScanResultMemberActivity.this, Message, true);
			}
		});
	}

	/**
	 * 
	 * 功能描述 : 界面初始化
	 * 
	 */
	private void init() {
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");

		biz = (TransactionBizInfoResp) intent.getSerializableExtra("biz");
		bizCard = (TransactionBizCardResp) intent
				.getSerializableExtra("bizCard");
	}

	/**
	 * 
	 * 功能描述 : 准备界面
	 * 
	 */
	private void prepareView() {
		btnCancel = (Button) findViewById(R.id.btn_back);
		btnCancel.setOnClickListener(this);
		btnConfirm = (Button) findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);
		lblName = (TextView) findViewById(R.id.lbl_name);
		lblTel = (TextView) findViewById(R.id.lbl_tel);
		lblAddr = (TextView) findViewById(R.id.lbl_addr);
		lblRank = (TextView) findViewById(R.id.lbl_rank);
	}

	/**
	 * 
	 * 功能描述 : 准备数据
	 * 
	 */
	private void prepareData() {
		// A null biz leaves the labels as the layout defines them.
		if (biz != null) {
			lblName.setText(biz.getName());
			lblTel.setText(biz.getTel());
			lblAddr.setText(biz.getAddress());
			lblRank.setText(biz.getRankname());
		}
	}

	/**
	 * 
	 * 功能描述 : 添加会员卡
	 * 
	 */
	private void addMemberCard() {
		if (bizCard != null) {
			// The ids are copied into finals so the dialog's anonymous listener can use them.
			final String bid = bizCard.getBid();
			final String cardid = bizCard.getCardid();
			String message = getResources().getString(
					R.string.recommend_card_are_you_sure_add);
			String title = getResources().getString(
					R.string.discount_coupon_details_activity_remind);
			Dialog dialog = new AlertDialog.Builder(ScanResultMemberActivity.this)
					.setMessage(message)
					.setTitle(title)
					.setPositiveButton(
							getResources().getString(R.string.btn_Ensure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// An analytics event is recorded before the request is sent.
									MobclickAgent.onEvent(getApplicationContext(), "addCard", "二维码扫描加会员卡");
									if (transactionService == null) {
										transactionService = new TransactionService(
												getApplicationContext());
									}
									showLoading(getResources().getString(
											R.string.txt_being_processed));
									transactionService.addCard(cardid, bid, cid,
											new PostRecordResponseListener() {

												@Override
												public void onFinish(
														String succString) {
													hideLoading();
													ToastHelper.showMsg(
															ScanResultMemberActivity.this,
															succString, true);
													// Both outcomes close the screen; the result code
													// tells the caller whether the card was added.
													setResult(RESULT_OK);
													finish();
												}

												@Override
												public void onFailed(
														String failString) {
													hideLoading();
													ToastHelper.showMsg(
															ScanResultMemberActivity.this,
															failString, true);
													setResult(RESULT_CANCELED);
													finish();
												}
											});
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.btn_Cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Dismissing only closes the dialog, so the user can try again
									// or go back.
									arg0.dismiss();
								}
							}).create();
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_join:
			addMemberCard();
			break;
		}

	}

	@Override
	void backClicked() {
		// While the loading indicator shows, back only hides it; otherwise back is allowed and
		// RESULT_CANCELED is reported to the caller.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			return;
		}
		isBackAllowed = true;
		setResult(RESULT_CANCELED);
	}
}
