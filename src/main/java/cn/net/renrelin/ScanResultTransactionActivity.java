/*
 * Shows one scanned transaction and lets the user confirm it. The transaction is loaded by a
 * transaction number or, failing that, by a scanned code. Both lookups call TransactionService
 * asynchronously and fill the shared biz, card and transaction fields. When no member card comes
 * back, the screen opens ScanResultMemberActivity. A RESULT_OK from it reruns the same lookup. The
 * isAddCard flag decides what every exit reports to the caller: RESULT_OK once the member screen
 * has been opened, otherwise RESULT_CANCELED.
 */
package cn.net.renrelin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.TransactionBizInfoResp;
import com.lantebex.app.entity.TransactionCardInfoResp;
import com.lantebex.app.entity.TransactionDataResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class ScanResultTransactionActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ScanResultTransactionActivity";
	/**
	 * Each lookup opens the member screen with its own request code, so onActivityResult knows
	 * which lookup to rerun: 1 reruns the tnum lookup and 2 reruns the Code lookup.
	 */
	private static final int INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER1 = 1;
	private static final int INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER2 = 2;
	private Button btnCancel;
	private Button btnConfirm;
	private TextView lblName;
	private TextView lblType;
	private TextView lblMoney;
	private TextView lblDiscounts;
	private TextView lblPoints;
	private TextView lblAmount;
	private TextView lblMemo;

	private TransactionService transactionService;
	private TransactionBizInfoResp biz;
	private TransactionCardInfoResp card;
	/**
	 * Stays null until a lookup finishes, and the confirm button is ignored while it is null.
	 */
	private TransactionDataResp transaction;

	private String tnum;
	private String Code;
	/**
	 * 交易还是积分
	 */
	private boolean isTransaction = true;
	/**
	 * 是否点击了加入会员
	 */
	private boolean isAddCard = false;
	LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_transaction_activity);
		init();
		// Views are found before data is requested because the lookup callbacks write into these
		// labels.
		prepareView();
		prepareData();
	}

	private void init() {
		Intent intent = getIntent();
		tnum = intent.getStringExtra("tnum");
		Code = intent.getStringExtra("Code");
		// Defaults to true when the extra is absent. The same value is passed to the service for
		// both the lookup and the confirmation.
		isTransaction = intent.getBooleanExtra("isTransaction", true);
	}

	private void prepareView() {
		// 返回按钮
		btnCancel = (Button) findViewById(R.id.btn_back);
		btnCancel.setOnClickListener(this);
		// 确定按钮
		btnConfirm = (Button) findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);

		lblName = (TextView) findViewById(R.id.lbl_name);
		lblType = (TextView) findViewById(R.id.lbl_type);
		lblMoney = (TextView) findViewById(R.id.lbl_money);
		lblDiscounts = (TextView) findViewById(R.id.lbl_discounts);
		lblPoints = (TextView) findViewById(R.id.lbl_points);
		lblAmount = (TextView) findViewById(R.id.lbl_amounts);
		lblMemo = (TextView) findViewById(R.id.lbl_memo);
	}

	private void prepareData() {
		// 传来tnum时按交易号获取
		if (tnum != null && tnum.length() > 0) {
			getTransactionInfo(tnum);
		}
		// 否则按Code获取
		else if (Code != null && Code.length() > 0) {
			getQRCodeModeInfo(Code);
		}
	}

	private void getTransactionInfo(String tnum) {
		// The service is created lazily and then reused by the lookup and confirmation requests.
		if (transactionService == null)
			transactionService = new TransactionService(getApplicationContext());
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getTransactionInfo(tnum, isTransaction, new GetMultilParamsListener() {

			@Override
			public void onFinish(Object... params) {
				hideLoading();
				Log.e(TAG, "params" + params.length);
				// Results arrive by position: business, card, transaction. A callback with fewer
				// than three values would throw ArrayIndexOutOfBoundsException here.
				biz = (TransactionBizInfoResp) params[0];// 商家
				card = (TransactionCardInfoResp) params[1];// 会员卡
				transaction = (TransactionDataResp) params[2];// 交易
				// With no member card, the business id is handed to the member screen and
				// isAddCard is set, so every later exit reports RESULT_OK.
				if (card == null) {
					Intent intent = new Intent(ScanResultTransactionActivity.this, ScanResultMemberActivity.class);
					intent.putExtra("bid", biz.getBid());
					startActivityForResult(intent, INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER1);
					isAddCard = true;
				} else {
					UpdateTransaction(biz,card,transaction);
				}
			}

			@Override
			public void onFailed(String Message) {
				// A failed lookup only shows the message and leaves fields from any earlier load
				// unchanged.
				hideLoading();
				ToastHelper.showMsg(ScanResultTransactionActivity.this, Message, true);
			}
		});

	}

	// 根据扫描得到的Code获取交易信息
	private void getQRCodeModeInfo(String Code) {
		if (transactionService == null)
			transactionService = new TransactionService(getApplicationContext());
		showLoading(getResources().getString(R.string.txt_being_processed));
		// Follows the same flow as getTransactionInfo, but uses request code 2 so that a reload
		// after joining goes through Code again.
		transactionService.getQRCodeModeInfo(Code, new GetMultilParamsListener() {

			@Override
			public void onFinish(Object... params) {
				hideLoading();
				Log.e(TAG, "params" + params.length);
				biz = (TransactionBizInfoResp) params[0];// 商家
				card = (TransactionCardInfoResp) params[1];// 会员卡
				transaction = (TransactionDataResp) params[2];// 交易
				if (card == null) {
					Intent intent = new Intent(ScanResultTransactionActivity.this, ScanResultMemberActivity.class);
					intent.putExtra("bid", biz.getBid());
					startActivityForResult(intent, INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER2);
					isAddCard = true;
				} else {
					UpdateTransaction(biz,card,transaction);
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(ScanResultTransactionActivity.this, Message, true);
			}
		});
	}

	private void confrimTransaction() {
		// The number is read from the loaded transaction rather than the intent, so confirming
		// also works when the screen was opened by Code.
		final String tnum = transaction.getTnum();
		Dialog dialog = new AlertDialog.Builder(ScanResultTransactionActivity.this)
				.setMessage(getResources().getString(R.string.scan_close_the_deal))
				.setTitle(getResources().getString(R.string.discount_coupon_details_activity_remind))
				.setPositiveButton(getResources().getString(R.string.btn_Ensure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (transactionService == null)
							transactionService = new TransactionService(getApplicationContext());
						showLoading(getResources().getString(R.string.txt_being_processed));
						// Success and failure end the same way: the message is shown, the result
						// code is set from isAddCard alone, and the screen closes.
						transactionService.confrimTransaction(tnum, isTransaction, new PostRecordResponseListener() {

							@Override
							public void onFinish(String succString) {
								hideLoading();
								ToastHelper.showMsg(ScanResultTransactionActivity.this, succString, true);
								if (isAddCard) {
									setResult(RESULT_OK);
								} else {
									setResult(RESULT_CANCELED);
								}
								finish();
							}

							@Override
							public void onFailed(String failString) {
								hideLoading();
								ToastHelper.showMsg(ScanResultTransactionActivity.this, failString, true);
								if (isAddCard) {
									setResult(RESULT_OK);
								} else {
									setResult(RESULT_CANCELED);
								}
								finish();
							}
						});

					}
				}).setNegativeButton(getResources().getString(R.string.btn_Cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Cancelling only dismisses the dialog, so the transaction stays
						// unconfirmed and the button can be pressed again.
						arg0.dismiss();
					}
				}).create();
		dialog.show();
	}

	public void UpdateTransaction(TransactionBizInfoResp bizInfoResp,
            TransactionCardInfoResp cardInfoResp,TransactionDataResp transactionDataResp) {

		// Returns without touching any label if any of the three responses is null.
		if(bizInfoResp == null || cardInfoResp == null || transactionDataResp == null)return;
		lblName.setText(bizInfoResp.getName());
		String subType=transactionDataResp.getSubtype();
		Log.e(subType, subType);
		// Subtype "1" (cash) and "2" (stored value) show the amount. Any other value, for example
		// "3", shows the points label and getPoints instead.
		if(subType.equalsIgnoreCase("1"))  {//现金支付
			lblType.setText(getResources().getString(R.string.transaction_fragment_form_cash));
			lblMoney.setText(transactionDataResp.getAmount());
		}else if(subType.equalsIgnoreCase("2"))  {//储值支付
			lblType.setText(getResources().getString(R.string.transaction_fragment_form_amount));
			lblMoney.setText(transactionDataResp.getAmount());
		}else  {//  积分支付
			lblType.setText(getResources().getString(R.string.transaction_fragment_form_point));
			lblMoney.setText(transactionDataResp.getPoints());
		} 
		
		lblMemo.setText(transactionDataResp.getTmemo());
		// The last three labels come from the member card, not from the transaction.
		lblDiscounts.setText(cardInfoResp.getDiscounts());
		lblPoints.setText(cardInfoResp.getPoints());
		lblAmount.setText(cardInfoResp.getAmounts());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 关闭按钮
		case R.id.btn_back:
			// RESULT_OK tells the caller that the member screen was opened during this visit.
			if (isAddCard) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		// 确认交易按钮
		case R.id.btn_join:
			if (transaction != null)
				confrimTransaction();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads. Any other result leaves the screen as it was, with blank labels
		// if no card was ever loaded.
		if (requestCode == INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER1) {
			if (resultCode == RESULT_OK) {
				if (tnum != null && tnum.length() > 0) {
					getTransactionInfo(tnum);
				}
			}
		} else if (requestCode == INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER2) {
			if (resultCode == RESULT_OK) {
				if (Code != null && Code.length() > 0) {
					getQRCodeModeInfo(Code);
				}
			}
		}
	}

	@Override
	void backClicked() {
		// A back press while loading only hides the indicator. Otherwise it sets isBackAllowed and
		// the same result code as the close button.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			isBackAllowed = true;
			if (isAddCard) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
		}
	}

}
