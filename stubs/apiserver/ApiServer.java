// Stands in for the app's API server (https://api.usedcars.example/api/): a small HTTP server on 127.0.0.1 working on data.json.
package apiserver;

import com.dalvelia.lemonmarket.util.PasswordHasher;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * GET /api/PATH?k1=v1&...&digest=D answers {"header":{code,message,sid,accessToken},"data":{...}};
 * GET /img/NAME.png serves the placeholder pictures. State (accounts, orders, captchas) lives in memory.
 */
public class ApiServer {

	private static final String SIGN_KEY = "YOUR_SIGN_KEY";
	/** Monthly interest of the loan plans, and the service fee as a share of the price. */
	private static final double MONTH_RATE = 0.006, SERVICE_RATE = 0.03;
	private static final double YEAR_LOSS = 0.12, LOSS_PER_10000_KM = 0.005;

	private final HttpServer server;
	private final String imgBase;
	private final JsonObject data;
	private final Map<String, JsonObject> provinces = new HashMap<>(), cities = new HashMap<>(), brands = new HashMap<>(),
			series = new HashMap<>(), models = new HashMap<>(), cars = new HashMap<>();
	/** model id to its series, series id to its brand */
	private final Map<String, JsonObject> seriesOf = new HashMap<>(), brandOf = new HashMap<>();
	private final Map<String, JsonObject> users = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	private final List<JsonObject> buyOrders = new ArrayList<>(), sellOrders = new ArrayList<>();
	private final Random random = new Random();
	private int nextUser = 10001, nextOrder = 1;

