/*
 * Robolectric tests of paying the parking fee and managing parking addresses. parkingFee writes
 * the menu title into shared preferences before it starts ParkingFeeActivity, and
 * zhangSansParkingFee adds the login and waits for the address. payThreeMonths then walks through
 * plate, fee type, period, order confirmation and checkout, returning once the pay gateways are
 * listed. Orders are checked on the server by the sn in the checkout intent, and WeChat's presence
 * is set through WXAPIFactory's static fields.
 */
package cn.net.renrelin;

import static cn.net.renrelin.PropertyFeeTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

/** The parking fee: J52–J55. */
public class ParkingFeeTest extends AppTestBase {

	/** The parking fee screen as the fee menu's third row opens it. */
	private static ParkingFeeActivity parkingFee(AppTestBase t) {
		// The screen's title comes from this preference key, so it is written before the start, as
		// the fee menu would write it.
		SharePreferenceHelper.saveValue(t.app(), "caldavo_epay_title", "预缴停车费");
		return t.start(ParkingFeeActivity.class);
	}

	/** 张三's parking fee screen, with his newest parking address (海月花园, 粤B54321, one fee type of 280 a month). */
	static ParkingFeeActivity zhangSansParkingFee(AppTestBase t) {
		t.loginZhangSan();
		ParkingFeeActivity fee = parkingFee(t);
		t.waitFor("the parking address", () -> screenText(fee).contains("海月花园"));
		return fee;
	}

	/** Plate, fee type (first), 3 months, pay, confirm: the checkout of the new parking order. */
	private CheckoutActivity payThreeMonths(ParkingFeeActivity fee, String plate) {
		type(fee, R.id.parkingfee_card, plate);
		click(fee, R.id.change_parkingfee_type_linear);
		pick(this, 0);
		click(fee, R.id.change_parkingfee_time_linear);
		// Row 1 of the period picker is three months; at 280 a month this gives 840.00.
		pick(this, 1);
		click(fee, R.id.parkingfee_pay);
		ParkingFeeOrderActivity confirm = start(ParkingFeeOrderActivity.class, startedAfterAnswer(ParkingFeeOrderActivity.class));
		click(confirm, R.id.parkingfee_order_pay);
		CheckoutActivity checkout = start(CheckoutActivity.class, startedAfterAnswer(CheckoutActivity.class));
		// The checkout is usable only once its radio group holds the gateways from the server.
		waitFor("the gateways", () -> ((RadioGroup) checkout.findViewById(R.id.rdg_pay_type)).getChildCount() > 0);
		return checkout;
	}

	@Test
	public void j52_payParkingFee() {
		ParkingFeeActivity fee = zhangSansParkingFee(this);
		assertTrue(screenText(fee).contains("A座801") && screenText(fee).contains("粤B54321"));
		CheckoutActivity checkout = payThreeMonths(fee, "粤B54321");
		// The order's sn travels in the checkout's intent.
		String sn = checkout.getIntent().getStringExtra("sn");
		JsonObject order = order(sn);
		assertEquals("ParkingFees", order.get("model").getAsString());
		assertEquals("840.00", order.get("amount").getAsString());
		assertEquals("3", order.get("period").getAsString());

		// WeChat Pay: the stand-in reports WeChat missing, so nothing is paid
		((RadioGroup) checkout.findViewById(R.id.rdg_pay_type)).check(1);
		click(checkout, R.id.btn_pay);
		waitFor("the WeChat answer", () -> "请安装或者升级最新版微信".equals(toast()));
		assertEquals("0", order(sn).get("status").getAsString());
	}

	@Test
	public void j53_switchOrDeleteParkingAddress() {
		ParkingFeeActivity fee = zhangSansParkingFee(this);
		PayFeeAddressActivity picker = PropertyFeeTest.addressPicker(this, fee, "2", new Intent[1]);
		ListView lv = picker.list_payfeeaddress;
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(screenText(picker).contains("粤B12345") && screenText(picker).contains("粤B54321"));

		// Deleting row 0, the newest address 粤B54321, leaves only 粤B12345 on the server.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_delete).performClick();
		waitFor("the delete", () -> lv.getAdapter().getCount() == 1);
		JsonArray left = server.snapshot().getAsJsonArray("parkingAddresses");
		assertEquals(1, left.size());
		assertEquals("粤B12345", left.get(0).getAsJsonObject().get("car_number").getAsString());

		// Tapping the remaining row goes back to the fee screen with that address.
		clickRow(lv, 0);
		ParkingFeeActivity again = start(ParkingFeeActivity.class, nextStarted(ParkingFeeActivity.class));
		String text = screenText(again);
		assertTrue(text, text.contains("桃源居") && text.contains("1栋1单元101") && text.contains("粤B12345"));
	}

