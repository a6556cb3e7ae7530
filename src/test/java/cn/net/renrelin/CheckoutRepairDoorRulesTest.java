/*
 * Checks the refusals and limits around checkout, repair forms, ratings and door access. Each test
 * logs in, opens a screen with the intent the app would use, drives its views through the
 * AppTestBase helpers, then asserts on the toast, the view state and the server's snapshot.
 * CheckoutTest.checkout supplies a loaded checkout for the order numbers kept in CheckoutTest. The
 * amounts asserted here follow from those orders' totals and from 张三's 50.00 red-packet balance.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

/** The rules, branches and error paths that checkout, repairs and door access rest on. */
public class CheckoutRepairDoorRulesTest extends AppTestBase {

	@Test
	public void redPacketAmountIsCutToTheBalanceAndTheTotal() {
		loginZhangSan();
		// balance 50 under a total of 450: 80 is cut to the balance, the rest goes to the gateway
		CheckoutActivity c = CheckoutTest.checkout(this, CheckoutTest.PARKING);
		type(c, R.id.edt_redpackets_cost, "80");
		// The field is rewritten to the balance with one decimal, 50.0, while the amount to pay is
		// 450 − 50 = 400.00 with two decimals.
		assertEquals("50.0", c.edtRedpacketsCost.getText().toString());
		assertEquals("400.00", c.tvTotalPay.getText().toString());
		// Something is still left to pay, so the pay-type choice stays shown.
		assertEquals(View.VISIBLE, c.llPayType.getVisibility());

		// balance 50 over a total of 50: 60 is cut to the total and red packets pay it all
		CheckoutActivity c2 = CheckoutTest.checkout(this, CheckoutTest.POWER);
		type(c2, R.id.edt_redpackets_cost, "60");
		assertEquals("50.0", c2.edtRedpacketsCost.getText().toString());
		assertEquals("使用红包支付：", c2.tvPayTypeName.getText().toString());
		// With 50 − 50 = 0 left to pay, the label names red packets and the pay-type row is
		// hidden.
		assertEquals(View.GONE, c2.llPayType.getVisibility());
	}

	@Test
	public void checkoutClosesOnAPaidOrderAndNeedsWeChatForWeChatPay() {
		loginZhangSan();
		// This order number is one the server already holds as paid, so the screen finishes by
		// itself and explains why in a toast.
		CheckoutActivity paid = start(CheckoutActivity.class, new Intent(app(), CheckoutActivity.class).putExtra("sn", "SN2024011502"));
		waitFor("the paid order", () -> paid.isFinishing());
		assertEquals("该订单已经支付成功！", toast());

		CheckoutActivity c = CheckoutTest.checkout(this, CheckoutTest.PARKING);
		// Picks the pay-type button with id 1, the one whose payment goes to WeChat, as the
		// following steps show.
		c.rdgPayType.findViewById(1).performClick();
		click(c, R.id.btn_pay);
		waitFor("WeChat missing", () -> "请安装或者升级最新版微信".equals(toast()));
		// Before supportAPI is set, the tap stops at the toast and no request reaches WeChat.
		assertTrue(WXAPIFactory.sentRequests.isEmpty());

		// With WXAPIFactory.supportAPI set, the same tap gets as far as sending the request.
		WXAPIFactory.supportAPI = 570425345;
		click(c, R.id.btn_pay);
		waitFor("the request to WeChat", () -> !WXAPIFactory.sentRequests.isEmpty());
		PayReq req = (PayReq) WXAPIFactory.sentRequests.get(0);
		assertTrue(req.prepayId.startsWith("wx"));
		assertEquals("Sign=WXPay", req.packageValue);
		// Sending the request is not paying, so the order's status is still 0.
		assertEquals("0", order(CheckoutTest.PARKING).get("status").getAsString());
	}

	@Test
	public void repairWithoutContentAndRatingWithoutCommentAreRefused() {
		loginZhangSan();
		RepairDetailsActivity form = start(RepairDetailsActivity.class, new Intent(app(), RepairDetailsActivity.class)
				.putExtra("shopid", "0").putExtra("type", "publicRepair").putExtra("category_id", ""));
		// Spaces only count as empty content, so the form refuses them as it would a blank field.
		type(form, R.id.et_content, "   ");
		click(form, R.id.btn_submit);
		// The pause gives any request time to start; the unchanged count of 4 repairs then shows
		// that none was sent.
		pass(500);
		assertEquals("请填写报修内容", toast());
		assertFalse(form.isFinishing());
		assertEquals(4, server.snapshot().getAsJsonArray("repairs").size());

		EvaluateActivity rate = start(EvaluateActivity.class, new Intent(app(), EvaluateActivity.class).putExtra("id", "1").putExtra("type", "1"));
		// An empty comment is refused on the screen, which stays open.
		click(rate, R.id.submit);
		assertEquals("请输入意见", toast());
		assertFalse(rate.isFinishing());
	}

	@Test
	public void onlyAFinishedRepairCanBeRated() {
		MyTabTest.myTab(this);
		// the list says finished (frontStart 3), the server says dispatched (state 1): no rating
		RepairRecordDetailActivity open = start(RepairRecordDetailActivity.class, new Intent(app(), RepairRecordDetailActivity.class)
				.putExtra("id", "2").putExtra("type", "1").putExtra("frontStart", "3"));
		// Waiting for the repair's title ensures the server's answer has arrived, so the button
		// state reflects that answer and not the extra.
		waitFor("the repair", () -> screenText(open).contains("2号电梯按键失灵"));
		assertEquals(View.GONE, open.findViewById(R.id.evaluate_btn).getVisibility());
	}

	@Test
	public void grantingOnlyWhenTheServerSaysTheUserMay() {
		loginAs("13800000002", "654321");
		DoorControlActivity d = start(DoorControlActivity.class);
		waitFor("李四's applications", () -> screenText(d).contains("张三"));
		// For a user the server says may not grant, the grants-list button stays hidden.
		assertEquals(View.GONE, d.findViewById(R.id.btn_authorization_list).getVisibility());
		click(d, R.id.btn_authorization);
		assertEquals("您不具有授权权限", toast());
		// The hint is unchanged after the refused tap, so the grant form never opened.
		assertFalse("请输入被授权人手机号".equals(((EditText) d.findViewById(R.id.et_content)).getHint()));
	}

	@Test
	public void applyingNeedsElevenCharactersAndARegisteredAccount() {
		loginZhangSan();
		DoorControlActivity d = start(DoorControlActivity.class);
		waitFor("my applications", () -> screenText(d).contains("王五"));
		click(d, R.id.btn_apply_for);
		// Ten digits, one short of eleven, is refused on the phone with the app's own string.
		type(d, R.id.et_content, "1380000000");
		click(d, R.id.btn_ensure);
		assertEquals(app().getString(R.string.apply_search_bite_remind), toast());

		type(d, R.id.et_content, "13900000000");
		click(d, R.id.btn_ensure);
		// Eleven digits pass the local check, the server refuses an unregistered number, and
		// doorRecords keeps its 5 rows.
		waitFor("the server's answer", () -> "该账号未注册".equals(toast()));
		assertEquals(5, server.snapshot().getAsJsonArray("doorRecords").size());
	}
}
