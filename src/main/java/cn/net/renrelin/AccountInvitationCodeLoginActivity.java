/*
 * Offers two login modes behind tab buttons that share one submit button. The invitation mode
 * sends a 6-character code, while the other mode sends an account and password through colorLogin.
 * Tapping a tab switches which form is visible, changes the submit label, and sets isInvitation,
 * which decides the request the submit button makes. Each path that succeeds stores its own
 * FIRST_LOGIN_SUCCEED value and finishes with RESULT_OK.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class AccountInvitationCodeLoginActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView txt_title;
	private Button btnBack;

	private Button btn_invitation;
	private Button btn_third;
	private EditText edit_code; // 邀请码
	private EditText edit_mobile;
	private EditText edit_pwd;
	private Button btn_code_login;

	private RelativeLayout rl_invitation;
	private LinearLayout li_third;

	/**
	 * Starts true to match the invitation tab that prepareView marks as selected.
	 */
	private boolean isInvitation = true;
	private AccountService accountService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_invitationcode_login_activity);
		prepareView();
	}

	private void prepareView() {
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_title.setText("邀请码登陆");
		btn_invitation = (Button) this.findViewById(R.id.btn_invitation);
		btn_invitation.setOnClickListener(this);
		btn_invitation.setSelected(true);
		rl_invitation = (RelativeLayout) this.findViewById(R.id.rl_invitation);
		edit_code = (EditText) this.findViewById(R.id.edit_code);
		btn_third = (Button) this.findViewById(R.id.btn_third);
		btn_third.setOnClickListener(this);
		li_third = (LinearLayout) this.findViewById(R.id.li_third);
		edit_mobile = (EditText) this.findViewById(R.id.edit_mobile);
		edit_pwd = (EditText) this.findViewById(R.id.edit_pwd);
		btn_code_login = (Button) this.findViewById(R.id.btn_code_login);
		btn_code_login.setOnClickListener(this);
	}

	/**
	 * The code must be non-empty and exactly 6 characters. Any other input only shows a toast and
	 * sends no request.
	 */
	private void doInvitationCodeLogin() {
		final String invitationCode = edit_code.getText().toString();
		if (!StringUtils.isEmpty(invitationCode)
				&& invitationCode.length() == 6) {
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}
			showLoading("登录中...");
			accountService.invitationCodeLogin(invitationCode,
					new PostRecordResponseListener() {

						@Override
						public void onFinish(String succString) {
							hideLoading();
							// Stores 2 here. The password-reset login stores 1 and colorLogin
							// stores 3, so the stored value differs for each login path.
							SharePreferenceHelper.setIntValue(
									getApplicationContext(),
									"FIRST_LOGIN_SUCCEED", 2);
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper.showMsg(
									AccountInvitationCodeLoginActivity.this,
									failString, false);
						}
					});
		} else {
			ToastHelper.showMsg(this, "请输入有效邀请码", false);
		}
	}

	/**
	 * Only emptiness is checked for the account and the password; no length or format check is
	 * made here.
	 */
	private void colorLogin() {
		final String username = edit_mobile.getText().toString();
		final String password = edit_pwd.getText().toString();
		if (StringUtils.isEmpty(username)) {
			ToastHelper.showMsg(this, "请输入账号", false);
		} else if (StringUtils.isEmpty(password)) {
			ToastHelper.showMsg(this, "请输入密码", false);
		} else {
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}
			showLoading("登录中...");
			accountService.colorLogin(username, password,
					new PostRecordResponseListener() {

						@Override
						public void onFinish(String succString) {
							hideLoading();
							SharePreferenceHelper.setIntValue(
									getApplicationContext(),
									"FIRST_LOGIN_SUCCEED", 3);
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper.showMsg(
									AccountInvitationCodeLoginActivity.this,
									failString, false);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The tabs only change visibility, selection and the button label. The text typed in the
		// hidden form is kept.
		case R.id.btn_invitation:
			isInvitation = true;
			btn_invitation.setSelected(true);
			btn_third.setSelected(false);
			rl_invitation.setVisibility(View.VISIBLE);
			li_third.setVisibility(View.GONE);
			btn_code_login.setText("确定");
			break;
		case R.id.btn_third:
			isInvitation = false;
			btn_invitation.setSelected(false);
			btn_third.setSelected(true);
			rl_invitation.setVisibility(View.GONE);
			li_third.setVisibility(View.VISIBLE);
			btn_code_login.setText("登陆");
			break;
		case R.id.btn_code_login:
			if (isInvitation) {
				doInvitationCodeLogin();
			} else {
				colorLogin();
			}
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}

	/**
	 * Only passes the call on to the base class; this screen has no timer or observer to release.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A back press during login first dismisses the loading indicator. Only a back press with
	 * nothing loading sets isBackAllowed.
	 */
	@Override
	void backClicked() {
		if (isShowingLoading()) {
			hideLoading();
		} else {
			super.isBackAllowed = true;
		}
	}
}
