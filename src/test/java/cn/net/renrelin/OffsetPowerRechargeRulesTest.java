/*
 * Robolectric tests of refusals and edge paths in the offset plans, the power fee and phone
 * top-up. Each test drives screens with AppTestBase helpers, then shows that nothing was created
 * by comparing server snapshot counts or by finding no activity queued. topUp, chooseFifty and
 * fiftyForOwnMobile build the top-up state in order: log in, wait for the face values and the
 * red-packet balance, type the number, pick the fifty item, then wait for the 49.00 price.
 * WeChat's presence is set through the static fields WXAPIFactory.supportAPI and sentRequests,
 * which the tests assign and clear.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

/** Rules, branches and error paths of the offset plans, power fee and phone top-up (J56–J67). */
public class OffsetPowerRechargeRulesTest extends AppTestBase {

	/** Runs the main looper for a while, for answers that change nothing on the screen. */
	void settle() {
		// Waits a fixed 1.5 seconds of wall time; it is used where the point is that nothing
		// happens, so no screen change exists to wait on.
		long t = System.currentTimeMillis();
		waitFor("the answers", () -> System.currentTimeMillis() - t > 1500);
	}

	int plans() {
		// Tests compare this count before and after a refused submit.
		return server.snapshot().getAsJsonArray("planOrders").size();
	}

	@Test
	public void aRepeatOrderIsRefusedByTheServersCheck() {
		loginZhangSan();
		String paid = app().getString(R.string.room_is_paid);
		// the monthly offset of a room that has a plan already
		PropertyFeeInvestmentPayActivity property = start(PropertyFeeInvestmentPayActivity.class,
				new Intent(app(), PropertyFeeInvestmentPayActivity.class).putExtra("model", 1));
		waitFor("the repeat check", () -> screenText(property).contains(paid));
		// For a room that already has a plan, the calculate row stays hidden.
		assertEquals(View.GONE, property.findViewById(R.id.rl_calculate).getVisibility());

		// a car whose parking plan is ordered already
		ParkingFeeInvestmentPayActivity parking = OffsetPlanTest.parkingPlan(this, 0, "1800.00");
		click(parking, R.id.btn_confirm);
		waitFor("the repeat check", () -> paid.equals(toast()));
		// A null next activity shows that the refusal started nothing.
		assertNull(shadowOf(app()).peekNextStartedActivity());

		// a paid plan's order cannot be paid again
		OffsetPlanTest.tapFirstRow(this, PropertyDiscountOrderActivity.class, R.id.pro_disc_order_list, "PropertyActivity", "21000.00");
		PropertyDiscountOrderDetailAvtivity detail = start(PropertyDiscountOrderDetailAvtivity.class,
				nextStarted(PropertyDiscountOrderDetailAvtivity.class));
		assertTrue(screenText(detail).contains("已付款"));
		// Toasts are reset so that the earlier room_is_paid toast cannot satisfy the next wait.
		org.robolectric.shadows.ShadowToast.reset();
		click(detail, R.id.btn_pay);
		waitFor("the pay check", () -> paid.equals(toast()));
		assertNull(shadowOf(app()).peekNextStartedActivity());
	}

	@Test
	public void arrearsOfARoomWithAPlanAreNotOfferedAgain() {
		loginAs("13800000003", "111111");
		PropertyArrearsInvestPayActivity pay = start(PropertyArrearsInvestPayActivity.class,
				new Intent(app(), PropertyArrearsInvestPayActivity.class).putExtra("model", 0));
		waitFor("the repeat check", () -> screenText(pay).contains(app().getString(R.string.room_is_paid)));
		// The repeat-check message takes the place of the query button, so no arrears can be
		// queried.
		assertEquals(View.GONE, pay.findViewById(R.id.btn_query_arrears).getVisibility());
	}

