// Replacement of the app's backend: orders and payments — fee orders (parking, prepaid fee, property,
// power), phone top-up, purchase orders, checkout (red packets paid here; other methods get what the
// app needs to start the SDK and the order stays unpaid), order status, records, and the
// "彩富人生" offset plans with their orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class PayApi {
	private final StubServer s;

	static final String[] FEE_MODELS = { "PropertyFees", "ParkingFees", "AdvanceFees", "PowerFees" };

	PayApi(StubServer s) {
		this.s = s;
		s.on("POST", "/1.0/orderFrees", this::createFeeOrder);
		s.on("POST", "/1.0/powerFees", this::createPowerOrder);
		s.on("POST", "/1.0/orderFrees/detail", this::orderDetail);
		s.on("POST", "/1.0/orderFrees/pay", this::pay);
		s.on("GET", "/1.0/orderStatus", this::status);
		s.on("GET", "/1.0/othersFeesStatus", this::status);
		s.on("GET", "/1.0/payment", r -> FeeApi.wrap("payments", payments(false)));
		s.on("GET", "/1.0/contribution", this::contributions);
		s.on("GET", "/1.0/contribution/*", this::contribution);

		s.on("GET", "/1.0/parValue", r -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : s.arr("faceValues")) {
				JsonObject o = new JsonObject();
				o.addProperty("facevalue", e.getAsJsonObject().get("facevalue").getAsInt());
				a.add(o);
			}
			return FeeApi.wrap("faceValues", a);
		});
		s.on("GET", "/1.0/mobInfo", r -> {
			JsonObject p = mobInfo(r.p("mobile"), r.i("facevalue", 0));
			JsonObject o = new JsonObject();
			o.addProperty("city", Db.s(p, "city"));
			o.addProperty("price", Db.s(p, "price"));
			return o;
		});
		s.on("GET", "/1.0/getTelRechargeSwitch", r -> s.settingAs("verify", "tel_redpacket_switch"));
		s.on("POST", "/1.0/recharge", this::createRecharge);
		s.on("POST", "/1.0/pay/unionPay", this::unionPay);
		s.on("GET", "/1.0/rechargeRecord", this::rechargeRecords);
		s.on("GET", "/1.0/recharge/*", this::rechargeDetail);

		s.on("GET", "/1.0/order", this::purchaseOrders);
		s.on("GET", "/1.0/order/*", this::purchaseOrder);

		s.on("GET", "/1.0/activity/newActivityDetail", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("activityInfo", s.arr("activityInfo").toString());
			return o;
		});
		s.on("GET", "/1.0/activity/getSuccessFlag", r -> successFlag(r, "PropertyActivity"));
		s.on("GET", "/1.0/activity/getSuccessFlagArrear", r -> successFlag(r, "PropertyFees"));
		s.on("GET", "/1.0/activity/getSuccessFlagParking", r -> successFlag(r, "ParkingFees"));
		s.on("GET", "/1.0/activity/checkRepeatOrder", r -> {
			String uid = r.uid();
			boolean ordered = false;
			for (JsonObject p : myPlans(uid, r.p("model"))) {
				if (Db.s(p, "colorcloud_unit").equals(r.p("colorcloud_unit")) && live(p)) ordered = true;
			}
			JsonObject o = new JsonObject();
			o.addProperty("verify", ordered ? 1 : 0);
			return o;
		});
		s.on("POST", "/1.0/activity/checkParkingRepeatOrder", r -> {
			String uid = r.uid();
			boolean ordered = false;
			for (JsonObject p : myPlans(uid, "ParkingFees")) {
				if (Db.s(p, "car_number").equalsIgnoreCase(r.p("car_number")) && Db.s(p, "community_id").equals(r.p("community_id")) && live(p)) ordered = true;
			}
			JsonObject o = new JsonObject();
			o.addProperty("verify", ordered ? "1" : "0");
			return o;
		});
		s.on("GET", "/1.0/activity/parkingFeesActivity", this::parkingPlans);
		s.on("POST", "/1.0/activity/orderCreate", r -> createPlanOrder(r, r.p("model")));
		s.on("POST", "/1.0/activity/orderPayCreate", r -> createPlanOrder(r, r.p("model")));
		s.on("POST", "/1.0/activity/parkingFeesOrderCreate", r -> createPlanOrder(r, "ParkingFees"));
		s.on("GET", "/1.0/activity/checkPropertyPaycan", this::payCan);
		s.on("GET", "/1.0/activity/checkParkingPropertyPaycan", this::payCan);
		s.on("GET", "/1.0/activity/activityPayAnBangSafe", r -> {
			JsonObject p = myPlan(r);
			JsonObject o = new JsonObject();
			boolean paid = "3".equals(Db.s(p, "tradingStatus")) || "2".equals(Db.s(p, "tradingStatus"));
			o.addProperty("ok", paid ? 1 : 0);
			o.addProperty("url", "");
			o.addProperty("msg", paid ? "<p>预存成功，物业费将按月抵扣。</p>" : "<p>尚未收到付款。</p>");
			o.addProperty("title", "彩富人生");
			return o;
		});
		s.on("GET", "/1.0/activity/lookUpOrderUrl", r -> {
			JsonObject p = myPlan(r);
			if (!"0".equals(Db.s(p, "tradingStatus"))) throw new StubServer.HttpError(400, "订单不是待付款状态");
			JsonObject o = new JsonObject();
			o.addProperty("ok", "1");
			o.addProperty("url", "{base}/page/planpay?sn=" + Db.s(p, "sn"));
			return o;
		});
		s.on("GET", "/1.0/activity/activityOrderList", this::planOrders);
		s.on("GET", "/1.0/activity/totalInvestmentmingxi", r -> {
			double invest = 0, interest = 0;
			for (JsonObject p : myPlans(r.uid(), r.p("model"))) {
				if (!paid(p)) continue;
				invest += Db.num(p, "amount");
				interest += Db.num(p, "earnings") * monthsPassed(p) / Math.max(1, months(p));
			}
			JsonObject d = new JsonObject();
			d.addProperty("totalInvestAmount", Db.money(invest));
			d.addProperty("recievedInterest", Db.money(interest));
			d.addProperty("withdrawalAmount", "0.00");
			return FeeApi.wrap("resultData", d);
		});
		s.on("GET", "/1.0/activity/investmentDetails", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject p : myPlans(r.uid(), r.p("model"))) {
				if (!paid(p)) continue;
				JsonObject o = new JsonObject();
				o.addProperty("investAmount", Db.money(Db.num(p, "amount")));
				o.addProperty("orderInterestAmount", Db.money(Db.num(p, "earnings")));
				o.addProperty("orderWithdrawalAmount", "0.00");
				o.addProperty("billingAddress", Db.s(p, "address"));
				o.addProperty("validPeriod_1", Db.s(p, "mitigate_starttime"));
				o.addProperty("validPeriod_2", Db.s(p, "mitigate_endtime"));
				a.add(o);
			}
			return FeeApi.wrap("resultData", a);
		});
		s.on("GET", "/1.0/activity/propertyFeeCostDetail", r -> costDetail(r, false));
		s.on("GET", "/1.0/activity/propertyArrearCostDetail", r -> costDetail(r, true));
	}

	// ---------------------------------------------------------------- orders

	static JsonObject order(StubServer s, String sn) {
		return sn == null || sn.isEmpty() ? null : Db.find(s.arr("orders"), "sn", sn);
	}

	private JsonObject myOrder(Req r, String key, String value) {
		return r.mine("orders", key, value, "订单不存在");
	}

	static String statusName(String status) {
		switch (status) {
		case "1":
			return "已支付";
		case "96":
			return "支付失败";
		case "2":
			return "已取消";
		default:
			return "待支付";
		}
	}

	private JsonObject newOrder(JsonObject u, String model, String modelNames, double amount) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s.nextId("orders", "id"));
		o.addProperty("sn", s.newSn("SN"));
		o.addProperty("uid", Db.s(u, "id"));
		o.addProperty("model", model);
		o.addProperty("modelNames", modelNames);
		o.addProperty("amount", Db.money(amount));
		o.addProperty("status", "0");
		o.addProperty("create_time", Db.nowS());
		o.addProperty("pay_time", "0");
		o.addProperty("bank_pay", "0.00");
		o.addProperty("red_packet_pay", "0.00");
		o.addProperty("paymentNames", "");
		s.arr("orders").add(o);
		return o;
	}

	private double amountOf(Req r) {
		double amount = r.d("amount", -1);
		if (amount <= 0) throw new StubServer.HttpError(400, "金额不正确");
		return amount;
	}

	/** 物业预缴（303）、车位费（102）、物业欠费（301） */
	private Object createFeeOrder(Req r) {
		JsonObject u = r.user();
		String type = r.p("snType");
		JsonObject order;
		switch (type) {
		case "303": {
			String unitId = r.p("colorcloud_unit");
			JsonObject addr = s.fee.myAddressFor(Db.s(u, "id"), unitId);
			if (addr == null) throw new StubServer.HttpError(400, "请先添加该房屋的缴费地址");
			order = newOrder(u, "AdvanceFees", "物业费预缴", amountOf(r));
			order.addProperty("unit_id", unitId);
			order.addProperty("community_id", Db.s(addr, "community_id"));
			order.addProperty("customerAdress", addressText(addr));
			break;
		}
		case "102": {
			JsonObject t = Db.find(s.arr("parkingTypes"), "id", r.p("type_id"));
			if (t == null || !Db.s(t, "community_id").equals(r.p("community_id"))) throw new StubServer.HttpError(400, "请选择车位费类型");
			int period = r.i("period", 0);
			if (period <= 0) throw new StubServer.HttpError(400, "请选择缴费月数");
			String car = r.p("car_number").toUpperCase();
			if (car.length() != 7) throw new StubServer.HttpError(400, "车牌号应为7位");
			double expected = Db.num(t, "fees") * period;
			if (Math.abs(amountOf(r) - expected) > 0.01) throw new StubServer.HttpError(400, "金额不正确，应为 " + Db.money(expected));
			order = newOrder(u, "ParkingFees", "车位费", expected);
			JsonObject c = Places.community(s, r.p("community_id"));
			order.addProperty("community_id", r.p("community_id"));
			order.addProperty("car_num", car);
			order.addProperty("period", String.valueOf(period));
			order.addProperty("type_id", r.p("type_id"));
			order.addProperty("customerAdress", Db.s(c, "name") + Db.s(Places.building(s, r.p("build_id")), "name") + r.p("room"));
			break;
		}
		case "301": {
			String unitId = r.p("colorcloud_unit");
			JsonObject addr = s.fee.myAddressFor(Db.s(u, "id"), unitId);
			if (addr == null) throw new StubServer.HttpError(400, "请先添加该房屋的缴费地址");
			double sum = 0;
			JsonArray ids = new JsonArray();
			for (String id : r.p("colorcloud_bills").split(",")) {
				JsonObject b = Db.find(s.arr("bills"), "billid", id.trim());
				if (b == null || !Db.s(b, "unit_id").equals(unitId) || "1".equals(Db.s(b, "paid"))) continue;
				sum += Db.num(b, "actualfee");
				ids.add(id.trim());
			}
			if (ids.size() == 0) throw new StubServer.HttpError(400, "请选择要缴的账单");
			order = newOrder(u, "PropertyFees", "物业费", sum);
			order.add("bill_ids", ids);
			order.addProperty("unit_id", unitId);
			order.addProperty("customerAdress", addressText(addr));
			break;
		}
		default:
			throw new StubServer.HttpError(400, "不支持的订单类型");
		}
		order.addProperty("note", r.p("note"));
		JsonObject o = new JsonObject();
		o.addProperty("sn", Db.s(order, "sn"));
		return o;
	}

	/** 购电订单：电表须存在，待付，付款后出充值码 */
	private Object createPowerOrder(Req r) {
		JsonObject u = r.user();
		JsonObject meter = Db.find(s.arr("meters"), "meter", r.p("meter"));
		if (meter == null) throw new StubServer.HttpError(400, "电表卡号不存在");
		JsonObject order = newOrder(u, "PowerFees", "电费", amountOf(r));
		order.addProperty("meter", r.p("meter"));
		order.addProperty("customerAdress", Db.s(meter, "address"));
		JsonObject o = new JsonObject();
		o.addProperty("sn", Db.s(order, "sn"));
		return o;
	}

	private String addressText(JsonObject addr) {
		return Db.s(Places.community(s, Db.s(addr, "community_id")), "name") + Db.s(addr, "build") + Db.s(addr, "room");
	}

	/** 可选的支付方式：收银台能用的（checkout）或充值能用的 */
	private JsonArray payments(boolean checkout) {
		JsonArray a = new JsonArray();
		for (JsonElement e : s.arr("payments")) {
			JsonObject p = e.getAsJsonObject();
			if (!"1".equals(Db.s(p, checkout ? "checkout" : "recharge"))) continue;
			JsonObject o = Db.pick(p, "code", "name", "description", "property_discount", "parking_discount");
			o.addProperty("id", p.get("id").getAsInt());
			o.addProperty("logoUrl", HomeApi.img(Db.s(p, "logo")));
			a.add(o);
		}
		return a;
	}

	private Object orderDetail(Req r) {
		JsonObject u = r.user();
		JsonObject order = myOrder(r, "sn", r.p("sn"));
		JsonObject rp = new JsonObject();
		rp.addProperty("status", Db.s(s.obj("settings"), "checkout_redpacket"));
		rp.addProperty("balance", Double.parseDouble(Db.money(Db.num(u, "redpacket"))));
		JsonObject pro = new JsonObject();
		pro.addProperty("amount", Double.parseDouble(Db.s(order, "amount")));
		pro.addProperty("status", Db.s(order, "status"));
		pro.addProperty("sn", Db.s(order, "sn"));
		pro.addProperty("modelNames", Db.s(order, "modelNames"));
		JsonObject o = new JsonObject();
		o.add("redPacket", rp);
		o.add("proList", pro);
		o.add("payList", payments(true));
		return o;
	}

	/** 支付渠道启动 SDK 所需的参数（不会真的收款，订单仍待付） */
	private JsonObject gateway(JsonObject order, String code, double bank) {
		JsonObject o = new JsonObject();
		String sn = Db.s(order, "sn");
		String fee = Db.money(bank);
		switch (code) {
		case "weixinMobile": {
			String nonce = s.secret(16), ts = Db.nowS(), prepay = "wx" + s.digits(20);
			o.addProperty("partnerid", "1900000109");
			// The prepay id is made up locally from random digits. With WeChat Pay, a prepay id
			// comes back from WeChat's order service, so this one is not known to WeChat.
			o.addProperty("prepayid", prepay);
			o.addProperty("noncestr", nonce);
			o.addProperty("timestamp", ts);
			o.addProperty("package", "Sign=WXPay");
			// The MD5 here is taken over the parameters alone. WeChat Pay's app-payment signature
			// also appends the merchant key (&key=…) before hashing and upper-casing.
			o.addProperty("sign", Db.md5("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase());
			break;
		}
		case "alipay": {
			String str = "partner=\"2088000000000000\"&out_trade_no=\"" + sn + "\"&subject=\"" + Db.s(order, "modelNames")
					+ "\"&total_fee=\"" + fee + "\"&notify_url=\"" + "{base}/notify/alipay\"";
			o.addProperty("str", str + "&sign=\"" + Db.md5(str) + "\"&sign_type=\"MD5\"");
			break;
		}
		case "unionpay": {
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\" version=\"1.0.0\">"
					+ "<merchantId>898000000000001</merchantId><merchantOrderId>" + sn + "</merchantOrderId>"
					+ "<merchantOrderTime>" + Db.date(Db.now(), "yyyyMMddHHmmss") + "</merchantOrderTime>"
					+ "<merchantOrderAmt>" + Math.round(bank * 100) + "</merchantOrderAmt><sign>" + Db.md5(sn + fee) + "</sign></upomp>";
			o.addProperty("xml", xml.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
			break;
		}
		default:
			o.addProperty("token_id", Db.md5(sn + code).substring(0, 24));
			o.addProperty("bargainor_id", "1210000001");
		}
		return o;
	}

	/** 收银台付款：全部用红包时由服务器自己扣红包、记已付；否则给出渠道参数，订单仍待付 */
	private Object pay(Req r) {
		JsonObject u = r.user();
		JsonObject order = myOrder(r, "sn", r.p("sn"));
		if ("1".equals(Db.s(order, "status"))) throw new StubServer.HttpError(400, "该订单已经支付");
		double amount = Db.num(order, "amount");
		double red;
		try {
			red = Double.parseDouble(r.p("regPacket").isEmpty() ? "0" : r.p("regPacket"));
		} catch (NumberFormatException e) {
			throw new StubServer.HttpError(400, "红包金额不正确");
		}
		red = Math.round(red * 100) / 100.0;
		if (red < 0 || red > amount + 0.001) throw new StubServer.HttpError(400, "红包金额不正确");
		if (red > Db.num(u, "redpacket") + 0.001) throw new StubServer.HttpError(400, "红包余额不足");
		String code = r.p("paymentCode");
		if ("redpay".equals(code) || red >= amount - 0.001) {
			if (red < amount - 0.001) throw new StubServer.HttpError(400, "红包金额不足以支付该订单");
			order.addProperty("pending_red", Db.money(red));
			markPaid(s, Db.s(order, "sn"), "红包");
			JsonObject o = Db.okTrue();
			o.addProperty("sn", Db.s(order, "sn"));
			return o;
		}
		JsonObject p = Db.find(s.arr("payments"), "code", code);
		if (p == null) throw new StubServer.HttpError(400, "不支持的支付方式");
		order.addProperty("pending_red", Db.money(red));
		order.addProperty("payment_code", code);
		order.addProperty("paymentNames", Db.s(p, "name"));
		return gateway(order, code, amount - red);
	}

	/** 记已付，并做该类订单付款后的事（扣红包、冲账单、加预缴余额、出电表充值码……） */
	static boolean markPaid(StubServer s, String sn, String paymentName) {
		JsonObject order = order(s, sn);
		if (order == null) {
			JsonObject plan = Db.find(s.arr("planOrders"), "sn", sn);
			if (plan == null || !"0".equals(Db.s(plan, "tradingStatus"))) return false;
			plan.addProperty("tradingStatus", "3");
			plan.addProperty("payTime", Db.nowS());
			return true;
		}
		if ("1".equals(Db.s(order, "status"))) return false;
		JsonObject u = Db.find(s.arr("users"), "id", Db.s(order, "uid"));
		double amount = Db.num(order, "amount");
		double red = Math.min(amount, Db.num(order, "pending_red"));
		if (red > 0) {
			if (red > Db.num(u, "redpacket") + 0.001) return false;
			CouponApi.redpacket(s, u, "expend", red, Db.s(order, "modelNames"), sn);
		}
		order.addProperty("status", "1");
		order.addProperty("pay_time", Db.nowS());
		order.addProperty("red_packet_pay", Db.money(red));
		order.addProperty("bank_pay", Db.money(amount - red));
		if (paymentName != null) order.addProperty("paymentNames", red > 0 && red < amount ? "红包+" + paymentName : paymentName);
		else if (red > 0 && amount - red > 0.001) order.addProperty("paymentNames", "红包+" + Db.s(order, "paymentNames"));
		String model = Db.s(order, "model");
		String day = Db.date(Db.now(), "yyyy-MM-dd");
		if ("AdvanceFees".equals(model) || "PropertyFees".equals(model)) {
			String unitId = Db.s(order, "unit_id");
			JsonArray detail = new JsonArray();
			if ("AdvanceFees".equals(model)) {
				JsonObject unit = Places.unit(s, unitId);
				unit.addProperty("advance", Db.money(Db.num(unit, "advance") + amount));
				JsonObject d = new JsonObject();
				d.addProperty("yearmonth", Db.date(Db.now(), "yyyy-MM"));
				d.addProperty("itemname", "预缴物业管理费");
				d.addProperty("receivedfee", Db.money(amount));
				detail.add(d);
			} else {
				for (JsonElement id : order.getAsJsonArray("bill_ids")) {
					JsonObject b = Db.find(s.arr("bills"), "billid", id.getAsString());
					b.addProperty("paid", "1");
					detail.add(Db.pick(b, "yearmonth", "itemname").deepCopy());
					detail.get(detail.size() - 1).getAsJsonObject().addProperty("receivedfee", Db.s(b, "actualfee"));
				}
			}
			JsonObject log = new JsonObject();
			log.addProperty("tollid", s.nextId("payLogs", "tollid"));
			log.addProperty("unit_id", unitId);
			log.addProperty("chargetype", "AdvanceFees".equals(model) ? "预缴" : "缴费");
			log.addProperty("chargefee", Db.money(amount));
			log.addProperty("contextnumber", sn);
			log.addProperty("chargedate", day);
			log.add("detail", detail);
			s.arr("payLogs").add(log);
		} else if ("PowerFees".equals(model)) {
			order.addProperty("recharge_code", s.digits(20));
		}
		return true;
	}

	private Object status(Req r) {
		JsonObject order = myOrder(r, "sn", r.p("sn"));
		JsonObject i = Db.pick(order, "status", "sn", "modelNames", "amount", "bank_pay", "red_packet_pay", "paymentNames");
		// 结果页把 96 读作未付成功；待付的订单在这里答 96
		if ("0".equals(Db.s(order, "status"))) i.addProperty("status", "96");
		JsonArray info = new JsonArray();
		info.add(i);
		return FeeApi.wrap("info", info);
	}

	private Object contributions(Req r) {
		String uid = r.uid();
		String model = r.p("model");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : Db.all(s.arr("orders"), "uid", uid)) {
			String m = Db.s(o, "model");
			if (!java.util.Arrays.asList(FEE_MODELS).contains(m)) continue;
			if (!model.isEmpty() && !model.equals(m)) continue;
			list.add(o);
		}
		Db.sortDesc(list, "id");
		JsonArray a = new JsonArray();
		for (JsonObject o : Db.page(list, r, "page", 10)) {
			JsonObject x = Db.pick(o, "id", "model", "amount", "status", "create_time");
			x.addProperty("statusName", statusName(Db.s(o, "status")));
			a.add(x);
		}
		return FeeApi.wrap("contributions", a);
	}

	private Object contribution(Req r) {
		JsonObject o = myOrder(r, "id", r.var(0));
		JsonObject x = Db.pick(o, "amount", "sn", "model", "car_num", "customerAdress");
		x.addProperty("status", Integer.parseInt(Db.s(o, "status")));
		x.addProperty("create_time", Db.lng(o, "create_time"));
		x.addProperty("statusName", statusName(Db.s(o, "status")));
		return x;
	}

	// ---------------------------------------------------------------- phone top-up

	private JsonObject mobInfo(String mobile, int facevalue) {
		if (!Db.isMobile(mobile)) throw new StubServer.HttpError(400, "手机号格式不正确");
		JsonObject fv = null;
		for (JsonElement e : s.arr("faceValues")) {
			if (e.getAsJsonObject().get("facevalue").getAsInt() == facevalue) fv = e.getAsJsonObject();
		}
		if (fv == null) throw new StubServer.HttpError(400, "请选择充值面额");
		for (JsonElement e : s.arr("mobilePrefixes")) {
			JsonObject p = e.getAsJsonObject();
			if (mobile.startsWith(Db.s(p, "prefix"))) {
				JsonObject o = new JsonObject();
				o.addProperty("city", Db.s(p, "city") + Db.s(p, "carrier"));
				o.addProperty("price", Db.money(facevalue * Db.num(fv, "rate")));
				return o;
			}
		}
		throw new StubServer.HttpError(400, "暂不支持该号段");
	}

	private Object createRecharge(Req r) {
		JsonObject u = r.user();
		String mobile = r.p("gameUserId");
		int facevalue = r.i("facevalue", 0);
		JsonObject info = mobInfo(mobile, facevalue);
		double price = Db.num(info, "price");
		double red = Math.round(r.d("red_packet_pay", 0) * 100) / 100.0;
		double bank = Math.round(r.d("bank_pay", price - red) * 100) / 100.0;
		if (Math.abs(r.d("incomePrice", price) - price) > 0.01) throw new StubServer.HttpError(400, "价格已变动，请重新选择面额");
		if (red < 0 || Math.abs(red + bank - price) > 0.01) throw new StubServer.HttpError(400, "支付金额不正确");
		if (red > 0 && !"on".equals(Db.s(s.obj("settings"), "tel_redpacket_switch"))) throw new StubServer.HttpError(400, "暂不能用红包充值");
		if (red > Db.num(u, "redpacket") + 0.001) throw new StubServer.HttpError(400, "红包余额不足");
		JsonObject order = newOrder(u, "Recharge", "手机充值", price);
		order.addProperty("gameUserId", mobile);
		order.addProperty("gameName", Db.s(info, "city"));
		order.addProperty("virtualType", "话费" + facevalue + "元");
		order.addProperty("type", r.p("type"));
		order.addProperty("pending_red", Db.money(red));
		JsonObject p = Db.find(s.arr("payments"), "id", r.p("payment_id"));
		if (p != null) order.addProperty("paymentNames", Db.s(p, "name"));
		if (bank < 0.005) markPaid(s, Db.s(order, "sn"), "红包");
		JsonObject o = new JsonObject();
		o.addProperty("sn", Db.s(order, "sn"));
		o.addProperty("use_bank_or_not", bank < 0.005 ? "0" : "1");
		return o;
	}

	private Object unionPay(Req r) {
		JsonObject order = myOrder(r, "sn", r.p("SN"));
		if ("1".equals(Db.s(order, "status"))) throw new StubServer.HttpError(400, "该订单已经支付");
		String code = r.p("paymentCode");
		JsonObject p = Db.find(s.arr("payments"), "code", code);
		if (p == null) throw new StubServer.HttpError(400, "不支持的支付方式");
		order.addProperty("payment_code", code);
		order.addProperty("paymentNames", Db.s(p, "name"));
		double amount = Db.num(order, "amount") - Db.num(order, "pending_red");
		return gateway(order, code, amount);
	}

	private Object rechargeRecords(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : Db.all(s.arr("orders"), "uid", r.uid())) {
			if ("Recharge".equals(Db.s(o, "model"))) list.add(o);
		}
		Db.sortDesc(list, "id");
		JsonArray a = new JsonArray();
		for (JsonObject o : Db.page(list, r, "page", 10)) {
			JsonObject x = Db.pick(o, "id", "virtualType", "create_time", "gameUserId");
			x.addProperty("statusName", statusName(Db.s(o, "status")));
			a.add(x);
		}
		return FeeApi.wrap("records", a);
	}

	private Object rechargeDetail(Req r) {
		JsonObject o = myOrder(r, "id", r.var(0));
		JsonObject x = Db.pick(o, "gameName", "gameUserId", "virtualType", "amount", "sn", "bank_pay", "red_packet_pay");
		x.addProperty("status", Integer.parseInt(Db.s(o, "status")));
		x.addProperty("create_time", Db.lng(o, "create_time"));
		x.addProperty("pay_time", Db.lng(o, "pay_time"));
		x.addProperty("statusName", statusName(Db.s(o, "status")));
		return x;
	}

	// ---------------------------------------------------------------- purchase (voucher) orders

	private Object purchaseOrders(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : Db.all(s.arr("orders"), "uid", r.uid())) {
			if ("Purchase".equals(Db.s(o, "model"))) list.add(o);
		}
		Db.sortDesc(list, "id");
		JsonArray a = new JsonArray();
		for (JsonObject o : Db.page(list, r, "page", 10)) {
			JsonObject x = Db.pick(o, "id", "shop_name", "goods_brief", "goods_price", "amount", "create_time", "status");
			x.addProperty("statusName", statusName(Db.s(o, "status")));
			a.add(x);
		}
		return FeeApi.wrap("orders", a);
	}

	private Object purchaseOrder(Req r) {
		JsonObject o = myOrder(r, "id", r.var(0));
		JsonObject x = Db.pick(o, "shop_name", "goods_brief", "amount", "buyer_name", "buyer_address", "buyer_tel", "shop_Tel", "sn");
		x.addProperty("goods_url", HomeApi.img(Db.s(o, "goods_image")));
		x.addProperty("status", Integer.parseInt(Db.s(o, "status")));
		x.addProperty("statusName", statusName(Db.s(o, "status")));
		x.addProperty("create_time", Db.lng(o, "create_time"));
		return x;
	}

	// ---------------------------------------------------------------- offset plans

	/** 按月抵扣 monthly 元、共 months 月所需的投资方案（每种利率一个） */
	static JsonArray plans(StubServer s, String model, String communityId, double monthly, int months) {
		JsonArray a = new JsonArray();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		String start = new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		c.add(Calendar.MONTH, months);
		c.add(Calendar.DAY_OF_MONTH, -1);
		String end = new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		for (JsonObject rate : Db.all(s.arr("planRates"), "model", model)) {
			JsonArray only = rate.getAsJsonArray("communities");
			if (only != null && !only.contains(new com.google.gson.JsonPrimitive(communityId))) continue;
			double r = Db.num(rate, "community_rate");
			double offset = monthly * months;
			double invest = Math.ceil(offset / (r * months / 12.0) / 100.0) * 100;
			JsonObject o = new JsonObject();
			o.addProperty("id", rate.get("id").getAsInt());
			o.addProperty("name", Db.s(rate, "name"));
			o.addProperty("text", Db.s(rate, "text"));
			o.addProperty("community_rate", Db.s(rate, "community_rate"));
			o.addProperty("invest_money", Db.money(invest));
			o.addProperty("earnings", Db.money(offset));
			o.addProperty("earningsTotal", Double.parseDouble(Db.money(offset)));
			o.addProperty("mitigate_starttime", start);
			o.addProperty("mitigate_endtime", end);
			a.add(o);
		}
		return a;
	}

	private Object parkingPlans(Req r) {
		double reduction = r.d("reduction", 0);
		if (reduction <= 0) throw new StubServer.HttpError(400, "请选择车位费类型");
		JsonArray out = new JsonArray();
		for (int m : new int[] { 6, 12, 24 }) {
			for (JsonElement e : plans(s, "ParkingFees", r.p("community_id"), reduction, m)) {
				JsonObject o = e.getAsJsonObject();
				o.addProperty("month", m);
				o.addProperty("discountTotal", Db.money(reduction * m));
				out.add(o);
			}
		}
		return FeeApi.wrap("activityList", out);
	}

	private List<JsonObject> myPlans(String uid, String model) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : Db.all(s.arr("planOrders"), "uid", uid)) {
			if (model.isEmpty() || model.equals(Db.s(p, "model"))) l.add(p);
		}
		Db.sortDesc(l, "id");
		return l;
	}

	private static boolean paid(JsonObject p) {
		String st = Db.s(p, "tradingStatus");
		return "3".equals(st) || "2".equals(st);
	}

	private static boolean live(JsonObject p) {
		String st = Db.s(p, "tradingStatus");
		return "0".equals(st) || paid(p);
	}

	private static int months(JsonObject p) {
		return Math.max(1, (int) Db.lng(p, "months"));
	}

	private static int monthsPassed(JsonObject p) {
		try {
			java.util.Date start = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(Db.s(p, "mitigate_starttime"));
			long days = (System.currentTimeMillis() - start.getTime()) / 86400000L;
			return (int) Math.max(0, Math.min(months(p), days / 30));
		} catch (Exception e) {
			return 0;
		}
	}

	private Object successFlag(Req r, String model) {
		boolean any = false;
		for (JsonObject p : myPlans(r.uid(), model)) any |= paid(p);
		JsonObject o = new JsonObject();
		o.addProperty("verify", any ? 1 : 0);
		o.addProperty("url", "");
		return o;
	}

	private Object createPlanOrder(Req r, String model) {
		JsonObject u = r.user();
		JsonObject rate = Db.find(s.arr("planRates"), "id", r.p("rate_id"));
		if (rate == null || !Db.s(rate, "model").equals(model))
			throw new StubServer.HttpError(400, "请选择投资方案");
		double amount = amountOf(r);
		String inviter = r.p("inviter");
		if (!inviter.isEmpty() && Db.find(s.arr("users"), "mobile", inviter) == null) throw new StubServer.HttpError(400, "推荐人手机号未注册");
		JsonObject c = Places.community(s, r.p("community_id"));
		if (c == null) throw new StubServer.HttpError(400, "小区不存在");
		JsonObject p = new JsonObject();
		p.addProperty("id", s.nextId("planOrders", "id"));
		p.addProperty("sn", s.newSn("CF"));
		p.addProperty("uid", Db.s(u, "id"));
		p.addProperty("model", model);
		p.addProperty("rate_id", r.p("rate_id"));
		p.addProperty("activity_type", Db.s(rate, "name"));
		p.addProperty("amount", Db.money(amount));
		p.addProperty("earnings", r.p("earnings"));
		p.addProperty("reduction", r.p("reduction"));
		p.addProperty("community_id", r.p("community_id"));
		p.addProperty("colorcloud_unit", r.p("colorcloud_unit"));
		p.addProperty("room_id", r.p("colorcloud_unit"));
		p.addProperty("car_number", r.p("car_number").toUpperCase());
		p.addProperty("parkingType", Db.s(Db.find(s.arr("parkingTypes"), "id", r.p("type_id")), "name"));
		p.addProperty("mitigate_starttime", r.p("mitigate_starttime"));
		p.addProperty("mitigate_endtime", r.p("mitigate_endtime"));
		p.addProperty("months", "ParkingFees".equals(model) ? r.p("period") : "12");
		p.addProperty("bills", r.p("colorcloud_bills"));
		p.addProperty("address", Places.regionText(s, c) + Db.s(c, "name")
				+ (r.p("build").isEmpty() ? Db.s(Places.building(s, r.p("build_id")), "name") : r.p("build")) + r.p("room"));
		p.addProperty("inviter", inviter);
		p.addProperty("tradingStatus", "0");
		p.addProperty("create_time", Db.nowS());
		p.addProperty("payTime", "");
		s.arr("planOrders").add(p);
		JsonObject o = new JsonObject();
		o.addProperty("ok", 1);
		o.addProperty("url", "{base}/page/planpay?sn=" + Db.s(p, "sn"));
		o.addProperty("SN", Db.s(p, "sn"));
		return o;
	}

	private JsonObject myPlan(Req r) {
		return r.mine("planOrders", "sn", r.p("ordersn"), "订单不存在");
	}

	private Object payCan(Req r) {
		JsonObject p = myPlan(r);
		JsonObject o = new JsonObject();
		o.addProperty("is_can_click", "0".equals(Db.s(p, "tradingStatus")) ? "ok" : "paid");
		return o;
	}

	private Object planOrders(Req r) {
		boolean records = "1".equals(r.p("flag"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : myPlans(r.uid(), r.p("model"))) {
			if (!records || paid(p)) list.add(p);
		}
		JsonArray a = new JsonArray();
		for (JsonObject p : Db.page(list, r, "page", 10)) {
			JsonObject o = new JsonObject();
			o.addProperty("payTime", Db.s(p, "payTime").isEmpty() ? "" : Db.date(Db.lng(p, "payTime"), "yyyy-MM-dd HH:mm"));
			o.addProperty("payAmount", Db.s(p, "amount"));
			o.addProperty("validPeriod_1", Db.s(p, "mitigate_starttime"));
			o.addProperty("validPeriod_2", Db.s(p, "mitigate_endtime"));
			o.addProperty("activity_type", Db.s(p, "activity_type"));
			if (records) {
				o.addProperty("id", Db.s(p, "id"));
				o.addProperty("room_id", Db.s(p, "room_id"));
				o.addProperty("activity_typeNum", Db.s(p, "rate_id"));
			} else {
				o.addProperty("tradingStatus", Db.s(p, "tradingStatus"));
				o.addProperty("payAddress", Db.s(p, "address"));
				o.addProperty("payAddressArrear", Db.s(p, "address"));
				o.addProperty("payAddressParking", Db.s(p, "address"));
				o.addProperty("orderSn", Db.s(p, "sn"));
				o.addProperty("car_number", Db.s(p, "car_number"));
				o.addProperty("parkingType", Db.s(p, "parkingType"));
			}
			a.add(o);
		}
		return FeeApi.wrap("activityList", a);
	}

	/** 已付方案按月抵扣的明细：已到的月份记为已抵扣 */
	private Object costDetail(Req r, boolean arrears) {
		JsonObject p = r.mine("planOrders", "id", r.p("order_id"), "订单不存在");
		int months = months(p);
		double perMonth = Db.num(p, "earnings") / months;
		JsonArray list = new JsonArray();
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(Db.s(p, "mitigate_starttime")));
		} catch (Exception ignored) {
		}
		int passed = monthsPassed(p);
		for (int i = 0; i < months; i++) {
			JsonObject d = new JsonObject();
			d.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM").format(c.getTime()));
			d.addProperty("discount", Db.money(perMonth));
			d.addProperty("discountState", i < passed ? "1" : "0");
			d.addProperty("tollitemname", arrears ? "欠费抵扣" : "物业管理费");
			list.add(d);
			c.add(Calendar.MONTH, 1);
		}
		JsonObject o = new JsonObject();
		o.addProperty("payAmount", Db.s(p, "amount"));
		o.addProperty("discountPerMonth", Db.money(perMonth));
		if (arrears) {
			o.addProperty("pay_or_not", paid(p) ? "1" : "0");
			o.add("arrearlist", FeeApi.wrap("dataList", list));
		} else {
			o.addProperty("status", paid(p) ? "1" : "0");
			o.add("dataList", list);
		}
		return o;
	}
}
