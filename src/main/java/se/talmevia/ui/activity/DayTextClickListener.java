package se.talmevia.ui.activity;

import android.view.View;

final class DayTextClickListener implements View.OnClickListener {
	final ScheduleFragment fragment;

	DayTextClickListener (final ScheduleFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * A tap opens the date picker, the same as PickDayClickListener.
	 */
	public final void onClick (final View v) {
		fragment.showDatePicker ();
	}
}
