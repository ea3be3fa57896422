/*
 * Stores, in a local SQLite database, which calendar event belongs to each activity per user, plus
 * a history of booking actions with the request and reply of each. The static helpers each
 * construct their own CalendarDatabase, open a connection, run one query and close it, so callers
 * hold no instance. insertLog returns the row id that updateLog later uses to attach the request,
 * reply or error of the same action. The overridden close writes every calendar-event row to the
 * debug log before releasing the helper, so helpers that call it also dump that table.
 */
package se.talmevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.talmevia.model.GroupActivity;
import se.talmevia.service.CalendarManager;

/**
 * Helper for the "talmevia" database with two tables: calendar events per activity and user, and
 * a history of booking actions.
 */
public final class CalendarDatabase extends SQLiteOpenHelper {

    public CalendarDatabase(Context context) {
        // Version 5; raising it makes onUpgrade drop and recreate both tables, which discards
        // their rows.
        super(context, "talmevia", null, 5);
    }

    /**
     * Adds one history row and returns its row id, or -1 when SQLiteDatabase.insert fails. Because
     * _id is the integer primary key, it takes that row id, and updateLog matches on it.
     * activity.businessUnit must be non-null because its name goes into the summary.
     */
    public static long insertLog(Context context, GroupActivity activity, int action, String user) {
        CalendarDatabase database = new CalendarDatabase(context);
        SQLiteDatabase db = database.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("activityid", activity.activityId);
        values.put("created", System.currentTimeMillis());
        // Stores a readable summary in the form productName (date time, unit name) next to the id.
        String info = activity.productName + " (" +
                activity.date + " " + activity.time + ", " + activity.businessUnit.name + ")";
        values.put("activityinfo", info);
        values.put("action", action);
        values.put("user", user);

        long result = db.insert("history", null, values);
        Log.d("brpdebug", "inserted log: " + result);
        database.close();

        return result;
    }

    /**
     * Looks up the activity id stored for a calendar event id and takes the first row if several
     * users share the event. It returns null when no row matches; the finally block closes the
     * connection on the early return too.
     */
    private Long findActivityId(Long eventId) {
        Long activityId = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT " +
                            "activityid " +
                            "FROM groupactivitycalendarevent " +
                            "WHERE eventid = ?",
                    new String[]{String.valueOf(eventId)});
            if (cursor.moveToFirst()) {
                activityId = cursor.getLong(0);
            } else {
                return activityId;
            }
            Log.d("brpdebug", "found activityid: " + activityId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return activityId;
    }

    /**
     * Returns the ids of this user's events whose start is later than the current epoch
     * milliseconds. It then removes every id that CalendarManager.queryEventIds returns for that
     * list.
     */
    public static List getEventIds(Context context, String user) {
        CalendarDatabase calendarDb = new CalendarDatabase(context);
        List<Long> eventIds = new ArrayList<Long>();

        SQLiteDatabase db = calendarDb.getReadableDatabase();
        Time time = new Time();
        time.setToNow();

        Cursor cursor = db.rawQuery(
                "SELECT " +
                        "eventid " +
                        "FROM groupactivitycalendarevent " +
                        "WHERE start > ? " +
                        "and user = " + "?",
                new String[]{System.currentTimeMillis() + "", user});

        if (cursor.moveToFirst()) {
            do {
                long eventId = cursor.getLong(0);
                eventIds.add(eventId);
            } while (cursor.moveToNext());
        }
        // The cursor and connection are closed before the CalendarManager call, so no database
        // handle stays open during it.
        cursor.close();
        db.close();

        List<Long> unsubscribedIds = CalendarManager.queryEventIds(context, eventIds);

        eventIds.removeAll(unsubscribedIds);

        return eventIds;
    }

    /**
     * Maps each event id to its activity id through findActivityId, which opens and closes a
     * connection for every id. Null results and ids of zero or below are left out, so the result
     * can be shorter than the input and does not line up with it by position.
     */
    public static List getActivityIds(Context context, List<Long> eventIds) {
        List<Long> activityIds = new ArrayList<Long>();
        CalendarDatabase calendarDb = new CalendarDatabase(context);

        for (Long eventId : eventIds) {
            Long activityId = calendarDb.findActivityId(eventId);
            if (activityId != null && activityId > 0) {
                activityIds.add(activityId);
            }
        }

        return activityIds;
    }

    /**
     * Prunes both tables: events whose start lies before now, and history rows created more than
     * 14 days ago. For example, if it is called at noon on the 20th, history created before noon
     * on the 6th is deleted.
     */
    public static void deleteOldEntries(Context context) {
        CalendarDatabase calendarDb = new CalendarDatabase(context);

        SQLiteDatabase db = calendarDb.getWritableDatabase();
        long currentEpoch = System.currentTimeMillis();
        int n = db.delete("groupactivitycalendarevent", "start < ?", new String[]{currentEpoch + ""});
        Log.d("brpdebug", "deleted old events: " + n);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -14);
        currentEpoch = cal.getTimeInMillis();
        n = db.delete("history", "created < ?", new String[]{currentEpoch + ""});
        Log.d("brpdebug", "deleted old logs: " + n);

