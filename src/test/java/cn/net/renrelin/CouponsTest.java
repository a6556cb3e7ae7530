/*
 * Walks 张三's coupons and red packets from the My tab. myTab resets the shared badge helper, logs
 * in and waits for the coupon badge before tapping the tab. myCoupons and openCoupon build on that
 * step, so each test reaches a coupon, its serials or its give screen by the same taps the app
 * takes. Each screen the app starts is read back with nextStarted and then started by the test, so
 * every step depends on the intent the previous screen produced. shopMessage and owner read the
 * server's snapshot to check what an action changed there.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ender.android.stickylistheaders.StickyListHeadersListView;
import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.helper.BadgeHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Coupons and red packets: J35–J39. */
public class CouponsTest extends AppTestBase {

	/** 张三's My tab, the app started with his stored login (a new process: no badges yet). */
	static MainActivity myTab(AppTestBase t) {
		// BadgeHelper is one instance for the whole process, so it is cleared first; otherwise a
		// badge left from an earlier test would satisfy the wait below at once.
		BadgeHelper.getBadgeHelper().clearBadge();
		t.loginZhangSan();
		MainActivity main = t.start(MainActivity.class);
		// Waiting for badge "3002" ensures the badges have come back before the tab is tapped.
		t.waitFor("the coupon badges", () -> BadgeHelper.getBadgeHelper().getBadge("3002") != null);
		t.passLuckyDraw();
		t.click(main, R.id.li_home_tab5);
		return main;
	}

	/** My coupons, reached from the My tab, with its rows loaded. */
	static DiscountCouponNewActivity myCoupons(AppTestBase t) {
		MainActivity main = myTab(t);
		t.click(main, R.id.rl_my_coupon);
		DiscountCouponNewActivity coupons = t.start(DiscountCouponNewActivity.class, t.nextStarted(DiscountCouponNewActivity.class));
		ListView lv = pullList(coupons, R.id.pullToRefershListView1);
		// Three rows means the first page has arrived; the tests below index rows 0 to 2.
		t.waitFor("my coupons", () -> rows(lv) == 3);
		return coupons;
	}

	/** Opens the coupon in row i (0 = the newest) as a tap on it does. */
	static DiscountCouponNewDetailActivity openCoupon(AppTestBase t, DiscountCouponNewActivity coupons, int i) {
		ListView lv = pullList(coupons, R.id.pullToRefershListView1);
		// The list carries header views, so the row index is shifted by their count. With one
		// header, row 2 is position 3, the same position j35 reads the third coupon from.
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
		return t.start(DiscountCouponNewDetailActivity.class, t.nextStarted(DiscountCouponNewDetailActivity.class));
	}

	/** The row view of serial i in the detail's list, as its adapter draws it. */
	static View serialRow(DiscountCouponNewDetailActivity detail, int i) {
		ListView lv = (ListView) detail.findViewById(R.id.listview);
		// The wrapped adapter draws serial i without the header shift. The null convert view makes
		// it build a fresh row on every call, so clicks reach that row's own buttons.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
	}

	/**
	 * Returns the isread flag of the shop message whose aid matches, or null when none does.
	 */
	static String shopMessage(JsonObject state, String aid) {
		for (com.google.gson.JsonElement e : state.getAsJsonArray("shopMessages")) {
			JsonObject m = e.getAsJsonObject();
			if (aid.equals(m.get("aid").getAsString())) return m.get("isread").getAsString();
		}
		return null;
	}

	@Test
	public void j35_myCoupons() {
		MainActivity main = myTab(this);
		// getC13 of badge 3002 reads 1 before the list is opened and 0 after leaving it.
		assertEquals(1, BadgeHelper.getBadgeHelper().getBadge("3002").getC13());
		click(main, R.id.rl_my_coupon);
		DiscountCouponNewActivity coupons = start(DiscountCouponNewActivity.class, nextStarted(DiscountCouponNewActivity.class));
		PullToRefreshListView list = (PullToRefreshListView) coupons.findViewById(R.id.pullToRefershListView1);
		ListView lv = list.getRefreshableView();
		waitFor("my coupons", () -> rows(lv) == 3);
		String text = screenText(coupons);
		assertTrue(text, text.contains("康乐健身") && text.contains("健身体验券") && text.contains("米线代金券10元") && text.contains("过期(1)"));
		// Position 3 with three rows loaded is the third coupon, one place after the header.
		DiscountCouponNewListResp third = (DiscountCouponNewListResp) lv.getItemAtPosition(3);
		assertEquals("满100减20", third.getTitle());
		assertEquals("2", third.getUnuse());
		assertEquals("1", third.getUsed());

		// a pull-up asks for the rows after the 3 held: none more
		list.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor("the next page", () -> !list.isRefreshing());
		// Still 3 rows, so the pull-up appended nothing.
		assertEquals(3, rows(lv));

		// leaving reports the coupon badge seen: the coupon message is read, the others not
		click(coupons, R.id.btn_back);
		waitFor("leaving", () -> coupons.isFinishing());
		JsonObject state = server.snapshot();
		assertEquals("1", shopMessage(state, "3"));
		assertEquals("0", shopMessage(state, "1"));
		assertEquals(0, BadgeHelper.getBadgeHelper().getBadge("3002").getC13());
	}

