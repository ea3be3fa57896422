/*
 * Starts the app through BaseActivity and follows it as a user would: the first start that opens
 * Settings, a server that cannot be reached, a loading chain that stops partway, the drawer, the
 * info and history screens, the calendar settings, and a booking whose calendar event was deleted.
 * Each test writes preferences, history rows or calendar events before start(), because the
 * activity reads them while it starts. Outcomes are read from toasts, dialogs, the current
 * fragment and the calendar provider.
 */
package se.talmevia.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import se.talmevia.AppTestBase;
import se.talmevia.database.CalendarDatabase;
import se.talmevia.medley.R;
import se.talmevia.model.GroupActivity;
import se.talmevia.model.Person;
import se.talmevia.service.ReminderOffset;
import se.talmevia.ui.activity.HistoryFragment;
import se.talmevia.ui.activity.InfoFragment;
import se.talmevia.ui.activity.ScheduleFragment;
import standin.CalendarStub;

public class StartTest extends AppTestBase {
	/**
	 * The two permissions are passed in this order, and each result array below gives one answer
	 * per entry in the same order.
	 */
	private static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

	@Test
	public void aFirstStartOpensSettingsWhereValidCredentialsLogInOnceSettingsCloses() {
		// No username is saved, so the app opens Settings instead of loading, and start returns
		// once that start is queued.
		BaseActivity activity = start(false);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
		// Built from the captured intent, so that its result can be handed back to that same
		// request below.
		Preferences preferences = Robolectric.buildActivity(Preferences.class, settings).setup().get();
		((EditTextPreference) preferences.findPreference("username")).setText("alex");
		((EditTextPreference) preferences.findPreference("password")).setText("wrong");
		// Setting the password starts a login check; the toast is polled because the answer
		// arrives later, configError for a wrong password and loginOK for the right one.
		waitUntil(() -> app.getString(R.string.configError).equals(ShadowToast.getTextOfLatestToast()));
		((EditTextPreference) preferences.findPreference("password")).setText("secret");
		waitUntil(() -> app.getString(R.string.loginOK).equals(ShadowToast.getTextOfLatestToast()));
		preferences.finish();

		// Returning Settings' result code makes the activity load the schedule; the test then
		// expects the server's person id for alex, 7.
		shadowOf(activity).receiveResult(settings, shadowOf(preferences).getResultCode(), null);
		waitUntil(() -> activity.currentFragment instanceof ScheduleFragment && activity.activeTasks.isEmpty());
		assertEquals("alex", activity.username);
		assertEquals(7, BaseActivity.getPersonId());
		assertFalse(activity.isMissingCredentials());
	}

	@Test
	public void aStartWithTheServerUnreachableShowsTheNetworkError() {
		// Stopping the server before the start makes the first request fail, so the error dialog
		// shows and no fragment is placed.
		server.stop();
		signedIn("alex", "secret");
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		assertEquals(app.getString(R.string.serverError), message(dialog()));
		assertTrue(activity.currentFragment == null);
	}

