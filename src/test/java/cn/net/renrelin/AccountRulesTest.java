/*
 * Robolectric tests that drive the account screens against the test server and check each refusal
 * twice. They check the toast the user sees, and they check that the server snapshot or the stored
 * login did not change. Checks of refusals made on the device read the toast at once. Refusals
 * that need a server round trip are awaited with waitFor.
 */
package cn.net.renrelin;

import static cn.net.renrelin.AccountTest.userOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lantebex.app.helper.SharePreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules, branches and error paths that the account jobs J1–J10 rest on. */
public class AccountRulesTest extends AppTestBase {

	/** Another four digits than the code the server issued. */
	private static String otherThan(String code) {
		// Returns a four-digit code that never equals the issued one: "0000" gives "1111",
		// anything else gives "0000". The typed code therefore passes the four-digit check and is
		// refused only by the server.
		return "0000".equals(code) ? "1111" : "0000";
	}

	@Test
	public void wrongCredentialsAreRefusedWithTheServersReason() {
		AccountLoginActivity login = start(AccountLoginActivity.class);
		type(login, R.id.et_username, "13800000001");
		type(login, R.id.et_password, "000000");
		click(login, R.id.btn_login);
		// This text is the server's refusal reason, shown only after the response arrives, hence
		// waitFor.
		waitFor("the refusal", () -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(SharePreferenceHelper.IsLogin(app()));

		AccountInvitationCodeLoginActivity byCode = start(AccountInvitationCodeLoginActivity.class);
		type(byCode, R.id.edit_code, "ZZ9999");
		click(byCode, R.id.btn_code_login);
		waitFor("the refused code", () -> "邀请码无效".equals(toast()));
		// The same submit button then carries the mobile and password typed after btn_third.
		click(byCode, R.id.btn_third);
		type(byCode, R.id.edit_mobile, "13800000003");
		type(byCode, R.id.edit_pwd, "123456");
		click(byCode, R.id.btn_code_login);
		waitFor("the refused colour account", () -> "用户名或密码错误".equals(toast()));
		assertFalse(byCode.isFinishing());
		assertEquals("", SharePreferenceHelper.getToken(app()));

		loginZhangSan();
		AccountChangePasswordActivity change = start(AccountChangePasswordActivity.class);
		type(change, R.id.edit_oldpsw, "654321");
		type(change, R.id.edit_newpsw, "abcdef");
		click(change, R.id.btn_change_psw);
		waitFor("the refused old password", () -> "原密码错误".equals(toast()));
		assertFalse(change.isFinishing());
		// The snapshot still holds the old password, so the refused change wrote nothing.
		assertEquals("123456", userOf(server.snapshot(), "13800000001").get("password").getAsString());
	}

	@Test
	public void emptyOrShortFieldsAreRefusedBeforeAnyCall() {
		AccountLoginActivity login = start(AccountLoginActivity.class);
		click(login, R.id.btn_login);
		assertEquals("请输入手机号码", toast());
		type(login, R.id.et_username, "13800000001");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", toast());

		AccountRegistActivity regist = start(AccountRegistActivity.class);
		type(regist, R.id.et_mobile, "1390000000");
		click(regist, R.id.btn_get_code);
		assertEquals("请输入正确的手机号码", toast());
		// Waits 500 ms so a request, had one been sent, would have reached the server; none
		// recorded a code for the 10-digit number.
		pass(500);
		assertNull(server.lastSmsCode("1390000000"));
		type(regist, R.id.et_mobile, "13900000009");
		type(regist, R.id.et_password, "abc123");
		type(regist, R.id.et_code, "123");
		click(regist, R.id.btn_regist);
		assertEquals("验证码应为4位数字", toast());
		type(regist, R.id.et_code, "1234");
		click(regist, R.id.btnProtocols);
		// After the btnProtocols click the agreement counts as not accepted, so registration stops
		// locally.
		click(regist, R.id.btn_regist);
		assertEquals("只有接受用户协议才可以注册", toast());

		AccountForgetPasswordActivity forget = start(AccountForgetPasswordActivity.class);
		type(forget, R.id.et_password, "abc ");
		assertEquals("密码不能为空格", toast());
		// The trailing space is rejected as it is typed, leaving "abc" in the field.
		assertEquals("abc", text(forget, R.id.et_password));

		AccountInvitationCodeLoginActivity byCode = start(AccountInvitationCodeLoginActivity.class);
		type(byCode, R.id.edit_code, "ZS001");
		click(byCode, R.id.btn_code_login);
		assertEquals("请输入有效邀请码", toast());
		assertFalse(SharePreferenceHelper.IsLogin(app()));
	}

	@Test
	public void profileFormsRefuseWhatTheyCannotSend() {
		loginZhangSan();
		AccountChangePasswordActivity change = start(AccountChangePasswordActivity.class);
		type(change, R.id.edit_oldpsw, "123456");
		type(change, R.id.edit_newpsw, "123456");
		click(change, R.id.btn_change_psw);
		assertEquals("新密码不能与旧密码相同", toast());

		ChangeMobileActivity mobile = start(ChangeMobileActivity.class);
		type(mobile, R.id.edit_old_mobile, "13800000002");
		type(mobile, R.id.edit_new_mobile, "13912345678");
		type(mobile, R.id.edit_code, "1234");
		click(mobile, R.id.btn_tel_submit);
		// 13800000002 is not the logged-in account's number, so the form stops before sending.
		assertEquals("原手机号码输入错误，请重新输入", toast());

		MainActivity main = start(MainActivity.class);
		waitFor("the community's home page", () -> screenText(main).contains("桃源居"));
		click(main, R.id.txt_communityName);
		// The latest dialog is the name-and-room prompt opened by tapping the community name.
		android.app.Dialog prompt = ShadowDialog.getLatestDialog();
		((TextView) prompt.findViewById(R.id.editName)).setText("");
		((TextView) prompt.findViewById(R.id.editRoom)).setText("808");
		prompt.findViewById(R.id.buttonFinish).performClick();
		assertEquals("请填写姓名", toast());
		pass(500);
		// The prompt stays open and the server keeps the old room, so nothing was sent.
		assertTrue(prompt.isShowing());
		assertEquals("1单元101", userOf(server.snapshot(), "13800000001").get("room").getAsString());
	}

	@Test
	public void anSmsCodeTheServerDidNotIssueIsRefused() {
		AccountRegistActivity regist = start(AccountRegistActivity.class);
		type(regist, R.id.et_mobile, "13900000009");
		click(regist, R.id.btn_get_code);
		waitFor("the SMS code", () -> server.lastSmsCode("13900000009") != null);
		type(regist, R.id.et_code, otherThan(server.lastSmsCode("13900000009")));
		type(regist, R.id.et_password, "abc123");
		click(regist, R.id.btn_regist);
		waitFor("the refused code", () -> "验证码错误".equals(toast()));
		assertFalse(regist.isFinishing());
		assertNull(userOf(server.snapshot(), "13900000009"));

		AccountForgetPasswordActivity forget = start(AccountForgetPasswordActivity.class);
		type(forget, R.id.et_mobile, "13800000002");
		type(forget, R.id.et_code, "1234");
		type(forget, R.id.et_password, "new654");
		click(forget, R.id.btn_ensure);
		// No code was ever requested for 13800000002, so any typed code is refused.
		waitFor("the code never sent refused", () -> "验证码错误".equals(toast()));
		assertEquals("654321", userOf(server.snapshot(), "13800000002").get("password").getAsString());

		loginZhangSan();
		ChangeMobileActivity mobile = start(ChangeMobileActivity.class);
		type(mobile, R.id.edit_new_mobile, "13912345678");
		click(mobile, R.id.btn_code);
		waitFor("the SMS code", () -> server.lastSmsCode("13912345678") != null);
		type(mobile, R.id.edit_old_mobile, "13800000001");
		type(mobile, R.id.edit_code, otherThan(server.lastSmsCode("13912345678")));
		click(mobile, R.id.btn_tel_submit);
		waitFor("the refused code", () -> "验证码错误".equals(toast()));
		assertNull(userOf(server.snapshot(), "13912345678"));
	}

	@Test
	public void partnerAppEntryKeepsTheSameUserAndReportsAnUnknownOne() {
		loginZhangSan();
		String token = SharePreferenceHelper.getToken(app());
		start(ThirdAppStartActivity.class,
				new Intent(app(), ThirdAppStartActivity.class).putExtra("mobile", "13800000001"));
		// The same mobile as the logged-in user reaches MainActivity with no "key" extra and the
		// same token.
		assertNull(nextStarted(MainActivity.class).getStringExtra("key"));
		assertEquals(token, SharePreferenceHelper.getToken(app()));

		ThirdAppStartActivity other = start(ThirdAppStartActivity.class,
				new Intent(app(), ThirdAppStartActivity.class).putExtra("mobile", "13900000009"));
		waitFor("the refusal", () -> other.isFinishing());
		assertEquals("该手机号未注册", toast());
		// An unregistered number finishes the entry screen, logs out and opens MainActivity with
		// key "LoginFail".
		assertEquals("LoginFail", nextStarted(MainActivity.class).getStringExtra("key"));
		assertFalse(SharePreferenceHelper.IsLogin(app()));
	}

	@Test
	public void loggingOutBringsBackTheGateAndCancellingItClosesTheApp() {
		MainActivity main = MyTabTest.myTab(this);
		click(main, R.id.rl_logout);
		// Confirms the logout in the dialog that rl_logout opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		Intent gate = nextStarted(AccountLoginActivity.class);
		assertFalse(SharePreferenceHelper.IsLogin(app()));

		AccountLoginActivity login = start(AccountLoginActivity.class, gate);
		// The first back press only warns; the second finishes the login screen.
		login.onBackPressed();
		assertFalse(login.isFinishing());
		login.onBackPressed();
		assertTrue(login.isFinishing());
		// Passing the login screen's result back to MainActivity as the answer to the gate intent
		// makes it finish too.
		shadowOf(main).receiveResult(gate, shadowOf(login).getResultCode(), null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void rememberMeOffLeavesTheLoginFormEmpty() {
		AccountLoginActivity login = start(AccountLoginActivity.class);
		click(login, R.id.btn_remember);
		assertFalse(login.findViewById(R.id.btn_remember).isSelected());
		logIn(login, "13800000001", "123456");

		AccountLoginActivity again = start(AccountLoginActivity.class);
		// The unchecked remember state persists, and with it neither field is filled in.
		assertFalse(again.findViewById(R.id.btn_remember).isSelected());
		assertEquals("", text(again, R.id.et_username));
		assertEquals("", text(again, R.id.et_password));
	}
}
