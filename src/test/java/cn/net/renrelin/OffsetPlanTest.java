/*
 * Robolectric tests of the fee-offset plans: choosing a plan, the plan summary, quoting property,
 * arrears and parking offsets, confirming a plan, paying its deposit, and the order and
 * offset-record lists. A model extra selects what a shared activity shows: the pay pages get the
 * ints 1, 2 or 0, and the other pages get the strings PropertyActivity, ParkingFees or
 * PropertyFees. The tests check that each page passes its model on. parkingPlan, tapFirstRow and
 * clickDialog are static so other test classes can reuse them. Results are read from screen text,
 * queued intents and the server's planOrders snapshot.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J56–J63: the "彩富人生" fee-offset plan. */
public class OffsetPlanTest extends AppTestBase {

	/** 张三's parking plan pay page (model 2), with the parking type of a row chosen and its plans shown. */
	static ParkingFeeInvestmentPayActivity parkingPlan(AppTestBase t, int typeRow, String plans) {
		// On this pay page the model is passed as the int 2, not as a string.
		ParkingFeeInvestmentPayActivity pay = t.start(ParkingFeeInvestmentPayActivity.class,
				new Intent(t.app(), ParkingFeeInvestmentPayActivity.class).putExtra("model", 2));
		// Waiting on the plate means the user's parking address has loaded before the type picker
		// is opened.
		t.waitFor("the parking address", () -> screenText(pay).contains("粤B12345"));
		t.click(pay, R.id.change_parkingfee_type_linear);
		// Chooses row typeRow in the picker that the click just opened.
		PropertyFeeTest.pick(t, typeRow);
		// plans is a text that only the chosen type's plan list shows, for example 1800.00 for row
		// 0 or 3600.00 for row 1.
		t.waitFor("the plans", () -> screenText(pay).contains(plans));
		return pay;
	}

	/** Opens a plan's list page (orders or offset records) for a model, waits for a text, and taps its first row. */
	static void tapFirstRow(AppTestBase t, Class<? extends Activity> cls, int pullId, String model, String shown) {
		// On the list pages the model is a string extra, unlike on the pay pages.
		Activity page = t.start(cls, new Intent(t.app(), cls).putExtra("model", model));
		t.waitFor(shown, () -> screenText(page).contains(shown));
		clickRow(pullList(page, pullId), 1);
	}

	@Test
	public void j56_chooseAPlanByTheServersStatus() {
		loginZhangSan();
		EPaymentActivity pay = start(EPaymentActivity.class);
		ListView menu = (ListView) pay.findViewById(R.id.eproperty_layout);
		// The menu fills only after the server answers; the wait needs all four rows, and the last
		// of them opens the plans.
		waitFor("the e-payment menu", () -> menu.getAdapter() != null && menu.getAdapter().getCount() == 4);
		clickRow(menu, 3);
		PropertyFeeInvestmentChooseActivity choose = start(PropertyFeeInvestmentChooseActivity.class,
				nextStarted(PropertyFeeInvestmentChooseActivity.class));
		assertTrue(screenText(choose).contains("冲抵往期费用"));
		ListView plans = (ListView) choose.findViewById(R.id.lv_investment_choose_list);
		// Rows 1 and 2 are tapped below, and the page each opens depends on the server's status
		// for the user's plan of that kind.
		assertEquals(3, plans.getAdapter().getCount());

		// 张三 has a paid property-fee plan: the summary opens
		clickRow(plans, 1);
		assertEquals("PropertyActivity", startedAfterAnswer(PropertyFeeInvestmentMainActivity.class).getStringExtra("model"));
		// his parking plan is still unpaid: the pay page opens
		clickRow(plans, 2);
		startedAfterAnswer(ParkingFeeInvestmentPayActivity.class);
	}

