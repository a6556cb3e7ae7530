/*
 * Robolectric tests of the home tab jobs: community content, the service grid, membership cards,
 * merchant search, bookings, orders and points. They also hold static helpers that the rule tests
 * reuse. The helpers draw adapter rows on demand, flatten lists into comma-joined strings for
 * whole-string asserts, look up records in the server's snapshot and read shown QR bitmaps back
 * with ZXing. Each screen a tap opens is launched by the test from nextStarted's intent, and
 * results are returned by hand with receiveResult.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lantebex.app.adapter.AutoScrollViewPagerAdapter;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.entity.MenuItemEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.constant.CaldaVoConstant;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs J11–J23: the home tab, membership cards and merchants. */
public class HomeCardsTest extends AppTestBase {

	/** 张三's home tab, its data loaded. */
	static MainActivity home(AppTestBase t) {
		t.loginZhangSan();
		MainActivity main = t.start(MainActivity.class);
		// Waits for both the grid text and the last card's name, so the card list has loaded as
		// well as the grid.
		t.waitFor("the home tab's data", () -> screenText(main).contains("物业缴费") && screenText(main).contains("红包商城会员卡"));
		t.passLuckyDraw();
		return main;
	}

	/**
	 * Copies the ImageView's bitmap pixels into an ARGB int array and wraps them as an
	 * RGBLuminanceSource. HybridBinarizer turns them into a black-and-white bitmap, and
	 * MultiFormatReader decodes it. A drawable that is not a BitmapDrawable fails the cast, and an
	 * unreadable image makes decode throw NotFoundException.
	 */
	static String decodeQr(ImageView iv) throws Exception {
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource src = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
	}

	/**
	 * Scans the snapshot's memberships for the first record whose uid and bid strings both match.
	 * It returns null when the user does not hold that merchant, which the tests use to prove a
	 * deletion.
	 */
	static JsonObject membership(String uid, String bid) {
		for (JsonElement e : server.snapshot().getAsJsonArray("memberships")) {
			JsonObject m = e.getAsJsonObject();
			if (uid.equals(m.get("uid").getAsString()) && bid.equals(m.get("bid").getAsString())) return m;
		}
		return null;
	}

	/** The cell of a grid or row of a list at a position, as its adapter draws it. */
	static View child(android.widget.AdapterView<?> v, int position) {
		// Passes no convertView, so each call builds a fresh view from the adapter's current data
		// even if the list has not been laid out again. Clicks on its children run the listeners
		// the adapter set.
		return v.getAdapter().getView(position, null, v);
	}

