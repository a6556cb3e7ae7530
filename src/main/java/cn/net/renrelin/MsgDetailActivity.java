/*
 * Shows one message's image, text, sender name and date. The message is either fetched through
 * MessagePopularizeService using the "tid" intent extra or taken ready-made from the serializable
 * "resp" extra. When it is fetched by id, isread records whether the fetch was answered, and
 * leaving reports this back to the caller with result code 8.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.MessagePopularizeService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "MsgDetailActivity";

	private Button btnBack;
	private TextView tv_name,txt_date,textView;
	private ImageView imageView;

	private String MsgId,name;
	private DisplayImageOptions options;
	private SalesPromotionListResp msgResp;

	private MessagePopularizeService service;

	/**
	 * Becomes true once onFinish gets any response, even an empty one; a failed request leaves it
	 * false.
	 */
	private boolean isread = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_detail_activity);

		prepareView();

		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		MsgId = intent.getStringExtra("tid");
		name = intent.getStringExtra("name");
		// A "tid" extra takes priority; without it the message has to come through the "resp"
		// extra.
		if(MsgId!=null){
			getMsg();
		}else{
			msgResp = (SalesPromotionListResp)getIntent().getSerializableExtra("resp");
			prepareData();
		}
	}

	private void prepareView(){

		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		tv_name = (TextView)findViewById(R.id.tv_name);	
		txt_date = (TextView)findViewById(R.id.txt_date);
		imageView = (ImageView)findViewById(R.id.iv_image);
		imageView.setOnClickListener(this);
		textView = (TextView)findViewById(R.id.tv_content);

	}

	private void prepareData(){

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.placeholder2)
		.showImageForEmptyUri(R.drawable.placeholder2)
		.showImageOnFail(R.drawable.placeholder2)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();

		// The image view is hidden unless StringUtils.isImageUrl accepts the URL, and the same
		// test guards the zoom click.
		if(StringUtils.isImageUrl(msgResp.getImageurl())){
			imageLoader.displayImage(msgResp.getImageurl(), imageView , options);
			imageView.setVisibility(View.VISIBLE);
		}else{
			imageView.setVisibility(View.GONE);
		}

		textView.setText(msgResp.getContent());
		tv_name.setText(name);
		txt_date.setText(DateUtils.phpToString(msgResp.getCreationtime(), null));

	}

	private void getMsg(){
		if(service == null){
			service = new MessagePopularizeService(getApplicationContext());
		}
		showLoading("加载中...");
		service.getMsgInfo(MsgId, new GetOneRecordListener<SalesPromotionListResp>() {

			@Override
			public void onFinish(SalesPromotionListResp data) {
				hideLoading();

				if(data!=null){
					msgResp = data;
					isread = true;
					prepareData();
				}else{

					// An empty result still sets isread, so leaving still returns result 8 with
					// the id even though nothing was shown.
					ToastHelper.showMsg(getApplicationContext(),"该信息已被商家作废",false);
					isread = true;
				}

			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message,false);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The button sets a result only for a message fetched by id whose fetch was answered;
			// otherwise finish leaves the result unchanged.
			if(MsgId!=null&&isread){
				Intent intent = new Intent();
				intent.putExtra("tid", MsgId);
				intent.putExtra("isread", isread);
				setResult(8, intent);
			}
			finish();
			break;
		case R.id.iv_image:
			if(msgResp!=null&&StringUtils.isImageUrl(msgResp.getImageurl())){
				Intent intent = new Intent(MsgDetailActivity.this,ImageViewZoomActivity.class);
				intent.putExtra("imageurl",msgResp.getImageurl());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	void backClicked() {
		// Unlike the button path, the back key always sets a result: 8 with "tid" and "isread"
		// once a fetched message was answered, otherwise 66 carrying only "isread".
		Intent intent = new Intent();
		intent.putExtra("isread", isread);
		if(MsgId!=null&&isread){
			intent.putExtra("tid", MsgId);
			setResult(8, intent);
		}else{
			setResult(66, intent);
		}
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		}
		// isBackAllowed is set even when a loading indicator was just hidden.
		isBackAllowed = true;

	}
}
