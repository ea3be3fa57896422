/*
 * Lists one user's history rows from the local CalendarDatabase, newest first. The username comes
 * from the arguments set by newInstance, or from saved state after recreation, and
 * onSaveInstanceState stores it again. Each onResume opens a new helper and cursor and hands the
 * cursor to a HistoryAdapter, and onPause closes both. The list is therefore rebuilt on every
 * resume.
 */
package se.talmevia.ui.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import se.talmevia.database.CalendarDatabase;
import se.talmevia.ui.HistoryAdapter;

public final class HistoryFragment extends Fragment {
	private CalendarDatabase dbHelper;
	private Cursor cursor;
	private String username;

	public static HistoryFragment newInstance(String username) {
		final HistoryFragment fragment = new HistoryFragment();
		final Bundle args = new Bundle();
		args.putString("username", username);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate (se.talmevia.medley.R.layout.history, container, false);
	}

	@Override
	public void onCreate (final Bundle savedInstance) {
		super.onCreate (savedInstance);
		if (savedInstance != null) {
			username = savedInstance.getString ("username");
		} else {
			// Requires creation through newInstance, because getArguments() is null on a fragment
			// that never had arguments set.
			username = getArguments ().getString ("username");
		}
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", username);
	}

	@Override
	public void onResume () {
		super.onResume ();

		dbHelper = new CalendarDatabase (getActivity ());
		final SQLiteDatabase database = dbHelper.getReadableDatabase ();
		cursor = database.rawQuery ("select * from history where user = ? order by created desc", new String[] {username});
		// If there are no matching rows or no view yet, no adapter is set and the list keeps
		// whatever it had before.
		if (getView () != null && cursor.moveToFirst ()) {
			final ListView view = (ListView) getView ().findViewById (se.talmevia.medley.R.id.lstHistory);
			final ListAdapter adapter = new HistoryAdapter (getActivity (), cursor);
			view.setAdapter (adapter);
		}
	}

	@Override
	public void onPause () {
		// The cursor and helper opened in onResume() are closed here.
		super.onPause ();
		cursor.close ();
		dbHelper.close ();
	}
}
