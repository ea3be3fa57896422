/*
 * Books, cancels and queues through the schedule screen as a user does: tap a row, answer the
 * question, read the result dialog. Results are checked in the row's texts, the history screen,
 * the my-bookings list and the calendar provider. Some tests first book through request(), so that
 * the server holds a booking the app has not loaded yet. On the server, Spinning has free places
 * (15) and Yoga has a waiting list.
 */
package se.talmevia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import se.talmevia.AppTestBase;
import se.talmevia.medley.R;
import se.talmevia.model.GroupActivity;
import se.talmevia.ui.BaseActivity;
import standin.CalendarStub;

public class BookingTest extends AppTestBase {

	/**
	 * Searches the data behind the shown schedule page, not the drawn rows; returns null when no
	 * activity has the product.
	 */
	private static GroupActivity shown(BaseActivity activity, String product) {
		for (Object groupActivity : ScheduleTest.page(activity).activities) {
			if (((GroupActivity) groupActivity).productName.equals(product)) {
				return (GroupActivity) groupActivity;
			}
		}
		return null;
	}

	/** Taps the row, answers the question with its positive button and returns the outcome's text. */
	private static String bookingAction(BaseActivity activity, String product, int question) {
		tapRow(activity.getWindow().getDecorView(), product);
		AlertDialog confirm = dialog();
		// The message begins with the question's text, and more text may follow.
		assertTrue(message(confirm).startsWith(activity.getString(question)));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		AlertDialog result = dialog();
		String text = message(result);
		// Closing the result dialog keeps the next dialog() call from finding it still showing.
		press(result, DialogInterface.BUTTON_POSITIVE);
		return text;
	}

