package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;

/** Jobs J68–J70: checking out an order, paying by bank card through Tenpay, the payment results. */
public class CheckoutTest extends AppTestBase {

	/** 张三's unpaid orders: parking 450.00 and power 50.00; his red-packet balance is 50.00. */
	static final String PARKING = "SN2024011001", POWER = "SN2024012104";

	/** The checkout as PayRecordDetailActivity and the other order screens open it. */
	static CheckoutActivity checkout(AppTestBase t, String sn) {
		CheckoutActivity c = t.start(CheckoutActivity.class, new Intent(t.app(), CheckoutActivity.class).putExtra("sn", sn));
		t.waitFor("the order's pay list", () -> c.payTypeList != null);
		return c;
	}

	/** Starts the result page the app started last, with its intent. */
	PayResultActivity result() {
		PayResultActivity r = start(PayResultActivity.class, nextStarted(PayResultActivity.class));
		waitFor("the order's status", () -> r.tvSn.getText().length() > 0);
		return r;
	}

	@Test
	public void j68_checkOutWithRedPacketsOrAlipay() {
		loginZhangSan();
		// Alipay part-payment: 20 in red packets, 430 to Alipay, whose stand-in answers unpaid
		CheckoutActivity c = checkout(this, PARKING);
		// a pasted amount over the balance, with three decimals, is held to the balance
		type(c, R.id.edt_redpackets_cost, "75.555");
		assertEquals("400.00", c.tvTotalPay.getText().toString());
		// a leading zero before a digit is cut back to "0", and the amount to pay follows the field
		type(c, R.id.edt_redpackets_cost, "05");
		assertEquals("0", text(c, R.id.edt_redpackets_cost));
		assertEquals("450.00", c.tvTotalPay.getText().toString());
		type(c, R.id.edt_redpackets_cost, "20");
		assertEquals("430.00", c.tvTotalPay.getText().toString());
		click(c, R.id.btn_pay);
		waitFor("Alipay's answer", () -> "支付失败".equals(toast()));
		assertTrue(PayTask.lastOrderInfo.contains(PARKING) && PayTask.lastOrderInfo.contains("total_fee=\"430.00\""));
		assertEquals("0", order(PARKING).get("status").getAsString());
		assertTrue(!c.isFinishing());

		// red packets cover the whole power order: the server pays it at once
		CheckoutActivity c2 = checkout(this, POWER);
		String shown = screenText(c2);
		assertTrue(shown, shown.contains("50.0") && shown.contains("支付宝") && shown.contains("微信5.0以上版本使用") && shown.contains("支持储蓄卡、信用卡"));
		type(c2, R.id.edt_redpackets_cost, "50");
		click(c2, R.id.btn_pay);
		waitFor("the result page", () -> c2.isFinishing());
		PayResultActivity r = result();
		String paid = screenText(r);
		assertTrue(paid, paid.contains("支付成功") && paid.contains("电费") && paid.contains("50.00"));
		assertEquals("1", order(POWER).get("status").getAsString());
		assertEquals("0.00", AccountTest.userOf(server.snapshot(), "13800000001").get("redpacket").getAsString());
	}

	@Test
	public void j69_payByBankCardThroughTenpay() throws Exception {
		loginZhangSan();
		CheckoutActivity c = checkout(this, PARKING);
		c.rdgPayType.findViewById(2).performClick();
		assertEquals("银行卡支付：", c.tvPayTypeName.getText().toString());
		click(c, R.id.btn_pay);
		Intent banks = startedAfterAnswer(PropertyFeeTenpayWapOrderActivity.class);
		assertEquals(PARKING, banks.getStringArrayExtra("Value_Array")[0]);

		PropertyFeeTenpayWapOrderActivity list = start(PropertyFeeTenpayWapOrderActivity.class, banks);
		assertTrue(screenText(list).contains("建设银行（信用卡）"));
		click(list, R.id.deposit_card_button);
		assertTrue(screenText(list).contains("建设银行（储蓄卡）"));
		click(list, R.id.layout_jsyh);
		Intent gate = nextStarted(TencentPayActivity.class);
		assertEquals("2013", gate.getStringExtra("bank_type"));
		assertEquals(banks.getStringExtra("tokenId"), gate.getStringExtra("tokenId"));

		// the Tenpay page closes through its JS bridge; nothing was paid
		TencentPayActivity pay = start(TencentPayActivity.class, gate);
		fromBridge(() -> pay.jSInterface.CloseWin());
		assertTrue(pay.isFinishing());
		PayResultActivity r = result();
		String failed = screenText(r);
		assertTrue(failed, failed.contains("支付失败") && failed.contains("450.00") && failed.contains("再次支付"));
		assertEquals("0", order(PARKING).get("status").getAsString());
	}

	@Test
	public void j70_seeThePaymentResults() {
		loginZhangSan();
		// Alipay's stand-in set to paid, and the payment's notice reaching the server
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		CheckoutActivity c = checkout(this, PARKING);
		click(c, R.id.btn_pay);
		waitFor("the result page", () -> c.isFinishing());
		server.notifyPaid(PARKING);
		PayResultActivity r = result();
		String paid = screenText(r);
		assertTrue(paid, paid.contains("支付成功") && paid.contains("车位费") && paid.contains("450.00"));
		click(r, R.id.btn_finish_or_again);
		assertTrue(r.isFinishing());

		// a failed payment offers to pay again
		PayResultActivity failed = start(PayResultActivity.class, new Intent(app(), PayResultActivity.class).putExtra("sn", POWER));
		waitFor("the failed result", () -> screenText(failed).contains("再次支付"));
		click(failed, R.id.btn_finish_or_again);
		assertEquals(POWER, nextStarted(CheckoutActivity.class).getStringExtra("sn"));

		// an order the server doesn't know is not shown as paid
		PayResultActivity unknown = start(PayResultActivity.class, new Intent(app(), PayResultActivity.class).putExtra("sn", "SN0000000000"));
		waitFor("the server's answer", () -> screenText(unknown).contains("订单不存在"));

		// the top-up result, as RechargeActivity opens it, and back to the top-up screen
		PropertyFeeResultActivity top = start(PropertyFeeResultActivity.class, new Intent(app(), PropertyFeeResultActivity.class)
				.putExtra("orderId", "SN2024020105").putExtra("total", "49.00").putExtra("chargeType", "1"));
		waitFor("the top-up's status", () -> screenText(top).contains("缴费成功"));
		String topUp = screenText(top);
		assertTrue(topUp, topUp.contains("手机充值") && topUp.contains("49.00") && topUp.contains("微信支付"));
		assertTrue(topUp, !topUp.contains("订单不存在") && !topUp.contains("：\n")); // each label once, before its value
		click(top, R.id.propertyfee_btn_finish);
		nextStarted(RechargeActivity.class);
		PropertyFeeResultActivity pending = start(PropertyFeeResultActivity.class, new Intent(app(), PropertyFeeResultActivity.class)
				.putExtra("orderId", "SN2024020206").putExtra("chargeType", "2"));
		waitFor("the unpaid top-up", () -> screenText(pending).contains("处理中"));

		// the record's result page
		PayRecordResultActivity rec = start(PayRecordResultActivity.class, new Intent(app(), PayRecordResultActivity.class)
				.putExtra("orderId", PARKING).putExtra("model", "ParkingFees").putExtra("total", "450"));
		assertTrue(screenText(rec).contains(PARKING) && screenText(rec).contains("450.00"));
		click(rec, R.id.parkingfee_btn_submit);
		nextStarted(PayRecordActivity.class);
	}
}
