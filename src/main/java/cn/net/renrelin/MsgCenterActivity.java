/*
 * Shows one of two message feeds in a single pull-to-refresh list: system notifications fetched by
 * page number, or the all-messages feed fetched with a last_id cursor. The showShopMsg flag
 * decides which feed every load, refresh, tap and mark-read action serves. A popup list switches
 * feeds, and local broadcasts reload the current feed when new messages arrive. Both feeds are
 * copied into the shared list that the adapter displays, so each loader rebuilds that list from
 * its own backing collection. Results from detail screens mark rows read and decrement per-card
 * badge counters, and back navigation reports RESULT_OK once anything was marked read.
 */
package cn.net.renrelin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.MessageCenterPopWindowadapter;
import com.lantebex.app.adapter.MessageCenteradapter;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.entity.SystemMsgListResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.PopWindow;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.caldavo.asynctask.SetMsgAllReadTask;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_message_center_title;
	private RelativeLayout pop_Layout;
	private ImageView popimage;
	private Button btn_back;
	private TextView txt_read;
	private RelativeLayout rl_message;
	private List<String> popList;                   //下拉列表item列表
	private MessageCenterPopWindowadapter popadapter;
	private PopWindow popWindow;
	private ListView popListView;
	private RelativeLayout layout_masking;
	private List<MessageCenterResp> messageCenterResps;  //消息中心
	private MessageCenterService service;
	private MessageCenterResp messageCenterResp;
	private PullToRefreshListView mPullRefreshListView;
	private ListView message_center_list;
	private MessageCenteradapter adapter;
	private String MainType = "0";                              //此id是查询时使用的，与消息无关
	/**
	 * Cursor for the all-messages feed. "0" means start from the beginning, and each non-empty
	 * response replaces it with the id the service returns, so the next pull-up continues after
	 * those rows.
	 */
	private String last_id = "0";
	private BadgeHelper badgeHelper;
	/**
	 * Read flag of the message last tapped in the all-messages feed; onActivityResult decrements
	 * that card's badge only when this is "0".
	 */
	private String isunread = "0";
	/**
	 * Becomes true once any message is marked read here; both back paths then return RESULT_OK to
	 * the calling screen.
	 */
	private boolean isread = false;
	private static final String TAG = "HomeMsgFragment";
	private LocalBroadcastManager mLocalBroadcastManager;
	private String name;
	// 智惠下消息类型
	public static final int MESSAGE_RECHARGE_COUPON = 3;
	/**
	 * Each subtype value is also used as the request code for the detail screen it opens, so
	 * onActivityResult can tell SYSTEM_NOTIFICATION results apart from all the others.
	 */
	public static final int MESSAGE_RECHARGE_BOOK = 6;
	public static final int MESSAGE_RECHARGE_FEEDBACK = 7;
	public static final int MESSAGE_RECHARGE_MSG = 8;
	public static final int MESSAGE_RECHARGE_EVENT = 9;
	public static final int MESSAGE_RECHARGE_VOTE = 10;
	/**
	 * Used only as a request code for the system notification detail screen; setJump has no case
	 * for it.
	 */
	public static final int SYSTEM_NOTIFICATION = 11;
	/**
	 * Rows the adapter shows. It holds MessageCenterResp or SystemMsgListResp objects depending on
	 * showShopMsg, and it is rebuilt from messageCenterResps or systemNotificationMsgs after every
	 * load.
	 */
	private List<Object> list;
	private List<SystemMsgListResp> systemNotificationMsgs;
	/**
	 * True selects the all-messages feed and false the system notifications; set from the
	 * isShopMsg extra and changed by the popup.
	 */
	private boolean showShopMsg = false;
	/**
	 * 1-based page number for system notifications. It is stepped back when a page comes back
	 * empty or fails, so the next pull-up asks for the same number again.
	 */
	private int page = 1;
	private BroadcastReceiver mReceiver;
	SetMsgAllReadTask.SetMsgAllReadCallBack setMsgAllReadCallBack;
	private DisplayImageOptions options;
	/**
	 * Index in list and systemNotificationMsgs of the notification whose detail screen is open,
	 * read back when that screen returns.
	 */
	private int systemIndex = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_center_activity);

		Bundle bundles = getIntent().getExtras();

		if (bundles != null) {

			showShopMsg = bundles.getBoolean("isShopMsg", false);
		}

		// The views, the shared list and the adapter must exist before unreadNewMsgNotice starts a
		// load whose callbacks write into them. preparePupWindow also needs popadapter, which
		// prapareView builds.
		prapareView();

		 unreadNewMsgNotice();

		preparePupWindow();

		registerNotice();

		setCallBack();
	}

	/**
	 * Handles SetMsgAllReadTask results, where result[0] is a status code and result[1] is a JSON
	 * body. "200" with status "1" reloads system notifications from page 1 and confirms. Any other
	 * code shows the body's message. A parse error or missing field shows the retry toast. "200"
	 * with a status other than "1" shows nothing.
	 */
	private void setCallBack() {
		setMsgAllReadCallBack = new SetMsgAllReadTask.SetMsgAllReadCallBack() {

			@Override
			public void callBack(String[] result) {
				try {
					JSONObject jsonObj = new JSONObject(result[1]);
					if ("200".equals(result[0])) {

						String status = jsonObj.getString("status");
						if ("1".equals(status)) {
							page = 1;
							getSystemMsgList();
							ToastHelper.showMsg(MsgCenterActivity.this, "标记成功", false);
						}
					} else
						ToastHelper.showMsg(MsgCenterActivity.this, jsonObj.getString("message"), false);
				} catch (Exception e) {
					ToastHelper.showMsg(MsgCenterActivity.this, "标记失败，请重试", false);
				}
			}
		};

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		// When the user is logged out, the displayed rows are wiped and both query values are
		// reset, so the next load starts from scratch.
		if (!SharePreferenceHelper.IsLogin(getApplicationContext())) {
			list.clear();
			adapter.notifyDataSetChanged();
			MainType = "0";
			last_id = "0";
		}
	}

	// 接收各种广播
	private void registerNotice() {
		// In onReceive, only the C1, C5, C7, C14 and C15 actions lead to a reload; the other
		// registered actions arrive and do nothing. Each reload is skipped while
		// CheckMsgService.isNotMainActivityDownload is true.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lantebex.weitown.notice.ACTION_C1");
		intentFilter.addAction("com.lantebex.weitown.notice.ACTION_C5");
		intentFilter.addAction("com.lantebex.weitown.notice.ACTION_C7");
		intentFilter.addAction("com.lantebex.weitown.notice.ACTION_C14");
		intentFilter.addAction("com.lantebex.weitown.notice.ACTION_C15");
		intentFilter.addAction("ACTION_ADD_CARD");
		intentFilter.addAction("ACTION_LOCAL_REFRESH_HOME_CARD");
		intentFilter.addAction("com.lantebex.weitown.notice.ACTION_PUSHMESSAGE_REG");
		intentFilter.addAction("ACTION_LOGIN_COMPLETED");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C1")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						unreadNewMsgNotice();
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C5")) {

					// 更新预约
					if (!CheckMsgService.isNotMainActivityDownload) {
						unreadNewMsgNotice();
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C7")) {

					// 更新反馈
					if (!CheckMsgService.isNotMainActivityDownload) {
						unreadNewMsgNotice();
					}
				}else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C14")) {

					if (!CheckMsgService.isNotMainActivityDownload) {
						unreadNewMsgNotice();
					}
				}if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C15")) {


					if (!CheckMsgService.isNotMainActivityDownload) {
						unreadNewMsgNotice();
					}
				}

			}
		};
		// Registered on the local manager and removed in onDestroy, so notices arrive only while
		// this activity exists.
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}

	private void prapareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		txt_read = (TextView) findViewById(R.id.txt_read);
		txt_read.setOnClickListener(this);
		popimage = (ImageView) findViewById(R.id.message_center_head);
		tv_message_center_title = (TextView) findViewById(R.id.tv_message_center_title);

		if (showShopMsg)
			tv_message_center_title.setText(R.string.message_all);
		else
			tv_message_center_title.setText(R.string.notification_system);

		// Index 0 is system notifications and index 1 is all messages; selectMsgType relies on
		// this order.
		popList = new ArrayList<String>();

		popList.add(getResources().getString(R.string.notification_system));
		popList.add(getResources().getString(R.string.message_all));

		popadapter = new MessageCenterPopWindowadapter(getApplicationContext(), popList);
		pop_Layout = (RelativeLayout) findViewById(R.id.pop_layout);
		pop_Layout.setOnClickListener(this);
		rl_message = (RelativeLayout) findViewById(R.id.rl_message);
		layout_masking = (RelativeLayout) findViewById(R.id.layout_masking);

		messageCenterResps = new ArrayList<MessageCenterResp>();
		systemNotificationMsgs = new ArrayList<SystemMsgListResp>();

		list = new ArrayList<Object>();

		Display display = this.getWindowManager().getDefaultDisplay();

		display.getWidth();
		display.getHeight();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder2)
				.showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2)
				.cacheInMemory(true) // 这里用来缓存
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();

		// The adapter keeps the same list instance, so loaders must change that list in place and
		// then call notifyDataSetChanged rather than assign a new list.
		adapter = new MessageCenteradapter(getApplicationContext(), list, options, imageLoader);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.message_list);
		message_center_list = mPullRefreshListView.getRefreshableView();

		message_center_list.setCacheColorHint(0);

		// Pull-down restarts the current feed (last_id "0" or page 1). Pull-up continues it: the
		// cursor is kept for all messages, and the page number is incremented for system
		// notifications.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (showShopMsg) {
					last_id = "0";
					getMessageList();
				} else {
					page = 1;
					getSystemMsgList();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (showShopMsg) {
					getMessageList();
				} else {
					page++;
					getSystemMsgList();
				}

			}

		});

		// 下拉刷新时的如果没有数据的显示view
		LayoutInflater ln = LayoutInflater.from(getApplicationContext());
		View nullView = ln.inflate(R.layout.listview_no_data_view, null);

		ImageView iv_icon = (ImageView) nullView.findViewById(R.id.iv_icon);
		TextView tv_no_data = (TextView) nullView.findViewById(R.id.tv_no_data);
		iv_icon.setImageResource(R.drawable.image_no_msg_tag);

		tv_no_data.setText("目前暂无新信息哦！");

		mPullRefreshListView.setEmptyView(nullView);

		message_center_list.setAdapter(adapter);
		message_center_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// Rows are MessageCenterResp in the all-messages feed; anything else is treated as
				// a system notification.
				Object adapterObject = message_center_list.getItemAtPosition(position);
				if (adapterObject instanceof MessageCenterResp) {

					messageCenterResp = (MessageCenterResp) adapterObject;
					isunread = messageCenterResp.getIsread();
					name = messageCenterResp.getName();
					// Remembers the read flag and name because setJump and onActivityResult use
					// them after the detail screen returns. A subtype that is not a number makes
					// parseInt throw.
					setJump(Integer.parseInt(messageCenterResp.getSubtype()), messageCenterResp.getRelatedid());
				} else {
					SystemMsgListResp msgResp = (SystemMsgListResp) adapterObject;
					if (StringUtils.isNotEmpty(msgResp.getId())) {
						// Row positions here run one ahead of indexes in list; tapping position 3
						// records index 2, which deleteSystemMsg and onActivityResult also rely
						// on.
						systemIndex = position - 1;
						Intent intent = new Intent(MsgCenterActivity.this, SystemMsgDetailsAcyivity.class);
						intent.putExtra("id", msgResp.getId());
						startActivityForResult(intent, SYSTEM_NOTIFICATION);
					}
				}
			}
		});
		// Only the system feed offers deletion. Returning true there consumes the long press,
		// while the all-messages feed returns false and leaves it unhandled.
		message_center_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				if(!showShopMsg)
				{
					final Dialog dailog = new AlertDialog.Builder(MsgCenterActivity.this).create();
					dailog.show();
					dailog.setContentView(R.layout.dailog_push_message_delete);
					dailog.getWindow().setGravity(Gravity.CENTER);
					Log.i("position:",position+"");
					dailog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passes the raw row position; deleteSystemMsg subtracts one itself.
							deleteSystemMsg(position);
							dailog.dismiss();
						}
					});
					dailog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							dailog.dismiss();
						}
					});
				}


				return !showShopMsg;
			}

		});

	}

	/**
	 * 获取未读消息
	 */
	private void unreadNewMsgNotice() {
		// The loading indicator is hidden in both the success and failure callbacks of whichever
		// loader runs.
		showLoading("加载中...");

		// 当前显示消息中心，如果有新消息立即显示刷新状态
		if (showShopMsg) {
			last_id = "0";
			getMessageList();

		} else {

			page = 1;
			getSystemMsgList();

		}

	}

	/**
	 * 设置跳转功能
	 */
	private void setJump(int subtype, String tid) {
		// Subtypes 3 and 3+1=4 both open coupon details with request code 3. Unmatched values such
		// as 5 or 11 open nothing. Every screen receives the related id as "tid", and the
		// push-message screen also receives the remembered name.
		switch (subtype) {
			case MESSAGE_RECHARGE_COUPON:  //优惠券
			case MESSAGE_RECHARGE_COUPON+1:
				Intent intent3 = new Intent(getApplicationContext(),
						DiscountCouponNewDetailActivity.class);
				intent3.putExtra("tid", tid);
				startActivityForResult(intent3, MESSAGE_RECHARGE_COUPON);
				break;
			case MESSAGE_RECHARGE_BOOK:           //预约
				Intent intent6 = new Intent(getApplicationContext(),
						BookingDetailsActivity.class);
				intent6.putExtra("tid", tid);
				startActivityForResult(intent6, MESSAGE_RECHARGE_BOOK);
				break;
			case MESSAGE_RECHARGE_FEEDBACK:     // 反馈

				Intent intent7 = new Intent(getApplicationContext(),
						FeedBackDetailsActivity.class);
				intent7.putExtra("tid", tid);
				startActivityForResult(intent7, MESSAGE_RECHARGE_FEEDBACK);
				break;
			case MESSAGE_RECHARGE_MSG:          // 推送消息
				Intent intent8 = new Intent(getApplicationContext(),
						MsgDetailActivity.class);
				intent8.putExtra("tid", tid);
				intent8.putExtra("name", name);
				startActivityForResult(intent8, MESSAGE_RECHARGE_MSG);
				break;
			case MESSAGE_RECHARGE_VOTE:         // 投票
				Intent intent9 = new Intent(getApplicationContext(),
						VoteActivity.class);
				intent9.putExtra("tid", tid);
				startActivityForResult(intent9, MESSAGE_RECHARGE_VOTE);
				break;
			case MESSAGE_RECHARGE_EVENT:         // 活动
				Intent intent10=new Intent(getApplicationContext(), EventActivity.class);
				intent10.putExtra("tid", tid);
				startActivityForResult(intent10, MESSAGE_RECHARGE_EVENT);
				break;

		}

	}

	private void preparePupWindow() {
		Display display = this.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View layout = inflater.inflate(R.layout.listview, null);
		// The popup is sized to the full screen width, and its height comes from measuring its
		// rows below.
		popWindow = new PopWindow(layout);
		popWindow.preparePopupWindow(screenWidth, screenHeight, true);

		// Restores the arrow and hides the mask on every dismissal, so closing the popup by
		// touching outside it leaves the same state as choosing an item.
		popWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				popimage.setImageResource(R.drawable.arrow_down);
				layout_masking.setVisibility(View.GONE);
			}

		});
		popListView = (ListView) popWindow.getView().findViewById(R.id.listview);
		popListView.setAdapter(popadapter);
		popWindow.getPopupWindow().setWidth(screenWidth);
		popWindow.getPopupWindow().setHeight(setListViewHeightBasedOnChildren(popListView));
		popWindow.getPopupWindow().update();
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_message_center_title.setText(popList.get(position));
				popimage.setImageResource(R.drawable.arrow_down);
				popWindow.dismiss();
				layout_masking.setVisibility(View.GONE);
				// The old feed's rows are cleared right away; the loader started by selectMsgType
				// fills list again when it answers.
				list.clear();
				selectMsgType(position);
			}
		});
	}

	/**
	 * 0 switches to system notifications from page 1, and 1 switches to all messages from cursor
	 * "0". Any other index changes nothing.
	 */
	private void selectMsgType(int which) {
		switch (which) {
			case 0:                          //系统通知
				showShopMsg = false;
				txt_read.setVisibility(View.VISIBLE);
				page = 1;
				 getSystemMsgList();
				break;
			case 1:
				showShopMsg = true;            //所有消息
				last_id = "0";
				txt_read.setVisibility(View.VISIBLE);
				getMessageList();
				break;

			default:
				break;

		}

	}

	private void initData() {
		getMessageList();

	}

	/**
	 * Loads only while no all-messages rows are held; the netFlag argument is not consulted.
	 */
	public void MessageList(boolean netFlag) {
		if (messageCenterResps.size() == 0) {
			initData();
		}

	}

	/**
	 * When netFlag is true, resets the query type and cursor and reloads the all-messages feed
	 * from the start.
	 */
	public void againMessageList(boolean netFlag) {
		if (netFlag) {
			MainType = "0";
			last_id = "0";
			getMessageList();
		}

	}

	private void getMessageList() {
		if (service == null) {
			service = new MessageCenterService(getApplicationContext());
		}

		// Requests 20 rows after the current cursor, filtered by MainType.
		service.getList(MainType, last_id, "20", new GetListListener<MessageCenterResp>() {

			@Override
			public void onFinish(List<MessageCenterResp> list, String lastTime, String last_id) {
				hideLoading();
				// The callback's own list and last_id parameters shadow the fields, hence the
				// qualified names. This check reads the field, which still holds the cursor that
				// was sent, so only a fresh load drops earlier rows.
				if ("0".equals(MsgCenterActivity.this.last_id)) {
					messageCenterResps.clear();
				}
				// An empty answer keeps the old cursor, so another pull-up asks from the same
				// point.
				if (list != null && list.size() > 0) {
					MsgCenterActivity.this.last_id = last_id;
					messageCenterResps.addAll(list);
				}

				MsgCenterActivity.this.list.clear();
				MsgCenterActivity.this.list.addAll(messageCenterResps);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();  //停止刷新
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				Log.e(TAG, Message);
				mPullRefreshListView.onRefreshComplete();  //停止刷新
				if (StringUtils.isNotEmpty(Message))
					ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}

	/**
	 * 获取系统消息列表
	 */
	public void getSystemMsgList() {

		if (service == null) {
			service = new MessageCenterService(getApplicationContext());
		}

		// Requests 20 notifications for the current page. A non-empty page 1 replaces the held
		// rows, and later pages append to them.
		service.getSystemMsgList(page + "", "20", new GetOneRecordListener<List<SystemMsgListResp>>() {

			@Override
			public void onFinish(List<SystemMsgListResp> msgList) {

				hideLoading();

				if (msgList != null && msgList.size() > 0) {

					if (page == 1) {

						systemNotificationMsgs.clear();
					}
					systemNotificationMsgs.addAll(msgList);
					list.clear();
					list.addAll(systemNotificationMsgs);
					adapter.notifyDataSetChanged();
				} else {
					ToastHelper.showMsg(getApplicationContext(), "已经到底了", false);
					// For example, a pull-up from page 3 to 4 that returns nothing sets page back
					// to 3.
					page--;
				}

				mPullRefreshListView.onRefreshComplete();  //停止刷新
			}

			@Override
			public void onFailed(String Message) {

				hideLoading();
				// Steps the page back here too, so a failed pull-up does not skip a page.
				page--;
				Log.e(TAG, Message);
				mPullRefreshListView.onRefreshComplete();  //停止刷新
				if (StringUtils.isNotEmpty(Message))
					ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}

	/**
	 * 删除系统消息详细内容
	 */
	private void deleteSystemMsg(final int postion) {
		if (service == null) {

			service = new MessageCenterService(getApplicationContext());
		}

		showLoading("正在删除...");

		// The item at postion-1 in list is the row that was long-pressed; its id is sent to the
		// server.
		service.deleteSystemMsgDetail(((SystemMsgListResp) list.get(postion - 1)).getId(),
				new PostRecordResponseListener() {

					@Override
					public void onFinish(String SuccMessage) {

						hideLoading();
						// Removes the same index from both collections, keeping list and
						// systemNotificationMsgs aligned for later taps and deletions. On failure
						// nothing is removed.
						list.remove(postion - 1);
						systemNotificationMsgs.remove(postion - 1);
						adapter.notifyDataSetChanged();
						ToastHelper.showMsg(getApplicationContext(), "删除成功", false);
					}

					@Override
					public void onFailed(String Message) {

						hideLoading();
						ToastHelper.showMsg(getApplicationContext(), Message, false);
					}
				});
	}

	private void getUnreadList() {
		if (service == null) {
			service = new MessageCenterService(getApplicationContext());
		}

		// Pages unread all-messages rows with the same cursor as getMessageList. Here, earlier
		// rows are cleared only when a fresh request returns something, so an empty answer keeps
		// what is shown.
		service.getUnreadList(last_id, "20", new GetListListener<MessageCenterResp>() {
			@Override
			public void onFinish(List<MessageCenterResp> list, String lastTime, String last_id) {
				hideLoading();

				if (list != null && list.size() > 0) {
					if (MsgCenterActivity.this.last_id.equalsIgnoreCase("0"))
						messageCenterResps.clear();
					MsgCenterActivity.this.last_id = last_id;
					messageCenterResps.addAll(list);
				}
				MsgCenterActivity.this.list.clear();
				MsgCenterActivity.this.list.addAll(messageCenterResps);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();

			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();  //停止刷新
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});

	}

	/**
	 * 标记所有消息为已读
	 */
	private void setAllread() {
		// Asks the server to mark everything read. On success, every loaded message is flagged
		// read locally, and the badge of each message's card is either zeroed counter by counter
		// and saved, or cleared when its total is not positive. Cards with no stored badge are
		// skipped.
		if (service == null) {
			service = new MessageCenterService(getApplicationContext());
		}

		showLoading("设置中...");

		// MainType selects which messages the server marks.
		service.setAllRead(MainType, new PostRecordResponseListener() {

			@Override
			public void onFinish(String SuccMessage) {
				hideLoading();
				if (badgeHelper == null)
					badgeHelper = BadgeHelper.getBadgeHelper();
				for (MessageCenterResp msgCenterResp : messageCenterResps) {
					isread = true;
					if ("0".equalsIgnoreCase(msgCenterResp.getIsread())) {
						msgCenterResp.setIsread("1");
					}
					CheckMsgResp badge = badgeHelper.getBadge(msgCenterResp.getCardid());
					if (badge == null) continue;
					if (badge.getTotal() > 0) {
						if (badge.getC1() > 0) badge.setC1(0);
						if (badge.getC5() > 0) badge.setC5(0);
						if (badge.getC7() > 0) badge.setC7(0);
						if(badge.getC14() > 0) badge.setC14(0);
						if(badge.getC15() > 0) badge.setC15(0);
						badgeHelper.updateBadge(badge.getCardid(), badge);
					} else {
						badgeHelper.clearBadge(badge.getCardid());
					}
				}
				list.clear();
				list.addAll(messageCenterResps);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}

	private void setBadge(int subType, CheckMsgResp badge) {
		// Maps subtype to badge counter: 6→C5, 7→C7, 8→C1, 9→C14, 10→C15. When both the total and
		// that counter are positive, the counter drops by one, for example C1 going from 2 to 1.
		// Otherwise the whole badge is cleared. Coupon subtypes change nothing.
		switch (subType) {
			case MESSAGE_RECHARGE_BOOK:
				if (badge.getTotal() > 0 && badge.getC5() > 0) {
					badge.setC5(badge.getC5() - 1);
					badgeHelper.updateBadge(badge.getCardid(), badge);
				} else {
					badgeHelper.clearBadge(badge.getCardid());
				}
				break;
			case MESSAGE_RECHARGE_FEEDBACK:
				if (badge.getTotal() > 0 && badge.getC7() > 0) {
					badge.setC7(badge.getC7() - 1);
					badgeHelper.updateBadge(badge.getCardid(), badge);
				} else {
					badgeHelper.clearBadge(badge.getCardid());
				}
				break;
			case MESSAGE_RECHARGE_MSG:
				if (badge.getTotal() > 0 && badge.getC1() > 0) {
					badge.setC1(badge.getC1() - 1);
					badgeHelper.updateBadge(badge.getCardid(), badge);
				} else {
					badgeHelper.clearBadge(badge.getCardid());
				}
				break;

			case MESSAGE_RECHARGE_EVENT:
				if (badge.getTotal() > 0 && badge.getC14() > 0) {
					badge.setC14(badge.getC14() - 1);
					badgeHelper.updateBadge(badge.getCardid(), badge);
				} else {
					badgeHelper.clearBadge(badge.getCardid());
				}
				break;

			case MESSAGE_RECHARGE_VOTE:
				if (badge.getTotal() > 0 && badge.getC15() > 0) {
					badge.setC15(badge.getC15() - 1);
					badgeHelper.updateBadge(badge.getCardid(), badge);
				} else {
					badgeHelper.clearBadge(badge.getCardid());
				}
				break;
			default:
				break;
		}
		// When the badge total reaches 0, the home card list is told to refresh.
		if (badge.getTotal() == 0) sendNotification();
	}

	private void sendNotification() {
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		}
		Intent intent = new Intent();
		// This activity also listens for this action, but its onReceive does nothing with it.
		intent.setAction("ACTION_LOCAL_REFRESH_HOME_CARD");
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {

		// A notification detail screen that returns RESULT_OK marks the row at systemIndex read in
		// both the backing collection and the displayed list.
		if (requestCode == SYSTEM_NOTIFICATION) {

			if (resultCode == RESULT_OK) {

				isread = true;
				systemNotificationMsgs.get(systemIndex).setIs_read("1");
				((SystemMsgListResp)list.get(systemIndex)).setIs_read("1");
				adapter.notifyDataSetChanged();
			}
		} else if (data != null) {

			// For other request codes, resultCode is not checked; any returned data carrying a tid
			// is applied.
			String tid = data.getStringExtra("tid");

			MessageCenterResp mCenterResp = null;
			if (tid != null) {
				for (MessageCenterResp msgCenterResp : messageCenterResps) {

					// relatedid 是各类内容各自的 id，同类的才是读过的那条
					if (tid.equalsIgnoreCase(msgCenterResp.getRelatedid())
							&& msgCenterResp.getSubtype().equals(messageCenterResp.getSubtype())) {
						mCenterResp = msgCenterResp;
						if (!msgCenterResp.getIsread().equalsIgnoreCase("1"))
							msgCenterResp.setIsread("1");
					}

				}
				// The badge is decremented once, for the card of the last matching row, and only
				// if the tapped message was unread when it was opened.
				if (mCenterResp != null && isunread.equalsIgnoreCase("0")) {
					if (badgeHelper == null)
						badgeHelper = BadgeHelper.getBadgeHelper();
					CheckMsgResp badge = badgeHelper.getBadge(mCenterResp.getCardid());
					if (badge != null)
						setBadge(Integer.parseInt(mCenterResp.getSubtype()), badge);
				}

				// Even when nothing matched, the activity still reports RESULT_OK on return.
				isread = true;
				adapter.notifyDataSetChanged();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.pop_layout:
				// Toggles the popup, flipping the arrow and showing or hiding the dim mask
				// together with it.
				if (popWindow.getPopupWindow().isShowing()) {
					popimage.setImageResource(R.drawable.arrow_down);
					popWindow.dismiss();
					layout_masking.setVisibility(View.GONE);
				} else {
					popimage.setImageResource(R.drawable.arrow_up);
					popWindow.popupWindwShowing(rl_message);
					layout_masking.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.btn_back:
				if (isread) setResult(RESULT_OK);
				finish();
				break;
			case R.id.txt_read:
				// The all-messages feed is marked read through the service. System notifications
				// go through SetMsgAllReadTask, whose result is handled by the callback built in
				// setCallBack.
				if (showShopMsg) {
					setAllread();
				} else {
					new SetMsgAllReadTask(this, setMsgAllReadCallBack).execute();
				}
				break;

		}

	}

	/**
	 * 设置listview显示高度
	 *
	 * @param listView
	 */
	private int setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter the height is 0.
		if (listAdapter == null) {
			return 0;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes unspecified specs, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (listAdapter.getCount() == 0) {
			// An empty list still gets 80 pixels.
			params.height = 80;

		} else {
			// Adds one divider between each pair of rows; for example, two 48-pixel rows with a
			// 1-pixel divider give 48+48+1 = 97.
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));

		}

		// The height is written into the list's layout params and also returned, and
		// preparePupWindow uses it as the popup height.
		return params.height;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver added in registerNotice, so no broadcast reaches a destroyed
		// activity.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
	}

	@Override
	void backClicked() {
		// Matches the btn_back handler: RESULT_OK is set only when something was marked read.
		if(isread) setResult(RESULT_OK);
		finish();
	}

}
