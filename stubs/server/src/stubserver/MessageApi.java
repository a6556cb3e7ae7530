// Replacement of the app's backend: messages — shop messages of the message centre (coupon 3/4,
// booking 6, feedback 7, shop message 8, event 9, vote 10), their details, events, votes, and the system
// notices (/1.0/pushMessage) with read/delete state per user.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MessageApi {
	private final StubServer s;

	MessageApi(StubServer s) {
		this.s = s;
		s.on("POST", "/1.0/wetown/messagecenterGetlist", r -> centerList(r, false));
		s.on("POST", "/1.0/wetown/messagecenterGetunreadlist", r -> centerList(r, true));
		s.on("GET", "/1.0/wetown/messagecenterCountunread", r -> {
			JsonObject o = Db.ok();
			o.addProperty("unreadcount", String.valueOf(unread(r.uid()).size()));
			return o;
		});
		s.on("GET", "/1.0/wetown/messagecenterSetallread", r -> {
			for (JsonObject m : unread(r.uid())) m.addProperty("isread", "1");
			return Db.ok();
		});
		s.on("POST", "/1.0/wetown/messagecenterSetread", r -> {
			JsonObject m = Db.find(s.arr("shopMessages"), "aid", r.p("aid"));
			if (m == null || !Db.s(m, "uid").equals(r.uid())) return Db.fail("1", "消息不存在");
			m.addProperty("isread", "1");
			return Db.ok();
		});
		s.on("POST", "/1.0/wetown/messagecenterGetmsginfo", this::msgInfo);
		s.bar("events", "selected", this::event);
		s.bar("feedback", "getlistbybid", this::feedbacks);
		s.bar("membercard", "feedback", this::addFeedback);
		s.bar("vote", "checked", this::vote);
		s.on("POST", "/1.0/wetown/messagecenterGetfeedbackinfo", r -> {
			JsonObject f = Db.find(s.arr("shopFeedbacks"), "id", r.p("aid"));
			if (f == null || !Db.s(f, "uid").equals(r.uid())) return Db.fail("1", "反馈不存在");
			JsonObject o = Db.ok();
			o.addProperty("tel", Db.s(s.home.shop(Db.s(f, "bid")), "tel"));
			o.add("info", Db.pick(f, "id", "content", "replycontent", "creationtime"));
			return o;
		});

		s.on("GET", "/1.0/pushMessage", this::systemList);
		s.on("GET", "/1.0/pushMessage/view/*", this::systemView);
		s.on("GET", "/1.0/pushMessage/are_unread", r -> {
			String uid = r.uid();
			int n = 0;
			for (JsonObject m : visible(uid)) if (!readBy(m, uid)) n++;
			JsonObject o = new JsonObject();
			o.addProperty("info", n > 0 ? 1 : 0);
			return o;
		});
		s.on("DELETE", "/1.0/pushMessage/*", r -> {
			String uid = r.uid();
			JsonObject m = Db.find(s.arr("systemMessages"), "id", r.var(0));
			if (m == null || !visible(uid).contains(m)) throw new StubServer.HttpError(404, "消息不存在");
			mark(m, "deleted", uid);
			JsonObject o = new JsonObject();
			o.addProperty("ok", true);
			o.addProperty("id", r.var(0));
			return o;
		});
	}

	// ---------------------------------------------------------------- shop messages

	private List<JsonObject> mine(String uid) {
		List<JsonObject> l = Db.all(s.arr("shopMessages"), "uid", uid);
		Db.sortDesc(l, "aid");
		return l;
	}

	private List<JsonObject> unread(String uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject m : mine(uid)) if ("0".equals(Db.s(m, "isread"))) l.add(m);
		return l;
	}

	private Object centerList(Req r, boolean onlyUnread) {
		String uid = r.uid();
		List<JsonObject> all = onlyUnread ? unread(uid) : mine(uid);
		List<JsonObject> page = Db.afterId(all, "aid", r.p("LastID"), r.i("Limit", 20));
		JsonArray list = new JsonArray();
		for (JsonObject m : page) {
			JsonObject o = Db.pick(m, "aid", "cardid", "name", "content", "creationtime", "isread", "relatedid", "subtype");
			o.addProperty("imageurl", HomeApi.img(Db.s(m, "image")));
			list.add(o);
		}
		JsonObject o = Db.ok("MList", list);
		o.addProperty("LastID", Db.lastId(page, "aid"));
		o.addProperty("LastDateTime", page.isEmpty() ? "0" : Db.s(page.get(page.size() - 1), "creationtime"));
		return o;
	}

	/** 商户推送消息或活动的详情；读过即把对应的消息记为已读 */
	private Object msgInfo(Req r) {
		String uid = r.uid();
		JsonObject p = Db.find(s.arr("promotions"), "id", r.p("msgID"));
		if (p == null) return Db.fail("4002", "消息不存在或已删除");
		for (JsonObject m : mine(uid)) {
			String st = Db.s(m, "subtype");
			if ((st.equals("8") || st.equals("9")) && Db.s(m, "relatedid").equals(Db.s(p, "id"))) m.addProperty("isread", "1");
		}
		JsonObject msg = Db.pick(p, "bid", "title", "content", "creationtime", "outlink", "istime", "sendtime");
		msg.addProperty("imageurl", HomeApi.img(Db.s(p, "image")));
		JsonObject o = Db.ok("Msg", msg);
		JsonObject ev = p.getAsJsonObject("event");
		if (ev != null) {
			JsonObject joins = ev.getAsJsonObject("joins");
			JsonObject ext = new JsonObject();
			ext.addProperty("is_join", joins.has(uid) ? joins.get(uid).getAsString() : "3");
			JsonObject info = new JsonObject();
			info.addProperty("id", Db.s(ev, "id"));
			info.addProperty("joinmembers", String.valueOf(joined(ev)));
			ext.add("info", info);
			o.add("msg_extinfo", ext);
		}
		return o;
	}

	private int joined(JsonObject ev) {
		int n = 0;
		for (java.util.Map.Entry<String, JsonElement> e : ev.getAsJsonObject("joins").entrySet()) {
			if ("1".equals(e.getValue().getAsString())) n++;
		}
		return n;
	}

	/** 参加（1）或不参加（0）活动 */
	private Object event(Req r) {
		String uid = r.uid();
		String join = r.p("is_join");
		if (!join.equals("0") && !join.equals("1")) return Db.fail("1", "参数错误");
		for (JsonElement e : s.arr("promotions")) {
			JsonObject ev = e.getAsJsonObject().getAsJsonObject("event");
			if (ev != null && Db.s(ev, "id").equals(r.p("id"))) {
				if (Db.lng(ev, "deadline") > 0 && Db.lng(ev, "deadline") < Db.now()) return Db.fail("1", "活动已结束");
				ev.getAsJsonObject("joins").addProperty(uid, join);
				return Db.ok();
			}
		}
		return Db.fail("1", "活动不存在");
	}

	/** 商户投票：item_id（选项 id 的 JSON 数组文本）不空即投票（每人一次），都回投票信息和各项票数；读过即把投票消息记为已读 */
	private Object vote(Req r) {
		String uid = r.uid();
		JsonObject v = Db.find(s.arr("votes"), "id", r.p("vote_id"));
		if (v == null || !(r.p("bid").isEmpty() || Db.s(v, "bid").equals(r.p("bid")))) return Db.fail("1", "投票不存在");
		JsonArray items = v.getAsJsonArray("items");
		JsonArray chosen;
		try {
			chosen = com.google.gson.JsonParser.parseString(r.p("item_id").isEmpty() ? "[]" : r.p("item_id")).getAsJsonArray();
		} catch (RuntimeException e) {
			return Db.fail("1", "参数错误");
		}
		if (chosen.size() > 0) {
			if (in(v, "voters", uid)) return Db.fail("1", "您已经投过票了");
			for (JsonElement id : chosen) if (Db.find(items, "id", id.getAsString()) == null) return Db.fail("1", "投票选项不存在");
			for (JsonElement id : chosen) {
				JsonObject it = Db.find(items, "id", id.getAsString());
				it.addProperty("count", String.valueOf(Db.lng(it, "count") + 1));
			}
			mark(v, "voters", uid);
		}
		for (JsonObject m : mine(uid)) {
			if ("10".equals(Db.s(m, "subtype")) && Db.s(m, "relatedid").equals(Db.s(v, "id"))) m.addProperty("isread", "1");
		}
		JsonObject o = Db.ok();
		JsonArray list = new JsonArray();
		for (JsonElement it : items) list.add(Db.pick(it.getAsJsonObject(), "id", "name", "count"));
		o.add("vote_item", list);
		o.add("info", Db.pick(v, "title", "content"));
		return o;
	}

	// ---------------------------------------------------------------- feedback to shops

	private Object feedbacks(Req r) {
		List<JsonObject> page = Db.minePage(s.arr("shopFeedbacks"), r, "id", "pagesize");
		JsonArray a = new JsonArray();
		for (JsonObject f : page) a.add(Db.pick(f, "id", "content", "replycontent", "creationtime"));
		JsonObject o = Db.ok("list", a);
		o.addProperty("last_id", Db.lastId(page, "id"));
		return o;
	}

	private Object addFeedback(Req r) {
		String uid = r.uid();
		if (s.home.shop(r.p("bid")) == null) return Db.fail("1", "商户不存在");
		if (r.p("content").isEmpty()) return Db.fail("1", "请填写反馈内容");
		JsonObject f = new JsonObject();
		f.addProperty("id", s.nextId("shopFeedbacks", "id"));
		f.addProperty("uid", uid);
		f.addProperty("bid", r.p("bid"));
		f.addProperty("content", r.p("content"));
		f.addProperty("contact", r.p("contact"));
		f.addProperty("replycontent", "");
		f.addProperty("creationtime", Db.nowS());
		s.arr("shopFeedbacks").add(f);
		return Db.ok();
	}

	// ---------------------------------------------------------------- system notices

	private static boolean in(JsonObject m, String list, String uid) {
		JsonArray a = m.getAsJsonArray(list);
		return a != null && a.contains(new com.google.gson.JsonPrimitive(uid));
	}

	private static void mark(JsonObject m, String list, String uid) {
		JsonArray a = m.getAsJsonArray(list);
		if (a == null) {
			a = new JsonArray();
			m.add(list, a);
		}
		if (!in(m, list, uid)) a.add(uid);
	}

	private boolean readBy(JsonObject m, String uid) {
		return in(m, "read", uid);
	}

	/** 发给该用户（to 为空即发给所有人）且没删的通知，新的在前 */
	private List<JsonObject> visible(String uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject m : Db.all(s.arr("systemMessages"), null, null)) {
			JsonArray to = m.getAsJsonArray("to");
			if (to != null && to.size() > 0 && !in(m, "to", uid)) continue;
			if (in(m, "deleted", uid)) continue;
			l.add(m);
		}
		Db.sortDesc(l, "id");
		return l;
	}

	private Object systemList(Req r) {
		String uid = r.uid();
		if ("all".equals(r.p("flag"))) {
			for (JsonObject m : visible(uid)) mark(m, "read", uid);
			JsonObject o = new JsonObject();
			o.addProperty("status", "1");
			return o;
		}
		JsonArray push = new JsonArray();
		for (JsonObject m : Db.page(visible(uid), r, "page", 20)) {
			JsonObject o = Db.pick(m, "id", "title", "content", "create_time");
			o.addProperty("is_read", readBy(m, uid) ? "1" : "0");
			push.add(o);
		}
		return FeeApi.wrap("push", push);
	}

	private Object systemView(Req r) {
		String uid = r.uid();
		JsonObject m = Db.find(s.arr("systemMessages"), "id", r.var(0));
		if (m == null || !visible(uid).contains(m)) throw new StubServer.HttpError(404, "消息不存在");
		mark(m, "read", uid);
		return FeeApi.wrap("info", Db.pick(m, "id", "title", "content", "create_time"));
	}
}
