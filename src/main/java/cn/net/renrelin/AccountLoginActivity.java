/*
 * Shows a username and password sign-in screen and returns RESULT_OK with a "tag" extra that says
 * how the user got in. The tag is "login" after a successful AccountService.login call. It is
 * "regist" or "forget" when the register or forgot-password screens launched from here come back
 * with RESULT_OK. Saved preferences pre-fill the fields when the remember flag is on, and the
 * remember button's selected state decides whether the password is saved after success. Back
 * presses go through the base class's backClicked hook, which needs a second press within two
 * seconds before the screen closes with RESULT_CANCELED.
 */
package cn.net.renrelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class AccountLoginActivity extends BaseActivity implements OnClickListener {
	
	private EditText et_username , et_password;
	private Button btn_show_password , btn_login , btn_regist , btn_remember , btn_forget_password ;
	private static final String TAG = "AccountLoginActivity";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to choose
	 * between the "regist" and "forget" tags.
	 */
	private static final int INTENT_TO_REGIST = 1 , INTENT_TO_FORGETPASSWORD = 2 ;
	/**
	 * Built lazily on the first login attempt and reused for later attempts.
	 */
	private AccountService accountService ;

    /**
     * True while the field is masked, so the next tap on the show button reveals the text;
     * prepareView masks the field to match this starting value.
     */
    private boolean isShowPassword = true ;

    //2次返回退出app
    private boolean doubleBackToExitPressedOnce = false;
    //2次返回退出app的handler
    private Handler mHandler = new Handler() {
        // Any message clears the flag, so a second back press more than 2000 ms after the first is
        // treated as a new first press.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            doubleBackToExitPressedOnce = false;
        };
    };
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_login_activity);
        Log.i(TAG, "onCreate");
		// prepareView has to run first because prepareData writes into the views it looks up.
		prepareView();
		prepareData();
	}
	
	private void prepareView() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
		btn_show_password = (Button) findViewById(R.id.btn_show_password);
        btn_show_password.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
		btn_regist = (Button) findViewById(R.id.btn_regist);
        btn_regist.setOnClickListener(this);
		btn_remember = (Button) findViewById(R.id.btn_remember);
        btn_remember.setOnClickListener(this);
		btn_forget_password = (Button) findViewById(R.id.btn_forget_password);
        btn_forget_password.setOnClickListener(this);
	}
	
	private void prepareData( ) {
		// 记住密码
		if( SharePreferenceHelper.getRememberMe(getApplicationContext()) ) {
			btn_remember.setSelected(true);
			RememberEntity rememberEntity = SharePreferenceHelper.GetRememberEntity(getApplicationContext());
			// The entity can be null even with the flag on, for example when nothing has been
			// saved yet.
			if( rememberEntity != null ) {
				et_username.setText(rememberEntity.getAdmin());
				et_password.setText(rememberEntity.getPsw());
			}
		} else btn_remember.setSelected(false);
	}
	
	private void login() {
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		// Both values are trimmed, so input of only spaces counts as empty and surrounding spaces
		// are never sent.
		final String username = et_username.getText().toString().trim();
		final String password = et_password.getText().toString().trim();
		if (StringUtils.isEmpty(username)) {
			ToastHelper.showMsg(this, getString(R.string.login_username_hint), false);
			return;
		}

		if (StringUtils.isEmpty(password)) {
			ToastHelper.showMsg(this, getString(R.string.login_password_hint), false);
			return;
		}
		
		// The dialog stays up until one of the listener callbacks calls hideLoading.
		showLoading(getString(R.string.login_loading));
		accountService.login(username, password, new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				hideLoading();
				
				// The username is saved on every success, but the password only when the remember
				// button is selected, so prepareData can later restore a username without a
				// password.
				RememberEntity rememberEntity = new RememberEntity();
                rememberEntity.setAdmin(username);
                if( btn_remember.isSelected() )
                    rememberEntity.setPsw(password);
                // Records that at least one login has succeeded, stored as the int 1 under
                // FIRST_LOGIN_SUCCEED.
                SharePreferenceHelper.setIntValue(getApplicationContext(), "FIRST_LOGIN_SUCCEED", 1);
                SharePreferenceHelper.saveRememberEntiy( getApplicationContext() , rememberEntity);
                Intent intent = new Intent();
                intent.putExtra("tag", "login");
                setResult(Activity.RESULT_OK, intent);// 设置跳转结果
				finish();
			}
			
			@Override
			public void onFailed(String failString) {
                hideLoading();
                btn_login.setEnabled(true);
				// A blank failure message closes the dialog without showing a toast.
				if (!StringUtils.isEmpty(failString))
					ToastHelper.showMsg(getApplicationContext(), failString, false);
			}
		});
	}
	
	private void rememberMe() {
		// Toggles and persists the flag; deselecting it also saves a null entity, so the next
		// prepareData has nothing to fill in.
		btn_remember.setSelected(!btn_remember.isSelected());
		SharePreferenceHelper.updateRememberMe(btn_remember.isSelected() , getApplicationContext() );
		if( !btn_remember.isSelected() ) // 清除已记录的用户名密码
			SharePreferenceHelper.saveRememberEntiy( getApplicationContext(), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
			// Puts the cursor after the last character once the transformation changes.
			et_password.setSelection(et_password.getText().toString().length());
			break;
		case R.id.btn_regist://注册
			Intent loginIntent = new Intent(this , AccountRegistActivity.class);
			startActivityForResult(loginIntent, INTENT_TO_REGIST);
			break;
		case R.id.btn_login://登录
			login();
			break;
		case R.id.btn_remember://记住密码
			rememberMe();
			break;
		case R.id.btn_forget_password://忘记密码
			Intent forgetIntent = new Intent(this , AccountForgetPasswordActivity.class);
			startActivityForResult(forgetIntent, INTENT_TO_FORGETPASSWORD);
			break;
		default :
			break;
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child result other than RESULT_OK leaves this screen open.
		if(requestCode == INTENT_TO_REGIST) {
			if(resultCode == Activity.RESULT_OK){
				Intent intent = new Intent();
                intent.putExtra("tag", "regist");
                setResult(Activity.RESULT_OK, intent);// 设置跳转结果
				finish();
			}
		} else if( requestCode == INTENT_TO_FORGETPASSWORD ) {
			if(resultCode == Activity.RESULT_OK){
				Intent intent = new Intent();
                intent.putExtra("tag", "forget");
                setResult(Activity.RESULT_OK, intent);// 设置跳转结果
				finish();
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen drops any half-finished double-back, so the next press starts
        // over.
        doubleBackToExitPressedOnce = false;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    void backClicked() {
        Log.i(TAG, "backClicked");
        // While the loading dialog shows, back does nothing because isBackAllowed stays false for
        // BaseActivity.onBackPressed.
        if(!isShowingLoading()) {
            if (!doubleBackToExitPressedOnce) {
                doubleBackToExitPressedOnce = true;
                mHandler.sendEmptyMessageDelayed(0, 2000);
                ToastHelper.showMsg(this, getString(R.string.exit_press_back_twice_message), false);
            } else {
                // BaseActivity.onBackPressed reads this flag right after backClicked returns and
                // then runs the default back. Example: a press at 0 s arms the window and a press
                // at 1.5 s exits, but a press at 2.5 s arms it again.
                isBackAllowed = true;
                Log.i(TAG, "isBackAllowed");
                setResult( Activity.RESULT_CANCELED );
            }
        }
    }

}
