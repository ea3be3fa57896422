/*
 * Exercises the schedule screen through its views and dialogs. Each test signs in as alex, starts
 * the activity and acts on buttons, pickers, menu items or touch gestures. It then checks the
 * current page's activities, the labels and the saved preferences. schedule, page and products
 * lead from the activity to the fragment tagged currentFragment, then to the pager's fragment at
 * its current item, then to that page's product names. Checks made after a reload first wait, with
 * waitUntil or waitForDay, until the page matches and activeTasks is empty.
 */
package se.talmevia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import eu.erikw.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.talmevia.AppTestBase;
import se.talmevia.medley.R;
import se.talmevia.model.GroupActivity;
import se.talmevia.ui.BaseActivity;
import se.talmevia.ui.DayPagerAdapter;

public class ScheduleTest extends AppTestBase {

	static ScheduleFragment schedule(BaseActivity activity) {
		// Gets the fragment held under the tag currentFragment. If no fragment has that tag, the
		// cast yields null and callers fail on their next dereference; a fragment of another type
		// throws ClassCastException.
		return (ScheduleFragment) activity.getSupportFragmentManager().findFragmentByTag("currentFragment");
	}

	static GroupActivityListFragment page(BaseActivity activity) {
		// Indexes the adapter's fragments list by the pager's current item, so the result is the
		// page on screen; both lookups go through schedule and reach the same fragment.
		return schedule(activity).pagerAdapter.fragments.get(schedule(activity).pager.getCurrentItem());
	}

	static List<String> products(BaseActivity activity) {
		List<String> products = new ArrayList<String>();
		// The activities list is read as plain Objects and cast element by element, and the names
		// keep the list's order, which the assertions compare exactly.
		for (Object groupActivity : page(activity).activities) {
			products.add(((GroupActivity) groupActivity).productName);
		}
		return products;
	}

	private static String day(int offset) {
		// Uses BaseActivity.dateFormat, the same format as the GroupActivity date field compared
		// below, so day(1) names the page one step after offset 0.
		return BaseActivity.dateFormat.format(DayPagerAdapter.getDay(offset).getTime());
	}

	/** Waits until the shown page is that day's and its load has finished. */
	private static void waitForDay(BaseActivity activity, int offset) {
		// Both parts are needed: the date can match while that page's load is still running, and
		// activeTasks can be empty before the pager has moved to the new day.
		waitUntil(() -> day(offset).equals(BaseActivity.dateFormat.format(page(activity).date))
				&& activity.activeTasks.isEmpty());
	}

	@Test
	public void startShowsTodaysActivitiesOfTheUsersUnitSortedByStart() {
		signedIn("alex", "secret");
		BaseActivity activity = start();
		// The user's unit gives these four products on day 0, in exactly this order.
		assertEquals(List.of("Spinning", "Yoga", "Pilates", "Body pump"), products(activity));
		assertEquals(day(0), ((GroupActivity) page(activity).activities.get(0)).date);
		assertEquals("City Gym", ((android.widget.TextView) activity.findViewById(R.id.txtUnits)).getText().toString());
	}

