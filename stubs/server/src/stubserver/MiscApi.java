// Replacement of the app's backend: notices with categories, invitations, lucky draw, discounted goods,
// feedback, version check, image upload, and the server's own images (/img/<name>.png) and web pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class MiscApi {
	private final StubServer s;

	MiscApi(StubServer s) {
		this.s = s;
		s.on("GET", "/1.0/notifyCategory", r -> FeeApi.wrap("categorys", Db.pickAll(Db.all(s.arr("notifyCategories"), null, null), "id", "name")));
		s.on("GET", "/1.0/notify", this::notices);
		s.on("GET", "/1.0/invitationCode", r -> {
			JsonObject u = r.user();
			JsonObject o = new JsonObject();
			o.addProperty("msg", "我在用人人邻，物业缴费、开门、周边商户都能在手机上办。注册时填我的邀请码 " + Db.s(u, "invite_code") + " 有红包拿！");
			return o;
		});
		s.on("GET", "/1.0/invite", this::invite);
		s.on("GET", "/1.0/inviteRecord", r -> inviteRecords(r, false));
		s.on("GET", "/1.0/inviteSuccessRecord", r -> inviteRecords(r, true));
		s.on("GET", "/1.0/luckyCustCan", r -> {
			JsonObject u = r.user();
			JsonObject o = new JsonObject();
			o.addProperty("cust_num", String.valueOf(Db.lng(u, "lucky")));
			o.addProperty("url", "{base}/page/lucky?cid=" + Db.s(u, "id"));
			return o;
		});
		s.on("GET", "/1.0/luckyRegCustCan", r -> {
			JsonObject u = r.user();
			boolean can = "1".equals(Db.s(u, "lucky_reg"));
			u.addProperty("lucky_reg", "0");
			JsonObject o = new JsonObject();
			o.addProperty("ok", can ? 1 : 0);
			o.addProperty("url", "{base}/page/lucky?cid=" + Db.s(u, "id") + "&reg=1");
			o.addProperty("title", "注册有礼");
			return o;
		});
		s.on("GET", "/1.0/goods_cheap", this::goods);
		s.on("GET", "/1.0/cheapGoods/*", r -> {
			JsonObject g = Db.find(s.arr("goods"), "id", r.var(0));
			if (g == null) throw new StubServer.HttpError(404, "商品不存在");
			JsonObject o = g.deepCopy();
			o.remove("image");
			o.addProperty("goodImgUrl", HomeApi.img(Db.s(g, "image")));
			return o;
		});
		s.on("POST", "/1.0/feedback", r -> {
			JsonObject u = r.user();
			if (r.p("note").isEmpty()) throw new StubServer.HttpError(400, "请填写反馈内容");
			JsonObject f = new JsonObject();
			f.addProperty("id", s.nextId("feedbacks", "id"));
			f.addProperty("uid", Db.s(u, "id"));
			f.addProperty("note", r.p("note"));
			f.addProperty("create_time", Db.nowS());
			s.arr("feedbacks").add(f);
			return Db.okTrue();
		});
		s.on("POST", "/1.0/linli", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("url", "{base}/page/linli?cid=" + r.uid());
			return o;
		});
		s.on("GET", "/1.0/version", this::version);
		s.on("POST", "/1.0/activity/postUploadPic", this::upload);
	}

	private Object notices(Req r) {
		r.user();
		String community = r.p("community_id");
		String cat = r.p("category_id");
		String key = r.p("contact");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject n : Db.all(s.arr("notices"), null, null)) {
			if (!community.isEmpty() && !community.equals(Db.s(n, "community_id"))) continue;
			if (!cat.isEmpty() && !cat.equals(Db.s(n, "category_id"))) continue;
			if (!key.isEmpty() && !Db.s(n, "contact").contains(key)) continue;
			list.add(n);
		}
		Db.sortDesc(list, "create_time");
		JsonArray a = new JsonArray();
		for (JsonObject n : Db.page(list, r, "page", 10)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", n.get("id").getAsInt());
			o.addProperty("contact", Db.s(n, "contact"));
			o.addProperty("categoryName", Db.s(Db.find(s.arr("notifyCategories"), "id", Db.s(n, "category_id")), "name"));
			o.addProperty("create_time", Db.lng(n, "create_time"));
			a.add(o);
		}
		return FeeApi.wrap("notifies", a);
	}

	/** 邀请一个手机号（已注册的不能邀请）；再邀请同一号码时刷新时间 */
	private Object invite(Req r) {
		JsonObject u = r.user();
		String mobile = r.p("mobile");
		if (!Db.isMobile(mobile)) throw new StubServer.HttpError(400, "手机号格式不正确");
		if (mobile.equals(Db.s(u, "mobile"))) throw new StubServer.HttpError(400, "不能邀请自己");
		if (Db.find(s.arr("users"), "mobile", mobile) != null) throw new StubServer.HttpError(400, "该手机号已注册");
		JsonObject inv = null;
		for (JsonObject x : Db.all(s.arr("invites"), "uid", Db.s(u, "id"))) {
			if (Db.s(x, "mobile").equals(mobile)) inv = x;
		}
		if (inv == null) {
			inv = new JsonObject();
			inv.addProperty("id", s.nextId("invites", "id"));
			inv.addProperty("uid", Db.s(u, "id"));
			inv.addProperty("mobile", mobile);
			inv.addProperty("status", "0");
			inv.addProperty("register_time", "");
			s.arr("invites").add(inv);
		}
		inv.addProperty("create_time", Db.nowS());
		return Db.okTrue();
	}

	private Object inviteRecords(Req r, boolean success) {
		JsonObject u = r.user();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject x : Db.all(s.arr("invites"), "uid", Db.s(u, "id"))) {
			if (!success || "1".equals(Db.s(x, "status"))) list.add(x);
		}
		Db.sortDesc(list, "create_time");
		JsonArray a = new JsonArray();
		for (JsonObject x : Db.page(list, r, "page", 10)) {
			JsonObject o = success ? Db.pick(x, "create_time", "mobile", "register_time") : Db.pick(x, "create_time", "mobile");
			// 客户端的状态：1 已注册，2 已邀请，3 可再次邀请（邀请已过一周仍未注册）
			if (!success) o.addProperty("status", "1".equals(Db.s(x, "status")) ? "1" : Db.now() - Db.lng(x, "create_time") > 7 * 86400 ? "3" : "2");
			a.add(o);
		}
		JsonObject o = new JsonObject();
		if (success) {
			o.add("inviteSuccessRecord", a);
			o.addProperty("inviteSuccessCount", list.size());
			o.addProperty("message", "<p>已成功邀请 <font color=\"red\">" + list.size() + "</font> 位好友</p>");
		} else {
			o.add("inviteRecord", a);
			o.addProperty("inviteCount", list.size());
		}
		return o;
	}

	private Object goods(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : Db.all(s.arr("goods"), null, null)) {
			if ("1".equals(Db.s(g, "is_on_sale")) && "1".equals(Db.s(g, "is_cheap"))) list.add(g);
		}
		Db.sortDesc(list, "id");
		JsonArray a = new JsonArray();
		for (JsonObject g : Db.page(list, r, "page", 10)) {
			JsonObject o = Db.pick(g, "id", "name", "customer_price", "market_price");
			o.addProperty("goodImgUrl", HomeApi.img(Db.s(g, "image")));
			a.add(o);
		}
		return FeeApi.wrap("goods", a);
	}

	private static int[] parts(String v) {
		String[] p = v.split("\\.");
		int[] out = new int[4];
		for (int i = 0; i < Math.min(4, p.length); i++) {
			try {
				out[i] = Integer.parseInt(p[i].replaceAll("\\D", ""));
			} catch (NumberFormatException ignored) {
			}
		}
		return out;
	}

	static int compare(String a, String b) {
		int[] x = parts(a), y = parts(b);
		for (int i = 0; i < 4; i++) if (x[i] != y[i]) return Integer.compare(x[i], y[i]);
		return 0;
	}

	/** 新版本检查：比客户端新的版本列表；低于最低版本或新版本要求时为强制更新 */
	private Object version(Req r) {
		String mine = r.p("version");
		JsonArray all = s.arr("versions");
		JsonArray newer = new JsonArray();
		boolean forced = false;
		for (JsonElement e : all) {
			JsonObject v = e.getAsJsonObject();
			if (compare(Db.s(v, "version"), mine) > 0) {
				newer.add(Db.pick(v, "version", "size", "func", "bug"));
				forced |= "1".equals(Db.s(v, "forced"));
			}
		}
		forced |= compare(mine, Db.s(s.obj("settings"), "min_version")) < 0;
		JsonObject o = new JsonObject();
		if (newer.size() == 0) {
			o.addProperty("result", "1");
			o.addProperty("reason", "已是最新版本");
			JsonArray latest = new JsonArray();
			if (all.size() > 0) latest.add(Db.pick(all.get(0).getAsJsonObject(), "version", "size", "func", "bug"));
			o.add("info", latest);
		} else {
			o.addProperty("result", forced ? "-1" : "0");
			o.addProperty("reason", "有新版本");
			o.add("info", newer);
		}
		return o;
	}

	/** 网页里选的图片（Base64，+ 写成 |JH|，空格 |KG|，换行 |HC|） */
	private Object upload(Req r) {
		r.user();
		String img = r.p("img").replace("|JH|", "+").replace("|KG|", " ").replace("|HC|", "\r\n").replaceAll("\\s", "");
		JsonObject o = new JsonObject();
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(img);
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length == 0) {
			o.addProperty("state", 0);
			o.addProperty("msg", "图片格式不正确");
			return o;
		}
		String name = "upload_" + s.secret(10);
		s.uploads.put(name, bytes);
		o.addProperty("state", 1);
		o.addProperty("msg", HomeApi.img(name));
		return o;
	}

	/** 服务器自己的图片和网页 */
	static Object page(StubServer s, String path, Req r) {
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			return s.image(path.substring(5, path.length() - 4));
		}
		if (path.endsWith(".apk")) throw new StubServer.HttpError(404, "没有安装包");
		String name = path.replaceAll("^/+|/+$", "");
		if (name.startsWith("page/")) name = name.substring(5);
		JsonObject pages = s.obj("pages");
		JsonObject p = pages == null ? null : pages.getAsJsonObject(name);
		if (p == null && name.matches("xieyiphone\\d*\\.html")) p = pages.getAsJsonObject("xieyiphone.html");
		String title = p == null ? "人人邻" : Db.s(p, "title");
		String body = p == null ? "<p>" + name + "</p>" : Db.s(p, "body");
		for (java.util.Map.Entry<String, String> q : r.query.entrySet()) {
			body = body.replace("{" + q.getKey() + "}", q.getValue().replace("<", "&lt;"));
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
		return new StubServer.Raw("text/html; charset=utf-8", html.replace("{base}", s.base()).getBytes(StandardCharsets.UTF_8));
	}
}
