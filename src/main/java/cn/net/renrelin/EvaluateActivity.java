/*
 * Collects a two-way rating and a written opinion, then posts them. The two option layouts act as
 * a radio pair: the first sets score to 1 and the second to 0, and each swaps icons, text colours
 * and backgrounds so only the tapped one looks selected. Submit needs some text and then runs
 * SubmitEvaluateTask. The task picks its endpoint and parameter names from the "type" extra and
 * reads score and the text at the moment it runs. A reply with status "200" and ok equal to 1
 * closes the screen with result code 1. Resume and pause are reported to MobclickAgent.
 */
package cn.net.renrelin;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity {

	private static final String TAG = EvaluateActivity.class.getCanonicalName();
	private ImageView imageView1;
	private ImageView imageView2;
	private TextView textView1;
	private TextView textView2;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private EditText editText;
	private Button btn;
	/**
	 * Defaults to 1, the value the first option sets, so submitting without tapping either option
	 * sends 1.
	 */
	private int score = 1;
	private WebApi mWeb;
	/**
	 * id and type come from the launching intent in onCreate and decide which record is rated and
	 * which endpoint is used.
	 */
	private String id;
	private String type;

	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.checkBox1_layout:
				imageView1.setImageResource(R.drawable.iamge_checked);
				textView1.setTextColor(getResources().getColor(R.color.yellow));
				imageView2.setImageResource(R.drawable.inmage_unchecked);
				textView2.setTextColor(getResources().getColor(R.color.black));
				linearLayout1
						.setBackgroundResource(R.drawable.evaluate_gray1);
				linearLayout2
						.setBackgroundResource(R.drawable.evaluate_white2);
				score = 1;
				break;
			case R.id.checkBox2_layout:
				imageView1.setImageResource(R.drawable.inmage_unchecked);
				textView1.setTextColor(getResources().getColor(R.color.black));
				imageView2.setImageResource(R.drawable.iamge_checked);
				textView2.setTextColor(getResources().getColor(R.color.yellow));
				linearLayout1
						.setBackgroundResource(R.drawable.evaluate_white1);
				linearLayout2.setBackgroundResource(R.drawable.evaluate_gray2);
				score = 0;
				break;
			case R.id.submit:
				// Only empty text is refused; text made only of spaces still has length above 0
				// and is submitted.
				if (editText.getText().toString().length() > 0) {
					new SubmitEvaluateTask().execute();
				} else {
					ToastHelper.showMsg(EvaluateActivity.this, "请输入意见",
							false);

				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);

		Button back = (Button) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("评价");
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWeb = new WebApi(this);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		btn = (Button) findViewById(R.id.submit);
		editText = (EditText) findViewById(R.id.edit);
		btn.setOnClickListener(clickListener);
		linearLayout1 = (LinearLayout) findViewById(R.id.checkBox1_layout);
		linearLayout2 = (LinearLayout) findViewById(R.id.checkBox2_layout);
		linearLayout1.setOnClickListener(clickListener);
		linearLayout2.setOnClickListener(clickListener);

	}

	private class SubmitEvaluateTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(String... params) {
			Log.d(TAG, "type" + type + "id" + id + "");
			String[] s;
			// An empty type posts a personal-repair score as repairs_id, score and content. Any
			// other type posts a repair comment as repair_id, is_consent and final_evaluate_note.
			if (type.equals("")) {
				String url = "/1.0/personalRepairsInfo/score";
				List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair("repairs_id", id));
				// score is sent as the text "1" or "0".
				parameters.add(new BasicNameValuePair("score", score + ""));
				parameters.add(new BasicNameValuePair("content", editText
						.getText().toString()));
				// The returned array is read in onPostExecute: index 0 as the status text and
				// index 1 as the body.
				s = mWeb.post(url, parameters);
			} else {
				String url = "/1.0/repair/comments";
				List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair("repair_id", id));
				parameters.add(new BasicNameValuePair("is_consent", score + ""));
				parameters.add(new BasicNameValuePair("final_evaluate_note",
						editText.getText().toString()));
				s = mWeb.post(url, parameters);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			// Status "500" gets its own message and the body is not read.
			if ("500".equals(result[0])) {
				ToastHelper.showMsg(EvaluateActivity.this,
						R.string.repairrecordactivity_msg_5, false);
			} else {
				// With no body, the same message as a non-200 status is shown.
				if (result[1] != null) {
					try {
						// The body is parsed before the status is checked, so a body that is not
						// JSON lands in the catch, and no toast is shown.
						JSONObject j = new JSONObject(result[1]);
						Log.d(TAG, result[1]);
						if ("200".equals(result[0])) {
							// getInt throws JSONException when "ok" is missing, which also ends in
							// the catch with no message.
							int ok = j.getInt("ok");
							if (ok == 1) {
								ToastHelper.showMsg(EvaluateActivity.this, "提交成功",
										false);
								// Result code 1 is set before finish so the caller learns the
								// evaluation was accepted.
								setResult(1);
								finish();
							} else {
								ToastHelper.showMsg(EvaluateActivity.this, "提交失败",
										false);
							}
						} else {
							ToastHelper.showMsg(EvaluateActivity.this,
									R.string.repairrecordactivity_msg_4, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastHelper.showMsg(EvaluateActivity.this,
							R.string.repairrecordactivity_msg_4, false);
				}
			}
		}

	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking needs onResume and onPause called in pairs, matching the activity's own
		// lifecycle.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
