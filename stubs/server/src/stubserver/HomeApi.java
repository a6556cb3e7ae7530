// Replacement of the app's backend: home and cards — menus/banners, membership cards and merchants,
// favourites, search, card info, scans (transactions, joining, transferred cards), points, bookings,
// merchant orders, message badges, push tokens, splash and the Wi-Fi shop.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

final class HomeApi {
	private final StubServer s;

	HomeApi(StubServer s) {
		this.s = s;
		s.on("POST", "/1.0/wetown/businessagentRequest", this::businessAgent);
		s.on("POST", "/1.0/setAble/getData", this::homeData);
		s.on("POST", "/1.0/setAble/getMoreCls", r -> menusFor(s.arr("moreMenu"), r.p("community_id")));
		s.on("GET", "/1.0/setAble/getStartImg", r -> s.settingAs("url", "splash"));
		s.on("POST", "/1.0/wetown/membercardCardlist", this::cardList);
		s.on("POST", "/1.0/wetown/membercardRecommendcard", this::recommend);
		s.on("POST", "/1.0/wetown/membercardSearch", this::search);
		s.on("POST", "/1.0/wetown/membercardTopsearch", this::topSearch);
		s.on("POST", "/1.0/wetown/membercardGet", r -> {
			JsonObject shop = shop(r.p("bid"));
			if (shop == null) return Db.fail("1", "商户不存在");
			return Db.ok("info", store(shop, r.user()));
		});
		s.on("POST", "/1.0/wetown/messagecenterGetappointmentinfo", this::bookingInfo);
		s.on("POST", "/wifidog/shop", r -> {
			String bid = Db.s(s.obj("settings"), "wifidog_bid");
			if (bid.isEmpty()) return Db.fail("1", "未接入商户 Wi-Fi");
			JsonObject o = Db.ok();
			o.addProperty("bid", bid);
			return o;
		});

		s.bar("favcard", "addfav", r -> fav(r, "1"));
		s.bar("favcard", "removefav", r -> fav(r, "0"));
		s.bar("membercard", "removeonlinecard", this::removeCard);
		s.bar("membercard", "addonlinecard", this::addCard);
		s.bar("membercard", "getcardinfo", this::cardInfo);
		s.bar("bizstore", "checkIfMember", this::checkIfMember);
		s.bar("bizmessage", "checkmsg", this::checkMsg);
		s.bar("bizmessage", "checkmsgupdate", this::checkMsgUpdate);
		s.bar("pushtoken", "regtoken", r -> {
			r.user().addProperty("device", r.p("pushtoken"));
			return Db.ok();
		});
		s.bar("pushtoken", "unregtoken", r -> {
			r.user().addProperty("device", "");
			return Db.ok();
		});
		s.bar("pushtoken", "checktoken", r -> {
			String dev = Db.s(r.user(), "device");
			boolean other = !dev.isEmpty() && !dev.equals(r.p("pushtoken"));
			JsonObject o = Db.ok();
			o.addProperty("r", other ? "1" : "0");
			o.addProperty("reason", other ? "您的账号已在其他设备登录" : "设备正常");
			return o;
		});
		s.bar("pointstransaction", "trslist", this::pointsList);
		s.bar("pointstransaction", "detailinfo4msgcenter", r -> {
			JsonObject p = Db.find(s.arr("pointsRecords"), "clientpointsid", r.p("tid"));
			if (p == null || !Db.s(p, "uid").equals(r.uid())) return Db.fail("1", "记录不存在");
			return Db.ok("info", pointsOut(p));
		});
		s.bar("transaction", "trsinfobytnum", r -> trsInfo(r, "money"));
		s.bar("pointstransaction", "trsinfobytnum", r -> trsInfo(r, "points"));
		s.bar("transaction", "qrtrsrequest", this::qrTrs);
		s.bar("transaction", "confirmtrsrequest", r -> confirmTrs(r, r.p("tnum"), null));
		s.bar("pointstransaction", "confirmtrsrequest", r -> confirmTrs(r, r.p("TransactionNo"), "points"));
		s.bar("transaction", "trsinfov3", this::trsReceipt);
		s.bar("membercard", "gettempcardinfo", this::tempCard);
		s.bar("membercard", "getshopinfov3", this::shopInfo);
		s.bar("membercard", "transfercard", this::transferCard);
		s.bar("appointment", "getlistbybid", this::bookings);
		s.bar("membercard", "appointment", this::book);
		s.bar("bizorder", "getlist", this::bizOrders);
		s.bar("bizorder", "getinfo", this::bizOrder);
		s.bar("bizorder", "cancel", this::cancelBizOrder);
	}

