// Replacement of the app's backend: coupons (types and the serials users hold, giving them to friends)
// and red packets (balance, received and spent records).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CouponApi {
	private final StubServer s;

	CouponApi(StubServer s) {
		this.s = s;
		s.on("POST", "/1.0/wetown/couponGetmylist", this::myList);
		s.bar("coupon", "getcouponlistbysnid4open", this::oneCoupon);
		s.bar("coupon", "givenmultitofriends", this::give);

		s.on("GET", "/1.0/expendTotal", r -> {
			JsonObject u = r.user();
			double in = 0, out = 0;
			for (JsonObject rec : Db.all(s.arr("redpacketRecords"), "uid", Db.s(u, "id"))) {
				if ("receive".equals(Db.s(rec, "type"))) in += Db.num(rec, "sum");
				else out += Db.num(rec, "sum");
			}
			JsonObject o = new JsonObject();
			o.addProperty("balance", Db.money(Db.num(u, "redpacket")));
			o.addProperty("total", Db.money(out));
			o.addProperty("receiveTotal", Db.money(in));
			return o;
		});
		s.on("GET", "/1.0/redPacketReceive", r -> records(r, "receive"));
		s.on("GET", "/1.0/redPacketExpend", r -> records(r, "expend"));
		s.on("GET", "/1.0/customerBalance", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("balance", Double.parseDouble(Db.money(Db.num(r.user(), "redpacket"))));
			return o;
		});
	}

	static boolean expired(JsonObject sn) {
		String end = Db.s(sn, "end_date");
		if (end.isEmpty()) return false;
		return end.compareTo(Db.date(Db.now(), "yyyy-MM-dd")) < 0;
	}

	/** 券号状态：0 未用，1 已用，2 过期 */
	static String status(JsonObject sn) {
		String st = Db.s(sn, "status");
		return "0".equals(st) && expired(sn) ? "2" : st;
	}

	private JsonObject couponOut(JsonObject c, List<JsonObject> sns, JsonObject u) {
		HomeApi home = s.home;
		JsonObject shop = home.shop(Db.s(c, "bid"));
		JsonObject o = Db.pick(c, "id", "bid", "title", "amount", "contents", "isalliance");
		o.addProperty("cardid", Db.s(shop, "cardid"));
		o.addProperty("cardnum", home.membership(Db.s(u, "id"), Db.s(c, "bid")) == null ? "0" : "1");
		o.addProperty("name", Db.s(shop, "name"));
		o.addProperty("imageurl", HomeApi.img(Db.s(c, "image")));
		o.addProperty("address", Db.s(shop, "address"));
		o.addProperty("tel", Db.s(shop, "tel"));
		int used = 0, unuse = 0, expire = 0;
		JsonArray list = new JsonArray();
		for (JsonObject sn : sns) {
			String st = status(sn);
			if ("0".equals(st)) unuse++;
			else if ("1".equals(st)) used++;
			else expire++;
			JsonObject so = Db.pick(sn, "sn", "start_date", "end_date");
			so.addProperty("status", st);
			list.add(so);
		}
		o.addProperty("used", String.valueOf(used));
		o.addProperty("unuse", String.valueOf(unuse));
		o.addProperty("expire", String.valueOf(expire));
		o.add("sns", list);
		return o;
	}

	/** 我持有的券，按券种归并（新发的在前） */
	private Map<String, List<JsonObject>> held(String uid) {
		List<JsonObject> sns = Db.all(s.arr("couponSerials"), "uid", uid);
		Db.sortDesc(sns, "id");
		Map<String, List<JsonObject>> byCoupon = new LinkedHashMap<String, List<JsonObject>>();
		for (JsonObject sn : sns) {
			String cid = Db.s(sn, "coupon_id");
			if (!byCoupon.containsKey(cid)) byCoupon.put(cid, new ArrayList<JsonObject>());
			byCoupon.get(cid).add(sn);
		}
		return byCoupon;
	}

	private Object myList(Req r) {
		JsonObject u = r.user();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (Map.Entry<String, List<JsonObject>> e : held(Db.s(u, "id")).entrySet()) {
			JsonObject c = Db.find(s.arr("coupons"), "id", e.getKey());
			if (c == null) continue;
			if (!r.p("bid").isEmpty() && !Db.s(c, "bid").equals(r.p("bid"))) continue;
			out.add(couponOut(c, e.getValue(), u));
		}
		int from = Math.max(0, r.i("count", 0));
		int limit = r.i("limit", 20);
		JsonArray list = new JsonArray();
		for (int i = from; i < out.size() && list.size() < limit; i++) list.add(out.get(i));
		return Db.ok("List", list);
	}

	private Object oneCoupon(Req r) {
		JsonObject u = r.user();
		String sid = r.p("sid");
		JsonObject c = Db.find(s.arr("coupons"), "id", sid);
		if (c == null) {
			JsonObject sn = Db.find(s.arr("couponSerials"), "sn", sid);
			if (sn != null) c = Db.find(s.arr("coupons"), "id", Db.s(sn, "coupon_id"));
		}
		List<JsonObject> sns = c == null ? null : held(Db.s(u, "id")).get(Db.s(c, "id"));
		if (sns == null) return Db.fail("1", "您没有这张优惠券");
		return Db.ok("info", couponOut(c, sns, u));
	}

	/** 把未用的券转给好友；好友未注册时券留待其注册，并给出邀请短信 */
	private Object give(Req r) {
		JsonObject u = r.user();
		String mobile = r.p("mobile");
		if (!Db.isMobile(mobile)) return Db.fail("1", "手机号格式不正确");
		if (mobile.equals(Db.s(u, "mobile"))) return Db.fail("1", "不能转赠给自己");
		List<JsonObject> sns = new ArrayList<JsonObject>();
		for (String code : r.p("sn").split(",")) {
			if (code.trim().isEmpty()) continue;
			JsonObject sn = Db.find(s.arr("couponSerials"), "sn", code.trim());
			if (sn == null || !Db.s(sn, "uid").equals(Db.s(u, "id"))) return Db.fail("1", "券号 " + code + " 不属于您");
			if (!"0".equals(status(sn))) return Db.fail("1", "券号 " + code + " 已使用或已过期");
			sns.add(sn);
		}
		if (sns.isEmpty()) return Db.fail("1", "请选择要转赠的券");
		JsonObject friend = Db.find(s.arr("users"), "mobile", mobile);
		for (JsonObject sn : sns) {
			sn.addProperty("uid", friend == null ? "" : Db.s(friend, "id"));
			sn.addProperty("pending_mobile", friend == null ? mobile : "");
		}
		JsonObject o = Db.ok();
		if (friend != null) {
			JsonObject c = Db.find(s.arr("coupons"), "id", Db.s(sns.get(0), "coupon_id"));
			JsonObject shop = s.home.shop(Db.s(c, "bid"));
			JsonObject m = new JsonObject();
			m.addProperty("aid", s.nextId("shopMessages", "aid"));
			m.addProperty("uid", Db.s(friend, "id"));
			m.addProperty("cardid", Db.s(shop, "cardid"));
			m.addProperty("bid", Db.s(shop, "bid"));
			m.addProperty("name", Db.s(shop, "name"));
			m.addProperty("content", Places.userName(u) + " 送给您 " + sns.size() + " 张" + Db.s(c, "title"));
			m.addProperty("image", Db.s(c, "image"));
			m.addProperty("creationtime", Db.nowS());
			m.addProperty("isread", "0");
			m.addProperty("subtype", "4");
			m.addProperty("relatedid", Db.s(c, "id"));
			s.arr("shopMessages").add(m);
		} else {
			JsonObject sms = new JsonObject();
			sms.addProperty("phone", mobile);
			sms.addProperty("msg", Places.userName(u) + " 送给您 " + sns.size() + " 张优惠券，下载人人邻、用本号码注册即可领取。");
			o.add("SMSMessage", sms);
		}
		return o;
	}

	/** 新注册的用户领走转赠给其手机号的券 */
	static void claimPending(StubServer s, JsonObject u) {
		for (JsonObject sn : Db.all(s.arr("couponSerials"), "pending_mobile", Db.s(u, "mobile"))) {
			sn.addProperty("uid", Db.s(u, "id"));
			sn.addProperty("pending_mobile", "");
		}
	}

	private Object records(Req r, String type) {
		String uid = r.uid();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject rec : Db.all(s.arr("redpacketRecords"), "uid", uid)) {
			if (type.equals(Db.s(rec, "type"))) list.add(rec);
		}
		Db.sortDesc(list, "create_time");
		JsonArray a = new JsonArray();
		for (JsonObject rec : Db.page(list, r, "page", 10)) a.add(Db.pick(rec, "id", "sn", "sum", "typeName", "create_time"));
		return FeeApi.wrap(type, a);
	}

	/** 记一笔红包收支，并改余额 */
	static void redpacket(StubServer s, JsonObject u, String type, double sum, String typeName, String sn) {
		double bal = Db.num(u, "redpacket") + ("receive".equals(type) ? sum : -sum);
		u.addProperty("redpacket", Db.money(bal));
		JsonObject rec = new JsonObject();
		rec.addProperty("id", s.nextId("redpacketRecords", "id"));
		rec.addProperty("uid", Db.s(u, "id"));
		rec.addProperty("type", type);
		rec.addProperty("sn", sn);
		rec.addProperty("sum", Db.money(sum));
		rec.addProperty("typeName", typeName);
		rec.addProperty("create_time", Db.nowS());
		s.arr("redpacketRecords").add(rec);
	}
}
