/*
 * Stands in for the app's backend server (Global.HTTP_SERVER + "/w-s7/" + endpoint), which can't
 * be had here. A small working server on the JDK's HTTP server, listening on 127.0.0.1 only, with
 * the sample data of backend-data.json (same folder, test class path root) and real state in
 * memory: limits, personal numbers, registrations, pairings, redemptions, received statistics and
 * an update log for index requests with a lastupdate. Every request is a POST of a JSON object,
 * every answer a JSON object.
 *
 * Tests: BackendStub stub = BackendStub.start(); Global.HTTP_SERVER = stub.url(); ... stub.stop();
 * On its own: java -cp <test class path> ch.ixvevan.stub.BackendStub [port]
 */
package ch.ixvevan.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {

	/** The literal ScannerActivity passes to Decrypts.decryptPbkdf2. */
	private static final String QR_PASSWORD = "QR_DECRYPTION_KEY_PLACEHOLDER";
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Item kinds as named by the test methods: index array and id field of each. */
	private static final String[][] KINDS = {
			{"venue", "venues", "venue_id"},
			{"coupon", "coupons", "coupon_id"},
			{"offer", "offers", "offer_id"},
			{"event", "events", "event_id"},
			{"contest", "contests", "contest_id"},
			{"magazine", "magazines", "magazine_id"}};
	private static final String[] ARRAYS = {"country", "city", "venues", "coupons", "offers", "events", "contests", "magazines"};
	private static final String[] DELETED = {"deletedCoupons", "deletedOffers", "deletedEvents", "deletedContests", "deletedMagazines"};

	private final HttpServer server;
	private final JSONObject data;
	/** Update log: {time, "item"|"limit"|"deleted", kind, id}. */
	private final List<Object[]> log = new ArrayList<>();
	/** uid -> registration {type, id, number, request, redeemed}. */
	private final Map<String, JSONObject> registrations = new HashMap<>();
	/** contest id -> uuids signed up, one entry per sign-up. */
	private final Map<Integer, List<String>> contestUsers = new HashMap<>();
	/** pairing token -> partner. */
	private final Map<String, JSONObject> pairings = new HashMap<>();
	private final List<JSONObject> statistics = new ArrayList<>();
	private final List<JSONObject> magazineStatistics = new ArrayList<>();

	private BackendStub(int port) throws IOException {
		try (InputStream in = BackendStub.class.getResourceAsStream("/backend-data.json")) {
			data = new JSONObject(read(in));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/w-s7/", this::handle);
		server.start();
	}

	public static BackendStub start() throws IOException {
		return start(0);
	}

	public static BackendStub start(int port) throws IOException {
		return new BackendStub(port);
	}

	/** e.g. "http://127.0.0.1:PORT", the value for Global.HTTP_SERVER. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(stub.url());
	}

	/** The usage statistics requests received ({uuid, app_id, data}), oldest first. */
	public synchronized List<JSONObject> statistics() {
		return Collections.unmodifiableList(new ArrayList<>(statistics));
	}

	/** The magazine statistics requests received ({os, app_id, data}), oldest first. */
	public synchronized List<JSONObject> magazineStatistics() {
		return Collections.unmodifiableList(new ArrayList<>(magazineStatistics));
	}

	/**
	 * Deletes an item ("coupon", "offer", "event", "contest", "magazine"); a "venue" is disabled.
	 * The next index with a lastupdate tells it.
	 */
	public synchronized void delete(String kind, int id) {
		JSONObject item = find(kind, id);
		if (kind.equals("venue")) {
			put(item, "disabled", 1);
			changed("item", kind, id);
		} else {
			JSONArray items = data.optJSONArray(kindInfo(kind)[1]);
			for (int i = 0; i < items.length(); i++) {
				if (items.optJSONObject(i) == item) {
					items.remove(i);
					break;
				}
			}
			changed("deleted", kind, id);
		}
	}

	/** Makes an item with an expiration_datetime expire yesterday. */
	public synchronized void expire(String kind, int id) {
		put(find(kind, id), "expiration_datetime", "-1 00:00:00");
		changed("item", kind, id);
	}

	/** Sets how many of a limited "coupon" or "offer" were taken. */
	public synchronized void setLimitCounter(String kind, int id, int counter) {
		put(find(kind, id), "limit_counter", counter);
		changed("limit", kind, id);
	}

	/**
	 * The QR text scheme of Decrypts.decryptPbkdf2: Base64 of salt (16) + IV (16) + AES/CBC/PKCS5
	 * ciphertext of the UTF-8 text, key PBKDF2WithHmacSHA1 (1000 iterations, 128 bits).
	 */
	public static String encrypt(String plainJson) {
		try {
			byte[] salt = new byte[16];
			byte[] iv = new byte[16];
			RANDOM.nextBytes(salt);
			RANDOM.nextBytes(iv);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] key = factory.generateSecret(new PBEKeySpec(QR_PASSWORD.toCharArray(), salt, 1000, 128)).getEncoded();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] cipherText = cipher.doFinal(plainJson.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[32 + cipherText.length];
			System.arraycopy(salt, 0, out, 0, 16);
			System.arraycopy(iv, 0, out, 16, 16);
			System.arraycopy(cipherText, 0, out, 32, cipherText.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject answer;
		try {
			String endpoint = exchange.getRequestURI().getPath().substring("/w-s7/".length());
			JSONObject request = new JSONObject(read(exchange.getRequestBody()));
			synchronized (this) {
				answer = answer(endpoint, request);
			}
			if (answer == null) {
				status = 404;
				answer = result("notfound");
			}
		} catch (JSONException e) {
			status = 400;
			answer = result("error");
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/** null for an unknown endpoint; JSONException for a request that lacks what it needs. */
	private JSONObject answer(String endpoint, JSONObject request) throws JSONException {
		switch (endpoint) {
			case "index":
				return index(request.optLong("lastupdate", 0));
			case "code":
				return code(request.getString("type"), request.getInt("id"), request.getString("code"));
			case "coupon":
				return registerLimited("coupon", request);
			case "offer":
				return registerLimited("offer", request);
			case "contest-user":
				return registerContest(request);
			case "pairing":
				return pairing(request.getString("code"));
			case "redeem":
				return redeem(request.getInt("id"), request.getString("type"), request.getString("uid"), request.getString("token"));
			case "statistic":
				return statistic(statistics, request);
			case "magazine-statistic":
				return statistic(magazineStatistics, request);
			default:
				return null;
		}
	}

	private JSONObject index(long lastUpdate) throws JSONException {
		Set<String> items = new HashSet<>();
		Set<String> limits = new HashSet<>();
		JSONObject answer = new JSONObject();
		for (String name : DELETED)
			answer.put(name, new JSONArray());
		for (Object[] change : log) {
			if ((Long) change[0] < lastUpdate)
				continue;
			String key = change[2] + ":" + change[3];
			if (change[1].equals("deleted")) {
				String kind = (String) change[2];
				answer.getJSONArray("deleted" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "s").put(change[3]);
			} else if (change[1].equals("limit")) {
				limits.add(key);
			} else {
				items.add(key);
			}
		}
		answer.put("limitedCoupons", new JSONArray());
		answer.put("limitedOffers", new JSONArray());
		for (String name : ARRAYS) {
			String kind = kindOf(name);
			JSONArray out = new JSONArray();
			JSONArray all = data.getJSONArray(name);
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.getJSONObject(i);
				String key = kind == null ? null : kind + ":" + item.getInt(kindInfo(kind)[2]);
				boolean sent = lastUpdate <= 0 || items.contains(key);
				if (sent)
					out.put(forApp(item));
				// A sent coupon or offer row resets the app's counter, so its counter goes along.
				if (item.optInt("limit") > 0 && (sent || limits.contains(key))) {
					JSONObject limit = new JSONObject();
					limit.put(kindInfo(kind)[2], item.getInt(kindInfo(kind)[2]));
					limit.put("limit_counter", item.optInt("limit_counter"));
					answer.getJSONArray(kind.equals("coupon") ? "limitedCoupons" : "limitedOffers").put(limit);
				}
			}
			answer.put(name, out);
		}
		return answer;
	}

	private JSONObject code(String type, int id, String code) {
		JSONObject item = find(type.toLowerCase(), id);
		if (item != null && item.optInt("request_code") == 1 && item.optString("code").equals(code))
			return result("success");
		return result("invalid");
	}

	/** coupon / offer: {id, code?, uuid, app_id, name, surname, ...}. */
	private JSONObject registerLimited(String kind, JSONObject request) throws JSONException {
		int id = request.getInt("id");
		JSONObject item = find(kind, id);
		JSONObject refused = refusal(item, request);
		if (refused != null)
			return refused;
		int limit = item.optInt("limit");
		int counter = item.optInt("limit_counter");
		if (limit > 0 && counter >= limit)
			return result("soldout");
		counter++;
		put(item, "limit_counter", counter);
		changed("limit", kind, id);

		String uid = kind.substring(0, 1).toUpperCase() + id + "-" + randomToken(8);
		JSONObject registration = new JSONObject();
		registration.put("type", kind);
		registration.put("id", id);
		registration.put("number", counter);
		registration.put("request", request);
		registration.put("redeemed", false);
		registrations.put(uid, registration);
		return registrationAnswer(uid, registration);
	}

	private JSONObject registrationAnswer(String uid, JSONObject registration) throws JSONException {
		JSONObject payload = new JSONObject();
		payload.put("qt", 2);
		payload.put("qv", 1);
		payload.put("id", registration.getInt("id"));
		payload.put("type", registration.getString("type"));
		payload.put("uid", uid);

		JSONObject answer = result("success");
		answer.put("number", registration.getInt("number"));
		answer.put("uid", uid);
		answer.put("qrcode", qrPng(encrypt(payload.toString())));
		return answer;
	}

	/** contest-user: {id, code?, uuid, app_id, name, surname, ...}. */
	private JSONObject registerContest(JSONObject request) throws JSONException {
		int id = request.getInt("id");
		String uuid = request.optString("uuid");
		JSONObject item = find("contest", id);
		JSONObject refused = refusal(item, request);
		if (refused != null)
			return refused;
		List<String> users = contestUsers.computeIfAbsent(id, k -> new ArrayList<>());
		if (item.optInt("multiple_registration") == 0 && users.contains(uuid))
			return result("alreadyregistered");
		users.add(uuid);
		return result("success");
	}

	/** The refusal common to all registrations, or null. */
	private JSONObject refusal(JSONObject item, JSONObject request) {
		if (item == null)
			return result("notfound");
		if (expired(item))
			return result("expired");
		if (item.optInt("request_code") == 1 && !item.optString("code").equals(request.optString("code")))
			return result("invalidcode");
		return null;
	}

	private JSONObject pairing(String code) throws JSONException {
		JSONArray partners = data.getJSONArray("partners");
		for (int i = 0; i < partners.length(); i++) {
			JSONObject partner = partners.getJSONObject(i);
			if (partner.getString("pairing_code").equals(code)) {
				String token = randomToken(24);
				pairings.put(token, partner);
				JSONObject answer = result("success");
				answer.put("token", token);
				return answer;
			}
		}
		return result("invalidcode");
	}

	private JSONObject redeem(int id, String type, String uid, String token) throws JSONException {
		JSONObject partner = pairings.get(token);
		if (partner == null)
			return result("notpaired");
		JSONObject registration = registrations.get(uid);
		if (registration == null || registration.getInt("id") != id || !registration.getString("type").equalsIgnoreCase(type))
			return result("notvalid");
		JSONObject item = find(registration.getString("type"), id);
		if (item == null)
			return result("expired");
		boolean store = false;
		JSONArray venues = partner.getJSONArray("venues");
		for (int i = 0; i < venues.length(); i++)
			store |= venues.getInt(i) == item.getInt("venue_id");
		if (!store)
			return result("invalidstore");
		JSONObject answer;
		if (registration.getBoolean("redeemed")) {
			answer = result("used");
		} else if (expired(item)) {
			return result("expired");
		} else {
			registration.put("redeemed", true);
			answer = result("success");
		}
		JSONObject user = registration.getJSONObject("request");
		answer.put("title", item.getString("name"));
		answer.put("name", user.optString("name"));
		answer.put("surname", user.optString("surname"));
		return answer;
	}

	/** A request without its data array is refused (400); the device's uuid may be missing. */
	private JSONObject statistic(List<JSONObject> received, JSONObject request) throws JSONException {
		JSONArray entries = request.getJSONArray("data");
		received.add(request);
		JSONObject answer = result("success");
		answer.put("received", entries.length());
		return answer;
	}

	// ---- data

	/** {kind, array, id field} of "coupon", "offer", ... */
	private static String[] kindInfo(String kind) {
		for (String[] k : KINDS)
			if (k[0].equals(kind))
				return k;
		throw new IllegalArgumentException("unknown kind " + kind);
	}

	/** The kind of an index array, null for country and city. */
	private static String kindOf(String array) {
		for (String[] k : KINDS)
			if (k[1].equals(array))
				return k[0];
		return null;
	}

	/** The item of that kind and id, null if there is none (or the kind is unknown). */
	private JSONObject find(String kind, int id) {
		for (String[] k : KINDS) {
			if (!k[0].equals(kind))
				continue;
			JSONArray items = data.optJSONArray(k[1]);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				if (item.optInt(k[2]) == id)
					return item;
			}
		}
		return null;
	}

	private void changed(String what, String kind, int id) {
		log.add(new Object[] {System.currentTimeMillis(), what, kind, id});
	}

	/** The item as the app reads it: dates made absolute, the server's own fields left out. */
	private static JSONObject forApp(JSONObject item) throws JSONException {
		JSONObject out = new JSONObject();
		Iterator<String> keys = item.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.equals("code") || key.equals("limit_counter"))
				continue;
			Object value = item.get(key);
			out.put(key, key.endsWith("_datetime") ? date((String) value).format(DATE_FORMAT) : value);
		}
		return out;
	}

	/** "N HH:mm:ss": N days from today at that time. */
	private static LocalDateTime date(String offset) {
		String[] parts = offset.split(" ");
		return LocalDate.now().plusDays(Integer.parseInt(parts[0])).atTime(LocalTime.parse(parts[1]));
	}

	private static boolean expired(JSONObject item) {
		return item.has("expiration_datetime") && date(item.optString("expiration_datetime")).isBefore(LocalDateTime.now());
	}

	private static void put(JSONObject item, String key, Object value) {
		try {
			item.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject result(String result) {
		JSONObject answer = new JSONObject();
		put(answer, "result", result);
		return answer;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String randomToken(int length) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < length; i++)
			token.append(chars.charAt(RANDOM.nextInt(chars.length())));
		return token.toString();
	}

	/** Base64 of a PNG showing the QR code of the text. */
	private static String qrPng(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < matrix.getWidth(); x++)
				for (int y = 0; y < matrix.getHeight(); y++)
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return Base64.getEncoder().encodeToString(png.toByteArray());
		} catch (WriterException | IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
