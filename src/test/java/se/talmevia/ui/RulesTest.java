/*
 * Calls the booking model, the calendar database and the reminder settings directly, with no
 * screen involved. The tests cover parsing an activity and a booking from JSON, fetching the
 * schedule filtered by unit and product group, merging the user's bookings into it, mapping the
 * server's error replies to message strings, and reading stored reminders back. The fetching and
 * booking tests first pass the server's URL to BaseActivity.setApiUrl. Each booking request is
 * given the id of a history row made by insertLog, and the test then reads the request and reply
 * stored there.
 */
package se.talmevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import se.talmevia.AppTestBase;
import se.talmevia.database.CalendarDatabase;
import se.talmevia.medley.R;
import se.talmevia.model.GroupActivity;
import se.talmevia.model.BusinessUnit;
import se.talmevia.model.ProductGroup;
import se.talmevia.service.ReminderOffset;
import se.talmevia.util.HttpMethod;

/** The rules under the jobs: parsing, the activity filters, booking replies and stored reminders. */
public class RulesTest extends AppTestBase {
	private static final String BOOK = "%s/api/ver2/activitybookings.json?apichannel=1&type=ordinary&activityid=%s";

	private String url() {
		// Drops a single trailing slash, so that paths starting with "/" join without a double
		// slash.
		return app.getString(R.string.url).replaceAll("/$", "");
	}

	/**
	 * Keeps the order of the fetch; the casts are needed because fetchActivities returns List<?>.
	 */
	private static List<String> products(List<?> activities) {
		List<String> products = new ArrayList<String>();
		for (Object activity : activities) {
			products.add(((GroupActivity) activity).productName);
		}
		return products;
	}

	/**
	 * Only the id is set; no other field of a unit is given to the fetches below.
	 */
	private static BusinessUnit unit(String id) {
		BusinessUnit unit = new BusinessUnit();
		unit.id = id;
		return unit;
	}

	@Test
	public void parseJsonReadsActivitiesAndBookings() throws Exception {
		// Timestamps are in seconds: 1000 becomes a startTime of 1,000,000 ms and 4600 an end of
		// 4,600,000 ms, one hour later.
		String times = "\"start\":{\"timepoint\":{\"timestamp\":1000,\"date\":\"2026-12-24\",\"time\":\"10:00\"}},"
				+ "\"end\":{\"timepoint\":{\"timestamp\":4600,\"date\":\"2026-12-24\",\"time\":\"11:00\"}},"
				+ "\"product\":{\"name\":\"Yoga\"},";
		// Resources that carry an "employee" object go to employeeNames ("Kim, Sam") and the rest
		// to resourceNames ("Hall"); bookingtype "waitinglist" files bookingid 77 as
		// waitingListBookingId, so ordinaryBookingId stays null.
		GroupActivity activity = (GroupActivity) new GroupActivity().fromJson(new JSONObject("{\"id\":\"5\","
				+ "\"businessunit\":{\"id\":\"1\",\"name\":\"City Gym\"}," + times
				+ "\"resources\":[{\"name\":\"Kim\",\"employee\":{}},{\"name\":\"Hall\"},{\"name\":\"Sam\",\"employee\":{}}],"
				+ "\"bookableslots\":3,\"freeslots\":4,\"totalslots\":10,\"cancelled\":false,\"externalmessage\":null,"
				+ "\"waitinglistsize\":2,\"bookingid\":\"77\",\"bookingtype\":\"waitinglist\"}"));
		assertEquals("5", activity.activityId);
		assertEquals(1000000L, (long) activity.startTime);
		assertEquals(4600000L, activity.getEndTimeMillis());
		assertEquals("Kim, Sam", activity.employeeNames);
		assertEquals("Hall", activity.resourceNames);
		assertEquals("City Gym", activity.businessUnit.name);
		assertNull(activity.externalMessage);
		assertEquals(4, activity.freeSlots);
		assertEquals(2, activity.waitingListSize);
		assertEquals("77", activity.waitingListBookingId);
		assertNull(activity.ordinaryBookingId);

		// In the booking form, "id" is the booking and "activityid" the activity, while the unit
		// and slot counts sit under "activity"; with no waitinglistsize given, waitingListSize
		// comes out as −1.
		String booking = "{\"id\":\"900\",\"activityid\":\"5\"," + times
				+ "\"activity\":{\"businessunit\":{\"id\":\"2\",\"name\":\"Harbour Hall\"},\"bookableslots\":1,\"totalslots\":8},";
		activity = (GroupActivity) new GroupActivity().fromJson(new JSONObject(booking + "\"type\":\"ordinary\"}"));
		assertEquals("5", activity.activityId);
		assertEquals("900", activity.ordinaryBookingId);
		assertEquals("Harbour Hall", activity.businessUnit.name);
		assertEquals(1, activity.bookableSlots);
		assertEquals(8, activity.totalSlots);
		assertEquals(-1, activity.waitingListSize);
		// Type "waitinglist" moves booking 900 to waitingListBookingId, and the position is kept
		// as the string "4".
		activity = (GroupActivity) new GroupActivity().fromJson(new JSONObject(booking
				+ "\"type\":\"waitinglist\",\"waitinglistposition\":\"4\"}"));
		assertEquals("900", activity.waitingListBookingId);
		assertNull(activity.ordinaryBookingId);
		assertEquals("4", activity.waitingListPosition);
	}

