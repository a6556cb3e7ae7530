/*
 * Lets the user pick an address level by level (province, city, district, community, building)
 * plus a room. Depending on the "from_id" extra, it then returns the community to the caller,
 * saves the address in preferences, or sends it to the server. Each row tap starts GetAddressTask,
 * which calls getAddress on a background thread, fills that level's list and opens a
 * RegionSpinnerDialog over the matching TextView. The TextViews, their tags, the five lists, the
 * parent id fields and the shared isClicked array together hold the selection that later taps and
 * the confirm button read back. A level loads only after the level above has text, and tapping a
 * level blanks the text of every level below it.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.caldavo.AddressEntity;
import com.lantebex.app.entity.caldavo.ParkingCarAddress;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.RegionSpinnerDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增车费地址
 */
public class EPaymentAddParkingAddressActivity extends BaseActivity {
	/**
	 * Created anew after each successful lookup in GetAddressTask.onPostExecute, bound to the
	 * TextView of the level just fetched.
	 */
	RegionSpinnerDialog regionDialog;
	/**
	 * Tappable rows, one per level; all share one RegiterDetailOnClickListener, which tells them
	 * apart by view id.
	 */
	LinearLayout ll_province;

	LinearLayout ll_city;

	LinearLayout ll_region;

	LinearLayout ll_community;

	LinearLayout ll_building;

	/**
	 * Show the chosen name per level; each tag is read either as an index into that level's list
	 * or as a raw value, depending on the level's isClicked slot.
	 */
	TextView tv_province;

	TextView tv_city;

	TextView tv_region;

	TextView tv_community;

	TextView tv_building;

	/**
	 * Built by prefixing "" to the "from_id" extra, so a missing extra becomes the string "null"
	 * and takes the paths for any value other than "3" or "4".
	 */
	String fromId;
	/**
	 * When nonzero and from_id is "3", its string form is the preference key for the HTML notice
	 * shown by setPropertyOffsetDesc.
	 */
	int model;
	Button sureButton;
	/**
	 * Read only on the from_id "4" path, where "repairtype" makes the screen hand the community
	 * back to its caller.
	 */
	String type;
	EditText cellEditText, usernameEditText;

	/**
	 * room is filled by checkaddress from the cell EditText and later sent by setAddress, so
	 * checkaddress has to run before setAddress.
	 */
	String community, build, room, cell;
	/**
	 * Parent ids for the city, district and community requests; they keep their last value between
	 * taps, and 0, the default, makes the matching row show a toast instead of loading.
	 */
	int provinceId, cityId, regionId;
	/**
	 * One list per level, replaced wholesale by GetAddressTask on each successful fetch, so an
	 * index stored in a tag refers to whichever list is current when it is read.
	 */
	List<AddressEntity> provincesList, regionList, citiesList, communityList,
			buildsList;

	/**
	 * Created in onCreate before any click can start a task; callers read element 0 of its results
	 * as the HTTP status and element 1 as the body.
	 */
	WebApi webApi;
	private TextView tvDesc;
	private LinearLayout llPropertyOffsetDesc;
	/**
	 * message is written on the background thread by GetAddressTask and shown as a toast in
	 * onPostExecute when the task reports 500.
	 */
	String message, sCommunityName, sBuildName, cityName, regionName,
			roomName, provinceName;
	int sCommunityId, sBuildId;

	LinearLayout remind;

	// 未选择传0，选择传1；下标5记录当前选择的级别
	Object[] isClicked = { 0, 0, 0, 0, 0, 0 };

