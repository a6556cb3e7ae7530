/*
 * Lets a user pick a top-up face value for a mobile number, see that number's city and price, take
 * part of the price from a red packet balance, place an order and then pay by the chosen method.
 * Each network step runs as an AsyncTask: doInBackground calls webApi and onPostExecute writes
 * activity fields, then sends a message code to the handler, which updates the views on the main
 * thread. Face values and payment types load once in onCreate, and the red packet switch and
 * balance reload on every onResume. Picking a face value loads the number's price into totalPay,
 * and the submit button sends totalPay and inputRedpacket as they stand at that moment. A
 * successful order either opens the result screen or sends message 819, which starts DoPaying;
 * DoPaying then branches on paycode.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lantebex.app.entity.caldavo.MerchantOrder;
import com.lantebex.app.helper.Contexts;
import com.lantebex.app.helper.Formats;
import com.lantebex.app.helper.MyImageUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.Xmlparser;
import com.lantebex.app.helper.caldavo.HTMLDecoder;
import com.lantebex.app.helper.caldavo.StarUpompPay;
import com.lantebex.app.helper.caldavo.TenpayResultHandler;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.constant.CaldaVoConstant;
import com.lantebex.weitown.ui.MyListView;
import com.lantebex.weitown.ui.RecordDetailGridView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {
	private Button button_summit;
	private EditText editText_moblie_number;
	private TextView textView_totalPay, textview_city, textview_price, textview_mobile;
	private LinearLayout linearlayout_mobile_info,linearlayout_redpacket;
	private WebApi webApi;
	private RecordDetailGridView gridView_recharge_items;
	private MyListView listView_payTypes;
	private SimpleAdapter simpleAdapter;
	private PaymentAdapter paymentAdapter;
	/**
	 * mobile is copied from the edit text only when a face value is tapped, so the submit button
	 * sends "" if no face value was ever picked.
	 */
	private String city, price, mobile = "";
	/**
	 * Set from the tapped grid entry's "facevalue" string and sent unchanged as the order's
	 * facevalue.
	 */
	private int faceValue = 0;
	/**
	 * The price returned by mobInfo, rounded to cents through df. It stays 0.00 until GetMobInfo
	 * succeeds, and the watcher and the order amounts are all computed from it.
	 */
	private Double totalPay = 0.00;
	/**
	 * The red packet balance read from customerBalance. The watcher uses it to cap what the user
	 * may type.
	 */
	private Double totalRedpacket = 0.00;
	private List<Map<String, String>> listParValue, listPayTypes;
	private Handler handler;
	/**
	 * sn is taken from the order reply in DoOrdering. paycode starts as the first payment type's
	 * code and changes when a list row is tapped; DoPaying chooses its payment route from it.
	 */
	private String sn, paycode;
	private int payid;
	/**
	 * Holds the "use_bank_or_not" string from the order reply. When it is "0", the result screen
	 * opens directly and DoPaying is not started.
	 */
	private Object use_bank_or_not;
	private TenpayResultHandler tenapyHandler;
	TextView tvNotice;
	private IWXAPI api;
	/**
	 * The pattern "#0.00" always gives two decimals. Double.valueOf(df.format(x)) is used all
	 * through the class to round a double to cents, so 29.996 becomes "30.00" and then 30.0.
	 */
	private DecimalFormat df;
	/**
	 * Never reassigned in this class, so every intent_type and Value_Array entry built from it is
	 * "0".
	 */
	private int category = 0;
	/**
	 * afterTextChanged does nothing while this is true; setRedpacketInput sets it around each
	 * programmatic setText so that writes made inside the watcher do not run it again.
	 */
	private boolean isChanged = false;//区分是程序赋值还是玩家自己输入
	private EditText input_balance;
	private TextView textView_totalRedpacket;
	/**
	 * The part of totalPay to be paid from the red packet. The submit button sends totalPay minus
	 * this as bank_pay and this as red_packet_pay.
	 */
	private Double inputRedpacket = 0.00;
	private TextView redpackets_direction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		df = new DecimalFormat("#0.00");
		// 注册APP到微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		webApi = new WebApi(this);
		redpackets_direction = (TextView) findViewById(R.id.direction);
		// Tapping the direction text opens RedpacketsDirection; nothing is passed in the intent.
		redpackets_direction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RechargeActivity.this,RedpacketsDirection.class);
				startActivity(intent);
			}
		});
		Button button_back = (Button) findViewById(R.id.btn_back);
		TextView textview_title = (TextView) findViewById(R.id.tv_title);
		button_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		textview_title.setText(getString(R.string.rechargeactivity_text_1));
		textView_totalPay = (TextView) findViewById(R.id.textView_totalPay);
		textview_city = (TextView) findViewById(R.id.textview_city);
		textview_price = (TextView) findViewById(R.id.textview_price);
		textview_mobile = (TextView) findViewById(R.id.textview_mobile);
		linearlayout_mobile_info = (LinearLayout) findViewById(R.id.linearlayout_mobile_info);
		linearlayout_redpacket = (LinearLayout) findViewById(R.id.linearlayout_redpacket);
		tvNotice = (TextView) findViewById(R.id.tv_notice);
		tvNotice.setVisibility(View.GONE);
		textView_totalRedpacket = (TextView) findViewById(R.id.textView_totalRedpacket);
		input_balance = (EditText) findViewById(R.id.input_balance);
		// Keeps inputRedpacket within both the balance and the price, and refreshes the shown
		// total after each user edit.
		input_balance.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!isChanged) {
					// The leading "0" makes empty input parse as 0 and a lone "." parse as 0.0.
					// The value is then rounded to two places through df.
					inputRedpacket = Double.valueOf(df.format(Double.valueOf(0+s.toString())));
					// When the text fails the check, the last typed character is dropped. The
					// trimmed text is written back with isChanged set, so the watcher does not run
					// again for it, and the amount is parsed again from the trimmed text.
					if (!(Formats.check2DocInput(s.toString()))) {
						// Only the last character is dropped, so one pass fixes a single bad
						// keystroke, such as a third decimal digit typed after "1.23".
						setRedpacketInput(s.toString().substring(0, s.toString().length()-1));
						inputRedpacket = Double.valueOf(df.format(Double.valueOf(0+input_balance.getText().toString())));
					}
					Log.i("inputRedpacket:", inputRedpacket+"");
					Log.i("totalRedpacket:", totalRedpacket+"");
					Log.i("totalPay:", totalPay+"");
					// Three cases decide the cap. A zero balance clears the field. When the
					// balance is above the price, input is capped at totalPay; for example, a
					// price of 30.00, a balance of 50.00 and an input of 35 give 30.00 and a total
					// of 0.00. Otherwise input is capped at the balance; for example, a price of
					// 30.00, a balance of 10.00 and an input of 12 give 10.00 and a total of
					// 20.00. When the balance equals the price, the last case applies with the
					// same result.
					if (totalRedpacket == 0) {
						ToastHelper.showMsg(RechargeActivity.this, "红包余额为0！", false);
						inputRedpacket = 0.00;
						textView_totalPay.setText(df.format(totalPay-inputRedpacket));
						// Passing null empties the field without running the watcher again, which
						// would otherwise show the zero-balance toast a second time.
						setRedpacketInput(null);
						return;
					}else if (totalRedpacket > totalPay) {
						if (inputRedpacket > totalPay) {
							ToastHelper.showMsg(RechargeActivity.this, "输入的金额大于充值余额！", false);
							inputRedpacket = totalPay;
							textView_totalPay.setText(df.format(totalPay-inputRedpacket));
							setRedpacketInput(df.format(totalPay));
							return;
						}
					}else {
						if (inputRedpacket > totalRedpacket) {
							ToastHelper.showMsg(RechargeActivity.this, "输入的金额大于红包余额！", false);
							inputRedpacket = totalRedpacket;
							textView_totalPay.setText(df.format(totalPay-inputRedpacket));
							setRedpacketInput(df.format(totalRedpacket));
							return;
						}
					}
						// Reached only when the input is within both limits; the shown total is
						// then the price minus the typed amount.
						textView_totalPay.setText(df.format(totalPay-inputRedpacket));
					return;
				}
			}
		});
		button_summit = (Button) findViewById(R.id.button_summit);
		button_summit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The arguments are positional and must match the casts in
				// DoOrdering.doInBackground. For example, a totalPay of 30.00 and an
				// inputRedpacket of 10.00 send incomePrice 30.0, bank_pay 20.0 and red_packet_pay
				// 10.0.
				new DoOrdering(RechargeActivity.this).execute(0, 0, 1, mobile,
						"", "", faceValue, Double.valueOf(df.format(totalPay)), Double.valueOf(df.format(totalPay-inputRedpacket)), Double.valueOf(df.format(inputRedpacket)), payid, "");
			}
		});
		listView_payTypes = (MyListView) findViewById(R.id.listView_payTypes);
		listView_payTypes
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> l, View v,
							int position, long id) {
						// Only the rows currently laid out are walked, through getChildCount. id
						// comes from PaymentAdapter.getItemId, which is the "id" field, and the
						// item is the "code" string from getItem.
						for (int i = 0; i < l.getChildCount(); i++) {
							RadioButton radioButton = (RadioButton) l
									.getChildAt(i).findViewById(
											R.id.radioButton);
							if (i == position) {
								radioButton.setChecked(true);
								payid = (int) id;
								paycode = l.getItemAtPosition(i).toString();
								Log.i("payid：", String.valueOf(payid));
								Log.i("paycode：", String.valueOf(paycode));
							} else
								radioButton.setChecked(false);
						}
					}

				});
		editText_moblie_number = (EditText) findViewById(R.id.editText_moblie_number);
		gridView_recharge_items = (RecordDetailGridView) findViewById(R.id.gridView_recharge_items);
		gridView_recharge_items
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> g, View v,
							int position, long id) {
						Log.i("position:", String.valueOf(position));
						mobile = editText_moblie_number.getText().toString();
						// The tapped position indexes listParValue, which holds the face values in
						// the same order as the grid's adapter.
						faceValue = Integer.valueOf(listParValue.get(position)
								.get("facevalue").toString());
						Log.i("mobile:", mobile);
						Log.i("facevalue:", String.valueOf(faceValue));
						// Only when the number passes the length check is the tapped cell
						// highlighted and the lookup started. Otherwise any earlier number info is
						// hidden.
						if (checkMobile(mobile)) {
							for (int i = 0; i < g.getChildCount(); i++) {
								View view = g.getChildAt(i).findViewById(
										R.id.layout);
								if (i == position)
									view.setBackgroundResource(R.drawable.confirmationbox_bg1);
								else
									view.setBackgroundResource(R.drawable.confirmationbox_bg2);
							}
							// A new price is about to load, so the red packet input is cleared
							// without running the watcher and the amount is reset to zero.
							isChanged = true;
							input_balance.setText(null);
							isChanged = false;
							inputRedpacket = 0.00;
							// The mobile number and face value are passed in the order that
							// GetMobInfo.doInBackground reads them.
							new GetMobInfo(RechargeActivity.this).execute(
									mobile, faceValue);
						} else
							linearlayout_mobile_info.setVisibility(View.GONE);
					}
				});
		listParValue = new ArrayList<Map<String, String>>();
		listPayTypes = new ArrayList<Map<String, String>>();
		// Created in onCreate on the main thread, so handleMessage and the Runnables posted by
		// MyRunnable run there, even when a message is sent from a background thread, as
		// GetRedpacket does.
		handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 273: // 面值列表已加载
						// Rebuilt from listParValue each time; the "facevalue" key is bound to the
						// row's textView.
						simpleAdapter = new SimpleAdapter(RechargeActivity.this, listParValue, R.layout.mobile_recharge_parvalue_item, new String[]{"facevalue"}, new int[]{R.id.textView});
						gridView_recharge_items.setAdapter(simpleAdapter);
                        break;
                    case 546: // 支付方式已加载
						// 在线充值
						paymentAdapter = new PaymentAdapter(RechargeActivity.this, listPayTypes);
						listView_payTypes.setAdapter(paymentAdapter);
                        break;
                    case 1365: // 号码信息已加载
						// Shows the price and number details that GetMobInfo stored just before
						// sending this message.
						textView_totalPay.setText("" + totalPay.toString());
						textview_city.setText(city);
						textview_price.setText(price);
						textview_mobile.setText(mobile);
						linearlayout_mobile_info.setVisibility(View.VISIBLE);
                        break;
                    case 819: // 下单成功，开始支付
						// Uses the sn from the order reply and the paycode selected when the
						// message is handled.
						new DoPaying(RechargeActivity.this).execute(sn, paycode);
                        break;
                    case 1638: // 红包余额已加载
                    	textView_totalRedpacket.setText(""+totalRedpacket.toString());
                    	break;
                    case 1092: // 红包开关已打开
                    	linearlayout_redpacket.setVisibility(View.VISIBLE);
                    	break;
                }
            }
        };
		// Both loads run in parallel, and each one shows and hides the loading view on its own.
		new GetParValue(this).execute();
		new GetPayment(this).execute();

	}
	
	/**
	 * Writes the red packet field without running the watcher's checks, which would recompute
	 * inputRedpacket and might show a toast.
	 */
	private void setRedpacketInput(String value) {
		isChanged = true;
		input_balance.setText(value);
		isChanged = false;
		
	}
	
	@Override
    protected void onResume() {
        super.onResume();
		// Runs every time the activity returns to the front, for example after a payment screen,
		// so the balance shown is reloaded.
		new GetRedpacket(this).execute();
        MobclickAgent.onResume(this);
    }

	/**
	 * Checks only the length: 10 characters fail with a toast, while 11 or more pass whatever the
	 * characters are.
	 */
	private boolean checkMobile(String mobile) {
		boolean result = true;
		if (mobile.length() < 11) {
			ToastHelper.showMsg(RechargeActivity.this, "手机号码少于11！", false);
			result = false;
		}
		return result;
	}

	/**
	 * Loads the list of face values into listParValue and then sends message 273 to bind the grid.
	 */
	private class GetParValue extends AsyncTask<Void, Void, String[]> {
		private Context context;

		public GetParValue(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			RechargeActivity.this.showLoading(RechargeActivity.this
					.getString(R.string.loading_data)); // 显示加载中的界面

		}

		protected String[] doInBackground(Void... params) {

			// The code reads the result as a pair: [0] is the status code string and [1] is the
			// response body.
			return webApi.get("/1.0/parValue");// 要执行的方法
		}

		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			RechargeActivity.this.hideLoading(); // 关闭加载中的界面
			// The tasks all treat a reply the same way: "500" shows the network toast, "200"
			// parses the body, and any other code shows the body's "message" field.
			if (result[0].equals("500"))

				ToastHelper.showMsg(RechargeActivity.this,
						R.string.network_anomaly, false);
			else if (result[0].equals("200")) {
				try {
					// 返回的json字符串
					JSONObject jsonObjectParValue = new JSONObject(result[1]);
					JSONArray jsonArrayParValues = jsonObjectParValue
							.getJSONArray("faceValues");
					// An empty "faceValues" array leaves the grid without an adapter and shows
					// tvNotice.
					if (jsonArrayParValues.length() > 0) {
						for (int i = 0; i < jsonArrayParValues.length(); i++) {
							JSONObject jsonObjectFacevalue = jsonArrayParValues
									.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							// Read as an int and stored as a string, so a value such as 50 is
							// stored as "50", which the grid click later parses back with
							// Integer.valueOf.
							map.put("facevalue", "" + jsonObjectFacevalue.getInt("facevalue"));
							listParValue.add(map);
						}
						handler.sendEmptyMessage(273);
					} else {
						tvNotice.setVisibility(View.VISIBLE);
					}
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}

			} else {
				try {
					// 返回的json字符串
					JSONObject jsonObject = new JSONObject(result[1]);
					ToastHelper.showMsg(RechargeActivity.this,
							jsonObject.getString("message"), false);
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads the payment methods into listPayTypes and then sends message 546 to bind
	 * PaymentAdapter.
	 */
	class GetPayment extends AsyncTask<Void, Void, String[]> {
		private Context context;

		GetPayment(Context context) {
			this.context = context;
		}
 
		protected void onPreExecute() {
			super.onPreExecute();
			RechargeActivity.this.showLoading(RechargeActivity.this
					.getString(R.string.loading_data)); // 显示加载中的界面

		}

		protected String[] doInBackground(Void... params) {

			return webApi.get("/1.0/payment", "v=2");// 要执行的方法
		}

		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			RechargeActivity.this.hideLoading(); // 关闭加载中的界面
			if (result[0].equals("500"))

				ToastHelper.showMsg(RechargeActivity.this,
						R.string.network_anomaly, false);
			else if (result[0].equals("200")) {
				if (result[1].length() > 0)
					try {
						// 返回的json字符串
						JSONObject jsonObject = new JSONObject(result[1]);
						JSONArray jsonArray = jsonObject
								.getJSONArray("payments");
						for (int i = 0; i < jsonArray.length(); i++) {
							// A JSONException on any missing key stops the loop, so no message is
							// sent and the entries added before it are kept but not shown.
							JSONObject jsonObjectPayment = jsonArray
									.optJSONObject(i);
							HashMap<String, String> item = new HashMap<String, String>();
							item.put("id", jsonObjectPayment.getString("id"));
							item.put("code",
									jsonObjectPayment.getString("code"));
							item.put("name",
									jsonObjectPayment.getString("name"));
							item.put("logoUrl",
									jsonObjectPayment.getString("logoUrl"));
							item.put("description", jsonObjectPayment.getString("description"));
							item.put("property_discount", jsonObjectPayment.getString("property_discount"));
							item.put("parking_discount", jsonObjectPayment.getString("parking_discount"));
							listPayTypes.add(item);
							// The first payment becomes the default payid and paycode, which
							// matches PaymentAdapter checking the radio button at position 0.
							if (i == 0) {
								payid = jsonObjectPayment.getInt("id");
								paycode = jsonObjectPayment.getString("code");
							}
						}
						handler.sendEmptyMessage(546);
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}
				else
					ToastHelper.showMsg(RechargeActivity.this,
							R.string.no_data, false);
			} else {
				try {
					// 返回的json字符串
					JSONObject jsonObject = new JSONObject(result[1]);
					ToastHelper.showMsg(RechargeActivity.this,
							jsonObject.getString("message"), false);
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
			}
		}
	}

	/**
	 * Looks up the number's city and price for the chosen face value and then sends message 1365
	 * to show them.
	 */
	class GetMobInfo extends AsyncTask<Object, Void, String[]> {
		private Context context;

		GetMobInfo(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			RechargeActivity.this.showLoading(RechargeActivity.this
					.getString(R.string.loading_data)); // 显示加载中的界面
			// Hides the details of the previous number while the new lookup runs.
			linearlayout_mobile_info.setVisibility(View.GONE);
		}

		protected String[] doInBackground(Object... params) {
			String mobile = (String) params[0];
			// The argument must be boxed as an Integer, since it is cast and then unboxed here.
			int facevalue = (Integer) params[1];
			return webApi.get("/1.0/mobInfo", "mobile=" + mobile + "&facevalue="
					+ facevalue);// 要执行的方法
		}

		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			RechargeActivity.this.hideLoading(); // 关闭加载中的界面
			if (result[0].equals("500"))

				ToastHelper.showMsg(RechargeActivity.this,
						R.string.network_anomaly, false);
			else if (result[0].equals("200")) {
				if (result[1].length() > 0)
					try {
						// 返回的json字符串
						JSONObject jsonObject = new JSONObject(result[1]);
						city = jsonObject.getString("city");
						price = jsonObject.getString("price");
						// The "price" field is read twice: once as a string for display and once
						// as a double, rounded through df, for every amount computed later.
						totalPay = Double.valueOf(df.format(jsonObject.getDouble("price")));
						handler.sendEmptyMessage(1365);
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}
				else
					ToastHelper.showMsg(RechargeActivity.this,
							R.string.no_data, false);
			} else {
				try {
					// 返回的json字符串
					JSONObject jsonObject = new JSONObject(result[1]);
					ToastHelper.showMsg(RechargeActivity.this,
							jsonObject.getString("message"), false);
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
			}
		}
	}

	/**
	 * Places the recharge order and then either opens the result screen or sends message 819 to
	 * start payment.
	 */
	class DoOrdering extends AsyncTask<Object, Void, String[]> {
		private Context context;

		DoOrdering(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			RechargeActivity.this.showLoading(RechargeActivity.this
					.getString(R.string.loading_data)); // 显示加载中的界面
		}

		protected String[] doInBackground(Object... params) {
			// Twelve positional arguments. Each cast must match the type the caller passed, or a
			// ClassCastException is thrown on the background thread.
			int type = (Integer) params[0];
			int cardid = (Integer) params[1];
			int cardNum = (Integer) params[2];
			String gameUserId = (String) params[3];
			String gameArea = (String) params[4];
			String gameSrv = (String) params[5];
			int facevalue = (Integer) params[6];
			Double incomePrice = (Double) params[7];
            Double bank_pay = (Double) params[8];
            Double red_packet_pay = (Double) params[9];
			int payment_id = (Integer) params[10];
			String note = (String) params[11];
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			list.add(new BasicNameValuePair("type", String.valueOf(type)));
			// The key is sent exactly as written here.
			list.add(new BasicNameValuePair("carEdid", String.valueOf(cardid)));
			list.add(new BasicNameValuePair("cardNum", String.valueOf(cardNum)));
			list.add(new BasicNameValuePair("gameUserId", gameUserId));
			list.add(new BasicNameValuePair("gameArea", gameArea));
			list.add(new BasicNameValuePair("gameSrv", gameSrv));
			list.add(new BasicNameValuePair("facevalue", String
					.valueOf(facevalue)));
			list.add(new BasicNameValuePair("incomePrice", String
					.valueOf(incomePrice)));
            list.add(new BasicNameValuePair("bank_pay", String
                    .valueOf(bank_pay)));
            list.add(new BasicNameValuePair("red_packet_pay", String
                    .valueOf(red_packet_pay)));
			list.add(new BasicNameValuePair("payment_id", String
					.valueOf(payment_id)));
			list.add(new BasicNameValuePair("note", note));
			return webApi.post("/1.0/recharge", list);
		}

		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			RechargeActivity.this.hideLoading(); // 关闭加载中的界面
			if (result[0].equals("500"))

				ToastHelper.showMsg(RechargeActivity.this,
						R.string.network_anomaly, false);
			else {
				Log.i("respondcode", result[0]);
				Log.i("result", result[1]);
				if (result[0].equals("200")) {
					if (result[1].length() > 0)
						try {
							// 返回的json字符串
							JSONObject jsonObject = new JSONObject(result[1]);
							sn = jsonObject.getString("sn");
							// The sn is also copied into the static CaldaVoConstant.sn, so code
							// outside this activity can read the current order number.
							CaldaVoConstant.sn = sn;
							use_bank_or_not = jsonObject.getString("use_bank_or_not");
							// On "0", the result screen gets totalPay, the full price, as "total".
							// Any other value goes on to DoPaying through the handler.
							if (use_bank_or_not.equals("0")) {
								Intent intent = new Intent(RechargeActivity.this,PropertyFeeResultActivity.class);
								intent.putExtra("orderId", sn);
								intent.putExtra("total", totalPay);
								intent.putExtra("chargeType", "1");
								intent.putExtra("intent_type", String.valueOf(category));
								startActivity(intent);
							}else {
								handler.sendEmptyMessage(819);
							}
						} catch (JSONException jsone) {
							jsone.printStackTrace();
						}
					else
						ToastHelper.showMsg(RechargeActivity.this,
								R.string.no_data, false);
				} else {
					try {
						// 返回的json字符串
						JSONObject jsonObject = new JSONObject(result[1]);
						ToastHelper.showMsg(RechargeActivity.this,
								jsonObject.getString("message"), false);
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}
				}
			}
		}
	}	
	
	/**
	 * Asks the server for payment data for the order and hands it to the route chosen by paycode.
	 */
	class DoPaying extends AsyncTask<String, Void, String[]> {
		private Context context;

		DoPaying(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			RechargeActivity.this.showLoading(RechargeActivity.this
					.getString(R.string.loading_data)); // 显示加载中的界面
		}

		protected String[] doInBackground(String... params) {

			String sn = params[0];
			String paymentCode = params[1];
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			list.add(new BasicNameValuePair("SN", String.valueOf(sn)));
			list.add(new BasicNameValuePair("paymentCode", String
					.valueOf(paymentCode)));
			// Sends the order number and payment code as form fields.
			return webApi.post("/1.0/pay/unionPay", list);
		}

		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			RechargeActivity.this.hideLoading();
			if (result[0].equals("500"))

				ToastHelper.showMsg(RechargeActivity.this,
						R.string.network_anomaly, false);
			else if (result[0].equals("200")) {
				if (result[1].length() > 0)
					try {
						// 返回的json字符串
						JSONObject jsonObject = new JSONObject(result[1]);

						// Compares the paycode field, not the paymentCode argument, so a row
						// tapped while the request is running changes which branch runs.
						if (paycode.equals("unionpay")) {
							// The "xml" field is passed through HTMLDecoder before it is given to
							// StarUpompPay.
							String xml = HTMLDecoder.decode(jsonObject
									.getString("xml"));
							System.out.println(xml);
							StarUpompPay starUpompPay = new StarUpompPay();
							starUpompPay.start_upomp_pay(RechargeActivity.this,
									xml);
						}else if (paycode.equals("tenpayMobile")) {
							// The Value_Array order is sn, totalPay, token_id, bargainor_id, "1",
							// category. The same layout is used in the tenpayBank branch and in
							// the fallback branch.
							tenapyHandler = new TenpayResultHandler(RechargeActivity.this,Contexts.Pay_Charge ,new String[] {sn,String.valueOf(totalPay),jsonObject.getString("token_id"),jsonObject.getString("bargainor_id"),"1",String.valueOf(category)});
							tenapyHandler.TenpayFee();
						}else if (paycode.equals("tenpayBank")) {
							Intent intent = new Intent(RechargeActivity.this,PropertyFeeTenpayWapOrderActivity.class);
							intent.putExtra("Pay_Type", Contexts.Pay_Charge);
							intent.putExtra("Value_Array", new String[] {sn,String.valueOf(totalPay),jsonObject.getString("token_id"),jsonObject.getString("bargainor_id"),"1",String.valueOf(category)});
		                    intent.putExtra("tokenId", jsonObject.getString("token_id"));
							startActivity(intent);
						}else if (paycode.equals("weixinMobile")) {
							// The static flag is set before the request is sent, so other code
							// that checks it sees the value 5 while this payment is in progress.
							CaldaVoConstant.wx_pay_result_activity = 5;
							// 微信客户端需支持支付接口
							if (api.getWXAppSupportAPI() >= 570425345) {
								// Each PayReq field except appId is copied from a key of the same
								// meaning in the server reply.
								PayReq req = new PayReq();
								req.appId = "YOUR_WECHAT_APP_ID";
								req.partnerId = jsonObject.getString("partnerid");
								req.prepayId = jsonObject.getString("prepayid");
								req.nonceStr = jsonObject.getString("noncestr");
								req.timeStamp = jsonObject.getString("timestamp");
								req.packageValue = jsonObject.getString("package");
								req.sign = jsonObject.getString("sign");
								api.sendReq(req);
							} else {
								ToastHelper.showMsg(RechargeActivity.this, "请安装或者升级最新版微信", false);
							}
						}else {
							// Any code not matched above goes to TencentPayActivity with the same
							// array and token as the tenpayBank branch.
							Intent intent = new Intent(RechargeActivity.this,TencentPayActivity.class);
							intent.putExtra("Pay_Type", Contexts.Pay_Charge);
							intent.putExtra("Value_Array", new String[] {sn,String.valueOf(totalPay),jsonObject.getString("token_id"),jsonObject.getString("bargainor_id"),"1",String.valueOf(category)});
		                    intent.putExtra("tokenId", jsonObject.getString("token_id"));
							startActivity(intent);
						}
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}
				else
					ToastHelper.showMsg(RechargeActivity.this,
							R.string.no_data, false);
			} else {
				try {
					// 返回的json字符串
					JSONObject jsonObject = new JSONObject(result[1]);
					ToastHelper.showMsg(RechargeActivity.this,
							jsonObject.getString("message"), false);
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
			}
		}
	}	

	/**
	 * Downloads a logo on its own thread, then posts RefreshImage to the handler so that
	 * setImageBitmap runs on the main thread. If the download throws, the error is logged and the
	 * ImageView is left unchanged.
	 */
	private class MyRunnable implements Runnable {
		ImageView imageView;
		String urlStr;
		Bitmap bitmap;

		private MyRunnable(ImageView imageView, String urlStr) {
			super();
			this.imageView = imageView;
			this.urlStr = urlStr;
		}

		@Override
		public void run() {
			try {
				bitmap = MyImageUtils.getImage(urlStr);
				handler.post(new RefreshImage());
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("图片加载：", "失败");
			}
		}

		class RefreshImage implements Runnable {
			@Override
			public void run() {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Two calls run in sequence on the background thread: the switch is read first, and the
	 * balance is fetched only when "verify" is "on".
	 */
	class GetRedpacket extends AsyncTask<Void, Void, String[]> {
		private Context context;

		GetRedpacket(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			RechargeActivity.this.showLoading(RechargeActivity.this
					.getString(R.string.loading_data)); // 显示加载中的界面
		}

		protected String[] doInBackground(Void... params) {
			String[] values = webApi.get("/1.0/getTelRechargeSwitch");
			// The default result is returned when the switch call does not return "200", when its
			// JSON cannot be read, or when the switch is not "on".
			String[] errorString = new String[]{"400", "获取红包开关失败！"};
			if (values[0].equals("200")) {
				try {
					JSONObject jsonObject = new JSONObject(values[1]);
					String verify = jsonObject.getString("verify");
					if (verify.equals("on")) {
						// Sent from the background thread; the handler runs message 1092 on the
						// main thread, where it shows the red packet section.
						handler.sendEmptyMessage(1092);
						errorString = webApi.get("/1.0/customerBalance");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return errorString;
		}

		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			RechargeActivity.this.hideLoading();
			// 关闭加载中的界面
			if (result[0].equals("500"))

				ToastHelper.showMsg(RechargeActivity.this,
						R.string.network_anomaly, false);
			else if (result[0].equals("200")) {
				if (result[1].length() > 0)
					try {
						// 返回的json字符串
						JSONObject jsonObject = new JSONObject(result[1]);
						// Only the stored balance changes here; an amount already typed is not
						// checked again against it.
						totalRedpacket = jsonObject.getDouble("balance");
						handler.sendEmptyMessage(1638);
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}
				else
					ToastHelper.showMsg(RechargeActivity.this,
							R.string.no_data, false);
			} else {
				try {
					// 返回的json字符串
					JSONObject jsonObject = new JSONObject(result[1]);
					ToastHelper.showMsg(RechargeActivity.this,
							jsonObject.getString("message"),false);

				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
			}
		}
	}
	/**
	 * Supplies the payment list: getItem returns the "code" string and getItemId parses "id",
	 * which the list's click listener turns into paycode and payid.
	 */
	private class  PaymentAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		List<Map<String, String>> listPayTypes;
		
		
		private  PaymentAdapter(Context context,List<Map<String, String>> listPayTypes){
			this.listPayTypes = listPayTypes;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listPayTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return listPayTypes.get(position).get("code").toString();
		}

		@Override
		public long getItemId(int position) {
			return Long.valueOf(listPayTypes.get(position).get("id").toString());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a new row and starts a new thread to fetch its logo, so rows
				// drawn again fetch their logo again.
				View view = inflater.inflate(R.layout.paytype_listview_item, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
				RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioButton);
				TextView textView = (TextView) view.findViewById(R.id.textView);
				new Thread(new MyRunnable(imageView,listPayTypes.get(position).get("logoUrl")
				.toString())).start();
				textView.setText(listPayTypes.get(position).get("description")
				.toString());
				// Only position 0 is checked when drawn, matching the default payid and paycode
				// set in GetPayment.
				if (position == 0)
					radioButton.setChecked(true);
				return view;
		}
		
	}

	@Override
	void backClicked() {
		// Sets the isBackAllowed field inherited from BaseActivity.
		isBackAllowed=true;
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns early when there are no extras, so a cancelled screen with no data does nothing.
		if (data == null || data.getExtras() == null) {
			return;
		}
    	   Bundle bundle = data.getExtras();
    	   // Reads the "xml" byte array and parses it with Xmlparser into a MerchantOrder. Only
    	   // respCode "0000" opens the result screen, and any other code or parse error leaves the
    	   // user on this screen.
    	   byte[] c = bundle.getByteArray("xml");
    	   ByteArrayInputStream bais = new ByteArrayInputStream(c);
    	   MerchantOrder orderVo;
		try {
			orderVo = Xmlparser.merchantOrderParser(bais);
			String respcode = orderVo.getRespCode();
			if (respcode.equals("0000")) {
				Intent intent = new Intent(RechargeActivity.this, PropertyFeeResultActivity.class);
				intent.putExtra("orderId", orderVo.getMerchantOrderId());
				intent.putExtra("total",totalPay);
				intent.putExtra("chargeType", "1");
				intent.putExtra("intent_type", String.valueOf(category));
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
