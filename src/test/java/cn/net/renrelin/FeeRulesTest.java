/*
 * Robolectric tests of the rules behind the property and parking fee screens, driven through
 * AppTestBase helpers (log in, start, click, pick, type, toast, waitFor). Each screen a tap opens
 * is launched by the test itself from the intent that nextStarted or startedAfterAnswer returns.
 * Every pick call comes right after the click that opens its choice list. A refused step is
 * checked three ways: its toast, no next activity started, and an unchanged count in
 * server.snapshot() or local storage.
 */
package cn.net.renrelin;

import static cn.net.renrelin.PropertyFeeTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lantebex.app.helper.SharePreferenceHelper;

import org.junit.Test;

/** Rules the property and parking fee jobs rest on (J44, J45, J48, J52, J54). */
public class FeeRulesTest extends AppTestBase {

	/**
	 * Counts the property addresses in the server's current snapshot, so a test can prove that a
	 * refused save added none and an accepted one added exactly one.
	 */
	private int addresses() {
		return server.snapshot().getAsJsonArray("propertyAddresses").size();
	}

	@Test
	public void theChosenMonthsMakeTheTotal() {
		loginZhangSan();
		// The "type" extra set to property selects the property fee flow; the arrears must load
		// from the server before the pay row can be used.
		PropertyFeeActivity fee = start(PropertyFeeActivity.class, new Intent(app(), PropertyFeeActivity.class).putExtra("type", "property"));
		// 2024-03: 120 + 20 + 5, 2024-02: 140, 2024-01: 140
		waitFor("the arrears", () -> screenText(fee).contains("425.00元"));
		click(fee, R.id.ll_pro);
		// nextStarted returns the intent the tap asked for, and start launches it, since
		// Robolectric does not run the back stack by itself.
		PropertyFeePayActivity pay = start(PropertyFeePayActivity.class, nextStarted(PropertyFeePayActivity.class));
		TextView total = (TextView) pay.findViewById(R.id.tv_total);
		// The pay screen opens with no month chosen, so the total starts at zero and paying is
		// refused without starting any screen.
		assertEquals("0.00元", total.getText().toString());
		click(pay, R.id.btn_pay);
		assertEquals("请选择要缴费的月份", toast());
		assertNull(shadowOf(app()).getNextStartedActivity());

		ExpandableListView months = (ExpandableListView) pay.findViewById(R.id.profee_list);
		// Each group view is drawn through the adapter and clicked, which toggles that month.
		// Group 0 holds 120 + 20 + 5, so choosing it alone gives 145.00.
		months.getExpandableListAdapter().getGroupView(0, false, null, months).performClick();
		assertEquals("145.00元", total.getText().toString());
		// Group 2 holds one 140 month, so adding it gives 145 + 140 = 285.00.
		months.getExpandableListAdapter().getGroupView(2, false, null, months).performClick();
		assertEquals("285.00元", total.getText().toString());
		// A second click on group 0 takes it back out: 285 − 145 = 140.00, which shows that a
		// click toggles rather than only selects.
		months.getExpandableListAdapter().getGroupView(0, false, null, months).performClick();
		assertEquals("140.00元", total.getText().toString());
		click(pay, R.id.btn_pay);
		// startedAfterAnswer waits for the server's reply before returning the checkout intent.
		// The order named by its "sn" extra must carry only the months still chosen.
		CheckoutActivity checkout = start(CheckoutActivity.class, startedAfterAnswer(CheckoutActivity.class));
		// the order holds February's bills only
		assertEquals("140.00", order(checkout.getIntent().getStringExtra("sn")).get("amount").getAsString());
	}

