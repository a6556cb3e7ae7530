/*
 * Robolectric tests of the edge rules of the home tab, the card list and merchant screens:
 * per-account search history, card order by badge, joining and deleting merchants, refused inputs
 * and the network check. Shared helpers come from HomeCardsTest and are used to read rows through
 * their adapters and to look up memberships. State is checked on screen and also in
 * server.snapshot() or SharePreferenceHelper's stored lists. Screens are started by the test from
 * the intent a tap produced, and results go back to the caller by hand with receiveResult.
 */
package cn.net.renrelin;

import static cn.net.renrelin.HomeCardsTest.cardNames;
import static cn.net.renrelin.HomeCardsTest.child;
import static cn.net.renrelin.HomeCardsTest.membership;
import static cn.net.renrelin.HomeCardsTest.pickTime;
import static cn.net.renrelin.HomeCardsTest.rowTexts;
import static cn.net.renrelin.HomeCardsTest.tapCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.helper.SharePreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The rules, branches and error paths of the home tab, the cards and the merchants (J11–J23). */
public class HomeCardsRulesTest extends AppTestBase {

	/**
	 * Logs in, starts the home tab and waits for its service grid text, then calls passLuckyDraw
	 * before returning, as HomeCardsTest.home does for the default account.
	 */
	private MainActivity homeOf(String mobile, String password) {
		loginAs(mobile, password);
		MainActivity main = start(MainActivity.class);
		waitFor("the home tab's data", () -> screenText(main).contains("物业缴费"));
		passLuckyDraw();
		return main;
	}

	/** Searches a keyword typed on the search screen; returns the results screen. */
	private SearchCardListActivity search(SearchCardActivity search, String key) {
		type(search, R.id.edit_search, key);
		click(search, R.id.btn_search);
		// The results screen is started from the intent the search tap produced, and the test
		// waits until loading ends.
		Intent typed = nextStarted(SearchCardListActivity.class);
		SearchCardListActivity results = start(SearchCardListActivity.class, typed);
		waitFor("the results", () -> !results.isShowingLoading());
		// After backing out, the results screen's result code is handed to the search screen. The
		// history asserts in these tests all run after this hand-back.
		click(results, R.id.btnBack);
		shadowOf(search).receiveResult(typed, shadowOf(results).getResultCode(), null);
		return results;
	}

	@Test
	public void theSearchHistoryIsKeptPerAccountCappedAndCleared() {
		loginZhangSan();
		SearchCardActivity mine = start(SearchCardActivity.class);
		// Eight searches go in: seven distinct keywords, with the second one searched again last.
		for (String key : new String[] { "米线", "超市", "水果", "健身", "理发", "洗衣", "药房", "超市" }) {
			search(mine, key);
		}
		ListView history = (ListView) mine.findViewById(R.id.history_listview);
		// six kept, the oldest dropped; a keyword searched again is not added twice
		assertEquals("超市,水果,健身,理发,洗衣,药房,", rowTexts(history));

		// Another account starts with an empty history, and its own search does not change the
		// first account's list.
		loginAs("13800000003", "111111");
		SearchCardActivity his = start(SearchCardActivity.class);
		assertEquals("", rowTexts((ListView) his.findViewById(R.id.history_listview)));
		search(his, "米线");
		assertEquals("米线,", rowTexts((ListView) his.findViewById(R.id.history_listview)));

		// Back on the first account, its six keywords are still stored under that account.
		loginZhangSan();
		SearchCardActivity again = start(SearchCardActivity.class);
		assertEquals("超市,水果,健身,理发,洗衣,药房,", rowTexts((ListView) again.findViewById(R.id.history_listview)));
		click(again, R.id.img_del);
		assertEquals("", rowTexts((ListView) again.findViewById(R.id.history_listview)));
		// A newly started search screen is empty too, so clearing changes the stored history and
		// not just the view.
		assertEquals("", rowTexts((ListView) start(SearchCardActivity.class).findViewById(R.id.history_listview)));
	}

