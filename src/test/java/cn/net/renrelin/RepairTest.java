/*
 * Tests of reporting repairs and complaints, following them in the record lists, and rating them
 * once finished. The app's submissions are checked against server.snapshot(), which returns the
 * test server's current state as JSON. The repair form screen serves both repairs and complaints,
 * and the stored "type" tells them apart: "1" for a repair and "2" for a complaint. headerless
 * finds a row by its content, because header rows shift adapter positions.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Jobs J71–J74: reporting a repair or a complaint, following them, and rating the finished ones. */
public class RepairTest extends AppTestBase {

	/**
	 * Walks the snapshot's "repairs" array and compares each id as a string, so callers turn an
	 * int extra into a string first. A fresh snapshot is taken on each call, so it reflects the
	 * latest submission. It throws instead of returning null, so a missing repair fails the test
	 * and names the id.
	 */
	static JsonObject repair(String id) {
		for (JsonElement e : server.snapshot().getAsJsonArray("repairs")) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
		}
		throw new AssertionError("no repair " + id);
	}

	@Test
	public void j71_reportARepair() {
		loginZhangSan();
		EWeiXiuActivity menu = start(EWeiXiuActivity.class);
		ListView rows = (ListView) menu.findViewById(R.id.eweixiu_lv);
		// personal repairs are a web page whose address the server gives
		waitFor("the personal repair page's address", () -> !menu.isShowingLoading());
		// Row 2 opens a web page whose load_url comes from the server, so the click waits until
		// loading has ended.
		clickRow(rows, 2);
		assertTrue(nextStarted(TrainActivity.class).getStringExtra("load_url").contains("/page/eweixiu?cid=10001"));

		// Row 1 opens the public repair form.
		clickRow(rows, 1);
		RepairDetailsActivity form = start(RepairDetailsActivity.class, nextStarted(RepairDetailsActivity.class));
		assertTrue(screenText(form).contains("公共报修"));
		type(form, R.id.et_content, "3栋电梯门关不上");
		click(form, R.id.btn_submit);
		// The form finishes only after its submission has been answered, so isFinishing marks the
		// server's reply.
		waitFor("the submitted repair", () -> form.isFinishing());

		Intent done = nextStarted(ReportRepairConfirmActivity.class);
		ReportRepairConfirmActivity confirm = start(ReportRepairConfirmActivity.class, done);
		// The new repair's id comes back as an int extra. It defaults to 0 if absent, and then the
		// lookup below fails.
		String id = String.valueOf(done.getIntExtra("id", 0));
		String shown = screenText(confirm);
		assertTrue(shown, shown.contains("报修提交成功") && shown.contains("报修单号") && shown.contains(id));
		JsonObject r = repair(id);
		assertEquals("3栋电梯门关不上", r.get("content").getAsString());
		assertEquals("1", r.get("type").getAsString());

		// the complaint form of the property services screen goes the same way
		PropertyServicesActivity services = start(PropertyServicesActivity.class);
		// Row 1 of the property services list opens the same form for a complaint.
		clickRow((ListView) services.findViewById(R.id.propertyservices_lv), 1);
		RepairDetailsActivity complain = start(RepairDetailsActivity.class, nextStarted(RepairDetailsActivity.class));
		type(complain, R.id.et_content, "楼道堆放杂物");
		click(complain, R.id.btn_submit);
		waitFor("the submitted complaint", () -> complain.isFinishing());
		Intent done2 = nextStarted(ReportRepairConfirmActivity.class);
		assertTrue(screenText(start(ReportRepairConfirmActivity.class, done2)).contains("投诉单号"));
		assertEquals("2", repair(String.valueOf(done2.getIntExtra("id", 0))).get("type").getAsString());
	}

	@Test
	public void j72_trackMyRepairs() {
		// 张三's My tab, his data loaded (the record screens read the region names it stores)
		click(MyTabTest.myTab(this), R.id.rl_order);
		OrderRecordListMenuActivity records = start(OrderRecordListMenuActivity.class, nextStarted(OrderRecordListMenuActivity.class));
		// Row 3 of the record menu opens the repair records, the same order checked in j78.
		clickRow((ListView) records.findViewById(R.id.lv_list_menu), 3);
		RepairRecordActivity list = start(RepairRecordActivity.class, nextStarted(RepairRecordActivity.class));
		waitFor("my repairs", () -> screenText(list).contains("2号电梯按键失灵"));
		String shown = screenText(list);
		// The complaint must not appear among the repairs.
		assertTrue(shown, shown.contains("1栋3楼楼道灯不亮") && shown.contains("处理完成") && !shown.contains("楼下商铺夜间噪音太大"));

		ListView lv = pullList(list, R.id.public_repair_lv);
		clickRow(lv, headerless(lv, "1栋3楼楼道灯不亮"));
		RepairRecordDetailActivity detail = start(RepairRecordDetailActivity.class, nextStarted(RepairRecordDetailActivity.class));
		waitFor("the repair's state", () -> screenText(detail).contains("已完成"));
		// Tapping the progress layout reveals the progress entries, so the later text checks can
		// see them.
		click(detail, R.id.progress_layout);
		String d = screenText(detail);
		assertTrue(d, d.contains("公共照明") && d.contains("桃源居") && d.contains("已派电工李师傅") && d.contains("灯管已更换") && d.contains("评价"));
		assertEquals(2, ((android.widget.GridView) detail.findViewById(R.id.photo_details_gridview)).getAdapter().getCount());

		// personal repairs, on their tab
		click(list, R.id.personal_repair_button);
		assertTrue(screenText(list).contains("厨房水龙头漏水"));
		ListView plv = (ListView) list.findViewById(R.id.personal_repair_lv);
		clickRow(plv, headerless(plv, "厨房水龙头漏水"));
		RepairRecordDetailActivity personal = start(RepairRecordDetailActivity.class, nextStarted(RepairRecordDetailActivity.class));
		// Personal repairs are opened with an empty "type" extra, while public ones carry "1".
		assertEquals("", personal.getIntent().getStringExtra("type"));
		waitFor("the personal repair's state", () -> screenText(personal).contains("已完成"));
	}

	/** The adapter position of the row showing text (the list's first rows may be headers). */
	static int headerless(ListView lv, String text) {
		// The loop counts header entries in the positions too, so the result is a ListView
		// position that clickRow can use directly. Null items, as header rows usually carry, are
		// skipped. Matching uses the item's toString and returns the first hit.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item != null && item.toString().contains(text)) return i;
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void j73_trackMyComplaints() {
		click(MyTabTest.myTab(this), R.id.rl_complain);
		ComplainRecordActivity list = start(ComplainRecordActivity.class, nextStarted(ComplainRecordActivity.class));
		waitFor("my complaints", () -> screenText(list).contains("楼下商铺夜间噪音太大"));
		String shown = screenText(list);
		// The repair must not appear among the complaints.
		assertTrue(shown, shown.contains("垃圾桶未及时清理") && !shown.contains("2号电梯按键失灵"));

		ListView lv = pullList(list, R.id.complainrecord_lv);
		clickRow(lv, headerless(lv, "楼下商铺夜间噪音太大"));
		ComplainRecordDetailActivity detail = start(ComplainRecordDetailActivity.class, nextStarted(ComplainRecordDetailActivity.class));
		waitFor("the complaint's state", () -> screenText(detail).contains("已提交"));
		click(detail, R.id.progress_layout);
		String d = screenText(detail);
		assertTrue(d, d.contains("噪音投诉") && d.contains("投诉已提交，等待物业处理"));
	}

	@Test
	public void j74_rateAFinishedRepairOrComplaint() {
		// The returned activity is not used; the call is made only for the login and data loading
		// it performs.
		MyTabTest.myTab(this);
		// a finished repair, from its detail page
		Intent i = new Intent(app(), RepairRecordDetailActivity.class).putExtra("id", "1").putExtra("type", "1").putExtra("frontStart", "3");
		// The detail screen is started from a hand-built intent for repair "1" of type "1" instead
		// of by navigating to it.
		RepairRecordDetailActivity detail = start(RepairRecordDetailActivity.class, i);
		waitFor("the repair", () -> screenText(detail).contains("已完成"));
		click(detail, R.id.evaluate_btn);
		EvaluateActivity rate = start(EvaluateActivity.class, nextStarted(EvaluateActivity.class));
		click(rate, R.id.checkBox2_layout);
		type(rate, R.id.edit, "修得太慢");
		click(rate, R.id.submit);
		waitFor("the rating", () -> rate.isFinishing());
		assertEquals("提交成功", toast());
		JsonObject r = repair("1");
		// After the rating, the stored repair has state "99", is_consent "0" and the typed note.
		assertEquals("99", r.get("state").getAsString());
		assertEquals("0", r.get("is_consent").getAsString());
		assertEquals("修得太慢", r.get("final_evaluate_note").getAsString());

		// a finished personal repair is scored
		EvaluateActivity score = start(EvaluateActivity.class, new Intent(app(), EvaluateActivity.class).putExtra("id", "1").putExtra("type", ""));
		// The score form is opened directly with an empty type, the personal-repair case.
		type(score, R.id.edit, "师傅很专业");
		click(score, R.id.submit);
		waitFor("the score", () -> score.isFinishing());
		// No score is tapped, yet the first personal repair ends with score "1" and shop_state
		// "98".
		JsonObject p = server.snapshot().getAsJsonArray("personalRepairs").get(0).getAsJsonObject();
		assertEquals("1", p.get("score").getAsString());
		assertEquals("98", p.get("shop_state").getAsString());
	}
}