	@Test
	public void theConfirmPageNeedsTheAgreementAndAMobileReferee() {
		loginZhangSan();
		// Parking type row 1, whose plans show 3600.00, together with a new plate lets the confirm
		// page open.
		ParkingFeeInvestmentPayActivity pay = OffsetPlanTest.parkingPlan(this, 1, "3600.00");
		type(pay, R.id.parkingfee_card, "粤B66666");
		click(pay, R.id.btn_confirm);
		ParkingFeeInvestmentCheckActivity confirm = start(ParkingFeeInvestmentCheckActivity.class,
				startedAfterAnswer(ParkingFeeInvestmentCheckActivity.class));
		// The count is taken here so that each refusal below can be shown to create no plan.
		int before = plans();

		click(confirm, R.id.btn_invest);
		// Without the agreement the app refuses locally, so the toast is read at once.
		assertEquals(app().getString(R.string.e_payment_unagree_tips), toast());
		((CheckBox) confirm.findViewById(R.id.cb_agree)).setChecked(true);
		// A five-digit referee fails the local mobile check before any request is sent.
		type(confirm, R.id.et_referee, "12345");
		click(confirm, R.id.btn_invest);
		assertEquals("手机号不正确", toast());
		// settle gives any request that did go out time to land before the count is compared.
		settle();
		assertEquals(before, plans());

		// a well-formed number that no user has is refused by the server
		type(confirm, R.id.et_referee, "13912345678");
		click(confirm, R.id.btn_invest);
		waitFor("the server's answer", () -> "推荐人手机号未注册".equals(toast()));
		assertEquals(before, plans());
	}

	RechargeActivity topUp(String mobile, String password, String balance) {
		loginAs(mobile, password);
		RechargeActivity r = start(RechargeActivity.class);
		GridView faces = (GridView) r.findViewById(R.id.gridView_recharge_items);
		// The balance label must equal the exact string, such as 50.0, so the wait ends only once
		// this user's red-packet balance has loaded.
		waitFor("face values and balance", () -> faces.getAdapter() != null
				&& ((android.widget.TextView) r.findViewById(R.id.textView_totalRedpacket)).getText().toString().equals(balance));
		return r;
	}

	void chooseFifty(RechargeActivity r, String number) {
		type(r, R.id.editText_moblie_number, number);
		GridView faces = (GridView) r.findViewById(R.id.gridView_recharge_items);
		// Clicks position 1, the fifty item; the number is typed first because the item click
		// checks it, as the wrong-form test shows.
		faces.performItemClick(faces.getChildAt(1), 1, 1);
	}

	/** A user's top-up screen with fifty yuan chosen for the user's own mobile, its price 49.00 shown. */
	RechargeActivity fiftyForOwnMobile(String mobile, String password, String balance) {
		RechargeActivity r = topUp(mobile, password, balance);
		chooseFifty(r, mobile);
		waitFor("the price", () -> screenText(r).contains("49.00"));
		return r;
	}

	@Test
	public void aMobileNumberOfTheWrongFormIsRefused() {
		RechargeActivity r = topUp("13800000001", "123456", "50.0");
		chooseFifty(r, "1380000");
		// A seven-digit number is refused locally and the mobile info row stays hidden.
		assertEquals("手机号码少于11！", toast());
		assertEquals(View.GONE, r.findViewById(R.id.linearlayout_mobile_info).getVisibility());
		// eleven characters, but not a mobile number: the server refuses it
		chooseFifty(r, "2380000000a");
		waitFor("the server's answer", () -> "手机号格式不正确".equals(toast()));
		assertEquals(View.GONE, r.findViewById(R.id.linearlayout_mobile_info).getVisibility());
	}

	@Test
	public void theRedPacketPartIsNeverAboveTheBalance() {
		// 王五 has 10 yuan of red packets, less than the price 49.00
		RechargeActivity r = fiftyForOwnMobile("13800000003", "111111", "10.0");
		// 20 exceeds the balance of 10, so the field is set back to 10.00 and the rest to pay is
		// 49.00 − 10.00 = 39.00.
		type(r, R.id.input_balance, "20");
		assertEquals("输入的金额大于红包余额！", toast());
		assertEquals("10.00", text(r, R.id.input_balance));
		assertEquals("39.00", text(r, R.id.textView_totalPay));
	}

