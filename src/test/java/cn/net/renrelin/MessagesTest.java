/*
 * Drives the message centre, its detail screens and the community notice board against the test
 * server, checking screen text and what the server snapshot records. list(), row() and clickRow()
 * find and tap a row by the text it shows. shopMessages() logs in, waits for system notices and
 * switches the centre to shop messages through its popup; openShopMessage() builds on it to open
 * one detail screen. Detail screens' results are handed back to the centre explicitly before read
 * flags are checked. rows() and page() read the notice board's tab lists.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.entity.SystemMsgListResp;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J24–J30: messages, notices and receipts. */
public class MessagesTest extends AppTestBase {

	static ListView list(MsgCenterActivity a) {
		return pullList(a, R.id.message_list);
	}

	/** The list position (the pull header counts) of the row that shows this title or content. */
	static int row(ListView lv, String text) {
		// Positions run from 1, past the header, to two short of the count, so the last item is
		// never searched; the first row containing the text wins, e.g. 缴费提醒 at 1.
		for (int i = 1; i <= lv.getAdapter().getCount() - 2; i++) {
			Object o = lv.getItemAtPosition(i);
			// Shop messages match on their content, system notices on their title; any other item
			// is skipped.
			String t = o instanceof MessageCenterResp ? ((MessageCenterResp) o).getContent()
					: o instanceof SystemMsgListResp ? ((SystemMsgListResp) o).getTitle() : null;
			if (t != null && t.contains(text)) return i;
		}
		return -1;
	}