	@Test
	public void j54_addParkingAddress() {
		// 王五 has no parking address: the add screen opens (from_id 3, kept on the device)
		loginAs("13800000003", "111111");
		parkingFee(this);
		EPaymentAddParkingAddressActivity add = start(EPaymentAddParkingAddressActivity.class,
				startedAfterAnswer(EPaymentAddParkingAddressActivity.class));
		assertEquals("3", add.getIntent().getStringExtra("from_id"));
		// 广东省 / 深圳市 / 南山区 / 桃源居 / 2栋, room 2单元301
		int[] rows = { R.id.ll_province, R.id.ll_city, R.id.ll_region, R.id.ll_community, R.id.ll_build };
		// picks parallels rows: the index chosen in each cascading picker, in order, since each
		// list depends on the choice before it.
		int[] picks = { 1, 0, 0, 0, 1 };
		for (int i = 0; i < rows.length; i++) {
			click(add, rows[i]);
			pick(this, picks[i]);
		}
		type(add, R.id.edit_cell, "2单元301");
		click(add, R.id.sure_register_button);
		ParkingFeeActivity fee = start(ParkingFeeActivity.class, nextStarted(ParkingFeeActivity.class));
		String text = screenText(fee);
		// The fee screen shows the new address before anything is saved on the server.
		assertTrue(text, text.contains("桃源居") && text.contains("2栋2单元301") && text.contains("广东省深圳市南山区"));

		// the pay step saves it on the server with the plate
		CheckoutActivity checkout = payThreeMonths(fee, "粤B66666");
		// Index 2 is the third parking address, after the two already on the server.
		JsonObject a = server.snapshot().getAsJsonArray("parkingAddresses").get(2).getAsJsonObject();
		assertEquals("10003", a.get("uid").getAsString());
		assertEquals("6012", a.get("build_id").getAsString());
		assertEquals("粤B66666", a.get("car_number").getAsString());
		// 450.00 is three months at 150 a month for this address's fee type.
		assertEquals("450.00", order(checkout.getIntent().getStringExtra("sn")).get("amount").getAsString());
	}

	@Test
	public void j55_parkingPaymentResult() {
		CheckoutActivity checkout = payThreeMonths(zhangSansParkingFee(this), "粤B54321");
		String sn = checkout.getIntent().getStringExtra("sn");
		// a test installs WeChat; the request goes to it and the gateway's notice says paid
		WXAPIFactory.supportAPI = 570425345;
		((RadioGroup) checkout.findViewById(R.id.rdg_pay_type)).check(1);
		click(checkout, R.id.btn_pay);
		// The wait ends on exactly one sent request, and its prepayId from the server starts with
		// wx.
		waitFor("the WeChat request", () -> WXAPIFactory.sentRequests.size() == 1);
		assertTrue(((PayReq) WXAPIFactory.sentRequests.get(0)).prepayId.startsWith("wx"));
		// notifyPaid must succeed for the order's sn before the result page reads the status.
		assertTrue(server.notifyPaid(sn));

		// The result page is started by hand with the extras the pay flow gives it: order id,
		// total and pay type.
		Intent intent = new Intent(app(), ParkingFeeResultActivity.class).putExtra("orderId", sn).putExtra("total", "840.0")
				.putExtra("paytype", "微信支付");
		ParkingFeeResultActivity result = start(ParkingFeeResultActivity.class, intent);
		// The page fetches the order's status, and the total 840.0 shows as 840.00.
		waitFor("the order status", () -> screenText(result).contains("实付金额：840.00元"));
		String text = screenText(result);
		assertTrue(text, text.contains("订单号：" + sn) && text.contains("红包抵扣：0.00元") && text.contains("支付方式：微信支付"));
		click(result, R.id.trytrain);
		assertEquals("百万大奖", nextStarted(TrainActivity.class).getStringExtra("title"));
		click(result, R.id.parkingfee_btn_submit);
		assertTrue(result.isFinishing());
		// Done closes the result page and starts the fee screen with FLAG_ACTIVITY_CLEAR_TOP; the
		// flag is masked out so the check holds whatever other flags are set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, nextStarted(ParkingFeeActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}}