	@Test
	public void j36_useACoupon() {
		DiscountCouponNewActivity coupons = myCoupons(this);
		DiscountCouponNewDetailActivity detail = openCoupon(this, coupons, 2);
		String text = screenText(detail);
		assertTrue(text, text.contains("满100减20") && text.contains("地址：南山区前进路3号") && text.contains("可用(2)"));
		// Serials are drawn in list order: row 2 shows SN1001, and row 1 shows SN1002 further
		// down.
		assertEquals("SN1001", ((TextView) serialRow(detail, 2).findViewById(R.id.tv_coupon_sn)).getText().toString());

		// "use" on an unused serial shows its QR code with the serial
		serialRow(detail, 2).findViewById(R.id.btn_use).performClick();
		// The QR code opens as a dialog, so the most recent dialog is the one just opened.
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		assertEquals("SN1001", ((TextView) qr.findViewById(R.id.tv_coupon_sn)).getText().toString());
		// The QR image is tapped before the next serial is used, so the second dialog is checked
		// on its own.
		qr.findViewById(R.id.qrimg).performClick();
		// "use" on the other unused serial shows that serial, not the first one chosen
		assertEquals("SN1002", ((TextView) serialRow(detail, 1).findViewById(R.id.tv_coupon_sn)).getText().toString());
		serialRow(detail, 1).findViewById(R.id.btn_use).performClick();
		assertEquals("SN1002", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_coupon_sn)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.qrimg).performClick();

		// the shop of a held card opens its card; the image zooms
		click(detail, R.id.btn_shop_detail);
		// The held card's id, 3002, is the same key the coupon badge uses above.
		assertEquals("3002", nextStarted(CardNewDetailsActivity.class).getStringExtra("cardid"));
		click(detail, R.id.iv_coupon_image);
		assertTrue(nextStarted(ImageViewZoomActivity.class).getStringExtra("imageurl").endsWith("/img/coupon_1.png"));

