/*
 * Lists the orders of the card passed as the "cardResp" extra, paged 20 at a time through
 * OrderService using a last_id cursor. Pull-down resets the cursor and reloads, pull-up fetches
 * the next page, and a local broadcast for the same card reloads the list while this screen is
 * current. Tapping a row opens OrderDetailActivity for a result, and a returned position marks
 * that row with status -2. Once any page has loaded, leaving goes through checkMsgUpdate, which
 * reports the card's c16 badge count to CheckMsgService before finishing with RESULT_OK.
 */
package cn.net.renrelin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.OrderListAdapter;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.OrderListResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.OrderService;
import com.lantebex.app.wcf.listener.GetMutilResultListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "OrderListActivity";
	// 意图请求的常量
	private static final int INTENT_ACTION_FOR_ORDER_DETAIL = 1;

	private Button btn_back;
	private CardResp cardResp;
	private String bid;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private OrderListAdapter adapter;
	private OrderService orderService;
	/**
	 * Paging cursor: "0" means the first page. After each non-empty page it takes the lastID the
	 * server returned.
	 */
	private String last_id = "0";
	private List<OrderListResp> orderListDatas;
	private CheckMsgService checkMsgService;
	private BadgeHelper badgeHelper;// 徽章辅助类
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;
	/**
	 * Set after any successful load; it decides whether leaving goes through checkMsgUpdate or
	 * simply finishes.
	 */
	private boolean clearCheckmsg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_activity);
		initData();
		prepareView();
		prepareData();
		// The receiver reads cardResp.getCardid, so it is registered only when a card was passed.
		if (cardResp != null) {
			registerNotice();
		}
	}

	private void initData() {
		cardResp = (CardResp) getIntent().getSerializableExtra("cardResp");
		if (cardResp != null) {
			this.bid = cardResp.getBid();
		}
	}

	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 重新下拉时，启动的方法
						reloadConsumeList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上啦时，启动该方法
						prepareConsumeList();
					}

				});
		// A centred text view that the pull-to-refresh list shows when the adapter has no rows.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		orderListDatas = new ArrayList<OrderListResp>();
		// The adapter holds orderListDatas itself, so the later clear and addAll calls need only
		// notifyDataSetChanged.
		adapter = new OrderListAdapter(getApplicationContext(), orderListDatas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderListResp orderListResp = (OrderListResp) listView
						.getItemAtPosition(position);
				if (orderListResp != null) {
					Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
					intent.putExtra("id", orderListResp.getId());
					// The list-view position is lowered by one before being sent. The detail
					// screen returns it unchanged, and onActivityResult uses it directly as an
					// index into orderListDatas.
					intent.putExtra("position", position-1);
					Log.i(TAG, "position = " + position);
					startActivityForResult(intent,INTENT_ACTION_FOR_ORDER_DETAIL);
				}
			}
		});

	}

	private void prepareData() {
		if (StringUtils.isNotEmpty(bid)) {
			// Only the first load shows the loading dialog; pull refreshes rely on the pull
			// widget's own indicator. Nothing loads when bid is empty.
			showLoading(getResources().getString(R.string.loading_data));
			prepareConsumeList();
		}
	}

	public void prepareConsumeList() {
		if (orderService == null) {
			orderService = new OrderService(getApplicationContext());
		}
		orderService.getOrderList(bid, last_id, "20",
				new GetMutilResultListener<OrderListResp>() {
					@Override
					public void onFinish(List<OrderListResp> data, String lastID) {
						hideLoading();
						clearCheckmsg = true;
						// An empty or null page leaves both the rows and the cursor as they were,
						// so a reload that returns nothing keeps the old rows. A non-empty page
						// clears the rows only while the cursor is still "0"; because
						// reloadConsumeList sets "0", a reload replaces the list and later pages
						// append. Example: cursor "0" gets 20 rows and lastID "57", and the next
						// pull-up sends "57" and appends.
						if (data != null && data.size() > 0) {
							if (last_id.equalsIgnoreCase("0")) {
								orderListDatas.clear();
							}
							last_id = lastID;
							orderListDatas.addAll(data);
						}
						adapter.notifyDataSetChanged();
						// Called on both success and failure, so the pull indicator always stops.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						ToastHelper.showMsg(OrderListActivity.this, Message,
								false);
					}
				});
	}

	private void reloadConsumeList() {
		last_id = "0";
		prepareConsumeList();
	}

	private void checkMsgUpdate() {
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		// The stored badge for this card decides the path: a positive c16 count is posted first,
		// and in every other case the screen finishes at once with RESULT_OK.
		final CheckMsgResp badge = badgeHelper.getBadge(cardResp.getCardid());

		if (badge != null) {
			if (badge.getC16() > 0) {
				if (checkMsgService == null) {
					checkMsgService = new CheckMsgService(getApplicationContext());
				}
				CheckMsgResp msgResp = new CheckMsgResp();
				msgResp.setCardid(cardResp.getCardid());
				msgResp.setC16(badge.getC16());
				// The payload is the CheckMsgResp text wrapped in braces, carrying only the card
				// id and the c16 count.
				String msgs = "{" + msgResp.toString() + "}";
				checkMsgService.checkMsgUpdate(msgs,
						new PostRecordResponseListener() {

							@Override
							public void onFinish(String succString) {
								Log.i(TAG, succString);
								badge.setC16(0);
								System.out
										.println("-------------???"
												+ badge.getC16());
								badgeHelper.clearBadge(cardResp.getCardid());
								setResult(Activity.RESULT_OK);
								finish();

							}

							@Override
							public void onFailed(String failString) {
								// A failed post still finishes with RESULT_OK but keeps the stored
								// badge, since clearBadge runs only in onFinish.
								Log.i(TAG, failString);
								setResult(Activity.RESULT_OK);
								finish();

							}
						});
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * 注册广播
	 */
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lantebex.weitown.notice.ACTION_C16");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C16")) {
					// Reloads only when ScreenManager reports this activity as the current one and
					// the broadcast's cardid matches this card; otherwise the notice is ignored.
					if (OrderListActivity.this.equals(ScreenManager
							.getScreenManager().currentActivity())) {
						String cardid = intent.getExtras().getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							reloadConsumeList();
							Log.e(TAG, "ACTION_C3");
						}
					}
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Unregisters only if registerNotice ran, which happens only when a card was passed.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (clearCheckmsg) {
				checkMsgUpdate();
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK with a position means the detail screen cancelled that order. -2 is the same
		// cancelled status the detail screen sets, and the row is updated locally without a
		// reload.
		if(resultCode == Activity.RESULT_OK && data != null){
			int position = data.getIntExtra("position",-1);
			if(position != -1){
				orderListDatas.get(position).setStatus(-2);
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	void backClicked() {
		// Mirrors the back button. A showing loading dialog is only hidden; otherwise either the
		// badge report runs, which finishes the screen itself, or isBackAllowed is set to true.
		if(isShowingLoading()){
			Log.e(TAG, "hideLoading");
			hideLoading();
		}else{
			if (clearCheckmsg) {
				checkMsgUpdate();
			}else{
				isBackAllowed = true;
			}	
		}		
	}

}
