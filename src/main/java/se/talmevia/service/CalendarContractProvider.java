/*
 * Creates, lists, checks and deletes calendar events through the platform CalendarContract
 * provider. insertEvent writes one event row and then one alert reminder row per offset, returning
 * the event id parsed from the inserted URI, which queryEventIds and deleteEvent later take. A
 * missing calendar permission makes insertEvent return null and the two queries return empty
 * lists, while deleteEvent lets the SecurityException reach its caller.
 */
package se.talmevia.service;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import se.talmevia.model.GroupActivity;
import se.talmevia.util.CommonUtils;
import se.talmevia.util.Pair;

@TargetApi(14)
public final class CalendarContractProvider implements CalendarProvider {

	/**
	 * Column order fixes the indexes listCalendars reads: 0 id, 1 account name, 2 display name, 3
	 * owner account, 4 access level.
	 */
	private static final String[] CALENDAR_PROJECTION = new String[] {
		CalendarContract.Calendars._ID,                          // 0
		CalendarContract.Calendars.ACCOUNT_NAME,                 // 1
		CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,        // 2
		CalendarContract.Calendars.OWNER_ACCOUNT,                // 3
		CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL	     // 4
	};

	/**
	 * Returns null when the provider yields no URI or the write permission is missing.
	 */
	@Override
	public Long insertEvent(Context context, GroupActivity activity, Long calID, List<ReminderOffset> reminders) {
		Long result = null;
		try {
			ContentResolver cr = context.getContentResolver();
			ContentValues values = new ContentValues();

			values.put(CalendarContract.Events.DTSTART, activity.startTime);
			values.put(CalendarContract.Events.DTEND, activity.getEndTimeMillis());
			values.put(CalendarContract.Events.TITLE, activity.productName);
			values.put(CalendarContract.Events.DESCRIPTION, activity.externalMessage);
			values.put(CalendarContract.Events.EVENT_LOCATION, activity.businessUnit.toString());
			values.put(CalendarContract.Events.CALENDAR_ID, calID);
			// The event is stamped with the device's current time zone.
			values.put(CalendarContract.Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
			// Flags an alarm only when at least one reminder will be added below.
			values.put(CalendarContract.Events.HAS_ALARM, reminders.size() > 0);

			//can throw SecurityException (if no WRITE_CALENDAR)
			Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
			if(uri != null) {
				// get the event ID that is the last element in the Uri
				long eventID = Long.parseLong(uri.getLastPathSegment());
				for (ReminderOffset reminder : reminders) {
					/*
					 * Add a reminder for this event. 
					 */
					ContentValues reminderValues = new ContentValues();
					reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
					reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
					// Offset before the start in minutes, e.g. TWOHOURS gives 60 × 2 = 120.
					reminderValues.put(CalendarContract.Reminders.MINUTES, reminder.getMinutes());

					// and this goes to: content://com.android.calendar/reminders
					cr.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
				}
				// The id is returned only once every reminder insert has run without a
				// SecurityException.
				result = eventID;
				Log.d("appdebug", "inserted into calendar: id " + eventID);
			}
		} catch (SecurityException e) {
			//do nothing
		}

		return result;
	}
	
	@Override
	public List<Pair<Long,String>> listCalendars(Context context) {
		List<Pair<Long,String>> result = null;
		try {
			ContentResolver cr = context.getContentResolver();
			// Only calendars of the com.google account type are listed, with the type bound
			// through the placeholder.
			String selection = "((" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?))";
			String[] selectionArgs = new String[] {"com.google"};
			//can throw SecurityException (if no READ_CALENDAR)
			Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, selection, selectionArgs, null);
			// Created before the cursor check, so a null cursor gives an empty list.
			result = new ArrayList<Pair<Long,String>>();
			if(cursor != null) {
				while(cursor.moveToNext()) {
					long id = cursor.getLong(0);
					String displayName = cursor.getString(2);
					String accountName = cursor.getString(1);
					String ownerAccountName = cursor.getString(3);
					Integer accessLevel = cursor.getInt(4);
					// Above CAL_ACCESS_RESPOND, i.e. contributor or higher, so events can be
					// written there.
					if(accessLevel > CalendarContract.Calendars.CAL_ACCESS_RESPOND) {
						if(accountName.equals(ownerAccountName)) {
							// Calendars whose account owns them go to the front; each is put at
							// index 0, so owned A, other B, owned C in cursor order ends as C, A,
							// B.
							result.add(0, new Pair<Long, String>(id, displayName));
						} else {
							result.add(new Pair<Long, String>(id, displayName));
						}
					}
				}
				cursor.close();
			}
		} catch (SecurityException e) {
			//do nothing
			result = new ArrayList<Pair<Long,String>>();
		}
		
		return result;
	}
	
	@Override
	public List<Long> queryEventIds(Context context, List<Long> eventIds) {
		List<Long> result = null;
		try {
			ContentResolver cr = context.getContentResolver();
	
			// Ids are joined into a literal IN clause and rows marked deleted are excluded, so the
			// result holds just the given events that still exist.
			String selection = CalendarContract.Events._ID+" in (" + CommonUtils.join(eventIds, ",") + ") and " + CalendarContract.Events.DELETED + " = 0 ";
			//can throw SecurityException (if no READ_CALENDAR)
			Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, new String[] {CalendarContract.Events._ID}, selection, null, null);
			result = new ArrayList<Long>();
			if(cursor != null) {
				while(cursor.moveToNext()) {
					long id = cursor.getLong(0);
					result.add(id);
				}
				cursor.close();
			}
		} catch (SecurityException e) {
			//do nothing
			result = new ArrayList<Long>();
		}
		
		return result;
	}	
	
	@Override
	public boolean deleteEvent(Context context, Long eventId) {
		Uri deleteUri = null;
		int rowsDeleted = 0;
		deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
	    //can throw SecurityException (if no WRITE_CALENDAR)
		rowsDeleted = context.getContentResolver().delete(deleteUri, null, null);
		// True only when the provider reports at least one removed row, e.g. zero for an id
		// already gone.
		boolean result = rowsDeleted > 0;
		Log.d("appdebug", "deleted from calendar: " + rowsDeleted);
		return result;
	}
	
}
