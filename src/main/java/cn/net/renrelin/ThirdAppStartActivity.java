/*
 * Entry point opened by another app with a "mobile" extra. It pops every activity except
 * MainActivity and stores the preference "Wei_Town" as 1. If the saved account's mobile matches
 * the extra, it brings MainActivity forward and finishes. Otherwise it logs in with that number
 * through AccountService and opens MainActivity with a "key" extra of "LoginSuccess" or
 * "LoginFail". On failure it also shows the error and saves a null account. When the intent has no
 * extras, none of this runs and the activity stays on screen.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class ThirdAppStartActivity extends BaseActivity {
	
	private static final String TAG = "ThirdAppStartActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// It runs before super.onCreate, so the activity stack is trimmed before this activity
		// sets up its own screen.
		ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_app_start_activity);
		SharePreferenceHelper.setIntValue(getApplicationContext(), "Wei_Town", 1);
		getThirdIntent();
	}
	
	
	/**
	 * 获取第三方跳 进到 小区的数据
	 */
	private void getThirdIntent(){
		Intent intent = getIntent();
		if(intent != null ){
			Bundle extras = intent.getExtras();
			if(extras != null){
				String mobile = extras.getString("mobile");
				Account account = SharePreferenceHelper.GetAccount(getApplicationContext());
				// A missing or empty mobile also goes to the else branch and is passed unchanged
				// to mobileLogin.
				if(account != null && StringUtils.isNotEmpty(mobile) && mobile.equals(account.getMobile())){
					Intent i = new Intent(this, MainActivity.class);
					// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivity to the top of
					// its task instead of creating a new one.
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				}else{
					isBackIntoTheFrontDesk = false;
					mobileLogin(mobile);
				}
			}
		}
		
	}
	
	/**
	 * 手机号自动登陆
	 * @param mobile 手机号
	 */
	private void mobileLogin(String mobile){
		AccountService accountService = new AccountService(getApplicationContext());
		showLoading("Loading....");
		accountService.mobileLogin(mobile, new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				hideLoading();
				Log.e(TAG, "login completed");
				Intent i = new Intent(ThirdAppStartActivity.this, MainActivity.class);
				i.putExtra("key", "LoginSuccess");
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// setFlags replaces the whole flag set, so after this line only
				// FLAG_ACTIVITY_NEW_TASK is on the intent. The same happens in onFailed.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
			
			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(),failString, false);
				// Saving null as the account means a later start with the same mobile will not
				// match and will go through mobileLogin again.
				SharePreferenceHelper.saveAccount(getApplicationContext(), null);
				Intent i = new Intent(ThirdAppStartActivity.this, MainActivity.class);
				i.putExtra("key", "LoginFail");
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
		});
	}
	
	/**
	 * 发送登陆成功的本地通知
	 */
	private void sendLoginCompletedNotification() {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
	    Log.i(TAG, "sendNotification ACTION_LOGIN_COMPLETED");
	    Intent data = new Intent();
	    data.setAction("ACTION_LOGIN_COMPLETED");
	    mLocalBroadcastManager.sendBroadcast(data);
	}
	
	/**
	 * 发送登陆失败的本地通知
	 */
	private void sendLoginFailNotification() {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		Log.i(TAG, "sendNotification ACTION_C6");
		Intent data = new Intent();
		data.setAction("com.lantebex.weitown.notice.ACTION_C6");
		mLocalBroadcastManager.sendBroadcast(data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	void backClicked() {
		// While the login dialog is shown, back only closes the dialog; otherwise isBackAllowed is
		// set so the back press goes through.
		if (isShowingLoading()) {
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}
}