	@Test
	public void j11_browseTheCommunityHome() {
		MainActivity main = home(this);
		String s = screenText(main);
		// The screen text is the assert message, so a failure shows what was on screen.
		assertTrue(s, s.contains("桃源居") && s.contains("门禁授权") && s.contains("预存抵物业费") && s.contains("本月20日"));
		ViewPager banner = (ViewPager) main.findViewById(R.id.view_pager);
		assertEquals(103, banner.getAdapter().getCount());
		assertEquals(3, ((android.view.ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		// kept per community for the next start
		List<AllNewBulletin> ads = SharePreferenceHelper.GetAllBulltin(app(), "601");
		// Banner ads are stored under community 601, and index 2 is the third ad.
		assertEquals("社区亲子采摘", ads.get(2).getTitle());
		List<MenuItemEntity> menu = SharePreferenceHelper.getMenuList(app(), "601");
		// The stored menu for community 601 has eight entries and one custom view.
		assertEquals(8, menu.size());
		assertEquals(1, SharePreferenceHelper.getCustomViewList(app(), "601").size());
	}

	@Test
	public void j12_openAServiceFromTheGridBannerOrModule() {
		MainActivity main = home(this);
		GridView grid = (GridView) main.findViewById(R.id.grid_group);
		child(grid, 1).findViewById(R.id.linearlayout).performClick();
		// Grid cell 1 opens door control; starting it checks that the intent can be launched.
		start(DoorControlActivity.class, nextStarted(DoorControlActivity.class));

		// the third banner, as its page is drawn
		ViewPager banner = (ViewPager) main.findViewById(R.id.view_pager);
		// Page 2 is drawn through AutoScrollViewPagerAdapter.getView instead of waiting for the
		// pager to scroll there, so its click listener can be triggered at once.
		View page = ((AutoScrollViewPagerAdapter) banner.getAdapter()).getView(2, null, banner);
		page.findViewById(R.id.img_bg).performClick();
		Intent web = nextStarted(SettingPolicyActivity.class);
		// Banner links open in SettingPolicyActivity, with the page address and title passed as
		// extras.
		assertEquals(server.base() + "/page/activity", web.getStringExtra("addr"));
		assertEquals("社区亲子采摘", web.getStringExtra("title"));
		SettingPolicyActivity policy = start(SettingPolicyActivity.class, web);
		assertTrue(screenText(policy).contains("社区亲子采摘"));

		// Tapping the custom module's image opens the e-payment screen.
		main.findViewById(R.id.li_custom_view).findViewById(R.id.imageview1).performClick();
		nextStarted(EPaymentActivity.class);
	}

	@Test
	public void j14_showMyQrBusinessCard() throws Exception {
		MainActivity main = home(this);
		click(main, R.id.iv_icon_wetown);
		QrBusinessCardActivity qr = start(QrBusinessCardActivity.class, nextStarted(QrBusinessCardActivity.class));
		// The decoded card text carries the user id 10001.
		assertEquals("http://card.example/share/10001", decodeQr((ImageView) qr.findViewById(R.id.iv_mycard_qrcode)));
	}

	@Test
	public void j15_messageShortcutWithItsUnreadDot() {
		MainActivity main = home(this);
		waitFor("the unread dot", () -> main.findViewById(R.id.img_countread).getVisibility() == View.VISIBLE);
		click(main, R.id.iv_msg);
		nextStarted(MsgCenterActivity.class);
	}

	/** The tip image of the more-menu cell that shows a name. */
	static View tipOf(MoreMenuActivity more, String name) {
		// Walks each group under the menu layout, draws every cell of its GridView and matches the
		// cell's label text. Returns that cell's tip image, or fails with an AssertionError naming
		// the label.
		android.view.ViewGroup groups = (android.view.ViewGroup) more.findViewById(R.id.linearlayout);
		for (int g = 0; g < groups.getChildCount(); g++) {
			GridView grid = (GridView) groups.getChildAt(g).findViewById(R.id.gridview);
			for (int i = 0; i < grid.getCount(); i++) {
				View cell = child(grid, i);
				if (name.equals(((android.widget.TextView) cell.findViewById(R.id.textview)).getText().toString())) {
					return cell.findViewById(R.id.img_tip);
				}
			}
		}
		throw new AssertionError("no " + name);
	}

	@Test
	public void j16_moreServices() {
		CaldaVoConstant.MORE_MENU_SAVED = false; // a new process
		MainActivity main = home(this);
		GridView grid = (GridView) main.findViewById(R.id.grid_group);
		// Grid cell 7 opens the more-services menu.
		child(grid, 7).findViewById(R.id.linearlayout).performClick();
		Intent open = nextStarted(MoreMenuActivity.class);
		MoreMenuActivity more = start(MoreMenuActivity.class, open);
		waitFor("the menu groups", () -> screenText(more).contains("便民服务"));
		String s = screenText(more);
		assertTrue(s, s.contains("生活缴费") && s.contains("社区服务") && s.contains("快递查询") && s.contains("查快递进度"));
		// Only some entries show the new-tip image: express query does, property fees do not.
		assertEquals(View.VISIBLE, tipOf(more, "快递查询").getVisibility());
		assertEquals(View.INVISIBLE, tipOf(more, "物业缴费").getVisibility());

		// The tip's parent is the clickable cell.
		View express = (View) tipOf(more, "快递查询").getParent();
		express.performClick();
		Intent web = nextStarted(SettingPolicyActivity.class);
		assertEquals(server.base() + "/page/express", web.getStringExtra("addr"));
		// the tip seen stays cleared on the next visit, though the server still marks it new
		MoreMenuActivity again = start(MoreMenuActivity.class, open);
		waitFor("the menu groups", () -> screenText(again).contains("便民服务"));
		assertEquals(View.INVISIBLE, tipOf(again, "快递查询").getVisibility());
		// Another entry still shows its tip, so clearing happens per entry and not for the whole
		// menu.
		assertEquals(View.VISIBLE, tipOf(again, "家政服务").getVisibility());
	}

	/** The rows' card names of a card list, in order. */
	static String cardNames(ListView cards) {
		// Appends a comma after every name, the last one too, so three cards give "a,b,c," and an
		// empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cards.getCount(); i++) {
			sb.append(((android.widget.TextView) child(cards, i).findViewById(R.id.tv_title)).getText()).append(',');
		}
		return sb.toString();
	}

	/** Taps the row of a card list that shows a card name. */
	static void tapCard(ListView cards, String name) {
		for (int i = 0; i < cards.getCount(); i++) {
			View row = child(cards, i);
			if (name.equals(((android.widget.TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
				// performItemClick gets a freshly drawn row. Idling the main looper lets the
				// started intent be recorded before the caller calls nextStarted.
				cards.performItemClick(row, i, 0);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		// The failure message lists the names present, so a wrong order or a missing card shows at
		// once.
		throw new AssertionError("no card " + name + " in " + cardNames(cards));
	}

	@Test
	public void j13_seeAndManageMyCards() {
		MainActivity main = home(this);
		ListView cards = (ListView) main.findViewById(R.id.slideListView2);
		waitFor("the cards in order", () -> cardNames(cards).equals("好又多超市会员卡,阿香米线会员卡,红包商城会员卡,"));
		assertEquals("我的会员卡", ((android.widget.TextView) main.findViewById(R.id.tv_mycard_title)).getText().toString());
		// The first row, the card with the badge, shows its discount text.
		assertEquals("9.5折", ((android.widget.TextView) child(cards, 0).findViewById(R.id.tv_discount)).getText().toString());

		// Favourite taps toggle the server's isfav flag: row 1 goes from 0 to 1 and row 0 from 1
		// to 0.
		child(cards, 1).findViewById(R.id.relativeLayout_fav).performClick();
		waitFor("阿香米线 a favourite", () -> "1".equals(membership("10001", "2003").get("isfav").getAsString()));
		child(cards, 0).findViewById(R.id.relativeLayout_fav).performClick();
		waitFor("好又多 no longer a favourite", () -> "0".equals(membership("10001", "2002").get("isfav").getAsString()));

		// Deleting asks for confirmation. After OK, the membership is gone on the server and the
		// row is gone from the list.
		child(cards, 1).findViewById(R.id.relativeLayout_del).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除会员卡", ((android.widget.TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
		confirm.findViewById(R.id.dialog_button_ok).performClick();
		waitFor("阿香米线 deleted", () -> membership("10001", "2003") == null && cardNames(cards).equals("好又多超市会员卡,红包商城会员卡,"));

		tapCard(cards, "好又多超市会员卡");
		// Card 3002 is the card that tapping the first row opens.
		assertEquals("3002", nextStarted(CardNewDetailsActivity.class).getStringExtra("cardid"));

		// the red packet mall is a web page, opened where the user is
		LocationManagerProxy.setNextLocation(new AMapLocation(22.54, 113.93));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tapCard(cards, "红包商城会员卡");
		Intent web = nextStarted(SettingPolicyActivity.class);
		assertEquals("红包商城", web.getStringExtra("title"));
		// The mall address carries the user id, then longitude, latitude and the stored token, in
		// that order.
		assertEquals(server.base() + "/page/mall?cid=10001&longitude=113.93&latitude=22.54&token="
				+ SharePreferenceHelper.getToken(app()), web.getStringExtra("addr"));
	}

	/** 张三's card of 好又多超市, opened from the home tab. */
	CardNewDetailsActivity heldCard(MainActivity main) {
		// Waits for the badge order so that the held card is in the list, then opens it. The wait
		// covers both the card response and the points view, because the layout is filled only
		// after the reply.
		ListView cards = (ListView) main.findViewById(R.id.slideListView2);
		waitFor("the badges", () -> cardNames(cards).startsWith("好又多超市会员卡"));
		tapCard(cards, "好又多超市会员卡");
		CardNewDetailsActivity card = start(CardNewDetailsActivity.class, nextStarted(CardNewDetailsActivity.class));
		waitFor("the card", () -> card.getCardResp() != null && card.findViewById(R.id.tv_points) != null);
		return card;
	}

	@Test
	public void j17_useAHeldCard() throws Exception {
		CardNewDetailsActivity card = heldCard(home(this));
		String s = screenText(card);
		// Points, balance and phone number all come from the card's server data.
		assertTrue(s, s.contains("好又多超市会员卡") && s.contains("120") && s.contains("100.00") && s.contains("0755-26110001"));
		ImageView qr = (ImageView) card.findViewById(R.id.iv_qrcode);
		assertEquals(View.VISIBLE, qr.getVisibility());
		// The pay code encodes merchant 2002 and user 10001.
		assertEquals("http://www.cardpay.example/?B=2002&C=10001", decodeQr(qr));
		// A tap on the code redraws it at another size, which shows as a change in bitmap width.
		int small = ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth();
		qr.performClick();
		assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() != small);

		click(card, R.id.btn_right);
		Intent coupons = nextStarted(DiscountCouponNewActivity.class);
		// The coupon screen gets both the merchant id and the card id.
		assertEquals("2002", coupons.getStringExtra("bid"));
		assertEquals("3002", coupons.getStringExtra("cardid"));
	}

	@Test
	public void j18_viewAMerchantIDontHoldAndJoinIt() throws Exception {
		// An account with no cards sees recommended merchants under their own title.
		loginAs("13800000002", "654321");
		MainActivity main = start(MainActivity.class);
		ListView cards = (ListView) main.findViewById(R.id.slideListView2);
		waitFor("the recommended merchants", () -> cardNames(cards).contains("洁净洗衣会员卡"));
		assertEquals("推荐商户", ((android.widget.TextView) main.findViewById(R.id.tv_mycard_title)).getText().toString());
		tapCard(cards, "洁净洗衣会员卡");
		NotCardDetailsActivity shop = start(NotCardDetailsActivity.class, nextStarted(NotCardDetailsActivity.class));
		String s = screenText(shop);
		assertTrue(s, s.contains("洁净洗衣") && s.contains("干洗、水洗、皮具护理") && s.contains("0755-26110020") && s.contains("南山区前进路12号"));
		// The shop's code encodes only the merchant id, since no user holds a card there yet.
		assertEquals("http://www.shopcode.example/?B=2004", decodeQr((ImageView) shop.findViewById(R.id.iv_qrcode)));

		click(shop, R.id.btn_right);
		android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Confirms joining with the positive button of the AlertDialog.
		confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("joined", () -> shop.isFinishing());
		assertTrue(membership("10002", "2004") != null);
		// the home tab hears of it and shows the card as mine
		waitFor("my new card", () -> cardNames(cards).equals("洁净洗衣会员卡,"));
		// The list title switches back to the user's own cards once the list holds a held card.
		assertEquals("我的会员卡", ((android.widget.TextView) main.findViewById(R.id.tv_mycard_title)).getText().toString());
	}

	@Test
	public void j19_theMoreCardsList() {
		MainActivity main = home(this);
		ListView home = (ListView) main.findViewById(R.id.slideListView2);
		waitFor("the badges", () -> cardNames(home).startsWith("好又多超市会员卡"));
		// a next start gets the card list with the badges known, and keeps it in their order
		start(MainActivity.class);
		waitFor("the cards kept", () -> "3002".equals(SharePreferenceHelper.GetCardListResp(app(), "10001").get(0).getBizcard().getCardid()));
		// the home tab keeps its "more" link hidden; the server's more-services menu opens the list
		// that the home tab kept from the server
		child((GridView) main.findViewById(R.id.grid_group), 7).findViewById(R.id.linearlayout).performClick();
		MoreMenuActivity menu = start(MoreMenuActivity.class, nextStarted(MoreMenuActivity.class));
		waitFor("the menu groups", () -> screenText(menu).contains("我的卡包"));
		((View) tipOf(menu, "我的卡包").getParent()).performClick();
		MoreCardActivity more = start(MoreCardActivity.class, nextStarted(MoreCardActivity.class));
		ListView cards = (ListView) more.findViewById(R.id.slideListView2);
		// The card screen lists the cards in the same badge order as the home tab.
		assertEquals("好又多超市会员卡,阿香米线会员卡,红包商城会员卡,", cardNames(cards));

		child(cards, 1).findViewById(R.id.relativeLayout_fav).performClick();
		waitFor("阿香米线 a favourite", () -> "1".equals(membership("10001", "2003").get("isfav").getAsString()));
		child(cards, 2).findViewById(R.id.relativeLayout_del).performClick();
		// Deleting here, without a dialog step, removes the membership for merchant 2001 on the
		// server and removes the row.
		waitFor("红包商城 deleted", () -> membership("10001", "2001") == null && cardNames(cards).equals("好又多超市会员卡,阿香米线会员卡,"));
		// the kept list follows, for the home tab when the user comes back
		assertEquals(2, SharePreferenceHelper.GetCardListResp(app(), "10001").size());

		tapCard(cards, "阿香米线会员卡");
		assertEquals("3003", nextStarted(CardNewDetailsActivity.class).getStringExtra("cardid"));
		// The search link on this screen opens the merchant search.
		click(more, R.id.tv_search);
		nextStarted(SearchCardActivity.class);
	}

	/** The texts of a list's rows. */
	static String rowTexts(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Rows between the header and footer views are drawn with child and passed to collect.
		// Every newline in the result then becomes a comma, which is why expected strings look
		// like "a,b,".
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) collect(child(lv, i), sb);
		return sb.toString().replace('\n', ',');
	}

	@Test
	public void j20_searchMerchants() {
		MainActivity main = home(this);
		click(main, R.id.tv_search);
		SearchCardActivity search = start(SearchCardActivity.class, nextStarted(SearchCardActivity.class));
		ListView hot = (ListView) search.findViewById(R.id.majority_listview);
		// The server's hot keywords are listed in its order.
		waitFor("the hot keywords", () -> rowTexts(hot).equals("超市,米线,洗衣,健身,水果,理发,"));

		type(search, R.id.edit_search, "米线");
		click(search, R.id.btn_search);
		Intent typed = nextStarted(SearchCardListActivity.class);
		SearchCardListActivity results = start(SearchCardListActivity.class, typed);
		ListView rows = pullList(results, R.id.pullToRefershListView1);
		waitFor("the results", () -> rowTexts(rows).contains("阿香米线"));
		// Row 1 of the results opens held card 3003.
		rows.performItemClick(child(rows, 1), 1, 0);
		assertEquals("3003", nextStarted(CardNewDetailsActivity.class).getStringExtra("cardid"));
		click(results, R.id.btnBack);
		// The results screen's result is handed back by hand, and the looper is idled before the
		// history is read.
		shadowOf(search).receiveResult(typed, shadowOf(results).getResultCode(), null);
		ListView history = (ListView) search.findViewById(R.id.history_listview);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("米线,", rowTexts(history));

		// a hot keyword: a merchant I don't hold
		hot.performItemClick(child(hot, 2), 2, 0);
		SearchCardListActivity wash = start(SearchCardListActivity.class, nextStarted(SearchCardListActivity.class));
		ListView washRows = pullList(wash, R.id.pullToRefershListView1);
		waitFor("the results", () -> rowTexts(washRows).contains("洁净洗衣"));
		washRows.performItemClick(child(washRows, 1), 1, 0);
		Intent shop = nextStarted(NotCardDetailsActivity.class);
		// The shop screen gets the merchant as a serialized CardStoreResp, here merchant 2004.
		assertEquals("2004", ((com.lantebex.app.entity.CardStoreResp) shop.getSerializableExtra("CardStoreResp")).getBid());
	}

	/** Picks a time in the booking's date slider: days ahead of now, then its OK button. */
	static void pickTime(BookConsumeActivity book, int daysAhead) {
		// Opens the slider dialog and finds the day wheel as the parent of the text matching the
		// month-day pattern. Each down/up pair sent far below the middle moves one day on, so
		// daysAhead 0 keeps the starting day. The slider's OK button then confirms, and the looper
		// is idled.
		book.findViewById(R.id.btn_select).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		View dayWheel = (View) find(slider.getWindow().getDecorView(), "\\d\\d月\\d\\d日.*").getParent();
		for (int i = 0; i < daysAhead; i++) {
			// a tap on the slot below the middle one moves a day on
			long t = android.os.SystemClock.uptimeMillis();
			dayWheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10000, 0));
			dayWheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 10000, 0));
		}
		find(slider.getWindow().getDecorView(), "确定").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The first text view under v whose text matches a pattern. */
	static android.widget.TextView find(View v, String regex) {
		// matches() needs the whole text to fit the pattern. The search is depth-first and returns
		// the first match in child order, or null when nothing matches.
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().matches(regex)) {
			return (android.widget.TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.widget.TextView t = find(g.getChildAt(i), regex);
				if (t != null) return t;
			}
		}
		return null;
	}

	/**
	 * Returns the first object in the named snapshot array whose field, read as a string, equals
	 * value, or null. A record missing that field throws on o.get(key).getAsString().
	 */
	static JsonObject find(String array, String key, String value) {
		for (JsonElement e : server.snapshot().getAsJsonArray(array)) {
			JsonObject o = e.getAsJsonObject();
			if (value.equals(o.get(key).getAsString())) return o;
		}
		return null;
	}

	@Test
	public void j21_bookAMerchantsService() {
		MainActivity main = home(this);
		CardNewDetailsActivity card = heldCard(main);
		click(card, R.id.rl_book);
		BookConsumeActivity book = start(BookConsumeActivity.class, nextStarted(BookConsumeActivity.class));
		ListView list = pullList(book, R.id.book_list);
		// The merchant's existing bookings for this account load first.
		waitFor("my bookings there", () -> rowTexts(list).contains("周六上午送货上门") && rowTexts(list).contains("预订中秋月饼礼盒两盒"));

		pickTime(book, 1);
		String time = ((android.widget.TextView) book.findViewById(R.id.tv_time)).getText().toString();
		// The chosen time is shown with seconds always at 00.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
		type(book, R.id.et_content, "明天下午送两箱牛奶");
		click(book, R.id.btn_increased);
		waitFor("the booking listed", () -> rowTexts(list).contains("明天下午送两箱牛奶"));
		// The new booking is stored on the server under merchant 2002.
		JsonObject b = find("bookings", "content", "明天下午送两箱牛奶");
		assertEquals("2002", b.get("bid").getAsString());

		click(book, R.id.btn_Call);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// Confirming the call dialog starts an intent with the shop's tel: URI.
		assertEquals("tel:0755-26110001", shadowOf(app()).getNextStartedActivity().getData().toString());
		list.performItemClick(child(list, 1), 1, 0);
		BookingDetailsActivity detail = start(BookingDetailsActivity.class, nextStarted(BookingDetailsActivity.class));
		// The detail screen shows the same time string as the booking form.
		assertEquals(time, text(detail, R.id.lbl_date));

		// leaving reports the booking badge seen: the booking message is read
		assertEquals(1, com.lantebex.app.helper.BadgeHelper.getBadgeHelper().getBadge("3002").getC5());
		click(book, R.id.btn_back1);
		waitFor("leaving", () -> book.isFinishing());
		// Leaving marks the booking message with aid 5 as read on the server.
		assertEquals("1", find("shopMessages", "aid", "5").get("isread").getAsString());
	}

	@Test
	public void j22_aMerchantsOrdersAndCancellingOne() {
		CardNewDetailsActivity card = heldCard(home(this));
		click(card, R.id.rl_order);
		OrderListActivity orders = start(OrderListActivity.class, nextStarted(OrderListActivity.class));
		ListView list = pullList(orders, R.id.pullToRefershListView1);
		// Both order numbers must be listed before any row is tapped.
		waitFor("the orders", () -> rowTexts(list).contains("NO.BO2024000001") && rowTexts(list).contains("NO.BO2023000009"));

		// the newest order, still open, is listed second
		list.performItemClick(child(list, 2), 2, 0);
		Intent open = nextStarted(OrderDetailActivity.class);
		OrderDetailActivity detail = start(OrderDetailActivity.class, open);
		waitFor("the order", () -> screenText(detail).contains("金龙鱼食用油5L"));
		String s = screenText(detail);
		assertTrue(s, s.contains("NO.BO2024000001") && s.contains("68.00") && s.contains("等待商家处理") && s.contains("尽快送达"));
		click(detail, R.id.btn_cancel_order);
		waitFor("cancelled", () -> screenText(detail).contains("订单已取消"));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_cancel_order).getVisibility());
		// Cancelling hides the button, and the server stores status -2 for order 1.
		assertEquals(-2, find("bizOrders", "id", "1").get("status").getAsInt());

