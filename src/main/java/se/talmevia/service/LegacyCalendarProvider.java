/*
 * Provides the same calendar operations without CalendarContract, using raw calendar URIs and
 * column names. Each URI is built from an authority found by probing two candidate calendar
 * authorities with managedQuery, so every method casts its Context to Activity and callers must
 * pass an Activity. Provider errors caught in queryProvider leave the lists empty, while
 * insertEvent and deleteEvent let a SecurityException propagate.
 */
package se.talmevia.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import se.talmevia.model.GroupActivity;
import se.talmevia.util.CommonUtils;
import se.talmevia.util.Pair;

@TargetApi(7)
public final class LegacyCalendarProvider implements CalendarProvider {
	
	/**
	 * Returns a managed cursor over authority plus path, or null when the query throws
	 * SQLiteException or IllegalArgumentException, so callers must check for null.
	 */
	private static Cursor queryProvider(String[] proj, String selection, String path, Activity activity) {
		// Run query
		Cursor cursor = null;
		String CALENDAR_URI = getCalendarAuthority(activity) + path;
		Uri uri = Uri.parse(CALENDAR_URI);
		try {
			cursor = activity.managedQuery(uri, proj, selection, null, null);
		} catch (SQLiteException e) {
			Log.w("appdebug", "Failed to get provider at ["+ uri.toString() + "]");
		} catch (IllegalArgumentException e) {
			Log.w("appdebug", "Failed to get provider at ["+ uri.toString() + "]");
		}
		return cursor;
	}

	/**
	 * Tries the calendar authority first and com.android.calendar second, returning the first
	 * whose calendars query gives a cursor, with a trailing slash, or null when neither does.
	 */
	private static String getCalendarAuthority(Activity activity) {
		String authority = null;
		Cursor cursor = null;
		Uri uri = Uri.parse("content://calendar/calendars");
		try {
			// Any exception from the probe is swallowed and treated like a null cursor.
			cursor = activity.managedQuery(uri, null, null, null, null);
		} catch (Exception e) {
		}
		if (cursor != null) {
			authority = "content://calendar/";
		} else {
			uri = Uri.parse("content://com.android.calendar/calendars");
			try {
				cursor = activity.managedQuery(uri, null, null, null, null);
			} catch (Exception e) {
			}
			if (cursor != null) {
				authority = "content://com.android.calendar/";
			}
		}
		return authority;
	}

	/**
	 * Unlike the contract provider nothing is caught here, so a SecurityException reaches the
	 * caller; null is returned only when the insert yields no URI.
	 */
	@Override
	public Long insertEvent(Context context, GroupActivity activity, Long calID, List<ReminderOffset> reminders) {
		Long eventId = null;
		Long startMillis = activity.startTime;
		long endMillis = activity.getEndTimeMillis();
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("calendar_id", calID);
		values.put("title", activity.productName);
		values.put("description", activity.externalMessage);
		values.put("eventLocation", activity.businessUnit.name);
		values.put("dtstart", startMillis);
		values.put("dtend", endMillis);
		values.put("allDay", 0);
		values.put("eventStatus", 1);
		values.put("visibility", 0);
		values.put("transparency", 0);
		// Stored as 1 or 0 rather than a boolean, set when any reminder follows.
		values.put("hasAlarm", reminders.size() > 0 ? 1 : 0);
		Uri uri = Uri.parse(getCalendarAuthority((Activity) context) + "events");
		// can throw SecurityException (if no WRITE_CALENDAR)
		uri = cr.insert(uri, values);
		if (uri != null) {
			// get the event ID that is the last element in the Uri
			long eventID = Long.parseLong(uri.getLastPathSegment());
			for (ReminderOffset reminder : reminders) {
				/*
				 * Add a reminder for this event.
				 */
				ContentValues reminderValues = new ContentValues();
				reminderValues.put("event_id", eventID);
				reminderValues.put("method", 1);
				reminderValues.put("minutes", reminder.getMinutes());

				// and this goes to: content://com.android.calendar/reminders
				uri = Uri.parse(getCalendarAuthority((Activity) context) + "reminders");
				cr.insert(uri, reminderValues);
			}
			eventId = eventID;
		}

		return eventId;
	}

	@Override
	public List<Pair<Long, String>> listCalendars (Context context) {
		List<Pair<Long, String>> result = null;
		// Columns are found by name below, so their order here does not matter.
		String[] CALENDAR_PROJECTION = new String[] { 
				"_id",
				"displayName",
				"_sync_account",
				"ownerAccount",
				"access_level"
				};
		Cursor cursor = queryProvider(CALENDAR_PROJECTION, null,
				"calendars", (Activity) context);
		result = new ArrayList<Pair<Long, String>>();
		// A null or empty cursor logs No Calendars and returns the empty list.
		if (cursor != null && cursor.moveToFirst()) {
			int idIndex = cursor.getColumnIndex("_id");
			int displayNameIndex = cursor.getColumnIndex("displayName");
			int accountNameIndex = cursor.getColumnIndex("_sync_account");
			int ownerAccountNameIndex = cursor.getColumnIndex("ownerAccount");
			int accessLevelIndex = cursor.getColumnIndex("access_level");
			do {
				Long id = cursor.getLong(idIndex);
				String displayName = cursor.getString(displayNameIndex);
				String accountName = cursor.getString(accountNameIndex);
				String ownerAccountName = cursor.getString(ownerAccountNameIndex);
				Integer accessLevel = cursor.getInt(accessLevelIndex);
				// Rows without a sync account or with access level 300 or lower are skipped; owned
				// calendars are moved to the front as each is inserted at index 0.
				if (accountName != null && accessLevel > 300) {
					if(accountName.equals(ownerAccountName)) {
						result.add(0, new Pair<Long, String>(id, displayName));
					} else {
						result.add(new Pair<Long, String>(id, displayName));
					}
				}
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			Log.i("appdebug", "No Calendars");
		}
		return result;
	}
	
	@Override
	public List<Long> queryEventIds(Context context, List<Long> eventIds) {
		List<Long> result = new ArrayList<Long>();
		String[] CALENDAR_EVENT_PROJECTION = new String[] { 
				"_id"
				};
		String selection 
		= "_id"+" in (" + CommonUtils.join(eventIds, ",") + ") and deleted = 0 ";
		Cursor eventCursor = queryProvider(CALENDAR_EVENT_PROJECTION,
				selection, "events", (Activity) context);
		if (eventCursor != null && eventCursor.moveToFirst()) {
			// Index 0 is safe because the projection holds only _id.
			int idIndex = 0;
			do {
				Long id = eventCursor.getLong(idIndex);
				result.add(id);
			} while (eventCursor.moveToNext());
		}
		return result;
	}
	
	@Override
	public boolean deleteEvent(Context context, Long eventId) {
		// The authority is probed afresh for every delete.
		String eventUriString = getCalendarAuthority((Activity) context) + "events";
		Uri deleteUri = null;
		int rowsDeleted = 0;
		deleteUri = ContentUris.withAppendedId(Uri.parse(eventUriString),
				eventId);
		// can throw SecurityException (if no WRITE_CALENDAR)
		rowsDeleted = context.getContentResolver().delete(deleteUri, null, null);
    	Log.i("appdebug", "Deleted " + rowsDeleted + " calendar entry.");
		// True only when at least one row was deleted.
		return rowsDeleted > 0;
	}
		
}
