// Replacement of the app's backend: one request (query, form, multipart, businessagentRequest params)
// and who sent it (token <cid>#<secret>, or cid + md5 for the /api/v1/user routes).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Req {
	final StubServer srv;
	final String path;
	final Map<String, String> query = new HashMap<String, String>();
	final Map<String, String> form = new HashMap<String, String>();
	/** multipart 里的文件（字段名 -> 字节） */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** businessagentRequest 的 params */
	JsonObject params = new JsonObject();
	List<String> vars = new ArrayList<String>();
	String sid;
	String setCookie;

	Req(StubServer srv, HttpExchange ex) throws Exception {
		this.srv = srv;
		this.path = ex.getRequestURI().getRawPath();
		parseForm(ex.getRequestURI().getRawQuery(), query);
		byte[] body = StubServer.readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null) type = "";
		if (type.startsWith("multipart/")) {
			parseMultipart(type, body);
		} else if (body.length > 0) {
			String text = new String(body, StandardCharsets.UTF_8);
			if (text.trim().startsWith("{")) {
				try {
					for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
						form.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
					}
				} catch (Exception ignored) {
				}
			} else {
				parseForm(text, form);
			}
		}
		String p = form.get("params");
		if (p != null && p.trim().startsWith("{")) {
			try {
				params = JsonParser.parseString(p).getAsJsonObject();
			} catch (Exception ignored) {
			}
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("sid")) sid = kv[1];
			}
		}
	}

	private static void parseForm(String raw, Map<String, String> into) throws Exception {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(String type, byte[] body) {
		int bi = type.indexOf("boundary=");
		if (bi < 0) return;
		String boundary = type.substring(bi + 9).replace("\"", "").split(";")[0];
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> marks = new ArrayList<Integer>();
		for (int i = 0; i + delim.length <= body.length; i++) {
			boolean m = true;
			for (int j = 0; j < delim.length && m; j++) m = body[i + j] == delim[j];
			if (m) {
				marks.add(i);
				i += delim.length - 1;
			}
		}
		for (int k = 0; k + 1 < marks.size(); k++) {
			int start = marks.get(k) + delim.length + 2;
			int end = marks.get(k + 1) - 2;
			if (start >= end) continue;
			int hdrEnd = -1;
			for (int i = start; i + 3 < end; i++) {
				if (body[i] == '\r' && body[i + 1] == '\n' && body[i + 2] == '\r' && body[i + 3] == '\n') {
					hdrEnd = i;
					break;
				}
			}
			if (hdrEnd < 0) continue;
			String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, hdrEnd + 4, end);
			String name = attr(headers, "name");
			if (name == null) continue;
			if (attr(headers, "filename") != null) files.put(name, content);
			else form.put(name, new String(content, StandardCharsets.UTF_8));
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) i = headers.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int s = i + key.length() + 3;
		int e = headers.indexOf('"', s);
		return e < 0 ? null : headers.substring(s, e);
	}

	// ---------------------------------------------------------------- values

	/** 取参数：businessagentRequest 的 params，再表单，再查询串；没有则 "" */
	String p(String k) {
		JsonElement e = params.get(k);
		if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		String v = form.get(k);
		if (v == null) v = query.get(k);
		return v == null ? "" : v.trim();
	}

	boolean has(String k) {
		return params.has(k) || form.containsKey(k) || query.containsKey(k);
	}

	int i(String k, int def) {
		try {
			return Integer.parseInt(p(k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	double d(String k, double def) {
		try {
			return Double.parseDouble(p(k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 路径中 * 处的值 */
	String var(int i) {
		return vars.get(i);
	}

	// ---------------------------------------------------------------- who is asking

	/** 表里 key 为 value 且属于请求者的那条；没有则回 404 message */
	JsonObject mine(String table, String key, String value, String message) {
		JsonObject o = Db.find(srv.arr(table), key, value);
		if (o == null || !Db.s(o, "uid").equals(uid())) throw new StubServer.HttpError(404, message);
		return o;
	}

	/** 请求者；未登录回 401 */
	JsonObject user() {
		JsonObject u = userOrNull();
		if (u == null) throw new StubServer.HttpError(401, "请先登录");
		return u;
	}

	String uid() {
		return Db.s(user(), "id");
	}

	JsonObject userOrNull() {
		String token = query.get("token");
		if (token == null || token.isEmpty()) return null;
		String uid = srv.tokens.get(token);
		if (uid == null) {
			if (path.startsWith("/api/v1/user/")) return apiUser();
			throw new StubServer.HttpError(401, "登录已失效，请重新登录");
		}
		String sign = query.get("sign");
		String ts = query.get("timestamp");
		if (sign != null && ts != null && !sign.equalsIgnoreCase(Db.md5(token + ts))) {
			throw new StubServer.HttpError(401, "签名错误");
		}
		return Db.find(srv.arr("users"), "id", uid);
	}

	/** /api/v1/user/* ：cid + token=md5(cid + "0" + timestamp) */
	JsonObject apiUser() {
		String cid = query.get("cid");
		String token = query.get("token");
		String ts = query.get("timestamp");
		if (cid == null || cid.isEmpty() || token == null || ts == null) return null;
		if (!token.equalsIgnoreCase(Db.md5(cid + "0" + ts))) {
			throw new StubServer.HttpError(401, "签名错误");
		}
		return Db.find(srv.arr("users"), "id", cid);
	}
}
