/*
 * Shows one registered meter from intent extras and lets the user delete it. The delete button
 * runs DeleteTask only when the id extra is present and non-empty. The task sends a DELETE to the
 * powerAddress endpoint with that id. When the server answers 200 with ok equal to "1", it shows
 * success, sets result 1 and closes the screen.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerFeeCardListActivity extends BaseActivity {
	private WebApi webApi;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powerfee_card_list);
		webApi = new WebApi(this);

		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView.setText(getString(R.string.parkingfeecardactivity_text_1));

		TextView cardTextView = (TextView) findViewById(R.id.powerfee_meter);
		TextView nameTextView = (TextView) findViewById(R.id.powerfee_customer_name);
		TextView addressTextView = (TextView) findViewById(R.id.powerfee_meter_address);

		Intent intent = getIntent();
		// Id of the record, used for the delete. The other extras are only displayed.
		id = intent.getStringExtra("id");
		String address = intent.getStringExtra("meter_address");
		String meter = intent.getStringExtra("meter");
		String customer = intent.getStringExtra("customer_name");

		cardTextView.setText(meter);
		addressTextView.setText(address);
		nameTextView.setText(customer);

		findViewById(R.id.powerfee_delete_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (id != null && id.length() > 0) {
							DeleteTask task = new DeleteTask();
							task.execute();
						}
					}
				});

	}

	class DeleteTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// The id is appended as the last path segment, so id "12" gives /1.0/powerAddress/12.
			return webApi.delete("/1.0/powerAddress/" + id);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideLoading();

			int responseCode = Integer.parseInt(result[0]);
			String json = result[1];

			// On 500 the raw body is shown as the message.
			if (500 == responseCode) {
				Toast.makeText(PowerFeeCardListActivity.this, json,
						Toast.LENGTH_SHORT).show();
			} else if (200 == responseCode) {
				try {
					JSONObject jsonObject = new JSONObject(json);

					// getString coerces a numeric value to text, so both {"ok":1} and {"ok":"1"}
					// compare equal to "1". Any other value shows the failure toast.
					String ok = jsonObject.getString("ok");
					if (ok.equals("1")) {
						Toast.makeText(PowerFeeCardListActivity.this, "删除成功",
								Toast.LENGTH_SHORT).show();
						setResult(1);
						finish();

					} else {
						Toast.makeText(PowerFeeCardListActivity.this, "删除失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Any code other than 200 or 500 shows the body through ToastHelper.
				ToastHelper.showMsg(PowerFeeCardListActivity.this, result[1],
						false);
			}

		}
	}

	@Override
	void backClicked() {
		// Back is allowed without any check.
		isBackAllowed = true;
	}
}
