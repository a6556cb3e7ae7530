/*
 * Shows one system message. The message id comes from the "id" intent extra, and the content and
 * creation time are fetched through MessageCenterService, then written into two TextViews. A
 * successful fetch marks the message as read. Both the title-bar back button and backClicked then
 * finish with RESULT_OK, so the caller can tell the message was opened.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.SystemMsgDetailResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

/**
 * 系统消息详情界面
 * 
 */
public class SystemMsgDetailsAcyivity extends BaseActivity implements View.OnClickListener{

	private TextView titleName, datetime, content;
	private Button btnBack;
	private MessageCenterService service;
	private String id;
	private boolean isread = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_msg_details_acyivity);
		prepareView();
		// It must run before getSystemMsgDetail, because that request sends the id read here.
		initDate();
		getSystemMsgDetail();
	}

	private void prepareView() {
		titleName = (TextView) findViewById(R.id.txt_title);
		titleName.setText("我的消息");
		datetime = (TextView) findViewById(R.id.datetime);
		content = (TextView) findViewById(R.id.content);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
	}

	private void initDate() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
	}
	
	private void preparedDate(SystemMsgDetailResp systemMsgDetailResp) {
		if(systemMsgDetailResp!=null){
			content.setText(systemMsgDetailResp.getContent());
			// The raw create_time from the response is turned into display text by DateUtils
			// before it is shown.
			datetime.setText(DateUtils.phpToTimeString(systemMsgDetailResp.getCreate_time()));
		}
	}
	
	/**
	 * 获取消息详情
	 */
	private void getSystemMsgDetail() {
		if (service == null) {
			service = new MessageCenterService(getApplicationContext());
		}		
		service.getSystemMsgDetail(id, new GetOneRecordListener<SystemMsgDetailResp>() {
			@Override
			public void onFinish(SystemMsgDetailResp data) {
				hideLoading();
				// Set on any successful response, even one with null data, in which case
				// preparedDate leaves the views empty.
				isread = true;
				preparedDate(data);
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}
	
	@Override
	void backClicked() {
		// When the fetch failed or has not returned yet, the activity finishes without setting a
		// result.
		if(isread){
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack: {
				if(isread){
					setResult(RESULT_OK);
				}
				finish();
				break;
			}
		}
	}
}
