// Stand-in for the portal's backend (the JSON API under /m that services/BaytServiceManager calls)
// and for SmartPass's OAuth2 token service (the code-for-token exchange in screens/JSLogin), neither
// of which can be reached here. It keeps its state in memory, seeded at start from
// stubs/backend/seed.json, and computes every answer from that state. start() binds 127.0.0.1 on a
// free port and points the app at it through the system properties jad.backend.url and
// jad.smartpass.token.url. It also stands in for the social networks behind the app's stand-ins in
// stubs/ (Facebook's Graph API, LinkedIn's connections, Twitter's status update), whose friends,
// wall and tweets it keeps in the seed's "social" section, at jad.facebook.graph.url,
// jad.linkedin.api.url and jad.twitter.api.url.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	public static final String SEED = "stubs/backend/seed.json";
	static final String COOKIE = "JADSESSION";
	static final int PER_PAGE = 10;

	/** The fields of a job as PostJob posts them; jobs keep them under these names. */
	static final String[] JOB_FIELDS = { "job_title", "job_description", "job_location", "job_category",
			"jb_industry_as_filter_p", "job_role", "jb_role_as_filter_p", "jb_year", "jb_month", "jb_day",
			"job_timing", "job_option", "salary_range", "job_manages_others", "job_number_of_vacancies",
			"jb_skills", "job_level", "jb_min_work_experience", "jb_max_work_experience", "jb_residence_iso",
			"jb_residence_iso_as_filter_p", "jb_gender", "jb_gender_as_filter_p", "jb_citizen",
			"nationality_as_filter_p", "jb_education", "jb_min_educational_degree",
			"jb_min_educational_degree_as_filter_p", "jb_min_age", "jb_max_age", "jb_age_as_filter_p",
			"jb_auto_response_p", "auto_response_body", "show_contact", "jb_submits_contact", "attachment_type" };

	enum Access { PUBLIC, USER, SEEKER, EMPLOYER }

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	interface Row {
		JSONObject apply(JSONObject o) throws Exception;
	}

	static class Route {
		final Pattern path;
		final Access access;
		final Handler handler;

		Route(String path, Access access, Handler handler) {
			this.path = Pattern.compile(path);
			this.access = access;
			this.handler = handler;
		}
	}

	/** An answer other than 200: the status and the errorMessage BaytServiceManager shows. */
	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One request: its values (query and form together), path match, and signed-in user. */
	static class Req {
		Map<String, String> params;
		Matcher path;
		JSONObject user;
		String session;
		String newSession;

		String opt(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		String need(String key) {
			String v = opt(key);
			if (v.isEmpty())
				throw new Fail(400, "Missing value: " + key);
			return v;
		}

		int num(String key, int fallback) {
			String v = opt(key);
			if (v.isEmpty())
				return fallback;
			try {
				return Integer.parseInt(v);
			} catch (NumberFormatException e) {
				throw new Fail(400, "Bad value for " + key + ": " + v);
			}
		}

		int id(String key) {
			need(key);
			return num(key, 0);
		}

		int pathId() {
			return Integer.parseInt(path.group(1));
		}

		String email(String key) {
			String v = need(key);
			if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				throw new Fail(400, "Not a valid email address: " + v);
			return v;
		}

		String username() {
			return user.optString("username");
		}
	}

	private final HttpServer server;
	private final JSONObject state;
	private final List<Route> routes = new ArrayList<Route>();
	/** session id -> username */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** SmartPass authorization code -> username */
	private final Map<String, String> smartPassCodes = new HashMap<String, String>();
	/** SmartPass access token (the app's sso_token) -> username */
	private final Map<String, String> ssoTokens = new HashMap<String, String>();
	/** path -> requests received, for a test to check */
	private final Map<String, Integer> hits = new HashMap<String, Integer>();
	/** path -> { status, requests left } that a test set to fail */
	private final Map<String, int[]> failures = new HashMap<String, int[]>();

	/** A change a test makes to the state. */
	public interface Change {
		void apply(JSONObject state) throws Exception;
	}

	private BackendServer() throws Exception {
		state = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));

		route("/auth/session2/", Access.PUBLIC, this::signIn);
		route("/auth/fb_session/", Access.PUBLIC, this::signInFacebook);
		route("/auth/sso_session/", Access.PUBLIC, this::signInSmartPass);
		route("/auth/logout/", Access.PUBLIC, this::signOut);
		route("/auth/forgot-password/", Access.PUBLIC, this::forgotPassword);

		route("/jobs/search/", Access.PUBLIC, this::searchJobs);
		route("/jobs/detail/", Access.PUBLIC, this::jobDetail);
		route("/countries/", Access.PUBLIC, this::countries);
		route("/cities/", Access.PUBLIC, this::cities);
		route("/regions/", Access.PUBLIC, this::regions);
		route("/cv/items/", Access.PUBLIC, this::cvItems);
		route("/dynamic_list/", Access.PUBLIC, this::dynamicList);

		route("/jobs/applications/", Access.SEEKER, this::applications);
		route("/job/apply/", Access.SEEKER, this::apply);
		route("/job/unapply/", Access.SEEKER, this::unapply);
		route("/job/questionnaire/", Access.SEEKER, this::questionnaire);
		route("/job/questionnaire/answers/", Access.SEEKER, this::answerQuestionnaire);
		route("/jobs/alerts/", Access.SEEKER, this::alerts);
		route("/cvs/", Access.SEEKER, this::myCvs);
		route("/cv/setdefault/(\\d+)/", Access.SEEKER, this::setDefaultCv);
		route("/cv/refresh/(\\d+)/", Access.SEEKER, this::refreshCv);
		route("/cv/sendmail/", Access.SEEKER, this::mailCv);
		route("/cv/create/", Access.SEEKER, this::createCv);
		route("/cv/upload/", Access.SEEKER, this::uploadCv);
		route("/profile/", Access.SEEKER, this::profile);
		route("/social/recommendations/", Access.SEEKER, this::recommendations);
		route("/social/recommendations/ask_for_recommendations/", Access.SEEKER, this::askRecommendation);
		route("/cv/view/(\\d+)/", Access.USER, this::viewCv);

		route("/emp/registration/", Access.PUBLIC, this::register);
		route("/emp/profile/view-personal-info/", Access.EMPLOYER, this::empProfile);
		route("/emp/profile/update/", Access.EMPLOYER, this::updateEmpProfile);
		route("/emp/get_company_profile/", Access.EMPLOYER, this::company);
		route("/emp/update_company_profile/", Access.EMPLOYER, this::updateCompany);
		route("/emp/check_group_admin/", Access.EMPLOYER, this::checkGroupAdmin);
		route("/emp/questionnaires/listing/", Access.EMPLOYER, this::questionnaires);
		route("/job/post/", Access.EMPLOYER, this::postJob);
		route("/emp/job/edit-job/", Access.EMPLOYER, this::editJob);
		route("/emp/job/myjobs/", Access.EMPLOYER, this::myJobs);
		route("/emp/job/activation/(\\d+)/", Access.EMPLOYER, r -> setJobActive(r, 1));
		route("/emp/job/deactivation/(\\d+)/", Access.EMPLOYER, r -> setJobActive(r, 0));
		route("/emp/job/statuses/listing/(\\d+)/", Access.EMPLOYER, this::jobStatuses);
		route("/emp/job/applicants/cvs/listing/", Access.EMPLOYER, this::applicants);
		route("/emp/cv/search/", Access.EMPLOYER, this::searchCvs);
		route("/emp/saved-search/save/", Access.EMPLOYER, this::saveSearch);
		route("/emp/saved-search/list/", Access.EMPLOYER, this::savedSearches);
		route("/emp/cv/share/", Access.EMPLOYER, this::shareCv);
		route("/emp/folders/list/", Access.EMPLOYER, this::folders);
		route("/emp/folders/view/", Access.EMPLOYER, this::folderCvs);
		route("/emp/cv/copy/", Access.EMPLOYER, this::copyCv);

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/m/", this::serve);
		server.createContext("/oauth2/access_token", this::exchangeCode);
		server.createContext("/logos/", this::logo);
		server.createContext("/graph/", this::graph);
		server.createContext("/linkedin/", this::linkedin);
		server.createContext("/twitter/", this::twitter);
	}

	/** Starts a server on a free port of 127.0.0.1 and points the app's two URLs at it. */
	public static BackendServer start() throws Exception {
		BackendServer b = new BackendServer();
		b.server.start();
		String base = "http://127.0.0.1:" + b.server.getAddress().getPort();
		System.setProperty("jad.backend.url", base + "/m");
		System.setProperty("jad.smartpass.token.url", base + "/oauth2/access_token");
		System.setProperty("jad.facebook.graph.url", base + "/graph/");
		System.setProperty("jad.linkedin.api.url", base + "/linkedin/");
		System.setProperty("jad.twitter.api.url", base + "/twitter/");
		return b;
	}

	public void stop() {
		server.stop(0);
	}

	/** The backend's base URL, as jad.backend.url holds it. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/m";
	}

	/** Drops every session, as when they expire: the next request for a user's own data answers 401. */
	public synchronized void forgetSessions() {
		sessions.clear();
	}

	/**
	 * A code that the token service will exchange once, as SmartPass hands one to the app after the
	 * user signs in there with the given portal username (that browser sign-in cannot run here).
	 */
	public synchronized String issueSmartPassCode(String username) {
		if (user(username) == null)
			throw new IllegalArgumentException("No such user: " + username);
		String code = random();
		smartPassCodes.put(code, username);
		return code;
	}

	/** How many requests the given backend path (e.g. "/auth/sso_session/") has received. */
	public synchronized int hits(String path) {
		return hits.getOrDefault(path, 0);
	}

	/**
	 * The next given number of requests to the path (as hits counts it, e.g. "/cvs/") answer the
	 * status instead, as a server does that refuses or fails them.
	 */
	public synchronized void fail(String path, int status, int times) {
		failures.put(path, new int[] { status, times });
	}

	/** Changes the state (the seed's tables), as other users or the portal's staff would. */
	public synchronized void change(Change change) throws Exception {
		change.apply(state);
	}

	/** A copy of the whole state (the seed's tables as they are now), for a test to check. */
	public synchronized JSONObject state() throws JSONException {
		return new JSONObject(state.toString());
	}

	public static void main(String[] args) throws Exception {
		BackendServer b = start();
		System.out.println("Backend stand-in at " + b.url());
		System.out.println("SmartPass token service at " + System.getProperty("jad.smartpass.token.url"));
	}

	// ---------------------------------------------------------------- transport

	private void route(String path, Access access, Handler handler) {
		routes.add(new Route(path, access, handler));
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		Req r = new Req();
		try {
			String path = ex.getRequestURI().getPath().substring("/m".length());
			if (!path.endsWith("/"))
				path += "/";
			hits.merge(path, 1, Integer::sum);
			int[] failure = failures.get(path);
			if (failure != null && failure[1]-- > 0)
				throw new Fail(failure[0], "The server failed this request.");
			r.params = form(ex.getRequestURI().getRawQuery());
			r.params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			r.session = sessionCookie(ex);
			r.user = r.session == null ? null : user(sessions.get(r.session));
			Route route = null;
			for (Route candidate : routes) {
				r.path = candidate.path.matcher(path);
				if (r.path.matches()) {
					route = candidate;
					break;
				}
			}
			if (route == null)
				throw new Fail(404, "No such page: " + path);
			if (route.access != Access.PUBLIC && r.user == null)
				throw new Fail(401, "Please sign in.");
			if (route.access == Access.SEEKER && !r.user.optString("userType").equals("js"))
				throw new Fail(403, "This is for job seekers.");
			if (route.access == Access.EMPLOYER && !r.user.optString("userType").equals("emp"))
				throw new Fail(403, "This is for employers.");
			body = route.handler.handle(r).toString();
		} catch (Fail f) {
			status = f.status;
			body = "{\"errorMessage\": " + JSONObject.quote(f.getMessage()) + "}";
		} catch (Exception e) {
			status = 500;
			body = "{\"errorMessage\": " + JSONObject.quote(String.valueOf(e)) + "}";
		}
		if (r.newSession != null)
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.newSession + "; Path=/");
		send(ex, status, body);
	}

	/** SmartPass's token service: POST grant_type=authorization_code&code=... */
	private synchronized void exchangeCode(HttpExchange ex) throws IOException {
		// Only grant_type and code are read. Client credentials and redirect_uri are ignored here,
		// though an OAuth2 token endpoint checks them for a confidential client.
		Map<String, String> values = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		// remove() makes each code good for one exchange. A code here stays valid until it is
		// used, unlike OAuth2 authorization codes, which expire within minutes.
		String username = "authorization_code".equals(values.get("grant_type"))
				? smartPassCodes.remove(values.get("code")) : null;
		try {
			if (username == null) {
				send(ex, 400, new JSONObject().put("error", "invalid_grant")
						.put("error_description", "Unknown or used authorization code").toString());
				return;
			}
			String token = random();
			// The access token is kept with no expiry, so signInSmartPass accepts it for as long
			// as the server runs. The answer's expires_in of 3600 is never enforced here, while an
			// OAuth2 service stops honouring a token after that time.
			ssoTokens.put(token, username);
			send(ex, 200, new JSONObject().put("access_token", token).put("id_token", random())
					.put("token_type", "Bearer").put("expires_in", 3600).toString());
		} catch (JSONException e) {
			send(ex, 500, "{}");
		}
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		String type = body.startsWith("{") ? "application/json" : "text/plain";
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> values = new HashMap<String, String>();
		if (raw == null || raw.isEmpty())
			return values;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(decode(key), decode(value));
		}
		return values;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String sessionCookie(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null)
			for (String header : headers)
				for (String cookie : header.split(";"))
					if (cookie.trim().startsWith(COOKIE + "="))
						return cookie.trim().substring(COOKIE.length() + 1);
		return null;
	}

	// ---------------------------------------------------------------- state helpers

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String today() {
		return LocalDate.now().toString();
	}

	private int nextId() throws JSONException {
		int id = state.optInt("nextId");
		state.put("nextId", id + 1);
		return id;
	}

	private JSONArray table(String name) {
		return state.optJSONArray(name);
	}

	private List<JSONObject> rows(String table, Predicate<JSONObject> p) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = table(table);
		for (int i = 0; i < all.length(); i++)
			if (p.test(all.optJSONObject(i)))
				found.add(all.optJSONObject(i));
		return found;
	}

	private JSONObject first(String table, Predicate<JSONObject> p) {
		List<JSONObject> found = rows(table, p);
		return found.isEmpty() ? null : found.get(0);
	}

	private JSONObject byId(String table, int id) {
		return first(table, o -> o.optInt("id") == id);
	}

	private void delete(String table, JSONObject row) {
		JSONArray all = table(table);
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i) == row)
				all.remove(i);
	}

	private JSONObject user(String username) {
		return username == null ? null : first("users", u -> u.optString("username").equals(username));
	}

	private static JSONArray array(List<JSONObject> rows, Row f) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : rows)
			out.put(f.apply(o));
		return out;
	}

	private static <T> List<T> page(List<T> all, int page, int perPage) {
		if (page < 1 || perPage < 1)
			throw new Fail(400, "Bad page: " + page);
		int from = Math.min(all.size(), (page - 1) * perPage);
		return all.subList(from, Math.min(all.size(), from + perPage));
	}

	/** The display name of a value in one of the seed's lists of [value, displayName]; "" if none. */
	private String display(String list, String value) {
		JSONArray pairs = state.optJSONObject("lists").optJSONArray(list);
		return name(pairs, value);
	}

	private static String name(JSONArray pairs, String value) {
		for (int i = 0; pairs != null && i < pairs.length(); i++)
			if (pairs.optJSONArray(i).optString(0).equals(value))
				return pairs.optJSONArray(i).optString(1);
		return "";
	}

	/** [[value, name], ...] as [{keyValue: value, keyName: name}, ...] */
	private static JSONArray pairs(JSONArray pairs, String keyValue, String keyName) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < pairs.length(); i++)
			out.put(new JSONObject().put(keyValue, pairs.optJSONArray(i).optString(0))
					.put(keyName, pairs.optJSONArray(i).optString(1)));
		return out;
	}

	private String countryName(String iso) {
		return name(table("countries"), iso);
	}

	/** A city's name from its iso ("ae,1,0"), or "" when it is none of the seed's cities. */
	private String cityName(String iso) {
		return name(state.optJSONObject("cities").optJSONArray(iso.split(",")[0]), iso);
	}

	private static String dash(String area, String number) {
		return area.isEmpty() && number.isEmpty() ? "" : area + "-" + number;
	}

	private void checkValue(Req r, String key, String list) {
		if (display(list, r.need(key)).isEmpty())
			throw new Fail(400, "Bad value for " + key + ": " + r.opt(key));
	}

	private static boolean matches(String text, String query, String operator) {
		text = text.toLowerCase();
		query = query.toLowerCase().trim();
		if (query.isEmpty())
			return true;
		if (operator.equals("3"))
			return text.contains(query);
		for (String word : query.split("\\s+")) {
			boolean found = text.contains(word);
			if (operator.equals("2") && found)
				return true;
			if (!operator.equals("2") && !found)
				return false;
		}
		return !operator.equals("2");
	}

	// ---------------------------------------------------------------- sign-in

	/** The sign-in answer. The client's earlier session ends; an approved account gets a new one. */
	private JSONObject login(Req r, JSONObject user) throws JSONException {
		JSONObject loginInfo = new JSONObject().put("previousLoginTime", user.optString("lastLogin"));
		user.put("lastLogin", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		if (r.session != null)
			sessions.remove(r.session);
		if (user.optString("approvalStatus").equals("approved")) {
			r.newSession = random();
			sessions.put(r.newSession, user.optString("username"));
		}
		return new JSONObject().put("loginInfo", loginInfo)
				.put("publicProfileStatus", user.optInt("publicProfileStatus"))
				.put("userInfo", new JSONObject().put("publicProfileStatus", user.optString("publicProfileStatus"))
						.put("userType", user.optString("userType"))
						.put("approvalStatus", user.optString("approvalStatus")));
	}

	private Object signIn(Req r) throws Exception {
		String password = r.need("password");
		JSONObject user = user(r.need("username"));
		if (user == null || !user.optString("password").equals(password))
			throw new Fail(401, "Wrong username or password.");
		return login(r, user);
	}

	private Object signInFacebook(Req r) throws Exception {
		String token = r.need("access_token");
		JSONObject user = first("users", u -> u.optString("facebookToken").equals(token));
		if (user == null)
			throw new Fail(401, "This Facebook account is not linked to any user.");
		return login(r, user);
	}

	private Object signInSmartPass(Req r) throws Exception {
		JSONObject user = user(ssoTokens.get(r.need("sso_token")));
		if (user == null)
			throw new Fail(401, "Unknown SmartPass token.");
		return login(r, user);
	}

	private Object signOut(Req r) {
		if (r.session != null)
			sessions.remove(r.session);
		return new JSONObject();
	}

	private Object forgotPassword(Req r) throws Exception {
		String email = r.email("email");
		JSONObject user = first("users", u -> u.optString("email").equalsIgnoreCase(email));
		if (user == null)
			throw new Fail(400, "No account uses " + email + ".");
		table("outbox").put(new JSONObject().put("to", email).put("subject", "Reset your password")
				.put("username", user.optString("username")));
		return "Instructions to reset your password have been sent to " + email + ".";
	}

	// ---------------------------------------------------------------- jobs

	private JSONObject companyOf(JSONObject job) {
		return byId("companies", job.optInt("company"));
	}

	private JSONObject cv(int id) {
		return byId("cvs", id);
	}

	private List<JSONObject> applicationsTo(JSONObject job) {
		return rows("applications", a -> a.optInt("job") == job.optInt("id"));
	}

	/** How many of the job's skills the CV names, at most 5. */
	private static int relevance(JSONObject job, JSONObject cv) {
		String text = (cv.optString("title") + " " + cv.optString("summary") + " " + cv.optString("skills")).toLowerCase();
		int n = 0;
		for (String skill : job.optString("jb_skills").toLowerCase().split(","))
			if (!skill.trim().isEmpty() && text.contains(skill.trim()))
				n++;
		return Math.min(5, n);
	}

	private static JSONArray nameValues(String... nameValue) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < nameValue.length; i += 2)
			out.put(new JSONObject().put("name", nameValue[i]).put("value", nameValue[i + 1]));
		return out;
	}

	/** A job as model/Jobs reads it, seen by the given user (null when signed out). */
	private JSONObject jobJson(JSONObject job, JSONObject user, boolean translated) throws JSONException {
		JSONObject company = companyOf(job);
		JSONObject translation = job.optJSONObject("translation");
		JSONObject source = translated ? translation : job;
		List<JSONObject> applied = applicationsTo(job);
		JSONObject mine = null;
		for (JSONObject a : applied)
			if (user != null && a.optString("user").equals(user.optString("username")))
				mine = a;
		int viewed = 0;
		int rank = 1;
		int myRelevance = mine == null ? 0 : relevance(job, cv(mine.optInt("cv")));
		for (JSONObject a : applied) {
			if (!a.optString("status").equals("1"))
				viewed++;
			if (relevance(job, cv(a.optInt("cv"))) > myRelevance)
				rank++;
		}
		String joining = job.optString("jb_year").isEmpty() ? ""
				: job.optString("jb_year") + "-" + job.optString("jb_month") + "-" + job.optString("jb_day");
		return new JSONObject()
				.put("jobDetails", nameValues(
						"Job Location", name(table("regions"), job.optString("job_location")),
						"Industry", display("company_industry", job.optString("job_category")),
						"Company Type", display("company_type", company.optString("company_type")),
						"Job Role", display("job_role", job.optString("job_role")),
						"Joining Date", joining,
						"Employment Status", display("employment_status", job.optString("job_timing")),
						"Employment Type", display("employment_type", job.optString("job_option")),
						"Monthly Salary", display("salary_range", job.optString("salary_range")),
						"Manages Others", display("job_manages_others", job.optString("job_manages_others")),
						"Vacancies", job.optString("job_number_of_vacancies")))
				.put("preferredCandidate", nameValues(
						"Career Level", display("career_level", job.optString("job_level")),
						"Experience", "From " + job.optString("jb_min_work_experience") + " to "
								+ job.optString("jb_max_work_experience") + " years",
						"Residence", countryName(job.optString("jb_residence_iso")),
						"Gender", display("gender", job.optString("jb_gender")),
						"Nationality", countryName(job.optString("jb_citizen")),
						"Degree", display("degree", job.optString("jb_min_educational_degree"))))
				.put("jobID", job.optInt("id"))
				.put("jobTitle", source.optString("job_title"))
				.put("companyName", company.optString("group_name"))
				.put("region", name(table("regions"), job.optString("job_location")))
				.put("jobDescription", source.optString("job_description"))
				.put("postedOn", job.optString("postedOn"))
				.put("appliedOnDate", mine == null ? "" : mine.optString("date"))
				.put("companyLogo", company.has("logo") ? "http://127.0.0.1:" + server.getAddress().getPort()
						+ "/logos/" + company.optInt("id") + ".png" : "")
				.put("jobStatus", job.optInt("active") == 1 ? "Active" : "Expired")
				.put("alreadyApplied", mine != null)
				.put("webApplyOnly", false)
				.put("job_active", job.optInt("active"))
				.put("jobSkills", job.optString("jb_skills"))
				.put("education", job.optString("jb_education"))
				.put("otherApplicationsCount", applied.size() - (mine == null ? 0 : 1))
				.put("viewedApplications", viewed)
				.put("isMyApplicationViewed", mine != null && !mine.optString("status").equals("1"))
				.put("myCvRank", mine == null ? 0 : rank)
				.put("cvRelevance", myRelevance)
				.put("questionnaireStatus", job.optInt("questionnaire") != 0 ? 1 : 0)
				.put("highlightStatus", 0)
				.put("isExternal", job.has("externalUrl") ? "1" : "0")
				.put("hasTranslation", translation != null)
				.put("ExternalUrl", job.optString("externalUrl"));
	}

	private static void newestFirst(List<JSONObject> jobs) {
		jobs.sort(Comparator.comparing((JSONObject j) -> j.optString("postedOn")).thenComparing(j -> j.optInt("id")).reversed());
	}

	private List<JSONObject> findJobs(String key, String region) {
		List<JSONObject> found = rows("jobs", j -> j.optInt("active") == 1
				&& (region.isEmpty() || region.equals(j.optString("job_location")))
				&& matches(j.optString("job_title") + " " + j.optString("job_description") + " "
						+ companyOf(j).optString("group_name"), key, "1"));
		newestFirst(found);
		return found;
	}

	private Object searchJobs(Req r) throws Exception {
		List<JSONObject> found = findJobs(r.opt("key"), r.opt("region"));
		return new JSONObject().put("searchCount", found.size()).put("jobPosts",
				array(page(found, r.num("page", 1), r.num("per_page", PER_PAGE)), j -> jobJson(j, r.user, false)));
	}

	private Object jobDetail(Req r) throws Exception {
		JSONObject job = byId("jobs", r.id("jobid"));
		if (job == null)
			throw new Fail(400, "No such job: " + r.opt("jobid"));
		boolean translate = r.opt("translate").equals("1");
		if (translate && job.optJSONObject("translation") == null)
			throw new Fail(400, "This job has no translation.");
		if (r.user == null || r.user.optInt("company") != job.optInt("company"))
			job.put("views", job.optInt("views") + 1);
		return new JSONObject().put("jobs", new JSONArray().put(new JSONArray().put(jobJson(job, r.user, translate))));
	}

	private Object applications(Req r) throws Exception {
		List<JSONObject> mine = rows("applications", a -> a.optString("user").equals(r.username()));
		mine.sort(Comparator.comparing((JSONObject a) -> a.optString("date")).reversed());
		return new JSONObject().put("jobsApplied", array(mine, a -> jobJson(byId("jobs", a.optInt("job")), r.user, false)));
	}

	private Object apply(Req r) throws Exception {
		JSONObject job = byId("jobs", r.id("jobid"));
		JSONObject cv = cv(r.id("cvid"));
		if (job == null || job.optInt("active") != 1)
			throw new Fail(400, "This job is not open: " + r.opt("jobid"));
		if (cv == null || !cv.optString("owner").equals(r.username()))
			throw new Fail(400, "Choose one of your CVs to apply with.");
		if (first("applications", a -> a.optInt("job") == job.optInt("id") && a.optString("user").equals(r.username())) != null)
			throw new Fail(400, "You have already applied for this job.");
		table("applications").put(new JSONObject().put("job", job.optInt("id")).put("cv", cv.optInt("id"))
				.put("user", r.username()).put("date", today()).put("status", "1"));
		return new JSONObject().put("jobID", job.optInt("id")).put("appliedOnDate", today());
	}

	/** The questionnaire of a job the user has applied for. */
	private Object questionnaire(Req r) throws Exception {
		JSONObject q = questionnaireOf(myApplication(r).optInt("job"));
		return new JSONObject().put("questionnaireID", q.optInt("id")).put("questionnaireName", q.optString("name"))
				.put("questions", array(rows("questions", o -> o.optInt("questionnaire") == q.optInt("id")),
						o -> new JSONObject().put("questionID", o.optInt("id")).put("question", o.optString("text"))
								.put("answers", pairs(o.optJSONArray("answers"), "value", "displayName"))));
	}

	/** Keeps the answers (q<questionID>=value, one for each question) with the user's application. */
	private Object answerQuestionnaire(Req r) throws Exception {
		JSONObject application = myApplication(r);
		JSONObject q = questionnaireOf(application.optInt("job"));
		JSONObject answers = new JSONObject();
		for (JSONObject question : rows("questions", o -> o.optInt("questionnaire") == q.optInt("id"))) {
			String value = r.opt("q" + question.optInt("id"));
			if (value.isEmpty())
				throw new Fail(400, "Please answer: " + question.optString("text"));
			if (name(question.optJSONArray("answers"), value).isEmpty())
				throw new Fail(400, "Bad answer to: " + question.optString("text"));
			answers.put(String.valueOf(question.optInt("id")), value);
		}
		application.put("answers", answers);
		return new JSONObject();
	}

	private JSONObject myApplication(Req r) {
		int jobId = r.id("jobid");
		JSONObject a = first("applications", o -> o.optInt("job") == jobId && o.optString("user").equals(r.username()));
		if (a == null)
			throw new Fail(400, "You have not applied for this job.");
		return a;
	}

	private JSONObject questionnaireOf(int jobId) {
		JSONObject q = byId("questionnaires", byId("jobs", jobId).optInt("questionnaire"));
		if (q == null)
			throw new Fail(400, "This job has no questionnaire.");
		return q;
	}

	/** A company's logo: GET /logos/<company id>.png, the PNG kept Base64-encoded as the company's "logo". */
	private synchronized void logo(HttpExchange ex) throws IOException {
		Matcher m = Pattern.compile("/logos/(\\d+)\\.png").matcher(ex.getRequestURI().getPath());
		JSONObject company = m.matches() ? byId("companies", Integer.parseInt(m.group(1))) : null;
		png(ex, company, "logo");
	}

	private Object unapply(Req r) throws Exception {
		int jobId = r.id("jobid");
		JSONObject a = first("applications", o -> o.optInt("job") == jobId && o.optString("user").equals(r.username()));
		if (a == null)
			throw new Fail(400, "You have not applied for this job.");
		delete("applications", a);
		return new JSONObject();
	}

	private Object alerts(Req r) throws Exception {
		return new JSONObject().put("jobAlerts", array(rows("alerts", a -> a.optString("user").equals(r.username())), a -> {
			List<JSONObject> found = findJobs(a.optString("key"), a.optString("region"));
			int fresh = 0;
			for (JSONObject j : found)
				if (j.optString("postedOn").compareTo(a.optString("lastRun")) > 0)
					fresh++;
			return new JSONObject().put("alertID", a.optInt("id")).put("alertName", a.optString("name"))
					.put("searchKey", a.optString("key")).put("region", a.optString("region"))
					.put("lastRunDate", a.optString("lastRun")).put("newResults", fresh).put("totalResults", found.size());
		}));
	}

	// ---------------------------------------------------------------- CVs (seeker)

	private String cvHtml(JSONObject cv) {
		return "<h2>" + cv.optString("name") + "</h2><h3>" + cv.optString("title") + "</h3><p>" + cv.optString("summary")
				+ "</p><p>Skills: " + cv.optString("skills") + "</p><p>Degree: " + display("degree", cv.optString("degree"))
				+ ". Nationality: " + countryName(cv.optString("nationality")) + ". Lives in: "
				+ countryName(cv.optString("residence")) + ". Age: " + cv.optString("age") + ".</p><p><a href=\"mailto:"
				+ cv.optString("email") + "\">" + cv.optString("email") + "</a></p>";
	}

	private JSONObject ownCv(Req r, int id) {
		JSONObject cv = cv(id);
		if (cv == null || !cv.optString("owner").equals(r.username()))
			throw new Fail(400, "No such CV among yours: " + id);
		return cv;
	}

	private Object myCvs(Req r) throws Exception {
		List<JSONObject> mine = rows("cvs", c -> c.optString("owner").equals(r.username()));
		mine.sort(Comparator.comparing((JSONObject c) -> !c.optBoolean("isDefault")));
		return new JSONObject().put("CVs", array(mine, c -> {
			int viewed = c.optInt("timesViewed");
			int searched = c.optInt("timesSearched");
			return new JSONObject().put("cvID", c.optInt("id")).put("title", c.optString("title")).put("cvHTML", cvHtml(c))
					.put("lastUpdated", c.optString("lastUpdated")).put("timesViewed", viewed).put("numTimesCVViewed", viewed)
					.put("timesSearched", searched).put("numTimesCVSearched", searched)
					.put("numApplications", rows("applications", a -> a.optInt("cv") == c.optInt("id")).size())
					.put("cvSearchRatio", searched == 0 ? 0 : Math.round(100.0 * viewed / searched) / 100.0)
					.put("isDefault", c.optBoolean("isDefault"));
		}));
	}

	private Object setDefaultCv(Req r) throws Exception {
		JSONObject cv = ownCv(r, r.pathId());
		for (JSONObject c : rows("cvs", c -> c.optString("owner").equals(r.username())))
			c.put("isDefault", c == cv);
		return new JSONObject();
	}

	private Object refreshCv(Req r) throws Exception {
		ownCv(r, r.pathId()).put("lastUpdated", today());
		return new JSONObject().put("lastUpdated", today());
	}

	private Object mailCv(Req r) throws Exception {
		JSONObject cv = ownCv(r, r.id("cvID"));
		table("outbox").put(new JSONObject().put("to", r.email("email")).put("subject", "CV: " + cv.optString("title")));
		return new JSONObject();
	}

	static final int MAX_CVS = 5;

	/** A new CV of the signed-in seeker (the first one becomes the default); at most MAX_CVS each. */
	private JSONObject newCv(Req r, String title) throws JSONException {
		List<JSONObject> mine = rows("cvs", c -> c.optString("owner").equals(r.username()));
		if (mine.size() >= MAX_CVS)
			throw new Fail(400, "You can have at most " + MAX_CVS + " CVs.");
		JSONObject cv = new JSONObject().put("id", nextId()).put("owner", r.username())
				.put("icode", random().substring(0, 5)).put("isDefault", mine.isEmpty()).put("title", title)
				.put("name", r.user.optString("fname") + " " + r.user.optString("lname")).put("gender", "").put("age", "")
				.put("nationality", "").put("residence", "").put("degree", "").put("summary", "").put("skills", "")
				.put("email", r.user.optString("email")).put("lastUpdated", today()).put("timesViewed", 0).put("timesSearched", 0);
		table("cvs").put(cv);
		return cv;
	}

	/** The CV builder's personal information: phone, visa status, career level and target job. */
	private Object createCv(Req r) throws Exception {
		String code = r.need("country_code");
		String mobile = r.need("mobile");
		if (!code.matches("\\+?\\d{1,4}") || !mobile.matches("\\d{6,12}"))
			throw new Fail(400, "Not a valid mobile number: " + code + " " + mobile);
		checkValue(r, "visa_status", "visa_status");
		checkValue(r, "career_level", "career_level");
		String location = name(table("regions"), r.need("target_job_location"));
		if (location.isEmpty())
			throw new Fail(400, "Bad value for target_job_location: " + r.opt("target_job_location"));
		JSONObject cv = newCv(r, r.need("target_job_title"));
		cv.put("mobile", code + "-" + mobile).put("visa_status", r.opt("visa_status")).put("career_level", r.opt("career_level"))
				.put("summary", display("career_level", r.opt("career_level")) + ", " + display("visa_status", r.opt("visa_status"))
						+ ". Looking for work in " + location + ".");
		return new JSONObject().put("cvID", cv.optInt("id"));
	}

	/** A file uploaded as a CV (cv_file in Base64); the CV is titled by the file's name. */
	private Object uploadCv(Req r) throws Exception {
		String fileName = r.need("cv_file_name");
		byte[] content;
		try {
			content = java.util.Base64.getDecoder().decode(r.need("cv_file"));
		} catch (IllegalArgumentException e) {
			throw new Fail(400, "The file did not arrive whole.");
		}
		int dot = fileName.lastIndexOf('.');
		JSONObject cv = newCv(r, dot > 0 ? fileName.substring(0, dot) : fileName);
		cv.put("file", fileName).put("summary", "Uploaded file " + fileName + " (" + content.length + " bytes).");
		return new JSONObject().put("cvID", cv.optInt("id"));
	}

	/** Employers open any CV with its icode (a new application becomes "Viewed"); seekers their own. */
	private Object viewCv(Req r) throws Exception {
		JSONObject cv = cv(r.pathId());
		if (cv == null)
			throw new Fail(400, "No such CV: " + r.pathId());
		if (r.user.optString("userType").equals("emp")) {
			if (!cv.optString("icode").equals(r.opt("icode")))
				throw new Fail(400, "Wrong icode for this CV.");
			cv.put("timesViewed", cv.optInt("timesViewed") + 1);
			for (JSONObject a : rows("applications", a -> a.optInt("cv") == cv.optInt("id") && a.optString("status").equals("1")))
				if (companyOf(byId("jobs", a.optInt("job"))).optInt("id") == r.user.optInt("company"))
					a.put("status", "2");
		} else if (!cv.optString("owner").equals(r.username())) {
			throw new Fail(403, "This CV is not yours.");
		}
		// An employer's view links the candidate's other CVs, by absolute URL as CvDetail fetches links.
		String html = cvHtml(cv);
		if (r.user.optString("userType").equals("emp"))
			for (JSONObject other : rows("cvs", c -> c != cv && !c.optString("owner").isEmpty()
					&& c.optString("owner").equals(cv.optString("owner"))))
				html += "<p><a href=\"" + url() + "/cv/view/" + other.optInt("id") + "/?icode=" + other.optString("icode")
						+ "\">Other CV: " + other.optString("title") + "</a></p>";
		return new JSONObject().put("viewCV", new JSONArray().put(new JSONObject().put("cvID", String.valueOf(cv.optInt("id")))
				.put("cvHTML", html)));
	}

	// ---------------------------------------------------------------- seeker profile, recommendations

	private Object profile(Req r) throws Exception {
		JSONObject u = r.user;
		return new JSONObject().put("publicProfileStatus", u.optInt("publicProfileStatus")).put("profile", new JSONObject()
				.put("username", u.optString("username")).put("fname", u.optString("fname")).put("lname", u.optString("lname"))
				.put("email", u.optString("email")).put("phone1", u.optString("mobile")).put("lastLoginOnDate", u.optString("lastLogin"))
				.put("myCVs", rows("cvs", c -> c.optString("owner").equals(r.username())).size())
				.put("myJobApplications", rows("applications", a -> a.optString("user").equals(r.username())).size())
				.put("mySavedSearches", rows("alerts", a -> a.optString("user").equals(r.username())).size()));
	}

	private Object recommendations(Req r) throws Exception {
		return new JSONObject().put("recommendations", array(rows("recommendations", o -> o.optString("user").equals(r.username())),
				o -> new JSONObject().put("fullname", o.optString("fullname")).put("email", o.optString("email"))
						.put("message", o.optString("message")).put("status", o.optString("status")).put("date", o.optString("date"))));
	}

	private Object askRecommendation(Req r) throws Exception {
		String email = r.email("email");
		table("recommendations").put(new JSONObject().put("user", r.username()).put("fullname", r.need("fullname"))
				.put("email", email).put("message", r.need("message")).put("status", "Pending").put("date", today()));
		table("outbox").put(new JSONObject().put("to", email).put("subject", "Recommendation request from "
				+ r.user.optString("fname") + " " + r.user.optString("lname")));
		return new JSONObject();
	}

	// ---------------------------------------------------------------- lists

	private Object countries(Req r) throws Exception {
		return new JSONObject().put("countries", pairs(table("countries"), "iso", "name"));
	}

	private Object cities(Req r) throws Exception {
		String country = r.need("country");
		JSONArray all = table("countries");
		for (int i = 0; i < all.length(); i++) {
			String iso = all.optJSONArray(i).optString(0);
			if (iso.equalsIgnoreCase(country) || all.optJSONArray(i).optString(1).equalsIgnoreCase(country)) {
				JSONArray cities = state.optJSONObject("cities").optJSONArray(iso);
				return new JSONObject().put("cities", pairs(cities == null ? new JSONArray() : cities, "iso", "name"));
			}
		}
		throw new Fail(400, "No such country: " + country);
	}

	private Object regions(Req r) throws Exception {
		return new JSONObject().put("regions", pairs(table("regions"), "iso", "name"));
	}

	private Object cvItems(Req r) throws Exception {
		JSONObject lists = state.optJSONObject("lists");
		return new JSONObject().put("cvItemsList", new JSONObject()
				.put("visaList", pairs(lists.optJSONArray("visa_status"), "value", "displayName"))
				.put("industryList", pairs(lists.optJSONArray("company_industry"), "value", "displayName"))
				.put("jobRoleList", pairs(lists.optJSONArray("job_role"), "value", "displayName"))
				.put("targetlocList", pairs(table("regions"), "value", "displayName"))
				.put("careerLevel", pairs(lists.optJSONArray("career_level"), "value", "displayName"))
				.put("degreesList", pairs(lists.optJSONArray("degree"), "value", "displayName")));
	}

	/** The lists named in items_list; response_body is one object (the employer's auto-response). */
	private Object dynamicList(Req r) throws Exception {
		JSONObject out = new JSONObject();
		for (String item : r.need("items_list").split(",")) {
			JSONArray list = state.optJSONObject("lists").optJSONArray(item.trim());
			if (list == null)
				throw new Fail(400, "No such list: " + item);
			JSONArray items = pairs(list, "value", "displayName");
			out.put(item.trim(), item.trim().equals("response_body") ? items.optJSONObject(0) : items);
		}
		return new JSONObject().put("dynamicList", out);
	}

	// ---------------------------------------------------------------- employer account and company

	private JSONObject myCompany(Req r, boolean admin) {
		JSONObject c = byId("companies", r.user.optInt("company"));
		if (admin && !c.optString("admin").equals(r.username()))
			throw new Fail(403, "Only the company's admin can change it.");
		return c;
	}

	private Object register(Req r) throws Exception {
		String username = r.need("username");
		if (user(username) != null)
			throw new Fail(400, "The username " + username + " is taken.");
		if (!r.need("password").equals(r.opt("password_confirm")))
			throw new Fail(400, "The passwords do not match.");
		String email = r.email("admin_email");
		if (!email.equals(r.opt("othermail_confirmation")))
			throw new Fail(400, "The email addresses do not match.");
		if (countryName(r.need("wa_country_code")).isEmpty())
			throw new Fail(400, "No such country: " + r.opt("wa_country_code"));
		JSONObject company = new JSONObject().put("id", nextId()).put("admin", username)
				.put("group_name", r.need("group_name")).put("company_type", r.opt("company_type"))
				.put("corp_type", r.opt("corp_type")).put("corp_size", r.opt("corp_size")).put("group_profile", "")
				.put("address1", "").put("address2", "").put("state", "").put("code", "")
				.put("country", r.opt("wa_country_code")).put("city", r.opt("city_input")).put("city_text", r.opt("city_input_text"))
				.put("hire_country", r.opt("ha_country_code")).put("hire_city", r.opt("ha_city_input"))
				.put("hire_city_text", r.opt("ha_city_input_text")).put("group_url", "").put("group_youtube", "")
				.put("phone", dash(r.opt("ph_no_area_code"), r.opt("ph_no"))).put("fax", dash(r.opt("fax_no_area_code"), r.opt("fax_no")))
				.put("ci_interest", r.opt("ci_interest")).put("init_purchase_date_range", r.opt("init_purchase_date_range"));
		JSONObject user = new JSONObject().put("username", username).put("password", r.opt("password"))
				.put("userType", "emp").put("approvalStatus", "approved").put("publicProfileStatus", "0")
				.put("company", company.optInt("id")).put("fname", r.need("first_names")).put("lname", r.need("last_name"))
				.put("nationality", "").put("birthdate", "").put("gender", "").put("contact_title", r.opt("contact_title"))
				.put("country", r.opt("wa_country_code")).put("city", r.opt("city_input")).put("city_text", r.opt("city_input_text"))
				.put("email", email).put("mobile", "").put("lastLogin", "");
		table("companies").put(company);
		table("users").put(user);
		table("folders").put(new JSONObject().put("id", nextId()).put("owner", username).put("kind", "default")
				.put("title", "My CVs").put("cvs", new JSONArray()));
		return login(r, user);
	}

	/** Ten rows in the order EditProfile reads them back as "1".."10". */
	private Object empProfile(Req r) throws Exception {
		JSONObject u = r.user;
		String birth = "Unspecified (Age: 0)";
		String[] ymd = u.optString("birthdate").split("-");
		if (ymd.length == 3)
			birth = ymd[2] + " " + Month.of(Integer.parseInt(ymd[1])).getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + ymd[0];
		String city = cityName(u.optString("city"));
		JSONArray rows = new JSONArray();
		String[] shown = { "First Name", u.optString("fname"), "Last Name", u.optString("lname"),
				"Nationality", countryName(u.optString("nationality")), "Date of Birth", birth,
				"Gender", display("gender", u.optString("gender")), "Title", u.optString("contact_title"),
				"Country of Residence", countryName(u.optString("country")),
				"City", city.isEmpty() ? u.optString("city_text") : city, "Email", u.optString("email"),
				"Mobile", u.optString("mobile") };
		for (int i = 0; i < shown.length; i += 2)
			rows.put(new JSONObject().put("displayName", shown[i]).put("value", shown[i + 1]));
		return new JSONObject().put("profile", rows);
	}

	private Object updateEmpProfile(Req r) throws Exception {
		String birthdate = r.opt("birthdate");
		if (!birthdate.matches("\\d{4}-(1[0-2]|[1-9])-([1-9]|[12]\\d|3[01])"))
			throw new Fail(400, "Bad value for birthdate: " + birthdate);
		String place = r.opt("ha_country_code");
		r.user.put("fname", r.need("fname")).put("lname", r.need("lname")).put("email", r.email("email"))
				.put("nationality", r.opt("nationality")).put("birthdate", birthdate).put("gender", r.opt("gender"))
				.put("contact_title", r.opt("contact_title")).put("country", place.split(",")[0])
				.put("city", cityName(place).isEmpty() ? "" : place).put("city_text", r.opt("ha_city_text"))
				.put("mobile", dash(r.opt("mob_phone_area_code"), r.opt("mob_phone")));
		return new JSONObject();
	}

	private Object company(Req r) throws Exception {
		JSONObject c = myCompany(r, false);
		String city = cityName(c.optString("city"));
		return new JSONObject().put("company", new JSONArray().put(new JSONObject()
				.put("group_name", c.optString("group_name")).put("corp_type", display("company_industry", c.optString("corp_type")))
				.put("corp_size", display("company_size", c.optString("corp_size"))).put("group_profile", c.optString("group_profile"))
				.put("address1", c.optString("address1")).put("address2", c.optString("address2")).put("state", c.optString("state"))
				.put("code", c.optString("code")).put("country", countryName(c.optString("country")))
				.put("city", city.isEmpty() ? c.optString("city_text") : city).put("group_url", c.optString("group_url"))
				.put("group_youtube", c.optString("group_youtube")).put("contact_phone", c.optString("phone"))
				.put("contact_fax", c.optString("fax"))));
	}

	private Object updateCompany(Req r) throws Exception {
		JSONObject c = myCompany(r, true);
		String city = r.opt("city");
		c.put("group_name", r.need("group_name")).put("corp_type", r.opt("corp_type")).put("corp_size", r.opt("corp_size"))
				.put("country", r.opt("country")).put("city", cityName(city).isEmpty() ? "" : city)
				.put("city_text", r.opt("ha_city_input_text")).put("phone", dash(r.opt("ph_no_area_code"), r.opt("ph_no")))
				.put("fax", dash(r.opt("fax_no_area_code"), r.opt("fax_no"))).put("group_profile", r.opt("group_profile"))
				.put("address1", r.opt("address")).put("address2", r.opt("address2")).put("state", r.opt("state"))
				.put("code", r.opt("code")).put("group_url", r.opt("group_url")).put("group_youtube", r.opt("group_youtube"))
				.put("phone_ext", r.opt("ph_no_ext")).put("fax_ext", r.opt("fax_no_ext"));
		return new JSONObject();
	}

	private Object checkGroupAdmin(Req r) {
		return myCompany(r, false).optString("admin").equals(r.username()) ? "1" : "0";
	}

	private Object questionnaires(Req r) throws Exception {
		return new JSONObject().put("questionnaires", array(rows("questionnaires", q -> q.optInt("company") == r.user.optInt("company")),
				q -> new JSONObject().put("questionnaireId", String.valueOf(q.optInt("id"))).put("questionnaireName", q.optString("name"))));
	}

	// ---------------------------------------------------------------- employer jobs

	private JSONObject ownJob(Req r, int id) {
		JSONObject job = byId("jobs", id);
		if (job == null || job.optInt("company") != r.user.optInt("company"))
			throw new Fail(400, "No such job among yours: " + id);
		return job;
	}

	private void takeJobFields(Req r, JSONObject job) throws JSONException {
		r.need("job_title");
		r.need("job_description");
		r.need("job_number_of_vacancies");
		r.need("jb_skills");
		if (name(table("regions"), r.need("job_location")).isEmpty())
			throw new Fail(400, "Bad value for job_location: " + r.opt("job_location"));
		checkValue(r, "job_category", "company_industry");
		checkValue(r, "job_role", "job_role");
		checkValue(r, "job_level", "career_level");
		for (String field : JOB_FIELDS)
			job.put(field, r.opt(field));
	}

	private Object postJob(Req r) throws Exception {
		JSONObject job = new JSONObject().put("id", nextId()).put("company", r.user.optInt("company")).put("active", 1)
				.put("postedOn", today()).put("views", 0);
		takeJobFields(r, job);
		table("jobs").put(job);
		return new JSONObject().put("jobID", job.optInt("id"));
	}

	private Object editJob(Req r) throws Exception {
		takeJobFields(r, ownJob(r, r.id("jb_id")));
		return new JSONObject();
	}

	private Object setJobActive(Req r, int active) throws Exception {
		ownJob(r, r.pathId()).put("active", active);
		return new JSONObject();
	}

	private Object myJobs(Req r) throws Exception {
		List<JSONObject> jobs = rows("jobs", j -> j.optInt("company") == r.user.optInt("company"));
		newestFirst(jobs);
		return new JSONObject().put("jobs", array(page(jobs, r.num("page", 1), PER_PAGE), j -> new JSONObject()
				.put("id", String.valueOf(j.optInt("id"))).put("title", j.optString("job_title"))
				.put("applicantsCount", String.valueOf(applicationsTo(j).size()))
				.put("status", j.optInt("active") == 1 ? "Active" : "Inactive")
				.put("expiration", LocalDate.parse(j.optString("postedOn")).plusDays(30).toString())
				.put("viewCount", String.valueOf(j.optInt("views")))));
	}

	private Object jobStatuses(Req r) throws Exception {
		List<JSONObject> applied = applicationsTo(ownJob(r, r.pathId()));
		JSONArray statuses = state.optJSONObject("lists").optJSONArray("application_status");
		JSONArray out = new JSONArray();
		for (int i = 0; i < statuses.length(); i++) {
			String id = statuses.optJSONArray(i).optString(0);
			int count = 0;
			for (JSONObject a : applied)
				if (a.optString("status").equals(id))
					count++;
			out.put(new JSONObject().put("id", id).put("status_title", statuses.optJSONArray(i).optString(1))
					.put("count", String.valueOf(count)));
		}
		return new JSONObject().put("statuses", out);
	}

	/** A CV as the employer's lists read it. */
	private JSONObject cvRow(JSONObject cv) throws JSONException {
		return new JSONObject().put("cv_id", String.valueOf(cv.optInt("id"))).put("icode", cv.optString("icode"))
				.put("name", cv.optString("name")).put("cv_title", cv.optString("title"))
				.put("gender", display("gender", cv.optString("gender"))).put("age", cv.optString("age")).put("photo", "");
	}

	private Object applicants(Req r) throws Exception {
		String status = r.need("status_id");
		List<JSONObject> cvs = new ArrayList<JSONObject>();
		for (JSONObject a : applicationsTo(ownJob(r, r.id("jb_id"))))
			if (a.optString("status").equals(status))
				cvs.add(cv(a.optInt("cv")));
		return new JSONObject().put("cvs", array(page(cvs, r.num("page", 1), PER_PAGE), this::cvRow));
	}

	// ---------------------------------------------------------------- CV search, saved searches, sharing

	private Object searchCvs(Req r) throws Exception {
		JSONObject c = new JSONObject();
		if (!r.opt("agent_id").isEmpty()) {
			c = first("savedSearches", s -> s.optInt("id") == r.id("agent_id") && s.optString("owner").equals(r.username()));
			if (c == null)
				throw new Fail(400, "No such saved search: " + r.opt("agent_id"));
			c.put("lastRun", today());
		} else {
			for (String key : new String[] { "keyword", "keyword_operator", "jb_title", "jb_title_operator", "residence",
					"nationality", "gender", "degree" })
				c.put(key, r.opt(key));
		}
		JSONObject q = c;
		List<JSONObject> found = rows("cvs", cv -> matches(cv.optString("name") + " " + cv.optString("title") + " "
				+ cv.optString("summary") + " " + cv.optString("skills"), q.optString("keyword"), q.optString("keyword_operator"))
				&& matches(cv.optString("title"), q.optString("jb_title"), q.optString("jb_title_operator"))
				&& any(q, "residence", cv) && any(q, "nationality", cv) && any(q, "gender", cv) && any(q, "degree", cv));
		List<JSONObject> shown = page(found, r.num("page", 1), PER_PAGE);
		for (JSONObject cv : shown)
			cv.put("timesSearched", cv.optInt("timesSearched") + 1);
		return new JSONObject().put("CVs", array(shown, this::cvRow));
	}

	/** True when the criterion is unset ("", or the lists' "0" placeholder) or equals the CV's value. */
	private static boolean any(JSONObject criteria, String key, JSONObject cv) {
		String want = criteria.optString(key);
		return want.isEmpty() || want.equals("0") || want.equals(cv.optString(key));
	}

	private Object saveSearch(Req r) throws Exception {
		String title = r.need("search_name");
		JSONObject s = new JSONObject().put("id", nextId()).put("owner", r.username()).put("title", title)
				.put("keyword", title).put("jb_title", r.opt("jb_title")).put("gender", r.opt("gender"))
				.put("nationality", r.opt("nationality")).put("frequency", r.opt("email_frequency")).put("lastRun", "");
		table("savedSearches").put(s);
		return new JSONObject().put("agent_id", String.valueOf(s.optInt("id")));
	}

	private Object savedSearches(Req r) throws Exception {
		return new JSONObject().put("saved_searches", array(rows("savedSearches", s -> s.optString("owner").equals(r.username())),
				s -> new JSONObject().put("agent_id", String.valueOf(s.optInt("id"))).put("title", s.optString("title"))
						.put("frequency", display("email_frequency", s.optString("frequency")))
						.put("last_run", s.optString("lastRun").isEmpty() ? "Never" : s.optString("lastRun"))));
	}

	private Object shareCv(Req r) throws Exception {
		JSONObject cv = cv(r.id("cvid"));
		if (cv == null)
			throw new Fail(400, "No such CV: " + r.opt("cvid"));
		if (!cv.optString("icode").equals(r.opt("icode")))
			throw new Fail(400, "Wrong icode for this CV.");
		String email = r.email("email");
		table("shares").put(new JSONObject().put("cv", cv.optInt("id")).put("by", r.username()).put("to", email).put("date", today()));
		table("outbox").put(new JSONObject().put("to", email).put("subject", "CV: " + cv.optString("name") + ", " + cv.optString("title")));
		return new JSONObject().put("share_cv", new JSONArray().put(new JSONObject().put("status", "1")
				.put("message", "The CV of " + cv.optString("name") + " was sent to " + email + ".")));
	}

	// ---------------------------------------------------------------- folders

	/** The employer's own folders, and the shared ones of anyone in the same company. */
	private boolean canSee(Req r, JSONObject folder) {
		JSONObject owner = user(folder.optString("owner"));
		return folder.optString("owner").equals(r.username())
				|| folder.optString("kind").equals("shared") && owner != null && owner.optInt("company") == r.user.optInt("company");
	}

	private JSONObject folder(Req r, int id) {
		JSONObject folder = byId("folders", id);
		if (folder == null || !canSee(r, folder))
			throw new Fail(400, "No such folder: " + id);
		return folder;
	}

	private Object folders(Req r) throws Exception {
		JSONObject kinds = new JSONObject().put("default", new JSONArray()).put("custom", new JSONArray()).put("shared", new JSONArray());
		for (JSONObject f : rows("folders", f -> canSee(r, f)))
			kinds.optJSONArray(f.optString("kind")).put(new JSONObject().put("folder_id", String.valueOf(f.optInt("id")))
					.put("title", f.optString("title")).put("count", String.valueOf(f.optJSONArray("cvs").length())));
		return new JSONObject().put("folders", new JSONArray().put(new JSONArray().put(kinds)));
	}

	private Object folderCvs(Req r) throws Exception {
		JSONArray ids = folder(r, r.id("folder_id")).optJSONArray("cvs");
		List<JSONObject> cvs = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.length(); i++)
			cvs.add(cv(ids.optInt(i)));
		return new JSONObject().put("folder", array(page(cvs, r.num("page", 1), PER_PAGE), this::cvRow));
	}

	/** Copies a CV into an existing folder (folder_id) or into a new custom one (folder_title). */
	private Object copyCv(Req r) throws Exception {
		JSONObject cv = cv(r.id("cvid"));
		if (cv == null)
			throw new Fail(400, "No such CV: " + r.opt("cvid"));
		JSONObject folder;
		if (!r.opt("folder_id").isEmpty()) {
			folder = folder(r, r.id("folder_id"));
		} else {
			folder = new JSONObject().put("id", nextId()).put("owner", r.username()).put("kind", "custom")
					.put("title", r.need("folder_title")).put("cvs", new JSONArray());
			table("folders").put(folder);
		}
		JSONArray ids = folder.optJSONArray("cvs");
		for (int i = 0; i < ids.length(); i++)
			if (ids.optInt(i) == cv.optInt("id"))
				throw new Fail(400, "This CV is already in " + folder.optString("title") + ".");
		ids.put(cv.optInt("id"));
		return new JSONObject().put("share_cv", new JSONArray().put(new JSONObject().put("status", "1")
				.put("message", "The CV was copied to " + folder.optString("title") + ".")));
	}

	// ---------------------------------------------------------------- social networks

	/** One network's part of the seed's "social" section. */
	private JSONObject social(String network) {
		return state.optJSONObject("social").optJSONObject(network);
	}

	/** A user's Facebook account (friends and wall); one with neither is made on first use. */
	private JSONObject facebookAccount(String username) throws JSONException {
		JSONObject accounts = social("facebook");
		if (!accounts.has(username))
			accounts.put(username, new JSONObject().put("friends", new JSONArray()).put("wall", new JSONArray()));
		return accounts.optJSONObject(username);
	}

	private static JSONObject withId(JSONArray rows, String id) {
		for (int i = 0; rows != null && i < rows.length(); i++)
			if (rows.optJSONObject(i).optString("id").equals(id))
				return rows.optJSONObject(i);
		return null;
	}

	/** The PNG kept Base64-encoded under the row's field ("picture", "logo"), or 404. */
	private static void png(HttpExchange ex, JSONObject row, String field) throws IOException {
		if (row == null || !row.has(field)) {
			send(ex, 404, "No such " + field);
			return;
		}
		byte[] png = java.util.Base64.getDecoder().decode(row.optString(field));
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(png);
		}
	}

	private static String graphError(String message, int code) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException")
				.put("code", code)).toString();
	}

	/**
	 * Facebook's Graph API: GET <friend id>/picture, oauth/access_token?account=<username> (that
	 * user's facebookToken, as the device's Facebook account signs in), and for the user whose
	 * facebookToken is the access_token, GET me/friends (pictures as URLs) and POST me/feed (a
	 * story on that user's wall: message, link, name, caption, description, picture). Errors as
	 * the Graph API gives them.
	 */
	private synchronized void graph(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/graph/".length());
		boolean post = ex.getRequestMethod().equals("POST");
		Map<String, String> values = form(ex.getRequestURI().getRawQuery());
		values.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		try {
			Matcher picture = Pattern.compile("([^/]+)/picture").matcher(path);
			// The PNG bytes come back directly with status 200. The Graph API's picture edge
			// instead answers with a redirect to the image, unless redirect=false is given.
			if (picture.matches() && !post) {
				JSONObject friend = null;
				for (java.util.Iterator<String> users = social("facebook").keys(); users.hasNext() && friend == null;)
					friend = withId(facebookAccount(users.next()).optJSONArray("friends"), picture.group(1));
				png(ex, friend, "picture");
				return;
			}
			// The Graph API's oauth/access_token needs a client_id, a client_secret and a code or
			// other grant. Here the account parameter alone, a portal username, yields that user's
			// stored facebookToken.
			if (path.equals("oauth/access_token")) {
				JSONObject owner = user(values.get("account"));
				if (owner == null || !owner.has("facebookToken"))
					send(ex, 400, graphError("Unknown Facebook account.", 100));
				else
					send(ex, 200, new JSONObject().put("access_token", owner.optString("facebookToken"))
							.put("expires_in", 3600).toString());
				return;
			}
			String token = values.get("access_token");
			JSONObject user = token == null ? null : first("users", u -> u.optString("facebookToken").equals(token));
			if (user == null) {
				send(ex, 400, graphError("Invalid OAuth access token.", 190));
				return;
			}
			JSONObject account = facebookAccount(user.optString("username"));
			// The fields parameter is not read, and the list has no paging. Every seeded field of
			// each friend comes back, plus the picture URL. The Graph API returns only id and name
			// unless fields asks for more, and it pages such lists.
			if (path.equals("me/friends") && !post) {
				JSONArray friends = account.optJSONArray("friends");
				JSONArray data = new JSONArray();
				for (int i = 0; i < friends.length(); i++) {
					JSONObject friend = new JSONObject(friends.optJSONObject(i).toString());
					if (friend.has("picture"))
						friend.put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://127.0.0.1:"
								+ server.getAddress().getPort() + "/graph/" + friend.optString("id") + "/picture")));
					data.put(friend);
				}
				send(ex, 200, new JSONObject().put("data", data).toString());
			} else if (path.equals("me/feed") && post) {
				if (values.getOrDefault("message", "").isEmpty() && values.getOrDefault("link", "").isEmpty()) {
					send(ex, 400, graphError("(#100) Missing message or attachment", 100));
					return;
				}
				// created_time is a local time with no offset here. The Graph API writes ISO 8601
				// times with a +0000 offset.
				JSONObject story = new JSONObject().put("id", user.optString("username") + "_" + nextId())
						.put("created_time", LocalDateTime.now().toString());
				for (String key : new String[] { "message", "link", "name", "caption", "description", "picture" })
					if (values.containsKey(key))
						story.put(key, values.get(key));
				account.optJSONArray("wall").put(story);
				send(ex, 200, new JSONObject().put("id", story.optString("id")).toString());
			} else {
				send(ex, 404, graphError("Unknown path components: /" + path, 2500));
			}
		} catch (JSONException e) {
			send(ex, 500, "{}");
		}
	}

	/**
	 * LinkedIn's API for its one member here (its sign-in is not rebuilt): GET people/~/connections
	 * (pictures as URLs) and the pictures at media/<id>.png.
	 */
	private synchronized void linkedin(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/linkedin/".length());
		// No access token or header is checked before connections or pictures are served, unlike
		// LinkedIn's API, which refuses requests without OAuth credentials.
		JSONArray connections = social("linkedin").optJSONArray("connections");
		try {
			Matcher picture = Pattern.compile("media/([^/]+)\\.png").matcher(path);
			if (picture.matches()) {
				png(ex, withId(connections, picture.group(1)), "picture");
			} else if (path.equals("people/~/connections")) {
				JSONArray values = new JSONArray();
				for (int i = 0; i < connections.length(); i++) {
					JSONObject person = new JSONObject(connections.optJSONObject(i).toString());
					if (person.remove("picture") != null)
						person.put("pictureUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/linkedin/media/"
								+ person.optString("id") + ".png");
					values.put(person);
				}
				send(ex, 200, new JSONObject().put("_total", values.length()).put("values", values).toString());
			} else {
				send(ex, 404, new JSONObject().put("status", 404).put("message", "Unknown resource: " + path).toString());
			}
		} catch (JSONException e) {
			send(ex, 500, "{}");
		}
	}

	/** Twitter's POST statuses/update.json for its one account here (its sign-in is not rebuilt). */
	private synchronized void twitter(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/twitter/".length());
		Map<String, String> values = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		try {
			// No OAuth signature or header is checked, unlike Twitter's API, which refuses
			// unsigned requests to statuses/update.json.
			if (!path.equals("statuses/update.json") || !ex.getRequestMethod().equals("POST")) {
				send(ex, 404, twitterError(34, "Sorry, that page does not exist"));
			} else if (values.getOrDefault("status", "").isEmpty()) {
				send(ex, 403, twitterError(170, "Missing required parameter: status"));
			} else {
				// Any non-empty text is accepted, with no length limit, and a repeated status is
				// stored again. Twitter refuses statuses that are too long and exact duplicates.
				// The id here is a plain number from nextId, with no id_str. created_at is an ISO
				// local time rather than Twitter's form of weekday, month, day, time, +0000 and
				// year.
				JSONObject tweet = new JSONObject().put("id", nextId()).put("text", values.get("status"))
						.put("created_at", LocalDateTime.now().toString());
				social("twitter").optJSONArray("statuses").put(tweet);
				send(ex, 200, tweet.toString());
			}
		} catch (JSONException e) {
			send(ex, 500, "{}");
		}
	}

	private static String twitterError(int code, String message) throws JSONException {
		return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)))
				.toString();
	}
}
