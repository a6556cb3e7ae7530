/*
 * Lets a user change their password. The form takes the old and new password, strips a space typed
 * into the new one, and checks both fields locally. It then sends the change through
 * AccountService while a loading indicator is shown and back presses are ignored. On success any
 * remembered credentials are updated to the new password before the screen closes. On failure the
 * server's message is shown and the form stays open.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class AccountChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView txt_title;
	private Button btnBack;

	private EditText edit_oldpsw;
	private EditText edit_newpsw;
	private Button btn_change_psw;
	private AccountService accountService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_change_password_activity);
		prepareView();
	}

	private void prepareView() {
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.cahnge_password_title));
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		edit_oldpsw = (EditText) this.findViewById(R.id.edit_oldpsw);
		edit_newpsw = (EditText) this.findViewById(R.id.edit_newpsw);
		// Reject a space typed into the new password
		edit_newpsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Only the last character is checked, so this catches a space typed at the end.
				// For example, "abc " becomes "abc" with the cursor at 3. The setText call
				// re-enters this listener with the shortened text, which no longer ends in a space
				// and so passes untouched.
				if (s.toString().length() > 1) {
					String str = s.toString();
					if (str.substring(str.length() - 1, str.length()).equals(
							" ")) {
						ToastHelper.showMsg(getApplicationContext(), "密码不能为空格", false);
						edit_newpsw.setText(str.subSequence(0, s.toString()
								.length() - 1));
						edit_newpsw.setSelection(str.length() - 1);
					}
				} else if (s.toString().equals(" ")) {
					ToastHelper.showMsg(getApplicationContext(), "密码不能为空格", false);
					edit_newpsw.setText("");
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
		btn_change_psw = (Button) this.findViewById(R.id.btn_change_psw);
		btn_change_psw.setOnClickListener(this);
	}

	/**
	 * The checks run in order and stop at the first failure: empty old password, then empty new
	 * password, then new equal to old. A request is sent only when all of them pass.
	 */
	private void setChangePsw() {
		final String oldpsw = edit_oldpsw.getText().toString();
		final String newpsw = edit_newpsw.getText().toString();
		if (StringUtils.isEmpty(oldpsw)) {
			ToastHelper.showMsg(getApplicationContext(),
					getString(R.string.cahnge_password_old_password_hint),
					false);
		} else if (StringUtils.isEmpty(newpsw)) {
			ToastHelper.showMsg(getApplicationContext(),
					getString(R.string.cahnge_password_new_password_hint), false);
		} else if (oldpsw.equals(newpsw)) {
			ToastHelper.showMsg(
					getApplicationContext(),
					getString(R.string.cahnge_password_new_cannot_equals_old),
					false);
		} else {
			// The service is created on the first valid submit and reused for later attempts.
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}
			showLoading(getString(R.string.cahnge_password_loading));
			accountService.changePassword(oldpsw, newpsw,
					new PostRecordResponseListener() {

						@Override
						public void onFinish(String succString) {
							hideLoading();
							ToastHelper.showMsg(AccountChangePasswordActivity.this,
									succString, false);
							// A remembered entity exists only if credentials were saved earlier.
							// It is rewritten so the stored password matches the new one; with no
							// saved entity, nothing is stored.
							RememberEntity rememberEntity = SharePreferenceHelper
									.GetRememberEntity(getApplicationContext());
							if (rememberEntity != null) {
								rememberEntity.setPsw(newpsw);
								SharePreferenceHelper.saveRememberEntiy(
										getApplicationContext(), rememberEntity);
							}
							finish();
						}

						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper.showMsg(AccountChangePasswordActivity.this,
									failString, false);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_psw:
			setChangePsw();
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}

	/**
	 * Unlike the about screen, a back press while loading is shown is ignored instead of
	 * dismissing the indicator.
	 */
	@Override
	void backClicked() {
		if (!isShowingLoading()) {
			super.isBackAllowed = true;
		}
	}
}
