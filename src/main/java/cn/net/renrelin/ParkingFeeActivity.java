/*
 * Lets the user pick a parking fee type and a number of months for a saved parking address and car
 * plate, then posts that address to the server and opens the order screen with the computed total.
 * The address comes from a ParkingCarAddress cached in shared preferences, or else from a GET of
 * /1.0/parkingAddress whose first entry is then cached; when there is none, or its build id is 0,
 * the add-address screen opens and its result is resolved through /1.0/community/{id}. Fee types
 * are fetched per community and shown in a selection dialog, while months come from a fixed list.
 * The month count and unit price live in static fields that the static handler updates and
 * multiplies into both total views, and checkData requires that product to be positive before
 * paying.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.entity.caldavo.ParkingCarAddress;
import com.lantebex.app.entity.caldavo.ParkingInfoEntity;
import com.lantebex.app.entity.caldavo.SingleSelectionEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.caldavo.VehicleNumberHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.SingleSelectionSpinnerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车费缴费
 */
public class ParkingFeeActivity extends BaseActivity {

	EditText parkingCardEditText;
	TextView parkingfeeCardTextView;
	TextView parkingfeeCommunityTextView;
	TextView parkingfeeBuildTextView;
	TextView parkingfeeTypeTextView;
	TextView parkingfeeMoneyTextView;
	/**
	 * Static so the static handler can write the total; it holds the view of the most recently
	 * created instance.
	 */
	static TextView parkingTotalTextView;
	/**
	 * Months to pay for, shared with the static handler. SetProfeespinnerButtonText resets it to 0
	 * and onActivityResult resets it to 1.
	 */
	static int month = 1;
	/**
	 * Unit fee of the chosen parking type, set by the handler from a message's obj; the total is
	 * money * month.
	 */
	static double money = 0.00;
	Button parkingTimeButton;
	Button parkingfeePayButton;
	List<ParkingInfoEntity> list;
	/**
	 * Id of the chosen parking type, read from parkingTypesList just before the order screen is
	 * opened.
	 */
	static int typeId;
	TextView packingfeeInfoTextView;
	WebApi webApi;
	/**
	 * Application context, kept static so the static handler can load string resources without an
	 * activity.
	 */
	public static Context context;
	LinearLayout parkingfeeTypeLinear;
	LinearLayout parkingfeeTimeLinear;
	List<SingleSelectionEntity> parkingTypesList;
	List<SingleSelectionEntity> monthList;
	private ParkingCarAddress parkingCarAddress;
	FinishActivityReceiver receiver;

	/**
	 * Ids of the current address; they come from the cache, the server or the add-address result,
	 * and are sent with the fee-type query and the address post.
	 */
	int communityId, build_id;
	Button communityButton;

	/**
	 * Second total view, updated by the handler together with parkingTotalTextView.
	 */
	public static TextView profeeTotalTextView;

	Button btn_addaddress;
	TextView tv_community, tv_room, tv_address;
	LinearLayout ll_property_top;

