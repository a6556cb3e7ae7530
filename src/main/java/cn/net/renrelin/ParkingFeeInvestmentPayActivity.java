/*
 * Lets the user pick a parking fee type and a period of 6, 12 or 24 months, shows investment
 * offers that offset that fee, and forwards the chosen offer to a check screen. On start it reads
 * the saved parking address from shared preferences, or else fetches the first address from the
 * server and saves it; if the build id is 0 or the server has no address, it opens the add-address
 * screen. Picking a fee type sets `reduction` and reloads the offers, which are bucketed by month
 * into `group`, with one total per month in `discountTotalMap`. `setInvestType` then selects the
 * first offer of the chosen month. Confirm validates the form and runs a repeat-payment check
 * whose callback opens the check screen only when the server answers verify "0".
 */
package cn.net.renrelin;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.adapter.caldavo.InvestmentTypeAdapter;
import com.lantebex.app.entity.caldavo.InvestmentTypeEntity;
import com.lantebex.app.entity.caldavo.ParkingCarAddress;
import com.lantebex.app.entity.caldavo.SingleSelectionEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.caldavo.VehicleNumberHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.app.wcf.caldavo.asynctask.CheckParkingRepeatTask;
import com.lantebex.weitown.ui.MeasureExpandableListView;
import com.lantebex.weitown.ui.SingleSelectionSpinnerDialog;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingFeeInvestmentPayActivity extends BaseActivity {

	String room, build;
	private static final String MODEL_KEY = "model";
	String car_number;
	EditText parkingCardEditText;
	LinearLayout parkingfeeTypeLinear, parkingfeeTimeLinear, addressLinear;
	TextView parkingfeeTypeTextView, parkingfeeMoneyTextView;
	Button parkingTimeButton;
	Button btn_confirm;
	LinearLayout ll_invest_type;
	TextView tv_month_discount_fee;
	private MeasureExpandableListView lv_investment_type;
	private String discountTotal;
	private InvestmentTypeAdapter adapter;

	private SingleSelectionEntity currentParkingType;
	
	private ArrayList<InvestmentTypeEntity> arrayList;
	private CheckParkingRepeatTask.CheckParkingRepeatCallBack callBack;

	/**
	 * Fee of the chosen parking type. Being static, one value is shared by every instance of this
	 * activity. It is reset to 0 in setProfeespinnerButtonText, and 0 means no type chosen, which
	 * makes checkData fail.
	 */
	static double reduction = 0;
	String completeAddress;
	/**
	 * Becomes true once offers load and is cleared when the user leaves to change the address.
	 * While it is false, setInvestType keeps the offer panel hidden.
	 */
	private Boolean hasInvestData=false;
	
	/**
	 * list用于展示parkingfee的类型，monthList用于展示parkingfee按月缴费
	 **/
	List<SingleSelectionEntity> parkingTypesList, monthList;
	/** 缴费的哪个月份 **/
	private int selectedType=-1,selectedMonth = 1,selectGroup = -1;
	
	

	private String verify;
	private WebApi webApi;

	private FinishActivityReceiver receiver;
	private SingleSelectionSpinnerDialog mySpinnerDialog;

	private ParkingCarAddress carAddress;

	private Integer build_id;
	private String communityId;

	private TextView tvAddress;
	/**
	 * Offer now marked selected. Each new selection clears the previous one's flag first, so at
	 * most one entity carries the flag. It is sent to the check screen as "investmentType".
	 */
	private InvestmentTypeEntity lastSelected;
	/**
	 * Offers keyed by period in months. Only keys 6, 12 and 24 exist, so offers for any other
	 * month are dropped while loading.
	 */
	private HashMap<Integer, List<InvestmentTypeEntity>> group;
	/**
	 * Raw "discountTotal" string per month. When several offers share a month, the last one parsed
	 * wins.
	 */
	private HashMap<Integer,String> discountTotalMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_parking_fee_investment_pay);
		// The three lists are created up front so that group.get(6/12/24) never returns null;
		// setInvestType calls size() on the result without a null check.
		group = new HashMap<Integer, List<InvestmentTypeEntity>>();
		discountTotalMap = new HashMap<Integer, String>();
		group.put(6, new ArrayList<InvestmentTypeEntity>());
		group.put(12, new ArrayList<InvestmentTypeEntity>());
		group.put(24, new ArrayList<InvestmentTypeEntity>());
		// initView must run first, because setProfeespinnerButtonText writes into the views it
		// looks up.
		initView();
		setProfeespinnerButtonText();
	}

	private void initView() {
		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(R.string.offset_property_fee_title);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ParkingFeesOnclickListener listener = new ParkingFeesOnclickListener();
		Button btn_addaddress = (Button) findViewById(R.id.btn_addaddress);
		btn_addaddress.setOnClickListener(listener);

		
		Button btnRecord = (Button) findViewById(R.id.btn_function);
		btnRecord.setText(getString(R.string.offset_property_fee_title_right_text));
		btnRecord.setVisibility(View.VISIBLE);
		btnRecord.setOnClickListener(listener);

		webApi = new WebApi(this);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		parkingCardEditText = (EditText) findViewById(R.id.parkingfee_card);
		parkingfeeTypeLinear = (LinearLayout) findViewById(R.id.change_parkingfee_type_linear);
		parkingfeeTimeLinear = (LinearLayout) findViewById(R.id.change_parkingfee_time_linear);
		addressLinear = (LinearLayout) findViewById(R.id.ll_Address);
		parkingfeeTypeTextView = (TextView) findViewById(R.id.parkingfee_type);
		parkingfeeMoneyTextView = (TextView) findViewById(R.id.parkingfee_money);
		parkingTimeButton = (Button) findViewById(R.id.parking_time);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tv_month_discount_fee = (TextView) findViewById(R.id.tv_month_discount_fee);
		ll_invest_type = (LinearLayout) findViewById(R.id.ll_invest_type);
		lv_investment_type = (MeasureExpandableListView) findViewById(R.id.lv_investment_type);
		lv_investment_type.setGroupIndicator(null);
		// Tapping an offer header makes it the selected offer, collapses every other group and
		// expands this one. Returning true consumes the click, so the list's default
		// expand/collapse toggle never runs.
		lv_investment_type.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// While selectedMonth is still 1 (no period chosen), there is no list and the
				// click is swallowed.
				List<InvestmentTypeEntity> entities = group.get(selectedMonth);
				if (entities == null) {
					return true;
				}
				// groupPosition indexes the same list the adapter shows, because setInvestType
				// hands the adapter group.get(selectedMonth).
				InvestmentTypeEntity entity = entities.get(groupPosition);
				if (entity != null) {
					if(lastSelected != null){
						lastSelected.setSelected(false);
					}
					lastSelected = entity;
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						if (groupPosition != i) {
							lv_investment_type.collapseGroup(i);
						} else {
							entity.setSelected(true);
							DecimalFormat df = new DecimalFormat("#0.00");
							// The total depends only on the month, not on which offer is tapped.
							// For example, a stored "1234.5" is shown as "1234.50".
							discountTotal = df.format(Double
									.parseDouble(discountTotalMap.get(selectedMonth)));
							tv_month_discount_fee.setText(discountTotal);
							lv_investment_type.expandGroup(i);
						}
					}
					adapter.notifyDataSetChanged();
				}
				return true;
			}
		});

		parkingfeeTypeLinear.setOnClickListener(listener);
		parkingfeeTimeLinear.setOnClickListener(listener);
		addressLinear.setOnClickListener(listener);
		btn_confirm.setOnClickListener(listener);
		receiver = new FinishActivityReceiver(this);
		// This broadcast action lets another screen close this one. The receiver is unregistered
		// in onDestroy.
		IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
		registerReceiver(receiver, filter);

		if (carAddress != null) {
			parkingCardEditText.setText(carAddress.getCarNumber());
		}
		setupCallBack();
		setupSelectMonth();
	}

	private void setupCallBack() {
		// result[0] holds the HTTP status as text and result[1] holds the body or message.
		callBack = new CheckParkingRepeatTask.CheckParkingRepeatCallBack() {
			public void callBack(String[] result) {
				try {
					if (result == null || result.length <= 0) {
						return;
					}
					int respCode = Integer.parseInt(result[0]);

					// On 500, result[1] is shown directly as the message. Other non-200 codes must
					// carry JSON with a "message" field.
					if (respCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
						ToastHelper.showMsg(
								ParkingFeeInvestmentPayActivity.this, result[1],
								false);
					} else if (respCode == HttpURLConnection.HTTP_OK) {
						JSONObject jsonObject = new JSONObject(result[1]);
						verify = jsonObject.getString("verify");
						// Only verify "0" lets payment go on; any other value reports that the
						// room is already paid.
						if (verify.equals("0")) {
							Intent intent = new Intent();
							intent.setClass(
									ParkingFeeInvestmentPayActivity.this,
									ParkingFeeInvestmentCheckActivity.class);
							intent.putExtra("community_id",
									Integer.parseInt(communityId));
							intent.putExtra("reduction", reduction);
							intent.putExtra("room", room);
							intent.putExtra("build", build);
							intent.putExtra("address", tvAddress.getText().toString());
							intent.putExtra("model", "ParkingFees");
							intent.putExtra("build_id", build_id);
							intent.putExtra("amount", discountTotal);
							intent.putExtra("car_number", car_number);
							Bundle bundle = new Bundle();
							bundle.putParcelable("investmentType", lastSelected);
							bundle.putParcelable("currentParkingType", currentParkingType);
							// car_number was set by checkData just before the check ran, so the
							// forwarded address carries the plate as typed.
							carAddress.setCarNumber(car_number);
							bundle.putParcelable("ParkingCarAddress", carAddress);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							ToastHelper.showMsg(
									ParkingFeeInvestmentPayActivity.this,
									getString(R.string.room_is_paid), false);
						}
					} else {
						JSONObject jsonObject = new JSONObject(result[1]);
						String message = jsonObject.getString("message");
						if (TextUtils.isEmpty(message)) {
							message = getString(R.string.network_anomaly);
						}
						ToastHelper.showMsg(
								ParkingFeeInvestmentPayActivity.this, message,
								false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastHelper.showMsg(ParkingFeeInvestmentPayActivity.this,
							getString(R.string.network_anomaly), false);
				}
			}
		};
	}

	/**
	 * Clears the fee fields and reloads the address, either from shared preferences or from the
	 * server when nothing is saved.
	 */
	public void setProfeespinnerButtonText() {
		// 获取sharepreference中的数据
		carAddress = SharePreferenceHelper
				.getParkingCarAddress(ParkingFeeInvestmentPayActivity.this);
		parkingfeeTypeTextView.setText("");
		parkingTimeButton.setText("");
		parkingfeeMoneyTextView.setText("");
		// Resetting reduction to 0 and the month to 1 makes checkData fail until a new type and
		// period are chosen.
		reduction = 0;
		selectedMonth = 1;
		parkingfeeMoneyTextView.setError(null);
		parkingfeeMoneyTextView.setError(null);
		ll_invest_type.setVisibility(View.GONE);

		if (carAddress != null) {
			communityId = carAddress.getCommunityId();
			build_id = Integer.valueOf(carAddress.getBuildId());
			room = carAddress.getRoomName();
			build = carAddress.getBuildName();

			// Build id 0 marks an incomplete address, so the add-address screen opens with request
			// code 0. The views below are still filled from the saved address.
			if (build_id == 0) {
				Intent intent = new Intent();
				intent.setClass(ParkingFeeInvestmentPayActivity.this,
						EPaymentAddParkingAddressActivity.class);
				intent.putExtra("return_controller", "back");
				intent.putExtra("from_id", "3");
				startActivityForResult(intent, 0);
			}
			
			// The text is region + community + build + room, the same order GetAddressTask uses.
			tvAddress.setText(carAddress.getAddress() + carAddress.getCommunityName()
					+ carAddress.getBuildName() + room);
			
			parkingCardEditText.setText(carAddress.getCarNumber());
			car_number=parkingCardEditText.getText().toString();
		} else {
			// With no saved address, the first address is fetched from the server instead.
			GetAddressTask parkingAddressTask = new GetAddressTask(
					"/1.0/parkingAddress");
			parkingAddressTask.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When data comes back with result code 0, the new address fields are taken from its
		// extras and the type and period labels are cleared. For request code 1 without data, the
		// form is rebuilt from shared preferences.
		if (data != null) {
			if (resultCode == 0) {
				parkingfeeTypeTextView.setText("");
				selectedMonth = 1;
				parkingTimeButton.setText("");
				communityId = data.getStringExtra("communityId");
				build_id = Integer.parseInt(data.getStringExtra("buildId"));
				room = data.getStringExtra("room");
				build = data.getStringExtra("build");
			}
		} else if (requestCode == 1) {
			setProfeespinnerButtonText();
		}
	}

	/**
	 * Receives picks from the two selection dialogs. Code 200 carries the period in arg1 and code
	 * 201 carries the fee type entity in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				selectedMonth = msg.arg1;
				// Switches the shown offers to the new period.
				setInvestType(selectedMonth);
				parkingTimeButton.setError(null);
				break;
				
			
			case 201:
				currentParkingType = (SingleSelectionEntity) msg.obj;
				// The fee string must parse as a double. For example, "150" gives reduction 150.0.
				reduction = Double.parseDouble(currentParkingType.getFees().toString());
				parkingfeeMoneyTextView.setError(null);	
				// Each type choice reloads the offers, because they depend on the fee.
				new GetMonthDiscountTask().execute();
				break;
			
				

			}
		}
	};

	/**
	 * Loads the investment offers for the current fee and community, and regroups them by month.
	 */
	class GetMonthDiscountTask extends AsyncTask<Void, Void, String[]>{

		@Override
		protected String[] doInBackground(Void... params) {
			// For example, reduction 150.0 and community "8" send
			// "reduction=150.0&community_id=8".
			return webApi.get("/1.0/activity/parkingFeesActivity", "reduction="+reduction+"&community_id="+communityId);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if("200".equals(result[0])) {
				if (result[1] != null) {
				        try {
				        	JSONObject json = new JSONObject(result[1]);
				        	JSONArray jsonArray = new JSONArray(json.getString("activityList"));
				        	// An empty list leaves the panel and the previous group contents
				        	// unchanged.
				        	if(jsonArray != null && jsonArray.length() > 0) {
				        		ll_invest_type.setVisibility(View.VISIBLE);
				        		Set<Map.Entry<Integer,List<InvestmentTypeEntity>>> set = group.entrySet();
				    			
				        		for (Map.Entry<Integer, List<InvestmentTypeEntity>> entry : set) {
				    				// Every month's list is cleared before refilling, so offers
				    				// for a previous fee type don't mix in.
				    				entry.getValue().clear();
				    			}
				        		
				        		for(int i = 0; i < jsonArray.length(); ++i) {
				        			JSONObject json1 = jsonArray.getJSONObject(i);
				        			InvestmentTypeEntity entity = new InvestmentTypeEntity();
				        			String name = json1.getString("name");
				        			String instruction = json1.getString("text");
				        			String communityRate = json1.getString("community_rate");
				        			String investMoney = json1.getString("invest_money");
				        			String earnings = json1.getString("earnings");
				        			String mitigateStartTime = json1.getString("mitigate_starttime");
				        			String mitigateEndTime = json1.getString("mitigate_endtime");
				        			double earningsTotal = json1.getDouble("earningsTotal");
				        			
				        			int id = json1.getInt("id");
				        			int month = json1.getInt("month");
				        			
				        			// Any offer for 12 months makes 12 the selected period, even
				        			// if another period was chosen before. Otherwise selectedMonth
				        			// keeps its value.
				        			if (month == 12) {
				        				
				        				selectedMonth = month;
									}
				        			entity.setTitle(name);
				        			entity.setInstruction(instruction);
				        			entity.setId(id);
				        			entity.setCommunityRate(communityRate);
				        			entity.setEarnings(earnings);
				        			entity.setEarningsTotal(earningsTotal);;
				        			entity.setInvestMoney(investMoney);
				        			entity.setMitigateEndTime(mitigateEndTime);
				        			entity.setMitigateStartTime(mitigateStartTime);
				        			entity.setMonth(month);
				        			                       
				        			discountTotalMap.put(month, json1.getString("discountTotal"));
				        			
				        			// Months other than 6, 12 and 24 have no list, so their offers
				        			// are skipped, although their total is still stored.
				        			List<InvestmentTypeEntity> list = group.get(month);
				        			if (null != list) {
				        					list.add(entity);
				        			}
				        		}
				        		hasInvestData=true;
				        		// Shows the first offer of the selected period. If that is still
				        		// 1, only the panel's visibility changes.
				        		setInvestType(selectedMonth);
				        		// The label follows the selected month after the offers load.
				        		if (selectedMonth == 12) {
				        			parkingTimeButton.setText("12个月");
				        		} else if (selectedMonth == 6) {
				        			parkingTimeButton.setText(R.string.parkingfeeactivity_text_5);
				        		} else if (selectedMonth == 24) {
				        			parkingTimeButton.setText(R.string.parkingfeeactivity_text_8);
				        		} else {
				        			parkingTimeButton.setText("");
				        		}
				        	}
				        
				        } catch (JSONException e) {
				            e.printStackTrace();
				        }
				    
				}
			}  else if ("500".equals(result[0])) {
				Toast.makeText(getApplicationContext(), getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	/**
	 * Fetches the user's parking addresses for this activity (is_activity=1). It uses the first
	 * one and caches it in shared preferences.
	 */
	class GetAddressTask extends AsyncTask<Void, Void, String[]> {
		String methodName;

		public GetAddressTask(String methodName) {
			this.methodName = methodName;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return webApi.get(methodName, "is_activity=1");
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			int responseCode = Integer.parseInt(result[0]);
			String json = result[1];
			// On 500, the body is shown as the toast text.
			if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				Toast.makeText(ParkingFeeInvestmentPayActivity.this, json,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					if (responseCode == HttpURLConnection.HTTP_OK) {
						JSONArray jsonArray = new JSONArray(json);
						if (jsonArray.length() > 0) {
							// Only the first address is used; its regions array holds up to
							// three entries, whose names are joined into the address prefix.
							JSONObject itemJsonObj = jsonArray.optJSONObject(0);
							JSONArray itemJosnArray = new JSONArray(
									itemJsonObj.getString("regions"));

							String community = itemJsonObj
									.getString("communityName");
							// The region names are joined with no separator. For example, regions
							// ["A","B"] give "AB".
							String address = itemJosnArray.optJSONObject(0)
									.getString("name")
									+ (itemJosnArray.length() > 1 ? itemJosnArray.optJSONObject(1).getString(
											"name") : "")
									+ (itemJosnArray.length() > 2 ? itemJosnArray.optJSONObject(2).getString(
											"name") : "");
							String build = itemJsonObj.getString("buildName");
							String car_number = itemJsonObj
									.getString("car_number");
							communityId = itemJsonObj.getString("community_id");
							build_id = Integer.valueOf(itemJsonObj
									.getString("build_id"));
							room = itemJsonObj.getString("room");
							completeAddress = address + community + build
									+ room;
							tvAddress.setText(completeAddress);

							parkingCardEditText.setText(car_number);

							carAddress = new ParkingCarAddress();
							carAddress.setAddress(address);
							carAddress.setBuildId(String.valueOf(build_id));
							carAddress.setBuildName(build);
							carAddress.setCarNumber(car_number);
							carAddress
									.setCommunityId(String.valueOf(communityId));
							carAddress.setCommunityName(community);
							carAddress.setRoomName(room);

							// Saved so the next setProfeespinnerButtonText finds the address
							// locally.
							SharePreferenceHelper.saveParkingAddress(
									ParkingFeeInvestmentPayActivity.this,
									carAddress);

						} else {
							// With no address on the server, the add-address screen opens with
							// request code 0.
							Intent intent = new Intent();
							intent.setClass(ParkingFeeInvestmentPayActivity.this,
									EPaymentAddParkingAddressActivity.class);
							intent.putExtra("from_id", "3");
							intent.putExtra("return_controller", "back");
							startActivityForResult(intent, 0);

						}
					} else {
						JSONObject jsonObject = new JSONObject(json);
						Toast.makeText(ParkingFeeInvestmentPayActivity.this,
								jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads the parking fee types for the current community and shows them in a selection dialog
	 * each time the type row is tapped.
	 */
	class ParkingFeeTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			return getParkingFeesType();
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			int responseCode = Integer.parseInt(result[0]);
			String json = result[1];
			if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				Toast.makeText(ParkingFeeInvestmentPayActivity.this, json,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The body is parsed as a JSON object before the status is checked. A code
					// other than 200 and 500 does nothing further.
					JSONObject jsonObject = new JSONObject(json);
					if (responseCode == HttpURLConnection.HTTP_OK) {
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("parkingTypes"));
						parkingTypesList = new ArrayList<SingleSelectionEntity>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.optJSONObject(i);
							String id = item.getString("id");
							String name = item.getString("name");
							String fees = item.getString("fees");
							parkingTypesList.add(new SingleSelectionEntity(id,
									name, fees));
						}
						SingleSelectionSpinnerDialog parkingTypeSpinnerDialog = new SingleSelectionSpinnerDialog(
								parkingfeeMoneyTextView, parkingfeeTypeLinear,
								parkingfeeTypeTextView, parkingfeeMoneyTextView,ParkingFeeInvestmentPayActivity.this,
								getString(R.string.parkingfeeactivity_msg_6),
								R.style.qr_dialog, 201, parkingTypesList);
						parkingTypeSpinnerDialog.setHandler(handler);
						parkingTypeSpinnerDialog.show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only when the plate passes VehicleNumberHelper, is 7 characters long, a fee
	 * type is set, the period is not 1 and an offer is selected. It also stores the plate in
	 * car_number for the repeat check.
	 */
	private Boolean checkData() {
		Boolean isSuccess = true;
		String card;
		card = parkingCardEditText.getText().toString();
		car_number = parkingCardEditText.getText().toString();

		// An invalid plate only shows a toast; the field errors below are set only when the plate
		// is valid.
		if (!VehicleNumberHelper.validVehicleNumber(car_number)) {
			ToastHelper.showMsg(ParkingFeeInvestmentPayActivity.this,
					R.string.parkingfeeactivity_msg_1, false);
			isSuccess = false;
		} else if (card.length() == 7 && reduction != 0 && selectedMonth != 1 && lastSelected != null) {
		} else {
			isSuccess = false;
			// Each failing check gets its own field error, so several can show at once.
			if (card.length() != 7) {

				parkingCardEditText
						.setError(getString(R.string.parkingfeeactivity_msg_9));
			}
			if (reduction == 0) {

				parkingfeeMoneyTextView
						.setError(getString(R.string.parkingfeeactivity_msg_6));
			}
			if (selectedMonth == 1 || lastSelected == null) {

				parkingTimeButton
						.setError(getString(R.string.parkingfeeactivity_msg_4));
			}

		}
		return isSuccess;
	}

	/**
	 * 车位缴费
	 */

	private String[] getParkingFeesType() {
		// The fee types depend only on the community.
		String method = "/1.0/parkingFeesType";
		String values = "community_id=" + communityId;
		return webApi.get(method, values);
	}

	/**
	 * Builds the period dialog with ids "6", "12" and "24". The dialog posts code 200, and the
	 * handler reads arg1 as the month count.
	 */
	private void setupSelectMonth() {
		monthList = new ArrayList<SingleSelectionEntity>();
		monthList.add(new SingleSelectionEntity("6", getString(R.string.parkingfeeactivity_text_5)));
		monthList.add(new SingleSelectionEntity("12", getString(R.string.parkingfeeactivity_text_6)));
		monthList.add(new SingleSelectionEntity("24", getString(R.string.parkingfeeactivity_text_8)));
		mySpinnerDialog = new SingleSelectionSpinnerDialog(
				parkingfeeMoneyTextView, parkingTimeButton,
				ParkingFeeInvestmentPayActivity.this,
				getString(R.string.parkingfeeactivity_msg_4),
				R.style.qr_dialog, 200, monthList);
		mySpinnerDialog.setHandler(handler);
	}

	/**
	 * For 6, 12 or 24, this selects the first offer of that month, shows its total, gives the
	 * adapter that month's list and expands the first group. A month with no offers clears the
	 * selection and the total. Any other month leaves the list unchanged.
	 */
	public void setInvestType(int month) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (hasInvestData) {
			ll_invest_type.setVisibility(View.VISIBLE);
			if (month == 6 || month == 12 || month == 24) {
				parkingfeeMoneyTextView.setError(null);
				parkingTimeButton.setError(null);
				List<InvestmentTypeEntity> entities = group.get(month);
				// entities is never null here, because the three month keys are created in
				// onCreate.
				if (entities.size() > 0) {
					if (lastSelected != null) {
						lastSelected.setSelected(false);
					}
					InvestmentTypeEntity entity = entities.get(0);
					entity.setSelected(true);
					lastSelected = entity;
					discountTotal = df.format(Double
							.parseDouble(discountTotalMap.get(month)));
					tv_month_discount_fee.setText(discountTotal);

					// The adapter is created the first time a month has offers and is reused
					// afterwards.
					if (adapter == null) {
						adapter = new InvestmentTypeAdapter(this, entities);
						lv_investment_type.setAdapter(adapter);
					} else {
						adapter.setList(entities);
						adapter.notifyDataSetChanged();
					}

					lv_investment_type.expandGroup(0);
				} else {
					if (lastSelected != null) {
						lastSelected.setSelected(false);
					}
					lastSelected = null;
					discountTotal = null;
					tv_month_discount_fee.setText("");
					if (adapter != null) {
						adapter.setList(entities);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else {
			ll_invest_type.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends each click to its action: fee types, period dialog, confirm, address screens or the
	 * records screen.
	 */
	class ParkingFeesOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The launching intent's "model" value, or 2 if absent, is passed on to the address
			// screens.
			int model = getIntent().getIntExtra("model", 2);
			switch (v.getId()) {
			case R.id.change_parkingfee_type_linear:
				ParkingFeeTask parkingFeeTask = new ParkingFeeTask();
				parkingFeeTask.execute();
				break;
			case R.id.change_parkingfee_time_linear:
				mySpinnerDialog.show();
				break;
			case R.id.btn_confirm:
				// checkData must run first, since it fills car_number for the repeat check.
				if (checkData()) {

					CheckParkingRepeatTask checkParkingRepeatTask = new CheckParkingRepeatTask(
							webApi, callBack);
					checkParkingRepeatTask
							.execute(new String[] {
									car_number,
									String.valueOf(communityId) });
				}
				break;
			case R.id.ll_Address:
			{
				// The offer panel stays hidden until offers are loaded again for the new address.
				hasInvestData = false;
				intent.setClass(ParkingFeeInvestmentPayActivity.this,
						PayFeeAddressActivity.class);
				intent.putExtra("is_activity", 1);
				intent.putExtra("action_type", "3");
				intent.putExtra("return_controller", "back");
				intent.putExtra(MODEL_KEY, model);
				// Request code 1 makes onActivityResult reload the address from preferences when
				// no data comes back.
				startActivityForResult(intent, 1);
			}

				break;
			case R.id.btn_function:
				intent.setClass(ParkingFeeInvestmentPayActivity.this,
						PropertyDiscountOrderActivity.class);
				intent.putExtra("model", "ParkingFees");
				startActivity(intent);
				break;

			case R.id.btn_addaddress:
				hasInvestData = false;
				intent.setClass(ParkingFeeInvestmentPayActivity.this,
						EPaymentAddParkingAddressActivity.class);
				intent.putExtra("from_id", "3");
				intent.putExtra("return_controller", "back");
				intent.putExtra(MODEL_KEY, model);
				startActivityForResult(intent, 1);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, and nulled so a second call skips it.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}

}
