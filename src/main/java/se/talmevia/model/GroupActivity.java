/*
 * Models one bookable group activity or booking and fetches them from the booking API as JSON.
 * parseJson accepts two shapes: an activity object, and a booking object that wraps activity data
 * and carries its own booking id. Fetched lists are sorted by start time, then end time.
 * Activities with no named staff or resource are dropped. Booking requests record their URL and
 * reply in the CalendarDatabase history row given by logId, and initDateFormats must run before
 * formatStart.
 */
package se.talmevia.model;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import se.talmevia.database.CalendarDatabase;
import se.talmevia.medley.R;
import se.talmevia.network.api.ErrorCode;
import se.talmevia.network.api.JsonClient;
import se.talmevia.network.api.JsonMapper;
import se.talmevia.network.api.NotFoundException;
import se.talmevia.ui.BaseActivity;
import se.talmevia.util.CommonUtils;
import se.talmevia.util.HttpMethod;

public class GroupActivity implements Comparable, JsonMapper {

    /**
     * -1 means the JSON had no waitinglistsize; isWaitingList treats zero and above as a waiting
     * list.
     */
    public int waitingListSize = -1;
    public boolean cancelled;
    public int freeSlots;
    public int bookableSlots;
    public int totalSlots;

	public String employeeNames;

	public String resourceNames;

	public String date;

	public String time;

	/**
	 * Epoch milliseconds; parseJson multiplies the API's timestamps in seconds by 1000.
	 */
	public Long startTime;

	public Long endTime;

	public String activityId;

	public boolean locked;

	public String ordinaryBookingId;

	public String waitingListBookingId;

	public String productName;

	public String waitingListPosition;
	
	public String externalMessage;

	public BusinessUnit businessUnit;

    /**
     * Both are null until initDateFormats runs, and formatStart needs timeFormat. timeFormat holds
     * a short time-only format.
     */
    public static DateFormat timeFormat;
	public static DateFormat dateTimeFormat;

	/**
	 * With bookingsOnly true, all filter arguments are ignored and the user's bookings are
	 * returned instead. bookingsOnly is unboxed, so it must be non-null. Otherwise one day's
	 * activities are requested, with date used as both start and end date. businessUnits must be
	 * non-null, while productGroups may be null.
	 */
	public static List fetchActivities(String baseUrl, List<BusinessUnit> businessUnits, List<ProductGroup> productGroups, Date date, Boolean bookingsOnly, String user, String password) throws NotFoundException {
		List<GroupActivity> activities;
		if (bookingsOnly) {
			activities = fetchBookings(baseUrl, user, password);
		} else {
            String url = String.format(
                    "%s/api/ver2/activities.json?startdate=%s&enddate=%s",
                    baseUrl, BaseActivity.dateFormat.format(date), BaseActivity.dateFormat.format(date));
            List<String> businessUnitIds = new ArrayList<String>();
            for (BusinessUnit bu : businessUnits) {
            	businessUnitIds.add(bu.id);
            }

            if (businessUnits.size() > 0) {
                url += "&businessunitids=" + CommonUtils.join(businessUnitIds, ",");
            }

			List<String> pgIds = new ArrayList<String>();
			if (productGroups != null) {
				for (ProductGroup pg : productGroups) {
					pgIds.add(pg.productGroupId);
				}
				if (productGroups.size() > 0) {
					url += "&productgroupid=" + CommonUtils.join(pgIds, ",");
				}
			}

            // Booking state is requested only when both user and password are non-empty.
            if (CommonUtils.isNotEmpty(user) && CommonUtils.isNotEmpty(password)) {
                url += "&includebooking=true";
            }
            JsonClient client = new JsonClient(url, user, password);
            activities = client.fetchModelList(GroupActivity.class, "activities", "activity");
            removeWithoutResources(activities);
            Collections.sort(activities);
        }
        return activities;
    }

