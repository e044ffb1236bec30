// Replacement for the app's own REST back end (and the Foursquare venue search it calls): an in-memory server on the JDK's HTTP server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Keeps users, their daily uploads, groups, challenges, badges and heart-age tests in memory and
 * computes every answer from them. Companies, the partner group, the challenge list and the parks
 * come from stubs/server/data.json (system property stubserver.data names another file).
 * Run from the project folder: java stubs/server/src/stubserver/Server.java [port]
 * In-process: Server.start(8765) ... Server.stop(); a new start begins with empty state.
 * Distances are metres, days yyyy-MM-dd, times yyyy-MM-dd HH:mm:ss, weeks start on Monday.
 */
public class Server implements HttpHandler {

	static final double DEFAULT_GOAL = 3218; // metres, the app's own default daily goal
	static final String XMPP_SERVICE = "localhost";
	static final String XMPP_KEY = "walk-chat-shared-key"; // xmpp_key in src/main/res/values/api.xml
	static final String CHAT_CONFIG = "stubs/prosody/prosody.cfg.lua", CHAT_DIR = "target/prosody";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Set<String> WITH_TOTAL = Set.of("early_bird_badge", "health_heart_badge", "location_badge", "calories_badge");
	static final Map<String, String> PAGES = Map.of("/terms", "Terms and conditions", "/privacy", "Privacy policy",
			"/faq", "Frequently asked questions", "/explore", "Explore", "/company", "Company");

