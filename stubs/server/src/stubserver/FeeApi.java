// Replacement of the app's backend: fee addresses and region pickers, property bills (arrears by month),
// prepaid management fee, payment log, parking addresses and fee types, power meters.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class FeeApi {
	private final StubServer s;

	FeeApi(StubServer s) {
		this.s = s;
		s.on("GET", "/1.0/region", r -> {
			String parent = r.p("parentid");
			if (parent.equals("0")) parent = "";
			JsonArray a = new JsonArray();
			for (JsonObject o : Db.all(s.arr("regions"), null, null)) {
				String p = Db.s(o, "parentid");
				if (p.equals("0")) p = "";
				if (p.equals(parent)) a.add(Db.pick(o, "id", "name"));
			}
			return wrap("regions", a);
		});
		s.on("GET", "/1.0/community", r -> wrap("communitys", Db.pickAll(Db.all(s.arr("communities"), "region_id", r.p("region_id")), "id", "name")));
		s.on("GET", "/1.0/community/*", r -> {
			JsonObject c = Places.community(s, r.var(0));
			if (c == null) throw new StubServer.HttpError(404, "小区不存在");
			JsonObject o = Db.pick(c, "id", "name", "address", "tel");
			o.add("regions", Places.regionsOf(s, c));
			return o;
		});
		s.on("GET", "/1.0/building", r -> wrap("buildings", Db.pickAll(Db.all(s.arr("buildings"), "community_id", r.p("community_id")), "id", "name", "colorcloud")));
		s.on("GET", "/1.0/build", r -> wrap("builds", Db.pickAll(Db.all(s.arr("buildings"), "community_id", r.p("community_id")), "id", "name")));
		s.on("GET", "/1.0/unit", r -> wrap("units", Db.pickAll(Db.all(s.arr("units"), "building_id", r.p("colorcloud_building")), "id", "name")));
		s.on("GET", "/1.0/getIdcardSwith", r -> s.settingAs("verify", "idcard_switch"));

		s.on("GET", "/1.0/propertyAddress", this::propertyAddresses);
		s.on("POST", "/1.0/propertyAddress", this::addPropertyAddress);
		s.on("PUT", "/1.0/propertyAddress/*", this::fixPropertyAddress);
		s.on("DELETE", "/1.0/propertyAddress/*", r -> delete(r, "propertyAddresses"));
		s.on("GET", "/1.0/arrears", this::arrears);
		s.on("GET", "/1.0/balance", this::feeItems);
		s.on("GET", "/1.0/balance/advanceFee", r -> {
			JsonObject unit = myUnit(r);
			JsonObject o = new JsonObject();
			o.addProperty("Balance", Db.money(Db.num(unit, "advance")));
			JsonArray a = new JsonArray();
			a.add(o);
			return a;
		});
		s.on("GET", "/1.0/balance/advancePayfee", this::advancePayFee);
		s.on("GET", "/1.0/balance/payLog", this::payLog);
		s.on("GET", "/1.0/balance/payLogDetail", r -> {
			JsonObject log = Db.find(s.arr("payLogs"), "tollid", r.p("tollid"));
			if (log == null || myAddressFor(r.uid(), Db.s(log, "unit_id")) == null) throw new StubServer.HttpError(404, "记录不存在");
			return wrap("detail", log.get("detail").deepCopy());
		});

		s.on("GET", "/1.0/parkingAddress", this::parkingAddresses);
		s.on("POST", "/1.0/parkingAddress", this::addParkingAddress);
		s.on("DELETE", "/1.0/parkingAddress/*", r -> delete(r, "parkingAddresses"));
		s.on("GET", "/1.0/parkingFeesType", r -> wrap("parkingTypes", Db.pickAll(Db.all(s.arr("parkingTypes"), "community_id", r.p("community_id")), "id", "name", "fees")));

		s.on("GET", "/1.0/powerAddress", this::powerAddresses);
		s.on("POST", "/1.0/powerAddress", this::addPowerAddress);
		s.on("DELETE", "/1.0/powerAddress/*", r -> {
			delete(r, "powerAddresses");
			JsonObject o = new JsonObject();
			o.addProperty("ok", "1");
			return o;
		});
		s.on("GET", "/1.0/powerFees", this::powerFees);
		s.on("GET", "/1.0/powerRechargeCode", r -> {
			JsonObject order = r.mine("orders", "sn", r.p("sn"), "订单不存在");
			if (!"1".equals(Db.s(order, "status"))) throw new StubServer.HttpError(400, "订单尚未支付");
			JsonObject o = new JsonObject();
			o.addProperty("ok", "1");
			o.addProperty("recharge_code", Db.s(order, "recharge_code"));
			return o;
		});
	}

	static JsonObject wrap(String key, JsonElement v) {
		JsonObject o = new JsonObject();
		o.add(key, v);
		return o;
	}

	private Object delete(Req r, String table) {
		JsonObject a = r.mine(table, "id", r.var(0), "地址不存在");
		Db.remove(s.arr(table), a);
		return Db.okTrue();
	}

	// ---------------------------------------------------------------- property

	/** 该房号是否能通过核对：房号属于楼栋、楼栋属于小区，身份证开关打开时需要身份证的房号要对得上 */
	private String check(String communityId, String buildId, String roomId, String idCard) {
		JsonObject c = Places.community(s, communityId);
		JsonObject b = Places.building(s, buildId);
		JsonObject u = Places.unit(s, roomId);
		if (c == null) return "小区不存在";
		if (b == null || !Db.s(b, "community_id").equals(communityId)) return "楼栋不属于该小区";
		if (u == null || !Db.s(u, "building_id").equals(buildId)) return "房号不属于该楼栋";
		String need = Db.s(u, "idcard");
		boolean on = "on".equals(Db.s(s.obj("settings"), "idcard_switch"));
		if (on && !need.isEmpty() && !need.equalsIgnoreCase(idCard.trim())) return "idcard";
		return null;
	}

	JsonObject propertyOut(JsonObject a) {
		JsonObject c = Places.community(s, Db.s(a, "community_id"));
		JsonObject o = Db.pick(a, "id", "build_id", "community_id", "room", "room_id", "build", "colorcloud_id", "is_activity");
		o.addProperty("communityName", Db.s(c, "name"));
		o.addProperty("address_detail", Places.regionText(s, c) + Db.s(c, "name") + Db.s(a, "build") + Db.s(a, "room"));
		o.add("regions", Places.regionsOf(s, c));
		return o;
	}

	private Object propertyAddresses(Req r) {
		List<JsonObject> list = Db.all(s.arr("propertyAddresses"), "uid", r.uid());
		Db.sortDesc(list, "id");
		JsonArray a = new JsonArray();
		for (JsonObject o : Db.page(list, r, "page", 100)) a.add(propertyOut(o));
		return wrap("addressList", a);
	}

	private Object addPropertyAddress(Req r) {
		String uid = r.uid();
		String cid = r.p("community_id"), bid = r.p("build_id"), roomId = r.p("room_id");
		String bad = check(cid, bid, roomId, r.p("id_card"));
		if ("idcard".equals(bad)) {
			JsonObject o = new JsonObject();
			o.addProperty("type", "0");
			o.addProperty("message", "请填写业主身份证号");
			return o;
		}
		if (bad != null) throw new StubServer.HttpError(400, bad);
		JsonObject a = myAddressFor(uid, roomId);
		if (a == null) {
			a = new JsonObject();
			a.addProperty("id", s.nextId("propertyAddresses", "id"));
			a.addProperty("uid", uid);
			s.arr("propertyAddresses").add(a);
		}
		setRoom(a, cid, bid, roomId, r.p("id_card"));
		a.addProperty("is_activity", r.p("is_activity").isEmpty() ? "0" : r.p("is_activity"));
		JsonObject o = new JsonObject();
		o.addProperty("type", "1");
		o.addProperty("id", Db.s(a, "id"));
		return o;
	}

	private Object fixPropertyAddress(Req r) {
		JsonObject a = r.mine("propertyAddresses", "id", r.var(0), "地址不存在");
		String cid = r.p("community_id").isEmpty() ? Db.s(a, "community_id") : r.p("community_id");
		String bid = r.p("build_id"), roomId = r.p("room_id");
		String bad = check(cid, bid, roomId, r.p("id_card"));
		if ("idcard".equals(bad)) throw new StubServer.HttpError(400, "身份证号与房屋登记不符");
		if (bad != null) throw new StubServer.HttpError(400, bad);
		setRoom(a, cid, bid, roomId, r.p("id_card"));
		JsonObject o = new JsonObject();
		o.addProperty("ok", "1");
		return o;
	}

	/** 缴费地址记下核对过的小区、楼栋、房号 */
	private void setRoom(JsonObject a, String cid, String bid, String roomId, String idCard) {
		JsonObject b = Places.building(s, bid);
		a.addProperty("community_id", cid);
		a.addProperty("build_id", bid);
		a.addProperty("build", Db.s(b, "name"));
		a.addProperty("room_id", roomId);
		a.addProperty("room", Db.s(Places.unit(s, roomId), "name"));
		a.addProperty("colorcloud_id", Db.s(b, "colorcloud"));
		a.addProperty("id_card", idCard);
	}

	JsonObject myAddressFor(String uid, String unitId) {
		for (JsonObject a : Db.all(s.arr("propertyAddresses"), "uid", uid)) {
			if (Db.s(a, "room_id").equals(unitId)) return a;
		}
		return null;
	}

	/** 请求里的房号（room_id），须是本人缴费地址里的 */
	private JsonObject myUnit(Req r) {
		String unitId = r.p("room_id");
		if (myAddressFor(r.uid(), unitId) == null) throw new StubServer.HttpError(404, "请先添加该房屋的缴费地址");
		return Places.unit(s, unitId);
	}

	List<JsonObject> unpaidBills(String unitId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject b : Db.all(s.arr("bills"), "unit_id", unitId)) {
			if (!"1".equals(Db.s(b, "paid"))) out.add(b);
		}
		return out;
	}

	private Object arrears(Req r) {
		r.user();
		String unitId = r.p("unit_id");
		String type = "1";
		if (!r.p("address_id").isEmpty()) {
			JsonObject a = r.mine("propertyAddresses", "id", r.p("address_id"), "地址不存在");
			unitId = Db.s(a, "room_id");
			if (check(Db.s(a, "community_id"), Db.s(a, "build_id"), unitId, Db.s(a, "id_card")) != null) type = "0";
		}
		if (Places.unit(s, unitId) == null) throw new StubServer.HttpError(404, "房号不存在");
		List<JsonObject> bills = unpaidBills(unitId);
		JsonArray data = new JsonArray();
		double total = 0;
		for (JsonObject b : bills) {
			data.add(Db.pick(b, "billid", "yearmonth", "actualfee", "itemname", "category"));
			total += Db.num(b, "actualfee");
		}
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("total", "1".equals(type) ? bills.size() : 0);
		o.add("data", "1".equals(type) ? data : new JsonArray());
		if ("3".equals(r.p("v"))) {
			o.addProperty("totalMoney", Db.money(total));
			JsonObject unit = Places.unit(s, unitId);
			o.add("activityList", PayApi.plans(s, "PropertyFees", Db.s(Places.building(s, Db.s(unit, "building_id")), "community_id"), total / 12, 12));
		}
		return o;
	}

	private Object feeItems(Req r) {
		JsonObject unit = myUnit(r);
		JsonArray a = new JsonArray();
		for (JsonElement e : unit.getAsJsonArray("fee_items")) a.add(Db.pick(e.getAsJsonObject(), "checked", "Name", "tollTypeName"));
		return wrap("balance", a);
	}

	static double monthlyFee(JsonObject unit) {
		double m = 0;
		JsonArray items = unit.getAsJsonArray("fee_items");
		if (items != null) for (JsonElement e : items) m += Db.num(e.getAsJsonObject(), "monthly");
		return m;
	}

	private Object advancePayFee(Req r) {
		JsonObject unit = myUnit(r);
		int month = Math.max(1, r.i("month", 1));
		double monthly = monthlyFee(unit);
		JsonObject o = new JsonObject();
		o.addProperty("fee", Db.money(monthly * month));
		if ("1".equals(r.p("v"))) {
			boolean open = !Db.all(s.arr("planRates"), "model", "PropertyActivity").isEmpty() && monthly > 0;
			o.addProperty("state", open ? 1 : 0);
			o.add("activityList", PayApi.plans(s, "PropertyActivity", r.p("community_id"), monthly, 12));
		}
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private Object payLog(Req r) {
		JsonObject unit = myUnit(r);
		List<JsonObject> logs = Db.all(s.arr("payLogs"), "unit_id", Db.s(unit, "id"));
		Db.sortDesc(logs, "chargedate");
		JsonArray a = new JsonArray();
		for (JsonObject l : Db.page(logs, r, "pageindex", 10)) a.add(Db.pick(l, "tollid", "chargetype", "chargefee", "contextnumber", "chargedate"));
		JsonObject o = new JsonObject();
		o.addProperty("pay_or_not", logs.isEmpty() ? "0" : "1");
		o.add("PayLog", a);
		return o;
	}

	// ---------------------------------------------------------------- parking

	private Object parkingAddresses(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : Db.all(s.arr("parkingAddresses"), "uid", r.uid())) {
			if (!"1".equals(r.p("is_activity")) || "1".equals(Db.s(a, "is_activity"))) list.add(a);
		}
		Db.sortDesc(list, "id");
		JsonArray out = new JsonArray();
		for (JsonObject a : Db.page(list, r, "page", 100)) {
			JsonObject c = Places.community(s, Db.s(a, "community_id"));
			JsonObject o = Db.pick(a, "id", "build_id", "community_id", "room", "car_number");
			o.addProperty("communityName", Db.s(c, "name"));
			o.addProperty("buildName", Db.s(Places.building(s, Db.s(a, "build_id")), "name"));
			o.add("regions", Places.regionsOf(s, c));
			out.add(o);
		}
		return out;
	}

	private Object addParkingAddress(Req r) {
		String uid = r.uid();
		String cid = r.p("community_id"), bid = r.p("build_id"), car = r.p("car_number").toUpperCase();
		if (Places.community(s, cid) == null) throw new StubServer.HttpError(400, "小区不存在");
		JsonObject b = Places.building(s, bid);
		if (b == null || !Db.s(b, "community_id").equals(cid)) throw new StubServer.HttpError(400, "楼栋不属于该小区");
		if (car.length() != 7) throw new StubServer.HttpError(400, "车牌号应为7位");
		if (r.p("room").isEmpty()) throw new StubServer.HttpError(400, "请填写房号");
		JsonObject a = null;
		for (JsonObject x : Db.all(s.arr("parkingAddresses"), "uid", uid)) {
			if (Db.s(x, "car_number").equals(car) && Db.s(x, "community_id").equals(cid)) a = x;
		}
		if (a == null) {
			a = new JsonObject();
			a.addProperty("id", s.nextId("parkingAddresses", "id"));
			a.addProperty("uid", uid);
			a.addProperty("is_activity", "1");
			s.arr("parkingAddresses").add(a);
		}
		a.addProperty("community_id", cid);
		a.addProperty("build_id", bid);
		a.addProperty("room", r.p("room"));
		a.addProperty("car_number", car);
		JsonObject o = Db.okTrue();
		o.addProperty("id", Db.s(a, "id"));
		return o;
	}

	// ---------------------------------------------------------------- power

	private Object powerAddresses(Req r) {
		String uid = r.uid();
		JsonArray a = new JsonArray();
		for (JsonObject p : Db.all(s.arr("powerAddresses"), "uid", uid)) {
			JsonObject meter = Db.find(s.arr("meters"), "meter", Db.s(p, "meter"));
			JsonObject o = Db.pick(p, "id", "meter", "community_id");
			o.addProperty("customer_id", uid);
			o.addProperty("customer_name", Db.s(meter, "customer_name"));
			o.addProperty("meter_address", Db.s(meter, "address"));
			o.addProperty("community_name", Db.s(Places.community(s, Db.s(p, "community_id")), "name"));
			a.add(o);
		}
		return wrap("powerAddress", a);
	}

	private Object addPowerAddress(Req r) {
		String uid = r.uid();
		String meterNo = r.p("meter");
		JsonObject meter = Db.find(s.arr("meters"), "meter", meterNo);
		if (meter == null) throw new StubServer.HttpError(400, "电表卡号不存在");
		if (!Db.s(meter, "customer_name").equals(r.p("customer_name"))) throw new StubServer.HttpError(400, "电表卡号与户名不符");
		for (JsonObject p : Db.all(s.arr("powerAddresses"), "uid", uid)) {
			if (Db.s(p, "meter").equals(meterNo)) throw new StubServer.HttpError(400, "该电表已添加");
		}
		JsonObject p = new JsonObject();
		p.addProperty("id", s.nextId("powerAddresses", "id"));
		p.addProperty("uid", uid);
		p.addProperty("meter", meterNo);
		p.addProperty("community_id", r.p("community_id").isEmpty() ? Db.s(meter, "community_id") : r.p("community_id"));
		s.arr("powerAddresses").add(p);
		JsonObject o = Db.okTrue();
		o.addProperty("id", Db.s(p, "id"));
		return o;
	}

	private Object powerFees(Req r) {
		String uid = r.uid();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : Db.all(s.arr("orders"), "model", "PowerFees")) {
			if (!Db.s(o, "uid").equals(uid)) continue;
			if (!r.p("meter").isEmpty() && !Db.s(o, "meter").equals(r.p("meter"))) continue;
			list.add(o);
		}
		Db.sortDesc(list, "create_time");
		JsonArray a = new JsonArray();
		for (JsonObject o : Db.page(list, r, "page", 10)) {
			JsonObject meter = Db.find(s.arr("meters"), "meter", Db.s(o, "meter"));
			JsonObject x = Db.pick(o, "id", "status", "meter", "sn", "bank_pay", "create_time", "amount", "recharge_code");
			x.addProperty("customer_id", uid);
			x.addProperty("customer_name", Db.s(meter, "customer_name"));
			x.addProperty("meter_address", Db.s(meter, "address"));
			a.add(x);
		}
		return wrap("powerFees", a);
	}
}