	private Object businessAgent(Req r) throws Exception {
		StubServer.Handler h = s.barHandler(r.p("module"), r.p("func"));
		if (h == null) throw new StubServer.HttpError(404, "没有这个业务：" + r.p("module") + "/" + r.p("func"));
		return h.handle(r);
	}

	// ---------------------------------------------------------------- menus

	/** 只留适用于该小区的菜单项（项里有 communities 时才限小区） */
	private JsonArray menusFor(JsonArray groups, String communityId) {
		JsonArray out = new JsonArray();
		for (JsonElement g : groups) {
			JsonObject go = g.getAsJsonObject().deepCopy();
			go.add("attr", filterItems(go.getAsJsonArray("attr"), communityId));
			out.add(go);
		}
		return out;
	}

	private JsonArray filterItems(JsonArray items, String communityId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			JsonArray only = o.getAsJsonArray("communities");
			if (only != null && !only.contains(new com.google.gson.JsonPrimitive(communityId))) continue;
			JsonObject c = o.deepCopy();
			c.remove("communities");
			out.add(c);
		}
		return out;
	}

	private Object homeData(Req r) {
		String cid = r.p("community_id");
		JsonObject o = new JsonObject();
		o.add("adlist", filterItems(s.arr("adlist"), cid));
		o.add("queryCls", filterItems(s.arr("queryCls"), cid));
		JsonObject modules = s.obj("customModules");
		for (String k : new String[] { "limitActivity", "activityArea", "newDiscovery" }) {
			JsonObject m = modules.getAsJsonObject(k);
			if (m == null) continue;
			JsonObject c = m.deepCopy();
			c.add("attr", filterItems(m.getAsJsonArray("attr"), cid));
			o.add(k, c);
		}
		return o;
	}

	// ---------------------------------------------------------------- shops and cards

	JsonObject shop(String bid) {
		return Db.find(s.arr("shops"), "bid", bid);
	}

	JsonObject shopByCard(String cardid) {
		return Db.find(s.arr("shops"), "cardid", cardid);
	}

	JsonObject membership(String uid, String bid) {
		for (JsonObject m : Db.all(s.arr("memberships"), "uid", uid)) {
			if (Db.s(m, "bid").equals(bid)) return m;
		}
		return null;
	}

	static String img(String name) {
		return name == null || name.isEmpty() ? "" : "{base}/img/" + name + ".png";
	}

	private int unreadFor(String uid, String cardid) {
		int n = 0;
		for (JsonObject m : Db.all(s.arr("shopMessages"), "uid", uid)) {
			if (Db.s(m, "cardid").equals(cardid) && "0".equals(Db.s(m, "isread"))) n++;
		}
		return n;
	}

	/** 商户（CardStoreResp）；cardnum 是该用户持有此商户卡的张数 */
	JsonObject store(JsonObject shop, JsonObject u) {
		String uid = u == null ? "" : Db.s(u, "id");
		JsonObject m = membership(uid, Db.s(shop, "bid"));
		JsonObject o = Db.pick(shop, "bid", "name", "address", "tel", "website", "intro", "latitude", "longitude", "cardtype", "discounts", "extra");
		o.addProperty("logourl", img(Db.s(shop, "logo")));
		o.addProperty("cardnum", m == null ? "0" : "1");
		o.addProperty("amounts", m == null ? "0" : Db.s(m, "amounts"));
		o.addProperty("points", m == null ? "0" : Db.s(m, "points"));
		o.addProperty("memo", Db.s(shop, "intro"));
		o.addProperty("isfav", m == null ? "0" : Db.s(m, "isfav"));
		o.addProperty("pushcount", unreadFor(uid, Db.s(shop, "cardid")));
		JsonObject bc = Db.pick(shop, "bid", "cardid", "cardname");
		bc.addProperty("frontimageurl", img(Db.s(shop, "front")));
		bc.addProperty("backimageurl", img(Db.s(shop, "back")));
		bc.addProperty("modifiedtime", m == null ? "" : Db.s(m, "updatetimes"));
		o.add("bizcard", bc);
		o.add("branch", shop.has("branch") ? shop.get("branch").deepCopy() : new JsonArray());
		return o;
	}

	/** 我持有的卡（CardListResp） */
	private JsonObject cardOut(JsonObject m, JsonObject u) {
		JsonObject shop = shop(Db.s(m, "bid"));
		JsonObject o = Db.pick(m, "id", "amounts", "points", "expriationtime", "creationtime", "updatetimes", "isfav");
		o.addProperty("cardid", Db.s(shop, "cardid"));
		o.addProperty("tcid", Db.s(m, "cardno"));
		o.addProperty("cid", Db.s(u, "id"));
		o.addProperty("clientname", Places.userName(u));
		o.addProperty("cardname", Db.s(shop, "cardname"));
		o.addProperty("cardnum", "1");
		o.addProperty("barcodeurl", "");
		o.addProperty("cardtype", Db.s(shop, "cardtype"));
		o.addProperty("discounts", Db.s(shop, "discounts"));
		o.addProperty("extra", Db.s(shop, "extra"));
		o.addProperty("bid", Db.s(shop, "bid"));
		o.addProperty("bizmemo", Db.s(shop, "intro"));
		o.addProperty("frontimageurl", img(Db.s(shop, "front")));
		o.addProperty("backimageurl", img(Db.s(shop, "back")));
		o.addProperty("cardtypes", Db.s(shop, "cardtype"));
		return o;
	}

	private Object cardList(Req r) {
		JsonObject u = r.user();
		List<JsonObject> ms = Db.all(s.arr("memberships"), "uid", Db.s(u, "id"));
		Db.sortDesc(ms, "id");
		JsonArray list = new JsonArray();
		for (JsonObject m : ms) list.add(cardOut(m, u));
		return Db.ok("CardList", list);
	}

	private Object recommend(Req r) {
		JsonObject u = r.user();
		List<JsonObject> shops = new ArrayList<JsonObject>();
		for (JsonObject sh : Db.all(s.arr("shops"), "recommend", "1")) {
			if (membership(Db.s(u, "id"), Db.s(sh, "bid")) == null) shops.add(sh);
		}
		return storePage(r, u, shops, 10);
	}

	/** 商户按 bid 从大到小取 last_id 之后的一页（list、last_id） */
	private JsonObject storePage(Req r, JsonObject u, List<JsonObject> shops, int defSize) {
		Db.sortDesc(shops, "bid");
		List<JsonObject> page = Db.afterId(shops, "bid", r.p("last_id"), r.i("pagesize", defSize));
		JsonArray list = new JsonArray();
		for (JsonObject sh : page) list.add(store(sh, u));
		JsonObject o = Db.ok("list", list);
		o.addProperty("last_id", Db.lastId(page, "bid"));
		return o;
	}

	private Object search(Req r) {
		JsonObject u = r.user();
		String key = r.p("skeys");
		List<JsonObject> shops = new ArrayList<JsonObject>();
		for (JsonObject sh : Db.all(s.arr("shops"), null, null)) {
			if (Db.contains(sh, key, "name", "intro", "keywords", "address", "cardname")) shops.add(sh);
		}
		return storePage(r, u, shops, 20);
	}

	private Object topSearch(Req r) {
		int limit = r.i("limits", 10);
		JsonArray list = new JsonArray();
		for (JsonElement e : s.arr("hotKeys")) {
			if (list.size() >= limit) break;
			list.add(e.deepCopy());
		}
		return Db.ok("list", list);
	}

	/** 我持有的 cardId 那张卡，没有则 null */
	private JsonObject myCard(Req r) {
		String uid = r.uid();
		JsonObject shop = shopByCard(r.p("cardId"));
		return shop == null ? null : membership(uid, Db.s(shop, "bid"));
	}

	private Object fav(Req r, String value) {
		JsonObject m = myCard(r);
		if (m == null) return Db.fail("1", "您没有这张卡");
		m.addProperty("isfav", value);
		m.addProperty("updatetimes", Db.nowS());
		return Db.ok();
	}

	private Object removeCard(Req r) {
		JsonObject m = myCard(r);
		if (m == null) return Db.fail("1", "您没有这张卡");
		Db.remove(s.arr("memberships"), m);
		return Db.ok();
	}

	JsonObject join(JsonObject u, JsonObject shop) {
		JsonObject m = new JsonObject();
		m.addProperty("id", s.nextId("memberships", "id"));
		m.addProperty("uid", Db.s(u, "id"));
		m.addProperty("bid", Db.s(shop, "bid"));
		m.addProperty("cardno", Db.s(shop, "bid") + s.digits(6));
		m.addProperty("amounts", "0.00");
		m.addProperty("points", "0");
		m.addProperty("isfav", "0");
		m.addProperty("creationtime", Db.nowS());
		m.addProperty("updatetimes", Db.nowS());
		m.addProperty("expriationtime", "0");
		s.arr("memberships").add(m);
		return m;
	}

	private Object addCard(Req r) {
		JsonObject u = r.user();
		JsonObject shop = shop(r.p("bid"));
		if (shop == null) shop = shopByCard(r.p("cardId"));
		if (shop == null) return Db.fail("1", "商户不存在");
		if (membership(Db.s(u, "id"), Db.s(shop, "bid")) != null) return Db.fail("1", "您已经是该商户的会员");
		join(u, shop);
		return Db.ok();
	}

	private Object cardInfo(Req r) {
		JsonObject u = r.user();
		JsonObject shop = shopByCard(r.p("cardID"));
		if (shop == null) return Db.fail("1", "会员卡不存在");
		JsonObject m = membership(Db.s(u, "id"), Db.s(shop, "bid"));
		if (m == null) return Db.fail("1", "您还不是该商户的会员");
		JsonObject card = Db.pick(shop, "bid", "cardid", "cardname");
		card.addProperty("cid", Db.s(u, "id"));
		card.addProperty("points", Db.s(m, "points"));
		card.addProperty("amounts", Db.s(m, "amounts"));
		card.addProperty("frontimageurl", img(Db.s(shop, "front")));
		card.addProperty("backimageurl", img(Db.s(shop, "back")));
		card.add("businessinfo", Db.pick(shop, "bid", "name", "tel", "address"));
		JsonObject sw = new JsonObject();
		sw.addProperty("p2p", Db.s(shop, "p2p"));
		JsonObject o = Db.ok("Card", card);
		o.add("bizswitch", sw);
		o.add("branch", shop.has("branch") ? shop.get("branch").deepCopy() : new JsonArray());
		return o;
	}

	private Object checkIfMember(Req r) {
		JsonObject u = r.user();
		JsonObject shop = shop(r.p("bid"));
		if (shop == null) {
			JsonObject f = Db.fail("1", "商户不存在");
			f.addProperty("isMember", "0");
			return f;
		}
		JsonObject o = Db.ok();
		o.addProperty("isMember", membership(Db.s(u, "id"), Db.s(shop, "bid")) == null ? "0" : "1");
		o.add("shop", store(shop, u));
		return o;
	}

	// ---------------------------------------------------------------- badges

	/** 角标计数位：c1 商户消息，c5 预约，c7 反馈，c13 优惠券，c14 活动，c15 投票 */
	static String counter(String subtype) {
		switch (subtype) {
		case "8":
			return "c1";
		case "6":
			return "c5";
		case "7":
			return "c7";
		case "3":
		case "4":
			return "c13";
		case "9":
			return "c14";
		case "10":
			return "c15";
		default:
			return "c2";
		}
	}

	private Object checkMsg(Req r) {
		JsonObject u = r.user();
		JsonObject msgs = new JsonObject();
		for (JsonObject m : Db.all(s.arr("memberships"), "uid", Db.s(u, "id"))) {
			String cardid = Db.s(shop(Db.s(m, "bid")), "cardid");
			JsonObject c = new JsonObject();
			for (int i = 1; i <= 16; i++) c.addProperty("c" + i, 0);
			msgs.add(cardid, c);
		}
		for (JsonObject m : Db.all(s.arr("shopMessages"), "uid", Db.s(u, "id"))) {
			if (!"0".equals(Db.s(m, "isread"))) continue;
			JsonObject c = msgs.getAsJsonObject(Db.s(m, "cardid"));
			if (c == null) continue;
			String k = counter(Db.s(m, "subtype"));
			c.addProperty(k, c.get(k).getAsInt() + 1);
		}
		return Db.ok("msgs", msgs);
	}

	/** 客户端报回已看过的角标：某一类计数大于 0 即把该卡这一类消息记为已读 */
	private Object checkMsgUpdate(Req r) {
		JsonObject u = r.user();
		String text = r.p("msgs").trim();
		List<JsonObject> parts = new ArrayList<JsonObject>();
		try {
			JsonElement e = JsonParser.parseString(text.startsWith("[") ? text : "[" + text + "]");
			for (JsonElement p : e.getAsJsonArray()) parts.add(p.getAsJsonObject());
		} catch (Exception ex) {
			return Db.fail("1", "参数错误");
		}
		for (JsonObject part : parts) {
			for (java.util.Map.Entry<String, JsonElement> card : part.entrySet()) {
				if (!card.getValue().isJsonObject()) continue;
				JsonObject c = card.getValue().getAsJsonObject();
				for (JsonObject m : Db.all(s.arr("shopMessages"), "uid", Db.s(u, "id"))) {
					if (!Db.s(m, "cardid").equals(card.getKey())) continue;
					JsonElement n = c.get(counter(Db.s(m, "subtype")));
					if (n != null && n.getAsInt() > 0) m.addProperty("isread", "1");
				}
			}
		}
		return Db.ok();
	}

	// ---------------------------------------------------------------- points and transactions

	private JsonObject pointsOut(JsonObject p) {
		return Db.pick(p, "clientpointsid", "name", "content", "points", "cptypes", "subtype", "status", "creationtime");
	}

	private Object pointsList(Req r) {
		List<JsonObject> page = Db.minePage(s.arr("pointsRecords"), r, "clientpointsid", "limits");
		JsonArray data = new JsonArray();
		for (JsonObject p : page) data.add(pointsOut(p));
		JsonObject o = Db.ok("data", data);
		o.addProperty("last_id", Db.lastId(page, "clientpointsid"));
		o.addProperty("last_datetime", page.isEmpty() ? "0" : Db.s(page.get(page.size() - 1), "creationtime"));
		return o;
	}

	private JsonObject bizInfo(JsonObject shop) {
		return Db.pick(shop, "bid", "name", "address", "tel", "rankname");
	}

	/** 扫码入会前的商户信息：商户的会员卡、商户，和我在该商户的卡（还不是会员则为空） */
	private Object shopInfo(Req r) {
		JsonObject u = r.user();
		JsonObject shop = shop(r.p("bid"));
		if (shop == null) return Db.fail("1", "商户不存在");
		JsonObject card = Db.pick(shop, "bid", "cardid");
		card.add("businessinfo", bizInfo(shop));
		card.add("cardinfo", myCardInfo(u, shop));
		return Db.ok("cardinfo", card);
	}

	/** 我在该商户的卡（还不是会员则为空） */
	private JsonObject myCardInfo(JsonObject u, JsonObject shop) {
		JsonObject m = membership(Db.s(u, "id"), Db.s(shop, "bid"));
		return m == null ? new JsonObject() : cardInfoOut(shop, m);
	}

	private JsonObject cardInfoOut(JsonObject shop, JsonObject m) {
		JsonObject c = Db.pick(shop, "cardid", "cardname");
		c.addProperty("amounts", Db.s(m, "amounts"));
		c.addProperty("discounts", Db.s(shop, "discounts"));
		c.addProperty("points", Db.s(m, "points"));
		return c;
	}

	private JsonObject trsReply(JsonObject t, JsonObject u) {
		JsonObject f = openTrs(t, u);
		if (f != null) return f;
		JsonObject shop = shop(Db.s(t, "bid"));
		JsonObject o = Db.ok("data", Db.pick(t, "tnum", "amount", "points", "subtype", "tmemo"));
		o.add("businfo", bizInfo(shop));
		o.add("cardinfo", myCardInfo(u, shop));
		return o;
	}

	private JsonObject openTrs(JsonObject t, JsonObject u) {
		if (t == null) return Db.fail("1", "交易不存在");
		if ("1".equals(Db.s(t, "tstatus"))) return Db.fail("1", "该交易已确认");
		if ("100".equals(Db.s(t, "tstatus"))) return Db.fail("1", "该交易已取消");
		if (!Db.s(t, "uid").isEmpty() && !Db.s(t, "uid").equals(Db.s(u, "id"))) return Db.fail("1", "该交易不属于您");
		return null;
	}

	private Object trsInfo(Req r, String kind) {
		JsonObject u = r.user();
		JsonObject t = Db.find(s.arr("transactions"), "tnum", r.p("tnum"));
		if (t != null && !Db.s(t, "kind").equals(kind)) t = null;
		return trsReply(t, u);
	}

	private Object qrTrs(Req r) {
		JsonObject u = r.user();
		JsonObject t = Db.find(s.arr("transactions"), "code", r.p("Code"));
		return trsReply(t, u);
	}

	/** 确认交易：储值支付扣余额、积分交易扣积分，消费送积分；积分模块只认积分交易 */
	private Object confirmTrs(Req r, String tnum, String kind) {
		JsonObject u = r.user();
		JsonObject t = Db.find(s.arr("transactions"), "tnum", tnum);
		if (t != null && kind != null && !Db.s(t, "kind").equals(kind)) t = null;
		JsonObject f = openTrs(t, u);
		if (f != null) return f;
		JsonObject shop = shop(Db.s(t, "bid"));
		JsonObject m = membership(Db.s(u, "id"), Db.s(shop, "bid"));
		if (m == null) return Db.fail("1", "请先加入该商户会员");
		double amounts = Db.num(m, "amounts");
		long points = Db.lng(m, "points");
		boolean money = "money".equals(Db.s(t, "kind"));
		if (money) {
			// subtype 1 现金支付（不动卡内余额），2 储值支付
			double pay = "2".equals(Db.s(t, "subtype")) ? Db.num(t, "amount") : 0;
			if (pay > amounts) return Db.fail("1", "卡内余额不足");
			m.addProperty("amounts", Db.money(amounts - pay));
			m.addProperty("points", String.valueOf(points + Db.lng(t, "points")));
		} else {
			long need = Db.lng(t, "points");
			if (need > points) return Db.fail("1", "积分不足");
			m.addProperty("points", String.valueOf(points - need));
		}
		m.addProperty("updatetimes", Db.nowS());
		t.addProperty("uid", Db.s(u, "id"));
		t.addProperty("tstatus", "1"); // the app shows "100" as cancelled
		t.addProperty("creationtime", Db.nowS());
		JsonObject p = new JsonObject();
		p.addProperty("clientpointsid", s.nextId("pointsRecords", "clientpointsid"));
		p.addProperty("uid", Db.s(u, "id"));
		p.addProperty("bid", Db.s(shop, "bid"));
		p.addProperty("name", Db.s(shop, "name"));
		p.addProperty("content", Db.s(t, "tmemo"));
		p.addProperty("points", (money ? "+" : "-") + Db.s(t, "points"));
		p.addProperty("cptypes", money ? "1" : "2");
		p.addProperty("subtype", Db.s(t, "subtype"));
		p.addProperty("status", "1"); // the app shows "100" as cancelled
		p.addProperty("creationtime", Db.nowS());
		s.arr("pointsRecords").add(p);
		return Db.ok();
	}

	private Object trsReceipt(Req r) {
		JsonObject u = r.user();
		JsonObject t = Db.find(s.arr("transactions"), "tnum", r.p("tid"));
		if (t == null || !Db.s(t, "uid").equals(Db.s(u, "id"))) return Db.fail("1", "交易不存在");
		JsonObject shop = shop(Db.s(t, "bid"));
		JsonObject m = membership(Db.s(u, "id"), Db.s(t, "bid"));
		double amount = Db.num(t, "amount");
		double discount = Db.num(t, "discount_amount");
		// 交易用掉的券（券号记在交易的 coupons 里），面额合计抵扣
		JsonArray used = new JsonArray();
		double couponAmount = 0;
		if (t.has("coupons")) {
			for (JsonElement e : t.getAsJsonArray("coupons")) {
				JsonObject sn = Db.find(s.arr("couponSerials"), "sn", e.getAsString());
				JsonObject c = Db.find(s.arr("coupons"), "id", Db.s(sn, "coupon_id"));
				couponAmount += Db.num(c, "amount");
				JsonObject o = Db.pick(sn, "sn");
				o.addProperty("title", Db.s(c, "title"));
				used.add(o);
			}
		}
		// 卡内所得积分：消费交易确认时记入卡内的 points；积分比例为每元所得积分
		long points = "money".equals(Db.s(t, "kind")) ? Db.lng(t, "points") : 0;
		JsonObject d = new JsonObject();
		d.addProperty("tnum", Db.s(t, "tnum"));
		d.addProperty("name", Db.s(shop, "name"));
		d.addProperty("amount", Db.money(amount + discount + couponAmount));
		d.addProperty("need_pay", Db.money(amount));
		d.addProperty("charge_amount", Db.money(amount));
		d.addProperty("coupon_amount", Db.money(couponAmount));
		d.addProperty("saving_amount", Db.money(discount));
		d.addProperty("discount", Db.s(shop, "discounts"));
		d.addProperty("rate", amount > 0 ? new java.text.DecimalFormat("0.#").format(points * 100 / amount) : "0");
		d.addProperty("rate_amount", String.valueOf(points));
		d.addProperty("is_rate", "0"); // 这里的卡只送积分，不返现
		d.addProperty("is_coupon", used.size() > 0 ? "1" : "0");
		d.add("transaction_coupon", used);
		d.addProperty("user_balance", m == null ? "0.00" : Db.s(m, "amounts"));
		d.addProperty("tstatus", Db.s(t, "tstatus"));
		d.addProperty("creationtime", Db.s(t, "creationtime"));
		d.addProperty("itemlist", Db.s(t, "tmemo"));
		d.addProperty("receipt", "127.0.0.1:" + s.port() + "/page/receipt?tnum=" + Db.s(t, "tnum"));
		return Db.ok("data", d);
	}

	private JsonObject tempCardOf(Req r) {
		for (JsonObject t : Db.all(s.arr("tempCards"), "bid", r.p("bid"))) {
			if (Db.s(t, "tcid").equals(r.p("tcid"))) return t;
		}
		return null;
	}

	private Object tempCard(Req r) {
		JsonObject u = r.user();
		JsonObject t = tempCardOf(r);
		if (t == null) return Db.fail("1", "卡片不存在");
		if ("1".equals(Db.s(t, "transferred"))) return Db.fail("1", "该卡已被领取");
		JsonObject shop = shop(Db.s(t, "bid"));
		JsonObject o = Db.ok("temp_card_info", cardInfoOut(shop, t));
		o.add("temp_member_info", Db.pick(t, "bid", "tcid", "membername"));
		o.add("old_card_info", myCardInfo(u, shop));
		return o;
	}

	/** 领取转赠的卡：换掉（或新建）我在该商户的卡，余额积分随卡转入 */
	private Object transferCard(Req r) {
		JsonObject u = r.user();
		JsonObject t = tempCardOf(r);
		if (t == null) return Db.fail("1", "卡片不存在");
		if ("1".equals(Db.s(t, "transferred"))) return Db.fail("1", "该卡已被领取");
		JsonObject shop = shop(Db.s(t, "bid"));
		JsonObject m = membership(Db.s(u, "id"), Db.s(shop, "bid"));
		if (m == null) m = join(u, shop);
		m.addProperty("cardno", Db.s(t, "tcid"));
		m.addProperty("amounts", Db.s(t, "amounts"));
		m.addProperty("points", Db.s(t, "points"));
		m.addProperty("updatetimes", Db.nowS());
		t.addProperty("transferred", "1");
		return Db.ok();
	}

	// ---------------------------------------------------------------- bookings and merchant orders

	private JsonObject bookingOut(JsonObject b) {
		JsonObject o = Db.pick(b, "aid", "booktime", "content", "creationtime", "status");
		o.add("userinfo", b.has("userinfo") ? b.get("userinfo").deepCopy() : new JsonObject());
		return o;
	}

	private Object bookings(Req r) {
		List<JsonObject> page = Db.minePage(s.arr("bookings"), r, "aid", "pagesize");
		JsonArray a = new JsonArray();
		for (JsonObject b : page) a.add(bookingOut(b));
		JsonObject o = Db.ok("list", a);
		o.addProperty("last_id", Db.lastId(page, "aid"));
		return o;
	}

	private Object book(Req r) {
		JsonObject u = r.user();
		JsonObject shop = shop(r.p("bid"));
		if (shop == null) return Db.fail("1", "商户不存在");
		if (r.p("content").isEmpty()) return Db.fail("1", "请填写预约内容");
		// 预约时间按 yyyy-MM-dd HH:mm:ss 送来，和种子数据一样存成秒
		java.util.Date time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.p("booktime"), new java.text.ParsePosition(0));
		if (time == null) return Db.fail("1", "请选择预约时间");
		JsonObject b = new JsonObject();
		b.addProperty("aid", s.nextId("bookings", "aid"));
		b.addProperty("uid", Db.s(u, "id"));
		b.addProperty("bid", Db.s(shop, "bid"));
		b.addProperty("content", r.p("content"));
		b.addProperty("booktime", String.valueOf(time.getTime() / 1000));
		b.addProperty("creationtime", Db.nowS());
		b.addProperty("status", "0");
		JsonObject ui = new JsonObject();
		ui.addProperty("name", Places.userName(u));
		ui.addProperty("mobile", Db.s(u, "mobile"));
		b.add("userinfo", ui);
		s.arr("bookings").add(b);
		return Db.ok();
	}

	private Object bookingInfo(Req r) {
		JsonObject u = r.user();
		JsonObject b = Db.find(s.arr("bookings"), "aid", r.p("aid"));
		if (b == null || !Db.s(b, "uid").equals(Db.s(u, "id"))) return Db.fail("1", "预约不存在");
		JsonObject o = Db.ok();
		o.addProperty("tel", Db.s(shop(Db.s(b, "bid")), "tel"));
		o.add("info", bookingOut(b));
		return o;
	}

	private Object bizOrders(Req r) {
		List<JsonObject> page = Db.minePage(s.arr("bizOrders"), r, "id", "pagesize");
		JsonArray a = new JsonArray();
		for (JsonObject b : page) {
			JsonObject o = Db.pick(b, "id", "orderno", "totalprice", "creationtime");
			o.addProperty("status", b.get("status").getAsInt());
			a.add(o);
		}
		JsonObject o = Db.ok("orderlist", a);
		o.addProperty("last_id", Db.lastId(page, "id"));
		return o;
	}

	private JsonObject myBizOrder(Req r) {
		JsonObject b = Db.find(s.arr("bizOrders"), "id", r.p("id"));
		return b != null && Db.s(b, "uid").equals(r.uid()) ? b : null;
	}

	private Object bizOrder(Req r) {
		JsonObject b = myBizOrder(r);
		if (b == null) return Db.fail("1", "订单不存在");
		JsonObject info = Db.pick(b, "orderno", "ordertime", "totalprice", "address", "mobile", "memo", "advice");
		info.addProperty("status", b.get("status").getAsInt());
		JsonObject o = Db.ok("orderinfo", info);
		o.add("detaillist", b.get("items").deepCopy());
		return o;
	}

	private Object cancelBizOrder(Req r) {
		JsonObject b = myBizOrder(r);
		if (b == null) return Db.fail("1", "订单不存在");
		if (b.get("status").getAsInt() != 0) return Db.fail("1", "订单已处理，不能取消");
		b.addProperty("status", -2);
		return Db.ok();
	}
}
