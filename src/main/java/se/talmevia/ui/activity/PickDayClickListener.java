package se.talmevia.ui.activity;

import android.view.View;

final class PickDayClickListener implements View.OnClickListener {
	final ScheduleFragment fragment;

	PickDayClickListener (final ScheduleFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * A tap opens the date picker, the same as DayTextClickListener.
	 */
	public final void onClick (final View v) {
		fragment.showDatePicker ();
	}
}
