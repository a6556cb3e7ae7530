/*
 * Runs the app's main screen: five tab fragments declared in the layout, a bottom tab bar, a
 * background WebView and a splash image. onCreate builds the views, registers a local broadcast
 * receiver and the lucky-task callbacks, then, if logged in, loads the WIFI_SERVER page and the
 * login-dependent data. getDiff's server callback handles a third-party login key on first load,
 * checks network and device, and calls loadBaseNeedLoginMethod, which many other paths also reach.
 * onResume forces login when logged out and refreshes everything after a return from the
 * background. The login screen's result in onActivityResult drives the post-login flow through
 * thirdStartLoginComplete. The flags isShowSurroundingLoading and firstLoading are shared with
 * onClick to decide when the surrounding tab reloads.
 */
package cn.net.renrelin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.AnimCommon;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.Contexts;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.JpushSetTagHelper;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.UpdateVersionHelper;
import com.lantebex.app.helper.VersionHelper;
import com.lantebex.app.helper.WIFIHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.DeviceService;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.SplashService;
import com.lantebex.app.wcf.WifiDogService;
import com.lantebex.app.wcf.caldavo.ColourCommunityService;
import com.lantebex.app.wcf.caldavo.CaldaVoBaseService;
import com.lantebex.app.wcf.caldavo.asynctask.LoadLuckyDataTask;
import com.lantebex.app.wcf.caldavo.asynctask.LoadLuckyRegistCustTask;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.ModifySuccessListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.CaldaVoConstant;
import com.lantebex.constant.Constant;
import com.lantebex.weitown.fragment.HomeFragment;
import com.lantebex.weitown.fragment.HomeMyFragment;
import com.lantebex.weitown.fragment.HomeNeighborFragment;
import com.lantebex.weitown.fragment.HomeSupermarketFragment;
import com.lantebex.weitown.fragment.HomeSurroundingFragment;
import com.lantebex.weitown.ui.CustomDialog;
import com.lantebex.weitown.ui.ModifyInformationDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zxing.activity.CaptureActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab clicks arrive through onClick, since the activity registers itself as the listener of all
 * five tab layouts in prepareView.
 */
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * ImageLoader
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	// 当前选中标签的指示标记值
	public int witchTagSelected = 0;

	private static final String TAG = "MainActivity";

	/**
	 * Set when the server returns an image URL in getStartImg; ImageLoadingListener stores it only
	 * after that image has actually loaded.
	 */
	private String splashUrl;
	ImageView img_splash;
	/**
	 * Shows the bundled splash drawable while loading, for an empty URI and on failure, so
	 * img_splash is never blank, and caches the image in memory and on disc.
	 */
	private DisplayImageOptions options;

	/**
	 * Base of the page loaded into webView; a cid query parameter taken from the token is always
	 * appended before loading.
	 */
	public static final String WIFI_SERVER = "http://access.kakatool.cn";

	// 按tab页承载各个Fragment，总共5个Fragment
	private HomeFragment homeFragment;
	private HomeNeighborFragment neighborFragment;
	private HomeSupermarketFragment supermarketFragment;
	private HomeMyFragment myFragment;
	private HomeSurroundingFragment surroundingFragment;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private LinearLayout li_home_tab1;
	private LinearLayout li_home_tab2;
	private LinearLayout li_home_tab3;
	private LinearLayout li_home_tab4;
	private LinearLayout li_home_tab5;

	private ImageView image_home_tab1;
	private ImageView image_home_tab2;
	private ImageView image_home_tab3;
	private ImageView image_home_tab4;
	private ImageView image_home_tab5;

	private TextView text_home_tab1;
	private TextView text_home_tab2;
	private TextView text_home_tab3;
	private TextView text_home_tab4;
	private TextView text_home_tab5;

	private ImageView img_coupon_badge;

	private WebView webView;

	// 版本更新
	private UpdateVersionHelper updateVersionHelper;
	private MessageCenterService messageCenterService;
	private CheckMsgService checkMsgService;

	// 本地广播
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	private BadgeHelper badgeHelper;

	private ColourCommunityService colourCommunityService;

	private DeviceService deviceService;

	private WifiDogService wifiDogService;

	/**
	 * Marks a pending reload of surroundingFragment. It is set by loadBaseNeedLoginMethod or a tab
	 * 4 click when the community changed, and consumed by the tab 4 click or a later non-first
	 * load.
	 */
	private boolean isShowSurroundingLoading = false;

	/**
	 * True only after a first load. While it is true, clicks on tabs 1, 2 and 5 leave a pending
	 * surrounding reload in place until tab 4 is opened, and the tab 4 click clears it.
	 */
	private boolean firstLoading = false;
	/**
	 * Set when the start intent carries a LoginSuccess key; it makes getDiff skip its own loading
	 * for that round, because thirdStartLoginComplete already ran loadBaseNeedLoginMethod, and it
	 * is reset at the end of that callback.
	 */
	private boolean isThirdAppStart = false;

	private CaldaVoBaseService caldaVoBaseService;

	/**
	 * Static, so it persists across instances; thirdStartLoginComplete sets it, and while true,
	 * tab 4 clicks and loadBaseNeedLoginMethod mark the surrounding tab for reload.
	 */
	public static boolean isHomeCurrentCommunityChange = true;

	/**
	 * Request codes passed to startActivityForResult and told apart in onActivityResult; each must
	 * stay distinct.
	 */
	private static final int INTENT_ACTION_OPEN_LOGIN = 1;
	private static final int INTENT_ACTION_OPENCAMERA = 2;
	private static final int INTENT_ACTION_OPEN_CARDDETAIL = 3;

	/**
	 * Rebuilt from the stored token before each load, so the initial value is only used until the
	 * first rebuild.
	 */
	private String website = "http://access.kakatool.cn";

	/**
	 * The "tag" extra from the login result, kept so the modify-information dialog's success
	 * listener can later see whether this was a registration.
	 */
	String tag;

	LoadLuckyDataTask.LoadLuckyDataCallBack loadLuckyDataCallBack;
	LoadLuckyRegistCustTask.LoadLuckyRegistCustCallBack loadLuckyRegistCustCallBack;

	/**
	 * First back press arms this; a second press while it is still true allows exit. mHandler
	 * clears it after 2000 ms, and any tab click clears it too.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	private SplashService splashService;

	/**
	 * Any message clears the double-back flag; backClicked posts the only message, delayed 2000
	 * ms.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			doubleBackToExitPressedOnce = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ShareSDK.initSDK(this);
		ScreenManager.getScreenManager().pushActivity(this);

		// Only the first instance is stored as the application's main activity; later instances do
		// not replace it.
		if (CaldaVoApplication.getInstance().mainActivity == null)
			CaldaVoApplication.getInstance().mainActivity = this;

		// Must run before the login branch below, which uses webView directly, and before any
		// callback touches the fragments or tab views.
		prepareView();

		getDiff(true);

		registerNotice();

		// Must come before loadBaseNeedLoginMethod below, which can start a LoadLuckyDataTask with
		// loadLuckyDataCallBack; called earlier, the task would get a null callback.
		setupCallBack();

		if (SharePreferenceHelper.IsLogin(this.getApplicationContext())) {
			// Only when WIFIHelper.checkWIFI returns 0 is the page loaded and the bid lookup
			// started.
			if (WIFIHelper.checkWIFI(getApplicationContext()) == 0) {

				String kakaToken = SharePreferenceHelper
						.getToken(getApplicationContext());
				if (StringUtils.isNotEmpty(kakaToken)) {
					// The token's first '#' segment is the cid: a token "123#abc" gives
					// "?cid=123", and an empty token gives "?cid=-1".
					String[] temp = kakaToken.split("#");
					String cid = temp[0];
					website = WIFI_SERVER + "?cid=" + cid;
				} else {
					website = WIFI_SERVER + "?cid=-1";
				}

				webView.loadUrl(website);

				getWifiDogBid();
			}

			// A launch from a notification can carry toPage; its extras are forwarded, and
			// GETJPUSH is cleared so onResume does not open the message center a second time.
			if ("MsgCenterActivity".equals(getIntent().getStringExtra("toPage"))) {
				Intent intent = new Intent();
				intent.setClass(this, MsgCenterActivity.class);
				intent.putExtras(getIntent().getExtras());
				CaldaVoConstant.GETJPUSH = false;
				startActivity(intent);
			}

			// Immediate refresh with both flags false, so no network-only calls run here;
			// getDiff's callback repeats the call later with the real network state.
			loadBaseNeedLoginMethod(false, false);
		}
	}

	/**
	 * 设置http请求异步回调信息
	 */
	private void setupCallBack() {
		// result[0] is a status string and result[1] a JSON body. For example ["200",
		// {"cust_num":"3","url":"u"}] saves "u" and "3", and since 3 > 0 and the remembered entity
		// has an admin, opens TrainActivity with the saved URL as load_url.
		loadLuckyDataCallBack = new LoadLuckyDataTask.LoadLuckyDataCallBack() {

			@Override
			public void callBack(String[] result) {

				// Callers show a loading view before starting this task, so it is hidden first,
				// whatever the outcome.
				hideLoading();

				// The body is parsed before the status is checked; a JSONException is only
				// printed, and nothing else happens.
				try {
					JSONObject o = new JSONObject(result[1]);

					if ("200".equals(result[0])) {

						if (result[1] != null) {
							String cust_num = o.getString("cust_num");
							String url = o.getString("url");
							SharePreferenceHelper.saveLuckyCustCan(
									MainActivity.this, url);
							SharePreferenceHelper.saveLuckyCustCanCust_num(
									MainActivity.this, cust_num);

							RememberEntity entity = SharePreferenceHelper
									.GetRememberEntity(getApplicationContext());
							// 显示游戏入口
							if (Integer.parseInt(cust_num) > 0) {
								if (entity != null && entity.getAdmin() != null) {
									Intent intent = new Intent();
									intent.setClass(MainActivity.this,
											TrainActivity.class);
									intent.putExtra("title", "天天好运");
									intent.putExtra("load_url",
											SharePreferenceHelper
													.loadLuckyCustCan(MainActivity.this));
									MainActivity.this.startActivity(intent);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// An ok value of 1 opens the returned url with the returned title; any other value falls
		// back to the plain lucky-data task, whose callback hides the loading view shown here.
		loadLuckyRegistCustCallBack = new LoadLuckyRegistCustTask.LoadLuckyRegistCustCallBack() {

			@Override
			public void callBack(String[] result) {
				try {
					JSONObject o = new JSONObject(result[1]);

					if ("200".equals(result[0])) {

						if (result[1] != null) {
							int ok = o.getInt("ok");

							if (ok == 1) {
								String url = o.getString("url");
								String title = o.getString("title");
								RememberEntity entity = SharePreferenceHelper
										.GetRememberEntity(getApplicationContext());
								if (entity != null && entity.getAdmin() != null) {
									Intent intent = new Intent();
									intent.setClass(MainActivity.this,
											TrainActivity.class);
									intent.putExtra("title", title);
									intent.putExtra("load_url", url);
									MainActivity.this.startActivity(intent);
								}
							} else {
								// 显示游戏入口
								showLoading(getResources().getString(
										R.string.loading_data));
								new LoadLuckyDataTask(MainActivity.this,
										loadLuckyDataCallBack).execute();
								// 已处理完检查摇奖活动，
								Contexts.mainCheckLucky = false;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void getDiff(final boolean firstLoadFlag) {
		// A new base service is created on every call. Only onFinish continues the flow, so when
		// the request fails, neither third-party handling nor login-dependent loading happens for
		// that round.
		caldaVoBaseService = new CaldaVoBaseService(
				getApplicationContext());

		caldaVoBaseService
				.getServiceDiff(new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						Log.i(TAG, "getServiceDiff  firstLoadFlag = "
								+ firstLoadFlag);
						// The start intent's key is examined only on the first load;
						// resume-triggered calls pass false.
						if (firstLoadFlag) {
							getThirdIntent();
						}
						if (SharePreferenceHelper
								.IsLogin(getApplicationContext())) {
							// Skipped when a third-party LoginSuccess start already ran the full
							// load through thirdStartLoginComplete, so that load is not repeated.
							if (!isThirdAppStart) {
								// 检测网络
								boolean isHaveNet = noshowNetWorkDialog(MainActivity.this);
								if (isHaveNet) {
									// 检测设备信息
									checkDevice();
								}
								loadBaseNeedLoginMethod(firstLoadFlag,
										isHaveNet);
							}
						}
						// Reset after every response, so only the round that saw LoginSuccess is
						// skipped.
						isThirdAppStart = false;
					}

					@Override
					public void onFailed(String failString) {
					}
				});
	}

	/**
	 * 第三方app跳转中心平台
	 */
	private void getThirdIntent() {
		// A LoginSuccess key marks a third-party start and completes login at once; LoginFail and
		// any other key do nothing.
		String key = getIntent().getStringExtra("key");
		if (StringUtils.isNotEmpty(key)) {
			if ("LoginSuccess".equals(key)) {
				isThirdAppStart = true;
				thirdStartLoginComplete();
			} else if ("LoginFail".equals(key)) {

			}
		}
	}

	@Override
	protected void onResume() {
		// GETJPUSH is a global flag; the message center opens once per set and the flag is cleared
		// before starting it.
		if (CaldaVoConstant.GETJPUSH) {
			Intent intent = new Intent();
			intent.setClass(this, MsgCenterActivity.class);
			CaldaVoConstant.GETJPUSH = false;
			startActivity(intent);
		}

		// 分享跳出app后返回时，不当作从后台回到前台
		if (myFragment != null && myFragment.isJumpOutOfAppSharing()) {
			myFragment.setJumpOutOfAppSharing(false);
			isBackIntoTheFrontDesk = false;
		}

		if (neighborFragment != null && neighborFragment.isJumpOutOfAppSharing()) {
			neighborFragment.setJumpOutOfAppSharing(false);
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();

		// Runs after super.onResume, so it sees isBackIntoTheFrontDesk as left by the steps above.
		backendBecomeActive();

		countUnRead();

	}

	/**
	 * When logged out, the login screen opens and the background flag is dropped. Otherwise, when
	 * returning from the background, the page is reloaded on the checkWIFI 0 case and
	 * getDiff(false) refreshes data without repeating first-load handling.
	 */
	public void backendBecomeActive() {
		if (!SharePreferenceHelper.IsLogin(this.getApplicationContext())) {
			popupLogin();
			isBackIntoTheFrontDesk = false;
		}

		else if (isBackIntoTheFrontDesk) {
			if (WIFIHelper.checkWIFI(getApplicationContext()) == 0) {
				Log.e(TAG, "WIFIHelper.checkWIFI");
				String kakaToken = SharePreferenceHelper
						.getToken(getApplicationContext());
				if (StringUtils.isNotEmpty(kakaToken)) {
					String[] temp = kakaToken.split("#");
					String cid = temp[0];
					website = WIFI_SERVER + "?cid=" + cid;
				} else {
					website = WIFI_SERVER + "?cid=-1";
				}

				webView.loadUrl(website);

				getWifiDogBid();
			}

			getDiff(false);

			isBackIntoTheFrontDesk = false;
		}
	}

	/**
	 * 须要进入主页就去调用的服务
	 */
	private void loadBaseNeedLoginMethod(boolean firstLoadFlag, boolean netFlag) {
		// Version check, message check and splash image need the network, so they run only when
		// netFlag is true.
		if (netFlag) {
			checkNewVersion();
			checkMsg();
			getStartImg();
		}

		Log.e(TAG, "homeFragment != null ==" + (homeFragment != null));
		if (homeFragment != null) {
			homeFragment.prepareData(netFlag);
		}
		// While the community is marked changed and the tab 3 image is selected, the surrounding
		// reload is marked pending.
		if (isHomeCurrentCommunityChange) {
			if (image_home_tab3.isSelected()) {
				isShowSurroundingLoading = true;
			}
		}

		// On later loads, a pending surrounding reload runs immediately; on a first load it waits
		// for the tab 4 click.
		if (!firstLoadFlag) {
			if (isShowSurroundingLoading && surroundingFragment != null) {
				surroundingFragment.prepareData();
			}
		}
		// Example: firstLoadFlag true leaves both flags true, so the next tab 4 click reloads the
		// surrounding tab once and clears them; false clears any pending reload already handled
		// above.
		isShowSurroundingLoading = firstLoadFlag;
		firstLoading = firstLoadFlag;

		if (neighborFragment != null) {
			neighborFragment.setUrl();
		}

		if (myFragment != null) {
			myFragment.getMyCenterDate();
		}
		showCouponNewTag();

		// lucky game
		if (Contexts.mainCheckLucky) {
			new LoadLuckyDataTask(this, loadLuckyDataCallBack).execute();
			// 已处理完检查摇奖活动，
			Contexts.mainCheckLucky = false;
		}
	}

	/**
	 * 更新版本检测
	 */
	public void checkNewVersion() {
		if (SharePreferenceHelper.IsLogin(this.getApplicationContext())) {
			// Both stored version numbers are set to the installed version code before the helper
			// checks for an update.
			SharePreferenceHelper.setStringValue(this.getApplicationContext(),
					"LocalVersionNum",
					VersionHelper.getVersionCode(this.getApplicationContext())
							+ "");

			SharePreferenceHelper.setStringValue(this.getApplicationContext(),
					"ServerVersionNum",
					VersionHelper.getVersionCode(this.getApplicationContext())
							+ "");

			// Created once with "1" and reused; a check is skipped while its dialog is showing, so
			// repeated loads cannot stack dialogs.
			if (updateVersionHelper == null) {
				updateVersionHelper = new UpdateVersionHelper(this, "1");
			}

			if (updateVersionHelper.isShowing == false) {
				updateVersionHelper
						.checkUpdate(new PostRecordResponseListener() {

							@Override
							public void onFinish(String succString) {

							}

							@Override
							public void onFailed(String failString) {
							}
						});
			}
		}
	}

	private void checkMsg() {
		// The service is created lazily and kept. After a successful check, the home list, the
		// coupon badge and the unread count are all refreshed from the new data.
		if (SharePreferenceHelper.IsLogin(this.getApplicationContext())) {
			if (checkMsgService == null)
				checkMsgService = new CheckMsgService(this.getApplicationContext());

			checkMsgService.checkMsg(new PostRecordResponseListener() {

				@Override
				public void onFinish(String data) {
					Log.e(TAG, data);

					if (homeFragment != null)
						homeFragment.adapterNotifyDataSetChanged();

					showCouponNewTag();

					countUnRead();
				}

				@Override
				public void onFailed(String Message) {
					Log.e(TAG, Message);
				}
			});
		}
	}

	public void configPushMessage() {
		// Registration only happens once the push library has issued a non-empty ID; the
		// ACTION_PUSHMESSAGE_REG broadcast calls this again when one arrives.
		String mDeviceID = JPushInterface.getRegistrationID(this
				.getApplicationContext());

		Log.e(TAG, "~~~~~~~~~~~~~~mDeviceID:" + mDeviceID);

		if (mDeviceID != null && !StringUtils.isEmpty(mDeviceID)) {

			// For example, an OS release of "8.1.0" gives "Android 8.1.0", stored globally in
			// Constant.app_versionName.
			String app_versionName = "Android " + android.os.Build.VERSION.RELEASE;
			Constant.app_versionName = app_versionName;
			SharePreferenceHelper.setStringValue(getApplicationContext(),
					"mDeviceID", mDeviceID);

			if (deviceService == null)
				deviceService = new DeviceService(this.getApplicationContext());

			// The server response, success or failure, is only logged.
			deviceService
					.registerDeviceToken(new PostRecordResponseListener() {
						@Override
						public void onFinish(String succString) {
							Log.i("push message", succString);
						}

						@Override
						public void onFailed(String failString) {
							Log.i("push message", failString);
						}
					});
		}
	}

	private void checkDevice() {
		if (deviceService == null)
			deviceService = new DeviceService(this.getApplicationContext());

		// A finished check means the session must end: the server's message is shown, the stored
		// account and token are cleared, and the login screen is forced. A failure is only logged.
		deviceService.checkDevice(new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				ToastHelper.showMsg(MainActivity.this, succString, false);
				
				SharePreferenceHelper.saveColourAccount(getApplicationContext(), null);
				SharePreferenceHelper.updateToken(null, getApplicationContext());
				reLogin();
			}

			@Override
			public void onFailed(String failString) {
				Log.i("checkDevice", failString);
			}
		});
	}

	public void popupLogin() {
		// Push alias and tags are removed and the account and token cleared before IsLogin is
		// checked.
		JpushSetTagHelper.setOrRemoveAliasAndTags(
				this.getApplicationContext(), false);

		SharePreferenceHelper.saveColourAccount(this.getApplicationContext(),
				null);
		SharePreferenceHelper.updateToken(null, this.getApplicationContext());

		if (!SharePreferenceHelper.IsLogin(this.getApplicationContext())) {
			// The login screen is not stacked a second time when ScreenManager reports it is
			// already current; its result returns under INTENT_ACTION_OPEN_LOGIN.
			if (!(ScreenManager.getScreenManager()
					.currentActivity() instanceof AccountLoginActivity)) {
				Intent intent = new Intent();
				intent.setClass(this, AccountLoginActivity.class);
				this.startActivityForResult(intent, INTENT_ACTION_OPEN_LOGIN);
				Log.i(TAG, "popupLogin");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Uses the non-short-circuit |. The stored transition is applied only when neither
		// AnimCommon.in nor AnimCommon.out equals 1, and it is cleared afterwards so it is applied
		// once.
		if (!(AnimCommon.in == 1 | AnimCommon.out == 1)) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
	}

	/***************************************** 界面处理相关代码 ***********************************************************/

	private void prepareView() {

		// The WebView only loads the WIFI_SERVER page; JavaScript is enabled and the page is
		// scaled to fit the view.
		webView = (WebView) findViewById(R.id.webview);
		webView.requestFocusFromTouch();
		WebSettings websetting = webView.getSettings();
		websetting.setJavaScriptEnabled(true);
		websetting.setLoadsImagesAutomatically(true);
		websetting.setUseWideViewPort(true);
		websetting.setBuiltInZoomControls(true);
		websetting.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A toast appears every time any page finishes loading in this WebView.
				ToastHelper.showMsg(MainActivity.this.getApplicationContext(),"您已经连接到wifi网络！",false);
				super.onPageFinished(view, url);
			}
		});

		img_splash = (ImageView) this.findViewById(R.id.img_splash);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.splash)
				.showImageForEmptyUri(R.drawable.splash)
				.showImageOnFail(R.drawable.splash).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		li_home_tab1 = (LinearLayout) this.findViewById(R.id.li_home_tab1);
		image_home_tab1 = (ImageView) this.findViewById(R.id.image_home_tab1);
		text_home_tab1 = (TextView) this.findViewById(R.id.text_home_tab1);

		li_home_tab2 = (LinearLayout) this.findViewById(R.id.li_home_tab2);
		image_home_tab2 = (ImageView) this.findViewById(R.id.image_home_tab2);
		text_home_tab2 = (TextView) this.findViewById(R.id.text_home_tab2);

		li_home_tab3 = (LinearLayout) this.findViewById(R.id.li_home_tab3);
		image_home_tab3 = (ImageView) this.findViewById(R.id.image_home_tab3);
		text_home_tab3 = (TextView) this.findViewById(R.id.text_home_tab3);

		li_home_tab4 = (LinearLayout) this.findViewById(R.id.li_home_tab4);
		image_home_tab4 = (ImageView) this.findViewById(R.id.image_home_tab4);
		text_home_tab4 = (TextView) this.findViewById(R.id.text_home_tab4);

		li_home_tab5 = (LinearLayout) this.findViewById(R.id.li_home_tab5);
		image_home_tab5 = (ImageView) this.findViewById(R.id.image_home_tab5);
		text_home_tab5 = (TextView) this.findViewById(R.id.text_home_tab5);

		img_coupon_badge = (ImageView) this.findViewById(R.id.img_badge);

		li_home_tab1.setOnClickListener(this);
		li_home_tab2.setOnClickListener(this);
		li_home_tab3.setOnClickListener(this);
		li_home_tab4.setOnClickListener(this);
		li_home_tab5.setOnClickListener(this);

		fragmentManager = getSupportFragmentManager();
		// The five fragments come from the layout by id; every later hide/show assumes all five
		// were found.
		homeFragment = (HomeFragment) fragmentManager.findFragmentById(R.id.home_fragment1);
		neighborFragment = (HomeNeighborFragment) fragmentManager.findFragmentById(R.id.home_fragment2);
		surroundingFragment = (HomeSurroundingFragment) fragmentManager.findFragmentById(R.id.home_fragment3);
		supermarketFragment = (HomeSupermarketFragment) fragmentManager.findFragmentById(R.id.home_fragment4);
		myFragment = (HomeMyFragment) fragmentManager.findFragmentById(R.id.home_fragment5);

		showHomeFragment();
	}

	private void showHomeFragment() {
		// Hides all five, then shows home. commitAllowingStateLoss lets this run after state was
		// saved, as when called from onActivityResult.
		fragmentTransaction = fragmentManager.beginTransaction()
				.hide(homeFragment).hide(neighborFragment)
				.hide(surroundingFragment).hide(supermarketFragment)
				.hide(myFragment);
		fragmentTransaction.show(homeFragment).commitAllowingStateLoss();
		setSelectedTab(1);
	}

	@Override
	public void onClick(View v) {

		if (doubleBackToExitPressedOnce) {
			doubleBackToExitPressedOnce = false;
		}

		// Every branch starts from all five hidden. The tab 3 branch never commits this
		// transaction, so the visible fragment stays as it was.
		fragmentTransaction = fragmentManager.beginTransaction()
				.hide(homeFragment).hide(neighborFragment)
				.hide(surroundingFragment).hide(supermarketFragment)
				.hide(myFragment);
		switch (v.getId()) {
		case R.id.li_home_tab1:
			// 界面切换
			if (!firstLoading) {
				isShowSurroundingLoading = false;
			}
			// While the surrounding popup is open, tabs 1, 2 and 5 return to surroundingFragment,
			// close the popup and mark tab 4 selected, instead of switching.
			if (surroundingFragment.getPopupViewType() != 0) {
				fragmentTransaction.show(surroundingFragment).commit();
				setSelectedTab(4);
				surroundingFragment.hidePopupView();
			} else {
				fragmentTransaction.show(homeFragment).commit();
				setSelectedTab(1);
			}
			break;
		case R.id.li_home_tab2:
			if (!firstLoading) {
				isShowSurroundingLoading = false;
			}
			if (surroundingFragment.getPopupViewType() != 0) {
				fragmentTransaction.show(surroundingFragment).commit();
				setSelectedTab(4);
				surroundingFragment.hidePopupView();
			} else {
				fragmentTransaction.show(neighborFragment).commit();
				setSelectedTab(2);
			}
			break;
		case R.id.li_home_tab3:
			// 启动扫码界面
			Intent qrintent = new Intent(this, CaptureActivity.class);
			startActivityForResult(qrintent, INTENT_ACTION_OPENCAMERA);
			break;
		case R.id.li_home_tab4:
			// An open popup is closed before the tab is shown, and a pending reload runs once the
			// fragment is visible.
			if (surroundingFragment.getPopupViewType() != 0) {
				surroundingFragment.hidePopupView();
			}
			if (isHomeCurrentCommunityChange) {
				isShowSurroundingLoading = true;
			}
			fragmentTransaction.show(surroundingFragment).commit();
			setSelectedTab(4);
			if (isShowSurroundingLoading) {
				isShowSurroundingLoading = false;
				if (surroundingFragment != null) {
					surroundingFragment.prepareData();
				}
			}
			firstLoading = false;
			break;
			
		case R.id.li_home_tab5:
			if (!firstLoading) {
				isShowSurroundingLoading = false;
			}
			if (surroundingFragment.getPopupViewType() != 0) {
				fragmentTransaction.show(surroundingFragment).commit();
				setSelectedTab(4);
				surroundingFragment.hidePopupView();
			} else {
				// The available count is requested before the fragment is shown, and unread counts
				// are refreshed as the tab opens.
				myFragment.getCountAvailable();
				fragmentTransaction.show(myFragment).commit();
				setSelectedTab(5);
				countUnRead();
			}
			break;
		}
	}

	/**
	 * 标签里面的优惠券显示
	 */
	public void showCouponNewTag() {
		// Sums getC13 over all badge entries. For example, values 0 and 2 give 2, so the tab badge
		// and the fragment's tag show; a total of 0 or a null map hides both.
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		Map<String, CheckMsgResp> badgeMap = badgeHelper.getBadgeMap();
		if (badgeMap != null) {
			int count = 0;
			for (String key : badgeMap.keySet()) {
				count += badgeMap.get(key).getC13();
			}
			if (count > 0) {
				myFragment.showCouponNewTag(true);
				img_coupon_badge.setVisibility(View.VISIBLE);
			} else {
				myFragment.showCouponNewTag(false);
				img_coupon_badge.setVisibility(View.GONE);
			}
		} else {
			myFragment.showCouponNewTag(false);
			img_coupon_badge.setVisibility(View.GONE);
		}

	}

	/**
	 * 更新底部标签的选中状态，选中第2个标签时不记录到witchTagSelected
	 */
	private void setSelectedTab(int tab) {
		// Tab 2 is never stored in witchTagSelected; each case selects one tab's image and text
		// and clears the other four.
		if (tab != 2) {
			witchTagSelected = tab;
		}
		switch (tab) {
		case 1:
			image_home_tab1.setSelected(true);
			text_home_tab1.setSelected(true);
			image_home_tab2.setSelected(false);
			text_home_tab2.setSelected(false);
			image_home_tab3.setSelected(false);
			text_home_tab3.setSelected(false);
			image_home_tab4.setSelected(false);
			text_home_tab4.setSelected(false);
			image_home_tab5.setSelected(false);
			text_home_tab5.setSelected(false);
			break;
		case 2:
			image_home_tab1.setSelected(false);
			text_home_tab1.setSelected(false);
			image_home_tab2.setSelected(true);
			text_home_tab2.setSelected(true);
			image_home_tab3.setSelected(false);
			text_home_tab3.setSelected(false);
			image_home_tab4.setSelected(false);
			text_home_tab4.setSelected(false);
			image_home_tab5.setSelected(false);
			text_home_tab5.setSelected(false);
			break;
		case 3:
			image_home_tab1.setSelected(false);
			text_home_tab1.setSelected(false);
			image_home_tab2.setSelected(false);
			text_home_tab2.setSelected(false);
			image_home_tab3.setSelected(true);
			text_home_tab3.setSelected(true);
			image_home_tab4.setSelected(false);
			text_home_tab4.setSelected(false);
			image_home_tab5.setSelected(false);
			text_home_tab5.setSelected(false);

			break;
		case 4:
			image_home_tab1.setSelected(false);
			text_home_tab1.setSelected(false);
			image_home_tab2.setSelected(false);
			text_home_tab2.setSelected(false);
			image_home_tab3.setSelected(false);
			text_home_tab3.setSelected(false);
			image_home_tab4.setSelected(true);
			text_home_tab4.setSelected(true);
			image_home_tab5.setSelected(false);
			text_home_tab5.setSelected(false);
			break;
		case 5:
			image_home_tab1.setSelected(false);
			text_home_tab1.setSelected(false);
			image_home_tab2.setSelected(false);
			text_home_tab2.setSelected(false);
			image_home_tab3.setSelected(false);
			text_home_tab3.setSelected(false);
			image_home_tab4.setSelected(false);
			text_home_tab4.setSelected(false);
			image_home_tab5.setSelected(true);
			text_home_tab5.setSelected(true);
			break;
		}

	}

	/***************************************** 广播意图消息相关代码 ***********************************************************/
	private void registerNotice() {
		// Get local Broadcast manager
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Subscribe for intent actions
		IntentFilter filter = new IntentFilter();
		// Only local in-app broadcasts are received. The receiver is registered with the local
		// manager below and unregistered in onDestroy.
		filter.addAction("com.lantebex.weitown.notice.ACTION_C1");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C2");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C3");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C4");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C5");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C6");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C7");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C8");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C9");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C10");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C11");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C12");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C13");

		filter.addAction("com.lantebex.weitown.notice.ACTION_C14");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C15");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C16");

		filter.addAction("com.lantebex.weitown.notice.ACTION_W90");
		filter.addAction("com.lantebex.weitown.notice.ACTION_W91");

		filter.addAction("ACTION_LOCAL_CAHECOMMUITY");
		filter.addAction("ACTION_ADD_CARD");
		filter.addAction("ACTION_LOCAL_REFRESH_HOME_CARD");

		filter.addAction("com.lantebex.weitown.notice.ACTION_PUSHMESSAGE_REG");
		filter.addAction("ACTION_LOGIN_COMPLETED");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Most C actions trigger checkMsg unless CheckMsgService.isNotMainActivityDownload
				// is set.
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C1")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}

				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C2")) {


				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C3")) {

					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}

				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C4")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}

				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C5")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}

				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C6")) {
					// 强制退出
					Log.e(TAG, "force logout");
					// A forced logout closes other screens and opens login through reLogin.
					reLogin();
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C7")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C8")) {
					if (homeFragment != null) {
						homeFragment.getWebCardList();
					}
					Log.e(TAG, "ACTION_C8");
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C9")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}

				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C10")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}

				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C11")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}

				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C12")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}

				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C13")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}

				}

				// The C14 and C15 tests begin new if statements rather than continuing the chain;
				// since an action equals only one constant, each still reaches a single handler.
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C14")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}
				}

				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C15")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}

				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C16")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg();
					}

				} else if (intent.getAction().equals("ACTION_ADD_CARD")) {
					if (homeFragment != null) {
						homeFragment.getWebCardList();
					}

				} else if (intent.getAction().equals(
						"ACTION_LOCAL_REFRESH_HOME_CARD")) {
					if (homeFragment != null) {
						homeFragment.adapterNotifyDataSetChanged();
					}

				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_PUSHMESSAGE_REG")) {
					Log.e(TAG, "~~~~~~~~~~~~~ GET PUSH REGID NOTICE");
					configPushMessage();
				} else if (intent.getAction().equals(
						"ACTION_LOGIN_COMPLETED")) {
					Log.i(TAG, "get _LOGIN_COMPLETED");
					thirdStartLoginComplete();
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_W90")) {

				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_W91")) {

				} else if (intent.getAction().equals(
						"ACTION_LOCAL_CAHECOMMUITY")) {
					// A community cache change refreshes home, neighbor and my-center data
					// together.
					if (homeFragment != null) {
						homeFragment.getcacheCommuity();
						homeFragment.getAllBulltin();
					}
					if (neighborFragment != null) {
						neighborFragment.setUrl();
						neighborFragment.setCommunityName();
					}
					if (myFragment != null) {
						myFragment.getPersonalData();
					}

				}
			}
		};

		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	private void reLogin() {
		// If another screen is on top, all activities except MainActivity are closed first, so the
		// login result returns here.
		if (!ScreenManager.getScreenManager().currentActivity().equals(this))
			ScreenManager.getScreenManager().popAllActivityExceptOne(
					MainActivity.class);

		popupLogin();
	}

	/**
	 * 第三方app登录成功
	 */
	private void thirdStartLoginComplete() {
		// The community is fetched only when a stored account has a non-empty community id.
		ColourAccount account = SharePreferenceHelper.getColourAccount(getApplicationContext());
		if (account != null && StringUtils.isNotEmpty(account.getCommunity_id())) {
			ColourCommunityService service = new ColourCommunityService(
					getApplicationContext());
			service.getCommunityByColourID(account.getCommunity_id());
		}

		// Marks the community changed, so the surrounding tab reloads when next opened.
		isHomeCurrentCommunityChange = true;

		ScreenManager.getScreenManager().popAllActivityExceptOne(
				MainActivity.class);

		Log.e(TAG, "login completed");

		BadgeHelper.getBadgeHelper().clearBadge();

		configPushMessage();

		// Both flags true: network-only calls run, and the surrounding reload waits for tab 4.
		loadBaseNeedLoginMethod(true, true);

	}

	/**
	 * 系统信息未读时查询
	 */
	private void SystemMsgUnRead() {
		if (messageCenterService == null) {
			messageCenterService = new MessageCenterService(this.getApplicationContext());
		}

		// Reached only when the message count was "0"; its result string is passed to the home
		// fragment unchanged.
		messageCenterService
				.areUnreadSystemMsg(new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						homeFragment.getCountUnRead(succString);
						homeFragment.adapterNotifyDataSetChanged();
					}

					@Override
					public void onFailed(String failString) {

					}
				});
	}

	public void countUnRead() {
		Log.e(TAG, "countUnRead");
		if (messageCenterService == null)
			messageCenterService = new MessageCenterService(
					this.getApplicationContext());

		messageCenterService.countUnRead(new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				// A count of "0" falls back to the system-message query. Any other value, for
				// example "3", goes straight to the home fragment.
				if (succString.equalsIgnoreCase("0")) {
					SystemMsgUnRead();
				} else {
					homeFragment.getCountUnRead(succString);
					homeFragment.adapterNotifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(String failString) {

			}
		});
	}

	/***************************************** 网络检测 ***********************************************************/
	private boolean noshowNetWorkDialog(Context context) {
		// NetworkUtil.isNetworkEnabled returning -1 means the dialog is shown and false returned;
		// the dialog does not block, and the caller continues without network calls.
		if (NetworkUtil.isNetworkEnabled(context) == -1) {

			final CustomDialog dialog = new CustomDialog(this,
					R.style.qr_dialog);
			dialog.show();

			TextView tv_title = (TextView) dialog
					.findViewById(R.id.dialog_title);
			tv_title.setText(context.getResources().getString(
					R.string.attention));

			TextView tv_content = (TextView) dialog
					.findViewById(R.id.dialog_content);
			tv_content.setText(context.getResources().getString(
					R.string.network_connections_wrong));

			ImageView imag_cancel = (ImageView) dialog
					.findViewById(R.id.dialog_img_cancel);
			imag_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
			// The OK button is hidden, so only the cancel button, relabelled, and the close image
			// dismiss the dialog.
			btn_ok.setVisibility(View.GONE);
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			Button btn_cancel = (Button) dialog
					.findViewById(R.id.dialog_button_cancel);
			btn_cancel.setText(context.getResources().getString(R.string.roger));
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "MainActivity onDestroy");
		super.onDestroy();
		// Unregisters the receiver added in registerNotice; both null checks guard a destroy
		// before registration.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTENT_ACTION_OPEN_LOGIN) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// 第一次登录更新个人信息
				tag = data.getStringExtra("tag");
				// A "regist" tag starts the first-login profile update and dialog. Otherwise, when
				// the stored account has a name, the lucky task starts with a loading view that
				// its callback hides.
				if ("regist".equals(tag)) {
					updateCommunityInfo();
					showModifyInformationDialog();
				} else {
					if (SharePreferenceHelper.getColourAccount(this).getName() != null) {
						showLoading(getResources().getString(
								R.string.loading_data));
						new LoadLuckyDataTask(this, loadLuckyDataCallBack)
								.execute();
						// 已处理完检查摇奖活动，
						Contexts.mainCheckLucky = false;
					}
				}

				// 显示主界面
				showHomeFragment();

				// Runs after the home fragment is shown, repeating the full post-login load.
				thirdStartLoginComplete();

				if (WIFIHelper.checkWIFI(getApplicationContext()) == 0) {

					String kakaToken = SharePreferenceHelper
							.getToken(getApplicationContext());
					if (StringUtils.isNotEmpty(kakaToken)) {
						String[] temp = kakaToken.split("#");
						String cid = temp[0];
						website = WIFI_SERVER + "?cid=" + cid;
					} else {
						website = WIFI_SERVER + "?cid=-1";
					}

					webView.loadUrl(website);

					getWifiDogBid();
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				// 退出程序
				Log.e(TAG, "exit by login");
				// Cancelling login finishes this activity.
				this.finish();
			}
		} else if (requestCode == INTENT_ACTION_OPENCAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				if (homeFragment != null) {
					homeFragment.getWebCardList();
				}
			}
		}

		// A separate if, so any request code is tested here as well; only a card detail OK result
		// refreshes the home list.
		if (requestCode == INTENT_ACTION_OPEN_CARDDETAIL) {
			if (resultCode == Activity.RESULT_OK) {
				if (homeFragment != null) {
					homeFragment.adapterNotifyDataSetChanged();
				}
			}
		}
		// super forwards the result to the support library so fragment-started requests still
		// reach their fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 第一登录后， 更新个人信息
	private void updateCommunityInfo() {
		Log.i(TAG, "updateCommunityInfo");
		if (colourCommunityService == null) {
			colourCommunityService = new ColourCommunityService(
					getApplicationContext());
		}
		// The first argument is "1" and the other four are empty strings. Success reloads the home
		// fragment's cached community; failure shows the server message.
		colourCommunityService.updateCommunityInfo("1", "", "", "", "",
				new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						homeFragment.getcacheCommuity();
					}

					@Override
					public void onFailed(String failString) {
						ToastHelper.showMsg(MainActivity.this, failString, false);
					}
				});
	}

	// 修改信息框
	public void showModifyInformationDialog() {
		final ModifyInformationDialog dialog = new ModifyInformationDialog(
				this, R.style.qr_dialog);
		dialog.setModifySuccessListener(new ModifySuccessListener() {

			@Override
			public void onSuccess() {
				// Reads tag from the login result, so the registration lucky task starts only
				// after a registration login.
				if ("regist".equals(tag)) {
					new LoadLuckyRegistCustTask(MainActivity.this,
							loadLuckyRegistCustCallBack).execute();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void getStartImg() {

		if (splashService == null)
			splashService = new SplashService(this.getApplicationContext());

		splashService
				.getStartImg(new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						try {
							// Only responses StringUtils accepts as image URLs are displayed. Any
							// exception is swallowed, so the splash keeps its placeholder.
							if (StringUtils.isImageUrl(succString)) {
								splashUrl = succString;
								imageLoader.displayImage(succString, img_splash,
										options, new ImageLoadingListener());
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailed(String failString) {
					}

				});
	}

	/** 启动图加载完成后记录其地址 */
	private class ImageLoadingListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The URL is saved only when a bitmap actually loaded, so failed downloads never
			// replace the stored splash.
			if (loadedImage != null) {
				SharePreferenceHelper.setStringValue(MainActivity.this.getApplicationContext(),
						"CaldaVo_SPLASH", splashUrl);
			}
		}

	}

	@Override
	public void backClicked() {
		// Back first closes the my-center loading view, then the surrounding loading view, then
		// the surrounding popup; only with none open does the two-press exit apply.
		if (myFragment.isShowingLoading()) {
			myFragment.hideLoading();
		} else if (surroundingFragment.isShowingLoading()) {
			surroundingFragment.hideLoading();
		} else if (surroundingFragment.getPopupViewType() != 0) {
			surroundingFragment.hidePopupView();
		} else {
			if (doubleBackToExitPressedOnce) {
				isBackAllowed = true;
			} else {
				this.doubleBackToExitPressedOnce = true;
				// The first press arms the flag and schedules its reset in 2000 ms; a second press
				// within that window sets the inherited isBackAllowed flag.
				mHandler.sendEmptyMessageDelayed(0, 2000);
				ToastHelper.showMsg(this,getString(R.string.exit_press_back_twice_message),false);
			}
		}
	}

	private void getWifiDogBid() {
		// The cid comes from the token's first '#' segment, defaulting to "-1" when there is no
		// token.
		String cid = "-1";
		String kakaToken = SharePreferenceHelper
				.getToken(getApplicationContext());

		if (StringUtils.isNotEmpty(kakaToken)) {
			String[] temp = kakaToken.split("#");
			cid = temp[0];
		}

		// Read before the request; the stored keys append this user's id, so each user has their
		// own bid record.
		final ColourAccount user = SharePreferenceHelper.getColourAccount(this
				.getApplicationContext());
		if (wifiDogService == null) {
			wifiDogService = new WifiDogService(this.getApplicationContext());
		}

		wifiDogService.getWifiDogBid(cid,
				new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						Log.e(TAG, "getWifiDogBid onFinish: " + succString);

						// Ignored if the user logged out while the request was in flight.
						if (SharePreferenceHelper.IsLogin(MainActivity.this
								.getApplicationContext())) {
							String bid = SharePreferenceHelper
									.getStringValue(getApplicationContext(),
											"wifi_bid" + user.getId());

							if (StringUtils.isNotEmpty(succString)) {
								if (succString.equals(bid)) {
									long currentTime = com.lantebex.app.helper.DateUtils
											.getCurrentDate();
									long historyTime = SharePreferenceHelper
											.getLongValue(
													getApplicationContext(),
													"wifi_bid_time"
															+ user.getId());

									// 同一bid距上次记录超过7200后才再次检查
									if (currentTime - historyTime > 2 * 60 * 60) {
										SharePreferenceHelper.setStringValue(
												getApplicationContext(),
												"wifi_bid" + user.getId(),
												succString);
										SharePreferenceHelper
												.setLongValue(
														getApplicationContext(),
														"wifi_bid_time"
																+ user.getId(),
														com.lantebex.app.helper.DateUtils
																.getCurrentDate());
										checkIfMember(succString);
									}
								} else {
									SharePreferenceHelper.setStringValue(
											getApplicationContext(), "wifi_bid"
													+ user.getId(), succString);
									SharePreferenceHelper
											.setLongValue(getApplicationContext(),
													"wifi_bid_time"
															+ user.getId(),
													com.lantebex.app.helper.DateUtils
															.getCurrentDate());
									checkIfMember(succString);
								}
							} else {
								// An empty response is also recorded with the current time and
								// still passed to checkIfMember.
								SharePreferenceHelper.setStringValue(
										getApplicationContext(), "wifi_bid"
												+ user.getId(), succString);
								SharePreferenceHelper
										.setLongValue(getApplicationContext(),
												"wifi_bid_time" + user.getId(),
												com.lantebex.app.helper.DateUtils
														.getCurrentDate());
								checkIfMember(succString);
							}
						}
					}

					@Override
					public void onFailed(String failString) {
						Log.e(TAG, "getWifiDogBid onFailed:" + failString);

					}
				});

	}

	private void checkIfMember(String bid) {
		if (wifiDogService == null)
			wifiDogService = new WifiDogService(this.getApplicationContext());

		// Reacts only while logged in. "1" in data1 refreshes the card list first; in every
		// logged-in case the card detail screen opens for data2's card id, and its OK result
		// refreshes the home list.
		wifiDogService.checkIfMember(bid,
				new GetTwoRecordListener<String, CardStoreResp>() {

					@Override
					public void onFinish(String data1, CardStoreResp data2) {
						Log.e(TAG, "isNewMember = " + data1);

						if (SharePreferenceHelper.IsLogin(MainActivity.this
								.getApplicationContext())) {
							if ("1".equals(data1)) {
								if (homeFragment != null) {
									homeFragment.getWebCardList();
								}
							}

							// 跳转到名片详情页
							Intent intent = new Intent();
							String cardid = data2.getBizcard().getCardid();
							intent.setClass(MainActivity.this,
									CardNewDetailsActivity.class);
							intent.putExtra("cardid", cardid);
							startActivityForResult(intent, INTENT_ACTION_OPEN_CARDDETAIL);
						}
					}

					@Override
					public void onFailed(String Message) {
					}
				});
	}

}
