/*
 * Keeps the calendars, events and reminders tables in an in-memory SQLite database, picks the
 * table from the first path segment and narrows the selection by an id segment.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * lacks: the calendars, events and reminders tables in an SQLite database, queried with selection
 * and arguments, inserted into and deleted from by id.
 */
public final class CalendarStub extends ContentProvider {
	private SQLiteOpenHelper helper;

	/** Registers the provider with one writable calendar, as a device with one Google account has. */
	public static CalendarStub register() {
		CalendarStub calendar = Robolectric.setupContentProvider(CalendarStub.class, CalendarContract.AUTHORITY);
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
		values.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "me@example.com");
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
		values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		calendar.insert(CalendarContract.Calendars.CONTENT_URI, values);
		return calendar;
	}

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
						+ " calendar_displayName TEXT, ownerAccount TEXT, calendar_access_level INTEGER)");
				db.execSQL("create table events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, dtstart INTEGER,"
						+ " dtend INTEGER, title TEXT, description TEXT, eventLocation TEXT, eventTimezone TEXT,"
						+ " hasAlarm INTEGER, deleted INTEGER DEFAULT 0)");
				db.execSQL("create table reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER,"
						+ " minutes INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** content://com.android.calendar/events/5 gives "_id = 5" on top of the selection. */
	private static String selection(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = "_id = " + ContentUris.parseId(uri);
		return selection == null ? byId : "(" + selection + ") and " + byId;
	}

	/**
	 * Needs no calendar permission, unlike the platform provider, which requires one to read or
	 * write.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(uri.getPathSegments().get(0), projection,
				selection(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(uri.getPathSegments().get(0), selection(uri, selection),
				selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(uri.getPathSegments().get(0), values,
				selection(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// The platform calendar provider answers with a MIME type for its URIs; this stub always
		// gives null.
		return null;
	}
}
