/*
 * Lets the user change an existing property address by picking a building and a room, then sends
 * the change to the server with a PUT. The starting values arrive as Intent extras and are shown
 * in the text views. Tapping the building row loads the community's buildings, and tapping the
 * room row loads the units of the chosen building; each list opens a RegionSpinnerDialog on the
 * matching text view. The lists, and the ids taken from them, live in fields shared by
 * GetAddressTask and ProFeeTask, so a building must be loaded and picked before its rooms can be
 * fetched. Choosing another community through ParkingFeeAddressActivity replaces the community and
 * clears the building and room.
 */
package cn.net.renrelin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.caldavo.AddressEntity;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.RegionSpinnerDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ResetPayAddressActivity extends BaseActivity {
	
	
     TextView tv_building;
     
     TextView tv_room;
     
     TextView curaddressTextView;
     
     Button changeAddressButton;
     
	 /**
	  * Community id sent with the save request and used for the building query; it must parse as
	  * an int when the building row is tapped.
	  */
	 private String communityId;
	 
	 /**
	  * Sent as colorcloud_id; starts from the caldavoId extra and becomes caldavoId[buildId] once
	  * a unit list loads.
	  */
	 private String caldavo_Id;
	
	 private String province;
	
	 private String city;
	 
	 private String region;
	 
	
	 private String community_id;
	
	 /**
	  * room_id sent when no room has been picked on this screen, that is, when tv_room has no tag.
	  */
	 private String unitId;
	
	 /**
	  * Sent as build_id; starts from the extra and becomes the id of the picked building when its
	  * units load.
	  */
	 private String colorcloud_building;
	
	 String community;
	
	 /**
	  * Last path segment of the PUT, identifying the address record being changed.
	  */
	 private String address_id;

	 /**
	  * Index of the picked building in colourBuildsList and caldavoId, copied from tv_building's
	  * tag before the unit request.
	  */
	 int buildId;
	
	 LinearLayout ll_building;
	
	 LinearLayout ll_room;
	 
	 Button sureButton;
	
	 EditText edit_user_idcard;
	
	 TextView text_user_idcard_detail;
	 
	 TextView text_user_idcard_reset;
	
	 EditText usernameEditText;
	 
	 String build;
	
	 String room;
	
	 RegionSpinnerDialog regionDialog;
	 
	 WebApi webApi;
	 
	 String[] caldavoId;
	 
	 List<AddressEntity> colourBuildsList;
	 
	 List<AddressEntity> colourUnitList;
	 
	 String propertyAddress;
	 
	 Button saveAddressButton;
	 
	 String id_card;

	 /**
	  * Error text written by GetAddressTask on its worker thread and shown by its onPostExecute
	  * for the 400 and 500 results.
	  */
	 String message;
	 
	 String idcardSwith;
	 
	 int userId;
	
	 int roomId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_first_pay_address);
		// Every extra is read straight from this bundle, so the launching Intent must carry
		// extras.
		Bundle bundle = getIntent().getExtras();
		unitId = bundle.getString("unitId");
		room = bundle.getString("room");
		communityId = bundle.getString("community_id");
		community = bundle.getString("community");
		build = bundle.getString("build");
		colorcloud_building = bundle.getString("colorcloud_building");
		caldavo_Id = bundle.getString("caldavoId");
		address_id = bundle.getString("address_id");
		province = bundle.getString("province");
		city = bundle.getString("city");
		region = bundle.getString("region");
		edit_user_idcard = (EditText) findViewById(R.id.edit_user_idcard);
		text_user_idcard_detail = (TextView) findViewById(R.id.text_user_idcard_detail);
		text_user_idcard_reset = (TextView) findViewById(R.id.text_user_idcard_reset);
		text_user_idcard_reset.setVisibility(View.VISIBLE);
		webApi = new WebApi(this);
		Button backButton = (Button) this.findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) this.findViewById(R.id.tv_title);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView.setText(getString(R.string.firstpayaddressactivity_text_4));
		curaddressTextView = (TextView) this.findViewById(R.id.cur_address);
		curaddressTextView.setText(community);
		changeAddressButton = (Button) this.findViewById(R.id.change_address_button);
		ll_building = (LinearLayout) findViewById(R.id.ll_first_fee_build);
		ll_room = (LinearLayout) findViewById(R.id.ll_first_fee_room);
		tv_building = (TextView) findViewById(R.id.tv_build);
		tv_room = (TextView) findViewById(R.id.tv_room);
		tv_building.setText(build);
		tv_room.setText(room);
		usernameEditText = (EditText) findViewById(R.id.edit_free_add_username);
		saveAddressButton = (Button) findViewById(R.id.save_first_payaddress_button);
		ll_building.setOnClickListener(new FirstPayOnClickListener());
		ll_room.setOnClickListener(new FirstPayOnClickListener());
		changeAddressButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ResetPayAddressActivity.this,
						ParkingFeeAddressActivity.class);
				// Request code 0; onActivityResult checks neither it nor the result code, only
				// that data is non-null.
				startActivityForResult(intent, 0);
			}
		});
		saveAddressButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkAddress runs first, so its message still appears when there is no
				// connection; nothing is sent unless both checks pass.
				if (checkAddress() && NetworkUtil.isConnect(ResetPayAddressActivity.this)) {
					new ProFeeTask().execute();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle bundle = data.getBundleExtra("communityInfo");
			Log.d("communityId---", "-" + bundle.getInt("communityId"));
			// The community id comes back as an int and is stored as text, e.g. 15 becomes "15",
			// which FirstPayOnClickListener later parses back.
			communityId = String.valueOf(bundle.getInt("communityId"));
			community = bundle.getString("community");
			curaddressTextView.setText(community);
			propertyAddress = bundle.getString("property_address");
			// Building and room belonged to the old community, so they are cleared; checkAddress
			// then blocks saving until both are picked again.
			tv_building.setText(null);
			tv_room.setText(null);
		}
	}

	/**
	 * class 提交数据到服务器
	 * 
	 */
	class ProFeeTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			List<BasicNameValuePair> addressPrama = new ArrayList<BasicNameValuePair>();
			// Build and room names are sent as displayed; build_id and colorcloud_id come from
			// the fields set when the unit list loaded, room_id from the room picked (tag of tv_room).
			addressPrama.add(new BasicNameValuePair("community_id",
					communityId + ""));
			addressPrama.add(new BasicNameValuePair("colorcloud_id",
					caldavo_Id));
			addressPrama.add(new BasicNameValuePair("build",
					tv_building.getText().toString()));
			addressPrama.add(new BasicNameValuePair("room",
					tv_room.getText().toString()));
			// customer is always sent empty.
			addressPrama.add(new BasicNameValuePair("customer", ""));
			addressPrama.add(new BasicNameValuePair("build_id",
					colorcloud_building));
			// With a tag of 2, room_id is the id of the third entry in colourUnitList; with no tag
			// the unitId extra is kept.
			addressPrama.add(new BasicNameValuePair("room_id", tv_room.getTag() == null ? unitId
					: colourUnitList.get((Integer) tv_room.getTag()).getAddressId()));
			
			addressPrama.add(new BasicNameValuePair("id_card", edit_user_idcard.getText().toString()));
			// onPostExecute reads the returned array as the status code text at index 0 and the
			// body at index 1.
			String[] data = webApi.put("/1.0/propertyAddress/"+address_id, addressPrama);
			return data;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// A 500 shows the raw body. A 200 succeeds only when the JSON field ok is "1"; any
			// other 200 leaves the screen with no message. Other codes show the JSON message
			// field.
			int responseCode = Integer.parseInt(result[0]);
			String json = result[1];
			Log.d("json", json);
			if (responseCode == 500) {
				ToastHelper.showMsg(ResetPayAddressActivity.this,json, false);
			} else {
				try {
					if (responseCode == 200) {
						JSONObject jsonObject = new JSONObject(json);
						if(jsonObject.getString("ok").equals("1")){
							Intent intent=new Intent(ResetPayAddressActivity.this,PropertyFeeActivity.class);
							startActivity(intent);
							finish();
						}
					} else {
						JSONObject jsonObject = new JSONObject(json);
						ToastHelper.showMsg(ResetPayAddressActivity.this,jsonObject.getString("message"), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, including after a JSONException, closing the loading view opened
			// in onPreExecute.
			hideLoading();
		}
	}



	/**
	 * Building is checked before room, so with both empty only the building message appears; the
	 * result is true only when both texts are non-empty.
	 */
	private boolean checkAddress() {
		boolean isPass = false;
		if (StringUtils.isEmpty(tv_building.getText().toString())) {
			ToastHelper.showMsg(this, R.string.firstpayaddressactivity_msg_1,
					false);
			return isPass;
		}
		else if(StringUtils.isEmpty(tv_room.getText().toString())) {
			ToastHelper.showMsg(this, R.string.firstpayaddressactivity_msg_2,
					false);
			return isPass;
		}
		isPass = true;
		return isPass;
	}

	class FirstPayOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (NetworkUtil.isConnect(ResetPayAddressActivity.this)) {
				switch (v.getId()) {
				case R.id.ll_first_fee_build:
					// A new building invalidates the room, so its text is cleared before the
					// building list loads.
					tv_room.setText(null);
					// Type 0 asks for buildings; the second argument is the community id itself,
					// not an index.
					new GetAddressTask().execute(0, Integer.parseInt(communityId));
					break;
				case R.id.ll_first_fee_room:
					// Both a shown name and a tag are required; text from the extras has no tag,
					// so the building list must have been loaded and a building picked first.
					if(!StringUtils.isEmpty(tv_building.getText().toString()) && tv_building.getTag() != null){
						// The tag of tv_building (set by the dialog) is used as a list index into
						// colourBuildsList, not as a building id.
						buildId = (Integer) tv_building.getTag();
						new GetAddressTask().execute(1, buildId);
					}
					else{
						ToastHelper.showMsg(ResetPayAddressActivity.this, R.string.firstpayaddressactivity_msg_1 , false);
					}
					
					break;
				default:
					break;
				}
			}
		}
	}


	/**
	 * 获取地址
	 */
	private String[] getAddress(int addressType, int addressId) {
		String uri = null;
		String params = null;
		System.out.println("addressId=="+addressId);
		
		// addressId means different things per type. For 0 it is the community id sent as is, so
		// 15 gives "community_id=15"; for 1 it is an index into colourBuildsList whose building id
		// is sent. Any other type leaves uri and params null.
		switch (addressType) {
		case 0:
			uri = "/1.0/building";
			params = "community_id=" + addressId;
			break;
		case 1:
			uri = "/1.0/unit";
			params = "colorcloud_building="+colourBuildsList.get(addressId).getAddressId();
			break;
		default:
			break;
		}
		return webApi.get(uri,params);
	}

	class GetAddressTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int type = 0;
			// Returns a result code, not data: 0 or 1 for a loaded building or unit list, 500 for
			// a server error with the raw body as message, 400 for any other status or any
			// exception.
			String[] data = getAddress(params[0],params[1]);
			int responseCode = Integer.parseInt(data[0]);
			String json = data[1];
			Log.d("json", json);
			try {
				if (responseCode == 500) {
					message = data[1];
					type = 500;
				} else {
					JSONObject jsonObject = new JSONObject(json);
					if (responseCode == 200) {
						switch (params[0]) {
						case 0:
							type =0;
							// The buildings value is read as a string and parsed again as an
							// array. Both lists are rebuilt from scratch, so earlier entries and
							// their indexes are replaced.
							JSONArray jsonArray = new JSONArray(jsonObject.getString("buildings"));
							colourBuildsList = new ArrayList<AddressEntity>();
							// caldavoId runs parallel to colourBuildsList, so one index selects
							// both the building id and its colorcloud value.
							caldavoId = new String[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject j = (JSONObject) jsonArray.opt(i);
								String addressId = j.getString("id");
								String addressName = j.getString("name");
								colourBuildsList.add(new AddressEntity(addressId,addressName));
								caldavoId[i] = j.getString("colorcloud");
								System.out.println(caldavoId[i]);
							}
							break;
						case 1:
							type=1;	
							JSONArray jsonArray1 = new JSONArray(jsonObject.getString("units"));
							System.out.println("5----"+jsonArray1.length());
							colourUnitList = new ArrayList<AddressEntity>();
							if(jsonArray1.length()>0){
								for (int i = 0; i < jsonArray1.length(); i++) {
									JSONObject j = (JSONObject) jsonArray1.opt(i);
									String addressId = j.getString("id");
									String addressName = j.getString("name");
									colourUnitList.add(new AddressEntity(addressId,addressName));
									System.out.println(addressName);
								}
							}
							// buildId is the building picked before this list opened; these two
							// fields feed build_id and colorcloud_id in ProFeeTask.
							colorcloud_building = colourBuildsList.get(buildId).getAddressId();
							caldavo_Id = caldavoId[buildId];
							Log.d("TAG", "type111"+type);
							break;
						default:
							break;
						}
					} else {
						message = jsonObject.getString("message");
						type=400;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = e.toString();
				type = 400;
			}
			Log.d("TAG", "type"+type);
			return type;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Log.d("TAG", "result"+result);
			String title = null;
			String[] navArry = null;
			TextView textView = null;
			// Errors only show a toast; no dialog opens.
			if(result==500||result==400){
				ToastHelper.showMsg(ResetPayAddressActivity.this, message, false);
			}
			else{
				switch (result) {
				case 0:
					title = getString(R.string.firstpayaddressactivity_msg_1);
					// Names keep list order, so a position in the dialog matches the same index in
					// colourBuildsList or colourUnitList used later.
					navArry = new String[colourBuildsList.size()];
					for (int i = 0; i < colourBuildsList.size(); i++) {
						navArry[i] = colourBuildsList.get(i).getAddressName();
					}
					textView = tv_building;
					
					break;
				case 1:
					title = getString(R.string.firstpayaddressactivity_msg_2);
					navArry = new String[colourUnitList.size()];
					for (int i = 0; i < colourUnitList.size(); i++) {
						navArry[i] = colourUnitList.get(i).getAddressName();
					}
					textView = tv_room;
					break;
				default:
					break;
				}
				if (title.length()>0&&navArry!=null) {
					regionDialog = new RegionSpinnerDialog(textView,ResetPayAddressActivity.this, title,
							R.style.qr_dialog, navArry);
					regionDialog.show();
				}
			}
			hideLoading();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics page tracking, paired with the matching call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	void backClicked() {
		// Sets the inherited isBackAllowed flag to true whenever back is clicked.
		isBackAllowed=true;
	}

}
