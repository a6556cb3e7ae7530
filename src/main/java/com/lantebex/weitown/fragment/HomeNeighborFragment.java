/*
 * Hosts a WebView whose page address comes from NeighbourService. setUrl fetches the address and
 * loads it, and onCreateView reloads the last fetched address when the view is rebuilt. Page
 * scripts call into the app through the jsObject bridge for two things. One is picking images,
 * which WebViewUploadImageHelper handles through onActivityResult before calling the page's
 * callBackJS. The other is opening the OnekeyShare dialog. A title view shows the community name
 * from the stored account.
 */
package com.lantebex.weitown.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.net.renrelin.R;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.WebViewUploadImageHelper;
import com.lantebex.app.wcf.caldavo.NeighbourService;
import com.lantebex.app.wcf.listener.BtnOnClickListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/**
 * 邻里（主界面第2个标签）：用WebView显示服务器给出的邻里页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class HomeNeighborFragment extends BaseFragment {
	private static final String TAG = "HomeNeighborFragment";
	private TextView txt_communityName;
	private WebView webView;
	private NeighbourService neighbourService;
	private WebViewUploadImageHelper uploadImageHelper;
	/**
	 * 最近一次取到的邻里页面地址
	 */
	private String url;
	/**
	 * Set from the share listener, and read and cleared by the host through the accessors at the
	 * end.
	 */
	private boolean isJumpOutOfAppSharing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_neighbor_fragment, container, false);
		txt_communityName = (TextView) view.findViewById(R.id.txt_communityName);
		webView = (WebView) view.findViewById(R.id.webview);
		prepareWebView();
		setCommunityName();
		// url is an instance field, so a view rebuilt on the same fragment loads the last address
		// at once without waiting for setUrl.
		if (url != null) {
			webView.loadUrl(url);
		}
		return view;
	}

	private void prepareWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		// On API 17 and later, page scripts can call only the @JavascriptInterface methods of
		// JSObject through window.jsObject.
		webView.addJavascriptInterface(new JSObject(), "jsObject");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open the dialer, and every other link loads in this same WebView.
				// Returning true tells WebView the app has handled the navigation.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		// 页面上传图片，结果交给页面的callBackJS
		uploadImageHelper = new WebViewUploadImageHelper(null, this,
				new WebViewUploadImageHelper.CallBackJS() {
					@Override
					public void callBackJS(final String id, final String url) {
						// WebView must be driven on the UI thread, so the script call is posted
						// there whatever thread delivers the result.
						webView.post(new Runnable() {
							@Override
							public void run() {
								// For example, id a1 and url u run
								// callBackJS({"id":"a1","url":"u"}) in the page.
								webView.loadUrl("javascript:callBackJS({\"id\":\"" + id
										+ "\",\"url\":\"" + url + "\"})");
							}
						});
					}
				});
	}

	/**
	 * 重新取邻里页面地址并加载（登录后、回到前台、切换小区时由MainActivity调用）
	 */
	public void setUrl() {
		// A detached fragment has no activity to build the service from, so the call is skipped.
		if (getActivity() == null) {
			return;
		}
		if (neighbourService == null) {
			// Built lazily once with the application context and reused by later calls.
			neighbourService = new NeighbourService(getActivity().getApplicationContext());
		}
		neighbourService.getNeighbourUrl(new PostRecordResponseListener() {
			@Override
			public void onFinish(String result) {
				// Stored before the view check, so a view created later can load it in
				// onCreateView. Only a non-empty address is loaded here.
				url = result;
				if (webView != null && StringUtils.isNotEmpty(url)) {
					webView.loadUrl(url);
				}
			}

			@Override
			public void onFailed(String message) {
				// Failures are only logged, and the WebView keeps whatever it was showing.
				Log.e(TAG, "getNeighbourUrl: " + message);
			}
		});
	}

	/**
	 * 显示当前小区名称
	 */
	public void setCommunityName() {
		if (txt_communityName == null || getActivity() == null) {
			return;
		}
		// Shown when no account is stored or its community name is empty.
		String communityName = "体验小区";
		ColourAccount account = SharePreferenceHelper.getColourAccount(getActivity());
		if (account != null && StringUtils.isNotEmpty(account.getCommunity_name())) {
			communityName = account.getCommunity_name();
		}
		txt_communityName.setText(communityName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 上传图片的返回结果
		if (requestCode == WebViewUploadImageHelper.REQ_CAMERA
				|| requestCode == WebViewUploadImageHelper.REQ_CHOOSE) {
			// Only the upload helper's two request codes are forwarded; other results go only to
			// the superclass.
			uploadImageHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 分享页面内容，分享跳出应用时设置标志，回来时主界面不当作从后台回到前台
	 */
	private void showShare(String title, String text, String shareUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setShareListener(new BtnOnClickListener<Boolean>() {
			@Override
			public void onClick(Boolean t) {
				isJumpOutOfAppSharing = t;
				Log.i(TAG, "isJumpOutOfAppSharing = " + isJumpOutOfAppSharing);
			}
		});
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		oks.setTitle(title);
		oks.setTitleUrl(shareUrl);
		// The link is appended after a space, so text "Hi" and url u give "Hi u".
		oks.setText(text + " " + shareUrl);
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.show(getActivity());
	}

	public class JSObject {

		/**
		 * 选择图片上传
		 */
		@JavascriptInterface
		public void fileChooser(String pathName, String callbackJsFunction) {
			uploadImageHelper.selectImage(pathName, callbackJsFunction);
		}

		/**
		 * 选择图片上传, 不指定类型
		 */
		@JavascriptInterface
		public void fileChooser(String pathName) {
			// Same as the two-argument form with an empty callback name.
			uploadImageHelper.selectImage(pathName, "");
		}

		/**
		 * 分享
		 */
		@JavascriptInterface
		public void share(final String title, final String text, final String shareUrl) {
			if (getActivity() == null) {
				return;
			}
			// Bridge methods run on a WebView background thread, so the dialog is opened on the UI
			// thread. A detached fragment drops the request.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showShare(title, text, shareUrl);
				}
			});
		}
	}

	/**
	 * Read by the host, which clears it through the setter below.
	 */
	public boolean isJumpOutOfAppSharing() {
		return isJumpOutOfAppSharing;
	}

	public void setJumpOutOfAppSharing(boolean isJumpOutOfAppSharing) {
		this.isJumpOutOfAppSharing = isJumpOutOfAppSharing;
	}
}
