/*
 * Opens the Tenpay WAP payment gate in a WebView. The page address is built from the "tokenId"
 * extra, with an optional "bank_type" extra, and it loads only when the network is connected. The
 * page drives the flow through the bridge named "android". It can ask the app to call its own
 * change() function, report a numeric result flag, or close the window. Closing runs
 * TenpayResultHandler, which was built from the "Pay_Type" and "Value_Array" extras, and may
 * broadcast "com.caldavo.finishactivity" so that a SettingPolicyActivity that started the payment
 * is told. The receiver registered in onCreate is unregistered in onDestroy.
 */
package cn.net.renrelin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.helper.Contexts;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.caldavo.TenpayResultHandler;
import com.lantebex.app.wcf.caldavo.WebApi;

/**
 * 财付通 H5支付的 页面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class TencentPayActivity  extends BaseActivity  {
	
	/**
	 * Written by setReesultFlag on the JavaBridge thread.
	 */
	public int resultFlag;
	WebApi webApi;
	TenpayResultHandler tenapyHandler;
	
	WebView wv_webview;//用来展示财付通支付页面
	EditText edit_token;
	/**
	 * Tapping it shows the WebView's current URL in a toast.
	 */
	Button btn_completed;//测试用，显示当前url
	FinishActivityReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tencentpay);

		tenapyHandler = new TenpayResultHandler(this,
				getIntent().getIntExtra("Pay_Type", 0),
				getIntent().getStringArrayExtra("Value_Array"));
		
		// It is created before the bridge is registered further down in onCreate.
		jSInterface = new JSInterface();

		this.webApi = new WebApi(this);
		
		wv_webview = (WebView) this.findViewById(R.id.wv_webview);
		edit_token = (EditText) this.findViewById(R.id.edit_token);
		btn_completed = (Button) this.findViewById(R.id.btn_completed);
		
		btn_completed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ToastHelper.showMsg(TencentPayActivity.this, "the current url is "+wv_webview.getUrl(), false);
			}
		});
		
		// With no connection, no URL is loaded and no loading dialog is shown.
		if(NetworkUtil.isConnect(TencentPayActivity.this)){
			showLoading(getString(R.string.loading_data));
			// With tokenId "T1" and bank_type "B", the query becomes
			// "token_id=T1&bank_type=B&paybind=0". Without bank_type, only token_id is sent.
			String url = "https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?token_id="+ getIntent().getStringExtra("tokenId");
			if(getIntent().getStringExtra("bank_type") != null){
				url += "&bank_type="+getIntent().getStringExtra("bank_type")+"&paybind=0";
			}
			Log.d("PAYDEV", "url"+url);
			wv_webview.loadUrl(url);
		}
		
		wv_webview.requestFocus();
		wv_webview.setScrollBarStyle(2);  
		
		wv_webview.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            	// Returning false lets the WebView follow every link itself, so the whole
	            	// payment flow stays in this view.
	            	return false;//false,允许页面跳转，true，需要进行拦截
	            }
	 
	            @Override
	            public void onPageFinished(WebView view, String url) {
	            	// It runs after every page in the flow, and so it clears the dialog shown
	            	// before the first load.
	            	hideLoading();
	    				super.onPageFinished(view, url);
	            }
	        });
		
		
		wv_webview.setWebChromeClient(new WebChromeClient(){
			// Progress events are ignored, and JavaScript alerts, confirms and prompts keep the
			// default WebChromeClient handling.
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}

            @Override  
            public boolean onJsAlert(WebView view, String url, String message,  
                    JsResult result) {  
                return super.onJsAlert(view, url, message, result);  
            }  
              
            @Override  
            public boolean onJsConfirm(WebView view, String url, String message,  
                    JsResult result) {  
                return super.onJsConfirm(view, url, message, result);  
            }  
              
            @Override  
            public boolean onJsPrompt(WebView view, String url, String message,  
                    String defaultValue, JsPromptResult result) {  
                return super.onJsPrompt(view, url, message, defaultValue, result);  
            }  
		});
		
		WebSettings webSettings = wv_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);  //支持JS
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(false);//不支持ZOOM
		
		// Pages call into the app as window.android.
		wv_webview.addJavascriptInterface(jSInterface, "android");
		
		receiver = new FinishActivityReceiver(this);
        IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
        registerReceiver(receiver, filter);
	}
	
	public final class JSInterface{  

		public JSInterface(){}  

		@JavascriptInterface  
		public void OnClick()  
		{  
			// 桥接方法在 JavaBridge 线程上调用，WebView 和 Toast 须在界面线程上用
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This asks the loaded page to run its own change() function.
					wv_webview.loadUrl("javascript:change();");
				}
			});
		}  

		@JavascriptInterface  
		public void setReesultFlag(String sResultFlag){  
			// A string such as "3" stores 3. A non-numeric or null string makes Integer.valueOf
			// throw NumberFormatException before the toast is posted, and resultFlag keeps its old
			// value.
			resultFlag = Integer.valueOf(sResultFlag);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastHelper.showMsg(TencentPayActivity.this, "the current value of resultFlag is "+resultFlag, false);
				}
			});
		}
		
		@JavascriptInterface  
		public void CloseWin(){  
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String currentUrl = wv_webview.getUrl();
					Log.i("testpay", "the current url is "+currentUrl);
					Log.i("testpay", "tenapyHandler.payType"+tenapyHandler.payType);
					// isFromHtml is set by SettingPolicyActivity.payFromHtml, and the broadcast
					// uses the action that both activities' FinishActivityReceivers listen for.
					if (Contexts.isFromHtml) {
						Intent intent = new Intent("com.caldavo.finishactivity");
						sendBroadcast(intent);
					}
					// The result handler runs before finish, while the activity is still alive.
					tenapyHandler.toPayResult();
					TencentPayActivity.this.finish();
				}
			});
		}
		
	}
	
	JSInterface jSInterface;
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
		// Back steps through the WebView's history first and finishes the activity only on the
		// first page. It returns true either way, so the default back handling never runs.
		if(keyCode == KeyEvent.KEYCODE_BACK) {  
			if (wv_webview.canGoBack()) {  
				wv_webview.goBack(); // goBack()表示返回WebView的上一页面  
				return true;  
			}  
			else {  
				TencentPayActivity.this.finish();
			}   
			return true; 
		}
		return super.onKeyDown(keyCode, event); 
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}

}
