package se.talmevia.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.talmevia.database.CalendarDatabase;
import se.talmevia.model.GroupActivity;
import se.talmevia.ui.BaseActivity;
import se.talmevia.ui.ReminderPreference;
import se.talmevia.util.Pair;

public final class CalendarManager {
	
	/**
	 * Chosen once, when this class is loaded, and shared by all calls.
	 */
	private static CalendarProvider provider;
	
	static {
		try {
			// the CalendarContract API is only present on newer platforms
			Class.forName("android.provider.CalendarContract");
			provider = new CalendarContractProvider();
		} catch(ClassNotFoundException e) {
			Log.d("appdebug", "no calendar api using fallback");
			provider = new LegacyCalendarProvider();
		}
	}
	
	public static List<Long> queryEventIds(Context context, List<Long> eventIds) {
		return provider.queryEventIds(context, eventIds);
	}

	/**
	 * List the writable calendars
	 * 
	 * @param context
	 * @return calendar display names keyed by calendar id
	 */
	public static Map<String, String> listCalendars(Context context) {
		Map<String, String> res;
		try {
			List<Pair<Long, String>> calendars = provider.listCalendars(context);
			// LinkedHashMap keeps the provider's order, so owned calendars stay first. Ids become
			// string keys, e.g. 5 becomes "5".
			res = new LinkedHashMap<String, String>();
			for(Pair<Long, String> cal : calendars) {
				res.put(""+cal.first, cal.second);
			}
		} catch(SecurityException e) {
			// An empty map when calendar permission is missing.
			res = new HashMap<String, String>();
		}
		return res;
	}

	/**
	 * Delete the event stored for the activity from Calendar Provider
	 * and from the Calendar database
	 * 
	 * @param context
	 * @param activity
	 */
	public static boolean removeEvent(Context context, GroupActivity activity) {
		CalendarDatabase calendarDatabase = new CalendarDatabase(context);
		Long eventID = calendarDatabase.findEventId(activity);
		if (eventID == null) {
			return false;
		} else {
			// The stored row is deleted even when the provider removed nothing.
			boolean res = provider.deleteEvent(context, eventID);
			calendarDatabase.deleteEvent(activity);
			calendarDatabase.close();
			return res;
		}
	}

	/**
	 * Add an event to Calendar Provider
	 * 
	 * @param activity
	 * @param user
	 *            the user who booked
	 */
	public static boolean addGroupActivityEvent(Context context,
			GroupActivity activity, String user) {
		boolean result = false;
		Long calendarId = (long) BaseActivity.getCalendarId(context);
		// Events are only added for a non-negative calendar id.
		if (calendarId >= 0) {
			ReminderOffset reminderOne = ReminderPreference.loadReminder(context, "reminder1");
			ReminderOffset reminderTwo = ReminderPreference.loadReminder(context, "reminder2");
			List<ReminderOffset> reminders = new ArrayList<ReminderOffset>();
			// Unset reminders are dropped, so zero, one or two are attached.
			if(reminderOne != null) reminders.add(reminderOne);
			if(reminderTwo != null) reminders.add(reminderTwo);
			Long eventID = provider.insertEvent(context, activity, calendarId, reminders);
			// Written only after the provider insert succeeds, so removeEvent can later find the
			// event id for this activity.
			if(eventID != null) {
				// store information for deletion in a Calendar database provided
				CalendarDatabase calendarDatabase = new CalendarDatabase(context);
				SQLiteDatabase writableDatabase = calendarDatabase.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("activityid", activity.activityId);
				values.put("start", activity.startTime);
				values.put("eventid", eventID);
				values.put("user", user);
				long id = writableDatabase.insert("groupactivitycalendarevent", null, values);
				writableDatabase.close();
				Log.d("appdebug", "inserted into db: " + id);
				calendarDatabase.close();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Query Calendar database for events stored by the application
	 * 
	 * @param context
	 * @param activity
	 * @return true if an event is stored for the activity
	 */
	public static boolean hasActivityEvent(Context context, GroupActivity activity) {
		// Only checks whether an event row is stored for the activity. Nothing is removed.
		return CalendarDatabase.hasEvent(context, activity);
	}
	
}