	@Test
	public void theRedPacketPartIsCappedAtThePriceAndNeedsABalance() {
		// 张三 has 50 yuan, more than the price 49.00
		RechargeActivity r = fiftyForOwnMobile("13800000001", "123456", "50.0");
		// 60 exceeds both, but the price 49.00 is below the balance 50.0, so the cap is the price:
		// the field shows 49.00 and 0.00 is left to pay.
		type(r, R.id.input_balance, "60");
		assertEquals("输入的金额大于充值余额！", toast());
		assertEquals("49.00", text(r, R.id.input_balance));
		assertEquals("0.00", text(r, R.id.textView_totalPay));

		// all of it from red packets: no payment step, the result page opens and the order is paid
		click(r, R.id.button_summit);
		Intent result = startedAfterAnswer(PropertyFeeResultActivity.class);
		// The result page gets chargeType 1, and the order's sn as orderId.
		assertEquals("1", result.getStringExtra("chargeType"));
		JsonObject o = lastOrder();
		assertEquals(result.getStringExtra("orderId"), o.get("sn").getAsString());
		// Status 1 marks the order paid without any payment step.
		assertEquals("1", o.get("status").getAsString());
		// The first user's red packets drop by the price: 50.00 − 49.00 = 1.00.
		assertEquals("1.00", server.snapshot().getAsJsonArray("users").get(0).getAsJsonObject().get("redpacket").getAsString());

		// 李四 has no red packets at all
		RechargeActivity none = fiftyForOwnMobile("13800000002", "654321", "0.0");
		type(none, R.id.input_balance, "5");
		assertEquals("红包余额为0！", toast());
		// With a zero balance the field is cleared rather than capped.
		assertEquals("", text(none, R.id.input_balance));
	}

	JsonObject lastOrder() {
		JsonArray a = server.snapshot().getAsJsonArray("orders");
		// Expects the orders array to be non-empty.
		return a.get(a.size() - 1).getAsJsonObject();
	}

	@Test
	public void weChatPayNeedsTheAppAndLeavesTheOrderUnpaid() {
		RechargeActivity r = fiftyForOwnMobile("13800000001", "123456", "50.0");
		// WeChat, the first pay method, is not installed
		WXAPIFactory.supportAPI = 0;
		click(r, R.id.button_summit);
		waitFor("the answer", () -> "请安装或者升级最新版微信".equals(toast()));

		WXAPIFactory.supportAPI = 570425345;
		// sentRequests is static, so it is cleared to drop requests from earlier steps.
		WXAPIFactory.sentRequests.clear();
		click(r, R.id.button_summit);
		waitFor("the pay request", () -> !WXAPIFactory.sentRequests.isEmpty());
		PayReq req = (PayReq) WXAPIFactory.sentRequests.get(0);
		assertTrue(req.prepayId.startsWith("wx"));
		// The order records WeChat as its method but stays at status 0, since no gateway notice
		// came.
		assertEquals("0", lastOrder().get("status").getAsString());
		assertEquals("微信支付", lastOrder().get("paymentNames").getAsString());
	}

	@Test
	public void aMeterAndAPowerOrderAreChecked() {
		loginZhangSan();
		PowerFeeAddressActivity add = start(PowerFeeAddressActivity.class);
		// An empty meter card is refused locally.
		click(add, R.id.save_update_address);
		assertEquals(app().getString(R.string.powerfee_card_not_be_empty), toast());
		type(add, R.id.powerfee_card, "0109999999");
		type(add, R.id.powerfee_username, "张三");
		click(add, R.id.save_update_address);
		waitFor("the server's answer", () -> "电表卡号与户名不符".equals(toast()));
		assertTrue(!add.isFinishing());
		// The refused save leaves only the two power addresses already on the server.
		assertEquals(2, server.snapshot().getAsJsonArray("powerAddresses").size());

		PowerFeePayActivity pay = start(PowerFeePayActivity.class, new Intent(app(), PowerFeePayActivity.class)
				.putExtra("meter", "0101234567").putExtra("customer_name", "张三").putExtra("community_id", "601"));
		// An amount of 0 is refused the same way as an empty one.
		type(pay, R.id.powerfee_amount, "0");
		click(pay, R.id.powerfee_pay);
		assertEquals("请输入购电金额", toast());
		assertNull(shadowOf(app()).peekNextStartedActivity());
	}
}
