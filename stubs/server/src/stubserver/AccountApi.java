// Replacement of the app's backend: accounts — auth/time, login and token, SMS codes, registration,
// passwords, profile, portrait, home community, and the /api/v1/user/* account API.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class AccountApi {
	private final StubServer s;

	AccountApi(StubServer s) {
		this.s = s;
		s.on("GET", "/1.0/auth", r -> Db.okTrue());
		s.on("GET", "/1.0/time", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("time", Db.now());
			return o;
		});
		s.on("POST", "/1.0/customer/login", this::login);
		s.on("GET", "/1.0/wetown/userGettoken", this::getToken);
		s.on("POST", "/1.0/sms", this::sendSms);
		s.on("PUT", "/1.0/sms", this::checkSms);
		s.on("POST", "/1.0/customerNew", this::register);
		s.on("POST", "/1.0/customer/password", this::resetPassword);
		s.on("PUT", "/1.0/customer/password", this::changePassword);
		s.on("GET", "/1.0/customer", this::profile);
		s.on("PUT", "/1.0/customer", this::updateProfile);
		s.on("POST", "/1.0/customer/portrait", this::portrait);
		s.on("PUT", "/1.0/customer/community", this::setCommunity);
		s.on("POST", "/1.0/customer/checkRegister", this::checkRegister);
		s.on("GET", "/1.0/personalGetTotals", this::totals);

		s.on("POST", "/api/v1/user/login", r -> apiLogin(byPassword(r.p("userName"), r.p("pwd"))));
		s.on("POST", "/api/v1/user/login4color", r -> apiLogin(byPassword(r.p("username"), r.p("password"))));
		s.on("POST", "/api/v1/user/login4invitecode", this::loginByCode);
		s.on("POST", "/api/v1/user/loginbymobile", this::loginByMobile);
		s.on("POST", "/api/v1/user/getsmscheckcode", this::apiSms);
		s.on("POST", "/api/v1/user/getsmsverifycode", this::apiSms);
		s.on("POST", "/api/v1/user/checksmscheckcode", r -> {
			String code = s.smsCodes.get(r.p("mobile"));
			return code != null && code.equals(r.p("checkcode")) ? Db.ok() : Db.fail("1", "验证码错误");
		});
		s.on("POST", "/api/v1/user/updatemobile", this::updateMobile);
	}

	JsonObject user(String mobile) {
		return Db.find(s.arr("users"), "mobile", mobile);
	}

	private JsonObject byPassword(String name, String password) {
		JsonObject u = user(name);
		if (u == null) u = Db.find(s.arr("users"), "loginname", name);
		if (u == null || !Db.s(u, "password").equals(password)) return null;
		return u;
	}

	// ---------------------------------------------------------------- mobile-api

	private Object login(Req r) {
		String name = r.p("username");
		if (name.isEmpty() || r.p("password").isEmpty()) throw new StubServer.HttpError(400, "请输入用户名和密码");
		JsonObject u = byPassword(name, r.p("password"));
		if (u == null) throw new StubServer.HttpError(400, "用户名或密码错误");
		String sid = s.secret(24);
		s.sessions.put(sid, Db.s(u, "id"));
		r.setCookie = "sid=" + sid + "; Path=/";
		s.pendingLogin = Db.s(u, "id");
		return Places.account(s, u);
	}

	/** 登录后的第二步：按登录会话（cookie，取不到则刚登录的那位）签发 token */
	private Object getToken(Req r) {
		String uid = r.sid == null ? null : s.sessions.get(r.sid);
		if (uid == null) uid = s.pendingLogin;
		if (uid == null) throw new StubServer.HttpError(401, "请先登录");
		s.pendingLogin = null;
		JsonObject o = Db.ok();
		o.addProperty("token", s.issueToken(uid));
		return o;
	}

	private Object sendSms(Req r) {
		String mobile = r.p("mobile");
		if (!Db.isMobile(mobile)) throw new StubServer.HttpError(400, "手机号格式不正确");
		String type = r.p("type");
		if ("0".equals(type) && user(mobile) != null) throw new StubServer.HttpError(400, "该手机号已注册");
		if ("1".equals(type) && user(mobile) == null) throw new StubServer.HttpError(400, "该手机号未注册");
		s.smsCodes.put(mobile, s.digits(4));
		return Db.okTrue();
	}

	private Object checkSms(Req r) {
		String mobile = r.p("mobile");
		String code = s.smsCodes.get(mobile);
		if (code == null || !code.equals(r.p("code"))) throw new StubServer.HttpError(400, "验证码错误");
		s.smsCodes.remove(mobile);
		String token = s.secret(20);
		s.smsTokens.put(token, mobile);
		JsonObject o = Db.okTrue();
		o.addProperty("token", token);
		return o;
	}

	private Object register(Req r) {
		String mobile = r.p("mobile");
		if (!mobile.equals(s.smsTokens.get(r.p("token")))) throw new StubServer.HttpError(400, "请先获取并验证短信验证码");
		if (user(mobile) != null) throw new StubServer.HttpError(400, "该手机号已注册");
		String password = r.p("password");
		if (password.length() < 6) throw new StubServer.HttpError(400, "密码至少6位");
		String code = r.p("invite_code");
		JsonObject inviter = null;
		if (!code.isEmpty()) {
			inviter = Db.find(s.arr("users"), "invite_code", code.toUpperCase());
			if (inviter == null) throw new StubServer.HttpError(400, "邀请码无效");
		}
		s.smsTokens.remove(r.p("token"));
		JsonObject u = new JsonObject();
		String id = s.nextId("users", "id");
		u.addProperty("id", id);
		u.addProperty("mobile", mobile);
		u.addProperty("loginname", mobile);
		u.addProperty("password", password);
		u.addProperty("name", "");
		u.addProperty("nickname", "");
		u.addProperty("portrait", "");
		u.addProperty("community_id", "");
		u.addProperty("build_id", "");
		u.addProperty("room", "");
		u.addProperty("channel", r.p("channel"));
		u.addProperty("invite_code", "R" + id);
		u.addProperty("lucky", "0");
		u.addProperty("lucky_reg", "1");
		u.addProperty("redpacket", "0.00");
		u.addProperty("create_time", Db.nowS());
		s.arr("users").add(u);
		CouponApi.claimPending(s, u);
		boolean recorded = false;
		for (JsonObject inv : Db.all(s.arr("invites"), "mobile", mobile)) {
			inv.addProperty("status", "1");
			inv.addProperty("register_time", Db.nowS());
			recorded |= inviter == null || Db.s(inv, "uid").equals(Db.s(inviter, "id"));
		}
		if (inviter != null && !recorded) {
			JsonObject inv = new JsonObject();
			inv.addProperty("id", s.nextId("invites", "id"));
			inv.addProperty("uid", Db.s(inviter, "id"));
			inv.addProperty("mobile", mobile);
			inv.addProperty("create_time", Db.nowS());
			inv.addProperty("status", "1");
			inv.addProperty("register_time", Db.nowS());
			s.arr("invites").add(inv);
		}
		return Db.okTrue();
	}

	private Object resetPassword(Req r) {
		String mobile = r.p("mobile");
		if (!mobile.equals(s.smsTokens.get(r.p("token")))) throw new StubServer.HttpError(400, "请先获取并验证短信验证码");
		JsonObject u = user(mobile);
		if (u == null) throw new StubServer.HttpError(400, "该手机号未注册");
		if (r.p("password").length() < 6) throw new StubServer.HttpError(400, "密码至少6位");
		s.smsTokens.remove(r.p("token"));
		u.addProperty("password", r.p("password"));
		return Db.okTrue();
	}

	private Object changePassword(Req r) {
		JsonObject u = r.user();
		if (!Db.s(u, "password").equals(r.p("password"))) throw new StubServer.HttpError(400, "原密码错误");
		if (r.p("new_password").length() < 6) throw new StubServer.HttpError(400, "新密码至少6位");
		u.addProperty("password", r.p("new_password"));
		JsonObject o = new JsonObject();
		o.addProperty("ok", "1");
		return o;
	}

	static JsonObject profileOf(StubServer s, JsonObject u) {
		JsonObject o = Places.account(s, u);
		o.addProperty("lucky", Db.s(u, "lucky"));
		o.addProperty("chatName", Db.s(u, "chatName").isEmpty() ? Db.s(u, "mobile") : Db.s(u, "chatName"));
		o.add("regions", Places.regionsOf(s, Places.community(s, Db.s(u, "community_id"))));
		return o;
	}

	private Object profile(Req r) {
		return profileOf(s, r.user());
	}

	private Object updateProfile(Req r) {
		JsonObject u = r.user();
		if (r.has("name")) u.addProperty("name", r.p("name"));
		if (r.has("nickname")) u.addProperty("nickname", r.p("nickname"));
		if (r.has("email")) u.addProperty("email", r.p("email"));
		JsonObject o = profileOf(s, u);
		o.addProperty("ok", 1);
		return o;
	}

	private Object portrait(Req r) {
		JsonObject u = r.user();
		byte[] file = r.files.get("file");
		if (file == null || file.length == 0) throw new StubServer.HttpError(400, "请选择图片");
		String name = "portrait_" + Db.s(u, "id") + "_" + s.secret(6);
		s.uploads.put(name, file);
		u.addProperty("portrait", name);
		JsonObject o = new JsonObject();
		o.addProperty("url", Places.portrait(u));
		return o;
	}

	/** 设置所住小区、楼栋、房号、姓名；v=1 且没给小区时（刚注册）放进体验小区 */
	private Object setCommunity(Req r) {
		JsonObject u = r.user();
		String cid = r.p("community_id");
		String bid = r.p("build_id");
		String room = r.p("room");
		String name = r.p("name");
		if (cid.isEmpty() && "1".equals(r.p("v"))) {
			JsonObject guest = s.obj("settings").getAsJsonObject("guest");
			cid = Db.s(guest, "community_id");
			bid = Db.s(guest, "build_id");
			room = Db.s(guest, "room");
			if (name.isEmpty()) name = Db.s(u, "name").isEmpty() ? Db.s(guest, "name") : Db.s(u, "name");
		}
		JsonObject c = Places.community(s, cid);
		if (c == null) throw new StubServer.HttpError(400, "请选择小区");
		if (!bid.isEmpty()) {
			JsonObject b = Places.building(s, bid);
			if (b == null || !Db.s(b, "community_id").equals(cid)) throw new StubServer.HttpError(400, "楼栋不属于该小区");
		}
		if (room.isEmpty()) throw new StubServer.HttpError(400, "请填写房号");
		u.addProperty("community_id", cid);
		u.addProperty("build_id", bid);
		u.addProperty("room", room);
		if (!name.isEmpty()) u.addProperty("name", name);
		JsonObject o = Places.account(s, u);
		o.addProperty("ok", 1);
		return o;
	}

	/** 通讯录里哪些号码已注册：phone 是号码的 JSON 数组 */
	private Object checkRegister(Req r) {
		r.user();
		JsonArray phones;
		try {
			phones = com.google.gson.JsonParser.parseString(r.p("phone")).getAsJsonArray();
		} catch (Exception e) {
			throw new StubServer.HttpError(400, "号码格式不正确");
		}
		JsonArray st = new JsonArray();
		for (com.google.gson.JsonElement p : phones) {
			String m = p.getAsString().replaceAll("[^0-9]", "");
			if (m.length() > 11) m = m.substring(m.length() - 11);
			st.add(user(m) != null ? 1 : 0);
		}
		JsonObject o = new JsonObject();
		o.addProperty("ok", "1");
		o.add("regStatus", st);
		return o;
	}

	private Object totals(Req r) {
		JsonObject u = r.user();
		String uid = Db.s(u, "id");
		int coupons = 0;
		for (JsonObject sn : Db.all(s.arr("couponSerials"), "uid", uid)) {
			if ("0".equals(Db.s(sn, "status")) && !CouponApi.expired(sn)) coupons++;
		}
		int complains = 0;
		for (JsonObject x : Db.all(s.arr("repairs"), "uid", uid)) {
			if ("2".equals(Db.s(x, "type"))) complains++;
		}
		JsonObject o = new JsonObject();
		o.addProperty("balance", Db.money(Db.num(u, "redpacket")));
		o.addProperty("coupon", String.valueOf(coupons));
		o.addProperty("complain", String.valueOf(complains));
		return o;
	}

	// ---------------------------------------------------------------- /api/v1/user

	private JsonObject apiLogin(JsonObject u) {
		if (u == null) return Db.fail("1", "用户名或密码错误");
		JsonObject o = Db.ok();
		JsonObject a = new JsonObject();
		a.addProperty("access_token", s.issueToken(Db.s(u, "id")));
		a.addProperty("cid", Db.s(u, "id"));
		a.addProperty("loginname", Db.s(u, "mobile"));
		a.addProperty("mobile", Db.s(u, "mobile"));
		o.add("user", a);
		o.add("coloruser", Db.pick(u, "id", "name", "mobile"));
		s.pendingLogin = null;
		return o;
	}

	private Object loginByCode(Req r) {
		String code = r.p("Code").toUpperCase();
		if (code.isEmpty()) return Db.fail("1", "请输入邀请码");
		JsonObject u = Db.find(s.arr("users"), "invite_code", code);
		if (u == null) return Db.fail("1", "邀请码无效");
		return apiLogin(u);
	}

	/** 合作方应用带手机号进来：只按手机号登录 */
	private Object loginByMobile(Req r) {
		r.apiUser();
		JsonObject u = user(r.p("userName"));
		if (u == null) return Db.fail("1", "该手机号未注册");
		return apiLogin(u);
	}

	private Object apiSms(Req r) {
		String mobile = r.p("mobile");
		if (!Db.isMobile(mobile)) return Db.fail("1", "手机号格式不正确");
		s.smsCodes.put(mobile, s.digits(4));
		return Db.ok();
	}

	private Object updateMobile(Req r) {
		JsonObject u = r.apiUser();
		if (u == null) throw new StubServer.HttpError(401, "请先登录");
		String mobile = r.p("NewMobile");
		if (!Db.isMobile(mobile)) return Db.fail("1", "手机号格式不正确");
		if (user(mobile) != null) return Db.fail("1", "该手机号已注册");
		String code = s.smsCodes.get(mobile);
		if (code == null || !code.equals(r.p("Smscheckcode"))) return Db.fail("1", "验证码错误");
		s.smsCodes.remove(mobile);
		u.addProperty("mobile", mobile);
		u.addProperty("loginname", mobile);
		return Db.ok();
	}
}
