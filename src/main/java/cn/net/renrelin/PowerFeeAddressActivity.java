/*
 * Lets the user register an electricity meter card and a customer name against their community.
 * onCreate loads the stored account and its user data from shared preferences, shows the region
 * names as the address, and starts UserInfoTask. That task fetches the customer profile and writes
 * community, building and room back into the stored user data. The save button checks the two
 * fields and runs PowerAddressTask, which posts them with the community id; a recognised success
 * sets result 1 and closes the screen. Both tasks read the WebApi result with the status code as
 * the first element and the response body as the second.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantebex.app.entity.caldavo.AddressEntity;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.entity.caldavo.RegionEntity;
import com.lantebex.app.entity.caldavo.UserDataResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerFeeAddressActivity extends BaseActivity {
	WebApi webApi;

	private EditText edtCard, edtName;
	int userId;

	List<AddressEntity> provincesList;
	List<AddressEntity> citiesList;
	List<AddressEntity> regionList;
	List<AddressEntity> communityList;
	String message;
	static String community;
	Button sureButton;

	private UserDataResp userDataResp;
	private ColourAccount account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powerfee_addcard);
		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		TextView address = (TextView) findViewById(R.id.txtAddress);

		account = SharePreferenceHelper
				.getColourAccount(getApplicationContext());
		if (account != null) {
			// User data is looked up by the account id. With no stored account, userDataResp stays
			// null, and the address, the community id and the profile update are all skipped.
			userDataResp = SharePreferenceHelper.getUserDate(
					getApplicationContext(), account.getId());
		}

		StringBuffer sb = new StringBuffer();
		if (userDataResp != null) {
			// Region names are joined with no separator, so regions "A", "B" and "C" show as
			// "ABC".
			for (RegionEntity region : userDataResp.getRegions()) {
				sb.append(region.getName());
			}
			address.setText(sb.toString());
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edtCard = (EditText) findViewById(R.id.powerfee_card);
		edtName = (EditText) findViewById(R.id.powerfee_username);
		titleTextView.setText(getString(R.string.powerfeeaddcardactivity_text_1));

		webApi = new WebApi(this);
		userId = getIntent().getIntExtra("userId", 0);
		sureButton = (Button) findViewById(R.id.save_update_address);
		sureButton.setOnClickListener(new RegiterDetailOnClickListener());

		findViewById(R.id.powerfee_direction).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(getBaseContext(),
								PowerFeeDirection.class));
					}
				});

		// 获取用户数据
		UserInfoTask userTask = new UserInfoTask();
		// The profile fetch starts with the screen, so a save tapped before it returns uses the
		// community id already stored.
		userTask.execute();
	}

	/**
	 * The card number is sent as the meter field. All three values go as form pairs to the
	 * powerAddress endpoint.
	 */
	private String[] postAddress(String meter, String customer,
			String communityId) {
		String method = "/1.0/powerAddress";

		List<BasicNameValuePair> attributes = new ArrayList<BasicNameValuePair>();
		attributes.add(new BasicNameValuePair("community_id", communityId));
		attributes.add(new BasicNameValuePair("meter", meter));
		attributes.add(new BasicNameValuePair("customer_name", customer));

		String[] data = webApi.post(method, attributes);
		return data;
	}

	// 获取用户数据
	private String[] getUserInfo() {
		String method = "/1.0/customer";

		String[] data = webApi.get(method);
		return data;
	}

	class RegiterDetailOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			String card = edtCard.getText().toString();
			String customer = edtName.getText().toString();
			// This stays empty when there is no user data, and the request is still sent with it.
			String communityId = "";

			if (userDataResp != null) {
				communityId = userDataResp.getCommunity_id();
			}

			// The card is checked before the name, so only one message shows at a time. A duration
			// of 1 is Toast.LENGTH_LONG.
			if (card.length() == 0) {
				Toast.makeText(getBaseContext(),
						getString(R.string.powerfee_card_not_be_empty), 1)
						.show();
			} else if (customer.length() == 0) {
				Toast.makeText(getBaseContext(),
						getString(R.string.powerfee_name_not_be_empty), 1)
						.show();
			} else {
				PowerAddressTask task = new PowerAddressTask();
				// The argument order must match params[0], params[1] and params[2] in
				// doInBackground: card, customer, then community id.
				task.execute(card, customer, communityId);
			}
		}
	}

	class PowerAddressTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] strs = postAddress(params[0], params[1], params[2]);
			return strs;
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();

			// A "500" code and a null body both show the same generic error message.
			if (!"500".equals(result[0])) {
				if (result[1] != null) {
					Log.i("", result[1]);
					// {"ok":1}
					try {
						JSONObject obj = new JSONObject(result[1]);
						String message = obj.optString("message");

						// On 200, either a non-empty id or ok equal to 1 counts as saved;
						// optString gives "" for a missing id. For example, {"ok":1} and
						// {"id":"7"} both succeed, while {"ok":0} shows the failure toast.
						if ("200".equals(result[0])) {
							int ok = obj.optInt("ok");
							String id = obj.optString("id");
							if ((id != null && id.length() > 0) || (ok == 1)) {
								Toast.makeText(getApplicationContext(), "提交成功",
										Toast.LENGTH_SHORT).show();
								setResult(1);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "提交失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// Any other code shows the server's message field.
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						// JSON that can't be parsed is only logged; the loading indicator was
						// already hidden before parsing.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.repairrecordactivity_msg_5),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(PowerFeeAddressActivity.this,
						getString(R.string.repairrecordactivity_msg_5),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class UserInfoTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return getUserInfo();
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// result[0] is parsed as an integer here, whereas PowerAddressTask compares it as a
			// string.
			int responseCode = Integer.parseInt(result[0]);
			String json = result[1];

			if (500 != responseCode) {
				try {
					JSONObject jsonObject = new JSONObject(json);

					// getString throws when a key is missing. In that case the catch is reached
					// after any earlier setters have run, and the save is skipped.
					if (200 == responseCode) {
						if (userDataResp != null) {
							userDataResp.setCommunity_id(jsonObject
									.getString("community_id"));
							userDataResp.setBuild_id(jsonObject
									.getString("build_id"));
							userDataResp.setCommunity_name(jsonObject
									.getString("community_name"));
							userDataResp.setBuild_name(jsonObject
									.getString("build_name"));
							userDataResp.setRoom(jsonObject.getString("room"));

							if (account != null) {
								SharePreferenceHelper.saveUserDate(
										PowerFeeAddressActivity.this,
										userDataResp, account.getId());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	void backClicked() {
		// Back is allowed at once on this screen.
		isBackAllowed = true;
	}
}
