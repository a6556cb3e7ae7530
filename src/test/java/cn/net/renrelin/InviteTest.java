/*
 * Drives the invite screens through Robolectric against the test server and checks both what the
 * screens show and what the server records. Contacts is a read-only content provider registered
 * under the contacts authority. have() loads its rows, which sit in a static field, before a
 * screen queries them. j81 follows a contact pick into an invitation and a share, j82 re-invites
 * from the record list and then reads the results, and j83 picks a number for the coupon give
 * screen. invite() looks up what the server stored for a mobile.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs J81–J83: invite friends, the invitation records and results, pick a friend from contacts. */
public class InviteTest extends AppTestBase {

	/** The phone's contacts: rows of contact id, name and number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row holds contact id, name and number in that order, the order query() maps columns
		 * by; the empty default answers every query with no rows.
		 */
		static String[][] rows = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] all = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
			// A null projection asks for all three columns; otherwise the cursor has just the
			// requested ones, in the requested order.
			MatrixCursor c = new MatrixCursor(projection == null ? all : projection);
			// Only the phone-data URI gets rows; any other URI gets an empty cursor with the same
			// columns.
			if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) return c;
			for (String[] row : rows) {
				Object[] out = new Object[c.getColumnCount()];
				for (int i = 0; i < out.length; i++) {
					// Maps each cursor column back to its place in all, so a projection of NUMBER
					// then DISPLAY_NAME turns {"3","Bob","+86 139-0000-0022"} into {"+86
					// 139-0000-0022","Bob"}; a projection may name only these three columns.
					out[i] = row[java.util.Arrays.asList(all).indexOf(c.getColumnName(i))];
				}
				c.addRow(out);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes change nothing: no row is stored and no URI or count comes back.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		/** Puts these contacts on the phone. */
		static void have(String[]... contacts) {
			// Setting rows before registering means the first query already sees these contacts.
			rows = contacts;
			// Robolectric creates the provider and registers it under the contacts authority, so
			// the app's queries on phone data reach query() above.
			Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		}
	}

	/**
	 * Numbers come in plain, spaced and +86-with-dashes forms, so how each screen treats each form
	 * shows in the assertions.
	 */
	static final String[][] PHONE_BOOK = {
			{ "1", "张三", "13800000001" }, { "2", "李四", "139 0000 0021" },
			{ "3", "Bob", "+86 139-0000-0022" }, { "4", "阿强", "13900000023" } };

	/**
	 * Returns the first invitation in the server snapshot whose mobile equals this one exactly, or
	 * null; the server holds them without spaces, e.g. "13900000022".
	 */
	private JsonObject invite(String mobile) {
		for (JsonElement e : server.snapshot().getAsJsonArray("invites")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("mobile").getAsString().equals(mobile)) return o;
		}
		return null;
	}

	@Test
	public void j81_inviteFriendFromContactsAndShare() {
		Contacts.have(PHONE_BOOK);
		MainActivity main = MyTabTest.myTab(this);
		click(main, R.id.rl_invitate_friends);
		InviteFriendsActivity invite = start(InviteFriendsActivity.class, nextStarted(InviteFriendsActivity.class));

		click(invite, R.id.invite_go_contacts_btn);
		ContactsActivity contacts = start(ContactsActivity.class, nextStarted(ContactsActivity.class));
		ListView lv = (ListView) contacts.findViewById(R.id.contacts_listView_contact);
		// The registered mark arrives later than the rows, so the test waits on the last row
		// before reading any.
		waitFor("the registered numbers", () -> rowText(lv, 3).contains("已注册"));
		// Rows are sorted by index letter (阿强 A, Bob B, 李四 L, 张三 Z), not in PHONE_BOOK order; only
		// 张三's 13800000001 shows as registered.
		assertEquals("A\n阿强\n邀请\n", rowText(lv, 0));
		assertEquals("B\nBob\n邀请\n", rowText(lv, 1));
		assertEquals("L\n李四\n邀请\n", rowText(lv, 2));
		assertEquals("Z\n张三\n已注册\n", rowText(lv, 3));

		// Tapping Bob's status button, not the row, finishes the contacts screen with result code
		// 1002.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.contacts_item_status).performClick();
		assertTrue(contacts.isFinishing());
		assertEquals(1002, shadowOf(contacts).getResultCode());
		// The result is handed to the invite screen explicitly; the field then shows "139 0000
		// 0022", with +86 dropped and dashes turned to spaces.
		shadowOf(invite).receiveResult(new Intent(app(), ContactsActivity.class), 1002, shadowOf(contacts).getResultIntent());
		assertEquals("139 0000 0022", ((EditText) invite.findViewById(R.id.invite_phone)).getText().toString());

		click(invite, R.id.invite_doing);
		waitFor("the invitation", () -> "邀请已发送".equals(toast()));
		// The server stored the number without spaces, under the inviter's uid 10001.
		assertEquals("10001", invite("13900000022").get("uid").getAsString());

		// Clearing the last shown share first makes the read below reflect only this click.
		OnekeyShare.lastShown = null;
		click(invite, R.id.invite_share);
		OnekeyShare shared = OnekeyShare.lastShown;
		assertTrue(shared.text.contains("邀请码 ZS0001"));
		assertEquals("http://share.example/wtshare/10001", shared.titleUrl);
	}

	@Test
	public void j82_invitationRecordsAndResults() {
		loginZhangSan();
		InviteFriendsActivity invite = start(InviteFriendsActivity.class);
		click(invite, R.id.invite_record);
		Intent recordsIntent = nextStarted(InviteResultsAcivity.class);
		InviteResultsAcivity records = start(InviteResultsAcivity.class, recordsIntent);
		ListView lv = pullList(records, R.id.invite_results_list);
		waitFor("the records", () -> lv.getAdapter().getCount() == 6);
		// The heading counts 4 friends while the adapter holds 6 items; record rows read here
		// start at position 1.
		assertTrue(screenText(records).contains("邀请记录\n您已邀请4位好友\n邀请时间\n好友\n状态"));
		assertTrue(rowText(lv, 1).endsWith("13900000012\n再次邀请\n"));
		assertTrue(rowText(lv, 3).endsWith("13800000004\n已注册\n"));

		// re-invite a friend who has not registered after a week
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.invite_results_mark).performClick();
		waitFor("the invitation", () -> "邀请已发送".equals(toast()));
		// create_time is in seconds; re-inviting rewrote it to within the last minute.
		assertTrue(System.currentTimeMillis() / 1000 - invite("13900000012").get("create_time").getAsLong() < 60);
		// Starting the records screen again with the same intent reloads the list, where the row's
		// action has changed from 再次邀请 to 已邀请.
		InviteResultsAcivity again = start(InviteResultsAcivity.class, recordsIntent);
		ListView lv2 = pullList(again, R.id.invite_results_list);
		waitFor("the records", () -> lv2.getAdapter().getCount() == 6);
		assertTrue(rowText(lv2, 1).endsWith("13900000012\n已邀请\n"));

		// The results screen is the same activity opened from the other button; its heading counts
		// 2 successes and shows a registration date column in place of status.
		click(invite, R.id.invite_results);
		InviteResultsAcivity results = start(InviteResultsAcivity.class, nextStarted(InviteResultsAcivity.class));
		ListView lv3 = pullList(results, R.id.invite_results_list);
		waitFor("the results", () -> lv3.getAdapter().getCount() == 4);
		assertTrue(screenText(results).contains("邀请战绩\n已成功邀请 2 位好友\n\n\n邀请时间\n好友\n注册时间"));
		assertTrue(rowText(lv3, 1).contains("13800000004\n2023-10-03\n"));
	}

	@Test
	public void j83_pickFriendFromContacts() {
		Contacts.have(PHONE_BOOK);
		loginZhangSan();
		// The give-to screen gets an empty list under "datas"; only its contact button and text
		// field are used.
		Intent giveIntent = new Intent(app(), DiscountCouponNewGiveToActivity.class);
		giveIntent.putExtra("datas", new java.util.ArrayList<com.lantebex.app.entity.DiscountCouponNewSnInfoResp>());
		DiscountCouponNewGiveToActivity give = start(DiscountCouponNewGiveToActivity.class, giveIntent);
		click(give, R.id.btn_contact);
		SelectFriendFromContactsActivity pick = start(SelectFriendFromContactsActivity.class, nextStarted(SelectFriendFromContactsActivity.class));
		ListView lv = (ListView) pick.findViewById(R.id.import_new_member_contacts_lists);
		// This list has no extra items: its 4 positions are the 4 contacts sorted by index letter,
		// and numbers show as stored, "+86 139-0000-0022" included.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("A\n阿强  13900000023\n", rowText(lv, 0));
		assertEquals("B\nBob  +86 139-0000-0022\n", rowText(lv, 1));
		assertEquals("Z\n张三  13800000001\n", rowText(lv, 3));

		// Position 2 is 李四; this screen finishes with RESULT_OK rather than 1002, and the number
		// reaches the field unchanged as "139 0000 0021".
		lv.performItemClick(null, 2, 2);
		assertTrue(pick.isFinishing());
		shadowOf(give).receiveResult(new Intent(app(), SelectFriendFromContactsActivity.class),
				android.app.Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("139 0000 0021", ((EditText) give.findViewById(R.id.et_content)).getText().toString());
	}
}