	private static HttpServer http;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Back-end stand-in listening on http://127.0.0.1:" + http.getAddress().getPort());
	}

	@SuppressWarnings("unchecked")
	public static synchronized void start(int port) throws IOException {
		if (http != null) {
			return;
		}
		String file = new String(Files.readAllBytes(Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"))), StandardCharsets.UTF_8);
		Server server = new Server((Map<String, Object>) parse(file, new int[1]), "http://127.0.0.1:" + port);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", server);
		http.start();
		startChat();
	}

	/**
	 * The group chat's server: Prosody with stubs/prosody's config on 127.0.0.1:5222, started for this JVM
	 * unless one is listening there already; its certificate is made once with openssl.
	 */
	static void startChat() {
		try {
			if (chatListening()) return;
			Files.createDirectories(Paths.get(CHAT_DIR));
			if (!Files.exists(Paths.get(CHAT_DIR, "localhost.crt"))) {
				new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650", "-subj", "/CN=" + XMPP_SERVICE,
						"-keyout", CHAT_DIR + "/localhost.key", "-out", CHAT_DIR + "/localhost.crt").redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
			}
			Process prosody = new ProcessBuilder("prosody", "--config", CHAT_CONFIG, "-F").redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.appendTo(Paths.get(CHAT_DIR, "prosody.log").toFile())).start();
			// It ends with this JVM, however that ends: a shell stops it once its input from this JVM closes.
			new ProcessBuilder("sh", "-c", "read x; kill " + prosody.pid()).start();
			for (int i = 0; i < 200 && prosody.isAlive() && !chatListening(); i++) {
				Thread.sleep(50);
			}
		} catch (IOException | InterruptedException e) {
			System.err.println("No group chat server: " + e);
		}
	}

	static boolean chatListening() {
		try (java.net.Socket s = new java.net.Socket(InetAddress.getLoopbackAddress(), 5222)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
		}
		http = null;
	}

	static class Day {
		String day;
		double goal = DEFAULT_GOAL, dStroll, dWalk, dRun;
		int sStroll, sWalk, sRun;

		double dist() {
			return dStroll + dWalk + dRun;
		}

		int steps() {
			return sStroll + sWalk + sRun;
		}
	}

	static class User {
		int id, invites, testAge, testHeart, extraWeeks, heartWeeksSent;
		boolean anonymous, competition, tested;
		String xmpp, lastUpdate = "", testDay;
		Map<String, String> f = new HashMap<>(); // fields as the app sent them: email, password (MD5), first_name ...
		TreeMap<String, Day> days = new TreeMap<>();
		Set<String> earlyBird = new TreeSet<>(), parks = new TreeSet<>(), opens = new TreeSet<>();
		Map<Integer, Integer> challenges = new TreeMap<>(); // challenge id -> times completed
		Map<String, Integer> seen = new HashMap<>(); // badge counts already announced
		List<Object[]> pending = new ArrayList<>(); // {kind, entry}: 0 company, 1 challenge, 2 badge, 3 notification

		String s(String key) {
			return f.getOrDefault(key, "");
		}
	}

	static class Group {
		int id, owner, type, max; // owner -1: nobody (company and partner groups); type 0 own, 1 company, 2 partner
		String token, name, created;
		Map<String, Object> company;
		Map<Integer, String> members = new LinkedHashMap<>(); // user id -> joined
		Challenge active;
		List<Object> completed = new ArrayList<>();
	}

	static class Challenge {
		Map<String, Object> def;
		String created, completedAt = "";
		boolean complete;
		Set<Integer> done = new HashSet<>();
	}

	final Map<String, Object> data;
	final String base;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Group> groups = new LinkedHashMap<>();
	final Random random = new Random();
	final Group partner;
	int nextUser = 1, nextGroup = 1;
	Map<String, String> q;
	List<String> fbIds;
	User cur;

	Server(Map<String, Object> data, String base) {
		this.data = data;
		this.base = base;
		Map<String, Object> p = map(data.get("partner"));
		partner = newGroup((String) p.get("name"), 2, (String) p.get("token"), null, num(p.get("max_members")));
		for (Object c : list(data.get("companies"))) {
			Map<String, Object> g = map(map(c).get("group"));
			newGroup((String) g.get("name"), 1, (String) g.get("token"), map(c), num(g.get("max_members")));
		}
	}

	@Override
	public synchronized void handle(HttpExchange x) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			q = new HashMap<>();
			fbIds = new ArrayList<>();
			cur = null;
			form(x.getRequestURI().getRawQuery());
			form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String path = x.getRequestURI().getPath();
			if (path.startsWith("/images/") && path.endsWith(".png")) {
				Map<String, Object> c = company(path.replaceAll("\\D", ""));
				out = png(path.contains("company") && c != null ? Integer.parseInt((String) c.get("colour"), 16) : 0x6A1B9A);
				type = "image/png";
			} else if (PAGES.containsKey(path)) {
				Map<String, Object> c = company(p("company_id"));
				String title = c != null ? (String) c.get("name") : PAGES.get(path);
				out = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
						+ "</h1><p>Served by the local stand-in back end.</p></body></html>").getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				Object res = route(path);
				if (res == null) {
					status = 404;
					res = env(404, "Unknown path " + path, null);
				} else if (cur != null && ((Map<?, ?>) res).containsKey("responseErrorCode")) {
					refresh(cur);
					if (!cur.pending.isEmpty()) {
						map(res).put("change_new_badge", cur.pending.size());
					}
				}
				out = json(res).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			out = e.toString().getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.getResponseHeaders().set("Cache-Control", "max-age=0");
		x.sendResponseHeaders(status, out.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(out);
		}
	}

	Object route(String path) {
		switch (path) {
		case "/users/login": return login();
		case "/users/create": return createUser();
		case "/users/anonymous": return env(0, "OK", account(cur = newUser(true)));
		case "/users/forgot": return forgot();
		case "/users/edit": return editUser();
		case "/users/active": return active();
		case "/partner/validate": return validateModel();
		case "/sidebar": return sideBar();
		case "/sidebar/company": return isActive(company(p("company_id"))) ? env(0, "OK", null) : env(3, "No active company", null);
		case "/strings": return env(0, "OK", o("en", new ArrayList<>()));
		case "/activity/send": return sendActivity();
		case "/activity/last_week": return lastWeek();
		case "/activity/weekly": return weekly();
		case "/activity/day": return specificDay();
		case "/activity/global_totals": return globalTotals();
		case "/graph": return graph();
		case "/heart_age/by_user": return heartAgeByUser();
		case "/heart_age/retake": return retakeHeartAge();
		case "/heart_age/plus_week": return plusWeek();
		case "/heart_age/save": return saveHeartAge();
		case "/badges": return badges();
		case "/badges/milestones": return milestones();
		case "/badges/new": return newBadges();
		case "/badges/competition": return competition();
		case "/badges/early_bird": return dayBadge("early_bird_badge_total", true);
		case "/badges/park_ranger": return dayBadge("location_badge_total", false);
		case "/badges/super_user":
		case "/badges/super_user_pro": return superUser();
		case "/foursquare/venues/search": return venues();
		case "/groups": return userGroups();
		case "/groups/create": return createGroup();
		case "/groups/join": return joinGroup();
		case "/groups/leave": return leaveGroup();
		case "/groups/today": return todayGroup();
		case "/groups/total": return totalGroup();
		case "/groups/friends_fb": return friends();
		case "/groups/invites": return invites();
		case "/challenges": return env(0, "OK", data.get("challenges"));
		case "/challenges/active": return activeChallenge();
		case "/challenges/create": return createChallenge();
		case "/challenges/close": return closeChallenge();
		default: return null;
		}
	}

	// ---- accounts

	/** The one place an account is made, with its XMPP account u.xmpp@localhost (password xmpp_key) on the chat server. */
	User newUser(boolean anonymous) {
		User u = new User();
		u.id = nextUser++;
		u.anonymous = anonymous;
		u.xmpp = "user" + u.id;
		users.put(u.id, u);
		try {
			new ProcessBuilder("prosodyctl", "--config", CHAT_CONFIG, "register", u.xmpp, XMPP_SERVICE, XMPP_KEY).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		} catch (IOException | InterruptedException e) {
			System.err.println("No XMPP account for " + u.xmpp + ": " + e);
		}
		return u;
	}

	Map<String, Object> account(User u) {
		Map<String, Object> a = o("id", u.id, "email", u.s("email"), "first_name", u.s("first_name"), "last_name", u.s("last_name"),
				"xmpp_username", u.xmpp, "anonymous", u.anonymous ? 1 : 0);
		for (String k : new String[] {"fb_id", "gender", "year_of_birth", "height", "weight", "step_length", "push_notifications", "language", "device_token", "active_date"}) {
			if (!u.s(k).isEmpty()) {
				a.put(k, u.s(k));
			}
		}
		return a;
	}

	/** Copies every user[key] the app sent onto the account. */
	void copyFields(User u) {
		for (Map.Entry<String, String> e : q.entrySet()) {
			String k = e.getKey();
			if (k.startsWith("user[") && k.endsWith("]") && !k.equals("user[id]") && !k.equals("user[users_id]")) {
				String v = e.getValue(); // the settings screen sends push_notifications as true/false, sign-up and start-up as 1
				u.f.put(k.substring(5, k.length() - 1), k.equals("user[push_notifications]") ? v.replace("true", "1").replace("false", "0") : v);
			}
		}
	}

	Object login() {
		for (User u : users.values()) {
			if (!u.anonymous && !u.s("password").isEmpty() && u.s("email").equalsIgnoreCase(p("user[email]"))
					&& u.s("password").equalsIgnoreCase(p("user[password]"))) {
				return env(0, "OK", account(cur = u));
			}
		}
		return env(1, "Wrong email or password", null);
	}

	/** Email sign-up, or with user[fb_id] a Facebook log-in that creates the account the first time. */
	Object createUser() {
		String fb = p("user[fb_id]"), email = p("user[email]");
		User byFb = null, byEmail = null;
		for (User v : users.values()) {
			if (!fb.isEmpty() && fb.equals(v.s("fb_id"))) {
				byFb = v;
			}
			if (!email.isEmpty() && !v.anonymous && email.equalsIgnoreCase(v.s("email"))) {
				byEmail = v;
			}
		}
		if (fb.isEmpty() && (email.isEmpty() || p("user[password]").isEmpty())) return env(2, "Email and password are required", null);
		if (fb.isEmpty() && byEmail != null) return env(1, "This email is already registered", null);
		User u = byFb != null ? byFb : byEmail != null ? byEmail : newUser(false);
		copyFields(u);
		return env(0, "OK", account(cur = u));
	}

	Object forgot() {
		for (User u : users.values()) {
			if (!u.anonymous && !p("email").isEmpty() && u.s("email").equalsIgnoreCase(p("email"))) return env(0, "A password reminder was sent to " + p("email"), null);
		}
		return env(2, "Unknown email", null);
	}

	Object editUser() {
		User u = user(p("user[id]"));
		if (u == null) return unknownUser();
		copyFields(u);
		return env(0, "OK", account(u));
	}

	/** The start-up report: the account holding this device token was active on the reported day. */
	Object active() {
		for (User u : users.values()) {
			if (!p("user[device_token]").isEmpty() && p("user[device_token]").equals(u.s("device_token"))) {
				u.f.put("active_date", p("user[date]"));
			}
		}
		return env(0, "OK", o("device_token", p("user[device_token]"), "date", p("user[date]")));
	}

	Object validateModel() {
		boolean valid = false;
		for (Object prefix : list(map(data.get("partner")).get("models"))) {
			valid |= p("model").toUpperCase().startsWith((String) prefix);
		}
		User u = user(p("user_id"));
		Map<String, Object> r = env(0, "OK", valid ? o("samsung_group_id", partner.id, "xmpp_username", u == null ? null : u.xmpp) : null);
		r.put("isValid", valid);
		return r;
	}

	Object sideBar() {
		User u = user(p("user_id"));
		Map<String, Object> c = null;
		for (Group g : groups.values()) {
			if (u != null && g.company != null && g.members.containsKey(u.id) && isActive(g.company)) {
				c = g.company;
			}
		}
		if (c == null) return env(3, "No company side bar", new ArrayList<>());
		Map<String, Object> s = new LinkedHashMap<>(map(c.get("sidebar")));
		s.put("company_id", c.get("id"));
		s.put("button_url", base + "/company?company_id=" + num(c.get("id")));
		return env(0, "OK", List.of(s));
	}

	// ---- activity

	Object sendActivity() {
		User u = user(p("user_daily[users_id]"));
		if (u == null) return unknownUser();
		Day d = new Day();
		d.day = date(p("user_daily[day]")).toString();
		double goal = pd(p("user_daily[daily_goal]"), 0);
		d.goal = goal > 0 ? goal : goalOn(u, d.day);
		d.sStroll = (int) pd(p("user_daily[steps_stroll]"), 0);
		d.sWalk = (int) pd(p("user_daily[steps_walk]"), 0);
		d.sRun = (int) pd(p("user_daily[steps_run]"), 0);
		d.dStroll = pd(p("user_daily[distance_stroll]"), 0);
		d.dWalk = pd(p("user_daily[distance_walk]"), 0);
		d.dRun = pd(p("user_daily[distance_run]"), 0);
		u.days.put(d.day, d); // each upload carries the day's running totals, so it replaces the earlier one
		u.lastUpdate = now();
		return env(0, "OK", day(d));
	}

	/** The 7 days ending at user_daily[day] (days without uploads at 0), newest first, with all-time totals. */
	Object lastWeek() {
		User u = user(p("user_daily[users_id]"));
		if (u == null) return unknownUser();
		LocalDate d = date(p("user_daily[day]"));
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			l.add(day(stored(u, d.minusDays(i).toString())));
		}
		Day t = sum(u, "", "9999");
		Map<String, Object> r = env(0, "OK", l);
		r.put("totals", o("total_distance", t.dist(), "total_steps", t.steps(), "total_distance_stroll", t.dStroll,
				"total_distance_walk", t.dWalk, "total_distance_run", t.dRun));
		return r;
	}

	/** Monday-to-Sunday sums of every week with uploads up to user_daily[day], newest first. */
	Object weekly() {
		User u = user(p("user_daily[users_id]"));
		if (u == null) return unknownUser();
		TreeMap<String, Object> weeks = new TreeMap<>();
		for (String d : u.days.headMap(date(p("user_daily[day]")).toString(), true).keySet()) {
			String m = monday(d);
			Map<String, Object> w = day(sum(u, m, LocalDate.parse(m).plusDays(6).toString()));
			w.remove("day");
			w.put("week_start", m);
			weeks.put(m, w);
		}
		List<Object> l = new ArrayList<>(weeks.descendingMap().values());
		return l.isEmpty() ? env(1, "No activity", l) : env(0, "OK", l);
	}

	Object specificDay() {
		User u = user(p("user_daily[users_id]"));
		if (u == null) return unknownUser();
		return env(0, "OK", day(stored(u, date(p("user_daily[day]")).toString())));
	}

	/** The upload of a day, or an empty day under the goal then in force. */
	static Day stored(User u, String d) {
		Day x = u.days.get(d);
		if (x == null) {
			x = new Day();
			x.day = d;
			x.goal = goalOn(u, d);
		}
		return x;
	}

	Object globalTotals() {
		double t = 0;
		for (User u : users.values()) {
			t += sum(u, "", "9999").dist();
		}
		return env(0, "OK", o("total_distance", t));
	}

	Map<String, Object> day(Day d) {
		return o("day", d.day, "daily_goal", d.goal, "total_steps", d.steps(), "steps_stroll", d.sStroll, "steps_walk", d.sWalk,
				"steps_run", d.sRun, "total_distance", d.dist(), "distance_stroll", d.dStroll, "distance_walk", d.dWalk, "distance_run", d.dRun);
	}

	/** Sums the uploads from..to (inclusive); the goal is the last one in the range. */
	static Day sum(User u, String from, String to) {
		Day s = new Day();
		s.day = from;
		for (Day x : u.days.subMap(from, true, to, true).values()) {
			s.goal = x.goal;
			s.sStroll += x.sStroll;
			s.sWalk += x.sWalk;
			s.sRun += x.sRun;
			s.dStroll += x.dStroll;
			s.dWalk += x.dWalk;
			s.dRun += x.dRun;
		}
		return s;
	}

	/** The daily goal in force on a day: that of the latest upload on or before it. */
	static double goalOn(User u, String day) {
		Map.Entry<String, Day> e = u.days.floorEntry(day);
		return e == null ? DEFAULT_GOAL : e.getValue().goal;
	}

	// ---- graphs

	Object graph() {
		User u = user(p("user_id"));
		if (u == null) return unknownUser();
		LocalDate d = date(p("date"));
		Map<String, Object> r = env(0, "OK", null);
		r.put("total_distance", String.valueOf(sum(u, "", "9999").dist()));
		r.put("all", series(u, d, 8, 30));
		r.put("week", series(u, d, 7, 1));
		r.put("month", series(u, d, 6, 5));
		r.put("eight_weeks", series(u, d, 8, 7));
		double goal = 7 * goalOn(u, d.toString()), last = sum(u, d.minusDays(6).toString(), d.toString()).dist();
		r.put("progress", o("percentage_to complete", String.valueOf(Math.min(100, Math.round(100 * last / goal))),
				"weekly_goal", String.valueOf(goal), "last_week_distance", String.valueOf(last)));
		return r;
	}

	/** count bars of size days each, oldest first, the last ending on end; goal = sum of the daily goals. */
	Map<String, Object> series(User u, LocalDate end, int count, int size) {
		List<Object> run = new ArrayList<>(), walk = new ArrayList<>(), stroll = new ArrayList<>();
		for (int i = count - 1; i >= 0; i--) {
			LocalDate to = end.minusDays((long) i * size), from = to.minusDays(size - 1);
			Day s = sum(u, from.toString(), to.toString());
			double goal = 0;
			for (LocalDate x = from; !x.isAfter(to); x = x.plusDays(1)) {
				goal += goalOn(u, x.toString());
			}
			run.add(o("day", from.toString(), "distance", s.dRun, "goal", goal));
			walk.add(o("day", from.toString(), "distance", s.dWalk, "goal", goal));
			stroll.add(o("day", from.toString(), "distance", s.dStroll, "goal", goal));
		}
		return o("data", o("distance_run", run, "distance_walk", walk, "distance_stroll", stroll));
	}

	// ---- heart age

	/*
	 * Heart age, a simple formula of this stand-in (not a clinical one): the real age, plus 5 years
	 * for a smoker (2 if stopped within the last year), half a year per BMI point over 25, 2 years
	 * per point of total/HDL cholesterol ratio over 4, a year per 10 mmHg of systolic pressure over
	 * 120, 1 if a doctor called the pressure high, 2 on pressure medication, 4 if diabetic, 5 with a
	 * heart condition, 2 for a mother with heart disease before 65 and 2 for a father before 55;
	 * minus half a year per unit of weekly activity, at most 3. Capped to between 10 years under
	 * and 20 years over the real age.
	 */
	Object saveHeartAge() {
		User u = user(p("user_id"));
		if (u == null) return unknownUser();
		int age = (int) pd(p("person_age"), 40);
		double h = age, metres = pd(p("person_height_cm"), 0) / 100, kg = pd(p("person_weight_kg"), 0);
		double total = pd(p("cholesterol_total_mgdl"), 0), hdl = pd(p("cholesterol_hdl_mgdl"), 0);
		double mother = pd(p("heartdisease_mother_age"), 0), father = pd(p("heartdisease_father_age"), 0);
		h += p("person_is_smoker").equals("1") ? 5 : p("smoking_stopped_in_last_year").equals("1") ? 2 : 0;
		h += metres > 0 && kg > 0 ? Math.max(0, kg / (metres * metres) - 25) / 2 : 0;
		h += total > 0 && hdl > 0 ? Math.max(0, total / hdl - 4) * 2 : 0;
		h += Math.max(0, pd(p("blood_pressure_mmhg"), 120) - 120) / 10;
		h += (p("blood_pressure_doctor_high").equals("1") ? 1 : 0) + (p("blood_pressure_medication").equals("1") ? 2 : 0);
		h += (p("person_is_diabetic").equals("1") ? 4 : 0) + (p("person_heart_condition").equals("1") ? 5 : 0);
		h += (mother > 0 && mother < 65 ? 2 : 0) + (father > 0 && father < 55 ? 2 : 0);
		h -= Math.min(3, pd(p("activity_average_week"), 0) / 2);
		u.testAge = age;
		u.testHeart = (int) Math.round(Math.max(age - 10, Math.min(age + 20, h)));
		u.testDay = LocalDate.now().toString();
		u.tested = true;
		u.extraWeeks = 0;
		u.heartWeeksSent = 0;
		Map<String, Object> r = env(5, "Heart age saved", null);
		r.put("result", o("scenarios", o("capped_heart_age", u.testHeart, "heart_age", h)));
		return r;
	}

	/** 7 no test; 6 test taken, no week tracked yet; 0 with one entry per tracked week (at most 8). */
	Object heartAgeByUser() {
		User u = user(p("user_id"));
		if (u == null) return unknownUser();
		if (u.testDay == null) return env(7, "No heart age test taken", o());
		List<Object> weeks = heartWeeks(u, date(p("date")));
		Map<String, Object> r = weeks.isEmpty() ? env(6, "First week", o("capped_heart_age", u.testHeart)) : env(0, "OK", weeks);
		r.put("newHeartAgeItem", weeks.size() > u.heartWeeksSent ? 1 : 0);
		u.heartWeeksSent = weeks.size();
		return r;
	}

	/** Each day of a tracked week on which the daily goal was reached wins back one week of heart age. */
	List<Object> heartWeeks(User u, LocalDate d) {
		LocalDate start = LocalDate.parse(u.testDay);
		long n = Math.min(8, Math.max(0, ChronoUnit.DAYS.between(start, d) / 7 + u.extraWeeks));
		List<Object> l = new ArrayList<>();
		int total = 0;
		for (int i = 0; i < n; i++) {
			int good = 0;
			for (int k = 0; k < 7; k++) {
				Day x = u.days.get(start.plusDays(7 * i + k).toString());
				good += x != null && x.dist() >= x.goal ? 1 : 0;
			}
			total += good;
			l.add(o("final_sign", total > 0 ? "-" : "+", "final_weeks", total, "years", total / 52, "weeks", good,
					"capped_heart_age", Math.max(Math.min(u.testAge, u.testHeart), u.testHeart - total / 52)));
		}
		return l;
	}

	Object retakeHeartAge() {
		User u = user(p("user_id"));
		if (u == null) return unknownUser();
		u.testDay = null;
		u.heartWeeksSent = 0;
		return env(0, "OK", null);
	}

	/** Moves the user's tracked weeks on by one. */
	Object plusWeek() {
		User u = user(p("user_id"));
		if (u == null) return unknownUser();
		if (u.testDay == null) return env(7, "No heart age test taken", null);
		u.extraWeeks++;
		return env(0, "OK", o("weeks", heartWeeks(u, LocalDate.now()).size()));
	}

	// ---- badges

	/*
	 * Badge rules: welcome, once the account exists; early bird, one per day the app reported
	 * 3 km before 9:00; health heart, one per Monday-Sunday week whose distance reached 7 times the
	 * daily goal; heart (bupa_heart_badge), once a heart-age test was taken; group leader, owning a
	 * group; super user / pro, opening the app 7 / 30 days in a row; park ranger (location), one
	 * per day with a park check-in; daily 5k..20k, one per day of that many metres; calorie burner,
	 * one per day of 500 kcal (100 kcal per mile, as the app counts); walk the world 1..5, each
	 * fifth of the equator (40,075 km) walked in all; strider, a day of a marathon (42,195 m);
	 * Facebook invite, having invited; company badge, one per badge_distance walked since joining
	 * the company's group.
	 */
	Map<String, Integer> counts(User u) {
		Map<String, Integer> c = new LinkedHashMap<>();
		int[] daily = new int[4];
		int calories = 0, strider = 0;
		for (Day d : u.days.values()) {
			for (int i = 0; i < 4; i++) {
				daily[i] += d.dist() >= 5000 * (i + 1) ? 1 : 0;
			}
			calories += d.dist() / 1609.344 * 100 >= 500 ? 1 : 0;
			strider = d.dist() >= 42195 ? 1 : strider;
		}
		boolean leader = false;
		for (Group g : groups.values()) {
			leader |= g.owner == u.id;
		}
		double total = sum(u, "", "9999").dist();
		c.put("welcome_badge", 1);
		c.put("early_bird_badge", u.earlyBird.size());
		c.put("health_heart_badge", weeklyGoals(u, false));
		c.put("bupa_heart_badge", u.tested ? 1 : 0);
		c.put("group_leader_badge", leader ? 1 : 0);
		c.put("super_user_badge", longestRun(u.opens) >= 7 ? 1 : 0);
		c.put("super_user_pro_badge", longestRun(u.opens) >= 30 ? 1 : 0);
		c.put("location_badge", u.parks.size());
		for (int i = 0; i < 4; i++) {
			c.put("daily_challenge_" + 5 * (i + 1) + "k_badge", daily[i]);
		}
		c.put("calories_badge", calories);
		for (int i = 1; i <= 5; i++) {
			c.put("walk_world" + i + "_badge", total >= 40075000.0 * i / 5 ? 1 : 0);
		}
		c.put("chad_strider_badge", strider);
		c.put("facebook_invite_badge", u.invites > 0 ? 1 : 0);
		return c;
	}

	/** Monday-Sunday weeks that reached 7 times the daily goal: how many, or (metres) the sum of those weekly goals. */
	int weeklyGoals(User u, boolean metres) {
		double n = 0;
		for (String m : new TreeSet<>(u.days.keySet().stream().map(Server::monday).toList())) {
			String end = LocalDate.parse(m).plusDays(6).toString();
			double goal = 7 * goalOn(u, end);
			n += sum(u, m, end).dist() >= goal ? (metres ? goal : 1) : 0;
		}
		return (int) n;
	}

	List<Map<String, Object>> companyBadges(User u) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Group g : groups.values()) {
			if (g.company != null && g.members.containsKey(u.id)) {
				Map<String, Object> b = new LinkedHashMap<>(map(g.company.get("badge")));
				double dist = sum(u, g.members.get(u.id).substring(0, 10), "9999").dist();
				b.put("company_id", g.company.get("id"));
				b.put("badge_image", base + "/images/company_badge_" + num(g.company.get("id")) + ".png");
				b.put("user_total", (int) (dist / dbl(b.get("badge_distance"))));
				b.put("user_distance", dist);
				l.add(b);
			}
		}
		return l;
	}

	/** Checks the user's challenges and queues every badge whose count went up since the last check. */
	void refresh(User u) {
		for (Group g : groups.values()) {
			if (g.members.containsKey(u.id)) {
				evaluate(g);
			}
		}
		Map<String, Integer> now = counts(u);
		for (Map.Entry<String, Integer> e : now.entrySet()) {
			if (e.getValue() > u.seen.getOrDefault(e.getKey(), 0)) {
				u.pending.add(new Object[] {2, o("badge_name", e.getKey())});
			}
		}
		for (Map<String, Object> b : companyBadges(u)) {
			String k = "company_" + num(b.get("badge_company_id"));
			if (num(b.get("user_total")) > u.seen.getOrDefault(k, 0)) {
				u.pending.add(new Object[] {0, b});
			}
			now.put(k, num(b.get("user_total")));
		}
		u.seen = now;
	}

	Object badges() {
		User u = user(p("badge[users_id]"));
		if (u == null) return unknownUser();
		Map<String, Object> r = new LinkedHashMap<>();
		for (Map.Entry<String, Integer> e : counts(u).entrySet()) {
			boolean withTotal = WITH_TOTAL.contains(e.getKey());
			r.put(e.getKey(), withTotal ? Math.min(1, e.getValue()) : e.getValue());
			if (withTotal) {
				r.put(e.getKey() + "_total", e.getValue());
			}
		}
		List<Object> challenges = new ArrayList<>();
		u.challenges.forEach((id, n) -> challenges.add(o("challenges_id", id, "total", n)));
		r.put("badges_challenges", challenges);
		r.put("badges_companies", companyBadges(u));
		return env(0, "OK", r);
	}

	/** Badges earned since the last call, then forgotten; the pop-up shows company, challenge, plain, notification in that order. */
	Object newBadges() {
		User u = user(p("badge[users_id]"));
		if (u == null) return unknownUser();
		refresh(u);
		u.pending.sort(Comparator.comparingInt(e -> (Integer) e[0]));
		List<Object> list = new ArrayList<>(), company = new ArrayList<>(), challenge = new ArrayList<>(), notes = new ArrayList<>();
		for (Object[] e : u.pending) {
			Map<String, Object> m = map(e[1]);
			int kind = (Integer) e[0];
			if (kind == 0) {
				company.add(o("title", m.get("badge_name"), "image", m.get("badge_image"), "caption", m.get("badge_caption"), "distance", m.get("badge_distance")));
			} else if (kind != 2) {
				(kind == 1 ? challenge : notes).add(m);
			}
			list.add(kind == 0 || kind == 2 ? o("badge_name", m.get("badge_name")) : o("badge_name", "challenge"));
		}
		u.pending.clear();
		Map<String, Object> r = env(0, "OK", list);
		r.put("badges_companies", List.of(company));
		r.put("challenge_badges", List.of(challenge));
		r.put("challenge_notifications", List.of(notes));
		return r;
	}

	Object milestones() {
		User u = user(p("badge[users_id]"));
		if (u == null) return unknownUser();
		double reached = 0; // metres: the daily goals of the days that reached them (the app pages and draws them as distances)
		for (Day x : u.days.values()) {
			reached += x.dist() >= x.goal ? x.goal : 0;
		}
		double goal = goalOn(u, date(p("badge[day]")).toString());
		return env(0, "OK", o("user", o("current_daily_goal", (int) goal, "current_weekly_goal", (int) (7 * goal), "daily_goals_reached", (int) reached,
				"total_distance", (int) sum(u, "", "9999").dist(), "weekly_goals_reached", weeklyGoals(u, true))));
	}

	Object competition() {
		User u = user(p("user[users_id]"));
		if (u == null) return unknownUser();
		if (u.competition) return env(4, "Already registered", null);
		u.competition = true;
		return env(0, "Registered", null);
	}

	/** Early bird and park ranger: one per day reported. */
	Object dayBadge(String key, boolean earlyBird) {
		User u = user(p("badge[users_id]"));
		if (u == null) return unknownUser();
		Set<String> days = earlyBird ? u.earlyBird : u.parks;
		days.add(date(p("badge[day]")).toString());
		return env(0, "OK", o(key, days.size()));
	}

	Object superUser() {
		User u = user(p("badge[users_id]"));
		if (u == null) return unknownUser();
		u.opens.add(date(p("badge[day]")).toString());
		return env(0, "OK", o("days_in_a_row", longestRun(u.opens)));
	}

	static int longestRun(Set<String> days) {
		int best = 0, run = 0;
		LocalDate prev = null;
		for (String s : days) {
			LocalDate d = LocalDate.parse(s);
			run = prev != null && prev.plusDays(1).equals(d) ? run + 1 : 1;
			best = Math.max(best, run);
			prev = d;
		}
		return best;
	}

	/** Foursquare venue search: the parks of the data file within radius of ll, nearest first. */
	Object venues() {
		List<Map<String, Object>> found = new ArrayList<>();
		// Only ll and radius are read. Foursquare's venue search also filters by query, categoryId
		// and limit, and it checks the client credentials and version it is sent.
		String[] ll = p("ll").split(",");
		if (ll.length == 2) {
			double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
			int i = 0;
			for (Object park : list(data.get("parks"))) {
				Map<String, Object> k = map(park);
				long d = Math.round(metres(lat, lng, dbl(k.get("lat")), dbl(k.get("lng"))));
				i++;
				if (d <= pd(p("radius"), 1000)) {
					found.add(o("id", "park" + i, "name", k.get("name"), "location", o("lat", k.get("lat"), "lng", k.get("lng"), "distance", d)));
				}
			}
			found.sort(Comparator.comparingLong(v -> (Long) map(v.get("location")).get("distance")));
		}
		// If ll is missing or does not have two parts, the answer is still code 200 with no
		// venues. Foursquare reports a 400 parameter error in meta instead.
		return o("meta", o("code", 200), "response", o("venues", found));
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742000 * Math.asin(Math.sqrt(a));
	}

	// ---- groups

	Group newGroup(String name, int type, String token, Map<String, Object> company, int max) {
		Group g = new Group();
		g.id = nextGroup++;
		g.name = name;
		g.owner = -1;
		g.type = type;
		g.company = company;
		g.max = max;
		g.created = now();
		while (token == null) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
			}
			token = b.toString();
			for (Group x : groups.values()) {
				token = x.token.equals(token) ? null : token;
			}
		}
		g.token = token;
		groups.put(g.id, g);
		return g;
	}

	int groupCount(User u) {
		int n = 0;
		for (Group g : groups.values()) {
			n += g != partner && g.members.containsKey(u.id) ? 1 : 0;
		}
		return n;
	}

	/** A member's share: what they walked since joining. */
	Day share(Group g, int id) {
		return sum(users.get(id), g.members.get(id).substring(0, 10), "9999");
	}

	double total(Group g) {
		double t = 0;
		for (int id : g.members.keySet()) {
			t += share(g, id).dist();
		}
		return t;
	}

	Map<String, Object> groupInfo(Group g, User u) {
		return o("id", g.id, "token", g.token, "name", g.name, "total_distance", total(g), "users_id", g.owner, "group_owner", g.owner == u.id ? 1 : 0,
				"status", 1, "type", g.type, "organization_name", g.company == null ? "" : g.company.get("name"), "created", g.created,
				"joined", g.members.get(u.id), "group_active_users", g.members.size());
	}

	Map<String, Object> member(User m, double distance, int steps) {
		return o("users_id", m.id, "id", m.id, "first_name", m.s("first_name"), "last_name", m.s("last_name"), "email", m.s("email"),
				"fb_id", m.s("fb_id"), "total_distance", distance, "total_steps", steps);
	}

	/** group[samsung]=true puts a (non-anonymous) partner-device user into the partner group. */
	Object userGroups() {
		User u = user(p("group[user_id]"));
		if (u == null) return unknownUser();
		if (p("group[samsung]").equals("true") && !u.anonymous && !partner.members.containsKey(u.id)) {
			partner.members.put(u.id, now());
		}
		List<Object> l = new ArrayList<>();
		for (Group g : groups.values()) {
			if (g.members.containsKey(u.id)) {
				Day today = u.days.get(LocalDate.now().toString());
				l.add(o("group_id", g.id, "group_token", g.token, "group_name", g.name, "group_total_distance", total(g), "users_id", g.owner,
						"group_owner", g.owner == u.id ? 1 : 0, "status", 1, "type", g.type, "organization_name", g.company == null ? "" : g.company.get("name"),
						"joined", g.members.get(u.id), "created", g.created, "user_last_update", u.lastUpdate,
						"user_daily_distance", today == null ? 0.0 : today.dist(), "user_overall_distance", share(g, u.id).dist()));
			}
		}
		Map<String, Object> r = l.isEmpty() ? env(7, "No groups", l) : env(0, "OK", l);
		r.put("samsunGroupId", partner.id);
		return r;
	}

	Object createGroup() {
		User u = user(p("group[user_id]"));
		if (u == null) return unknownUser();
		if (groupCount(u) >= num(data.get("max_groups"))) return env(6, "Too many groups", null);
		Group g = newGroup(p("group[name]"), 0, null, null, num(data.get("max_members")));
		g.owner = u.id;
		g.members.put(u.id, g.created);
		return env(0, "OK", groupInfo(g, u));
	}

	/** 3 bad code, 11 the partner group (joined only by the partner check), 8 member already, 6 too many groups, 12 full. */
	Object joinGroup() {
		User u = user(p("group[user_id]"));
		if (u == null) return unknownUser();
		Group g = null;
		for (Group x : groups.values()) {
			g = x.token.equalsIgnoreCase(p("group[token]").trim()) ? x : g;
		}
		if (g == null) return env(3, "Wrong group code", null);
		if (g == partner) return env(11, "This group can't be joined with a code", null);
		if (g.members.containsKey(u.id)) return env(8, "Already a member", null);
		if (groupCount(u) >= num(data.get("max_groups"))) return env(6, "Too many groups", null);
		if (g.members.size() >= g.max) return env(12, "The group is full", null);
		g.members.put(u.id, now());
		Map<String, Object> d = o("group", groupInfo(g, u));
		Map<String, Object> r = env(0, "OK", d);
		if (g.company != null) {
			Map<String, Object> card = map(g.company.get("card"));
			String image = base + "/images/company_" + num(g.company.get("id")) + ".png";
			d.put("corporate_card", o("language", card.get("language"), "name", g.company.get("name"), "image", image, "title", card.get("title"), "copy", card.get("copy")));
			if (isActive(g.company)) { // the company's running programme: the corporate data dialog instead of the card
				r.put("corporate_group", 1);
				r.put("corporate_data", o("title", card.get("title"), "image", image, "message", card.get("message"), "company_id", String.valueOf(num(g.company.get("id")))));
			}
		}
		return r;
	}

	Object leaveGroup() {
		User u = user(p("group[user_id]"));
		Group g = group(p("group[group_id]"));
		if (u == null || g == null || g.members.remove(u.id) == null) return env(3, "Not a member of that group", null);
		return env(0, "OK", null);
	}

	Object todayGroup() {
		Group g = group(p("group[id]"));
		if (g == null) return env(3, "Unknown group", null);
		String d = date(p("group[day]")).toString();
		List<Object> l = new ArrayList<>();
		double t = 0;
		for (int id : g.members.keySet()) {
			Day x = users.get(id).days.get(d);
			t += x == null ? 0 : x.dist();
			l.add(member(users.get(id), x == null ? 0.0 : x.dist(), x == null ? 0 : x.steps()));
		}
		return env(0, "OK", o("group", o("id", g.id, "name", g.name, "day", d, "total_distance", t), "users", l));
	}

	Object totalGroup() {
		Group g = group(p("group[id]"));
		if (g == null) return env(3, "Unknown group", null);
		List<Object> l = new ArrayList<>();
		for (int id : g.members.keySet()) {
			Day s = share(g, id);
			l.add(member(users.get(id), s.dist(), s.steps()));
		}
		return env(0, "OK", o("group", o("id", g.id, "name", g.name, "token", g.token, "users_id", g.owner, "total_distance", total(g),
				"xmpp_room_conference", "group" + g.id + "@conference." + XMPP_SERVICE), "users", l));
	}

	Object friends() {
		List<Object> l = new ArrayList<>();
		for (User u : users.values()) {
			if (!u.s("fb_id").isEmpty() && fbIds.contains(u.s("fb_id"))) {
				l.add(o("fb_id", u.s("fb_id"), "id", u.id));
			}
		}
		return l.isEmpty() ? env(3, "None of these friends uses the app", l) : env(0, "OK", l);
	}

	Object invites() {
		User u = user(p("badge[users_id]"));
		if (u == null) return unknownUser();
		u.invites += (int) pd(p("badge[invites]"), 0);
		return env(0, "OK", o("invites", u.invites));
	}

	// ---- challenges

	Map<String, Object> challengeDef(String id) {
		for (Object category : list(data.get("challenges"))) {
			for (Object c : list(map(category).get("challenges"))) {
				if (String.valueOf(num(map(c).get("challenge_id"))).equals(id.trim())) return map(c);
			}
		}
		return null;
	}

	/** Distance walked since from by the group (only == null) or one member; daily: the best single day. */
	double progress(Group g, User only, String from, boolean daily) {
		Map<String, Double> perDay = new TreeMap<>();
		for (int id : g.members.keySet()) {
			if (only == null || only.id == id) {
				for (Day x : users.get(id).days.tailMap(from, true).values()) {
					perDay.merge(x.day, x.dist(), Double::sum);
				}
			}
		}
		double t = 0;
		for (double v : perDay.values()) {
			t = daily ? Math.max(t, v) : t + v;
		}
		return t;
	}

	/** Individual challenges: a badge to each member reaching the distance, complete when all have. Group ones: a notification to all. */
	void evaluate(Group g) {
		Challenge c = g.active;
		if (c == null || c.complete) {
			return;
		}
		String from = c.created.substring(0, 10);
		boolean daily = Boolean.TRUE.equals(c.def.get("challenge_daily")), individual = num(c.def.get("challenge_individual")) == 1;
		double target = dbl(c.def.get("challenge_total_distance"));
		int challengeId = num(c.def.get("challenge_id"));
		for (int id : g.members.keySet()) {
			if (individual && !c.done.contains(id) && progress(g, users.get(id), from, daily) >= target) {
				c.done.add(id);
				users.get(id).challenges.merge(challengeId, 1, Integer::sum);
				users.get(id).pending.add(new Object[] {1, o("challenge_id", challengeId, "challenge_individual", 1, "challenge_name", c.def.get("challenge_name"),
						"challenge_image", base + "/images/challenge_" + challengeId + ".png", "challenge_description", c.def.get("challenge_description"),
						"group_owner", g.owner == id ? 1 : 0, "group_id", g.id, "group_name", g.name)});
			}
		}
		c.complete = individual ? c.done.containsAll(g.members.keySet()) : progress(g, null, from, daily) >= target;
		if (c.complete) {
			c.completedAt = now();
			g.completed.add(o("challenge_id", challengeId, "challenge_name", c.def.get("challenge_name"),
					"challenge_total_distance", c.def.get("challenge_total_distance"), "completed", c.completedAt));
			for (int id : individual ? Set.<Integer>of() : g.members.keySet()) {
				c.done.add(id);
				users.get(id).challenges.merge(challengeId, 1, Integer::sum);
				users.get(id).pending.add(new Object[] {3, o("group_name", g.name, "group_id", g.id)});
			}
		}
	}

	/** 0 with the running challenge, 6 when none runs; both carry the completed ones. */
	Object activeChallenge() {
		Group g = group(p("group_id"));
		if (g == null) return env(3, "Unknown group", null);
		evaluate(g);
		Challenge c = g.active;
		Map<String, Object> d = o("challenge", null, "group", o("total_distance", total(g)), "users", new ArrayList<>(), "challenges completed", g.completed);
		if (c == null) return env(6, "No active challenge", d);
		String from = c.created.substring(0, 10);
		boolean daily = Boolean.TRUE.equals(c.def.get("challenge_daily"));
		Map<String, Object> ch = new LinkedHashMap<>(c.def);
		ch.put("challenge_complete", c.complete ? "1" : "0");
		ch.put("challenge_notified", c.complete ? "1" : "0");
		ch.put("challenge_notified_at", c.completedAt);
		ch.put("challenge_created", c.created);
		d.put("challenge", ch);
		d.put("group", o("total_distance", progress(g, null, from, daily)));
		List<Object> l = new ArrayList<>();
		for (int id : g.members.keySet()) {
			User m = users.get(id);
			l.add(o("id", m.id, "first_name", m.s("first_name"), "last_name", m.s("last_name"), "email", m.s("email"), "fb_id", m.s("fb_id"),
					"complete", c.done.contains(id), "created", g.members.get(id), "total_distance", progress(g, m, from, daily)));
		}
		d.put("users", l);
		return env(0, "OK", d);
	}

	/** Only the owner starts one; a new one replaces the running one. */
	Object createChallenge() {
		Group g = group(p("Challenge[group_id]"));
		User u = user(p("Challenge[user_id]"));
		Map<String, Object> def = challengeDef(p("Challenge[challenge_id]"));
		if (g == null || u == null || def == null) return env(3, "Unknown group, user or challenge", null);
		if (g.owner != u.id) return env(2, "Only the group owner can start a challenge", null);
		Challenge c = new Challenge();
		c.def = def;
		c.created = now();
		g.active = c;
		return env(0, "OK", o("group_id", g.id, "challenge_id", def.get("challenge_id"), "created", c.created));
	}

	Object closeChallenge() {
		Group g = group(p("Challenge[group_id]"));
		User u = user(p("Challenge[user_id]"));
		if (g == null || u == null) return env(3, "Unknown group or user", null);
		if (g.owner != u.id) return env(2, "Only the group owner can end a challenge", null);
		if (g.active == null) return env(6, "No active challenge", null);
		g.active = null;
		return env(0, "OK", null);
	}

	// ---- small helpers

	void form(String s) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
				String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
				if (k.equals("fb_ids[]")) {
					fbIds.add(v);
				}
				q.put(k, v);
			}
		}
	}

	String p(String key) {
		return q.getOrDefault(key, "");
	}

	User user(String id) {
		try {
			return cur = users.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return cur = null;
		}
	}

	Group group(String id) {
		try {
			return groups.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	Map<String, Object> company(String id) {
		for (Object c : list(data.get("companies"))) {
			if (String.valueOf(num(map(c).get("id"))).equals(id)) return map(c);
		}
		return null;
	}

	static boolean isActive(Map<String, Object> company) {
		return company != null && Boolean.TRUE.equals(company.get("active"));
	}

	static Map<String, Object> unknownUser() {
		return env(1, "Unknown user", null);
	}

	static Map<String, Object> env(int code, String text, Object data) {
		Map<String, Object> m = o("responseErrorCode", code, "responseTxt", text);
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return (List<Object>) o;
	}

	static int num(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	static double dbl(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}

	static double pd(String s, double otherwise) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static LocalDate date(String s) {
		return s.length() < 10 ? LocalDate.now() : LocalDate.parse(s.substring(0, 10));
	}

	static String monday(String day) {
		LocalDate d = LocalDate.parse(day);
		return d.minusDays(d.getDayOfWeek().getValue() - 1).toString();
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	static void write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				write(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append(sep.equals("{") ? "{}" : "}");
		} else if (o instanceof Collection) {
			String sep = "[";
			for (Object e : (Collection<?>) o) {
				b.append(sep);
				write(b, e);
				sep = ",";
			}
			b.append(sep.equals("[") ? "[]" : "]");
		} else if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 32) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		} else if (o instanceof Double) {
			double d = (Double) o;
			b.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
		} else {
			b.append(o); // null, Integer, Long, Boolean
		}
	}

	/** A small lenient JSON reader for the data file: objects, arrays, strings, numbers (as Double), true, false, null. */
	static Object parse(String s, int[] at) {
		while (Character.isWhitespace(s.charAt(at[0]))) {
			at[0]++;
		}
		char c = s.charAt(at[0]);
		if (c == '{' || c == '[') {
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			at[0]++;
			while (true) {
				while (Character.isWhitespace(s.charAt(at[0]))) {
					at[0]++;
				}
				char d = s.charAt(at[0]);
				if (d == '}' || d == ']') {
					at[0]++;
					return c == '{' ? m : l;
				} else if (d == ',') {
					at[0]++;
				} else if (c == '[') {
					l.add(parse(s, at));
				} else {
					String k = (String) parse(s, at);
					at[0] = s.indexOf(':', at[0]) + 1;
					m.put(k, parse(s, at));
				}
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (at[0]++; (c = s.charAt(at[0]++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(at[0]++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
						at[0] += 4;
					} else if (c == 'n' || c == 't') {
						c = c == 'n' ? '\n' : '\t';
					}
				}
				b.append(c);
			}
			return b.toString();
		}
		int start = at[0];
		while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0) {
			at[0]++;
		}
		String w = s.substring(start, at[0]);
		return w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : w.equals("null") ? null : (Object) Double.valueOf(w);
	}

	/** A 64x64 PNG of a filled circle in one colour (badge and company images for Picasso). */
	static byte[] png(int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 64; y++) {
			raw.write(0);
			for (int x = 0; x < 64; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
				raw.write((x - 31.5) * (x - 31.5) + (y - 31.5) * (y - 31.5) <= 1024 ? 255 : 0);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(64).put(new byte[] {8, 6, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(body);
		out.write(ByteBuffer.allocate(4).putInt(body.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
