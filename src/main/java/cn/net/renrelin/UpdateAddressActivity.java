/*
 * Lets a user choose a property address in six cascading levels (province, city, district,
 * community, building, unit) and register it for property fee payment. Each level row starts a
 * GetAddressTask. The task fetches the children of the entry chosen one level up through WebApi,
 * fills that level's list field and opens a RegionSpinnerDialog on the matching TextView. The
 * TextView tags serve as positions into those list fields. The confirm button needs all six levels
 * filled before ProFeeTask fetches arrears for the chosen unit, posts the address, saves it to
 * shared preferences and either moves on or asks for an ID card number. GetIdcardSwith runs once
 * at start and shows or hides the ID card input through the Handler.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.caldavo.AddressEntity;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.entity.caldavo.PropertyAddress;
import com.lantebex.app.entity.caldavo.UserDataResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.GetInvestDescriptionTask;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.RegionSpinnerDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAddressActivity extends BaseActivity {

	Button sureButton;
	LinearLayout ll_province, ll_city, ll_region, ll_community, ll_builds,ll_room;
	TextView tv_province, tv_city, tv_region, tv_community, tv_build,tv_room;
	String community, build,room;
	int provinceId, cityId, regionId, communityId, buildId,roomId;
	/**
	 * Most recent picker dialog; a new one replaces it each time a level's list loads.
	 */
	RegionSpinnerDialog regionDialog;

	/**
	 * One fetched list per level, each replaced wholesale by GetAddressTask. The next level's
	 * request and ProFeeTask index into these lists with the tag of the chosen TextView, so a tag
	 * only makes sense against the list that was on screen when it was picked.
	 */
	List<AddressEntity> provincesList, citiesList, regionList, communityList, colourBuildsList,colourUnitList;
	/**
	 * Holds the colorcloud value of each building. It is read at the building tag's position both
	 * when posting the address and when saving it.
	 */
	String[] caldavoId;
	WebApi webApi;
	/**
	 * Error text written by GetAddressTask on its background thread and shown by its onPostExecute
	 * when the result code is 500 or 400.
	 */
	String message;
	private GetInvestDescriptionTask.GetInvestDescriptionCallBack callBack;
	/**
	 * 用户名布局
	 */
	TextView usernameTextView, addressTextView;

	/**
	 * 用户名
	 */
	EditText usernameEditText;

	int userId;// 用户Id
	/**身份证号码*/
	EditText edit_user_idcard;
	/**认证规范*/
	TextView  text_user_idcard_detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_address);
		// Passed through unchanged to PropertyFeeActivity after a successful save.
		type=getIntent().getStringExtra("type");
		webApi = new WebApi(this);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView title = (TextView) findViewById(R.id.tv_title);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// isActivity and model must be read before setPropertyOffsetDesc below, which uses model
		// as its preference key. isActivity is also posted as is_activity, and it decides whether
		// a successful save returns RESULT_OK or opens PropertyFeeActivity.
		isActivity = getIntent().getIntExtra("is_activity", 0);
		model = getIntent().getIntExtra("model", 0);
		if(isActivity == 1)
		{//返回物业享受排除项的标记,1为返回，其它不返回
			TextView aa =  (TextView) findViewById(R.id.tv_address_tips);
			title.setText(getString(R.string.e_payment_set_offset_fee_address));
			aa.setText(R.string.e_payment_no_items_open);
			setPropertyOffsetDesc();
			
		}else{
			title.setText(getString(R.string.e_payment_set_address));
		}
		
		userId = getIntent().getIntExtra("userId", 0);
		

		sureButton = (Button) findViewById(R.id.save_update_address);// 确定按钮
		// 用户名
		usernameEditText = (EditText) findViewById(R.id.edit_username);

		ll_province = (LinearLayout) findViewById(R.id.ll_update_province);
		ll_city = (LinearLayout) findViewById(R.id.ll_update_city);
		ll_region = (LinearLayout) findViewById(R.id.ll_update_region);
		ll_community = (LinearLayout) findViewById(R.id.ll_update_community);
		ll_builds = (LinearLayout) findViewById(R.id.ll_update_build);
		ll_room = (LinearLayout) findViewById(R.id.ll_update_room);

		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_region = (TextView) findViewById(R.id.tv_region);
		tv_community = (TextView) findViewById(R.id.tv_community);
		tv_build = (TextView) findViewById(R.id.tv_build);
		tv_room = (TextView) findViewById(R.id.tv_room);
		edit_user_idcard = (EditText) findViewById(R.id.edit_user_idcard);
		text_user_idcard_detail = (TextView) findViewById(R.id.text_user_idcard_detail);
		/*
		 * 身份证号码
		 * */
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					edit_user_idcard.setVisibility(View.VISIBLE);
					text_user_idcard_detail.setVisibility(View.VISIBLE);
				}else if(msg.what == 0)
				{
					edit_user_idcard.setVisibility(View.GONE);
					text_user_idcard_detail.setVisibility(View.GONE);
				}
			}
		};
		
		// Shows the stored user's name and region only when an account is saved and user data
		// exists for its id; otherwise the two labels keep their layout text.
		ColourAccount account = SharePreferenceHelper.getColourAccount(getApplicationContext());
		UserDataResp response = null;
		if(account != null){
			response = SharePreferenceHelper.getUserDate(getApplicationContext(),account.getId());
		}
		usernameTextView = (TextView)findViewById(R.id.update_address_username);
		addressTextView = (TextView)findViewById(R.id.prpfree_address);
		if(response!=null){
			usernameTextView.setText(getString(R.string.updateaddressactivity_text_2)+response.getName());
			addressTextView.setText(getString(R.string.updateaddressactivity_text_3)+response.getRegion());
		}
		ll_province.setOnClickListener(new UpdateAddressOnClickListener());
		ll_city.setOnClickListener(new UpdateAddressOnClickListener());
		ll_region.setOnClickListener(new UpdateAddressOnClickListener());
		ll_community.setOnClickListener(new UpdateAddressOnClickListener());
		ll_builds.setOnClickListener(new UpdateAddressOnClickListener());
		ll_room.setOnClickListener(new UpdateAddressOnClickListener());
		sureButton.setOnClickListener(new UpdateAddressOnClickListener());
		// Runs once per creation of the activity, and its only effect is to toggle the ID card
		// input.
		new GetIdcardSwith("/1.0/getIdcardSwith").execute();
	}

	@Override
	void backClicked()
	{
		isBackAllowed = true;
	}
	
	/**
	 * One listener serves the six level rows and the confirm button, dispatching on view id. A
	 * level opens only when the level above has text, and opening it clears the texts of every
	 * level beneath, so a lower pick cannot stay paired with a new parent. The parent's tag is
	 * passed as the position of the chosen entry.
	 */
	class UpdateAddressOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.save_update_address:
				if (checkaddress()) {
					new ProFeeTask().execute();
				}
				break;
			case R.id.ll_update_province:
				tv_city.setText(null);
				tv_region.setText(null);
				tv_community.setText(null);
				tv_build.setText(null);
				tv_room.setText(null);
				// Level 0 passes 0 straight through as the parent id, not as a list position.
				new GetAddressTask().execute(0, 0);
				break;
			case R.id.ll_update_city:
				if (!StringUtils.isEmpty(tv_province.getText().toString())) {
					tv_region.setText(null);
					tv_community.setText(null);
					tv_build.setText(null);
					tv_room.setText(null);
					// Example: if the third province was picked, its tag is 2, so this runs
					// GetAddressTask(1, 2), and getAddress asks for parentid equal to the id of
					// provincesList.get(2).
					new GetAddressTask().execute(1,
							(Integer) tv_province.getTag());
				}else {
					ToastHelper.showMsg(UpdateAddressActivity.this, getString(R.string.updateaddressactivity_text_17),false);
				}
				break;
			case R.id.ll_update_region:
				if (!StringUtils.isEmpty(tv_city.getText().toString())) {
					tv_community.setText(null);
					tv_build.setText(null);
					tv_room.setText(null);
					new GetAddressTask()
							.execute(2, (Integer) tv_city.getTag());
				}else {
					ToastHelper.showMsg(UpdateAddressActivity.this, getString(R.string.updateaddressactivity_text_18),false);
				}
				break;
			case R.id.ll_update_community:
				if (!StringUtils.isEmpty(tv_region.getText().toString())) {
					tv_build.setText(null);
					tv_room.setText(null);
					new GetAddressTask().execute(3,
							(Integer) tv_region.getTag());
				}else {
					ToastHelper.showMsg(UpdateAddressActivity.this, getString(R.string.updateaddressactivity_text_9),false);
				}
				break;
			case R.id.ll_update_build:
				if (!StringUtils.isEmpty(tv_community.getText().toString())) {
					tv_room.setText(null);
					new GetAddressTask().execute(4,
							(Integer) tv_community.getTag());
				}else {
					ToastHelper.showMsg(UpdateAddressActivity.this, getString(R.string.updateaddressactivity_text_11),false);
				}
				break;
			case R.id.ll_update_room:
				if (!StringUtils.isEmpty(tv_build.getText().toString())) {
					new GetAddressTask().execute(5,
							(Integer) tv_build.getTag());
				}else {
					ToastHelper.showMsg(UpdateAddressActivity.this, getString(R.string.updateaddressactivity_text_13),false);
				}
				break;
			default:
				break;
			}
		}

	}

	/** 获取地址 */
	class GetAddressTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The indicator stays up until onPostExecute hides it, for success and error codes
			// alike.
			showLoading(getString(R.string.loading_data));

		}

		/**
		 * Returns the level number on success so onPostExecute knows which dialog to open. It
		 * returns 500 for a server-reported error and 400 for any exception while requesting or
		 * parsing. The level slot of params is overwritten to carry the code.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			String[] result = getAddress(params[0], params[1]);
			int status = Integer.parseInt(result[0]);
			String json = result[1];
			try {
				// A 500 status carries the error text as the body itself, so it is stored without
				// parsing.
				if (status == 500) {
					message = result[1];
					params[0] = 500;
				} else {
					// Any other status must be a JSON object: 200 holds the level's array, and
					// anything else holds a message field.
					JSONObject object = new JSONObject(json);
					if (status == 200) {
						switch (params[0]) {
						case 0:

							// Levels 0 to 2 all read a regions array, while communities, buildings
							// and units use their own keys. Every entry needs both id and name, or
							// the whole call falls to the 400 path.
							JSONArray array = new JSONArray(object.getString("regions"));
							provincesList = new ArrayList<AddressEntity>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object2 = array.optJSONObject(i);
								String id = object2.getString("id");
								String name = object2.getString("name");
								System.out.println("-----"+name);
								provincesList.add(new AddressEntity(id, name));
							}
							break;

						case 1:
							JSONArray array1 = new JSONArray(object.getString("regions"));
							citiesList = new ArrayList<AddressEntity>();
							for (int i = 0; i < array1.length(); i++) {
								JSONObject object2 = (JSONObject) array1
										.opt(i);
								String id = object2.getString("id");
								String name = object2.getString("name");
								citiesList.add(new AddressEntity(id, name));
							}
							break;
						case 2:
							JSONArray array2 = new JSONArray(object
									.getString("regions"));
							regionList = new ArrayList<AddressEntity>();
							for (int i = 0; i < array2.length(); i++) {
								JSONObject object2 = array2.optJSONObject(i);
								String id = object2.getString("id");
								String name = object2.getString("name");
								regionList.add(new AddressEntity(id, name));
							}
							break;
						case 3:
							JSONArray array3 = new JSONArray(object
									.getString("communitys"));
							communityList = new ArrayList<AddressEntity>();
							for (int i = 0; i < array3.length(); i++) {
								JSONObject object2 = array3.optJSONObject(i);
								String id = object2.getString("id");
								String name = object2.getString("name");
								communityList.add(new AddressEntity(id, name));
							}
							break;
						case 4:
							JSONArray array4 = new JSONArray(object.getString("buildings"));
							colourBuildsList = new ArrayList<AddressEntity>();
							// caldavoId runs parallel to colourBuildsList. The building tag
							// indexes both arrays, so they must stay the same length and order.
							caldavoId = new String[array4.length()];
							for (int i = 0; i < array4.length(); i++) {
								JSONObject object2 = (JSONObject) array4
										.opt(i);
								String id = object2.getString("id");
								String name = object2.getString("name");
								colourBuildsList
										.add(new AddressEntity(id, name));
								caldavoId[i] = object2.getString("colorcloud");
								System.out.println(name);
							}
							break;
						// Fills colourUnitList, which getArrears and ProFeeTask later read at the
						// room tag's position.
						case 5:
							JSONArray array5 = new JSONArray(object
									.getString("units"));
							System.out.println("5----"+array5.length());
							colourUnitList = new ArrayList<AddressEntity>();
							for (int i = 0; i < array5.length(); i++) {
								JSONObject object2 = (JSONObject) array5
										.opt(i);
								String id = object2.getString("id");
								String name = object2.getString("name");
								colourUnitList.add(new AddressEntity(id, name));
								System.out.println(name);
							}
							break;

						default:
							break;
						}
					} else {
						// Statuses other than 200 and 500 are folded into the 500 path, so
						// onPostExecute only shows the message.
						message = object.getString("message");
						params[0] = 500;
					}
				}
			} catch (Exception e) {
				message = e.toString();
				params[0] = 400;
			}
			// If parsing fails above, 400 is returned so no dialog opens on a partly filled or
			// stale list.
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			hideLoading();
			super.onPostExecute(result);
			TextView textView = null;
			String title=null;
			String[] datas=null;
			if (result == 500||result == 400) {
				// Shows the text stored in message by doInBackground, either the server's error or
				// the exception's description.
				ToastHelper.showMsg(UpdateAddressActivity.this, message,false);
			} else {
				switch (result) {
				case 0:
					title=getString(R.string.updateaddressactivity_text_4);
					if(!isListEmpty(provincesList)){
						datas=new String[provincesList.size()];
						for(int i=0;i<provincesList.size();i++){
							datas[i]=provincesList.get(i).getAddressName();
						}
					}
					textView = tv_province;
					break;
				case 1:
					title=getString(R.string.updateaddressactivity_text_6);
					if(!isListEmpty(citiesList)){
						datas=new String[citiesList.size()];
						for(int i=0;i<citiesList.size();i++){
							datas[i]=citiesList.get(i).getAddressName();
						}
					}
					textView = tv_city;
					break;
				case 2:
					title=getString(R.string.updateaddressactivity_text_8);
					if(!isListEmpty(regionList)){
						datas=new String[regionList.size()];
						for(int i=0;i<regionList.size();i++){
							datas[i]=regionList.get(i).getAddressName();
						}
					}
					textView = tv_region;
					break;
				case 3:
					title=getString(R.string.updateaddressactivity_text_10);
					if(!isListEmpty(communityList)){
						datas=new String[communityList.size()];
						for(int i=0;i<communityList.size();i++){
							datas[i]=communityList.get(i).getAddressName();
						}
					}
					textView = tv_community;
					break;
				case 4:
					title=getString(R.string.updateaddressactivity_text_12);
					if(!isListEmpty(colourBuildsList)){
						datas=new String[colourBuildsList.size()];
						for(int i=0;i<colourBuildsList.size();i++){
							datas[i]=colourBuildsList.get(i).getAddressName();
						}
					}
					textView = tv_build;
					break;
				case 5:
					title=getString(R.string.updateaddressactivity_text_14);
					if(!isListEmpty(colourUnitList)){
						datas=new String[colourUnitList.size()];
						for(int i=0;i<colourUnitList.size();i++){
							datas[i]=colourUnitList.get(i).getAddressName();
						}
					}
					textView = tv_room;
					break;

				default:
					break;
				}
				// title is set for each level from 0 to 5, which are the only non-error codes
				// doInBackground returns.
				if(title.length()>0){
					if(datas==null){
						datas=new String[0];
					}
					regionDialog = new RegionSpinnerDialog(textView,
							UpdateAddressActivity.this, title,
							R.style.qr_dialog, datas);
					regionDialog.show();
				}
			}
		}
	}

	/**
	 * Maps a level to its endpoint and query. For levels 1 to 5, value is a position in the
	 * previous level's list and is turned into that entry's server id. Returns WebApi's pair of
	 * status string and body, which GetAddressTask parses.
	 */
	private String[] getAddress(int index, int value) {
		String methodName=null;
		String prama=null;
		switch (index) {
		case 0:// 获取省份
			methodName = "/1.0/region";
			prama = "parentid=" + value;
			break;
		case 1:// 获取城市
			methodName = "/1.0/region";
			prama = "parentid="
					+ String.valueOf(provincesList.get(value)
							.getAddressId());
			break;
		case 2:// 获取城区
			methodName = "/1.0/region";
			prama = "parentid="
					+ String.valueOf(citiesList.get(value)
							.getAddressId());
			break;
		case 3:// 获得小区
			methodName = "/1.0/community";
			prama = "region_id="
					+ String.valueOf(regionList.get(value)
							.getAddressId());
			break;
		case 4:// 获取楼栋
			methodName = "/1.0/building";
			prama = "community_id="
					+ String.valueOf(communityList.get(value)
							.getAddressId());
			break;
		case 5:// 获取房间号
			methodName = "/1.0/unit";
			// Units are requested by the building's id from colourBuildsList, not by its
			// colorcloud value.
			prama = "colorcloud_building="
					+ String.valueOf(colourBuildsList.get(value)
							.getAddressId());
			break;
		default:
			break;
		}
		return webApi.get(methodName, prama);
	}

	/**
	 * Checks levels top-down, stops at the first empty one and shows the same message for each. It
	 * returns true only when all six have text, which is the condition for ProFeeTask to run.
	 */
	private boolean checkaddress() {
		boolean result = false;
		if (StringUtils.isEmpty(tv_province.getText().toString())) {
			ToastHelper.showMsg(this,
					getString(R.string.updateaddressactivity_text_5),false);
		} else if (StringUtils.isEmpty(tv_city.getText().toString())) {
			ToastHelper.showMsg(this,
					getString(R.string.updateaddressactivity_text_5),false);
		} else if (StringUtils.isEmpty(tv_region.getText().toString())) {
			ToastHelper.showMsg(this,
					getString(R.string.updateaddressactivity_text_5),false);
		} else if (StringUtils.isEmpty(tv_community.getText().toString())) {
			ToastHelper.showMsg(this,
					getString(R.string.updateaddressactivity_text_5),false);
		} else if (StringUtils.isEmpty(tv_build.getText().toString())) {
			ToastHelper.showMsg(this,
					getString(R.string.updateaddressactivity_text_5),false);
		} else if (StringUtils.isEmpty(tv_room.getText().toString())) {
			ToastHelper.showMsg(this,
					getString(R.string.updateaddressactivity_text_5),false);
		}else{
			result=true;
		}
		return result;
	}

	/**
	 * 获取账单
	 */
	private String[] getArrears() {
		// Queries arrears for the unit at the room tag's position in colourUnitList. The query
		// carries that unit id and a customer name fixed in this method.
		String methodName = "/1.0/arrears";

		String den = colourUnitList.get((Integer) tv_room.getTag())
				.getAddressId();
		// 客户名称固定传空
		String name = "";
		try {
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String prama = "unit_id=" + den + "&customerName=" + name;
		return webApi.get(methodName, prama);
	}

	/**
	 * Sends two requests in sequence on the background thread: arrears for the chosen unit, then
	 * the address post, but only if arrears returned 200. When arrears fail, their status and body
	 * go straight to onPostExecute, so the user sees that response instead.
	 */
	class ProFeeTask extends AsyncTask<Void, Void, String[]> {

		String jsonPrama;

		@Override
		protected void onPreExecute() {
			showLoading(getString(R.string.loading_data));
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String[] result = getArrears();
			// WebApi returns the status as a string, so it is compared as text here and parsed to
			// int only in onPostExecute.
			if (result[0].equals("200")) {
				jsonPrama = result[1];
				String methodName = "/1.0/propertyAddress";
				List<BasicNameValuePair> proPrama = new ArrayList<BasicNameValuePair>();
				// Ids come from the level lists at each TextView's tag, while build and room also
				// send the names shown. id_card is read from the input whether or not that input
				// is visible.
				proPrama.add(new BasicNameValuePair("v","2"));
				proPrama.add(new BasicNameValuePair("community_id", communityList
						.get((Integer) tv_community.getTag()).getAddressId()));
				proPrama.add(new BasicNameValuePair("colorcloud_id",
						caldavoId[(Integer) tv_build.getTag()]));
				proPrama.add(new BasicNameValuePair("build", tv_build.getText()
						.toString()));
				proPrama.add(new BasicNameValuePair("room", tv_room.getText()
						.toString()));
				proPrama.add(new BasicNameValuePair("customer", ""));
				proPrama.add(new BasicNameValuePair("build_id", colourBuildsList
						.get((Integer) tv_build.getTag()).getAddressId()));
				proPrama.add(new BasicNameValuePair("room_id", colourUnitList
						.get((Integer) tv_room.getTag()).getAddressId()));
				proPrama.add(new BasicNameValuePair("id_card",edit_user_idcard.getText().toString()));
				proPrama.add(new BasicNameValuePair("is_activity",String.valueOf(isActivity)));
				result = webApi.post(methodName, proPrama);
			}
			return result;

		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			super.onPostExecute(result);
			// A 500 body is shown raw and 200 is handled below. Any other status is parsed as JSON
			// for its message, and a parse failure there is only logged.
			int status = Integer.parseInt(result[0]);
			String json = result[1];
			Log.d("json", json);

			if (status == 500) {
				ToastHelper.showMsg(UpdateAddressActivity.this, json,
						false);
			} else {
				try {
					if (status == 200) {
						String community = tv_community.getText().toString();
						String build = tv_build.getText().toString();
						String room = tv_room.getText().toString();
						String comid = communityList.get((Integer) tv_community
								.getTag()).getAddressId();
						String buiid = colourBuildsList.get((Integer) tv_build
								.getTag()).getAddressId();
						String roomid = colourUnitList.get((Integer) tv_room
								.getTag()).getAddressId();
						/**
						 * 物业缴费地址
						 * */
						PropertyAddress address = new PropertyAddress();
						// The address is saved to preferences before the response's type is
						// checked, so it is stored whether type is 1 or not. Its address text
						// joins the province, city and district names with no separator.
						address.setAddress(tv_province.getText().toString()
								+ tv_city.getText().toString()
								+ tv_region.getText().toString());
						address.setBuildId(buiid);
						address.setBuildName(build);
						address.setColourCloudId(caldavoId[(Integer) tv_build
								.getTag()]);
						address.setCommunityId(comid);
						address.setCommunityName(community);
						address.setRoomId(roomid);
						address.setRoomName(room);
						SharePreferenceHelper.savePropertyAddress(UpdateAddressActivity.this, address);

						JSONObject object = new JSONObject(json);
					
						// type 1 ends the flow. When started with is_activity 1, the caller gets
						// RESULT_OK; otherwise PropertyFeeActivity opens with the same type extra.
						// Any other type shows a message and reveals the ID card input, whose text
						// the next confirm sends.
						if(object.getString("type").equals("1")){
							if(isActivity == 1)
							{	
								setResult(RESULT_OK);
								finish();
							}else{
								Intent intent = new Intent(UpdateAddressActivity.this,
										PropertyFeeActivity.class);
								intent.putExtra("type",type);
								startActivity(intent);
								finish();
							}
						}else{
							ToastHelper.showMsg(UpdateAddressActivity.this,R.string.firstpayaddressactivity_msg_5,false);
							/*显示身份证输入
							 * */
							handler.sendEmptyMessage(1);
							
						}
						
					} else {
						JSONObject object = new JSONObject(json);
						ToastHelper.showMsg(UpdateAddressActivity.this,
								object.getString("message"),false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * 设置物业缴费免费说明
	 */
	private TextView tvDesc;
	private LinearLayout llPropertyOffsetDesc;
	private int isActivity;// 返回物业享受排除项的标记,1为返回，其它不返回
	/**
	 * Preference key for the offset description, from the model extra, defaulting to 0.
	 */
	private int model;
	private String type;

	/** 控制身份证输入的显示
	 * */
	Handler handler ;
	/**
	 * Reads the description stored in preferences under the model number as a string key (model 3
	 * reads key "3"), renders it as HTML and shows its panel. It is only called from onCreate when
	 * is_activity is 1.
	 */
	private void setPropertyOffsetDesc() {
		tvDesc = (TextView) findViewById(R.id.tv_property_offset_desc);
		llPropertyOffsetDesc = (LinearLayout) findViewById(R.id.ll_property_offset_desc);
		// 动态加载
		tvDesc.setText(Html.fromHtml(SharePreferenceHelper.getValue(this, model + "", String.class)));
		llPropertyOffsetDesc.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Treats a list that was never fetched (null) the same as an empty one.
	 */
	private boolean isListEmpty(List<?> data){
		return data == null || data.size() == 0;
	}
	
	
	/**
	 * 获取身份证开关
	 * */
	class GetIdcardSwith extends AsyncTask<Void, Void, String[]>{
		/**
		 * Path given to the constructor and requested with no query.
		 */
		String methodName;
		@Override
		protected void onPreExecute() {
			showLoading(getString(R.string.loading_data));
		}
		
		public GetIdcardSwith(String methodName)
		{
			this.methodName = methodName;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			return webApi.get(methodName);
		}
		
		
		/**
		 * Only a 200 reply changes the ID card input: verify "on" shows it, and any other value
		 * hides it. Other statuses and JSON errors leave the layout's initial visibility.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			super.onPostExecute(result);
			int status = Integer.parseInt(result[0]);
			String json = result[1];
			if(status == 200)
			{
				try {
					JSONObject obj = new JSONObject(json);
					if(obj.getString("verify").equals("on"))
					{
						handler.sendEmptyMessage(1);
					}else {
						handler.sendEmptyMessage(0);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
	}
}
