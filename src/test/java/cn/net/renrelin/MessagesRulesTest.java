/*
 * Checks two cross-screen rules. Reading a message updates both its unread flag in the list and
 * the badge counts BadgeHelper holds. A door QR code the server refuses shows its reason in a
 * dialog and records no opening. Badges arrive from CheckMsgService later, so each check waits for
 * BadgeHelper to hold a new value before reading it.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.wcf.CheckMsgService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Rules under J24–J31: unread marks and badges of messages, and a refused door. */
public class MessagesRulesTest extends AppTestBase {

	@Test
	public void readingAMessageClearsItsUnreadMarkAndBadge() {
		loginZhangSan();
		// Fetches the badges; they land in BadgeHelper later, hence the wait for both keys.
		new CheckMsgService(app()).checkMsg(null);
		BadgeHelper badges = BadgeHelper.getBadgeHelper();
		waitFor("the badges", () -> badges.getBadge("3002") != null && badges.getBadge("3003") != null);
		CheckMsgResp b = badges.getBadge("3002");
		assertEquals(1, b.getC15());
		// The total is kept so the drop by one can be checked after the poll is read.
		int total = b.getTotal();

		// 推送进来的“所有消息”
		MsgCenterActivity a = start(MsgCenterActivity.class, new Intent(app(), MsgCenterActivity.class).putExtra("isShopMsg", true));
		ListView lv = MessagesTest.list(a);
		waitFor("the shop messages", () -> MessagesTest.row(lv, "请投票") >= 0);

		// 读一条未读的投票：标记和角标都减掉
		MessagesTest.clickRow(lv, "请投票");
		Intent it = nextStarted(VoteActivity.class);
		VoteActivity v = start(VoteActivity.class, it);
		waitFor("the poll", () -> screenText(v).contains("店庆商品评选"));
		v.onBackPressed();
		// Feeding the poll's result back is what makes the centre mark the row read and lower the
		// badge.
		shadowOf(a).receiveResult(it, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		assertEquals("1", ((MessageCenterResp) lv.getItemAtPosition(MessagesTest.row(lv, "请投票"))).getIsread());
		assertEquals(0, badges.getBadge("3002").getC15());
		assertEquals(total - 1, badges.getBadge("3002").getTotal());

		// 读一条已读的反馈：角标不动（这张卡没有未读，减了就会被清掉）
		MessagesTest.clickRow(lv, "感谢您的反馈");
		it = nextStarted(FeedBackDetailsActivity.class);
		FeedBackDetailsActivity f = start(FeedBackDetailsActivity.class, it);
		waitFor("the feedback", () -> screenText(f).contains("米线有点咸"));
		f.onBackPressed();
		shadowOf(a).receiveResult(it, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertNotNull(badges.getBadge("3003"));

		// 服务器也记为已读：重新取角标仍是 0
		new CheckMsgService(app()).checkMsg(null);
		// A refetch stores a new object, so a reference other than b shows the fresh badges have
		// arrived; c15 staying 0 then reflects the server.
		waitFor("the badges again", () -> badges.getBadge("3002") != b);
		assertEquals(0, badges.getBadge("3002").getC15());

		// 全部已读：消息、预约、反馈、活动、投票的角标清零，优惠券的（c13）不动
		click(a, R.id.txt_read);
		waitFor("all read", () -> badges.getBadge("3002").getC1() == 0);
		CheckMsgResp after = badges.getBadge("3002");
		assertEquals(0, after.getC5() + after.getC14() + after.getC15());
		assertEquals(1, after.getC13());
		assertEquals("1", ((MessageCenterResp) lv.getItemAtPosition(MessagesTest.row(lv, "亲子采摘"))).getIsread());
	}

	@Test
	public void aDoorTheServerRefusesShowsItsFailure() {
		loginZhangSan();
		// Each case pairs the scanned QR payload with the reason the failure dialog must show.
		String[][] cases = {{"DOOR-10603-1", "您没有该门的开门权限"}, {"DOOR-99999-9", "无法识别的门禁二维码"}};
		for (String[] c : cases) {
			ScanResultDoorOpenActivity d = start(ScanResultDoorOpenActivity.class,
					new Intent(app(), ScanResultDoorOpenActivity.class).putExtra("qrcode", c[0]));
			waitFor("the failure of " + c[0], () -> {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && c[1].equals(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
			});
			// The door screen stays open on failure.
			assertFalse(d.isFinishing());
		}
		// Neither refused code left a door opening on the server.
		assertEquals(0, server.snapshot().getAsJsonArray("doorOpens").size());
	}
}
