/*
 * Drives the power-fee and phone top-up screens under Robolectric against the test server, and
 * checks both what the screens show and what the server snapshot records. The helpers chain
 * together: meters() opens the meter list and waits for it to load, and buyPower() goes from one
 * meter row to a queued checkout; topUpFifty() and orderByUnionPay() do the same for the phone
 * top-up. Every test logs in first. It then starts each next activity from the intent the previous
 * one launched, taken with nextStarted, and hands activity results back with receiveResult,
 * because the shadow app only records starts and results and never delivers them.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Jobs J64–J67: power meters and buying power, the recharge code, phone top-up and its records. */
public class PowerAndRechargeTest extends AppTestBase {

	/** Taps the view id inside list row pos (rows counted after the pull-to-refresh header). */
	void clickInRow(ListView lv, int pos, int id) {
		// getView builds a fresh row from the adapter, with that row's own click listeners. pos +
		// 1 skips the pull-to-refresh header, so pos 0 is the first data row.
		lv.getAdapter().getView(pos + 1, null, lv).findViewById(id).performClick();
		// Runs the main looper's queued work, such as activity starts and toasts posted by the
		// click, before the caller checks for them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Peeks rather than polls, so a started intent stays queued for the caller's later
	 * nextStarted.
	 */
	boolean started() {
		return shadowOf(app()).peekNextStartedActivity() != null;
	}

	PowerFeeInfoActivity meters() {
		PowerFeeInfoActivity info = start(PowerFeeInfoActivity.class);
		// The wait is on a card number that only the server's answer supplies, so rows exist
		// before a caller taps into them.
		waitFor("the meters", () -> screenText(info).contains("0101234568"));
		return info;
	}

	/** Buys 100 yuan of power for 张三's first meter, up to the checkout. */
	PowerFeePayActivity buyPower(PowerFeeInfoActivity info) {
		// Row 0 is the first meter, and its buy area opens the pay screen.
		clickInRow(pullList(info, R.id.power_info_list), 0, R.id.power_buy_layout);
		// The pay screen is built from the intent the row actually launched, so the row's extras
		// carry over; the assertion below checks the first meter's card number through them.
		PowerFeePayActivity pay = start(PowerFeePayActivity.class, nextStarted(PowerFeePayActivity.class));
		assertTrue(screenText(pay).contains("0101234567"));
		type(pay, R.id.powerfee_amount, "100");
		click(pay, R.id.powerfee_pay);
		// The checkout opens only after the order request returns, so this polls until a start is
		// queued and leaves it there for the caller.
		waitFor("the checkout", this::started);
		return pay;
	}

	@Test
	public void j64_manageMetersAndBuyPower() {
		loginZhangSan();
		start(MainActivity.class); // the home saves the profile whose regions the add screen shows
		// Blocks until the helper returns a saved profile for 10001, which the add screen's region
		// line below depends on.
		waitFor("the saved profile", () -> com.lantebex.app.helper.SharePreferenceHelper.getUserDate(app(), "10001") != null);
		passLuckyDraw();
		PowerFeeInfoActivity info = meters();
		assertTrue(screenText(info).contains("桃源居1栋1单元101"));

		// add 王五's meter by its card number and customer name
		click(info, R.id.btn_function);
		// Kept so that the add screen's result can later be handed back to the meter list under
		// the same request.
		Intent addIntent = nextStarted(PowerFeeAddressActivity.class);
		PowerFeeAddressActivity add = start(PowerFeeAddressActivity.class, addIntent);
		assertEquals("广东省深圳市南山区", text(add, R.id.txtAddress));
		click(add, R.id.powerfee_direction);
		// Only checks that the direction screen was launched; the test stays on the add screen.
		nextStarted(PowerFeeDirection.class);
		type(add, R.id.powerfee_card, "0109999999");
		type(add, R.id.powerfee_username, "王五");
		click(add, R.id.save_update_address);
		// The add screen finishes only once the server has accepted the new meter.
		waitFor("the meter added", add::isFinishing);
		assertEquals("提交成功", toast());
		// Result code 1 is what makes the meter list reload; without it the new meter would not
		// appear.
		shadowOf(info).receiveResult(addIntent, 1, null);
		// The adapter's total also counts the pull-to-refresh rows, so the number checked is 5
		// rather than the meter count.
		waitFor("three meters", () -> pullList(info, R.id.power_info_list).getAdapter().getCount() == 5);

		// buy: the order goes to the checkout, unpaid
		PowerFeePayActivity pay = buyPower(info);
		Intent checkout = nextStarted(CheckoutActivity.class);
		// The order already exists on the server before any payment: model PowerFees, amount
		// 100.00, status "0".
		JsonObject o = order(checkout.getStringExtra("sn"));
		assertEquals("PowerFees", o.get("model").getAsString());
		assertEquals("100.00", o.get("amount").getAsString());
		assertEquals("0", o.get("status").getAsString());
		CheckoutActivity cashier = start(CheckoutActivity.class, checkout);
		waitFor("the checkout's total", () -> screenText(cashier).contains("100.0"));
		// back from the checkout without paying: no result page
		click(cashier, R.id.btn_back);
		// Hands the checkout's own result code, set by its back button, to the pay screen, as a
		// real return would.
		shadowOf(pay).receiveResult(checkout, shadowOf(cashier).getResultCode(), null);
		long t = System.currentTimeMillis();
		// A fixed 1.5 s pause gives any status query the pay screen runs after the result time to
		// finish, so the two checks below are not passing only because nothing has run yet.
		waitFor("the status check", () -> System.currentTimeMillis() - t > 1500);
		assertEquals(null, shadowOf(app()).peekNextStartedActivity());
		assertTrue(!pay.isFinishing());

		// records of the meter, and one record's detail
		clickInRow(pullList(info, R.id.power_info_list), 0, R.id.powerfree_record_linear);
		PowerFeeChargeRecordActivity records = start(PowerFeeChargeRecordActivity.class,
				nextStarted(PowerFeeChargeRecordActivity.class));
		ListView rl = pullList(records, R.id.powerfee_record_list);
		// The adapter is null until the first load, hence the null check before counting.
		waitFor("three records", () -> rl.getAdapter() != null && rl.getAdapter().getCount() == 5);
		clickRow(rl, 3);
		PowerFeeRecordDetailActivity detail = start(PowerFeeRecordDetailActivity.class,
				nextStarted(PowerFeeRecordDetailActivity.class));
		assertTrue(screenText(detail).contains("38291047562019384756"));

		// manage: delete the second meter
		clickInRow(pullList(info, R.id.power_info_list), 1, R.id.powerfree_management_linear);
		Intent manage = nextStarted(PowerFeeCardListActivity.class);
		PowerFeeCardListActivity card = start(PowerFeeCardListActivity.class, manage);
		click(card, R.id.powerfee_delete_btn);
		waitFor("the meter deleted", card::isFinishing);
		assertEquals("删除成功", toast());
		// After the delete, the server holds 2 power addresses.
		assertEquals(2, server.snapshot().getAsJsonArray("powerAddresses").size());
	}

	@Test
	public void j65_getTheMetersRechargeCode() {
		loginZhangSan();
		PowerFeeInfoActivity info = meters();
		PowerFeePayActivity pay = buyPower(info);
		Intent checkout = nextStarted(CheckoutActivity.class);
		String sn = checkout.getStringExtra("sn");
		// the gateway's notice: paid
		server.notifyPaid(sn);
		shadowOf(pay).receiveResult(checkout, Activity.RESULT_OK, null);
		// The result page is launched only after the server answers, and it carries the order's sn
		// as orderId.
		Intent resultIntent = startedAfterAnswer(PowerFeeResultActivity.class);
		assertEquals(sn, resultIntent.getStringExtra("orderId"));

		PowerFeeResultActivity result = start(PowerFeeResultActivity.class, resultIntent);
		waitFor("the order", () -> screenText(result).contains(sn));
		assertTrue(screenText(result).contains("100.00元"));
		click(result, R.id.powerfee_checknumber);
		// The code is read from the server's order after the tap and must be 20 characters long;
		// the screen is then awaited until it shows that same code.
		String code = order(sn).get("recharge_code").getAsString();
		assertEquals(20, code.length());
		waitFor("the recharge code", () -> screenText(result).contains(code));
		assertTrue(screenText(result).contains("倒计时"));

		click(result, R.id.btn_back);
		Intent back = nextStarted(PowerFeeInfoActivity.class);
		// CLEAR_TOP makes going back land on the existing meter list, closing the pay and result
		// screens above it.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(result.isFinishing());
	}

	/** The top-up screen of 张三, with mobile and face value chosen: 50 yuan costs 49.00. */
	RechargeActivity topUpFifty() {
		loginZhangSan();
		RechargeActivity r = start(RechargeActivity.class);
		android.widget.GridView faces = (android.widget.GridView) r.findViewById(R.id.gridView_recharge_items);
		ListView payTypes = (ListView) r.findViewById(R.id.listView_payTypes);
		// The red-packet balance text 50.0 is the last of the three to load, so all three
		// conditions are awaited together.
		waitFor("face values, pay methods and the red-packet balance", () -> faces.getAdapter() != null
				&& payTypes.getAdapter() != null && screenText(r).contains("50.0"));
		assertEquals(6, faces.getAdapter().getCount());
		type(r, R.id.editText_moblie_number, "13800000001");
		// Position 1 is the second of the six face values, the 50-yuan one, priced at 49.00 once
		// the number's carrier is known.
		faces.performItemClick(faces.getChildAt(1), 1, 1);
		waitFor("carrier and price", () -> screenText(r).contains("广东深圳移动"));
		assertTrue(screenText(r).contains("49.00"));
		return r;
	}

	/** Submits the top-up through the UnionPay plugin, which isn't installed, and returns the order it left. */
	JsonObject orderByUnionPay(RechargeActivity r) {
		ListView payTypes = (ListView) r.findViewById(R.id.listView_payTypes);
		// Row 2 of the pay methods is the UnionPay one, as the order's paymentNames later shows.
		payTypes.performItemClick(payTypes.getChildAt(2), 2, payTypes.getAdapter().getItemId(2));
		click(r, R.id.button_summit);
		// This toast appears after the order has been created on the server, so the order can be
		// read back even though the payment never ran.
		waitFor("the UnionPay plugin", () -> "未安装银联支付插件，支付未完成".equals(toast()));

		JsonObject o = null;
		// Keeps the last element of the orders array, which these tests treat as the newest order;
		// it stays null if the array is empty.
		for (JsonElement e : server.snapshot().getAsJsonArray("orders")) o = e.getAsJsonObject();
		return o;
	}

	@Test
	public void j66_topUpAPhone() {
		RechargeActivity r = topUpFifty();
		// 10 of it from red packets, the rest by the UnionPay plugin
		type(r, R.id.input_balance, "10");
		String s = screenText(r);
		assertTrue(s, s.contains("39.00") && s.contains("红包抵扣：\n10\n") && s.contains("红包余额：\n50.0\n"));
		JsonObject o = orderByUnionPay(r);
		assertEquals("Recharge", o.get("model").getAsString());
		assertEquals("13800000001", o.get("gameUserId").getAsString());
		assertEquals("49.00", o.get("amount").getAsString());
		// The red packets are only recorded as pending on the unpaid order: pending_red is 10.00
		// and amount is still the full 49.00.
		assertEquals("10.00", o.get("pending_red").getAsString());
		assertEquals("银联手机支付", o.get("paymentNames").getAsString());
		assertEquals("0", o.get("status").getAsString());
		// The user's red-packet balance stays at 50.00 because the order is unpaid.
		assertEquals("50.00", server.snapshot().getAsJsonArray("users").get(0).getAsJsonObject().get("redpacket").getAsString());
	}

	@Test
	public void j66_anotherFaceValueDropsTheRedPacketsTyped() {
		RechargeActivity r = topUpFifty();
		type(r, R.id.input_balance, "10");
		// another face value clears the field, and the order then takes no red packets
		android.widget.GridView faces = (android.widget.GridView) r.findViewById(R.id.gridView_recharge_items);
		// Position 2 is the next face value, priced at 98.00; switching clears the red-packet
		// field.
		faces.performItemClick(faces.getChildAt(2), 2, 2);
		waitFor("the new price", () -> screenText(r).contains("98.00"));
		assertEquals("", text(r, R.id.input_balance));
		JsonObject o = orderByUnionPay(r);
		assertEquals("98.00", o.get("amount").getAsString());
		// With the field empty, the new order takes 0.00 in red packets against the full 98.00.
		assertEquals("0.00", o.get("pending_red").getAsString());
	}

	@Test
	public void j67_topUpRecordsAndTheirDetail() {
		loginZhangSan();
		PayChargeRecordActivity records = start(PayChargeRecordActivity.class);
		ListView list = pullList(records, R.id.payrecord_list);
		waitFor("the records", () -> screenText(records).contains("话费100元"));
		assertTrue(screenText(records).contains("话费50元"));

		// the unpaid one goes to the checkout
		clickRow(list, 1);
		PayChargeRecordDetailActivity detail = start(PayChargeRecordDetailActivity.class,
				nextStarted(PayChargeRecordDetailActivity.class));
		waitFor("the record", () -> screenText(detail).contains("SN2024020206"));
		assertTrue(screenText(detail).contains("待支付"));
		click(detail, R.id.payrecord_detail_bn_pay);
		assertEquals("SN2024020206", nextStarted(CheckoutActivity.class).getStringExtra("sn"));
		// The pay button hands the record's sn to the checkout and closes the detail page.
		assertTrue(detail.isFinishing());

		// the paid one has no pay button
		clickRow(list, 2);
		PayChargeRecordDetailActivity paid = start(PayChargeRecordDetailActivity.class,
				nextStarted(PayChargeRecordDetailActivity.class));
		waitFor("the record", () -> screenText(paid).contains("SN2024020105"));
		assertTrue(screenText(paid).contains("已支付"));
		// For a paid record the pay button is GONE rather than disabled.
		assertEquals(View.GONE, paid.findViewById(R.id.payrecord_detail_bn_pay).getVisibility());

		// the result page the record's plugin payment opens
		PayChargeResultActivity result = start(PayChargeResultActivity.class, new Intent(app(), PayChargeResultActivity.class)
				.putExtra("orderId", "SN2024020206").putExtra("total", "98.00").putExtra("charge_type", "2"));
		assertTrue(screenText(result).contains("SN2024020206"));
		assertTrue(screenText(result).contains("98.00"));
		// This button leads back to the top-up records list.
		click(result, R.id.parkingfee_btn_submit);
		nextStarted(PayChargeRecordActivity.class);
	}
}
