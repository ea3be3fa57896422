package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the booking server that the app is a client of (R.string.url), which cannot be had
 * here. It serves the app's requests over HTTP and JSON from stubs/booking-data.json: a weekly
 * timetable that becomes dated activities relative to today, the units, product groups, persons
 * and messages; bookings and waiting lists are kept in memory and change the slots and queues.
 */
public final class BookingServer {
	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

	private final HttpServer server;
	private JSONObject data;
	/** Bookings: id, activityid, person, type. */
	private final List<Map<String, Object>> bookings = new ArrayList<>();
	/** Per dated activity: places taken and queue places held by people unknown to this server. */
	private final Map<String, int[]> others = new HashMap<>();
	private int nextBookingId;

	/** Listens on loopback at the address of url, e.g. "http://127.0.0.1:8089/". */
	public BookingServer(String url) throws IOException {
		URI uri = URI.create(url);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this::handle);
		reset();
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Reads the data file again and forgets every booking and acceptance. */
	public synchronized void reset() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/booking-data.json")),
					StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		bookings.clear();
		others.clear();
		nextBookingId = 500;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status;
		Object body;
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String method = exchange.getRequestMethod();
			JSONObject caller = caller(exchange.getRequestHeaders().getFirst("Authorization"));
			boolean anonymous = caller == null;
			if (caller != null && caller.length() == 0) {
				status = 401;
				body = errors("1004");
			} else if (path.equals("/api/ver2/resourcetypes.json")) {
				status = 200;
				body = new JSONObject().put("resourcetypes", new JSONArray());
			} else if (path.equals("/api/ver2/businessunits.json")) {
				status = 200;
				body = new JSONObject().put("settings", data.getJSONObject("settings"))
						.put("businessunits", units(query.get("companyid")));
			} else if (path.equals("/api/ver2/productgroups.json")) {
				status = 200;
				body = new JSONObject().put("productgroups", data.getJSONArray("productgroups"));
			} else if (path.equals("/api/ver2/messages.json")) {
				status = 200;
				body = new JSONObject().put("messages", messages(query.get("type"), query.get("businessunitid")));
			} else if (path.equals("/api/ver2/activities.json")) {
				status = 200;
				body = new JSONObject().put("activities", new JSONObject().put("activity", activities(query,
						"true".equals(query.get("includebooking")) ? caller : null)));
			} else if (path.startsWith("/api/ver2/activities/")) {
				JSONObject activity = activity(id(path), "true".equals(query.get("includebooking")) ? caller : null);
				status = activity == null ? 404 : 200;
				body = activity == null ? errors("404") : new JSONObject().put("activity", activity);
			} else if (anonymous) {
				status = 401;
				body = errors("1004");
			} else if (path.equals("/api/ver2/persons.json")) {
				status = 200;
				body = new JSONObject().put("persons", new JSONArray().put(person(caller)));
			} else if (path.startsWith("/api/ver2/persons/") && method.equals("PUT")) {
				boolean own = id(path).equals(String.valueOf(caller.getInt("id")));
				if (own && "true".equals(query.get("acceptedbookingterms"))) {
					caller.put("acceptedbookingterms", true);
				}
				status = own ? 200 : 403;
				body = own ? new JSONObject().put("person", person(caller)) : errors("1004");
			} else if (path.equals("/api/ver2/activitybookings.json") && method.equals("GET")) {
				status = 200;
				body = new JSONObject().put("activitybookings", new JSONObject().put("activitybooking",
						bookingsOf(caller, query.get("type"), query.get("enddate"))));
			} else if (path.equals("/api/ver2/activitybookings.json") && method.equals("POST")) {
				String error = book(caller, query.get("type"), query.get("activityid"));
				status = error == null ? 200 : 403;
				body = error == null ? new JSONObject().put("activitybooking", bookings.get(bookings.size() - 1).get("id"))
						: errors(error);
			} else if (path.startsWith("/api/ver2/activitybookings/") && method.equals("DELETE")) {
				String error = cancel(caller, id(path), query.get("type"));
				status = error == null ? 200 : 403;
				body = error == null ? new JSONObject() : errors(error);
			} else {
				status = 404;
				body = errors("404");
			}
		} catch (JSONException | RuntimeException e) {
			status = 400;
			body = "{\"errors\":[{\"code\":\"400\",\"message\":\"" + e + "\"}]}";
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	/** The last path segment without ".json". */
	private static String id(String path) {
		return path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
	}

	private static JSONObject errors(String code) throws JSONException {
		return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code)));
	}

	/**
	 * The person whose username and password the Basic header carries; null when it carries none,
	 * an empty object when they match nobody.
	 */
	private JSONObject caller(String header) throws JSONException {
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8)
				.split(":", 2);
		if (credentials[0].isEmpty() || credentials[0].equals("null")) {
			return null;
		}
		JSONArray persons = data.getJSONArray("persons");
		for (int i = 0; i < persons.length(); i++) {
			JSONObject person = persons.getJSONObject(i);
			if (person.getString("username").equals(credentials[0])
					&& credentials.length == 2 && person.getString("password").equals(credentials[1])) {
				return person;
			}
		}
		return new JSONObject();
	}

	private JSONObject person(JSONObject person) throws JSONException {
		return new JSONObject().put("id", person.getInt("id")).put("firstname", person.getString("firstname"))
				.put("acceptedbookingterms", person.getBoolean("acceptedbookingterms"))
				.put("businessunit", unit(person.getString("businessunit")));
	}

	private JSONArray units(String companyId) throws JSONException {
		JSONArray units = new JSONArray();
		JSONArray all = data.getJSONArray("businessunits");
		for (int i = 0; i < all.length(); i++) {
			if (companyId == null || companyId.equals(all.getJSONObject(i).getString("company"))) {
				units.put(unit(all.getJSONObject(i).getString("id")));
			}
		}
		return units;
	}

	private JSONObject unitData(String id) throws JSONException {
		JSONArray all = data.getJSONArray("businessunits");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject unit(String id) throws JSONException {
		return new JSONObject().put("id", id).put("name", unitData(id).getString("name"));
	}

	private JSONArray messages(String type, String unitId) throws JSONException {
		JSONObject unit = unitData(unitId);
		JSONArray messages = new JSONArray();
		if (unit != null && ("appInfo".equals(type) || "internetBookingTerms".equals(type))) {
			messages.put(new JSONObject().put("body", unit.getString(type.equals("appInfo") ? "info" : "terms")));
		}
		return messages;
	}

	/** The dated activities from startdate to enddate that pass the unit and product-group filters. */
	private JSONArray activities(Map<String, String> query, JSONObject caller) throws JSONException {
		List<String> units = list(query.get("businessunitids"));
		List<String> groups = list(query.get("productgroupid"));
		JSONArray result = new JSONArray();
		JSONArray timetable = data.getJSONArray("timetable");
		LocalDate end = LocalDate.parse(query.get("enddate"));
		for (LocalDate day = LocalDate.parse(query.get("startdate")); !day.isAfter(end); day = day.plusDays(1)) {
			for (int i = 0; i < timetable.length(); i++) {
				JSONObject entry = timetable.getJSONObject(i);
				if ((units == null || units.contains(entry.getString("unit")))
						&& (groups == null || groups.contains(entry.getString("group")))) {
					JSONObject activity = activity(day.format(DAY) + String.format("%02d", i), caller);
					if (activity != null) {
						result.put(activity);
					}
				}
			}
		}
		return result;
	}

	private static List<String> list(String ids) {
		return ids == null ? null : List.of(ids.split(","));
	}

	/** The timetable entry of a dated activity id (yyyyMMdd and the entry's index), or null. */
	private JSONObject entry(String id) throws JSONException {
		JSONArray timetable = data.getJSONArray("timetable");
		if (!id.matches("\\d{10}") || Integer.parseInt(id.substring(8)) >= timetable.length()) {
			return null;
		}
		JSONObject entry = timetable.getJSONObject(Integer.parseInt(id.substring(8)));
		JSONArray days = entry.getJSONArray("days");
		int weekday = LocalDate.parse(id.substring(0, 8), DAY).getDayOfWeek().getValue();
		for (int i = 0; i < days.length(); i++) {
			if (days.getInt(i) == weekday) {
				return entry;
			}
		}
		return null;
	}

	/** Places taken and queue places held by others, as the timetable starts them. */
	private int[] others(String id, JSONObject entry) {
		return others.computeIfAbsent(id, k -> new int[] {entry.optInt("taken"), entry.optInt("queued")});
	}

	private List<Map<String, Object>> bookingsFor(String activityId, String type) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> booking : bookings) {
			if (booking.get("activityid").equals(activityId) && booking.get("type").equals(type)) {
				found.add(booking);
			}
		}
		return found;
	}

	private Map<String, Object> bookingOf(JSONObject caller, String activityId, String type) throws JSONException {
		for (Map<String, Object> booking : bookingsFor(activityId, type)) {
			if (booking.get("person").equals(caller.getInt("id"))) {
				return booking;
			}
		}
		return null;
	}

	private int bookableSlots(String id, JSONObject entry) throws JSONException {
		return entry.optBoolean("dropin") || entry.optBoolean("cancelled") ? 0
				: entry.getInt("slots") - others(id, entry)[0] - bookingsFor(id, "ordinary").size();
	}

	/** A dated activity in the shape the app parses, with the caller's booking when caller is set. */
	private JSONObject activity(String id, JSONObject caller) throws JSONException {
		JSONObject entry = entry(id);
		if (entry == null) {
			return null;
		}
		LocalDate day = LocalDate.parse(id.substring(0, 8), DAY);
		LocalTime start = LocalTime.parse(entry.getString("start"));
		LocalTime end = start.plusMinutes(entry.getInt("minutes"));
		JSONArray resources = new JSONArray();
		JSONArray names = entry.getJSONArray("employees");
		for (int i = 0; i < names.length(); i++) {
			resources.put(new JSONObject().put("name", names.getString(i)).put("employee", new JSONObject()));
		}
		names = entry.getJSONArray("resources");
		for (int i = 0; i < names.length(); i++) {
			resources.put(new JSONObject().put("name", names.getString(i)));
		}
		int free = entry.getInt("slots") - others(id, entry)[0] - bookingsFor(id, "ordinary").size();
		JSONObject activity = new JSONObject().put("id", id)
				.put("businessunit", unit(entry.getString("unit")))
				.put("start", timepoint(day, start)).put("end", timepoint(day, end))
				.put("product", new JSONObject().put("name", entry.getString("product")))
				.put("resources", resources)
				.put("bookableslots", bookableSlots(id, entry))
				.put("freeslots", entry.optBoolean("cancelled") ? 0 : free)
				.put("totalslots", entry.getInt("slots"))
				.put("cancelled", entry.optBoolean("cancelled"))
				.put("externalmessage", entry.has("message") ? entry.getString("message") : JSONObject.NULL);
		if (entry.optBoolean("waitinglist")) {
			activity.put("waitinglistsize", others(id, entry)[1] + bookingsFor(id, "waitinglist").size());
		}
		if (caller != null) {
			for (String type : new String[] {"waitinglist", "ordinary"}) {
				Map<String, Object> booking = bookingOf(caller, id, type);
				if (booking != null) {
					activity.put("bookingid", booking.get("id")).put("bookingtype", type);
				}
				if (booking != null && type.equals("waitinglist")) {
					activity.put("waitinglistposition", position(id, booking));
				}
			}
		}
		return activity;
	}

	private static JSONObject timepoint(LocalDate day, LocalTime time) throws JSONException {
		return new JSONObject().put("timepoint", new JSONObject()
				.put("timestamp", day.atTime(time).atZone(ZoneId.systemDefault()).toEpochSecond())
				.put("date", day.toString()).put("time", time.toString()));
	}

	/** The caller's bookings of one type on activities up to enddate. */
	private JSONArray bookingsOf(JSONObject caller, String type, String endDate) throws JSONException {
		JSONArray result = new JSONArray();
		String last = endDate == null ? "99999999" : LocalDate.parse(endDate).format(DAY);
		for (Map<String, Object> booking : bookings) {
			String activityId = (String) booking.get("activityid");
			if (booking.get("person").equals(caller.getInt("id")) && booking.get("type").equals(type)
					&& activityId.substring(0, 8).compareTo(last) <= 0) {
				JSONObject shown = activity(activityId, null).put("id", booking.get("id"))
						.put("activityid", activityId).put("type", type);
				if (type.equals("waitinglist")) {
					shown.put("waitinglistposition", position(activityId, booking));
				}
				result.put(shown);
			}
		}
		return result;
	}

	/** The place in the queue: after the others already queued, then in the order of joining. */
	private String position(String activityId, Map<String, Object> booking) throws JSONException {
		return String.valueOf(others(activityId, entry(activityId))[1]
				+ bookingsFor(activityId, "waitinglist").indexOf(booking) + 1);
	}

	/** Books or joins the waiting list; returns the refusal's error code, or null. */
	private String book(JSONObject caller, String type, String activityId) throws JSONException {
		JSONObject entry = activityId == null ? null : entry(activityId);
		if (entry == null || entry.optBoolean("cancelled")) {
			return "1008";
		}
		if (!caller.getBoolean("acceptedbookingterms")) {
			return "1028";
		}
		if (bookingOf(caller, activityId, "ordinary") != null) {
			return "1020";
		}
		if (bookingOf(caller, activityId, "waitinglist") != null) {
			return "waitinglist".equals(type) ? "1019" : "1009";
		}
		if (LocalDate.parse(activityId.substring(0, 8), DAY).atTime(LocalTime.parse(entry.getString("start")))
				.isBefore(java.time.LocalDateTime.now())) {
			return "1012";
		}
		if ("waitinglist".equals(type)) {
			if (!entry.optBoolean("waitinglist")) {
				return "1008";
			}
			if (bookableSlots(activityId, entry) > 0) {
				return "1026";
			}
		} else if (!"ordinary".equals(type)) {
			return "1008";
		} else if (bookableSlots(activityId, entry) <= 0) {
			return "1006";
		}
		Map<String, Object> booking = new HashMap<>();
		booking.put("id", String.valueOf(nextBookingId++));
		booking.put("activityid", activityId);
		booking.put("person", caller.getInt("id"));
		booking.put("type", type);
		bookings.add(booking);
		return null;
	}

	/**
	 * Cancels a booking or leaves the waiting list; a cancelled place goes to the first in the
	 * queue. Returns the refusal's error code, or null.
	 */
	private String cancel(JSONObject caller, String bookingId, String type) throws JSONException {
		for (Iterator<Map<String, Object>> it = bookings.iterator(); it.hasNext();) {
			Map<String, Object> booking = it.next();
			if (booking.get("id").equals(bookingId)) {
				if (!booking.get("person").equals(caller.getInt("id")) || !booking.get("type").equals(type)) {
					return "1014";
				}
				it.remove();
				String activityId = (String) booking.get("activityid");
				int[] others = others(activityId, entry(activityId));
				List<Map<String, Object>> queue = bookingsFor(activityId, "waitinglist");
				if (type.equals("ordinary") && others[1] > 0) {
					others[1]--;
					others[0]++;
				} else if (type.equals("ordinary") && !queue.isEmpty()) {
					queue.get(0).put("type", "ordinary");
				}
				return null;
			}
		}
		return "1014";
	}
}