	@Test
	public void businessUnitsThatDoNotLoadStopTheLoadingThere() {
		signedIn("alex", "secret");
		BaseActivity activity = start();
		// Kept to show below that this task is not replaced.
		ProductGroupLoadTask groups = activity.productGroupsTask;
		// The server refuses a changed password and sends no units.
		activity.password = "changed";
		// Runs the loading from the step after the person again; with the units refused, no task
		// is left running and productGroupsTask is still the object kept above.
		BaseActivity.onCompanyConfigLoaded(activity, new Person());
		waitUntil(() -> activity.businessUnitsTask.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(activity.activeTasks.isEmpty());
		assertSame(groups, activity.productGroupsTask);
	}

	@Test
	public void theDrawerOpensByItselfAtTheFirstStartOnlyAndSwitchesScreens() {
		// Unlike signedIn, menuUsed is not set, so the start counts as the first and the drawer
		// opens by itself.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "alex")
				.putString("password", "secret").commit();
		BaseActivity first = start();
		assertTrue(first.drawerLayout.isDrawerOpen(first.drawerList));
		drawerItem(first, 2);
		// A second of frames lets the drawer finish sliding shut before it is checked.
		slide(first);
		assertFalse(first.drawerLayout.isDrawerOpen(first.drawerList));
		assertTrue(first.currentFragment instanceof InfoFragment);
		assertEquals(app.getString(R.string.mnuInfo), first.getTitle());
		drawerItem(first, 3);
		assertTrue(first.currentFragment instanceof HistoryFragment);
		drawerItem(first, 0);
		assertTrue(first.currentFragment instanceof ScheduleFragment);
		assertEquals(app.getString(R.string.mnuMain), first.getTitle());

		// A second start in the same test, with nothing changed in between, finds the drawer
		// closed.
		BaseActivity second = start();
		assertFalse(second.drawerLayout.isDrawerOpen(second.drawerList));
	}

	@Test
	public void infoShowsTheUnitsInfoAndSwitchesUnit() {
		signedIn("alex", "secret");
		// "1;2" holds two unit ids: the info screen opens on the first, City Gym, and the picker's
		// item 1 is Harbour Hall.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("businessUnitId", "1;2").commit();
		BaseActivity activity = start();
		drawerItem(activity, 2);
		WebView web = activity.findViewById(R.id.webWiewInfo);
		// Polled because the info page is loaded into the WebView after the screen opens.
		waitUntil(() -> shadowOf(web).getLastLoadData() != null);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("City Gym"));
		assertEquals("City Gym", ((TextView) activity.findViewById(R.id.unitText)).getText().toString());

		activity.findViewById(R.id.businessUnitPicker).performClick();
		AlertDialog picker = dialog();
		// Choosing item 1 reloads both the page and the unit name.
		picker.getListView().performItemClick(null, 1, 1);
		waitUntil(() -> shadowOf(web).getLastLoadData().data.contains("Harbour Hall"));
		assertEquals("Harbour Hall", ((TextView) activity.findViewById(R.id.unitText)).getText().toString());
	}

