/*
 * Drives the account screens in Robolectric against the in-JVM stub server, and checks each step
 * on the screens, in the server's data snapshot and in the values kept by SharePreferenceHelper.
 * The login tests go through MainActivity's login gate: openLoginGate keeps main and gate, and
 * backToMain later uses both, so it must come after openLoginGate in the same test. Profile tests
 * open PersonalMessageActivity from the My tab and keep the starting intent in toProfile, so that
 * the profile's result can be handed back to main. userOf finds a user by mobile in a snapshot,
 * and other tests call it too.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lantebex.app.entity.caldavo.RegionEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.weitown.ui.ModifyInformationDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J1–J10: the account, from the login gate to logging out. */
public class AccountTest extends AppTestBase {

	/** The main screen, and the login screen that its login gate started. */
	private MainActivity main;
	/**
	 * The intent that MainActivity started for the login screen; receiveResult is given this same
	 * intent so that main takes the answer as the reply to its own request.
	 */
	private Intent gate;

	/**
	 * Fails inside nextStarted if the first activity that MainActivity starts is not
	 * AccountLoginActivity.
	 */
	private AccountLoginActivity openLoginGate() {
		main = start(MainActivity.class);
		gate = nextStarted(AccountLoginActivity.class);
		return start(AccountLoginActivity.class, gate);
	}

