/*
 * Robolectric tests of the My tab of MainActivity. myTab logs in, switches to the fifth tab and
 * waits for the profile; tap clicks a view inside HomeMyFragment and then idles the main looper so
 * the work a click posts runs before any assertion. Other test classes reuse myTab and tap,
 * passing their own AppTestBase. Each tap's effect is read from the shadow application's queue of
 * started activities through nextStarted, and the queued intent is often then started for real.
 * confirmCall reads the phone dialog's outcome from the same queue.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonElement;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.caldavo.UpdateService;
import com.lantebex.weitown.fragment.HomeMyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Jobs J84–J88: the My tab, notification sound, updates, feedback, about and agreements. */
public class MyTabTest extends AppTestBase {

	/** Logs in, opens the home screen and its tab 5, and lets the start's own pages go by. */
	static MainActivity myTab(AppTestBase t) {
		t.loginZhangSan();
		MainActivity main = t.start(MainActivity.class);
		// The profile shows the logged-in mobile, so waiting on it ensures the tab's data arrived
		// before passLuckyDraw clears the pages shown at start.
		t.click(main, R.id.li_home_tab5);
		t.waitFor("the profile", () -> screenText(main).contains("13800000001"));
		t.passLuckyDraw();
		return main;
	}

	/** Taps a view of the My tab. */
	static void tap(MainActivity main, int id) {
		// The fragment is looked up by its container id on every call, so the helper also works on
		// a newly started MainActivity.
		HomeMyFragment my = (HomeMyFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_fragment5);
		my.getView().findViewById(id).performClick();
		// Idling runs the dialogs or activity starts the click posted, so callers can assert right
		// after.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Confirms the call dialog of PhoneCallHelper and returns the number it calls. */
	private String confirmCall() {
		// Must follow a tap that opened the call dialog, since the latest dialog is taken to be
		// it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// getDataString gives the tel: URI, for example tel:4000000000.
		return call.getDataString();
	}

	@Test
	public void j84_myCentre() {
		// lastAlias is a static field shared across tests; setting it to null first proves that
		// this run's login set it.
		JPushInterface.lastAlias = null;
		MainActivity main = myTab(this);
		waitFor("the counts", () -> screenText(main).contains("4张"));
		// startsWith fixes the order of the top rows: name, mobile, red packet sum, coupon count,
		// orders, then the repair count.
		assertTrue(screenText(main).startsWith("张三\n13800000001\n我的红包\n￥50.00\n我的优惠券\n4张\n我的订单\n投诉报修\n2条\n"));
		// the coupons' "new" tag, once the start's badge check has answered
		waitFor("the coupon tag", () -> main.findViewById(R.id.iv_coupon_tag_new).getVisibility() == View.VISIBLE);
		// Login registers the mobile as the push alias and the community id 601 as the only tag.
		assertEquals("13800000001", JPushInterface.lastAlias);
		assertEquals(Collections.singleton("601"), JPushInterface.lastTags);

		tap(main, R.id.iv_icon);
		// The avatar opens the zoom page with the server's portrait URL for user 10001.
		assertEquals(server.base() + "/img/portrait_10001.png", nextStarted(ImageViewZoomActivity.class).getStringExtra("imageurl"));
		// entries and opens are parallel arrays: tapping entries[i] must start opens[i], and
		// nextStarted fails if some other activity comes first.
		int[] entries = { R.id.rl_personal_message, R.id.rl_redpacktes, R.id.rl_my_coupon, R.id.rl_order, R.id.rl_complain,
				R.id.rl_invitate_friends, R.id.rl_feedback, R.id.rl_about };
		Class<?>[] opens = { PersonalMessageActivity.class, RedPacketRecordActivity.class, DiscountCouponNewActivity.class,
				OrderRecordListMenuActivity.class, ComplainRecordActivity.class, InviteFriendsActivity.class,
				SettingContact.class, AboutWeiTownActivity.class };
		for (int i = 0; i < entries.length; i++) {
			tap(main, entries[i]);
			nextStarted(opens[i].asSubclass(Activity.class));
		}

		tap(main, R.id.rl_server);
		// The service page is started from the very intent the tap queued, so it gets the same
		// extras.
		CustomerServiceActivity service = start(CustomerServiceActivity.class, nextStarted(CustomerServiceActivity.class));
		assertTrue(screenText(service).contains("客服中心"));
		click(service, R.id.li_tel);
		assertEquals("tel:4000000000", confirmCall());
	}

	@Test
	public void j85_notificationSoundOnAndOff() {
		MainActivity main = myTab(this);
		CheckBox sound = (CheckBox) main.findViewById(R.id.cb_notice_voice);
		// Sound is on by default; one tap turns it off and stores 1 under the user id 10001 in
		// shared preferences.
		assertTrue(sound.isChecked());
		tap(main, R.id.cb_notice_voice);
		assertFalse(sound.isChecked());
		assertEquals(1, SharePreferenceHelper.getIntValue(app(), "10001"));

		// A new MainActivity reads the stored value, so its box must start unchecked; tapping it
		// again stores 0.
		MainActivity again = start(MainActivity.class);
		assertFalse(((CheckBox) again.findViewById(R.id.cb_notice_voice)).isChecked());
		tap(again, R.id.cb_notice_voice);
		assertEquals(0, SharePreferenceHelper.getIntValue(app(), "10001"));
	}

	@Test
	public void j86_checkForUpdates() {
		MainActivity main = myTab(this);
		tap(main, R.id.rl_check);
		// With no newer version published, the check answers only with this toast.
		waitFor("the answer", () -> "您的彩之云已是最新版本".equals(toast()));

		server.publishVersion("1.1", "13.0", false, "门禁开门更快", "修复缴费记录重复");
		tap(main, R.id.rl_check);
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.submit_button) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		StringBuilder shown = new StringBuilder();
		collect(update.getWindow().getDecorView(), shown);
		// Texts are collected in view order: title, version with a V prefix, size with M,
		// features, fixes, then the later and install buttons.
		assertEquals("发现新版本\nV1.1\n13.0M\n主要功能：\n门禁开门更快\n修复Bug：\n修复缴费记录重复\n以后再说\n立即安装\n", shown.toString());
		update.findViewById(R.id.submit_button).performClick();
		assertFalse(update.isShowing());

		// Install queues UpdateService with the new version as finalVersion; the test builds the
		// service and calls onStartCommand itself, because a started service is only recorded in
		// the queue.
		Intent download = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals("1.1", download.getStringExtra("finalVersion"));
		UpdateService service = Robolectric.buildService(UpdateService.class, download).create().get();
		service.onStartCommand(download, 0, 1);
		// the server has no package to serve yet, so the download ends in its failure
		waitFor("the download", () -> "下载失败".equals(toast()));
		// The last broadcast is the service's stop broadcast, with DOWNLOAD_FAIL as its result; 0
		// is the default if the extra were missing.
		Intent stop = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals(UpdateService.DOWNLOAD_STOP, stop.getAction());
		assertEquals(UpdateService.DOWNLOAD_FAIL, stop.getIntExtra(UpdateService.DOWNLOAD_RESULT, 0));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void j87_sendFeedback() {
		MainActivity main = myTab(this);
		tap(main, R.id.rl_feedback);
		SettingContact feedback = start(SettingContact.class, nextStarted(SettingContact.class));
		type(feedback, R.id.txt_content, "电梯按钮不灵，请尽快修理");
		click(feedback, R.id.btnSubmit);
		// The screen finishes only after the server accepts the feedback, so waiting on
		// isFinishing waits for the server's answer.
		waitFor("the feedback", () -> feedback.isFinishing());
		assertEquals("评论提交成功", toast());
		// The first saved feedback must carry the typed note and the user id 10001.
		JsonElement saved = server.snapshot().getAsJsonArray("feedbacks").get(0);
		assertEquals("电梯按钮不灵，请尽快修理", saved.getAsJsonObject().get("note").getAsString());
		assertEquals("10001", saved.getAsJsonObject().get("uid").getAsString());
	}

	@Test
	public void j88_aboutAndAgreements() {
		MainActivity main = myTab(this);
		tap(main, R.id.rl_about);
		AboutWeiTownActivity about = start(AboutWeiTownActivity.class, nextStarted(AboutWeiTownActivity.class));
		assertTrue(screenText(about).contains("彩之云V1.0"));
		assertEquals("4000000000", text(about, R.id.tv_tel));
		click(about, R.id.tv_tel);
		assertEquals("tel:4000000000", confirmCall());

		// Each entry holds the row's title, the URL path the page loads and the HTML title the
		// page must serve; it is paired with rows by index.
		String[][] pages = { { "用户协议", "/xieyiApp", "人人邻用户协议" }, { "隐私条款", "/xieyiApp/protocol", "隐私条款" } };
		int[] rows = { R.id.rl_police, R.id.rl_police_private };
		for (int i = 0; i < rows.length; i++) {
			// tap acts on the My tab of main, not on the about page, so each turn of the loop
			// starts from the same tab.
			tap(main, rows[i]);
			SettingPolicyActivity page = start(SettingPolicyActivity.class, nextStarted(SettingPolicyActivity.class));
			assertTrue(screenText(page).contains(pages[i][0]));
			String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			// The web view's last loaded URL is checked, then fetched, to confirm that the host
			// serves a page with the expected title.
			assertEquals("http://www.agreement-host.example:6888" + pages[i][1], url);
			assertTrue(WebPageTest.fetch(url).contains("<title>" + pages[i][2] + "</title>"));
		}
	}
}