	@Test
	public void fetchActivitiesFiltersByUnitsAndProductGroupsAndMergesBookings() throws Exception {
		BaseActivity.setApiUrl(url());
		Date today = new Date();
		List<BusinessUnit> both = List.of(unit("1"), unit("2"));
		// With null groups and empty credentials, both units' activities come in this order;
		// subList because more activities follow the fifth.
		assertEquals(List.of("Spinning", "Yoga", "Circuit", "Open swim", "Pilates"),
				products(GroupActivity.fetchActivities(url(), both, null, today, false, "", "")).subList(0, 5));
		// Product group 20 narrows unit 1 to its Yoga and Pilates.
		ProductGroup mind = (ProductGroup) new ProductGroup().fromJson(new JSONObject("{\"id\":\"20\",\"name\":\"Mind\"}"));
		assertEquals(List.of("Yoga", "Pilates"),
				products(GroupActivity.fetchActivities(url(), List.of(unit("1")), List.of(mind), today, false, "", "")));

		List<?> activities = GroupActivity.fetchActivities(url(), List.of(unit("1")), new ArrayList<ProductGroup>(),
				today, false, "alex", "secret");
		// Both requests below write to this one log row.
		long log = CalendarDatabase.insertLog(app, (GroupActivity) activities.get(1), 2, "alex");
		// A null return means the server accepted: the second activity is queued and the first is
		// booked.
		assertNull(GroupActivity.sendBookingRequest(BOOK.replace("ordinary", "waitinglist"), HttpMethod.POST,
				((GroupActivity) activities.get(1)).activityId, log, app, "alex", "secret"));
		assertNull(GroupActivity.sendBookingRequest(BOOK, HttpMethod.POST, ((GroupActivity) activities.get(0)).activityId,
				log, app, "alex", "secret"));
		// Fetching again with credentials merges the bookings in: queue position "3" and booking
		// id "501".
		activities = GroupActivity.fetchActivities(url(), List.of(unit("1")), null, today, false, "alex", "secret");
		assertEquals("3", ((GroupActivity) activities.get(1)).waitingListPosition);
		assertEquals("501", ((GroupActivity) activities.get(0)).ordinaryBookingId);
		// With bookings set and no units, groups or date, the user's own bookings come back,
		// carrying the same booking id the schedule showed.
		List<?> bookings = GroupActivity.fetchActivities(url(), null, null, null, true, "alex", "secret");
		assertEquals(List.of("Spinning", "Yoga"), products(bookings));
		assertEquals(((GroupActivity) activities.get(0)).ordinaryBookingId, ((GroupActivity) bookings.get(0)).ordinaryBookingId);
	}

	@Test
	public void sendBookingRequestLogsItAndMapsTheServersErrorCodes() throws Exception {
		BaseActivity.setApiUrl(url());
		GroupActivity spinning = (GroupActivity) GroupActivity.fetchActivities(url(), List.of(unit("1")), null, new Date(), false,
				"", "").get(0);
		long log = CalendarDatabase.insertLog(app, spinning, 0, "alex");
		// The history row keeps the full formatted URL as its request and the raw reply body as
		// its reply.
		assertNull(GroupActivity.sendBookingRequest(BOOK, HttpMethod.POST, spinning.activityId, log, app, "alex", "secret"));
		try (Cursor row = new CalendarDatabase(app).getReadableDatabase().rawQuery(
				"select request, reply from history where _id = ?", new String[] {"" + log})) {
			row.moveToFirst();
			assertEquals(String.format(BOOK, url(), spinning.activityId), row.getString(0));
			assertEquals("{\"activitybooking\":\"500\"}", row.getString(1));
		}
		// Booking the same activity again comes back as alreadyBooked.
		assertEquals(app.getString(R.string.alreadyBooked),
				GroupActivity.sendBookingRequest(BOOK, HttpMethod.POST, spinning.activityId, log, app, "alex", "secret"));
		// robin cancelling alex's booking maps to debookErrorOnlyOwn.
		assertEquals(app.getString(R.string.debookErrorOnlyOwn),
				spinning.cancelBooking(log, app, "robin", "terms"));
		// Yesterday's date with its dashes removed and "00" appended; the server's reply to this
		// id maps to unknownError.
		String yesterday = BaseActivity.dateFormat.format(new Date(System.currentTimeMillis() - 86400000L)).replace("-", "");
		assertEquals(app.getString(R.string.unknownError),
				GroupActivity.sendBookingRequest(BOOK, HttpMethod.POST, yesterday + "00", log, app, "alex", "secret"));
		// A path the server does not know maps to serverError.
		assertEquals(app.getString(R.string.serverError), GroupActivity.sendBookingRequest(
				"%s/api/ver2/nothing/%s.json", HttpMethod.POST, "1", log, app, "alex", "secret"));
	}

	@Test
	public void storedRemindersAreReadBackAsOffsetsInMinutes() {
		// Nothing stored reads as null; in "0;5" the leading 0 also reads as null even though a
		// second value is set, while "1;12" reads as ONEDAY.
		assertNull(ReminderPreference.loadReminder(app, "reminder1"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("reminder1", "0;5")
				.putString("reminder2", "1;12").commit();
		assertNull(ReminderPreference.loadReminder(app, "reminder1"));
		assertEquals(ReminderOffset.ONEDAY, ReminderPreference.loadReminder(app, "reminder2"));
		// Minutes: 24 × 60 = 1440, 12 × 60 = 720, and 7 × 1440 = 10080.
		assertEquals(1440, (int) ReminderOffset.ONEDAY.getMinutes());
		assertEquals(720, (int) ReminderOffset.TWELVEHOURS.getMinutes());
		assertEquals(10080, (int) ReminderOffset.ONEWEEK.getMinutes());
	}
}
