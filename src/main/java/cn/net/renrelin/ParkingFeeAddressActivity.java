/*
 * Lets the user pick a province, city, region and community, in that order, and returns the chosen
 * community to the calling activity. All five buttons share one click listener. Each selector
 * first resets the buttons below it to their placeholder text. It then runs GetAddressTask with a
 * level number from 0 to 3 and a parent id taken from the button above. The task fetches that
 * level's list through getAddress on a worker thread and stores it in the matching list field.
 * Back on the UI thread it shows a RegionSpinnerDialog over the target button. Save checks that no
 * button still shows a placeholder, then puts the community id, the community name and the joined
 * address into the result Intent.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lantebex.app.entity.caldavo.AddressEntity;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.RegionSpinnerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkingFeeAddressActivity extends BaseActivity {

	WebApi webApi;

	/**
	 * Error text written by GetAddressTask on the worker thread and shown as a toast in
	 * onPostExecute; it holds only the most recent failure.
	 */
	String message;

	int userId;
	static String community;
	Button sureButton, provinceButton, cityButton, regionButton,
			communityButton;
	/**
	 * Rows from the latest fetch of each level, null until that level has been fetched once. When
	 * a list exists, the matching button's tag is read as an index into it.
	 */
	List<AddressEntity> provincesList, citiesList, regionList, communityList;
	RegionSpinnerDialog mySpinnerDialog; // spinner dialog
	int provinceId, cityId, communityId, regionId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkingfee_address);

		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView.setText(getString(R.string.parkingfeeaddressactivity_text_1));
		userId = getIntent().getIntExtra("userId", 0);

		sureButton = (Button) findViewById(R.id.save_update_address);
		provinceButton = (Button) findViewById(R.id.button_update_province);
		cityButton = (Button) findViewById(R.id.button_update_city);
		regionButton = (Button) findViewById(R.id.button_update_region);
		communityButton = (Button) findViewById(R.id.button_update_community);

		ParkingFeeAddressOnClickListener parkingFeeAddressOnClickListener = new ParkingFeeAddressOnClickListener();
		provinceButton.setOnClickListener(parkingFeeAddressOnClickListener);
		cityButton.setOnClickListener(parkingFeeAddressOnClickListener);
		regionButton.setOnClickListener(parkingFeeAddressOnClickListener);
		communityButton.setOnClickListener(parkingFeeAddressOnClickListener);
		sureButton.setOnClickListener(parkingFeeAddressOnClickListener);

		webApi = new WebApi(this);
	}

	/**
	 * Checks from the top down and stops at the first button still showing its placeholder, with a
	 * toast for that level. Placeholders are detected by comparing button text with the same
	 * string resources the reset code writes, so the two must stay in step.
	 */
	private boolean checkaddress() {
		if (provinceButton.getText().toString()
				.equals(getString(R.string.parkingfeeaddressactivity_text_2))) {
			Toast.makeText(ParkingFeeAddressActivity.this,
					getString(R.string.parkingfeeaddressactivity_text_3),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (cityButton.getText().toString()
				.equals(getString(R.string.parkingfeeaddressactivity_text_4))) {
			Toast.makeText(ParkingFeeAddressActivity.this,
					getString(R.string.parkingfeeaddressactivity_text_5),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (regionButton.getText().toString()
				.equals(getString(R.string.parkingfeeaddressactivity_text_6))) {
			Toast.makeText(ParkingFeeAddressActivity.this,
					getString(R.string.parkingfeeaddressactivity_text_7),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (communityButton.getText().toString()
				.equals(getString(R.string.parkingfeeaddressactivity_text_8))) {
			Toast.makeText(ParkingFeeAddressActivity.this,
					getString(R.string.parkingfeeaddressactivity_text_9),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;

	}

	class ParkingFeeAddressOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_update_province:
				// A new province makes every lower choice invalid, so city, region and community
				// return to placeholder text and the dimmed colour before the province list is
				// fetched.
				cityButton.setText(getString(R.string.parkingfeeaddressactivity_text_4));
				cityButton
						.setTextColor(ColorStateList
								.valueOf(getResources().getColor(R.color.transparent60_black)));

				regionButton.setText(getString(R.string.parkingfeeaddressactivity_text_6));
				regionButton
						.setTextColor(ColorStateList
								.valueOf(getResources().getColor(R.color.transparent60_black)));
				communityButton.setText(getString(R.string.parkingfeeaddressactivity_text_8));
				communityButton
						.setTextColor(ColorStateList
								.valueOf(getResources().getColor(R.color.transparent60_black)));
				// Level 0 with parent id 0 asks for the top-level regions.
				new GetAddressTask().execute(0, 0);
				break;
			case R.id.button_update_city:
				if (provinceButton.getText().toString()
						.equals(getString(R.string.parkingfeeaddressactivity_text_2))) {
					Toast.makeText(ParkingFeeAddressActivity.this,
							getString(R.string.parkingfeeaddressactivity_text_10),
							Toast.LENGTH_SHORT).show();
				} else {
					regionButton.setText(getString(R.string.parkingfeeaddressactivity_text_6));
					regionButton
							.setTextColor(ColorStateList
									.valueOf(getResources().getColor(R.color.transparent60_black)));
					communityButton.setText(getString(R.string.parkingfeeaddressactivity_text_8));
					communityButton
							.setTextColor(ColorStateList
									.valueOf(getResources().getColor(R.color.transparent60_black)));
					int parentid;

					// The tag is read in two ways. With provincesList loaded it is an Integer
					// index into that list; otherwise it is parsed as the id itself. Example:
					// provincesList with ids "11" and "12" and tag 1 gives parentid 12.
					if (provincesList != null) {
						parentid = Integer
								.valueOf(provincesList
										.get(((int) provinceButton.getTag()))
										.getAddressId());
					} else {
						parentid = Integer.valueOf(String
								.valueOf((provinceButton.getTag())));
					}
					new GetAddressTask().execute(1, parentid);
				}
				break;
			case R.id.button_update_region:
				if (cityButton.getText().toString()
						.equals(getString(R.string.parkingfeeaddressactivity_text_4))) {
					Toast.makeText(ParkingFeeAddressActivity.this,
							getString(R.string.parkingfeeaddressactivity_text_11),
							Toast.LENGTH_SHORT).show();
				} else {
					communityButton.setText(getString(R.string.parkingfeeaddressactivity_text_8));
					communityButton
							.setTextColor(ColorStateList
									.valueOf(getResources().getColor(R.color.transparent60_black)));
					int parentid;
					// Same rule as for the province: an index into citiesList when it is loaded,
					// otherwise the tag parsed as an id.
					if (citiesList != null) {
						parentid = Integer
								.valueOf(citiesList.get(
										((int) cityButton.getTag())).getAddressId());
					} else {
						parentid = Integer.valueOf(String
								.valueOf((cityButton.getTag())));
					}
					new GetAddressTask().execute(2, parentid);
				}
				break;
			case R.id.button_update_community:
				if (regionButton.getText().toString()
						.equals(getString(R.string.parkingfeeaddressactivity_text_6))) {
					Toast.makeText(ParkingFeeAddressActivity.this,
							getString(R.string.parkingfeeaddressactivity_text_7),
							Toast.LENGTH_SHORT).show();
				} else {
					// Community is the last level, so no lower button is reset before fetching.
					int parentid;
					if (regionList != null) {
						parentid = Integer.valueOf(regionList
								.get(((int) regionButton.getTag()))
								.getAddressId());
					} else {
						parentid = Integer.valueOf(String
								.valueOf((regionButton.getTag())));
					}

					new GetAddressTask().execute(3, parentid);
				}
				break;
			case R.id.save_update_address:
				if (checkaddress()) {
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					// Requires communityList to be loaded and the tag to hold the row index of the
					// pick. The id sent back comes from that row, not from the tag.
					int index = Integer.parseInt(communityButton.getTag()
							.toString());
					int communityId = Integer.parseInt(communityList.get(index)
							.getAddressId());
					mBundle.putInt("communityId", communityId);
					mBundle.putString("community", communityButton.getText()
							.toString());
					// Only province, city and region names are joined, with no separator; the
					// community name travels on its own under "community".
					mBundle.putString("property_address",
							provinceButton.getText().toString()
									+ cityButton.getText().toString()
									+ regionButton.getText().toString());
					mIntent.putExtra("communityInfo", mBundle);
					// Result code 0 is the value of Activity.RESULT_CANCELED, so a caller has to
					// look for the communityInfo extra rather than test for RESULT_OK.
					setResult(0, mIntent);
					finish();
				}
				break;
			}
		}

	}

	/**
	 * Maps a level to a request: levels 0 to 2 all query /1.0/region by parentid, and level 3
	 * queries /1.0/community by region_id. Any other typeid leaves method and param null.
	 * doInBackground reads index 0 of the returned array as the status code and index 1 as the
	 * body.
	 */
	private String[] getAddress(int typeid, int parentid) {
		String method = null;
		String param = null;
		switch (typeid) {
		case 0:
			method = "/1.0/region";
			param = "parentid=" + parentid;
			break;
		case 1:
			method = "/1.0/region";
			param = "parentid=" + parentid;
			break;
		case 2:
			method = "/1.0/region";
			param = "parentid=" + parentid;
			break;
		case 3:
			method = "/1.0/community";
			param = "region_id=" + parentid;
			break;
		}
		return webApi.get(method, param);
	}

	/**
	 * Takes (level, parentId). The Integer result is the level on success, or 500 or 400 on
	 * failure, written back into params[0] so that one slot carries either outcome.
	 */
	class GetAddressTask extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			String[] result = getAddress(params[0], params[1]);
			// The status is parsed outside the try, so a non-numeric code is not caught by the
			// handler below.
			int code = Integer.parseInt(result[0]);
			String response = result[1];

			try {
				// A 500 body becomes the message as-is, with no JSON parsing. Any other status is
				// parsed as JSON; a non-200 reply supplies its "message" field and is reported as
				// 400.
				if (code == 500) {
					message = result[1];
					params[0] = 500;
				} else {
					JSONObject json = new JSONObject(response);

					if (code == 200) {

						// Each case replaces its level's list with a new one, so rows from an
						// earlier parent are dropped. Levels 0 to 2 read the "regions" array and
						// level 3 reads "communitys".
						switch (params[0]) {
						case 0:
							JSONArray array0 = new JSONArray(
									json.getString("regions"));
							provincesList = new ArrayList<AddressEntity>();
							for (int i = 0; i < array0.length(); i++) {
								JSONObject obj = array0.optJSONObject(i);
								String id = obj.getString("id");
								String name = obj.getString("name");
								System.out.println("-----" + name);
								AddressEntity address = new AddressEntity(id,
										name);
								provincesList.add(address);
							}
							break;
						case 1:
							JSONArray array1 = new JSONArray(
									json.getString("regions"));
							citiesList = new ArrayList<AddressEntity>();
							for (int i = 0; i < array1.length(); i++) {
								JSONObject obj = (JSONObject) array1.opt(i);
								String id = obj.getString("id");
								String name = obj.getString("name");
								AddressEntity address = new AddressEntity(id,
										name);
								citiesList.add(address);
							}
							break;
						case 2:
							JSONArray array2 = new JSONArray(
									json.getString("regions"));
							regionList = new ArrayList<AddressEntity>();
							for (int i = 0; i < array2.length(); i++) {
								JSONObject obj = array2.optJSONObject(i);
								String id = obj.getString("id");
								String name = obj.getString("name");
								AddressEntity address = new AddressEntity(id,
										name);
								regionList.add(address);
							}
							break;
						case 3:
							JSONArray array3 = new JSONArray(
									json.getString("communitys"));

							communityList = new ArrayList<AddressEntity>();
							for (int i = 0; i < array3.length(); i++) {
								JSONObject obj = array3.optJSONObject(i);
								String id = obj.getString("id");
								String name = obj.getString("name");
								AddressEntity address = new AddressEntity(id,
										name);
								communityList.add(address);
							}
							break;
						}
					} else {
						message = json.getString("message");
						params[0] = 400;
					}
				}
			} catch (Exception e) {
				// Any JSON failure, including a row lacking "id" or "name", is folded into 400
				// with the exception's message.
				message = e.getMessage();
				params[0] = 400;
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			String title = null;
			String[] datas = null;
			Button button = null;
			// Here result is the level 0 to 3 passed in, so exactly one case sets title, datas and
			// button.
			if (result != 500 && result != 400) {
				switch (result) {
				case 0:
					title = getString(R.string.parkingfeeaddressactivity_text_10);
					datas = new String[provincesList.size()];
					for (int i = 0; i < provincesList.size(); i++) {
						datas[i] = provincesList.get(i).getAddressName();
					}
					button = provinceButton;
					break;
				case 1:
					title = getString(R.string.parkingfeeaddressactivity_text_11);
					datas = new String[citiesList.size()];
					for (int i = 0; i < citiesList.size(); i++) {
						datas[i] = citiesList.get(i).getAddressName();
					}
					button = cityButton;
					break;
				case 2:
					title = getString(R.string.parkingfeeaddressactivity_text_7);
					datas = new String[regionList.size()];
					for (int i = 0; i < regionList.size(); i++) {
						datas[i] = regionList.get(i).getAddressName();
					}
					button = regionButton;
					break;
				case 3:
					title = getString(R.string.parkingfeeaddressactivity_text_9);
					datas = new String[communityList.size()];
					for (int i = 0; i < communityList.size(); i++) {
						datas[i] = communityList.get(i).getAddressName();
					}
					button = communityButton;
					break;
				}
				// The isFinishing check keeps a late reply from opening a dialog on an activity
				// that is already closing.
				if (title.length() > 0 && datas != null && !isFinishing()) {
					// The target button is handed to the dialog, and the click handlers above
					// later read that button's text and tag.
					mySpinnerDialog = new RegionSpinnerDialog(button,
							ParkingFeeAddressActivity.this, title,
							R.style.qr_dialog, datas);
					mySpinnerDialog.show();
				}
			} else {
				Toast.makeText(ParkingFeeAddressActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Back finishes without setting a result, and the event is still passed on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
}
