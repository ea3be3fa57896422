/*
 * Turns a date picked in the dialog into a whole-day offset from the stored calendar, and moves
 * the schedule's day pager by that many days, either forward or back.
 */
package se.talmevia.ui.activity;

import android.app.DatePickerDialog;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;
import org.joda.time.Days;

final class DayOffsetDateSetListener implements DatePickerDialog.OnDateSetListener {

	final ScheduleFragment fragment;
	final Calendar calendar;

	DayOffsetDateSetListener (final ScheduleFragment fragment, final Calendar calendar) {
		this.fragment = fragment;
		this.calendar = calendar;
	}

	public final void onDateSet (final DatePicker view, final int year, final int monthOfYear,
			final int dayOfMonth) {

		final DateTime startDate = new DateTime (calendar);
		// monthOfYear is zero-based as in Calendar, and the time is midnight; from the 10th at
		// 12:00 to the 12th, daysBetween counts 1.
		final DateTime endDate = new DateTime (new GregorianCalendar (year, monthOfYear, dayOfMonth, 0, 0, 0));
		final Days daysBetween = Days.daysBetween (startDate, endDate);
		final int daysDiff = daysBetween.getDays ();
		Log.d ("brpdebug", "days: " + daysDiff);
		fragment.getDayPager ().moveByDays (daysDiff);
	}
}