	/** A refused request: code and message go into the reply header. */
	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("http://127.0.0.1:" + s.port() + "/api/");
	}

	private ApiServer(int port) throws IOException {
		if (System.getProperty("java.awt.headless") == null)
			System.setProperty("java.awt.headless", "true");
		try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		for (JsonElement p : data.getAsJsonArray("provinces")) {
			provinces.put(str(p, "id"), p.getAsJsonObject());
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities"))
				cities.put(str(c, "id"), c.getAsJsonObject());
		}
		for (JsonElement b : data.getAsJsonArray("brands")) {
			brands.put(str(b, "id"), b.getAsJsonObject());
			for (JsonElement s : b.getAsJsonObject().getAsJsonArray("series")) {
				series.put(str(s, "id"), s.getAsJsonObject());
				brandOf.put(str(s, "id"), b.getAsJsonObject());
				for (JsonElement m : s.getAsJsonObject().getAsJsonArray("models")) {
					models.put(str(m, "id"), m.getAsJsonObject());
					seriesOf.put(str(m, "id"), s.getAsJsonObject());
				}
			}
		}
		for (JsonElement c : data.getAsJsonArray("cars"))
			cars.put(str(c, "id"), c.getAsJsonObject());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		imgBase = "http://127.0.0.1:" + port() + "/img/";
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				String name = path.substring(5);
				InputStream in = name.matches("\\w+\\.png") ? ApiServer.class.getResourceAsStream("img/" + name) : null;
				if (in == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					try (in) {
						send(ex, 200, "image/png", in.readAllBytes());
					}
				return;
			}
			// Pairs in the order of the URL: the app builds the query and the digest in the same order.
			Map<String, String> p = new HashMap<>();
			StringBuilder signed = new StringBuilder(SIGN_KEY);
			String digest = null;
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				if (k.equals("digest")) {
					digest = v;
				} else {
					signed.append(k).append(v);
					p.put(k, v);
				}
			}
			signed.append(SIGN_KEY);
			JsonObject header = new JsonObject();
			header.addProperty("code", 200);
			header.addProperty("message", "操作成功");
			header.addProperty("sid", p.getOrDefault("sid", ""));
			header.addProperty("accessToken", p.getOrDefault("accessToken", ""));
			JsonObject reply = new JsonObject();
			reply.add("header", header);
			try {
				if (digest == null || !digest.equals(PasswordHasher.hash(signed.toString())))
					throw new Fail(401, "签名校验失败");
				String api = path.startsWith("/api/") ? path.substring(5) : path;
				if (api.equals("tool/captcha")) {
					String code = need(captchas, p.get("sid"), "验证码已失效");
					send(ex, 200, "image/png", captcha(code));
					return;
				}
				reply.add("data", call(api, p, header));
			} catch (Fail f) {
				header.addProperty("code", f.code);
				header.addProperty("message", f.getMessage());
			}
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8",
					"{\"header\":{\"code\":500,\"message\":\"服务器错误\"}}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonObject call(String api, Map<String, String> p, JsonObject header) {
		JsonObject d = new JsonObject();
		switch (api) {
		case "tool/checkUpgrade": {
			JsonObject v = data.getAsJsonObject("version").deepCopy();
			v.addProperty("isUpgrade", compareVersions(str(v, "upgradeVersion"), p.getOrDefault("clientVersion", "")) > 0);
			d.add("list", v);
			break;
		}
		case "tool/getBanner": {
			JsonArray list = new JsonArray();
			for (JsonElement b : need(data.getAsJsonObject("banners").asMap(), p.get("id"), "广告位不存在").getAsJsonArray())
				list.add(obj("id", str(b, "id"), "pic_url", imgBase + str(b, "pic"), "url", str(b, "url")));
			d.add("list", list);
			break;
		}
		case "tool/getHotCity": {
			JsonArray list = new JsonArray();
			for (JsonElement id : data.getAsJsonArray("hot_cities"))
				list.add(idName(cities.get(id.getAsString())));
			d.add("list", list);
			break;
		}
		case "tool/getTCity":
			d.add("list", idNames(data.getAsJsonArray("provinces")));
			break;
		case "tool/getECity":
			d.add("list", idNames(need(provinces, p.get("id"), "省份不存在").getAsJsonArray("cities")));
			break;
		case "tool/getBrand":
			d.add("list", idNames(data.getAsJsonArray("brands")));
			break;
		case "tool/getService":
			d.add("list", idNames(need(brands, p.get("id"), "品牌不存在").getAsJsonArray("series")));
			break;
		case "tool/getCar":
			d.add("list", idNames(need(series, p.get("id"), "车系不存在").getAsJsonArray("models")));
			break;
		case "tool/getHotSearch":
			d.add("list", data.getAsJsonArray("hot_search").deepCopy());
			break;
		case "tool/getSID": {
			String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			captchas.put(sid, String.format("%04d", random.nextInt(10000)));
			header.addProperty("sid", sid);
			break;
		}
		case "tool/getPayments": {
			double price = need(cars, p.get("id"), "车辆不存在").get("price").getAsDouble();
			double ratio = ratio(p.get("ratio"));
			months(p.getOrDefault("totalNumberOfMonths", "24"));
			// All in 元: deposit (the down payment), service fee, monthly and daily payments.
			double m24 = monthly(price, ratio, 24), m36 = monthly(price, ratio, 36);
			d.add("list", obj("ratio", p.get("ratio"), "totalNumberOfMonths", p.getOrDefault("totalNumberOfMonths", "24"),
					"price_month_24", money(m24), "price_month_36", money(m36), "price_day_24", money(m24 / 30),
					"price_day_36", money(m36 / 30), "bail_money", money(price * 10000 * ratio), "service_money", money(price * 10000 * SERVICE_RATE)));
			break;
		}
		case "index/index": {
			String city = p.getOrDefault("cityName", "");
			List<JsonObject> list = new ArrayList<>(cars.size());
			for (JsonElement c : data.getAsJsonArray("cars"))
				list.add(c.getAsJsonObject());
			// The cars of the app's city first (a located name may carry a suffix, e.g. 广州市), then the rest.
			list.sort(Comparator.comparing(c -> city.startsWith(cityName(c)) ? 0 : 1));
			page(d, list, p);
			break;
		}
		case "index/getSearch": {
			String pkey = p.getOrDefault("pkey", "").toLowerCase(Locale.ROOT);
			// The filter's price bar sends 500 per step and 50000 at its top (50万): 1000 per 万.
			double maxPrice = p.containsKey("price") ? num(p.get("price"), "价格") / 1000 : Double.MAX_VALUE;
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("cars")) {
				JsonObject c = e.getAsJsonObject();
				String model = str(c, "model");
				if ((carName(c) + " " + str(brandOf.get(str(seriesOf.get(model), "id")), "name")).toLowerCase(Locale.ROOT).contains(pkey)
						&& (!p.containsKey("brand") || p.get("brand").equals(str(brandOf.get(str(seriesOf.get(model), "id")), "id")))
						&& (!p.containsKey("car_type") || p.get("car_type").equals(str(seriesOf.get(model), "car_type")))
						&& c.get("price").getAsDouble() <= maxPrice)
					list.add(c);
			}
			int order = (int) num(p.getOrDefault("order", "0"), "排序");
			String[] keys = { null, "displacement", "displacement", "reg_date", "reg_date", "mileage", "mileage" };
			if (order > 0 && order < keys.length) {
				Comparator<JsonObject> by = Comparator.comparingDouble(c -> c.get(keys[order]).getAsDouble());
				// 1/3/5 ascending, 2/4/6 descending; age ascending is the newest plate date first.
				boolean ascending = order % 2 == 1;
				if (order == 3 || order == 4)
					ascending = !ascending;
				list.sort(ascending ? by : by.reversed());
			}
			d.addProperty("total", list.size());
			if (!"0".equals(p.get("pageSize")))
				page(d, list, p);
			break;
		}
		case "car/getDetail": {
			JsonObject c = need(cars, p.get("id"), "车辆不存在");
			JsonObject detail = carView(c);
			JsonArray pics = new JsonArray();
			for (JsonElement pic : c.getAsJsonArray("pics"))
				pics.add(imgBase + pic.getAsString());
			detail.add("pic_list", pics);
			JsonArray result = new JsonArray();
			JsonArray inspection = data.getAsJsonArray("inspection");
			for (int i = 0; i < inspection.size(); i++) {
				JsonObject n = inspection.get(i).getAsJsonObject().deepCopy();
				n.add("fail_count", c.getAsJsonArray("fails").get(i));
				result.add(n);
			}
			detail.add("assessment_result", result);
			for (Map.Entry<String, JsonElement> r : data.getAsJsonObject("record").entrySet())
				detail.add(r.getKey(), c.has(r.getKey()) ? c.get(r.getKey()) : r.getValue());
			d.add("detail", detail);
			break;
		}
		case "assess":
			assess(p, d);
			break;
		case "user/register": {
			String mobile = p.getOrDefault("mobile", ""), password = p.getOrDefault("password", "");
			if (mobile.isEmpty() || password.isEmpty())
				throw new Fail(400, "手机号和密码不能为空");
			if (userByMobile(mobile) != null)
				throw new Fail(400, "该手机号已注册");
			// A captcha code, when sent, must be the one drawn for the request's sid.
			if (p.containsKey("code") && !p.get("code").equals(captchas.get(p.getOrDefault("sid", ""))))
				throw new Fail(400, "验证码错误");
			String id = String.valueOf(nextUser++);
			users.put(id, obj("userId", id, "mobile", mobile, "password", password, "name", "", "sex", "", "age", "",
					"address", "", "tel", mobile, "email", ""));
			d.addProperty("userId", id);
			header.addProperty("message", "注册成功");
			break;
		}
		case "user/login": {
			JsonObject u = userByMobile(p.getOrDefault("mobile", ""));
			if (u == null || !str(u, "password").equals(p.get("password")))
				throw new Fail(400, "手机号或密码错误");
			d.addProperty("userId", str(u, "userId"));
			header.addProperty("message", "登录成功");
			break;
		}
		case "user/logout":
			header.addProperty("message", "已退出登录");
			break;
		case "user/getUserInfo": {
			JsonObject u = user(p);
			for (String k : new String[] { "name", "sex", "age", "address", "tel", "email" })
				d.add(k, u.get(k));
			break;
		}
		case "user/updateUserInfo": {
			JsonObject u = user(p);
			for (String k : new String[] { "name", "sex", "age" })
				if (p.containsKey(k))
					u.addProperty(k, p.get(k));
			header.addProperty("message", "修改成功");
			break;
		}
		case "user/updateUserEmail": {
			JsonObject u = user(p);
			if (!str(u, "password").equals(p.get("password")))
				throw new Fail(400, "密码错误");
			u.addProperty("email", p.getOrDefault("email", ""));
			header.addProperty("message", "邮箱绑定成功");
			break;
		}
		case "user/updateUserPassword": {
			JsonObject u = user(p);
			if (!str(u, "password").equals(p.get("password_old")))
				throw new Fail(400, "原密码错误");
			if (p.getOrDefault("password", "").isEmpty())
				throw new Fail(400, "新密码不能为空");
			u.addProperty("password", p.get("password"));
			header.addProperty("message", "密码修改成功");
			break;
		}
		case "user/buyCar": {
			JsonObject u = user(p);
			need(cars, p.get("car_id"), "车辆不存在");
			ratio(p.get("ratio"));
			buyOrders.add(order(u, "car_id", p.get("car_id"), "ratio", p.get("ratio"), "totalNumberOfMonths",
					String.valueOf(months(p.get("totalNumberOfMonths"))), "mobile", p.getOrDefault("mobile", "")));
			header.addProperty("message", "购车申请已提交");
			break;
		}
		case "user/updateBuyCar": {
			JsonObject o = own(buyOrders, user(p), p.get("id"));
			if (p.containsKey("ratio")) {
				ratio(p.get("ratio"));
				o.addProperty("ratio", p.get("ratio"));
			}
			if (p.containsKey("totalNumberOfMonths"))
				o.addProperty("totalNumberOfMonths", String.valueOf(months(p.get("totalNumberOfMonths"))));
			header.addProperty("message", "方案修改成功");
			break;
		}
		case "user/cancelBuyCar":
			buyOrders.remove(own(buyOrders, user(p), p.get("id")));
			header.addProperty("message", "订单已取消");
			break;
		case "user/sellCar": {
			JsonObject u = user(p);
			need(models, p.get("car_id"), "车型不存在");
			sellOrders.add(order(u, "car_id", p.get("car_id"), "brand_id", p.get("brand_id"), "series_id", p.get("series_id"),
					"mobile", p.getOrDefault("mobile", "")));
			header.addProperty("message", "卖车申请已提交");
			break;
		}
		case "user/cancelSellCar":
			sellOrders.remove(own(sellOrders, user(p), p.get("id")));
			header.addProperty("message", "订单已取消");
			break;
		case "user/buyCarList":
		case "user/loanList": {
			String uid = str(user(p), "userId");
			JsonArray list = new JsonArray();
			for (JsonObject o : buyOrders)
				// A loan is a buy order that pays less than the whole price up front.
				if (str(o, "user").equals(uid) && (api.equals("user/buyCarList") || o.get("ratio").getAsDouble() < 1))
					list.add(buyView(o));
			d.add("list", list);
			break;
		}
		case "user/sellCarList": {
			String uid = str(user(p), "userId");
			JsonArray list = new JsonArray();
			for (JsonObject o : sellOrders)
				if (str(o, "user").equals(uid))
					list.add(sellView(o));
			d.add("list", list);
			break;
		}
		default:
			throw new Fail(404, "接口不存在");
		}
		return d;
	}

	/** Values the model from its new price, the plate date and the mileage. */
	private void assess(Map<String, String> p, JsonObject d) {
		JsonObject model = need(models, p.get("car_id"), "车型不存在");
		int year = (int) num(p.get("year"), "上牌年份"), month = (int) num(p.get("month"), "上牌月份");
		double mile = num(p.get("mile"), "行驶里程");
		long reg = LocalDate.of(year, Math.max(1, Math.min(12, month)), 1).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
		double newPrice = model.get("price").getAsDouble();
		double age = Math.max(0, (System.currentTimeMillis() / 1000 - reg) / (365.25 * 86400));
		double v = Math.max(newPrice * 0.05, newPrice * Math.pow(1 - YEAR_LOSS, age) * (1 - LOSS_PER_10000_KM * mile / 10000));
		JsonObject a = obj("name", fullName(str(model, "id")), "reg_time", String.valueOf(reg), "mileage", p.get("mile"),
				"new_car_price", money(newPrice), "min_sell_price", money(v * 0.86), "sell_price", money(v * 0.90),
				"max_sell_price", money(v * 0.94), "private_price", money(v), "max_private_price", money(v * 1.04),
				"min_buy_price", money(v * 1.04), "buy_price", money(v * 1.08), "max_buy_price", money(v * 1.12));
		JsonArray forecast = new JsonArray();
		int thisYear = LocalDate.now().getYear();
		for (int i = 1; i <= 5; i++)
			forecast.add(obj("year", String.valueOf(thisYear + i), "year_price", money(v * Math.pow(1 - YEAR_LOSS, i))));
		a.add("yearly_forcast", forecast);
		d.add("assess", a);
		// Similar cars: the same brand or a price within 30% of the value, closest price first.
		String brand = str(brandOf.get(str(seriesOf.get(str(model, "id")), "id")), "id");
		List<JsonObject> similar = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("cars")) {
			JsonObject c = e.getAsJsonObject();
			double price = c.get("price").getAsDouble();
			if (brand.equals(str(brandOf.get(str(seriesOf.get(str(c, "model")), "id")), "id")) || Math.abs(price - v) <= v * 0.3)
				similar.add(c);
		}
		similar.sort(Comparator.comparingDouble(c -> Math.abs(c.get("price").getAsDouble() - v)));
		JsonArray list = new JsonArray();
		for (JsonObject c : similar.subList(0, Math.min(4, similar.size())))
			list.add(carView(c));
		d.add("list", list);
	}

	private void page(JsonObject d, List<JsonObject> all, Map<String, String> p) {
		int num = Math.max(1, (int) num(p.getOrDefault("pageNum", "1"), "页码"));
		int size = Math.max(1, (int) num(p.getOrDefault("pageSize", "10"), "每页条数"));
		JsonArray list = new JsonArray();
		for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++)
			list.add(carView(all.get(i)));
		d.add("list", list);
	}

	/** A car as the lists read it; prices in 万, the monthly and daily payments (20% down, 36 months) in 元. */
	private JsonObject carView(JsonObject c) {
		String model = str(c, "model");
		JsonObject s = seriesOf.get(model);
		double price = c.get("price").getAsDouble(), month = monthly(price, 0.2, 36);
		return obj("id", str(c, "id"), "name", carName(c), "brand_id", str(brandOf.get(str(s, "id")), "id"),
				"brand_name", str(brandOf.get(str(s, "id")), "name"), "series_name", str(s, "name"),
				"car_name", str(models.get(model), "name"), "city_name", cityName(c), "thumb",
				imgBase + c.getAsJsonArray("pics").get(0).getAsString(), "mileage", str(c, "mileage"),
				"reg_date", str(c, "reg_date"), "price", money(price), "price_month", money(month),
				"price_day", money(month / 30), "is_new", str(c, "is_new"));
	}

	/** evaluating_price in 元 (the buy row divides it by 10000), money (the loan) in 万, price_month in 元. */
	private JsonObject buyView(JsonObject o) {
		JsonObject car = carView(cars.get(str(o, "car_id")));
		double price = cars.get(str(o, "car_id")).get("price").getAsDouble(), ratio = o.get("ratio").getAsDouble();
		JsonObject v = obj("id", str(o, "id"), "car_id", str(o, "car_id"), "name", str(car, "brand_name") + " " + str(car, "name"),
				"thumb", str(car, "thumb"), "mileage", str(car, "mileage"), "reg_date", str(car, "reg_date"),
				"reg_time", str(car, "reg_date"), "ctime", str(o, "ctime"), "order_number", str(o, "order_number"),
				"ratio", str(o, "ratio"), "totalNumberOfMonths", str(o, "totalNumberOfMonths"),
				"price_month", money(monthly(price, ratio, o.get("totalNumberOfMonths").getAsInt())),
				"evaluating_price", String.valueOf(Math.round(price * 10000)), "money", money(price * (1 - ratio)), "status", "0");
		return v;
	}

	/** reg_time is the time of the request (shown as the sell time); evaluating_price 70% of the new price, in 万. */
	private JsonObject sellView(JsonObject o) {
		JsonObject model = models.get(str(o, "car_id"));
		return obj("id", str(o, "id"), "car_id", str(o, "car_id"), "name", fullName(str(model, "id")), "reg_time", str(o, "ctime"),
				"ctime", str(o, "ctime"), "order_number", str(o, "order_number"),
				"evaluating_price", money(model.get("price").getAsDouble() * 0.7), "status", "0");
	}

	private JsonObject order(JsonObject u, String... kv) {
		JsonObject o = obj(kv);
		long now = System.currentTimeMillis() / 1000;
		int id = nextOrder++;
		o.addProperty("id", String.valueOf(id));
		o.addProperty("user", str(u, "userId"));
		o.addProperty("ctime", String.valueOf(now));
		o.addProperty("order_number", String.format("LM%d%04d", now, id));
		return o;
	}

	private static JsonObject own(List<JsonObject> orders, JsonObject u, String id) {
		for (JsonObject o : orders)
			if (str(o, "id").equals(id) && str(o, "user").equals(str(u, "userId")))
				return o;
		throw new Fail(404, "订单不存在");
	}

	private JsonObject user(Map<String, String> p) {
		JsonObject u = p.get("userId") == null ? null : users.get(p.get("userId"));
		if (u == null)
			throw new Fail(512, "请先登录");
		return u;
	}

	private JsonObject userByMobile(String mobile) {
		for (JsonObject u : users.values())
			if (str(u, "mobile").equals(mobile))
				return u;
		return null;
	}

	private String carName(JsonObject c) {
		return str(seriesOf.get(str(c, "model")), "name") + " " + str(models.get(str(c, "model")), "name");
	}

	private String cityName(JsonObject c) {
		return str(cities.get(str(c, "city")), "name");
	}

	private String fullName(String model) {
		JsonObject s = seriesOf.get(model);
		return str(brandOf.get(str(s, "id")), "name") + " " + str(s, "name") + " " + str(models.get(model), "name");
	}

	/** Annuity payment in 元 for a price in 万 with the given down-payment ratio. */
	private static double monthly(double price, double ratio, int months) {
		double loan = price * 10000 * (1 - ratio), f = Math.pow(1 + MONTH_RATE, months);
		return loan * MONTH_RATE * f / (f - 1);
	}

	private static double ratio(String s) {
		double r = num(s, "首付比例");
		if (r <= 0 || r >= 1)
			throw new Fail(400, "首付比例无效");
		return r;
	}

	private static int months(String s) {
		int m = (int) num(s, "分期期数");
		if (m <= 0)
			throw new Fail(400, "分期期数无效");
		return m;
	}

	private static double num(String s, String what) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			throw new Fail(400, what + "无效");
		}
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** Numeric compare by dots: 1.10.0 > 1.9.2; a missing or non-numeric part counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(part(x, i), part(y, i));
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static byte[] captcha(String code) {
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.LIGHT_GRAY);
		for (int i = 0; i < 4; i++)
			g.drawLine(0, 8 + i * 8, 100, 32 - i * 6);
		g.setColor(new Color(0x31, 0x31, 0x31));
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
		g.drawString(code, 14, 30);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static <T> T need(Map<String, T> map, String key, String message) {
		T v = key == null ? null : map.get(key);
		if (v == null)
			throw new Fail(404, message);
		return v;
	}

	private static JsonArray idNames(JsonArray items) {
		JsonArray list = new JsonArray();
		for (JsonElement e : items)
			list.add(idName(e.getAsJsonObject()));
		return list;
	}

	private static JsonObject idName(JsonObject o) {
		return obj("id", str(o, "id"), "name", str(o, "name"), "spell", str(o, "spell"));
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	private static String str(JsonElement o, String key) {
		JsonElement e = o == null ? null : o.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