	@Test
	public void theCardsAreOrderedByTheirBadgeCount() {
		MainActivity main = homeOf("13800000001", "123456");
		ListView cards = (ListView) main.findViewById(R.id.slideListView2);
		// the server lists them newest first (阿香米线, 好又多超市, 红包商城); 好又多超市 has 5 unread messages
		waitFor("the cards with their badges", () -> cardNames(cards).equals("好又多超市会员卡,阿香米线会员卡,红包商城会员卡,"));
		// Only the first row, the card with unread messages, shows its badge.
		assertEquals(View.VISIBLE, child(cards, 0).findViewById(R.id.img_badge).getVisibility());
		assertEquals(View.GONE, child(cards, 1).findViewById(R.id.img_badge).getVisibility());
		// the list that a next start gets with the badges known is kept in their order
		start(MainActivity.class);
		// Card 3002 at the head of the list stored for user 10001 shows that the stored list
		// follows the badge order, not the server's.
		waitFor("the order kept", () -> "3002".equals(SharePreferenceHelper.GetCardListResp(app(), "10001").get(0).getBizcard().getCardid()));
	}

	@Test
	public void joiningAMerchantMovesItToMyCards() {
		MainActivity main = homeOf("13800000001", "123456");
		ListView cards = (ListView) main.findViewById(R.id.slideListView2);
		waitFor("my cards", () -> cardNames(cards).startsWith("好又多超市会员卡"));
		SearchCardListActivity results = start(SearchCardListActivity.class,
				new Intent(app(), SearchCardListActivity.class).putExtra("key", "洗衣").putExtra("index", 0));
		ListView rows = pullList(results, R.id.pullToRefershListView1);
		waitFor("the results", () -> rowTexts(rows).contains("洁净洗衣"));
		rows.performItemClick(child(rows, 1), 1, 0);
		Intent open = nextStarted(NotCardDetailsActivity.class);
		NotCardDetailsActivity shop = start(NotCardDetailsActivity.class, open);
		click(shop, R.id.btn_right);
		// The positive button of the join dialog confirms. The shop screen finishing, plus the new
		// membership record for user 10001 and merchant 2004, shows the join went through.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("joined", () -> shop.isFinishing());
		assertTrue(membership("10001", "2004") != null);

		// The open home tab adds the new card without being restarted.
		waitFor("the new card on the home tab", () -> cardNames(cards).contains("洁净洗衣会员卡"));
		// Once the shop screen's result is handed back, the same row opens the member card screen
		// for card 3004 instead of the non-member screen.
		shadowOf(results).receiveResult(open, shadowOf(shop).getResultCode(), null);
		rows.performItemClick(child(rows, 1), 1, 0);
		assertEquals("3004", nextStarted(CardNewDetailsActivity.class).getStringExtra("cardid"));
	}

	@Test
	public void anEmptySearchKeywordIsRefused() {
		loginZhangSan();
		SearchCardActivity search = start(SearchCardActivity.class);
		// An empty keyword is refused before any results screen is started.
		click(search, R.id.btn_search);
		assertEquals("请输入搜索关键字", toast());
		assertNull(shadowOf(app()).getNextStartedActivity());

		SearchCardListActivity results = start(SearchCardListActivity.class,
				new Intent(app(), SearchCardListActivity.class).putExtra("key", "米线").putExtra("index", 2));
		ListView rows = pullList(results, R.id.pullToRefershListView1);
		waitFor("the results", () -> rowTexts(rows).contains("阿香米线"));
		// Clearing the field on the results screen and searching again is refused the same way.
		type(results, R.id.edit_search, "");
		click(results, R.id.btn_contact);
		assertEquals("请输入搜索关键字", toast());
		// pass gives any request time to arrive; the old results must still be listed.
		pass(500);
		assertTrue(rowTexts(rows).contains("阿香米线"));
	}

