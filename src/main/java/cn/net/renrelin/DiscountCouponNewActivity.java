/*
 * Lists coupons for the business id passed in the intent, 20 at a time: pulling down reloads from
 * the start, and pulling up adds the next page. loadData is the only fetch path. Its last_id
 * offset starts at "0", which also tells the callback to clear the list, and after each non-empty
 * page it becomes the number of coupons held. The list reloads from the start on pull-down, on a
 * coupon-update local broadcast while this is the current screen, and when the detail screen
 * returns RESULT_OK. Leaving by the back button or backClicked goes through checkMsgUpdate, which
 * reports unread C13 counts for one card or for all cards and then finishes with RESULT_OK,
 * whether or not the report succeeds.
 */
package cn.net.renrelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.DiscountCouponNewListAdapter;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 优惠券
 *
 */
public class DiscountCouponNewActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "DiscountCouponNewActivity";

	private static final int INTENT_ACTION_OPEN_DETAIL = 1;

	/**
	 * Paging offset sent to the service; "0" means first page. Example: after two full pages it
	 * reads "20", then "40".
	 */
	private String last_id = "0";
	private String bid;
	/**
	 * A null cardid makes checkMsgUpdate report the counts of every card in the badge map instead
	 * of one card.
	 */
	private String cardid;
	
	private List<DiscountCouponNewListResp> discountCouponListResps;
	private DisplayImageOptions options;// UniversalImageLoader显示参数
	private Button btn_back;
	private DiscountCouponNewListAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private DiscountCouponService discountCouponService;
	private CheckMsgService checkMsgService;
	private BadgeHelper badgeHelper;
	
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_new_activity);
		
		// initData must run before prepareData, because loadData sends bid. prepareView must also
		// run first, because the load callback uses the adapter and the pull-to-refresh view.
		initData();
		
		prepareView();

		prepareData();
		
		registerNotice();
	}
    
	/**
	 * 初始化参数
	 */
	private void initData(){
		Intent it = getIntent();
		bid = it.getStringExtra("bid");
		cardid = it.getStringExtra("cardid");
	}
	
	/**
	 * 准备界面效果
	 */
	private void prepareView() {
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();

		// All three image states share one placeholder, and images are cached both in memory and
		// on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder3) // 正在加载的图片
				.showImageForEmptyUri(R.drawable.placeholder3) // url为空时显示的图片
				.showImageOnFail(R.drawable.placeholder3) // 加载失败时显示的图片
				.cacheInMemory(true) // 加载的图片缓存在内存中
				.cacheOnDisc(true) // 加载的图片缓存在sdcard中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();// 创建配置过得DisplayImageOption对象

		// The adapter holds this same list object, and loadData only clears it and appends to it,
		// so the adapter sees every change; assigning a new list here later would cut that link.
		discountCouponListResps = new ArrayList<DiscountCouponNewListResp>();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to "0" makes the callback replace the rows instead of
						// appending to them.
						last_id = "0";
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up keeps the current offset, so the next page is appended.
						loadData();
					}
				});
		
		View nullView = LayoutInflater.from(this).inflate(R.layout.listview_no_data_view, null);
		ImageView iv_icon = (ImageView) nullView.findViewById(R.id.iv_icon);
		TextView tv = (TextView) nullView.findViewById(R.id.tv_no_data);	
		iv_icon.setImageResource(R.drawable.image_no_discount_tag);
		tv.setText("目前没有收到优惠券哦！");
		mPullRefreshListView.setEmptyView(nullView);
		
		adapter = new DiscountCouponNewListAdapter(getApplicationContext(),
				discountCouponListResps, options, imageLoader);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position counts any header rows, so the item is read through the list
				// view and not by indexing the list directly.
				DiscountCouponNewListResp discountCouponNewListResp = (DiscountCouponNewListResp) listView.getItemAtPosition(position);

				Intent it_ = new Intent(DiscountCouponNewActivity.this,
						DiscountCouponNewDetailActivity.class);
				it_.putExtra("discountCouponNewListResp", discountCouponNewListResp);
				// The request code lets onActivityResult reload the list when the detail screen
				// returns RESULT_OK.
				startActivityForResult(it_, INTENT_ACTION_OPEN_DETAIL);
			}
		});
	}

	/**
	 * 准备数据
	 */
	private void prepareData() {
		// The loading indicator is hidden in both loadData callbacks.
		showLoading(getResources().getString(R.string.loading_data));
		loadData();
	}

	private void loadData() {
		// The service is created once and reused by every later load.
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(
					getApplicationContext());
		}
		discountCouponService.getDiscountCouponNewList(bid, last_id, "20",
				new GetListListener<DiscountCouponNewListResp>() {

					@Override
					public void onFinish(List<DiscountCouponNewListResp> data,
							String lastTime, String lastID) {
						hideLoading();
						// The list is cleared only when the reply arrives, so the old rows stay
						// visible while a reload is running.
						if ("0".equals(last_id)) {
							discountCouponListResps.clear();
						}

						// An empty or null page leaves last_id as it was, so the next pull-up asks
						// for the same offset again.
						if (data != null && data.size() > 0) {
							discountCouponListResps.addAll(data);
							last_id = String.valueOf(discountCouponListResps.size());
						}

						adapter.notifyDataSetChanged();
						// Both callbacks end the refresh, so the pull indicator never stays
						// spinning.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						ToastHelper.showMsg(DiscountCouponNewActivity.this,
								Message, false);

					}
				});
	}
	
	/**
	 * 注册优惠券更新通知
	 */
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lantebex.weitown.notice.ACTION_C13");//优惠券更新
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The reload happens only when ScreenManager reports this activity as the current
				// one; otherwise the broadcast is ignored.
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C13")) {
					if (DiscountCouponNewActivity.this
							.equals(ScreenManager.getScreenManager()
									.currentActivity())) {
						last_id = "0";
						loadData();
						Log.e(TAG, "ACTION_C13");
					}
				}
			}

		};
		// The receiver stays registered until onDestroy.
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}
	
	/**
	 * 上传优惠券消息的更新信息，然后关闭页面
	 */
	private void checkMsgUpdate(){
		// Every branch below ends in setResult(RESULT_OK) and finish(), directly or in a callback,
		// so the screen always closes.
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		//指定了卡片时，只上传该卡片的更新信息
		if (cardid != null) {
			final CheckMsgResp badge = badgeHelper.getBadge(cardid);
			if (badge != null) {

				// Nothing is sent when this card has no unread C13 count.
				if (badge.getC13() > 0) {
					if (checkMsgService == null) {
						checkMsgService = new CheckMsgService(
								getApplicationContext());
					}

					CheckMsgResp msgResp = new CheckMsgResp();
					msgResp.setCardid(cardid);
					msgResp.setC13(badge.getC13());
					

					// The single entry is wrapped in braces, the same shape the all-cards branch
					// builds.
					String msgs = "{" + msgResp.toString() + "}";
					checkMsgService.checkMsgUpdate(msgs,
							new PostRecordResponseListener() {

								@Override
								public void onFinish(String succString) {
									Log.i(TAG, succString);
									
									// After a successful report the card's C13 is zeroed; the
									// badge is kept if it still has other unread items (total
									// above 0), otherwise the card's badge is cleared.
									badge.setC13(0);
									if (badge.getTotal() > 0) {
										badgeHelper.updateBadge(cardid,
												badge);
									} else {
										badgeHelper.clearBadge(cardid);
									}
									
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onFailed(String failString) {
									// On failure the badge is left unchanged, and the screen still
									// closes.
									Log.i(TAG, failString);
									
									setResult(RESULT_OK);
									finish();
								}
							});
				}else{
					setResult(RESULT_OK);
					finish();
				}
			}else{
				setResult(RESULT_OK);
				finish();
			}
		} else {
			Map<String, CheckMsgResp> badgeMap = badgeHelper.getBadgeMap();
			if (badgeMap != null) {
				int total = 0;
				// Builds "{" plus each entry followed by a comma, then trims the last comma.
				// Example: two cards with C13 3 and 2 give total 5 and "{e1,e2}"; if no card has a
				// count, total stays 0 and nothing is sent.
				String msgs = "{";
				CheckMsgResp msgResp;
				Set<String> cardids = badgeMap.keySet();
				// Holds the badge objects taken from badgeMap, so a successful report can set
				// their C13 to 0.
				final List<CheckMsgResp> sent = new ArrayList<CheckMsgResp>();
				for (String cardid : cardids) {
					if (badgeMap.get(cardid).getC13() > 0) {
						msgResp = new CheckMsgResp();
						msgResp.setCardid(cardid);
						msgResp.setC13(badgeMap.get(cardid).getC13());
						total += msgResp.getC13();

						msgs += (msgResp.toString() + ",");
						//上传成功后清零
						sent.add(badgeMap.get(cardid));
					}
				}
				//上传更新数据
				if (total > 0) {
					msgs = msgs.substring(0, msgs.length() - 1);
					msgs += "}";
					if (checkMsgService == null) {
						checkMsgService = new CheckMsgService(
								getApplicationContext());
					}

					checkMsgService.checkMsgUpdate(msgs,
							new PostRecordResponseListener() {

								@Override
								public void onFinish(String succString) {
									Log.i(TAG, succString);
									for (CheckMsgResp b : sent) {
										b.setC13(0);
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
				}else{
					setResult(RESULT_OK);
					finish();
				}
			}else{
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// A loading indicator left open is hidden before the report runs and the screen
			// closes.
			if (isShowingLoading()) {
				Log.e(TAG, "hideLoading");
				hideLoading();
			}
			
			checkMsgUpdate();
			break;
		}
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		// A RESULT_OK from the detail screen reloads the list from the first page.
		if (request == INTENT_ACTION_OPEN_DETAIL && result == RESULT_OK) {
			last_id = "0";
			loadData();
		}
		super.onActivityResult(request, result, data);
	}

	@Override
	void backClicked() {
		// While loading, the first back press only hides the indicator; a later press reports the
		// counts and closes the screen.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			checkMsgUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in registerNotice, guarded in case it was never
		// registered.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
}
