/*
 * Shows a pending card gift named by the "bid" and "tcid" intent extras and lets the user accept
 * it. On start, one getTempMemberInfo call returns three objects: tempCard, the gift record and
 * the related card. UpdateTemp writes tempCard's values to the lblNew* labels and the related
 * card's to the other value labels. Accepting goes through a confirmation dialog, then
 * transferCard with the ids taken from the fetched gift record. The activity finishes with
 * RESULT_OK or RESULT_CANCELED depending on the outcome. Both requests share one lazily created
 * service.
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

import com.lantebex.app.entity.TransactionCardInfoResp;
import com.lantebex.app.entity.TransactionTempResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/**
 * 二维码扫描赠送动作界面
 */
public class ScanResultTempActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ScanResultTempActivity";

	private Button btnCancel;
	private Button btnConfirm;

	/**
	 * bid and tcid from the intent are used only for the fetch; the transfer takes its ids from
	 * the response.
	 */
	private String tcid;
	private String bid;
	//赠送动作实体
	private TransactionTempResp tempMember;

	private TextView lblName;
	// 赠送动作结束后发送者本卡相关属性
	private TextView lblNewAmount;
	private TextView lblNewDiscounts;
	private TextView lblNewPoints;
	// 赠送动作开始前发送者本卡相关属性
	private TextView lblAmount;
	private TextView lblDiscounts;
	private TextView lblPoints;

	private TransactionCardInfoResp card; // 该名片相关的卡的信息
	private TransactionCardInfoResp tempCard; // 终端会员卡信息
	
	private TransactionService transactionService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_temp_activity);
		init();

		prepareView();
		prepareData();

	}

	private void init() {
		Intent intent = getIntent();
		bid = intent.getStringExtra("bid");
		tcid = intent.getStringExtra("tcid");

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
		lblName = (TextView) findViewById(R.id.lbl_tempname);
		lblNewPoints = (TextView) findViewById(R.id.lbl_newpoints);
		lblNewAmount = (TextView) findViewById(R.id.lbl_newamounts);
		lblNewDiscounts = (TextView) findViewById(R.id.lbl_newdiscounts);
		lblDiscounts = (TextView) findViewById(R.id.lbl_discounts);
		lblPoints = (TextView) findViewById(R.id.lbl_points);
		lblAmount = (TextView) findViewById(R.id.lbl_amounts);
	}

	/**
	 * 准备数据
	 */
	private void prepareData() {

		// Both ids must be non-null and non-empty. Otherwise nothing is fetched, the labels keep
		// their layout text, and tempMember stays null, so the transfer cannot start.
		if (bid != null && bid.length() > 0 && tcid != null && tcid.length() > 0) {
			getTempMemberInfo(bid, tcid);
		}
	}

	/**
	 * 更新赠送动作开始和结束后发送者本名片相关数据
	 * 
	 * @param oldCard
	 *            ：动作前
	 * @param tempCard
	 *            ：动作结束后
	 * @param tempResp
	 *            ：赠送动作
	 */
	public void UpdateTemp(TransactionCardInfoResp oldCard,
			TransactionCardInfoResp tempCard, TransactionTempResp tempResp) {
		// Nothing is written unless both tempCard and tempResp are present. The old-value labels
		// are filled only when oldCard is present too, so a missing oldCard leaves just those
		// three unset.
		if (tempCard != null && tempResp != null) {
			Log.e(TAG, tempCard.getCardname());

			lblName.setText(tempResp.getMembername());
			lblNewAmount.setText(tempCard.getAmounts());
			lblNewDiscounts.setText(tempCard.getDiscounts());
			lblNewPoints.setText(tempCard.getPoints());
			if (oldCard != null) {
				lblDiscounts.setText(oldCard.getDiscounts());
				lblPoints.setText(oldCard.getPoints());
				lblAmount.setText(oldCard.getAmounts());
			}
		}
	}

	/**
	 * 
	 * 获取赠送动作信息
	 * @param bid ：bizAccountid
	 * @param tcid ：临时会员卡
	 */
	private void getTempMemberInfo(String bid, String tcid) {
		if (transactionService == null) {
			transactionService = new TransactionService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getTempMemberInfo(bid, tcid,
				new GetMultilParamsListener() {

					@Override
					// 赠送后tempCard动态信息,赠给会员动作信息,赠送开始之前tempcard所属卡的动态信息
					public void onFinish(Object... params) {
						hideLoading();
						Log.e(TAG, "get temp member suc");
						// Indexes follow the callback order: 0 is tempCard, 1 the gift record, and
						// 2 the card that UpdateTemp receives as oldCard.
						tempCard = (TransactionCardInfoResp) params[0];
						tempMember = (TransactionTempResp) params[1];
						card = (TransactionCardInfoResp) params[2];
						// The labels change only once this response arrives, because UpdateTemp
						// runs inside the callback.
						UpdateTemp(card, tempCard, tempMember);
					}

					@Override
					public void onFailed(String Message) {
						// On failure tempMember stays null, so the screen shows no gift data and
						// the join button stays inert.
						hideLoading();
						ToastHelper.showMsg(ScanResultTempActivity.this, Message,
								true);
					}
				});
	}

	private void transferCard() {
		if (tempMember != null) {
			// Taken from the fetched record rather than the intent fields, and copied into finals
			// for the listener.
			final String bid = tempMember.getBid();
			final String tcid = tempMember.getTcid();
			String message = getResources().getString(
					R.string.scan_are_you_sure_get_card);
			String title = getResources().getString(
					R.string.discount_coupon_details_activity_remind);
			Dialog dialog = new AlertDialog.Builder(ScanResultTempActivity.this)
					.setMessage(message)
					.setTitle(title)
					.setPositiveButton(
							getResources().getString(R.string.btn_Ensure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									if (transactionService == null) {
										transactionService = new TransactionService(
												getApplicationContext());
									}
									showLoading(getResources().getString(
											R.string.txt_being_processed));
									transactionService.transferCard(
											bid,
											tcid,
											new PostRecordResponseListener() {

												@Override
												public void onFinish(
														String succString) {
													hideLoading();
													ToastHelper.showMsg(
															ScanResultTempActivity.this,
															succString, true);
													// Both outcomes close the screen; the result code
													// tells the caller whether the transfer succeeded.
													setResult(RESULT_OK);
													finish();
												}

												@Override
												public void onFailed(
														String failString) {
													hideLoading();
													ToastHelper.showMsg(
															ScanResultTempActivity.this,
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
									// Dismissing keeps the screen open so the user can accept
									// later or go back.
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
			// Leaving by this button reports RESULT_CANCELED, the same as a failed transfer.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_join:
			transferCard();
			break;
		}
	}

	@Override
	void backClicked() {
		// While the loading indicator shows, back only hides it; otherwise back is allowed and
		// RESULT_CANCELED is set.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			return;
		}
		isBackAllowed = true;
		setResult(RESULT_CANCELED);
	}
}
