/*
 * Binds cursor rows to the platform's two-line list item, looking up each column by name on every
 * bind, so a missing column throws instead of showing blank text.
 */
package se.talmevia.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Date;

import se.talmevia.medley.R;
import se.talmevia.model.GroupActivity;

/**
 * Rows of the history table: the activity, then when, the action and any error text.
 */
public final class HistoryAdapter extends CursorAdapter {
	/**
	 * Indexed by the action code: 0 book, 1 cancel, 2 join the waiting list, 3 leave it.
	 */
	private static final int[] ACTIONS = { R.string.book, R.string.debook, R.string.queue,
			R.string.leaveQueue };

	/**
	 * Flags 0 sets neither auto-requery nor a content observer, so a changed table shows only once
	 * a new cursor is given to the adapter.
	 */
	public HistoryAdapter(Context context, Cursor cursor) {
		super(context, cursor, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent,
				false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// GroupActivity.initDateFormats must have run first, since dateTimeFormat is null before
		// it; an action value outside 0 to 3 throws.
		String details = GroupActivity.dateTimeFormat.format(
				new Date(cursor.getLong(cursor.getColumnIndexOrThrow("created"))))
				+ "  " + context.getString(ACTIONS[cursor.getInt(cursor.getColumnIndexOrThrow("action"))]);
		String error = cursor.getString(cursor.getColumnIndexOrThrow("error"));
		// A null error column adds no second line to the details.
		if (error != null) {
			details += "\n" + error;
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(
				cursor.getString(cursor.getColumnIndexOrThrow("activityinfo")));
		((TextView) view.findViewById(android.R.id.text2)).setText(details);
	}
}
