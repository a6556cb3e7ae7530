/*
 * Robolectric tests that walk from the My tab to the record menus, from a purchase order list to
 * each order's detail, and from the home screen to a discounted good. Each step clicks a view,
 * takes the intent the app fired with nextStarted, and starts the next screen from that intent, so
 * each screen is reached the way the app reaches it. Data loaded from the server is checked by
 * waiting for it to appear in the screen's text.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J78–J80: my records menu, purchase orders and their detail, discounted goods. */
public class RecordsAndGoodsTest extends AppTestBase {

	@Test
	public void j78_myRecordsMenu() {
		MainActivity main = MyTabTest.myTab(this);
		click(main, R.id.rl_order);
		OrderRecordListMenuActivity menu = start(OrderRecordListMenuActivity.class, nextStarted(OrderRecordListMenuActivity.class));
		assertTrue(screenText(menu).contains("物业缴费记录\n彩票购买记录\n充值记录\n报修记录"));
		ListView lv = (ListView) menu.findViewById(R.id.lv_list_menu);
		// The order must match the menu rows asserted just above, because row i is expected to
		// open opens[i].
		Class<?>[] opens = { PayRecordActivity.class, PurchaseRecordActivity.class, PayChargeRecordActivity.class, RepairRecordActivity.class };
		for (int i = 0; i < opens.length; i++) {
			clickRow(lv, i);
			// The array holds Class<?> values, so asSubclass narrows each one to an Activity
			// subtype before it is handed to nextStarted.
			nextStarted(opens[i].asSubclass(android.app.Activity.class));
		}
	}

	@Test
	public void j79_purchaseOrdersAndDetail() {
		loginZhangSan();
		OrderRecordListMenuActivity menu = start(OrderRecordListMenuActivity.class);
		clickRow((ListView) menu.findViewById(R.id.lv_list_menu), 1);
		// Row 1 of the record menu is the purchase record list.
		PurchaseRecordActivity list = start(PurchaseRecordActivity.class, nextStarted(PurchaseRecordActivity.class));
		ListView lv = pullList(list, R.id.coupon_list);
		waitFor("the orders", () -> screenText(list).contains("好又多超市\n45.00\n50元代金券\n2024-02-03"));

		clickRow(lv, 1); // the newest, paid order has no pay button; 0 is the list's header row
		CLOrderDetailActivity paid = start(CLOrderDetailActivity.class, nextStarted(CLOrderDetailActivity.class));
		waitFor("the paid order", () -> screenText(paid).contains("SN2024020408"));
		assertEquals(View.GONE, paid.findViewById(R.id.btn_pay).getVisibility());

		// Row 2 is the older order, which is still unpaid and so still shows its pay button.
		clickRow(lv, 2);
		CLOrderDetailActivity detail = start(CLOrderDetailActivity.class, nextStarted(CLOrderDetailActivity.class));
		waitFor("the order", () -> screenText(detail).contains("SN2024020307"));
		assertTrue(screenText(detail).contains("待支付"));
		click(detail, R.id.orderdetail_btn_bussinessTel);
		// The dial intent does not target one of the app's own screens, so it is read raw from the
		// application's started-activity queue instead of through nextStarted.
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:075526110001", dial.getDataString());

		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_pay).getVisibility());
		// Paying passes the order's serial to CheckoutActivity as the "sn" extra and finishes the
		// detail screen.
		click(detail, R.id.btn_pay);
		assertEquals("SN2024020307", nextStarted(CheckoutActivity.class).getStringExtra("sn"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void j80_discountedGoods() {
		MainActivity main = HomeCardsTest.home(this);
		click(main, R.id.li_goods_more);
		CommodityListActivity list = start(CommodityListActivity.class, nextStarted(CommodityListActivity.class));
		ListView lv = pullList(list, R.id.pullToRefershListView1);
		waitFor("the goods", () -> screenText(list).contains("念善商城\n洗衣套餐卡\n￥120.00\n￥160.00\n鲜果礼盒"));

		clickRow(lv, 1);
		CommodityDetailsActivity d = start(CommodityDetailsActivity.class, nextStarted(CommodityDetailsActivity.class));
		waitFor("the good", () -> screenText(d).contains("0755-26110020"));
		assertTrue(screenText(d).contains("干洗十件\n衬衫、西装均可。"));
		// Calling a good's phone asks for confirmation first, and the dialog's OK button sends
		// ACTION_CALL. The unpaid order's phone sends ACTION_DIAL with no dialog.
		click(d, R.id.btn_tel);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_button_ok).performClick();
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-26110020", call.getDataString());
	}
}
