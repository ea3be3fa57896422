/*
 * Checks two tables of the calendar database through its static helpers. The history log gets rows
 * inserted, updated one column at a time, and dropped once they are older than fourteen days. The
 * event table links calendar events to activities, and getEventIds must pick only a user's coming
 * events whose calendar event is gone. Rows are also written straight into the SQLite tables, so
 * that a timestamp can be moved into the past or an event row can point at an event that does not
 * exist.
 */
package se.talmevia.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import se.talmevia.AppTestBase;
import se.talmevia.model.GroupActivity;
import se.talmevia.model.BusinessUnit;
import standin.CalendarStub;

public class CalendarDatabaseTest extends AppTestBase {

	/**
	 * Sets only the fields the log's activity text is built from; the first test expects them
	 * joined as "Yoga (2026-12-24 17:00, City Gym)".
	 */
	private static GroupActivity activity() {
		GroupActivity activity = new GroupActivity();
		activity.activityId = "2026122401";
		activity.productName = "Yoga";
		activity.date = "2026-12-24";
		activity.time = "17:00";
		activity.businessUnit = new BusinessUnit();
		activity.businessUnit.name = "City Gym";
		return activity;
	}

	/**
	 * Returns the six columns in the order of the select, so index 1 is action and index 3 is
	 * error, or null once the row has been deleted.
	 */
	private String[] history(long id) {
		try (Cursor row = new CalendarDatabase(app).getReadableDatabase().rawQuery(
				"select activityinfo, action, user, error, request, reply from history where _id = ?",
				new String[] {"" + id})) {
			return row.moveToFirst() ? new String[] {row.getString(0), row.getString(1), row.getString(2),
					row.getString(3), row.getString(4), row.getString(5)} : null;
		}
	}

	@Test
	public void logRowsAreInsertedUpdatedPerColumnAndDroppedAfterFourteenDays() {
		long id = CalendarDatabase.insertLog(app, activity(), 3, "alex");
		// A null argument leaves its column as it was: after these three calls error holds
		// "refused" and request holds "request", while reply, never given, stays null.
		CalendarDatabase.updateLog(app, id, "refused", null, null);
		CalendarDatabase.updateLog(app, id, null, "request", null);
		CalendarDatabase.updateLog(app, id, null, null, null);
		assertEquals(Arrays.asList("Yoga (2026-12-24 17:00, City Gym)", "3", "alex", "refused", "request", null),
				Arrays.asList(history(id)));

		long recent = CalendarDatabase.insertLog(app, activity(), 0, "alex");
		SQLiteDatabase db = new CalendarDatabase(app).getWritableDatabase();
		ContentValues old = new ContentValues();
		// Puts the row 15 × 86,400,000 ms back, one day past the limit; the row inserted just
		// before stays, so only old rows go.
		old.put("created", System.currentTimeMillis() - 15L * 86400000);
		db.update("history", old, "_id = ?", new String[] {"" + id});
		CalendarDatabase.deleteOldEntries(app);
		assertEquals(null, history(id));
		assertEquals("0", history(recent)[1]);
	}

	@Test
	public void eventIdsAreTheUsersComingEventsThatTheCalendarNoLongerHolds() {
		CalendarStub.register();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
		ContentValues event = new ContentValues();
		event.put(CalendarContract.Events.TITLE, "Yoga");
		// The new event's id is the last path segment of the returned URI, and it is the only
		// event the calendar holds.
		long kept = Long.parseLong(app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event)
				.getLastPathSegment());
		long future = System.currentTimeMillis() + 3600000;
		SQLiteDatabase db = new CalendarDatabase(app).getWritableDatabase();
		// Only kept + 1 qualifies: kept still has its event, kept + 2 began an hour ago (future −
		// 7,200,000 ms), and kept + 3 belongs to robin.
		Object[][] rows = {{kept, 10, future, "alex"}, {kept + 1, 11, future, "alex"},
				{kept + 2, 12, future - 7200000, "alex"}, {kept + 3, 13, future, "robin"}};
		for (Object[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("eventid", (Long) row[0]);
			values.put("activityid", (Integer) row[1]);
			values.put("start", (Long) row[2]);
			values.put("user", (String) row[3]);
			db.insert("groupactivitycalendarevent", null, values);
		}
		List<Long> deleted = CalendarDatabase.getEventIds(app, "alex");
		assertEquals(List.of(kept + 1), deleted);
		// getActivityIds maps the missing event back to its activity, 11, stored as a long.
		assertEquals(List.of(11L), CalendarDatabase.getActivityIds(app, deleted));
	}
}