	/** Hands the finished login screen's result back to MainActivity, as the system would. */
	private void backToMain(Activity finished) {
		// Both the code and the data intent are copied from the finished screen, so MainActivity
		// sees the tag extra that the login screen set.
		shadowOf(main).receiveResult(gate, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	@Test
	public void j1_logInWithNameAndPassword() {
		AccountLoginActivity login = openLoginGate();
		assertTrue("remember me is on by default", login.findViewById(R.id.btn_remember).isSelected());
		logIn(login, "13800000001", "123456");
		assertEquals("login", shadowOf(login).getResultIntent().getStringExtra("tag"));
		// The token begins with the user's id and a '#': mobile 13800000001 belongs to user 10001,
		// as j8 shows.
		assertTrue(SharePreferenceHelper.getToken(app()).startsWith("10001#"));

		backToMain(login);
		// The home page comes from the server, so waitFor idles the main looper until its text
		// arrives.
		waitFor("the community's home page", () -> screenText(main).contains("桃源居"));

		// remember me: the login screen comes back filled in
		AccountLoginActivity again = start(AccountLoginActivity.class);
		// Started without the gate, this screen fills both fields from the remembered login of the
		// first screen.
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
	}

	/**
	 * Opens the screen behind a button of the login screen, asks it for an SMS code to the mobile,
	 * gives the code and a password, sends them with its submit button, and hands its result back.
	 */
	private void withSmsCode(AccountLoginActivity login, int button, Class<? extends Activity> cls, String mobile,
			String password, int submit) {
		click(login, button);
		// The request intent is kept so that receiveResult below matches the login screen's
		// startActivityForResult call.
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		Activity screen = start(cls, request);
		type(screen, R.id.et_mobile, mobile);
		click(screen, R.id.btn_get_code);
		// The code is whatever the server generated for this mobile, so the test reads it back
		// from the server rather than using a fixed value.
		waitFor("the SMS code", () -> server.lastSmsCode(mobile) != null);
		type(screen, R.id.et_code, server.lastSmsCode(mobile));
		type(screen, R.id.et_password, password);
		click(screen, submit);
		// The screen finishes only after the server has answered the submit.
		waitFor("the answer and login", () -> screen.isFinishing());
		shadowOf(login).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void j2_registerWithTheSmsCodeThenGiveCommunityAndName() {
		AccountLoginActivity login = openLoginGate();
		// Here the same button id opens the registration screen and submits it.
		withSmsCode(login, R.id.btn_regist, AccountRegistActivity.class, "13900000009", "abc123", R.id.btn_regist);
		assertTrue(login.isFinishing());
		assertEquals("regist", shadowOf(login).getResultIntent().getStringExtra("tag"));
		backToMain(login);

		// the new user is placed in the guest community, and asked for community and name
		Dialog prompt = ShadowDialog.getLatestDialog();
		// After the result reaches MainActivity, the new user is asked for community and name in
		// this dialog.
		assertTrue(prompt instanceof ModifyInformationDialog && prompt.isShowing());
		JsonObject user = userOf(server.snapshot(), "13900000009");
		assertEquals("abc123", user.get("password").getAsString());
		waitFor("the guest community", () -> "585".equals(userOf(server.snapshot(), "13900000009").get("community_id").getAsString()));
		assertEquals("体验小区", ((TextView) prompt.findViewById(R.id.textCommunity)).getText().toString());
	}

	@Test
	public void j3_resetAForgottenPassword() {
		AccountLoginActivity login = openLoginGate();
		withSmsCode(login, R.id.btn_forget_password, AccountForgetPasswordActivity.class, "13800000002", "new654", R.id.btn_ensure);
		assertEquals("forget", shadowOf(login).getResultIntent().getStringExtra("tag"));
		// The new password is saved on the server, and the login screen is then logged in with it
		// under user 10002.
		assertEquals("new654", userOf(server.snapshot(), "13800000002").get("password").getAsString());
		assertTrue(SharePreferenceHelper.getToken(app()).startsWith("10002#"));
	}

	@Test
	public void j4_logInWithAnInvitationCodeOrAColourAccount() {
		AccountInvitationCodeLoginActivity byCode = start(AccountInvitationCodeLoginActivity.class);
		type(byCode, R.id.edit_code, "ls0002");
		click(byCode, R.id.btn_code_login);
		waitFor("login by code", () -> byCode.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(byCode).getResultCode());
		assertEquals("13800000002", SharePreferenceHelper.GetAccount(app()).getMobile());
		assertTrue(SharePreferenceHelper.getToken(app()).startsWith("10002#"));
		// FIRST_LOGIN_SUCCEED reads 2 after this login and 3 after the next one in the same test.
		assertEquals(2, SharePreferenceHelper.getIntValue(app(), "FIRST_LOGIN_SUCCEED"));

		AccountInvitationCodeLoginActivity byColour = start(AccountInvitationCodeLoginActivity.class);
		// This button switches the screen to the mobile and password form; the same login button
		// then submits that form.
		click(byColour, R.id.btn_third);
		type(byColour, R.id.edit_mobile, "13800000003");
		type(byColour, R.id.edit_pwd, "111111");
		click(byColour, R.id.btn_code_login);
		waitFor("login by colour account", () -> byColour.isFinishing());
		assertTrue(SharePreferenceHelper.getToken(app()).startsWith("10003#"));
		assertEquals(3, SharePreferenceHelper.getIntValue(app(), "FIRST_LOGIN_SUCCEED"));
	}

	@Test
	public void j5_enterFromAPartnerApp() {
		// The partner's intent carries only a mobile, with no password, and that is enough for a
		// login.
		Intent fromPartner = new Intent(app(), ThirdAppStartActivity.class).putExtra("mobile", "13800000001");
		ThirdAppStartActivity third = start(ThirdAppStartActivity.class, fromPartner);
		waitFor("login by mobile", () -> third.isFinishing());
		Intent toMain = nextStarted(MainActivity.class);
		assertEquals("LoginSuccess", toMain.getStringExtra("key"));
		assertTrue(SharePreferenceHelper.getToken(app()).startsWith("10001#"));

		MainActivity main = start(MainActivity.class, toMain);
		// logged in without the login gate: the home tab shows 张三's own cards
		waitFor("the user's cards on the home tab", () -> screenText(main).contains("好又多超市会员卡"));
		passLuckyDraw();
		// Once the draw page is taken off, nothing else may have been started.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	/**
	 * The intent that opened the profile, kept so that j6 can hand the profile's result back to
	 * main.
	 */
	private Intent toProfile;

	/** Opens the profile from the header row of 张三's My tab. */
	private PersonalMessageActivity openProfile() {
		main = MyTabTest.myTab(this);
		click(main, R.id.rl_personal_message);
		toProfile = shadowOf(main).getNextStartedActivityForResult().intent;
		return start(PersonalMessageActivity.class, toProfile);
	}

	@Test
	public void j6_editTheProfile() {
		PersonalMessageActivity profile = openProfile();
		assertEquals("阿三", ((EditText) profile.findViewById(R.id.edit_nickname)).getText().toString());

		// portrait: picked from the album, cropped, uploaded
		click(profile, R.id.rl_icon);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Row 1 of the portrait dialog leads to the album request that is read next.
		shadowOf(choices).performItemClick(1);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries the cropped picture as a Bitmap in the data extra, and the app
		// uploads it.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		waitFor("the portrait upload", () -> "更新头像成功".equals(toast()));
		// The server names the upload after the user's id, here 10001.
		assertTrue(userOf(server.snapshot(), "13800000001").get("portrait").getAsString().startsWith("portrait_10001_"));

		// name and nickname
		type(profile, R.id.edit_name, "张三丰");
		type(profile, R.id.edit_nickname, "三丰");
		click(profile, R.id.btn_update);
		waitFor("the profile saved", () -> profile.isFinishing());
		JsonObject user = userOf(server.snapshot(), "13800000001");
		assertEquals("张三丰", user.get("name").getAsString());
		assertEquals("三丰", user.get("nickname").getAsString());

		// Only the result code is handed back; main reloads the name by itself.
		shadowOf(main).receiveResult(toProfile, shadowOf(profile).getResultCode(), null);
		waitFor("the new name on the My tab", () -> screenText(main).contains("张三丰"));
	}

	@Test
	public void j7_changeThePassword() {
		PersonalMessageActivity profile = openProfile();
		click(profile, R.id.rl_form_psw);
		AccountChangePasswordActivity change = start(AccountChangePasswordActivity.class,
				nextStarted(AccountChangePasswordActivity.class));
		type(change, R.id.edit_oldpsw, "123456");
		type(change, R.id.edit_newpsw, "abcdef");
		click(change, R.id.btn_change_psw);
		waitFor("the password changed", () -> change.isFinishing());
		assertEquals("修改密码成功", toast());
		assertEquals("abcdef", userOf(server.snapshot(), "13800000001").get("password").getAsString());
		// The remembered login is updated too, so that a later login screen fills in the new
		// password.
		assertEquals("abcdef", SharePreferenceHelper.GetRememberEntity(app()).getPsw());
	}

	@Test
	public void j8_changeTheMobileNumber() {
		PersonalMessageActivity profile = openProfile();
		click(profile, R.id.txt_mobile);
		Intent toChange = shadowOf(profile).getNextStartedActivityForResult().intent;
		ChangeMobileActivity change = start(ChangeMobileActivity.class, toChange);
		type(change, R.id.edit_new_mobile, "13912345678");
		click(change, R.id.btn_code);
		// The SMS code is sent to the new number, not the old one.
		waitFor("the SMS code", () -> server.lastSmsCode("13912345678") != null);
		type(change, R.id.edit_old_mobile, "13800000001");
		type(change, R.id.edit_code, server.lastSmsCode("13912345678"));
		click(change, R.id.btn_tel_submit);
		waitFor("the mobile changed", () -> change.isFinishing());
		assertEquals("修改成功", toast());
		// The same user record, id 10001, is now found under the new mobile.
		assertEquals("10001", userOf(server.snapshot(), "13912345678").get("id").getAsString());
		assertEquals("13912345678", SharePreferenceHelper.GetRememberEntity(app()).getAdmin());

		shadowOf(profile).receiveResult(toChange, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		// The profile masks the middle four digits: 13912345678 is shown as 139****5678.
		assertEquals("139****5678", ((TextView) profile.findViewById(R.id.txt_mobile)).getText().toString());
	}

	/** Opens a level of the address prompt and picks a name in the list that drops below it. */
	private void pick(Dialog prompt, int level, String name) {
		// The window open before the click is kept, so the wait below cannot be met by the list of
		// an earlier level.
		PopupWindow before = shadowOf(app()).getLatestPopupWindow();
		prompt.findViewById(level).performClick();
		waitFor("the list of " + name, () -> shadowOf(app()).getLatestPopupWindow() != before
				&& shadowOf(app()).getLatestPopupWindow().isShowing());
		ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((RegionEntity) list.getAdapter().getItem(i)).getName())) {
				// The position is passed as the row id as well.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// No row of the list has this name.
		fail(name + " is not offered");
	}

	@Test
	public void j9_setTheHomeCommunityBuildingRoomAndName() {
		loginZhangSan();
		main = start(MainActivity.class);
		waitFor("the community's home page and the saved profile", () -> screenText(main).contains("桃源居")
				&& SharePreferenceHelper.getUserDate(app(), "10001") != null);
		click(main, R.id.txt_communityName);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof ModifyInformationDialog);
		assertEquals("南山区", ((TextView) prompt.findViewById(R.id.textRegion)).getText().toString());

		pick(prompt, R.id.layoutRegion, "福田区");
		// A new region clears the community chosen before it, so each level has to be picked again
		// from the top down.
		assertEquals("", ((TextView) prompt.findViewById(R.id.textCommunity)).getText().toString());
		pick(prompt, R.id.layoutCommunity, "香蜜湖花园");
		pick(prompt, R.id.layoutBuilding, "3栋");
		((TextView) prompt.findViewById(R.id.editRoom)).setText("801");
		prompt.findViewById(R.id.buttonFinish).performClick();
		waitFor("the prompt closed", () -> !prompt.isShowing());

		JsonObject user = userOf(server.snapshot(), "13800000001");
		assertEquals("603", user.get("community_id").getAsString());
		// Building 6031 belongs to community 603, as the server stores it.
		assertEquals("6031", user.get("build_id").getAsString());
		assertEquals("801", user.get("room").getAsString());
		waitFor("the new community on the home tab", () -> screenText(main).contains("香蜜湖花园"));
	}

	@Test
	public void j10_logOutFromTheMyTab() {
		main = MyTabTest.myTab(this);
		click(main, R.id.rl_logout);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定退出", ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
		confirm.findViewById(R.id.dialog_button_ok).performClick();
		// Lets the delayed posts of the logout run before the checks.
		pass(100);

		assertFalse(SharePreferenceHelper.IsLogin(app()));
		assertEquals("", SharePreferenceHelper.getToken(app()));
		// Logging out opens the login screen; nextStarted fails if anything else is started.
		nextStarted(AccountLoginActivity.class);
	}

	/**
	 * Scans the users array in order and returns the first user whose mobile matches, or null if
	 * there is none; each entry needs a mobile string.
	 */
	static JsonObject userOf(JsonObject db, String mobile) {
		for (JsonElement e : db.getAsJsonArray("users")) {
			if (mobile.equals(e.getAsJsonObject().get("mobile").getAsString())) return e.getAsJsonObject();
		}
		return null;
	}
}
