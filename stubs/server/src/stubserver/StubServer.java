// Replacement of the app's backend: a small working server (JDK com.sun.net.httpserver) on 127.0.0.1,
// state in memory, seeded from stubs/server/data/*.json. Routes by method + path, ignoring the host.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Each request is parsed, then dispatched and handled while holding the server's lock, so requests
 * run one at a time against the shared in-memory state. Routes without "*" are tried before
 * wildcard ones, and each "*" segment is handed to the handler as a decoded path variable. A known
 * path called with the wrong method gives 405. Any other GET outside /1.0/ and /api/ is served as
 * a page. Errors are answered as JSON code/message with the HTTP status, "{base}" in every non-raw
 * body becomes the server's own address, and the public test hooks change the state as an
 * administrator would.
 */
public class StubServer {

	/** 路由处理 */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** 出错时回 code/message 的非 2xx 应答 */
	public static class HttpError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		public HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** 原样回的应答（图片、网页） */
	public static class Raw {
		final String type;
		final byte[] body;

		public Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private static class Route {
		final String method;
		final String[] segs;
		final Handler h;
		final boolean wild;

		Route(String method, String path, Handler h) {
			this.method = method;
			this.segs = path.substring(1).split("/");
			this.h = h;
			this.wild = path.contains("*");
		}
	}

	private HttpServer http;
	private final List<Route> routes = new ArrayList<Route>();
	private final Map<String, Handler> bars = new HashMap<String, Handler>();
	private final SecureRandom random = new SecureRandom();

	/** 内存中的全部数据，reset() 时从种子文件重建 */
	JsonObject db;
	/** 已签发的 token（<cid>#<secret>） */
	final Map<String, String> tokens = new HashMap<String, String>();
	/** 登录会话（cookie sid -> 用户 id） */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** 最近一次登录而尚未取 token 的用户 */
	String pendingLogin;
	/** 已发出的短信验证码（手机号 -> 码） */
	final Map<String, String> smsCodes = new HashMap<String, String>();
	/** 验证码校验通过后发的一次性凭证 -> 手机号 */
	final Map<String, String> smsTokens = new HashMap<String, String>();
	/** 上传的图片（名 -> 字节） */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, byte[]> pngCache = new HashMap<String, byte[]>();
	private final File dataDir;
	HomeApi home;
	FeeApi fee;

	private StubServer(File dataDir) {
		this.dataDir = dataDir;
		reload();
		new AccountApi(this);
		home = new HomeApi(this);
		new MessageApi(this);
		new CouponApi(this);
		new SurroundingApi(this);
		fee = new FeeApi(this);
		new PayApi(this);
		new RepairApi(this);
		new DoorApi(this);
		new MiscApi(this);
	}