	@Test
	public void j57_planSummaryAndDetail() {
		loginZhangSan();
		PropertyFeeInvestmentMainActivity main = start(PropertyFeeInvestmentMainActivity.class,
				new Intent(app(), PropertyFeeInvestmentMainActivity.class).putExtra("model", "PropertyActivity"));
		// Waiting on one total, 21000.00, ensures the summary has drawn the other, 1680.00.
		waitFor("the totals", () -> screenText(main).contains("21000.00"));
		assertTrue(screenText(main).contains("1680.00"));

		click(main, R.id.tv_investment_detail);
		PropertyFeeInvestmentDetailActivity detail = start(PropertyFeeInvestmentDetailActivity.class,
				nextStarted(PropertyFeeInvestmentDetailActivity.class));
		waitFor("the plan's detail", () -> screenText(detail).contains("桃源居1栋1单元101"));

		click(main, R.id.ll_withdraw);
		PropertyFeeInvestmentWithdrawActivity withdraw = start(PropertyFeeInvestmentWithdrawActivity.class,
				nextStarted(PropertyFeeInvestmentWithdrawActivity.class));
		// With 0.00 to withdraw, the withdraw button is disabled.
		assertTrue(screenText(withdraw).contains("0.00"));
		assertFalse(withdraw.findViewById(R.id.btn_withdraw).isEnabled());

		click(main, R.id.btn_invest);
		nextStarted(PropertyFeeInvestmentPayActivity.class);
		click(main, R.id.btn_property_fee_discount_detail);
		// Both record pages get the summary's model string, so the same activities serve property
		// and parking.
		assertEquals("PropertyActivity", nextStarted(PropertyDiscountRecordActivity.class).getStringExtra("model"));
		click(main, R.id.btn_investment_record);
		assertEquals("PropertyActivity", nextStarted(PropertyDiscountOrderActivity.class).getStringExtra("model"));

		// the parking plan's summary opens the same offset records, for parking
		PropertyFeeInvestmentMainActivity parking = start(PropertyFeeInvestmentMainActivity.class,
				new Intent(app(), PropertyFeeInvestmentMainActivity.class).putExtra("model", "ParkingFees"));
		click(parking, R.id.btn_property_fee_discount_detail);
		assertEquals("ParkingFees", nextStarted(PropertyDiscountRecordActivity.class).getStringExtra("model"));
	}

	/** J58's path for 王五, whose room has no plan yet: up to the confirm page's intent. */
	Intent propertyPlanToConfirm() {
		// This user's room has no property plan yet, so the pay page shows a quote instead of the
		// repeat-check message.
		loginAs("13800000003", "111111");
		PropertyFeeInvestmentPayActivity pay = start(PropertyFeeInvestmentPayActivity.class,
				new Intent(app(), PropertyFeeInvestmentPayActivity.class).putExtra("model", 1));
		// Both the monthly fee and the visible calculate row are needed before calculate can be
		// tapped.
		waitFor("the monthly fee and the plans", () -> screenText(pay).contains("175.00")
				&& pay.findViewById(R.id.rl_calculate).getVisibility() == android.view.View.VISIBLE);
		assertTrue(screenText(pay).contains("2单元301"));
		assertTrue(screenText(pay).contains("稳健型"));
		click(pay, R.id.btn_calculate);
		// The intent is returned without being started, so j58 can check its extras and j61 can
		// start it.
		return nextStarted(PropertyFeeInvestmentCheckActivity.class);
	}

	@Test
	public void j58_offsetThePropertyFee() {
		Intent check = propertyPlanToConfirm();
		assertEquals("PropertyActivity", check.getStringExtra("model"));
		assertEquals("60121", check.getStringExtra("colorcloud_unit"));
		// reduction carries the monthly fee, 175.0, to the confirm page.
		assertEquals(175.0, check.getDoubleExtra("reduction", 0), 0.001);
		PropertyFeeInvestmentCheckActivity confirm = start(PropertyFeeInvestmentCheckActivity.class, check);
		// 175 a month for 12 months at 8% a year
		assertTrue(screenText(confirm).contains("26300.00"));
		// 2100.0 matches 175 × 12, the year's offset, and the page shows it with a single decimal.
		assertTrue(screenText(confirm).contains("2100.0"));
	}

