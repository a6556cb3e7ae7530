// Replacement of the app's backend: helpers over the in-memory JSON data (find, filter, paging,
// envelopes, time).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class Db {
	private Db() {
	}

	static String s(JsonObject o, String k) {
		if (o == null) return "";
		JsonElement e = o.get(k);
		if (e == null || e.isJsonNull()) return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double num(JsonObject o, String k) {
		try {
			return Double.parseDouble(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long lng(JsonObject o, String k) {
		try {
			return Long.parseLong(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JsonObject find(JsonArray a, String k, String v) {
		for (JsonElement e : a) {
			JsonObject o = e.getAsJsonObject();
			if (s(o, k).equals(v)) return o;
		}
		return null;
	}

	static List<JsonObject> all(JsonArray a, String k, String v) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			JsonObject o = e.getAsJsonObject();
			if (k == null || s(o, k).equals(v)) r.add(o);
		}
		return r;
	}

	static boolean remove(JsonArray a, JsonObject o) {
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i) == o) {
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	/** 复制，只留给出的键（没有的键给 ""） */
	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			JsonElement e = o.get(k);
			r.add(k, e == null || e.isJsonNull() ? new com.google.gson.JsonPrimitive("") : e.deepCopy());
		}
		return r;
	}

	/** 每条都只留给出的键 */
	static JsonArray pickAll(List<JsonObject> list, String... keys) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) a.add(pick(o, keys));
		return a;
	}

	/** 按键从大到小排（数字按数值，否则按文字） */
	static void sortDesc(List<JsonObject> list, final String key) {
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				String x = s(a, key), y = s(b, key);
				try {
					return Double.compare(Double.parseDouble(y), Double.parseDouble(x));
				} catch (NumberFormatException e) {
					return y.compareTo(x);
				}
			}
		});
	}

	/** page/pagesize 分页（page 从 1 起；空则 1 页、默认条数） */
	static List<JsonObject> page(List<JsonObject> list, Req r, String pageKey, int defSize) {
		int size = r.i("pagesize", defSize);
		if (size <= 0) size = defSize;
		int page = r.i(pageKey, 1);
		if (page <= 0) page = 1;
		int from = (page - 1) * size;
		if (from >= list.size()) return new ArrayList<JsonObject>();
		return new ArrayList<JsonObject>(list.subList(from, Math.min(list.size(), from + size)));
	}

	/** 按 last id 分页：list 已按 idKey 从大到小排，取 id 小于 lastId 的前 limit 条 */
	static List<JsonObject> afterId(List<JsonObject> list, String idKey, String lastId, int limit) {
		long last = Long.MAX_VALUE;
		try {
			long l = Long.parseLong(lastId.trim());
			if (l > 0) last = l;
		} catch (NumberFormatException ignored) {
		}
		if (limit <= 0) limit = 20;
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			if (lng(o, idKey) < last) r.add(o);
			if (r.size() >= limit) break;
		}
		return r;
	}

	/** 该用户的记录（带 bid 时只留该商户的），按 idKey 从大到小取 last_id 之后的一页（条数在 sizeKey，默认 20） */
	static List<JsonObject> minePage(JsonArray a, Req r, String idKey, String sizeKey) {
		String uid = r.uid();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : all(a, "uid", uid)) {
			if (r.p("bid").isEmpty() || s(o, "bid").equals(r.p("bid"))) list.add(o);
		}
		sortDesc(list, idKey);
		return afterId(list, idKey, r.p("last_id"), r.i(sizeKey, 20));
	}

	static String lastId(List<JsonObject> page, String idKey) {
		return page.isEmpty() ? "0" : s(page.get(page.size() - 1), idKey);
	}

	/** 成功的 result/reason 信封 */
	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("result", "0");
		o.addProperty("reason", "成功");
		return o;
	}

	/** 成功的 result/reason 信封，带一项 */
	static JsonObject ok(String key, JsonElement v) {
		JsonObject o = ok();
		o.add(key, v);
		return o;
	}

	/** 失败的 result/reason 信封 */
	static JsonObject fail(String code, String reason) {
		JsonObject o = new JsonObject();
		o.addProperty("result", code);
		o.addProperty("reason", reason);
		return o;
	}

	static JsonObject okTrue() {
		JsonObject o = new JsonObject();
		o.addProperty("ok", 1);
		return o;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String nowS() {
		return String.valueOf(now());
	}

	static String date(long seconds, String pattern) {
		return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(seconds * 1000));
	}

	static String money(double v) {
		return String.format(java.util.Locale.US, "%.2f", v);
	}

	static boolean isMobile(String m) {
		return m != null && m.matches("1\\d{10}");
	}

	static String md5(String text) {
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : h) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static boolean contains(JsonObject o, String keyword, String... keys) {
		if (keyword == null || keyword.isEmpty()) return true;
		for (String k : keys) {
			if (s(o, k).contains(keyword)) return true;
		}
		return false;
	}
}