    /**
     * Requests ordinary bookings and waiting-list bookings as two calls with the same end date,
     * then merges them into one sorted list. The end date lies max(365, bookable days) days from
     * now: with 30 bookable days it is 365 days ahead, with 400 it is 400.
     */
    public static List fetchBookings(String baseUrl, String user, String password) throws NotFoundException {
        Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, Math.max(365, BaseActivity.getBookableDays()));
		String url = String.format(
                "%s/api/ver2/activitybookings.json?type=%s&enddate=%s",
				baseUrl, "ordinary", BaseActivity.dateFormat.format(c.getTime()));
        JsonClient client = new JsonClient(url, user, password);
        List<GroupActivity> list = client.fetchModelList(
                GroupActivity.class, "activitybookings", "activitybooking");
		url = String.format(
                "%s/api/ver2/activitybookings.json?type=%s&enddate=%s",
				baseUrl, "waitinglist", BaseActivity.dateFormat.format(c.getTime()));
        client = new JsonClient(url, user, password);
        list.addAll(client.fetchModelList(
                GroupActivity.class, "activitybookings", "activitybooking"));
        Collections.sort(list);
        return list;
    }

    /**
     * Fetches one activity by id; its URL always carries businessunitids=1.
     */
    public static GroupActivity fetchActivity(String baseUrl, String id, String user, String password) throws NotFoundException {
        String url = String.format(
                "%s/api/ver2/activities/%s.json?businessunitids=1", baseUrl, id);
        if (CommonUtils.isNotEmpty(user) && CommonUtils.isNotEmpty(password)) {
            url += "&includebooking=true";
        }
        JsonClient client = new JsonClient(url, user, password);
        return (GroupActivity) client.fetchModel(GroupActivity.class, "activity");
    }

    private static void logRequest(long logId, String request, String reply, Context context) {
        CalendarDatabase.updateLog(context, logId, null, request, reply);
    }

    // Returns null on success, otherwise an error message for the user.
    public static String sendBookingRequest(String linkFormat, HttpMethod method, String id,
	                                        long logId, Context context, String user, String password) {
		String message = null;
        // The URL is logged as the request before sending, so the history row shows the attempt
        // even if the call fails.
        String url = String.format(linkFormat, BaseActivity.getApiUrl(), id);
        logRequest(logId, url, null, context);

        JsonClient client = new JsonClient(url, method, user, password);
        try {
            // This first fetchBody sends the request; responseCode is read afterwards, and any
            // status from 200 to 299 counts as success.
            client.fetchBody();
            if (client.responseCode / 100 == 2) {
                logRequest(logId, null, client.fetchBody(), context);
                return message;
            }
        } catch (NotFoundException e) {
			return context.getString(R.string.serverError);
		}

        // Fallback that is returned unchanged when the error body has no readable errors array.
        message = "serverError";
        try {
            logRequest(logId, client.fetchBody(), null, context);
            // Only the first error's code is used. For example, code "1234" selects
            // ErrorCode.ERROR1234, and a code with no matching constant keeps ERROR1000.
            String error = client.fetchArray("errors").getJSONObject(0).getString("code");
            ErrorCode errorCode = ErrorCode.ERROR1000;
            try {
                errorCode = ErrorCode.valueOf("ERROR" + error);
            } catch (IllegalArgumentException ignored) {

            }
            message = context.getString(errorCode.messageResId);
        } catch (JSONException  ignored) {
        } catch (NotFoundException e) {
			return context.getString(R.string.serverError);
		}

        return message;
    }

	/**
	 * Builds timeFormat and dateTimeFormat from the default locale's short patterns, then forces
	 * the hour style set on the device. In 24-hour mode every h becomes H and " a" is removed, so
	 * "h:mm a" gives "H:mm". In 12-hour mode H becomes h and " a" is appended when absent, so
	 * "HH:mm" gives "hh:mm a". Formats that are not SimpleDateFormat are kept as the locale
	 * provides them.
	 */
	public static void initDateFormats(Context context) {
        boolean is24hFormat = android.text.format.DateFormat.is24HourFormat(context);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        if (timeFormat instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) timeFormat).toPattern();
            if (is24hFormat) {
                timeFormat = new SimpleDateFormat(pattern.replace("h", "H").replace(" a", ""), Locale.getDefault());
            } else {
                pattern = pattern.replace("H", "h");
                if (!pattern.endsWith(" a")) {
                    pattern += " a";
                }
                timeFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            }
        }
        dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        if (dateTimeFormat instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) dateTimeFormat).toPattern();
            if (is24hFormat) {
                dateTimeFormat = new SimpleDateFormat(pattern.replace("h", "H").replace(" a", ""), Locale.getDefault());
            } else {
                pattern = pattern.replace("H", "h");
                if (!pattern.endsWith(" a")) {
                    pattern += " a";
                }
                dateTimeFormat = new SimpleDateFormat(pattern.replace("H", "h"), Locale.getDefault());
            }
        }
    }

	/**
	 * Uses the iterator's remove so entries can be dropped in place while walking the list.
	 */
	private static void removeWithoutResources(List<GroupActivity> activities) {
		//recursos especificos son el lokal o los empleados
		Iterator<GroupActivity> iter = activities.iterator();
		while (iter.hasNext()) {
			GroupActivity activity = iter.next();
			if (CommonUtils.isEmpty(activity.employeeNames) && CommonUtils.isEmpty(activity.resourceNames)) {
				iter.remove();
			}
		}
	}

	/**
	 * Handles both shapes: fields missing from the top level are read from the nested activity
	 * object, and optional fields are skipped when absent. id, start, end and product are
	 * required, so if any is missing a JSONException reaches the caller.
	 */
	private static GroupActivity parseJson(JSONObject obj) throws JSONException {
		GroupActivity activity = new GroupActivity();
		activity.activityId = obj.getString("id");
		try {
			activity.businessUnit = BusinessUnit.parseJson(obj.getJSONObject("businessunit"));
		} catch (JSONException e) {
			activity.businessUnit = BusinessUnit.parseJson(obj.getJSONObject("activity")
                    .getJSONObject("businessunit"));
		}
		activity.startTime = obj.getJSONObject("start").getJSONObject("timepoint")
                .getLong("timestamp") * 1000;
		activity.endTime = obj.getJSONObject("end").getJSONObject("timepoint")
                .getLong("timestamp") * 1000;
		activity.date = obj.getJSONObject("start").getJSONObject("timepoint")
                .getString("date");
		activity.time = obj.getJSONObject("start").getJSONObject("timepoint")
                .getString("time");
		activity.productName = obj.getJSONObject("product").getString("name");
		String personNames = "";
		String resourceNames = "";
		try {
			// Resources with an employee key count as staff and all others as other resources;
			// each name is followed by ", ".
			for (int index = 0; index < obj.getJSONArray("resources").length(); ++index) {
				JSONObject resource = obj.getJSONArray("resources").getJSONObject(index);
				if (resource.has("employee")) {
					personNames += resource.getString("name") + ", ";
				} else {
					resourceNames += resource.getString("name") + ", ";
				}
			}
		} catch (JSONException ignored) {
		}
		// Strips the final separator, so "A, B, " becomes "A, B". An empty string stays empty,
		// which is what removeWithoutResources tests for.
		personNames = personNames.replaceAll(",\\s$", "");
		resourceNames = resourceNames.replaceAll(",\\s$", "");
		activity.employeeNames = personNames;
		activity.resourceNames = resourceNames;

		// A missing key here skips the remaining top-level fields, including externalmessage, and
		// reads the slot counts from the nested activity instead. freeSlots and cancelled then
		// keep their defaults unless they were already set.
		try {
			activity.bookableSlots = obj.getInt("bookableslots");
			activity.freeSlots = obj.getInt("freeslots");
			activity.totalSlots = obj.getInt("totalslots");
			activity.cancelled = obj.getBoolean("cancelled");
			
			String externalMessage = obj.getString("externalmessage");
			// org.json returns the text "null" for a JSON null, so it is mapped back to a real
			// null.
			if (externalMessage.equals("null")) {
				externalMessage = null;
			}
			activity.externalMessage = externalMessage;
		} catch (JSONException ignored) {
			activity.bookableSlots = obj.getJSONObject("activity").getInt("bookableslots");
			activity.totalSlots = obj.getJSONObject("activity").getInt("totalslots");
		}

		try {
			activity.waitingListSize = obj.getInt("waitinglistsize");
		} catch (JSONException ignored) {

		}
		
		try {
			String bookingId = obj.getString("bookingid");
			if (obj.getString("bookingtype").equals("ordinary")) {
				activity.ordinaryBookingId = bookingId;
			} else {
				activity.waitingListBookingId = bookingId;
			}
		} catch (JSONException ignored) {

		}
		
		// A top-level activityid marks the booking shape, where the object's own id is a booking
		// id. That id moves into the booking field chosen by type before activityId is replaced by
		// the real activity id. Reversing these steps would store the activity id as the booking
		// id.
		try {
			String activityId = obj.getString("activityid");
			if (obj.getString("type").equals("ordinary")) {
				activity.ordinaryBookingId = activity.activityId;
			} else {
				activity.waitingListBookingId = activity.activityId;
			}
			activity.activityId = activityId;
		} catch (JSONException ignored) {

		}
		
		try {
			activity.waitingListPosition = obj.getString("waitinglistposition");
		} catch (JSONException e) {

		}
		return activity;
	}

	/**
	 * Parses time as "HH:mm - HH:mm", so "18:00 - 19:30" gives 5400000. A parse failure is logged
	 * and gives 0.
	 */
	private long getDurationMillis() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		long millis = 0;
		String[] times = time.split(" - ");
		try {
			Date start = format.parse(times[0]);
			Date end = format.parse(times[1]);
			millis = end.getTime() - start.getTime();
		} catch (ParseException e) {
			Log.e("brpdebug", "Could not parse start and end from time: " + time);
		}
		return millis;
	}

    @Override
    public final Object fromJson(JSONObject obj) throws JSONException {
        return parseJson(obj);
    }

    /**
     * Shows only the time of day of startTime, which must be non-null.
     */
    public final String formatStart() {
        Date d = new Date(startTime);
        return timeFormat.format(d);
    }

    /**
     * Sends DELETE for the ordinary booking id and returns null on success or a user-facing error
     * message.
     */
    public final String cancelBooking(long logId, Context context, String user, String password) {
        return sendBookingRequest("%s/api/ver2/activitybookings/%s.json?apichannel=1&type=ordinary",
                HttpMethod.DELETE, ordinaryBookingId, logId, context, user, password);
    }

    /**
     * When endTime is null, falls back to startTime plus the duration parsed from time.
     */
    public final long getEndTimeMillis() {
        if (endTime != null) {
            return endTime;
        } else {
            return startTime + getDurationMillis();
        }
    }

	public final boolean hasBookableSlots() {
		return bookableSlots > 0;
	}
	
	public final boolean isWaitingList() {
		return waitingListSize >= 0;
	}

	public final boolean isUnlocked() {
		return !locked;
	}

    /**
     * Orders by start time and breaks ties by end time; both fields must be non-null in each
     * compared object.
     */
    @Override
	public int compareTo(Object another) {
		GroupActivity other = (GroupActivity) another;
		if (startTime.equals(other.startTime)) {
			return endTime.compareTo(other.endTime);
		}
		return startTime.compareTo(other.startTime);
	}

	@Override
	public boolean equals(Object o) {
		// Two activities are equal when their activityId matches; the receiver's activityId must
		// be non-null.
		return o instanceof GroupActivity && activityId.equals(((GroupActivity) o).activityId);
	}

	@Override
	public String toString() {
		// With empty employeeNames the text ends in ", ", which is trimmed, so "Yoga, " becomes
		// "Yoga".
		String activityString = date + " " + time + "     " + bookableSlots + "\n" + productName + ", " + employeeNames;
		if (activityString.endsWith(", ")) {
			activityString = activityString.substring(0, activityString.length() - 2);
		}
		return activityString;
	}

}