	public static StubServer start(int port) {
		StubServer s = new StubServer(findDataDir());
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		s.http.createContext("/", s::exchange);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	/** 重新装入种子数据，清掉会话、验证码和上传 */
	public synchronized void reset() {
		reload();
	}

	/** 最近一次发给该手机号的短信验证码（没有真的发短信），没有则 null */
	public synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** 支付渠道的到账通知：把该单号的订单记为已付（支付替身不会自己这么做） */
	public synchronized boolean notifyPaid(String sn) {
		return PayApi.markPaid(this, sn, null);
	}

	/** 改一项应用设置（settings 里的开关，如 idcard_switch），如同后台改了配置 */
	public synchronized void setting(String key, String value) {
		obj("settings").addProperty(key, value);
	}

	/** 发布一个新版本（放在版本列表最前），如同后台上架了新安装包；forced 为强制更新 */
	public synchronized void publishVersion(String version, String size, boolean forced, String func, String bug) {
		JsonObject v = new JsonObject();
		v.addProperty("version", version);
		v.addProperty("size", size);
		v.addProperty("forced", forced ? "1" : "0");
		JsonArray f = new JsonArray();
		f.add(func);
		v.add("func", f);
		JsonArray b = new JsonArray();
		b.add(bug);
		v.add("bug", b);
		JsonArray all = new JsonArray();
		all.add(v);
		all.addAll(arr("versions"));
		db.add("versions", all);
	}

	/** 当前数据的一份拷贝（测试查看服务器的状态用） */
	public synchronized JsonObject snapshot() {
		return db.deepCopy();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		StubServer s = start(port);
		System.out.println("stub server at " + s.base() + " (data " + s.dataDir + ")");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- routing

	void on(String method, String path, Handler h) {
		routes.add(new Route(method, path, h));
	}

	/** businessagentRequest 的 module/func */
	void bar(String module, String func, Handler h) {
		bars.put(module + "/" + func, h);
	}

	Handler barHandler(String module, String func) {
		return bars.get(module + "/" + func);
	}

	private void exchange(HttpExchange ex) throws IOException {
		Object out;
		String method = ex.getRequestMethod().toUpperCase();
		String path = ex.getRequestURI().getRawPath();
		Req req = null;
		try {
			req = new Req(this, ex);
			synchronized (this) {
				out = dispatch(method, path, req);
			}
		} catch (HttpError e) {
			out = err(e.status, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			out = err(500, "服务器错误：" + e);
		}
		send(ex, out, req);
	}

	private Object dispatch(String method, String path, Req req) throws Exception {
		List<String> parts = new ArrayList<String>();
		for (String p : path.substring(1).split("/")) {
			parts.add(URLDecoder.decode(p, "UTF-8"));
		}
		boolean pathKnown = false;
		List<Route> ordered = new ArrayList<Route>();
		for (Route rt : routes) if (!rt.wild) ordered.add(rt);
		for (Route rt : routes) if (rt.wild) ordered.add(rt);
		for (Route rt : ordered) {
			if (rt.segs.length != parts.size()) continue;
			List<String> vars = new ArrayList<String>();
			boolean ok = true;
			for (int i = 0; i < rt.segs.length && ok; i++) {
				if (rt.segs[i].equals("*")) vars.add(parts.get(i));
				else ok = rt.segs[i].equals(parts.get(i));
			}
			if (!ok) continue;
			pathKnown = true;
			if (!rt.method.equals(method)) continue;
			req.vars = vars;
			return rt.h.handle(req);
		}
		if (pathKnown) throw new HttpError(405, "不支持的请求方式");
		if ("GET".equals(method) && !path.startsWith("/1.0/") && !path.startsWith("/api/")) {
			return MiscApi.page(this, path, req);
		}
		throw new HttpError(404, "没有这个接口：" + method + " " + path);
	}

	private void send(HttpExchange ex, Object out, Req req) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		if (out instanceof Raw) {
			Raw raw = (Raw) out;
			type = raw.type;
			body = raw.body;
		} else {
			if (out instanceof JsonErr) {
				status = ((JsonErr) out).status;
				out = ((JsonErr) out).body;
			}
			String text = String.valueOf(out).replace("{base}", base());
			body = text.getBytes(StandardCharsets.UTF_8);
		}
		if (req != null && req.setCookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", req.setCookie);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
		ex.close();
	}

	/** 非 2xx 的 JSON 应答 */
	static class JsonErr {
		final int status;
		final JsonObject body;

		JsonErr(int status, JsonObject body) {
			this.status = status;
			this.body = body;
		}
	}

	static JsonErr err(int status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", status);
		o.addProperty("message", message);
		return new JsonErr(status, o);
	}

	// ---------------------------------------------------------------- state

	private void reload() {
		db = new JsonObject();
		File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
		if (files == null || files.length == 0) {
			throw new IllegalStateException("no seed data in " + dataDir);
		}
		java.util.Arrays.sort(files);
		for (File f : files) {
			try {
				JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()),
						StandardCharsets.UTF_8)).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : o.entrySet()) {
					db.add(e.getKey(), e.getValue());
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		tokens.clear();
		sessions.clear();
		pendingLogin = null;
		smsCodes.clear();
		smsTokens.clear();
		uploads.clear();
	}

	private static File findDataDir() {
		String prop = System.getProperty("renrelin.server.data");
		if (prop != null) return new File(prop);
		List<File> starts = new ArrayList<File>();
		starts.add(new File("").getAbsoluteFile());
		try {
			starts.add(new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (Exception ignored) {
		}
		for (File dir : starts) {
			for (; dir != null; dir = dir.getParentFile()) {
				File d = new File(dir, "stubs/server/data");
				if (d.isDirectory()) return d;
			}
		}
		return new File("stubs/server/data");
	}

	JsonArray arr(String name) {
		JsonArray a = db.getAsJsonArray(name);
		if (a == null) {
			a = new JsonArray();
			db.add(name, a);
		}
		return a;
	}

	JsonObject obj(String name) {
		return db.getAsJsonObject(name);
	}

	/** 一项应用设置（settings 里的 key），答成 {name: 值} */
	JsonObject settingAs(String name, String key) {
		JsonObject o = new JsonObject();
		o.addProperty(name, Db.s(obj("settings"), key));
		return o;
	}

	/** 下一个数字 id（按该表已有的最大 id 加一） */
	String nextId(String table, String key) {
		long max = 0;
		for (JsonElement e : arr(table)) {
			try {
				max = Math.max(max, Long.parseLong(Db.s(e.getAsJsonObject(), key)));
			} catch (NumberFormatException ignored) {
			}
		}
		return String.valueOf(max + 1);
	}

	String issueToken(String uid) {
		String token = uid + "#" + secret(16);
		tokens.put(token, uid);
		return token;
	}

	String secret(int len) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	String digits(int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) sb.append(random.nextInt(10));
		return sb.toString();
	}

	/** 生成一个单号：前缀 + 时间 + 随机数字 */
	String newSn(String prefix) {
		return prefix + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + digits(4);
	}

	/** 图片：上传过的原样给，否则按名字生成一张小 PNG */
	Raw image(String name) {
		byte[] b = uploads.get(name);
		if (b == null) {
			b = pngCache.get(name);
			if (b == null) {
				b = Png.make(name);
				pngCache.put(name, b);
			}
		}
		return new Raw("image/png", b);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
		return bo.toByteArray();
	}
}
