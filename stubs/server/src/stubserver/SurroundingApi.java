// Replacement of the app's backend: surroundings — the community nearest a location, shops within a
// radius of a community (keyword and category filters, paging), communities of a district.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Distances are great-circle metres on a sphere with a radius of 6371 km, and rows with an empty
 * latitude are skipped. The local lookup takes the nearest community to the request's coordinates
 * and lists the shops within 1000 m of it. Shop lists are sorted nearest first, then cut by skip
 * and limit, while total counts every match before that cut.
 */
final class SurroundingApi {
	private final StubServer s;

	SurroundingApi(StubServer s) {
		this.s = s;
		s.bar("community", "getlocalcommunity", this::local);
		s.bar("community", "searchbygis4open", this::search);
		s.bar("community", "getlist", this::list);
		s.on("POST", "/1.0/wetown/communityGetByColorID", this::byColourId);
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	private int regionLevel(JsonObject c, int up) {
		JsonObject r = Places.region(s, Db.s(c, "region_id"));
		for (int i = 0; i < up && r != null; i++) r = Places.region(s, Db.s(r, "parentid"));
		try {
			return r == null ? 0 : Integer.parseInt(Db.s(r, "id"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private JsonObject communityOut(JsonObject c) {
		JsonObject o = Db.pick(c, "bid", "name", "address", "tel");
		o.addProperty("provinceid", regionLevel(c, 2));
		o.addProperty("cityid", regionLevel(c, 1));
		o.addProperty("districtid", regionLevel(c, 0));
		o.addProperty("industryid", 0);
		o.addProperty("latitude", Db.num(c, "latitude"));
		o.addProperty("longitude", Db.num(c, "longitude"));
		return o;
	}

	/** 小区周边 radius 米内的商户，近的在前 */
	private List<JsonObject> around(JsonObject c, double radius, String keyword, String industry) {
		final double lat = Db.num(c, "latitude"), lng = Db.num(c, "longitude");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject sh : Db.all(s.arr("shops"), null, null)) {
			if (Db.s(sh, "latitude").isEmpty()) continue;
			double d = distance(lat, lng, Db.num(sh, "latitude"), Db.num(sh, "longitude"));
			if (d > radius) continue;
			if (!keyword.isEmpty() && !Db.contains(sh, keyword, "name", "intro", "keywords", "address")) continue;
			if (!industry.isEmpty() && !industry.equals("0") && !industry.equals(Db.s(sh, "industryid"))) continue;
			JsonObject o = sh.deepCopy();
			o.addProperty("_d", d);
			out.add(o);
		}
		Collections.sort(out, (a, b) -> Double.compare(Db.num(a, "_d"), Db.num(b, "_d")));
		return out;
	}

	private JsonArray shopList(List<JsonObject> shops, Req r, String uid) {
		int skip = Math.max(0, r.i("skip", 0));
		int limit = r.i("limit", 10);
		JsonArray a = new JsonArray();
		for (int i = skip; i < shops.size() && a.size() < limit; i++) {
			JsonObject sh = shops.get(i);
			JsonObject o = Db.pick(sh, "bid", "cardid", "name", "address", "tel");
			o.addProperty("cardnum", s.home.membership(uid, Db.s(sh, "bid")) == null ? "0" : "1");
			o.addProperty("latitude", Db.num(sh, "latitude"));
			o.addProperty("longitude", Db.num(sh, "longitude"));
			a.add(o);
		}
		return a;
	}

	private Object local(Req r) {
		String uid = r.uid();
		double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
		JsonObject best = null;
		double bestD = Double.MAX_VALUE;
		for (JsonObject c : Db.all(s.arr("communities"), null, null)) {
			if (Db.s(c, "latitude").isEmpty()) continue;
			double d = distance(lat, lng, Db.num(c, "latitude"), Db.num(c, "longitude"));
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		if (best == null) return Db.fail("1", "附近没有小区");
		List<JsonObject> shops = around(best, 1000, "", "");
		JsonObject o = Db.ok();
		o.addProperty("total", shops.size());
		o.add("community", communityOut(best));
		o.add("shoplist", shopList(shops, r, uid));
		return o;
	}

	private Object search(Req r) {
		String uid = r.uid();
		JsonObject c = Places.communityByBid(s, r.p("bid"));
		if (c == null) return Db.fail("1", "小区不存在");
		double radius = r.d("radius", 1000);
		List<JsonObject> shops = around(c, radius, r.p("keyword"), r.p("industryid"));
		JsonObject o = Db.ok("biz", Db.pick(c, "name", "latitude", "longitude"));
		o.add("shoplist", shopList(shops, r, uid));
		o.addProperty("total", shops.size());
		return o;
	}

	private Object list(Req r) {
		JsonArray a = new JsonArray();
		for (JsonObject c : Db.all(s.arr("communities"), null, null)) {
			JsonObject o = communityOut(c);
			boolean city = r.p("cityid").isEmpty() || r.p("cityid").equals(Db.s(o, "cityid"));
			String d = r.p("districtid");
			boolean district = d.isEmpty() || d.equals("0") || d.equals(Db.s(o, "districtid"));
			if (city && district) a.add(o);
		}
		return Db.ok("communitylist", a);
	}

	private Object byColourId(Req r) {
		JsonObject c = Places.community(s, r.p("communityid"));
		if (c == null) return Db.fail("1", "小区不存在");
		JsonObject co = communityOut(c);
		JsonObject out = Db.pick(c, "bid", "name", "address");
		out.addProperty("provinceid", Db.s(co, "provinceid"));
		out.addProperty("cityid", co.get("cityid").getAsInt());
		out.addProperty("districtid", co.get("districtid").getAsInt());
		out.addProperty("colorid", Db.s(c, "id"));
		return Db.ok("community", out);
	}
}
