/*
 * Shows the details of one transaction whose id arrives as the "tid" Intent extra. onCreate binds
 * every view and the coupon adapter first, then requests the record from MessageCenterService. The
 * request's callback stores the response in messageDetailsResp, and prepareData copies its fields
 * into the views and shows or hides the optional sections. The stored response is read again when
 * the receipt button opens the receipt page in SettingPolicyActivity. A loading indicator covers
 * the request, and while it is showing backClicked dismisses it instead of allowing the screen to
 * close.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.MessageCenterDetailsAdapter;
import com.lantebex.app.entity.MessageDetailsResp;
import com.lantebex.app.entity.TranscouponResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, so the back and receipt buttons share one onClick
 * dispatch by view id.
 */
public class MessageCenterDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "MemberCancelTransactionActivity";
	private Button btnBack,btn_receipt;

	private TextView txtTransactionId, txtTransactionTime, txtTransactionStatus,txt_suc_fail_icon;
	private String tid = "";
	private TextView txt_expense, form_receivable, txtbalance;
	private TextView form_officialReceipts, form_point, form_privilege,point_ratio;
	private TextView tv_discount;
	private TextView is_point,is_point_ration,txt_app_details;
	private LinearLayout coupon_layout,app_layout;
	private TextView transaction_membername;
	private TextView txt_cash_coupon;
	private TransactionService transactionService;
	/**
	 * Null until a request's onFinish receives a non-null record; prepareData and the receipt
	 * click both read from it.
	 */
	private MessageDetailsResp messageDetailsResp;
	
	private ListView  listView;
	private MessageCenterDetailsAdapter adapter;
	/**
	 * Display strings for the coupon list, handed to the adapter in prepareView and appended to by
	 * prepareData before the adapter is notified.
	 */
	private List<String> couponlist;
	private boolean isread=false;
	private CardService cardService;
	private MessageCenterService service;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_details_activity);
		// prepareView must run before inteDate, because the request's callback writes into the
		// views and the adapter that prepareView creates.
		prepareView();
		inteDate();
	}

	private void inteDate() {
		// The transaction id comes only from the launching Intent's "tid" extra and is passed
		// unchanged to the service.
		tid=getIntent().getStringExtra("tid");
		getTrsinfo();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		btn_receipt = (Button) findViewById(R.id.btn_receipt);
		btn_receipt.setOnClickListener(this);
		txtTransactionId = (TextView) findViewById(R.id.cancel_transaction_id);
		txtTransactionTime = (TextView) findViewById(R.id.cancel_transaction_time);
		txtTransactionStatus = (TextView) findViewById(R.id.cancel_transaction_status);
		txt_suc_fail_icon= (TextView) findViewById(R.id.txt_suc_fail_icon);
		// properties
		txt_expense = (TextView) findViewById(R.id.member_details_expense);
		form_receivable = (TextView) findViewById(R.id.form_receivable);
		txtbalance = (TextView) findViewById(R.id.balance);
		form_officialReceipts = (TextView) findViewById(R.id.form_officialReceipts);
		tv_discount= (TextView) findViewById(R.id.add_new_member_discount);
		form_privilege = (TextView) findViewById(R.id.form_privilege);
		is_point_ration = (TextView) findViewById(R.id.is_point_ration);
		point_ratio = (TextView) findViewById(R.id.point_ratio);
		is_point = (TextView) findViewById(R.id.is_point);
		form_point = (TextView) findViewById(R.id.form_point);
		coupon_layout= (LinearLayout) findViewById(R.id.coupon_layout);
		transaction_membername = (TextView) findViewById(R.id.transaction_membername);
		txt_cash_coupon = (TextView) findViewById(R.id.txt_cash_coupon);
		app_layout= (LinearLayout) findViewById(R.id.app_layout);
		txt_app_details= (TextView) findViewById(R.id.txt_app_details);

		
		couponlist=new ArrayList<String>();
		listView=(ListView) findViewById(R.id.coupon_List);
		adapter = new MessageCenterDetailsAdapter(getApplicationContext(),couponlist);
		listView.setAdapter(adapter);
	}

	private void getTrsinfo() {
		// The service is built on first use and reused on later calls.
		if (service==null){
			service=new MessageCenterService(getApplicationContext());
		}
		
		// 获取消息	
		showLoading("加载中...");
		service.getTrsinfo(tid,new GetOneRecordListener<MessageDetailsResp>() {
			@Override
			public void onFinish(MessageDetailsResp data) {
				hideLoading();
				// A null record hides the indicator but leaves every view at its layout default
				// and isread false.
				if (data!=null){
					messageDetailsResp=data;
					prepareData();
					isread=true;
				}
			}
			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
		
	}
	
	private void prepareData() {
		if (messageDetailsResp!=null){
			txtTransactionId.setText(messageDetailsResp.getTnum());
			txtTransactionTime.setText(DateUtils.phpToTimeString(messageDetailsResp.getCreationtime()));
			// Only status "100" shows the failure icon and the cancelled text; every other status,
			// including an unknown one, is shown as a success.
			if (messageDetailsResp.getTstatus().equalsIgnoreCase("100")){
				txt_suc_fail_icon.setBackgroundResource(R.drawable.failure_icon);
				txtTransactionStatus.setText(getResources().getString(
						R.string.consume_record_details_activity_transaction_has_been_cancel));
			}else{
				txt_suc_fail_icon.setBackgroundResource(R.drawable.success_icon);
				txtTransactionStatus.setText(getResources().getString(
						R.string.transaction_success));
			}
			
			
			form_officialReceipts.setText(messageDetailsResp.getCharge_amount());
			txtbalance.setText(messageDetailsResp.getUser_balance());
			form_privilege.setText(messageDetailsResp.getSaving_amount());
			// The discount stays "0" unless the server value parses to a number strictly between 0
			// and 100. That number is divided by ten and printed with at most one decimal, so "85"
			// becomes "8.5" and "90" becomes 9.0, printed as "9".
			String discount = "0";

			String discountStr = messageDetailsResp.getDiscount();
			if (StringUtils.isNotEmpty(discountStr)) {
				discountStr = discountStr.trim();
				double isDiscount = Double.parseDouble(discountStr);
				if (isDiscount > 0 && isDiscount < 100) {
					DecimalFormat fnum = new DecimalFormat("0.#");
					discount = fnum.format(isDiscount / 10.0) + "";
				}
			}
			// The discount suffix comes from a string resource and is appended to the number,
			// including the "0" default.
			tv_discount.setText(discount+ getResources().getString(R.string.add_card_discount));
			form_receivable.setText(messageDetailsResp.getNeed_pay());
			txt_expense.setText(messageDetailsResp.getAmount());
			transaction_membername.setText(messageDetailsResp.getName());
			txt_cash_coupon.setText(messageDetailsResp.getCoupon_amount());
			point_ratio.setText(messageDetailsResp.getRate()+"%");
			// Both branches show rate_amount. is_rate only picks the labels: "1" selects the rate
			// and return-cash labels, and any other value, including null, selects the point
			// labels.
			if("1".equalsIgnoreCase(messageDetailsResp.getIs_rate())){
				form_point.setText(messageDetailsResp.getRate_amount());
				is_point_ration.setText(getResources().getString(R.string.rate_ration));
				is_point.setText(getResources().getString(R.string.return_cash));
			}else {
				form_point.setText(messageDetailsResp.getRate_amount());
				is_point_ration.setText(getResources().getString(R.string.point_ration));
				is_point.setText(getResources().getString(R.string.card_details_point));
			}
			// The item section is shown only when the item list text is non-empty, and it is
			// hidden otherwise.
			if (StringUtils.isNotEmpty(messageDetailsResp.getItemlist())){
				app_layout.setVisibility(View.VISIBLE);
				txt_app_details.setText(messageDetailsResp.getItemlist());
			}else
				app_layout.setVisibility(View.GONE);

			// Coupons are listed only when is_coupon is "1", each as "title(sn)". When that coupon
			// list is empty, the section is still shown, but no rows are added and the list is not
			// resized.
			if("1".equalsIgnoreCase(messageDetailsResp.getIs_coupon())){
				coupon_layout.setVisibility(View.VISIBLE);
				if (messageDetailsResp.getTransaction_coupon().size()>0){
					for (TranscouponResp transcouponResp : messageDetailsResp.getTransaction_coupon()) {
						couponlist.add(transcouponResp.getTitle()+"("+transcouponResp.getSn()+")");
					}
					
					adapter.notifyDataSetChanged();
					// Resizing comes after notifyDataSetChanged so that the measurement counts the
					// rows just added.
					setListViewHeightBasedOnChildren(listView);
				}
			}else
				coupon_layout.setVisibility(View.GONE);
			
			if (StringUtils.isNotEmpty(messageDetailsResp.getReceipt())){
				btn_receipt.setVisibility(View.VISIBLE);
			}else{
				btn_receipt.setVisibility(View.GONE);
			}
		} 
	}
	
	/**
	 * Sets the ListView height to the sum of its rows plus dividers so that every row is laid out
	 * at once. For three rows measuring 60 px each with a 2 px divider, the height is 180 + 2 × 2
	 * = 184 px; with no rows it is fixed at 80 px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) { 
        // 获取ListView对应的Adapter 
        ListAdapter listAdapter = listView.getAdapter();  
        if (listAdapter == null) { 
            return; 
        } 
  
        int totalHeight = 0; 
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目 
            // Each row is built fresh with no recycled view and measured with spec 0, which is
            // UNSPECIFIED with no size, so it reports its natural height.
            View listItem = listAdapter.getView(i, null, listView); 
            listItem.measure(0, 0); // 计算子项View 的宽高 
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
        } 
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if(listAdapter.getCount() ==0){
           params.height=80; 
        }else{
        	  // Dividers sit only between rows, so there is one fewer divider than there are rows.
        	  params.height = totalHeight + (listView.getDividerHeight()*(listAdapter.getCount()-1));   
        } 
        // listView.getDividerHeight()获取子项间分隔符占用的高度 
        // params.height最后得到整个ListView完整显示需要的高度 
        listView.setLayoutParams(params); 
    } 
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Reports RESULT_CANCELED to the caller before leaving.
			setResult(RESULT_CANCELED);
			onBackPressed();
			break;
			
		case R.id.btn_receipt:
			// 打开小票页面
			openWebsite(messageDetailsResp.getReceipt());
		    break;
			
		default:
			break;
		}

	}

	private void openWebsite(final String addr) {
		String supermarket_title="小票";
		if (!StringUtils.isEmpty(addr)) {
			 
			String UrlTemp = addr;
			if (UrlTemp.contains("http://") || UrlTemp.contains("https://")) {
				UrlTemp = addr;

			} else {
				UrlTemp = "http://" + addr;
			}
			Intent intent = new Intent(MessageCenterDetailsActivity.this,
					SettingPolicyActivity.class);
			intent.putExtra("addr", UrlTemp);
			intent.putExtra("title", supermarket_title);
			intent.putExtra("isshop", "true");
			startActivity(intent);

		}

	}
	
	@Override
	void backClicked() {
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			isBackAllowed = true;
		}

	}
	
}
