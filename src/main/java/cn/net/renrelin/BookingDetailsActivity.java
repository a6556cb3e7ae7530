/*
 * Shows one service-fee booking: its time, status, content and phone, plus a call button. It is
 * entered either with a "tid" extra, in which case the booking and phone are fetched from
 * BookService and the item counts as read, or with the "book" and "tel" extras from the booking
 * list, in which case it is marked read locally through MessageCenterReadHelper. On the tid path,
 * going back after a successful fetch returns result code 6 carrying tid and isread. Back presses
 * while the loading dialog is up only close the dialog.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.BookListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.MessageCenterReadHelper;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.BookService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

public class BookingDetailsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "BookingDetailsActivity";
	/**
	 * 返回
	 */
	private Button btnBack;
	/**
	 * 内容
	 */
	private TextView txtContent;
	/**
	 * 日期
	 */
	private TextView lblDate;
	/**
	 * 电话号码
	 */
	private TextView lblMobile;
	/**
	 * 打电话
	 */
	private Button btn_shop_tel;
	private BookListResp bookListResp;
	/**
	 * 状态
	 */
	private TextView lblStatus;
	private String tel;
	private BookService bookService;
	private String tid;
	/**
	 * True only after the tid fetch has returned a booking; it gates the result sent back on
	 * leaving.
	 */
	private boolean isread=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_details_activity);
		// Views must be bound before initDate, because either path may fill them straight away.
		prepareView();
		initDate();

	}

	private void initDate() {
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		// A tid takes priority; the booking and tel extras are read only when it is absent.
		if (tid != null) {
			getDetailinfoMsgCenter();
		} else {
			Bundle bd = intent.getExtras();
			if (bd != null) {
				bookListResp = (BookListResp) bd.getSerializable("book");
				
				tel = intent.getStringExtra("tel");
			}
			prepareData();
			// The booking's aid is recorded as read with the category "6".
			MessageCenterReadHelper.setisRead(this, bookListResp.getAid(), "6");
		}
	}

	private void getDetailinfoMsgCenter() {
		if (bookService == null) {
			bookService = new BookService(getApplicationContext());
		}
		showLoading("加载中...");
		bookService.DetailinfoMsgCenter(tid, new GetTwoRecordListener<BookListResp, String>() {
			@Override
			public void onFinish(BookListResp data1, String data2) {
				hideLoading();
				// A null booking leaves the screen empty and isread false, so no result is
				// returned on back.
				if(data1!=null){
					bookListResp = data1;
					tel = data2;
					isread=true;
					prepareData();
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);

			}
		});

	}

	private void prepareView() {
		lblDate = (TextView) findViewById(R.id.lbl_date);
		btn_shop_tel = (Button) findViewById(R.id.btn_shop_tel);
		btn_shop_tel.setOnClickListener(this);
		lblMobile = (TextView) findViewById(R.id.lbl_mobile);
		lblStatus = (TextView) findViewById(R.id.lbl_status);
		txtContent = (TextView) findViewById(R.id.txt_content);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}

	private void prepareData() {

		if (bookListResp != null) {
			// The stored booking time is converted for display with DateUtils.phpToTimeString.
			String dateTime = DateUtils.phpToTimeString(bookListResp.getBooktime());
			lblDate.setText(dateTime);
			// Status "2", compared case-insensitively, shows the identified text; any other value
			// shows the submitted text.
			if(bookListResp.getStatus().equalsIgnoreCase("2")){
				lblStatus.setText(getResources().getString(R.string.book_info_has_been_identified));
			}else{
				lblStatus.setText(getResources().getString(R.string.book_info_has_been_submitted));
			}
			txtContent.setText(bookListResp.getContent());
			if (tel != null) {
				lblMobile.setText(tel);
			}

		}

	}

	/**
	 * 呼叫
	 */
	private void callMember() {
		
		// Calling needs the booking and its userinfo, but the number dialled is tel, from the
		// extra or the fetch.
		if (bookListResp != null && bookListResp.getUserinfo() != null) {
			if (StringUtils.isEmpty(tel)) {
				ToastHelper.showMsg(this, getResources().getString(R.string.book_info_no_mobile), false);
			} else {
				PhoneCallHelper.makePhoneCall(tel, this);
			}
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The result is set before onBackPressed so it is in place when the screen closes.
			if(tid != null && isread){
				Intent intent = new Intent();  
	               intent.putExtra("tid", tid);
	               intent.putExtra("isread", isread); 
	               this.setResult(6, intent);
			}
			this.onBackPressed();
			break;
		case R.id.btn_shop_tel:
			this.callMember();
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
		if(this.isShowingLoading()){
			Log.e(TAG, "hideLoading");
			this.hideLoading();
		}else{
			// This mirrors the back button: on the tid path with a fetched booking, result code 6
			// carries tid and isread.
			if(tid != null && isread){
				Intent intent = new Intent();  
	               intent.putExtra("tid", tid);
	               intent.putExtra("isread", isread); 
	               this.setResult(6, intent);
			}
			// Set only when no loading dialog was open, so a first back press while loading just
			// closes the dialog.
			isBackAllowed = true;
		}
	}
}