	@Test
	public void deletingTheLastCardBringsRecommendedMerchants() {
		MainActivity main = homeOf("13800000003", "111111");
		ListView cards = (ListView) main.findViewById(R.id.slideListView2);
		waitFor("his one card", () -> cardNames(cards).equals("好又多超市会员卡,"));
		// Deleting goes through the app's own dialog, whose OK button confirms.
		child(cards, 0).findViewById(R.id.relativeLayout_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// With the last card gone, the list switches to recommended merchants, and the server no
		// longer holds that membership.
		waitFor("the recommended merchants", () -> cardNames(cards).contains("洁净洗衣会员卡"));
		assertNull(membership("10003", "2002"));
		// recommended rows show the address in place of a balance
		assertEquals("南山区前进路12号", ((TextView) child(cards, cards.getCount() - 1).findViewById(R.id.tv_form_amount)).getText().toString());
		// A recommended row opens the non-member merchant screen.
		tapCard(cards, "洁净洗衣会员卡");
		nextStarted(NotCardDetailsActivity.class);
	}

	@Test
	public void aCardNotHeldOrWithoutPaySwitch() {
		loginZhangSan();
		CardNewDetailsActivity other = start(CardNewDetailsActivity.class,
				new Intent(app(), CardNewDetailsActivity.class).putExtra("cardid", "3005"));
		waitFor("the answer", () -> !other.isShowingLoading());
		assertEquals("您还不是该商户的会员", toast());
		assertEquals(View.VISIBLE, other.findViewById(R.id.tv_no_online_card_info).getVisibility());
		assertEquals(View.INVISIBLE, other.findViewById(R.id.btn_right).getVisibility());

		// 阿香米线 takes no payment by code: its card shows no pay code
		CardNewDetailsActivity noPay = start(CardNewDetailsActivity.class,
				new Intent(app(), CardNewDetailsActivity.class).putExtra("cardid", "3003"));
		// Waits until the card layout is inflated, since the QR view does not exist before then.
		waitFor("the card", () -> noPay.findViewById(R.id.iv_qrcode) != null);
		assertEquals(View.GONE, noPay.findViewById(R.id.iv_qrcode).getVisibility());
		assertEquals("阿香米线会员卡", text(noPay, R.id.tv_card_title));
	}

	@Test
	public void aBookingNeedsATimeAheadAndContent() {
		loginZhangSan();
		CardNewDetailsActivity card = start(CardNewDetailsActivity.class,
				new Intent(app(), CardNewDetailsActivity.class).putExtra("cardid", "3002"));
		waitFor("the card", () -> card.findViewById(R.id.rl_book) != null);
		click(card, R.id.rl_book);
		BookConsumeActivity book = start(BookConsumeActivity.class, nextStarted(BookConsumeActivity.class));
		waitFor("the bookings", () -> !book.isShowingLoading());
		// The booking count is taken first, so the final assert proves that none of the refused
		// tries reached the server.
		int before = server.snapshot().getAsJsonArray("bookings").size();

		// Content is typed first, so the time is the first missing piece.
		type(book, R.id.et_content, "周日上午送货");
		click(book, R.id.btn_increased);
		assertEquals("预订时间不能为空", toast());
		pickTime(book, 0); // now, rounded down: not ahead
		click(book, R.id.btn_increased);
		assertEquals("请选择有效日期", toast());
		// One day ahead passes the time check. Clearing the content then gives the content prompt,
		// which shows the order of checks: time set, time ahead, content set.
		pickTime(book, 1);
		type(book, R.id.et_content, "");
		click(book, R.id.btn_increased);
		assertEquals("预订内容不能为空", toast());
		pass(500);
		assertEquals(before, server.snapshot().getAsJsonArray("bookings").size());
	}

	@Test
	public void onlyAnOpenOrderCanBeCancelled() {
		loginZhangSan();
		OrderDetailActivity done = start(OrderDetailActivity.class,
				new Intent(app(), OrderDetailActivity.class).putExtra("id", "2").putExtra("position", 0));
		waitFor("the order", () -> screenText(done).contains("BO2023000009"));
		assertEquals("订单已完成", text(done, R.id.tv_status));
		assertEquals(View.GONE, done.findViewById(R.id.btn_cancel_order).getVisibility());
	}

	@Test
	public void servicesNeedTheNetwork() {
		MainActivity main = homeOf("13800000001", "123456");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network on the shadow ConnectivityManager, tapping grid cell 1 (the cell
		// that opens door control when online) shows the network error string and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		GridView grid = (GridView) main.findViewById(R.id.grid_group);
		child(grid, 1).findViewById(R.id.linearlayout).performClick();
		assertEquals(app().getString(R.string.network_anomaly), toast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void theUnreadDotAlsoShowsForSystemNotices() {
		// 李四 has no merchant messages, only the community's unread notices
		MainActivity main = homeOf("13800000002", "654321");
		// The dot on the message icon appears even though the account has only community notices
		// unread.
		waitFor("the unread dot", () -> main.findViewById(R.id.img_countread).getVisibility() == View.VISIBLE);
	}
}
