/*
 * Drives the door-access screens through 张三's applications and grants, checking the server's
 * doorRecords after each action. door() opens the screen and waits until both the applications and
 * the right to grant have loaded. tapRow finds a row by its drawn text, and backTo passes a
 * finished screen's result to the screen that opened it, which the tests need before the list
 * shows the change. record reads a fresh snapshot on every call, so waits built on it see later
 * changes.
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

/** Jobs J75–J77: door access — applying, granting, re-applying, approving and granting again. */
public class DoorTest extends AppTestBase {

	/**
	 * Looks up the record by id; a missing id fails the test instead of returning null.
	 */
	static JsonObject record(String id) {
		for (JsonElement e : server.snapshot().getAsJsonArray("doorRecords")) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
		}
		throw new AssertionError("no door record " + id);
	}

	/** The door screen as the home tab's "门禁授权" item opens it, its first list loaded. */
	DoorControlActivity door() {
		loginZhangSan();
		DoorControlActivity d = start(DoorControlActivity.class);
		// The grant-list button shows only after the server answers, so the tests below never tap
		// before that answer has arrived.
		waitFor("my applications and my right to grant", () -> screenText(d).contains("王五")
				&& d.findViewById(R.id.btn_authorization_list).getVisibility() == View.VISIBLE);
		return d;
	}

	static ListView list(DoorControlActivity d) {
		return pullList(d, R.id.pullToRefershListView1);
	}

	/** Taps the row of the list that shows the text. */
	static void tapRow(ListView lv, String text) {
		// Each row is drawn with a fresh view and its text is collected; only the first row
		// containing the text is clicked.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			StringBuilder sb = new StringBuilder();
			collect(row, sb);
			if (sb.toString().contains(text)) {
				// The main looper is idled so the screen started by the click is recorded before
				// the caller reads nextStarted.
				lv.performItemClick(row, i, i);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Hands the finished screen's result back to the door screen, as the system would. */
	static void backTo(Activity caller, Activity finished, Class<?> cls) {
		// The result code and intent come from the finished screen; only the class is set on the
		// request intent.
		shadowOf(caller).receiveResult(new Intent(caller, cls), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	@Test
	public void j75_applyForOrGrantDoorAccess() {
		DoorControlActivity d = door();
		// apply to 赵六, who may grant in 香蜜湖花园
		click(d, R.id.btn_apply_for);
		type(d, R.id.et_content, "13800000004");
		type(d, R.id.et_memo, "想去健身");
		click(d, R.id.btn_ensure);
		waitFor("the new application in my list", () -> screenText(d).contains("待审核"));
		// Record 2 is the one this application creates, and its memo is the text typed.
		JsonObject applied = record("2");
		assertEquals("1", applied.get("type").getAsString());
		assertEquals("0", applied.get("isdeleted").getAsString());
		assertEquals("想去健身", applied.get("memo").getAsString());

		// grant 李四 a year in 桃源居
		click(d, R.id.btn_authorization);
		type(d, R.id.et_content, "13800000002");
		click(d, R.id.btn_1_year);
		click(d, R.id.btn_ensure);
		// Waits on the server until record 3's usertype turns to 5, then checks its bid.
		waitFor("the grant", () -> "5".equals(record("3").get("usertype").getAsString()));
		assertEquals("10601", record("3").get("bid").getAsString());
		click(d, R.id.btn_authorization_list);
		waitFor("my grants", () -> screenText(d).contains("1年"));
	}

	@Test
	public void j76_seeAnApplicationAndApplyAgain() {
		DoorControlActivity d = door();
		tapRow(list(d), "赵六");
		DoorControlApplyforDetailActivity detail = start(DoorControlApplyforDetailActivity.class, nextStarted(DoorControlApplyforDetailActivity.class));
		// More than two history rows means the whole history has arrived, not only its first
		// entries.
		waitFor("the application's history", () -> screenText(detail).contains("想去香蜜湖健身") && ((ListView) detail.findViewById(R.id.listview)).getAdapter().getCount() > 2);
		String shown = screenText(detail);
		assertTrue(shown, shown.contains("申请详情") && shown.contains("拒绝") && shown.contains("再次申请"));
		click(detail, R.id.btn_cancel);
		// The tap on btn_cancel applies again: the screen closes, and record 2 stays undeleted.
		waitFor("the new application", () -> detail.isFinishing());
		assertEquals("0", record("2").get("isdeleted").getAsString());

		backTo(d, detail, DoorControlApplyforDetailActivity.class);
		// The list is awaited only after the result has been handed back.
		waitFor("the list again", () -> screenText(d).contains("待审核"));
	}

	@Test
	public void j77_approveARequestAndGrantAgain() {
		DoorControlActivity d = door();
		click(d, R.id.btn_authorization_list);
		// The list now shows grants, so 李四's row is present.
		waitFor("my grants", () -> screenText(d).contains("李四"));

		// 王五 asked 张三: pass it for 7 days in 桃源居
		tapRow(list(d), "王五");
		DoorControlAuthorizationApproveActivity approve = start(DoorControlAuthorizationApproveActivity.class,
				nextStarted(DoorControlAuthorizationApproveActivity.class));
		String shown = screenText(approve);
		assertTrue(shown, shown.contains("批复") && shown.contains("忘带门卡") && shown.contains("桃源居"));
		click(approve, R.id.btn_7_day);
		click(approve, R.id.btn_pass);
		waitFor("the approval", () -> approve.isFinishing());
		JsonObject passed = record("4");
		// After approval, both type and usertype read 2.
		assertEquals("2", passed.get("type").getAsString());
		assertEquals("2", passed.get("usertype").getAsString());
		backTo(d, approve, DoorControlAuthorizationApproveActivity.class);
		waitFor("the list again", () -> screenText(d).contains("7天"));

		// 李四's grant: its detail, then granted again for ever
		tapRow(list(d), "李四");
		DoorControlAuthorizationDetailActivity grant = start(DoorControlAuthorizationDetailActivity.class,
				nextStarted(DoorControlAuthorizationDetailActivity.class));
		// Waits for the grant's history rows before the screen's text is read.
		waitFor("the grant's history", () -> ((ListView) grant.findViewById(R.id.listview)).getAdapter().getCount() > 0);
		String g = screenText(grant);
		assertTrue(g, g.contains("授权详情") && g.contains("桃源居") && g.contains("有效") && g.contains("1天") && g.contains("13800000002"));
		click(grant, R.id.btn_reauthorize);
		DoorControlAuthorizationApproveActivity again = start(DoorControlAuthorizationApproveActivity.class,
				nextStarted(DoorControlAuthorizationApproveActivity.class));
		// The re-grant opens the same approve screen under a different title.
		assertTrue(screenText(again).contains("再次授权"));
		click(again, R.id.btn_forever);
		click(again, R.id.btn_ensure);
		waitFor("the new grant", () -> again.isFinishing());
		// After the grant for ever, record 3's usertype reads 1.
		assertEquals("1", record("3").get("usertype").getAsString());
		backTo(grant, again, DoorControlAuthorizationApproveActivity.class);
		// The grant detail closes itself once it receives the approve screen's result.
		assertTrue(grant.isFinishing());
	}
}