	static void clickRow(ListView lv, String text) {
		int i = row(lv, text);
		assertTrue("no row " + text, i >= 0);
		lv.performItemClick(null, i, i);
		// Idling the main looper runs whatever the click posted, so a started activity is recorded
		// before the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 张三's message centre as the home tab's message icon opens it, switched to the shop messages. */
	MsgCenterActivity shopMessages() {
		loginZhangSan();
		MsgCenterActivity a = start(MsgCenterActivity.class);
		// The centre opens on system notices, which load before the switch.
		waitFor("the system notices", () -> row(list(a), "缴费提醒") >= 0);
		click(a, R.id.pop_layout);
		// The kind chooser is a popup window; item 1 in its list selects shop messages.
		ListView choices = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		choices.performItemClick(null, 1, 1);
		waitFor("the shop messages", () -> row(list(a), "店庆商品评选") >= 0);
		return a;
	}

	/** Opens 张三's shop message that shows this text, as a tap on its row does. */
	<T extends Activity> T openShopMessage(String text, Class<T> cls) {
		clickRow(list(shopMessages()), text);
		return start(cls, nextStarted(cls));
	}

	@Test
	public void j24_systemNoticesPageMarkReadAndDelete() {
		loginZhangSan();
		MsgCenterActivity a = start(MsgCenterActivity.class);
		waitFor("the system notices", () -> screenText(a).contains("缴费提醒"));
		assertEquals(getString(R.string.notification_system), ((TextView) a.findViewById(R.id.tv_message_center_title)).getText().toString());
		// The first notice sits at position 1, right after the header.
		assertEquals(1, row(list(a), "缴费提醒"));

		// 上拉翻页：5 条都在第一页，第二页没有了
		((PullToRefreshListView) a.findViewById(R.id.message_list)).setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor("the end of the list", () -> "已经到底了".equals(toast()));

		// 长按删除一条通知
		ListView lv = list(a);
		int pos = row(lv, "系统升级公告");
		// Calls the long-click listener directly with the row's position, which opens the delete
		// dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		waitFor("the deletion", () -> "删除成功".equals(toast()));
		assertEquals(-1, row(lv, "系统升级公告"));
		assertTrue(notice(4).getAsJsonArray("deleted").toString().contains("10001"));

		// 全部已读
		click(a, R.id.txt_read);
		waitFor("all marked read", () -> "标记成功".equals(toast()));
		assertTrue(notice(5).getAsJsonArray("read").toString().contains("10001"));
		// The list reloads after marking, so position 1's flag is polled rather than read once.
		waitFor("the list read again", () -> "1".equals(((SystemMsgListResp) lv.getItemAtPosition(1)).getIs_read()));
	}

	private JsonObject notice(int id) {
		// Ids are 1-based: notice(4) is element 3 of systemMessages.
		return server.snapshot().getAsJsonArray("systemMessages").get(id - 1).getAsJsonObject();
	}

	private String getString(int id) {
		return app().getString(id);
	}

	@Test
	public void j24_shopMessagesOpenByTheirKind() {
		MsgCenterActivity a = shopMessages();
		ListView lv = list(a);
		// Each kind is the row text, the screen it must start and its tid extra; both coupon rows
		// open the same coupon screen, with tids 1 and 2.
		String[][] kinds = {
				{"满100减20", DiscountCouponNewDetailActivity.class.getName(), "1"},
				{"米线代金券", DiscountCouponNewDetailActivity.class.getName(), "2"},
				{"预约已确认", BookingDetailsActivity.class.getName(), "1"},
				{"感谢您的反馈", FeedBackDetailsActivity.class.getName(), "1"},
				{"周末全场八折", MsgDetailActivity.class.getName(), "1"},
				{"亲子采摘", EventActivity.class.getName(), "2"},
				{"请投票", VoteActivity.class.getName(), "1"}};
		for (String[] k : kinds) {
			clickRow(lv, k[0]);
			// Each tap's intent is taken off the queue without creating its screen, so the next
			// tap's intent comes next.
			Intent next = shadowOf(app()).getNextStartedActivity();
			assertEquals(k[0], k[1], next.getComponent().getClassName());
			assertEquals(k[0], k[2], next.getStringExtra("tid"));
		}

		// 全部已读
		click(a, R.id.txt_read);
		waitFor("all marked read", () -> ((MessageCenterResp) lv.getItemAtPosition(row(lv, "请投票"))).getIsread().equals("1"));
		// Only uid 10001's shop messages must be read; other users' rows are not checked.
		for (com.google.gson.JsonElement m : server.snapshot().getAsJsonArray("shopMessages")) {
			if (m.getAsJsonObject().get("uid").getAsString().equals("10001")) {
				assertEquals("1", m.getAsJsonObject().get("isread").getAsString());
			}
		}
	}

	@Test
	public void j24_voteOnAShopPoll() {
		MsgCenterActivity a = shopMessages();
		clickRow(list(a), "请投票");
		Intent it = nextStarted(VoteActivity.class);
		VoteActivity v = start(VoteActivity.class, it);
		waitFor("the poll", () -> screenText(v).contains("店庆商品评选"));
		ListView items = (ListView) v.findViewById(R.id.lv_vote_items);
		assertEquals("进口牛奶（12票）", items.getItemAtPosition(0));
		// Votes for the first and third items; the first goes from 12 to 13 on screen and on the
		// server.
		items.setItemChecked(0, true);
		items.setItemChecked(2, true);
		click(v, R.id.btn_vote);
		waitFor("the vote", () -> "投票成功".equals(toast()));
		assertEquals("进口牛奶（13票）", items.getItemAtPosition(0));
		assertEquals("五常大米（8票）", items.getItemAtPosition(1));
		assertEquals("时令水果礼盒（6票）", items.getItemAtPosition(2));
		JsonObject vote = server.snapshot().getAsJsonArray("votes").get(0).getAsJsonObject();
		assertEquals("13", vote.getAsJsonArray("items").get(0).getAsJsonObject().get("count").getAsString());

		// 返回后消息中心把这条记为已读
		v.onBackPressed();
		assertTrue(v.isFinishing());
		// Handing the poll's result back makes the centre mark its row read.
		shadowOf(a).receiveResult(it, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		ListView lv = list(a);
		assertEquals("1", ((MessageCenterResp) lv.getItemAtPosition(row(lv, "请投票"))).getIsread());
	}

	@Test
	public void j24_readAShopsReplyToFeedback() {
		FeedBackDetailsActivity f = openShopMessage("感谢您的反馈", FeedBackDetailsActivity.class);
		waitFor("the feedback", () -> screenText(f).contains("米线有点咸"));
		String s = screenText(f);
		assertTrue(s, s.contains("感谢反馈，已调整口味。"));
		assertTrue(s, s.contains("0755-26110010"));
		assertTrue(s, s.contains(getString(R.string.feedback_activity_already_reply)));
	}

	@Test
	public void j25_readASystemNotice() {
		loginZhangSan();
		MsgCenterActivity a = start(MsgCenterActivity.class);
		waitFor("the system notices", () -> row(list(a), "春节停水通知") >= 0);
		ListView lv = list(a);
		assertEquals("0", ((SystemMsgListResp) lv.getItemAtPosition(row(lv, "春节停水通知"))).getIs_read());
		clickRow(lv, "春节停水通知");
		Intent it = nextStarted(SystemMsgDetailsAcyivity.class);
		SystemMsgDetailsAcyivity d = start(SystemMsgDetailsAcyivity.class, it);
		waitFor("the notice", () -> screenText(d).contains("桃源居停水检修"));
		// Opening the notice marked it read on the server before any return.
		assertTrue(notice(2).getAsJsonArray("read").toString().contains("10001"));

		click(d, R.id.btnBack);
		// The back button finishes with a result, which is fed back so the row's flag goes from 0
		// to 1.
		shadowOf(a).receiveResult(it, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("1", ((SystemMsgListResp) lv.getItemAtPosition(row(lv, "春节停水通知"))).getIs_read());
	}

	@Test
	public void j26_readAShopMessage() {
		MsgDetailActivity d = openShopMessage("周末全场八折", MsgDetailActivity.class);
		waitFor("the message", () -> screenText(d).contains("本周六、日全场商品八折"));
		assertTrue(screenText(d).contains("好又多超市"));
		assertEquals("1", CouponsTest.shopMessage(server.snapshot(), "1"));

		click(d, R.id.iv_image);
		Intent zoom = nextStarted(ImageViewZoomActivity.class);
		// The zoom screen gets the image address under the test server's base.
		assertEquals(server.base() + "/img/promo_1.png", zoom.getStringExtra("imageurl"));
	}

	@Test
	public void j27_answerAnEventInvitation() {
		EventActivity e = openShopMessage("亲子采摘", EventActivity.class);
		waitFor("the event", () -> screenText(e).contains("亲子采摘活动，名额30个"));
		assertTrue(screenText(e).contains(getString(R.string.discount_coupon_details_activity_non_participate_in)));

		click(e, R.id.event_confirm);
		waitFor("joined", () -> getString(R.string.discount_coupon_details_activity_complate_submit_joinin).equals(toast()));
		assertTrue(screenText(e).contains(getString(R.string.discount_coupon_details_activity_alredy_participate_in)));
		// joins maps uid to "1" after joining; declining sets it to "0".
		assertEquals("1", event().getAsJsonObject("joins").get("10001").getAsString());
	}

	@Test
	public void j27_declineAnEventAfterConfirming() {
		loginZhangSan();
		// Opened directly by tid 2, the tid the 亲子采摘 row carries.
		Intent it = new Intent(app(), EventActivity.class).putExtra("tid", "2");
		EventActivity e = start(EventActivity.class, it);
		waitFor("the event", () -> screenText(e).contains("亲子采摘"));
		click(e, R.id.event_notjoin);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Declining needs confirmation; the positive button sends it.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("declined", () -> getString(R.string.discount_coupon_details_activity_complate_submit_non_joinin).equals(toast()));
		assertTrue(screenText(e).contains(getString(R.string.discount_coupon_details_activity_not_participate_in)));
		assertEquals("0", event().getAsJsonObject("joins").get("10001").getAsString());
	}

	private JsonObject event() {
		// Element 1 is the second promotion, whose event both event tests change.
		return server.snapshot().getAsJsonArray("promotions").get(1).getAsJsonObject().getAsJsonObject("event");
	}

	@Test
	public void j28_seeABookingAndCallTheShop() {
		BookingDetailsActivity b = openShopMessage("预约已确认", BookingDetailsActivity.class);
		waitFor("the booking", () -> screenText(b).contains("预订中秋月饼礼盒两盒"));
		assertTrue(screenText(b).contains("0755-26110001"));

		click(b, R.id.btn_shop_tel);
		// The call goes through a confirming dialog; its OK button starts ACTION_CALL with the
		// shop's number.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-26110001", call.getDataString());
	}

	@Test
	public void j29_seeATransactionReceipt() {
		loginZhangSan();
		// Opened directly with the transaction number as tid.
		Intent it = new Intent(app(), MessageCenterDetailsActivity.class).putExtra("tid", "T20230008");
		MessageCenterDetailsActivity d = start(MessageCenterDetailsActivity.class, it);
		waitFor("the receipt", () -> screenText(d).contains("T20230008"));
		String s = screenText(d);
		assertTrue(s, s.contains("好又多超市"));
		assertTrue(s, s.contains("120.00"));
		assertTrue(s, s.contains("年货礼盒"));
		assertTrue(s, s.contains(getString(R.string.transaction_success)));
		// the points the card got, and the coupon the transaction used
		assertEquals("94", text(d, R.id.form_point));
		assertEquals("100%", text(d, R.id.point_ratio));
		assertEquals("20.00", text(d, R.id.txt_cash_coupon));
		assertTrue(s, s.contains("满100减20(SN1003)"));

		click(d, R.id.btn_receipt);
		Intent page = nextStarted(SettingPolicyActivity.class);
		// The receipt page address is built from the local server's port and the transaction
		// number.
		assertEquals("http://127.0.0.1:" + server.port() + "/page/receipt?tnum=T20230008", page.getStringExtra("addr"));
	}

	/** All texts of the rows of a notice tab. */
	private static String rows(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		StringBuilder sb = new StringBuilder();
		// A list without an adapter yet yields an empty string, so rows() can be polled before the
		// tab loads.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			sb.append(rowText(lv, i));
		}
		return sb.toString();
	}

	@Test
	public void j30_communityNoticeBoard() {
		loginZhangSan();
		NotificationActivity n = start(NotificationActivity.class);
		ViewPager pager = (ViewPager) n.findViewById(R.id.notice_viewpager);
		waitFor("the categories and the first page", () -> pager.getAdapter() != null
				&& rows(page(n, 0)).contains("请勿高空抛物"));
		String s = screenText(n);
		assertTrue(s, s.contains("物业通知") && s.contains("社区活动") && s.contains("温馨提示"));
		assertTrue(!rows(page(n, 0)).contains("消防演练"));
		assertTrue(!rows(page(n, 0)).contains("体验小区"));

		// 上拉翻到第二页
		page(n, 0).setRefreshing();
		waitFor("page 2", () -> rows(page(n, 0)).contains("消防演练"));

		// 分类
		click(n, R.id.notice_btn1);
		waitFor("the property notices", () -> rows(page(n, 1)).contains("电梯年检"));
		assertTrue(!rows(page(n, 1)).contains("亲子采摘"));

		// 关键字
		EditText et = (EditText) n.findViewById(R.id.notice_search_et);
		et.setText("停水");
		// An Enter key-up starts the search; the results replace tab 1's list.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor("the search", () -> rows(page(n, 1)).contains("停水检修") && !rows(page(n, 1)).contains("电梯年检"));
	}

	/** The list of a notice tab (the pager's pages are the activity's four lists). */
	private static PullToRefreshListView page(NotificationActivity n, int i) {
		// Reads the private fields mPull0 to mPull3 by reflection, e.g. page(n, 1) returns mPull1.
		return ReflectionHelpers.getField(n, "mPull" + i);
	}
}
