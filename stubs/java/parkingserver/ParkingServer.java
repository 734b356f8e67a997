// Stands in for the parking-lock app's server (user accounts, agreement, feedback,
// lock inventory and lock grants), which cannot be reached here. All state is in memory.
package parkingserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ParkingServer {

	/** One line of locks.txt: mac,name,address,owner mobile. */
	record Lock(String mac, String name, String address, String owner) {}

	/** A lock lent by its owner to a customer for a time span. */
	record Grant(String mac, String name, String owner, String customer, String address, String startTime, String endTime) {}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final List<Lock> LOCKS = loadLocks();
	private static final String AGREEMENT = readResource("agreement.txt").trim();

	private static final Map<String, String> users = new ConcurrentHashMap<>(); // mobile -> MD5 password
	private static final Map<String, String> texted = new ConcurrentHashMap<>(); // mobile -> MD5 of last texted password
	private static final Map<String, String> pushTokens = new ConcurrentHashMap<>();
	private static final List<String[]> feedback = new CopyOnWriteArrayList<>(); // {mobile, text}
	private static final List<Grant> grants = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	public static synchronized void start() {
		if (server != null)
			return;
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18989)), 0);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "parking-server");
				t.setDaemon(true);
				return t;
			}));
			s.createContext("/", ParkingServer::handle);
			// the dispatcher thread inherits daemon status from the thread that starts the server
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (BindException e) {
			// the port is taken: the server already runs (e.g. from another class loader of this JVM)
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("parking server could not start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("parking server on 127.0.0.1:" + Integer.getInteger("http.proxyPort", 18989));
		Thread.sleep(Long.MAX_VALUE);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
				send(ex, 401, "application/json", state("2", "用户名或密码错误"));
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().contains("x-www-form-urlencoded"))
				p.putAll(params(body));
			if (path.equals("/tcsw/services.do")) {
				send(ex, 200, "text/html", findPasswordPage(p.get("mobile")));
				return;
			}
			String json = switch (path) {
			case "/lookout/services/user/getPasswordBySM" -> textPassword(p.get("mobile"));
			case "/lookout/services/user/register" -> register(jsonBody(body));
			case "/lookout/services/user/login" -> login(jsonBody(body));
			case "/lookout/services/agreement/getAgreement" -> GSON.toJson(row("id", "1", "agreement", AGREEMENT));
			case "/lookout/services/feedback/addFeedback" -> addFeedback(jsonBody(body));
			case "/servlet/ParklockServlet" -> parklock(p);
			default -> null;
			};
			if (json == null)
				send(ex, 404, "application/json", state("2", "未知的请求: " + path));
			else
				send(ex, 200, "application/json", json);
		} catch (RuntimeException e) {
			send(ex, 500, "application/json", state("2", "服务器错误: " + e));
		} finally {
			ex.close();
		}
	}

	private static boolean authorized(String header) {
		if (header == null)
			return true;
		if (!header.regionMatches(true, 0, "Basic ", 0, 6))
			return false;
		try {
			String[] cred = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			String password = cred.length == 2 ? users.get(cred[0]) : null;
			return password != null && password.equalsIgnoreCase(cred[1]);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static String textPassword(String mobile) {
		if (empty(mobile))
			return state("1", "手机号不能为空");
		texted.put(mobile.trim(), md5(newPassword(mobile.trim())));
		return state("0", "密码已发送");
	}

	private static String newPassword(String mobile) {
		String password = String.format("%06d", RANDOM.nextInt(1_000_000));
		System.out.println("SMS to " + mobile + ": your password is " + password);
		return password;
	}

	private static String register(JsonObject req) {
		String mobile = str(req, "mobile"), password = str(req, "password");
		if (empty(mobile) || empty(password))
			return state("1", "手机号和密码不能为空");
		if (users.containsKey(mobile))
			return state("1", "该手机号已注册");
		String sent = texted.get(mobile);
		if (sent == null)
			return state("2", "请先获取短信密码");
		if (!sent.equalsIgnoreCase(password))
			return state("2", "短信密码不正确");
		if (users.putIfAbsent(mobile, sent) != null)
			return state("1", "该手机号已注册");
		texted.remove(mobile, sent);
		return state("0", "注册成功");
	}

	private static String login(JsonObject req) {
		String mobile = str(req, "mobile"), password = str(req, "password");
		String known = mobile == null ? null : users.get(mobile);
		if (known == null)
			return state("1", "该手机号未注册");
		if (!known.equalsIgnoreCase(password))
			return state("2", "密码错误");
		return state("0", "登录成功");
	}

	private static String addFeedback(JsonObject req) {
		String text = str(req, "feedback");
		if (empty(text))
			return state("1", "反馈内容不能为空");
		feedback.add(new String[] { str(req, "mobile"), text });
		return state("0", "提交反馈成功");
	}

	private static String parklock(Map<String, String> p) {
		String type = p.getOrDefault("search_type", ""), mobile = p.getOrDefault("search_mobile", "").trim();
		return switch (type) {
		case "saveToken" -> saveToken(mobile, p.getOrDefault("search_divicetoken", ""));
		case "grant" -> grant(p);
		case "getMyParklocks" -> GSON.toJson(LOCKS.stream().filter(l -> l.owner().equals(mobile))
				.map(l -> row("name", l.name(), "address", l.address(), "mac", l.mac())).toList());
		case "getMyGrantParklocks" -> GSON.toJson(grants.stream().filter(g -> g.owner().equals(mobile))
				.map(g -> row("name", g.name(), "address", g.address(), "mac", g.mac(), "startTime", g.startTime(), "endTime", g.endTime())).toList());
		case "getOtherGrantMyParklocks" -> GSON.toJson(grants.stream().filter(g -> g.customer().equals(mobile))
				.map(g -> row("name", g.name(), "address", g.address(), "mac", g.mac(), "owner", g.owner(), "startTime", g.startTime(), "endTime", g.endTime())).toList());
		default -> state("2", "未知的操作类型: " + type);
		};
	}

	private static String saveToken(String mobile, String token) {
		if (mobile.isEmpty())
			return state("1", "手机号不能为空");
		pushTokens.put(mobile, token);
		return state("0", "推送注册成功");
	}

	private static String grant(Map<String, String> p) {
		Lock lock = LOCKS.stream().filter(l -> l.mac().equalsIgnoreCase(p.getOrDefault("search_mac", "").trim())).findFirst().orElse(null);
		String owner = p.get("search_syzmobile"), customer = p.getOrDefault("search_customerMobile", "").trim();
		if (lock == null || !lock.owner().equals(owner))
			return state("1", "该车位锁不属于您");
		if (customer.isEmpty())
			return state("2", "被授权人手机号不能为空");
		String address = empty(p.get("search_address")) ? lock.address() : p.get("search_address");
		grants.add(new Grant(lock.mac(), lock.name(), owner, customer, address, p.getOrDefault("search_startTime", ""), p.getOrDefault("search_endTime", "")));
		return state("0", "授权成功");
	}

	private static String findPasswordPage(String mobile) {
		String note = "";
		if (mobile != null) {
			mobile = mobile.trim();
			if (mobile.isEmpty()) {
				note = "<p>请输入手机号。</p>";
			} else if (users.containsKey(mobile)) {
				users.put(mobile, md5(newPassword(mobile)));
				note = "<p>新密码已通过短信发送到 " + html(mobile) + "，请使用新密码登录。</p>";
			} else {
				note = "<p>手机号 " + html(mobile) + " 尚未注册。</p>";
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>找回密码</title></head><body>"
				+ "<h3>找回密码</h3>" + note
				+ "<form method=\"post\" action=\"/tcsw/services.do?method=findPassword\">"
				+ "手机号：<input type=\"tel\" name=\"mobile\"> <input type=\"submit\" value=\"发送新密码\"></form></body></html>";
	}

	private static List<Lock> loadLocks() {
		return readResource("locks.txt").lines().map(line -> line.trim().split("\\s*,\\s*", 4))
				.filter(f -> f.length == 4).map(f -> new Lock(f[0], f[1], f[2], f[3])).toList();
	}

	private static String readResource(String name) {
		try (InputStream in = ParkingServer.class.getResourceAsStream(name)) {
			if (in == null)
				throw new IllegalStateException("missing classpath resource parkingserver/" + name);
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> params(String s) {
		Map<String, String> map = new HashMap<>();
		if (s == null)
			return map;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static JsonObject jsonBody(String body) {
		try {
			return JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) { // empty or malformed body
			return new JsonObject();
		}
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString().trim() : null;
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	private static String state(String code, String message) {
		return GSON.toJson(row("statusCode", code, "message", message));
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
