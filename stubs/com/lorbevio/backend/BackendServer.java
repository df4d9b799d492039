// Stand-in for the game's own server, the one PopApi talks to at POP_URL. Not a rebuild of it: a
// small HTTP server on 127.0.0.1 for the paths PopApi calls, keeping in memory what it is told
// (accounts, Facebook and Google ids, orders, claimed rewards, crash reports) and answering in the
// shapes PopApi parses. The lists it serves come from backend-data.json beside this file. Run and
// tests point PopApi at it with the system property lorbevio.popUrl. Signatures are not checked:
// the signing keys in PopApi are placeholders.
package com.lorbevio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

	/** The data file, relative to the project root (the working folder of a Maven run). */
	public static final String DATA_FILE = "stubs/com/lorbevio/backend/backend-data.json";

	private static class Account {
		String id, email, password, facebookId, googleId;
	}

	private final JSONObject data;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	/** The account last signed in from a device (other_id): the one a bind request binds. */
	private final Map<String, String> deviceAccount = new HashMap<>();
	private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
	private final Set<String> rewards = new HashSet<>();
	private final List<Map<String, String>> crashReports = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();
	private final AtomicInteger busy = new AtomicInteger();
	private int nextAccount = 10001;
	private int nextOrder = 1;
	private HttpServer server;

	public BackendServer() throws IOException, JSONException {
		this(new File(DATA_FILE));
	}

	public BackendServer(File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
	}

	/** Starts on a free port of 127.0.0.1 and returns the base URL, e.g. http://127.0.0.1:40123. */
	public String start() throws IOException {
		return start(0);
	}

	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** True while a request is being answered. */
	public boolean isBusy() {
		return busy.get() > 0;
	}

	/** Each request received, as its path (with the query for /api.php). */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	public synchronized List<Map<String, String>> crashReports() {
		return new ArrayList<>(crashReports);
	}

	/** Orders by order id; each holds the init fields and "state" ("created" or "paid"). */
	public synchronized Map<String, Map<String, String>> orders() {
		return new LinkedHashMap<>(orders);
	}

	private void handle(HttpExchange exchange) throws IOException {
		busy.incrementAndGet();
		try {
			Map<String, String> p = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			parseForm(query, p);
			parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			String route = exchange.getRequestURI().getPath();
			if ("/api.php".equals(route)) {
				route += "?" + query;
			}
			String answer;
			try {
				synchronized (this) {
					requests.add(route);
					answer = answer(route, p);
				}
			} catch (JSONException | RuntimeException e) {
				e.printStackTrace();
				answer = null;
			}
			System.out.println("Backend <- " + route + " -> " + (answer == null ? "404" : shorten(answer)));
			byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} finally {
			busy.decrementAndGet();
		}
	}

	private String answer(String route, Map<String, String> p) throws JSONException {
		switch (route) {
			case "/api/user/login": return userLogin(p);
			case "/api/user/open": return userOpen(p);
			case "/api/user/forgetpassword":
				return findByEmail(p.get("email")) == null ? state(-4, "This account does not exist")
						: state(0, "The password has been sent to " + p.get("email"));
			case "/api/game/activate":
			case "/api/gameuser/online":
			case "/api/gameuser/login":
				return state(0, "ok");
			case "/api/game/crash":
				crashReports.add(p);
				return state(0, "ok");
			case "/api.php?op=pay&type=init":
			case "/api/recharge/init":
				return orderInit(p);
			case "/api.php?op=pay&type=success":
			case "/api/recharge/success":
				return orderSuccess(p);
			case "/api.php?op=pay&type=reward&a=get":
				return rewards.contains(rewardKey(p)) ? "1" : "-1";
			case "/api.php?op=pay&type=reward&a=reward":
				return rewardClaim(p);
			case "/api.php?op=activity&a=content":
				return new JSONObject().put("state", 0).put("data", data.getJSONArray("activities")).toString();
			case "/api/article/get": return data.getJSONArray("faq").toString();
			case "/api.php?op=news&a=lists": return data.getJSONArray("news").toString();
			case "/api/recharge/country": return data.getJSONArray("countries").toString();
			case "/api/recharge/channel": return channels(p.get("country"));
			case "/api/game/package": return data.getJSONArray("products").toString();
			default: return null;
		}
	}

	// type 1 logs in, type 2 registers. A request carrying "code" (a bind, from the login or the
	// register screen) binds the e-mail and password to the account last signed in from the same
	// device (other_id); PopApi then keeps them as this device's login: -13 that account is already
	// bound, -11 (register) / -12 (login) the e-mail belongs to another account.
	private String userLogin(Map<String, String> p) throws JSONException {
		String email = p.get("email"), password = p.get("password"), device = p.get("other_id");
		boolean register = "2".equals(p.get("type"));
		Account owner = findByEmail(email);
		if (!p.containsKey("code")) {
			if (register) {
				if (owner != null) return state(-3, "This e-mail is already registered");
				owner = newAccount();
				owner.email = email;
				owner.password = password;
				return signedIn(owner, device, "Registration successful");
			}
			if (owner == null) return state(-4, "This account does not exist");
			if (!owner.password.equals(password)) return state(-5, "Wrong password");
			return signedIn(owner, device, "Login successful");
		}
		Account current = accounts.get(deviceAccount.get(device));
		if (current == null) return state(-6, "Sign in to the game first");
		if (current.email != null) return state(-13, "This game account is already bound to an e-mail");
		if (owner != null) return state(register ? -11 : -12, "This e-mail is already in use");
		current.email = email;
		current.password = password;
		return signedIn(current, device, "Bind successful");
	}

	// type 1 is a Facebook id, type 2 a Google id; the first sign-in with an id creates its account.
	private String userOpen(Map<String, String> p) throws JSONException {
		String openid = p.get("openid"), device = p.get("other_id");
		boolean facebook = "1".equals(p.get("type"));
		if (openid == null || openid.isEmpty()) return state(-1, "Missing openid");
		Account owner = null;
		for (Account a : accounts.values()) {
			if (openid.equals(facebook ? a.facebookId : a.googleId)) owner = a;
		}
		if (!p.containsKey("code")) {
			if (owner == null) {
				owner = newAccount();
				if (facebook) owner.facebookId = openid; else owner.googleId = openid;
			}
			return signedIn(owner, device, "Login successful");
		}
		Account current = accounts.get(deviceAccount.get(device));
		if (current == null) return state(-6, "Sign in to the game first");
		if ((facebook ? current.facebookId : current.googleId) != null) return state(-13, "This game account is already bound");
		if (owner != null) return state(-11, "This account is already in use");
		if (facebook) current.facebookId = openid; else current.googleId = openid;
		return signedIn(current, device, "Bind successful");
	}

	private String orderInit(Map<String, String> p) throws JSONException {
		if (!accounts.containsKey(p.get("game_account"))) return state(-2, "Unknown game account");
		JSONObject product = null;
		JSONArray products = data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getString("productId").equals(p.get("productId"))) product = products.getJSONObject(i);
		}
		if (product == null) return state(-3, "Unknown product");
		String orderId = p.get("game_id") + String.format("%08d", nextOrder++);
		Map<String, String> order = new LinkedHashMap<>(p);
		order.remove("sign");
		order.put("price", product.getString("price"));
		order.put("state", "created");
		orders.put(orderId, order);
		return new JSONObject().put("state", 0).put("msg", "ok").put("order_id", orderId).toString();
	}

	private String orderSuccess(Map<String, String> p) throws JSONException {
		Map<String, String> order = orders.get(p.get("order_id"));
		if (order == null) return state(-1, "Order not found");
		if (!Objects.equals(order.get("pay_id"), p.get("pay_id"))) return state(-3, "Pay channel does not match the order");
		if ("paid".equals(order.get("state"))) return state(-2, "Order already completed");
		order.put("state", "paid");
		order.put("extra", p.get("extra"));
		return state(0, "ok");
	}

	private String rewardKey(Map<String, String> p) {
		return p.get("game_account") + "|" + p.get("server_id") + "|" + p.get("role_id") + "|" + p.get("type_id");
	}

	private String rewardClaim(Map<String, String> p) throws JSONException {
		String result = "true", msg = "Reward sent";
		if (!accounts.containsKey(p.get("game_account"))) {
			result = "false";
			msg = "Unknown game account";
		} else if (!rewards.add(rewardKey(p))) {
			result = "false";
			msg = "Reward already claimed";
		}
		return new JSONObject().put("is_success", result).put("msg", msg).toString();
	}

	private String channels(String country) throws JSONException {
		JSONArray all = data.getJSONArray("channels"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			String countries = all.getJSONObject(i).getJSONArray("countries").toString();
			if (countries.contains("\"*\"") || countries.contains("\"" + country + "\"")) out.put(all.getJSONObject(i));
		}
		return out.toString();
	}

	private Account findByEmail(String email) {
		for (Account a : accounts.values()) {
			if (a.email != null && a.email.equalsIgnoreCase(email)) return a;
		}
		return null;
	}

	private Account newAccount() {
		Account a = new Account();
		a.id = String.valueOf(nextAccount++);
		accounts.put(a.id, a);
		return a;
	}

	private String signedIn(Account a, String device, String msg) throws JSONException {
		deviceAccount.put(device, a.id);
		return new JSONObject().put("state", 0).put("msg", msg).put("game_account", a.id)
				.put("area", data.getString("area")).put("country", data.getString("country"))
				.put("countryen", data.getString("countryen")).toString();
	}

	private static String state(int state, String msg) throws JSONException {
		return new JSONObject().put("state", state).put("msg", msg).toString();
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String shorten(String s) {
		return s.length() > 160 ? s.substring(0, 160) + "..." : s;
	}
}
