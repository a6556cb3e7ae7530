package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The rules that giving coupons rests on. */
public class CouponsRulesTest extends AppTestBase {

	@Test
	public void givingNeedsAMobileAndATickedSerialAndTheServerMayRefuse() {
		DiscountCouponNewDetailActivity detail = CouponsTest.openCoupon(this, CouponsTest.myCoupons(this), 2);
		click(detail, R.id.btn_giveto);
		DiscountCouponNewGiveToActivity give = start(DiscountCouponNewGiveToActivity.class, nextStarted(DiscountCouponNewGiveToActivity.class));

		// a serial ticked, no mobile
		CouponsTest.tick(give, 0);
		click(give, R.id.btn_ensure);
		assertEquals("请输入正确的手机号码", toast());

		// a mobile, no serial ticked (the tap again unticks it)
		CouponsTest.tick(give, 0);
		type(give, R.id.et_content, "13800000002");
		click(give, R.id.btn_ensure);
		assertEquals("请选择要转增优惠码", toast());

		// the server refuses a gift to oneself, and says so
		CouponsTest.tick(give, 0);
		type(give, R.id.et_content, "13800000001");
		click(give, R.id.btn_ensure);
		waitFor("the refusal", () -> "不能转赠给自己".equals(toast()));

		assertFalse(give.isFinishing());
		assertEquals("10001", CouponsTest.owner(server.snapshot(), "SN1002"));
		assertEquals("10001", CouponsTest.owner(server.snapshot(), "SN1001"));
	}
}
