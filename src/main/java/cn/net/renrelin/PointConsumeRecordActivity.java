/*
 * Lists the point consumption records of the card passed in the cardResp extra as a paged
 * pull-to-refresh list. Paging follows the last_id and last_datetime cursor: pulling up fetches
 * the next 20 records, while pulling down or a matching local broadcast resets the cursor to "0"
 * and refetches, and a response for cursor "0" replaces the list instead of appending. Tapping a
 * row opens the detail screen with that record and shop_name. Leaving goes through checkMsgUpdate,
 * which reports this card's pending badge values, updates or clears the stored badge, and finishes
 * with RESULT_OK.
 */
package cn.net.renrelin;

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
import com.lantebex.app.adapter.PointConsumeRecordAdapter;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分消费记录界面
 */
public class PointConsumeRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ConsumeRecordActivity";
	private String bid;
	private String cid;
	private String entityCardId;
	private TextView tv_page_title;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private PointConsumeRecordAdapter adapter;
	/**
	 * Paging cursor sent with each request; "0" in last_id marks a first page, which onFinish uses
	 * to clear the list. Both parts advance only when a non-empty page arrives.
	 */
	private String last_id = "0";
	private String last_datetime = "0";

	private CardService cardService;
	private CardResp cardResp;
	private List<PointConsumeListResp> pointConsumeListDatas;
	private Button btn_back;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;

	private BadgeHelper badgeHelper;
	private CheckMsgService checkMsgService;
	private String shop_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_record);
		// initData must run before prepareData, which reads the card's ids from cardResp. The
		// receiver is registered only when a card was passed, and onDestroy allows for that case.
		initData();
		prepareView();
		prepareData();
		if(cardResp != null){
			registerNotice();//注册通知
		}
	}

	private void initData() {
		Intent intent = getIntent();
		cardResp = (CardResp) intent.getSerializableExtra("cardResp");
		shop_name= intent.getStringExtra("shop_name");
	}

	private void prepareView() {
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText(getResources().getString(
				R.string.consume_point_record_title));
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();
		// 设置可以上拉下拉
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉过程中的代码
						reloadConsumeList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉过程中的代码
						prepareConsumeList();
					}
				});
		// 当没有数据时的提示
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		// The adapter is built over this same list object, so the later clear and addAll calls
		// followed by notifyDataSetChanged are what refresh the rows.
		pointConsumeListDatas = new ArrayList<PointConsumeListResp>();
		adapter = new PointConsumeRecordAdapter(getApplicationContext(),
				pointConsumeListDatas);
		listView.setAdapter(adapter);
		// 列表点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(PointConsumeRecordActivity.this,
						PointConsumeRecordDetailActivity.class);
				PointConsumeListResp pointConsumeListResp = (PointConsumeListResp) (listView
						.getItemAtPosition(position));
				Bundle bundle = new Bundle();
				bundle.putSerializable("pointConsumeListResp",
						pointConsumeListResp);
				intent.putExtras(bundle);
				intent.putExtra("shop_name", shop_name);
				startActivity(intent);
			}
		});
	}

	/**
	 * The first load starts only when both bid and cid are non-empty; otherwise no loading
	 * indicator appears and the list shows the no-data view.
	 */
	private void prepareData() {
		if (cardResp != null) {
			bid = cardResp.getBid();
			cid = cardResp.getCid();
			entityCardId = cardResp.getCardid();
		}
		if (bid != null && bid.length() > 0) {
			if (cid != null && cid.length() > 0) {
				showLoading(getResources().getString(R.string.loading_data));
				prepareConsumeList();
			}
		}
	}

	/**
	 * Requests 20 records after the current cursor. A fresh load (cursor still "0") clears the
	 * list first, then a non-empty page is appended and the cursor moves to the returned lastTime
	 * and lastID. An empty page leaves the cursor as it was, so pulling up again repeats the same
	 * request; both callbacks end the refresh animation.
	 */
	public void prepareConsumeList() {
		if (cardService == null) {
			cardService = new CardService(getApplicationContext());
		}
		cardService
				.getPointConsumeList(bid, last_datetime, last_id, "20", cid,
						new GetListListener<PointConsumeListResp>() {
							@Override
							public void onFinish(
									List<PointConsumeListResp> data,
									String lastTime, String lastID) {
								hideLoading();
								if ("0".equals(last_id)) {
									pointConsumeListDatas.clear();
									Log.e(TAG, "onHeaderRefreshComplete");
								}
								if (data != null && data.size() > 0) {
									last_id = lastID;
									last_datetime = lastTime;
									pointConsumeListDatas.addAll(data);
								}
								adapter.notifyDataSetChanged();
								mPullRefreshListView.onRefreshComplete();
							}

							@Override
							public void onFailed(String Message) {
								hideLoading();
								mPullRefreshListView.onRefreshComplete();
								ToastHelper.showMsg(
										PointConsumeRecordActivity.this,
										Message, false);
							}
						});
	}

	/**
	 * Resetting both cursor parts makes the next response replace the list: after two full pages
	 * (40 rows), a pull-down leaves only the newest 20.
	 */
	private void reloadConsumeList() {

		last_id = "0";
		last_datetime = "0";
		prepareConsumeList();
	}

	/**
	 * 检查是有有有效的消息，用来更新会员卡的badge
	 */
	private void checkMsgUpdate() {
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		// Precondition: cardResp must be set, since its card id is read here without a check.
		final CheckMsgResp badge = badgeHelper.getBadge(cardResp.getCardid());
		if (badge != null) {
			// A server call is made only when at least one of getC9, getC10 or getC12 is above
			// zero; every branch, including a failed call, ends with RESULT_OK and finish.
			if (badge.getC9() > 0 || badge.getC10() > 0 || badge.getC12() > 0) {
				if (checkMsgService == null) {
					checkMsgService = new CheckMsgService(getApplicationContext());
				}
				CheckMsgResp msgResp = new CheckMsgResp();
				msgResp.setCardid(cardResp.getCardid());
				msgResp.setC9(badge.getC9());
				msgResp.setC10(badge.getC10());
				msgResp.setC12(badge.getC12());
				// The request body is this new CheckMsgResp's toString output wrapped in braces,
				// holding this card's id and the three values copied from the stored badge.
				String msgs = "{" + msgResp.toString() + "}";
				checkMsgService.checkMsgUpdate(msgs,
						new PostRecordResponseListener() {
							@Override
							public void onFinish(String succString) {
								Log.i(TAG, succString);
								badge.setC9(0);
								badge.setC10(0);
								badge.setC12(0);
								// After the three reported values are zeroed, a badge whose total
								// is still positive is stored again; otherwise it is removed for
								// this card.
								if (badge.getTotal() > 0) {
									badgeHelper.updateBadge(
											cardResp.getCardid(), badge);
								} else {
									badgeHelper.clearBadge(cardResp.getCardid());
								}
								setResult(RESULT_OK);
								finish();
							}

							@Override
							public void onFailed(String failString) {
								Log.i(TAG, failString);
								setResult(RESULT_OK);
								finish();
							}
						});
			} else {
				setResult(RESULT_OK);
				finish();
			}
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	/** 注册通知 */
	private void registerNotice() {
		// Uses the local broadcast manager, so only broadcasts sent through it inside this app
		// reach the receiver.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lantebex.weitown.notice.ACTION_C9");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C10");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C12");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// All three actions do the same thing: when the broadcast's cardid equals this
				// card's id, the list reloads from the first page. entityCardId is the receiver of
				// equals, so a null cardid extra simply does not match.
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C9")) {
					String cardid = intent.getExtras().getString("cardid");
					if (entityCardId.equals(cardid)) {
						// 当前界面,更新consumeCount
						reloadConsumeList();
						Log.e(TAG, "ACTION_C9");
					}
				} else if (intent.getAction().equals(
						"com.lantebex.weitown.notice.ACTION_C10")) {
					String cardid = intent.getExtras().getString("cardid");
					if (entityCardId.equals(cardid)) {
						// 当前界面,更新c10
						reloadConsumeList();
						Log.e(TAG, "ACTION_C10");
					}
				} else if (intent.getAction().equals(
						"com.lantebex.weitown.notice.ACTION_C12")) {
					String cardid = intent.getExtras().getString("cardid");
					if (entityCardId.equals(cardid)) {
						// 当前界面,更新c12
						reloadConsumeList();
						Log.e(TAG, "ACTION_C12");
					}
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The on-screen back button skips the loading check in backClicked and goes straight to
		// checkMsgUpdate.
		case R.id.btn_back:
			checkMsgUpdate();
			break;

		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// A back press while loading only hides the indicator; a later press runs checkMsgUpdate.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			checkMsgUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		// Both are set only in registerNotice, so nothing is unregistered when no card was passed.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

}
