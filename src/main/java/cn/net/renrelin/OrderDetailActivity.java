/*
 * Shows one order, fetched by the id passed in the starting Intent, and lets an unprocessed order
 * be cancelled. onCreate reads the extras, binds the views and the adapter, then asks OrderService
 * for the order header and its item rows. The callback fills the shared orderInfoResp and
 * orderDetailListDatas and calls setViewDatas. A successful cancel updates the status in place and
 * sets isCancelOrder. Both back paths then return the caller's list position with RESULT_OK, so
 * the list screen can mark that row as cancelled.
 */
package cn.net.renrelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.adapter.OrderDetailListAdapter;
import com.lantebex.app.entity.OrderDetailListResp;
import com.lantebex.app.entity.OrderInfoResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.OrderService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单详情
 */
public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "OrderDetailActivity";
	private Button btnBack,btn_cancel_order;
	private TextView tv_orderno,tv_totalprice,tv_tel,tv_time,tv_addr,tv_memo,tv_advice,tv_status;
	private ListView listview1;
	private OrderService orderService;
	/**
	 * Order id from the "id" extra; it is passed unchanged to both getOrderInfo and cancelOrder.
	 */
	private String id;
	/**
	 * Stays null until getOrderInfo returns a non-null header; setViewDatas skips every header
	 * field while it is null.
	 */
	private OrderInfoResp orderInfoResp;
	private List<OrderDetailListResp> orderDetailListDatas;
	private OrderDetailListAdapter adapter;
	private RelativeLayout relativeLayout_status;
	/**
	 * Row index in the caller's list, or -1 when the extra is absent; it is only echoed back to
	 * the caller and never used here as an index.
	 */
	private int position;
	private boolean isCancelOrder;//是否发生过撤销操作
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		// Order matters: initData sets id before prepareData sends it, and prepareView creates the
		// list and the adapter that the load callback fills.
		initData();
		prepareView();
		prepareData();
	}

	private void initData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		position = intent.getIntExtra("position",-1);
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);		
		btn_cancel_order = (Button) findViewById(R.id.btn_cancel_order);
		btn_cancel_order.setOnClickListener(this);
		relativeLayout_status = (RelativeLayout) findViewById(R.id.relativeLayout_status);
		tv_orderno = (TextView) findViewById(R.id.tv_orderno);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_memo = (TextView) findViewById(R.id.tv_memo);
		tv_advice = (TextView) findViewById(R.id.tv_advice);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
		listview1 = (ListView) findViewById(R.id.listview1);
		orderDetailListDatas = new ArrayList<OrderDetailListResp>();
		adapter = new OrderDetailListAdapter(this, orderDetailListDatas);
		listview1.setAdapter(adapter);
	}

	private void prepareData() {
		// The service is created lazily and shared with cancelOrder; whichever runs first creates
		// it.
		if (orderService == null) {
			orderService = new OrderService(this);
		}
		showLoading(getResources().getString(R.string.loading_data));
		orderService.getOrderInfo(id, new GetTwoRecordListener<OrderInfoResp,List<OrderDetailListResp>>() {

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(OrderDetailActivity.this, Message, false);
			}

			@Override
			public void onFinish(OrderInfoResp succString, List<OrderDetailListResp> failString) {
				hideLoading();
				if(succString != null){
					orderInfoResp = succString;
				}
				if(failString != null && failString.size() > 0){
					orderDetailListDatas.addAll(failString);
				}
				Log.i(TAG, "orderDetailListDatas = " + orderDetailListDatas.size());
				// Runs even when both parts are null, leaving the list empty and the header text
				// unset.
				setViewDatas();
			}
		});
	}
	/**
	 * 撤销订单
	 */
	private void cancelOrder(){
		if (orderService == null) {
			orderService = new OrderService(this);
		}
		showLoading(getResources().getString(R.string.processing));
		orderService.cancelOrder(id, new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				// The screen switches to the cancelled state only after the server reports
				// success. Status -2 is the value setViewDatas maps to order_detail_status_cancel,
				// and isCancelOrder lets the back paths report the change to the caller.
				hideLoading();
				ToastHelper.showMsg(OrderDetailActivity.this, succString, false);
				isCancelOrder = true;
				orderInfoResp.setStatus(-2);
				relativeLayout_status.setBackgroundColor(getResources().getColor(R.color.order_cancel_bg));
				tv_status.setText(getResources().getString(R.string.order_detail_status_cancel));
				btn_cancel_order.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(OrderDetailActivity.this, failString, false);				
			}
		});
	}
	
	private void setViewDatas(){
		// Resizes the list to fit every row, so it does not scroll on its own; the height is
		// measured through the adapter before notifyDataSetChanged is called.
		setListViewHeightBasedOnChildren(listview1);
		adapter.notifyDataSetChanged();
		if(orderInfoResp != null){
			tv_orderno.setText("NO."+orderInfoResp.getOrderno());
			tv_totalprice.setText(orderInfoResp.getTotalprice());
			tv_tel.setText(orderInfoResp.getMobile());
			tv_time.setText(DateUtils.phpToTimeString(orderInfoResp.getOrdertime()));
			tv_addr.setText(orderInfoResp.getAddress());
			tv_memo.setText(orderInfoResp.getMemo());
			tv_advice.setText(orderInfoResp.getAdvice());
			// Each known status picks a label, and only status 0 (order_detail_status_unprocessed)
			// shows the cancel button. An unknown value leaves the label empty and the button's
			// visibility as it was.
			int status = orderInfoResp.getStatus();
			String statuString = "";
			switch (status) {
			case 0:
				statuString = getResources().getString(R.string.order_detail_status_unprocessed);
				btn_cancel_order.setVisibility(View.VISIBLE);
				break;
			case 1:				
				statuString = getResources().getString(R.string.order_detail_status_confirm);
				btn_cancel_order.setVisibility(View.GONE);
				break;
			case 2:				
				statuString = getResources().getString(R.string.order_detail_status_complete);
				btn_cancel_order.setVisibility(View.GONE);
				break;
			case -1:				
				statuString = getResources().getString(R.string.order_detail_status_reject);
				btn_cancel_order.setVisibility(View.GONE);
				break;
			case -2:				
				statuString = getResources().getString(R.string.order_detail_status_cancel);
				btn_cancel_order.setVisibility(View.GONE);
				break;
			case -3:				
				statuString = getResources().getString(R.string.order_detail_status_out_date);
				btn_cancel_order.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			tv_status.setText(statuString);
		}
	}

	/** 
     * 动态设置ListView的高度 
     */  
    private void setListViewHeightBasedOnChildren(ListView listView) {  
    	ListAdapter listAdapter = listView.getAdapter();    
        if (listAdapter == null) {    
            return;    
        }    
        // Adds each row's measured height, then the dividers between rows. For 3 rows of 100 px
        // and a 2 px divider the height is 300 + 2 × 2 = 304. With no rows the height is set to 0.
        int totalHeight = 0;    
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
        	// Each row view is built fresh, with no recycled view, and measured with unspecified
        	// size so it reports its natural height.
        	View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0,0); // 计算子项View 的宽高 
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度    
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        if(listAdapter.getCount()==0 ){
         	params.height=0;
        }else{
        	params.height = totalHeight+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));    
        }
        listView.setLayoutParams(params);  
        Log.i(TAG, "setListViewHeightBasedOnChildren 完成");
    } 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The position is returned only when a cancel succeeded and the caller supplied a
			// position; otherwise the screen just closes with no result set.
			if(position != -1 && isCancelOrder){
				Intent intent = new Intent();
				intent.putExtra("position", position);
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.btn_cancel_order:
			cancelOrder();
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
		// While the loading dialog is showing, back only hides it and the screen stays. Otherwise
		// it sets the same result as the back button and sets isBackAllowed to true.
		if(isShowingLoading()){
				Log.e(TAG, "hideLoading");
				hideLoading();
		}else{
			if(position != -1 && isCancelOrder){
				Intent intent = new Intent();
				intent.putExtra("position", position);
				setResult(Activity.RESULT_OK, intent);
			}
			isBackAllowed = true;			
		}		
	}

}
