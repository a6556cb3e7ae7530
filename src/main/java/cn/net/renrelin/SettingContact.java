/*
 * Sends the text typed into a feedback box through CommentService and returns to the previous
 * screen once it is accepted. Touch listeners pass scrolling between the outer ScrollView and the
 * EditText so long text can scroll inside the box. Submitting validates the text, records an
 * analytics event and shows a loading indicator. On success it leaves the screen; on failure it
 * shows the error and stays.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CommentService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class SettingContact extends BaseActivity implements View.OnClickListener {
	private final String TAG = "SettingContact";
	private ScrollView scrollView;
	private EditText txtContent;
	private Button btnSubmit,btnBack;
	private CommentService commentService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_contact);

		prepareView();
	}

	private void prepareView() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		txtContent = (EditText) findViewById(R.id.txt_content);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "PARENT TOUCH");
				// Re-enables interception when the outer view is touched, undoing what the
				// EditText listener turns off.
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		txtContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "CHILD TOUCH");

				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	private void submitData() {
		String text = txtContent.getText().toString();
		// Empty text stops here, before the analytics event or any request.
		if (StringUtils.isEmpty(text)) {
			ToastHelper.showMsg(this,
					getString(R.string.setting_feedback_insert_content), false);
			return;
		}
		MobclickAgent.onEvent(this.getApplicationContext(), "contactUsSubmit");
		// Created on the first submit and reused for later ones.
		if (commentService == null) {
			commentService = new CommentService(this.getApplicationContext());
		}

		this.showLoading(this.getResources().getString(R.string.submitting));
		commentService.addComment(text, new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				// Loading is hidden before onBackPressed, since backClicked refuses back while it
				// shows.
				SettingContact.this.hideLoading();
				ToastHelper.showMsg(SettingContact.this, succString, false);
				SettingContact.this.onBackPressed();
			}

			@Override
			public void onFailed(String failString) {
				SettingContact.this.hideLoading();
				ToastHelper.showMsg(SettingContact.this, failString, true);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.onBackPressed();
			break;
		case R.id.btnSubmit:
			submitData();
			break;
		}
	}

	@Override
	void backClicked() {
		// Back is ignored while a submission is in progress.
		if (this.isShowingLoading()) {
			return;
		}
		this.isBackAllowed = true;
	}
}
