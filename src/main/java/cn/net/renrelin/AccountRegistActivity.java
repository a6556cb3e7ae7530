/*
 * Registers a new account by phone number. The user requests an SMS code, then enters it with a
 * password and an optional invitation code. Submission chains three AccountService calls:
 * checkSMS, then regist with the token that checkSMS returned, then login, with one loading dialog
 * covering all three. On final success it saves the username and password, sets RESULT_OK and
 * finishes, which the login screen turns into its "regist" result. A content observer on the SMS
 * provider passes changes to SmsContent together with the code field, a 60-second CountDownTimer
 * throttles code requests, and onDestroy releases both.
 */
package cn.net.renrelin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.SmsContent;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class AccountRegistActivity extends BaseActivity implements OnClickListener {
	
	private Button btn_show_password , btn_get_code , btn_regist , btnBack , btnProtocols ;
	private TextView txt_user_protocols , txt_title ;
	private EditText et_mobile , et_password , et_code , et_invitation_code ;
	/**
	 * A single instance that getCode starts and that the register button, the failure callback and
	 * onDestroy cancel.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * True while the password is masked; the first tap on the show button reveals it.
	 */
	private boolean isShowPassword = true;
	private static final String TAG = "AccountRegistActivity";
	private AccountService accountService ;
	/**
	 * Kept so onDestroy can unregister the same observer that was registered.
	 */
	private SmsContent smsObserver ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_regist_activity);
		prepareView();
		// Runs after prepareView because SmsContent is handed et_code, which must already be
		// looked up.
		smsContent();
	}
	
	// 监听短信库变化，交给 SmsContent 处理验证码输入框
	private void smsContent() {
		// The Handler is created during onCreate on the main thread, so it is bound to that
		// thread's looper and the observer's callbacks are posted there.
		SmsContent content = new SmsContent(this, new Handler() , et_code );
		smsObserver = content;
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content );
	}
	
	private void prepareView() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.regist_title));
        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
		
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.et_password);
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
		btn_show_password = (Button) findViewById(R.id.btn_show_password);
        btn_show_password.setOnClickListener(this);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
        btn_get_code.setOnClickListener(this);
		et_invitation_code = (EditText) findViewById(R.id.et_invitation_code);
		btnProtocols = (Button) findViewById(R.id.btnProtocols);
        btnProtocols.setOnClickListener(this);
        // The agreement box starts checked, and checkCode refuses to submit while it is
        // deselected.
        btnProtocols.setSelected( true );
		txt_user_protocols = (TextView) findViewById(R.id.txt_user_protocols);
        txt_user_protocols.setOnClickListener(this);
		btn_regist = (Button) findViewById(R.id.btn_regist);
        btn_regist.setOnClickListener(this);
        // Runs for 60000 ms and ticks every 1000 ms; the label shows whole seconds left by integer
        // division, so 59500 ms shows "59s". onFinish re-enables the button.
        countDownTimer = new CountDownTimer(60000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				btn_get_code.setText((millisUntilFinished / 1000)+"s");
			}
			
			@Override
			public void onFinish() {
				btn_get_code.setEnabled(true);
				btn_get_code.setText(getString(R.string.regist_btn_get_code_again));
			}
		};
	}
	
	private void getCode() {
		// The number is not trimmed, so spaces count toward the length check.
		final String mobile = et_mobile.getText().toString();
		if( StringUtils.isEmpty( mobile ) ) {
			ToastHelper.showMsg(getApplicationContext(), getString(R.string.regist_mobile_hint) , false);
			return ;
		}
		// Only the length is checked: exactly 11 characters, with no check that they are digits.
		if( mobile.length() != 11 ) {
			ToastHelper.showMsg(getApplicationContext(), getString(R.string.regist_valid_mobile) , false);
			return ;
		}
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		// The button is disabled and the timer started before the request returns, so repeated
		// taps cannot send more requests; onFailed undoes both.
		btn_get_code.setEnabled(false);
		countDownTimer.start();
		
		accountService.getSMS(mobile, "0", new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				// On success the response is only logged and the countdown keeps running.
				Log.i( TAG , "getSMS onFinish = " + succString );
			}
			
			@Override
			public void onFailed(String failString) {
				countDownTimer.cancel();
				btn_get_code.setEnabled(true);
				btn_get_code.setText(getString(R.string.regist_btn_get_code_again));
				ToastHelper.showMsg(AccountRegistActivity.this, failString, false);
				Log.e( TAG , "getSMS onFailed = " + failString );
			}
		});
	}
	
	private void checkCode() {
		final String mobile = et_mobile.getText().toString();
		final String code = et_code.getText().toString();
		final String password = et_password.getText().toString();
		final String invite_code = et_invitation_code.getText().toString();

		// The checks run in order and the first failing one decides which message appears.
		if( StringUtils.isEmpty( mobile ) ) {
			ToastHelper.showMsg(getApplicationContext(), getString(R.string.regist_mobile_hint) , false);
			return ;
		}
		if( mobile.length() != 11 ) {
			ToastHelper.showMsg(getApplicationContext(), getString(R.string.regist_valid_mobile) , false);
			return ;
		}
		if( StringUtils.isEmpty( password ) ) {
			ToastHelper.showMsg(getApplicationContext(), getString(R.string.login_password_hint) , false);
			return ;
		}
		if( StringUtils.isEmpty( code ) ) {
			ToastHelper.showMsg(getApplicationContext(), getString(R.string.regist_code_hint) , false);
			return ;
		}
		// The code must be exactly 4 characters long.
		if( code.length() != 4 ) {
			ToastHelper.showMsg(getApplicationContext(), getString(R.string.regist_code_4) , false);
			return ;
		}
		if( !btnProtocols.isSelected() ) {
			ToastHelper.showMsg(getApplicationContext(), "只有接受用户协议才可以注册" , false);
			return ;
		}
		
		// The dialog stays up after checkSMS succeeds and is hidden only in a later callback or on
		// failure.
		showLoading( getString(R.string.regist_loading) );
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		accountService.checkSMS(mobile, code, new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				// The success string from checkSMS is passed as the token for regist.
				submitRegist( mobile , succString , password , invite_code );
			}
			
			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), failString , false);
			}
		});
	}
	
	/**
	 * invite_code is passed through unchanged and may be empty.
	 */
	private void submitRegist( final String mobile , String token , final String password , String invite_code ) {
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		accountService.regist(mobile, token, password, invite_code, new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				// Hiding here means the login call that follows runs with no loading dialog on
				// screen.
				hideLoading();
				login( mobile , password );
			}
			
			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), failString , false);
			}
		});
	}
	
	private void login( final String username , final String password ) {
		if (accountService == null)
            accountService = new AccountService(getApplicationContext());
		accountService.login(username, password, new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
                hideLoading();
                RememberEntity rememberEntity = new RememberEntity();
                rememberEntity.setAdmin(username);
                // The password is always saved here, whatever the remember flag on the login
                // screen says.
                rememberEntity.setPsw(password);
                SharePreferenceHelper.setIntValue(getApplicationContext(), "FIRST_LOGIN_SUCCEED", 1);
                SharePreferenceHelper.saveRememberEntiy( getApplicationContext() , rememberEntity);
                // No extras are set; the login screen adds the "regist" tag itself in
                // onActivityResult.
                setResult(Activity.RESULT_OK);// 设置跳转结果
                finish();
			}

			@Override
			public void onFailed(String failString) {
                hideLoading();
				// If login fails after regist succeeded, the screen stays open and shows the
				// message when it is non-empty.
				if (!StringUtils.isEmpty(failString))
					ToastHelper.showMsg(getApplicationContext(), failString, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_show_password://显示密码
			if( isShowPassword ) {
				isShowPassword = false;
                btn_show_password.setText(getString(R.string.login_hide_password));
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
			} else {
				isShowPassword = true;
                btn_show_password.setText(getString(R.string.login_show_password));
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
			}
			et_password.setSelection(et_password.getText().toString().length());
			break;
		case R.id.btn_get_code://获取验证码
			getCode();
			break;
		case R.id.btn_regist://注册
			// Stopping the countdown and re-enabling the code button before validation lets the
			// user ask for a new code right away if the submission fails.
			countDownTimer.cancel();
			btn_get_code.setEnabled(true);
			btn_get_code.setText(getString(R.string.regist_btn_get_code_again));
			checkCode();
			break;
		case R.id.btnProtocols:
			btnProtocols.setSelected(!btnProtocols.isSelected());
			break;
		case R.id.txt_user_protocols:
			// Opens the agreement page in SettingPolicyActivity, passing the page address, a title
			// and isloading set to 0 as extras.
			Intent policeIntent = new Intent(this,SettingPolicyActivity.class);
            policeIntent.putExtra("addr", "http://www.agreement.example:6888/xieyiApp");
            policeIntent.putExtra("title", "用户协议");
            policeIntent.putExtra("isloading", 0);
            startActivity(policeIntent);
			break;
        default :
        	break;
			
		}
	}

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no tick updates the button after the screen is torn
        // down.
        countDownTimer.cancel();
        if (smsObserver != null)
            getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }

    @Override
    void backClicked() {
        // Back is allowed only while no loading dialog is showing; a press during loading is
        // ignored.
        if(!isShowingLoading())
            isBackAllowed = true;
    }
}
