/*
 * Shows one points record. The record and the shop name arrive as intent extras, and the views are
 * filled from them. onCreate runs initData, prepareView, then prepareData in that order, because
 * prepareData reads the fields initData sets and writes into the views prepareView looks up. The
 * record's type fields pick the heading text, and its status picks the success or failure icon. A
 * back press first hides a showing loading indicator before leaving.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.HashMap;
import java.util.Map;

public class PointConsumeRecordDetailActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "PointConsumeRecordDetailActivity";

	/**
	 * Record being shown. It stays null when the intent carries no extras, and then prepareData
	 * sets only the default title.
	 */
	private PointConsumeListResp pointConsumeListResp;
	
	private  TextView txtTransactionId,txtTransactionTime,txtTransactionStatus
	                                           ,txt_shop_name,txt_amount,txt_suc_fail_icon,is_expense_txt,tv_consume_title;
	private TransactionService transactionService;
	private MessageCenterService messageCenterService;
	private Button btnBack;
	private Map<String,String> map = new HashMap<String, String>();
	private String tid;
	
	/**
	 * The shop name comes from its own extra, not from the record.
	 */
	private String shop_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_record_details_activity);
		initData();
		prepareView();
		prepareData();
	}
	
	private void initData(){		
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		// getExtras returns null when the intent has no extras, so the lookup is skipped and the
		// record stays null.
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			pointConsumeListResp = (PointConsumeListResp)bundle.getSerializable("pointConsumeListResp");
		}
		shop_name = intent.getStringExtra("shop_name");
	}

	private void prepareView(){
		tv_consume_title = (TextView) findViewById(R.id.tv_consume_title);
		txtTransactionId = (TextView)findViewById(R.id.transaction_id);
		txtTransactionTime = (TextView)findViewById(R.id.transaction_time);
		txtTransactionStatus = (TextView)findViewById(R.id.transaction_status);
		txt_suc_fail_icon = (TextView)findViewById(R.id.txt_suc_fail_icon);
		txt_shop_name = (TextView)findViewById(R.id.biz_name);
		txt_amount = (TextView)findViewById(R.id.member_details_expense);
		is_expense_txt=(TextView)findViewById(R.id.is_expense_txt);
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}
	
	private void messagePointsDetail(){
		if(messageCenterService==null){
			messageCenterService = new MessageCenterService(getApplicationContext());
		}
		
		map.put("tid", tid);
		showLoading(getResources().getString(R.string.loading_data));
		messageCenterService.messagePointsDetail(map,new GetOneRecordListener<PointConsumeListResp>() {
			
			@Override
			public void onFinish(PointConsumeListResp data) {
				hideLoading();
				if(data!=null){
					pointConsumeListResp = data;
					shop_name = data.getName();
					prepareData();
				}
			}
			
			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message,false);
			}
		});
	}
	
	private void prepareData(){
		// The default title is set first, so it remains when the record is null or its type codes
		// match none of the branches below.
		tv_consume_title.setText(getResources().getString(R.string.consume_point_record_detail_title));
		if(pointConsumeListResp!=null){
			// The creation time is turned into DATE_FORMAT_TIME text by DateUtils.phpToString.
			String time = DateUtils.phpToString(pointConsumeListResp.getCreationtime(), DateUtils.DATE_FORMAT_TIME);
			txt_shop_name.setText(shop_name);
			txt_amount.setText(pointConsumeListResp.getPoints());
			// Type "1" picks the recharge text and type "2" the consume text, for both the label
			// and the title. A null type matches neither.
			if("1".equalsIgnoreCase(pointConsumeListResp.getCptypes())){//1.充值积分
				tv_consume_title.setText(getResources().getString(R.string.recharge_point_txt));
				is_expense_txt.setText(getResources().getString(R.string.recharge_point_txt));
			}else if("2".equalsIgnoreCase(pointConsumeListResp.getCptypes())){//2.兑换积分
				is_expense_txt.setText(getResources().getString(R.string.consume_point_txt));
				tv_consume_title.setText(getResources().getString(R.string.consume_point_txt));
			}
			// This runs after the type check and overrides it: any subtype other than "4",
			// including null, shows the gain text. For example, type "2" with subtype "0" ends
			// with the gain text, while type "2" with subtype "4" keeps the consume text.
			if(!"4".equalsIgnoreCase(pointConsumeListResp.getSubtype())){//0或者空是自动积分
				is_expense_txt.setText(getResources().getString(R.string.gain_point_txt));
				tv_consume_title.setText(getResources().getString(R.string.gain_point_txt));
			}
			txtTransactionId.setText(pointConsumeListResp.getClientpointsid());
			txtTransactionTime.setText(time);
			// Status "100" gets the failure icon and the cancelled text; every other status gets
			// the success icon and the completed text.
			if(pointConsumeListResp.getStatus().equalsIgnoreCase("100")){
				txt_suc_fail_icon.setBackgroundResource(R.drawable.failure_icon);
				txtTransactionStatus.setText(getResources().getString(R.string.consume_record_details_activity_transaction_has_been_cancel));
			}else{
				txt_suc_fail_icon.setBackgroundResource(R.drawable.success_icon);
				txtTransactionStatus.setText(getResources().getString(R.string.consume_record_details_activity_transaction_has_been_completed));
			}
			
		}

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			// 0 is Activity.RESULT_CANCELED, so the caller receives a cancelled result.
			setResult(0);
			onBackPressed();
			break;
		}
	}

	@Override
	void backClicked() {
		// While loading is shown, a back press only dismisses the indicator. A later press sets
		// the cancelled result and sets isBackAllowed to true.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			setResult(0);
			isBackAllowed = true;
		}
	}

}