	@Test
	public void bookingABookableRowBooksItAndShowsInHistory() {
		signedIn("alex", "secret");
		BaseActivity activity = start();
		assertEquals(activity.getString(R.string.bookingOKWithExtra),
				bookingAction(activity, "Spinning", R.string.sureToBook));
		// The booking id appears once the schedule has reloaded; free places then drop from 15 to
		// 14.
		waitUntil(() -> shown(activity, "Spinning").ordinaryBookingId != null);
		assertTrue(rowText(activity.getWindow().getDecorView(), "Spinning").endsWith("|14|AVAILABLE"));

		drawerItem(activity, 3);
		waitUntil(() -> activity.findViewById(R.id.lstHistory) != null
				&& ((ListView) activity.findViewById(R.id.lstHistory)).getAdapter() != null);
		ListView history = activity.findViewById(R.id.lstHistory);
		// Only the booking just made is logged: Spinning at 12:00 at City Gym, with action "Book".
		assertEquals(1, history.getAdapter().getCount());
		View row = history.getAdapter().getView(0, null, history);
		assertTrue(((TextView) row.findViewById(android.R.id.text1)).getText().toString()
				.matches("Spinning \\(\\d{4}-\\d\\d-\\d\\d 12:00, City Gym\\)"));
		assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().endsWith("Book"));
	}

	@Test
	public void cancellingABookedRow() throws Exception {
		signedIn("alex", "secret");
		BaseActivity activity = start();
		// Booking past the app leaves its list out of date until Refresh reloads it.
		assertEquals(200, request("alex:secret", "POST",
				"/api/ver2/activitybookings.json?type=ordinary&activityid=" + shown(activity, "Spinning").activityId));
		shadowOf(activity).clickMenuItem(R.id.mnuRefresh);
		waitUntil(() -> shown(activity, "Spinning").ordinaryBookingId != null);
		assertEquals(activity.getString(R.string.cancellationOK),
				bookingAction(activity, "Spinning", R.string.sureToCancel));
		waitUntil(() -> shown(activity, "Spinning").ordinaryBookingId == null);
		// After the cancel, free places are back at 15.
		assertTrue(rowText(activity.getWindow().getDecorView(), "Spinning").endsWith("|15|AVAILABLE"));
	}

	@Test
	public void joiningAndLeavingAWaitingList() {
		signedIn("alex", "secret");
		BaseActivity activity = start();
		assertEquals(activity.getString(R.string.queueBookingOK),
				bookingAction(activity, "Yoga", R.string.sureToBookQueue));
		waitUntil(() -> shown(activity, "Yoga").waitingListBookingId != null);
		// While queued the row shows the queue number 3; after leaving it shows 2 and IN QUEUE.
		assertTrue(rowText(activity.getWindow().getDecorView(), "Yoga").endsWith("|3|QUEUE NUMBER"));

		assertEquals(activity.getString(R.string.queueCancellationOK),
				bookingAction(activity, "Yoga", R.string.sureToCancelQueue));
		waitUntil(() -> shown(activity, "Yoga").waitingListBookingId == null);
		assertTrue(rowText(activity.getWindow().getDecorView(), "Yoga").endsWith("|2|IN QUEUE"));
	}

	@Test
	public void aPersonWhoAcceptsTheTermsGoesOnBooking() {
		signedIn("robin", "terms");
		// robin has to accept the terms; only unit 1 is shown.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("businessUnitId", "1").commit();
		BaseActivity activity = start();
		tapRow(activity.getWindow().getDecorView(), "Spinning");
		AlertDialog terms = dialog();
		// Declining the terms dialog books nothing.
		press(terms, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shown(activity, "Spinning").ordinaryBookingId);

		tapRow(activity.getWindow().getDecorView(), "Spinning");
		terms = dialog();
		// The neutral button opens a second dialog, the full terms; its positive button accepts
		// them and leads on to the usual question.
		press(terms, DialogInterface.BUTTON_NEUTRAL);
		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(full != terms && full.isShowing());
		press(full, DialogInterface.BUTTON_POSITIVE);
		// Waits until another dialog has replaced the full terms, so that dialog() returns the
		// question.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != full);
		AlertDialog confirm = dialog();
		assertTrue(message(confirm).startsWith(activity.getString(R.string.sureToBook)));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.bookingOKWithExtra), message(dialog()));
		waitUntil(() -> shown(activity, "Spinning").ordinaryBookingId != null);
		assertTrue(BaseActivity.getAcceptedBookingTerms());
	}

	@Test
	public void aRefusalShowsItsErrorCodeText() throws Exception {
		signedIn("alex", "secret");
		BaseActivity activity = start();
		// The same booking already made on the server makes the app's attempt come back as
		// alreadyBooked.
		assertEquals(200, request("alex:secret", "POST",
				"/api/ver2/activitybookings.json?type=ordinary&activityid=" + shown(activity, "Spinning").activityId));
		assertEquals(activity.getString(R.string.alreadyBooked),
				bookingAction(activity, "Spinning", R.string.sureToBook));
	}

	@Test
	public void myBookingsListsTheUsersBookingsAndACancelDropsTheRow() throws Exception {
		signedIn("alex", "secret");
		BaseActivity activity = start();
		// One ordinary booking and one waiting-list booking made on the server; the list then
		// shows three rows, and row() matches only rows that have a product name view.
		request("alex:secret", "POST", "/api/ver2/activitybookings.json?type=ordinary&activityid="
				+ shown(activity, "Spinning").activityId);
		request("alex:secret", "POST", "/api/ver2/activitybookings.json?type=waitinglist&activityid="
				+ shown(activity, "Yoga").activityId);
		drawerItem(activity, 1);
		waitUntil(() -> activity.getTitle().equals(activity.getString(R.string.mnuMyBookings))
				&& activity.activeTasks.isEmpty() && activity.findViewById(R.id.gaList) != null
				&& ((ListView) activity.findViewById(R.id.gaList)).getAdapter().getCount() == 3);
		View screen = activity.getWindow().getDecorView();
		assertTrue(rowText(screen, "Yoga").endsWith("|3|QUEUE NUMBER"));
		assertNotNull(row(screen, "Spinning"));

		assertEquals(activity.getString(R.string.cancellationOK),
				bookingAction(activity, "Spinning", R.string.sureToCancel));
		// Cancelling Spinning removes its row, which leaves two.
		waitUntil(() -> ((ListView) activity.findViewById(R.id.gaList)).getAdapter().getCount() == 2);
	}

	@Test
	public void myBookingsWithoutCredentialsShowsConfigError() {
		BaseActivity activity = start(false);
		// Closing Settings without credentials shows configError; after OK the loading goes on
		// without a user.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(R.string.configError), message(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("currentFragment") != null
				&& activity.activeTasks.isEmpty());
		drawerItem(activity, 1);
		// My bookings needs credentials, so the same error shows again.
		assertEquals(activity.getString(R.string.configError), message(dialog()));
	}

	@Test
	public void withTheCalendarOnABookingAddsAnEventWithItsRemindersAndACancelRemovesIt() {
		CalendarStub.register();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		signedIn("alex", "secret");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useCalendar", true)
				.putString("calendar", "1").putString("reminder1", "1;2").putString("reminder2", "0;0").commit();
		BaseActivity activity = start();
		assertEquals(activity.getString(R.string.bookingOKWithExtra) + "\n\n" + activity.getString(R.string.addedToCalendar),
				bookingAction(activity, "Spinning", R.string.sureToBook));
		try (Cursor event = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] {"_id", "title", "dtstart", "calendar_id"}, null, null, null)) {
			assertTrue(event.moveToFirst());
			assertEquals("Spinning", event.getString(1));
			// The event starts at the activity's startTime in milliseconds and goes into calendar
			// 1.
			assertEquals((long) shown(activity, "Spinning").startTime, event.getLong(2));
			assertEquals(1, event.getInt(3));
			assertEquals(1, event.getCount());
		}
		try (Cursor reminders = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
				new String[] {"minutes"}, null, null, null)) {
			assertTrue(reminders.moveToFirst());
			assertEquals(10, reminders.getInt(0));
			assertEquals(1, reminders.getCount());
		}

		waitUntil(() -> shown(activity, "Spinning").ordinaryBookingId != null);
		// The cancel removes the event, and the message adds removedFromCalendar.
		assertEquals(activity.getString(R.string.cancellationOK) + "\n\n" + activity.getString(R.string.removedFromCalendar),
				bookingAction(activity, "Spinning", R.string.sureToCancel));
		try (Cursor event = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] {"_id"}, null, null, null)) {
			assertEquals(0, event.getCount());
		}
	}
}