	@Test
	public void prepayByMonthsOrByAFreeAmount() {
		loginZhangSan();
		// Room, unit, community and address extras tell the prepay screen which room is being paid
		// for.
		Intent intent = new Intent(app(), PropertyPredictPayActivity.class).putExtra("room_id", "60111").putExtra("unitId", "60111")
				.putExtra("community_id", "601").putExtra("address", "桃源居1栋1单元101");
		PropertyPredictPayActivity prepay = start(PropertyPredictPayActivity.class, intent);
		TextView total = (TextView) prepay.findViewById(R.id.profee_total);
		// The type row opens the period list. Row 3 fixes the amount at 12 × 140 = 1680.00 and
		// locks the free-amount field.
		click(prepay, R.id.ll_type);
		pick(this, 3); // 12 months of 140
		waitFor("the amount", () -> "1680.00".equals(total.getText().toString()));
		assertTrue(!prepay.findViewById(R.id.edit_predictmoney).isEnabled());

		click(prepay, R.id.ll_type);
		pick(this, 4); // by amount: the field is cleared and open
		assertTrue(prepay.findViewById(R.id.edit_predictmoney).isEnabled());
		// With the free field empty, paying is refused and no order screen opens.
		click(prepay, R.id.btn_pay);
		assertEquals("预付费金额不能为空！", toast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		type(prepay, R.id.edit_predictmoney, "150");
		// A typed amount is mirrored into the total in the form 150.0, not the two-decimal form
		// used for months, and that same text goes on as the order screen's "total" extra.
		assertEquals("150.0", total.getText().toString());
		click(prepay, R.id.btn_pay);
		assertEquals("150.0", nextStarted(PropertyPredictOrderActivity.class).getStringExtra("total"));
	}

	@Test
	public void aPlateOfTheWrongFormIsRefused() {
		// Opens the parking fee screen of the first test account through ParkingFeeTest's helper.
		ParkingFeeActivity fee = ParkingFeeTest.zhangSansParkingFee(this);
		// Each plate breaks the expected form in a different way: too few characters, no leading
		// province character, one character too many, and a hyphen.
		for (String plate : new String[] { "粤B1234", "B123456", "粤B12345A", "粤B-1234" }) {
			type(fee, R.id.parkingfee_card, plate);
			click(fee, R.id.parkingfee_pay);
			// The plate is passed as the assert message, so a failure names the plate that got
			// through.
			assertEquals(plate, "请输入正确的车牌号", toast());
		}
		// a right plate still needs a fee type, then a period
		type(fee, R.id.parkingfee_card, "粤B54321");
		click(fee, R.id.parkingfee_pay);
		assertEquals("请选择停车类型", toast());
		// Picking row 0 sets a fee type but no period, so the amount is still 0 and the next pay
		// tap is refused.
		click(fee, R.id.change_parkingfee_type_linear);
		pick(this, 0);
		click(fee, R.id.parkingfee_pay);
		assertEquals("缴费金额为0，请重新选择！", toast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// None of the refusals reached the server, so its parking address list is still at two.
		assertEquals(2, server.snapshot().getAsJsonArray("parkingAddresses").size());
	}

	@Test
	public void anAddressWithoutBuildingOrRoomIsRefused() {
		loginAs("13800000004", "123456");
		// The address count is taken before any save attempt, so the check at the end compares
		// against this account's own starting data.
		int before = addresses();
		FirstPayAddressActivity first = start(FirstPayAddressActivity.class,
				new Intent(app(), FirstPayAddressActivity.class).putExtra("type", "property"));
		click(first, R.id.save_first_payaddress_button);
		assertEquals("请选择楼栋", toast());
		// The room list also refuses to open until a building is chosen, giving the same prompt as
		// saving.
		click(first, R.id.ll_first_fee_room);
		assertEquals("请选择楼栋", toast());
		click(first, R.id.ll_first_fee_build);
		pick(this, 0);
		click(first, R.id.save_first_payaddress_button);
		assertEquals("请选择房间", toast());

		UpdateAddressActivity update = start(UpdateAddressActivity.class, new Intent(app(), UpdateAddressActivity.class).putExtra("type", "property"));
		// Province, city, region and community are filled in, with row 1 for the province and row
		// 0 for the rest; building and room are left empty.
		int[] rows = { R.id.ll_update_province, R.id.ll_update_city, R.id.ll_update_region, R.id.ll_update_community };
		for (int row : rows) {
			click(update, row);
			pick(this, row == R.id.ll_update_province ? 1 : 0);
		}
		click(update, R.id.save_update_address);
		assertEquals("请完整选择缴费地址", toast());
		// The room row again asks for a building first, and nothing is added on the server.
		click(update, R.id.ll_update_room);
		assertEquals("请先选择楼栋", toast());
		assertEquals(before, addresses());

		EPaymentAddParkingAddressActivity parking = start(EPaymentAddParkingAddressActivity.class,
				new Intent(app(), EPaymentAddParkingAddressActivity.class).putExtra("from_id", "3"));
		int[] levels = { R.id.ll_province, R.id.ll_city, R.id.ll_region, R.id.ll_community };
		// These picks run in step with levels: row 1 for the province, row 0 below it.
		int[] picks = { 1, 0, 0, 0 };
		for (int i = 0; i < levels.length; i++) {
			click(parking, levels[i]);
			pick(this, picks[i]);
		}
		// A room number is typed while no building is chosen, and the building prompt still wins,
		// so the building check runs before the room check.
		type(parking, R.id.edit_cell, "801");
		click(parking, R.id.sure_register_button);
		assertEquals("请选择楼栋", toast());
		click(parking, R.id.ll_build);
		pick(this, 0);
		// With a building now chosen, clearing the room field makes the room number the missing
		// piece.
		type(parking, R.id.edit_cell, "");
		click(parking, R.id.sure_register_button);
		assertEquals("请输入房间号", toast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Nothing was saved locally as the parking car address either.
		assertNull(SharePreferenceHelper.getParkingCarAddress(app()));
	}

	/** 王五 adds 1栋1单元102, a room registered to an owner's ID card. */
	private FirstPayAddressActivity chooseRoomWithIdCard() {
		// Picks building row 0, then room row 1, which is the room tied to an ID card. The caller
		// must log in first, and a fresh FirstPayAddressActivity is started on each call.
		FirstPayAddressActivity first = start(FirstPayAddressActivity.class,
				new Intent(app(), FirstPayAddressActivity.class).putExtra("type", "property"));
		click(first, R.id.ll_first_fee_build);
		pick(this, 0);
		click(first, R.id.ll_first_fee_room);
		pick(this, 1);
		return first;
	}

	@Test
	public void anIdCardIsRequiredOnlyWhenTheSwitchIsOn() {
		loginAs("13800000003", "111111");
		int before = addresses();
		// switch off: no ID card field, and the room is accepted without one
		FirstPayAddressActivity off = chooseRoomWithIdCard();
		assertEquals(View.GONE, off.findViewById(R.id.edit_user_idcard).getVisibility());
		click(off, R.id.save_first_payaddress_button);
		waitFor("the saved address", () -> off.isFinishing());
		assertEquals(before + 1, addresses());

		// reset restores the server's starting data, so the address just added is gone; the later
		// assert that the count equals before depends on this. The login is repeated after the
		// reset.
		server.reset();
		loginAs("13800000003", "111111");
		// The switch is changed before the screen is started, and on this second run the ID field
		// is shown.
		server.setting("idcard_switch", "on");
		FirstPayAddressActivity on = chooseRoomWithIdCard();
		assertEquals(View.VISIBLE, on.findViewById(R.id.edit_user_idcard).getVisibility());
		click(on, R.id.save_first_payaddress_button);
		// The refusal is a toast that follows the server round trip, so the test waits for it
		// instead of reading it right away.
		waitFor("the refusal", () -> "请输入身份证号码".equals(toast()));
		assertEquals(before, addresses());
		// With an ID number typed, the same save now goes through and adds exactly one address.
		type(on, R.id.edit_user_idcard, "440305198001011234");
		click(on, R.id.save_first_payaddress_button);
		waitFor("the saved address", () -> on.isFinishing());
		assertEquals(before + 1, addresses());
	}
}