	@Test
	public void historyListsTheUsersActionsOfTheLastFourteenDaysNewestFirst() throws Exception {
		GroupActivity yoga = new GroupActivity();
		yoga.productName = "Yoga";
		yoga.date = "2026-01-05";
		yoga.time = "17:00";
		yoga.businessUnit = new se.talmevia.model.BusinessUnit();
		yoga.businessUnit.name = "City Gym";
		// Of the four rows this one is moved 15 days back and dropped, and robin's is another
		// user's, which leaves alex's two recent rows.
		long old = CalendarDatabase.insertLog(app, yoga, 0, "alex");
		CalendarDatabase.insertLog(app, yoga, 2, "robin");
		CalendarDatabase.insertLog(app, yoga, 0, "alex");
		// The short pause gives the last row a later created time than the one before it, so that
		// newest-first ordering puts it first.
		Thread.sleep(5);
		long latest = CalendarDatabase.insertLog(app, yoga, 1, "alex");
		CalendarDatabase.updateLog(app, latest, "The server could not be reached.", null, null);
		ContentValues created = new ContentValues();
		created.put("created", System.currentTimeMillis() - 15L * 24 * 3600 * 1000);
		new CalendarDatabase(app).getWritableDatabase().update("history", created, "_id = ?", new String[] {"" + old});

		signedIn("alex", "secret");
		BaseActivity activity = start();
		drawerItem(activity, 3);
		ListView history = activity.findViewById(R.id.lstHistory);
		assertEquals(2, history.getAdapter().getCount());
		View row = history.getAdapter().getView(0, null, history);
		// Row 0 is the newest: action 1 reads "Cancel booking", followed on a new line by the
		// error saved with updateLog; action 0 in row 1 reads "Book".
		assertEquals("Yoga (2026-01-05 17:00, City Gym)", ((TextView) row.findViewById(android.R.id.text1)).getText());
		assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString()
				.endsWith("Cancel booking\nThe server could not be reached."));
		row = history.getAdapter().getView(1, null, history);
		assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().endsWith("Book"));
	}

	@Test
	public void settingsAskForTheCalendarPermissionListTheCalendarsAndKeepTheReminders() {
		CalendarStub.register();
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup();
		Preferences preferences = controller.get();
		CheckBoxPreference useCalendar = (CheckBoxPreference) preferences.findPreference("useCalendar");
		useCalendar.setChecked(true);
		// Ticking the box asks for the calendar permissions with request code 17.
		assertEquals(17, shadowOf(preferences).getLastRequestedPermission().requestCode);
		// A denial unticks the box and stores false.
		preferences.onRequestPermissionsResult(17, CALENDAR,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertFalse(useCalendar.isChecked());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("useCalendar", true));

		useCalendar.setChecked(true);
		// The grant is made in the shadow app as well as in the results passed in; the warning
		// dialog then shows and the list offers the one calendar provided, "Personal" with id "1".
		shadowOf(app).grantPermissions(CALENDAR);
		preferences.onRequestPermissionsResult(17, CALENDAR,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(app.getString(R.string.calendarWarning), message(dialog()));
		ListPreference calendar = (ListPreference) preferences.findPreference("calendar");
		assertArrayEquals(new CharSequence[] {"Personal"}, calendar.getEntries());
		assertArrayEquals(new CharSequence[] {"1"}, calendar.getEntryValues());

		ReminderPreference reminder = (ReminderPreference) preferences.findPreference("reminder1");
		View view = reminder.getView(null, preferences.getListView());
		// Ticking the row's checkbox turns the reminder on, and choosing position 3 is stored; it
		// is read back as FIFTEENMINUTES.
		view.findViewById(R.id.reminder_preference_checkbox).performClick();
		reminder.spinner.setSelection(3);
		reminder.onItemSelected(reminder.spinner, null, 3, 3);
		assertEquals(ReminderOffset.FIFTEENMINUTES, ReminderPreference.loadReminder(app, "reminder1"));

		// A new Settings screen reads the stored values back: the box ticked, position 3 chosen,
		// and the calendar still in use.
		Preferences again = Robolectric.buildActivity(Preferences.class).setup().get();
		reminder = (ReminderPreference) again.findPreference("reminder1");
		view = reminder.getView(null, again.getListView());
		assertTrue(((CheckBox) view.findViewById(R.id.reminder_preference_checkbox)).isChecked());
		assertEquals(3, reminder.spinner.getSelectedItemPosition());
		assertTrue(((CheckBoxPreference) again.findPreference("useCalendar")).isChecked());
	}

	@Test
	public void aBookingWhoseCalendarEventWasDeletedIsOfferedForCancellingAtStart() {
		CalendarStub.register();
		shadowOf(app).grantPermissions(CALENDAR);
		signedIn("alex", "secret");
		// With the calendar on and calendar "1" chosen, a booking adds an event.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useCalendar", true)
				.putString("calendar", "1").commit();
		BaseActivity activity = start();
		tapRow(activity.getWindow().getDecorView(), "Spinning");
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog booked = dialog();
		assertTrue(message(booked).endsWith(app.getString(R.string.addedToCalendar)));
		press(booked, DialogInterface.BUTTON_POSITIVE);
		try (Cursor event = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
			assertEquals(1, event.getCount());
		}
		// Removing every event makes the booking's event missing, as if the user had deleted it
		// from the calendar.
		app.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, null, null);

		// A new start finds the coming booking without its event and offers to cancel it, with the
		// product and its start time in the message.
		Robolectric.buildActivity(BaseActivity.class).setup();
		waitUntil(() -> message(dialog()).startsWith(app.getString(R.string.cancellationRemovedCalendarEvent)));
		AlertDialog offer = dialog();
		assertTrue(message(offer).matches("(?s).*\nSpinning, \\d{4}-\\d\\d-\\d\\d 12:00 PM"));
		// Accepting the offer cancels the booking on the server.
		press(offer, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> message(dialog()).equals(app.getString(R.string.cancellationOK)));
	}
}