	/**
	 * Reads the launch extras before the view setup, because the title and visible rows depend on
	 * from_id and model.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_e_payment_add_address);

		// 判断来自哪个地方
		fromId = "" + getIntent().getStringExtra("from_id");
		model = getIntent().getIntExtra("model", 0);
		type = getIntent().getStringExtra("type");
		Log.i("fromId:", fromId);

		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		webApi = new WebApi(this);
		sureButton = (Button) findViewById(R.id.sure_register_button);
		cellEditText = (EditText) findViewById(R.id.edit_cell);
		usernameEditText = (EditText) findViewById(R.id.edit_username);

		ll_province = (LinearLayout) findViewById(R.id.ll_province);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		ll_region = (LinearLayout) findViewById(R.id.ll_region);
		ll_community = (LinearLayout) findViewById(R.id.ll_community);
		ll_building = (LinearLayout) findViewById(R.id.ll_build);

		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_region = (TextView) findViewById(R.id.tv_region);
		tv_community = (TextView) findViewById(R.id.tv_community);
		tv_building = (TextView) findViewById(R.id.tv_build);

		// One listener serves the five level rows and the confirm button.
		RegiterDetailOnClickListener clickListener = new RegiterDetailOnClickListener();
		ll_province.setOnClickListener(clickListener);
		ll_city.setOnClickListener(clickListener);
		ll_region.setOnClickListener(clickListener);
		ll_community.setOnClickListener(clickListener);
		ll_building.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);

		remind = (LinearLayout) findViewById(R.id.remind);
		// Both branches hide the user name field; from_id "3" also hides the notice row and may
		// show the stored description, while every other value shows the notice row.
		if (fromId.equals("3")) {
			titleTextView.setText("设置缴费地址");
			usernameEditText.setVisibility(View.GONE);
			remind.setVisibility(View.GONE);
			// A model of 0 means no stored description is looked up.
			if (model != 0) {
				setPropertyOffsetDesc();// 如果有提示信息
			}
		} else {
			titleTextView
					.setText(getString(R.string.parkingfee_add_address_text_3));
			usernameEditText.setVisibility(View.GONE);
			remind.setVisibility(View.VISIBLE);
		}

	}

	// 验证地址
	private boolean checkaddress() {
		// Validates in a fixed order and reports only the first failing level as a toast.
		// Province, city, district and community fail when their text equals a particular string
		// resource; building fails on that resource or on empty text, and room fails on empty
		// text. The name check runs only when from_id is not "3" and treats the name as blank once
		// all spaces are removed. These first lines also store community, build and room in fields
		// that setAddress reads.
		community = tv_community.getText().toString();
		build = tv_building.getText().toString();
		room = cellEditText.getText().toString();
		if (tv_province.getText().toString()
				.equals(getString(R.string.parkingfee_add_address_text_4))) {
			ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
					R.string.parkingfee_add_address_text_5, false);
			return false;
		} else if (tv_city.getText().toString()
				.equals(getString(R.string.parkingfee_add_address_text_6))) {
			ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
					R.string.parkingfee_add_address_text_7, false);
			return false;
		} else if (tv_region.getText().toString()
				.equals(getString(R.string.parkingfee_add_address_text_8))) {
			ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
					R.string.parkingfee_add_address_text_9, false);
			return false;
		} else if (tv_community.getText().toString()
				.equals(getString(R.string.parkingfee_add_address_text_10))) {
			ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
					R.string.parkingfee_add_address_text_11, false);
			return false;
		} else if (build.length() < 1 || build
				.equals(getString(R.string.parkingfee_add_address_text_12))) {
			ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
					R.string.parkingfee_add_address_text_13, false);
			return false;
		} else if (room.length() < 1) {
			ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
					R.string.parkingfee_add_address_text_14, false);
			return false;
		} else if (usernameEditText.getText().toString().replaceAll(" ", "")
				.equals("")
				&& !fromId.equals("3")) {
			ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
					R.string.parkingfee_add_address_text_18, false);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Lighter check used when from_id is "4": it only needs non-empty text from province through
	 * community and ignores building and room. Because it runs only when from_id is "4", the
	 * from_id "1" exemption never applies, so a blank name always fails.
	 */
	private boolean checkaddress1() {
		if (StringUtils.isEmpty(tv_province.getText().toString())) {
			ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
					R.string.parkingfee_add_address_text_5, false);
			return false;
		} else if (StringUtils.isEmpty(tv_city.getText().toString())) {
			ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
					R.string.parkingfee_add_address_text_7, false);
			return false;
		} else if (StringUtils.isEmpty(tv_region.getText().toString())) {
			ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
					R.string.parkingfee_add_address_text_9, false);
			return false;
		} else if (StringUtils.isEmpty(tv_community.getText().toString())) {
			ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
					R.string.parkingfee_add_address_text_11, false);
			return false;
		} else if (usernameEditText.getText().toString().replaceAll(" ", "")
				.equals("") && !fromId.equals("1")) {
			ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
					R.string.parkingfee_add_address_text_18, false);
			return false;
		} else {
			return true;
		}
	}

	// type:0,1,2,3,4 省、城市、地区、小区、楼盘、
	private String[] getAddress(int type, int resource) {
		// Maps the level to an endpoint: levels 0 to 2 all query "/1.0/region" by parentid, level
		// 3 queries communities by region_id, and level 4 queries buildings by community_id. For
		// provinces the caller passes 0 as the parent. Any other level leaves path and params null
		// before the call. The request runs synchronously, so it is called only from
		// doInBackground.
		String[] response;
		String path = null;
		String params = null;
		switch (type) {
		case 0:
			path = "/1.0/region";
			params = "parentid=" + resource;
			break;
		case 1:
			path = "/1.0/region";
			params = "parentid=" + resource;
			break;
		case 2:
			path = "/1.0/region";
			params = "parentid=" + resource;
			break;

		case 3:
			path = "/1.0/community";
			params = "region_id=" + resource;
			break;
		case 4:
			path = "/1.0/build";
			params = "community_id=" + resource;
			break;
		default:
			break;
		}
		response = webApi.get(path, params);
		return response;
	}

	/**
	 * Sends the chosen community, building, room and user name with a PUT to
	 * "/1.0/customer/community". Each id is resolved by the same rule used elsewhere: when the
	 * level's isClicked slot reads "1", the tag is an index into the list and that entry's id is
	 * sent; otherwise the tag's string form is sent unchanged. For example, isClicked[4] = 1 with
	 * tag "2" sends buildsList.get(2).getAddressId(). The local String ids shadow the int fields
	 * of the same name, which stay unchanged.
	 */
	private String[] setAddress() {
		String[] response;
		String sCommunityId, sBuildId;
		String path = "/1.0/customer/community";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (String.valueOf(isClicked[3]).equals("1")) {
			sCommunityId = communityList.get(
					Integer.valueOf(String.valueOf(tv_community.getTag())))
					.getAddressId();
		} else {
			sCommunityId = String.valueOf(tv_community.getTag());
		}
		params.add(new BasicNameValuePair("community_id", sCommunityId));
		if (String.valueOf(isClicked[4]).equals("1")) {
			sBuildId = buildsList.get(
					Integer.valueOf(String.valueOf(tv_building.getTag())))
					.getAddressId();
		} else {
			sBuildId = String.valueOf(tv_building.getTag());
		}
		params.add(new BasicNameValuePair("build_id", sBuildId));
		params.add(new BasicNameValuePair("room", room + ""));
		params.add(new BasicNameValuePair("name", usernameEditText.getText()
				.toString()));
		response = webApi.put(path, params);
		return response;
	}

	/**
	 * “缴费地址顶端”显示提示信息
	 */
	private void setPropertyOffsetDesc() {
		// The text is read from preferences under model's string form and rendered as HTML before
		// the panel is made visible.
		tvDesc = (TextView) findViewById(R.id.tv_property_offset_desc);
		llPropertyOffsetDesc = (LinearLayout) findViewById(R.id.ll_property_offset_desc);
		tvDesc.setText(Html.fromHtml(SharePreferenceHelper.getValue(
				EPaymentAddParkingAddressActivity.this, model + "",
				String.class)));
		llPropertyOffsetDesc.setVisibility(View.VISIBLE);

	}

	/**
	 * Override of the BaseActivity hook; it only sets the inherited isBackAllowed flag to true.
	 */
	@Override
	void backClicked() {
		isBackAllowed = true;
	}

	/**
	 * Each level row first checks that the level above has text, then resolves the parent id and
	 * starts GetAddressTask with the level number and that id.
	 */
	class RegiterDetailOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The province needs no parent, so the task starts at level 0 with parent 0 and blanks
			// all four lower levels; their tags and isClicked slots are left as they were.
			case R.id.ll_province:
				// 获取所有省
				tv_city.setText(null);
				tv_region.setText(null);
				tv_community.setText(null);
				tv_building.setText(null);
				GetAddressTask gTask = new GetAddressTask();
				gTask.execute(0, 0);
				break;
			case R.id.ll_city:
				// 获取城市
				if (!StringUtils.isEmpty(tv_province.getText().toString())) {
					tv_region.setText(null);
					tv_community.setText(null);
					tv_building.setText(null);
					// When the province came from the list, the tag is an index: tag "2" gives
					// provinceId = the id of provincesList entry 2. Otherwise the previous
					// provinceId is kept.
					if (String.valueOf(isClicked[0]).equals("1")) {
						provinceId = Integer
								.valueOf(provincesList.get(
										Integer.valueOf(String
												.valueOf(tv_province.getTag())))
										.getAddressId());
					}
					// A provinceId of 0, as before any province has been chosen from a list, shows
					// the province prompt instead of loading.
					if (provinceId != 0) {
						GetAddressTask gAddressTask = new GetAddressTask();
						gAddressTask.execute(1, provinceId);
					} else {
						ToastHelper
								.showMsg(
										EPaymentAddParkingAddressActivity.this,
										R.string.parkingfee_add_address_text_15,
										false);
					}
				} else {
					ToastHelper
							.showMsg(EPaymentAddParkingAddressActivity.this,
									R.string.parkingfee_add_address_text_15,
									false);
				}

				break;
			case R.id.ll_region:
				// 获取区域
				if (!StringUtils.isEmpty(tv_city.getText().toString())) {
					tv_community.setText(null);
					tv_building.setText(null);
					// Same index-or-keep rule as for the province, applied to citiesList.
					if (String.valueOf(isClicked[1]).equals("1")) {
						cityId = Integer.valueOf(citiesList.get(
								Integer.valueOf(String
										.valueOf(tv_city.getTag())))
								.getAddressId());
					}
					if (cityId != 0) {
						GetAddressTask gAddressTask = new GetAddressTask();
						gAddressTask.execute(2, cityId);
					} else {
						ToastHelper
								.showMsg(
										EPaymentAddParkingAddressActivity.this,
										R.string.parkingfee_add_address_text_16,
										false);
					}
				} else {
					ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
							R.string.parkingfee_add_address_text_16, false);
				}

				break;
			case R.id.ll_community:
				// 获取小区
				if (!StringUtils.isEmpty(tv_region.getText().toString())) {
					tv_building.setText(null);
					// Same rule against regionList; a regionId of 0 shows the district message.
					if (String.valueOf(isClicked[2]).equals("1")) {
						regionId = Integer.valueOf(regionList.get(
								Integer.valueOf(String.valueOf(tv_region
										.getTag()))).getAddressId());
					}
					if (regionId != 0) {
						GetAddressTask gAddressTask = new GetAddressTask();
						gAddressTask.execute(3, regionId);
					} else {
						ToastHelper
								.showMsg(
										EPaymentAddParkingAddressActivity.this,
										R.string.parkingfee_add_address_text_9,
										false);
					}
				} else {
					ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
							R.string.parkingfee_add_address_text_9, false);
				}

				break;
			case R.id.ll_build:
				// 获取楼栋号
				if (!StringUtils.isEmpty(tv_community.getText().toString())) {
					int communityId;
					// Unlike the upper levels, the community id is resolved fresh on every tap and
					// has no zero check. Without a list choice, the tag itself is parsed as an
					// integer id.
					if (String.valueOf(isClicked[3]).equals("1")) {
						communityId = Integer.valueOf(communityList.get(
								Integer.valueOf(String.valueOf(tv_community
										.getTag()))).getAddressId());
					} else {
						communityId = Integer.valueOf(String
								.valueOf(tv_community.getTag()));
					}
					GetAddressTask gAddressTask = new GetAddressTask();
					gAddressTask.execute(4, communityId);
				} else {
					ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
							R.string.parkingfee_add_address_text_11, false);
				}

				break;
			case R.id.sure_register_button:
				String community, province, city, region, currentCommunityId;
				// from_id "4" only returns a community to the caller and never contacts the server
				// or saves anything.
				if (fromId.equals("4")) {
					// 确认按钮
					if (checkaddress1()) {
						// Province, city and district resolve to names here, not ids, and are
						// joined into one address string.
						if (String.valueOf(isClicked[0]).equals("1")) {
							province = provincesList.get(
									Integer.valueOf(String
											.valueOf(tv_province.getTag())))
									.getAddressName();
						} else {
							province = String.valueOf(tv_province.getTag());
						}
						if (String.valueOf(isClicked[1]).equals("1")) {
							city = citiesList.get(
									Integer.valueOf(String.valueOf(tv_city
											.getTag()))).getAddressName();
						} else {
							city = String.valueOf(tv_city.getTag());
						}
						if (String.valueOf(isClicked[2]).equals("1")) {
							region = regionList.get(
									Integer.valueOf(String.valueOf(tv_region
											.getTag()))).getAddressName();
						} else {
							region = String.valueOf(tv_region.getTag());
						}
						if (String.valueOf(isClicked[3]).equals("1")) {
							currentCommunityId = communityList.get(
									Integer.valueOf(String
											.valueOf(tv_community.getTag())))
									.getAddressId();
							community = communityList.get(
									Integer.valueOf(String
											.valueOf(tv_community.getTag())))
									.getAddressName();
						} else {
							currentCommunityId = String.valueOf(tv_community.getTag());
							community = String.valueOf(tv_community.getText());
						}
						// Only "repairtype" passes data back, using result code 3 with the
						// community name, the joined address and the community id; other types
						// just close.
						if (type.equals("repairtype")) {
							Intent intent = new Intent();
							intent.putExtra("currentCommunity", community);
							intent.putExtra("currentCommunityAddress", province
									+ city + region);
							intent.putExtra("currentCommunityId", currentCommunityId);
							EPaymentAddParkingAddressActivity.this.setResult(3,
									intent);
							EPaymentAddParkingAddressActivity.this.finish();
						} else if (type.equals("news")) {
							EPaymentAddParkingAddressActivity.this.finish();
						} else {
							EPaymentAddParkingAddressActivity.this.finish();
						}
					}
				} else {
					if (checkaddress()) {
						// from_id "3" saves the address in preferences instead of calling the
						// server. It then opens the parking fee screen, or the investment pay
						// screen when a "return_controller" extra is present.
						if (fromId.equals("3")) {
							// 判断id,
							String communityId = "", buildId = "";
							if (String.valueOf(isClicked[3]).equals("1")) {
								communityId = communityList.get(
										Integer.valueOf(String
												.valueOf(tv_community.getTag())))
										.getAddressId();
							} else {
								communityId = String.valueOf(tv_community
										.getTag());
							}
							if (String.valueOf(isClicked[4]).equals("1")) {
								buildId = buildsList.get(
										Integer.valueOf(String
												.valueOf(tv_building.getTag())))
										.getAddressId();
							} else {
								buildId = String
										.valueOf(tv_building.getTag());
							}
							// The address text is the displayed province, city and district joined
							// without a separator; the ids come from the index-or-tag rule.
							ParkingCarAddress address = new ParkingCarAddress();
							address.setAddress(tv_province.getText().toString()
									+ tv_city.getText().toString()
									+ tv_region.getText().toString());
							address.setBuildId(buildId);
							address.setBuildName(tv_building.getText()
									.toString());
							address.setCommunityId(communityId);
							address.setRoomName(room);
							address.setCommunityName(tv_community.getText()
									.toString());
							SharePreferenceHelper.saveParkingAddress(
									EPaymentAddParkingAddressActivity.this,
									address);
							if (getIntent().getStringExtra("return_controller") == null) {
								Intent intent = new Intent(
										EPaymentAddParkingAddressActivity.this,
										ParkingFeeActivity.class);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent();
								intent.setClass(getBaseContext(),
										ParkingFeeInvestmentPayActivity.class);
								startActivity(intent);
								finish();
							}

						} else {
							// Any other from_id sends the address to the server through
							// SetAddressTask.
							SetAddressTask setAddressTask = new SetAddressTask();
							setAddressTask.execute();
						}
					}
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Takes two integers, the level (0 to 4) and the parent id. It returns the level on success or
	 * 500 on any failure, which tells onPostExecute which dialog to open.
	 */
	class GetAddressTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			String[] response = getAddress(params[0], params[1]);
			// A status of 500 keeps the raw body as the message, and any other non-200 status
			// reads "message" from the JSON body. A body that fails to parse, or lacks the
			// expected keys, lands in the catch, which also uses the raw body.
			int statusCode = Integer.parseInt(response[0]);
			String jsonReturn = response[1];
			try {
				if (statusCode == 500) {
					message = response[1];
					// Overwriting params[0] is how an error reaches onPostExecute, since params[0]
					// becomes the return value.
					params[0] = 500;
				} else {
					JSONObject jsonObject = new JSONObject(jsonReturn);
					if (statusCode == 200) {
						// Levels 0 to 2 read the "regions" array, level 3 reads "communitys" and
						// level 4 reads "builds", and each item must have "id" and "name". The
						// level's list is replaced even when the array is empty.
						switch (params[0]) {
						case 0:
							JSONArray jsonArray = new JSONArray(
									jsonObject.getString("regions"));
							provincesList = new ArrayList<AddressEntity>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject joArray = jsonArray
										.optJSONObject(i);
								String id = joArray.getString("id");
								String name = joArray.getString("name");
								System.out.println("-----" + name);
								provincesList
										.add(new AddressEntity(id, name));
							}
							break;
						case 1:
							JSONArray citiesArray = new JSONArray(
									jsonObject.getString("regions"));
							citiesList = new ArrayList<AddressEntity>();
							for (int i = 0; i < citiesArray.length(); i++) {
								// The cast throws for an item that is not an object, and the catch
								// then turns it into a 500 result.
								JSONObject joCity = (JSONObject) citiesArray
										.opt(i);
								String id = joCity.getString("id");
								String name = joCity.getString("name");
								citiesList
										.add(new AddressEntity(id, name));
							}
							break;
						case 2:
							JSONArray regionsArray = new JSONArray(
									jsonObject.getString("regions"));
							regionList = new ArrayList<AddressEntity>();
							for (int i = 0; i < regionsArray.length(); i++) {
								JSONObject joRegion = regionsArray
										.optJSONObject(i);
								String id = joRegion.getString("id");
								String name = joRegion.getString("name");
								regionList
										.add(new AddressEntity(id, name));
							}
							break;
						case 3:
							JSONArray cArray = new JSONArray(
									jsonObject.getString("communitys"));
							communityList = new ArrayList<AddressEntity>();
							for (int i = 0; i < cArray.length(); i++) {
								JSONObject c = cArray.optJSONObject(i);
								String id = c.getString("id");
								String name = c.getString("name");
								communityList.add(new AddressEntity(id,
										name));
							}
							break;
						case 4:
							JSONArray bArray = new JSONArray(
									jsonObject.getString("builds"));
							buildsList = new ArrayList<AddressEntity>();
							for (int i = 0; i < bArray.length(); i++) {
								JSONObject b = (JSONObject) bArray.opt(i);
								Log.d("AddressDebug", "itemJsonObject.getString"
										+ b.getString("id"));
								String id = b.getString("id");
								String name = b.getString("name");
								buildsList
										.add(new AddressEntity(id, name));
								System.out.println(name);
							}
							break;
						default:
							break;
						}
					} else {
						message = jsonObject.getString("message");
						params[0] = 500;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = String.valueOf(jsonReturn);
				params[0] = 500;
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			String title = null;
			String[] datas = null;
			TextView view = null;
			// On error only the message is shown. Otherwise datas[i] is the name of list entry i,
			// so positions in the dialog's data match list indices.
			if (result == 500 || result == 400) {
				ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
						message, false);
			} else {
				switch (result) {
				case 0:
					// 省
					title = getString(R.string.parkingfee_add_address_text_15);
					datas = new String[provincesList.size()];
					for (int i = 0; i < provincesList.size(); i++) {
						datas[i] = provincesList.get(i).getAddressName();
					}
					view = tv_province;
					// isClicked[5] records which level the dialog is for, from 0 for province to 4
					// for building.
					isClicked[5] = 0;
					break;
				case 1:
					// 城市
					title = getString(R.string.parkingfee_add_address_text_16);
					datas = new String[citiesList.size()];
					for (int i = 0; i < citiesList.size(); i++) {
						datas[i] = citiesList.get(i).getAddressName();
					}
					view = tv_city;
					isClicked[5] = 1;
					break;
				case 2:
					// 地区
					title = getString(R.string.parkingfee_add_address_text_8);
					datas = new String[regionList.size()];
					for (int i = 0; i < regionList.size(); i++) {
						datas[i] = regionList.get(i).getAddressName();
					}
					view = tv_region;
					isClicked[5] = 2;
					break;
				case 3:
					// 小区
					title = getString(R.string.parkingfee_add_address_text_10);
					datas = new String[communityList.size()];
					for (int i = 0; i < communityList.size(); i++) {
						datas[i] = communityList.get(i).getAddressName();
					}
					view = tv_community;
					isClicked[5] = 3;
					break;
				case 4:
					// 楼栋
					title = getString(R.string.parkingfee_add_address_text_12);
					datas = new String[buildsList.size()];
					for (int i = 0; i < buildsList.size(); i++) {
						datas[i] = buildsList.get(i).getAddressName();
					}
					view = tv_building;
					isClicked[5] = 4;
					break;
				default:
					break;
				}
				// An empty list still opens a dialog, with no choices.
				if (title.length() > 0 && datas != null) {
					regionDialog = new RegionSpinnerDialog(view,
							EPaymentAddParkingAddressActivity.this, title,
							R.style.qr_dialog, datas, isClicked, 3);
					regionDialog.show();
				}
			}
		}
	}

	/**
	 * Runs setAddress off the UI thread and closes the screen only when the server answers 200.
	 */
	class SetAddressTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			String[] response = setAddress();
			return response;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Any other status shows the "message" field of the JSON body; a body that is not JSON
			// is only logged, and the screen stays open.
			int statusCode = Integer.parseInt(result[0]);
			String response = result[1];
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (statusCode == 200) {
					String sCommunityId, sBuildId, province, city, region;
					// On success the ids are resolved again by the index-or-tag rule before the
					// screen finishes.
					if (String.valueOf(isClicked[3]).equals("1")) {
						sCommunityId = communityList.get(
								Integer.valueOf(String.valueOf(tv_community
										.getTag()))).getAddressId();
					} else {
						sCommunityId = String.valueOf(tv_community.getTag());
					}
					if (String.valueOf(isClicked[4]).equals("1")) {
						sBuildId = buildsList.get(
								Integer.valueOf(String.valueOf(tv_building
										.getTag()))).getAddressId();
					} else {
						sBuildId = String.valueOf(tv_building.getTag());
					}
					if (String.valueOf(isClicked[0]).equals("1")) {
						province = provincesList.get(
								Integer.valueOf(String.valueOf(tv_province
										.getTag()))).getAddressId();
					} else {
						province = String.valueOf(tv_province.getTag());
					}
					if (String.valueOf(isClicked[1]).equals("1")) {
						city = citiesList.get(
								Integer.valueOf(String.valueOf(tv_city.getTag())))
								.getAddressId();
					} else {
						city = String.valueOf(tv_city.getTag());
					}
					if (String.valueOf(isClicked[2]).equals("1")) {
						region = regionList.get(
								Integer.valueOf(String.valueOf(tv_region.getTag())))
								.getAddressId();
					} else {
						region = String.valueOf(tv_region.getTag());
					}
					EPaymentAddParkingAddressActivity.this.finish();
				} else {
					ToastHelper.showMsg(EPaymentAddParkingAddressActivity.this,
							jsonObject.getString("message"), false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