		// a shop whose card I don't hold is fetched and opens as a shop to join
		detail.finish();
		DiscountCouponNewDetailActivity other = openCoupon(this, coupons, 0);
		click(other, R.id.btn_shop_detail);
		// This screen starts only after the shop is fetched, so its intent comes from
		// startedAfterAnswer.
		Intent shop = startedAfterAnswer(NotCardDetailsActivity.class);
		assertEquals("康乐健身", ((CardStoreResp) shop.getSerializableExtra("CardStoreResp")).getName());
	}

	/** Ticks serial row i of the give screen, as a tap on the row does. */
	static void tick(DiscountCouponNewGiveToActivity give, int i) {
		ListView lv = (ListView) give.findViewById(R.id.listview);
		// Unlike in openCoupon, the position is not shifted here, and the drawn row is passed as
		// the clicked view. Tapping the same row a second time unticks it.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
	}

	/**
	 * Joins the serial's uid and pending_mobile into one string, so one assertion covers both. j37
	 * expects 10002 after a gift to a registered user and 13900000009 after a gift to an
	 * unregistered mobile.
	 */
	static String owner(JsonObject state, String sn) {
		for (com.google.gson.JsonElement e : state.getAsJsonArray("couponSerials")) {
			JsonObject o = e.getAsJsonObject();
			if (sn.equals(o.get("sn").getAsString())) return o.get("uid").getAsString() + o.get("pending_mobile").getAsString();
		}
		return null;
	}

	@Test
	public void j37_giveCouponsToAFriend() {
		DiscountCouponNewDetailActivity detail = openCoupon(this, myCoupons(this), 2);
		click(detail, R.id.btn_giveto);
		Intent giveIntent = nextStarted(DiscountCouponNewGiveToActivity.class);
		// The give screen receives this coupon's two unused serials.
		assertEquals(2, ((java.util.List<?>) giveIntent.getSerializableExtra("datas")).size());
		DiscountCouponNewGiveToActivity give = start(DiscountCouponNewGiveToActivity.class, giveIntent);

		// the friend picked from the contacts gets SN1002
		tick(give, 0);
		// Seeds the contacts with one entry given as id, name and mobile.
		InviteTest.Contacts.have(new String[] { "1", "李四", "13800000002" });
		click(give, R.id.btn_contact);
		SelectFriendFromContactsActivity pick = start(SelectFriendFromContactsActivity.class, nextStarted(SelectFriendFromContactsActivity.class));
		StickyListHeadersListView contacts = (StickyListHeadersListView) pick.findViewById(R.id.import_new_member_contacts_lists);
		// The only contact row is picked, and the picker finishes with its result.
		contacts.performItemClick(null, 0, 0);
		assertTrue(pick.isFinishing());
		// The picker's result is handed back to the give screen by hand, the way the system would
		// deliver it.
		shadowOf(give).receiveResult(new Intent(give, SelectFriendFromContactsActivity.class), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("13800000002", ((TextView) give.findViewById(R.id.et_content)).getText().toString());
		click(give, R.id.btn_ensure);
		waitFor("the gift", () -> "转赠成功".equals(toast()));
		assertEquals("10002", owner(server.snapshot(), "SN1002"));

		// a mobile not yet registered: the server's invitation opens in the SMS composer
		tick(give, 0);
		type(give, R.id.et_content, "13900000009");
		click(give, R.id.btn_ensure);
		waitFor("the last gift", () -> give.isFinishing());
		// The SMS composer is an action intent rather than one of the app's screens, so it is read
		// straight from the application's started activities.
		Intent sms = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000009", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("送给您 1 张"));
		assertEquals("13900000009", owner(server.snapshot(), "SN1001"));
		// The give screen ends with RESULT_OK for the screen that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(give).getResultCode());
	}

	@Test
	public void j38_redPacketBalanceAndHistory() {
		MainActivity main = myTab(this);
		click(main, R.id.rl_redpacktes);
		RedPacketRecordActivity rec = start(RedPacketRecordActivity.class, nextStarted(RedPacketRecordActivity.class));
		// The wait needs both the balance and an entry from the received list.
		waitFor("the balance and the received", () -> screenText(rec).contains("50.00") && screenText(rec).contains("活动红包"));
		String text = screenText(rec);
		assertTrue(text, text.contains("累计收到：70.00元") && text.contains("注册红包") && text.contains("30.00元"));
		// A spent entry must not show on the received tab.
		assertTrue(text, !text.contains("物业费预缴"));

		// the spent tab, and a spent record's detail
		click(rec, R.id.rb_expend_record);
		waitFor("the spent", () -> screenText(rec).contains("物业费预缴"));
		assertTrue(screenText(rec).contains("累计使用：20.00元"));
		ListView spent = null;
		// The tab content holds one child per tab; the list is taken from whichever child is
		// visible after switching to the spent tab.
		android.view.ViewGroup tabs = (android.view.ViewGroup) rec.findViewById(R.id.tab_content);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) spent = ((PullToRefreshListView) tabs.getChildAt(i).findViewById(R.id.lv_content)).getRefreshableView();
		}
		spent.performItemClick(null, 1, 0);
		RedPacketRecordDetailActivity detail = start(RedPacketRecordDetailActivity.class, nextStarted(RedPacketRecordDetailActivity.class));
		text = screenText(detail);
		// The spent record's detail shows the amount as a negative and names the order it paid.
		assertTrue(text, text.contains("物业费预缴") && text.contains("- 20.00元") && text.contains("SN2024011502"));
	}

	@Test
	public void j39_redPacketRules() {
		loginZhangSan();
		RechargeActivity recharge = start(RechargeActivity.class);
		// The red-packet rules are reached from the top-up screen.
		click(recharge, R.id.direction);
		RedpacketsDirection rules = start(RedpacketsDirection.class, nextStarted(RedpacketsDirection.class));
		assertTrue(screenText(rules).contains("红包说明") && screenText(rules).contains("抵扣"));
		click(rules, R.id.btn_back);
		assertTrue(rules.isFinishing());
	}
}
