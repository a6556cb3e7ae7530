/*
 * Lets a logged-in user replace their stored mobile number on an Android screen. prepareView wires
 * the buttons to onClick, which sends each tap to sendCheckCode or updateMobile. sendCheckCode
 * checks the new number, locks the code button and the new-number field, and asks AccountService
 * for an SMS code; on success a 60-second countdown keeps them locked until its onFinish unlocks
 * them. updateMobile checks the old number against the saved Account, submits the change, stores
 * the new number in the RememberEntity and returns it to the caller. An SMS content observer is
 * registered in onCreate and unregistered in onDestroy.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.SmsContent;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/**
 * 修改手机号码
 *
 */
public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener {

	private Button btnBack;//返回按钮
	private TextView txt_title;//标题名称
	
	private EditText  edit_old_mobile; //原手机号码
	private EditText  edit_new_mobile; //新手机号码
	private EditText edit_code; //验证码
	private Button btn_code;    //发送验证码按钮
	private Button btn_tel_submit;  //提交按钮
	
	private CountDownTimer countDownTimer; // 验证码倒计时
	
	private AccountService accountService;  //用户操作接口
	
	private SmsContent smsObserver; //短信内容观察者
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_mobile_activity);
		// Must run before smsContent, because the observer is built with edit_code, which stays
		// null until prepareView looks it up.
		prepareView();
		
		smsContent();
	}
	/**
	 * 初始化界面布局
	 */
	private void prepareView(){
		//返回按钮
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		//标题
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText("修改手机号");
		edit_old_mobile = (EditText)findViewById(R.id.edit_old_mobile);
		edit_new_mobile = (EditText) findViewById(R.id.edit_new_mobile);
		edit_code = (EditText) findViewById(R.id.edit_code);
		
		//获取验证码
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		//提交
		btn_tel_submit = (Button) findViewById(R.id.btn_tel_submit);
		btn_tel_submit.setOnClickListener(this);
		
		// 设置验证码倒计时，60秒内每秒刷新一次
	    countDownTimer = new CountDownTimer(60000, 1000) {

	        /**
	         * 在倒数的过程中，在主线程进行的操作。
	         */
	        @Override
	        public void onTick(long millisUntilFinished) {
	        	// Integer division drops the remainder, so 59400 ms left shows "59秒后重新发送".
	        	btn_code.setText(millisUntilFinished / 1000 + "秒后重新发送");
	        }
	        /**
	         * 在倒数完成时在主线程更新的操作。
	         */
	        @Override
	        public void onFinish() {
	        	// Undoes the locking done in sendCheckCode, so a new code can be requested for a
	        	// number that may now be edited.
	        	btn_code.setEnabled(true);
	    		edit_new_mobile.setEnabled(true);
				btn_code.setText("验证码");
				btn_code.setBackgroundResource(R.drawable.registration_verification);
	        }
	    };
	}
    /**
     * 短信提示
     */
	private void smsContent(){
		//注册短信内容观察者
		smsObserver = new SmsContent(this, new Handler(), edit_code);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,smsObserver);
	}

	
	/**
	 * 发送手机验证码
	 */
	private void sendCheckCode(){
		//手机号码
		String strMobile = edit_new_mobile.getText().toString();
		// The empty check comes first, so a blank field gets its own message before the format
		// check runs.
		if (StringUtils.isEmpty(strMobile)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入手机号码", false);
			return;
		}
		if (!StringUtils.checkPhoneNumberValid(strMobile)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入11位有效手机号码", false);
			return;
		}
		if(accountService==null){
			accountService = new AccountService(getApplicationContext());
		}
		
		//发送验证码，并且进入倒数状态
		btn_code.setEnabled(false);
		edit_new_mobile.setEnabled(false);
		btn_code.setBackgroundResource(R.drawable.registration_verification_pre);
		
		accountService.getSMSCode(strMobile, new PostRecordResponseListener(){

			@Override
			public void onFinish(String succString) {
				hideLoading();
				// The countdown only starts on success; on failure below the controls are unlocked
				// at once.
				countDownTimer.start();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(ChangeMobileActivity.this, failString, false);
				//发送验证码完成
				btn_code.setEnabled(true);
				edit_new_mobile.setEnabled(true);
				btn_code.setBackgroundResource(R.drawable.registration_verification);				
			}
			
		});
	}
	
	/**
	 * 修改手机号码
	 */
	private void updateMobile(){
		//获取原手机号码
		final Account account=SharePreferenceHelper.GetAccount(getApplicationContext());
		// With no saved account there is nothing to compare the old number against, so the tap
		// does nothing.
		if(account==null)
			return;
		//获取新的手机号码和验证码
		final String old_mobile=edit_old_mobile.getText().toString();
		final String mobile=edit_new_mobile.getText().toString();
		final String code=edit_code.getText().toString();
		
		// The checks run in order and only the first failing one shows a message; nothing is sent
		// unless all pass.
		if(!old_mobile.equalsIgnoreCase(account.getMobile())){//对原手机号码进行验证
			ToastHelper.showMsg(getApplicationContext(), "原手机号码输入错误，请重新输入", false);
		}else if(StringUtils.isEmpty(mobile)||!StringUtils.checkPhoneNumberValid(mobile)){//对新手机号码进行验证
			ToastHelper.showMsg(getApplicationContext(), "请输入11位新手机号码", false);
		}else if(StringUtils.isEmpty(code)){//对验证码进行验证
			ToastHelper.showMsg(getApplicationContext(), "请输入验证码", false);
		}else{
			if(accountService==null){
				accountService = new AccountService(getApplicationContext());
			}
			// While this loading state shows, backClicked does not set isBackAllowed.
			showLoading("提交中...");
			accountService.updateMobile(mobile, code, new PostRecordResponseListener(){

				@Override
				public void onFinish(String succString) {
					hideLoading();
					ToastHelper.showMsg(getApplicationContext(), succString, false);
					//重置保存账户
					RememberEntity rememberEntity=SharePreferenceHelper.GetRememberEntity(getApplicationContext());
					// The remembered login name is replaced with the new number, so the saved
					// credentials match the changed account.
					rememberEntity.setAdmin(mobile);
					SharePreferenceHelper.saveRememberEntiy(getApplicationContext(), rememberEntity);
					
					//修改成功，重置手机号码
					Intent intent=new Intent();
					// The caller receives the new number under the "mobile" extra together with
					// RESULT_OK.
					intent.putExtra("mobile", mobile);
					setResult(RESULT_OK,intent);
					finish();
				}

				@Override
				public void onFailed(String failString) {
					hideLoading();
					ToastHelper.showMsg(getApplicationContext(), failString, false);
				}
				
			});
		}
	}
	
	/*点击事件 (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{
		case R.id.btn_code: //获取验证码
			sendCheckCode();
			break;
		case R.id.btn_tel_submit: //提交
			updateMobile();
			break;
		case R.id.btnBack: //返回
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销发送验证码的倒计时
	    if (countDownTimer != null) {
	        countDownTimer.cancel();
		}
	    //注销短信内容观察者
	    if (smsObserver != null) {
	        getContentResolver().unregisterContentObserver(smsObserver);
	        // Clearing the field means a second pass cannot unregister the same observer again.
	        smsObserver = null;
	    }
	}

	@Override
	void backClicked() {
		// While loading is showing, isBackAllowed is left as it was.
		if (!isShowingLoading()) {
			this.isBackAllowed = true;// 允许返回
		}
	}

}
