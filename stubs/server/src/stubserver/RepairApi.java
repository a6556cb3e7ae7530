// Replacement of the app's backend: repairs (type 1) and complaints (type 2) with their progress log,
// personal (home) repairs, ratings, and the personal-repair web page.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class RepairApi {
	private final StubServer s;

	RepairApi(StubServer s) {
		this.s = s;
		s.on("GET", "/1.0/repair", r -> list(r, "1", "Repair"));
		s.on("GET", "/1.0/complain", r -> list(r, "2", "complains"));
		s.on("POST", "/1.0/repair", r -> submit(r, r.p("type").isEmpty() ? "1" : r.p("type")));
		s.on("POST", "/1.0/complain", r -> submit(r, "2"));
		s.on("GET", "/1.0/repair/*", r -> FeeApi.wrap("info", detail(mine(r, "repairs", r.var(0)), false)));
		s.on("POST", "/1.0/repair/getPlan", r -> FeeApi.wrap("plan", mine(r, "repairs", r.p("repairs_id")).get("plan").deepCopy()));
		s.on("POST", "/1.0/repair/comments", this::comment);
		s.on("GET", "/1.0/personalRepairsInfo/getList", this::personalList);
		s.on("POST", "/1.0/personalRepairsInfo/getInfo", r -> FeeApi.wrap("info", detail(mine(r, "personalRepairs", r.p("repairs_id")), true)));
		s.on("POST", "/1.0/personalRepairsInfo/getPlan", r -> FeeApi.wrap("plan", mine(r, "personalRepairs", r.p("repairs_id")).get("plan").deepCopy()));
		s.on("POST", "/1.0/personalRepairsInfo/score", this::score);
		s.on("GET", "/1.0/eweixiu", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("url", "{base}/page/eweixiu?cid=" + r.uid());
			return o;
		});
	}

	private JsonObject mine(Req r, String table, String id) {
		return r.mine(table, "id", id, "记录不存在");
	}

	private JsonObject row(JsonObject x, JsonObject u) {
		JsonObject o = Db.pick(x, "content", "id", "type", "categoryName", "category_id", "frontStart", "state", "create_time");
		o.addProperty("customer_name", Places.userName(u));
		o.addProperty("customer_tel", Db.s(u, "mobile"));
		o.addProperty("user_id", Db.s(u, "id"));
		return o;
	}

	private Object list(Req r, String type, String key) {
		JsonObject u = r.user();
		List<JsonObject> all = Db.all(s.arr("repairs"), "uid", Db.s(u, "id"));
		all.removeIf(x -> !type.equals(Db.s(x, "type")));
		Db.sortDesc(all, "id");
		JsonArray a = new JsonArray();
		for (JsonObject x : Db.page(all, r, "page", 10)) {
			JsonObject o = row(x, u);
			if (a.size() == 0) o.addProperty("total", all.size());
			a.add(o);
		}
		return FeeApi.wrap(key, a);
	}

	private JsonObject detail(JsonObject x, boolean personal) {
		JsonObject u = Db.find(s.arr("users"), "id", Db.s(x, "uid"));
		JsonObject o = Db.pick(x, "id", "content", "create_time", "userAddress", "state", "frontStart");
		o.addProperty("customer_name", Places.userName(u));
		o.addProperty("customer_tel", Db.s(u, "mobile"));
		o.addProperty("category_name", Db.s(x, personal ? "category_name" : "categoryName"));
		if (personal) o.addProperty("shop_state", Db.s(x, "shop_state"));
		JsonArray photos = new JsonArray();
		JsonArray names = x.getAsJsonArray("photos");
		if (names != null) for (JsonElement e : names) photos.add(HomeApi.img(e.getAsString()));
		o.add("photos", photos);
		return o;
	}

	private void log(JsonObject x, String state, String name, String content) {
		JsonObject p = new JsonObject();
		p.addProperty("state_name", name);
		p.addProperty("state", state);
		p.addProperty("content", content);
		p.addProperty("create_time", Db.nowS());
		x.getAsJsonArray("plan").add(p);
	}

	/** 提交报修（type 1）或投诉（type 2）；答服务单号 id 和提交时间 create_time（秒） */
	private Object submit(Req r, String type) {
		JsonObject u = r.user();
		if (!type.equals("1") && !type.equals("2")) throw new StubServer.HttpError(400, "类型不正确");
		if (r.p("content").isEmpty()) throw new StubServer.HttpError(400, "请填写内容");
		JsonObject cat = Db.find(s.arr("repairCategories"), "id", r.p("category_id"));
		JsonObject x = new JsonObject();
		x.addProperty("id", s.nextId("repairs", "id"));
		x.addProperty("uid", Db.s(u, "id"));
		x.addProperty("type", type);
		x.addProperty("content", r.p("content"));
		x.addProperty("category_id", cat == null ? "" : Db.s(cat, "id"));
		x.addProperty("categoryName", cat == null ? (type.equals("1") ? "公共报修" : "投诉") : Db.s(cat, "name"));
		x.addProperty("state", "0");
		x.addProperty("frontStart", "0");
		x.addProperty("create_time", Db.nowS());
		JsonObject c = Places.community(s, Db.s(u, "community_id"));
		x.addProperty("userAddress", Db.s(c, "name") + Db.s(Places.building(s, Db.s(u, "build_id")), "name") + Db.s(u, "room"));
		JsonArray photos = new JsonArray();
		for (String p : r.p("photos").split(",")) if (!p.trim().isEmpty()) photos.add(p.trim());
		x.add("photos", photos);
		x.add("plan", new JsonArray());
		log(x, "0", "已提交", type.equals("1") ? "报修已提交，等待物业处理" : "投诉已提交，等待物业处理");
		s.arr("repairs").add(x);
		JsonObject o = Db.okTrue();
		o.addProperty("id", Db.s(x, "id"));
		o.addProperty("sn", "BX" + Db.s(x, "id"));
		o.addProperty("create_time", Db.s(x, "create_time"));
		return o;
	}

	/** 对处理完成（state 4）的报修、投诉评价 */
	private Object comment(Req r) {
		JsonObject x = mine(r, "repairs", r.p("repair_id"));
		if (!"4".equals(Db.s(x, "state"))) throw new StubServer.HttpError(400, "处理完成后才能评价");
		String consent = r.p("is_consent");
		x.addProperty("state", "99");
		x.addProperty("frontStart", "5");
		x.addProperty("is_consent", consent);
		x.addProperty("final_evaluate_note", r.p("final_evaluate_note"));
		log(x, "5", "已评价", ("1".equals(consent) ? "满意" : "不满意") + (r.p("final_evaluate_note").isEmpty() ? "" : "：" + r.p("final_evaluate_note")));
		return Db.okTrue();
	}

	private Object personalList(Req r) {
		JsonObject u = r.user();
		List<JsonObject> all = Db.all(s.arr("personalRepairs"), "uid", Db.s(u, "id"));
		Db.sortDesc(all, "id");
		JsonArray a = new JsonArray();
		for (JsonObject x : all) {
			JsonObject o = Db.pick(x, "content", "id", "frontStart", "state", "shop_state", "create_time", "category_name");
			o.addProperty("customer_name", Places.userName(u));
			o.addProperty("customer_id", Db.s(u, "id"));
			o.addProperty("customer_tel", Db.s(u, "mobile"));
			a.add(o);
		}
		return FeeApi.wrap("list", a);
	}

	private Object score(Req r) {
		JsonObject x = mine(r, "personalRepairs", r.p("repairs_id"));
		if (!"4".equals(Db.s(x, "state")) && !"6".equals(Db.s(x, "shop_state"))) throw new StubServer.HttpError(400, "维修完成后才能评价");
		int score = r.i("score", -1);
		if (score < 0) throw new StubServer.HttpError(400, "请选择评价");
		x.addProperty("state", "99");
		x.addProperty("shop_state", "98");
		x.addProperty("score", String.valueOf(score));
		x.addProperty("score_content", r.p("content"));
		log(x, "5", "已评价", r.p("content").isEmpty() ? "已评价" : r.p("content"));
		return Db.okTrue();
	}
}