	List<View> viewsList;
	String room;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkingfee_info);

		inflater = LayoutInflater.from(this);
		context = getApplicationContext();

		webApi = new WebApi(this);
		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The screen title is read from shared preferences under "caldavo_epay_title", not from a
		// resource.
		String title = SharePreferenceHelper.getValue(this,
				"caldavo_epay_title", String.class);
		titleTextView.setText(title);
		this.tv_community = (TextView) findViewById(R.id.tv_community);
		this.tv_room = (TextView) findViewById(R.id.tv_room);
		this.tv_address = (TextView) findViewById(R.id.tv_address);
		this.btn_addaddress = (Button) findViewById(R.id.btn_addaddress);
		this.ll_property_top = (LinearLayout) findViewById(R.id.ll_property_top);
		parkingCardEditText = (EditText) findViewById(R.id.parkingfee_card);
		parkingfeeTypeTextView = (TextView) findViewById(R.id.parkingfee_type);
		parkingfeeMoneyTextView = (TextView) findViewById(R.id.parkingfee_money);
		this.parkingTotalTextView = (TextView) findViewById(R.id.parking_total);
		parkingTimeButton = (Button) findViewById(R.id.parking_time);
		parkingfeePayButton = (Button) findViewById(R.id.parkingfee_pay);
		this.parkingfeeTypeLinear = (LinearLayout) findViewById(R.id.change_parkingfee_type_linear);
		this.parkingfeeTimeLinear = (LinearLayout) findViewById(R.id.change_parkingfee_time_linear);
		// Each clickable view gets its own listener instance; ParkingFeeOnclickListener dispatches
		// on the view id, so one class serves all five views.
		parkingfeeTypeLinear
				.setOnClickListener(new ParkingFeeOnclickListener());
		parkingfeeTimeLinear
				.setOnClickListener(new ParkingFeeOnclickListener());
		parkingfeePayButton.setOnClickListener(new ParkingFeeOnclickListener());
		btn_addaddress.setOnClickListener(new ParkingFeeOnclickListener());
		ll_property_top.setOnClickListener(new ParkingFeeOnclickListener());
		profeeTotalTextView = (TextView) findViewById(R.id.profee_total);
		profeeTotalTextView.setText("0.00" + getString(R.string.yuan));
		// Clears the selection and loads the address before the receiver is registered.
		SetProfeespinnerButtonText();

		// Registered for the "com.caldavo.finishactivity" broadcast; onDestroy unregisters it.
		receiver = new FinishActivityReceiver(this);
		IntentFilter intentFilter = new IntentFilter(
				"com.caldavo.finishactivity");
		this.registerReceiver(receiver, intentFilter);
	}

	/**
	 * Clears the fee type, unit price, total and month, then fills the address from the cache or
	 * the server. Because month and money become 0, the handler must receive both a month and a
	 * price before checkData passes.
	 */
	public void SetProfeespinnerButtonText() {
		parkingfeeTypeTextView.setText("");
		parkingfeeMoneyTextView.setText("");
		parkingTotalTextView.setText("");
		money = 0;
		month = 0;
		parkingTimeButton.setText("");
		parkingCarAddress = SharePreferenceHelper
				.getParkingCarAddress(ParkingFeeActivity.this);
		if (parkingCarAddress != null
				&& !StringUtils.isEmpty(parkingCarAddress.getCommunityId())) {
			this.communityId = Integer.valueOf(parkingCarAddress
					.getCommunityId());
			this.build_id = Integer.valueOf(parkingCarAddress.getBuildId());
			this.room = parkingCarAddress.getRoomName();
			this.build = parkingCarAddress.getBuildName();
			// A cached address with build id 0 is treated as incomplete, so the add-address screen
			// opens with request code 0 and onActivityResult fills in the address.
			if (build_id == 0) {
				Intent addpropertyinfo = new Intent();
				addpropertyinfo.setClass(ParkingFeeActivity.this,
						EPaymentAddParkingAddressActivity.class);
				addpropertyinfo.putExtra("from_id", "3");
				startActivityForResult(addpropertyinfo, 0);
			} else {
				this.tv_community.setText(parkingCarAddress.getCommunityName());
				this.tv_room.setText(parkingCarAddress.getBuildName() + room);
				this.tv_address.setText(parkingCarAddress.getAddress());
				this.parkingCardEditText
						.setText(parkingCarAddress.getCarNumber());
			}
		} else {
			// 加载车位信息
			new GetAddressTask("/1.0/parkingAddress")
					.execute((Void[]) null);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (resultCode == 0) {
				parkingfeeTypeTextView.setText("");
				parkingfeeMoneyTextView.setText("");
				parkingTotalTextView.setText("");
				money = 0;
				// Unlike SetProfeespinnerButtonText, this sets month to 1 and shows the matching
				// label, so only a fee type is still needed.
				month = 1;
				parkingTimeButton.setText("1个月");
				communityId = Integer.parseInt(data.getStringExtra("communityId"));
				build_id = Integer.parseInt(data.getStringExtra("buildId"));
				room = data.getStringExtra("room");
				build = data.getStringExtra("build");
				// Only four values are passed, so AddressInfoTask leaves the car plate field as it
				// is.
				new AddressInfoTask(new String[] { String.valueOf(communityId),
						data.getStringExtra("community"),
						data.getStringExtra("build"),
						data.getStringExtra("room") }).execute((Void[]) null);
			}
		} else {
			if (requestCode == 1) {
				SetProfeespinnerButtonText();
			}
		}

	}

	/**
	 * 检查数据
	 */
	private Boolean checkData() {
		Boolean b = true;
		String card = parkingCardEditText.getText().toString();

		if (!VehicleNumberHelper.validVehicleNumber(card)) {
			ToastHelper.showMsg(this, R.string.parkingfeeactivity_msg_1, false);
			b = false;
		} else if (card.length() != 7) {
			parkingCardEditText
					.setError(getString(R.string.parkingfeeactivity_msg_9));
			b = false;
		} else if (parkingTotalTextView.getText().toString().length() < 1) {
			ToastHelper.showMsg(this, R.string.parkingfeeactivity_msg_3, false);
			b = false;
		} else if (month * money <= 0) {
			Toast.makeText(this, "缴费金额为0，请重新选择！", Toast.LENGTH_SHORT).show();
			b = false;
		}

		return b;
	}

	/**
	 * 获取车位费种类
	 */
	private String[] getParkingFeesType() {
		// GET request with the community id as the query string, run off the UI thread by
		// ParkingFeeTask.
		String methodName = "/1.0/parkingFeesType";
		String querystring = "community_id=" + communityId;

		return webApi.get(methodName, querystring);
	}

	// 添加车位
	class AddParkingAddressTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			List<BasicNameValuePair> addressPrama = new ArrayList<BasicNameValuePair>();
			addressPrama.add(new BasicNameValuePair("community_id",
					String.valueOf(communityId)));
			addressPrama.add(new BasicNameValuePair("car_number",
					parkingCardEditText.getText().toString()));
			addressPrama.add(new BasicNameValuePair("build_id", String
					.valueOf(build_id)));
			addressPrama.add(new BasicNameValuePair("room", room));

			String[] strs = webApi
					.post("/1.0/parkingAddress", addressPrama);
			return strs;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// result[0] holds the status code as text and result[1] the body; a non-numeric code
			// throws NumberFormatException.
			int code = Integer.parseInt(result[0]);
			String msg = result[1];
			if (code == 500) {
				Toast.makeText(ParkingFeeActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					if (code == 200) {
						Bundle bundle = new Bundle();
						bundle.putString("card", parkingCardEditText.getText()
								.toString());
						bundle.putString("address", tv_community.getText()
								.toString() + tv_room.getText().toString());
						bundle.putString("community", tv_community.getText()
								.toString());
						bundle.putString("room", room);
						bundle.putString("build_id", String.valueOf(build_id));
						bundle.putString("parkingType", parkingfeeTypeTextView
								.getText().toString());
						bundle.putInt("communityId", communityId);
						// The type dialog stores the chosen list index as the tag of
						// parkingfeeTypeLinear, so this needs ParkingFeeTask to have filled
						// parkingTypesList and a type to have been picked. An example tag of "2"
						// selects the third type's id.
						typeId = Integer.valueOf(parkingTypesList.get(
								Integer.valueOf(String.valueOf(parkingfeeTypeLinear
										.getTag()))).getId());
						bundle.putInt("typeId", typeId);
						bundle.putInt("period", month);
						// Formatted with df, e.g. a price of 150.5 for 3 months gives "451.50".
						bundle.putString("total",
								df.format(money * month));

						Intent intent = new Intent();
						intent.putExtra("parkingfeeOrderInfo",
								bundle);
						intent.setClass(ParkingFeeActivity.this,
								ParkingFeeOrderActivity.class);
						startActivity(intent);
					} else {
						JSONObject jsonObj = new JSONObject(msg);
						Toast.makeText(ParkingFeeActivity.this,
								jsonObj.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Nulled after unregistering so a second call does not unregister it again.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	class ParkingFeeOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_addaddress:
				Intent addpropertyinfo = new Intent();
				addpropertyinfo.setClass(ParkingFeeActivity.this,
						EPaymentAddParkingAddressActivity.class);
				addpropertyinfo.putExtra("from_id", "3");
				startActivityForResult(addpropertyinfo, 1);
				break;

			case R.id.change_parkingfee_type_linear:// 车位费种类
				new ParkingFeeTask().execute((Void[]) null);
				break;

			case R.id.change_parkingfee_time_linear:// 时间
				// Each entry's id is the month count as text: 1, 3, 6 or 12. The dialog runs in
				// mode 0 and writes its choice to parkingTimeButton.
				monthList = new ArrayList<SingleSelectionEntity>();
				monthList.add(new SingleSelectionEntity("1",
						getString(R.string.parkingfeeactivity_text_3)));
				monthList.add(new SingleSelectionEntity("3",
						getString(R.string.parkingfeeactivity_text_4)));
				monthList.add(new SingleSelectionEntity("6",
						getString(R.string.parkingfeeactivity_text_5)));
				monthList.add(new SingleSelectionEntity("12",
						getString(R.string.parkingfeeactivity_text_6)));

				SingleSelectionSpinnerDialog mySpinnerDialog = new SingleSelectionSpinnerDialog(
						parkingfeeMoneyTextView, parkingTimeButton,
						ParkingFeeActivity.this,
						getString(R.string.parkingfeeactivity_msg_4),
						R.style.qr_dialog, 0, monthList);
				mySpinnerDialog.show();
				break;

			case R.id.parkingfee_pay:// 缴费按钮
				// The address is posted only when checkData passes; the order screen opens only
				// after the post succeeds.
				if (checkData()) {
					new AddParkingAddressTask()
							.execute((Void[]) null);
				}
				break;

			case R.id.ll_property_top:
				// Opens the address picker with action_type "2" and request code 1, the same code
				// as the add-address button.
				Intent intent = new Intent(ParkingFeeActivity.this,
						PayFeeAddressActivity.class);
				intent.putExtra("action_type", "2");
				startActivityForResult(intent, 1);
				break;

			default:
				break;
			}
		}
	}

	// 请求服务器，加载车位信息
	class GetAddressTask extends AsyncTask<Void, Void, String[]> {
		String methodName;

		public GetAddressTask(String methodName) {
			this.methodName = methodName;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return webApi.get(methodName);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			int code = Integer.parseInt(result[0]);
			String msg = result[1];
			if (code == 500) {
				Toast.makeText(ParkingFeeActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					if (code == 200) {
						// Only the first saved address is used. Its "regions" holds up to
						// three entries, whose names are joined with no separator to form the
						// address.
						JSONArray objArray = new JSONArray(msg);
						// An empty list means no saved address, so the add-address screen opens
						// with request code 0, as in SetProfeespinnerButtonText.
						if (objArray.length() > 0) {
							JSONObject item = objArray.optJSONObject(0);
							JSONArray regionArray = new JSONArray(item
									.getString("regions"));
							String communityName = item
									.getString("communityName");
							// The first region must exist; optJSONObject(0) returns null on an
							// empty array, which would throw here.
							String address = regionArray.optJSONObject(0)
									.getString("name")
									+ (regionArray.length() > 1 ? regionArray.optJSONObject(1).getString(
											"name") : "")
									+ (regionArray.length() > 2 ? regionArray.optJSONObject(2).getString(
											"name") : "");
							String buildName = item.getString("buildName");
							String car_number = item.getString("car_number");
							communityId = Integer.valueOf(item
									.getString("community_id"));
							build_id = Integer.valueOf(item
									.getString("build_id"));
							room = item.getString("room");
							tv_community.setText(communityName);
							tv_room.setText(buildName + room);
							tv_address.setText(address);
							parkingCardEditText.setText(car_number);
							// 缓存小区住址信息
							ParkingCarAddress carAddress = new ParkingCarAddress();
							carAddress.setAddress(address);
							carAddress.setBuildId(String.valueOf(build_id));
							carAddress.setBuildName(buildName);
							carAddress.setCarNumber(car_number);
							carAddress
									.setCommunityId(String.valueOf(communityId));
							carAddress.setCommunityName(communityName);
							carAddress.setRoomName(room);
							SharePreferenceHelper.saveParkingAddress(
									ParkingFeeActivity.this, carAddress);
						} else {
							Intent addpropertyinfo = new Intent();
							addpropertyinfo
									.setClass(
											ParkingFeeActivity.this,
											EPaymentAddParkingAddressActivity.class);
							addpropertyinfo.putExtra("from_id",
									"3");
							startActivityForResult(addpropertyinfo, 0);
						}
					} else {
						JSONObject jsonObj = new JSONObject(msg);
						Toast.makeText(ParkingFeeActivity.this,
								jsonObj.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Resolves the region names of a community by GET /1.0/community/{id} and shows them with the
	 * names passed in. arrayPrama holds the community id, community name, building and room, plus
	 * an optional car plate at index 4.
	 */
	public class AddressInfoTask extends AsyncTask<Void, Void, String[]> {

		public String[] arrayPrama;

		public AddressInfoTask(String[] prama) {
			arrayPrama = prama;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return webApi.get("/1.0/community/"
					+ arrayPrama[0]);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			int code = Integer.parseInt(result[0]);
			String msg = result[1];
			if (code == 500) {
				Toast.makeText(ParkingFeeActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					// The body is parsed before the status check, so a non-JSON body on a non-500
					// reply ends in the caught JSONException and nothing is shown.
					JSONObject jsonObj = new JSONObject(msg);
					if (code == 200) {
						JSONArray objArray = new JSONArray(jsonObj
								.getString("regions"));
						tv_community.setText(arrayPrama[1]);
						tv_room.setText(arrayPrama[2] + arrayPrama[3]);
						// Joins the names of up to three regions with no separator, as
						// GetAddressTask does.
						tv_address.setText(objArray.optJSONObject(0).getString(
								"name")
								+ (objArray.length() > 1 ? objArray.optJSONObject(1).getString("name") : "")
								+ (objArray.length() > 2 ? objArray.optJSONObject(2).getString("name") : ""));
						if (arrayPrama.length > 4)
							parkingCardEditText.setText(arrayPrama[4]);
					} else {
						Toast.makeText(ParkingFeeActivity.this,
								jsonObj.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 车位费选择
	class ParkingFeeTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return getParkingFeesType();
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			int code = Integer.parseInt(result[0]);
			String msg = result[1];
			if (code == 500) {
				Toast.makeText(ParkingFeeActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					// On a code other than 200 or 500 nothing is shown; the body is only parsed.
					JSONObject jsonObj = new JSONObject(msg);
					if (code == 200) {
						JSONArray objArray = new JSONArray(jsonObj
								.getString("parkingTypes"));
						parkingTypesList = new ArrayList<SingleSelectionEntity>();
						for (int i = 0; i < objArray.length(); i++) {
							JSONObject item = objArray.optJSONObject(i);
							String id = item.getString("id");
							String name = item.getString("name");
							String fees = item.getString("fees");
							// Each type keeps its fee as the third value;
							// SingleSelectionSpinnerDialog receives the whole list.
							parkingTypesList.add(new SingleSelectionEntity(id,
									name, fees));
						}
						// Mode 1 dialog; it is given the fee-type layout, so the chosen index can
						// later be read from that layout's tag.
						SingleSelectionSpinnerDialog mySpinnerDialog = new SingleSelectionSpinnerDialog(
								parkingfeeMoneyTextView, parkingfeeTypeLinear,
								parkingfeeTypeTextView, parkingfeeMoneyTextView,
								ParkingFeeActivity.this,
								getString(R.string.parkingfeeactivity_msg_6),
								R.style.qr_dialog, 1, parkingTypesList);
						mySpinnerDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}

	String[] badWeb;
	/**
	 * Two decimal places with at least one integer digit, e.g. 0.5 becomes "0.50".
	 */
	static DecimalFormat df = new DecimalFormat("#0.00");
	String build;
	/**
	 * Static handler that updates the shared month and price and redraws both totals. For what 0,
	 * arg1 becomes the month count; for what 1, obj is parsed as the unit price. Any other what
	 * skips both and still redraws. For example, month 6 and a price of 100 show "600.00" followed
	 * by the unit text.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				month = msg.arg1;
				break;
			case 1:
				money = Double.parseDouble(msg.obj.toString());
				break;
			}
			parkingTotalTextView.setText(df.format(money * month)
					+ context.getString(R.string.parkingfeeactivity_text_1));
			profeeTotalTextView.setText(df.format(money * month)
					+ context.getString(R.string.parkingfeeactivity_text_1));
		}
	};

	Cursor cursor;
	LayoutInflater inflater;

	/**
	 * Pager adapter over a fixed list of views, where each page's key object is its view.
	 */
	class ParkingPagerAdapter extends PagerAdapter {
		/** 界面列表 */
		private List<View> views;

		public ParkingPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The view is its own key, so identity comparison matches a page to its view.
			return view == object;
		}

		/** 销毁position位置的界面 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/** 初始化position位置的界面 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			// Adds the view at this position to the pager and returns it as the page key, which
			// isViewFromObject then matches by identity.
			return views.get(position);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// Does nothing beyond the default behaviour.
			super.setPrimaryItem(container, position, object);
		}
	}
}
