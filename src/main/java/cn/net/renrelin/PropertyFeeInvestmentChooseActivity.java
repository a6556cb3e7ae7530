/*
 * Lists up to three fee-offset products and, after a server check, sends the user to a payment,
 * registration or web screen. Menu items come from a JSON "children" extra. When that extra is
 * empty, GetInvestDescriptionTask loads them, and its callback keeps the children of the list's
 * fourth entry. setData saves each raw description to shared preferences under its index, attaches
 * an icon, renders the HTML and binds the adapter. Tapping positions 0 to 2 sets model and
 * position. GetToInvest then calls an endpoint for that model and branches on the "verify" value.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantebex.app.adapter.caldavo.PropertyAdapter;
import com.lantebex.app.entity.caldavo.ListViewMenuEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.GetInvestDescriptionTask;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyFeeInvestmentChooseActivity extends BaseActivity {
	private GetInvestDescriptionTask.GetInvestDescriptionCallBack callBack;
	private WebApi webApi;
	private ListView lvChooseList;
	private String model = null;
	/**
	 * Index of the tapped item, sent to the payment screens as an int under "model", while the
	 * registration screen gets the model string.
	 */
	int position;
	private PropertyAdapter adapter;
	/**
	 * setData pairs item i with img[i], so the icon order follows list positions 0, 1, 2.
	 */
	int[] img = new int[] { R.drawable.icon_arrears, R.drawable.icon_offset,
			R.drawable.icon_parking };
	private String children;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_fee_investment_choose);
		// initPublic must run before initData, because it creates the webApi that
		// GetInvestDescriptionTask is given.
		initPublic();
		initView();
		initData();
	}

	private void initData() {
		children = getIntent().getStringExtra("children");
		if (StringUtils.isEmpty(children)) {
			callBack = new GetInvestDescriptionTask.GetInvestDescriptionCallBack() {

				@Override
				public void callBack(List<ListViewMenuEntity> data) {
					// Takes the entry at index 3 and shows its children; if that entry is null,
					// the whole list is shown instead. get(3) needs at least four entries.
					ListViewMenuEntity ls = data.get(3);
					if (ls != null) {
						data = ls.getChildren();
					}
					if (data != null) {

						setData(data);
					}
				}
			};
			new GetInvestDescriptionTask(this, webApi, callBack).execute(true);
		} else {
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<ListViewMenuEntity>>() {
			}.getType();
			List<ListViewMenuEntity> data = gson.fromJson(children, type);
			setData(data);
		}
	}

	private void setData(List<ListViewMenuEntity> data) {

		for (int i = 0; i < data.size(); i++) {
			ListViewMenuEntity p = data.get(i);
			// Saves the raw HTML under keys "0", "1", "2" before the next step replaces the
			// description with rendered text.
			SharePreferenceHelper.saveValue(this, "" + i, p.getDescribe()
					.toString());
			p.setImg(img[i]);
			p.setDescribe(Html.fromHtml(p.getDescribe().toString()));
		}
		// The first call builds the adapter with consulting turned off; later calls only notify
		// the existing one.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new PropertyAdapter(this, data);
			adapter.setShowcConsult(false);
			lvChooseList.setAdapter(adapter);
		}
	}

	private void initView() {
		lvChooseList = (ListView) findViewById(R.id.lv_investment_choose_list);
		lvChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions outside 0 to 2 do nothing.
				switch (position) {
				case 0: // 冲抵往期费用
					model = "PropertyFees";
					PropertyFeeInvestmentChooseActivity.this.position = 0;
					new GetToInvest().execute();
					break;
				case 1: // 每月冲抵物业费
					model = "PropertyActivity";
					PropertyFeeInvestmentChooseActivity.this.position = 1;
					new GetToInvest().execute();

					break;
				case 2:
					model = "ParkingFees";
					PropertyFeeInvestmentChooseActivity.this.position = 2;
					new GetToInvest().execute();
					break;
				}
			}
		});
	}

	private void initPublic() {
		Button btnReturn = (Button) findViewById(R.id.btn_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle.setText(getString(R.string.offset_property_fee_investment_choose));

		webApi = new WebApi(this);
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}

	class GetToInvest extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(String... params) {
			String url = null;
			if ("PropertyActivity".equals(model)) {
				url = "/1.0/activity/getSuccessFlag";
			} else if ("PropertyFees".equals(model)) {
				url = "/1.0/activity/getSuccessFlagArrear";
			} else if ("ParkingFees".equals(model)) {
				url = "/1.0/activity/getSuccessFlagParking";
			}
			return webApi.get(url);
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			super.onPostExecute(result);

			// parseInt throws NumberFormatException if the status text is not an integer.
			int respCode = Integer.parseInt(result[0]);

			try {

				if (respCode == 200 && result[1] != null) {
					JSONObject jsonObject = new JSONObject(result[1]);
					int verify = jsonObject.getInt("verify");
					// verify 0 opens the payment screen for the current model. 1 opens
					// registration with the model string. 2 opens the returned url in
					// TrainActivity, or shows the network error if the url is empty. Any other
					// value shows the network error.
					switch (verify) {
					case 0:// 已经登记认证
						if ("PropertyActivity".equals(model)) {
							Intent intent = new Intent(
									PropertyFeeInvestmentChooseActivity.this,
									PropertyFeeInvestmentPayActivity.class);
							intent.putExtra("model", position);
							startActivity(intent);
						} else if ("PropertyFees".equals(model)) {
							Intent intent = new Intent(
									PropertyFeeInvestmentChooseActivity.this,
									PropertyArrearsInvestPayActivity.class);
							intent.putExtra("model", position);
							startActivity(intent);
						} else if ("ParkingFees".equals(model)) {
							Intent intent = new Intent(
									PropertyFeeInvestmentChooseActivity.this,
									ParkingFeeInvestmentPayActivity.class);
							intent.putExtra("model", position);
							startActivity(intent);
						}
						break;

					case 1:// 未认证
						// 跳转到登记认证页面
						Intent intent = new Intent(
								PropertyFeeInvestmentChooseActivity.this,
								PropertyFeeInvestmentMainActivity.class);
						intent.putExtra("model", model);
						startActivity(intent);
						break;

					case 2:
						String url = jsonObject.getString("url");
						if (!TextUtils.isEmpty(url)) {
							// Assigns the intent variable declared in case 1, which shares this
							// switch block's scope.
							intent = new Intent(PropertyFeeInvestmentChooseActivity.this,
									TrainActivity.class);
							intent.putExtra("title", "彩富人生");
							intent.putExtra("load_url", url);
							intent.putExtra("from", 1);
							startActivity(intent);
						} else {
							ToastHelper
									.showMsg(PropertyFeeInvestmentChooseActivity.this,
											getString(R.string.network_anomaly),
											false);
						}

						break;
					default:
						ToastHelper.showMsg(PropertyFeeInvestmentChooseActivity.this,
								getString(R.string.network_anomaly),
								false);
						break;
					}

				} else {
					// A 500 or a missing body shows the generic network error. Other failures show
					// the server's "message", which must be present in a JSON body.
					if (respCode == 500 || result[1] == null) {
						ToastHelper.showMsg(PropertyFeeInvestmentChooseActivity.this,
								getString(R.string.network_anomaly),
								false);
					} else {
						JSONObject jsonObject = new JSONObject(result[1]);
						String message = jsonObject.getString("message");
						ToastHelper.showMsg(PropertyFeeInvestmentChooseActivity.this,
								message, false);
					}

				}
			} catch (JSONException e) {
				// Bad JSON or a missing verify, url or message key shows the generic network
				// error.
				e.printStackTrace();
				ToastHelper.showMsg(PropertyFeeInvestmentChooseActivity.this,
						getString(R.string.network_anomaly), false);
			}

		}

	}

}
