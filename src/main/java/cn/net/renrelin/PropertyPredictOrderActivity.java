/*
 * Shows a property-fee order confirmation built from intent extras, then posts the order to the
 * web API on a background task and, when the server answers 200 with an order number, opens the
 * checkout screen with that number. onCreate fills the fields that createOrder later sends, so
 * they are set before the pay button can start the task. A broadcast receiver registered in
 * onCreate is unregistered in onDestroy. onActivityResult parses an XML payment result and, on
 * response code "0000", closes this screen and opens the result screen with the order id and
 * amount.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.entity.caldavo.MerchantOrder;
import com.lantebex.app.entity.caldavo.OwnerBillEntity;
import com.lantebex.app.helper.Contexts;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.Xmlparser;
import com.lantebex.app.helper.caldavo.TenpayResultHandler;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.constant.CaldaVoConstant;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyPredictOrderActivity extends BaseActivity {
	List<OwnerBillEntity> list;
	DecimalFormat df;
	String caldavoId,build,room,customer_name,colorcloud_building,colorcloud_unit,colorcloud_bills;
	int community_id;
	/**
	 * Parsed from the "total" extra; it is sent to the server, shown formatted, and passed to the
	 * result screen.
	 */
	double amount ;
	
	double discountmoney;
	WebApi webApi;
	TextView  orderTotalTextView,proOrderInfoTextView;
	FinishActivityReceiver receiver;
	/**
	 * Set on the background thread once the server returns 200, and mirrored into the static
	 * CaldaVoConstant.sn.
	 */
	public String orderId;
	public TenpayResultHandler tenapyHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propertypredict_order);
		Button backButton= (Button) findViewById(R.id.btn_back);
		TextView titleTextView=(TextView) findViewById(R.id.tv_title);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView.setText(getString(R.string.e_payment_order_confirm));
		Intent intent = getIntent();
		TextView noticeTextView = (TextView)findViewById(R.id.tv_notice);
		webApi = new WebApi(this);
		// Always two decimals and at least one integer digit, e.g. 1234.5 becomes "1234.50" and
		// 0.5 becomes "0.50".
		df = new DecimalFormat("#0.00");
		caldavoId = intent.getStringExtra("caldavoId");
		// A missing or non-numeric extra throws here and aborts onCreate; the same holds for
		// "total" below.
		community_id=Integer.valueOf(intent.getStringExtra("community_id"));
		build = intent.getStringExtra("build");
		room = intent.getStringExtra("room");
		colorcloud_building = intent.getStringExtra("colorcloud_building");
		colorcloud_unit = intent.getStringExtra("unitId");
		colorcloud_bills = intent.getStringExtra("billIds");
		proOrderInfoTextView = (TextView) findViewById(R.id.profee_order_info);
		orderTotalTextView = (TextView) findViewById(R.id.profee_order_total);
		proOrderInfoTextView.setText(getIntent().getStringExtra("address"));
		amount = Double.parseDouble(intent.getStringExtra("total"));
		discountmoney = 0;
		
		orderTotalTextView.setText(getString(R.string.rmb_symbol)+df.format(amount));
		
		
		Button submit = (Button) findViewById(R.id.propertyfee_order_pay);
		
		
		submit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// -1 means no network connection
				if (NetworkUtil.isNetworkEnabled(PropertyPredictOrderActivity.this) != -1) {
					// An AsyncTask instance can run only once, so each click builds a new one.
					new ProFeeOrderTask().execute();
				} 				
			}
		});
		// Listens for the "com.caldavo.finishactivity" broadcast while this screen exists;
		// onDestroy removes it.
		receiver = new FinishActivityReceiver(PropertyPredictOrderActivity.this);
		IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// data is null when the launched screen returns without a result intent, so nothing is
		// parsed.
		if (data != null) {
			byte[] xml = data.getExtras().getByteArray("xml");												
			ByteArrayInputStream is = new ByteArrayInputStream(xml);				
			try {						
				MerchantOrder order = Xmlparser.merchantOrderParser(is);
				// Only "0000" counts as success; any other code leaves this screen open, and parse
				// exceptions are only printed.
				if (order.getRespCode().equals("0000")){
					// finish() only marks the activity to close, so the startActivity call below
					// still runs from it.
					finish();
					Intent intent = new Intent(PropertyPredictOrderActivity.this,PropertyFeeResultActivity.class);				
					intent.putExtra("orderId", order.getMerchantOrderId());
					// Concatenation uses Double.toString, so 120 is sent as "120.0", not the
					// two-decimal display form.
					intent.putExtra("amount", amount+"");
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}					
		}				
	}

	/**
	 * Posts the property fee order; returns the response code and body.
	 */
	private String[] createOrder(){
		// Runs on the background thread; the caller expects index 0 to hold the HTTP status as
		// text and index 1 the response body.
		String url="/1.0/orderFrees";
		List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
		nameValuePair.add(new BasicNameValuePair("community_id",community_id+""));
		nameValuePair.add(new BasicNameValuePair("build",build));
		nameValuePair.add(new BasicNameValuePair("room",room));
		nameValuePair.add(new BasicNameValuePair("customer_name",customer_name));
		nameValuePair.add(new BasicNameValuePair("amount",amount+""));
		// Fixed order type code; the empty-string fields are sent as present but blank.
		nameValuePair.add(new BasicNameValuePair("snType","303"));
		nameValuePair.add(new BasicNameValuePair("note",""));
		nameValuePair.add(new BasicNameValuePair("colorcloud_building",colorcloud_building));
		nameValuePair.add(new BasicNameValuePair("colorcloud_unit",colorcloud_unit));
		nameValuePair.add(new BasicNameValuePair("effective_start_time",""));
		nameValuePair.add(new BasicNameValuePair("effective_end_time",""));
		nameValuePair.add(new BasicNameValuePair("is_discount",""));
		nameValuePair.add(new BasicNameValuePair("rate_discount",""));
		nameValuePair.add(new BasicNameValuePair("exclusive_discount",""));

		String[] data = webApi.post(url, nameValuePair);
		return data;
	}

	class ProFeeOrderTask extends AsyncTask<Void,Void, String[]>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
			
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String[] data =createOrder(); 
			// A non-numeric status string throws here on the worker thread.
			int code = Integer.parseInt(data[0]);
			String resData = data[1]; 
			// A 500 skips JSON parsing, so the raw body reaches onPostExecute and is shown as a
			// toast. Example: 200 with {"sn":"A1"} becomes ["200","A1"]; 400 with {"message":"m"}
			// becomes ["400","m"]. If the body is not valid JSON, the original pair is returned
			// unchanged.
			if (code != 500) {
				try {
					JSONObject jData = new JSONObject(resData);
					if (code == 200) {						
						orderId = jData.getString("sn");
						CaldaVoConstant.sn= orderId;
						data = new String[] { "200", orderId};					
					} else {
						data = new String[] { "400", jData.getString("message") };					
					}
				} catch (JSONException e) {			
					e.printStackTrace();
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideLoading();
			if ("200".equals(result[0])) {
				Intent intent = new Intent();
				intent.setClass(PropertyPredictOrderActivity.this, CheckoutActivity.class);
				// Resets the shared static flag before checkout opens.
				Contexts.isFromHtml=false;
				intent.putExtra("sn", result[1]);
				startActivity(intent);
			} else {
				// Shows the server message or, for a 500, the raw body.
				ToastHelper.showMsg(PropertyPredictOrderActivity.this,result[1],false);
			}	
		}
		
	}

	/**
	 * Renders each bill as its year-month and its actual fee formatted with df, e.g. "88.5" shows
	 * as "88.50"; a new row view is inflated on every call and convertView is not reused.
	 */
	class FeeAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(PropertyPredictOrderActivity.this);

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View root = inflater.inflate(R.layout.propertyfee_list_item, null);
			TextView dateTextView = (TextView) root.findViewById(R.id.date_profee);
			TextView propertyFeeTextView = (TextView) root.findViewById(R.id.money_profee);
			dateTextView.setText(list.get(position).getYearmonth());
			propertyFeeTextView.setText(df.format(Double.parseDouble(list.get(position)
					.getActualfee())));
			return root;
		}

	}
	
	@Override
	protected void onDestroy() {
		// The null check and reset keep the receiver from being unregistered twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	@Override
	void backClicked() {
		isBackAllowed=true;
	}
}