		click(detail, R.id.btn_back);
		// The detail screen's result intent goes back to the list, which then shows the order as
		// cancelled.
		shadowOf(orders).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The pattern needs the cancelled text after the order number and before the next "N",
		// that is within the same row.
		assertTrue(rowTexts(list), rowTexts(list).matches(".*NO.BO2024000001,[^N]*已取消.*"));
	}

	@Test
	public void j23_pointsHistoryAtAMerchant() {
		CardNewDetailsActivity card = heldCard(home(this));
		click(card, R.id.rl_points);
		Intent open = nextStarted(PointConsumeRecordActivity.class);
		// The points screen gets the card name as its shop_name extra.
		assertEquals("好又多超市会员卡", open.getStringExtra("shop_name"));
		PointConsumeRecordActivity points = start(PointConsumeRecordActivity.class, open);
		ListView list = pullList(points, R.id.pullToRefershListView1);
		waitFor("the points records", () -> rowTexts(list).contains("购物消费"));
		String rows = rowTexts(list);
		// Records are listed newest first, and a record from another merchant is left out.
		assertTrue(rows, rows.indexOf("购物消费") < rows.indexOf("牛奶两箱") && rows.indexOf("牛奶两箱") < rows.indexOf("开卡赠送") && !rows.contains("过桥米线"));

		// Row 1, the newest record, opens its detail with the points earned and the finished
		// status.
		list.performItemClick(child(list, 1), 1, 0);
		PointConsumeRecordDetailActivity detail = start(PointConsumeRecordDetailActivity.class, nextStarted(PointConsumeRecordDetailActivity.class));
		String s = screenText(detail);
		assertTrue(s, s.contains("好又多超市会员卡") && s.contains("+50") && s.contains("获得积分") && s.contains("交易已完成"));
	}
}
