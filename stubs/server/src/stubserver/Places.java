// Replacement of the app's backend: the region tree (province/city/district), communities, buildings,
// units and the user's address built from them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Places {
	private Places() {
	}

	static JsonObject region(StubServer s, String id) {
		return Db.find(s.arr("regions"), "id", id);
	}

	static JsonObject community(StubServer s, String id) {
		return Db.find(s.arr("communities"), "id", id);
	}

	static JsonObject communityByBid(StubServer s, String bid) {
		return Db.find(s.arr("communities"), "bid", bid);
	}

	static JsonObject building(StubServer s, String id) {
		return Db.find(s.arr("buildings"), "id", id);
	}

	static JsonObject unit(StubServer s, String id) {
		return Db.find(s.arr("units"), "id", id);
	}

	/** 小区所在的省、市、区（各 {id,name}），从省到区 */
	static JsonArray regionsOf(StubServer s, JsonObject community) {
		JsonArray out = new JsonArray();
		if (community == null) return out;
		java.util.LinkedList<JsonObject> chain = new java.util.LinkedList<JsonObject>();
		JsonObject r = region(s, Db.s(community, "region_id"));
		while (r != null) {
			chain.addFirst(Db.pick(r, "id", "name"));
			String parent = Db.s(r, "parentid");
			r = parent.isEmpty() || parent.equals("0") ? null : region(s, parent);
		}
		for (JsonObject o : chain) out.add(o);
		return out;
	}

	static String regionText(StubServer s, JsonObject community) {
		StringBuilder sb = new StringBuilder();
		for (com.google.gson.JsonElement e : regionsOf(s, community)) sb.append(Db.s(e.getAsJsonObject(), "name"));
		return sb.toString();
	}

	/** 用户的登录信息（ColourAccount） */
	static JsonObject account(StubServer s, JsonObject u) {
		JsonObject c = community(s, Db.s(u, "community_id"));
		JsonObject b = building(s, Db.s(u, "build_id"));
		JsonObject o = Db.pick(u, "id", "name", "nickname", "mobile", "community_id", "build_id", "room");
		o.addProperty("community_name", Db.s(c, "name"));
		o.addProperty("build_name", Db.s(b, "name"));
		o.addProperty("portraitUrl", portrait(u));
		return o;
	}

	static String portrait(JsonObject u) {
		return HomeApi.img(Db.s(u, "portrait"));
	}

	static String userName(JsonObject u) {
		String n = Db.s(u, "name");
		return n.isEmpty() ? Db.s(u, "mobile") : n;
	}
}
