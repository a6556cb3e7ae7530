// Replacement of the app's backend: door access — who may grant in which community, applications and
// grants (type 1 = application, 2 = grant) with their history, approving/rejecting/revoking, and
// opening a door by its QR code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class DoorApi {
	private final StubServer s;

	DoorApi(StubServer s) {
		this.s = s;
		s.on("GET", "/1.0/wetown/authorizationIsgranted", r -> {
			JsonObject o = Db.ok();
			o.addProperty("isgranted", adminBids(r.uid()).isEmpty() ? "0" : "1");
			return o;
		});
		s.on("GET", "/1.0/wetown/userCommunitylist", this::communities);
		s.on("POST", "/1.0/wetown/applyApply4mobile", r -> apply(r, userBy("mobile", r.p("account"))));
		s.on("POST", "/1.0/wetown/applyApply1", r -> apply(r, userBy("id", r.p("cid"))));
		s.on("POST", "/1.0/wetown/authorizationAuthorize4mobile", r -> authorize(r, userBy("mobile", r.p("mobile"))));
		s.on("POST", "/1.0/wetown/authorizationAuthorize", r -> authorize(r, userBy("id", r.p("toid"))));
		s.on("POST", "/1.0/wetown/authorizationUnauthorize", this::unauthorize);
		s.on("POST", "/1.0/wetown/applyApprove", this::approve);
		s.on("GET", "/1.0/wetown/authorizationGetList4topByToID", r -> list(r, "toid"));
		s.on("GET", "/1.0/wetown/authorizationGetList4top", r -> list(r, "fromid"));
		s.on("POST", "/1.0/wetown/applyGethistorylist", r -> history(r, r.p("fromid"), r.uid(), ""));
		s.on("POST", "/1.0/wetown/authorizationGethistorylist", r -> {
			String me = r.uid();
			if (!me.equals(r.p("fromid")) && !me.equals(r.p("toid"))) return Db.fail("1", "无权查看");
			return history(r, r.p("fromid"), r.p("toid"), r.p("bid"));
		});
		s.on("POST", "/1.0/wetown/doorGet", this::doorGet);
		s.on("POST", "/1.0/wetown/doorOpen", this::doorOpen);
		s.on("POST", "/1.0/wetown/doorOpen1", this::doorOpen);
	}

	private JsonObject userBy(String key, String v) {
		return v.isEmpty() ? null : Db.find(s.arr("users"), key, v);
	}

	private List<String> bids(String uid, String role) {
		List<String> out = new ArrayList<String>();
		for (JsonObject d : Db.all(s.arr("doorRights"), "uid", uid)) {
			if (role == null || role.equals(Db.s(d, "role"))) out.add(Db.s(d, "bid"));
		}
		return out;
	}

	private List<String> adminBids(String uid) {
		return bids(uid, "admin");
	}

	private Object communities(Req r) {
		String uid = r.uid();
		List<String> bids = adminBids(uid);
		if (bids.isEmpty()) bids = bids(uid, null);
		JsonArray a = new JsonArray();
		for (String bid : bids) {
			JsonObject c = Places.communityByBid(s, bid);
			if (c == null) continue;
			JsonObject o = Db.pick(c, "bid", "name", "address", "tel");
			JsonObject district = Places.region(s, Db.s(c, "region_id"));
			o.addProperty("districtid", Integer.parseInt(Db.s(district, "id")));
			o.addProperty("cityid", Integer.parseInt(Db.s(Places.region(s, Db.s(district, "parentid")), "id")));
			a.add(o);
		}
		return Db.ok("communitylist", a);
	}

	/** 授权的截止时间（秒）；永久或读不出时为 0 */
	private static long stopAt(JsonObject rec) {
		String t = Db.s(rec, "stoptime");
		if (t.isEmpty() || t.equals("0")) return 0;
		if (t.matches("\\d{9,}")) return Long.parseLong(t);
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new java.text.SimpleDateFormat(f).parse(t).getTime() / 1000;
			} catch (Exception ignored) {
			}
		}
		return 0;
	}

	/** 过期的授权记为失效 */
	private void expire() {
		for (JsonObject rec : Db.all(s.arr("doorRecords"), "type", "2")) {
			long stop = stopAt(rec);
			if ("0".equals(Db.s(rec, "isdeleted")) && stop > 0 && stop < Db.now()) rec.addProperty("isdeleted", "1");
		}
	}

	private void history(JsonObject rec, String status) {
		JsonObject h = new JsonObject();
		h.addProperty("id", s.nextId("doorHistory", "id"));
		h.addProperty("fromid", Db.s(rec, "fromid"));
		h.addProperty("toid", Db.s(rec, "toid"));
		h.addProperty("bid", Db.s(rec, "bid"));
		h.addProperty("status", status);
		h.addProperty("usertype", Db.s(rec, "usertype"));
		h.addProperty("modifiedtime", Db.nowS());
		s.arr("doorHistory").add(h);
	}

	/** fromid 给 toid 的那条记录，没有则新建 */
	private JsonObject pairRecord(String fromid, String toid) {
		for (JsonObject rec : Db.all(s.arr("doorRecords"), "fromid", fromid)) {
			if (Db.s(rec, "toid").equals(toid)) return rec;
		}
		JsonObject rec = new JsonObject();
		rec.addProperty("id", s.nextId("doorRecords", "id"));
		rec.addProperty("fromid", fromid);
		rec.addProperty("toid", toid);
		rec.addProperty("memo", "");
		s.arr("doorRecords").add(rec);
		return rec;
	}

	/** 向有授权权限的人申请开门权限（我是 toid，对方是 fromid） */
	private Object apply(Req r, JsonObject to) {
		JsonObject me = r.user();
		if (to == null) return Db.fail("1", "该账号未注册");
		if (Db.s(to, "id").equals(Db.s(me, "id"))) return Db.fail("1", "不能向自己申请");
		List<String> bids = adminBids(Db.s(to, "id"));
		if (bids.isEmpty()) return Db.fail("1", "对方没有授权权限");
		JsonObject rec = pairRecord(Db.s(to, "id"), Db.s(me, "id"));
		if ("0".equals(Db.s(rec, "isdeleted"))) {
			return Db.fail("1", "1".equals(Db.s(rec, "type")) ? "已申请，请等待对方批复" : "您已获得授权");
		}
		rec.addProperty("type", "1");
		rec.addProperty("bid", bids.get(0));
		rec.addProperty("usertype", "0");
		rec.addProperty("autype", "0");
		rec.addProperty("granttype", "0");
		rec.addProperty("starttime", "0");
		rec.addProperty("stoptime", "0");
		rec.addProperty("memo", r.p("memo"));
		rec.addProperty("isdeleted", "0");
		rec.addProperty("creationtime", Db.nowS());
		history(rec, "0");
		return Db.ok();
	}

	private void grant(JsonObject rec, Req r) {
		rec.addProperty("type", "2");
		rec.addProperty("bid", r.p("bid"));
		rec.addProperty("usertype", r.p("usertype"));
		rec.addProperty("autype", r.p("autype"));
		rec.addProperty("granttype", r.p("granttype"));
		rec.addProperty("starttime", r.p("starttime"));
		rec.addProperty("stoptime", r.p("stoptime"));
		if (!r.p("memo").isEmpty()) rec.addProperty("memo", r.p("memo"));
		rec.addProperty("isdeleted", "0");
		rec.addProperty("creationtime", Db.nowS());
	}

	private String checkGrant(Req r, String me) {
		if (!adminBids(me).contains(r.p("bid"))) return "您没有该小区的授权权限";
		String ut = r.p("usertype");
		if (!ut.matches("[1-5]")) return "请选择授权时长";
		return null;
	}

	/** 给某人授权（我是 fromid） */
	private Object authorize(Req r, JsonObject to) {
		String me = r.uid();
		if (to == null) return Db.fail("1", "该手机号未注册");
		if (Db.s(to, "id").equals(me)) return Db.fail("1", "不能给自己授权");
		String bad = checkGrant(r, me);
		if (bad != null) return Db.fail("1", bad);
		JsonObject rec = pairRecord(me, Db.s(to, "id"));
		grant(rec, r);
		history(rec, "1");
		return Db.ok();
	}

	private Object approve(Req r) {
		String me = r.uid();
		JsonObject rec = Db.find(s.arr("doorRecords"), "id", r.p("applyid"));
		if (rec == null || !Db.s(rec, "fromid").equals(me)) return Db.fail("1", "申请不存在");
		if (!"1".equals(Db.s(rec, "type")) || !"0".equals(Db.s(rec, "isdeleted"))) return Db.fail("1", "该申请已处理");
		String approve = r.p("approve");
		if ("1".equals(approve)) {
			if (r.p("bid").isEmpty()) return Db.fail("1", "请选择小区");
			String bad = checkGrant(r, me);
			if (bad != null) return Db.fail("1", bad);
			grant(rec, r);
			history(rec, "1");
		} else if ("2".equals(approve) || "0".equals(approve)) {
			rec.addProperty("isdeleted", "1");
			history(rec, "2");
		} else {
			return Db.fail("1", "参数错误");
		}
		return Db.ok();
	}

	private Object unauthorize(Req r) {
		String me = r.uid();
		JsonObject rec = Db.find(s.arr("doorRecords"), "id", r.p("aid"));
		if (rec == null || (!Db.s(rec, "fromid").equals(me) && !Db.s(rec, "toid").equals(me))) return Db.fail("1", "授权不存在");
		rec.addProperty("isdeleted", "1");
		history(rec, "2");
		return Db.ok();
	}

	private JsonObject recordOut(JsonObject rec, String me) {
		JsonObject from = Db.find(s.arr("users"), "id", Db.s(rec, "fromid"));
		JsonObject to = Db.find(s.arr("users"), "id", Db.s(rec, "toid"));
		boolean iAmTo = Db.s(rec, "toid").equals(me);
		JsonObject o = Db.pick(rec, "id", "bid", "fromid", "toid", "type", "usertype", "isdeleted", "memo", "creationtime");
		o.addProperty("cid", iAmTo ? Db.s(rec, "fromid") : Db.s(rec, "toid"));
		o.addProperty("fromname", Places.userName(from));
		o.addProperty("toname", Places.userName(to));
		o.addProperty("name", Db.s(Places.communityByBid(s, Db.s(rec, "bid")), "name"));
		o.addProperty("mobile", Db.s(iAmTo ? from : to, "mobile"));
		return o;
	}

	private Object list(Req r, String side) {
		String me = r.uid();
		expire();
		List<JsonObject> l = Db.all(s.arr("doorRecords"), side, me);
		Db.sortDesc(l, "creationtime");
		JsonArray a = new JsonArray();
		for (JsonObject rec : l) a.add(recordOut(rec, me));
		return Db.ok("list", a);
	}

	private Object history(Req r, String fromid, String toid, String bid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject h : Db.all(s.arr("doorHistory"), "fromid", fromid)) {
			if (Db.s(h, "toid").equals(toid) && (bid.isEmpty() || Db.s(h, "bid").equals(bid))) l.add(h);
		}
		Db.sortDesc(l, "id");
		JsonArray a = new JsonArray();
		for (JsonObject h : l) a.add(Db.pick(h, "status", "usertype", "modifiedtime"));
		return Db.ok("list", a);
	}

	private Object doorGet(Req r) {
		r.user();
		JsonObject d = Db.find(s.arr("doors"), "qrcode", r.p("qrcode"));
		JsonObject o = d == null ? Db.fail("1", "无法识别的门禁二维码") : Db.ok();
		o.add("door", d == null ? new JsonObject() : Db.pick(d, "name", "address"));
		return o;
	}

	/** 住户或持有效授权的人可开门；否则 2306 */
	private Object doorOpen(Req r) {
		String me = r.uid();
		JsonObject d = Db.find(s.arr("doors"), "qrcode", r.p("qrcode"));
		if (d == null) return Db.fail("1", "无法识别的门禁二维码");
		expire();
		String bid = Db.s(d, "bid");
		boolean may = bids(me, null).contains(bid);
		for (JsonObject rec : Db.all(s.arr("doorRecords"), "toid", me)) {
			if ("2".equals(Db.s(rec, "type")) && "0".equals(Db.s(rec, "isdeleted")) && bid.equals(Db.s(rec, "bid"))) may = true;
		}
		if (!may) return Db.fail("2306", "您没有该门的开门权限");
		JsonObject log = new JsonObject();
		log.addProperty("uid", me);
		log.addProperty("qrcode", r.p("qrcode"));
		log.addProperty("time", Db.nowS());
		s.arr("doorOpens").add(log);
		JsonObject o = Db.ok();
		o.addProperty("reason", "开门成功");
		return o;
	}
}
