/*
 * Robolectric tests of the rules behind the My tab jobs. Each test logs in, starts an activity and
 * drives its views with AppTestBase helpers, then checks toasts, list rows, dialogs and the test
 * server's JSON snapshot. Server-side effects are proven by counting records in that snapshot
 * before and after an action. Seeded contacts from InviteTest.Contacts.have must be in place
 * before the activity that lists them starts.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Rules that J81–J87 rest on: feedback, invitations, the contacts' grouping, forced updates. */
public class MyTabRulesTest extends AppTestBase {

	@Test
	public void emptyFeedbackIsRefused() {
		loginZhangSan();
		SettingContact feedback = start(SettingContact.class);
		click(feedback, R.id.btnSubmit);
		// pass runs a second of looper time so the refusal's toast can appear; nothing is waited
		// on because nothing should reach the server.
		pass(1000);
		assertEquals("请输入反馈内容", toast());
		assertFalse(feedback.isFinishing());
		JsonArray saved = server.snapshot().getAsJsonArray("feedbacks");
		// The feedbacks array may be absent when nothing was ever saved, so both null and empty
		// count as refused.
		assertTrue(saved == null || saved.size() == 0);
	}

	@Test
	public void aRegisteredNumberIsNotInvited() {
		// The contact is seeded before login and before the screen starts, because the screen
		// reads the contacts; 13800000002 is also the mobile of a registered test user.
		InviteTest.Contacts.have(new String[] { "1", "李四", "13800000002" });
		loginZhangSan();
		InviteFriendsActivity invite = start(InviteFriendsActivity.class);
		// The invite count is taken before the attempt, so the check holds whatever invites the
		// server was seeded with.
		int before = server.snapshot().getAsJsonArray("invites").size();
		type(invite, R.id.invite_phone, "13800000002");
		click(invite, R.id.invite_doing);
		waitFor("the answer", () -> "该手机号已注册".equals(toast()));
		assertEquals(before, server.snapshot().getAsJsonArray("invites").size());

		// in the contacts it is marked and can't be picked
		ContactsActivity contacts = start(ContactsActivity.class);
		ListView lv = (ListView) contacts.findViewById(R.id.contacts_listView_contact);
		// The row text is polled because the registered mark shows only after the list's status
		// lookup answers.
		waitFor("the mark", () -> rowText(lv, 0).contains("已注册"));
		// getView builds a fresh row 0 and its status view is clicked directly; the activity
		// staying open shows that the pick was refused.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.contacts_item_status).performClick();
		assertFalse(contacts.isFinishing());
	}

	@Test
	public void contactsAreSortedAndGroupedByPinyinInitials() {
		// Six contacts mixing Chinese, lower-case and upper-case Latin, and digits, given in an
		// order unlike the expected one.
		InviteTest.Contacts.have(new String[] { "1", "王五", "13900000031" }, new String[] { "2", "123", "13900000032" },
				new String[] { "3", "李四", "13900000033" }, new String[] { "4", "alice", "13900000034" },
				new String[] { "5", "刘备", "13900000035" }, new String[] { "6", "Bob", "13900000036" });
		loginZhangSan();
		SelectFriendFromContactsActivity pick = start(SelectFriendFromContactsActivity.class);
		ListView lv = (ListView) pick.findViewById(R.id.import_new_member_contacts_lists);
		// A group letter line starts only the first row of each group, so the second L row has
		// none; the digit contact comes last under its own first character, 1.
		String[] rows = { "A\nalice  13900000034\n", "B\nBob  13900000036\n", "L\n李四  13900000033\n",
				"刘备  13900000035\n", "W\n王五  13900000031\n", "1\n123  13900000032\n" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], rowText(lv, i));
		}
		// a line parts the rows of one group only
		assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_separaor).getVisibility());
		assertEquals(View.GONE, lv.getAdapter().getView(3, null, lv).findViewById(R.id.tv_separaor).getVisibility());

		// the invite list sorts by the whole pinyin and puts non-letters under "#"
		ContactsActivity contacts = start(ContactsActivity.class);
		ListView all = (ListView) contacts.findViewById(R.id.contacts_listView_contact);
		// In this list the digit contact's header is # rather than 1, which is what sets it apart
		// from the picker above.
		String[] names = { "A\nalice", "B\nBob", "L\n李四", "刘备", "W\n王五", "#\n123" };
		for (int i = 0; i < names.length; i++) {
			assertTrue(rowText(all, i), rowText(all, i).startsWith(names[i] + "\n"));
		}
	}

	@Test
	public void aForcedUpdateCannotBeDismissed() {
		// publishVersion with true as its third argument makes the check row show an update dialog
		// with no cancel button.
		MainActivity main = MyTabTest.myTab(this);
		server.publishVersion("2.0", "15.2", true, "新首页", "修复闪退");
		MyTabTest.tap(main, R.id.rl_check);
		// The wait also needs submit_button, so a dialog of another kind that happens to be the
		// latest does not satisfy it.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.submit_button) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, update.findViewById(R.id.cancel_button).getVisibility());
		// Back is pressed on the dialog itself; the dialog must stay shown, and only submit closes
		// it.
		update.onBackPressed();
		assertTrue(update.isShowing());
		update.findViewById(R.id.submit_button).performClick();
		assertFalse(update.isShowing());
	}
}