        db.close();
        calendarDb.close();
    }

    /**
     * Fills in the error, request and reply columns of one history row. It writes only the
     * non-null arguments, so values already in the other columns stay. An unknown logId updates
     * zero rows without error.
     */
    public static void updateLog(Context context, long logId, CharSequence errorMsg,
            String request, String reply) {
        // With all three null there is nothing to write, and SQLiteDatabase.update rejects empty
        // values, so the method returns before opening the database.
        if (errorMsg == null && request == null && reply == null) {
            return;
        }
        CalendarDatabase database = new CalendarDatabase(context);
        SQLiteDatabase db = database.getWritableDatabase();

        ContentValues values = new ContentValues();
        if (errorMsg != null) {
            values.put("error", errorMsg.toString());
        }
        if (request != null) {
            values.put("request", request);
        }
        if (reply != null) {
            values.put("reply", reply);
        }
        long result = db.update("history", values, "_id = ?", new String[]{logId + ""});

        Log.d("brpdebug", "updated log: " + result);
        database.close();
    }

    /**
     * True when at least one event row exists for the activity id, for any user. Every resource
     * that was opened is closed in finally, even if the query throws.
     */
    public static boolean hasEvent(Context context, GroupActivity activity) {
        CalendarDatabase database = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean hasEvent = false;
        try {
            database = new CalendarDatabase(context);
            db = database.getReadableDatabase();

            cursor = db.rawQuery(
                    "select eventid from groupactivitycalendarevent where activityid = ?",
                    new String[] {activity.activityId});

            hasEvent = cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return hasEvent;
    }

    /**
     * Deletes this activity's event rows for every user and reports whether any row was removed.
     */
    public final boolean deleteEvent(GroupActivity activity) {
        SQLiteDatabase db = getWritableDatabase();

        int n = db.delete("groupactivitycalendarevent", "activityid = ?", new String[]{activity.activityId});
        db.close();
        Log.d("brpdebug", "deleted from db: " + n);
        return n > 0;
    }

    /**
     * Returns the event id from the first row for this activity, regardless of user, or null if
     * there is none.
     */
    public final Long findEventId(GroupActivity activity) {
        Long eventId = null;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT " +
                            "eventid " +
                            "FROM groupactivitycalendarevent " +
                            "WHERE activityid = ?",
                    new String[]{activity.activityId});
            if (cursor.moveToFirst()) {
                eventId = cursor.getLong(0);
            } else {
                return eventId;
            }
            Log.d("brpdebug", "found eventid: " + eventId);
        } finally {
            db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventId;
    }

    // Dumps the calendar event table to the debug log before closing.
    @Override
    public final synchronized void close() {

        SQLiteDatabase db = getReadableDatabase();
        String table = "groupactivitycalendarevent";
        String[] columns = {"activityid", "eventid", "start", "user"};
        String selection = null;
        Cursor c = db.query(table, columns, selection, null, null, null, null);
        if(c.moveToFirst()){
            Log.d("brpdebug", c.getColumnName(0)+"\t"+c.getColumnName(1)+"\t"+c.getColumnName(2)+"\t"+c.getColumnName(3));
            do{
                Log.d("brpdebug", c.getString(0)+"\t"+c.getString(1)+"\t"+c.getString(2)+"\t"+c.getString(3));
            }while(c.moveToNext());

        }
        else {
            Log.d("brpdebug", "table empty");
        }
        c.close();
        db.close();

        // Releases the helper's own connection after the dump.
        super.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The primary key on activityid and user allows at most one event row per activity for
        // each user.
        db.execSQL(
                "create table groupactivitycalendarevent (" +
                        " eventid INTEGER, activityid INTEGER, start INTEGER, user TEXT," +
                        "PRIMARY KEY (activityid,user)" +
                        ");"
        );

        // Declaring _id as INTEGER PRIMARY KEY makes it the rowid alias, so inserts assign it
        // automatically.
        db.execSQL(
                "create table history (" +
                        " _id INTEGER, created INTEGER, activityid INTEGER, user TEXT, " +
                        "activityinfo TEXT,action INTEGER,error TEXT,request TEXT,reply TEXT," +
                        "PRIMARY KEY (_id)" +
                        ");"
        );
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them empty; no data is migrated.
        db.execSQL("drop table if exists groupactivitycalendarevent");
        db.execSQL("drop table if exists history");
        onCreate(db);
    }

}
