/*
 * Tests of what each kind of scanned text opens: a door, a shop transaction or points deduction, a
 * shop to join, or a transferred card. scan sets CaptureActivity.nextScan before tapping tab 3, so
 * the capture screen gets preset text instead of a camera reading. The capture screen finishes,
 * and the screen it started is returned. confirmDialog accepts the latest AlertDialog. Server
 * effects are read through the find and membership lookups of HomeCardsTest.
 */
package cn.net.renrelin;

import static cn.net.renrelin.HomeCardsTest.find;
import static cn.net.renrelin.HomeCardsTest.membership;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs J31–J34: what a scan from tab 3 opens. */
public class ScanTest extends AppTestBase {

	/** 张三 scans the text from tab 3 of the home screen; returns the screen the scanner opened. */
	<T extends Activity> T scan(String text, Class<T> expected) {
		MainActivity main = HomeCardsTest.home(this);
		// The text is set before the tap, so the capture screen started by it sees the text.
		CaptureActivity.nextScan = text;
		click(main, R.id.li_home_tab3);
		CaptureActivity capture = start(CaptureActivity.class, nextStarted(CaptureActivity.class));
		// The capture screen must already be finishing, because it hands off as soon as it has the
		// scan.
		assertTrue(capture.isFinishing());
		return start(expected, nextStarted(expected));
	}

	static void confirmDialog() {
		// Only the latest alert dialog is pressed, so this must follow right after the step that
		// showed it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void j31_openADoorByItsQr() {
		ScanResultDoorOpenActivity d = scan("DOOR-10601-1", ScanResultDoorOpenActivity.class);
		waitFor("the door opened", () -> d.isFinishing());
		assertTrue(toast(), toast().startsWith("本次開門執行耗時"));
		// The first recorded door opening must carry the scanned code.
		assertEquals("DOOR-10601-1", server.snapshot().getAsJsonArray("doorOpens").get(0).getAsJsonObject().get("qrcode").getAsString());
	}

	@Test
	public void j32_confirmAShopTransaction() {
		ScanResultTransactionActivity t = scan("T20240001", ScanResultTransactionActivity.class);
		waitFor("the transaction", () -> screenText(t).contains("购物消费"));
		String s = screenText(t);
		assertTrue(s, s.contains("好又多超市") && s.contains(app().getString(R.string.transaction_fragment_form_amount)) && s.contains("35.50"));
		assertEquals("确认交易", text(t, R.id.btn_join));

		click(t, R.id.btn_join);
		confirmDialog();
		waitFor("the confirmation", () -> t.isFinishing());
		assertEquals(app().getString(R.string.transaction_success), toast());
		assertEquals("1", find("transactions", "tnum", "T20240001").get("tstatus").getAsString());
		// Both the balance and the points of user 10001's membership in shop 2002 are checked
		// after the transaction.
		assertEquals("64.50", membership("10001", "2002").get("amounts").getAsString());
		assertEquals("155", membership("10001", "2002").get("points").getAsString());
	}

	@Test
	public void j32_confirmAPointsDeductionByItsCode() {
		ScanResultTransactionActivity t = scan("QR-T20240002", ScanResultTransactionActivity.class);
		waitFor("the deduction", () -> screenText(t).contains("积分兑换米线一份"));
		String s = screenText(t);
		assertTrue(s, s.contains("阿香米线") && s.contains(app().getString(R.string.transaction_fragment_form_point)));

		click(t, R.id.btn_join);
		confirmDialog();
		waitFor("the confirmation", () -> t.isFinishing());
		assertEquals("10", membership("10001", "2003").get("points").getAsString());
	}

	@Test
	public void j32_notAMemberJoinsTheShopFirst() {
		ScanResultTransactionActivity t = scan("QR-T20240003", ScanResultTransactionActivity.class);
		// The scanner's user is not a member of shop 2004, so the transaction screen first sends
		// him to join it.
		Intent join = startedAfterAnswer(ScanResultMemberActivity.class);
		assertEquals("2004", join.getStringExtra("bid"));
		ScanResultMemberActivity m = start(ScanResultMemberActivity.class, join);
		waitFor("the shop", () -> screenText(m).contains("洁净洗衣"));
		click(m, R.id.btn_join);
		confirmDialog();
		waitFor("joined", () -> m.isFinishing());
		// Robolectric does not route a finished activity's result back to its caller, so the join
		// result is handed to the transaction screen by hand.
		shadowOf(t).receiveResult(join, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		waitFor("the transaction", () -> screenText(t).contains("干洗衬衫两件"));

		click(t, R.id.btn_join);
		confirmDialog();
		waitFor("the confirmation", () -> t.isFinishing());
		// The transaction screen finishes with RESULT_OK once the deduction is confirmed.
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		assertEquals("18", membership("10001", "2004").get("points").getAsString());
	}

	@Test
	public void j33_joinAShopFromItsCode() {
		// The shop code carries the shop id 2005 as its B parameter.
		ScanResultMemberActivity m = scan("http://www.shopcode.example/?B=2005", ScanResultMemberActivity.class);
		waitFor("the shop", () -> screenText(m).contains("康乐健身"));
		assertTrue(screenText(m).contains("0755-26110030"));
		click(m, R.id.btn_join);
		confirmDialog();
		waitFor("joined", () -> m.isFinishing());
		assertEquals(app().getString(R.string.card_store_add_success), toast());
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		assertTrue(membership("10001", "2005") != null);
	}

	@Test
	public void j34_acceptATransferredCard() {
		// The transfer code names shop 2002 and the temporary card TC2002009.
		ScanResultTempActivity t = scan("http://www.cardpay.example/?bid=2002&tcid=TC2002009", ScanResultTempActivity.class);
		waitFor("the card", () -> screenText(t).contains("张三妈妈"));
		String s = screenText(t);
		assertTrue(s, s.contains("30.00") && s.contains("40") && s.contains("100.00") && s.contains("120"));

		click(t, R.id.btn_join);
		confirmDialog();
		waitFor("accepted", () -> t.isFinishing());
		assertEquals(app().getString(R.string.qr_receive_succ), toast());
		// Once the card is accepted, it is marked transferred, and the membership holds the card's
		// 30.00 and 40.
		assertEquals("1", find("tempCards", "tcid", "TC2002009").get("transferred").getAsString());
		assertEquals("30.00", membership("10001", "2002").get("amounts").getAsString());
		assertEquals("40", membership("10001", "2002").get("points").getAsString());
	}
}
