/*
 * Covers the property-fee features: the fee menu, paying arrears month by month, first, added and
 * corrected fee addresses, choosing and deleting an address, prepaying the management fee, the
 * services menu, and the order and payment logs. Screen contents and the server snapshot are
 * checked together. The static helpers clickText, findText, pick, addressPicker and unit take what
 * they need as parameters so other test classes can call them. pick keeps the last dialog it used
 * in the static field picked, so each call acts on the dialog opened by the click just before it.
 * That is why every pick must follow the click that opens its dialog.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lantebex.app.helper.SharePreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** E-payment and the property fee: J43–J51. */
public class PropertyFeeTest extends AppTestBase {

	/** Clicks the nearest clickable view around the shown text. */
	static void clickText(Activity a, String text) {
		// A miss fails with the whole screen text, which shows what was actually on screen.
		View v = findText(a.getWindow().getDecorView(), text);
		if (v == null) throw new AssertionError("no text " + text + " in\n" + screenText(a));
		while (!v.isClickable()) v = (View) v.getParent();
		v.performClick();
	}

	static View findText(View v, String text) {
		// A view that is not VISIBLE is skipped together with all of its children, so a hidden
		// copy of the text is never matched.
		if (v.getVisibility() != View.VISIBLE) return null;
		// Matches the whole text exactly, not a substring.
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Depth-first in child order; the first match found wins.
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The fee menu, as the home tab's "物业缴费" item (proto EPaymentActivity) opens it. */
	private EPaymentActivity feeMenu() {
		loginZhangSan();
		// Opens the menu directly, without the home screen, for tests that only need the menu.
		return menu(new Intent(app(), EPaymentActivity.class));
	}

	private EPaymentActivity menu(Intent intent) {
		EPaymentActivity menu = start(EPaymentActivity.class, intent);
		ListView lv = (ListView) menu.findViewById(R.id.eproperty_layout);
		// The adapter is set only after the menu items load.
		waitFor("the fee menu", () -> lv.getAdapter() != null);
		return menu;
	}

	@Test
	public void j43_feeMenu() {
		// Goes through the home screen so that the menu item's own click is what opens the fee
		// menu.
		MainActivity main = HomeCardsTest.home(this);
		clickText(main, "物业缴费");
		EPaymentActivity menu = menu(nextStarted(EPaymentActivity.class));
		ListView lv = (ListView) menu.findViewById(R.id.eproperty_layout);
		// The count includes every adapter row, 4 in all.
		assertEquals(4, lv.getAdapter().getCount());
		String text = screenText(menu);
		assertTrue(text, text.contains("缴物业费") && text.contains("手机缴物业费，随时随地") && text.contains("彩富人生增值计划"));
		clickRow(lv, 2);
		nextStarted(ParkingFeeActivity.class);
		// Choosing row 2 stores that row's title in preferences under caldavo_epay_title before
		// the parking screen opens.
		assertEquals("预缴停车费", SharePreferenceHelper.getValue(menu, "caldavo_epay_title", String.class));
	}

	/** The property fee screen as the fee menu's first row opens it. */
	private PropertyFeeActivity propertyFee(String type) {
		EPaymentActivity menu = feeMenu();
		// "property" opens row 0; any other value opens row 1, the prepay entry used by j48.
		clickRow((ListView) menu.findViewById(R.id.eproperty_layout), "property".equals(type) ? 0 : 1);
		return start(PropertyFeeActivity.class, nextStarted(PropertyFeeActivity.class));
	}

	@Test
	public void j44_payPropertyFeeArrears() {
		PropertyFeeActivity fee = propertyFee("property");
		TextView total = (TextView) fee.findViewById(R.id.tv_totalmoney);
		// The total stays empty until the arrears load, which makes it a reliable signal that the
		// screen is ready.
		waitFor("the arrears", () -> total.getText().length() > 0);
		String text = screenText(fee);
		assertTrue(text, text.contains("缴物业费") && text.contains("桃源居") && text.contains("1栋1单元101"));
		// Three unpaid months total 425.00.
		assertTrue(text, text.contains("3个月") && text.contains("425.00元"));
		waitFor("the payment log button", () -> fee.findViewById(R.id.btn_checkrecord).getVisibility() == View.VISIBLE);

		click(fee, R.id.ll_pro);
		PropertyFeePayActivity pay = start(PropertyFeePayActivity.class, nextStarted(PropertyFeePayActivity.class));
		ExpandableListView months = (ExpandableListView) pay.findViewById(R.id.profee_list);
		// rows: 2024-03, its bills toggle, 2024-02, toggle, 2024-01, toggle; pick March and January
		months.getExpandableListAdapter().getGroupView(0, false, null, months).performClick();
		months.getExpandableListAdapter().getGroupView(4, false, null, months).performClick();
		// March and January together come to 285.00, so February accounts for the remaining 140.00
		// of the 425.00.
		assertEquals("285.00元", ((TextView) pay.findViewById(R.id.tv_total)).getText().toString());
		click(pay, R.id.btn_pay);
		// The checkout opens only after the server has created the order for the two months.
		CheckoutActivity checkout = start(CheckoutActivity.class, startedAfterAnswer(CheckoutActivity.class));
		String sn = checkout.getIntent().getStringExtra("sn");
		JsonObject order = order(sn);
		assertEquals("PropertyFees", order.get("model").getAsString());
		assertEquals("285.00", order.get("amount").getAsString());

		// pays with the first gateway (Alipay), whose stand-in answers unpaid
		waitFor("the gateways", () -> checkout.findViewById(R.id.ll_pay_type).getVisibility() == View.VISIBLE);
		click(checkout, R.id.btn_pay);
		waitFor("the Alipay answer", () -> "支付失败".equals(toast()));
		// A failed payment leaves the order at status "0" and keeps the checkout open.
		assertEquals("0", order(sn).get("status").getAsString());
		assertFalse(checkout.isFinishing());
	}

	/**
	 * The dialog used by the last pick. Excluding it keeps a dialog that is still showing from
	 * being picked twice; the field is static, so it carries over between calls and tests.
	 */
	private static Dialog picked;

	/** Picks row pos of the next list dialog (region, building, room, months…) once it shows. */
	static void pick(AppTestBase t, int pos) {
		// An array serves as a mutable holder because the lambda can only capture effectively
		// final locals.
		Dialog[] shown = new Dialog[1];
		t.waitFor("a list dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Only dialogs that carry the spinner list count, which filters out every other
				// dialog on screen.
				if (d != picked && d.isShowing() && d.findViewById(R.id.spinner_listview) != null) shown[0] = d;
			}
			return shown[0] != null;
		});
		picked = shown[0];
		clickRow((ListView) picked.findViewById(R.id.spinner_listview), pos);
	}

	@Test
	public void j45_firstPropertyAddress() {
		loginAs("13800000004", "123456");
		// The title preference is set by hand because this test skips the menu that would normally
		// save it.
		SharePreferenceHelper.saveValue(app(), "caldavo_epay_title", "缴物业费");
		start(PropertyFeeActivity.class, new Intent(app(), PropertyFeeActivity.class).putExtra("type", "property"));
		// 赵六 has no fee address yet: the first-address screen opens with his community
		Intent firstIntent = startedAfterAnswer(FirstPayAddressActivity.class);
		FirstPayAddressActivity first = start(FirstPayAddressActivity.class, firstIntent);
		assertTrue(screenText(first).contains("香蜜湖花园"));

		// another community through the region picker: 广东省 / 深圳市 / 南山区 / 海月花园
		click(first, R.id.change_address_button);
		Intent pickerIntent = nextStarted(ParkingFeeAddressActivity.class);
		ParkingFeeAddressActivity picker = start(ParkingFeeAddressActivity.class, pickerIntent);
		click(picker, R.id.button_update_province);
		pick(this, 1);
		click(picker, R.id.button_update_city);
		pick(this, 0);
		click(picker, R.id.button_update_region);
		pick(this, 0);
		click(picker, R.id.button_update_community);
		pick(this, 1);
		click(picker, R.id.save_update_address);
		// Hands the picker's own result code and data to the first-address screen, which then
		// shows the chosen community.
		shadowOf(first).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(screenText(first).contains("海月花园"));

		click(first, R.id.ll_first_fee_build);
		pick(this, 0);
		click(first, R.id.ll_first_fee_room);
		pick(this, 0);
		assertTrue(screenText(first).contains("A座") && screenText(first).contains("801"));
		click(first, R.id.save_first_payaddress_button);
		waitFor("the saved address", () -> first.isFinishing());
		assertEquals("property", nextStarted(PropertyFeeActivity.class).getStringExtra("type"));
		// Index 3 is the address appended after the three already on the server; its uid is the
		// logged-in user's.
		JsonObject a = server.snapshot().getAsJsonArray("propertyAddresses").get(3).getAsJsonObject();
		assertEquals("10004", a.get("uid").getAsString());
		assertEquals("602", a.get("community_id").getAsString());
		assertEquals("60211", a.get("room_id").getAsString());
	}

	@Test
	public void j45_addAddressFromTheFeeScreen() {
		PropertyFeeActivity fee = propertyFee("property");
		waitFor("the arrears", () -> ((TextView) fee.findViewById(R.id.tv_totalmoney)).getText().length() > 0);
		click(fee, R.id.btn_addaddress);
		UpdateAddressActivity add = start(UpdateAddressActivity.class, nextStarted(UpdateAddressActivity.class));
		// 广东省 / 深圳市 / 福田区 / 香蜜湖花园 / 3栋 / 1202
		int[] rows = { R.id.ll_update_province, R.id.ll_update_city, R.id.ll_update_region, R.id.ll_update_community, R.id.ll_update_build, R.id.ll_update_room };
		// One row to pick for each dialog above, in the same order; the comment above names the
		// choices.
		int[] picks = { 1, 0, 1, 0, 0, 0 };
		for (int i = 0; i < rows.length; i++) {
			click(add, rows[i]);
			pick(this, picks[i]);
		}
		assertTrue(screenText(add), screenText(add).contains("香蜜湖花园") && screenText(add).contains("1202"));
		click(add, R.id.save_update_address);
		waitFor("the saved address", () -> add.isFinishing());
		assertEquals("property", nextStarted(PropertyFeeActivity.class).getStringExtra("type"));
		// The chosen room is saved in preferences as well as on the server.
		assertEquals("60311", SharePreferenceHelper.getPropertyAddress(app()).getRoomId());
		JsonObject a = server.snapshot().getAsJsonArray("propertyAddresses").get(3).getAsJsonObject();
		assertEquals("10001", a.get("uid").getAsString());
		assertEquals("60311", a.get("room_id").getAsString());
	}

	/** The saved-address picker as a fee screen's address row opens it (action type 1: property, 2: parking). */
	static PayFeeAddressActivity addressPicker(AppTestBase t, Activity fee, String actionType, Intent[] request) {
		t.click(fee, R.id.ll_property_top);
		request[0] = t.nextStarted(PayFeeAddressActivity.class);
		assertEquals(actionType, request[0].getStringExtra("action_type"));
		PayFeeAddressActivity picker = t.start(PayFeeAddressActivity.class, request[0]);
		// listAdapter is set only once the saved addresses have loaded.
		t.waitFor("the saved addresses", () -> picker.listAdapter != null);
		return picker;
	}

	@Test
	public void j46_chooseOrDeleteFeeAddress() {
		PropertyFeeActivity fee = propertyFee("property");
		waitFor("the arrears", () -> ((TextView) fee.findViewById(R.id.tv_totalmoney)).getText().length() > 0);
		Intent[] request = new Intent[1];
		PayFeeAddressActivity picker = addressPicker(this, fee, "1", request);
		ListView lv = picker.list_payfeeaddress;
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(screenText(picker).contains("1栋1单元101") && screenText(picker).contains("1栋1单元102"));

		// a swipe shows the delete button of 1单元101
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_delete).performClick();
		waitFor("the delete", () -> lv.getAdapter().getCount() == 1);
		JsonArray left = server.snapshot().getAsJsonArray("propertyAddresses");
		// The server keeps 2 addresses, and the one with id 1 is listed first.
		assertEquals(2, left.size());
		assertEquals("1", left.get(0).getAsJsonObject().get("id").getAsString());

		clickRow(lv, 0);
		// 1001 is the result code the picker sets when an address is chosen; the fee screen
		// reloads on it.
		assertEquals(1001, shadowOf(picker).getResultCode());
		shadowOf(fee).receiveResult(request[0], 1001, shadowOf(picker).getResultIntent());
		// Address 1单元102 owes 240.00 over 2 months.
		waitFor("the arrears of 1单元102", () -> screenText(fee).contains("240.00元"));
		assertTrue(screenText(fee).contains("1栋1单元102") && screenText(fee).contains("2个月"));
	}

	@Test
	public void j47_correctAddress() {
		// Turning this server setting on makes the fee screen check the address's ID card after
		// the address changes.
		server.setting("idcard_switch", "on");
		PropertyFeeActivity fee = propertyFee("property");
		waitFor("the arrears", () -> ((TextView) fee.findViewById(R.id.tv_totalmoney)).getText().length() > 0);
		Intent[] request = new Intent[1];
		PayFeeAddressActivity picker = addressPicker(this, fee, "1", request);
		clickRow(picker.list_payfeeaddress, 1);
		shadowOf(fee).receiveResult(request[0], 1001, shadowOf(picker).getResultIntent());
		// 1单元102 is registered to an ID card that its fee address lacks
		waitFor("the address check", () -> fee.isFinishing());
		ResetPayAddressActivity reset = start(ResetPayAddressActivity.class, nextStarted(ResetPayAddressActivity.class));
		String text = screenText(reset);
		assertTrue(text, text.contains("修改缴费地址") && text.contains("桃源居") && text.contains("1单元102"));
		// the building shown came with the screen, not from the picker: the room asks for a building first
		click(reset, R.id.ll_first_fee_room);
		assertEquals(reset.getString(R.string.firstpayaddressactivity_msg_1), toast());

		type(reset, R.id.edit_user_idcard, "440305198001019999");
		click(reset, R.id.save_first_payaddress_button);
		// An ID number that does not match the room's registration is refused with this toast, and
		// the screen stays open.
		waitFor("the refusal", () -> "身份证号与房屋登记不符".equals(toast()));
		type(reset, R.id.edit_user_idcard, "440305198001011234");
		// the user picks another building (2栋, second row) and its room
		click(reset, R.id.ll_first_fee_build);
		pick(this, 1);
		click(reset, R.id.ll_first_fee_room);
		pick(this, 0);
		click(reset, R.id.save_first_payaddress_button);
		waitFor("the correction", () -> reset.isFinishing());
		nextStarted(PropertyFeeActivity.class);
		JsonObject a = server.snapshot().getAsJsonArray("propertyAddresses").get(0).getAsJsonObject();
		assertEquals("440305198001011234", a.get("id_card").getAsString());
		// Five saved fields joined into one string are compared in a single assertion: the new
		// building, its room and the related ids.
		assertEquals("6012 2栋 cc6012 60121 2单元301", a.get("build_id").getAsString() + " " + a.get("build").getAsString() + " "
				+ a.get("colorcloud_id").getAsString() + " " + a.get("room_id").getAsString() + " " + a.get("room").getAsString());
	}

	@Test
	public void j48_prepayManagementFee() {
		PropertyFeeActivity fee = propertyFee("prepay");
		// Before prepaying, the unit's prepaid balance shows 200.00.
		waitFor("the prepaid balance", () -> screenText(fee).contains("200.00元"));
		click(fee, R.id.ll_propredict);
		PropertyPredictPayActivity prepay = start(PropertyPredictPayActivity.class, nextStarted(PropertyPredictPayActivity.class));
		waitFor("the fee items", () -> prepay.findViewById(R.id.ll_bottomcontent).getVisibility() == View.VISIBLE);

		click(prepay, R.id.ll_gocontent);
		PropertyPredictListActivity items = start(PropertyPredictListActivity.class, nextStarted(PropertyPredictListActivity.class));
		waitFor("the fee items", () -> screenText(items).contains("公摊水电费"));
		assertTrue(screenText(items).contains("物业管理费") && screenText(items).contains("已开通"));

		click(prepay, R.id.ll_type);
		pick(this, 1); // 3 months
		// Three months cost 420.00, which is 140.00 a month.
		waitFor("the amount", () -> "420.00".equals(((TextView) prepay.findViewById(R.id.profee_total)).getText().toString()));
		click(prepay, R.id.btn_pay);
		PropertyPredictOrderActivity order = start(PropertyPredictOrderActivity.class, nextStarted(PropertyPredictOrderActivity.class));
		assertTrue(screenText(order).contains("420.00"));
		click(order, R.id.propertyfee_order_pay);
		CheckoutActivity checkout = start(CheckoutActivity.class, startedAfterAnswer(CheckoutActivity.class));
		String sn = checkout.getIntent().getStringExtra("sn");
		assertEquals("AdvanceFees", order(sn).get("model").getAsString());
		assertEquals("420.00", order(sn).get("amount").getAsString());

		// a test sets Alipay to paid and sends the gateway's notice
		waitFor("the gateways", () -> checkout.findViewById(R.id.ll_pay_type).getVisibility() == View.VISIBLE);
		// Queues this result string for the next PayTask call, so the checkout's Alipay step
		// reports it instead of failing.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		click(checkout, R.id.btn_pay);
		Intent paid = startedAfterAnswer(PayResultActivity.class);
		// notifyPaid returns true here because the order exists and has just been paid.
		assertTrue(server.notifyPaid(sn));
		PayResultActivity result = start(PayResultActivity.class, paid);
		waitFor("the paid order", () -> screenText(result).contains("支付成功"));
		// The unit's advance balance grows from 200.00 by the 420.00 paid, to 620.00.
		assertEquals("620.00", unit("60111").get("advance").getAsString());
	}

	/**
	 * Linear search of the snapshot's units by id; it fails the test if no unit matches.
	 */
	static JsonObject unit(String id) {
		for (JsonElement e : server.snapshot().getAsJsonArray("units")) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
		}
		throw new AssertionError("no unit " + id);
	}

	@Test
	public void j49_propertyServicesMenu() {
		loginZhangSan();
		PropertyServicesActivity menu = start(PropertyServicesActivity.class);
		ListView lv = (ListView) menu.findViewById(R.id.propertyservices_lv);
		assertTrue(screenText(menu).contains("投诉") && screenText(menu).contains("表扬"));
		clickRow(lv, 0);
		// Row 0 dials the service number and takes the intent off the queue, so later rows start
		// from a clean queue.
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000123456", dial.getDataString());
		clickRow(lv, 1);
		RepairDetailsActivity complain = start(RepairDetailsActivity.class, nextStarted(RepairDetailsActivity.class));
		assertTrue(screenText(complain).contains("投诉内容"));
		clickRow(lv, 2);
		Intent praise = nextStarted(TrainActivity.class);
		// Row 2 opens a web page whose URL carries the logged-in user's customer id.
		assertTrue(praise.getStringExtra("load_url").endsWith("/suggestion/praise?cust_id=10001"));
	}

	@Test
	public void j50_feeOrderRecords() {
		PropertyFeeActivity fee = propertyFee("property");
		waitFor("the arrears", () -> ((TextView) fee.findViewById(R.id.tv_totalmoney)).getText().length() > 0);
		click(fee, R.id.btn_checkorder);
		PayRecordActivity records = start(PayRecordActivity.class, nextStarted(PayRecordActivity.class));
		ListView lv = pullList(records, R.id.payrecord_list);
		// Only one property fee order is listed; rows() gives the list's row count for the check.
		waitFor("the property fee orders", () -> rows(lv) == 1);
		assertTrue(screenText(records), screenText(records).contains("缴费金额：280.00") && screenText(records).contains("已支付"));

		((Spinner) records.findViewById(R.id.payrecord_spinner)).setSelection(1);
		waitFor("the parking fee orders", () -> screenText(records).contains("缴费金额：450.00"));
		assertTrue(screenText(records).contains("待支付"));
		// Position 1 is the first data row after the header; a null view is enough because the
		// handler only reads the position.
		lv.performItemClick(null, 1, 0);
		PayRecordDetailActivity detail = start(PayRecordDetailActivity.class, nextStarted(PayRecordDetailActivity.class));
		waitFor("the order", () -> screenText(detail).contains("SN2024011001"));
		assertTrue(screenText(detail).contains("粤B12345") && screenText(detail).contains("待支付"));
		click(detail, R.id.payrecord_detail_bn_pay);
		// The unpaid parking order's sn goes on to the checkout.
		assertEquals("SN2024011001", nextStarted(CheckoutActivity.class).getStringExtra("sn"));
	}

	@Test
	public void j51_propertyPaymentLog() {
		PropertyFeeActivity fee = propertyFee("property");
		waitFor("the payment log button", () -> fee.findViewById(R.id.btn_checkrecord).getVisibility() == View.VISIBLE);
		click(fee, R.id.btn_checkrecord);
		PropertyPayRecordActivity log = start(PropertyPayRecordActivity.class, nextStarted(PropertyPayRecordActivity.class));
		ListView lv = pullList(log, R.id.life_category_list);
		waitFor("the payment log", () -> rows(lv) == 2);
		assertTrue(screenText(log), screenText(log).contains("SN2023120501") && screenText(log).contains("2024-01-15"));
		// Position 2 is the second log entry, counted after the header; its detail lists the
		// months it paid.
		lv.performItemClick(null, 2, 0);
		PropertyPayRecordDetailActivity detail = start(PropertyPayRecordDetailActivity.class, nextStarted(PropertyPayRecordDetailActivity.class));
		waitFor("the months paid", () -> screenText(detail).contains("2023-11"));
		assertTrue(screenText(detail), screenText(detail).contains("2023-10") && screenText(detail).contains("140"));
	}
}
