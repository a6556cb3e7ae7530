/*
 * Lists a card's service-fee bookings and lets the user submit a new one. The card arrives as the
 * Serializable extra "cardResp"; its bid drives BookService paging, with lastid as the cursor, "0"
 * meaning the first page, and page size 20. Pull-down, a successful submit and a matching
 * ACTION_C5 local broadcast reset the cursor and reload, while pull-up appends the next page. The
 * date-time slider writes the chosen time into tv_time, which increaseBook parses and checks
 * against the current time. Leaving the screen first clears any C5 badge count on the server and
 * locally, then finishes with RESULT_OK. Results from the detail screen are passed through to this
 * screen's caller.
 */
package cn.net.renrelin;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.BookListAdapter;
import com.lantebex.app.datetimeslider.DateSlider;
import com.lantebex.app.datetimeslider.DateTimeSlider;
import com.lantebex.app.datetimeslider.TimeLabeler;
import com.lantebex.app.entity.BookListResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.BookService;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 服务费预订列表
 *
 */
public class BookConsumeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "BookConsumeActivity";
	/**
	 * 返回
	 */
	private Button btn_back;
	/**
	 * 提交预订
	 */
	private Button btn_increased;
	/**
	 * 图标提交预订
	 */
	private LinearLayout li_increase;
	/**
	 * 选择时间
	 */
	private Button btn_select;
	/**
	 * 文字说明
	 */
	private EditText et_content;
	/**
	 * 图标拨打电话
	 */
	private LinearLayout li_tel;
	/**
	 * 拨打电话
	 */
	private Button btn_call;
	/**
	 * 选择时间
	 */
	private TextView tv_time;
	/**
	 * 预订列表
	 */
	private ListView listView;
	/**
	 * 预订列表适配器
	 */
	private BookListAdapter apAdapter;
	/**
	 * 预订列表
	 */
	private List<BookListResp> bookListResps;
	/**
	 * 最后的点记录
	 */
	private String lastid = "0";
	/**
	 * Business id taken from the card; loading only starts when it is non-empty.
	 */
	private String bid;
	/**
	 * 卡详情
	 */
	private CardResp cardResp;
	/**
	 * 预订
	 */
	private BookService bookService;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 预订时间
	 */
	private String booktime;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATETIMESELECTOR_ID = 5;
	/**
	 * 检测更新
	 */
	private BadgeHelper badgeHelper;
	private CheckMsgService checkMsgService;
	/**
	 * 下拉刷新
	 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * 本地广播
	 */
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_consume_activity);

		// initData must run before prepareData, because prepareData reads bid from the card.
		initData();
		prepareView();
		prepareData();
		// Receiver registration is undone in onDestroy.
		registerNotice();
	}

	private void initData() {
		cardResp = (CardResp)getIntent().getSerializableExtra("cardResp");
		
	}

	public void prepareView() {

		btn_back = (Button) findViewById(R.id.btn_back1);
		btn_back.setOnClickListener(this);// 返回监听
		li_increase = (LinearLayout) findViewById(R.id.li_increase);
		li_increase.setOnClickListener(this);
		btn_increased = (Button) findViewById(R.id.btn_increased);
		btn_increased.setOnClickListener(this);
		btn_select = (Button) findViewById(R.id.btn_select);
		btn_select.setOnClickListener(this);// 服务费选择时间
		tv_time = (TextView) findViewById(R.id.tv_time);// 显示时间
		et_content = (EditText) findViewById(R.id.et_content);// 内容
		li_tel = (LinearLayout) findViewById(R.id.li_tel);
		li_tel.setOnClickListener(this);
		btn_call = (Button) findViewById(R.id.btn_Call);
		btn_call.setOnClickListener(this);
		// 下拉刷新
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.book_list);
		listView = mPullRefreshListView.getRefreshableView();
		// Both directions share loadData; only pull-down resets lastid to "0", so pull-up
		// continues from the last id returned.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				lastid = "0";
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载
				loadData();
			}
		});
		// Placeholder shown in place of the list while the adapter holds no rows.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		// 设置订单列表
		bookListResps = new ArrayList<BookListResp>();
		// The adapter holds this same list, so loadData changes it in place and then calls
		// notifyDataSetChanged.
		apAdapter = new BookListAdapter(getApplicationContext(),bookListResps);
		// 事件
		listView.setAdapter(apAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("feedback", "go");
				BookListResp bookListResp = (BookListResp) listView.getItemAtPosition(position);
				if (bookListResp != null) {
					MobclickAgent.onEvent(getApplicationContext(), "bookDetail");
					Intent intent = new Intent(BookConsumeActivity.this, BookingDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("book", bookListResp);
					// The detail screen receives the booking, the card id and the business phone;
					// request code 1 routes its result to onActivityResult.
					bundle.putString("cardid", cardResp.getCardid());
					intent.putExtra("tel", cardResp.getBusinessinfo().getTel());
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	private void prepareData() 
	{
		if(cardResp != null){
			bid = cardResp.getBid();
		}
		if (bid != null && bid.length() > 0) {
			showLoading(getResources().getString(R.string.loading_data));
			loadData();
		}

	}

	private void loadData() {
		if (bookService == null) {
			bookService = new BookService(getApplicationContext());
		}
		
		// Requests up to 20 bookings after lastid for this business.
		bookService.getBookList(lastid, "20", bid,new GetListListener<BookListResp>() {

			@Override
			public void onFinish(List<BookListResp> data, String lastTime, String lastID) {
				hideLoading();
				// A request made with lastid "0" replaces the list; any other cursor appends to
				// it.
				if ("0".equals(lastid)) {
					bookListResps.clear();
				}
				// The cursor only moves when rows arrive, so an empty page leaves lastid unchanged
				// and the next pull-up asks for the same position again.
				if (data != null && data.size() > 0) {
					lastid = lastID;
					bookListResps.addAll(data);
				}
				apAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				// The refresh indicator is stopped on failure too, or the pull gesture would stay
				// in its loading state.
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(BookConsumeActivity.this, Message, false);
			}
		});
	}
	/**
	 * 发布预订服务费
	 */
	private void increaseBook() {
		content = et_content.getText().toString().trim();// 内容
		booktime = tv_time.getText().toString();// 时间
		///2011-03-14 12:00:00
		if (booktime.length() > 0) {// 判断时间是否为空
			// tv_time holds text in the form yyyy-MM-dd HH:mm:00 written by the slider, which
			// matches this parse pattern; milliseconds are divided by 1000 into seconds before
			// comparing with DateUtils.getCurrentDate().
			long bookTimeLong  = DateUtils.getDateString(booktime, "yyyy-MM-dd HH:mm:ss").getTime()/1000;
			long currentTimeLong  = DateUtils.getCurrentDate();
			if(bookTimeLong > currentTimeLong){
				if (content != null && content.length() > 0) {
					MobclickAgent.onEvent(getApplicationContext(), "bookSubmit");
					if (bookService == null) {
						bookService = new BookService(getApplicationContext());
					}
					showLoading(getResources().getString(R.string.submitting));
					// 提交
					bookService.addBook(bid, content, booktime,new PostRecordResponseListener() {
										
						@Override
						public void onFinish(String succString) {
							hideLoading();
							// On success the form is cleared and the list reloads from the first
							// page so the new booking appears.
							tv_time.setText("");
							et_content.setText("");
							Log.e(TAG, "succString" + succString);
							ToastHelper.showMsg( BookConsumeActivity.this, succString, true);
							lastid = "0";
							loadData();
						}
	
						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper.showMsg( BookConsumeActivity.this, failString, true);
							
						}
					});
				} else {//服务费内容不能为空
					ToastHelper.showMsg(this,getResources().getString(R.string.book_consume_content_not_null),true);
				}
			}else{//选择日期有效期应当大于当前日期
				ToastHelper.showMsg(this,getResources().getString(R.string.add_new_card_effective_date),true);
			}
		} else {//选择日期不能为空
			ToastHelper.showMsg(this,getResources().getString(R.string.book_consume_date_not_null),true);
		}
	}

	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lantebex.weitown.notice.ACTION_C5");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The reload only happens while this screen is on top of the ScreenManager stack
				// and the broadcast's cardid equals this card's id.
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C5") 
						&& BookConsumeActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
					String cardid = intent.getExtras().getString("cardid");
					if(cardResp.getCardid().equals(cardid)){
						lastid = "0";
						BookConsumeActivity.this.loadData();
					}
					Log.e(TAG, "ACTION_C5");
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);

	}
	private DateSlider.OnDateSetListener mDateTimeSetListener =new DateSlider.OnDateSetListener() {
        public void onDateSet(DateSlider view, Calendar selectedDate) {
        	// Integer division floors the minute to a multiple of TimeLabeler.MINUTEINTERVAL; with
        	// an interval of 15, minute 37 becomes 30.
        	int minute = selectedDate.get(Calendar.MINUTE)/TimeLabeler.MINUTEINTERVAL * TimeLabeler.MINUTEINTERVAL;
    		// All four date-time conversions use the same Calendar, and seconds are appended as
    		// ":00", giving the exact form that increaseBook parses.
    		String time = String.format("%tY-%tm-%td %tH:%02d",selectedDate,selectedDate,selectedDate,selectedDate,minute);  
    		tv_time.setText(new StringBuilder().append(time).append(":00"));	
        }
    };
	@Override
	protected Dialog onCreateDialog(int id) {
		// The slider opens at the current time.
		Calendar c = Calendar.getInstance();  	
    	DateTimeSlider ad = null;
    	switch (id) {		
		case DATETIMESELECTOR_ID:
			ad = new DateTimeSlider(this,mDateTimeSetListener,c);      
			break;
	
		default:
			break;
		}
		// Any id other than DATETIMESELECTOR_ID yields null.
		return ad;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.li_tel:
		case R.id.btn_Call:
			String tel = cardResp.getBusinessinfo().getTel();
			// A call is made only when the card's business phone is non-empty.
			if(tel != null && !StringUtils.isEmpty(tel)){
				MobclickAgent.onEvent(getApplicationContext(), "bookCall");
				PhoneCallHelper.makePhoneCall(tel, this);
			}
			break;
		case R.id.btn_back1:// 返回

			Log.e(TAG, "click btn_back");
			// The back button finishes through checkMsgUpdate so the badge is cleared first.
			checkMsgUpdate();
			
			break;
		case R.id.btn_select:
			// 选择时间
			showDialog(DATETIMESELECTOR_ID);
			break;
		case R.id.li_increase:
		case R.id.btn_increased:
			increaseBook();// 增加服务费
			break;
		default:
			break;
		}

	}
	
	/**
	 * The screen finishes with RESULT_OK on every path; a server call is made only when the card's
	 * badge exists and its C5 count is above zero.
	 */
	private void checkMsgUpdate(){
		if(badgeHelper == null){
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		final CheckMsgResp badge = badgeHelper.getBadge(cardResp.getCardid());
		if(badge != null){
			if(badge.getC5() > 0){
				if(checkMsgService == null){
					checkMsgService = new CheckMsgService(getApplicationContext());
				}
				CheckMsgResp msgResp = new CheckMsgResp();
				msgResp.setCardid(cardResp.getCardid());
				msgResp.setC5(badge.getC5());
				// The request body is the CheckMsgResp string form wrapped in braces, carrying
				// only the card id and the C5 count.
				String msgs = "{" + msgResp.toString() +"}";
				checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {			
					@Override
					public void onFinish(String succString) {
						Log.i(TAG, succString);
						// After the server accepts, C5 is zeroed locally; the badge is kept when
						// other counts remain in its total, otherwise it is cleared for this card.
						badge.setC5(0);
						if(badge.getTotal() > 0){
							badgeHelper.updateBadge(cardResp.getCardid(), badge);
						}else{
							badgeHelper.clearBadge(cardResp.getCardid());
						}
						setResult(RESULT_OK);
						BookConsumeActivity.this.finish();		
					}
					@Override
					public void onFailed(String failString) {
						Log.i(TAG, failString);
						setResult(RESULT_OK);
						BookConsumeActivity.this.finish();			
					}
				});				
			}else{
				setResult(RESULT_OK);
				BookConsumeActivity.this.finish();
			}
		}else{
			setResult(RESULT_OK);
			BookConsumeActivity.this.finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen's result code and data are passed on to whoever started this screen.
		setResult(resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	@Override
	void backClicked() {
		// A back press while loading only closes the dialog; otherwise it runs the badge check,
		// which finishes the screen.
		if(this.isShowingLoading()){
			Log.e(TAG, "hideLoading");
			this.hideLoading();
		}else{
			checkMsgUpdate();
		}
	}
}
