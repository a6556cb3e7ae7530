/*
 * One screen serves both public repair and complaint, and it switches titles, hints, the
 * empty-content prompt and the endpoint on whether type equals "complain". Any other type,
 * including null, is treated as a repair. SubmitTask posts shopid, category_id and the trimmed
 * content. On 200 it opens ReportRepairConfirmActivity with the returned id, create_time and the
 * same type, then closes.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共报修 / 投诉提交页面（type为"publicRepair"或"complain"），提交成功后显示服务单号
 */
public class RepairDetailsActivity extends BaseActivity {

	private String shopid;
	private String type;
	private String category_id;
	private EditText contentEditText;
	private WebApi webApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_details);
		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		shopid = intent.getStringExtra("shopid");
		type = intent.getStringExtra("type");
		category_id = intent.getStringExtra("category_id");
		webApi = new WebApi(this);

		TextView contentTitle = (TextView) findViewById(R.id.tv_content_title);
		contentEditText = (EditText) findViewById(R.id.et_content);
		if (isComplain()) {
			titleName.setText("投诉");
			contentTitle.setText("投诉内容");
			contentEditText.setHint("请填写您要投诉的内容");
		} else {
			titleName.setText("公共报修");
			contentTitle.setText("报修内容");
			contentEditText.setHint("请描述需要维修的地点和问题");
		}

		Button submit = (Button) findViewById(R.id.btn_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content is trimmed, so input made only of spaces is rejected as empty.
				String content = contentEditText.getText().toString().trim();
				if (content.length() == 0) {
					ToastHelper.showMsg(RepairDetailsActivity.this,
							isComplain() ? "请填写投诉内容" : "请填写报修内容", false);
					return;
				}
				// -1表示没有网络
				if (NetworkUtil.isNetworkEnabled(RepairDetailsActivity.this) != -1) {
					new SubmitTask(content).execute();
				} else {
					ToastHelper.showMsg(RepairDetailsActivity.this, R.string.network_anomaly, false);
				}
			}
		});
	}

	private boolean isComplain() {
		return "complain".equals(type);
	}

	/**
	 * 提交报修或投诉，成功时返回服务单号id和创建时间create_time（秒）
	 */
	class SubmitTask extends AsyncTask<Void, Void, String[]> {
		private String content;

		SubmitTask(String content) {
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			// A missing shopid is sent as "0", while a missing category_id is sent as an empty
			// string.
			list.add(new BasicNameValuePair("shopid", shopid == null ? "0" : shopid));
			list.add(new BasicNameValuePair("category_id", category_id == null ? "" : category_id));
			list.add(new BasicNameValuePair("content", content));
			// The endpoint is picked from type when the request is sent, so it matches the title
			// set in onCreate.
			return webApi.post(isComplain() ? "/1.0/complain" : "/1.0/repair", list);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideLoading();
			// The second element of a 500 result is shown as it is, without JSON parsing.
			if ("500".equals(result[0])) {
				ToastHelper.showMsg(RepairDetailsActivity.this, result[1], false);
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result[1]);
				if ("200".equals(result[0])) {
					Intent intent = new Intent(RepairDetailsActivity.this,
							ReportRepairConfirmActivity.class);
					// id is read as an int and create_time as a string; a missing or non-numeric
					// id ends in the JSONException branch and shows the network message.
					intent.putExtra("id", jsonObject.getInt("id"));
					intent.putExtra("create_time", jsonObject.getString("create_time"));
					intent.putExtra("type", type);
					startActivity(intent);
					// Finishing here means that back from the confirmation screen does not return
					// to this form.
					finish();
				} else {
					// Other codes show the server's message field.
					ToastHelper.showMsg(RepairDetailsActivity.this,
							jsonObject.getString("message"), false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastHelper.showMsg(RepairDetailsActivity.this, R.string.network_anomaly, false);
			}
		}
	}

	@Override
	void backClicked() {
		// While submitting, back only hides the spinner; the task keeps running and still opens
		// the confirmation on success.
		if (isShowingLoading()) {
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}
}