	@Test
	public void nextPreviousDatePickerAndSwipeChangeTheDay() {
		signedIn("alex", "secret");
		BaseActivity activity = start();
		// The test expects previous at offset 0 to leave the page on offset 0.
		activity.findViewById(R.id.btnPrevious).performClick();
		waitForDay(activity, 0);
		activity.findViewById(R.id.btnNext).performClick();
		waitForDay(activity, 1);
		assertEquals(day(1), ((GroupActivity) page(activity).activities.get(0)).date);
		activity.findViewById(R.id.btnNext).performClick();
		waitForDay(activity, 2);
		activity.findViewById(R.id.btnPrevious).performClick();
		waitForDay(activity, 1);

		activity.findViewById(R.id.txtDay).performClick();
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// The picker's upper bound is the day at offset 14. The day chosen next is offset 20, six
		// days past that bound, and it is expected to end on offset 14.
		assertEquals(DayPagerAdapter.getDay(14).getTimeInMillis(), picker.getDatePicker().getMaxDate());
		Calendar past = DayPagerAdapter.getDay(20);
		picker.updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
		press(picker, DialogInterface.BUTTON_POSITIVE);
		waitForDay(activity, 14);

		activity.findViewById(R.id.btnPickDay).performClick();
		picker = (DatePickerDialog) dialog();
		Calendar third = DayPagerAdapter.getDay(3);
		picker.updateDate(third.get(Calendar.YEAR), third.get(Calendar.MONTH), third.get(Calendar.DAY_OF_MONTH));
		press(picker, DialogInterface.BUTTON_POSITIVE);
		waitForDay(activity, 3);
		assertEquals(day(3), ((GroupActivity) page(activity).activities.get(0)).date);

		// After slide, the three events move from x 600 to 100 within 20 ms while y drifts only 10
		// pixels. This quick leftward drag is expected to turn from offset 3 to 4, which
		// lastViewedDay must then record.
		slide(activity);
		View pager = activity.findViewById(R.id.pager);
		long now = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 300, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 400, 305, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 310, 0));
		waitForDay(activity, 4);
		assertEquals(4, activity.lastViewedDay);
	}

	@Test
	public void turningThePhoneKeepsTheShownDayAndChoices() {
		signedIn("alex", "secret");
		BaseActivity before = start();
		before.findViewById(R.id.btnNext).performClick();
		waitForDay(before, 1);
		// The product-group label is saved because it has no fixed expected text here; it only has
		// to survive the restart.
		String groups = ((TextView) before.findViewById(R.id.txtProductGroups)).getText().toString();
		// Robolectric's recreate destroys this instance and builds a new one, as a rotation does.
		// The new instance loads day 1 again, so the wait is on it, not on before.
		BaseActivity activity = controller.recreate().get();
		waitForDay(activity, 1);
		assertEquals(app.getString(R.string.mnuMain), activity.getTitle().toString());
		assertEquals("City Gym", ((TextView) activity.findViewById(R.id.txtUnits)).getText().toString());
		assertEquals(groups, ((TextView) activity.findViewById(R.id.txtProductGroups)).getText().toString());
		// txtDay is compared in displayDateFormat, unlike the date fields compared through day().
		assertEquals(BaseActivity.displayDateFormat.format(DayPagerAdapter.getDay(1).getTime()),
				((TextView) activity.findViewById(R.id.txtDay)).getText().toString());
		assertEquals(1, schedule(activity).pager.getCurrentItem());
		assertEquals(day(1), ((GroupActivity) page(activity).activities.get(0)).date);
	}

	@Test
	public void unitPickerKeepsOneUnitSavesTheChoiceAndReloads() {
		signedIn("alex", "secret");
		BaseActivity activity = start();
		activity.findViewById(R.id.txtUnits).performClick();
		AlertDialog picker = dialog();
		// Item 0 is the only checked unit, so clicking it must show the atleastOneMustBeSelected
		// toast and leave it checked.
		picker.getListView().performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.atleastOneMustBeSelected), ShadowToast.getTextOfLatestToast());
		assertTrue(picker.getListView().isItemChecked(0));
		picker.getListView().performItemClick(null, 1, 1);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> products(activity).contains("Circuit") && activity.activeTasks.isEmpty());
		// Chosen unit ids are saved under businessUnitId joined with ';', as CommonUtils.joinIds
		// produces, so units 1 and 2 give "1;2".
		assertEquals("1;2", PreferenceManager.getDefaultSharedPreferences(app).getString("businessUnitId", null));
		assertTrue(products(activity).containsAll(List.of("Spinning", "Circuit", "Open swim")));

		activity.findViewById(R.id.txtUnits).performClick();
		picker = dialog();
		// With item 1 still checked, item 0 may now be unchecked; the saved value becomes "2" and
		// the label shows the remaining unit.
		picker.getListView().performItemClick(null, 0, 0);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> !products(activity).contains("Spinning") && activity.activeTasks.isEmpty());
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("businessUnitId", null));
		assertEquals("Harbour Hall", ((android.widget.TextView) activity.findViewById(R.id.txtUnits)).getText().toString());
	}

	@Test
	public void productGroupPickerFiltersAndMayBeEmptied() {
		signedIn("alex", "secret");
		BaseActivity activity = start();
		activity.findViewById(R.id.txtProductGroups).performClick();
		AlertDialog picker = dialog();
		// Checking group item 1 narrows the page to that group's products and saves its id "20"
		// under productGroupId.
		picker.getListView().performItemClick(null, 1, 1);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> !products(activity).contains("Spinning") && activity.activeTasks.isEmpty());
		assertEquals(List.of("Yoga", "Pilates"), products(activity));
		assertEquals("20", PreferenceManager.getDefaultSharedPreferences(app).getString("productGroupId", null));

		activity.findViewById(R.id.txtProductGroups).performClick();
		picker = dialog();
		// Clicking item 1 again unchecks the last group, which unlike units is allowed. The saved
		// value is an empty string and all four products return.
		picker.getListView().performItemClick(null, 1, 1);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> products(activity).contains("Spinning") && activity.activeTasks.isEmpty());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("productGroupId", null));
		assertEquals(4, products(activity).size());
	}

	@Test
	public void refreshItemAndPullDownReloadTheShownDay() throws Exception {
		signedIn("alex", "secret");
		BaseActivity activity = start();
		// The first row's activity is booked directly through the booking API as alex, so the
		// app's data is stale until it reloads.
		String spinning = ((GroupActivity) page(activity).activities.get(0)).activityId;
		assertEquals(200, request("alex:secret", "POST",
				"/api/ver2/activitybookings.json?type=ordinary&activityid=" + spinning));
		// The wait detects the reload of the shown day by the booking id appearing on that row.
		shadowOf(activity).clickMenuItem(R.id.mnuRefresh);
		waitUntil(() -> ((GroupActivity) page(activity).activities.get(0)).ordinaryBookingId != null
				&& activity.activeTasks.isEmpty());

		String booking = ((GroupActivity) page(activity).activities.get(0)).ordinaryBookingId;
		assertEquals(200, request("alex:secret", "DELETE",
				"/api/ver2/activitybookings/" + booking + ".json?type=ordinary"));
		// A downward drag from y 10 to 600 over 300 ms is expected to start a reload. The wait
		// ends when the deleted booking is gone from the row and the list is back in its
		// PULL_TO_REFRESH state.
		PullToRefreshListView list = activity.findViewById(R.id.gaList);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 600, 0));
		waitUntil(() -> ((GroupActivity) page(activity).activities.get(0)).ordinaryBookingId == null
				&& list.state == PullToRefreshListView.State.PULL_TO_REFRESH);
		assertFalse(activity.activeTasks.contains(page(activity)));
	}

	@Test
	public void rowsShowEachStateWithItsSlotText() {
		signedIn("alex", "secret");
		// Set before start, so the first load already covers both units and the Circuit and Open
		// swim rows exist.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("businessUnitId", "1;2").commit();
		BaseActivity activity = start();
		View screen = activity.getWindow().getDecorView();
		// The expected strings are the row's texts joined by '|' as rowText returns them. For the
		// other rows only the tail is compared: the number or message and the state label.
		assertEquals("|12:00 PM| - 1:00 PM|Spinning|City Gym  (Studio 1)|Kim|15|AVAILABLE", rowText(screen, "Spinning"));
		assertTrue(rowText(screen, "Yoga").endsWith("|Sam|2|IN QUEUE"));
		assertTrue(rowText(screen, "Circuit").endsWith("|Lee|FULLY BOOKED"));
		assertTrue(rowText(screen, "Open swim").endsWith("(Pool)|26|DROP-IN"));
		assertTrue(rowText(screen, "Pilates").endsWith("|Sam|The teacher is ill.|CANCELLED"));

		// The cancelled row's view, reused for the first row, no longer centres its label.
		ListView list = screen.findViewById(R.id.gaList);
		// Passing the cancelled row's view as the view to reuse makes the adapter rebind it for
		// position 1, which the next assertion shows holds Spinning.
		View reused = list.getAdapter().getView(1, row(screen, "Pilates"), list);
		assertEquals("Spinning", ((TextView) reused.findViewById(R.id.gaProduct)).getText().toString());
		// getRules holds 0 for a rule that is not set, so this checks that rebinding cleared
		// CENTER_IN_PARENT.
		assertEquals(0, ((RelativeLayout.LayoutParams) reused.findViewById(R.id.gaSlotInfoText).getLayoutParams())
				.getRules()[RelativeLayout.CENTER_IN_PARENT]);
	}
}
