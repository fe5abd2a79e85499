// Stand-in for the remote services the app posts to at CommanClass.link (the *.php calls, see
// the project notes on the services): no such service can be had here. A small HTTP server on
// 127.0.0.1 that keeps what the app sends in memory and computes every answer from that and its
// seed data (seed.json beside this file: countries, offers, free apps, referral programme, the
// demo account and its past draws). It runs no draws. It also serves the two placeholder images
// the seed names (logo.png, screenshot.png) at /img/NAME.
package com.telravia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServicesStandIn {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private static final class User {
		String id, name, phone, email, country, device, deviceId, password, registered, lastConnection;
		String refCode, referenceCode = "", referrerId, paypal = "", gcm = "";
	}

	/** A participation: pending after inserttempdraw, an active draw once the package is installed. */
	private static final class Draw {
		String userId, offerId, campId, clickId;
		LocalDateTime at;
		String activated;
	}

	/** A past draw from the seed: status "0" won. */
	private static final class PastDraw {
		String userId, offerId, created, status;
	}

	/** A click on a free app (registernonincentclick). */
	private static final class Click {
		String userId, appId, clickId;
		LocalDateTime at;
	}

	private final HttpServer server;
	private final String base;
	private final JSONObject seed;
	private final List<User> users = new ArrayList<>();
	private final List<Draw> draws = new ArrayList<>();
	private final List<PastDraw> pastDraws = new ArrayList<>();
	private final List<Click> clicks = new ArrayList<>();
	private final List<JSONObject> packageEvents = new ArrayList<>();
	private final List<JSONObject> messages = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private int lastUserId;
	private long lastClickId;

	private ServicesStandIn(int port) throws IOException, JSONException {
		seed = new JSONObject(text(resource("seed.json")));
		JSONArray seedUsers = seed.getJSONArray("users");
		for (int i = 0; i < seedUsers.length(); i++) {
			JSONObject s = seedUsers.getJSONObject(i);
			User u = new User();
			u.id = s.getString("user_id");
			u.name = s.getString("name");
			u.phone = s.getString("phone");
			u.email = s.getString("email");
			u.password = s.getString("password");
			u.country = s.getString("country");
			u.device = s.getString("device");
			u.deviceId = s.getString("device_id");
			u.registered = s.getString("registrationdate");
			u.lastConnection = s.getString("lastconnection");
			u.refCode = s.getString("referral_code");
			u.referenceCode = s.getString("reference_code");
			u.paypal = s.getString("paypal_email");
			User referrer = byRefCode(u.referenceCode);
			u.referrerId = referrer == null ? null : referrer.id;
			users.add(u);
			lastUserId = Math.max(lastUserId, Integer.parseInt(u.id));
			JSONArray past = s.getJSONArray("past_draws");
			for (int j = 0; j < past.length(); j++) {
				PastDraw p = new PastDraw();
				p.userId = u.id;
				p.offerId = past.getJSONObject(j).getString("offer_id");
				p.created = past.getJSONObject(j).getString("created_date");
				p.status = past.getJSONObject(j).getString("status");
				pastDraws.add(p);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on 127.0.0.1 (port 0: a free port). */
	public static ServicesStandIn start(int port) {
		try {
			ServicesStandIn s = new ServicesStandIn(port);
			log("started at " + s.base);
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("bad seed.json", e);
		}
	}

	/** "http://127.0.0.1:PORT/", the value for CommanClass.link. */
	public String url() {
		return base;
	}

	public void stop() {
		server.stop(0);
		log("stopped");
	}

	/** The seed's demo account as "email / password". */
	public String demoAccount() throws JSONException {
		JSONObject demo = seed.getJSONArray("users").getJSONObject(0);
		return demo.getString("email") + " / " + demo.getString("password");
	}

	public static void main(String[] args) throws Exception {
		ServicesStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Services stand-in: " + s.url());
		System.out.println("Demo account: " + s.demoAccount());
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/img/") && path.matches("/img/[a-z]+\\.png")) {
				byte[] png = resource(path.substring(5));
				log(ex.getRequestMethod() + " " + path + " -> image, " + (png == null ? "none" : png.length + " bytes"));
				reply(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
				return;
			}
			String body = text(ex.getRequestBody().readAllBytes());
			log(ex.getRequestMethod() + " " + path + " <- " + body);
			JSONObject in;
			try {
				in = body.isBlank() ? new JSONObject() : new JSONObject(body);
			} catch (JSONException e) {
				log("body is not JSON, read as empty: " + e.getMessage());
				in = new JSONObject();
			}
			JSONObject out;
			synchronized (this) {
				out = answer(path.substring(1), in);
			}
			log(path + " -> " + (out == null ? "404" : out.toString()));
			reply(ex, out == null ? 404 : 200, "application/json; charset=UTF-8",
					out == null ? new byte[0] : out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			log(path + " failed: " + e);
			e.printStackTrace();
			reply(ex, 500, "text/plain", new byte[0]);
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(data);
			}
		}
		ex.close();
	}

	private JSONObject answer(String call, JSONObject in) throws JSONException {
		switch (call) {
			case "login.php": return login(in);
			case "register.php": return register(in);
			case "displaycountry.php": return new JSONObject().put("country", seed.getJSONArray("countries"));
			case "getuserbal.php": return balance(in);
			case "displayoffers.php": return offers(in, true);
			case "checkoffers.php": return offers(in, false);
			case "generateclickid.php": return new JSONObject().put("clickid", newClickId());
			case "inserttempdraw.php": return insertTempDraw(in);
			case "updverifdownload.php": return verifyDownload(in);
			case "useractivedraw.php": return activeDraws(in);
			case "userpastdraw.php": return pastDraws(in);
			case "displayofferdetail.php": return offerDetail(in);
			case "changeapp.php": return changeApp(in);
			case "displaynoincentapps.php": return freeApps(in);
			case "registernonincentclick.php": return freeAppClick(in);
			case "getpaymentinfo.php": return paymentInfo(in);
			case "userpaymentmethod.php": return paymentMethod(in);
			case "updateprofile.php": return updateProfile(in);
			case "updateuserpassword.php": return updatePassword(in);
			case "getuserreference.php": return userReference(in);
			case "getreferraldata.php": return referralData(in);
			case "editrefcode.php": return editRefCode(in);
			case "send_mail.php": return sendMail(in);
			case "updateusergcmid.php": return updateGcmId(in);
			default: return null;
		}
	}

	// ------------------------------------------------------------------ account

	private JSONObject login(JSONObject in) throws JSONException {
		String email = s(in, "email"), password = s(in, "password");
		for (User u : users) {
			if (u.email.equalsIgnoreCase(email) && !password.isEmpty() && u.password.equals(password)) {
				u.lastConnection = now();
				return code("1").put("detail", new JSONArray().put(detail(u)));
			}
		}
		return code("2");
	}

	private JSONObject register(JSONObject in) throws JSONException {
		String name = s(in, "name"), phone = s(in, "phoneno"), email = s(in, "email"), country = s(in, "country");
		String password = s(in, "password"), device = s(in, "device"), ref = s(in, "reference_code");
		String deviceId = s(in, "device_id");
		if (name.isEmpty() || phone.isEmpty() || email.isEmpty() || country.isEmpty() || password.isEmpty()
				|| device.isEmpty()) {
			return code("5");
		}
		for (User u : users) {
			if (u.phone.equals(phone)) {
				return code("2");
			}
		}
		for (User u : users) {
			if (!deviceId.isEmpty() && deviceId.equals(u.deviceId)) {
				return code("4");
			}
		}
		for (User u : users) {
			if (u.email.equalsIgnoreCase(email)) {
				return code("6");
			}
		}
		User referrer = byRefCode(ref);
		if (!ref.isEmpty() && referrer == null) {
			return code("7");
		}
		User u = new User();
		u.id = Integer.toString(++lastUserId);
		u.name = name;
		u.phone = phone;
		u.email = email;
		u.country = country;
		u.password = password;
		u.device = device;
		u.deviceId = deviceId;
		u.registered = now();
		u.lastConnection = u.registered;
		u.refCode = newRefCode();
		u.referenceCode = referrer == null ? "" : referrer.refCode;
		u.referrerId = referrer == null ? null : referrer.id;
		users.add(u);
		log("registered user " + u.id + " (" + email + "), phone from device '" + s(in, "phone_from_device")
				+ "', fingerprint '" + s(in, "fingerprint") + "', product '" + s(in, "product") + "'");
		return code("1").put("detail", new JSONArray().put(detail(u)));
	}

	private static JSONObject detail(User u) throws JSONException {
		return new JSONObject().put("user_id", u.id).put("user_name", u.name).put("user_phone", u.phone)
				.put("email", u.email).put("user_country", u.country).put("user_device", u.device)
				.put("user_registrationdate", u.registered).put("user_lastconnection", u.lastConnection)
				.put("user_referral_code", u.refCode).put("reference_code", u.referenceCode);
	}

	private JSONObject updateProfile(JSONObject in) throws JSONException {
		User u = user(s(in, "userid"));
		String email = s(in, "email"), ref = s(in, "reference_code");
		if (u == null) {
			return code("2");
		}
		for (User other : users) {
			if (other != u && other.email.equalsIgnoreCase(email)) {
				return code("2");
			}
		}
		User referrer = null;
		if (!ref.isEmpty() && u.referenceCode.isEmpty()) {
			referrer = byRefCode(ref);
			if (referrer == null || referrer == u) {
				return code("3");
			}
		}
		u.name = s(in, "name");
		u.email = email;
		u.country = s(in, "country");
		if (referrer != null) {
			u.referenceCode = referrer.refCode;
			u.referrerId = referrer.id;
		}
		return code("1");
	}

	private JSONObject updatePassword(JSONObject in) throws JSONException {
		User u = user(s(in, "userid"));
		String password = s(in, "password");
		if (u == null || password.isEmpty()) {
			return code("2");
		}
		u.password = password;
		return code("1");
	}

	private JSONObject paymentInfo(JSONObject in) throws JSONException {
		User u = user(s(in, "userid"));
		return u == null ? code("2") : code("1").put("paypal_email", u.paypal);
	}

	private JSONObject paymentMethod(JSONObject in) throws JSONException {
		User u = user(s(in, "userid"));
		if (u == null) {
			return code("2");
		}
		u.paypal = s(in, "paypal_email");
		return code("1");
	}

	private JSONObject updateGcmId(JSONObject in) throws JSONException {
		User u = user(s(in, "user_id"));
		if (u == null) {
			return code("2");
		}
		u.gcm = s(in, "gcm_regid");
		return code("1");
	}

	private JSONObject sendMail(JSONObject in) throws JSONException {
		if (s(in, "name").isEmpty() || s(in, "email").isEmpty() || s(in, "message").isEmpty()) {
			return code("0");
		}
		JSONObject message = new JSONObject(in.toString()).put("received", now());
		messages.add(message);
		log("message #" + messages.size() + " kept: " + message);
		return code("1");
	}

	// ------------------------------------------------------------------ offers and draws

	private JSONObject offers(JSONObject in, boolean full) throws JSONException {
		User u = user(s(in, "userid"));
		List<JSONObject> list = forDevice(seed.getJSONArray("offers"), s(in, "devicetype"));
		LocalDateTime now = LocalDateTime.now();
		JSONArray camp = new JSONArray(), clicked = new JSONArray(), capped = new JSONArray(), offers = new JSONArray();
		for (JSONObject o : list) {
			String campId = o.getString("camp_id");
			camp.put(campId);
			Draw last = null;
			int today = 0;
			for (Draw d : draws) {
				if (d.campId.equals(campId)) {
					if (d.at.toLocalDate().equals(now.toLocalDate())) {
						today++;
					}
					if (u != null && d.userId.equals(u.id)) {
						last = d;
					}
				}
			}
			String left = waitLeft(last == null ? null : last.at, o.getInt("wait_minutes"), now);
			if (left != null) {
				clicked.put(new JSONObject().put("camp_id", campId).put("time_wait", left));
			}
			if (today >= o.getInt("daily_cap")) {
				capped.put(campId);
			}
			offers.put(new JSONObject().put("offer_id", o.getString("offer_id")).put("offer_title", o.getString("offer_title"))
					.put("offer_logo", image(o, "logo")).put("prob_disp", o.getString("prob_disp"))
					.put("payout", o.getString("payout")).put("camp_id", campId).put("short_descr", o.getString("short_descr"))
					.put("app_url", o.getString("app_url")).put("package", o.getString("package"))
					.put("offer_country", o.getString("offer_country")));
		}
		JSONObject out = new JSONObject().put("camp", camp).put("clicked_camp", clicked).put("camp_capping_day", capped);
		return full ? out.put("offers", offers).put("min_midnight", minutesToMidnight(now)) : out;
	}

	private JSONObject insertTempDraw(JSONObject in) throws JSONException {
		User u = user(s(in, "userid"));
		JSONObject offer = byId(seed.getJSONArray("offers"), "offer_id", s(in, "offerid"));
		if (u == null || offer == null) {
			return code("2");
		}
		Draw d = new Draw();
		d.userId = u.id;
		d.offerId = offer.getString("offer_id");
		d.campId = offer.getString("camp_id");
		d.clickId = s(in, "clickid");
		d.at = LocalDateTime.now();
		draws.add(d);
		log("pending participation: user " + u.id + ", offer " + d.offerId + ", camp " + d.campId + " (sent campid '"
				+ s(in, "campid") + "', payout '" + s(in, "payout") + "', device '" + s(in, "devicetype") + "'), click "
				+ d.clickId);
		return code("1");
	}

	private JSONObject verifyDownload(JSONObject in) throws JSONException {
		String action = s(in, "action"), pkg = s(in, "package");
		User u = user(s(in, "userid"));
		packageEvents.add(new JSONObject(in.toString()).put("received", now()));
		if (u == null) {
			return code("2");
		}
		if (action.equals("ACTION_PACKAGE_ADDED")) {
			for (Draw d : draws) {
				JSONObject offer = byId(seed.getJSONArray("offers"), "offer_id", d.offerId);
				if (d.userId.equals(u.id) && d.activated == null && offer.getString("package").equals(pkg)) {
					d.activated = now();
					log("active draw: user " + u.id + ", offer " + d.offerId);
				}
			}
		}
		return code("1");
	}

	private JSONObject activeDraws(JSONObject in) throws JSONException {
		User u = user(s(in, "userid"));
		if (u == null) {
			return code("2");
		}
		JSONArray offers = new JSONArray(), dates = new JSONArray();
		for (Draw d : draws) {
			if (d.userId.equals(u.id) && d.activated != null) {
				offers.put(drawOffer(d.offerId));
				dates.put(new JSONObject().put("created_date", d.activated));
			}
		}
		return code("1").put("offer", offers).put("activedraws", dates);
	}

	private JSONObject pastDraws(JSONObject in) throws JSONException {
		User u = user(s(in, "userid"));
		if (u == null) {
			return code("2");
		}
		JSONArray offers = new JSONArray(), dates = new JSONArray();
		for (PastDraw p : pastDraws) {
			if (p.userId.equals(u.id)) {
				offers.put(drawOffer(p.offerId));
				dates.put(new JSONObject().put("created_date", p.created).put("status", p.status));
			}
		}
		return code("1").put("offer", offers).put("pastraws", dates);
	}

	private JSONObject drawOffer(String offerId) throws JSONException {
		JSONObject o = byId(seed.getJSONArray("offers"), "offer_id", offerId);
		return new JSONObject().put("app_name", o.getString("app_name")).put("payout", o.getString("payout"))
				.put("offer_logo", image(o, "logo"));
	}

	private JSONObject offerDetail(JSONObject in) throws JSONException {
		JSONObject o = byId(seed.getJSONArray("offers"), "offer_id", s(in, "offerid"));
		return o == null ? code("2") : code("1").put("offer", new JSONArray().put(offerFields(o)));
	}

	private JSONObject offerFields(JSONObject o) throws JSONException {
		return new JSONObject().put("offer_id", o.getString("offer_id")).put("offer_title", o.getString("offer_title"))
				.put("offer_logo", image(o, "logo")).put("offer_screenshot", image(o, "screenshot"))
				.put("prob_disp", o.getString("prob_disp")).put("payout", o.getString("payout"))
				.put("app_url", o.getString("app_url")).put("description", o.getString("description"))
				.put("app_name", o.getString("app_name")).put("app_downloaded", o.getString("app_downloaded"))
				.put("offer_rating", o.getString("offer_rating")).put("offer_country", o.getString("offer_country"))
				.put("conversation_flow", o.getString("conversation_flow"));
	}

	private JSONObject changeApp(JSONObject in) throws JSONException {
		User u = user(s(in, "userid"));
		if (u == null) {
			return code("2");
		}
		for (JSONObject o : forDevice(seed.getJSONArray("offers"), s(in, "devicetype"))) {
			String id = o.getString("offer_id");
			if (!id.equals(s(in, "offerid")) && drawCount(u, id) == 0) {
				return code("1").put("offer", new JSONArray().put(offerFields(o).put("camp_id", o.getString("camp_id"))));
			}
		}
		return code("2");
	}

	// ------------------------------------------------------------------ free apps

	private JSONObject freeApps(JSONObject in) throws JSONException {
		User u = user(s(in, "userid"));
		LocalDateTime now = LocalDateTime.now();
		JSONArray apps = new JSONArray();
		for (JSONObject a : forDevice(seed.getJSONArray("free_apps"), s(in, "devicetype"))) {
			String id = a.getString("id");
			Click last = null;
			int today = 0;
			for (Click c : clicks) {
				if (c.appId.equals(id)) {
					if (c.at.toLocalDate().equals(now.toLocalDate())) {
						today++;
					}
					if (u != null && c.userId.equals(u.id)) {
						last = c;
					}
				}
			}
			String left = waitLeft(last == null ? null : last.at, a.getInt("wait_minutes"), now);
			apps.put(new JSONObject().put("id", id).put("app_name", a.getString("app_name"))
					.put("description", a.getString("description")).put("offer_logo", image(a, "logo"))
					.put("offer_screenshot", image(a, "screenshot")).put("offer_rating", a.getString("offer_rating"))
					.put("app_downloaded", a.getString("app_downloaded")).put("app_url", a.getString("app_url"))
					.put("conversation_flow", a.getString("conversation_flow"))
					.put("is_clicked", left == null ? "0" : "1").put("wait_after_click", left == null ? "" : left)
					.put("is_capping_day", today >= a.getInt("daily_cap") ? "1" : "0")
					.put("min_to_midnight", Long.toString(minutesToMidnight(now))));
		}
		return new JSONObject().put("apps", apps);
	}

	private JSONObject freeAppClick(JSONObject in) throws JSONException {
		JSONObject app = byId(seed.getJSONArray("free_apps"), "id", s(in, "appid"));
		if (app == null) {
			return code("2");
		}
		Click c = new Click();
		c.userId = s(in, "userid");
		c.appId = app.getString("id");
		c.clickId = s(in, "clickid");
		c.at = LocalDateTime.now();
		clicks.add(c);
		log("free app click: user " + c.userId + ", app " + c.appId + ", click " + c.clickId + ", os '"
				+ s(in, "ostype") + "', device '" + s(in, "deviceid") + "'");
		String url = app.getString("app_url");
		return code("1").put("redirect_url", url + (url.contains("?") ? "&" : "?") + "clickid="
				+ URLEncoder.encode(c.clickId, StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ balance and referral

	private JSONObject balance(JSONObject in) throws JSONException {
		User u = user(s(in, "userid"));
		return u == null ? code("2") : code("1").put("available_balance", Integer.toString(balanceOf(u)));
	}

	private int balanceOf(User u) throws JSONException {
		int total = referralEarning(u);
		for (PastDraw p : pastDraws) {
			if (p.userId.equals(u.id) && p.status.equals("0")) {
				total += Integer.parseInt(byId(seed.getJSONArray("offers"), "offer_id", p.offerId).getString("payout"));
			}
		}
		return total;
	}

	private List<User> referredBy(List<User> referrers) {
		List<User> out = new ArrayList<>();
		for (User u : users) {
			for (User r : referrers) {
				if (r.id.equals(u.referrerId)) {
					out.add(u);
				}
			}
		}
		return out;
	}

	/** Active and past draws of the user (for one offer, or all when offerId is null). */
	private int drawCount(User u, String offerId) {
		int n = 0;
		for (Draw d : draws) {
			if (d.userId.equals(u.id) && (offerId == null ? d.activated != null : d.offerId.equals(offerId))) {
				n++;
			}
		}
		for (PastDraw p : pastDraws) {
			if (p.userId.equals(u.id) && (offerId == null || p.offerId.equals(offerId))) {
				n++;
			}
		}
		return n;
	}

	private int referralEarning(User u) throws JSONException {
		JSONObject prog = seed.getJSONObject("referral_programme");
		List<User> level1 = referredBy(List.of(u)), level2 = referredBy(level1);
		int total = 0;
		for (User r : level1) {
			if (drawCount(r, null) >= prog.getInt("nb_downloads_level1")) {
				total += prog.getInt("payout_level1");
			}
		}
		for (User r : level2) {
			if (drawCount(r, null) >= prog.getInt("nb_downloads_level2")) {
				total += prog.getInt("payout_level2");
			}
		}
		return total;
	}

	private JSONObject referralData(JSONObject in) throws JSONException {
		User u = user(s(in, "userid"));
		if (u == null) {
			return code("2");
		}
		JSONObject prog = seed.getJSONObject("referral_programme");
		List<User> level1 = referredBy(List.of(u)), level2 = referredBy(level1);
		String referrer = URLEncoder.encode("utm_source=share_short_url&utm_content=" + u.refCode, StandardCharsets.UTF_8);
		return code("1").put("user_referral_code", u.refCode)
				.put("total_earning", Integer.toString(referralEarning(u)))
				.put("total_who_used_refcode", Integer.toString(level1.size()))
				.put("users_level1_num", Integer.toString(level1.size()))
				.put("users_level2_num", Integer.toString(level2.size()))
				.put("ref_url", "https://play.google.com/store/apps/details?id=" + prog.getString("store_package")
						+ "&referrer=" + referrer)
				.put("refprog_payout_level1", prog.getString("payout_level1"))
				.put("refprog_payout_level2", prog.getString("payout_level2"))
				.put("refprog_nb_downloads_level1", prog.getString("nb_downloads_level1"))
				.put("refprog_nb_downloads_level2", prog.getString("nb_downloads_level2"));
	}

	private JSONObject userReference(JSONObject in) throws JSONException {
		User u = user(s(in, "userid"));
		return u == null ? code("2") : code("1").put("reference_code", u.referenceCode);
	}

	private JSONObject editRefCode(JSONObject in) throws JSONException {
		User u = user(s(in, "user_id"));
		String code = s(in, "new_refcode");
		User holder = byRefCode(code);
		if (u == null || !code.matches("[A-Za-z0-9]+") || (holder != null && holder != u)) {
			return code("2");
		}
		u.refCode = code;
		return code("1");
	}

	// ------------------------------------------------------------------ helpers

	private User user(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	private User byRefCode(String code) {
		for (User u : users) {
			if (!code.isEmpty() && u.refCode.equalsIgnoreCase(code)) {
				return u;
			}
		}
		return null;
	}

	private String newRefCode() {
		String code;
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
			}
			code = sb.toString();
		} while (byRefCode(code) != null);
		return code;
	}

	private String newClickId() {
		return Long.toString(System.currentTimeMillis(), 36) + Long.toString(++lastClickId, 36)
				+ Integer.toString(random.nextInt(36 * 36 * 36), 36);
	}

	private static JSONObject byId(JSONArray list, String key, String id) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static List<JSONObject> forDevice(JSONArray list, String device) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			JSONArray types = list.getJSONObject(i).getJSONArray("device_types");
			for (int j = 0; j < types.length(); j++) {
				if (types.getString(j).equals(device)) {
					out.add(list.getJSONObject(i));
				}
			}
		}
		return out;
	}

	/** The time left of a wait after a click or participation as text, or null when none is left. */
	private static String waitLeft(LocalDateTime at, int waitMinutes, LocalDateTime now) {
		if (at == null) {
			return null;
		}
		long seconds = Duration.between(now, at.plusMinutes(waitMinutes)).getSeconds();
		if (seconds <= 0) {
			return null;
		}
		long minutes = (seconds + 59) / 60;
		return minutes >= 60 ? (minutes / 60) + "h " + String.format("%02d", minutes % 60) + "min" : minutes + "min";
	}

	private static long minutesToMidnight(LocalDateTime now) {
		return Duration.between(now, LocalDate.now().plusDays(1).atStartOfDay()).toMinutes();
	}

	private String image(JSONObject item, String key) throws JSONException {
		return base + "img/" + item.getString(key);
	}

	private static JSONObject code(String code) throws JSONException {
		return new JSONObject().put("ResponseCode", code);
	}

	private static String s(JSONObject in, String key) {
		return in.isNull(key) ? "" : in.optString(key, "").trim();
	}

	private static String now() {
		return LocalDateTime.now().format(DATE);
	}

	/** The app's StringEntity sends Latin-1 unless told otherwise: UTF-8 first, Latin-1 if that fails. */
	private static String text(byte[] data) {
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			return new String(data, StandardCharsets.ISO_8859_1);
		}
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = ServicesStandIn.class.getResourceAsStream(name)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	private static void log(String line) {
		System.out.println("[services stand-in] " + line);
	}
}