	@Test
	public void j59_offsetPastArrears() {
		loginZhangSan();
		PropertyArrearsInvestPayActivity pay = start(PropertyArrearsInvestPayActivity.class,
				new Intent(app(), PropertyArrearsInvestPayActivity.class).putExtra("model", 0));
		// The query button appears only after the repeat check finds no plan for the room, so it
		// is waited on before the click.
		waitFor("the query button after the repeat check",
				() -> pay.findViewById(R.id.btn_query_arrears).getVisibility() == android.view.View.VISIBLE);
		click(pay, R.id.btn_query_arrears);
		waitFor("the arrears and the plans", () -> screenText(pay).contains("425.00"));
		assertTrue(screenText(pay).contains("欠费抵扣"));
		click(pay, R.id.btn_calculate);
		Intent check = nextStarted(PropertyFeeInvestmentCheckActivity.class);
		assertEquals("PropertyFees", check.getStringExtra("model"));
		// billIds joins the ids of the arrears bills with commas, and reduction is their total of
		// 425.0 shown on the page.
		assertEquals("1,2,3,4,5,6,7", check.getStringExtra("billIds"));
		assertEquals(425.0, check.getDoubleExtra("reduction", 0), 0.001);
	}

	@Test
	public void j60_offsetTheParkingFee() {
		loginZhangSan();
		ParkingFeeInvestmentPayActivity pay = parkingPlan(this, 0, "1800.00"); // the plans for 12 months
		assertTrue(screenText(pay).contains("桃源居1栋1单元101"));
		// A plate other than the seeded 粤B12345 keeps this order apart from the car that already
		// has a plan, which the repeat check would refuse.
		type(pay, R.id.parkingfee_card, "粤B88888");
		click(pay, R.id.btn_confirm);
		ParkingFeeInvestmentCheckActivity confirm = start(ParkingFeeInvestmentCheckActivity.class,
				startedAfterAnswer(ParkingFeeInvestmentCheckActivity.class));
		// 150.00 is the monthly parking fee: 1800.00 over 12 months.
		assertTrue(screenText(confirm).contains("150.00"));
		((android.widget.CheckBox) confirm.findViewById(R.id.cb_agree)).setChecked(true);
		click(confirm, R.id.btn_invest);
		Intent order = startedAfterAnswer(PropertyFeeInvestmentOrderActivity.class);
		assertEquals("ParkingFees", order.getStringExtra("model"));
		// lastPlan reads the newest planOrders entry, which this confirmation appended.
		com.google.gson.JsonObject plan = lastPlan();
		assertEquals("粤B88888", plan.get("car_number").getAsString());
		assertTrue(plan.get("address").getAsString().endsWith("桃源居1栋1单元101"));
		// A new plan has tradingStatus "0" while its deposit is unpaid.
		assertEquals("0", plan.get("tradingStatus").getAsString());
		assertEquals("12", plan.get("months").getAsString());
	}

	/**
	 * Expects planOrders to be non-empty; on an empty array get(size - 1) would throw.
	 */
	com.google.gson.JsonObject lastPlan() {
		com.google.gson.JsonArray plans = server.snapshot().getAsJsonArray("planOrders");
		return plans.get(plans.size() - 1).getAsJsonObject();
	}

