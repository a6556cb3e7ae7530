/*
 * Resets a forgotten password through a phone code, then signs straight in. The "get code" button
 * sends an SMS request and starts a 60-second cooldown, and an SMS content observer is given the
 * code field. Confirming runs a chain of calls: checkSMS returns a token, resetPassword uses that
 * token with the new password, and login then stores the number and password as remembered
 * credentials and returns RESULT_OK. Any failure in the chain hides the loading indicator and
 * shows the server's message. onDestroy cancels the timer and unregisters the observer.
 */
package cn.net.renrelin;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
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

public class AccountForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private final static String TAG = "AccountForgetPasswordActivity";

	private TextView txt_title;
	private Button btnBack;

	private EditText et_mobile; // 手机号码
	private EditText et_password; // 新密码
	private Button btn_show_password;
	private EditText et_code;
	private Button btn_get_code;

	private Button btn_ensure;
	private AccountService accountService;
	/**
	 * True while the password is masked, with the toggle button offering to show it. The field
	 * starts masked, to match.
	 */
	private boolean isShowPassword = true;
	/**
	 * Built in prepareView; onClick and onDestroy cancel it.
	 */
	private CountDownTimer countDownTimer;
	private SmsContent smsObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_forget_password_activity);
		prepareView();
		smsContent();
	}

	/**
	 * Registers for changes under the SMS provider URI, including descendant URIs because the
	 * second argument is true. The observer holds the code field, so onDestroy must unregister it.
	 */
	private void smsContent() {
		smsObserver = new SmsContent(AccountForgetPasswordActivity.this,
				new Handler(), et_code);
		Uri uri = Uri.parse("content://sms/");
		getContentResolver().registerContentObserver(uri, true, smsObserver);
	}

	private void prepareView() {
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.forget_password_title));
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		et_mobile = (EditText) this.findViewById(R.id.et_mobile);
		et_password = (EditText) this.findViewById(R.id.et_password);
		et_password.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		// Reject a space typed into the password
		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Only the trailing character is checked. For example, "pass " becomes "pass" with
				// the cursor at 4, and a lone space empties the field. setText re-enters this
				// listener with text that no longer ends in a space.
				if (s.toString().length() > 1) {
					String str = s.toString();
					if (str.substring(str.length() - 1, str.length()).equals(
							" ")) {
						ToastHelper.showMsg(getApplicationContext(), "密码不能为空格", false);
						et_password.setText(str.subSequence(0, s.toString()
								.length() - 1));
						et_password.setSelection(str.length() - 1);
					}
				} else if (s.toString().equals(" ")) {
					ToastHelper.showMsg(getApplicationContext(), "密码不能为空格", false);
					et_password.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btn_show_password = (Button) this.findViewById(R.id.btn_show_password);
		btn_show_password.setOnClickListener(this);
		et_code = (EditText) this.findViewById(R.id.et_code);
		btn_get_code = (Button) this.findViewById(R.id.btn_get_code);
		btn_get_code.setOnClickListener(this);
		btn_ensure = (Button) this.findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(this);
		// Counts 60 seconds in 1-second ticks, and the label shows whole seconds left. For
		// example, 42500 ms remaining gives 42500 / 1000 = 42, shown as "42s". When the count
		// ends, the button is enabled again with the resend text.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				btn_get_code.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				btn_get_code.setEnabled(true);
				btn_get_code
						.setText(getString(R.string.regist_btn_get_code_again));
			}
		};
	}

	/**
	 * After the number passes its checks, the button is disabled and the countdown starts before
	 * the request returns. This keeps repeated taps from sending more requests during the
	 * cooldown.
	 */
	private void getCode() {
		final String mobile = et_mobile.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			ToastHelper.showMsg(getApplicationContext(),
					getString(R.string.regist_mobile_hint), false);
		} else if (mobile.length() != 11) {
			ToastHelper.showMsg(getApplicationContext(),
					getString(R.string.regist_valid_mobile), false);
		} else {
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}
			btn_get_code.setEnabled(false);
			countDownTimer.start();
			accountService.getSMS(mobile, "1", new PostRecordResponseListener() {

				// Success only logs. The code still has to reach et_code before confirming.
				@Override
				public void onFinish(String succString) {
					Log.i(TAG, "getSMS onFinish = " + succString);
				}

				// On failure the cooldown is cancelled and the button restored, so the user can
				// retry at once.
				@Override
				public void onFailed(String failString) {
					countDownTimer.cancel();
					btn_get_code.setEnabled(true);
					btn_get_code
							.setText(getString(R.string.regist_btn_get_code_again));
					ToastHelper.showMsg(AccountForgetPasswordActivity.this,
							failString, false);
					Log.e(TAG, "getSMS onFailed = " + failString);
				}
			});
		}
	}

	/**
	 * First step of the reset chain. It checks the number, then the password, then the code, which
	 * must be exactly 4 characters. One loading indicator is shown for the whole chain, and the
	 * token returned by checkSMS is passed on to submitResetPassword.
	 */
	private void checkCode() {
		final String mobile = et_mobile.getText().toString();
		final String code = et_code.getText().toString();
		final String password = et_password.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			ToastHelper.showMsg(getApplicationContext(),
					getString(R.string.regist_mobile_hint), false);
		} else if (mobile.length() != 11) {
			ToastHelper.showMsg(getApplicationContext(),
					getString(R.string.regist_valid_mobile), false);
		} else if (StringUtils.isEmpty(password)) {
			ToastHelper.showMsg(getApplicationContext(),
					getString(R.string.login_password_hint), false);
		} else if (StringUtils.isEmpty(code)) {
			ToastHelper.showMsg(getApplicationContext(),
					getString(R.string.regist_code_hint), false);
		} else if (code.length() != 4) {
			ToastHelper.showMsg(getApplicationContext(),
					getString(R.string.regist_code_4), false);
		} else {
			showLoading(getString(R.string.regist_loading));
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}
			accountService.checkSMS(mobile, code,
					new PostRecordResponseListener() {

						// The indicator stays visible here, because the next request continues the
						// same chain.
						@Override
						public void onFinish(String token) {
							submitResetPassword(mobile, token, password);
						}

						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper.showMsg(getApplicationContext(),
									failString, false);
						}
					});
		}
	}

	/**
	 * Second step: sends the checkSMS token with the new password. On success it hides the
	 * indicator and logs in with the same number and password.
	 */
	private void submitResetPassword(final String mobile, String token,
			final String password) {
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		accountService.resetPassword(mobile, token, password,
				new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						hideLoading();
						login(mobile, password);
					}

					@Override
					public void onFailed(String failString) {
						hideLoading();
						ToastHelper.showMsg(
								AccountForgetPasswordActivity.this, failString,
								false);
					}
				});
	}

	/**
	 * Last step. On success it stores the number and password as remembered credentials, sets
	 * FIRST_LOGIN_SUCCEED to 1, and finishes with RESULT_OK for the caller.
	 */
	private void login(final String username, final String password) {
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		accountService.login(username, password,
				new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						hideLoading();
						RememberEntity rememberEntity = new RememberEntity();
						rememberEntity.setAdmin(username);
						rememberEntity.setPsw(password);
						SharePreferenceHelper.setIntValue(
								getApplicationContext(),
								"FIRST_LOGIN_SUCCEED", 1);
						SharePreferenceHelper.saveRememberEntiy(
								getApplicationContext(), rememberEntity);
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed(String failString) {
						hideLoading();
						// An empty failure message shows no toast.
						if (!StringUtils.isEmpty(failString)) {
							ToastHelper.showMsg(getApplicationContext(),
									failString, false);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_show_password:
			// Swaps between masked and plain text, and the button label always offers the opposite
			// state.
			if (isShowPassword) {
				isShowPassword = false;
				btn_show_password
						.setText(getString(R.string.login_hide_password));
				et_password.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				isShowPassword = true;
				btn_show_password
						.setText(getString(R.string.login_show_password));
				et_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			// Moves the cursor back to the end of the text after the transformation changes.
			et_password.setSelection(et_password.getText().toString().length());
			break;
		case R.id.btn_get_code:
			getCode();
			break;
		case R.id.btn_ensure:
			// Confirming ends any running cooldown and re-enables the code button before
			// validation, so a new code can be requested even if the check fails.
			countDownTimer.cancel();
			btn_get_code.setEnabled(true);
			btn_get_code
					.setText(getString(R.string.regist_btn_get_code_again));
			checkCode();
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}

	/**
	 * Cancelling the timer stops ticks from updating the button after the screen is destroyed. The
	 * observer is unregistered so the content resolver stops calling back into this activity.
	 */
	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
		super.onDestroy();
	}

	/**
	 * Back presses are ignored while the chain's indicator is showing.
	 */
	@Override
	void backClicked() {
		if (!isShowingLoading()) {
			super.isBackAllowed = true;
		}
	}
}
