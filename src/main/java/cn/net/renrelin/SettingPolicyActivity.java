/*
 * Shows a web page in a WebView, either the "addr" and "title" extras from the starting intent or
 * a built-in default, and lets that page call into the app through the bridge object named
 * "jsObject". The page can open the image picker, and the picker's results come back through
 * onActivityResult to WebViewUploadImageHelper, which reports them to the page's callBackJS
 * function. The page can also start a payment in CheckoutActivity. It stores the order number in
 * sn and the result URL and origin flag in the shared Contexts fields, so that a SUCCESS_BACK
 * result can load the result page. A FinishActivityReceiver is registered on
 * "com.caldavo.finishactivity" for the activity's whole life and unregistered in onDestroy.
 */
package cn.net.renrelin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.helper.Contexts;
import com.lantebex.app.helper.WebViewUploadImageHelper;

/**
 * 用户协议页面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class SettingPolicyActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "SettingPolicyActivity";
	private String title;
	private String website;
	private TextView txtTitle;
	private ImageButton imageBtnFinish;
	private ImageButton imageBtnRefresh;
	private WebView webView;
	private Button btnBack;
	FinishActivityReceiver receiver;

	/**
	 * Zero, the default and also the value when extras exist without "isloading", shows the
	 * loading dialog on every page start, and any other value suppresses it.
	 */
	private int isShowLoading = 0;
	private WebViewUploadImageHelper uploadImageHelper;
	public static final int DIRECTLY_BACK = 1002;
	public static final int SUCCESS_BACK = 1003;
	String sn;
	// 正在显示的网页所在的站点
	private volatile String pageHost;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy);
		Intent data = getIntent();
		if (data.getExtras() != null) {
			website = data.getExtras().getString("addr");
			title = data.getExtras().getString("title");
			// Saved in Contexts so the SUCCESS_BACK branch of onActivityResult can restore this
			// title after the WebView moves to the payment result page.
			Contexts.payResultTitle = title;
			isShowLoading = data.getExtras().getInt("isloading");
		} else {
			website = "http://www.policy-host.example:6888/UserProtocolApp";
			title = getResources().getString(R.string.policy_title);
		}
		prepareView();
		receiver = new FinishActivityReceiver(this);
		IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
		registerReceiver(receiver, filter);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void prepareView() {
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(title);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		imageBtnFinish = (ImageButton) findViewById(R.id.imageBtnFinish);
		imageBtnFinish.setOnClickListener(this);
		imageBtnRefresh = (ImageButton) findViewById(R.id.imageBtnRefresh);
		imageBtnRefresh.setOnClickListener(this);

		/**start 嵌入Html**/
		
		webView = (WebView) findViewById(R.id.webview);
		// The bridge is added before the first loadUrl, so the first page can already reach
		// jsObject.
		webView.requestFocusFromTouch();
		//添加一个对象, 让JS可以访问Android代码
		webView.addJavascriptInterface(new JSObject(), "jsObject");
		webView.loadUrl(website);
		webView.setWebChromeClient(new WebChromeClient());
		webView.clearCache(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Written here on the UI thread and read by payFromHtml on the JavaBridge thread,
				// which is why pageHost is volatile.
				pageHost = Uri.parse(url).getHost();
				if (isShowLoading == 0) {
					showLoading(getResources().getString(R.string.loading_data));
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoading();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				// Links that start with "tel:" open the dialer. Every other URL is loaded into
				// this same WebView, and returning true stops the WebView from navigating a second
				// time on its own.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 可用javascript
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);// 可任意比例缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		// The cache is cleared above and also bypassed here, so each load fetches the page from
		// the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDatabaseEnabled(true);
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE)
				.getPath();
		webSettings.setGeolocationEnabled(true);// 启用地理定位
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);
		/**end 嵌入Html**/
		
		
		//监听图片上传
		uploadImageHelper = new WebViewUploadImageHelper(this, null, new WebViewUploadImageHelper.CallBackJS() {
			@Override
			public void callBackJS(final String id, final String url) {
				// post() runs the JavaScript call on the WebView's UI thread, whichever thread the
				// helper's callback arrives on.
				webView.post(new Runnable() {
					// The id and url are placed inside quotes as they are, so id "a1" and url "u"
					// produce the call callBackJS({"id":"a1","url":"u"}).
					String callBackJson = "{\"id\":\"" + id + "\",\"url\":\"" + url
							+ "\"}";

					@Override
					public void run() {
						webView.loadUrl("javascript:callBackJS(" + callBackJson
								+ ");");
					}
				});

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack: {
			// The back button first walks back through the WebView's history, and it leaves the
			// activity only when there is no earlier page.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				onBackPressed();
			}
			break;
		}
		case R.id.imageBtnFinish: {
			onBackPressed();
			break;
		}
		case R.id.imageBtnRefresh: {
			webView.reload();
			break;
		}
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// While the loading dialog is shown, back only dismisses it; otherwise isBackAllowed is
		// set so the back press goes through.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 2 and 3 are passed to the upload helper. The resultCode switch below runs
		// afterwards for every result, whatever its request code.
		switch (requestCode) {
		// 上传图片的返回结果
		case 2:
		case 3:
			uploadImageHelper.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
		switch (resultCode) {
		case DIRECTLY_BACK:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case SUCCESS_BACK:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			webView.loadUrl(Contexts.payResultUrl + "?sn=" + sn);
			title = Contexts.payResultTitle;
			txtTitle.setText(title);
			break;

		default:
			break;
		}
	}

	/**
	 * Each bridge method is called on the JavaBridge thread, not on the UI thread.
	 */
	public class JSObject {
		
		/**
		 * 选择图片上传
		 */
		@JavascriptInterface
		public void fileChooser(String pathName, String callbackJsFunction) {
			// 桥接方法在 JavaBridge 线程上调用，选图对话框须在界面线程上建
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					uploadImageHelper.selectImage(pathName, callbackJsFunction);
				}
			});
		}

		/**
		 * 选择图片上传, 不指定类型
		 */
		@JavascriptInterface
		public void fileChooser(final String pathName) {
			// Same as the two-argument version, but it passes an empty callback name to
			// selectImage.
			String callbackJsFunction = "";
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					uploadImageHelper.selectImage(pathName, callbackJsFunction);
				}
			});
		}

		/**
		 * 支付
		 * 
		 * @param orderSn	订单号
		 * @param url		回调URL
		 */
		@JavascriptInterface
		public void payFromHtml(String orderSn, String url) {
			// 只有本页所在站点的网页能发起支付，链接到的其它站点不能
			if (!TextUtils.equals(pageHost, Uri.parse(website).getHost())) {
				// TextUtils.equals counts two nulls as equal, so the check passes when neither the
				// current page nor website has a host.
				return;
			}
			Intent intent = new Intent();
			intent.setClass(SettingPolicyActivity.this, CheckoutActivity.class);
			intent.putExtra("sn", orderSn);
			sn = orderSn;
			// TencentPayActivity reads isFromHtml when it closes, to decide whether to send the
			// finish broadcast.
			Contexts.isFromHtml = true;
			Contexts.payResultUrl = url;
			// The request code is DIRECTLY_BACK (1002), and onActivityResult acts on the
			// checkout's result codes DIRECTLY_BACK and SUCCESS_BACK.
			startActivityForResult(intent, DIRECTLY_BACK);
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
}