	@Test
	public void j61_confirmAndPayTheDeposit() {
		PropertyFeeInvestmentCheckActivity confirm = start(PropertyFeeInvestmentCheckActivity.class, propertyPlanToConfirm());
		// The referee is a registered mobile, the one loginZhangSan uses, and the server stores it
		// as inviter.
		type(confirm, R.id.et_referee, "13800000001");
		((android.widget.CheckBox) confirm.findViewById(R.id.cb_agree)).setChecked(true);
		click(confirm, R.id.btn_invest);
		PropertyFeeInvestmentOrderActivity order = start(PropertyFeeInvestmentOrderActivity.class,
				startedAfterAnswer(PropertyFeeInvestmentOrderActivity.class));
		// sn keys the plan both on the server and in the deposit page's URL.
		String sn = lastPlan().get("sn").getAsString();
		assertEquals("13800000001", lastPlan().get("inviter").getAsString());
		assertTrue(screenText(order).contains("26300.00"));

		// the deposit is paid on the web page; coming back without paying
		click(order, R.id.btn_invset);
		assertTrue(startedAfterAnswer(TrainActivity.class).getStringExtra("load_url").endsWith("planpay?sn=" + sn));
		// Confirming the dialog shown on return leads to the paid check; without a notifyPaid the
		// failure toast shows and the order page stays.
		clickDialog(R.id.submit_button);
		waitFor("the unpaid answer", () -> order.getString(R.string.e_payment_investment_fail).equals(toast()));

		// paid this time: the gateway's notice reaches the server
		click(order, R.id.btn_invset);
		startedAfterAnswer(TrainActivity.class);
		// notifyPaid must come before the dialog is confirmed, so that the check finds the plan
		// paid.
		server.notifyPaid(sn);
		clickDialog(R.id.submit_button);
		assertEquals("PropertyActivity", startedAfterAnswer(PropertyFeeInvestmentMainActivity.class).getStringExtra("model"));
		// Once paid, the property summary opens and the order page closes.
		assertTrue(order.isFinishing());
	}

	/**
	 * Clicks a view of the latest dialog and idles the main looper, so the work its handler posts
	 * has run when this returns.
	 */
	static void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void j62_planOrdersAndTheirDetail() {
		loginZhangSan();
		// The parking orders list shows the seeded 22500.00 plan, and its first row is unpaid and
		// carries the plate 粤B12345.
		tapFirstRow(this, PropertyDiscountOrderActivity.class, R.id.pro_disc_order_list, "ParkingFees", "22500.00");
		PropertyDiscountOrderDetailAvtivity detail = start(PropertyDiscountOrderDetailAvtivity.class,
				nextStarted(PropertyDiscountOrderDetailAvtivity.class));
		assertTrue(screenText(detail).contains("待付款"));
		assertTrue(screenText(detail).contains("粤B12345"));
		click(detail, R.id.btn_pay);
		// Paying an unpaid order from its detail opens the same web pay page, keyed by that
		// order's sn.
		assertTrue(startedAfterAnswer(TrainActivity.class).getStringExtra("load_url").endsWith("planpay?sn=CF2024011000025678"));
		clickDialog(R.id.submit_button);
		waitFor("the unpaid answer", () -> detail.getString(R.string.e_payment_investment_fail).equals(toast()));
	}

	@Test
	public void j63_offsetRecordsAndTheirDetail() {
		loginZhangSan();
		tapFirstRow(this, PropertyDiscountRecordActivity.class, R.id.pro_disc_record_list, "PropertyActivity", "21000.00");
		Intent detail = nextStarted(PropertyDiscountRecordDetailActivity.class);
		// The first property record row opens the detail of order id 1.
		assertEquals("1", detail.getStringExtra("order_id"));
		PropertyDiscountRecordDetailActivity d = start(PropertyDiscountRecordDetailActivity.class, detail);
		waitFor("the months offset", () -> screenText(d).contains("2024-01"));
		assertTrue(screenText(d).contains("140.00"));
	}

	@Test
	public void j63_arrearsOffsetRecordAndItsDetail() {
		loginAs("13800000003", "111111");
		// For PropertyFees the record row opens PropertyFeesRecordActivity rather than the record
		// detail page.
		tapFirstRow(this, PropertyDiscountRecordActivity.class, R.id.pro_disc_record_list, "PropertyFees", "2200.00");
		PropertyFeesRecordActivity d = start(PropertyFeesRecordActivity.class, nextStarted(PropertyFeesRecordActivity.class));
		waitFor("the months offset", () -> screenText(d).contains("2024-04"));
		assertTrue(screenText(d).contains("欠费抵扣"));
	}
}
