/*
 * Shows one recharge record fetched from "/1.0/recharge/<id>", with the id taken from the
 * launching intent. The loaded reply fills the views, stores the amount and order sn in fields,
 * and copies the sn into the shared static CaldaVoConstant.sn. A status of 0 shows a pay button
 * that opens CheckoutActivity with that sn. A returned result whose parsed XML carries response
 * code "0000" opens PayChargeResultActivity with the merchant order id and the amount kept from
 * the load.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.caldavo.MerchantOrder;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.Xmlparser;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.constant.CaldaVoConstant;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PayChargeRecordDetailActivity extends BaseActivity{
	
	private WebApi mWeb;
	private String recordId;
	private TextView tv_state;
	private TextView tv_money;
	private TextView tv_charge_title;
	private TextView tv_charge_number;
	private TextView tv_bank_pay;
	private TextView tv_red_packet_pay;
	private TextView payrecord_virtualtype;
	private TextView payrecord_order_sn;
	private TextView payrecord_order_time;
	private TextView payrecord_order_real_time;
	private Button bn_pay;
	/**
	 * Holds the amount from the last successful load and is sent as "total" from onActivityResult.
	 */
	String money;
	
	private String  bank_pay;
	private String red_packet_pay;
	
	public String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_paychargerecord_detail);
		
		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		titleName.setText(getString(R.string.payrecorddetailactivity_text_6));
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_bank_pay = (TextView) findViewById(R.id.tv_bank_pay);
		tv_red_packet_pay = (TextView) findViewById(R.id.tv_red_packet_pay);
		recordId = getIntent().getStringExtra("id");
		// Without an id the screen toasts and stops here: mWeb stays null, most views are never
		// bound and no load is started.
		if (recordId == null) {
			ToastHelper.showMsg(this, R.string.payrecorddetailactivity_msg_1, false);
			return;
		} else {
			mWeb = new WebApi(this);
			tv_state = (TextView) findViewById(R.id.payrecord_detail_text_state);
			tv_money = (TextView) findViewById(R.id.payrecord_detail_text_money);
			tv_charge_title = (TextView) findViewById(R.id.tv_charge_title);
			tv_charge_number = (TextView) findViewById(R.id.tv_charge_number);
			payrecord_virtualtype = (TextView) findViewById(R.id.payrecord_virtualtype);
			payrecord_order_sn = (TextView) findViewById(R.id.payrecord_order_sn);
			payrecord_order_time = (TextView) findViewById(R.id.payrecord_order_time);
			payrecord_order_real_time = (TextView) findViewById(R.id.payrecord_order_real_time);
			bn_pay = (Button) findViewById(R.id.payrecord_detail_bn_pay);
			bn_pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The sn view is filled only by a successful load, so the length check makes a
					// tap before that do nothing.
					String sn = payrecord_order_sn.getText().toString();
					if (sn.length() != 0) {
						Intent intent = new Intent();
						intent.setClass(PayChargeRecordDetailActivity.this, CheckoutActivity.class);
						intent.putExtra("sn", sn);
						startActivity(intent);
						// This screen closes after launching checkout, so the user does not come
						// back to it from there.
						finish();
					}
				}
			});
			loadData();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request and result codes are not checked, so any returned intent with extras is read
		// as a merchant-order XML buffer.
		if (data != null) {
			byte[] xmlBuffer = data.getExtras().getByteArray("xml");
			ByteArrayInputStream is = new ByteArrayInputStream(xmlBuffer);
			try {
				MerchantOrder merchantOrder = Xmlparser.merchantOrderParser(is);
				
				if (merchantOrder.getRespCode().equals("0000")) {
					finish();
					Intent intent = new Intent(
							PayChargeRecordDetailActivity.this,
							PayChargeResultActivity.class);
					intent.putExtra("orderId", merchantOrder.getMerchantOrderId());
					intent.putExtra("total", money);
					intent.putExtra("charge_type", "2");
					startActivity(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	}
	
	private void loadData() {
		// With no connection, nothing is loaded and no message is shown.
		if(NetworkUtil.isConnect(PayChargeRecordDetailActivity.this)){
			new LoadDataTask().execute();
		}
	}
	
	public String[] getData(){
		String url = "/1.0/recharge/" + recordId;
		// Unlike the list screen, the record id goes in the path and no query string is sent.
		String[] data = mWeb.get(url);
		return data;
	}
	
	public class LoadDataTask extends AsyncTask<Void, Integer, String[]>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}
		
		@Override
		protected String[] doInBackground(Void... params) {
			String[] result = getData();
			return result;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			if (result==null || result.length<=0) {
				ToastHelper.showMsg(PayChargeRecordDetailActivity.this, R.string.payrecorddetailactivity_msg_6, false);
				return;
			}
			
			if (("200").equals(result[0])) {
				if (result[1] != null) {
					try {
						JSONObject json_info = new JSONObject(result[1]);
						
						String gameName = json_info.getString("gameName");
						String gameUserId = json_info.getString("gameUserId");
						String virtualType = json_info.getString("virtualType");
						int state = json_info.getInt("status");
						// Both times are in seconds and are multiplied by 1000 when formatted; a
						// value of 0 leaves the view with its layout text.
						long time = json_info.getLong("create_time");//下单时间
						long real_time = json_info.getLong("pay_time");//实际支付时间
						money = json_info.getString("amount");
						orderId = json_info.getString("sn");
						// The sn is published in a static field shared beyond this screen, and it
						// is written on every successful load, before the views are filled.
						CaldaVoConstant.sn = orderId;
						bank_pay = json_info.getString("bank_pay");
						red_packet_pay = json_info.getString("red_packet_pay");
						String statusName = json_info.getString("statusName");
						tv_state.setText(statusName);
						if (money != null) {
							tv_money.setText(money);
						}
						if (bank_pay!=null) {
							tv_bank_pay.setText(bank_pay);
						}
						if (red_packet_pay!=null) {
							tv_red_packet_pay.setText(red_packet_pay);
						}
						if (orderId!=null) {
							payrecord_order_sn.setText(orderId);
						}
						if (gameName != null) {
							tv_charge_title.setText(gameName + getString(R.string.payrecordactivity_text_14));
						}
						
						if (gameUserId != null) {
							tv_charge_number.setText(gameUserId);
						}
						
						if (virtualType != null) {
							payrecord_virtualtype.setText(virtualType);
						}
						// Only status 0 shows the pay button, and every other status hides it.
						if (state==0) {
							bn_pay.setVisibility(View.VISIBLE);
						} else {
							bn_pay.setVisibility(View.GONE);
							
						}
						
						if (time!=0) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							payrecord_order_time.setText(sdf.format(new Date(time*1000)));
						}
						if (real_time != 0) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							payrecord_order_real_time.setText(sdf.format(new Date(real_time*1000)));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						ToastHelper.showMsg(PayChargeRecordDetailActivity.this, R.string.payrecorddetailactivity_msg_5, false);
					}
				} else {
					ToastHelper.showMsg(PayChargeRecordDetailActivity.this, R.string.payrecorddetailactivity_msg_5, false);
				}
			} else {
				ToastHelper.showMsg(PayChargeRecordDetailActivity.this, R.string.payrecorddetailactivity_msg_6, false);
			}
		}
	}
	/**
	 * Sets the flag inherited from BaseActivity whenever the base class calls this hook.
	 */
	@Override
	void backClicked() {
		isBackAllowed=true;
	}
}
